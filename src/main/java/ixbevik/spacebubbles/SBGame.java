/*
 * Runs a bubble shooter screen: it draws the menus (main screen, episode list, level grid,
 * options, store, power-up shop, help, code entry), builds a level from an SVG file or a seeded
 * generator into scene groups and Box2D bodies, and drives each frame through update, touch and
 * render. A shot gets a bullet body in doShoot. preSolve flags its first contact, and touch then
 * sticks the ball, calls tryRemovingBubbles to match colours and fire special bubbles, and lets
 * findLooseAndRemove drop bubbles no longer jointed to a mine, engine or arena bubble. Scratch
 * fields such as toRemove, toRemove2, neighbors, earnedPoints and the helper vectors carry data
 * between these calls, so the order in which each call fills and clears them matters. Progress,
 * stars and a running game are kept in preferences; saveState writes the level and loadState
 * rebuilds one saved less than a day earlier.
 */
package ixbevik.spacebubbles;

import box2dLight.ConeLight;
import box2dLight.RayHandler;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader.Element;

import java.util.HashMap;
import java.util.Random;
import ixbevik.lib.ActionMoveFromTo;
import ixbevik.lib.ActionPlaySound;
import ixbevik.lib.ActionSwapRegion;
import ixbevik.lib.MaButton;
import ixbevik.lib.MaButtonPrefs;
import ixbevik.lib.MaFieldType;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaOption;
import ixbevik.lib.MaOptionPrefs;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaText;
import ixbevik.libese.App;
import ixbevik.newton.NeScreen;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;

/**
 * Main screen holding the game state, the scene groups and the navigation between menus. The shown
 * code keeps most of its state in fields and leaves the rest to the parent screen and helper
 * classes.
 * <p>
 * Screen for level select, options, power-ups and code entry. Groups are cleared before each
 * screen is drawn so that elements do not pile up between screens.
 * <p>
 * Main play screen for the bubble board. toRemove, toRemove2 and the two helper vectors are shared
 * scratch state, so a method that fills them can be undone by any call that clears or reuses them.
 * <p>
 * Game screen that writes bubbles to preferences and rebuilds a running game from them on start.
 */
public class SBGame extends NeScreen {

    /* Main Game Class, containing most of mechanics */
    static final int animspeed = 20;
    /**
     * Highest level index scanned in the progress preferences. episodeProgress is sized 61, so
     * indices 1..60 fit, and 51..55 hold the extreme levels.
     */
    static final int maxLevels = 60;
    public static final int pointsForCombo = 40;
    public static final int pointsTenner = 5;
    // speed multiplier
    static float multi = 1;
    static boolean debug = false;
    /**
     * Radius factor for a flying shot: doShoot builds its circle at ballScale times the bubble
     * radius, and touch divides every fixture radius by ballScale once the ball sticks. With 0.5 a
     * flying ball collides at half size and a placed one at full size.
     */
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
    /**
     * Stars per level for the episode last read by loadEpisodeProgress; -1 marks a level not
     * reached yet, and indices 51..55 are the extreme levels. Several screens call
     * loadEpisodeProgress in turn, so the array always reflects the most recent call, not a fixed
     * episode.
     */
    int[] episodeProgress;
    MaImage erandom;
    SBBubble first;// ball to shoot
    MaImage goldstar;
    SBBubble hit;
    /**
     * Neon line of arcade levels. Its kinematic body is tagged -11 for preSolve, and contacts with
     * it feed touchedNeonEnd, which fails the level after 120 counted touches.
     */
    SBBubble neonline;
    MaImage next;
    MaImage nextLevel;
    MaImage no;
    MaOption[] optionbuttons;
    MaImage optionsButton;
    /**
     * Also clamped by drawSelectLevel to 0 or 1, where page 1 shows levels 26..50.
     */
    int page;					// Which page is level select, or help showed
    MaImage prev;
    MaImage rateResult;
    MaImage redstar;
    MaImage restartLevel;
    SBBubble second;
    MaImage shareResult;
    MaImage skipLevel;
    MaImage startLevel;
    MaText textBubbles;
    /**
     * Types of the shooter ball and the waiting ball saved by startSavingForUndo and written back
     * by undo.
     */
    SBType undoTypeFirst;
    SBType undoTypeSecond;
    /**
     * Warning band above the neon line; every place that moves the neon line also sets this one 24
     * units above it and re-syncs both bodies.
     */
    SBBubble warningline;
    MaImage yes;
    final boolean hack = false;
    /**
     * When false, drawLevel lifts grGame by the ad height so the field sits above the ad.
     */
    boolean adsToTop = false;
    /**
     * Set by the first back press on the main screen so a second press exits; hitButton clears it
     * on any button press.
     */
    boolean onceback = false;
    /**
     * State of the game (to load & save)
     */
    SBState state = new SBState();
    /**
     * Possible menu buttons
     */
    MaButton[] buttons;
    /**
     * Header button that shows open mines out of state.toFinish; recalculateMines rewrites its
     * text and shakes or blinks it when the count changes.
     */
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
    /**
     * Only cleared at each shot in the shown code.
     */
    Array<SBBubble> restorebubbles = new Array<SBBubble>();
    /**
     * Parallel to minestext: recalculateMines reads mines.get(j) and minestext.get(j) with the
     * same j, so both must be filled in the same order.
     */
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
    float undoUnMove = 0;  // how much the level moved down to "unmove"
    /**
     * Together with undoTypeFirst and undoTypeSecond this is the snapshot taken at each shot by
     * startSavingForUndo.
     */
    int undoStateCount = 0; // count to be restored on undo
    Array<SBBubble> undoAdded = new Array<SBBubble>(); // added when firing bubble
    Array<SBBubble> undoRemoved = new Array<SBBubble>(); // removed when firing bubble
    /**
     * Named point paths. saveState writes each as path<i>key, path<i>size and path<i>v<j>x/y, and
     * loadState reads them back in the same scheme until an empty key.
     */
    HashMap<String, Array<Vector2>> paths = new HashMap<String, Array<Vector2>>();
    boolean slowdevice = false; // true for devices with a small screen
    /**
     * -1 until the first background is loaded; loadBack(int) compares against it to skip reloading
     * the same image.
     */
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
    /**
     * Holds the three shooter rings. drawLevel sets its origin at the bottom centre so moveShooter
     * can swing it around the base.
     */
    Group grShooter = new Group();
    /**
     * Number of gold stars
     */
    int goldstars = -1;
    MaImage planet;
    MaImage firstCenter;
    MaImage logo;
    MaImage video = null;
    /**
     * Link opened by the video button; drawLevel sets it only for a few levels and hides the
     * button otherwise.
     */
    String videoUrl = "";
    /**
     * Menu for choosing level
     */
    Group levelMenu = new Group();
    /**
     * Power-up slot buttons on the start panel; entries for locked slots stay as left from earlier
     * panels, or null.
     */
    MaImage[] selectPowerUp = new MaImage[3];
    /**
     * Group for level members
     */
    Group grLevel = new Group(); // level group that gets scrolled
    /**
     * Top of scrolling
     */
    public int top = 1280; // top starting level line Y value
    /**
     * Lowest and highest bubble heights found by fixPosition. fixPositionPre sets minimum to top
     * and maximum to 0 so that any live bubble widens them.
     */
    public float minimum = 0, maximum = 1280; // top and bottom of level
    Group grOptionsGroup = new Group();
    /**
     * Visible screen plus 100 units of slack, centred on the camera; drawLevel recomputes it for
     * each level.
     */
    Rectangle area = new Rectangle();				// area inside which bubbles can be - for animation removal
    boolean challengemode = false;
    /**
     * When true, loadLevel raises state.speed by 35 percent and restoreLine grows the red line
     * step by step instead of resetting it to full width.
     */
    boolean newRedTape = true;
    Array<MaImage> powerupsTypes = new Array<MaImage>();
    Array<MaText> powerupsCounts = new Array<MaText>();
    Group grPowerUps = new Group();
    /**
     * Header stars: star[0] sits at x 740, star[1] at 685 and star[2] at 630, and recalculateStars
     * shows star[n] when state.stars is above n.
     */
    MaImage[] star = new MaImage[3];
    boolean touched = false;
    /**
     * Opposite of the world gravity, set together with it in setupLevel.
     */
    Vector2 antigravity = new Vector2();
    MaText starcount = null;
    /**
     * Round that was active when the store opened; back() returns to the screen it names.
     */
    String lastround = "";

    /**
     * Frames in a row with the shot ball's vertical speed under 0.1 either way; touch discards a
     * ball stuck for more than 15 such frames.
     */
    int countStopped;
    /**
     * Reused for three jobs: the aiming vector in calculateAngle, the launch force in doShoot and
     * the moving tip of the aiming line in drawTouchLine. None of them keeps its value for the
     * others.
     */
    Vector2 ballspeed = new Vector2(0, 0);
    int ballspeedx = 1;
    int ballspeedy = 1;
    /**
     * Frame after which a shot that hit nothing is removed; doShoot sets it to frame plus 300 and
     * touch resets it to 0 after use.
     */
    long frameShotLost = 0;

    /**
     * Shooter geometry: the ready ball rests at (firstX, firstY), firstToCenter above the bottom
     * of the pivot. updateFirstBallPosition uses the same three values as literals.
     */
    final float firstToCenter = 75;
    SBType lastRandom = null;
    final float firstX = 370;
    final float firstY = 150;
    public boolean pause = false;
    MaImage line = null; // line during movement
    /**
     * Set once spiders have grown for an empty red line in challenge mode, so update does it only
     * once; restoreLine clears it.
     */
    boolean grown = false;

    /**
     * Counts physics ticks taken while frames were being dropped; reset to 0 by a tick without
     * drops.
     */
    int lastDropped = 0;
    public final boolean logTime = false;

    /**
     * ndropped counts consecutive frames that dropped more than 3 frames; update uses it with slow
     * to detect a slow device.
     */
    int ndropped = 0;
    int slow = 0;
    boolean wasLaser = false;
    int openMines = 0;
    /**
     * Points per removed bubble. It grows by 5 after each matching shot (5, 10, 15, ...) and falls
     * back to 5 after a shot that matched nothing.
     */
    int pointsPerRound = 10;
    /**
     * Search list of checkIfConnectedToMine; addNeighbors appends to it and the caller clears it
     * at the start of each search.
     */
    Array<SBBubble> neighbors = new Array<SBBubble>();
    /**
     * Makes removeCosmonautSound play one sound per frame: the sound sets it and update clears it
     * after the stage acts.
     */
    boolean removeCosmonautSounded = false;
    /**
     * Summed by removeBubble for every bubble removed and paid out by updatePoints at the end of a
     * removal round; callers zero it before a round.
     */
    int earnedPoints = 0;
    int earnedCount = 0;
    /**
     * Ring of 300 reusable bubbles for short effect sprites. getPoolBubble advances poz and resets
     * that slot, so a sprite still running when 300 newer ones have been requested is reset and
     * reused.
     */
    SBBubble[] bpool = new SBBubble[300];
    int poz = 0;
    SBBubble[] bpool2 = new SBBubble[300];
    int poz2 = 0;

    /**
     * Scratch lists: toRemove for colour groups, cascades and connectivity search, toRemove2 for
     * laser, rotator, question and Down hits, and toRemoveDuring for bubbles removed after the
     * physics step, since preSolve runs inside it.
     */
    Array<SBBubble> toRemove = new Array<SBBubble>();
    Array<SBBubble> toRemove2 = new Array<SBBubble>();
    Array<SBBubble> toRemoveDuring = new Array<SBBubble>();
    Box2DDebugRenderer debugRenderer = null;

    /**
     * Power-up picked for each of the three slots; "level" and "level2" stand for an empty slot.
     */
    String[] slots = new String[3];
    int slot = 0;
    boolean touchToShoot = false;

    /**
     * Number of dots in the aiming line: 9 without the line power-up, 14 at its level 1 and 20
     * above.
     */
    int helperSize = 20;
    MaImage[] helperLine = new MaImage[helperSize];
    /**
     * Side bounce limits of the aiming line; drawTouchLine uses the same 30 and 770 as literals.
     */
    final float limitX0 = 30;
    final float limitX800 = 770;
    /**
     * Shared scratch vectors. helperVectorTris passes a target spot from doLevelSpawn to
     * spawnCheckIfBubbleAt and spawnBubbleHere, and doSpawn and drawTouchLine also reuse them.
     */
    Vector2 helperVector = new Vector2();
    Vector2 helperVectorBis = new Vector2();
    Vector2 helperVectorTris = new Vector2();
    /**
     * Streak of good shots built in touch from the number removed; above 4 a star is placed on the
     * field and it resets.
     */
    int endRow = 0;
    /**
     * Plain-colour bubbles recoloured by cascades during a shot; touch adds half of it to the
     * streak count and then zeroes it.
     */
    int countChanged = 0;
    int lastSpider = 0;
    /**
     * When set, drawNextBalls uses it as the colour of the next ball drawn.
     */
    SBType nextForced = null;
    /**
     * Which dialog is open: "replay", "runout", or "unlock|<power-up>|<price>";
     * responseToAskDialog branches on it and drawPowerUpsScreen does nothing while an unlock is
     * pending.
     */
    String askDialogType = "";

    /**
     * Star price of 5 extra bubbles; it doubles after each purchase in the level (25, 50, 100,
     * ...) and drawLevel resets it, to 10 in the random episode.
     */
    int costOfBubbles = 25;

    long time = 0; // just (re)gameplay time
    /**
     * -10000 in x marks that no drag is in progress on the episode list; veryoldtouch holds where
     * the current press began.
     */
    Vector2 oldtouch = new Vector2(-10000, -10000);
    Vector2 veryoldtouch = new Vector2(-10000, -10000);

    /**
     * Deadline for a tap on the episode list: a release before this frame (press frame plus 60)
     * can select a card.
     */
    long oldframe = 0;
    /**
     * Episode 7 state set by turnLights: true while an overlay or menu is up, false during dark
     * play when the ray lights are drawn.
     */
    boolean lightsOn = true;
    boolean isStartLevelShown = false;
    boolean isDrawAskDialogShown = false;
    boolean areOptionsShown = false;
    Array<SBLight> lights = new Array<SBLight>();
    // for movable levels it stores how much up  / down level is moved (or scheduled to move)
    float moveYBy = 0;
    /**
     * Alternates the UFO hit sound between bam0 and bam1.
     */
    int bamSound = 1;
    boolean touchingNeon = false;
    long wasNeonSoundInFrame = 0;
    boolean isStillTouching = false;
    /**
     * Grows by one per neon-line contact and falls by 30 for each physics step without a
     * warning-line contact; above 120 the level fails.
     */
    int touchedNeonEndCounter = 0;
    /**
     * Bubbles a fireball has already burned through in the current shot; preSolve lets it pass
     * through at most 6.
     */
    int fireballcount = 0;
    /**
     * Set in preSolve during the physics step and read in touch afterwards: the bubble first hit,
     * the shot ball, and a meteor or UFO hit by a rocket or atom.
     */
    SBBubble bubbleHit = null;
    SBBubble bubbleShot = null;
    SBBubble meteorHit = null;
    /**
     * Raised by preSolve on the shot's first real contact; touch resolves the shot when it sees it
     * and clears it. While set, preSolve ignores further contacts.
     */
    boolean shotHit = false;

    /**
     * Tutorial overlays created by the level loader. After the level starts, each tap fades out
     * the current text and fades in the next, t1 then t2 then t3.
     */
    public MaImage hand = null;
    public Array<MaImage> fields = new Array<MaImage>();
    public MaText t1 = null;
    public MaText t2 = null;
    public MaText t3 = null;
    SBApp ap;
    TextureAtlas atlas;

    /**
     * Loads the atlas, font and first background synchronously, builds the three stage groups and
     * shows the main screen.
     */
    public SBGame(App app) {
        super(app);
        App.logThis = false;

        // All three power-up slots start empty.
        slots[0] = "level";
        slots[1] = "level";
        slots[2] = "level";


        // ap must be set before starsCalculate, which calls controlSum through it.
        ap = (SBApp) app;

        starsCalculate();

        turnOffBackKey();


        round = "mainscreen";
        nextlevel = "start";
        finished = false;


        Gdx.input.setInputProcessor(stage);
        // Screens narrower than 400 real pixels get the small background files and nearest texture
        // filtering.
        if (App.realwi < 400) slowdevice = true;

        manager.load("gfx/combined.atlas", TextureAtlas.class);
        manager.load("fonts/font-bubbles2.fnt", BitmapFont.class);

        // Blocks until the atlas and font are in memory so they can be fetched on the next lines.
        manager.finishLoading();
        atlas = manager.get("gfx/combined.atlas", TextureAtlas.class);

        loadBack(1);


        font = manager.get("fonts/font-bubbles2.fnt", BitmapFont.class);

        // Linear filtering keeps the scaled font smooth; many labels are drawn at 0.5 to 0.7
        // scale.
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);


        // Enables colour markup inside label texts.
        font.getData().markupEnabled = true;

        // Needs the atlas loaded above, since it sets the filter on the atlas texture.
        setSlowDevice();
        addGroups();

        drawMainScreen();

        // Reserves room in the scratch lists so a big removal does not grow them during play.
        toRemove.ensureCapacity(150);
        toRemove2.ensureCapacity(40);
        toRemoveDuring.ensureCapacity(10);

    }


    /**
     * Picks the background for the current level: extreme levels (above 50) come first, then
     * challenge mode, then the episode, with background 0 as the default. For example episode 9
     * level 52 gets 5, not 7.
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
     * Swaps the background only when nr differs from the loaded one. The previous image is
     * unloaded first, in either its full or its small variant, and finishLoading blocks until the
     * new one is ready.
     */
    public void loadBack(int nr) {
        if (loadedBack != nr) { // we would like to load another back?
            // and previous is loaded?
            if (loadedBack != -1 && manager.isLoaded("gfx/back-" + loadedBack + ".jpg")) {
                manager.unload("gfx/back-" + loadedBack + ".jpg");
            }
            if (loadedBack != -1 && manager.isLoaded("gfx/back-" + loadedBack + "small.jpg")) {
                manager.unload("gfx/back-" + loadedBack + "small.jpg");
            }
            String name = "gfx/back-" + nr + ".jpg";
            if (slowdevice) name = "gfx/back-" + nr + "small.jpg";
            manager.load(name, Texture.class);
            manager.finishLoading();
            backgroundRegion = new TextureRegion(manager.get(name, Texture.class));

            loadedBack = nr;
        }
    }

    /**
     * Checksum provided by the app for a stored integer; starsCalculate and starsSave store it
     * next to the star balance.
     */
    public long controlSum(int number) {
        return ap.controlSum(number);
    }

    /**
     * Reads the star balance and its checksum. If the stored sum does not match
     * controlSum(goldstars), or nothing was stored, the balance is rebuilt: 5 plus every star
     * earned in episodes -5..9, plus 50 when the ads check answers 1, and saved with a fresh sum.
     * For example two finished levels with 3 and 2 stars give 5 + 3 + 2 = 10.
     */
    public void starsCalculate() {

        Preferences p2 = Gdx.app.getPreferences("sh");

        goldstars = p2.getInteger("goldstars", -1);

        // With nothing stored, goldstars is -1 and the default sum is controlSum(-1); they match,
        // so the -1 itself triggers the rebuild below.
        long cs = p2.getLong("gsc", controlSum(-1));

        if (cs != controlSum(goldstars)) goldstars = -1;

        if (goldstars == -1) {
            goldstars = 5;

            // Reads the challenge or the normal progress depending on challengemode at this
            // moment; from the constructor that is the normal progress.
            for (int i = -5; i < 10; i++) {
                loadEpisodeProgress(i, false);
                for (int j = 1; j <= maxLevels; j++) {
                    if (episodeProgress[j] != -1) {
                        goldstars += episodeProgress[j];
                    }
                }
            }
            ap.order("buy:checkads");
            if (ap.getIAnswer() == 1) goldstars += 50;

            starsSave();
        }
    }

    /**
     * Writes the balance with a fresh checksum and flushes, then updates the on-screen counter
     * when one is shown. Every change to goldstars in the class is followed by a call here.
     */
    public void starsSave() {
        Preferences p2 = Gdx.app.getPreferences("sh");

        p2.putInteger("goldstars", goldstars);
        p2.putLong("gsc", controlSum(goldstars));

        p2.flush();

        if (starcount != null) starcount.setText("" + goldstars);
    }


    /**
     * Nearest filtering is cheaper on slow devices; linear gives smoother scaled sprites. Only the
     * texture of the first atlas region is changed.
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

    /**
     * Handles the device back key according to the current round.
     */
    @Override
    public void back() {
        if (round.equals("options")) {
            drawMainScreen();
        } else if (round.equals("selectepisode")) {
            // In challenge mode back first leaves challenge mode and redraws the normal episode
            // list instead of going to the main screen.
            if (challengemode) {
                challengemode = challengemode ? false : true;
                drawSelectEpisode();
            } else drawMainScreen();
        } else if (round.equals("selectlevel")) {
            drawSelectEpisode();
        } else if (round.equals("store")) {

            // The store returns to the screen it was opened from; game and power-up screens both
            // go back to a fresh level.
            if (lastround.equals("game")) drawLevel(true);
            else if (lastround.equals("powerups")) drawLevel(true);
            else if (lastround.equals("selectlevel")) drawSelectLevel();
            else if (lastround.equals("mainscreen")) drawMainScreen();
            else if (lastround.equals("help")) drawHelp(-1);
            else drawSelectEpisode();

        } else if (round.equals("mainscreen")) {
            // On the main screen a first press only shows a hint; a second press exits.
            if (App.system != MaSystem.iOS) { // don't accept going back on iOS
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
            // In a game, back opens the options column, and a second back with it open leaves to
            // the level grid.
            if (areOptionsShown()) drawSelectLevel();
            else showOptions();
        }

    }

    /**
     * Stage order sets drawing order: grGame at the back, grMainScreen in the middle and grSecond
     * in front.
     */
    public void addGroups() {
        stage.clear();
        stage.addActor(grGame);
        // The groups themselves take no touches; only their children do, so empty group areas let
        // taps through.
        grGame.setTouchable(Touchable.childrenOnly);
        grSecond.setTouchable(Touchable.childrenOnly);
        grMainScreen.setTouchable(Touchable.childrenOnly);
        stage.addActor(grMainScreen);
        stage.addActor(grSecond);


        // Without transform the groups skip their own matrix, which is faster, but their scale and
        // rotation are ignored; only position offsets apply to the children.
        grGame.setTransform(false);
        grSecond.setTransform(false);
        grMainScreen.setTransform(false);


    }

    @Override
    public TextureAtlas.AtlasRegion getRegion(String name) {
        return BubbleHelper.getRegion(this, name);
    }

    /**
     * Episode 10 is drawn with the pixel variants of the bubbles.
     */
    public boolean isPixelLevel() {
        return state.episode == 10;
    }

    /**
     * Children are not removed at once: each fades, waits animspeed/2 (10) and shrinks over
     * animspeed*1.5 (30) before removing itself. A cleared group therefore still holds its old
     * children for about 40 frames, which is why some screens also call clear() or replace the
     * group.
     */
    @Override
    public void clearGroup(Group g) {
        if (g.getChildren().size > 0) {
            for (Actor a : g.getChildren()) {
                a.addAction(Actions.alpha(0, 29f));
                a.addAction(Actions.sequence(Actions.delay(animspeed / 2f), Actions.scaleTo(0, 0, animspeed * 1.5f, Interpolation.exp5Out), Actions.removeActor()));
            }
        } else return; // nothing to remove
    }

    public void newScreen() {
        destroyPhys();
    }

    /**
     * Default appear animation: slide up with a delay of animspeed.
     */
    public void animateAppear(Actor a) {
        animateAppear(a, 0, animspeed);
    }

    /**
     * Plays an appear effect after delay frames: type 0 slides up from 30 below, 1 grows from 0.6,
     * 3 shrinks from 3 times size, 4 unfolds vertically from zero height. The final alpha is the
     * actor's alpha at call time, so callers set alpha before calling; any other type adds
     * nothing.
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
     * Closes the start or end panel, restores the episode 7 lights and unpauses the red line.
     */
    private void removeLevelMenu() {
        isStartLevelShown = false;
        turnLights();
        clearGroup(levelMenu);
        pause = false;
    }

    public void drawSelectPowerUp(int nr) {
    }


    /**
     * Builds the pre-level panel in a fresh levelMenu: background, mode icon, level name or
     * challenge goal, power-up slots or the enemy legend, the mine goal, saved stars and best
     * score. It sets pause so update does not shrink the red line until Play is tapped, which
     * makes touch call removeLevelMenu.
     */
    public void drawStartLevel(){
        ap.order("ads:interstitial:load");
        isStartLevelShown=true;
        turnLights();

        // Random and arena levels drop bubbles not linked to an anchor before the player sees the
        // board.
        if(state.episode==-4 || state.episode==-3){
            findLooseAndRemove(0,0);
        }

        pause=true;
        // The old group is emptied and replaced by a new one, so its pending fade actions cannot
        // act on the new panel.
        levelMenu.clear();
        grGame.getColor().a=1;
        levelMenu.getColor().a=1;
        grGame.removeActor(levelMenu);
        levelMenu= new Group();
        grGame.addActor(levelMenu);

        // The options group is rebuilt so that it is added after levelMenu and drawn above the
        // panel.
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

        // Blue band across the upper part of the panel, 95 above its bottom edge.
        MaImage p = addElement(levelMenu, new MaImage(), "bluesquare", x, y, false);

        p.setWidth(1000);
        p.setHeight(260);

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
            // Star sign placed over the mine icon, like the open-mine markers in play.
            t=addText(levelMenu, new MaText("*", new Color(1,1,1,1), font), (int)p.getX() - 10, (int)p.getY()+10, 100,50, 1,1, Align.center, false);
            animateAppear(t);
        }

        p=addElement(levelMenu, new MaImage(), "play", 528, 342, true);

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
        // With power-ups on, the panel shows up to three slot buttons instead of the enemy legend.
        if(isToShowPowerUps()){
            im.getColor().a=0.5f;
            t1=addText(levelMenu, new MaText(ap.gl("Select power-ups:"), new Color(0.4f,0.8f,1,1), font), 126,668, 260,50, 0.5f,0.6f, Align.left, false);
            selectPowerUp[0] = addElement(levelMenu, new MaImage(), "level2", 126, 500, true);

            // Slots 1 and 2 appear only once they have been bought; loadLockValue reads their
            // checksummed value.
            if (loadLockValue("slot1") > 0)
                selectPowerUp[1] = addElement(levelMenu, new MaImage(), "level2", 316, 500, true);

            if (loadLockValue("slot2") > 0)
                selectPowerUp[2] = addElement(levelMenu, new MaImage(), "level2", 506, 500, true);


            for (int i = 0; i < 3; i++) {
                if(selectPowerUp[i]!=null){
                    selectPowerUp[i].setWidth(173);
                    selectPowerUp[i].setHeight(144);

                    // An empty slot is shown with the "level2" image at 144 wide and half alpha;
                    // slots then hold "level2" until a power-up is picked.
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
            // Challenge episode 1 explains the three spider kinds; episode 3 explains its own
            // three enemies below.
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
                // Always false here, since this branch runs only for episode 1.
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

        Preferences pr;
        if(challengemode){
            // Challenge and normal progress live in separate preference files with the same key
            // names.
            pr=Gdx.app.getPreferences("sb-progress-challenge");
        }else{
            pr=Gdx.app.getPreferences("sb-progress");
        }
        // Goal text: free the required number of mines, or in the arena hit the arena bubble.
        String goal=ap.gl("Goal: free \\ ")+state.toFinish;
        if(state.episode==-3)goal="Goal: hit ARENA bubble";
        t1=addText(levelMenu, new MaText(goal, new Color(1,1,1,1), font), 106,404, 260,50, 0.6f,0.7f, Align.left, false);
        animateAppear(t1);

        String starsString="";
        int stars;
        // Stars are stored per level as e<episode>l<level>; negative values mean not finished and
        // show as none.
        stars=pr.getInteger("e"+(state.episode)+"l"+state.level, 0);
        if(stars<0)stars=0;


        if(stars>0){
            // One "%" glyph per earned star, e.g. 2 stars give "%%".
            for(int i=0;i<stars;i++){
                starsString=starsString+"%";
            }
        }else{
            starsString="";
        }
        t1=addText(levelMenu, new MaText(starsString, new Color(1,1,1,1), font), 35,795, 760,50, 1,1, Align.right, false);
        animateAppear(t1);

        // Best score is stored per level as bse<episode>l<level>.
        int bestScore=pr.getInteger("bse"+(state.episode)+"l"+state.level, 0);
        t1=addText(levelMenu, new MaText(ap.gl("Best score: ")+bestScore, new Color(1,1,1,1), font), 35,755, 1520,50, 0.5f,0.5f, Align.right, false);
        animateAppear(t1);

    }


    /**
     * Launches one rocket per required mine from random spots near the top, with random scale
     * (0.4..1), sideways drift, 200..300 frames of flight and a launch sound after up to 400
     * frames.
     */
    public void drawRockets(){
        MaImage p;
        for(int i=0;i<state.toFinish;i++){
            p=addElement(levelMenu, new MaImage(), "rocket", (float)(Math.random()*800), (float)(App.py-400-Math.random()*400), false);
            float scale=(float)(0.4f+Math.random()*0.6f);
            p.addAction(Actions.sequence(
                    Actions.scaleTo(scale, scale, 0),
                    Actions.moveBy((float)(Math.random()*200), 2080, (int)(Math.random()*100)+200)
            ));
            p.addAction(Actions.sequence(
                    Actions.delay((float)(Math.random()*400)),
                    ActionPlaySound.theAction("blow0.ogg",1)
            ));
        }
    }


    /**
     * Levels above 50 are the extreme ones and show as X1..X5; for example level 53 gives "X3" and
     * level 7 gives "7".
     */
    public String getLevelName(){
        return state.level>50? "X"+(state.level-50): ""+state.level;
    }


    /**
     * Level 25 ends most episodes; episodes 3 and 5 go on to 50, episode 4 ends at 20, challenge
     * mode ends at 25 and level 50 ends any episode. For example episode 3 level 25 is last only
     * in challenge mode.
     */
    public boolean lastLevelOfEpisode(int ep, int lev){
        boolean last=false;
        if(lev==25&&ep!=3&&ep!=5)last=true;
        if(lev==20&&ep==4)last=true;
        if(lev==25&&challengemode)last=true;
        if(lev==50)last=true;

        return last;
    }


	
    /**
     * Shows the on or off icon of each pair to match the current sound and music settings; both
     * icons of a pair occupy the same spot.
     */
    public void toggleMusicSoundButton(){
		if(App.isSoundOn){
		bSoundOn.setVisible(true);
		bSoundOff.setVisible(false);
		} else {
		bSoundOn.setVisible(false);
		bSoundOff.setVisible(true);
		}
		
		if(App.isMusicOn){
		bMusicOn.setVisible(true);
		bMusicOff.setVisible(false);
		} else {
		bMusicOn.setVisible(false);
		bMusicOff.setVisible(true);
		}
	}


	
	/**
	 * Uses bReplay's alpha as the shown flag. act(1) first advances any running fade by a frame,
	 * so the check reads the state one frame ahead; only an alpha of exactly 0 counts as hidden.
	 */
	public boolean areOptionsShown(){
		if(bReplay!=null){
			bReplay.act(1.0f);
		}
		
		return bReplay!=null && bReplay.getColor().a != 0;
	}


	
	public void toggleOptions(){
		App.playSound("select.ogg", 0.4f);
		if(areOptionsShown()){
			hideOptions();
		} else {
			showOptions();
		}
	}


	
	/**
	 * Slides the sound, music, replay and exit buttons into a column above the options button and
	 * fades them in over 20 frames. Rows are jumpy apart starting from jumpstart; outside a game
	 * with ads active the column starts higher by the ad height.
	 */
	public void showOptions(){
		if(optionsButton!=null){
		areOptionsShown = true;
		float x = optionsButton.getX()+10;
		float jumpy = optionsButton.getHeight()*0.9f;
		float jumpstart = 5 +App.py;
		ap.order("buy:checkads");
		if(!round.equals("game")&&ap.getIAnswer()==1){
			jumpstart+=ap.calculateDimension(52)+25;
		}
		else {
			jumpstart+=25;
		}
		
		bSoundOn.addAction(Actions.moveTo(x, jumpstart+jumpy*1, 20) );
		bSoundOff.addAction(Actions.moveTo(x, jumpstart+jumpy*1, 20) );
		bMusicOn.addAction(Actions.moveTo(x, jumpstart+jumpy*2, 20) );
		bMusicOff.addAction(Actions.moveTo(x, jumpstart+jumpy*2, 20) );
		bReplay.addAction(Actions.moveTo(x, jumpstart+jumpy*3, 20) );
		if(bExit!=null) bExit.addAction(Actions.moveTo(x, jumpstart+jumpy*4, 20) );
		bSoundOn.addAction( Actions.alpha (1, 20) );
		bSoundOff.addAction( Actions.alpha (1, 20) );
		bMusicOn.addAction( Actions.alpha (1, 20) );
		bMusicOff.addAction( Actions.alpha (1, 20) );
		bReplay.addAction( Actions.alpha (1, 20) );
		if(bExit!=null) bExit.addAction( Actions.alpha (1, 20) );
		
		turnLights();
		}
	}


	
	/**
	 * Collapses all option buttons onto the options row and fades them out over 20 frames.
	 */
	public void hideOptions(){
		areOptionsShown = false;
		float x = optionsButton.getX()+10;
		float jumpy = 5 +App.py;
		ap.order("buy:checkads");
		if(!round.equals("game")&&ap.getIAnswer()==1){
			jumpy+=ap.calculateDimension(52);
		}
		
		bSoundOn.addAction(Actions.moveTo(x, jumpy, 20) );
		bSoundOff.addAction(Actions.moveTo(x, jumpy, 20) );
		bMusicOn.addAction(Actions.moveTo(x, jumpy, 20) );
		bMusicOff.addAction(Actions.moveTo(x, jumpy, 20) );
		bReplay.addAction(Actions.moveTo(x, jumpy, 20) );
		if(bExit!=null) bExit.addAction(Actions.moveTo(x, jumpy, 20) );
		
		bSoundOn.addAction( Actions.alpha (0, 20) );
		bSoundOff.addAction( Actions.alpha (0, 20) );
		bMusicOn.addAction( Actions.alpha (0, 20) );
		bMusicOff.addAction( Actions.alpha (0, 20) );
		bReplay.addAction( Actions.alpha (0, 20) );
		if(bExit!=null) bExit.addAction( Actions.alpha (0, 20) );
		
		turnLights();
	}


	
	/**
	 * Creates the options button and its hidden menu in a new grOptionsGroup, put in grGame or
	 * grSecond depending on the screen, then collapses it through hideOptions. Menu screens get a
	 * "prev" image in the replay spot and no exit button; in a game, replay and exit are both
	 * added.
	 */
	public void drawOptionsButton(){
		Group g = grGame;
		if(round.equals("selectepisode")) g = grGame;
		if(round.equals("store")) g = grSecond;
		if(round.equals("selectlevel")||round.equals("options")) g = grSecond;

		grOptionsGroup = new Group();
		g.addActor(grOptionsGroup);
		g = grOptionsGroup;
		
		
		optionsButton = addElement(g, new MaImage(), "options", 5+App.px, 5+App.py,true);
		if(!round.equals("game")){
		ap.order("buy:checkads");
		if(ap.getIAnswer()!=0){
			// Outside a game the button moves up by the ad height when ads are shown.
			optionsButton.setY(optionsButton.getY()+ap.calculateDimension(52));
		}
		}
		
		float x = optionsButton.getX()+10;
		float jumpy = optionsButton.getHeight()*0.9f+5;
		float jumpstart = 5 +App.py;
		if(!round.equals("game")){
			ap.order("buy:checkads");
			if(ap.getIAnswer()!=0){
				jumpstart+=ap.calculateDimension(52);
				
			}
		}
		
		
		bSoundOn = addElement(g, new MaImage(), "audioon", x, jumpstart+jumpy*1,true);
		bSoundOn.getColor().a = 0;
		bSoundOff = addElement(g, new MaImage(), "audiooff", x, jumpstart+jumpy*1,true);
		bSoundOff.getColor().a = 0;
		bMusicOn = addElement(g, new MaImage(), "soundon", x, jumpstart+jumpy*2,true);
		bMusicOn.getColor().a = 0;
		bMusicOff = addElement(g, new MaImage(), "soundoff", x, jumpstart+jumpy*2,true);
		bMusicOff.getColor().a = 0;
		if(round.equals("selectlevel")||round.equals("options")||round.equals("selectepisode")){
		bReplay = addElement(g, new MaImage(), "prev", x, jumpstart+jumpy*3,true);
		bReplay.getColor().a = 0;
		}
		else {
			bReplay = addElement(g, new MaImage(), "replay", x, jumpstart+jumpy*3,true);
		bReplay.getColor().a = 0;
		bExit = addElement(g, new MaImage(), "prev", x, jumpstart+jumpy*4,true);
		bExit.getColor().a = 0;
		}
		
		toggleMusicSoundButton();
		
		hideOptions();
	}


	
	public void saveTheDay(){
	}


	
	/**
	 * Builds the end panel. On success it shows an interstitial, sends up rockets (not in
	 * challenge mode), removes the bubbles left on the field for bonus points, shows score, best
	 * and gained stars, and stores them; on failure it shows the reason and decides whether next
	 * or skip is offered. The outcome is also reported as a level success or fail event.
	 */
	public void drawEndLevel() {
		isStartLevelShown = true;
		turnLights();
		if(video!=null) video.addAction( Actions.fadeIn(20) );
		
		levelMenu.clear();
		levelMenu.clearChildren();
		grGame.removeActor(levelMenu);
		grGame.addActor(levelMenu);
		if(grOptionsGroup!=null) {
			grGame.removeActor(grOptionsGroup);
			drawOptionsButton();
		}
		
		// inform that we completed level
		if(state.succeed) {
			
			ap.order("ads:interstitial:show");
		
			if(!challengemode)drawRockets();
		}
		
		
		// background panel
		NinePatch ninep = new NinePatch( getRegion("9p"), 10, 10,10,10);
		Image im = new Image(ninep);
		im.setWidth( 642 );
		im.setHeight( 490);
		float x = 74;
		float y = 368;
		im.setPosition(x, y);
		levelMenu.addActor(im);
		im.getColor().a = 0.7f;
		animateAppear(im, 1, 0);

		// pins etc
		MaImage p = addElement(levelMenu, new MaImage(), "pin", 93, 820, false);
		animateAppear(p);
		p = addElement(levelMenu, new MaImage(), "pin", 681, 820, false);
		animateAppear(p);
		
		// ribbon
	
		p = addElement(levelMenu, new MaImage(), "ribbon", 115, 760, false);
		animateAppear(p);
		p.setScaleX(0.9f);
		p.setScaleY(0.9f);
		// On failure the ribbon and every big star are drawn black.
		if(!state.succeed){
			p.getColor().r = 0;
			p.getColor().g = 0;
			p.getColor().b = 0;
		}
		
		// stars
		p = addElement(levelMenu, new MaImage(), "bigstar", 186, 804, false);
		if(!state.succeed) {
			p.getColor().r = 0;
			p.getColor().g = 0;
			p.getColor().b = 0;
		} else if(state.stars<1){
			p.getColor().a = 0.2f;
			animateAppear(p,1,100);
		} else {
			animateStarRubbish(p, 20, 150);
			animateAppear(p,3,150);
		}
		
		p = addElement(levelMenu, new MaImage(), "bigstar", 312, 841, false);
		if(!state.succeed) {
			p.getColor().r = 0;
			p.getColor().g = 0;
			p.getColor().b = 0;
		} else if(state.stars<2){
			p.getColor().a = 0.3f;
			animateAppear(p,1,200);
		} else {
			animateStarRubbish(p, 20, 250);
			animateAppear(p,3,250);
		}
		
		p = addElement(levelMenu, new MaImage(), "bigstar",437, 804, false);
		if(!state.succeed) {
			p.getColor().r = 0;
			p.getColor().g = 0;
			p.getColor().b = 0;
		} else if(state.stars<3){
			p.getColor().a = 0.3f;
			animateAppear(p,1,300);
		} else {
			animateStarRubbish(p, 20, 350);
			animateAppear(p,3,350);
		}
		
		if(state.succeed) {
		// Pulses the open-mines header when the level is won.
		buttonCleared.addAction( Actions.sequence(
				Actions.scaleBy(+0.2f, +0.2f), 
				Actions.scaleBy(-0.2f, -0.2f),
				Actions.scaleBy(+0.2f, +0.2f), 
				Actions.scaleBy(-0.2f, -0.2f),
				Actions.scaleBy(+0.2f, +0.2f), 
				Actions.scaleBy(-0.2f, -0.2f)
				));
		
		
		// remaining bubbles on the field and in stock give bonus points
		int i = 0;
		// Bonus for bubbles left: each live one is removed with a lag growing by 3 frames and adds
		// 5 points, and each unused bubble in stock adds 35. For example 4 bubbles left and 3 in
		// stock give 20 + 105 = 125.
		for(int j = 0; j < bubbles.size; j++){
			SBBubble c = bubbles.get(j);
			if(c.body!=null){
			removeBubble(c,0,i*3, 5, 10);
			i++;
			updatePoints(5);
			}
		}
		
		for(int z = 0; z < state.bubbles; z++){
			updatePoints(35);
		}
		
		
		}
		
		p = addElement(levelMenu, new MaImage(), "reload", 64, 337, true);
		restartLevel = p;
		animateAppear(p);
		
		p = addElement(levelMenu, new MaImage(), "selectlevel", 215, 337, true);
		backToSelectLevel = p;
		animateAppear(p);
		
		Preferences pr;
		if(challengemode) pr = Gdx.app.getPreferences("sb-progress-challenge");
		else pr = Gdx.app.getPreferences("sb-progress");
		// stars is -1 for a level with no record yet; starsNext is -1 while the next level is
		// still locked.
		int bestScore = pr.getInteger("bse" + state.episode + "l" + state.level, 0), stars=pr.getInteger( "e"+state.episode+"l"+state.level, -1), starsNext=pr.getInteger( "e"+state.episode+"l"+(state.level+1),-1);

		String ep = SBHelper.getEpisodeLetter(state.episode);		
		MaText t = addText(levelMenu, new MaText(ap.gl("Level ") + getLevelName()+"-"+ep, new Color(1,1,1,1),font), 83, 803-120, 620, 50, 1,1, Align.center, false);
		animateAppear(t);
		
		boolean nextUnlocked = true;
		
		if(state.succeed) {
			
		// new score
		t = addText(levelMenu, new MaText(ap.gl("Your score: "), new Color(1,1,1,1),font), 218, 803-184, 260, 50, 0.6f,0.7f, Align.right, false);
		animateAppear(t);
		t = addText(levelMenu, new MaText(""+state.points, new Color(1,1,1,1),font), 398, 803-184, 260, 50, 0.7f,0.7f, Align.left, false);
		animateAppear(t);
			
		// From here on bestScore includes this run, so the comparison below is true for a new or
		// equal best.
		if(bestScore<state.points) {
			bestScore=state.points;
		}
			
		rateResult = null;
		// if new max points
		if(bestScore==state.points){
			// A new best pulses forever and offers a share button; with 30 percent chance after
			// level 5, when stars were gained, a rate button is offered as well.
			t.addAction(Actions.forever( Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 50 ),Actions.scaleTo(1f, 1f, 50 ) )));
			p = addElement(levelMenu, new MaImage(), "share", 600, 344, true);
			shareResult = p; 
			animateAppear(p);
			if(state.level>5&&Math.random()>0.7f&&state.collectedStars>0) {
				p = addElement(levelMenu, new MaImage(), "rate", 600, 524, true);
				rateResult = p;
			}
			
			animateAppear(p);				
		}
		else if (state.level>5&&Math.random()>0.7f&&state.collectedStars>0) {
			// Without a new best the rate button takes the share button's place.
			p = addElement(levelMenu, new MaImage(), "rate", 552, 344, true);
			rateResult = p;
			animateAppear(p);	
		}


		// your best
		t = addText(levelMenu, new MaText(ap.gl("Your best: "), new Color(1,0,0,1),font), 218, 803-237, 260, 50, 0.6f,0.7f, Align.right, false);
		animateAppear(t);
		t = addText(levelMenu, new MaText(""+(bestScore), new Color(1,0,0,1),font), 398, 803-237, 260, 50, 0.7f,0.7f, Align.left, false);
		animateAppear(t);
		
		// stars
		if(state.stars>stars) {
			// Stars beyond the stored record count as newly collected, at most 3; a missing record
			// counts as 0. For example record 1 and 3 this run add 2.
			int val = state.stars-Math.max(stars,0);
			if(val>3) val = 3;
			state.collectedStars += val;
		}
		
		if(state.collectedStars>0) {
			t = addText(levelMenu, new MaText(ap.gl("Stars:"), new Color(1,1,1,1),font), 218, 803-291, 260, 50, 0.6f,0.7f, Align.right, false);
			animateAppear(t);
			t = addText(levelMenu, new MaText("+"+state.collectedStars, new Color(1,1,1,1),font), 398, 803-291, 260, 50, 0.7f,0.7f, Align.left, false);
			animateAppear(t);
		}
		
		if(!challengemode)App.playSound("super.ogg");
		else App.playSound("super.ogg", 0.2f);
		} else  {
			// check button "next"
			if( ( starsNext != -1 ) && 
				!(state.episode==0  &&state.level==15) &&
				!(state.episode==5  &&state.level==20) &&
				!(challengemode==true  &&state.episode==3&&state.level==25)) {
				// nothing.
			} else { 
				// On failure next stays offered only when the following level is already unlocked,
				// except after episode 0 level 15, episode 5 level 20 and challenge episode 3
				// level 25.
				nextUnlocked = false;
			}
			
			App.playSound("bad.ogg");
			String reason = "You ran out of bubbles!";
			if(state.failurereason == 1) {
				reason = "You detonated the bomb!";
			} else if(state.failurereason == 2) {
				reason = "Aliens ate your astronaut!";
			} else if(state.failurereason == 3) {
				reason = "Bubbles over red line!";
			}
			MaText t1 = addText(levelMenu, new MaText(ap.gl(reason), new Color(1,1,1,1),font), 120, 803-184, 260, 50, 0.6f,0.7f, Align.left, false);
			animateAppear(t1);
			
			t1 = addText(levelMenu, new MaText(ap.gl("Failure. :( Try again."), new Color(1,0,0,1),font), 120, 803-237, 260, 50, 0.6f,0.7f, Align.left, false);
			animateAppear(t1);
		}
		
		// At the end of an episode next is always offered; touch then moves on to the next episode
		// or the extreme levels.
		if(lastLevelOfEpisode(state.episode, state.level)) {
			nextUnlocked = true;
		}
		
		if(state.episode==-4) {
			nextUnlocked = true;
		}
		
		// next/skip button
		if(!state.succeed && !nextUnlocked) {
			// Skip is offered only on failure when next is not offered, the following level is
			// locked, and not in challenge mode.
			if(starsNext == -1 && !challengemode) {
			p = addElement(levelMenu, new MaImage(), "skip", 405, 337,true);
			skipLevel = p;
			animateAppear(p);	
			}

		} else {
			p = addElement(levelMenu, new MaImage(), "next", 365, 337, true);
			nextLevel=p;
			animateAppear(p);
		}
						
		if(state.succeed) {
			// If the following level carries a skip flag, solving this level returns one skip,
			// capped at 3.
			if(	pr.getBoolean( "skipped-e"+state.episode+"l"+(state.level+1), false)    ) {
				Preferences p1 = Gdx.app.getPreferences(App.prefix + "pref");
				int skips = p1.getInteger("skips", 3);
				skips++;
				if(skips>3) skips = 3;
				p1.putInteger("skips", skips);
				p1.flush();
			}
			
			// Solving a level clears its own skip flag, so the grid stops showing it as skipped.
			pr.putBoolean( "skipped-e"+state.episode+"l"+state.level, false);
			
			// bestScore already equals the points when this run is the best, so this stores the
			// run's score whenever it ties or beats the record.
			if(bestScore<=state.points || bestScore ==0) {
				pr.putInteger("bse" + state.episode + "l" + state.level, state.points);
			}
			
			// Stars are stored only when some were gained or the level has no record yet.
			// collectedStars is zeroed once added to goldstars, so they are not counted twice.
			if(state.collectedStars>0 || stars<0) {
				goldstars += state.collectedStars;
				state.collectedStars = 0;
				starsSave();
				pr.putInteger( "e"+state.episode+"l"+state.level, state.stars);
			}
			// A first success unlocks the next level by storing it with 0 stars.
			if(starsNext==-1) pr.putInteger( "e"+state.episode+"l"+(state.level+1),0);
			pr.flush();
		}
		// Reports the outcome to the app as a tracking event keyed by episode and level.
		if(state.succeed) ap.order("track:level:success:e" + state.episode + "l" + state.level);
		else ap.order("track:level:fail:e" + state.episode + "l" + state.level);
	}


    /**
     * Resets per-level flags and the physics world, then rebuilds the game screen: planet and
     * shooter rings, header with level name, open mines, points and stars, the red line, bubble
     * counter and optional video button. With load it reads the level and draws the first two
     * balls; it then applies the power-ups picked in the slots and recalculates header and
     * positions. loadState calls it with load false and fills the level itself.
     */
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
        // Pixels per physics unit; shot force, body sync and debug rendering all scale by it.
        MaPhys.multiplier = 25;
        // Collisions slower than this threshold do not bounce, which helps balls settle.
        World.setVelocityThreshold( 0.5f );

        loadBack();
        saveTheDay();
        costOfBubbles = 25;
        // Extra bubbles cost 10 stars in the random episode and 25 elsewhere.
        if (state.episode == -4) {
            costOfBubbles = 10;
        }
        second = null;
        first = null;
        state.mayShoot = false;
        // Asks the app to move its ad to the top only when adsToTop is set.
        if (adsToTop) ap.order("adstotop");
        round = "game";

        // Old game children are moved out of the way and grGame emptied before the new level group
        // is added.
        clearToFront(grGame);
        grGame.clear();
        grGame.removeActor(grLevel);
        grLevel = new Group();
        grGame.addActor(grLevel);

        clearGroup(grSecond);
        clearGroup(grMainScreen);
        clearGroup(grShooter);

        // Episode 7 plays in the dark and needs the ray handler and lights set up.
        if (state.episode == 7) rayInit();

        MaImage im;

        // adhei is the ad height plus 5, or 4 when the ads check answers 0.
        ap.order("adheight"); // find out how high in dp the ad is
        int adhei = (int)ap.calculateDimension(51) + 5;
        ap.order("buy:checkads");
        if (ap.getIAnswer() == 0) adhei = 4; // no ads
        // With the ad at the bottom the whole game group is lifted above it.
        if (!adsToTop) grGame.setY(adhei);

        MaButtonPrefs prefs;

        // Play area used to discard animations that leave the screen: the visible screen minus
        // margins plus 100 slack, centred on the camera.
        area.width = App.width - 2*App.px + 100;
        area.height = App.height - 2*App.py + 100;

        area.x = stage.getCamera().position.x - area.width/2;
        area.y = stage.getCamera().position.y - area.height/2;

        drawOptionsButton();

        pointsPerRound = 5;
        // Header line just below the top margin and the ad offset; for example App.py 0 and adhei
        // 4 give top 1276, and after the 71-unit header 1205.
        top = (int)(1280 - App.py - adhei);
        // Reset so the level loader's fixPosition calls widen them from scratch.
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
        // Three rings of the shooter, scaled to 104/171, 140/171 and full size of the circle
        // image, stacked upward.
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
        grShooter.setWidth(App.width);
        grShooter.setHeight(App.height);
        // Shooter rotates around a point 80 above its bottom centre; moveShooter swings it toward
        // the aim.
        grShooter.setOriginX(App.width/2);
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

        // Header bar stretched across the screen width minus side margins.
        im = addElement(grGame,new MaImage(),"field",0,0,false);
        im.setWidth(850 - 2 * App.px);
        im.setHeight(80);
        im.setX(App.px);
        im.setY(top + 10);

        prefs.setPosition(5, top + 17);
        prefs.stretchX = 2f;
        String ep = SBHelper.getEpisodeLetter(state.episode);
        b = addButton(grGame,new MaButton(),"Level "+getLevelName()+"-"+ep,0,prefs);
        b.setTouchable(Touchable.disabled);

        prefs.setPosition(277, top + 17);
        prefs.textAlign = Align.left;
        prefs.stretchX = 1f;
        // Open mines out of the goal, updated later by recalculateMines.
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

        // The mine icon takes the size of the points icon so both header icons match.
        im2.setWidth(im.getWidth());
        im2.setHeight(im.getHeight());

        // Header stars, right to left: star[0] at 740, star[1] at 685 and star[2] at 630.
        star[2] = addElement(grGame,new MaImage(), "star2",630, im2.getY(),false);
        star[1] = addElement(grGame,new MaImage(), "star2",685, im2.getY(),false);
        star[0] = addElement(grGame,new MaImage(),"star2",740, im2.getY(),false);

        // Red line that shrinks while the player waits; update sets its width and colour from
        // state.linewidth.
        line = addElement(grGame,new MaImage(),"redtape",0,top + 5,false);
        line.setWidth(800);
        line.setHeight(20);
        line.posToXCenter();

        redstar = addElement(grGame,new MaImage(),"redstar",0 ,top - 5,false);
        redstar.setX(10);
        // Challenge mode and episode 10 play without the red line: line becomes null and update
        // skips the line logic.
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
        // Only a few normal-mode levels have a help video; the button is hidden for all others.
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


        if (load)
            if (loadLevel()){
                drawNextBalls();
                // drawNextBalls enables shooting, but the first shot has to wait until Play is
                // tapped on the start panel.
                state.mayShoot = false;
            }

        // ADD POWERUPS

        powerupsTypes.clear();
        powerupsCounts.clear();

        int lev;
        // PUROTATOR - ROTATOR
        if(hasPowerUp("purotator")){
            // Rotator power-up: magnetic bubbles become rotators in the armed state 2 that update
            // checks for.
            lev = loadLockValue("purotator");
            for (SBBubble b2 : magnetics){
                if (b2.btype != SBType.MagneticM && b2.btype != SBType.MagneticP) continue;
                b2.type = 2; quickSwap(b2,SBType.Rotator);
            }
        }
        // PUBUBBLE - BONUS BUBBLES
        if(hasPowerUp("pububble")){
            // Bubble power-up acts at once, adding 1, 2, 3, 5 or 10 bubbles for levels 1..5.
            lev = loadLockValue("pububble");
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
            // The other power-ups become tap buttons: addPowerUp's second argument is the number
            // of uses and the third the effect id that hitPowerUp switches on.
            lev = loadLockValue("purocket");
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
                // Easy shuffle gives many uses (10 to 100) and is consumed automatically by
                // drawNext, not by tapping.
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
            lev = loadLockValue("puline");
            // The aiming line gets 14 dots at level 1 and 20 above; without the power-up it has 9.
            if (lev == 1) helperSize = 14;
            else helperSize = 20;
            addTouchLines();
        }
        else helperSize = 9;

        // Refreshes the header counters, stars and positions for the loaded level.
        recalculateAll();

        // Challenge levels drop the tutorial overlays at once.
        if (challengemode) {
            if (t1!=null) t1.remove();
            if (t2!=null) t2.remove();
            if (t3!=null) t3.remove();
            if (hand!=null) hand.remove();
        }

        turnLights();
    }


    /**
     * Picks colours for an easy shuffle. It shuffles the bubble list and looks for a live bubble
     * of an available type with no other live bubble lower down whose x lies from a quarter width
     * left of it to a quarter width past its right edge. The first such bubble fills both entries;
     * when none exists both stay null and drawSecondBall falls back to a random pick.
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


    /**
     * Runs the power-up behind button id and, if it took effect, decrements the count kept in the
     * button's text, hiding button and text at zero. Effects 0, 1 and 6 turn the ready ball into a
     * rocket, rainbow or atom; 3 replaces both waiting balls; 2 and 4 pause the star time or
     * magnetism for one shot.
     */
    public void hitPowerUp(int id) {
        boolean execute = false;
        MaImage im = powerupsTypes.get(id);
        MaText te = powerupsCounts.get(id);
        // The remaining uses live only in the label text and are parsed back from it below.
        String t = te.label.getText().toString();
        if (im.type == 0) {
            // purocket
            if (state.mayShoot) {
                App.playSound("blow0.ogg");
                first.region = getRegion(BubbleHelper.getTypeName(SBType.Rocket));
                first.btype = SBType.Rocket;
                execute = true;
            }
        } else if (im.type == 1) {
            // purain
            if (state.mayShoot) {
                App.playSound("blow0.ogg");
                first.region = getRegion(BubbleHelper.getTypeName(SBType.Rainbow));
                first.btype = SBType.Rainbow;
                execute = true;
            }
        } else if (im.type == 2) {
            // time
            App.playSound("blow0.ogg");
            state.pausedForRound = true;
            execute = true;
        } else if (im.type == 3) {
            // shuffle
            if (state.mayShoot) {
                App.playSound("blow0.ogg");
                // Shuffle drops both waiting balls, draws a new one, moves it up to the shooter
                // and draws another behind it.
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
                // Easy shuffle does nothing here besides counting down; drawNext has already
                // chosen the colours.
                execute = true;
            }

        } else if (im.type == 6) {
            // atom
            if (state.mayShoot) {
                App.playSound("blow0.ogg");
                first.region = getRegion(BubbleHelper.getTypeName(SBType.Atom));
                first.btype = SBType.Atom;
                execute = true;
            }
        } else if (im.type == 7) {
            // undo
            if (undoAdded.size > 0 || undoRemoved.size > 0){
                // Undo only works while the next ball sits ready in the shooter with no body and
                // no running animation.
                if (state.mayShoot && first != null && first.body == null && first.getActions().size == 0) {
                    undo();
                    App.playSound("blow0.ogg");
                    execute = true;
                }
            } else  Gdx.app.log("test", "Nothing to UNDO");
        }
        if (execute) {
            // For example a label "3" becomes "2"; at 0 the button and its text are hidden.
            int count = Integer.valueOf(t);
            if (--count <= 0) {
                im.setVisible(false);
                te.setVisible(false);
            }
            te.setText(count + "");
        }
    }


    /**
     * Records a bubble added or removed during the current shot, but only when an undo power-up is
     * in play.
     */
    public void saveForUndo(SBBubble b,boolean added){
        if (hasUndoInPowerUps()){
            if (added) undoAdded.add(b);
            else undoRemoved.add(b);
        }
    }


    /**
     * Called at each shot: snapshots the bubble order position and the two waiting types and
     * empties the lists, so undo always reverts just the last shot.
     */
    public void startSavingForUndo(){
        if (hasUndoInPowerUps() && first != null){
            undoStateCount = state.count;
            undoTypeFirst = first.btype;
            if (second != null) undoTypeSecond = second.btype;
            undoUnMove = 0;
            undoAdded.clear();
            undoRemoved.clear();
        }
    }


    /**
     * Reverses the last shot: moves the level back by the scroll made since then, re-adds removed
     * bubbles, removes added ones (including the stuck ball and spawned bubbles), refunds one
     * bubble and restores the order position and the two waiting types.
     */
    public void undo(){
        if (hasUndoInPowerUps() && first != null && second != null){
            moveLevel(-undoUnMove);
            for (SBBubble b : undoRemoved){
                restoreBubble(b);
            }
            undoRemoved.clear();

            for (SBBubble b : undoAdded){
                removeBubble(b,0,0,0,10);
            }
            undoAdded.clear();
            undoRemoved.clear();

            state.bubbles++;
            state.count = undoStateCount;
            first.btype = undoTypeFirst;
            first.region = getRegion(first.getBubbleName());
            second.btype = undoTypeSecond;
            second.region = getRegion(second.getBubbleName());

            // Refreshes mines, points, stars and positions after the board changed.
            recalculateAll();
        }
    }


    /**
     * Adds a power-up button at the right edge with its use count below it. Buttons stack upward
     * 100 apart from just above the ad; for example the third one (two already in the list) sits
     * at y = 200 + adhei + 10.
     */
    public void addPowerUp(String type,int count, int moretype) {
        int adhei = (int)ap.calculateDimension(51) + 5;
        MaImage im;

        float x = 800-App.px - 150;
        float y = powerupsTypes.size * 100 + adhei + 10;
        im = addElement(grGame,new MaImage(),type,x,y,true);
        im.type = moretype;

        MaText t;
        t = addText(grGame,new MaText(count+"",new Color(1,1,1,1),font),(int)x+5,(int)y-20,100,50,0.7f,0.7f,Align.left,false);
        t.setOriginX(0);
        t.setOriginY(50);
        // Easy shuffle is used automatically, so its button ignores taps.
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


    /**
     * Index of the easy-shuffle button in powerupsTypes, or -1 when it was not picked.
     */
    public int getEasyShuffleInPowerUpsId(){
        int j = 0;
        for (MaImage i : powerupsTypes){
            if (i.type == 5) return j;
            j++;
        }
        return -1;
    }


    public boolean hasPowerUp(String type){
        return slots[0].equals(type) || slots[1].equals(type) || slots[2].equals(type) ;
    }


    /**
     * star[n] is shown when state.stars is above n; for example 2 stars show star[0] and star[1]
     * and hide star[2].
     */
    public void recalculateStars(){
        if (state.stars<3) star[2].setVisible(false);
        else star[2].setVisible(true);

        if (state.stars<2) star[1].setVisible(false);
        else star[1].setVisible(true);

        if (state.stars<1) star[0].setVisible(false);
        else star[0].setVisible(true);
    }


    /**
     * Refreshes every header value and the level layout after a change to the board or the state.
     */
    public void recalculateAll(){
        recalculateMines();
        updatePoints(0);
        textBubbles.setText(state.bubbles+"");
        recalculateStars();
        // A red line shorter than 400 marks the red star as lost and hides it; restoreLine brings
        // it back on a full reset.
        if (state.linewidth < 400) {
            redstar.getColor().a = 0;
            state.starDestroyed = true;
        }
        recalculatePositions();
    }


    /**
     * Floating score text: fades in over 20 frames, rises 240 over 100 frames and fades out over
     * 10 frames after 81.
     */
    public void animateScore(String addText, int howmutch, float x, float y, Color kol,float textSize) {
        MaText t = addText(grGame,new MaText(addText,kol,font),(int)x,(int)y,100,50,textSize,textSize,Align.center,false);
        t.getColor().a = 0;
        t.setOriginX(0);
        t.setOriginY(50);
        t.addAction(
                Actions.parallel(
                        Actions.alpha(1,0.02f * 1000f),
                        Actions.moveBy(0,240,1f*100f),
                        Actions.delay(0.81f * 100f,
                        Actions.alpha(0,0.1f * 100f))));
    }


    /**
     * Fills the level: the random episode is generated from its seed, others load
     * levels/<episode>-<level>.svg. When the file is missing it shows a message, returns to the
     * episode list and returns false; otherwise it returns true.
     */
    public boolean loadLevel(){
        state.selectedpowerup[0] = -1;
        state.selectedpowerup[1] = -1;
        state.selectedpowerup[2] = -1;

        boolean loaded = true;
        SBLevelLoader loader = new SBLevelLoader(this,top + 20);

        if (state.episode == -4) {
            // The flag is raised only while the generator runs.
            state.loading = true;
            generateRandom(loader);
            state.loading = false;
        } else

        if (Gdx.files.internal("levels/"+state.episode+"-"+state.level+".svg").exists()) {
            loader.load("levels/"+state.episode+"-"+state.level+".svg");
            setupLevel();

            // Episode 10 and the arena start with no stars; the arena then attaches its star
            // sprites to bubbles at once.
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
            ap.order(":More levels soon!");
            removeLevelMenu();
            frameToActivatePhysics = -1; // reset physics
            drawSelectEpisode();
            loaded = false;
        }

        return loaded;
    }


	/**
	 * Loads the base random-level file, then hands the generator the level, arena stage, loader
	 * and a Random seeded with state.seed. Each case sets generator options and the bubble stock
	 * from calculateNecessaryBubbles with a difficulty factor, sometimes plus 5. Afterwards the
	 * bubble height range is rebuilt and the level shifted by the resulting moveYBy straight away.
	 */
	public void generateRandom(SBLevelLoader l) {
		l.load("levels/-4-1.svg");
		SBArena.level = state.level;
		SBArena.stage = state.arenaStage;
		SBArena.game = this;
		SBArena.loader = l;
		SBArena.random = new Random(state.seed);
		SBGeneratorPrefs p = new SBGeneratorPrefs();
		// Random levels always ask for 11 freed mines.
		state.toFinish = 11;

		switch (state.level) {
		case 1:
			p.symmetry = 1;
			SBArena.generateRandomLevel(10, 0, 0, 0, 0, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.7f) + 5;
			break;
		case 2:
			SBArena.generateRandomLevel(8, 1, 1, 1, 1, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.7f);
			break;
		case 3:
			SBArena.generateRandomLevel(10, 0, 1, 2, 4, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.6f);
			break;
		case 4:
			SBArena.generateRandomLevel(4, 2, 2, 8, 1, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.6f);
			break;
		case 5:
			SBArena.generateRandomLevel(5, 7, 2, 13, 2, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.55f) + 5;
			break;
		case 6:
			p.colorCones = 10;
			p.colorConesAttach = 10;
			p.minMeteors = 1;
			p.maxMeteors = 3;
			SBArena.generateRandomLevel(10, 0, 0, 0, 0, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.7f) + 5;
			break;
		case 7:
			p.colorCones = 20;
			p.colorConesAttach = 5;
			p.specialCones = 4;
			p.specialConesAttach = 3;
			p.symmetry = 1;
			SBArena.generateRandomLevel(8, 1, 1, 1, 1, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.7f);
			break;
		case 8:
			p.specialCones = 12;
			p.symmetry = 2;
			SBArena.generateRandomLevel(10, 4, 0, 0, 0, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.6f);
			break;
		case 9:
			p.specialCones = 6;
			p.specialConesAttach = 4;
			p.symmetry = 3;
			p.minMeteors = 1;
			p.maxMeteors = 3;
			SBArena.generateRandomLevel(10, 4, 0, 0, 0, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.6f);
			break;
		case 10:
			p.specialCones = 12;
			p.symmetry = 4;
			SBArena.generateRandomLevel(10, 4, 0, 0, 0, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.6f);
			break;
		case 11:
			p.colorConesAttach = 35;
			p.specialCones = 4;
			p.specialConesAttach = 3;
			p.symmetry = 1;
			SBArena.generateRandomLevel(3, 1, 1, 1, 1, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.7f);
			break;
        case 12:
            p.symmetry = 1;
            p.minMeteors = 1;
            p.maxMeteors = 3;
            SBArena.generateRandomLevel(3, 1, 10, 10, 2,  p);
            state.bubbles = SBArena.calculateNecessaryBubbles(0.7f)+5;
            break;
        case 13:
            p.symmetry = 1;
            p.minUfos = 1;
            p.maxUfos = 3;
            SBArena.generateRandomLevel(3, 1, 10, 10, 2,  p);
            state.bubbles = SBArena.calculateNecessaryBubbles(0.7f);
            break;
        case 14:
            p.minUfos = 2;
            p.maxUfos = 4;
            SBArena.generateRandomLevel(9, 2, 2, 2, 2, p);
            state.bubbles = SBArena.calculateNecessaryBubbles(0.7f)+5;
            break;
        case 15:
            p.growTriangles = 3;
            p.colorCones = 20;
            p.colorConesAttach = 5;
            p.specialCones = 4;
            p.specialConesAttach = 3;
            p.symmetry = 6;
            SBArena.generateRandomLevel(6, 0, 0, 0, 0, p);
            state.bubbles = SBArena.calculateNecessaryBubbles(0.7f)+5;
            break;


		}

		// Resets the height range so the loop below can widen it from the generated bubbles.
		fixPositionPre();

		for (int j = 0; j < bubbles.size; j++) {
			SBBubble b = bubbles.get(j);
			if (b != null) {
				if (b.getY() < minimum)
					minimum = b.getY();
				if (b.getY() > maximum)
					maximum = b.getY();
			}
		}

		// Turns the height range into the pending scroll moveYBy, which is applied at once below
		// instead of frame by frame.
		fixPositionPost();
		setupLevel();

		moveLevel(moveYBy);
		moveYBy = 0;
	}


	public void generateArena(SBLevelLoader l) {
		l.load("levels/" + state.episode + "-" + state.level + ".svg");
		setupLevel();
	}


	/**
	 * World gravity is state.gravity times 5 along y and antigravity holds the opposite vector.
	 * Changlings get fresh colours here without needing bodies, since physics has not started yet.
	 */
	public void setupLevel() {
		MaPhys.world.setGravity(new Vector2(0, state.gravity * 5));
		antigravity.x = 0;
		antigravity.y = -state.gravity * 5;
		reshuffleChanglings(false);
	}


	/**
	 * Empties every per-level list and resets the state before a new screen is built; unDrawLevel
	 * pairs it with clearing the physics world.
	 */
	public void clear() {
		attachable.clear();
		timed.clear();
		neonline = null;
		state.bubbleorder = null;
		state.bubblesize = 0;
		bubbles.clear();
		movable.clear();
		additional.clear();
		mines.clear();
		minestext.clear();
		explosives.clear();
		magnetics.clear();
		changlings.clear();
		availabletypes.clear();
		spiders.clear();
		stars.clear();
		cosmonauts.clear();
		meteors.clear();
		state.clear();
		state.startWith = -1;
		paths.clear();

		hand = null;
		fields.clear();
		t1 = t2 = t3 = null;

		state.framesUpdated = 0;
		undoAdded.clear();
		undoRemoved.clear();

	}


	public void unDrawLevel() {
		ap.order("ads:interstitial:load");
		clear();
		if (phys != null)
			phys.clearWorld();
	}


	/**
	 * Shows help page pg; -1 redraws the current page. Without the store, pages above 8 jump to
	 * page 80, and a page with no SVG file falls back to the main screen.
	 */
	public void drawHelp(int pg) {

		if (pg == -1)
			pg = page;
		if (!hasStore() && pg > 8)
			pg = 80;

		page = pg;

		unDrawLevel();
		turnLights();

		loadBack(4);
		ap.order("adstotop");
		round = "help";
		clearToFront(grGame);
		clearGroup(grSecond);
		clearGroup(grMainScreen);
		clearGroup(grShooter);

		grGame.setY(0);
		grGame.clear();
		grLevel.clear();
		grGame.removeActor(grLevel);

		grLevel = new Group();
		grGame.addActor(grLevel);
		grLevel.setX(0);
		grLevel.setY(0);

		if (!Gdx.files.internal("interface/help" + pg + ".svg").exists())
			drawMainScreen();
		else
			loadSVGScreen("interface/help" + pg + ".svg", grSecond);

	}


	/**
	 * Builds the horizontally scrollable episode list in grLevel: big cards at y 600 and small
	 * ones at y 350, 300 apart. Challenge mode shows three big cards and a card to leave the mode.
	 * touch drags grLevel sideways and maps a short tap to a card.
	 */
	public void drawSelectEpisode() {
		unDrawLevel();
		turnLights();

		if (challengemode)
			loadBack(3);
		else
			loadBack(0);
		// The switch button from an earlier screen is taken off first.
		if (switchbutton != null)
			switchbutton.remove();

		state.mayShoot = false;
		ap.order("adstobottom");
		round = "selectepisode";
		clearToFront(grGame);
		clearGroup(grSecond);
		clearGroup(grMainScreen);
		clearGroup(grShooter);

		grGame.setY(0);
		grGame.clear();
		grLevel.clear();
		grGame.removeActor(grLevel);

		grLevel = new Group();
		grGame.addActor(grLevel);

		if (challengemode)
			drawTitle("Challenge Mode", grGame);
		else
			drawTitle("Select Episode", grGame);

		grLevel.setX(0);
		grLevel.setY(0);

		e1 = addElement(grLevel, new MaImage(), "epBack", 10, 600, true);
		setupEpisode(e1, 1, "Saturn", false);
		e2 = addElement(grLevel, new MaImage(), "epBack", 310, 600, true);
		setupEpisode(e2, 2, "Blue Giant", false);
		e3 = addElement(grLevel, new MaImage(), "epBack", 610, 600, true);
		setupEpisode(e3, 3, "Red System", false);

		if (!challengemode) {
			e4 = addElement(grLevel, new MaImage(), "epBack", 910, 600,
					true);
			setupEpisode(e4, 4, "Puzzle", false);
		}

		if (!challengemode) {
			e5 = addElement(grLevel, new MaImage(), "epBack", 1210, 600,
					true);
			setupEpisode(e5, 5, "Green Star", false);
		}

		if (!challengemode) {
			e6 = addElement(grLevel, new MaImage(), "epBack", 1510, 600,
					true);
			setupEpisode(e6, 6, "Invasion", false);
		}
		if (!challengemode) {
			e7 = addElement(grLevel, new MaImage(), "epBack", 1810, 600,
					true);
			setupEpisode(e7, 7, "Abyss", false);
		}
		if (!challengemode) {
			e8 = addElement(grLevel, new MaImage(), "epBack", 2110, 600,
					true);
			setupEpisode(e8, 8, "Mini", false);
		}
		if (!challengemode) {
			e9 = addElement(grLevel, new MaImage(), "epBack", 2410, 600,
					true);
			setupEpisode(e9, 9, "Mix", false);
		}
		if (!challengemode) {
			e10 = addElement(grLevel, new MaImage(), "epBack", 2710, 600,
					true);
			setupEpisode(e10, 10, "Pixel", false);
		}
		if (!challengemode) {
			e11 = addElement(grLevel, new MaImage(), "epBack", 3010, 600,
					true);
			setupEpisode(e11, 11, "Unknown", true);
		}

        // In challenge mode the same card carries -10 and leads back to normal mode; touch toggles
        // challengemode when it is tapped.
        if (!challengemode) {
            earcade = addElement(grLevel, new MaImage(), "epBack", 10, 350,
                    true);
            setupEpisode(earcade, -5, "Arcade", false, true);
        } else
        {
            earcade = addElement(grLevel, new MaImage(), "epBack", 10, 350,
                    true);
            setupEpisode(earcade, -10, "Normal Mode", false, true);
        }

        // Cards at -100 and -101 open other apps; setupEpisode draws no progress for them.
        ebrik = addElement(grLevel, new MaImage(), "epBack", 2710, 350, true);
        setupEpisode(ebrik, -100, "Get BRIK", false, true);
        emini = addElement(grLevel, new MaImage(), "epBack", 3010, 350, true);
        setupEpisode(emini, -101, "Our New Game", false, true);

		if (!challengemode) {
			earena = addElement(grLevel, new MaImage(), "epBack", 310, 350,
					true);
			setupEpisode(earena, -3, "Arena", false, true);
		}

		if (!challengemode) {
			erandom = addElement(grLevel, new MaImage(), "epBack", 610, 350,
					true);
			setupEpisode(erandom, -4, "Random", false, true);
		}
        if (!challengemode) {
            echallenge = addElement(grLevel, new MaImage(), "epBack", 1810, 350, true);
            setupEpisode(echallenge, -10, "Challenge", false, true);
        }

		if (!challengemode) {
			e0 = addElement(grLevel, new MaImage(), "epBack", 910, 350,
					true);
			setupEpisode(e0, 0, "Bonus", false, true);
		}

		if (!challengemode) {
			em1 = addElement(grLevel, new MaImage(), "epBack", 1210,
					350, true);
			setupEpisode(em1, -1, "Easy", false, true);
		}

		if (!challengemode) {
			em2 = addElement(grLevel, new MaImage(), "epBack",
					1510, 350, true);
			setupEpisode(em2, -2, "Very Hard", false, true);
		}


		// Shows a random tip on the episode screen.
		BubbleTip.drawRandom(this);

		drawOptionsButton();
		drawStarCount(grGame);
	}


	public void setupEpisode(MaImage b, int nr, String s, boolean cs) {
		setupEpisode(b, nr, s, cs, false);
	}


	/**
	 * Sizes a card (521 tall, or 221 when small), centres the episode image in its upper part, and
	 * writes its name and an "Episode n" or "Challenge n" caption, left blank for nr 0 and below.
	 * Progress text is added for every nr except -10 and values at or below -100.
	 */
	public void setupEpisode(MaImage b, int nr, String s, boolean cs,
			boolean small) {

		if (!small)
			b.setHeight(521);
		else
			b.setHeight(221);

		// A card marked coming soon shows no name, a half-transparent image and card.
		if (cs)
			s = "";
		String st = SBHelper.getEpisodeImage(nr, challengemode);
		int yy = 285;
		if (small)
			yy = 36;
		if (nr == -5)
			yy = 6;
		MaImage mi = addElement(grLevel, new MaImage(), st, b.getX(), yy
				+ b.getY(), false);
		mi.setX(b.getX() + (b.getWidth() - mi.getWidth()) / 2);
		mi.setY(mi.getY() + (234 - mi.getHeight()) / 2);

		MaText l = addText(grLevel, new MaText(ap.gl(s), font), (int)  b.getX(),(int) b.getY(),
				(int) b.getWidth(),100,
				0.6f, 0.6f, 1, false);
		// Sets alpha 1, then 0, then fades to 1 over 20 frames, so the text starts hidden and
		// appears.
		l.addAction(Actions.sequence(Actions.alpha(1f, 0f),
				Actions.alpha(0f, 0f), Actions.alpha(1f, 20f)));

		s = ap.gl("Episode ") + nr;
		if (challengemode)
			s = ap.gl("Challenge ") + nr;

		if (nr <= 0)
			s = "";

		if (cs)
			s = ap.gl("Coming soon!");
		l = addText(grLevel, new MaText(ap.gl(s), font), (int) b.getX(), (int) b.getY() + 50,
				(int) b.getWidth(),100,
				0.6f, 0.6f, 1, false);
		l.addAction(Actions.sequence(Actions.alpha(1f, 0f),
				Actions.alpha(0f, 0f), Actions.alpha(1f, 20f)));
		l.label.getColor().r = 1f;
		l.label.getColor().g = 0.5f;
		l.label.getColor().b = 0.5f;

		// The leave-challenge image is drawn at 0.4 scale outside challenge mode.
		if (nr == -10 && !challengemode) {
			mi.setScaleX(0.4f);
			mi.setScaleY(0.4f);
		}

		if (cs)
			mi.getColor().a = 0.5f;
		else
		if (challengemode) {
			mi.getColor().r = 0.6f;
			mi.getColor().g = 0.6f;
			mi.getColor().b = 0.6f;
		}

		if (nr != -10 && nr > -100) {
			if (cs)
				b.getColor().a = 0.5f;
			else if (small)
				drawSmallEpisodeData(nr, b.getX());
			else
				drawEpisodeData(nr, b.getX());
		}

	}


	/**
	 * Writes the two progress lines of a small card: levels reached and stars, using the challenge
	 * counts in challenge mode.
	 */
	public void drawSmallEpisodeData(int nr, float x) {
		MaText l;
		String[] st;
		if (!challengemode)
			st = getStarData(nr);
		else
			st = getChallengeStarData(nr);

		String s = st[0];
		l = addText(grLevel, new MaText(ap.gl(s), font),  (int) x, 470,
				290,100,
				0.75f, 0.75f, 1, false);
		l.label.setWrap(true);
		if (!challengemode)l.label.setColor(1f, 1f, 0.5f, 1f);
		else l.label.setColor(1f, 0.5f, 1f, 1f);


		 s = st[1];
		 l = addText(grLevel, new MaText(ap.gl(s), font),  (int) x, 420,
		 290,100,
		 0.5f, 0.5f, 1, false);
		 l.label.setWrap(true);
		 if (!challengemode) l.label.setColor(1f, 0.5f, 0.5f, 1f);
		 else l.label.setColor(0.5f, 0.5f, 1f, 1f);

	}


	/**
	 * Regular level count per episode; challenge mode always gives 25 and episodes not listed give
	 * 50.
	 */
	public int getOfLevels(int nr) {
		int q = 25;

		if (!challengemode)
			switch (nr) {
			case 1:
				q = 25;
				break;
			case 2:
				q = 25;
				break;
			case 3:
				q = 50;
				break;
			case 4:
				q = 25;
				break;
			case 5:
				q = 50;
				break;
			case 6:
				q = 35;
				break;
			case 7:
				q = 25;
				break;
			case 8:
				q = 25;
				break;
			case 9:
				q = 50;
				break;
			case 10:
				q = 25;
				break;
            case -3:
                q = 15;
                break;
            case -4:
                q = 15;
                break;
            case -1:
                q = 25;
                break;
            case -5:
                q = 25;
                break;
            case 0:
                q = 25;
                break;
			case -2:
				q = 27;
				break;
			default:
				q = 50;
				break;
			}
		return q;
	}


	/**
	 * Returns "levels reached/total" and "stars%/maximum". Episodes above 0 count their five
	 * extreme levels in the total; for example episode 1 shows x/30 and a maximum of 90 stars.
	 */
	public String[] getStarData(int nr) {
		loadEpisodeProgress(nr, false);
		String s, t1;
		int stars, levels, maxstars;
		levels = 0;
		stars = 0;
		maxstars = 0;
		// count finished levels and sum up their stars
		for (int i = 1; i <= maxLevels; i++) {
			if (episodeProgress[i] != -1) {
				stars += episodeProgress[i];
				levels++;
			}
			maxstars += 3;
		}

		if (levels < 0)
			levels = 0;
		int oflevels = getOfLevels(nr);
		if (nr > 0)
			oflevels += 5;
		if (levels > oflevels)
			levels = oflevels;

		s = levels + "/" + oflevels;
		maxstars = oflevels * 3;

		t1 = stars + "%/" + maxstars;
		String[] t = { s, t1 };
		return t;
	}


	/**
	 * Challenge variant with fixed counts: episodes below 3 cap at 25 levels and 75 stars; later
	 * cases override episodes 0, -1, -2, 4, 5 and 6 with their own caps.
	 */
	public String[] getChallengeStarData(int nr) {
		loadEpisodeProgress(nr, false);
		String s, t1;
		int stars, levels, maxstars;
		levels = 0;
		stars = 0;
		maxstars = 0;
		// count finished levels and sum up their stars
		for (int i = 1; i <= maxLevels; i++) {
			if (episodeProgress[i] != -1) {
				stars += episodeProgress[i];
				levels++;
			}
			maxstars += 3;
		}

		if (levels < 0)
			levels = 0;
		if (nr < 3) {
			if (levels > 25)
				levels = 25;
			s = levels + "/25";
			maxstars = 75;
		} else {

			// Episodes 3 and above keep the star maximum summed over all 60 levels unless a case
			// below overrides it.
			int oflevels = maxLevels;

			s = levels + "/" + oflevels;
		}

		if (nr == 0) {
			if (levels > 25)
				levels = 25;
			s = levels + "/25";
			maxstars = 75;
		}

		if (nr == -1) {
			if (levels > 25)
				levels = 25;
			s = levels + "/25";
			maxstars = 75;
		}

		if (nr == -2) {
			if (levels > 15)
				levels = 15;
			s = levels + "/15";
			maxstars = 45;
		}
		if (nr == 4) {
			if (levels > 20)
				levels = 20;
			s = levels + "/20";
			maxstars = 60;
		}

		if (nr == 5) {
			if (levels > 50)
				levels = 50;
			s = levels + "%/50";
			maxstars = 150;
		}

		if (nr == 6) {
			if (levels > 20)
				levels = 20;
			s = levels + "%/20";
			maxstars = 60;
		}

		t1 = stars + "%/" + maxstars;

		String[] t = { s, t1 };
		return t;
	}


	/**
	 * Writes the progress lines of a big card. In challenge mode it also shows a spinning mini
	 * cosmonaut or santa above them.
	 */
	public void drawEpisodeData(int nr, float x) {

		MaText l;
		String[] st = getStarData(nr);
		String s = st[0];
		int y = 820;
        if (challengemode)        	y = 763;
		l = addText(grLevel, new MaText(ap.gl(s), font),  (int) x, y,
				290,100,
				1f, 1f, 1, false);
		l.label.setWrap(true);
		l.label.setColor(1f, 1f, 1f, 1f);

		if (!challengemode) {
			s = st[1];
			l = addText(grLevel, new MaText(ap.gl(s), font),  (int) x, 720,
					290,100,
					0.75f, 0.75f, 1, false);
			l.label.setWrap(true);
			l.label.setColor(1f, 1f, 0.5f, 1f);
		} else {
			String img = "cosmonaut1mini";
			if (nr == 1)
				img = "cosmonaut1mini";
			else if (nr == 2)
				img = "cosmonaut2mini";
			else if (nr == 3)
				img = "santa1mini";

			MaImage c = addElement(grLevel, new MaImage(), img, x, 870, false);
			c.setX(c.getX() + (145 - c.getWidth() / 2));
			c.addAction(Actions.forever(Actions.rotateBy(360,360)));

			s = st[1];
			l = addText(grLevel, new MaText(ap.gl(s), font),  (int) x, 713,
					290,100,
					0.6f, 0.6f, 1, false);
			l.label.setWrap(true);
			l.label.setColor(1f, 0.5f, 0.5f, 1f);
		}

	}


    public void drawChallengeButton() {
    }


    /**
     * New random seed in 0..99999 for the random episode; drawSelectLevel and the replay dialog
     * call it.
     */
    public void resetSeed() {
        state.seed = (int) (Math.random() * 100000);
    }


	
	/**
	 * Shows the level grid for state.episode: a 5x5 grid of the current page (page 1 covers
	 * 26..50), paging arrows for episodes with more than 25 levels, and for normal positive
	 * episodes other than 9 and 10 the extreme row on the last page. A new seed is drawn so the
	 * random episode changes level.
	 */
	public void drawSelectLevel(){
		unDrawLevel();
		turnLights();
		resetSeed();
		if(page < 0) page = 0;
		// Episodes with 25 or fewer levels have only page 0.
		if(page > 0 && getOfLevels(state.episode) <= 25) page = 0;
		if(page > 1 ) page = 0;

		if(phys!=null) phys.clearWorld();
		loadBack();
		
		state.mayShoot = false;
		ap.order("adstobottom");
		round = "selectlevel";

		clearGroup(grSecond);
		clearToFront(grSecond);
		
		clearGroup(grGame);
		clearGroup(grMainScreen);
		clearGroup(grLevel);
		clearGroup(grShooter);
		grGame.setY(0);

		// The true argument opens level 1 even with no progress.
		loadEpisodeProgress(state.episode,true);
		String image = SBHelper.getEpisodeImage(state.episode,challengemode);
		MaImage im = addElement(grSecond,new MaImage(),image,0,0,true);
		im.setWidth(im.getWidth()*3);
		im.setHeight(im.getHeight()*3);
		im.posToXCenter();
		im.posToYCenter();
		im.getColor().a = 0.3f;
		im.setOriginCenter();

		MaText t;
		if(state.episode==0)
			t = drawTitle(ap.gl("Special:")+" "+ap.gl("Bonus"),grSecond);
		else if(state.episode==-1)
			t = drawTitle(ap.gl("Special:")+" "+ap.gl("Easy"),grSecond);
		else if(state.episode==-2)
			t = drawTitle(ap.gl("Special:")+" "+ap.gl("Very Hard"),grSecond);
		else if(state.episode==-3)
			t = drawTitle("Arena Mode",grSecond);
		else if(state.episode==-4)
			t = drawTitle("Random",grSecond);
		else if(state.episode==-5)
			t = drawTitle("Arcade",grSecond);
		else if(challengemode)
			t = drawTitle(ap.gl("Challenge")+" "+state.episode,grSecond);
		else
			t = drawTitle(ap.gl("Episode")+" "+state.episode,grSecond);

		MaButtonPrefs prefs = new MaButtonPrefs(); // "level" button settings
		prefs.back = "level";
		prefs.x = 150;
		// Grid starts 100 below the title.
		prefs.y = (int) (1280-t.getY() - 100);
		prefs.jumpx = 0;
		prefs.jumpy = 0;
		prefs.textSizeX = 1;
		prefs.textSizeY = 1;
		prefs.textX = 0;
		prefs.textY = 5;
		prefs.textAlign = 1;
		if(!challengemode) prefs.color = new Color(1,0.3f,0.3f,1);
			else           prefs.color = new Color(1,1,1,1);
		prefs.font = font;
		
		int last		=	0;

		// Indexed by nr % 25 for regular levels (1..24 and 0 for 25 or 50) and 25..29 for the
		// extreme row.
		buttons = new MaButton[31];
		for(int j=0;j<5;j++){
			for(int i=0;i<5;i++){
				int nr = j*5+i+1+page*25;
				boolean ok = drawLevelData(false,nr,i,j,prefs,last,t.getY());
				if(!ok) break;
				// last counts locked levels seen so far; drawLevelData lets the Very Hard and Easy
				// episodes open up to five locked levels ahead.
				if(episodeProgress[nr]==-1) last++;
			}
		}
		if(state.episode==-4){
			t = addText(grSecond,new MaText(ap.gl("Levels in this episode are randomly generated. Hit replay button to play the same level again."),new Color(1,1,1,1),font),200,248,750,400,0.6f,0.6f,8,false);
			t.label.setWrap(true);
			animateAppear(t);
			t.label.setAlignment(8, 2);
		}
		
		drawChallengeButton();
		
		if(getOfLevels(state.episode)>25 && page==0 && !challengemode){
			MaImage p = addElement(grSecond,new MaImage(),"right",638,150,true);
			next = p;
			animateAppear(p);
			p.setWidth(112);
			p.setHeight(112);
		}
		if(getOfLevels(state.episode)>25 && page>0){
			MaImage p = addElement(grSecond,new MaImage(),"left",638,150,true);
			prev = p;
			animateAppear(p);
			p.setWidth(112);
			p.setHeight(112);
		}

		// The extreme row appears on the last page: page 0 for 25-level episodes, page 1 for
		// longer ones.
		if(state.episode!=9 && state.episode!=10 && state.episode > 0 && !challengemode){
			if((getOfLevels(state.episode)<26 && page==0) || (getOfLevels(state.episode)>25 && page==1) ){
					drawExtremeLevels(prefs,t.getY());
			}
		}
		
		drawOptionsButton();
		drawStarCount(grSecond);
	}


	/**
	 * Both branches draw the X1..X5 buttons in row 5; below twice the episode's level count in
	 * stars, a lock and an unlock hint are added. Whether a button can be tapped comes from
	 * episodeProgress, opened or locked by loadEpisodeProgress with the same threshold. For
	 * example a 25-level episode needs 50 stars.
	 */
	public void drawExtremeLevels(MaButtonPrefs prefs, float y) {
		int solved	=	0;
		for(int i=1;i<=maxLevels;i++) if(episodeProgress[i]>0) solved += episodeProgress[i];
		
		if(solved>=getOfLevels(state.episode)*2){
			for(int i=0;i<5;i++){
				prefs.back = "levelx";
				drawLevelData(true, i+51, i, 5, prefs, 45, y);
			}
		} else {
			for(int i=0;i<5;i++){
				prefs.back = "levelx";
				drawLevelData(true, i+51, i, 5, prefs, 45, y);
			}

			MaImage p = addElement(grSecond,new MaImage(),"lock",638,300,true);
			animateAppear(p);
			p.setWidth(85);
			p.setHeight(136);
			p.setOriginCenter();
			
			MaText t = addText(grSecond,new MaText(ap.gl("Collect "+(getOfLevels(state.episode)*2)+" stars in this episode to unlock."),new Color(1,1,1,1),font),200,240,750,400,0.6f,0.6f,8,false);
			t.label.setWrap(true);
			animateAppear(t);
			t.label.setAlignment(8, 2);
		}
	}


	/**
	 * Places one level button at column i and row j and sets its state: hidden beyond the episode,
	 * faint and untappable when locked, or shown with one small star per earned star. Skipped
	 * levels turn red and smaller. Returns false for regular levels past 25 in a short episode,
	 * which ends the current row.
	 */
	public boolean drawLevelData(boolean extreme,int nr,int i,int j, MaButtonPrefs prefs, int last, float f) {
		if(getOfLevels(state.episode)<=25 && nr>25 && !extreme) return false;
		int specialnr = nr%25;
		if(extreme) specialnr = i + 25;
		
		// For example with a 100-wide button, column 2 sits at x = 120*2 + 36 = 276.
		prefs.x = (getRegion("level").getRegionWidth()+20)*i+36;
		prefs.y = (int)(f-150) - (getRegion("level").getRegionHeight()+20)*j;
		
		MaButton b;
		if(!extreme) b = addButton(grSecond,new MaButton(),""+nr,nr,prefs);
		else		 b = addButton(grSecond,new MaButton(),"X"+(specialnr-24),nr,prefs);
		
		buttons[specialnr] = b;
		b.type = nr;
		Preferences pr;
		if(challengemode) pr = Gdx.app.getPreferences("sb-progress-challenge");
		else 			  pr = Gdx.app.getPreferences("sb-progress");
		
		if(nr>getOfLevels(state.episode) && !extreme){ // Outside episode content
			b.setVisible(false);
			b.text.setVisible(false);
		} else if(episodeProgress[nr]==-1 && state.episode!=0 && state.episode!=-1 && state.episode!=-2){
			b.text.getColor().a = 0.1f;
			b.setTouchable(Touchable.disabled);
		} else if(episodeProgress[nr]==-1 && (state.episode==-1)){  // Easy levels
			// Easy episode: the first five locked levels stay open (last 0..4), the sixth and
			// later are disabled.
			if(last>4){
				b.text.getColor().a = 0.1f;
				b.setTouchable(Touchable.disabled);
			}
		} else if(episodeProgress[nr]==-1 && (state.episode==4)){
			if(last>1){
				b.text.getColor().a = 0.1f;
				b.setTouchable(Touchable.disabled);
			}
		} else if(episodeProgress[nr]==-1 && (state.episode==-2)){  // V Hard levels
			if(last>4){
				b.text.getColor().a = 0.1f;
				b.setTouchable(Touchable.disabled);
			}
		} else if(state.episode==0 && nr>25){				   // Levels in bonus episode
			b.setVisible(false);
			b.text.setVisible(false);
		} else { // All other
			for(int k=0;k<episodeProgress[nr];k++){
				MaImage c = addElement(grSecond,new MaImage(),"star2",k*30+b.getX(),b.getY(),false);
				c.setScaleX(0.6f);
				c.setScaleY(0.6f);
			}
		}

		b.text.getColor().g = 0.3f;
		b.text.getColor().b = 0.3f;
		
		// A reachable level not finished yet shows at 0.6 alpha.
		if(episodeProgress[nr]==-1 && b.text.getColor().a==1) b.text.getColor().a = 0.6f;
		
		// Skipped levels lose their animations and turn red, faint and smaller.
		if(pr.getBoolean("skipped-e"+state.episode+"l"+nr, false)){
			b.clearActions();
			b.text.getColor().r = 1;
			b.text.getColor().g = 0;
			b.text.getColor().b = 0;
			b.text.getColor().a = 0.6f;
			
			b.setScaleX(0.7f);
			b.setScaleY(0.7f);
		}
		return true;
	}


	
	/**
	 * Reads stars for levels 1..60 into a fresh 61-entry array, with -1 for unreached levels, from
	 * the challenge or normal preferences. Extreme levels 51..55 are forced open (at least 0) once
	 * the stars reach twice the episode's regular count, and forced locked otherwise; for example
	 * episode 1 with 25 levels needs 50 stars.
	 */
	public void loadEpisodeProgress(int episode, boolean fake){
		episodeProgress = new int[61];
		Preferences p;
		if(challengemode) p = Gdx.app.getPreferences("sb-progress-challenge");
		else 			  p = Gdx.app.getPreferences("sb-progress");
		int stars	=	0;
		for(int i=1;i<=maxLevels;i++) {
			episodeProgress[i] = p.getInteger("e"+episode+"l"+i,-1);
			if(episodeProgress[i]>0) stars += episodeProgress[i];
		}
		
		// With fake set, level 1 counts as reached so a new episode can be started.
		if(episodeProgress[1]==-1 && fake) episodeProgress[1] = 0;
		
		if(stars>=getOfLevels(episode)*2){
			if(episodeProgress[51]<0) episodeProgress[51] = 0;
			if(episodeProgress[52]<0) episodeProgress[52] = 0;
			if(episodeProgress[53]<0) episodeProgress[53] = 0;
			if(episodeProgress[54]<0) episodeProgress[54] = 0;
			if(episodeProgress[55]<0) episodeProgress[55] = 0;
		} else {
			episodeProgress[51] = -1;
			episodeProgress[52] = -1;
			episodeProgress[53] = -1;
			episodeProgress[54] = -1;
			episodeProgress[55] = -1;
	
		}

	}


	
	/**
	 * Adds a title at the top of the group that fades in over 20 frames and bounces from zero to
	 * full size over 50.
	 */
	public MaText drawTitle(String s,Group gr) {
		MaText t = addText(gr,new MaText(ap.gl(s),font),0,0,800,100,1,1,1,false);
		t.label.setColor(1, 0.4f, 0.4f, 1);
		t.setY(1265 - t.getHeight());
		t.addAction(
				Actions.sequence(
						Actions.alpha(0),
						Actions.alpha(1,20)
					));
		t.addAction(
					Actions.sequence(
							Actions.scaleTo(0,0),
							Actions.scaleTo(1,1,50,Interpolation.bounceOut)
						));
		return t;
	}


	/**
	 * Options screen with four on/off settings stored under the named preference keys; the buttons
	 * fly in from alternating sides and the drawn options button lands in grSecond.
	 */
	public void drawOptions() {
		state.mayShoot = false;
		ap.order("adstobottom");
		round = "options";
		
		clearToFront(grSecond);
		clearGroup(grGame);
		clearGroup(grMainScreen);

		MaText t = drawTitle("Options",grSecond);
		
		optionbuttons	=	new MaOption[4];

		MaOptionPrefs prefs = new MaOptionPrefs(); // option button settings
		prefs.back = "button";
		prefs.x = 140;
		prefs.y = (int) (t.getY() - 100);
		prefs.jumpx = 0;
		prefs.jumpy = -1.1f;
		prefs.textSizeX = 0.6f;
		prefs.textSizeY = 0.6f;
		prefs.textX = 0;
		prefs.textY = 5;
		prefs.textAlign = 1;
		prefs.color = new Color(1,1,1,1);
		prefs.font = font;

		int i = 0;
		
		optionbuttons[i] = addOptionButton(grSecond,new MaOption(),i,prefs,MaFieldType.Boolean,"soundOn",new String[]{ap.gl("Sound: on"),ap.gl("Sound: off")},new String[]{"true","false"},"true" ); i++;
		optionbuttons[i] = addOptionButton(grSecond,new MaOption(),i,prefs,MaFieldType.Boolean,"musicOn",new String[]{ap.gl("Music: on"),ap.gl("Music: off")},new String[]{"true","false"},"true" ); i++;
		optionbuttons[i] = addOptionButton(grSecond,new MaOption(),i,prefs,MaFieldType.Boolean,"helpOn",new String[]{ap.gl("Help: on"),ap.gl("Help: off")},new String[]{"true","false"},"true" ); i++;
		optionbuttons[i] = addOptionButton(grSecond,new MaOption(),i,prefs,MaFieldType.Boolean,"powerUpsOn",new String[]{ap.gl("Power-Ups: on"),ap.gl("Power-Ups: off")},new String[]{"true","false"},"true" ); i++;
		
		for(int j=0;j<i;j++){
			if(j%2==0) {
				// Even rows come from the right, odd rows from the left, each 10 frames later than
				// the one before.
				animateFromSide(optionbuttons[j],j*10 + 10,40,+650+j*40,Interpolation.exp10); 
				animateFromSide(optionbuttons[j].text,j*10 + 10,40,+650+j*40,Interpolation.exp10);
			} else {
				animateFromSide(optionbuttons[j],j*10 + 10,40,-650-j*40,Interpolation.exp10);
				animateFromSide(optionbuttons[j].text,j*10 + 10,40,-650-j*40,Interpolation.exp10);
			}
		}
		
		drawOptionsButton();
	}


	
	public boolean hasStore(){
		if(App.system == MaSystem.GooglePlay) return true;
		return false;
	}


	public void drawStarCount(Group g){
		// The star counter is drawn only on Google Play builds. Its y positions are shifted down
		// by App.py.
		if(hasStore()){
			MaImage field = addElement(g,new MaImage(),"field",500,1235-App.py,true);
			field.setWidth(300);
			field.setHeight(50);
			field.getColor().a = 0.1f;
			goldstar = addElement(g,new MaImage(),"star2",0,0,false);
			goldstar.setX(800 - goldstar.getWidth());
			goldstar.setY(1280 - goldstar.getHeight() - App.py);
			// goldstar ends up as the background field, which touch treats as the link to the
			// store.
			goldstar = field;
			starcount = addText(g,new MaText(""+goldstars,font),0,1235-App.py,740,40,1,1,16,false);
			starcount.label.setFontScale(0.6f);
			starcount.label.setColor(1, 0.4f, 0.4f, 1);
		}
	}


	
	/**
	 * Code entry screen: its SVG has an "_inputcode" image that afterLoading turns into a text
	 * field.
	 */
	public void drawCodePage(){
		state.mayShoot = false;
		ap.order("adstobottom");
		round = "code";
		

		clearGroup(grSecond);
		clearToFront(grSecond);
		
		clearGroup(grLevel);
		clearGroup(grShooter);
		clearGroup(grGame);
		clearGroup(grMainScreen);
		grGame.setY(0);

		drawTitle("Redeem Code",grGame);
		loadSVGScreen("interface/code.svg", grGame);
		

		
		drawOptionsButton();
		drawStarCount(grMainScreen);
	
	}


	
	/**
	 * Builds the power-up shop from its SVG. With fast it only empties grGame and then acts the
	 * stage 1000 frames so the entry animations finish at once; selectImageToSlot uses this when
	 * redrawing after a slot change. It does nothing while an unlock dialog is pending.
	 */
	public void drawPowerUpsScreen(boolean fast){

		if(askDialogType.startsWith("unlock")) return;
		
		// Named elements are collected again while the SVG loads.
		specialElements.clear();
		state.mayShoot = false;
		ap.order("adstobottom");
		round = "powerups";
		
		if(!fast){
			clearGroup(grSecond);
			clearToFront(grSecond);
			clearGroup(grLevel);
			clearGroup(grShooter);
			clearGroup(grGame);
			clearGroup(grMainScreen);
		} else {
			grGame.clear();
		}
		grGame.setY(0);


		loadSVGScreen("interface/powerups2.svg", grGame);
		afterLoading(grGame);

		drawOptionsButton();
		drawStarCount(grMainScreen);

		if(fast){
			stage.act(1000);
			state.framesUpdated += 1000;
		}

	}


	/**
	 * With true the app is first told the session is ending before exiting.
	 */
	public void doExit(boolean showAppBrain){
		if(showAppBrain) ap.order("isend");
		ap.stopAsync();
		Gdx.app.exit();
		
	}


	/**
	 * The two touchUp calls release pointers 1 and 0 on the stage after the link is opened.
	 */
	public void openBrick(){
		ap.openUrl(App.getMarketUrlStart()+"com.example.brick");
		stage.touchUp(0,0,1,1);
		stage.touchUp(0,0,0,0);
	}


	
	public void openMini(){
		ap.openUrl(App.getMarketUrlStart()+"com.example.miniworld");
		stage.touchUp(0,0,1,1);
		stage.touchUp(0,0,0,0);
	}


	/**
	 * Handles clicks from images loaded from SVG screens, by their click name. The two social-link
	 * clicks pay 50 stars the first time, tracked by a 0/1 preference flag. Power-up names place
	 * that power-up into the current slot if it is open, and pu-upgrade spends the displayed price
	 * to raise the slot's power-up by a level or to unlock the slot.
	 */
	@Override
	public void execute(Object e,String fi,int wait){
		if(fi.equals("exit")){
			doExit(false);
		} else if(fi.equals("downloadlostheroes")){
			openBrick();
			Preferences p = Gdx.app.getPreferences(App.prefix+"prefs");
			p.putInteger("shownBrikAdCount",p.getInteger("shownBrikAdCount",0)+10);
			p.flush();
			doExit(false);
		} else if(fi.equals("helpprev")){
			// Paging back from the first help page leaves help.
			if(page==0) drawMainScreen();
			else drawHelp(--page);
		} else if(fi.equals("helpnext")){
			drawHelp(++page);
		} else if(fi.equals("facebook")){
			Preferences p = Gdx.app.getPreferences(App.prefix+"prefs");
			if(p.getInteger("fbk", 0)==1){
				ap.openUrl("https://www.facebook.com/pages/ExampleStudio/1000000000000000");
				stage.touchUp(0,0,1,1);
				stage.touchUp(0,0,0,0);
			} else {
				p.putInteger("fbk", 1);
				ap.openUrl("https://www.facebook.com/pages/ExampleStudio/1000000000000000");
				stage.touchUp(0,0,1,1);
				stage.touchUp(0,0,0,0);
				goldstars+=50;
				starsSave();
				p.flush();
			}
		} else if(fi.equals("twitter")){ 
			Preferences p = Gdx.app.getPreferences(App.prefix+"prefs");
			if(p.getInteger("twt", 0)==1){
				ap.openUrl("https://twitter.com/ExampleStudio");
				stage.touchUp(0,0,1,1);
				stage.touchUp(0,0,0,0);
			} else {
				p.putInteger("twt", 1);
				ap.openUrl("https://twitter.com/ExampleStudio");
				stage.touchUp(0,0,1,1);
				stage.touchUp(0,0,0,0);
				goldstars+=50;
				starsSave();
				p.flush();
			}
		} else if(fi.equals("store")){
			drawStore();
		} else if(fi.equals("pu-accept")){
			drawLevel(true);
		} else if(fi.equals("level") || fi.equals("pububble") || fi.equals("purocket") || fi.equals("purain") || fi.equals("putime") || fi.equals("pushuffle") || fi.equals("pustop") || fi.equals("pueasy") || fi.equals("puatom") || fi.equals("puundo") || fi.equals("purotator") || fi.equals("puline")){
			// Slot 0 is always open; slots 1 and 2 need a positive stored value.
			int p = loadLockValue("slot"+slot);
			if(slot==0 || p>0){
				selectImageToSlot(slot, fi, false);
				setCurrentSlot(slot);
			}
		} else if(fi.equals("slot0")){
			setCurrentSlot(0);
		} else if(fi.equals("slot1")){
			setCurrentSlot(1);
		} else if(fi.equals("slot2")){
			setCurrentSlot(2);
		} else if(fi.equals("pu-upgrade") ) {
			int p = ap.loadIntWithSum("slot"+slot,0);
			MaText pr = (MaText)specialElements.get("_price");
			String sprice = pr.label.getText().toString();
			int price;
			// "MAX" and placeholder texts starting with "_" mean no price, so nothing is bought.
			if(sprice.equals("MAX") || sprice.equals("_price") || sprice.startsWith("_"))
				price = -1;
			else
				price = Integer.valueOf(sprice);
			
			if(price!=-1){ // Not for max levels
				if(goldstars<price){
					ap.order(":Not enough stars!");
				} else {
					goldstars= goldstars - price;
					starsSave();
					// An open slot upgrades its power-up by one level; a locked slot is unlocked
					// instead.
					if(slot==0 || p>0){
						p = loadLockValue(slots[slot]);
						ap.saveIntWithSum(slots[slot], p+1);
					} else {
						ap.saveIntWithSum("slot"+slot,1);
						ap.order(":Slot unlocked!");
					}
					setCurrentSlot(slot);
				}
			}
		}
	}


	/**
	 * Makes slot nr current: each slot background shows locked or open and only the current one is
	 * opaque. Each slot's image is then refreshed, with description and price for the current one;
	 * a locked current slot shows its unlock price, 1000 for slot 1 and 5000 for slot 2.
	 */
	public void setCurrentSlot(int nr) {
		slot = nr;
		boolean locked	=	false;
		for(int i=0;i<3;i++){
			MaImage ii = (MaImage)specialElements.get("_slot"+i+"back");
			int p = loadLockValue("slot"+i);
			if(i!=0 && p<=0) {
				ii.region = getRegion("puslotlocked");
				if(i==slot) locked = true;
			} else {
				 ii.region = getRegion("puslot");
			}
			if(i!=slot) ii.getColor().a = 0.5f;
				  else ii.getColor().a = 1f;
		}
		selectImageToSlot(0, slots[0], true);
		selectImageToSlot(1, slots[1], true);
		selectImageToSlot(2, slots[2], true);

		if(locked){
			MaText t = (MaText)specialElements.get("_slotdesc");
			MaText pr = (MaText)specialElements.get("_price");
			t.setText(ap.gl("Slot locked."));
			if(slot==1) pr.setText("1000");
			if(slot==2) pr.setText("5000");
		}
	}


	
	/**
	 * "level2" is the shown form of an empty slot and maps back to "level". An owned power-up
	 * (level above 0) is put in the slot, the screen is redrawn unless fast, and for the current
	 * slot the text shows its level and effect and the price of the next level, or MAX. A power-up
	 * not owned opens an unlock dialog with its unlock price, unless fast.
	 */
	public void selectImageToSlot(int slot,String image,boolean fast){
        if(image.equals("level2"))
            image="level";
        int level=loadLockValue(image);
        
        if(fast)
        	Gdx.app.log("test","slot:"+slot+" image:"+image);
        else
        	Gdx.app.log("test","SLOT:"+slot+" image:"+image);
        
		if(level>0){
			slots[slot]=image;

			if(!fast)drawPowerUpsScreen(true);
			
			MaText t=(MaText) specialElements.get("_slotdesc");
			t.label.setWrap(true);
			// top, left
			t.label.setAlignment(2, 8);
			
			t.setScaleX(0.6f);
			t.setScaleY(0.6f);
			
			MaText pr=(MaText) specialElements.get("_price");
			
			MaImage i=(MaImage) specialElements.get("_slot"+slot+"image");
			
			i.region=getRegion(slots[slot]);
			
			// The current slot's image is drawn half transparent.
			if(slot==this.slot){
				i.getColor().a=0.5f;
			}else{
				i.getColor().a=1f;
			}
			
			String s=ap.gl("Level "+level+": ");
			
			int price;
			
			if(image.equals("level")){
				i.setVisible(false);
				price=-2;
				s=ap.gl("Empty slot. Does nothing.");
			}else{
				i.setVisible(true);
				
				SBPowerUpData pd=getPowerUpData(image, level);
				price=pd.price;
						
				s+=pd.name;
			}
			if(slot==this.slot){
				t.setText(s);
				// A price of -2 (top level) or 0 shows MAX, which pu-upgrade refuses.
				if(price>0){
					pr.setText(""+price);
				}else{
					pr.setText("MAX");
				}
			}
		}else{
			if(!fast){
				int price=-1;
				// Unlock prices; unknown names keep -1 and open no dialog.
				if(image.equals("pububble"))price=5;
				if(image.equals("purotator"))price=500;
				else if(image.equals("purocket"))price=50;
				else if(image.equals("purain"))price=100;
				else if(image.equals("putime"))price=1;
				else if(image.equals("pushuffle"))price=50;
				else if(image.equals("pustop"))price=50;
				else if(image.equals("pueasy"))price=150;
				else if(image.equals("puatom"))price=500;
				else if(image.equals("puundo"))price=75;
				else if(image.equals("puline"))price=500;
				askDialogType="unlock|"+image+"|"+price;
				if(price!=-1){
					SBPowerUpData pd=getPowerUpData(image, 1);
					drawAskDialog(pd.name+" - unlock for "+price+" stars?",5,false);
				}
				
			}
		}
	}


	
	// price -2 means the highest level is reached
	public SBPowerUpData getPowerUpData(String image,int level){
		// Effect text and price of the next level for a power-up at the given level; for example
		// the bubble power-up at level 2 costs 50 to reach level 3.
		String s="";
		int price=-2;
		if(image.equals("pububble")){
    		switch(level){
    			case 1:s+=ap.gl("Adds 1 bubble.");price=25;break;
    			case 2:s+=ap.gl("Adds 2 bubbles.");price=50;break;
    			case 3:s+=ap.gl("Adds 3 bubbles.");price=100;break;
    			case 4:s+=ap.gl("Adds 5 bubbles.");price=350;break;
    			case 5:s+=ap.gl("Adds 10 bubbles.");price=-2;break;
    		}
		}else if(image.equals("purotator")){
    		switch(level){
    			case 1:s+=ap.gl("Changes magnetics to rotators.");price=-2;break;
    		}
		}else if(image.equals("purocket")){
    		switch(level){
    			case 1:s+=ap.gl("Changes 1 bubble into rocket.");price=100;break;
    			case 2:s+=ap.gl("Changes 2 bubbles into rockets.");price=250;break;
    			case 3:s+=ap.gl("Changes 3 bubbles into rockets.");price=500;break;
    			case 4:s+=ap.gl("Changes 4 bubbles into rockets.");price=1000;break;
    			case 5:s+=ap.gl("Changes 5 bubbles into rockets.");price=-2;break;
    		}
		}else if(image.equals("purain")){
    		switch(level){
    			case 1:s+=ap.gl("Changes 1 bubble into rainbow bubble.");price=200;break;
    			case 2:s+=ap.gl("Changes 2 bubbles into rainbow bubble.");price=400;break;
    			case 3:s+=ap.gl("Changes 3 bubbles into rockets.");price=800;break;
    			case 4:s+=ap.gl("Changes 5 bubbles into rockets.");price=1500;break;
    			case 5:s+=ap.gl("Changes 10 bubbles into rockets.");price=-2;break;

    		}
		}else if(image.equals("putime")){
    		switch(level){
    			case 1:s+=ap.gl("Pause star time for 1 move.");price=15;break;
    			case 2:s+=ap.gl("Pause star time for 2 moves.");price=50;break;
    			case 3:s+=ap.gl("Pause star time for 3 moves.");price=100;break;
    			case 4:s+=ap.gl("Pause star time for 5 moves.");price=200;break;
    			case 5:s+=ap.gl("Pause star time for 10 moves.");price=-2;break;

    		}
		}else if(image.equals("pushuffle")){
    		switch(level){
    			case 1:s+=ap.gl("Allows 1 shuffle.");price=50;break;
    			case 2:s+=ap.gl("Allows 2 shuffles.");price=150;break;
    			case 3:s+=ap.gl("Allows 3 shuffle.");price=300;break;
    			case 4:s+=ap.gl("Allows 5 shuffles.");price=600;break;
    			case 5:s+=ap.gl("Allows 10 shuffles.");price=-2;break;

    		}
		}else if(image.equals("pustop")){
    		switch(level){
    			case 1:s+=ap.gl("With this you can disable magnetism 1 time.");price=50;break;
    			case 2:s+=ap.gl("With this you can disable magnetism 2 times.");price=250;break;
    			case 3:s+=ap.gl("With this you can disable magnetism 3 times.");price=500;break;
    			case 4:s+=ap.gl("With this you can disable magnetism 5 times.");price=1500;break;
    			case 5:s+=ap.gl("With this you can disable magnetism 10 times.");price=-2;break;
    		}
		}else if(image.equals("pueasy")){
    		switch(level){
    			case 1:s+=ap.gl("10 easy shuffles. The bubbles will be selected to best match the situation.");price=300;break;
    			case 2:s+=ap.gl("20 easy shuffles. The bubbles will be selected to best match the situation.");price=600;break;
    			case 3:s+=ap.gl("35 easy shuffles. The bubbles will be selected to best match the situation.");price=1000;break;
    			case 4:s+=ap.gl("50 easy shuffles. The bubbles will be selected to best match the situation.");price=3500;break;
    			case 5:s+=ap.gl("100 easy shuffles. The bubbles will be selected to best match the situation.");price=-2;break;
    		}
		}else if(image.equals("puatom")){
    		switch(level){
    			case 1:s+=ap.gl("Changes 1 bubble into atomic rocket.");price=1000;break;
    			case 2:s+=ap.gl("Changes 2 bubbles into atomic rockets.");price=2000;break;
    			case 3:s+=ap.gl("Changes 3 bubbles into atomic rockets.");price=5000;break;
    			case 4:s+=ap.gl("Changes 4 bubbles into atomic rockets.");price=10000;break;
    			case 5:s+=ap.gl("Changes 5 bubbles into atomic rockets.");price=-2;break;
    		}
		}else if(image.equals("puundo")){
    		switch(level){
    			case 1:s+=ap.gl("1 undo per level.");price=500;break;
    			case 2:s+=ap.gl("2 undos per level.");price=1500;break;
    			case 3:s+=ap.gl("3 undos per level.");price=5000;break;
    			case 4:s+=ap.gl("4 undos per level.");price=10000;break;
    			case 5:s+=ap.gl("5 undos per level.");price=-2;break;
    		}
		}else if(image.equals("puline")){
    		switch(level){
    			case 1:s+=ap.gl("Longer guiding line.");price=1500;break;
    			case 2:s+=ap.gl("Even longer guiding line.");price=-2;break;
    			case 3:s+=ap.gl("");price=-2;break;
    			case 4:s+=ap.gl("");price=-2;break;
    			case 5:s+=ap.gl("");price=-2;break;
    		}
		}else{
    		s=ap.gl("Empty slot. Does nothing.");
		}
		
		SBPowerUpData pd=new SBPowerUpData();
		pd.name=s;
		pd.price=price;
		return pd;
	}


	
	
	/**
	 * Opens the store only when billing answers non-zero, remembering the previous round so back()
	 * can return there. Otherwise a message says purchases are off.
	 */
	public void drawStore(){
		ap.order("billing:store");
		if(ap.getIAnswer()!=0){
			lastround=round;
			state.mayShoot=false;
		
			ap.order("adstobottom");
					
			round="store";
			clearGroup(grSecond);	
			clearToFront(grSecond);
					
			clearGroup(grLevel);
			clearGroup(grShooter);
			clearGroup(grGame);
			clearGroup(grMainScreen);
					
			grGame.setY(0);
					
			drawTitle("Store",grGame);
					
			grLevel.setX(0);
			grLevel.setY(0);
					
			MaButtonPrefs prefs=new MaButtonPrefs();
			prefs.back="button";
			prefs.x=140;
			prefs.y=1030;
			prefs.jumpx=0;
			prefs.jumpy=-1.1f;
			prefs.textSizeX=0.7f;
			prefs.textSizeY=0.7f;
			prefs.textX=0;
			prefs.textY=5;
			prefs.textAlign=1;
			prefs.color=new Color(1f,1f,1f,1f);
			prefs.font=font;

			ap.order("buy:checkads");
			// An answer of 1 replaces the first offer with the remove-ads button. Both layouts
			// keep 9 buttons (the last opens the code page) with ids 0..8 matching their index.
			if(ap.getIAnswer()==1){
				buttons=new MaButton[9];
				buttons[0]=addButton(grSecond, new MaButton(), ap.gl("_REMOVEADS"), 0, prefs);
				buttons[1]=addButton(grSecond, new MaButton(), ap.gl("_$3"), 1, prefs);
				buttons[2]=addButton(grSecond, new MaButton(), ap.gl("_$5"), 2, prefs);
				buttons[3]=addButton(grSecond, new MaButton(), ap.gl("_$10"), 3, prefs);
				buttons[4]=addButton(grSecond, new MaButton(), ap.gl("_$20"), 4, prefs);
				buttons[5]=addButton(grSecond, new MaButton(), ap.gl("_$50"), 5, prefs);
				buttons[6]=addButton(grSecond, new MaButton(), ap.gl("_$100"), 6, prefs);
				buttons[7]=addButton(grSecond, new MaButton(), ap.gl("_$200"), 7, prefs);
			}else{
				buttons=new MaButton[9];
				buttons[0]=addButton(grSecond, new MaButton(), ap.gl("_$2"), 0, prefs);
				buttons[1]=addButton(grSecond, new MaButton(), ap.gl("_$3"), 1, prefs);
				buttons[2]=addButton(grSecond, new MaButton(), ap.gl("_$5"), 2, prefs);
				buttons[3]=addButton(grSecond, new MaButton(), ap.gl("_$10"), 3, prefs);
				buttons[4]=addButton(grSecond, new MaButton(), ap.gl("_$20"), 4, prefs);
				buttons[5]=addButton(grSecond, new MaButton(), ap.gl("_$50"), 5, prefs);
				buttons[6]=addButton(grSecond, new MaButton(), ap.gl("_$100"), 6, prefs);
				buttons[7]=addButton(grSecond, new MaButton(), ap.gl("_$200"), 7, prefs);

			}
			buttons[8]=addButton(grSecond, new MaButton(), "Code", 8, prefs);

			
			// Buttons fly in from the right, each 10 frames later than the one above.
			for (int i=0;i<buttons.length;i++){
				animateFromSide(buttons[i], 10+i*10, 40, 650+i*40 , Interpolation.exp10);
				animateFromSide(buttons[i].text, 10+i*10, 40, 650+i*40 , Interpolation.exp10);
			}
					
					
			// The explanatory text is widened to 1500 and moved left so it wraps across the
			// screen.
			MaText t2=addText(grSecond, new MaText(ap.gl("IFDONT"),font), 50, 230, 700, 100, 0.4f, 0.4f, 1, false);
			t2.label.setWrap(true);
			t2.label.setWidth(1500);
			t2.label.setX(-400);
			
			t2.label.setColor(1f,0.4f,0.4f,1f);
					
			drawOptionsButton();

			drawStarCount(grMainScreen);
		}else{
			ap.order(":In-app purchases not active.");
		}
	}


	

	/**
	 * Adds 40 light sprites, each with endless blink, spin, rise and pulse actions. Every sprite
	 * waits its own random delay up to 360 frames, then rises 1280 over 360 frames and jumps back;
	 * act(1) starts the actions at once.
	 */
	public void addBlinkingStars(Group gr){
		for (int i=0;i<40;i++){
			MaImage star = addElement(gr, new MaImage(), "light",Mel.rand(20,780),Mel.rand(20,280),false);

			star.setWidth(50);
			star.setHeight(50);
			star.setOriginCenter();
			
			int rand=Mel.rand(0,360);
			star.addAction(Actions.forever(Actions.sequence(Actions.alpha(0,1),Actions.delay(rand),Actions.alpha(Mel.randF(0.5f, 1f),30),Actions.alpha(0,30))));
			star.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(360,360))));
			star.addAction(Actions.sequence(Actions.delay(rand),Actions.forever(Actions.sequence(Actions.moveBy(0,1280,360),Actions.moveBy(0,-1280,0)))));

			star.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0,0,1),Actions.delay(rand),Actions.scaleTo(1,1,30),Actions.scaleTo(0,0,30))));

			star.act(1);

		}
	}


	
	/**
	 * Main screen with the logo, background lights and a button column. The button set depends on
	 * platform and ad state, and hitButton dispatches by label, so every label here has to match
	 * there.
	 */
	public void drawMainScreen() {
		loadBack(0); state.mayShoot = false;  
		ap.order("adstobottom");
		round="mainscreen";
		
		clearToFront(grMainScreen); clearGroup(grGame); clearGroup(grSecond);
		
		addBlinkingStars(grMainScreen);
		
		logo = (MaImage)addElement(grMainScreen, new MaImage(), "logo", 0, 0, true);
		logo.posToTop(135); logo.posToXCenter();
		logo.addAction(Actions.sequence(Actions.alpha(0.0f,0.0f),Actions.alpha(1.0f,20.0f)));
		logo.addAction(Actions.sequence(Actions.scaleTo(0.0f,0.0f),Actions.scaleTo(1.0f,1.0f,50.0f,Interpolation.bounceOut)));
		// After 60 frames the logo stretches to 1.1 in height and back every 120 frames, forever.
		logo.addAction(Actions.sequence(Actions.delay(60.0f),Actions.forever(Actions.sequence(Actions.scaleTo(1.0f,1.0f,60.0f),Actions.scaleTo(1.0f,1.1f,60.0f,Interpolation.bounceOut)))));
		
		if (hasStore()) loadSVGScreen("interface/main.svg",grMainScreen);
		
		MaButtonPrefs prefs = new MaButtonPrefs();prefs.back="button"; prefs.x = 145; prefs.y = 618; prefs.jumpx = 0.0f; prefs.jumpy = -1.1f; prefs.textSizeX = 1.0f; prefs.textSizeY = 1.0f;
		prefs.textX = 0; prefs.textY = 5; prefs.textAlign = 1;
		prefs.color = new Color(1.0f,1.0f,1.0f,1.0f); prefs.font = font;
		
		ap.order("buy:checkads");
		if (App.system == MaSystem.iOS && App.premium) {
			buttons = new MaButton[4]; prefs.jumpy = -1.7f; prefs.back = "buttonspecial";buttons[0] = addButton(grMainScreen, new MaButton(), "New Game", 0, prefs);
			prefs.back="button"; buttons[1] = addButton(grMainScreen, new MaButton(), "Options", 1, prefs); buttons[2] = addButton(grMainScreen, new MaButton(), "Help", 2, prefs);
			buttons[3] = addButton(grMainScreen, new MaButton(), "More games", 3, prefs);			
		} else
		if (App.system == MaSystem.iOS) {
			buttons = new MaButton[5]; prefs.jumpy = -1.7f; prefs.back = "buttonspecial";buttons[0] = addButton(grMainScreen, new MaButton(), "New Game", 0, prefs);
			prefs.back="button"; buttons[1] = addButton(grMainScreen, new MaButton(), "Options", 1, prefs); buttons[2] = addButton(grMainScreen, new MaButton(), "Remove Ads", 2, prefs);
			buttons[3] = addButton(grMainScreen, new MaButton(), "Help", 3, prefs);buttons[4] = addButton(grMainScreen, new MaButton(), "More games", 4, prefs);			
		} else
		if (App.system == MaSystem.NokiaX) {
			buttons = new MaButton[4]; prefs.jumpy = -2.2f; prefs.back = "buttonspecial";buttons[0] = addButton(grMainScreen, new MaButton(), "New Game", 0, prefs);
			prefs.back="button"; buttons[1] = addButton(grMainScreen, new MaButton(), "Options", 1, prefs); 
			buttons[2] = addButton(grMainScreen, new MaButton(), "Help", 2, prefs);buttons[3] = addButton(grMainScreen, new MaButton(), "Exit", 3, prefs);						 			
		} else 
			if (ap.getIAnswer()==1 && hasStore()) {
			buttons = new MaButton[6]; prefs.back = "buttonspecial";buttons[0] = addButton(grMainScreen, new MaButton(), "New Game", 0, prefs);
			prefs.back="button"; buttons[1] = addButton(grMainScreen, new MaButton(), "Options", 1, prefs); buttons[2] = addButton(grMainScreen, new MaButton(), "More games", 2, prefs);
			buttons[3] = addButton(grMainScreen, new MaButton(), "Remove Ads", 3, prefs);buttons[4] = addButton(grMainScreen, new MaButton(), "Help", 4, prefs);
			buttons[5] = addButton(grMainScreen, new MaButton(), "Exit", 5, prefs);						
		} else {
			buttons = new MaButton[5]; prefs.back = "buttonspecial";buttons[0] = addButton(grMainScreen, new MaButton(), "New Game", 0, prefs);
			prefs.back="button"; buttons[1] = addButton(grMainScreen, new MaButton(), "Options", 1, prefs); buttons[2] = addButton(grMainScreen, new MaButton(), "More games", 2, prefs);
			buttons[3] = addButton(grMainScreen, new MaButton(), "Help", 3, prefs);buttons[4] = addButton(grMainScreen, new MaButton(), "Exit", 4, prefs);			
		}
		
		
		for (int i=0;i<buttons.length;i++)  {
			animateFromSide(buttons[i],i*10+10,40,i*40+650,Interpolation.exp10);
			animateFromSide(buttons[i].text,i*10+10,40,i*40+650,Interpolation.exp10);
		}
		
		drawStarCount(grMainScreen);
	}


	
	/**
	 * act(100) finishes the previous swing, then the shooter turns to the aim (an angle of 90
	 * gives rotation 0), holds 50 frames and turns back.
	 */
	public void moveShooter(float angle) {
		
		grShooter.act(100.0f);
		grShooter.addAction(Actions.sequence(Actions.rotateTo(-90.0f+angle,5.0f),Actions.delay(50.0f),Actions.rotateTo(0.0f,5.0f)));
	}


	
	/**
	 * Angle from the shooter centre at x 400 to the touch, kept within 20..160 degrees. Angles of
	 * 160..250 (down-left) clamp to 160 and above 250 (down-right) to 20; for example a touch
	 * straight below gives 270 and so 20.
	 */
	public float calculateAngle() {
		float angle = 0.0f;
		if (first==null) return 0.0f;
		// ballspeed is reused here as the aiming vector
		ballspeed.set(touch.x-400.0f, touch.y-first.getY());
		angle = ballspeed.angle();
		//fix angle
		if (angle<20) angle = 20;
		if (angle>160 && angle<250) angle = 160;
		else if (angle>160) angle = 20;
		return angle;
	}


	
	/**
	 * Rotates the ready ball's rest spot around a pivot at (App.width/2, 75) by angle minus 90; at
	 * 90 it stays at (370, 150).
	 */
	public void updateFirstBallPosition(float angle) {
		// 0 = right, 90 = up
		if (first==null) return;
		float w = App.width/2.0f;
		float h = 75.0f;
		Vector2 pos = new Vector2(370.0f-w+first.getWidth()/2,150.0f-h+first.getHeight()/2);
		pos.rotate(angle-90.0f);
		first.setPosition(pos.x+w-first.getWidth()/2, pos.y+h-first.getHeight()/2);
		
	}


	/**
	 * Launches the ready ball: it moves into grLevel, gets a bullet circle body at ballScale of
	 * its radius with no gravity, full restitution and no friction, and is pushed along the aim.
	 * One bubble is used and the sound depends on how far the aim leans from vertical.
	 */
	public void doShoot() {
		
		if (video!=null) video.addAction(Actions.fadeOut(20.0f));
		// No shot once the level is finished or before physics has started.
		if (state.finished || frame <= frameToActivatePhysics) return;
		
		// The undo snapshot must be taken before anything about the shot changes.
		startSavingForUndo();
		for (int i=0;i<helperSize;i++) {
			if (helperLine[i]!=null) helperLine[i].addAction(Actions.sequence(Actions.delay(i*2+10),Actions.alpha(0.0f,10.0f)));
		}
		restorebubbles.clear();
		bubbleHit = null;
		// If nothing is hit within 300 frames, touch removes the ball.
		frameShotLost = frame+300;
		pause = false;
		SBBubble b = first; if (b==null) return; grGame.removeActor(b); grLevel.addActor(b);
		restoreLine(false,0);
		
		
		state.pausedForRound = false;shotHit = false;
		
		state.mayShoot =false; float angle = calculateAngle();

		updateFirstBallPosition(angle);
		float mass = 1.0f;
		// Ball size and mass depend on the episode and on state.bubblesize: 100 gives 0.5, 75
		// gives 0.85, 60 and 50 give 1, and other sizes bubblesize/60.
		if (state.episode==8) { if (state.bubblesize==0) { b.setWidth(100.0f);  b.setHeight(100.0f); } mass = 0.5f; }
		else if (state.episode==10) {  b.setWidth(86.667f);  b.setHeight(86.667f);  mass = 0.5f; }
		if (state.bubblesize!=0)  { b.setWidth(state.bubblesize);  b.setHeight(state.bubblesize); mass = state.bubblesize/60.0f; }
		if (state.bubblesize==100) mass = 0.5f; else if (state.bubblesize==75) mass = 0.85f; 
		else if (state.bubblesize==60) mass = 1.0f; else if (state.bubblesize==50) mass = 1.0f;

		float x = b.getX()+b.getWidth()/2, y = b.getY()+b.getHeight()/2;
		float r = b.getWidth()/2;
		
		b.body = MaPhys.addCircle(x, y, ballScale*r, mass, 0.0f);
		
		// Without a body the ball stays where it is and no bubble is used.
		if (b.body==null) return;
		
		
		b.body.setGravityScale(0.0f);
		// Mines shot as balls get a static body.
		phys.setStatic(b.body,b.btype==SBType.Mine);
		b.body.setAngularDamping(2.0f); b.body.setLinearDamping(10.0f); b.body.setActive(true);
		
		// Tag -1 marks the flying shot for preSolve.
		b.body.setUserData(new SBPUData(-1,b));
		b.body.setBullet(true);

		moveShooter(angle);
		
		int del=1;
		for (Actor a: grShooter.getChildren())  {
			a.clearActions();
			a.addAction(Actions.sequence(Actions.delay(del*2),Actions.scaleTo(1.2f, 1.2f,5.0f),Actions.scaleTo(1.0f, 1.0f,5.0f),Actions.scaleTo(1.1f, 1.1f,5.0f),Actions.scaleTo(1.0f, 1.0f,5.0f)));
			del++;
		}
		
		// setAngle keeps the vector's length, so the force is 25*60*√2 ≈ 2121 along the aim when
		// multiplier is 25.
		ballspeed.x = MaPhys.multiplier*10.0f*6.0f;
		ballspeed.y = MaPhys.multiplier*10.0f*6.0f;
		ballspeed.setAngle(angle);
		
		b.clearActions();
		b.body.setLinearDamping(0.05f);
		b.body.setAngularDamping(0.05f);
		for (int i=0;i<b.body.getFixtureList().size;i++) {
			((Fixture)b.body.getFixtureList().get(i)).setRestitution(1.0f);
			((Fixture)b.body.getFixtureList().get(i)).setFriction(0.0f);
		}
		
		b.body.applyForceToCenter(ballspeed,true);
		// The stock never goes below 0.
		state.bubbles--;if (state.bubbles<0) state.bubbles = 0;
		if (textBubbles!=null) textBubbles.setText(""+state.bubbles);
		
		
		// Sound by deviation from vertical: under 20 degrees blow0, under 35 blow1, under 57
		// blow3, otherwise blow2.
		int rr = (int)Math.abs(angle-90.0f);
		if (rr<20) App.playSound("blow0.ogg",0.5f);  
		else if (rr<35) App.playSound("blow1.ogg",0.8f);
		  else if (rr<57) App.playSound("blow3.ogg",0.8f);
		  else  App.playSound("blow2.ogg",1.0f);
			
	}


 
	
	/**
	 * Swaps the ready ball and the waiting ball with a 10-frame move, only while shooting is
	 * allowed and neither is moving. After the swap, second refers to the old ready ball, so each
	 * one moves to the other's old spot.
	 */
	public void switchNexts() {
		if (!state.mayShoot || first==null || second==null) return;
		if (first.getActions().size!=0 || second.getActions().size!=0) return;
		SBBubble f = first;
		first = second;
		second = f;
		
		first.addAction(Actions.moveTo(second.getX(), second.getY(),10.0f)); 
		second.addAction(Actions.moveTo(first.getX(), first.getY(),10.0f)); 
		
	}


	
	/**
	 * Mine stands for no forced colour.
	 */
	public void drawSecondBall() {
		drawSecondBall(SBType.Mine);
	}


	/**
	 * Random available type. Mixed types resolve to a real colour: RedYellow gives Red about 2/3
	 * of the time and Orange 1/3, GreenBlue either with even odds, Rainbow one of four. A repeat
	 * of the previous pick draws once more, without resolving mixes.
	 */
	public SBType getRandomAvailable() {
		int rand = (int)(Math.random()*(availabletypes.size));
		
		SBType t = availabletypes.get(rand);
		
		if (t==SBType.RedYellow) {
			if (Math.random()>0.33f) t = SBType.Red; else t = SBType.Orange;
		} else if (t==SBType.GreenBlue) {
			if (Math.random()>0.5f) t = SBType.Green; else t = SBType.Blue;
		} else if (t==SBType.Rainbow) {
			double rand2 = Math.random();
			if (rand2>0.75f) t = SBType.Green; else if (rand2>0.5f) t = SBType.Blue; else if (rand2>0.25f) t= SBType.Orange; else t = SBType.Red;
		}
		if (lastRandom==t) {
			rand = (int)(Math.random()*(availabletypes.size));
			t = availabletypes.get(rand);
		}
		lastRandom = t;
		return t;
	}


	
	/**
	 * Draws the waiting ball. A forced colour overrides the random pick, then a one-time
	 * state.startWith overrides that, and a fixed bubble order in the level overrides everything
	 * and advances state.count. Codes 0..10 map to the same types in both switches. The ball fades
	 * and grows in at (350, 0), and in episode 7 it carries a dim light of its colour.
	 */
	public void drawSecondBall(SBType selectSpecialColor) {
		// An empty list gets Orange so a ball can always be drawn.
		if (availabletypes.size==0) availabletypes.add(SBType.Orange);
		
		SBType t = getRandomAvailable();
		
		if (selectSpecialColor!=SBType.Mine && selectSpecialColor!=null) t = selectSpecialColor;
		if (t==SBType.RedYellow) {
			if (Math.random()>0.5f) t = SBType.Red; else t = SBType.Orange;
		} else if (t==SBType.GreenBlue) {
			if (Math.random()>0.5f) t = SBType.Green; else t = SBType.Blue;
		} else if (t==SBType.Rainbow) {
			double rand2 = Math.random();
			if (rand2>0.75f) t = SBType.Green; else if (rand2>0.5f) t = SBType.Blue; else if (rand2>0.25f) t= SBType.Orange; else t = SBType.Red;
		}
		
		if (state.startWith != -1) {	
		
		switch(state.startWith) {
		default: break;
		case 0: t = SBType.Blue; break;
		case 1: t = SBType.Red;break;
		case 2: t = SBType.Orange;break;
		case 3: t = SBType.Green;break;
		case 4: t = SBType.Rainbow;break;
		case 5: t = SBType.Rocket;break;
		case 6: t = SBType.Spawn;break;
		case 7: t = SBType.Atom;break;
		case 8: t = SBType.Fireball;break;
		case 9: t = SBType.Pink;break;
		case 10: t = SBType.Grey;break;
		}
		
		state.startWith = -1;
		}
		
		
		if (state.bubbleorder!=null && state.bubbleorder.length>state.count) {
			switch(state.bubbleorder[state.count]) {
			default: break;
			case 0: t = SBType.Blue; break;
			case 1: t = SBType.Red;break;
			case 2: t = SBType.Orange;break;
			case 3: t = SBType.Green;break;
			case 4: t = SBType.Rainbow;break;
			case 5: t = SBType.Rocket;break;
			case 6: t = SBType.Spawn;break;
			case 7: t = SBType.Atom;break;
			case 8: t = SBType.Fireball;break;
			case 9: t = SBType.Pink;break;
			case 10: t = SBType.Grey;break;
			}
			
			state.count++;
		}
		
		
		// Size follows multi; for example multi 1 gives 60 by 60.
		second = (SBBubble)addElement(grGame,new SBBubble(), t.getBubbleName(), 350, 0, false);
		second.setWidth(60.0f*multi); second.setHeight(60.0f*multi); second.btype = t;
		second.addAction(Actions.sequence(Actions.alpha(0.0f),Actions.alpha(1.0f,30.0f)));
		second.addAction(Actions.sequence(Actions.scaleTo(0.0f,0.0f),Actions.scaleTo(1.0f,1.0f,15.0f)));
		if (state.episode==7) {
			 Color c = BubbleHelper.getTypeColor(second.btype,state.episode);
			 c.r*=0.3f; c.g*=0.3f; c.b*=0.3f; c.a = 1.0f;lights.add(new SBLight(rayHandler, second,  c, 10, 15.0f, true));
		}
	}


	
	/**
	 * The waiting ball slides to the shooter at (370, 150) over 30 frames and becomes first;
	 * second still refers to it until a new one is drawn.
	 */
	public void moveSecondToFirst() {
		if (second==null) return;
		second.addAction(Actions.sequence(Actions.moveTo(370.0f, 150.0f, 30.0f)));
		first = second;
		
	}


	public void drawNextBalls() {
		
		drawNextBalls(0);
	}


	/**
	 * mode 1 takes the two colours from findSimpleColors. On the first call, with no waiting ball,
	 * two balls are drawn; later the waiting ball moves up and one new ball is drawn. Shooting is
	 * then enabled and the shooter rings start breathing.
	 */
	public void drawNextBalls(int mode) { // mode 0 = random, mode 1 = simple colors 
		
		SBType [] colors = new SBType[]{null, null}; if (mode==1) colors = findSimpleColors();
		if (nextForced!=null) colors[0] = nextForced;
		shotHit = false; App.playSound("wood.ogg");
		if (second==null) {
			drawSecondBall(colors[0]);
			moveSecondToFirst();
			drawSecondBall(colors[1]);
			
		} else {
			moveSecondToFirst();
			drawSecondBall(colors[0]);
		}
		state.mayShoot = true;
		int d = 0;
		for (Actor a: grShooter.getChildren()) { d++;
			a.clearActions(); a.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.95f,0.90f,d*2+5),Actions.scaleTo(0.90f,0.95f,d*2+5),Actions.scaleTo(0.95f,0.90f,d*2+5),Actions.scaleTo(0.90f,0.95f,d*2+5))));
		}
	}


	
	/**
	 * act(1000) finishes any previous click animation before the new squeeze starts.
	 */
	public void animateClicking(MaImage b) {
		b.act(1000);
		b.addAction(Actions.sequence(Actions.scaleTo(0.9f,0.8f,10.0f),Actions.scaleTo(1.0f,1.0f,10.0f)));
	}


	
	/**
	 * Advances the option to its next value; the caller reloads the preferences afterwards.
	 */
	public void hitOption(MaOption b) {
		b.update(++b.pos);
		
		animateClicking(b);
	}


	/**
	 * Shows the exit ad screen; it reuses the "code" round name.
	 */
	public void drawExitAd() {
		state.mayShoot = false;
		ap.order("adstobottom");
		round="code";
		clearGroup(grSecond); clearToFront(grSecond);
		clearGroup(grLevel);
		clearGroup(grShooter);
		clearGroup(grGame);
		clearGroup(grMainScreen);
		grGame.setY(0);
		drawTitle("Like puzzles?", grGame);
		loadSVGScreen("interface/exit.svg",grGame);
	
		
		drawOptionsButton();
		
		drawStarCount(grMainScreen);
	}


	
	/**
	 * Dispatches menu and store buttons by label; store labels are localized keys and are compared
	 * after ap.gl. A button with a positive type is a level button and starts that level.
	 */
	public void hitButton(MaButton b) {
		
		if (onceback) onceback=false;
		
		
		if (b.name.equals("Exit")) {
			// Disabling the button stops a second tap during the exit.
			b.setTouchable(Touchable.disabled);
			  
			Gdx.app.getPreferences(App.prefix+"prefs");
			
			ap.order("getsetting:brik");
			
			doExit(true);
			
		} else if (b.name.equals("Remove Ads")) { 
			
			if (App.system==MaSystem.iOS) {
				ap.openUrl("https://itunes.apple.com/us/app/space-bubble-shooter/id717628075?mt=8&uo=4");
				stage.touchUp(0, 0, 1, 1);
				stage.touchUp(0, 0, 0, 0);
				
			} else {
			
				ap.order("billing:store");
				if (ap.getIAnswer()==0) { ap.order(":In-app payments not active"); }
				else {
					ap.order("billing:has:noads");
					if (ap.getIAnswer() ==1) ap.order("ads:remove"); 
					else ap.order("billing:purchase:noads");
				}
			}
			
		} else if (b.name.equals("Options")) { 
			b.setTouchable(Touchable.disabled);
			drawOptions();
			
		} else if (b.name.equals("Resume")) { 
		
		} else if (b.name.equals("More games")) {
			ap.openUrl(App.getMarketUrlIxbevik());
			stage.touchUp(0, 0, 1, 1);
			
		} else if (b.name.equals("New Game")) {
			b.setTouchable(Touchable.disabled);
			drawSelectEpisode();
			
		} else if (b.name.equals("Help")) { 
			b.setTouchable(Touchable.disabled);
			drawHelp(0);
		} else if (b.name.equals("Remove ads (+50) $2")) {
			ap.order("buy:noads");
		
		} else if (b.name.equals("+10 stars $1")) {
			ap.order("buy:stars10");
		} else if (b.name.equals("+50 stars $2")) {
			ap.order("buy:stars50");
		} else if (b.name.equals("+100 stars $3")) {
			ap.order("buy:stars100");
		} else if (b.name.equals("+250 stars $5")) {
			ap.order("buy:stars250");
		} else if (b.name.equals("+500 stars $10")) {
			ap.order("buy:stars500");
		} else if (b.name.equals("+1500 stars $20")) {
			ap.order("buy:stars1500");
		} else if (b.name.equals("+5000 stars $50")) {
			ap.order("buy:stars4500");
		} else if (b.name.equals("+15000 stars $100")) {
			ap.order("buy:stars5000");
			
		} else if (b.name.equals(ap.gl("_REMOVEADS"))) {
			ap.order("buy:noads");
		} else if (b.name.equals(ap.gl("_$2"))) {
			ap.order("buy:starsd2");
		} else if (b.name.equals(ap.gl("_$3"))) {
			ap.order("buy:starsd3");
		} else if (b.name.equals(ap.gl("_$5"))) {
			ap.order("buy:starsd5");
		} else if (b.name.equals(ap.gl("_$10"))) {
			ap.order("buy:starsd10");
		} else if (b.name.equals(ap.gl("_$20"))) {
			ap.order("buy:starsd20");
		} else if (b.name.equals(ap.gl("_$50"))) {
			ap.order("buy:starsd50");
		} else if (b.name.equals(ap.gl("_$100"))) {
			ap.order("buy:starsd100");
		} else if (b.name.equals(ap.gl("_$200"))) {
			ap.order("buy:starsd200");
		} else if (b.name.equals("Code")) {
			
			drawCodePage();
			
		} else if (b.type>0) {
			// b.type holds the level number set by drawLevelData.
			state.level = b.type; b.setTouchable(Touchable.disabled); drawLevel(true);
		}
		
		animateClicking(b);
		
	}


	
	@Override
	public void actionPredatePhys() {		
	}


	
	/**
	 * After each physics step copies body positions to every MaPhysImage in the level group.
	 */
	@Override
	public void actionUpdatePhys() {
		
		if (grGame!=null) {
			for (Actor a : grLevel.getChildren()) {
				if (a instanceof MaPhysImage) {
					MaPhysImage o = (MaPhysImage) a;
					o.physUpdate(MaPhys.multiplier);
				}
			}
		}
	}


	
	/**
	 * Called when the red line runs out: removes the stars on the field, resets the streak, drops
	 * the red star and takes away the highest remaining header star (3 to 2, 2 to 1, 1 to 0). Not
	 * in the arena or challenge mode, and only during a game.
	 */
	public void destroyStar() {
		
		
		if ((state.episode == -3)||(challengemode==true))
			return;
		if (!round.equals("game"))
			return;
		for (SBStar s: stars) {
			removeStar(s,false);
		}
		
		endRow=0;
		
		App.playSound("bad.ogg",0.3f);
		
		
		// The red star's y is kept in its type so undestroyStar can put it back.
		redstar.type = (int) (redstar.getY());
		redstar.addAction(Actions.parallel(
				Actions.alpha(0, 30, Interpolation.linear),
				Actions.moveBy(0, -100, 30, Interpolation.linear),
				Actions.rotateBy(360, 30, Interpolation.linear)
				));
		
		
		if (state.stars==3) {
			state.stars=2;
			star[2].addAction(Actions.parallel(
				Actions.alpha(0, 30, Interpolation.linear),
				Actions.moveBy(0, -100, 30, Interpolation.linear),
				Actions.rotateBy(360, 30, Interpolation.linear)
				));
			return;
		}
		if (state.stars==2) {
			state.stars=1;
			star[1].addAction(Actions.parallel(
					Actions.alpha(0, 30, Interpolation.linear),
					Actions.moveBy(0, -100, 30, Interpolation.linear),
					Actions.rotateBy(360, 30, Interpolation.linear)
					));
			return;
		}
		if (state.stars==1) {
			state.stars=0;
			star[0].addAction(Actions.parallel(
					Actions.alpha(0, 30, Interpolation.linear),
					Actions.moveBy(0, -100, 30, Interpolation.linear),
					Actions.rotateBy(360, 30, Interpolation.linear)
					));
		}
		
	}


	
	/**
	 * act(1000) ends the falling animation before the red star is put back in place.
	 */
	public void undestroyStar() {
		redstar.act(1000);
		redstar.setX(10);
		redstar.setY(redstar.type);
		redstar.addAction(Actions.alpha(1, 30, Interpolation.linear));
	}


	
	
	/// add linewidth, extend line etc
	public void restoreLine(boolean full, float step) {
		// Full reset to 800 when the newer red line rules are off, when asked for, or after the
		// star was lost, which also brings the red star back; otherwise the line grows by step,
		// capped at 800. For example 700 plus a step of 150 gives 800.
		grown=false;
		if ((newRedTape==false)||(full)||(state.starDestroyed)) {
			state.linewidth=800f;
		
			if (state.starDestroyed) {
				undestroyStar();
			}
			state.starDestroyed = false;
			
							
		} else {
			state.linewidth+=step;
			if (state.linewidth>800)
				state.linewidth=800;
		}
		
	}


	
	
	/**
	 * Starts physics on its scheduled frame, then steps the world once per call and syncs sprites.
	 */
	@Override
	public void actPhys(int dropped) {
		if (frame == frameToActivatePhysics) {
			actionStartPhys();
		}
		
		
		if (phys != null) {
			
			
			// preSolve sets isStillTouching through touchedNeon during the step; if no
			// warning-line contact happens, neonStoppedTouching runs afterwards.
			isStillTouching=false;
			
			
			if (dropped==0) {
				actionPredatePhys();
				phys.tick(phTime, phVelocity, phPosition);
				actionUpdatePhys();
				lastDropped=0;
			} else {
				actionPredatePhys();
				phys.tick(phTime, phVelocity, phPosition);
				actionUpdatePhys();
				lastDropped++;
			}
			
			phys.clearForces();
			if (!isStillTouching) {
				
				neonStoppedTouching();
			}
			
			
		}
	}


	
	/**
	 * Random basic colour: method 0 picks from four, method 1 from six including Pink and Grey;
	 * any other method gives Rainbow.
	 */
	public SBType getRandomType(int method) {
		
		SBType t = SBType.Rainbow;
		
		if (method==0) {
			switch ((int)(Math.random()*4)) {
			case 0: t=SBType.Blue; break;
			case 1: t=SBType.Red; break;
			case 2: t=SBType.Orange; break;
			case 3: t=SBType.Green; break;
			}
		} else
		if (method==1) {
			switch ((int)(Math.random()*6)) {
			case 0: t=SBType.Blue; break;
			case 1: t=SBType.Red; break;
			case 2: t=SBType.Orange; break;
			case 3: t=SBType.Green; break;
			case 4: t=SBType.Pink; break;
			case 5: t=SBType.Grey; break;
			}
		}
		
		return t;
	}


	
	/**
	 * Adds value to the paid-stars total stored with a checksum.
	 */
	public void saveThatPaid(int value) {
		int p = ap.loadIntWithSum("savepaid2",0);
		p+=value;
        ap.saveIntWithSum("savepaid2", p);
		
	}


	
	
	
	
	/**
	 * Per frame: slow-device check, parent update, lights, movable bubbles, red-line shrinking and
	 * colour, random meteor kicks, magnetic forces, attached actors, the shot speed cap, one stage
	 * act, level scrolling and the arcade neon line.
	 */
	@Override
	public void update(long frame, int dropped) {
		
		if (dropped>3) ndropped++; else ndropped=0;
		if ((!slowdevice)&&(ndropped==10)) {
			slow++; ndropped=0;	
			if (slow>10) {
				slowdevice=true;
				setSlowDevice();
			}		
		} else slow=0;
			
		// Clears the timing reference used by logTime.
		time=0;
		super.update(frame,dropped);
		
		// Lights are updated only on frames without drops.
		if (dropped==0)
			for(SBLight l: lights) l.update();
		
		
		// Movable bubbles move speed per frame and turn around at startX and endX; below y 180, or
		// at life -1, they lose their body and fade out, and life -100 marks them done.
		for (SBBubbleMovable b : movable) {
			if (b.body!=null) {
				if (b.speed!=0) {
					b.setX(b.getX()+b.speed);
					if ((b.speed<0)&&(b.getX()<b.startX)) b.speed*=-1; else
					if ((b.speed>0)&&(b.getX()>b.endX)) b.speed*=-1; 
				b.physPredate(MaPhys.multiplier);
				}
			}
			if (b.getY()<180)
				b.life = -1;			
			if (b.life==-1) {
				b.life = -100;
				if (b.body!=null) b.body.setActive(false);
				b.speed=0;
				b.body = null;
				b.clearActions();
				b.addAction(Actions.sequence(Actions.alpha(0f, 40f),Actions.removeActor()));
				b.addAction(Actions.sequence(Actions.scaleTo(2,2,10),Actions.scaleTo(0.9f,0.9f,10),Actions.scaleTo(1.1f,1.1f,10),Actions.scaleTo(1f,1f,10)));
			}
		}
		
		// Every 240 frames a red star that fell below 500 is put back.
		if ((frame%240==0)&&(redstar!=null)&&(redstar.getY()<500)) {
			undestroyStar();
		}
		
		// The mechanics below stop while the start panel is open, after the level ended and during
		// a time power-up round.
		if ((!pause)&&(state!=null)&&(!state.finished)&&(!state.pausedForRound)) {
			
			// Timed bubbles tick once every 60 frames.
			if (frame%60==2) {
				for (SBBubble b : timed) {
					b.tick(this);
				}
			}
			
			if (state.episode==-3) state.speed=0;
			
			// The line shrinks by the speed only while the ready ball waits, unmoved, in the
			// shooter.
			if ((state.mayShoot)&&(first!=null)&&(first.body==null)&&(first.getActions().size==0))
				state.linewidth-=state.speed;
			if (line!=null) {
				
				// Colour from width and streak: red 0.6..1 and green 0..0.2 with width, blue
				// endRow/8; for example width 400 gives (0.8, 0.1, endRow/8).
				float red = 0.6f + state.linewidth/800f*0.4f;
				
				float green = state.linewidth/800f*0.2f;
				
				float blue = endRow/8f;
				
				line.getColor().r = red; line.getColor().g = green; line.getColor().b = blue;
				
				if (state.stars>0) {
					if (state.linewidth<0) {
						state.linewidth=0;
						// In challenge mode an empty line makes the spiders grow once.
						if (challengemode&&!grown)
							{ growSpiders(true); grown=true; }
					}
					
					if ((!state.starDestroyed)&&(state.linewidth<=0)) {
						state.starDestroyed=true;
						destroyStar();						
					}
				} else {
					state.linewidth=0;
				}
				line.setWidth(state.linewidth);
			}
			
			// About a 0.3 percent chance per frame to kick every loose meteor in a random
			// direction.
			if (Math.random()>0.997f) {
				for (SBBubble b : meteors) {
					if ((b.body!=null)&&(b.type<10)&&(b.type!=2)) {
						b.body.applyForceToCenter((float)(Math.random()*4000-2000),(float)(Math.random()*4000-2000), true);  
					}
				}
			}
			
			// Magnetic bubble states in type: 0 attracts, 1 repels, 2 is an armed rotator, 3
			// resets to armed, and above 3 counts down to 3; a triggered rotator gets 460, which
			// is about 457 frames of cooldown.
			for (SBBubble b : magnetics) {
				if ((b.body!=null)&&(!state.noMagneticsForRound)) {
				
					if (b.type==2) {
						// An armed rotator within 220 of the flying ball spins, flashes and kicks
						// the ball in a random direction.
						if ((first!=null)&&(first.body!=null)&&(b.btype==SBType.Rotator)&&(b.body!=null)&&(first.dstc(b)<220)) {
							App.playSound("fan.ogg",1f);
							float fx = 10000f*(float)(Math.random()-0.5);
							float fy = 10000f*(float)(Math.random()-0.5);
							b.setOrigin(b.getWidth()/2, b.getHeight()/2);
							b.addAction( Actions.sequence(Actions.rotateBy(360, 180),Actions.rotateBy(360, 180)));
							b.addAction( Actions.sequence(Actions.color(new Color(1,0,1, 1), 180),Actions.color(new Color(1,0,1, 0.7f), 180),Actions.color(new Color(1,1,1, 1.0f), 100)));
							b.getColor().a = 0.6f;
							first.body.applyForceToCenter(fx,fy, true);
							b.type = 460;
							drawForceField(b,first.dstc(b)*1.1f);
						}
					} else {
						if (b.type==3) {
							b.getColor().a=1f;
							b.getColor().r=1f;
							b.getColor().g=1f;
							b.getColor().b=1f;
							b.type=2;
						} else {
							
							if (b.type>2) b.type--; else {
							
								boolean wasFirst=false;
								float multi=1;
								if (b.type==1) multi=-1;
								for (SBBubble b2: bubbles) {
									if ((b2.body!=null)&&(b2!=b)&&(b2!=first)) {
										// Inverse-square pull of 10/d² toward the magnet (push
										// when repelling). With n magnets the normal mode uses
										// (f/n + f)/2, so with 2 magnets 0.75f, and challenge mode
										// f/n.
										float force = 10f*(multi/(b.dst(b2))) / b.dst(b2);
										if (challengemode) {
											force /= magnetics.size;
										} else force = (force/magnetics.size + force)/2;
										
										if ((b2==first)&&(multi>0)) {
											wasFirst=true;
											b2.body.applyForceToCenter(b.body.getWorldCenter().sub(b2.body.getWorldCenter()).scl(1000*force),true);
										} else {
											b2.body.applyForceToCenter(b.body.getWorldCenter().sub(b2.body.getWorldCenter()).scl(300*force),true);
										}
									}
								}
								
								// The flying ball is pulled much harder: 1000 for attraction or
								// -200 for repulsion, divided by the squared distance.
								if ((!wasFirst)&&(first!=null)&&(first.body!=null)) {
									SBBubble b2=first;
									if (multi<0) multi=-200;
									else multi=1000;
									float force = 1000f*(multi/(b.dst(b2))) / b.dst(b2);
									if (challengemode) {
										force /= magnetics.size;
									} else force = (force/magnetics.size + force)/2;
									
									b2.body.applyForceToCenter(b.body.getWorldCenter().sub(b2.body.getWorldCenter()).scl(force),true);
								}
							}
							
							}
						}
				}
			}
	   	
		}
		if (challengemode) {
			for (int i=0;i<cosmonauts.size;i++) {
				SBCosmonaut b = cosmonauts.get(i);
				b.update();
			}
			for (int i=0;i<spiders.size;i++) {
				SBSpider b = spiders.get(i);
				b.update();
			}
		} 
		
		for (int i=0;i<attachable.size;i++) {
			SBAttached b = attachable.get(i);
			b.update();
		}
		
		for (int i=0;i<stars.size;i++) {
			SBStar b = stars.get(i);
			b.update();
		}
		
		// Caps the flying ball at speed 60, keeping its direction.
		if ((first!=null)&&(first.body!=null)&&(first.body.getLinearVelocity().len()>60f)) {
			first.body.setLinearVelocity(first.body.getLinearVelocity().scl(60f/first.body.getLinearVelocity().len()));
		}
		
		
		// One act unit per frame, so every action duration in the class counts frames.
		stage.act(1f);
		state.framesUpdated++;
		
		
		if (round.equals("game")) {
			// Applies one unit of the pending level scroll per frame during a game.
			doMoveYBy();
		}
		
		removeCosmonautSounded=false;
		
		// In arcade levels the neon and warning lines move at state.arcade while the ball waits
		// ready.
		if ((neonline!=null)&&(state.arcade!=0)&&(state.mayShoot)&&(first!=null)&&(first.body==null)&&(first.getActions().size==0)&&(neonline.body!=null)) {
			neonline.body.setLinearVelocity(0,state.arcade);
			warningline.body.setLinearVelocity(0,state.arcade);
		}
		
		BubbleStore.storeUpdate(this, ap);
		
		
	}


	public void updateGems(int i) {
		goldstars+=i;
		starsSave();
		App.playSound("pong.ogg");
		saveThatPaid(i);
		ap.order(":Added "+i+" stars!");
	}


	
	/**
	 * Scrolls the level one unit per frame toward the pending moveYBy and drops a remainder under
	 * 5 either way. For example 12 moves one unit per frame for 8 frames, then the remaining 4 is
	 * discarded.
	 */
	public void doMoveYBy() {
		if ((moveYBy!=0)&&(moveYBy<5)&&(moveYBy>-5)) moveYBy=0;
		if (moveYBy>0) { moveYBy-=1; moveLevel(1); } else {
			if (moveYBy<0) { moveYBy+=1; moveLevel(-1); }
		}
		
	}


	
	/**
	 * Shows a rotator ring growing to radius r around b and fading out over 60 frames.
	 */
	public void drawForceField(final SBBubble b, final float r) {
		SBBubble e = (SBBubble)addElement(grLevel, getPoolBubble(),"bubble-rotator",(int)b.getX(), (int)b.getY(), false);
		e.setWidth(b.getWidth());
		e.setHeight(b.getHeight());
		e.setOriginX(b.getWidth()/2);
		e.setOriginY(b.getHeight()/2);
		e.getColor().a=0.4f;
		e.addAction(Actions.scaleTo(r/b.getWidth(), r/b.getWidth(), 1f, Interpolation.bounceIn));
		e.addAction(Actions.sequence(Actions.alpha(0,60, Interpolation.bounceOut),Actions.removeActor()));
	}


	
	/**
	 * Shifts every level child by value, syncs physics bodies to the new positions and shifts
	 * running move actions so they still end at the right spot. The shift is added to undoUnMove
	 * so undo can move back; arena levels do not scroll.
	 */
	public void moveLevel(float value) {
		if ((state.episode==-3)||(grLevel==null)) return;
		for (Actor a : grLevel.getChildren()) {

			a.setY(a.getY() + value);

			if (a instanceof MaPhysImage) {
				MaPhysImage o = (MaPhysImage) a;
				o.physPredate(MaPhys.multiplier);
			}
			if (a.getActions().size > 0) {
				updateFromToActionsY(a.getActions(), value);
			}
		}
		// Undo reverses the sum of every shift since the last shot.
		undoUnMove += value;

		// Keeps the neon line at y 200 or above after the shift.
		fixNeonLinePosition();

	}


	public void updateFromToActionsY(Array<Action> actions, float value) { // shifts move actions, also nested ones
		for (int i = 0; i < actions.size; i++) {
			Action ac = actions.get(i);

			if (ac instanceof RepeatAction) {
				updateFromToActionY(((RepeatAction) ac).getAction(), value);
			} else if (ac instanceof SequenceAction) {
				updateFromToActionsY(((SequenceAction) ac).getActions(), value);
			} else
				updateFromToActionY(ac, value);

		}
	}


	public void updateFromToActionY(Action action, float value) {		
		// ActionMoveFromTo keeps its start and end positions, so they are shifted too
		if (action instanceof ActionMoveFromTo) {
			ActionMoveFromTo ac2 = (ActionMoveFromTo) action;
			// Shifts by value less the current group offsets, so an action reaching its end lands
			// in the moved frame.
			ac2.endY += (value - grLevel.getY()-grGame.getY());
			if (ac2.startY != Integer.MAX_VALUE) {
				ac2.startY += (value - grLevel.getY()-grGame.getY());
				
			}
			
		}
	}


	
	/**
	 * Moves b to the closest grid spot next to a nearby bubble. For each live bubble within 1.5
	 * contact distances it tries six hex neighbours, or eight with straight up and down when
	 * onlyHex is false, skipping spots off the 0..800 width, and keeps the spot nearest b. For two
	 * 60-wide bubbles the spots are ±60 in x, or ±30 in x with ±60 in y. The body is then synced
	 * and stopped.
	 */
	public void snapToGrid(SBBubble b, boolean onlyHex) {		
		float mindys = 99999999999999f;
		Vector2 mince = new Vector2();
		
		Vector2 cen2 = new Vector2(b.getX(),b.getY());
		for (int j = 0; j<bubbles.size; j++) {
			SBBubble hit = bubbles.get(j);
			if ((hit.body != null) && (hit != b)) {
				Vector2 cen = new Vector2(hit.getX(), hit.getY());
			
				
				float dist = (b.getWidth() + hit.getWidth()) / 2f;
				if (cen2.dst(cen)>dist*1.5f) continue;
				int ile = 6;
				if (!onlyHex) ile = 8;
				for (int i=0; i< ile; i++) {
					cen.set(hit.getX(),hit.getY());
					
					switch (i) {
					case 0: cen.x+=dist; break;
					case 1: cen.x-=dist; break;
					
					case 2: cen.x+=dist/2; cen.y += dist; break;
					case 3: cen.x-=dist/2; cen.y += dist; break;
					case 4: cen.x+=dist/2; cen.y -= dist; break;
					case 5: cen.x-=dist/2; cen.y -= dist; break;
					
					case 6: cen.y-=dist; break;
					case 7: cen.y+=dist; break;					
					}

					if ((cen.x + b.getWidth()/2 < 0) || (cen.x - b.getWidth()/2 > 800))
						continue;
					
					float d = cen.dst(cen2);
					if (d < mindys) {
						for (int jj=0; jj< bubbles.size;jj++) {
							SBBubble c = bubbles.get(j);
							if ((c.dst(b)<dist*0.5f)) {
								
							}
						}

						mince.set(cen);
						mindys=d;
					}
					}
				}
			}				
		
        b.setPosition(mince.x,mince.y);
        
        
        b.physPredate(MaPhys.multiplier);
        
        if (b.body!=null)
        	b.body.setLinearVelocity(new Vector2(0,0));
        
	}


	/**
	 * Half turn, image and type swap, then half turn back, 20 frames in all; other actions are
	 * cleared first. The type changes only when ChangeType runs mid-sequence.
	 */
	public void changeBubbleToFast(SBBubble b, SBType type) {
		b.setOriginX(b.getWidth()/2);
		b.setOriginY(b.getHeight()/2);
		b.clearActions();
		b.addAction(Actions.sequence(
				Actions.rotateBy(180f,10),
				ActionSwapRegion.theAction(getRegion(BubbleHelper.getTypeName(type))),
				ChangeType.theAction(type),
				Actions.rotateBy(180f,10)
				));
	}


	/**
	 * Lines and mines are never changed. A bubble turning into Ice leaves the changling list so
	 * reshuffleChanglings stops changing it.
	 */
	public void changeBubbleTo(SBBubble b, SBType type) {
		if ((b.btype==SBType.NeonLine)||(b.btype==SBType.WarningLine)||(b.btype==SBType.Mine))
			return;
		if ((type == SBType.Ice)&&(changlings.contains(b,false)))
			changlings.removeValue(b,false);
		b.setOriginX(b.getWidth()/2);
		b.setOriginY(b.getHeight()/2);
		b.addAction(Actions.sequence(
				Actions.rotateBy(180f,10f),
				ActionSwapRegion.theAction(getRegion(BubbleHelper.getTypeName(type))),
				ChangeType.theAction(type),
				Actions.rotateBy(180f,10f)
				));
	}


	
	public void cascadeChangeTo(SBBubble b, SBType type, SBType what) {
		cascadeChangeTo(b,type,what,false);
	}


	/**
	 * Recolours b and, recursively, every neighbour of type what, using toRemove as the visited
	 * set, so callers clear toRemove first. Plain-colour changes count toward the streak through
	 * countChanged. With immediately the type changes now instead of at the end of the animation,
	 * so later checks in the same shot see the new type.
	 */
	public void cascadeChangeTo(SBBubble b, SBType type, SBType what, boolean immediately) {
		if ((b.btype==SBType.Mine)||(what==SBType.Mine)||(what==SBType.NeonLine)||(what==SBType.WarningLine)||(b.btype==SBType.NeonLine)||(b.btype==SBType.WarningLine))
			return;
		
		changeBubbleTo(b,type);
		if ((type==SBType.Red)||(type==SBType.Green)||(type==SBType.Blue)||(type==SBType.Orange)||(type==SBType.Pink)||(type==SBType.Grey)) {
			countChanged++;
		}
		if (immediately) b.btype = type;
		
		toRemove.add(b);
		for (int j = 0; j<bubbles.size; j++) {
			SBBubble c = bubbles.get(j);
			if ((!toRemove.contains(c, false))&&(c.btype==what)&&(isNeighbour(b,c))) {
					App.playSound("crack.ogg");
					cascadeChangeTo(c,type,what,immediately);					
		
		}
	}
	}


	
/**
 * Turns b to type and then at most one further neighbour of d that is neither a mine nor ice, then
 * stops.
 */
public void neighbourChangeTo(SBBubble b, SBBubble d, SBType type) {
		
		
	if ((b.btype==SBType.NeonLine)||(b.btype==SBType.WarningLine)||(d.btype==SBType.NeonLine)||(d.btype==SBType.WarningLine))
			return;
	

	
	App.playSound("ice.ogg");
	
		changeBubbleTo(b,type);
		
		toRemove.add(b);
		for (int j = 0; j<bubbles.size; j++) {
			SBBubble c = bubbles.get(j);
			if ((!toRemove.contains(c, false))&&(isNeighbour(d,c))&&(c.btype!=SBType.Mine)&&(c.btype!=SBType.Ice)) {
					App.playSound("crack.ogg");  // play sound here, only once
					changeBubbleTo(c,type);
					return;
				
		
		}
	}
	}


	
	/**
	 * Blinks three times and bounces the scale from 4 down to 1 over 60 frames.
	 */
	public void extremeAnim(SBBubble b) {
		
		b.setOriginCenter();
		b.addAction(Actions.sequence(
				Actions.alpha(0,10),
				Actions.alpha(1,10),
				Actions.alpha(0,10),
				Actions.alpha(1,10),
				Actions.alpha(0,10),
				Actions.alpha(1,10)				
				));
		b.addAction(Actions.sequence(
				Actions.scaleTo(4,4,10),
				Actions.scaleTo(1,1,10),
				Actions.scaleTo(2,2,10),
				Actions.scaleTo(1,1,10),		
				Actions.scaleTo(1.4f,1.4f,10),
				Actions.scaleTo(1,1,10)		
				));
		
	
}


	/**
	 * A question bubble picks one of five random effects: 0 makes it a fireball, 1 removes it and
	 * everything jointed around it, 2 clears its row, 3 recolours bubbles of the shot's colour
	 * within 500 to another colour, 4 changes the size of later balls. Every listed case returns
	 * true, which makes the caller run laserRemove.
	 */
	public boolean activateQuestion(SBBubble c, SBBubble b) {

		boolean question = false;

		extremeAnim(b);
		App.playSound("blip0.ogg", 1);
		int action = Mel.rand(0, 4);
		switch(action) {
			case 0:
				quickSwap(b, SBType.Fireball);
				extremeAnim(b);
				removeBubble(c, 2, 0, 10, 20);
				return true;
			case 1:
				executeQuestionHit(b);
				removeBubble(b, 2, 60, 10, 20);
				removeBubble(c, 2, 0, 10, 20);
				return true;
			case 2:
				executeQuestionLine(b);
				removeBubble(b, 2, 60, 10, 20);
				removeBubble(c, 2, 0, 10, 20);
				return true;
			case 3:
				SBType compType = c.btype;
				SBType randType = getRandomType(1);
				
				// Redraws until the new colour differs from the shot's.
				while (randType == c.btype) {
					randType = getRandomType(1);
				}
	
				executeQuestionColor(compType, randType, c);
				removeBubble(b, 2, 60, 10, 20);
				return true;
			case 4:
				int rand = Mel.rand(0,1);
				int prevValue = state.bubblesize;
				// Size steps: from 0 or 50 to 50 or 75; from 100 to 100 or 75; from any other size
				// to 50 or 100.
				if(state.bubblesize==0 || state.bubblesize==50) {
					if(rand==0) state.bubblesize = 50; else state.bubblesize = 75;
				} else if(state.bubblesize==100) {
					if(rand==0) state.bubblesize = 100; else state.bubblesize = 75;
				} else {
					if(rand==0) state.bubblesize = 50; else state.bubblesize = 100;
				}
				quickSwap(b, c.btype);
				extremeAnim(b);
				removeBubble(c, 2, 0, 10, 20);
				return true;
		}
		return question;
	}


	/**
	 * Only live bubbles of fromtype within 500 of source change.
	 */
	public void executeQuestionColor(SBType fromtype, SBType totype, SBBubble source) {
		for(int i=0;i<bubbles.size; i++) {
			SBBubble b = bubbles.get(i);
			if(b.body!=null && b.btype==fromtype) {
				if(source.dstc(b)<500) {
					quickSwap(b, totype);
					extremeAnim(b);
				}
			}
		}		
	}


	/**
	 * Removes every live bubble within 40 of c's height; bubbles below that band move up by c's
	 * height, are collected in toRemove and rejoined to their new neighbours.
	 */
	public void executeQuestionLine(SBBubble c) {
		SBBubble b;
		float y = c.getY();
		for (int i = 0; i < bubbles.size; i++) {
			b = bubbles.get(i);
			if (b.body != null) {
				if (b.getY() > y - 40 && b.getY() < y + 40) {
					extremeAnim(b);
					removeBubble(b, 2, 60, 10, 20);
				} else if (b.getY() <= y + 40) {
					toRemove.add(b);
					b.setY(b.getY() + c.getHeight());
				}
			}
		}
		rejoinBubbles();
		toRemove.clear();
	}


	/**
	 * For each bubble in toRemove, destroys its joints, then joins it again to every live bubble
	 * closer than 0.6 of their summed widths, except mine–mine pairs and any line.
	 */
	public void rejoinBubbles() {	
		SBBubble b, d;
		int i;
		int j;


		//remove old joints
		for (i = 0; i < toRemove.size; i++) {
			b = toRemove.get(i);
			if (b.body != null) {
				Array<JointEdge> a = b.body.getJointList();
				for (JointEdge z : a)
					MaPhys.world.destroyJoint(z.joint);
			}
		}
		for (i = 0; i < toRemove.size; i++) {
			b = toRemove.get(i);
			if (b.body != null) {
				for (j = 0; j < bubbles.size; j++) {
					d = bubbles.get(j);
					if (d != b && d.body != null)
						if (d.dstc(b) < (d.getWidth() + b.getWidth()) * 0.6f)
							if (
									!(b.btype == SBType.Mine && d.btype == SBType.Mine)
							&&
									!(b.btype == SBType.NeonLine || d.btype == SBType.NeonLine)
							&&
									!(b.btype == SBType.WarningLine || d.btype == SBType.WarningLine)

							) {
								phys.joinByDistanceWithAngleLimit(b.body, d.body,
										(b.getWidth() + d.getWidth()) / 2,
										false,
										(b.getWidth() + d.getWidth()) / 2,
										(state.type == 0));
							}
				}

			}
		}
	}


	/**
	 * The first call arms the bomb (type 1, blinking); the second explodes it, removes every live
	 * bubble in a wave and fails the level with reason 1. tryRemovingBubbles stops once the type
	 * reaches 2.
	 */
	public void activateBomb(SBBubble b) {
		if (b.type == 0) {
			App.playSound("bad.ogg", 0.3f);
			b.type = 1;
			b.addAction(Actions.forever(Actions.sequence(
					Actions.color(new Color(0, 0, 0, 1), 10),
					Actions.color(new Color(1, 1, 1, 1), 10)
            )));
		} else if (b.type == 1) {
			removeCosmonautSounded = true;
			App.playSound("bomb.ogg", 1);
			b.type = 2;

			drawBoom(b);
			removeBubble(b, 1, 0, 0, 20);

			SBBubble c;
			int i = 0;
			for (int j = 0; j < bubbles.size; j++) {
				c = bubbles.get(j);
				if (c != b)
					if (c.body != null) {
						// Each bubble falls one frame later than the one before.
						removeBubble(c, 1, i, 0, 20);
						i += 1;
					}
			}
			state.finished = true;
			state.succeed = false;
			state.failurereason = 1;
			drawEndLevel();
		}
	}


	/**
	 * Explosion sprite from the effect pool that grows to 1.5 and fades out.
	 */
	public void drawBoom(SBBubble b) {
		if (b == null)
			return;
		SBBubble e = (SBBubble)addElement(grLevel, getPoolBubble(), "explosion", (int) b.getX(),
				(int) b.getY(), false);
		e.setWidth(b.getWidth());
		e.setHeight(b.getHeight());
		e.addAction(Actions.sequence(
				Actions.scaleTo(1.5f, 1.5f, 20, Interpolation.bounceIn),
				Actions.alpha(0, 20, Interpolation.bounceOut),
				Actions.removeActor()
            ));
	}


	/**
	 * Spawning tier nr acts only with enough non-mine bubbles left: tier 0 over 15, 1 over 35, 2
	 * over 55, any tier over 105. It then takes bubbles in shuffled order and spawns one new
	 * bubble at the first free spot below one: straight down for a mine, otherwise down-right and
	 * then down-left. Spawning next to a non-mine costs 30 points.
	 */
	public void doLevelSpawn(int nr) {
		int count = 0;
		SBBubble b;
		for (int i = 0; i < bubbles.size; i++) {
			b = bubbles.get(i);
			if (b.body != null && b.btype != SBType.Mine) {
				count++;
			}
		}
		if (nr == 0 && count > 15 || nr == 1 && count > 35 || nr == 2 && count > 55 || count > 105) {

			bubbles.shuffle();
			for (int i = 0; i < bubbles.size; i++) {
				b = bubbles.get(i);
				if (b.body != null) {
					float dist = b.getWidth();
					if (b.btype == SBType.Mine) {
						//only move down
						helperVectorTris.x = b.getX();
						helperVectorTris.y = b.getY();
						helperVectorTris.y -= dist;
						if (!spawnCheckIfBubbleAt(b)) {
							spawnBubbleHere(b);
							return;
						}
					} else
					if (b.btype != SBType.Mine) {
						//try below-right, then below-left
						helperVectorTris.x = b.getX();
						helperVectorTris.y = b.getY();
						helperVectorTris.x += dist / 2;
						helperVectorTris.y -= dist;
						if (!spawnCheckIfBubbleAt(b)) {
							spawnBubbleHere(b);
							updatePoints(-30);
							return;
						} else {
							helperVectorTris.x = b.getX();
							helperVectorTris.y = b.getY();
							helperVectorTris.x -= dist / 2;
							helperVectorTris.y -= dist;
							if (!spawnCheckIfBubbleAt(b)) {
								spawnBubbleHere(b);
								updatePoints(-30);
								return;

							}
						}
					}
				}
			}
		}
	}


	public SBType getRandomSpawnType() {
		SBType btype = SBType.Red;
		switch ((int) (Math.random() * 6)) {
		case 0:
			btype = SBType.Red;
			break;
		case 1:
			btype = SBType.Green;
			break;
		case 2:
			btype = SBType.Blue;
			break;
		case 3:
			btype = SBType.Orange;
			break;
		case 4:
			btype = SBType.Pink;
			break;
		case 5:
			btype = SBType.Grey;
			break;
		}
		return btype;
	}


	/**
	 * Spawns one random colour at helperVectorTris, snapped to the grid, jointed to its neighbours
	 * and recorded for undo. With one colour per level (state.colors 1), up to three rerolls try
	 * to land on an available colour.
	 */
	public void spawnBubbleHere(SBBubble b) {
		SBType btype = getRandomSpawnType();


		if (state.colors == 1) {
			if (!availabletypes.contains(btype, false)) {
				btype = getRandomSpawnType();
			}
			if (!availabletypes.contains(btype, false)) {
				btype = getRandomSpawnType();
			}
			if (!availabletypes.contains(btype, false)) {
				btype = getRandomSpawnType();
			}
		}

		App.playSound("melody.ogg", 0.1f);
		SBBubble b2 = (SBBubble)addElement(grLevel, new SBBubble(), btype.getBubbleName(), (int) b.getX(), (int) b.getY(), false);
		b2.setRotation(b.getRotation());
		b2.setWidth(b.getWidth());
		b2.setHeight(b.getHeight());
		b2.setX(helperVectorTris.x);
		b2.setY(helperVectorTris.y);
		b2.setWidth(b.getWidth());
		b2.setHeight(b.getHeight());
		b2.btype = btype;
		addPhysicsToBubble(b2);
		snapToGrid(b2, (state.type == 0));
		bubbles.add(b2);
		saveForUndo(b2, true);
		b2.addAction(Actions.sequence(
				Actions.alpha(0, 1), Actions.alpha(1, 10)
            ));
		b2.addAction(Actions.sequence(
				Actions.scaleTo(4, 4, 1),
				Actions.scaleTo(1, 1, 10)
            ));
		b2.setOriginCenter();
		b2.act(1);
	}


	/**
	 * true means blocked: the spot is outside the side margins, less than 100 above the neon line,
	 * or within width/1.5 of a live bubble.
	 */
	public boolean spawnCheckIfBubbleAt(SBBubble b) {
		SBBubble c;
		helperVectorBis.x = helperVectorTris.x + b.getWidth() / 2;
		helperVectorBis.y = helperVectorTris.y + b.getHeight() / 2;

		if (helperVectorBis.x < b.getWidth() / 2 || helperVectorBis.x > 800
				- b.getWidth() / 2)
			return true;

		if(neonline != null)
			if(helperVectorBis.y < neonline.getY()+100)
				return true;
		for (int j = 0; j < bubbles.size; j++) {
			c = bubbles.get(j);
			if (c.body != null) {
				if (c.dst(helperVectorBis) < b.getWidth() / 1.5f) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Fills each empty hex neighbour of b with a random basic colour, snapped, jointed and
	 * recorded for undo. With ile at 6 the straight up and down cases 6 and 7 are not reached.
	 */
	public void doSpawn(SBBubble b) {
		SBBubble b2;
		int i;

		Vector2 cen = helperVectorTris;
		App.playSound("select.ogg", 1);
		boolean isBubble;
		float dist = b.getWidth();


		int ile = 6;
		for (i = 0; i < ile; i++) {
			cen.set(b.getX(), b.getY());
			switch(i) {
			case 0:
				cen.x += dist;
				break;
			case 1:
				cen.x -= dist;
				break;
			case 2:
				cen.x += dist / 2;
				cen.y += dist ;
				break;
			case 3:
				cen.x -= dist / 2;
				cen.y += dist ;
				break;
			case 4:
				cen.x += dist / 2;
				cen.y -= dist ;
				break;
			case 5:
				cen.x -= dist / 2;
				cen.y -= dist ;
				break;
			case 6:
				cen.y -= dist;
				break;
			case 7:
				cen.y += dist;
				break;
			}

			isBubble = false;

			SBBubble c;
			Vector2 cen2 = helperVectorBis;
			cen2.x = cen.x + b.getWidth() / 2;
			cen2.y = cen.y + b.getHeight() / 2;
			for (int j = 0; j < bubbles.size; j++) {
				c = bubbles.get(j);
				if (c.body != null) {
					if (c.dst(cen2) < b.getWidth() / 1.5f) {
						isBubble = true;
						break;
					}
				}
			}
			if (!isBubble) {

				SBType btype = SBType.Red;
				switch ((int) (Math.random() * 4)) {
				case 0:
					btype = SBType.Red;
					break;
				case 1:
					btype = SBType.Green;
					break;
				case 2:
					btype = SBType.Blue;
					break;
				case 3:
					btype = SBType.Orange;
					break;
				}
				b2 = (SBBubble)addElement(grLevel, new SBBubble(), btype.getBubbleName(), (int) b.getX(), (int) b.getY(), false);
				b2.setRotation(b.getRotation());
				b2.setWidth(b.getWidth());
				b2.setHeight(b.getHeight());
				b2.setX(cen.x);
				b2.setY(cen.y);
				b2.setWidth(b.getWidth());
				b2.setHeight(b.getHeight());
				b2.btype = btype;
				addPhysicsToBubble(b2);
				snapToGrid(b2, (state.type == 0));
				bubbles.add(b2);
				saveForUndo(b2, true);

			}
		}
	}


	/**
	 * Resolves a shot after it stuck. It snaps the ball, fires rocket, atom and spawn effects,
	 * flips star and ring bubbles that were hit, joins the ball to its neighbours and lets special
	 * neighbours react, then removes a same-colour group of three or more. It ends by dropping
	 * loose bubbles and refreshing mines and layout.
	 */
	public void tryRemovingBubbles() {

		if (first == null)
			return;

		wasLaser = false;

		SBBubble c;
		SBBubble b = first;
		int j;
		SBType t = first.btype;



		boolean enough = false;
		boolean almostEnough = false;
		boolean abort = false;

		// On static levels the stuck ball's body becomes static.
		if (state.staticBodies == 1)
		if (b.body != null)
			b.body.setType(BodyDef.BodyType.StaticBody);

		if (state.type == 0 || state.type == 1) {
			snapToGrid(b, (state.type == 0));
		}

		// A rocket or atom that hit a meteor or UFO destroys it.
		if (bubbleHit == null)
			if (meteorHit != null) {
				removeBubble(meteorHit, 1, 0, 100, 20);
				App.playSound("bomb.ogg", 1);
				drawBoom(b);
			}
		// Rocket: removes the non-mine bubbles touching the ball (within one summed width), the
		// ball itself and anything left loose.
		if (b.btype == SBType.Rocket) {
			int points = pointsPerRound;
			for (j = 0; j < bubbles.size; j++) {
				c = bubbles.get(j);
				if (isNeighbour(b, c, 1))
					if (c.btype != SBType.Mine) {
						removeBubble(c, 1, 0, points, 20);
					}
			}
			App.playSound("bomb.ogg", 1);
			drawBoom(b);
			removeBubble(b, 1, 0, 0, 20);
			findLooseAndRemove(30, points);
			updatePoints(earnedPoints);
		}
		if (b.btype == SBType.Atom) {
			int points = pointsPerRound;
			if (bubbles == null)
				return;
			for (j = 0; j < bubbles.size; j++) {
				c = bubbles.get(j);
				if (c == null)
					return;
				// Atom reaches further, to 1.4 summed widths.
				if (isFarNeighbour(b, c))
					if (c.btype != SBType.Mine) {
						removeBubble(c, 1, 0, points, 20);
					}
			}
			App.playSound("bomb.ogg", 1);
			App.playSound("bomb.ogg", 1);
			drawBoom(b);
			removeBubble(b, 1, 0, 0, 20);
			findLooseAndRemove(30, points);
			updatePoints(earnedPoints);
		}
		if (first.btype == SBType.Spawn) {
			doSpawn(first);
		}

		if (bubbleHit != null)
			if (bubbleHit.btype == SBType.Spawn) {
				doSpawn(bubbleHit);
			}

		// changeBubbleToFast changes the type at the end of its animation, so the Star check below
		// still sees PreStar and does not flip it straight back.
		if(bubbleHit !=null)
		if(bubbleHit.btype == SBType.PreStar) {
			changeBubbleToFast(bubbleHit, SBType.Star);
		}

		if(bubbleHit !=null)
		if(bubbleHit.btype == SBType.Star) {
			changeBubbleToFast(bubbleHit, SBType.PreStar);
		}

		if(bubbleHit !=null)
		if(bubbleHit.btype.isRing()) {


			// A ring takes the shot's colour when they match; otherwise it turns into the ring
			// colour that the two make.
			if(bubbleHit.btype.isRingTheSameColor(first.btype)) {
				quickSwap(bubbleHit, first.btype);
			} else {
				changeBubbleToFast(bubbleHit, bubbleHit.btype.getRingColor(first.btype));
			}

		}

		SBBubble bb;
		for (j = 0; j < bubbles.size; j++) {
			c = bubbles.get(j);
			// Visits every touching bubble plus the one hit.
			if (isNeighbour(b, c) || bubbleHit == c) {
				bb = c;

				if (bb != bubbleHit) {
					if (
							!(b.btype == SBType.NeonLine || c.btype == SBType.NeonLine)
							&&
							!(b.btype == SBType.WarningLine || c.btype == SBType.WarningLine)
					) {
						phys.joinByDistanceWithAngleLimit(b.body, bb.body,
								(b.getWidth() + bb.getWidth()) / 2, false, (b.getWidth() + bb.getWidth()) / 2, (state.type == 0));
					}
				}

				//laser
				if (bb.btype == SBType.LaserH) {
					executeLaser(bb);
					wasLaser = true;
				} else if (bb.btype == SBType.LaserW) {
					executeLaser(bb);
					wasLaser = true;
				} else if (bb.btype == SBType.Rotator) {
					executeRotatorHit(bb);
					wasLaser = true;

				}


				// A mixed bubble hit by one of its colours recolours its whole mixed group and
				// cancels the colour match for this shot.
				if(bb.btype == SBType.RedYellow
						&& (b.btype == SBType.Red || b.btype == SBType.Orange || b.btype == SBType.Pink)) {
					abort = true;
					toRemove.clear();
					cascadeChangeTo(bb, b.btype, SBType.RedYellow);
				} else if(bb.btype == SBType.GreenBlue
						&& (b.btype == SBType.Green || b.btype == SBType.Blue || b.btype == SBType.Grey)) {
					abort = true;
					toRemove.clear();
					cascadeChangeTo(bb, b.btype, SBType.GreenBlue);
				}

				else if(b.btype == SBType.Rainbow) {
					toRemove.clear();
					cascadeChangeTo(bb, SBType.Rainbow, bb.btype, true);
					if(bb.btype != SBType.Mine)
						bb.btype = SBType.Rainbow;

				} else if(bb.btype == SBType.Rainbow) {
					toRemove.clear();
					cascadeChangeTo(bb, b.btype, SBType.Rainbow);
					if(bb.btype != SBType.Mine)
						bb.btype = b.btype;

				}

				else if(bb.btype == SBType.Explosive) {
					// A bomb reacts when it was hit directly or sits next to the bubble hit.
					if(bubbleHit == bb || isNeighbour(bubbleHit, bb)) {
						activateBomb(bb);
						if(bb.type==2)return;
					}
				}
				else if(bb.btype == SBType.Question) {
					if(bubbleHit == bb) {
						if(activateQuestion(first,bb)) wasLaser = true;
					}
				}

				else if(bubbleHit != null && bubbleHit.btype == SBType.Down) {
					// Down bubble: the neon line drops 200 and stretches back from 5 times its
					// height, and the Down bubble and the ball are queued in toRemove2.
					if(bb == bubbleHit) {
						if(neonline!=null) {
							neonline.act(100);
							neonline.setY(neonline.getY()-200);
							neonline.setOrigin(neonline.getWidth()/2,0);
							neonline.addAction(Actions.sequence(
									Actions.scaleTo(1, 5.1666665f, 0),
									Actions.scaleTo(1f, 1, 40)
                            ));
							warningline.setY(neonline.getY()+24);
							neonline.physPredate(MaPhys.multiplier);
							warningline.physPredate(MaPhys.multiplier);
							toRemove2.clear();
							toRemove2.add(bb);
							toRemove2.add(bubbleShot);
							wasLaser = true;
						}
					}
				}

				else if(bb.btype == SBType.Ice) {
					neighbourChangeTo(b,bb,SBType.Ice);
				}

				// Counts same-colour neighbours: a second one, or one that has a same-colour
				// neighbour of its own besides the ball, means at least three. For example the
				// ball touching one red that touches another red is enough.
				if (!abort)
				if (isTheSameType(bb.btype, t, false)) {
					if (almostEnough) {
						enough = true;
					}
					if (checkIfHasAnotherNeighbour(b, bb, t)) {
						enough = true;
					}
					almostEnough = true;
				}
			}
		}
		// The ball is also jointed to the bubble it hit.
		if (b != null)
			if(b.body != null)
			if(bubbleHit != null)
			if(
					!(b.btype == SBType.NeonLine)
				&&		
					!(b.btype == SBType.WarningLine)
			)
			phys.joinByDistanceWithAngleLimit(bubbleHit.body, b.body,
					(bubbleHit.getWidth() + b.getWidth()) / 2, false, (bubbleHit.getWidth() + b.getWidth()) / 2, (state.type == 0));

		if (wasLaser)
			laserRemove(b);
		wasLaser = false;

		// Collects the connected same-colour group by flood fill in toRemove and removes it with a
		// lag growing by 2 frames per bubble.
		if (enough) {
			earnedPoints = 0;
			earnedCount = 0;
			toRemove.clear();
			toRemove.add(b);
			findToRemove(b, t);
			if (bubbleHit != null)
				if (isTheSameType(bubbleHit.btype, t, false)) {
					findToRemove(bubbleHit, t);
				}

			int i;

			int points = pointsPerRound;
			for (i = 0; i < toRemove.size; i++) {
				c = toRemove.get(i);
				removeBubble(c, 0, i * 2, points, 20);
			}
			if (wasLaser)
				laserRemove(b);
			if (toRemove.size > 4) {
				App.playSound("star2.ogg", 0.2f);
			} else
				App.playSound("star.ogg", 0.2f);
			// Loose bubbles fall right after the group, starting at its last lag.
			findLooseAndRemove(i, points);
			toRemove.clear();


			updatePoints(earnedPoints);
			animateScore("+"+earnedPoints,earnedPoints,b.getX(),b.getY(),new Color(1,1,1,1),0.6f);
			// Each matching shot raises the points per bubble for the next one.
			nextPointsPerRound();
		} else
			pointsPerRound = 5;
		// A final pass drops anything loose after the effects above, with no points.
		findLooseAndRemove(0, 0);
		recalculateMines();
		recalculatePositions();
	}


	/**
	 * Removes the bubbles queued in toRemove2 and the loose ones left behind, pays the points and
	 * shows them over b.
	 */
	public void laserRemove(SBBubble b) {
		earnedPoints = 0;
		earnedCount = 0;
		int points = pointsPerRound;
		for (int j = 0; j < toRemove2.size; j++) {
			SBBubble c = toRemove2.get(j);
			removeBubble(c, 0, j * 2, points, 20);
		}
		findLooseAndRemove(30, points);
		updatePoints(earnedPoints);

		animateScore("+"+earnedPoints,earnedPoints,b.getX(),b.getY(),new Color(1,1,1,1),0.6f);

		nextPointsPerRound();
	}


	/**
	 * Adds the non-mine bubbles jointed to c to toRemove2; c must have a body.
	 */
	public void removeLinked(SBBubble c, Array<SBBubble> tr) {
		Array<JointEdge> a;
		a = c.body.getJointList();
		int count = a.size;
		JointEdge e;
		for (int i = 0; i < count; i++) {
			e = a.get(i);
			SBPUData d1 = (SBPUData)e.other.getUserData();
			if (d1 != null)
				if (d1.object instanceof SBBubble) {
					SBBubble t = (SBBubble) d1.object;
					if (t.btype != SBType.Mine) {
						toRemove2.add(t);
					}
				}
		}
	}


	
	// Removes the hit bubble and everything linked to it, except mines
	public void executeRotatorHit( SBBubble c )
	{
		// Collects c, the bubbles jointed to it and the bubbles jointed to those, two steps in
		// all.
		if( c!= null && c.body != null )
		{
			App.playSound("laser.ogg",1.0F);
			 
			toRemove2.clear();
			toRemove2.add(c);
			Array<JointEdge> a = (c.body.getJointList());
			if(a!=null)
			{
				int count=a.size;
				for (int i=0;i<count;i++)
		      	{
		      		JointEdge e = a.get(i);
		      		if(e!=null)
		      		{
			      		SBPUData d1 = (SBPUData)e.other.getUserData();
			      		if(d1!=null && d1.object instanceof SBBubble)
			      		{
			      			SBBubble t = (SBBubble) d1.object;
			      			if(t.btype!=SBType.Mine) toRemove2.add(t);
			      			removeLinked(t,toRemove2);
		                }
		      		}
		    	}
			}
		}
	}


	
	// Same as the rotator hit, but silent
	public void executeQuestionHit( SBBubble c )
	{
		if( c!= null && c.body != null )
		{
			toRemove2.clear();
			toRemove2.add(c);
			Array<JointEdge> a = (c.body.getJointList());
			if(a!=null)
			{
				int count=a.size;
				for (int i=0;i<count;i++)
		      	{
		      		JointEdge e = a.get(i);
		      		if(e!=null)
		      		{
			      		SBPUData d1 = (SBPUData)e.other.getUserData();
			      		if(d1!=null && d1.object instanceof SBBubble)
			      		{
			      			SBBubble t = (SBBubble) d1.object;
			      			if(t.btype!=SBType.Mine) toRemove2.add(t);
			      			removeLinked(t,toRemove2);
		                }
		      		}
		    	}
			}
		}
	}


	
	// Shows the laser beam and collects the bubbles in its line for removal
	public void executeLaser( SBBubble c )
	{
		// Draws 50 beam sprites spreading 20 units per step to both sides, horizontal for LaserW
		// and LaserSmallH and vertical for LaserH, then queues the bubbles in the beam in
		// toRemove2.
		App.playSound("laser.ogg",1.0F);
		for (int i=0;i<50;i++)
		{
			SBBubble e = (SBBubble) addElement(grLevel, getPoolBubble2(),"laser",(int)c.getX(),(int)c.getY(),false);
			e.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1,10), Actions.delay(25), Actions.alpha(0,10)));
			if(c.btype==SBType.LaserSmallH )
			{
				e.addAction(Actions.sequence(Actions.scaleTo(1, 0, 0), Actions.scaleTo(1, 1.2f, 15), Actions.scaleTo(1, 0.5f, 15)));
				if(i%2==0)e.setX(e.getX()+i*20);
				else e.setX(e.getX()-i*20);
			}
			if(c.btype==SBType.LaserW )
			{
				e.addAction(Actions.sequence(Actions.scaleTo(1, 0, 0), Actions.scaleTo(1, 1.2f, 15), Actions.scaleTo(1, 0.5f, 15)));
				if(i%2==0)e.setX(e.getX()+i*20);
				else e.setX(e.getX()-i*20);
			}
			else if(c.btype==SBType.LaserH )
			{
				e.addAction(Actions.sequence(Actions.scaleTo(1, 0, 0), Actions.scaleTo(1, 1.2f, 15), Actions.scaleTo(1, 0.5f, 15)));
				e.setRotation(90);
				if(i%2==0)e.setY(e.getY()+i*20);
				else e.setY(e.getY()-i*20);
			}
			
			e.act(1);
		}
		toRemove2.clear();
		toRemove2.add(c);
		// Horizontal laser: live non-mines whose bottom or top edge lies in c's height band.
		if(c.btype==SBType.LaserW )
		{
			for (int j=0;j<bubbles.size;j++)
	      	{
	      		SBBubble c2 = bubbles.get(j); 
	      		if(c2.body!=null && c2.btype!=SBType.Mine &&
	      				(
			      				(
			      						c2.getY() >= c.getY() 
			      						&& c2.getY() <= c.getY()+c.getHeight() 
			      				)
			      				||
			      				(
			      						c2.getY()+c2.getHeight() >= c.getY() 
			      						&& c2.getY()+c2.getHeight() <= c.getY()+c.getHeight()
			      				)
		      				)
	      		)
	      		{
	      			toRemove2.add(c2);
	      		}
	      	}
		}
		else if(c.btype==SBType.LaserSmallH)
		{
			// Short laser: within 3.5 widths sideways and half a height vertically of c.
			for (int j=0;j<bubbles.size;j++)
	      	{
	      		SBBubble c2 = bubbles.get(j); 
	      		if(c2.body!=null && c2.btype!=SBType.Mine &&
	      				(
		      				BubbleHelper.isThatClose(c2.getX(), c.getX(), c.getWidth()*3.5f)
		      				&& BubbleHelper.isThatClose(c2.getY(), c.getY(), c.getHeight()/2)
		      				)
		      				)
		      				{
		      					toRemove2.add(c2);
		      				}
	      	}
		}
		else
		{
			// Vertical laser: live non-mines whose left or right edge lies in c's width band.
			for (int j=0;j<bubbles.size;j++)
	      	{
	      		SBBubble c2 = bubbles.get(j); 
	      		if(c2.body!=null && c2.btype!=SBType.Mine &&
	      				(
			      				(
			      						c2.getX() >= c.getX() 
			      						&& c2.getX() <= c.getX()+c.getWidth() 
			      				)
			      				||
			      				(
			      						c2.getX()+c2.getWidth() >= c.getX() 
			      						&& c2.getX()+c2.getWidth() <= c.getX()+c.getWidth()
			      				)
		      				)
	      		)
	      		{
	      			toRemove2.add(c2);
	      		}
	      	}
		}
	}


	
	
	/**
	 * Adds the shootable colours a bubble stands for: mixed types add both their colours, Rainbow
	 * all four basic ones, and types marked not available add nothing.
	 */
	public void addToAvailableTypes( SBBubble e )
	{
		if(!e.btype.notAvailableType() && !availabletypes.contains(e.btype,false))
		{
			if(e.btype==SBType.RedYellow)
			{
				addToAvailableTypesType(SBType.Red);
				addToAvailableTypesType(SBType.Orange);
			}
			else if(e.btype==SBType.GreenBlue)
			{
				addToAvailableTypesType(SBType.Green);
				addToAvailableTypesType(SBType.Blue);
			}
			else if(e.btype==SBType.Rainbow)
			{
				addToAvailableTypesType(SBType.Red);
				addToAvailableTypesType(SBType.Orange);
				addToAvailableTypesType(SBType.Green);
				addToAvailableTypesType(SBType.Blue);
			}
			else {
				addToAvailableTypesType(e.btype);
			}
		}
	}


	
	public void addToAvailableTypesType( SBType t )
	{
		if(!availabletypes.contains(t,false))availabletypes.add(t);
	}


	
	/**
	 * Rebuilds availabletypes and the height range from live bubbles, and fixPositionPost turns
	 * the range into a pending scroll. A waiting ball whose colour left the field fades out and
	 * second becomes null, so drawNextBalls draws two next time; specials keep their place.
	 */
	public void recalculatePositions()
	{	
		availabletypes.clear();
		
		fixPositionPre();
		
		for (int j=0;j<bubbles.size;j++)
		{
			SBBubble e = bubbles.get(j);
			if(e != null && e.body!=null)
			{
				addToAvailableTypes(e);
				if(e.btype!=SBType.NeonLine && e.btype!=SBType.WarningLine)
				{
					fixPosition(e);
				}
			}
		}

		fixPositionPost();
		
		if(second!=null && availabletypes.size>0 )
			if(!availabletypes.contains(second.btype,false) 
					&& second.btype!=SBType.Rainbow 
					&& second.btype!=SBType.Spawn
					&& second.btype!=SBType.Rocket
					&& second.btype!=SBType.Fireball
					)
			{
				removeSimple(second);
				second=null;
			}
		
		if(challengemode)
		{
			for (int i=0;i<cosmonauts.size;i++)
			{
				SBCosmonaut b = cosmonauts.get(i); 
				b.update();
			}
			for (int i=0;i<spiders.size;i++)
			{
				SBSpider b = spiders.get(i); 
				b.update();
			}
		}
		if(challengemode || state.episode==-3)
		{
			for (int i=0;i<stars.size;i++)
			{
				SBStar b = stars.get(i); 
				b.update();
			}
		}
	
	}


	/**
	 * Counts mines without joints as open, shows a star marker over them, updates the header and
	 * ends the level as won when open mines reach toFinish in normal mode, or when no cosmonauts
	 * remain after the start in challenge mode. The arena is decided in touch instead. For example
	 * 3 open of 3 ends the level.
	 */
	public void recalculateMines() {
		int oldOpenMines = openMines;
		openMines = 0;
		
		
		for (int j=0;j<mines.size;j++)
		{
			SBBubble c = mines.get(j);
			MaText t = minestext.get(j);
			if(c.body != null)
			{
				// A mine with no joints left has been freed.
				if(c.body.getJointList()!=null && c.body.getJointList().size==0)
				{
					openMines ++;
					t.setText("*");
					t.setVisible(true);
				}
				else
				{
					t.setVisible(false);
				}
			}
			else
			{
				t.setVisible(false);
			}
		}
		
		buttonCleared.text.setText(openMines+"/"+state.toFinish);
		
		if(openMines > oldOpenMines)
		{
			buttonCleared.text.addAction(Actions.sequence(
					Actions.moveTo(buttonCleared.text.getX()+10, buttonCleared.text.getY(),4),
					Actions.moveTo(buttonCleared.text.getX(), buttonCleared.text.getY(),4),
					Actions.moveTo(buttonCleared.text.getX()-10, buttonCleared.text.getY(),4),
					Actions.moveTo(buttonCleared.text.getX(), buttonCleared.text.getY(),4)
					));
		}
		else if(openMines < oldOpenMines)
		{
			buttonCleared.text.addAction(Actions.sequence(
					Actions.visible(false),
					Actions.delay(2), Actions.visible(true),
					Actions.delay(2), Actions.visible(false),
					Actions.delay(2), Actions.visible(true)
					));
		}
		
		if(state.episode!=-3)
		{
			if(!state.finished && openMines>=state.toFinish && !challengemode)
			{
				state.finished=true;
				state.succeed=true;
				state.failurereason=-1;
				drawEndLevel();
			}
			else if(!state.finished && challengemode && cosmonauts.size==0 && state.started)
			{
				state.finished=true;
				state.succeed=true;
				state.failurereason=-1;
				drawEndLevel();
			}
		}
	}


	
	/**
	 * For example 5, 10, 15 over three matching shots in a row.
	 */
	public void nextPointsPerRound() {
		pointsPerRound+=5;
	}


	
	public void updatePoints(int earned) {
		state.points += earned; 
		buttonPoints.text.setText(""+state.points);
	}


	
	/**
	 * Fades over 10 frames and removes the actor; no physics work.
	 */
	public void removeSimple(MaImage e) {
		e.addAction(Actions.sequence(Actions.alpha(0,10),Actions.removeActor()));
	}


	
	// Removes every bubble not connected to a mine, engine or arena, repeating until nothing drops
	public void findLooseAndRemove(int lag, int points) 
	{
		// Clears every connected flag first, so each search starts fresh.
		if(state.episode==-3 && state.noMines)return;
		
		boolean wasRemoved = false;
		for (int j=0;j<bubbles.size;j++)
		{
			bubbles.get(j).connected=false;
		}
		for (int j=0;j<bubbles.size;j++)
      	{				
			SBBubble c = bubbles.get(j);
			if(c.body!=null && 
					!(c.btype==SBType.NeonLine || c.btype==SBType.WarningLine)
					)
			{
				// A jointless bubble that is not itself an anchor falls at once.
				if(c.body.getJointList().size==0 && c.btype!=SBType.Mine && c.btype!=SBType.Arena )
				{
					wasRemoved=true;
					removeBubble(c, 1, lag, points, 20);
				}
				else
				{
					toRemove.clear();
					boolean connected = checkIfConnectedToMine(c);
					if(!connected)
					{
						wasRemoved=true;
						removeBubble(c, 1, lag, points, 20);
					}
				}
			}
		}
		// A removal can cut others loose, so the pass repeats with 2 more frames of lag until
		// nothing drops.
		if(wasRemoved)
		{
			App.playSound("crack.ogg");
			findLooseAndRemove(lag+2,points);
		}
	}


	
	/**
	 * Mines, engines and arena bubbles are anchors and mark themselves connected.
	 */
	public boolean isConnected(SBBubble t)
	{
		if
		(
				t.btype == SBType.Mine 
				||  t.btype == SBType.Engine
				||  t.btype == SBType.Arena
				
				)
			t.connected=true;
		
		return t.connected;
	}


	
	// Adds the bubble and its jointed neighbours to the search list; true once a connected one is met
	public boolean addNeighbors(SBBubble c) 
	{
		if(!isConnected(c))
		{
			if(!neighbors.contains(c,false)) neighbors.add(c);
			
			if(c.body!=null)
			{
				Array<JointEdge> a = (c.body.getJointList());
				int count=c.body.getJointList().size;
				
				for (int i=0;i<count;i++)
		      	{
		      		JointEdge e = a.get(i);
		      		SBPUData d1 = (SBPUData)e.other.getUserData();
		      		if(d1!=null && d1.object instanceof SBBubble)
		      		{
		      			SBBubble t = (SBBubble) d1.object;
		      			if(!neighbors.contains(t,false))
		      			{
			      			neighbors.add(t);
			      			if(isConnected(t))
			      			{
			      				return true;
			      			}
		      			}
	                }
		    	}
				return false;
			}
			else return false;
		}
		else
		{
			return true;
		}
	}


	
	// Breadth-first search over the joints, limited by a watchdog
	public boolean checkIfConnectedToMine(SBBubble c) 
	{
		// Each round expands the bubbles added in the previous one; the search fails when a round
		// adds nothing and gives up after 200 rounds. When an anchor is reached, every visited
		// bubble is marked connected, so later checks in the same pass return at once.
		if(!isConnected(c))
		{
			neighbors.clear();
			
			int watchdog = 200;
			
			boolean connected = false;
			
			int start  = 0;
			int end = 0;
			if(addNeighbors(c)) connected=true;
			
			while(!connected && watchdog > 0)
			{
				watchdog--;
				
				end = neighbors.size;
				if(start == end) return false;
				
				for(int i = start;i<end;i++)
				{
					if(addNeighbors(neighbors.get(i))) connected=true;
				}
				start = end;
			}
			
			if(connected)
				for(SBBubble n : neighbors)
				{
					n.connected=true;
				}
			return connected;
		}
		else
		{
			return true;
		}
	}


	
	/**
	 * Depth-first variant of the anchor search; it uses toRemove as its list of bubbles already
	 * tried.
	 */
	public boolean checkIfConnectedToMineStack(SBBubble c) 
	{
		if(!c.connected)
		{
			if
			(
					c.btype == SBType.Mine 
					||  c.btype == SBType.Engine
					||  c.btype == SBType.Arena
					
					) 
			{
				c.connected = true;
				return true;
			}
			else
			{
				Array<JointEdge> a = (c.body.getJointList());
				int count=c.body.getJointList().size;
				
				for (int i=0;i<count;i++)
		      	{
		      		JointEdge e = a.get(i);
		      		SBPUData d1 = (SBPUData)e.other.getUserData();
		      		if(d1!=null && d1.object instanceof SBBubble)
		      		{
		      			SBBubble t = (SBBubble) d1.object;
		      			if(toRemove.contains(t,false)&& t!=c) continue;
		      			if(t.btype == SBType.Mine 
		      				||  t.btype == SBType.Engine
		      				||  t.btype == SBType.Arena
		      				||	t.connected 
		      				) 
		      			{
		      				c.connected = true;
		      				return true;
		      			}
		      			else
		      			{
		      				toRemove.add(c);
		      				if(checkIfConnectedToMine(t))
		      				{
		      					c.connected = true;
		      					return true;
		      				}
		      			}
	                }
		    	}
			}
			
			return false;
		}
		else
		{
			return true;
		}
	}


	
	/**
	 * Puts a removed bubble back: act(1000) runs out its removal actions, then it returns to the
	 * level group, gets a body and joints when it has none and scales back to full size.
	 */
	public void restoreBubble(SBBubble b) 
	{
		if(b!=null)
		{
			
			b.act(1000);
			b.remove();
			grLevel.addActor(b);
			if(b.body == null)
			{
				addPhysicsToBubble(b);
			}
			b.addAction(Actions.sequence(Actions.scaleTo(1,1, 15, Interpolation.bounce)));
			if(!bubbles.contains(b,false))
				bubbles.add(b);
		}
	}


	
	// animType: 0 - shrink with stars, 1 - shrink and fall as rubbish, 2 - remove keeping current actions
	public void removeBubble(SBBubble b, int animType, int lag, int points, int speed) 
	{
		// Bubbles without a body, arena bubbles and the lines are left alone.
		if( b.body != null && b.btype != SBType.Arena && !(b.btype==SBType.NeonLine || b.btype==SBType.WarningLine)
				
				)
		{
			
			// Type 2 keeps running actions, such as a question effect, and just adds the removal.
			if(animType!=2) b.clearActions();
			
			// The body goes first so preSolve and the neighbour checks stop seeing the bubble at
			// once.
			MaPhys.destroyBody(b.body);
			b.body = null;
			//Undo
			saveForUndo (b,false);
			
			switch (animType)				
			{
				case 0:
				{
					b.addAction(Actions.sequence(Actions.delay(lag),Actions.scaleTo(0,0, speed, Interpolation.bounce),Actions.removeActor(),RemoveBubble.theAction(b,this)));
					animateStars(b, speed, lag);
				}
				break;
				case 1:
				{
					b.addAction(Actions.sequence(Actions.delay(lag),Actions.scaleTo(0,0, speed+10, Interpolation.bounce)));
					b.addAction(Actions.sequence(Actions.delay(lag),Actions.moveBy(0, -100, speed+10),Actions.removeActor(),RemoveBubble.theAction(b,this)));
					animateRubbish(b, speed, lag);
				}
				break;
				case 2:
				{
					b.addAction(Actions.sequence(Actions.delay(lag),Actions.removeActor()));
					animateStars(b, speed, lag);
				}
				break;
				default:
					break;
			}
			
			earnedPoints+=points;
			earnedCount++;
			
			if(state.episode==10)
			{
			// in episode 10 an attachment of type 2 turns the bubble into a laser
				if(b.btype == SBType.Star)
				{
					earnedPoints+=300;
					if(!state.finished)
					{
						state.stars++;
						
						if(state.stars>3) 
						{
							state.collectedStars++;
							state.stars=3;
						}
						recalculateStars();
					}
						
				}
					
				SBAttached a = findAttached(b);
				if(a!=null && a.type == 2)
				{
					a.addAction(Actions.sequence(Actions.delay(lag),Actions.scaleTo(2,2, speed+10)));
					a.addAction(Actions.sequence(Actions.delay(lag),Actions.alpha(0,speed+50)));
					a.addAction(Actions.sequence(Actions.delay(lag),ActionPlaySound.theAction("laser.ogg",1.F),Actions.scaleTo(6,1, speed+50),Actions.removeActor()));
					attachable.removeValue(a, false);
					b.btype= SBType.LaserSmallH;
					executeLaser(b);
					wasLaser=true;
				}
			}
			
			// Normal mode: an attached star flies off, pays 100 and counts as collected.
			if(!challengemode && state.episode!=-3)
			{
				SBAttached a = findAttached(b);
				if(a!=null)
				{
					a.addAction(Actions.sequence(Actions.delay(lag),Actions.scaleTo(2,2, speed+10)));
					a.addAction(Actions.sequence(Actions.delay(lag),Actions.alpha(0,speed+50)));
					a.addAction(Actions.sequence(Actions.delay(lag),ActionPlaySound.theAction("star.ogg",0.3F),Actions.moveBy(0, -100, speed+50),Actions.removeActor()));
				}
				if(a instanceof SBStar)
				{
					earnedPoints+=100;
					removeStar((SBStar)a,false);
					if(!state.finished)state.collectedStars++;
				}
			}
			else
			{
				// Challenge and arena: spiders, stars and cosmonauts on the bubble are removed; a
				// star pays 300 and raises the star count.
				SBAttached a = findAttached(b);
				if(a!=null)
				{
					a.addAction(Actions.sequence(Actions.delay(lag),Actions.scaleTo(2,2, speed+10)));
					a.addAction(Actions.sequence(Actions.delay(lag),Actions.alpha(0,speed+50)));
					a.addAction(Actions.sequence(Actions.delay(lag),ActionPlaySound.theAction("killbug.ogg",0.3F),Actions.moveBy(0, -100, speed+50),Actions.removeActor()));
					if(a instanceof SBSpider)
					{
						spiders.removeValue( (SBSpider)a, false);
					}
					else if(a instanceof SBStar)
					{
						earnedPoints+=300;
						removeStar((SBStar)a,false);
						if(!state.finished)
						{
							state.stars++;
							if(state.stars>3) 
							{
								state.collectedStars++;
								state.stars=3;
							}
							recalculateStars();
						}
					}
					else if(a instanceof SBCosmonaut)
					{
						cosmonauts.removeValue( (SBCosmonaut)a, false);
						removeCosmonautSound((SBCosmonaut)a, cosmonauts.size==0);
					}
				}
			}
		}
	}


	
	/**
	 * Star drifts, turns and fades out; with lessen it also costs one star and refreshes the
	 * header.
	 */
	public void removeStar(SBStar a, boolean lessen)
	{
		a.addAction(
				Actions.sequence(
						Actions.delay(0),
						Actions.visible(true),
						Actions.moveBy((float)Math.random()*80-40, (float)Math.random()*80-40, 56), 
						Actions.removeActor()
						)
						);
		a.addAction(Actions.sequence(Actions.delay(0),Actions.alpha(0,50)));
		a.addAction(Actions.sequence(Actions.delay(0),Actions.rotateBy((float)Math.random()*40-80, 50)));
		stars.removeValue(a, false);
		
		if(lessen)
		{
			App.playSound("bad.ogg",0.3F);
			state.stars--;
			recalculateAll();
		}
	}


	
	/**
	 * Plays a rescue sound chosen by the attachment's name, louder for the last one; only one per
	 * frame.
	 */
	public void removeCosmonautSound(SBCosmonaut a, boolean loud) {
		if(!removeCosmonautSounded)
		{
			String s;
			if(a.getName().startsWith("cosmonaut1") ) 
			{
				s="s1.ogg";
				if(Math.random()>0.5) s="s2.ogg";
			}
			else if(a.getName().startsWith("santa1") ) 
			{
				s="s6.ogg";
			}
			else if(a.getName().startsWith("santa2") ) 
			{
				s="s5.ogg";
			}
			else 
			{
				s="s3.ogg";
				if(Math.random()>0.5) s="s4.ogg";
			}

			if(loud) App.playSound(s,0.9F);
			else App.playSound(s,0.5F);
			removeCosmonautSounded=true;
		}
	}


	
	/**
	 * First attachment on bubble c, searched in the order cosmonauts, spiders, attachables, stars;
	 * null when none.
	 */
	public SBAttached findAttached(SBBubble c) 
	{
		if(cosmonauts.size>0)
		{
			for (int i=0;i<cosmonauts.size;i++)
			{
				SBCosmonaut a = cosmonauts.get(i);
				if(a.attachedto==c)
				{
					return a;
				}
			}
		}
		if(spiders.size>0)
		{
			for (int i=0;i<spiders.size;i++)
			{
				SBSpider a = spiders.get(i);
				if(a.attachedto==c)
				{
					return a;
				}
			}
		}
		if(attachable.size>0)
		{
			for (int i=0;i<attachable.size;i++)
			{
				SBAttached a = attachable.get(i);
				if(a.attachedto==c)
				{
					return a;
				}
			}
		}
		if(stars.size>0)
		{
			for (int i=0;i<stars.size;i++)
			{
				SBStar a = stars.get(i);
				if(a.attachedto==c)
				{
					return a;
				}
			}
		}
		
		return null;
	}


	
	/**
	 * Bursts 6 coloured particles from b after lag: pixels in episodes 8 and 10, stars elsewhere.
	 * Each particle lasts a little longer than the one before.
	 */
	public void animateStars(SBBubble b, int speed, int lag) {
		lag += 5;
		for(int i = 0; i < 6; i++) {
			speed += i*2;
			SBBubble e;
			if(state.episode==8) {
				e = (SBBubble) addElement(grLevel, getPoolBubble(), "whitepixel", (int)(b.getX()+b.getWidth()/4), (int)(b.getY()+b.getHeight()/4), false);
			} else if(state.episode==10)  {
				e = (SBBubble) addElement(grLevel, getPoolBubble(), "whitepixel2", (int)(b.getX()+b.getWidth()/4), (int)(b.getY()+b.getHeight()/4), false);
				
			} else {
				e = (SBBubble) addElement(grLevel, getPoolBubble(), "whitestar", (int)(b.getX()+b.getWidth()/2), (int)(b.getY()+b.getHeight()/2), false);
			}
			
			if(poz>=bpool.length) poz=0;
			e.setVisible(false);
			e.setColor(BubbleHelper.getTypeColor(b.btype, state.episode));
			
			if(state.episode !=8) 
				e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy((float)Math.random()*80-40, (float)Math.random()*80-40, speed+6), Actions.removeActor()));
			else 
				e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy((float)Math.random()*180-90, (float)Math.random()*180-90, speed+6), Actions.removeActor()));
			
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(0,speed)));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.rotateBy((float)Math.random()*40-80, speed)));
		}
	}


	
	/**
	 * Returns the next slot of the effect pool, creating it on first use; the index wraps after
	 * 300.
	 */
	public SBBubble getPoolBubble() {
		poz++;
		if(poz>=300) poz=0;
		if(bpool[poz]==null)bpool[poz] = new SBBubble();
		bpool[poz].reset();
		return bpool[poz];
	}


	
	
	public SBBubble getPoolBubble2() {
		poz2++;
		if(poz2>=300) poz2=0;
		if(bpool2[poz2]==null)bpool2[poz2] = new SBBubble();
		bpool2[poz2].reset();
		return bpool2[poz2];
	}


	/**
	 * Bursts 12 star particles from a big end-panel star into its parent group.
	 */
	public void animateStarRubbish(MaImage b, int speed, int lag) {
		float dist = 100;
		lag += 5;
		for(int i = 0; i < 12; i++) {
			speed += i*2;
			SBBubble e = (SBBubble) addElement(b.getParent(), getPoolBubble2(), "star2", (int)(b.getX()+b.getWidth()/2), (int)(b.getY()+b.getHeight()/2), false);
			e.setVisible(false);
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy((float)Math.random()*dist*2-dist, (float)Math.random()*dist*2-dist, speed), Actions.removeActor()));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(0,speed)));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.rotateBy((float)Math.random()*80-40, speed)));
		}
	}


	
	/**
	 * Bursts 6 coloured debris images, path0 to path5, that fall about 100 as they fade.
	 */
	public void animateRubbish(SBBubble b, int speed, int lag) {
		lag += 5;
		for(int i = 0; i < 6; i++) {
			speed += i*2;
			SBBubble e = (SBBubble) addElement(grLevel, getPoolBubble(), "path"+(int)(Math.random()*5+0.5), (int)(b.getX()+b.getWidth()/2), (int)(b.getY()+b.getHeight()/2), false);
			e.setColor(BubbleHelper.getTypeColor(b.btype,state.episode));
			e.setVisible(false);
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy((float)Math.random()*80-40, (float)Math.random()*80-40-100, speed), Actions.removeActor()));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(0,speed)));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.rotateBy((float)Math.random()*80-40, speed)));

		}
	}


	
	/**
	 * Flood fill: adds every same-type neighbour of b to toRemove and recurses from it; toRemove
	 * doubles as the visited set.
	 */
	public void findToRemove(SBBubble b, SBType t) {
		for(int j = 0; j < bubbles.size; j++) {
			SBBubble c = bubbles.get(j);
			if(!toRemove.contains(c, false))
				if(isNeighbour(b,c))
					if(isTheSameType(c.btype,t, false)) {
						toRemove.add(c);
						findToRemove(c,t);
					}
		}
	}


	
	public boolean isTheSameType(SBType a, SBType b, boolean withRainbow) {
		
		// laser lines never match anything
		if(b==SBType.NeonLine || b==SBType.WarningLine)
			return false;
		
		if(a==SBType.NeonLine || a==SBType.WarningLine)
			return false;
		
		// question bubbles never match anything, not even themselves!
		if(a==SBType.Question || b==SBType.Question)
			return false;
	
		boolean rv=false;
		// Ring bubbles match the colour they share with the other type before plain equality is
		// checked.
		if(a.isRingTheSameColor(b) || b.isRingTheSameColor(a)) {
			rv = true;
		} else
		if(!withRainbow)
			rv = (a==b);
		else
			rv = (a==b) || (a!=SBType.Mine && b==SBType.Rainbow) || (b!=SBType.Mine && a==SBType.Rainbow);
			
		return rv;
	}


	/**
	 * Touching means centre distance below 0.6 of the summed widths; for two 60-wide bubbles,
	 * under 72. c must have a body and neither may be a line.
	 */
	public boolean isNeighbour(SBBubble b, SBBubble c) {
		return b.btype!=SBType.NeonLine && b.btype!=SBType.WarningLine
				&& c.btype!=SBType.NeonLine && c.btype!=SBType.WarningLine
				&& c!=b && c.body!=null && c.dstc(b)<0.6f*(b.getWidth()+c.getWidth());
	}


	
	public boolean isNeighbour(SBBubble b, SBBubble c, float value) {
		return b!=null && c!=null && b.btype!=SBType.NeonLine && b.btype!=SBType.WarningLine
				&& c.btype!=SBType.NeonLine && c.btype!=SBType.WarningLine
				&& b!=null && c!= null && c!=b && c.body!=null && c.dstc(b)<value*(b.getWidth()+c.getWidth());
	}


	
	/**
	 * Reach of the atom: 1.4 of the summed widths, 168 for two 60-wide bubbles.
	 */
	public boolean isFarNeighbour(SBBubble b, SBBubble c) {
		return b.btype!=SBType.NeonLine && b.btype!=SBType.WarningLine
				&& c.btype!=SBType.NeonLine && c.btype!=SBType.WarningLine
				&& c!=b && c.body!=null && c.dstc(b)<1.4f*(b.getWidth()+c.getWidth());
	}


	/**
	 * true when b2 has a neighbour of type t other than b1.
	 */
	public boolean checkIfHasAnotherNeighbour(SBBubble b1, SBBubble b2, SBType t) {

		boolean rv = false;
		
		for(int j = 0; j < bubbles.size; j++) {
			SBBubble c = bubbles.get(j);
			if(b1!=c)
				if(isNeighbour(b2,c))
					if(isTheSameType(c.btype,t, false)) {
						rv=true;
						break;
					}
		}
		return rv;
	}


	
	
	/**
	 * Owned level of a power-up or slot, stored with a checksum. Defaults: the empty slot and the
	 * bubble power-up are 1, the rocket and rainbow power-ups are 1 when the ads cache check
	 * passes, and everything else is 0.
	 */
	public int loadLockValue(String parent) {
		int p = 0;
		
		if(parent.equals("level")) p= 1; else
		if(parent.equals("pububble")) p= 1; 
		else
		if(parent.equals("purocket") && ap.checkCacheAdsStatus()) p= 1; 
		else
		if(parent.equals("purain") && ap.checkCacheAdsStatus()) p= 1; 

		p = ap.loadIntWithSum(parent,p);
		
		return p;
	}


	
	/**
	 * Post-processes an SVG screen. "_inputcode" images become text fields, "-lock" images are
	 * hidden once the named power-up is owned, a "Help" text is removed, and the slot placeholders
	 * get their first texts.
	 */
	@Override
	public void afterLoading(Group gr) {
		
			for(Actor a : gr.getChildren()) {
				if(a instanceof MaInImage) {
					
					MaInImage i = (MaInImage)a;
	
					if(i.title.equals("_inputcode"))
					{
					// Creating a TextField  
					TextField.TextFieldStyle s = new TextField.TextFieldStyle(font, 
							new Color(1,1,1,1), 
							new TextureRegionDrawable(getRegion("redtape")), 
							new TextureRegionDrawable(getRegion("upgradeback")), 
							new TextureRegionDrawable(getRegion("field")));
					
					final TextField textfield = new TextField("", s);  
					
					textfield.setX(i.getX());
					textfield.setY(i.getY());
					textfield.setWidth(i.getWidth());
					textfield.setHeight(i.getHeight());
					
					gr.addActor(textfield);
					
					textfield.setTextFieldListener(new TextField.TextFieldListener() {
						
						@Override
						public void keyTyped(TextField arg0, char arg1) {
							if(arg1 == '\n') {
								
								arg0.remove();
								drawStore();
								ap.order(":Checking the code");
								
								// On Enter the code is sent through the app, and the loop waits
								// until the answer changes from "empty".
								ap.order(">http://bubblecodes.example/fix2.php?code="+arg0.getText());
								
								// wait for the server answer
					            String s = "empty";
					            while(s.equals("empty")) { s = ap.getSAnswer(); }
					            if(s.equals("nope")) {
					            	ap.order(":Code already used or wrong.");
					            	return;
					            }
					            
					            // The answer is "stars|check"; it is accepted when the first two
					            // check characters are each one higher than the first two
					            // characters typed.
					            String t[] = s.split("\\|");
								if(t.length>1)
								if(t[1].length()>1) {
					
									char c1 = t[1].charAt(0);
									char c2 = t[1].charAt(1);
									char t1 = arg0.getText().charAt(0);
									char t2 = arg0.getText().charAt(1);
									
									if(c1==t1+1 && c2==t2+1) {
										ap.order(":Code correct. Adding "+t[0]+" stars.");
										
										goldstars += Integer.valueOf(t[0]);
										starsSave();
										drawStore();
									} else {
										ap.order(":Code incorrect.");
									}
								}
							}
						}
					});  

					} else if(i.title.endsWith("-lock")) {
						
						// For example "_purocket-lock" gives "purocket".
						int p = loadLockValue(i.title.substring(0, i.title.length()-5).substring(1));
						if(p>0) {
							i.setVisible(false);
						}
					
					} else if(i.title.equals("_slot0image") || i.title.equals("_slot1image") || i.title.equals("_slot2image")) {
					}
				}
				else 
				if(a instanceof MaInText)
				{
					MaInText i = (MaInText)a;
					String s = "" + i.label.getText();
	
					if(s.equals("Help")) {
						if(ap.checkCacheAdsStatus()) {	
						} else {
							i.setVisible(false);
						}
						
						i.remove();
					} else if(s.equals("_slotdesc")) {
						i.setText("Empty slot");
					} else if(s.equals("_price")) {
						i.setText(" ");
					}
					
				}

			}
	}


	
	/**
	 * Uses one of at most 3 skips, kept in preferences, to open the next level: the next level and
	 * this one are stored with 0 stars, this one is flagged as skipped, and the next level starts.
	 * Not allowed on an episode's last level or when the next level is already open.
	 */
	public void doSkipLevel() {
		Preferences pr ;
		
		if(challengemode)
			 pr = Gdx.app.getPreferences("sb-progress-challenge");
		else pr = Gdx.app.getPreferences("sb-progress");
		
		int starsNext = pr.getInteger("e"+state.episode+"l"+(state.level+1),-1);
			
		if(lastLevelOfEpisode(state.episode,state.level)) {
			
			ap.order(":Last level. Select next episode.");
			
		} else
		if(starsNext==-1) {
			
			Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
			int skips = p.getInteger("skips", 3);
			if(skips<=0) {
				ap.order(":No more skips. Solve previously skipped levels first!");
			} else {
				skips --;
				
				p.putInteger("skips",skips);
				p.flush();
				
				ap.order(":Level skipped! Skips left: "+skips);
			
				// giving stars to next level so its also like it was unlocked
				pr.putInteger("e"+state.episode+"l"+(state.level+1),0);
				pr.putInteger("e"+state.episode+"l"+(state.level),0);
				pr.putBoolean("skipped-e"+state.episode+"l"+(state.level),true);
				pr.flush();
				
				state.level++;
				drawLevel(true);
			}
		
		}
	}


	
	
	/** Check if bubble is inside a Field */
	public boolean isInsideField(SBBubble b) {
		boolean is=false;
		for(MaImage field: fields) {
			if(	b.getX()+b.getWidth()/2>field.getX() &&
				b.getX()+b.getWidth()/2<field.getX()+field.getWidth() &&
				b.getY()+b.getHeight()/2>field.getY() &&
				b.getY()+b.getHeight()/2<field.getY()+field.getHeight()) {
				is = true;
				break;
			}
		}
		return is;
	}


	
	/**
	 * Rebuilds helperSize dots in the level group, removing the previous ones.
	 */
	public void addTouchLines() {
		for(int i = 0 ; i < helperSize; i++) {
			if(helperLine[i]!=null) helperLine[i].remove();
			helperLine[i] = addElement(grLevel, new MaImage(), "field", 0,0,true);
			helperLine[i].setWidth(20);
			helperLine[i].setHeight(20);
			helperLine[i].setOriginCenter();
		}
	}


	/**
	 * While aiming: updates the aim, the ball and the shooter, then traces helperSize dots from
	 * the ball centre in 40-unit steps along the aim. Magnets bend each step by 3.5 times 1000 (or
	 * -200 when repelling) over the squared distance, and the path mirrors at x 30 and 770. Dots
	 * fade and shrink along the line, and one dot, moving every 4 frames, is enlarged.
	 */
	public void drawTouchLine() {
		
		if(first!=null) {
			touch.set(Gdx.input.getX(), Gdx.input.getY());
			stage.screenToStageCoordinates(touch);

			float angle = calculateAngle();
			
			// shooter bubble position 
			updateFirstBallPosition(angle);

			moveShooter(angle);
			
			helperVector.set(40,40);
			helperVector.setAngle(angle);
			ballspeed.set(first.getX()+first.getWidth()/2, first.getY()+first.getHeight()/2);
			for(int i = 0; i < helperSize; i++) {
				
				boolean wasFirst = false;
				helperVectorBis.set(ballspeed.x, ballspeed.y);
				
				// bend the aiming line by the magnetic fields
				for(SBBubble b : magnetics) {
					if(b.type<2 && b.body!=null && state.noMagneticsForRound==false) {
						float multi = 1;
						
						if(b.type==1) multi = -1; 
							
						helperVectorTris.set(b.getX()+b.getWidth()/2,b.getY()+b.getHeight()/2);
						helperVectorTris.sub(helperVectorBis);
						if(!wasFirst) {
								float force;
								
								if(multi<0) multi = -200; else  // standard power of repel fields
								multi = 1000;                  // standard power of attract fields
								
								force = 3.5f*multi / b.dst(helperVectorBis) / b.dst(helperVectorBis);
								if(challengemode) force /= magnetics.size;
								else force = (force/magnetics.size + force)/2;
							
								helperVectorTris.scl(force);
								
								ballspeed.add(helperVectorTris);
								helperVector.add(helperVectorTris);
						}
					}
				}
				
				helperLine[i].clearActions();
				
				float izi = (float)(helperSize-i+1)/helperSize;
				helperLine[i].getColor().a = 0.3f + 0.7f*izi;
				helperLine[i].region = first.region;
				helperLine[i].setPosition(ballspeed.x,ballspeed.y);
				ballspeed.add(helperVector);
				
				// bounce off the side walls
				if(ballspeed.x<30) {
					// Mirror at the wall: a point at x 20 becomes 40 and the step turns around.
					ballspeed.x = 30+(30-ballspeed.x);
					helperVector.x = -helperVector.x;
				}
				if(ballspeed.x>770) {
					ballspeed.x = 770-(ballspeed.x-770);
					helperVector.x = -helperVector.x;
				}

			
				if(frame/4%helperSize == i) {
					helperLine[i].setScale(1.2f,1.2f);
				} else {
					helperLine[i].setScale(0.7f+0.3f*izi,0.7f+0.3f*izi);
				}
			}
		}
	}


    /**
     * Input and shot resolution, run each frame before drawing. It tracks a stuck shot, bounces
     * the ball in the arena, fades tutorial texts, dispatches taps on actors, aims and fires,
     * scrolls the episode list, resolves a shot flagged by preSolve, removes a lost shot, and runs
     * removals and UFO actions queued during the physics step.
     */
    public void touch()
    {
        // Set by any tap that a screen handled, so the same press does not also scroll the episode
        // list.
        touched=false;

        // count frames in which the shot ball hardly moves vertically
        if (first!=null && first.body!=null && first.body.getLinearVelocity().y<0.1f && first.body.getLinearVelocity().y>-0.1f) countStopped++;
        else countStopped=0;

        // arena: the ball bounces off every edge of the screen
        if (state.episode==-3 && first!=null && first.body!=null)
        {
            // The arena has no walls, so the ball is turned back at every screen edge here.
            if (first.getY()>1280f-first.getHeight() && first.body.getLinearVelocity().y>0f)
                first.body.setLinearVelocity(first.body.getLinearVelocity().x, -first.body.getLinearVelocity().y);
            if (first.getY()<0f && first.body.getLinearVelocity().y<0f)
                first.body.setLinearVelocity(first.body.getLinearVelocity().x, -first.body.getLinearVelocity().y);
            if (first.getX()>800f-first.getWidth() && first.body.getLinearVelocity().x>0f)
                first.body.setLinearVelocity(-first.body.getLinearVelocity().x, first.body.getLinearVelocity().y);
            if (first.getX()<0f && first.body.getLinearVelocity().x<0f)
                first.body.setLinearVelocity(-first.body.getLinearVelocity().x, first.body.getLinearVelocity().y);
        }

        if (Gdx.input.justTouched())
        {
            // tutorial texts fade out one after another
            if (state.started)
            {
                // Each tap after the start fades out the current tutorial text and fades in the
                // next.
                if (hand!=null) hand.addAction(Actions.sequence(Actions.alpha(0f,40f),Actions.removeActor()));
                if (t1!=null)
                {
                    t1.addAction(Actions.sequence(Actions.alpha(0f,40f),Actions.removeActor()));
                    if (t2!=null) t2.addAction(Actions.alpha(1f,40f));
                    t1=null;
                }
                else if (t2!=null)
                {
                    t2.addAction(Actions.sequence(Actions.alpha(0f,40f),Actions.removeActor()));
                    if (t3!=null) t3.addAction(Actions.alpha(1f,40f));
                    t2=null;
                }
                else if (t3!=null)
                {
                    t3.addAction(Actions.sequence(Actions.alpha(0f,40f),Actions.removeActor()));
                    t3=null;
                }
            }

            touch.set(Gdx.input.getX(),Gdx.input.getY());
            stage.screenToStageCoordinates(touch);
            // Actor under the finger, hidden ones skipped.
            Actor a=stage.hit(touch.x,touch.y,true);
            if (a!=null)
            {
                App.playSound("pong.ogg");
                for(int i=0;i<powerupsTypes.size;i++)
                {
                    if (a==powerupsTypes.get(i)) hitPowerUp(i);
                }

                if (a instanceof MaInImage)
                {
                    // SVG buttons route to execute with their click name; continuous buttons are
                    // left out.
                    if (!((MaInImage)a).continuousButton) execute((MaInImage)a,((MaInImage)a).click,0);
                }
                else if (a==ebrik) openBrick();
                else if (a==emini) openMini();
                else if (a==logo)
                {
                    drawSelectEpisode();
                    touched=true;
                }
                else if (a==echallenge)
                {
                    // The challenge card toggles challenge mode and redraws the episode list.
                    challengemode=!challengemode;
                    animateClicking(echallenge);
                    drawSelectEpisode();
                    touched=true;
                }
                else if (a==earcade)
                {
                    if (challengemode)
                    {
                        challengemode=!challengemode;
                        animateClicking(earcade);
                        drawSelectEpisode();
                        touched=true;
                    }
                    else
                    {
                        state.episode=-5;
                        drawSelectLevel();
                    }
                }
                else if (a==startLevel)
                {
                    // Play closes the start panel and allows the first shot.
                    if (t1!=null) t1.addAction(Actions.alpha(1f,40f));
                    removeLevelMenu();
                    state.mayShoot=true;
                    state.started=true;
                    touched=true;
                }
                else if (a==selectPowerUp[0] || a==selectPowerUp[1] || a==selectPowerUp[2])
                {
                    drawPowerUpsScreen(false);
                    setCurrentSlot(0);
                    touched=true;
                }
                else if (a==video)
                {
                    ap.openUrl(videoUrl);
                    stage.touchUp(0,0,1,1);
                    stage.touchUp(0,0,0,0);
                }
                else if (a==yes) responseToAskDialog(true);
                else if (a==no) responseToAskDialog(false);
                else if (a==goldstar)
                {
                    drawStore();
                    touched=true;
                }
                else if (a==rateResult)
                {
                    ap.openUrl(App.getMarketUrlStart()+"ixbevik.spacebubbles");
                    stage.touchUp(0,0,1,1);
                    stage.touchUp(0,0,0,0);
                }
                else if (a==shareResult)
                {
                    ap.order("@|Space Bubble Shooter|"+ap.gl("I've just finished ")+getLevelName()+"-"
                            +SBHelper.getEpisodeLetter(state.episode)
                            +ap.gl(" level in Space Bubble Shooter for #android with ")+state.points
                            +ap.gl(" points and ")+state.stars+ap.gl(" stars."));
                    touched=true;
                }
                else if (a==next)
                {
                    page++;
                    drawSelectLevel();
                }
                else if (a==prev)
                {
                    page--;
                    drawSelectLevel();
                }
                else if (a==skipLevel) doSkipLevel();
                else if (a==nextLevel)
                {
                    removeLevelMenu();
                    // The random episode keeps the level number and draws a new seed instead.
                    if (state.episode==-4) resetSeed();
                    else state.level++;

                    // Past the last regular level of episodes 1..24, levels 51..55 carry on as
                    // extreme levels; otherwise the next episode starts at level 1. For example
                    // episode 1 level 25 leads to episode 2 level 1.
                    if (state.level>getOfLevels(state.episode) && state.episode<25 && state.episode>0)
                    {
                        if (state.level>50 && state.level<=55) drawLevel(true);
                        else
                        {
                            state.level=1;
                            state.episode++;
                            drawLevel(true);
                        }
                    }
                    else if (state.level>getOfLevels(state.episode))
                    {
                        ap.order(":"+ap.gl("More levels soon!"));
                        drawSelectEpisode();
                    }
                    else if (state.episode<=10) drawLevel(true);
                    else
                    {
                        ap.order(":"+ap.gl("More levels soon!"));
                        drawSelectEpisode();
                    }
                    touched=true;
                }
                else if (a==planet)
                {
                    // Tapping the planet swaps the ready ball with the waiting one.
                    switchNexts();
                    touched=true;
                }
                else if (a==restartLevel || (a==bReplay && round.equals("game")))
                {
                    ap.order("ads:interstitial:show");
                    removeLevelMenu();
                    // In the random episode replay asks whether to build a new level.
                    if (a==bReplay && state.episode==-4)
                    {
                        askDialogType="replay";
                        drawAskDialog("Randomize new level?",5,true);
                    }
                    else drawLevel(true);
                    touched=true;
                }
                else if (a==bReplay && round.equals("selectlevel"))
                {
                    removeLevelMenu();
                    drawSelectEpisode();
                    touched=true;
                }
                else if (a==bReplay)
                {
                    ap.order("ads:interstitial:show");
                    removeLevelMenu();
                    drawMainScreen();
                    touched=true;
                }
                else if (a==bExit)
                {
                    removeLevelMenu();
                    back();
                    touched=true;
                }
                else if (a==backToSelectLevel)
                {
                    ap.order("ads:interstitial:show");
                    removeLevelMenu();
                    drawSelectLevel();
                    touched=true;
                }
                else if (a==optionsButton)
                {
                    optionsButton.clearActions();
                    if (areOptionsShown()) optionsButton.addAction(Actions.rotateBy(90f,50f));
                    else optionsButton.addAction(Actions.rotateBy(-90f,50f));
                    toggleOptions();
                    touched=true;
                }
                else if (a==bSoundOn)
                {
                    // The sound and music icons store the opposite setting and reload the
                    // preferences.
                    Preferences p=Gdx.app.getPreferences(App.prefix+"pref");
                    p.putBoolean("soundOn",false);
                    p.flush();
                    ap.reloadDefaultPrefs();
                    toggleMusicSoundButton();
                    touched=true;
                }
                else if (a==bSoundOff)
                {
                    Preferences p=Gdx.app.getPreferences(App.prefix+"pref");
                    p.putBoolean("soundOn",true);
                    p.flush();
                    ap.reloadDefaultPrefs();
                    toggleMusicSoundButton();
                    touched=true;
                }
                else if (a==bMusicOn)
                {
                    Preferences p=Gdx.app.getPreferences(App.prefix+"pref");
                    p.putBoolean("musicOn",false);
                    p.flush();
                    ap.reloadDefaultPrefs();
                    toggleMusicSoundButton();
                    touched=true;
                }
                else if (a==bMusicOff)
                {
                    Preferences p=Gdx.app.getPreferences(App.prefix+"pref");
                    p.putBoolean("musicOn",true);
                    p.flush();
                    ap.reloadDefaultPrefs();
                    toggleMusicSoundButton();
                    touched=true;
                }

                // Menu and option buttons are checked on every tap, after the cases above.
                if (buttons!=null)
                {
                    for(MaButton b: buttons)
                    {
                        if (a==b)
                        {
                            hitButton(b);
                            touched=true;
                        }
                    }
                }
                if (optionbuttons!=null)
                {
                    for(MaOption b: optionbuttons)
                    {
                        if (a==b)
                        {
                            hitOption(b);
                            ap.reloadDefaultPrefs();
                            touched=true;
                        }
                    }
                }
            }
            else if (!shotHit)
            {
                // A tap while the ball is ready arms the shot; aiming goes on while the finger
                // stays down and release fires.
                if (state.mayShoot && first!=null && first.body==null && first.getActions().size==0) touchToShoot=true;
                else if (first!=null && first.body!=null && countStopped>15)
                {
                    // the shot ball got stuck, remove it and give the next one
                    MaPhys.destroyBody(first.body);
                    // The stuck ball is faded out and the next balls drawn.
                    removeSimple(first);
                    drawNextBalls();
                    findLooseAndRemove(0,0);
                }
            }
        }

        // While held, the aiming line follows the finger.
        if (Gdx.input.isTouched() && touchToShoot) drawTouchLine();
        if (!Gdx.input.isTouched() && touchToShoot)
        {
            // Release fires toward where the finger was lifted.
            touch.set(Gdx.input.getX(),Gdx.input.getY());
            stage.screenToStageCoordinates(touch);
            touchToShoot=false;
            doShoot();
        }

        if (Gdx.input.isTouched() && !touched)
        {
            // dragging scrolls the episode list
            if (round.equals("selectepisode"))
            {
                touch.set(Gdx.input.getX(),Gdx.input.getY());
                stage.screenToStageCoordinates(touch);
                // Dragging moves grLevel with the finger: 0 to -2550 in normal mode, 0 to -100 in
                // challenge mode.
                if (oldtouch.x!=-10000f)
                {
                    grLevel.setX(grLevel.getX()+(touch.x-oldtouch.x));
                    if (challengemode)
                    {
                        if (grLevel.getX()<-100f) grLevel.setX(-100f);
                        else if (grLevel.getX()>0f) grLevel.setX(0f);
                    }
                    else if (grLevel.getX()<-2550f) grLevel.setX(-2550f);
                    else if (grLevel.getX()>0f) grLevel.setX(0f);
                }
                oldtouch.set(touch.x,touch.y);
                // A press starts a 60-frame tap window at its start point.
                if (Gdx.input.justTouched())
                {
                    veryoldtouch.set(touch.x,touch.y);
                    oldframe=frame+60L;
                }
            }
            else if (veryoldtouch.x!=-10000f) veryoldtouch.x=-10000f;
        }
        else if (oldtouch.x!=-10000f)
        {
            // a short tap without much dragging selects an episode
            if (round.equals("selectepisode") && veryoldtouch.x!=-1000f && oldframe>frame
                    && veryoldtouch.dst(touch)>-50f && veryoldtouch.dst(touch)<50f)
            {
                // A release within the window and within 50 units of the press selects the card
                // under the finger.
                touch.set(Gdx.input.getX(),Gdx.input.getY());
                stage.screenToStageCoordinates(touch);
                Actor a=stage.hit(touch.x,touch.y,true);
                if (a!=null)
                {
                    App.playSound("pong.ogg");
                    page=0;
                    if (a==e1) { state.episode=1; drawSelectLevel(); }
                    else if (a==e2) { state.episode=2; drawSelectLevel(); }
                    else if (a==e3) { state.episode=3; drawSelectLevel(); }
                    else if (a==e4) { state.episode=4; drawSelectLevel(); }
                    else if (a==e5) { state.episode=5; drawSelectLevel(); }
                    else if (a==e6) { state.episode=6; drawSelectLevel(); }
                    else if (a==e7) { state.episode=7; drawSelectLevel(); }
                    else if (a==e8) { state.episode=8; drawSelectLevel(); }
                    else if (a==e9) { state.episode=9; drawSelectLevel(); }
                    else if (a==e10) { state.episode=10; drawSelectLevel(); }
                    else if (a==e0) { state.episode=0; drawSelectLevel(); }
                    else if (a==em1) { state.episode=-1; drawSelectLevel(); }
                    else if (a==em2) { state.episode=-2; drawSelectLevel(); }
                    else if (a==earena) { state.episode=-3; drawSelectLevel(); }
                    else if (a==erandom) { state.episode=-4; drawSelectLevel(); }
                }
            }
            oldtouch.x=-10000f;
            veryoldtouch.x=-10000f;
        }

        // Resolves a shot that preSolve flagged during the last physics step.
        if (shotHit)
        {
            fireballcount=0;
            // Counts before and after the shot feed the lights, the streak and the red line.
            int bubblesBefore=countActiveBubbles();
            int pointsBefore=state.points;
            state.noMagneticsForRound=false;
            SBBubble b=bubbleShot;
            if (bubbleShot!=null)
            {
                // Hitting the arena bubble wins the arena level.
                if (bubbleHit!=null && bubbleHit.btype==SBType.Arena)
                {
                    state.finished=true;
                    state.succeed=true;
                    state.failurereason=-1;
                    drawEndLevel();
                    bubbles.removeValue(bubbleHit,false);
                    if (bubbleHit.body!=null) bubbleHit.body.setActive(false);
                    bubbleHit.clearActions();
                    bubbleHit.addAction(Actions.sequence(Actions.scaleTo(3f,3f,60f)));
                    bubbleHit.addAction(Actions.sequence(Actions.alpha(0f,60f)));
                }

                // the shot ball sticks to the field
                removeLight(b,360);
                // The ball becomes a placed bubble: stopped, tagged 1, with gravity, and damped
                // like the others.
                b.body.setLinearVelocity(0f,0f);
                b.body.setBullet(false);
                b.body.setGravityScale(1f);
                b.body.setUserData(new SBPUData(1,b));
                phys.setStatic(b.body,b.btype==SBType.Mine);
                b.body.setAngularDamping(2f);
                b.body.setLinearDamping(10f);
                for(Fixture f: b.body.getFixtureList())
                {
                    // Dividing by ballScale grows the collision circle from half to full radius.
                    f.getShape().setRadius(f.getShape().getRadius()/ballScale);
                }
                bubbles.add(b);
                saveForUndo(b,true);
                // A fireball shot is removed after this step.
                if (b.btype==SBType.Fireball)
                {
                    extremeAnim(b);
                    toRemoveDuring.add(b);
                }
            }
            shotHit=false;
            tryRemovingBubbles();
            // A ball that stopped inside a field is removed again.
            if (isInsideField(bubbleShot)) removeBubble(bubbleShot,1,0,100,20);
            drawNext();
            reshuffleChanglings(true);
            // With no bubbles left the player may buy more or the level fails.
            if (!state.finished && state.bubbles==0) askForContinueWhenNoBubbles();
            // Passes true when the shot scored no points.
            if (challengemode) growSpiders(pointsBefore>=state.points);

            // Net bubbles removed; negative when spawning added more than were removed.
            int c=bubblesBefore-countActiveBubbles();
            if (!challengemode && state.episode!=-3)
            {
                // the more bubbles removed, the bigger the light of the shot ball
                if (c>9)
                {
                    for(SBLight l: lights) if (l.actor==bubbleShot) l.toDist=50f;
                }
                else if (c>6)
                {
                    for(SBLight l: lights) if (l.actor==bubbleShot) l.toDist=45f;
                }
                else if (c>3)
                {
                    for(SBLight l: lights) if (l.actor==bubbleShot) l.toDist=35f;
                }
                else if (c>1)
                {
                    for(SBLight l: lights) if (l.actor==bubbleShot) l.toDist=30f;
                }
                else
                {
                    for(SBLight l: lights) if (l.actor==bubbleShot) l.toDist=25f;
                }

                // Streak: c plus half the recoloured count. Over 9 adds 3, over 6 adds 2, over 3
                // adds 1, exactly 3 keeps it, fewer resets it; for example 7 removed adds 2.
                c+=(int)(countChanged/2f);
                if (c>9) endRow++;
                if (c>6) endRow++;
                if (c>3) endRow++;
                else if (c>2) endRow=(int)(endRow+0.5f);
                else endRow=0;

                if (endRow>4)
                {
                    putStarOnLevel();
                    endRow=0;
                }
                countChanged=0;
            }

            // The red line grows with the result: speed 80 times per bubble removed, 30 times for
            // none removed. For example speed 1 and 4 removed give 320.
            if (c>0) restoreLine(false,state.speed*80f*c);
            else if (c==0) restoreLine(false,state.speed*30f);
            else restoreLine(false,state.speed);

            // Each spawning tier tries once per shot.
            if (state.spawning>0 && !state.finished)
            {
                for(int i=0;i<state.spawning;i++) doLevelSpawn(i);
            }
            touchingNeon=false;
        }
        else if (first!=null && first.body!=null && frameShotLost!=0L && frame>frameShotLost)
        {
            // A shot that hit nothing within 300 frames is removed and the next ball drawn.
            removeBubble(first,0,0,0,30);
            frameShotLost=0L;
            drawNext();
            if (!state.finished && state.bubbles==0) askForContinueWhenNoBubbles();
        }

        // Removals queued during the physics step run here, outside it.
        if (toRemoveDuring.size>0)
        {
            for(SBBubble b: toRemoveDuring) removeBubble(b,1,0,0,20);
            toRemoveDuring.clear();
            recalculateMines();
        }

        if (scheduleAction.size>0)
        {
            for(String action: scheduleAction)
            {
                // Actions need the flying ball.
                if (first==null || first.body==null) continue;

                if (action.equals("bounce"))
                {
                    first.body.setLinearVelocity(-first.body.getLinearVelocity().x,first.body.getLinearVelocity().y);
                }
                else if (action.equals("up"))
                {
                    first.body.setLinearVelocity(first.body.getLinearVelocity().x/2f,first.body.getLinearVelocity().y*1.5f);
                }
                else if (action.equals("teleport"))
                {
                    // move the ball from the nearest portal to the second nearest one
                    Gdx.app.log("test","teleporting");
                    SBBubbleMovable closest=null;
                    SBBubbleMovable secondclosest=null;
                    float mindist=1E06f;
                    for(SBBubbleMovable b: movable)
                    {
                        if (b.body!=null && b.type==13)
                        {
                            float newdist=first.dstc(b);
                            if (newdist<=mindist)
                            {
                                mindist=newdist;
                                closest=b;
                                Gdx.app.log("test","found1");
                            }
                        }
                    }
                    mindist=1E06f;
                    for(SBBubbleMovable b: movable)
                    {
                        if (b.body!=null && b.type==13 && b!=closest)
                        {
                            float newdist=first.dstc(b);
                            if (newdist<=mindist)
                            {
                                mindist=newdist;
                                secondclosest=b;
                                Gdx.app.log("test","found2");
                            }
                        }
                        else
                        {
                            Gdx.app.log("test","notfound"+b.type);
                            if (b.body==null) Gdx.app.log("test","BECAUSENULL");
                            if (b==closest) Gdx.app.log("test","BECAUSE CLOSEST");
                        }
                    }
                    // Both portals flash, bubbles near the exit are cleared, and the ball comes
                    // out of the second nearest portal moving the other way.
                    animatePortal(closest);
                    animatePortal(secondclosest);
                    removeCloseToUFO(secondclosest,first);
                    if (closest!=null) closest.getColor().a=0.97f;
                    if (secondclosest!=null)
                    {
                        secondclosest.getColor().a=0.97f;
                        secondclosest.life-=1f;
                        first.setX(secondclosest.getX()+10f);
                        first.setY(secondclosest.getY()+10f);
                        first.body.setLinearVelocity(-first.body.getLinearVelocity().x,-first.body.getLinearVelocity().y);
                        first.physPredate(MaPhys.multiplier);
                    }
                }
            }
            scheduleAction.clear();
        }
    }


        
    /**
     * Puts a new star on a random plain, mixed or rotator bubble that has nothing attached yet,
     * and attaches it.
     */
    public void putStarOnLevel(){
        if(bubbles.size>0){
            bubbles.shuffle();
            for(int i=0;i<bubbles.size;i++){
                SBBubble b=bubbles.get(i);
                if(b.body != null && (
                        b.btype==SBType.Red   ||
                        b.btype==SBType.Green ||  
                        b.btype==SBType.Blue  ||
                        b.btype==SBType.Orange||
                        b.btype==SBType.Pink  ||
                        b.btype==SBType.Grey  ||
                        b.btype==SBType.RedYellow  ||
                        b.btype==SBType.GreenBlue  ||
                        b.btype==SBType.Rainbow  ||
                        b.btype==SBType.Rotator
                )   && findAttached(b)==null){
                    SBStar s=SBLevelLoader.newStar(this,"star3",b.getX(),b.getY(),90,93,0);
                    s.shiftX=0;s.shiftY=0;
                    App.playSound("star2.ogg",0.2f);
                    attachStars();
                    return;
                }                    
            }
        }        
    }


    
    public int countActiveBubbles(){
        int s=0;
        for(SBBubble b:bubbles){
            if(b.body!=null)s++;
        }
        return s;
    }


    
    /**
     * Tries spider colours 0..19, each search starting at a random spider index.
     */
    public void growSpiders(boolean removedSomething){
        for(int i=0;i<20;i++){
            lastSpider=(int)(Math.random()*(spiders.size));
            growSpider(i,true,removedSomething);            
        }
        
    }


    /**
     * Grows spiders of one colour: scanning from lastSpider, the first spider that can grow looks
     * along its bubble's joints. A cosmonaut there is caught and the level fails with reason 2, a
     * star there is destroyed, and a free bubble receives a new spider; a version 1 spider only
     * grows toward a bubble nearer a cosmonaut and then becomes version 3. With the version check
     * on and removedSomething false, a version 2 spider stops the search.
     */
    public void growSpider(int color,boolean checkVersion,boolean removedSomething){
        int version=0;
        for(int i=0;i<spiders.size;i++){
            int spiderNr=(lastSpider+i)%spiders.size;
            SBSpider s=spiders.get(spiderNr);
            if(s.color==color){                
                if(checkVersion){
                    version=s.version;
                    if(!removedSomething && version==2)return;
                }
                if(version==3){
                    version=1;
                }else{
                    SBBubble c=s.attachedto;
                    if(c==null || c.body==null || c.body.getJointList().size<=0)continue;
                    // From episode 3 on, the joint order is shuffled so growth direction varies.
                    if(state.episode>2)c.body.getJointList().shuffle();
                    for(int z=0;z<c.body.getJointList().size;z++){
                        JointEdge e=c.body.getJointList().get(z);
                        if(e.other==null)continue;
                        SBPUData ud=(SBPUData)(e.other.getUserData());
                        if(ud.object==null)continue;
                        if(ud.object instanceof SBBubble){
                            SBBubble b2=(SBBubble) ud.object;
                            if(b2.body==null)continue;
                            SBAttached a2=findAttached(b2);
                            if(a2 instanceof SBCosmonaut){
                                a2.attachedto=null;
                                cloneSpider(s,b2,true);
                                a2.clearActions();
                                state.succeed=false;state.finished=true;state.failurereason=2;
                                drawEndLevel();
                                return;
                            }else if (a2 instanceof SBSpider){
                            }else if (a2 instanceof SBStar){                            
                                a2.attachedto=null;
                                removeStar((SBStar)a2, true);
                                cloneSpider(s,b2,true);
                                return;
                            }else if (a2==null){
                                // version 1 spiders only grow towards a cosmonaut
                                if(version==1){
                                    boolean closer=false;
                                    for(int zz=0;zz<cosmonauts.size;zz++){
                                        if(c.dst(cosmonauts.get(zz))>b2.dst(cosmonauts.get(zz))){
                                            closer=true;
                                        }
                                    }
                                    if(!closer)continue;
                                }
                                cloneSpider(s,b2,false);
                                if(version==1)s.version=3;
                                return;                                    
                            }
                        }                    
                    }                    
                }                
            }
        }
        // After a pass ending on a version 1 spider, version 3 spiders of this colour go back to 1
        // and the search repeats without the version check.
        if(version==1){
            for(int i=0;i<spiders.size;i++){
                SBSpider s=spiders.get(i);
                if(s.version==3 && s.color==color)s.version=1;
            }
            growSpider(color,false,true);
        }
    }


    

    
    /**
     * Nine outcomes, with White taking two of them.
     */
    public SBType getRandomNormalType(){
        int r = (int)(Math.random()*9);
        SBType type;
        switch(r){
            case 0: type=SBType.Red;break;
            case 1: type=SBType.Blue;break;
            case 2: type=SBType.Green;break;
            case 3: type=SBType.Orange;break;
            case 4: type=SBType.GreenBlue;break;
            case 5: type=SBType.RedYellow;break;
            case 6: type=SBType.Spawn;break;
            case 7: type=SBType.White;break;
            default:type=SBType.White;break;
        }
        return type;
    }


    
    /**
     * Versions 4, 5 and 6 move the existing spider instead of making a new one. Each restores its
     * old bubble's type (with 15 percent chance a rock sound plays and the bubble keeps its
     * changed type), then turns the new bubble White (4), a random type (6) or a bomb carrying the
     * highest armed state seen (5). Other versions clone the spider onto b with its size, offsets,
     * colour and version.
     */
    public SBSpider cloneSpider(SBSpider s,SBBubble b,boolean fast){
        // versions 4, 5 and 6 move the existing spider instead of spawning a new one
        if(s.version==4 || s.version==5 || s.version==6){
            if(s.version==4){
                
                if(Math.random()>0.85f){
                    App.playSound("rock.ogg");
                }else{
                    quickSwap(s.attachedto,s.attachedBType);
                }
                s.attachedto = b;
                s.attachedBType = b.btype;                
                SBType type=SBType.White;
                
                quickSwap(s.attachedto,type);                                          
            }else if (s.version==6){
                
                if(Math.random()>0.85f){
                    App.playSound("rock.ogg");
                }else{
                    quickSwap(s.attachedto,s.attachedBType);
                }
                s.attachedto = b;
                s.attachedBType=b.btype;
                SBType type=getRandomNormalType();
                quickSwap(s.attachedto,type);                
            } else if (s.version==5){
                if(s.attachedto!=null && s.attachedto.type>s.attachedType && s.attachedto.btype!=SBType.Mine && s.attachedto.btype!=SBType.Rotator){
                    s.attachedType=s.attachedto.type;
                }
                int quickswap=0;
                if(Math.random()>0.85f){
                    App.playSound("rock.ogg");
                }else{
                    quickSwap(s.attachedto,s.attachedBType,quickswap);
                }
                s.attachedto = b;
                s.attachedBType=b.btype;
                SBType type=SBType.Explosive;
                quickSwap(s.attachedto,type,s.attachedType);
                
                if(s.attachedType>=1){
                    s.addAction(Actions.forever(Actions.sequence(Actions.color(new Color(0,0,0,1),10),Actions.color(new Color(1,1,1,1),10))));
                }
            
            }
            // Re-adding the spider puts it on top of its group.
            Group g=s.getParent();
            g.removeActor(s);
            g.addActor(s);
            s.addAction(Actions.sequence(Actions.moveTo(b.getX(),b.getY(),15),Actions.delay(8),ActionPlaySound.theAction("select.ogg",0.3f)));
            return s;
        }else{
            SBSpider i = (SBSpider)addElement(grLevel,new SBSpider(),s.getName(),b.getX(),b.getY(),false);
            i.setRotation(0);
            i.setWidth(s.getWidth());i.setHeight(s.getHeight());
            i.shiftX=s.shiftX;i.shiftY=s.shiftY;i.setOrigin(s.getWidth()/2f,s.getHeight()/2f);
            i.setName(s.getName());
            i.attachedto = b;
            i.update();
            i.addAction(Actions.sequence(Actions.moveTo(s.getX(),s.getY()),Actions.delay(8),ActionPlaySound.theAction("attackbug.ogg",0.3f)));
            i.addAction(Actions.sequence(Actions.alpha(0,0),Actions.alpha(1,15)));
            i.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(10,100),Actions.rotateBy(-10,100))));
            i.act(1f);
            i.color=s.color;
            i.version=s.version;
            spiders.add(i);
            return i;
        }
    }


   
    
    /**
     * Uses an easy shuffle while its button is visible: colours come from findSimpleColors and one
     * use is counted.
     */
    public void drawNext(){
        if(getEasyShuffleInPowerUpsId()>=0 && powerupsTypes.get(getEasyShuffleInPowerUpsId()).isVisible()){
            drawNextBalls(1);
            hitPowerUp(getEasyShuffleInPowerUpsId());
        }else drawNextBalls();        
    }


    
    /**
     * Power-ups need the store, the setting on, and not the first tutorial levels.
     */
    public boolean isToShowPowerUps(){
        if(!hasStore())return false;
        Preferences p2=Gdx.app.getPreferences(App.prefix+"pref");
        if(!p2.getBoolean("powerUpsOn",true))return false;
        
        if(state.episode==1 && state.level<=1)return false;
        if(state.episode==3 && state.level<=2 && challengemode)return false;
        
        return true;
    }


    
    /**
     * Without power-ups the level fails at once; otherwise a dialog offers 5 bubbles for
     * costOfBubbles stars.
     */
    public void askForContinueWhenNoBubbles(){
        if(!isToShowPowerUps()){
            state.succeed=false;state.finished=true;state.failurereason=0;
            drawEndLevel();
        }else if(isToShowPowerUps()){            
            askDialogType="runout";
            drawAskDialog("Failure! You run out of bubbles. Add 5 bubbles for "+costOfBubbles+" stars and continue this level?",5,true);
        }
    }


    
    /**
     * Closes the dialog and acts on askDialogType: replay draws the level, with a new seed on yes;
     * runout buys 5 bubbles and resumes or fails; unlock buys the power-up's first level and
     * redraws the shop.
     */
    public void responseToAskDialog(boolean ok){
        levelMenu.clear();grGame.removeActor(levelMenu);grGame.addActor(levelMenu);
        if(askDialogType.equals("replay")){
            if(ok)resetSeed();
            drawLevel(true);                
        }else if(askDialogType.equals("runout")){
            if(ok){
                // Needs more stars than the price; for example 25 stars do not buy at cost 25. The
                // price doubles after each purchase.
                if(goldstars>costOfBubbles){
                    App.playSound("star2.ogg",0.3f);
                    goldstars-=costOfBubbles;
                    state.bubbles+=5;
                    costOfBubbles=costOfBubbles*2;     
                    state.finished=false;
                    starsSave();
                    recalculateAll();                        
                }else{
                    ap.order(":Not enough stars!");
                    state.succeed=false;state.finished=true;state.failurereason=0;
                    drawEndLevel();
                }                    
            }else{
                state.succeed=false;state.finished=true;state.failurereason=0;
                drawEndLevel();
            }
        }else if(askDialogType.startsWith("unlock|")){
            if(ok){
                String []s=askDialogType.split("\\|");
                int price = Integer.valueOf(s[2]);
                if(goldstars<price){
                    ap.order(":Not enough stars!");
                    if(specialElements.containsKey("_store")){
                       MaImage t=(MaImage)specialElements.get("_store");
                       t.act(1000);
                       t.addAction(Actions.sequence(
                               Actions.scaleTo(1.4f,1.4f,15,Interpolation.bounce),
                               Actions.scaleTo(1f,1f,15,Interpolation.bounce),
                               Actions.scaleTo(1.4f,1.4f,30,Interpolation.bounce),                      
                               Actions.scaleTo(1f,1f,15,Interpolation.bounce),
                               Actions.scaleTo(1.4f,1.4f,15,Interpolation.bounce),                      
                               Actions.scaleTo(1f,1f,30,Interpolation.bounce)                      
                        ));
                    }

                }else{
                    App.playSound("star2.ogg",0.3f);
                    goldstars-=price;starsSave();
                    int p = loadLockValue(s[1]);
                    ap.saveIntWithSum(s[1],p+1);                    
                }
            }
            askDialogType="";
            drawPowerUpsScreen(false);setCurrentSlot(0);
        }
        isDrawAskDialogShown=false;
        turnLights();
    }


    
    /**
     * Shows a yes/no dialog; it marks the level finished so play stops while it is open, and touch
     * sends yes and no to responseToAskDialog. With showStore a store button is added and becomes
     * goldstar, the store link.
     */
    public void drawAskDialog(String question,int countdown,boolean showStore){
        isDrawAskDialogShown=true;
        turnLights();
        state.finished=true;
        grGame.removeActor(levelMenu);
        
        levelMenu=new Group();
        levelMenu.setVisible(true);
        levelMenu.setY(0);
        levelMenu.setTransform(false);
        grGame.addActor(levelMenu);

        if(grOptionsGroup!=null){ 
            grGame.removeActor(grOptionsGroup);
            drawOptionsButton();
        }
        
        NinePatch ninep = new NinePatch(getRegion("9p"), 10, 10, 10, 10);
        Image im=new Image(ninep);
        im.setWidth(642);im.setHeight(490);
        float x=74;
        float y=368;
        im.setPosition(x,y);
        levelMenu.addActor(im);
        im.getColor().a=1f;
        animateAppear(im,1,0);
        MaImage p;
        p=addElement(levelMenu,new MaImage(),"pin",93,1280-460,false);
        animateAppear(p);
        p=addElement(levelMenu,new MaImage(),"pin",681,1280-460,false);
        animateAppear(p);        
        p=addElement(levelMenu,new MaImage(),"no",400,337,true);
        no=p;
        animateAppear(p);
        p=addElement(levelMenu,new MaImage(),"yes",530,337,true);
        yes=p;
        animateAppear(p);  
        if(showStore){
            p=addElement(levelMenu,new MaImage(),"store",124,337,true);
            goldstar=p;
        }
        animateAppear(p);
        
        MaText t= addText(levelMenu,new MaText(ap.gl(question), new Color(1, 1, 1, 1),font),x+9,503,1100,250,0.6f,0.6f,1,false);
        t.label.setX(-390);
        t.label.setWrap(true);
        
    }


    

    
    
    /**
     * Gives changlings new random colours: six-colour levels pick from six, others from four.
     * needsBody limits it to bubbles on the field; otherwise act(1000) finishes the change at
     * once.
     */
    public void reshuffleChanglings(boolean needsBody){
        for(SBBubble b:changlings){
            if(needsBody && b.body==null)continue;
            if(b.btype!=SBType.Ice){
                                
                if(state.colors==6){
                    changeBubbleToFast(b,getRandomType(1));
                }else  changeBubbleToFast(b,getRandomType(0));
            }
            if(!needsBody)b.act(1000);
        }    
    }


    
    /**
     * An empty info starts timing; any other text logs the milliseconds since the start.
     */
    public void logTime(String info){
        long oldtime=time;
        if(info.equals("")){
            time=System.currentTimeMillis();
        }else{
            Gdx.app.log("test",info+(System.currentTimeMillis()-oldtime));
        }
    }


    
    /**
     * Runs only while the asset manager reports nothing left to load. Each frame handles input,
     * clears, draws the background and the stage, then the episode 7 lights when dark and optional
     * Box2D debug output.
     */
    @Override
    public void render() {
        if(manager.update()){
            
            touch();
            
            renderClear();
            
            boolean stretchedBackground=(!round.equals("game")); 
            
            drawBackground(backgroundRegion,stretchedBackground);
            
            stage.draw();
            
            if(state.episode==7 && !lightsOn){
                // The light matrix is refreshed every 60 frames, scaled from physics to screen
                // units.
                if(frame%(2*30)==0 && rayHandler!=null)rayHandler.setCombinedMatrix(stage.getCamera().combined.scale(MaPhys.multiplier, MaPhys.multiplier, 1));
                rayDraw(); 
            }
            
            if(debug)
            if(frame>frameToActivatePhysics && phys!=null){
                if(debugRenderer==null){
                    debugRenderer=new Box2DDebugRenderer(true,true,true,true,true,true);
                }
                debugRenderer.render(MaPhys.world, stage.getCamera().combined.scale(MaPhys.multiplier, MaPhys.multiplier, 1));
            }
        }
    }


    
    /**
     * Episode 7 only: bubbles turn black while an overlay or menu is up and white during dark
     * play, where the ray lights reveal them.
     */
    public void turnLights(){
        if(state.episode!=7)
            return;
        lightsOn=(areOptionsShown || isStartLevelShown || isDrawAskDialogShown || !round.equals("game"));
        if(lightsOn){
            for(SBBubble b:bubbles){
                b.getColor().r=0;
                b.getColor().g=0;
                b.getColor().b=0;
            }
        }else{
            for(SBBubble b:bubbles){
                b.getColor().r=1;
                b.getColor().g=1;
                b.getColor().b=1;
            }            
        }
    }


    
    /**
     * Draws the episode 7 lights when at least one exists.
     */
    public void rayDraw(){
        if(state.episode==7)
        if(rayHandler!=null){
            if(lights.size==0){
                return;
            }
            rayHandler.updateAndRender();
        }
    }


    
    /**
     * Schedules the light that follows actor i to go after delay frames.
     */
    public void removeLight(MaImage i,int delay){
        if(state.episode==7)
        for(SBLight l:lights){
            if(l.actor==i){
                l.toRemove=delay;
                return;
            }
        }
    }


    
    /**
     * Episode 7: creates the ray handler on the first call and clears its lights later, with black
     * ambient, blur and shadows, a red light on the options button and a cone light in the
     * top-left corner.
     */
    public void rayInit(){ 
        if(state.episode==7){
            lights.clear();
            if(rayHandler==null){
                rayHandler = new RayHandler(MaPhys.world);
            }else{
                clearLights();
            }
            rayHandler.setAmbientLight(new Color(0,0,0,0));
            rayHandler.setCulling(false);
            rayHandler.setBlur(true);
            rayHandler.setBlurNum(1);
            rayHandler.setShadows(true);
            rayHandler.setCombinedMatrix(stage.getCamera().combined.scale(MaPhys.multiplier, MaPhys.multiplier, 1));
            lights.add(new SBLight(rayHandler,optionsButton,new Color(1, 0, 0, 1),4,30,true));
            ConeLight l=new ConeLight(rayHandler, 4, new Color(0,0,0, 1),200,
                    (App.px-50)/MaPhys.multiplier,(1280f-App.py-60)/MaPhys.multiplier,25,25);
            l.setXray(true);
        }
    }


    
    /**
     * Menus stretch the background inside the screen margins; the game draws it darker (0.4 for
     * background 0, 0.6 for others) with 15-unit side margins. Blending is turned off for this
     * draw.
     */
    @Override
    public void drawBackground(TextureRegion r,boolean stretched){
        spriteBatch.begin();
        spriteBatch.disableBlending();

        if(stretched){
            spriteBatch.setColor(1,1,1,1);
            spriteBatch.draw(r, App.px, App.py, App.width-App.px*2, App.height-App.py*2);
        }else{
            if(loadedBack==0){
                spriteBatch.setColor(0.4f,0.4f,0.4f,1);
            }else{
                spriteBatch.setColor(0.6f,0.6f,0.6f,1);
            }
            spriteBatch.draw(r, 15, 0, App.width-30, App.height);
        }

        spriteBatch.end();
    }


    
    public void addPhysicsToBubble(SBBubble b){
        addPhysicsToBubble(b, 1.0f);
    }


    
    
    /**
     * Creates a bubble's body. The lines get wide kinematic rectangles tagged -11 (neon) and -10
     * (warning) for preSolve. Other bubbles get a circle tagged 1, static for mines, arena bubbles
     * or static levels, jointed to every touching bubble except mine–mine pairs and lines, and
     * with full restitution.
     */
    public void addPhysicsToBubble(SBBubble b,float mass){
        if(b.btype==SBType.Fireball){
            b.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.8f,40),Actions.alpha(1f,40))));
            b.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.8f,0.8f,40),Actions.scaleTo(1.1f,1.1f,40))));
            b.setOriginCenter();
        }
        if(b.btype==SBType.NeonLine){
            b.setWidth(1000);b.setHeight(48);
            Body body=phys.addRectangleStatic(400,b.getY(),1000,24,1);
            body.setUserData(new SBPUData(-11,b));
            body.setType(BodyDef.BodyType.KinematicBody);
            body.setBullet(true);
            b.body=body;
        }else if(b.btype==SBType.WarningLine){
            b.setWidth(1000);b.setHeight(88);
            Body body=phys.addRectangleStatic(400,b.getY(),1000,88,1);
            body.setUserData(new SBPUData(-10,b));
            body.setType(BodyDef.BodyType.KinematicBody);
            b.body=body;            
        }else{
            fixPosition(b);
            float x = b.getX()+(b.getWidth()/2);
            float y = b.getY()+(b.getHeight()/2);
            float r = (b.getWidth()/2);

            b.body = MaPhys.addCircle(x,y,r,mass);
            b.body.setUserData(new SBPUData(1,b));
            phys.setStatic(b.body,(b.btype==SBType.Mine || b.btype==SBType.Arena || state.staticBodies==1) && b.btype!=SBType.NeonLine && b.btype!=SBType.WarningLine );
            b.body.setAngularDamping(2f);
            b.body.setLinearDamping(10f);        
            // join the new bubble to every touching bubble
            for(int j=0;j<bubbles.size;j++){
                SBBubble c=bubbles.get(j);
                if(c!=b && c.body!=null && c.dstc(b)<(c.getWidth()+b.getWidth())*0.6f)
                if((b.btype!=SBType.Mine || c.btype!=SBType.Mine) && b.btype!=SBType.NeonLine && c.btype!=SBType.NeonLine && b.btype!=SBType.WarningLine && c.btype!=SBType.WarningLine){
                    phys.joinByDistanceWithAngleLimit(b.body,c.body,(b.getWidth()+c.getWidth())/2f,false,(b.getWidth()+c.getWidth())/2,state.type==0);
                }
            }
            for(int j=0;j<b.body.getFixtureList().size;j++){
                b.body.getFixtureList().get(j).setRestitution(1.0f);
            }        
        }
    }


	/**
	 * Like quickSwap, but also sets type, clears the actions and resets the colour, bombs
	 * included.
	 */
	public void quickSwap(SBBubble b, SBType t, int type) {
		if (b != null) {
			if (b.btype != SBType.Mine && b.btype != SBType.Rotator) {
				quickSwap(b, t);
				b.type = type;
				b.clearActions();
				b.setColor(new Color(1, 1, 1, 1));
			}
		}
	}


	/**
	 * Instant type and image change; mines and rotators never change. A bomb keeps its actions, so
	 * an armed one keeps blinking.
	 */
	public void quickSwap(SBBubble b, SBType t) {
		if (b != null) {
			if (b.btype != SBType.Mine && b.btype != SBType.Rotator) {
				b.btype = t;
				b.region = getRegion(BubbleHelper.getTypeName(t));
				if (t != SBType.Explosive) {
					b.clearActions();
					b.setColor(new Color(1, 1, 1, 1));
				}
				SBHelper.addBubbleTypeData(this, b);
			}
		}
	}


	/**
	 * Runs once on the physics start frame. It adds side walls and a floor (not in the arena),
	 * bodies for all bubbles, and meteor bodies; then it attaches stars, cosmonauts, spiders and
	 * other attachments to bubbles within 25, applies the spiders' bubble changes, and shows the
	 * start panel, or allows shooting when a saved game is loading.
	 */
	@Override
	public void actionStartPhys() {
		if(bubbles != null){
			if (bubbles.size > 0) {

				if (state == null) {
					return;
				}

				if (state.episode != -3) {

					// side and bottom walls
					Body bod = phys.addRectangleStatic(-200, App.height / 2.0f, 410, App.height, 1);
					bod.setAngularDamping(2);
					bod.setLinearDamping(10);
					for (int i = 0; i < bod.getFixtureList().size; i++) {
						bod.getFixtureList().get(i).setRestitution(1f);
						bod.getFixtureList().get(i).setFriction(0f);
					}
					bod.setUserData(new SBPUData(-2, null));

					bod = phys.addRectangleStatic(App.width + 200.0f, App.height / 2.0f, 410, App.height, 1);
					bod.setAngularDamping(2);
					bod.setLinearDamping(10);
					for (int i = 0; i < bod.getFixtureList().size; i++) {
						bod.getFixtureList().get(i).setRestitution(1f);
					}
					bod.setUserData(new SBPUData(-2, null));

					bod = phys.addRectangleStatic(App.width / 2.0f, -10, App.width, 20, 1);
					bod.setAngularDamping(2);
					bod.setLinearDamping(10);

					for (int i = 0; i < bod.getFixtureList().size; i++) {
						bod.getFixtureList().get(i).setRestitution(1f);
					}

					bod.setUserData(new SBPUData(-2, null));
				}

				fixPositionPre();

				for (int i = 0; i < bubbles.size; i++) {
					SBBubble b = bubbles.get(i);
					addPhysicsToBubble(b);
				}

				fixPositionPost();

			}

			if (meteors != null) {
				if (meteors.size > 0) {

					for (int i = 0; i < meteors.size; i++) {
						SBBubble b = meteors.get(i);

						float m = 1;
						float x = b.getX() + b.getWidth() / 2;
						float y = b.getY() + b.getHeight() / 2;
						float r = b.getWidth() / 2;
						// UFOs (type 10 and up to 19) are static and tagged 30; other meteors are
						// dynamic, tagged 20 and pushed left with a random force of 1000 to 2000.
						if (b.type == 10) {
							r *= 0.5f;
						}

						b.body = phys.addCircle(x, y, r, m);
						phys.setMass(b.body, b.getWidth());
						b.body.setFixedRotation(false);

						if (b.type >= 10 && b.type < 20) {
							phys.setStatic(b.body, true);
							b.body.setUserData(new SBPUData(30, b));
						} else {
							b.body.setUserData(new SBPUData(20, b));
						}
						b.body.setAngularDamping(1);
						b.body.setLinearDamping(0);

						for (int j = 0; j < b.body.getFixtureList().size; j++) {
							b.body.getFixtureList().get(j).setRestitution(1f);
						}

						if (b.type < 10 && b.type != 2) {
							b.body.applyForceToCenter((int) (Math.random() * 1000 - 2000), 0, true);
							b.addAction(Actions.repeat(10000, Actions.sequence(Actions.color(new Color(1, 1, 1, 1), (int) (Math.random() * 30 - 15) + 60), Actions.color(new Color(0.6f, 1, 1, 1), 60))));
						}


						b.body.setGravityScale(0);
					}
				}

				// attached
				if (attachable != null) {
					if (attachable.size > 0) {
						for (int i = 0; i < attachable.size; i++) {
							SBAttached b = attachable.get(i);
							for (int j = 0; j < bubbles.size; j++) {
								SBBubble a = bubbles.get(j);
								// An attachment belongs to the first bubble within 25 of it.
								if (a.dst(b) < 25) {
									b.attachedto = a;
									break;
								}
							}
						}
					}

					// cosmonaut
					if (cosmonauts != null) {
						if (cosmonauts.size > 0) {
							for (int i = 0; i < cosmonauts.size; i++) {
								SBCosmonaut b = cosmonauts.get(i);
								for (int j = 0; j < bubbles.size; j++) {
									SBBubble a = bubbles.get(j);
									if (a.dst(b) < 25) {
										b.attachedto = a;
										break;
									}
								}
							}
						}

						if (spiders != null) {
							if (spiders.size > 0) {
								for (int i = 0; i < spiders.size; i++) {
									SBSpider b = spiders.get(i);
									for (int j = 0; j < bubbles.size; j++) {
										SBBubble a = bubbles.get(j);
										if (a.dst(b) < 25) {
											b.attachedto = a;
											b.attachedBType = a.btype;
											// Version 4 and 5 spiders turn their bubble White or
											// into a bomb, remembering its original type.
											if (b.version == 4) {
												quickSwap(a, SBType.White);
											} else if (b.version == 5) {
												quickSwap(a, SBType.Explosive);
											}
											break;
										}
									}
								}
							}

							attachStars();
							recalculateMines();
							if (!state.loading) {
								drawStartLevel();
							} else {
								state.mayShoot = true;
							}
							state.loading = false;
							recalculatePositions();
							// The pending scroll from recalculatePositions is applied at once.
							moveLevel(moveYBy);
							moveYBy = 0;
						}
					}
				}
			}
		}
	}


	/**
	 * Attach stars to close bubbles
	 */
	public void attachStars() {
		if (stars.size > 0) {
			for (int i = 0; i < stars.size; i++) {
				SBStar b = stars.get(i);
				if (b.attachedto == null) {
					for (int j = 0; j < bubbles.size; j++) {
						SBBubble a = bubbles.get(j);
						if (a.dst(b) < 25) {
							b.attachedto = a;
							break;
						}
					}
				}
			}
		}
	}


	/**
	 * Prepares top/bottom variables
	 */
	public void fixPositionPre() {
		minimum = top;
		maximum = 0;
		moveYBy = 0;
	}


	/**
	 * Turns the height range into a pending scroll: the lowest bubble goes to y 400, and if the
	 * highest then falls short of top minus 55 the level moves up more. For example minimum 300,
	 * maximum 700 and top 1205 give 100, then 800 is below 1150 so 350 more, 450 in all. A total
	 * under 5 either way is dropped.
	 */
	public void fixPositionPost() {
		if (maximum != 0) {
			moveYBy = 400f - minimum;
			minimum += moveYBy;
			maximum += moveYBy;

			int topp = top - 55;

			fixNeonLinePositionTop();

			if (maximum < topp) {
				moveYBy += (topp - maximum);
			}
			if (moveYBy < 5 && moveYBy > -5) {
				moveYBy = 0f;
			}
		}
	}


	/**
	 * Moves neon line
	 */
	public void fixNeonLinePositionTop() {
		// Raises the neon line by 2 to 20 depending on its distance to the lowest bubble, measured
		// before the scroll; minimum already includes moveYBy here, hence the subtraction. Only
		// below y 1000.
		if (neonline != null && neonline.getY() < 1000f) {
			float s = minimum - moveYBy - neonline.getY();
			if (s > 400) {
				neonline.setY(neonline.getY() + 20);
			} else if (s > 300) {
				neonline.setY(neonline.getY() + 15);
			} else if (s > 200) {
				neonline.setY(neonline.getY() + 10);
			} else if (s > 100) {
				neonline.setY(neonline.getY() + 5);
			} else {
				neonline.setY(neonline.getY() + 2);
			}
			warningline.setY(neonline.getY() + 24);
			neonline.physPredate(phys.multiplier);
			warningline.physPredate(phys.multiplier);
		}
	}


	/**
	 * Keeps the neon line at y 200 or above.
	 */
	public void fixNeonLinePosition() {
		if (neonline != null && neonline.getY() < 200) {
			neonline.setY(200);
			warningline.setY(neonline.getY() + 24);
			neonline.physPredate(phys.multiplier);
			warningline.physPredate(phys.multiplier);
		}
	}


	/**
	 * Checks and fixes top/bottom
	 */
	public void fixPosition(SBBubble b) {
		// Only live bubbles widen the range.
		if (b.body != null) {
			if (b.getY() < minimum) {
				minimum = b.getY();
			}
			if (b.getY() > maximum) {
				maximum = b.getY();
			}
		}
	}


	@Override
	public void beginContact(Contact c) {
	}


	@Override
	public void endContact(Contact c) {
	}


	/**
	 * Bounces and flashes a portal or UFO; the last colour step brings it back to full opacity.
	 */
	public void animatePortal(SBBubble b) {
		if (b != null) {

			b.addAction(Actions.sequence(Actions.scaleTo(2, 2, 10f), Actions.scaleTo(0.9f, 0.9f, 10f), Actions.scaleTo(1.1f, 1.1f, 10f), Actions.scaleTo(1f, 1f, 10f)));
			b.addAction(Actions.sequence(Actions.color(new Color(0, 1, 1, 0.9f), 10), Actions.color(new Color(1, 0, 1, 0.8f), 10), Actions.color(new Color(1, 1, 1, 0.9f), 10), Actions.color(new Color(0, 1, 1, 0.8f), 10), Actions.color(new Color(1, 0, 1, 0.9f), 10), Actions.color(new Color(1, 1, 1, 0.8f), 10), Actions.color(new Color(1, 1, 1, 1), 10)));
		}
		
	}


	/**
	 * Queues the non-mine bubbles within 0.9 summed widths of a for removal after the step, except
	 * ommit, paying 5 plus pointsPerRound for each.
	 */
	public void removeCloseToUFO(SBBubble a, SBBubble ommit) {
		// nearby
		int c = 5;
		for (int j = 0; j < bubbles.size; j++) {
			SBBubble b = bubbles.get(j);
			if (b != ommit) {
				if (isNeighbour(a, b, 0.9f)) {
					if (b.btype != SBType.Mine) {
						toRemoveDuring.add(b);
						c += pointsPerRound;
					}
				}
			}
		}
		updatePoints(c);
	}


	// * BOX2D STUFF (HOOK METHODS, etc) *==================================================================================================================

	@Override
	public void postSolve(Contact c, ContactImpulse ci) {
	}


	/**
	 * Runs after each step without warning-line contact: the neon counter falls by 30 and the line
	 * dims.
	 */
	public void neonStoppedTouching() {
		touchingNeon = false;
		touchedNeonEndCounter -= 30;
		if (neonline != null) {
			neonline.getColor().a = 0.6f;
		}
	}


	/**
	 * Each neon contact adds one; past 120 the level fails with reason 3. A negative counter
	 * restarts at 0.
	 */
	public void touchedNeonEnd() {
		if (!state.finished) {

			if(touchedNeonEndCounter<0) touchedNeonEndCounter=0;

			touchedNeonEndCounter++;
			if(touchedNeonEndCounter > 120){
				App.playSound("blip1.ogg", 1f);
				App.playSound("blip2.ogg", 1f);
				App.playSound("bad.ogg", 0.3f);
					state.finished = true;
					state.succeed = false;
					state.failurereason = 3;
				
				drawEndLevel();
			}
		}

	}


	/**
	 * The neon line blinks every 10 frames and beeps every 60 while bubbles touch the warning
	 * line.
	 */
	public void touchedNeon(SBBubble b) {
		if (!state.finished) {
			touchingNeon = true;
			isStillTouching = true;

			if (frame % 60 == 0) {
				if (wasNeonSoundInFrame != frame) {
					if (!state.finished) {
						App.playSound("blip1.ogg", 0.6f);
					}
					wasNeonSoundInFrame = frame;
				}
			}
			if (frame / 10 % 2 == 0) {
				neonline.getColor().a = 0.1f;
			} else {
				neonline.getColor().a = 1f;
			}
		}
	}


	@Override
	public void preSolve(Contact c, Manifold m) {
		// Sorts contacts by body tags: -1 flying shot, 1 placed bubble, -2 wall, -10 warning line,
		// -11 neon line, 20 meteor, 30 UFO. Contacts with the lines are disabled and only
		// reported. The shot's first contact with a bubble sets shotHit and the hit pair for
		// touch; once shotHit is set, all other contacts pass unchanged.
		if(shotHit==false){

			Body a = c.getFixtureA().getBody();
			Body b = c.getFixtureB().getBody();
			SBPUData da = (SBPUData) a.getUserData();
			SBPUData db = (SBPUData) b.getUserData();

			if (da == null || db == null) {
				return;
			}

			// Puts the shot in da when it is one of the two.
			if (db.type == -1) {
				SBPUData dt = da;
				da = db;
				db = dt;
			}

			if (da.type == -10 && db.type == -1) {
				c.setEnabled(false);
			} else if (db.type == -10 && da.type == -1) {
				c.setEnabled(false);
			} else if (da.type == -10 && db.type == 1) {
				c.setEnabled(false);
				SBBubble e = (SBBubble) db.object;
				touchedNeon(e);
			} else if (db.type == -10 && da.type == 1) {
				c.setEnabled(false);
				SBBubble e = (SBBubble) da.object;
				touchedNeon(e);
			} else if (da.type == -11 && db.type == 1) {
				c.setEnabled(false);
				touchedNeonEnd();
			} else if (db.type == -11 && da.type == 1) {
				c.setEnabled(false);
				touchedNeonEnd();
			} else if (db.type == -10 || da.type == -10) { // other contacts with the neon lines are ignored
				c.setEnabled(false);
			} else if (db.type == -11 || da.type == -11) {
				c.setEnabled(false);
			} else if (da.type == -1 && db.type == 1) {

				// fire

				shotHit = true;
				// Fireballs burn through: a shot touching a fireball becomes one, and a fireball
				// passes through up to 6 non-mine bubbles, paying more for each.
				bubbleShot=(SBBubble) da.object;
				bubbleHit=(SBBubble) db.object;

				SBBubble bubbleShot = (SBBubble) da.object;
				SBBubble bub = (SBBubble) db.object;
				if (bub.btype == SBType.Fireball && bubbleShot.btype != SBType.Fireball) {
					bubbleShot.btype = SBType.Fireball;
					bubbleShot.region = getRegion(SBType.Fireball.getBubbleName());
					c.setEnabled(false);
					toRemoveDuring.add(bub);
					state.points += pointsPerRound * 2;
					fireballcount = 0;
					shotHit = false;
				} else {
					if (bubbleShot.btype == SBType.Fireball) {
						if (bub.btype != SBType.Mine && fireballcount < 6) {
							shotHit = false;
							c.setEnabled(false);
							toRemoveDuring.add(bub);
							state.points += pointsPerRound * fireballcount;
							fireballcount++;
							shotHit = false;
						}
					}
				}
			} else if (da.type != -1 && db.type == -2 && state.episode == -3) {
				// In the arena, walls stop only the shot.
				Gdx.app.log("test", "!");
				c.setEnabled(false);
			} else if (da.type == -2 && db.type != -1 && state.episode == -3) {
				Gdx.app.log("test", "!");
				c.setEnabled(false);
			} else if (da.type == -1 && db.type == 30) {
				SBBubble shot = (SBBubble) da.object;
				SBBubbleMovable ufo = (SBBubbleMovable) db.object;
				
				// A rocket or atom destroys the UFO like a meteor and ends the flight.
				if (shot.btype == SBType.Rocket || shot.btype == SBType.Atom) {
					meteorHit = (SBBubble)db.object;
					shotHit=true;
					bubbleHit=null;
					bubbleShot=(SBBubble)da.object;
				} else {
					// A UFO reacts only at full opacity; 10 bounces the ball, 11 pushes it up, 12
					// turns the ready ball into rainbow, 13 teleports it, and all four clear the
					// bubbles around.
					if (ufo.getColor().a == 1) {
						App.playSound("bam" + bamSound % 2 + ".ogg", 1f);
						bamSound++;
						if (ufo.type == 10) {
							ufo.addAction(Actions.sequence(Actions.scaleTo(2, 2, 10f), Actions.scaleTo(0.9f, 0.9f, 10f), Actions.scaleTo(1.1f, 1.1f, 10f), Actions.scaleTo(1f, 1f, 10f)));
						}
						if (ufo.type == 11) {
							ufo.addAction(Actions.sequence(Actions.scaleTo(2, 1.5f, 10f), Actions.scaleTo(1f, 0.9f, 10f), Actions.scaleTo(1.1f, 1.3f, 10f), Actions.scaleTo(1f, 1f, 10f)));
						}
						if (ufo.type == 12) {
							ufo.addAction(Actions.sequence(Actions.scaleTo(1.5f, 1f, 10f), Actions.scaleTo(1f, 1f, 10f), Actions.scaleTo(1.1f, 1.5f, 10f), Actions.scaleTo(1f, 1f, 10f)));
						}
						if (ufo.type != 13) {
							ufo.addAction(Actions.sequence(Actions.color(new Color(0, 1, 1, 0.9f), 10), Actions.color(new Color(1, 0, 1, 0.8f), 10), Actions.color(new Color(1, 1, 0, 0.9f), 10), Actions.color(new Color(0, 1, 1, 0.8f), 10), Actions.color(new Color(1, 0, 1, 0.9f), 10), Actions.color(new Color(1, 1, 0, 0.8f), 10), Actions.color(new Color(1, 1, 1, 1), 10)));
						}

						if (ufo.type == 10 || ufo.type == 11 || ufo.type == 12 || ufo.type == 13) {
							removeCloseToUFO(ufo, shot);

							if(ufo.type==10) {
								scheduleAction.add("bounce");
							}
							else if (ufo.type == 11) {
								scheduleAction.add("up");
							} else if (ufo.type == 12) {
								// turns the bubble to shoot into a rainbow one
								if (first != null) {
									if (first.body != null) {
										first.region = getRegion(SBType.Rainbow.getBubbleName());
										first.btype = SBType.Rainbow;
										ufo.life -= 1;
									}
								}
							} else if (ufo.type == 13) {
								if (first != null) {
									if (first.body != null) {
										ufo.life -= 1;
										scheduleAction.add("teleport");
									}
								}
							}

						}
					}
				}
				// The shot passes through UFOs.
				c.setEnabled(false);
			} else if (da.type == -1 && db.type == 20) {
				// A rocket or atom hitting a meteor ends the flight and destroys it; other shots
				// bounce.
				SBBubble shot = (SBBubble) da.object;
				if (shot.btype == SBType.Rocket || shot.btype == SBType.Atom) {
					meteorHit = (SBBubble)db.object;
					shotHit=true;
					bubbleHit=null;
					bubbleShot=(SBBubble)da.object;
				}
			}

		}
	}


	//========================================================================================================================================

	@Override
	public void saveState() {
		// Writes the round and, during an unfinished game, the whole level: state, paths, spiders,
		// live bubbles (changlings under a shared name), meteors, extra elements, stars,
		// cosmonauts, attachments and a time stamp. One index l runs across bubbles, meteors and
		// extras, so they share the b<i> keys.
		Preferences prefs = Gdx.app.getPreferences(App.prefix + "state");
		prefs.clear();
		prefs.putString("round", round);
		prefs.putBoolean("challengemode", challengemode);
		if (round.equals("game") && !state.finished) {
			state.save(prefs);
		} else {
			prefs.putInteger("episode", state.episode);
		}
		prefs.putBoolean("finished", state.finished);

		int draughts = 0;
		for (String pathkey: paths.keySet()) {
			Gdx.app.log("test", "SAVING: path" + draughts+ "key:" + pathkey);
			prefs.putString("path" + draughts + "key", pathkey);
			int mm = paths.get(pathkey).size;
			prefs.putInteger("path" + draughts + "size", mm);
			for (int draught = 0; draught < mm; draught++) {
				prefs.putFloat("path" + draughts + "v" + draught + "x", (float) paths.get(pathkey).get(draught).x);
				prefs.putFloat("path" + draughts + "v" + draught + "y", (float) paths.get(pathkey).get(draught).y);
			}
			draughts++;
		}

		// spiders
		for (int i = 0; i < spiders.size; i++) {
			SBSpider b = spiders.get(i);
			b.save(prefs, "spi" + i);
			prefs.putInteger("spi" + i + "color", b.color);
			// Bubbles under version 4 and 6 spiders get their original type back, so that type is
			// what gets saved.
			if (b.version == 4 || b.version == 6) {
				quickSwap(b.attachedto, b.attachedBType);
				if (b.attachedType != -1) {
					b.attachedto.type = 0;
				}
			}

		}

		// bubbles
		int l = 0;
		for (int i = 0; i < bubbles.size; i++) {
			SBBubble b = bubbles.get(i);
			if (b.body != null && b.body.isActive()) {
				if (changlings.contains(b, false)) {
					saveBubble(prefs, l++, b, true, false);
				} else {
					saveBubble(prefs, l++, b, false, false);
				}
			}
		}

		// meteroits to resave
		for (int i = 0; i < meteors.size; i++) {
			SBBubble b = meteors.get(i);
			if (b.body != null) {
				saveBubble(prefs, l++, b, false, false);
			}
		}

		// additional
		for (int i = 0; i < additional.size; i++) {
			SBBubble b = additional.get(i);
			saveBubble(prefs, l++, b, false, true);
		}

		// star
		for (int i = 0; i < stars.size; i++) {
			SBStar b = stars.get(i);
			b.save(prefs, "starsdata" + i);
		}

		// cosmonaut
		for (int i = 0; i < cosmonauts.size; i++) {
			SBCosmonaut b = cosmonauts.get(i);
			b.save(prefs, "cos" + i);
			if (b.saved == true) {
				prefs.putBoolean("cos" + i + "saved", true);
			} else {
				prefs.putBoolean("cos" + i + "saved", false);
			}
		}

		// attached
		for (int i = 0; i < attachable.size; i++) {
			SBAttached b = attachable.get(i);
			b.save(prefs, "attt" + i);
		}

		prefs.putLong("time", App.getUnixtime());

		prefs.flush();
	}


	
	/**
	 * Saves one element under b<i>: name, box, rotation and type, movement range for movables,
	 * title and onload when set, and the start point when startX holds a real value.
	 */
	public void saveBubble(Preferences p, int i, SBBubble c, boolean changlings, boolean getNameFromName){
		String prefix = "b"+i;
		if (getNameFromName==true){
			p.putString(prefix+"name", c.getName());
		} else {
			if (changlings==true) {
				p.putString(prefix+"name", "bubble-changling");
			} else {
				p.putString(prefix+"name", c.getBubbleName());
			}
		}
		p.putFloat(prefix+"x", c.getX());
		p.putFloat(prefix+"y", c.getY());
		p.putFloat(prefix+"w", c.getWidth());
		p.putFloat(prefix+"h", c.getHeight());
		p.putFloat(prefix+"r", c.getRotation());
        p.putInteger(prefix+"t", c.type);
		if (c instanceof SBBubbleMovable){
			SBBubbleMovable m = (SBBubbleMovable) c;
			p.putFloat(prefix+"startX", m.startX);
			p.putFloat(prefix+"endX", m.endX);
			p.putFloat(prefix+"speed", m.speed);
			p.putFloat(prefix+"life", m.life);
		}
		if (c.title!=null && !c.title.equals("")) p.putString(prefix+"title", c.title);
		if (c.onload!=null && !c.onload.equals("")) p.putString(prefix+"onload", c.onload);
		if (c.startX!=Float.MAX_VALUE){
			p.putFloat(prefix+"sX", c.startX);
			p.putFloat(prefix+"sY", c.startY);
		}
	}


	/**
	 * Restores a game saved less than 24 hours ago, otherwise returns with the main screen round.
	 * Order: state, paths, game screen via drawLevel(false), bubbles and meteors through the level
	 * loader, re-arming bombs, then spiders, attachments, cosmonauts and stars, next balls, and
	 * finally replaying the saved frames on following bubbles so they reach their positions.
	 */
	@Override
	public void loadState() {
		Preferences p = Gdx.app.getPreferences(App.prefix+"state");
		round="mainscreen";

		// if older than one day, does nothing
		if (p.getLong("time",App.getUnixtime() - 25 * 3600) <  App.getUnixtime() - 24 * 3600) return;

		// otherwise:
		round = p.getString("round",round);
        // Challenge mode is kept only for screens other than the main one.
        challengemode = p.getBoolean("challengemode", challengemode);
		if (round.equals("mainscreen")) challengemode=false;
		ap.loadAndPlayMusic("audio/trance-theme.ogg");
		
		if (round.equals("game") && !p.getBoolean("finished") ){
			try {
				state.loading = true;
				// state.loading makes actionStartPhys allow shooting instead of showing the start
				// panel.
				state.load(p);
				SBLevelLoader loader = new SBLevelLoader(this,top + 20);
				int i;
				
				// loading paths
				for (i=0; i<100; i++){
					String prefix = "path" + i;
					Gdx.app.log("test", "LOADING:"+prefix+"key");
					if (p.getString(prefix+"key","").equals(""))break;
					Array<Vector2> path = new Array<Vector2>();
					int size = p.getInteger(prefix+"size", 0);
					
					for (int z=0; z<size; z++){
						float x = p.getFloat(prefix+"v"+z+"x", 0);
						float y = p.getFloat(prefix+"v"+z+"y", 0);
						path.add(new Vector2(x, y));
					}
					paths.put(p.getString(prefix+"key",""), path);
				}

				// loading cosmonauts (index continues after the paths)
				for (; i<5000; i++){
					final String prefix = "cos"+i;
					String name = p.getString(prefix+"name","nomore");
					if (name.equals("nomore")) break;
					
					loader.newImage(name, new Element(name,null), p.getFloat(prefix+"x"), p.getFloat(prefix+"y"),
							p.getFloat(prefix+"w"), p.getFloat(prefix+"h"), p.getFloat(prefix+"r"));
				}				
				// Builds the game screen without loading the level file.
				drawLevel(false);
				
				// Red star back at the top line with its return position set.
				redstar.type = top - 5;
				redstar.setY(top - 5);
				undestroyStar();
				grLevel.clear();				
				addTouchLines();
				
				// Number of frames the saved game had run.
				state.framesUpdated = (Integer) App.loadValue(p, "framesUpdated", 0);
				toRemove.clear();
				
				// loading bubbles and meteors
				for (i=0; i<100000; i++){
					boolean follow=false;
					String prefix = "b"+i;
					String name = p.getString(prefix+"name","nomore");
					if (name.equals("nomore")) break;
					
					int meteorcount = meteors.size;
					Element e = new Element(name,null);
					
					if (!p.getString(prefix+"onload","").equals("")){
						e.setAttribute("onload", p.getString(prefix+"onload",""));
						if (p.getString(prefix+"onload","").startsWith("follow")) follow=true;
					}
					
					if (!p.getString(prefix+"title","").equals("")){
						Element e2 = new Element("title", e);
						e2.setText(p.getString(prefix+"title",""));
						e.addChild(e2);
					}
					float x = p.getFloat(prefix+"x");
					float y = p.getFloat(prefix+"y");
					float x2 = p.getFloat(prefix+"sX",Float.MAX_VALUE);
					float y2 = p.getFloat(prefix+"sY",Float.MAX_VALUE);
					if (x2!=Float.MAX_VALUE){
						x=x2;y=y2;
					}

					loader.newImage(name, e, x, y,
							p.getFloat(prefix+"w"), p.getFloat(prefix+"h"), p.getFloat(prefix+"r"));

					if (follow==true){
						// Follower bubbles are replayed below by the saved frame count.
						toRemove.add(bubbles.get(bubbles.size-1)); // all followers to remove
					}

					if (x2!=Float.MAX_VALUE) {
						int size = bubbles.size;
					}

					// A meteor added by this entry gets its saved movement range and speed back,
					// and joins movable when it moves.
					if (meteorcount != meteors.size) {
						SBBubble b = meteors.get(meteors.size - 1);
						if (b instanceof SBBubbleMovable) {
							SBBubbleMovable m = (SBBubbleMovable) b;
							m.startX = p.getFloat(prefix + "startX", m.startX);
							m.endX = p.getFloat(prefix + "endX", m.endX);
							m.speed = p.getFloat(prefix + "speed", m.speed);
							m.life = p.getFloat(prefix + "life", m.life);
							if (m.speed!=0) movable.add(m);
						}
					}
				}
				
				// A save with no bubbles falls back to the main screen.
				if (bubbles.size==0){
					drawMainScreen();
					return;
				}
				
				// setup for exploding bubbles									
				for (int j=0; j<bubbles.size; j++){
					String prefix = "b"+j;
					SBBubble c =  bubbles.get(j);
					int t = p.getInteger(prefix+"t", 0);
					// Bombs saved armed are armed again, so they blink and explode on the next
					// hit.
					if (t==1 && c.getBubbleName().equals("bubble-explosive"))
					{
						activateBomb(c);
					}
				}
				
				// drawLevel changed state fields such as collectedStars and, with the bubble
				// power-up, state.bubbles, so the saved values are read again.
				state.load(p);
				setupLevel();
				
				// loading spiders and other stuff
				spiders.clear();
				cosmonauts.clear();
				stars.clear();
				attachable.clear();

				for (i=0; i<5000; i++){
					String prefix = "spi"+i;
					String name = p.getString(prefix+"name","nomore");
					if (name.equals("nomore")){
						break;	
					}
					loader.newImage(name, new Element(name,null), p.getFloat(prefix+"x"), p.getFloat(prefix+"y"),
							p.getFloat(prefix+"w"), p.getFloat(prefix+"h"), p.getFloat(prefix+"r"));

					spiders.get(spiders.size-1).color = p.getInteger(prefix+"color", 0);
				}								

				for (i=0; i<5000; i++){
					final String prefix = "attt"+i;
					String name = p.getString(prefix+"name","nomore");
					if (name.equals("nomore")) break;
					float a = p.getFloat(prefix+"x"), b = p.getFloat(prefix+"y");									


					loader.newImage(name, new Element(name, null), a, b,
							p.getFloat(prefix+"w"), p.getFloat(prefix+"h"), p.getFloat(prefix+"r"));

				}

				for (i=0; i<5000; i++){
					String prefix = "cos"+i;
					String name = p.getString(prefix+"name","nomore");
					if (name.equals("nomore")) break;

					float a = p.getFloat(prefix+"x"), b = p.getFloat(prefix+"y");
					loader.newImage(name, new Element(name,null), a, b,
							p.getFloat(prefix+"w"), p.getFloat(prefix+"h"), p.getFloat(prefix+"r"));

				}

				for (i=0; i<5000; i++){
					String prefix = "starsdata"+i;
					String name = p.getString(prefix+"name","nomore");
					if (name.equals("nomore")) break;

					float a = p.getFloat(prefix+"x"), b = p.getFloat(prefix+"y");
					loader.newImage(name, new Element(name,null), a, b,
							p.getFloat(prefix+"w"), p.getFloat(prefix+"h"), p.getFloat(prefix+"r"));
				}
				
				drawNextBalls();
				// Shooting waits until physics starts and actionStartPhys allows it.
				state.mayShoot=false;
				
				recalculateAll();

				state.finished=false;
				
				// Each follower acts one frame per saved frame to reach its saved position along
				// its path.
				for (i=0; i<state.framesUpdated; i++){
					for (SBBubble b : toRemove){
						b.act(1);
					}
				}
				toRemove.clear();
				
				attachStars();
				if (hand!=null){
					hand.remove();
					hand=null;
				}
				if (t1!=null){
					t1.remove();
					t1=null;
				}
				if (t2!=null){
					t2.remove();
					t2=null;
				}
				if (t3!=null){
					t3.remove();
					t3=null;
				}

			} catch (Exception e){
				e.printStackTrace();
				// Any failure while restoring leaves the player on the main screen.
				round="mainscreen"; // we just lost it.
			}
			
		} else if (round.equals("selectlevel")){
			page=0;
			state.episode = p.getInteger("episode",state.episode);
			drawSelectLevel();
		} else if (round.equals("selectepisode")){
			state.episode = p.getInteger("episode",state.episode);
			drawSelectEpisode();
		} else if (round.equals("options")){
			challengemode=false;
			drawOptions();
		} else if (round.equals("help")){
			challengemode=false;
			drawHelp(0);
		} else {
			challengemode=false;
			round="mainscreen";
		}
	}

}
