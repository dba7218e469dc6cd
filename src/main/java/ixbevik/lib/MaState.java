package ixbevik.lib;

import com.badlogic.gdx.Preferences;

/**
 * Base of a screen's saved state: each game fills in what it keeps.
 */
public class MaState {

	public void clear() {
	}

	public void load(Preferences pref) {
	}

	public void save(Preferences pref) {
	}
}
