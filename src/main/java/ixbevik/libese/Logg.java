/*
 * Sends diagnostic text to the libGDX application log under the "log" tag, prefixed with one
 * element of the current thread's stack trace. trace can also dump several stack frames under the
 * "trace" tag, gated by the static trace flag; always first joins any number of arguments into one
 * string.
 */
package ixbevik.libese;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;

public class Logg {
	public final static boolean debug = false;
	public final static boolean log = false;
	public final static boolean logtime = false;
	public final static boolean trace = true;
	public final static int tracelevel = 3;
	
	public static long timeeventlog = 0;
	public static HashMap<String,Long> timeevents;
	public static long timelog = 0; 
	

	/**
	 * Frames are counted from 1, and frames 2 to 7 (at most six) are dumped. The text is then
	 * logged after elements[2]. When the stack has three or fewer elements, only the dump happens
	 * and the text itself is never logged.
	 */
	public static void trace(String text)
    {

        int i = 0;
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();

        for (StackTraceElement element : elements)
        {
            i++;
            if (i >= 2)
            {

                if (trace)    Gdx.app.log("trace", element.toString());
                if (i > 6)
                    break;
            }
        }


        if (elements.length > 3)
        {
                Gdx.app.log("log", elements[2] + text);
            return;
        }


    }

	public static void always(Object... s) {
        String text = "";
        // Each argument gets a trailing " : " and null prints as [NULL], so always("a", null)
        // builds "a : [NULL] : ".
        for (Object o : s)
            if (o != null) text += o.toString() + " : ";else text += "[NULL] : ";

        StackTraceElement[] elements = Thread.currentThread().getStackTrace();

        // With three or fewer stack elements there is no elements[2] to prefix, so the bare text
        // is logged.
        if (elements.length > 3)
        {

                Gdx.app.log("log", elements[2] + text);
            return;
        }

        Gdx.app.log("log", text);
    }

	public static void debug(Object... s) {

	}
	public static void list(Object... s) {

    }
	public static void log(Object s, Object s2) {


    }

	public static void log(Object s, Object s2, Object s3) {

    }

	public static void printTrace() {

    }

	public static void timeStart() {

	}

	public static void timeEventStart() {

	}

	public static void log(Object s, Object s2, Object s3,Object s4) {

	}

	public static void timeReport() {

	}

	public static void timeLog(String name) {

	}

	public static void timeEventEnd(String name) {

	}

	public static void log(Object s) {

	}
}
