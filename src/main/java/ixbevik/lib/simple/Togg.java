package ixbevik.lib.simple;

import com.badlogic.gdx.Gdx;

/**
 * Times the steps of one piece of work: start, log after each step, finish. Like the flags of
 * Logg, on stays false in a release, and then nothing is measured or written.
 */
public class Togg {
	public final static boolean on=false;

	static long started, last;

	public static void start(){
		if (!on) return;
		started=System.nanoTime();
		last=started;
	}

	/**
	 * Writes the time since the previous log, indented by level.
	 */
	public static void log(int level, String text){
		if (!on) return;
		long now=System.nanoTime();
		String indent="";
		for (int i=0; i<level; i++) indent+="  ";
		Gdx.app.log("togg", indent+text+" "+(now-last)/1000+"us");
		last=now;
	}

	public static void finish(){
		if (!on) return;
		Gdx.app.log("togg", "total "+(System.nanoTime()-started)/1000+"us");
	}
}
