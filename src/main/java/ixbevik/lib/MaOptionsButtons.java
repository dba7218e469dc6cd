/*
 * Builds a collapsible options menu: a rotating options button with sound, music, exit and an
 * optional replay button stacked above it, all in one group owned by a MaScreen. draw must run
 * first. It rebuilds the group, creates every button fully transparent, picks the visible half of
 * each on/off pair from App's flags and collapses the column. touched receives an actor the screen
 * hit and returns true when it is one of these buttons. For the options button it spins it and
 * calls toggleOptions, which reads bExit's alpha to choose showOptions or hideOptions, so alpha
 * doubles as the open/closed state.
 */
package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.libese.App;

/**
 * DEFAULTS
 * Options button that shows or hides a column of additional buttons:
 * sound on/off, music on/off, an optional replay button and an exit button.
 *
 * Can be used in different screens, in pause screen and in menu screen for example. Drawing and whole functionality is in 1 place.
 * For custom usage change variables like posX, posY, shiftX, hideJumpY, showJumpYScale and showJumpStart.
 *
 *
 *
 * MENU BUTTONS MOVEMENT
 * *********************
 * click options button: it rotates by 90 degrees and the option buttons appear
 *   (if the option buttons are already shown, they disappear instead)
 * click options button again: it rotates back and the option buttons are hidden
 *
 */
public class MaOptionsButtons {
    /**
     * Screen that creates the images and receives the replay/back commands and the sound/music
     * changes.
     */
    protected MaScreen game;

    /**
     * Position of the options button, read only by draw.
     */
    public float posX = App.px+5, posY = App.py+5;
    /**
     * Row spacing factor for the open column: each row sits buttonSize*showJumpYScale above the
     * previous one.
     */
    public float showJumpYScale = 1.1f;
    /**
     * Extra vertical offset added to every row when shown.
     */
    public float showJumpStart = 0;
    /**
     * Horizontal offset from the options button's x, used both when showing and when hiding.
     */
    public float shiftX = 10;
    /**
     * Y that every button slides to when the column collapses.
     */
    public float hideJumpY = App.py + 5;
    /**
     * Width and height applied to every button; also the base of the open row spacing.
     */
    public float buttonSize = 100;


    public Group grOptionsGroup;
    public MaImage optionsButton;
    /**
     * Each on/off pair shares one spot and toggleMusicSoundButton keeps only one of the pair
     * visible; bReplay is null when draw ran without replay.
     */
    MaImage bSoundOn,bSoundOff,bMusicOn,bMusicOff,bReplay,bExit;

    public MaOptionsButtons(MaScreen game){
        this.game = game;
    }



    /**
     * Compares the target by identity against each button in turn; a null target or any other
     * actor falls through to false.
     */
    public boolean touched(Actor target){
        if(target!=null){
            if(target==bReplay){
                game.execute(target,"replay");
                return true;
            }
            if(target==bExit){
                game.execute(target,"back");
                return true;
            }
            if(target==optionsButton) {
                // Advancing by 100 finishes any rotation still running (each lasts 50) before
                // clearing, so the button always ends on a whole quarter turn instead of mid-spin.
                optionsButton.act(100);
                optionsButton.clearActions();
                // Direction is chosen before toggling: an open menu turns +90 as it closes, a
                // closed one turns -90 as it opens.
                if(areOptionsShown())optionsButton.addAction(Actions.rotateBy(90,50));
                else optionsButton.addAction(Actions.rotateBy(-90,50));
                toggleOptions();
                return true;
            }
            if(target==bSoundOn){
                // toggleMusicSoundButton then re-reads App's flags to show the matching button of
                // the pair.
                game.setSound(false);
                toggleMusicSoundButton();
                return true;
            }
            if(target==bSoundOff){
                game.setSound(true);
                toggleMusicSoundButton();
                return true;
            }
            if(target==bMusicOn){
                game.setMusic(false);
                toggleMusicSoundButton();
                return true;
            }
            if(target==bMusicOff){
                game.setMusic(true);
                toggleMusicSoundButton();
                return true;
            }
        }
        return false;
    }

    /**
     * Safe to call again, for example when switching between the pause and menu layouts, because
     * the old group is dropped first.
     */
    public void draw(Group grOptions, boolean withReplay) {

        // Without this removal a redraw would leave the previous buttons stacked under the new
        // ones.
        if(grOptionsGroup!=null) grOptionsGroup.remove();
        final Group gr=(grOptionsGroup = new Group());
        grOptions.addActor(gr);

        optionsButton = game.addElement(gr,new MaImage(),"options",posX,posY,true);

        // Start positions from the unresized options button; e.g. height 80 gives Y=77, so sound
        // sits at 77, music at 154, and exit at 231 or, with replay, at 308.
        float X = optionsButton.getX()+10;
        float Y=5+(optionsButton.getHeight()*0.9f);
        int i=1;

        bSoundOn = game.addElement(gr,new MaImage(),"audioon",X,Y*(i++),true);
        bSoundOn.getColor().a = 0;
        // Off button reuses row i-1, the row of the on button just placed.
        bSoundOff = game.addElement(gr,new MaImage(),"audiooff",X,Y*(i-1),true);
        bSoundOff.getColor().a = 0;
        bMusicOn = game.addElement(gr,new MaImage(),"soundon",X,Y*(i++),true);
        bMusicOn.getColor().a = 0;
        bMusicOff = game.addElement(gr,new MaImage(),"soundoff",X,Y*(i-1),true);
        bMusicOff.getColor().a = 0;
        if(withReplay){
            bReplay = game.addElement(gr,new MaImage(),"replay",X,Y*(i++),true);
            bReplay.getColor().a = 0;
            bExit = game.addElement(gr,new MaImage(),"prev",X,Y*(i++),true);
            bExit.getColor().a = 0;
        }else {
            bExit = game.addElement(gr,new MaImage(),"prev",X,Y*(i++),true);
            bExit.getColor().a = 0;
            // Clearing it keeps sizing, showing and hiding from touching a replay button that
            // belongs to an earlier group.
            if(bReplay!=null)bReplay = null;
        }

        //~ sizes of buttons
        optionsButton.setWidth(buttonSize);
        optionsButton.setHeight(buttonSize);
        // Centered origin makes the rotation in touched pivot on the button's middle.
        optionsButton.setOriginCenter();
        bSoundOn.setWidth(buttonSize);
        bSoundOn.setHeight(buttonSize);
        bSoundOn.setOriginCenter();
        bSoundOff.setWidth(buttonSize);
        bSoundOff.setHeight(buttonSize);
        bSoundOff.setOriginCenter();
        bMusicOn.setWidth(buttonSize);
        bMusicOn.setHeight(buttonSize);
        bMusicOn.setOriginCenter();
        bMusicOff.setWidth(buttonSize);
        bMusicOff.setHeight(buttonSize);
        bMusicOff.setOriginCenter();
        if(bReplay!=null) {
            bReplay.setWidth(buttonSize);
            bReplay.setHeight(buttonSize);
            bReplay.setOriginCenter();
        }
        if(bExit!=null) {
            bExit.setWidth(buttonSize);
            bExit.setHeight(buttonSize);
            bExit.setOriginCenter();
        }

        // Visibility is set before hiding, so the column collapses already showing the right half
        // of each pair.
        toggleMusicSoundButton();

        // Buttons start at alpha 0, so sliding them from their draw positions to the collapsed
        // spot is never seen.
        hideOptions();

        // Hook for subclasses, run after every button exists and is sized.
        actionAfterDraw();

    }
    public void actionAfterDraw(){}

    /**
     * Works through setVisible, separate from alpha, so the inactive half of a pair stays hidden
     * even while the column is shown.
     */
    public void toggleMusicSoundButton(){
        if(App.isSoundOn){
            bSoundOn.setVisible(true);
            bSoundOff.setVisible(false);
        }else{
            bSoundOn.setVisible(false);
            bSoundOff.setVisible(true);
        }
        if(App.isMusicOn){
            bMusicOn.setVisible(true);
            bMusicOff.setVisible(false);
        }else{
            bMusicOn.setVisible(false);
            bMusicOff.setVisible(true);
        }
    }

    public boolean areOptionsShown(){
        // Any nonzero alpha counts as shown, including partway through a fade; false before draw
        // has set bExit.
        return (bExit!=null && bExit.getColor().a!=0);
    }
    public void toggleOptions(){
        // Click sound plays on every toggle, whichever way it goes.
        App.playSound("select.ogg",0.4f);
        if(areOptionsShown()) hideOptions(); else showOptions();
    }
    public void showOptions(){
        // Before draw there is nothing to move, so this returns quietly.
        if(optionsButton==null)return;

        float X = optionsButton.getX()+shiftX;
        // With buttonSize 100 and scale 1.1 the rows land at 110, 220, 330 and 440 plus
        // showJumpStart; without replay exit takes 330.
        float Y=(buttonSize*showJumpYScale);
        int i=1;

        bSoundOn.addAction(Actions.moveTo(X,Y*(i++)+showJumpStart,20));
        bSoundOff.addAction(Actions.moveTo(X,Y*(i-1)+showJumpStart,20));
        bMusicOn.addAction(Actions.moveTo(X,Y*(i++)+showJumpStart,20));
        bMusicOff.addAction(Actions.moveTo(X,Y*(i-1)+showJumpStart,20));
        if(bReplay!=null)bReplay.addAction(Actions.moveTo(X,Y*(i++)+showJumpStart,20));
        if(bExit!=null)bExit.addAction(Actions.moveTo(X,Y*(i++)+showJumpStart,20));

        bSoundOn.addAction(Actions.alpha(1.0f,20));
        bSoundOff.addAction(Actions.alpha(1.0f,20));
        bMusicOn.addAction(Actions.alpha(1.0f,20));
        bMusicOff.addAction(Actions.alpha(1.0f,20));
        if(bReplay!=null)bReplay.addAction(Actions.alpha(1.0f,20));
        if(bExit!=null)bExit.addAction(Actions.alpha(1.0f,20));

    }
    /**
     * Needs draw to have run, since optionsButton and the four audio buttons are used directly.
     */
    public void hideOptions(){

        // Every button moves to one shared point, so the collapsed column overlaps itself while
        // fading out.
        float X = optionsButton.getX()+shiftX;
        float Y = this.hideJumpY;

        bSoundOn.addAction(Actions.moveTo(X,Y,20));
        bSoundOff.addAction(Actions.moveTo(X,Y,20));
        bMusicOn.addAction(Actions.moveTo(X,Y,20));
        bMusicOff.addAction(Actions.moveTo(X,Y,20));
        if(bReplay!=null)bReplay.addAction(Actions.moveTo(X,Y,20));
        if(bExit!=null)bExit.addAction(Actions.moveTo(X,Y,20));

        bSoundOn.addAction(Actions.alpha(0.0f,20));
        bSoundOff.addAction(Actions.alpha(0.0f,20));
        bMusicOn.addAction(Actions.alpha(0.0f,20));
        bMusicOff.addAction(Actions.alpha(0.0f,20));
        if(bReplay!=null)bReplay.addAction(Actions.alpha(0.0f,20));
        if(bExit!=null)bExit.addAction(Actions.alpha(0.0f,20));

    }

}
