package ixbevik.libese;

import com.badlogic.gdx.Preferences;

/**
 * Something that stores itself in preferences, its keys starting with group.
 */
public interface MaSaveable {
	public void load(Preferences prefs, String group);
	public void save(Preferences prefs, String group);
}
