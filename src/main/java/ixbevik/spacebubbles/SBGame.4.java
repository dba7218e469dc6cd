package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaButton;
import ixbevik.lib.MaButtonPrefs;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaText;

public class SBGame extends MaPhysScreen {

    SBState state;
    SBApp ap;

    Array<SBBubble> bubbles;	// list of ALL bubbles
    float undoUnMove;  // how much the level moved down to "unmove"
    int undoStateCount; // count to be restored on undo
    SBType undoTypeFirst, undoTypeSecond;
    Array<SBBubble> undoAdded; // added when firing bubble
    Array<SBBubble> undoRemoved; // removed when firing bubble
    Group grLevel;				// level bubbles and others
    Rectangle area;				// area inside which bubbles can be - for animation removal
    boolean newRedTape;

    // BUBBLES
    SBBubble first, second;
    Array<SBBubble> magnetics;
    Array<SBType> availabletypes;

    public MaImage hand;
    public MaText t1, t2, t3;
    boolean lightsOn;
    boolean touchingNeon;
    int touchedNeonEndCounter;
    MaImage planet;
    MaImage firstCenter, redstar;
    MaImage video;
    String videoUrl;
    boolean adsToTop;

    Group grGame, grMainScreen, grSecond, grShooter;

    public int top;
    int costOfBubbles, pointsPerRound;
    Array<MaImage> powerupsTypes;
    Array<MaText> powerupsCounts;
    public float minimum, maximum;
    boolean challengemode;

    String slots[];
    int helperSize;

    int endRow;

    boolean isStartLevelShown;
    boolean isDrawAskDialogShown;
    boolean areOptionsShown;

    public void drawLevel(boolean load){
        touchedNeonEndCounter = 0 ;
        touchingNeon = false ;
        endRow = 0;
        state.collectedStars = 0;
        lightsOn = true;
        isStartLevelShown =false;
        isDrawAskDialogShown =false;
        areOptionsShown=false;
        initPhys(0,0,true,15);
        MaPhys.multiplier = 25;
        // Box2D applies this threshold to every world, so collisions slower than 0.5 units per
        // second are treated as inelastic from here on.
        World.setVelocityThreshold( 0.5f );

        loadBack();
        saveTheDay();
        costOfBubbles = 25;
        if (state.episode == -4) {
            costOfBubbles = 10;
        }
        second = null;
        first = null;
        state.mayShoot = false;
        if (adsToTop) ap.order("adstotop");
        round = "game";

        // grLevel is recreated and re-added on every call, so nothing from the previous level
        // stays in the group the loader fills.
        clearToFront(grGame);
        grGame.clear();
        grGame.removeActor(grLevel);
        grLevel = new Group();
        grGame.addActor(grLevel);

        clearGroup(grSecond);
        clearGroup(grMainScreen);
        clearGroup(grShooter);

        if (state.episode == 7) rayInit();

        MaImage im;

        ap.order("adheight"); // find out how high in dp the ad is
        // The ad strip height is taken as the 51 dp dimension plus 5. When there are no ads it
        // drops to 4, and the whole game group is raised by that amount unless ads sit at the top.
        int adhei = (int)ap.calculateDimension(51) + 5;
        ap.order("buy:checkads");
        if (ap.getIAnswer() == 0) adhei = 4; // no ads
        if (!adsToTop) grGame.setY(adhei);

        MaButtonPrefs prefs;

        // The bubble area is the visible screen plus a 100 margin, centred on the camera. For
        // example, width 800 with px 0 gives 900, spanning camera.x - 450 to camera.x + 450.
        area.width = MaApp.width - 2*MaApp.px + 100;
        area.height = MaApp.height - 2*MaApp.py + 100;

        area.x = stage.getCamera().position.x - area.width/2;
        area.y = stage.getCamera().position.y - area.height/2;

        drawOptionsButton();

        pointsPerRound = 5;
        // top starts as the header's lower edge in the 1280-high layout, e.g. 1280 - 0 - 60 =
        // 1220. minimum starts there and maximum at 0, and top then drops 71 more, to 1149 in that
        // example, for the header row.
        top = (int)(1280 - MaApp.py - adhei);
        minimum = 	top;
        maximum = 	0;
        top-=71;

        im = addElement(grGame,new MaImage(),"planetshadow",0,-152,false);
        im.posToXCenter();

        planet =addElement(grGame,new MaImage(),"planet",0,-67,true);
        planet.posToXCenter();

        // SHOOTER
        grShooter = new Group();
        grGame.addActor(grShooter);
        // The two outer rings are scaled to 104/171 and 140/171 of the full circle, so all three
        // rings share one texture.
        im = addElement(grShooter,new MaImage(),"circle",0,64,false);
        im.setWidth(im.getWidth()*104/171);
        im.setHeight(im.getHeight()*104/171);
        im.posToXCenter();

        im = addElement(grShooter,new MaImage(),"circle",0,83,false);
        im.setWidth(im.getWidth()*140/171);
        im.setHeight(im.getHeight()*140/171);
        im.posToXCenter();

        im = addElement(grShooter,new MaImage(),"circle",0,111,false);
        firstCenter = im;
        firstCenter.posToXCenter();
        grShooter.setWidth(MaApp.width);
        grShooter.setHeight(MaApp.height);
        // The pivot at (width/2, 80) is the shooter base, so any rotation or scale of the group
        // happens around that point.
        grShooter.setOriginX(MaApp.width/2);
        grShooter.setOriginY(80);
        grShooter.setTouchable(Touchable.childrenOnly);

        addTouchLines();

        prefs = new MaButtonPrefs();
        // HEADER
        prefs.back = "field";
        prefs.textSizeX = 0.5f;
        prefs.textSizeY = 0.5f;
        prefs.textX = 6;
        prefs.textY = 14;
        prefs.textAlign = Align.left;
        prefs.color = new Color(1,1,1,1);
        prefs.font = font;
        MaButton b ;

        im = addElement(grGame,new MaImage(),"field",0,0,false);
        im.setWidth(850 - 2 * MaApp.px);
        im.setHeight(80);
        im.setX(MaApp.px);
        im.setY(top + 10);

        prefs.setPosition(5, top + 17);
        prefs.stretchX = 2f;
        String ep = SBHelper.getEpisodeLetter(state.episode);
        b = addButton(grGame,new MaButton(),"Level "+getLevelName()+"-"+ep,0,prefs);
        b.setTouchable(Touchable.disabled);

        prefs.setPosition(277, top + 17);
        prefs.textAlign = Align.left;
        prefs.stretchX = 1f;
        b = addButton(grGame,new MaButton(),openMines+"/"+state.toFinish,0,prefs);
        buttonCleared = b;
        b.setTouchable(Touchable.disabled);
        MaImage im2 = addElement(grGame,new MaImage(),"mine", b.getX()-30, 5 + b.getY(),false);

        prefs.setPosition(437, top + 17);
        prefs.textAlign = Align.left;
        prefs.stretchX = 1.2f;
        b = addButton(grGame,new MaButton(),state.points+"",0,prefs);
        buttonPoints = b;
        b.setTouchable(Touchable.disabled);
        im = addElement(grGame,new MaImage(),"point", b.getX()-30, 5 + b.getY(),false);

        // The mine icon is sized to match the point icon so the header icons line up.
        im2.setWidth(im.getWidth());
        im2.setHeight(im.getHeight());

        // star[0] is the rightmost slot; recalculateStars shows star[0] first.
        star[2] = addElement(grGame,new MaImage(), "star2",630, im2.getY(),false);
        star[1] = addElement(grGame,new MaImage(), "star2",685, im2.getY(),false);
        star[0] = addElement(grGame,new MaImage(),"star2",740, im2.getY(),false);

        line = addElement(grGame,new MaImage(),"redtape",0,top + 5,false);
        line.setWidth(800);
        line.setHeight(20);
        line.posToXCenter();

        redstar = addElement(grGame,new MaImage(),"redstar",0 ,top - 5,false);
        redstar.setX(10);
        // In challenge mode and episode 10 there is no red tape. line becomes null, so any later
        // use of it must check for null.
        if (challengemode || state.episode==10){
            redstar.remove();
            line.remove();
            line = null;
        }

        textBubbles =
                addText(grGame, new MaText(state.bubbles+"", new Color(1,1,1,1), font), 440,20,300,50,1,1, Align.left,false);

        video = addElement(grGame,new MaImage(),"playvideo",1280,800,true);
        video.posToBottom(10);
        video.posToRight(10);
        // The video button stays visible only for the listed episode and level pairs, and never in
        // challenge mode.
        if (challengemode == false){
            if (state.episode == 4 && state.level == 3)
                videoUrl = "https://www.youtube.com/watch?v=y3TymRhAS-c";
            else    if (state.episode == 4 && state.level == 4)
                videoUrl = "https://www.youtube.com/watch?v=c13yQ5nASG4";
            else if (state.episode == 2 && state.level == 22)
                videoUrl = "http://www.youtube.com/watch?v=rfCuN80V6Vc";
            else if (state.episode == 7 && state.level == 1)
                videoUrl = "http://youtu.be/zafkBqIKNt4";
            else if (state.episode == 8 && state.level == 20)
                videoUrl = "https://www.youtube.com/watch?v=shtXX5qAeNA";
            else video.setVisible(false);
        }
        else video.setVisible(false);


        // drawNextBalls sets up first and second. Shooting stays blocked afterwards, whatever
        // drawNextBalls leaves.
        if (load)
            if (loadLevel()){
                drawNextBalls();
                state.mayShoot = false;
            }

        // ADD POWERUPS

        powerupsTypes.clear();
        // Both lists are cleared together because hitPowerUp uses the same index into each.
        powerupsCounts.clear();

        int lev;
        // PUROTATOR - ROTATOR
        if(hasPowerUp("purotator")){
            lev = loadLockValue("purotator");
            // Every MagneticM or MagneticP bubble is turned into a Rotator, whatever the purotator
            // level.
            for (SBBubble b2 : magnetics){
                if (b2.btype != SBType.MagneticM && b2.btype != SBType.MagneticP) continue;
                b2.type = 2; quickSwap(b2,SBType.Rotator);
            }
        }
        // PUBUBBLE - BONUS BUBBLES
        if(hasPowerUp("pububble")){
            lev = loadLockValue("pububble");
            // Levels 4 and 5 add 5 and 10 bubbles. Any other level adds none.
            switch(lev){
                case 1: state.bubbles += 1; break;
                case 2: state.bubbles += 2; break;
                case 3: state.bubbles += 3; break;
                case 4: state.bubbles += 5; break;
                case 5: state.bubbles += 10; break;
            }
        }

        // PUROCKET
        if(hasPowerUp("purocket")){
            lev = loadLockValue("purocket");
            // Call order sets each power-up's index and its row on screen. The first added sits at
            // index 0, at the bottom.
            switch(lev){
                case 1: addPowerUp("purocket",1,0); break;
                case 2: addPowerUp("purocket",2,0); break;
                case 3: addPowerUp("purocket",3,0); break;
                case 4: addPowerUp("purocket",4,0); break;
                case 5: addPowerUp("purocket",5,0); break;
            }
        }
        // PURAIN - RAINBOW
        if(hasPowerUp("purain")){
            lev = loadLockValue("purain");
            switch(lev){
                case 1: addPowerUp("purain",1,1); break;
                case 2: addPowerUp("purain",2,1); break;
                case 3: addPowerUp("purain",3,1); break;
                case 4: addPowerUp("purain",5,1); break;
                case 5: addPowerUp("purain",10,1); break;
            }
        }
        // PUTIME - PAUSED FOR ROUND
        if(hasPowerUp("putime")){
            lev = loadLockValue("putime");
            switch(lev){
                case 1: addPowerUp("putime",1,2); break;
                case 2: addPowerUp("putime",2,2); break;
                case 3: addPowerUp("putime",3,2); break;
                case 4: addPowerUp("putime",5,2); break;
                case 5: addPowerUp("putime",10,2); break;
            }
        }
        // PUSHUFFLE - SHUFFLE NEXT BUBBLES
        if(hasPowerUp("pushuffle")){
            lev = loadLockValue("pushuffle");
            switch(lev){
                case 1: addPowerUp("pushuffle",1,3); break;
                case 2: addPowerUp("pushuffle",2,3); break;
                case 3: addPowerUp("pushuffle",3,3); break;
                case 4: addPowerUp("pushuffle",5,3); break;
                case 5: addPowerUp("pushuffle",10,3); break;
            }
        }
        // PUSTOP - no magnetics
        if(hasPowerUp("pustop")){
            lev = loadLockValue("pustop");
            switch(lev){
                case 1: addPowerUp("pustop",1,4); break;
                case 2: addPowerUp("pustop",2,4); break;
                case 3: addPowerUp("pustop",3,4); break;
                case 4: addPowerUp("pustop",5,4); break;
                case 5: addPowerUp("pustop",10,4); break;
            }
        }
        // PUEASY -  easy shuffle
        if(hasPowerUp("pueasy")){
            lev = loadLockValue("pueasy");
            switch(lev){
                case 1: addPowerUp("pueasy",10,5); break;
                case 2: addPowerUp("pueasy",20,5); break;
                case 3: addPowerUp("pueasy",35,5); break;
                case 4: addPowerUp("pueasy",50,5); break;
                case 5: addPowerUp("pueasy",100,5); break;
            }
        }
        // PUATOM -  atom
        if(hasPowerUp("puatom")){
            lev = loadLockValue("puatom");
            switch(lev){
                case 1: addPowerUp("puatom",1,6); break;
                case 2: addPowerUp("puatom",2,6); break;
                case 3: addPowerUp("puatom",3,6); break;
                case 4: addPowerUp("puatom",4,6); break;
                case 5: addPowerUp("puatom",5,6); break;
            }
        }

        // PUUNDO -  undo
        if(hasPowerUp("puundo")){
            lev = loadLockValue("puundo");
            switch(lev){
                case 1: addPowerUp("puundo",1,7); break;
                case 2: addPowerUp("puundo",2,7); break;
                case 3: addPowerUp("puundo",3,7); break;
                case 4: addPowerUp("puundo",4,7); break;
                case 5: addPowerUp("puundo",5,7); break;
            }
        }

        // PULINE -  longer helper line
        if(hasPowerUp("puline")){
            // Level 1 gives length 14 and higher levels give 20. The lines are rebuilt so they
            // pick up the new helperSize; without this power-up the size is 9.
            lev = loadLockValue("puline");
            if (lev == 1) helperSize = 14;
            else helperSize = 20;
            addTouchLines();
        }
        else helperSize = 9;

        // This runs after the bonus bubbles are added, so the counter already shows them.
        recalculateAll();

        // t1, t2, t3 and hand may never have been created, hence the null checks.
        if (challengemode) {
            if (t1!=null) t1.remove();
            if (t2!=null) t2.remove();
            if (t3!=null) t3.remove();
            if (hand!=null) hand.remove();
        }

        turnLights();
    }

    /**
     * This returns a pair of colour types from a live bubble with nothing below it. Both entries
     * are null when no such bubble exists. The shuffle reorders the shared bubbles list itself.
     */
    public SBType[] findSimpleColors(){
        SBType[] to = new SBType[2];

        SBBubble b2;
        int i, i2;
        SBBubble s1=null,s2;
        boolean found;

        bubbles.shuffle();

        boolean free = false;

        for (i=0;i<bubbles.size;i++){ // go through all bubbles
            b2 = bubbles.get(i);
            if (b2.body == null) continue; // must be existing
            if (!availabletypes.contains(b2.btype, false)) continue; // must be color

            found = false; // lets check if it's free or anything is below
            // Another live bubble counts as "below" when it is lower and its x falls in [x -
            // 0.25w, x + 1.25w). For example, w = 80 and x = 100 give the band [80, 200).
            for (i2=0;i2<bubbles.size;i2++) {
                SBBubble b3 = bubbles.get(i2);
                if (found==false){
                    if (b3.body != null &&
                            b3 != b2 && b3 != s1 &&
                            (
                                    (b3.getX() >= b2.getX() - b2.getWidth() * 0.25f) && (b3.getX() < b2.getX() + b2.getWidth() * 1.25f)) &&
                            b3.getY() < b2.getY()) {
                        found = true; // means something under or there
                    }
                }
            }

            if (found == false) {
                if (s1==null) {
                    s1 = b2;
                }
                if (free == true || s1!=null) {
                    s2 = b2;
                    to[0] = s1.btype;
                    to[1] = s2.btype;
                    return to;
                }
            }
        }
        return to;
    }

    MaImage line;

    int openMines ;

    MaImage [] star;

    MaText textBubbles;
    MaButton buttonCleared, buttonPoints;


    /**
     * id indexes powerupsTypes and powerupsCounts in parallel. The remaining count is read back
     * from the label text, so that text must stay a plain integer or Integer.valueOf throws.
     */
    public void hitPowerUp(int id) {
        boolean execute = false;
        MaImage im = powerupsTypes.get(id);
        MaText te = powerupsCounts.get(id);
        String t = te.label.getText().toString();
        // Rocket, rainbow, shuffle, easy shuffle and atom only take effect while a shot is
        // allowed. Time and stop-magnetics are spent at any moment.
        if (im.type == 0) {
            // purocket
            if (state.mayShoot) {
                MaApp.playSound("blow0.ogg");
                first.region = getRegion(BubbleHelper.getTypeName(SBType.Rocket));
                first.btype = SBType.Rocket;
                execute = true;
            }
        } else if (im.type == 1) {
            // purain
            if (state.mayShoot) {
                MaApp.playSound("blow0.ogg");
                first.region = getRegion(BubbleHelper.getTypeName(SBType.Rainbow));
                first.btype = SBType.Rainbow;
                execute = true;
            }
        } else if (im.type == 2) {
            // time
            MaApp.playSound("blow0.ogg");
            // Time and stop-magnetics only set flags for the current round.
            state.pausedForRound = true;
            execute = true;
        } else if (im.type == 3) {
            // shuffle
            if (state.mayShoot) {
                MaApp.playSound("blow0.ogg");
                first.remove();
                second.remove();
                drawSecondBall();
                moveSecondToFirst();
                drawSecondBall();
                execute = true;
            }
        } else if (im.type == 4) {
            // stop magnetics
            state.noMagneticsForRound = true;
            execute = true;
        } else if (im.type == 5) {
            // easy shuffle
            if (state.mayShoot) {
                // Here easy shuffle just spends a charge. Its icon is made untouchable in
                // addPowerUp.
                execute = true;
            }

        } else if (im.type == 6) {
            // atom
            if (state.mayShoot) {
                MaApp.playSound("blow0.ogg");
                first.region = getRegion(BubbleHelper.getTypeName(SBType.Atom));
                first.btype = SBType.Atom;
                execute = true;
            }
        } else if (im.type == 7) {
            // undo
            if (undoAdded.size > 0 || undoRemoved.size > 0){
                // Undo is allowed only before the current bubble has a physics body or any running
                // action, so nothing is reverted while a shot is in flight.
                if (state.mayShoot && first != null && first.body == null && first.getActions().size == 0) {
                    undo();
                    MaApp.playSound("blow0.ogg");
                    execute = true;
                }
            } else  Gdx.app.log("test", "Nothing to UNDO");
        }
        if (execute) {
            // At zero both icon and count are hidden, but the label still receives the new value.
            int count = Integer.valueOf(t);
            if (--count <= 0) {
                im.setVisible(false);
                te.setVisible(false);
            }
            te.setText(count + "");
        }
    }

    /**
     * Changes are recorded only when the undo power-up is in the slots.
     */
    public void saveForUndo(SBBubble b,boolean added){
        if (hasUndoInPowerUps()){
            if (added) undoAdded.add(b);
            else undoRemoved.add(b);
        }
    }

    public void startSavingForUndo(){
        if (hasUndoInPowerUps() || first == null || second == null){
            int count = state.count;
            undoTypeFirst = first.btype;
            if (second != null) undoTypeSecond = second.btype;
            // These reset the undo record at the start of a shot, so one undo reverts at most the
            // last shot.
            undoUnMove = 0;
            undoAdded.clear();
            undoRemoved.clear();
        }
    }

    public void undo(){
        if (hasUndoInPowerUps() || first == null || second == null){
            // The level is moved back before bubbles are restored, so restored bubbles land at
            // their old positions.
            moveLevel(-undoUnMove);
            for (SBBubble b : undoRemoved){
                restoreBubble(b);
            }
            undoRemoved.clear();

            for (SBBubble b : undoAdded){
                removeBubble(b,0,0,0,10);
            }
            undoAdded.clear();

            // One bubble is refunded, the one spent on the undone shot.
            state.bubbles++;
            state.count = undoStateCount;
            // The region is reloaded after each type change so the image matches the restored
            // type.
            first.btype = undoTypeFirst;
            first.region = getRegion(first.getBubbleName());
            second.btype = undoTypeSecond;
            second.region = getRegion(second.getBubbleName());

            recalculateAll();
        }
    }

    public void addPowerUp(String type,int count, int moretype) {
        int adhei = (int)ap.calculateDimension(51) + 5;
        MaImage im;

        float x = 800-MaApp.px - 150;
        // Each power-up stacks 100 above the previous one, starting just over the ad strip. For
        // example, the third (size 2) with adhei 60 sits at y = 270.
        float y = powerupsTypes.size * 100 + adhei + 10;
        im = addElement(grGame,new MaImage(),type,x,y,true);
        im.type = moretype;

        MaText t;
        t = addText(grGame,new MaText(count+"",new Color(1,1,1,1),font),(int)x+5,(int)y-20,100,50,0.7f,0.7f,Align.left,false);
        t.setOriginX(0);
        t.setOriginY(50);
        if (im.type == 5){
            im.setTouchable(Touchable.disabled);
            // easy shufle - disable touch
        }
        powerupsTypes.add(im);
        powerupsCounts.add(t);
    }

    public boolean hasUndoInPowerUps(){
        for (MaImage i : powerupsTypes){
            if (i!=null && i.type == 7) return true;
        }
        return false;
    }

    public int getEasyShuffleInPowerUpsId(){
        int j = 0;
        for (MaImage i : powerupsTypes){
            if (i.type == 5) return j;
            j++;
        }
        return -1;
    }

    /**
     * slots must hold three non-null strings.
     */
    public boolean hasPowerUp(String type){
        return slots[0].equals(type) || slots[1].equals(type) || slots[2].equals(type) ;
    }

    /**
     * star[0], star[1] and star[2] show once stars reaches 1, 2 and 3. For example, stars = 2
     * shows star[0] and star[1].
     */
    public void recalculateStars(){
        if (state.stars<3) star[2].setVisible(false);
        else star[2].setVisible(true);

        if (state.stars<2) star[1].setVisible(false);
        else star[1].setVisible(true);

        if (state.stars<1) star[0].setVisible(false);
        else star[0].setVisible(true);
    }

    public void recalculateAll(){
        recalculateMines();
        updatePoints(0);
        textBubbles.setText(state.bubbles+"");
        recalculateStars();
        // Once the red tape is shorter than 400, the red star is hidden and counted as destroyed.
        // redstar must not be null here.
        if (state.linewidth < 400) {
            redstar.getColor().a = 0;
            state.starDestroyed = true;
        }
        recalculatePositions();
    }

    public void animateScore(String addText, int howmutch, float x, float y, Color kol,float textSize) {
        MaText t = addText(grGame,new MaText(addText,kol,font),(int)x,(int)y,100,50,textSize,textSize,Align.center,false);
        t.getColor().a = 0;
        t.setOriginX(0);
        t.setOriginY(50);
        // The scaled durations come to a 20 s fade-in and a 100 s move of 240 up. In parallel
        // there is an 81 s delay and then a 10 s fade-out.
        t.addAction(
                Actions.parallel(
                        Actions.alpha(1,0.02f * 1000f),
                        Actions.moveBy(0,240,1f*100f),
                        Actions.delay(0.81f * 100f,
                        Actions.alpha(0,0.1f * 100f))));
    }


    /**
     * This returns false when no level file exists; the screen then falls back to episode
     * selection instead of starting a level.
     */
    public boolean loadLevel(){
        state.selectedpowerup[0] = -1;
        state.selectedpowerup[1] = -1;
        state.selectedpowerup[2] = -1;

        boolean loaded = true;
        SBLevelLoader loader = new SBLevelLoader(this,top + 20);

        // Episode -4 is generated rather than loaded. state.loading is true only while that runs.
        if (state.episode == -4) {
            state.loading = true;
            generateRandom(loader);
            state.loading = false;
        } else

        if (Gdx.files.internal("levels/"+state.episode+"-"+state.level+".svg").exists()) {
            // The file name is built from the episode and level, e.g. episode 3, level 5 gives
            // "levels/3-5.svg". With the new red tape, speed is then scaled by 1.35, e.g. 2.0
            // becomes 2.7.
            loader.load("levels/"+state.episode+"-"+state.level+".svg");
            setupLevel();

            // Episodes 10 and -3 start with no stars. Only -3 then attaches them.
            if (state.episode == 10) {
                state.stars = 0;
            } else
            if (state.episode == -3) {
                state.stars = 0;
                attachStars();
            }

            // new red tape - increase speed
            if (newRedTape) state.speed*=1.35f;
        }
        else {
            // The physics frame is reset so stepping does not resume on the menu.
            ap.order(":More levels soon!");
            removeLevelMenu();
            frameToActivatePhysics = -1; // reset physics
            drawSelectEpisode();
            loaded = false;
        }

        return loaded;
    }

}
