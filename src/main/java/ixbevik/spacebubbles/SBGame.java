package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaButton;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaOption;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaSystem;
import ixbevik.lib.MaText;

/**
 * Main screen holding the game state, the scene groups and the navigation between menus. The shown
 * code keeps most of its state in fields and leaves the rest to the parent screen and helper
 * classes.
 */
public class SBGame extends MaPhysScreen {

    /* Main Game Class, containing most of mechanics */
    static final int animspeed = 20;
    static final int maxLevels = 60;
    public static final int pointsForCombo = 40;
    public static final int pointsTenner = 5;
    static float multi = 1;
    static boolean debug = false;
    static float ballScale = 0.5f;
    TextureAtlas atlas2;
    TextureAtlas atlas3;
    MaImage bExit;
    MaImage bMusicOff;
    MaImage bMusicOn;
    MaImage bReplay;
    MaImage bSoundOff;
    MaImage bSoundOn;
    MaImage backToSelectLevel;
    TextureRegion backgroundRegion;
    MaImage e0;
    MaImage e1;
    MaImage e10;
    MaImage e11;
    MaImage e2;
    MaImage e3;
    MaImage e4;
    MaImage e5;
    MaImage e6;
    MaImage e7;
    MaImage e8;
    MaImage e9;
    MaImage earcade;
    MaImage earena;
    MaImage ebrik;
    MaImage echallenge;
    MaImage em1;
    MaImage em2;
    MaImage emini;
    int[] episodeProgress;
    MaImage erandom;
    SBBubble first;
    MaImage goldstar;
    SBBubble hit;
    SBBubble neonline;
    MaImage next;
    MaImage nextLevel;
    MaImage no;
    MaOption[] optionbuttons;
    MaImage optionsButton;
    int page;
    MaImage prev;
    MaImage rateResult;
    MaImage redstar;
    MaImage restartLevel;
    SBBubble second;
    MaImage shareResult;
    MaImage skipLevel;
    MaImage startLevel;
    MaText textBubbles;
    SBType undoTypeFirst;
    SBType undoTypeSecond;
    SBBubble warningline;
    MaImage yes;
    final boolean hack = false;
    boolean adsToTop = false;
    boolean onceback = false;
    /**
     * State of the game (to load & save)
     */
    SBState state = new SBState();
    /**
     * Possible menu buttons
     */
    MaButton[] buttons;
    MaButton buttonCleared;
    MaButton buttonLives;
    MaButton buttonPoints;
    MaButton buttonStars;
    MaButton switchbutton;
    /**
     * Bubble matrix
     */
    Array<SBBubble> bubbles = new Array<SBBubble>();
    /**
     * Spider array
     */
    Array<SBSpider> spiders = new Array<SBSpider>();
    /**
     * Elements that can be attached
     */
    Array<SBAttached> attachable = new Array<SBAttached>();
    /**
     * Array with stars
     */
    Array<SBStar> stars = new Array<SBStar>();
    /**
     * Array with cosmonauts
     */
    Array<SBCosmonaut> cosmonauts = new Array<SBCosmonaut>();
    Array<SBBubble> restorebubbles = new Array<SBBubble>();
    Array<SBBubble> mines = new Array<SBBubble>();
    /**
     * Timed bubbles
     */
    Array<SBBubble> timed = new Array<SBBubble>();
    /**
     * Bubbles ready for explosive
     */
    Array<SBBubble> explosives = new Array<SBBubble>();
    /**
     * Bubbles ready for magnetic
     */
    Array<SBBubble> magnetics = new Array<SBBubble>();
    /**
     * Bubbles ready for Changling
     */
    Array<SBBubble> changlings = new Array<SBBubble>();
    /**
     * Bubbles ready for Meteors
     */
    Array<SBBubble> meteors = new Array<SBBubble>();
    /**
     * All other type of additional elements like free space, movement, etc
     */
    Array<SBBubble> additional = new Array<SBBubble>();
    /**
     * Bubbles ready for Movement
     */
    Array<SBBubbleMovable> movable = new Array<SBBubbleMovable>();
    /**
     * Mine number indicators
     */
    Array<MaText> minestext = new Array<MaText>();
    /**
     * Available bubble types
     */
    Array<SBType> availabletypes = new Array<SBType>();
    /**
     * Planned actions
     */
    Array<String> scheduleAction = new Array<String>();
    /**
     * UNDO
     */
    float undoUnMove = 0;
    int undoStateCount = 0;
    Array<SBBubble> undoAdded = new Array<SBBubble>();
    Array<SBBubble> undoRemoved = new Array<SBBubble>();
    HashMap<String, Array<Vector2>> paths = new HashMap<String, Array<Vector2>>();
    boolean slowdevice = false; // true for devices with a small screen
    int loadedBack = -1;
    /**
     * Group as middle layer
     */
    Group grMainScreen = new Group();
    /**
     * Group as layer for game field
     */
    Group grGame = new Group();
    /**
     * Group as last layer in front
     */
    Group grSecond = new Group();
    Group grShooter = new Group();
    /**
     * Number of gold stars
     */
    int goldstars = -1;
    MaImage planet;
    MaImage firstCenter;
    MaImage logo;
    MaImage video = null;
    String videoUrl = "";
    /**
     * Menu for choosing level
     */
    Group levelMenu = new Group();
    MaImage[] selectPowerUp = new MaImage[3];
    /**
     * Group for level members
     */
    Group grLevel = new Group();
    /**
     * Top of scrolling
     */
    public int top = 1280;
    public float minimum = 0, maximum = 1280;
    Group grOptionsGroup = new Group();
    Rectangle area = new Rectangle();
    boolean challengemode = false;
    boolean newRedTape = true;
    Array<MaImage> powerupsTypes = new Array<MaImage>();
    Array<MaText> powerupsCounts = new Array<MaText>();
    Group grPowerUps = new Group();
    MaImage[] star = new MaImage[3];
    boolean touched = false;
    Vector2 antigravity = new Vector2();
    MaText starcount = null;
    String lastround = "";

    int countStopped;
    Vector2 ballspeed = new Vector2(0, 0);
    int ballspeedx = 1;
    int ballspeedy = 1;
    long frameShotLost = 0;

    final float firstToCenter = 75;
    SBType lastRandom = null;
    final float firstX = 370;
    final float firstY = 150;
    public boolean pause = false;
    MaImage line = null; // line during movement
    boolean grown = false;

    int lastDropped = 0;
    public final boolean logTime = false;

    int ndropped = 0;
    int slow = 0;
    boolean wasLaser = false;
    int openMines = 0;
    int pointsPerRound = 10;
    Array<SBBubble> neighbors = new Array<SBBubble>();
    boolean removeCosmonautSounded = false;
    int earnedPoints = 0;
    int earnedCount = 0;
    /**
     * Fixed pools of 300 bubbles each; poz and poz2 are their positions.
     */
    SBBubble[] bpool = new SBBubble[300];
    int poz = 0;
    SBBubble[] bpool2 = new SBBubble[300];
    int poz2 = 0;

    Array<SBBubble> toRemove = new Array<SBBubble>();
    Array<SBBubble> toRemove2 = new Array<SBBubble>();
    Array<SBBubble> toRemoveDuring = new Array<SBBubble>();
    Box2DDebugRenderer debugRenderer = null;

    String[] slots = new String[3];
    int slot = 0;
    boolean touchToShoot = false;

    int helperSize = 20;
    /**
     * The array size is fixed at construction, so changing helperSize later does not resize it.
     */
    MaImage[] helperLine = new MaImage[helperSize];
    final float limitX0 = 30;
    final float limitX800 = 770;
    Vector2 helperVector = new Vector2();
    Vector2 helperVectorBis = new Vector2();
    Vector2 helperVectorTris = new Vector2();
    int endRow = 0;
    int countChanged = 0;
    int lastSpider = 0;
    SBType nextForced = null;
    String askDialogType = "";

    int costOfBubbles = 25;

    long time = 0; // just (re)gameplay time
    /**
     * -10000 places the stored touches far outside the screen until a real touch arrives.
     */
    Vector2 oldtouch = new Vector2(-10000, -10000);
    Vector2 veryoldtouch = new Vector2(-10000, -10000);

    long oldframe = 0;
    boolean lightsOn = true;
    boolean isStartLevelShown = false;
    boolean isDrawAskDialogShown = false;
    boolean areOptionsShown = false;
    Array<SBLight> lights = new Array<SBLight>();
    float moveYBy = 0;
    int bamSound = 1;
    boolean touchingNeon = false;
    long wasNeonSoundInFrame = 0;
    boolean isStillTouching = false;
    int touchedNeonEndCounter = 0;
    int fireballcount = 0;
    SBBubble bubbleHit = null;
    SBBubble bubbleShot = null;
    SBBubble meteorHit = null;
    boolean shotHit = false;

    public MaImage hand = null;
    public Array<MaImage> fields = new Array<MaImage>();
    public MaText t1 = null;
    public MaText t2 = null;
    public MaText t3 = null;
    SBApp ap;
    TextureAtlas atlas;

    public SBGame(MaApp app) {
        super(app);
        MaApp.logThis = false;

        slots[0] = "level";
        slots[1] = "level";
        slots[2] = "level";


        // ap must be set before starsCalculate, which reaches controlSum through it.
        ap = (SBApp) app;

        starsCalculate();

        turnOffBackKey();


        round = "mainscreen";
        nextlevel = "start";
        finished = false;


        Gdx.input.setInputProcessor(stage);
        // slowdevice has to be known before loadBack(1) and setSlowDevice, which both depend on
        // it.
        if (MaApp.realwi < 400) slowdevice = true;

        manager.load("gfx/combined.atlas", TextureAtlas.class);
        manager.load("fonts/font-bubbles2.fnt", BitmapFont.class);

        // Blocks until the atlas and font are loaded, so the get calls below cannot fail for lack
        // of loading.
        manager.finishLoading();
        atlas = manager.get("gfx/combined.atlas", TextureAtlas.class);

        loadBack(1);


        font = manager.get("fonts/font-bubbles2.fnt", BitmapFont.class);

        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);


        font.getData().markupEnabled = true;

        setSlowDevice();
        addGroups();

        drawMainScreen();

        // Capacity is reserved up front so these removal lists do not grow during play.
        toRemove.ensureCapacity(150);
        toRemove2.ensureCapacity(40);
        toRemoveDuring.ensureCapacity(10);

    }


    /**
     * The order of the tests matters: any level above 50 takes back 5 before challenge mode or the
     * episode is looked at, so level 55 of episode 7 still shows back 5.
     */
    public void loadBack() {
        if (state.level > 50) {
            loadBack(5);
        } else if (challengemode) {
            loadBack(3);
        } else if (state.episode == -3) {
            loadBack(1);
        } else if (state.episode == 7) {
            loadBack(2);
        } else if (state.episode == 8) {
            loadBack(6);
        } else if (state.episode == 9) {
            loadBack(7);
        } else if (state.episode == 10) {
            loadBack(8);
        } else if (state.episode == -5) {
            loadBack(4);
        } else {
            loadBack(0);
        }
    }


    /**
     * Loads background nr only when it differs from the one loaded now; -1 means none is loaded
     * yet. Loading blocks until the texture is ready.
     */
    public void loadBack(int nr) {
        if (loadedBack != nr) { // we would like to load another back?
            // and previous is loaded?
            if (loadedBack != -1 && manager.isLoaded("gfx/back-" + loadedBack + ".jpg")) {
                manager.unload("gfx/back-" + loadedBack + ".jpg");
            }
            String name = "gfx/back-" + nr + ".jpg";
            // Devices with a screen narrower than 400 pixels use the smaller background file.
            if (slowdevice) name = "gfx/back-" + nr + "small.jpg";
            manager.load(name, Texture.class);
            manager.finishLoading();
            backgroundRegion = new TextureRegion(manager.get(name, Texture.class));

            loadedBack = nr;
        }
    }

    public long controlSum(int number) {
        return ap.controlSum(number);
    }

    /**
     * Loads the gold star count and recomputes it whenever the stored value is missing or does not
     * match its stored check value.
     */
    public void starsCalculate() {

        Preferences p2 = Gdx.app.getPreferences("sh");

        goldstars = p2.getInteger("goldstars", -1);

        // With no stored check value the default is controlSum(-1), which matches the -1 default
        // count, so a fresh install falls through to the rebuild below.
        long cs = p2.getLong("gsc", controlSum(-1));

        // A count that does not match its check value is treated as missing and rebuilt from
        // progress.
        if (cs != controlSum(goldstars)) goldstars = -1;

        // Rebuild: 5 base stars plus every star recorded for episodes -5 to 9 and levels 1 to 60,
        // with -1 entries skipped. For example, two levels with 3 and 2 stars give 5 + 3 + 2 = 10.
        // episodeProgress needs at least 61 entries here.
        if (goldstars == -1) {
            goldstars = 5;

            for (int i = -5; i < 10; i++) {
                loadEpisodeProgress(i, false);
                for (int j = 1; j <= 60; j++) {
                    if (episodeProgress[j] != -1) {
                        goldstars += episodeProgress[j];
                    }
                }
            }
            ap.order("buy:checkads");
            // An answer of 1 to the checkads order adds 50 more stars before saving.
            if (ap.getIAnswer() == 1) goldstars += 50;

            starsSave();
        }
    }

    /**
     * The count and its check value are always written together. Writing one without the other
     * makes starsCalculate discard the count on the next start.
     */
    public void starsSave() {
        Preferences p2 = Gdx.app.getPreferences("sh");

        p2.putInteger("goldstars", goldstars);
        p2.putLong("gsc", controlSum(goldstars));

        p2.flush();

        if (starcount != null) starcount.setText("" + goldstars);
    }


    /**
     * Slow devices get nearest filtering on the atlas texture and the others get linear filtering.
     * Only the texture of the first region is changed.
     */
    public void setSlowDevice() {
        if (slowdevice) {
            Gdx.app.log("test", "Slow device");
            atlas.getRegions().get(0).getTexture()
                    .setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        } else {
            Gdx.app.log("test", "Fast device");
            atlas.getRegions().get(0).getTexture()
                    .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }

    @Override
    public void back() {
        if (round.equals("options")) {
            drawMainScreen();
        } else if (round.equals("selectepisode")) {
            if (challengemode) {
                // This branch only runs in challenge mode, so it always turns challenge mode off
                // and returns to normal episode selection instead of the main screen.
                challengemode = challengemode ? false : true;
                drawSelectEpisode();
            } else drawMainScreen();
        } else if (round.equals("selectlevel")) {
            drawSelectEpisode();
        } else if (round.equals("store")) {

            // The store returns to the screen it was opened from. Any unknown lastround falls back
            // to episode selection.
            if (lastround.equals("level")) drawLevel(true);
            else if (lastround.equals("powerups")) drawLevel(true);
            else if (lastround.equals("selectlevel")) drawSelectLevel();
            else if (lastround.equals("mainscreen")) drawMainScreen();
            else if (lastround.equals("help")) drawHelp(-1);
            else drawSelectEpisode();

        } else if (round.equals("mainscreen")) {
            if (MaApp.system != MaSystem.iOS) { // don't accept going back on iOS
                // Exiting needs two back presses on the main screen; the first press only sets
                // onceback and shows a hint.
                if (onceback) {
                    ap.order("isend");
                    ap.stopAsync();
                    Gdx.app.exit();
                } else {
                    onceback = true;
                    ap.order(":" + ap.gl("Push back again to exit."));
                }

            }
        } else if (round.equals("game")) {
            // In game, back first opens the options, and a second back while they are shown leaves
            // for level selection.
            if (areOptionsShown()) drawSelectLevel();
            else showOptions();
        }

    }

    /**
     * Clears the stage and adds the layers in draw order: game field at the back, main screen in
     * the middle, grSecond in front. The groups take no touches themselves, only their children
     * do.
     */
    public void addGroups() {
        stage.clear();
        stage.addActor(grGame);
        grGame.setTouchable(Touchable.childrenOnly);
        grSecond.setTouchable(Touchable.childrenOnly);
        grMainScreen.setTouchable(Touchable.childrenOnly);
        stage.addActor(grMainScreen);
        stage.addActor(grSecond);


        // Without transforms, scale or rotation set on these groups is not applied to their
        // children.
        grGame.setTransform(false);
        grSecond.setTransform(false);
        grMainScreen.setTransform(false);


    }

    @Override
    public TextureAtlas.AtlasRegion getRegion(String name) {
        return BubbleHelper.getRegion(this, name);
    }

    /**
     * Children are not removed at once. With animspeed 20 each one waits 10, shrinks to zero over
     * 30 and is then removed, while a 29 long fade runs in parallel.
     */
    @Override
    public void clearGroup(Group g) {
        if (g.getChildren().size > 0) {
            for (Actor a : g.getChildren()) {
                a.addAction(Actions.alpha(0, 29f));
                a.addAction(Actions.sequence(Actions.delay((float) animspeed / 2f), Actions.scaleTo(0, 0, (float) animspeed * 1.5f, Interpolation.exp5Out), Actions.removeActor()));
            }
        } else return; // nothing to remove
    }

    public void newScreen() {
        destroyPhys();
    }

    public void animateAppear(Actor a) {
        animateAppear(a, 0, animspeed);
    }

    /**
     * The target alpha is read when the action is built, so the actor fades back to the alpha it
     * had at the call. Type 0 slides up 30, type 1 grows from 0.6, type 3 shrinks from 3, and type
     * 4 unfolds vertically, each over animspeed * 2. Any other type adds no animation.
     */
    public void animateAppear(Actor a, int type, int delay) {
        switch (type) {
            case 0:
                a.addAction(Actions.sequence(Actions.alpha(0), Actions.moveBy(0, 30), // puts in down
                        Actions.delay(delay), Actions.parallel(Actions.alpha(a.getColor().a, animspeed * 2), Actions.moveBy(0, -30, animspeed * 2))));
                break;
            case 1:
                a.setOrigin(a.getWidth() / 2, a.getHeight() / 2);
                a.addAction(Actions.sequence(Actions.alpha(0), Actions.scaleTo(.6f, .6f),
                        Actions.delay(delay), Actions.parallel(Actions.alpha(a.getColor().a, animspeed * 2), Actions.scaleTo(1, 1, animspeed * 2))));
                break;
            case 3:
                a.setOrigin(a.getWidth() / 2, a.getHeight() / 2);
                a.addAction(Actions.sequence(Actions.alpha(0), Actions.scaleTo(3, 3),
                        Actions.delay(delay), Actions.parallel(Actions.alpha(a.getColor().a, animspeed * 2), Actions.scaleTo(1, 1, animspeed * 2))));
                break;
            case 4:
                a.setOrigin(a.getWidth() / 2, a.getHeight() / 2);
                a.addAction(Actions.sequence(Actions.alpha(0), Actions.scaleTo(1, 0),
                        Actions.delay(delay), Actions.parallel(Actions.alpha(a.getColor().a, animspeed * 2), Actions.scaleTo(1, 1, animspeed * 2))));
                break;
        }
    }

    /**
     * Clears the start level flag and unpauses after the menu starts its removal animation.
     */
    private void removeLevelMenu() {
        isStartLevelShown = false;
        turnLights();
        clearGroup(levelMenu);
        pause = false;
    }

    public void drawSelectPowerUp(int nr) {
    }

}
