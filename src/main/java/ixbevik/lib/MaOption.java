/*
 * Shows one of several named choices for a setting stored in the app's preferences under the
 * button's name. refresh reads the stored value with the type given by optiontype, turns it into a
 * string and shows the name whose entry in equivalents matches it; update writes a chosen
 * equivalent back, flushes and then refreshes. equivalents and names are parallel arrays, and pos
 * records the matched index.
 */
package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Locale;

import ixbevik.libese.App;

public class MaOption extends MaButton {
    public MaFieldType optiontype;
    public String defaultvalue;
    public String[] equivalents;
    public String[] names;
    public int pos;

    public void refresh() {
        Preferences a = Gdx.app.getPreferences(App.prefix + "pref");
        String val="";
        if (optiontype == MaFieldType.Boolean) {
            val = stringValue(a.getBoolean(name, getBoolean(defaultvalue)));
        } else if (optiontype == MaFieldType.Int) {
            val = stringValue(a.getInteger(name, getInteger(defaultvalue)));
        } else if (optiontype == MaFieldType.Float) {
            val = stringValue(a.getFloat(name, getFloat(defaultvalue)));
        } else if (optiontype == MaFieldType.String) {
            val = a.getString(name, defaultvalue);
        }
        // If nothing matches, the label and pos keep their previous values. Floats are compared as
        // "%f" text, so an equivalent must be written like "1.000000" to match 1.0.
        for (int i = 0; i < equivalents.length; i++)
            if (equivalents[i].equals(val)) {
                text.setText(names[i]);
                pos=i;
                return;
            }
    }
    public void update(int number) {
    	// An index at or past names.length wraps to 0, so calling update(pos + 1) cycles through
    	// the choices.
    	if (number>=names.length) number = 0;      
		pos = number;
		update(equivalents[number]);
    }
    public void update(String val) {
        Preferences a = Gdx.app.getPreferences(App.prefix + "pref");
        // A value not found in equivalents is not stored, but the flush and refresh still run.
        for (int i = 0; i < equivalents.length; i++) {
            if (equivalents[i].equals(val)) {
                text.setText(names[i]);
                if (optiontype == MaFieldType.Boolean) {
                    a.putBoolean(name, getBoolean(val));

                } else if (optiontype == MaFieldType.Int) {
                    a.putInteger(name, getInteger(val));

                } else if (optiontype == MaFieldType.Float) {
                    a.putFloat(name, getFloat(val));

                } else if (optiontype == MaFieldType.String) {
                    a.putString(name, val);

                }
            }
        }
        a.flush();
        refresh();
    }

    /**
     * Only the exact lowercase string "true" counts as true.
     */
    public static boolean getBoolean(String s) {
        if (s.equals("true")) return true;
        return false;
    }

    public static int getInteger(String s) {
        try {
            return new Integer(s);
        } catch (Exception e) {
            // unparsable values fall back to 0
        }
        return 0;
    }

    public static float getFloat(String s) {
        try {
            return new Float(s);
        } catch (Exception e) {
            // unparsable values fall back to 0
        }
        return 0;
    }

    public static String stringValue(float s) {
        // Formatted with the root locale, so the decimal separator is a dot on every device.
        return String.format(Locale.ROOT, "%f", s);
    }

    public static String stringValue(int s) {
        // Uses the default locale, unlike the float version.
        return String.format("%d", s);
    }

    public static String stringValue(String s) {
        return s;
    }

    public static String stringValue(boolean b) {
        if (b) return "true";
        return "false";
    }

}
