package ixbevik.lib.simple;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Counters of what players do, kept in their own preferences file. Nothing is written to storage
 * until flush.
 */
public class SimpleStats {
	Preferences prefs;

	public SimpleStats(String prefs){
		this.prefs=Gdx.app.getPreferences(prefs);
	}

	/** Adds by to the counter; a new counter starts from 0. */
	public void intInc(String key, int by){
		prefs.putInteger(key, prefs.getInteger(key,0)+by);
	}

	/** Keeps the larger of the stored value (def when none) and value. */
	public void setMax(String key, int value, int def){
		if (value>prefs.getInteger(key,def)) prefs.putInteger(key, value);
	}

	public void flush(){
		prefs.flush();
	}
}
