package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import ixbevik.lib.ActionPlaySound;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaText;

public class SBGame extends MaPhysScreen{
    MaImage startLevel;
    Group grGame;

    public boolean pause;

    SBApp ap;
    SBState state;

    String[] slots;
    Group levelMenu;
    MaImage[] selectPowerUp;
    Group grOptionsGroup;
    boolean challengemode;

    boolean isStartLevelShown;

    public void drawStartLevel(){
        ap.order("ads:interstitial:load");
        isStartLevelShown=true;
        turnLights();

        if(state.episode==-4 || state.episode==-3){
            findLooseAndRemove(0,0);
        }

        pause=true;
        // The old menu is cleared and detached, and a fresh group is added. Everything drawn below
        // goes into the new group.
        levelMenu.clear();
        // Both groups are set back to full opacity before the menu is built again.
        grGame.getColor().a=1;
        levelMenu.getColor().a=1;
        grGame.removeActor(levelMenu);
        levelMenu= new Group();
        grGame.addActor(levelMenu);

        // The options group is taken out, and drawOptionsButton runs only after the new menu group
        // has been added.
        if(grOptionsGroup!=null){
            grGame.removeActor(grOptionsGroup);
            drawOptionsButton();
        }

        NinePatch ninep=new NinePatch(getRegion("9p"), 10, 10, 10, 10);

        Image im=new Image(ninep);
        im.setWidth(642);
        im.setHeight(490);
        float y=368,x=-100;
        im.setWidth(1000);

        im.setOrigin(im.getWidth() / 2, im.getHeight() / 2);
        im.setPosition(x, y);
        levelMenu.addActor(im);
        im.getColor().a=0.8f;
        animateAppear(im, 4, 0);
        im.setTouchable(Touchable.disabled);

        MaImage p = addElement(levelMenu, new MaImage(), "bluesquare", x, y, false);

        p.setWidth(1000);
        p.setHeight(260);

        // The blue strip is placed 95 above the panel's base, at y 463.
        y += 95;
        p.setPosition(x, y);
        levelMenu.addActor(p);
        p.getColor().a = 0.8f;
        animateAppear(p, 4, 0);
        p.setTouchable(Touchable.disabled);


        MaText t;

        if(state.episode==-3){
            p=addElement(levelMenu, new MaImage(), "arena", -15, 710, false);
            animateAppear(p);
            p.setScale(0.7f);
        }else if(challengemode){//Challenge mode
            if(state.episode<3){
                p=addElement(levelMenu, new MaImage(), "cosmonaut1mini", 85, 750, false);
            }else{
                p=addElement(levelMenu, new MaImage(), "santa1mini", 85, 750, false);
            }
            animateAppear(p);
        }else{//Classic mode
            p=addElement(levelMenu, new MaImage(), "mine", 15, 720, false);
            animateAppear(p);
            p.setScale(0.7f);
            t=addText(levelMenu, new MaText("*", new Color(1,1,1,1), font), (int)p.getX() - 10, (int)p.getY()+10, 100,50, 1,1, Align.center, false);
            animateAppear(t);
        }

        p=addElement(levelMenu, new MaImage(), "play", 528, 342, true);

        // The play button is kept so it can be found after this method returns.
        startLevel=p;
        animateAppear(p);

        if(!challengemode){
            t=addText(levelMenu, new MaText(ap.gl("Level ")+getLevelName()+"-"+SBHelper.getEpisodeLetter(state.episode), new Color(1,1,1,1), font), 126,748, 650,100, 0.7f,0.7f, Align.left, false);
        }else{//Challenge mode text
            String text="Save all astronauts!";
            if(state.episode==3)text="Save all santas!";
            t=addText(levelMenu, new MaText(ap.gl(text), new Color(1,1,1,1), font), 176,748, 500,100, 0.7f,0.7f, Align.left, false);
            t.label.setWrap(true);
            animateAppear(t);
            t.label.setAlignment(Align.left, Align.top);
        }
        MaText t1;
        if(isToShowPowerUps()){
            // The panel is dimmed further while power-up choices are shown.
            im.getColor().a=0.5f;
            t1=addText(levelMenu, new MaText(ap.gl("Select power-ups:"), new Color(0.4f,0.8f,1,1), font), 126,668, 260,50, 0.5f,0.6f, Align.left, false);
            selectPowerUp[0] = addElement(levelMenu, new MaImage(), "level2", 126, 500, true);

            // Slot 0 is always offered. Slots 1 and 2 appear only once their lock value is above
            // 0, and the loop below skips null entries.
            if (loadLockValue("slot1") > 0)
                selectPowerUp[1] = addElement(levelMenu, new MaImage(), "level2", 316, 500, true);

            if (loadLockValue("slot2") > 0)
                selectPowerUp[2] = addElement(levelMenu, new MaImage(), "level2", 506, 500, true);


            for (int i = 0; i < 3; i++) {
                if(selectPowerUp[i]!=null){
                    selectPowerUp[i].setWidth(173);
                    selectPowerUp[i].setHeight(144);

                    // A stored "level" is rewritten to "level2", which is drawn narrower (144) and
                    // half transparent. Every shown slot needs a non-null entry in slots, or
                    // equals throws.
                    if(slots[i].equals("level")){
                        slots[i]="level2";
                    }

                    if (slots[i].equals("level2")) {
                        selectPowerUp[i].setWidth(144);
                        selectPowerUp[i].getColor().a=0.5f;
                    }
                    selectPowerUp[i].region=getRegion(slots[i]);
                }
            }


            animateAppear(t1);
        }else
        if(challengemode){//Challenge mode enemies
            if(state.episode==1){

                p=addElement(levelMenu, new MaImage(), "spider", 85, 644, false);
                p.setWidth(p.getWidth()*0.7f);
                p.setHeight(p.getHeight()*0.7f);
                animateAppear(p);
                t=addText(levelMenu, new MaText(ap.gl("Spawns with each move."), new Color(1,1,1,1), font), 100+p.getWidth(), 654, 1650,100, 0.6f,0.6f, Align.left, false);
                t.label.setWrap(true);
                animateAppear(t);
                t.label.setAlignment(Align.left, Align.top);
                t.label.setFontScale(0.8f,0.8f);

                p=addElement(levelMenu, new MaImage(), "spiderred", 85, 584, false);
                p.setWidth(p.getWidth()*0.7f);
                p.setHeight(p.getHeight()*0.7f);
                animateAppear(p);
                if(state.episode==3){
                    t=addText(levelMenu, new MaText(ap.gl("Aims for your santas!"), new Color(1,1,1,1), font), 100+p.getWidth(), 594, 1650,100, 0.6f,0.6f, Align.left, false);
                }else{
                    t=addText(levelMenu, new MaText(ap.gl("Aims for your astronauts!"), new Color(1,1,1,1), font), 100+p.getWidth(), 594, 1650,100, 0.6f,0.6f, Align.left, false);
                }
                t.label.setWrap(true);
                animateAppear(t);
                t.label.setAlignment(Align.left, Align.top);
                t.label.setFontScale(0.8f,0.8f);

                p=addElement(levelMenu, new MaImage(), "spiderblue", 85, 524, false);
                p.setWidth(p.getWidth()*0.7f);
                p.setHeight(p.getHeight()*0.7f);
                animateAppear(p);
                t=addText(levelMenu, new MaText(ap.gl("Spawns when no bubbles removed."), new Color(1,1,1,1), font), 100+p.getWidth(), 534, 1650,100, 0.6f,0.6f, Align.left, false);
                t.label.setWrap(true);
                animateAppear(t);
                t.label.setAlignment(Align.left, Align.top);
                t.label.setFontScale(0.8f,0.8f);
            }else
            if(state.episode==3){
                p=addElement(levelMenu, new MaImage(), "spidersteel", 85, 644, false);
                p.setWidth(70);
                p.setHeight(70);
                animateAppear(p);
                t=addText(levelMenu, new MaText(ap.gl("Creates stones."), new Color(1,1,1,1), font), 100+p.getWidth(), 654, 1650,100, 0.6f,0.6f, Align.left, false);
                t.label.setWrap(true);
                animateAppear(t);
                t.label.setAlignment(Align.left, Align.top);
                t.label.setFontScale(0.8f,0.8f);

                p=addElement(levelMenu, new MaImage(), "spiderbomb", 85, 584, false);
                p.setWidth(70);
                p.setHeight(63);
                animateAppear(p);
                t=addText(levelMenu, new MaText(ap.gl("Creates bombs. Explosive!"), new Color(1,1,1,1), font), 100+p.getWidth(), 594, 1650,100, 0.6f,0.6f, Align.left, false);
                t.label.setWrap(true);
                animateAppear(t);
                t.label.setAlignment(Align.left, Align.top);
                t.label.setFontScale(0.8f,0.8f);

                p=addElement(levelMenu, new MaImage(), "bubble-rotator", 85, 524, false);
                p.setWidth(60);
                p.setHeight(60);
                animateAppear(p);
                t=addText(levelMenu, new MaText(ap.gl("Bounces your bubble randomly."), new Color(1,1,1,1), font), 100+p.getWidth(), 534, 1650,100, 0.6f,0.6f, Align.left, false);
                t.label.setWrap(true);
                animateAppear(t);
                t.label.setAlignment(Align.left, Align.top);
                t.label.setFontScale(0.8f,0.8f);

            }

        }

        // Classic and challenge progress are kept in separate preference files, so the same
        // episode and level can hold different stars and scores in each mode.
        Preferences pr;
        if(challengemode){
            pr=Gdx.app.getPreferences("sb-progress-challenge");
        }else{
            pr=Gdx.app.getPreferences("sb-progress");
        }
        String goal=ap.gl("Goal: free \\ ")+state.toFinish;
        if(state.episode==-3)goal="Goal: hit ARENA bubble";
        t1=addText(levelMenu, new MaText(goal, new Color(1,1,1,1), font), 106,404, 260,50, 0.6f,0.7f, Align.left, false);
        animateAppear(t1);

        String starsString="";
        int stars;
        // Star counts live under "e<episode>l<level>", so episode 2 level 7 reads "e2l7". A
        // missing key gives 0 and a negative value is clamped to 0.
        stars=pr.getInteger("e"+(state.episode)+"l"+state.level, 0);
        if(stars<0)stars=0;


        if(stars>0){
            // One "%" is added per star, so 3 stars give "%%%" and 0 stars give an empty line.
            for(int i=0;i<stars;i++){
                starsString=starsString+"%";
            }
        }else{
            starsString="";
        }
        t1=addText(levelMenu, new MaText(starsString, new Color(1,1,1,1), font), 35,795, 760,50, 1,1, Align.right, false);
        animateAppear(t1);

        // The best score uses the same key with a "bs" prefix, so episode 2 level 7 reads
        // "bse2l7".
        int bestScore=pr.getInteger("bse"+(state.episode)+"l"+state.level, 0);
        t1=addText(levelMenu, new MaText(ap.gl("Best score: ")+bestScore, new Color(1,1,1,1), font), 35,755, 1520,50, 0.5f,0.5f, Align.right, false);
        animateAppear(t1);

    }

    public void drawRockets(){
        MaImage p;
        // One rocket is launched for each item in toFinish.
        for(int i=0;i<state.toFinish;i++){
            // Rockets start at a random x from 0 to 800 and at a y from py-800 to py-400.
            p=addElement(levelMenu, new MaImage(), "rocket", (float)(Math.random()*800), (float)(MaApp.py-400-Math.random()*400), false);
            // The scale is random from 0.4 to 1.0. It is applied instantly (duration 0) before the
            // climb of 2080 upward, which takes 200 to 299.
            float scale=(float)(0.4f+Math.random()*0.6f);
            p.addAction(Actions.sequence(
                    Actions.scaleTo(scale, scale, 0),
                    Actions.moveBy((float)(Math.random()*200), 2080, (int)(Math.random()*100)+200)
            ));
            // The launch sound runs as a separate action after a random delay of 0 to 400, so it
            // is not tied to the movement.
            p.addAction(Actions.sequence(
                    Actions.delay((float)(Math.random()*400)),
                    ActionPlaySound.theAction("blow0.ogg",1)
            ));
        }
    }

    /**
     * Levels above 50 are shown with an "X" prefix, so 53 becomes "X3". Other levels show their
     * plain number.
     */
    public String getLevelName(){
        return state.level>50? "X"+(state.level-50): ""+state.level;
    }

    /**
     * The checks only ever set the flag, so any matching rule makes the level last. Level 25 ends
     * every episode except 3 and 5, level 20 also ends episode 4, and level 50 always ends. In
     * challenge mode level 25 ends every episode, so classic episode 3 level 25 gives false while
     * challenge episode 3 level 25 gives true.
     */
    public boolean lastLevelOfEpisode(int ep, int lev){
        boolean last=false;
        if(lev==25&&ep!=3&&ep!=5)last=true;
        if(lev==20&&ep==4)last=true;
        if(lev==25&&challengemode)last=true;
        if(lev==50)last=true;

        return last;
    }


}
