package ixbevik.libese;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;

/**
 * Times the parts of a frame between named marks. Works only with Logg.logtime on.
 */
public class TimeLogger {
	public static long lastMark=0;
	public static HashMap<String,Long> gathered=new HashMap<String,Long>();

	/**
	 * Logs the milliseconds since the previous mark under name, and marks now.
	 */
	public static void timeLog(String name){
		if (!Logg.logtime) return;
		long now=System.currentTimeMillis();
		if (lastMark!=0) Gdx.app.log("time", name+": "+(now-lastMark)+" ms");
		lastMark=now;
	}

	/**
	 * Adds the milliseconds since the previous mark to the total kept under name, and marks now.
	 */
	public static void gatherLog(String name){
		if (!Logg.logtime) return;
		long now=System.currentTimeMillis();
		if (lastMark!=0){
			Long total=gathered.get(name);
			gathered.put(name, (total==null?0:total)+now-lastMark);
		}
		lastMark=now;
	}
}
