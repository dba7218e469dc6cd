/*
 * Builds a column of toggle options on a MaScreen and forwards taps on them. draw sizes
 * optionbuttons to count and fills a MaOptionPrefs layout. It lets subclasses adjust that layout
 * through actionUpdatePrefs, then actionAddOptions adds the four default boolean toggles, any
 * extras from actionAddOtherOptions, and animates them in. touched matches a tapped actor against
 * the array, hands it to the screen and reloads the app's preferences.
 */
package ixbevik.lib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

public class MaOptionsScreen {
    protected MaScreen game;
    /**
     * Filled by index in draw order; reallocated on every draw.
     */
    protected MaOption[] optionbuttons;
    /**
     * Length of optionbuttons; raise it before draw when actionAddOtherOptions adds past the four
     * defaults, because both that hook and animateOptions index the array up to the returned
     * count.
     */
    protected int count = 4;

    public MaOptionsScreen(MaScreen game){
        this.game = game;
    }

    /**
     * Returns false before draw, while the array is still null, and for any actor that is not one
     * of the options.
     */
    public boolean touched(Actor target){
        if(optionbuttons!=null)
            for(MaOption b : optionbuttons){
                if(target==b){
                    game.actionHitOption(b);
                    // Preferences are reloaded after each hit so the rest of the app sees the
                    // changed value.
                    game.app.reloadDefaultPrefs();
                    return true;
                }
            }

        return false;
    }

    // =========================================================================================================================================
    // DEFAULT 4 BUTTONS
    // =========================================================================================================================================

    public int addDefaultOptions(Group group, MaOptionPrefs optPrefs){
        // Each toggle gets its slot index, a boolean pref key, two translated labels paired with
        // the stored values "true" and "false", and "true" as its default.
        optionbuttons[0] = game.addOptionButton(group,new MaOption(),0,optPrefs,MaFieldType.Boolean, "soundOn",new String[]{game.app.gl("Sound: on"),game.app.gl("Sound: off")},new String[]{"true","false"},"true");
        optionbuttons[1] = game.addOptionButton(group,new MaOption(),1,optPrefs,MaFieldType.Boolean, "musicOn",new String[]{game.app.gl("Music: on"),game.app.gl("Music: off")},new String[]{"true","false"},"true");
        optionbuttons[2] = game.addOptionButton(group,new MaOption(),2,optPrefs,MaFieldType.Boolean, "helpOn",new String[]{game.app.gl("Help: on"),game.app.gl("Help: off")},new String[]{"true","false"},"true");
        optionbuttons[3] = game.addOptionButton(group,new MaOption(),3,optPrefs,MaFieldType.Boolean, "powerUpsOn",new String[]{game.app.gl("Power-Ups: on"),game.app.gl("Power-Ups: off")},new String[]{"true","false"},"true");
        // Fixed count of the defaults, passed on as the next free index for extra options.
        return 4;
    }


    // =========================================================================================================================================
    // DEFAULT ANIMATION
    // =========================================================================================================================================


    public void animateOptions(int actualCount){
        //~ animate optionbuttons
        int optspeed = 40;
        // The first argument grows by 10 per row and the offset's size by 40, with alternating
        // sign; e.g. i=0 uses 10 and 650, i=1 uses 20 and -690.
        for(int i=0; i<actualCount; i++) {
            if(i%2==0) {
                // Button and its text get identical arguments so the label travels with its
                // button.
                MaScreen.animateFromSide(optionbuttons[i],10+(10*i),optspeed,650+((i)*40),Interpolation.exp10);
                MaScreen.animateFromSide(optionbuttons[i].text,10+(10*i),optspeed,650+((i)*40),Interpolation.exp10);
            }else{
                MaScreen.animateFromSide(optionbuttons[i],10+(10*i),optspeed,-650-((i)*40),Interpolation.exp10);
                MaScreen.animateFromSide(optionbuttons[i].text,10+(10*i),optspeed,-650-((i)*40),Interpolation.exp10);
            }
        }

    }

    // =========================================================================================================================================
    // DRAWER
    // =========================================================================================================================================

    public void actionAddOptions(Group userOptions, MaOptionPrefs optPrefs){
        // Order matters: defaults fill slots 0 to 3, extras continue from the returned count, and
        // only then is everything animated.
        int actualCount = addDefaultOptions(userOptions,optPrefs);
        // Overrides must return the new total, or animateOptions skips the added options.
        actualCount = actionAddOtherOptions(actualCount,userOptions,optPrefs);
        animateOptions(actualCount);
    }

    public void draw(Group userOptions, int sceneHeight){

        optionbuttons = new MaOption[count];

        MaOptionPrefs optPrefs = new MaOptionPrefs();
        optPrefs.back = "button";
        optPrefs.x = 140;
        // First row is placed 100 below the scene's top edge.
        optPrefs.y = sceneHeight-100;
        optPrefs.jumpx = 0; //or -x, or greater number, or smaller number
        optPrefs.jumpy = -1.1f; //or -y, or greater number, or smaller number like 1
        optPrefs.textSizeX = 0.6f;
        optPrefs.textSizeY = 0.6f;
        optPrefs.textX = 0;
        optPrefs.textY = 5;
        optPrefs.textAlign = Align.center;
        optPrefs.color = new Color(1,1,1,1);
        optPrefs.font = game.font;

        // Runs after the defaults and before any button is built, so overrides reach every option.
        actionUpdatePrefs(optPrefs);

        actionAddOptions(userOptions,optPrefs);
    }

    // =========================================================================================================================================
    // OVERRIDES
    // =========================================================================================================================================

    public void actionUpdatePrefs(MaOptionPrefs optPrefs){}

    /**
     * Default adds nothing and keeps the count unchanged.
     */
    public int actionAddOtherOptions(int actualCount, Group userOptions, MaOptionPrefs optPrefs) {return actualCount;}

}
