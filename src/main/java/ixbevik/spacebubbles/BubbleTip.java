/*
 * Adds a lightbulb icon and a random gameplay tip to the game's level group. The first time this
 * runs on a device, the tip is replaced by a one-time announcement, and a flag is saved in
 * preferences so the announcement is not shown again.
 */
package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaText;
import ixbevik.libese.App;
import ixbevik.libese.Mel;

public class BubbleTip {
    /**
     * Preference key for the one-time announcement. Changing the string makes every device show
     * the announcement again.
     */
    final static String informed = "wasinformed3";

    public static void drawRandom(SBGame g){
        Preferences pref = Gdx.app.getPreferences(App.prefix + "pref");
        boolean info = pref.getBoolean(informed, false);
        MaImage icon = g.addElement(g.grLevel, new MaImage(),"lightbulb", 10, 177, false);
        icon.setScaleX(0.4f);
        icon.setScaleY(0.4f);

        // The switch covers 0–9. Any value outside it leaves tt empty, so only "Tip: " would be
        // shown.
        int nt = Mel.rand(0,9);
        String tt = "";

        switch (nt){
            case 0: tt = "Swipe right to view all episodes."; break;
            case 1: tt = "You don't need to finish an episode to start playing the next one."; break;
            case 2: tt = "Level too hard? You can skip up to 3 levels."; break;
            case 3: tt = "In Arcade mode you need to be fast!"; break;
            case 4: tt = "Newest episode is Pixel."; break;
            case 5: tt = "In Random episode you can play infinite number of levels."; break;
            case 6: tt = "Too hard? Use power-ups - you can get them for stars."; break;
            case 7: tt = "Too easy - try Very Hard episode."; break;
            case 8: tt = "Looking for the best power-up? Try the yellow guiding line - it helps a lot."; break;
            case 9: tt = "Search for Ixbevik on the app store to find all our games"; break;
        }

        // The flag is flushed right away so the announcement is shown at most once, even if the
        // app exits before anything else saves preferences.
        if(!info) {
            pref.putBoolean(informed,true);
            pref.flush();
            tt = "NEW LEVELS: in Pixel & Random episodes / fixed episode 7";
        }


        // The full text, including the "Tip: " prefix, goes through g.ap.gl before display, and
        // the icon's width is passed along with the position.
        g.addText(g.grLevel,new MaText(g.ap.gl("Tip: " + tt),g.font),120f,240f,(int)icon.getWidth(),100f,0.6f,0.6f, 8,false );
    }

}
