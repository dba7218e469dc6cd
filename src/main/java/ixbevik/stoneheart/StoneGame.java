/*
 * Drives a stone-swapping puzzle screen on the Msi base class. It shares one StoneState (cstate,
 * which is also the base state) and its map with a StoneController, which calls back into the hit,
 * item and removal methods here. openLevel resets the board; then the base loader's hooks draw the
 * map and run afterOpeningLevel, which picks and counts goals and shows the start dialog. Each
 * update advances stones and water, and fires each frame-scheduled callback (update, success,
 * failure, no more moves) on its exact frame. action() dispatches click and queued commands, and
 * success() steps successState from 1 to 3 over scheduled frames.
 */
package ixbevik.stoneheart;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.HashMap;
import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerType;
import ixbevik.lib.MaFileCache;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaStaticImagePool;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.Animage;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiHorizontalOptions;
import ixbevik.lib.simple.MsiApp;
import ixbevik.lib.simple.MsiLevelData;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.lib.simple.SimpleStats;
import ixbevik.lib.tools.MaLevelMap2;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import ixbevik.lib.MaInText;
import ixbevik.lib.simple.Togg;
import ixbevik.newton.NeAnimated;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import ixbevik.lib.MaActions;
import ixbevik.lib.MaInImage;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import ixbevik.newton.NeActions;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import ixbevik.lib.MaScreen;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import ixbevik.lib.MaControllerKey;

/**
 * StoneGame
 * A class that has StoneMap, StoneState, StoneController, animations etc
 */
@SuppressWarnings("FieldCanBeLocal")
public class StoneGame extends Msi {

    /**
     * Created in finishedLoading under the App prefix. Methods here bump named counters with
     * intInc and setMax, and success() flushes them at the end of each call.
     */
    public static SimpleStats stats;
    /**
     * The animated goal figure that afterLoadingDialog puts in place of a dialog's "_item" image.
     * The previous figure is removed when a new one is made, and the level dialogs remove or fade
     * it.
     */
    public Animage aniitem;
    /**
     * Stays null unless App.subsystem is Desktop or TV, so every keyboard and remote path in this
     * class checks it first.
     */
    protected MaController controller;
    /**
     * The same object as the base class's state field, kept with its concrete type so StoneState's
     * fields can be read without casts.
     */
    public StoneState cstate;
    public BitmapFont fontshadowed;
    /**
     * The frame on which update calls stonecontroller.fixPositions. moveFish sets it to 30 frames
     * after the queued animations end, and it only fires if currentMove still equals
     * moveFixPositions on that frame.
     */
    long frameFixPositions;
    /**
     * Masks of the two stones currently shown as a hint by showHint. endHint stops and hides them
     * and clears both references.
     */
    MaImage hintstone1;
    MaImage hintstone2;
    protected StoneMap map;
    int moveFixPositions;
    /**
     * A fixed-size pool read with getNext for booster blinks and magnify flashes. Images from
     * poolOfImages are different: they are obtained and then handed back by the animation
     * sequences themselves.
     */
    public MaStaticImagePool poolOfSparks;		// need this pool to create whites
    public StoneController stonecontroller;
    /**
     * The three water images are taken from the level screen's special elements in
     * afterOpeningLevel. update then eases them towards the row in cstate.waterlevel.
     */
    MaImage underwater;
    MaImage water;
    float waterlevel;
    MaImage waterline;
    final int MAX_COINLEVEL = 24;
    final boolean reporting = false;
    /**
     * The episodes summed by getFirstLevel, getLastLevel and getChapterFromLevel. With
     * getLevelCount returning 30 for each, the last level is 13 × 30 = 390.
     */
    protected int EPISODE_COUNT = 13;
    protected int LAST_LEVEL = 540;
    /**
     * One slot per ghost colour index from getGhostColor, holding the stone that carries that
     * colour's ghost. openLevel replaces the array, and ghostHit clears a slot when its ghost
     * leaves the board.
     */
    public Stone[] ghosts = new Stone[6];
    /**
     * The frame of the last hit for each ghost colour. A ghost loses at most one life in a single
     * frame, however many explosions reach it.
     */
    public long[] ghostHitFrames = new long[6];
    /**
     * Fish and seahorse stones that moveFish shifts along their rows or columns; emptied in
     * beforeOpeningLevel.
     */
    public Array<Stone> allthefishes = new Array<>();
    /**
     * drawMap rebuilds the four board groups, and actionAfterLevelLoaded stacks them under the
     * level screen: grid at the bottom, then shadows, stones, and blinks on top.
     */
    public Group grShadows = new Group();
    public Group grBlinks = new Group();
    public Group grGrid = new Group();
    public MaLevelMap2 levelmap = new MaLevelMap2();
    // Variables
    public Array<StoneParalax> paralaxed = new Array<>();
    /**
     * Zero, or the number of rows (1 to 9) that a freed butterfly asked to lift in from
     * cstate.sparemap1. update hands it to moveMapUpwards2, which resets it.
     * calculateNumberOfGoals also borrows it as a found-a-butterfly flag and restores it
     * afterwards.
     */
    int wasButterfly = 0;
    /**
     * One per booster slot: a dark cover that fades away when the booster is charged, and an
     * orange bar whose full width updateBoosterVisibility keeps in the bar's type field.
     */
    MaImage[] black = new MaImage[3];
    MaImage[] orange = new MaImage[3];
    /**
     * Booster slot icons, looked up in showStartLevel. They stay greyed while charging and
     * updateBoosters brightens them when full.
     */
    protected MaImage[] booster = new MaImage[3];
    /**
     * Coin pack sizes filled by coinsGetPrices; only the first three entries are ever set.
     */
    final int[] coinsfor = new int[5];
    /**
     * Frame numbers on which update runs the matching callback; -1 means nothing is scheduled.
     * update compares for equality, so a frame that has already passed never fires.
     */
    public long frameScheduledUpdate = -1;
    public long frameScheduledSuccess = -1;
    public long frameScheduledFailure = -1;
    public long frameScheduledNoMoreMoves = -1;
    /**
     * Progress of the win sequence: 0 not won, 1 win scheduled by updateLevelData, 2 and 3 the
     * later steps handled by success().
     */
    public int successState = 0;
    /**
     * The frame on which each star cell last counted a hit, so one frame counts a star at most
     * once. success() zeroes them before each wand stone.
     */
    long[] lastHitStar = new long[3];
    int[][] heatmap = null;
    long[][] lastHitMap = null;
    /**
     * Edge strips made by drawMapBorders, kept so the next call can remove them before drawing new
     * ones.
     */
    Array<MaImage> borders = new Array<>();
    /**
     * Cleared whenever a level opens, in beforeOpeningLevel.
     */
    public HashMap<String, Object> named = new HashMap<>();
    public MaImage scroller = null;
    /**
     * Running frame-rate mean kept by averageFPS; fpsTimes is the weight of the samples already in
     * it.
     */
    float fpsAverage = 60;
    long fpsTimes = 0;
    /**
     * Set by averageFPS when the game still averages under 18 fps after the cap has been lowered
     * to 30.
     */
    public boolean slowTime = false;
    /**
     * Star images that doMagnify pulses and success() makes fully opaque. Entries may be null, and
     * both callers check first.
     */
    public MaImage[] stars = new MaImage[3];
    int start = 0;
    /**
     * Acorn line images that the level screen registers through the "cornline" action while
     * loading. afterOpeningLevel either places them at the acorn row or takes them off the screen.
     */
    Array<MaImage> cornline = new Array<>();
    /**
     * When true, the next updateSelector jumps the pointer to the selected element and re-parents
     * it. Otherwise the pointer eases towards selectorTarget a step per call.
     */
    boolean selectorreset = false;
    /**
     * Slot index of a booster fired by tapOnBoost, or -1 for none. While it isn't -1, tapOnBoost
     * refuses every further tap with a buzz.
     */
    public int boosterWaiting = -1;
    public MaImage boosterImage = null;
    /**
     * The "touch" pointer image shown over the element the controller has selected. It is created
     * once in finishedLoading and moved between groups by updateSelector.
     */
    MaImage selector = null;
    /**
     * The pointer position that updateSelector eases towards, worked out only when the selection
     * resets.
     */
    Vector2 selectorTarget = new Vector2();
    public MsiHorizontalOptions options = new MsiHorizontalOptions(this);
    /**
     * Scratch lists reused by fireSpread: fire1 holds the Fire1 stones that may grow, fire2 the
     * burning stones that fire may spread from.
     */
    Array<Stone> fire1 = new Array<>();
    Array<Stone> fire2 = new Array<>();
    /**
     * Four direction vectors, refilled with right, left, up and down and shuffled before each
     * spread attempt, so fire tries a stone's neighbours in random order.
     */
    Array<Vector2> vector2helpers = new Array<>();
    /**
     * Portal ends found by movePortals: index 2k is the A end of portal k+1 and 2k+1 its B end. An
     * x of -1 means that end is absent.
     */
    Vector2[] portalTargets = new Vector2[8];
    /**
     * Compared with moveFixPositions before the scheduled fixPositions runs, so a fix only applies
     * to the move that asked for it.
     */
    int currentMove = 0;

    public StoneGame(App _app) {
        super(_app);
        // The state, its map, the level data, the loader and the controller are all built before
        // any atlas, font or screen is loaded.
        cstate = new StoneState();
        // Pointing the base class's state at the same object lets base code and this class see one
        // episode, level, status and set of timings.
        state = cstate;
        // map aliases cstate.map. openLevel clears that map in place rather than replacing it, so
        // this alias and the controller's copy keep pointing at the live board.
        map = cstate.map;
        leveldata = new MsiLevelData(this);
        levelloader = new StoneLoader(this);
        stonecontroller = new StoneController(this);
        // The controller works on the same StoneMap object as this class, so its moves are the
        // board drawn here.
        stonecontroller.map = map;
        loadAtlas("interface.atlas");
        loadFont("stoneheart.fnt");
        // The controller setup reads App.system and App.subsystem, which are static fields on App.
        setupController();
        turnOffBackKey();
        allowedTouchDistance = 100;
    }

    public void setupController() {
        // Only desktop and TV subsystems get a controller; every other subsystem keeps it null and
        // relies on touch alone.
        if (App.subsystem == MaSystem.Desktop || App.subsystem == MaSystem.TV)
            controller = new MaController(this);

        // TV builds add the remote type that matches the store named in App.system. A TV build for
        // any other store gets a controller with no remote added.
        if (App.system == MaSystem.Amazon && App.subsystem == MaSystem.TV) {
            controller.addController(MaControllerType.FireTVRemote);
        }
        if (App.system == MaSystem.GooglePlay && App.subsystem == MaSystem.TV) {
            controller.addController(MaControllerType.AndroidTVRemote);
        }
        // Desktop builds add keyboard input.
        if (App.subsystem == MaSystem.Desktop) {
            controller.addController(MaControllerType.Keyboard);
        }

    }

    @Override
    public Stage createStage() {
        // The ExtendViewport keeps an App.width × App.height world and extends it to fill other
        // aspect ratios. The stage draws through a PolygonSpriteBatch created with size 500.
        Stage stage = new Stage(new ExtendViewport(App.width, App.height), new PolygonSpriteBatch(500));
        // Shifts the camera by App.px and App.py. The same offsets appear where this class places
        // things against the screen edges, such as the scroller in update and the wand's start
        // height in success().
        stage.getCamera().translate(App.px, App.py, 0);
        return stage;
    }

    @Override
    public void finishedLoading() {
        // Created here, before any booster blink or magnify flash can ask it for images.
        poolOfSparks = new MaStaticImagePool(300);
        // Persistent values must be loaded before nextreviewtime is tested below.
        cstate.loadPersistent(this);
        stats = new SimpleStats(App.prefix + "stat");
        MaFileCache.loadFolder("interface/");
        MaFileCache.loadFolder("heatmaps/");
        // A review time of 0 means it was never set; -1, written by the rateit actions, means
        // never ask.
        if (cstate.nextreviewtime == 0) {
            // A player with a saved status above 1 on level 20 (two or three stars, by the status
            // that success() saves) gets a review time 3 seconds in the past, already due.
            // Everyone else waits 3 × 24 × 60 × 60 = 259200 seconds, three days.
            if (leveldata.loadLevelStatus('l', 20) > 1) {
                cstate.nextreviewtime = Mel.getUnixtime()-3;
            } else {
                cstate.nextreviewtime = Mel.getUnixtime() + 3 * 24 * 60 * 60;
            }
            // Saving here makes the choice once, on the first launch that finds it unset.
            cstate.savePersistent(this);
        }

        // The pointer is built only once and survives screen changes; updateSelector re-parents it
        // as the focus moves.
        if (selector == null) {
            selector = (Animage) addElement(grLevel, new Animage(), "touch", 0, 0, false);
            selector.setRotation(90);
            selector.setProportionalWidth(100);
            selector.setOriginCenter();
        }
        // finishLoading cleared the stage; the two interface groups go back on it.
        stage.addActor(groups.get(0));
        stage.addActor(groups.get(1));
        openScreen("mainscreen");
    }

    @Override
    public void actionBeforeLevelLoaded() {
        // Readies the controller before the loader fills the map.
        stonecontroller.init();
    }

    /**
     * The new board groups go under the level screen: grid, shadows, stones, then blinks.
     */
    @Override
    public void actionAfterLevelLoaded() {
        // drawMap replaces grGrid, grShadows, grLevel and grBlinks with new groups, so they can
        // only be attached after it returns.
        drawMap();
        // Each addActorAt(0) goes under the group added before it. Adding blinks first and grid
        // last therefore leaves the grid at the very bottom of group 0.
        groups.get(0).addActorAt(0, grBlinks);
        groups.get(0).addActorAt(0, grLevel);
        groups.get(0).addActorAt(0, grShadows);
        groups.get(0).addActorAt(0, grGrid);
        afterOpeningLevel();
    }

    public void beforeOpeningLevel() {
        // (-1, -1) marks both ends of every portal as absent until movePortals finds them on the
        // board.
        for (int i=0;i<portalTargets.length;i++) {
            portalTargets[i] = new Vector2(-1,-1);
        }
        allthefishes.clear();
        named.clear();
        cornline.clear();
        // A row of -20 (-2000 pixels) keeps the water below the board unless the level sets
        // another row while it loads.
        cstate.waterlevel = -20;
        cstate.waterlevelInPixels = -2000;

        // A negative acorn row means no acorn line, and afterOpeningLevel then removes the line
        // images.
        cstate.acornlevel = -20;
        cstate.acornlevelInPixels = -2000;


    }

    /**
     * Counts the goals still on the board and sets cstate.goalmax to the number already collected
     * plus those. For example, 4 flowers collected and 6 still on the board give goalmax 10.
     */
    public void calculateNumberOfGoals() {
        // The overload below raises wasButterfly as a flag. A lift still waiting for update is
        // saved here and restored at the end, so counting never loses it.
        int keptButterfly = wasButterfly;
        wasButterfly = 0;
        int levelgood = calculateNumberOfGoals(map);
        // A butterfly on the board means sparemap1 can lift in, so its goals count too. sparemap2
        // is added only when sparemap1 also holds a butterfly.
        if (wasButterfly>0) {
            wasButterfly = 0;
            levelgood += calculateNumberOfGoals(cstate.sparemap1);
            if (wasButterfly>0) {
                levelgood += calculateNumberOfGoals(cstate.sparemap2);
            }
        }
        cstate.goalmax = cstate.goaltotal + levelgood;
        wasButterfly = keptButterfly;
    }

    /**
     * A null map counts as one goal. Only the current cstate.goal is counted, each goal type by
     * its own rule below, and the butterfly flag is raised along the way.
     */
    public int calculateNumberOfGoals(StoneMap stmap) {
        if (stmap == null) return 1;
        int result = 0;
        for (int x=0;x<stmap.map.length;x++) {
            for (int y=0;y<stmap.map[x].length;y++) {
                if (stmap.map[x][y] != null) {
                    if (stmap.map[x][y].item != null) {
                        // A butterfly item or subitem raises the flag, which tells
                        // calculateNumberOfGoals() that the spare maps can come into play.
                        if (stmap.map[x][y].item.isButterfly() || stmap.map[x][y].subitem.isButterfly()) {
                            wasButterfly = 1;
                        }
                    }
                    if (stmap.map[x][y].type.isChest()) if (stmap.map[x][y].item.isButterfly() || stmap.map[x][y].subitem.isButterfly()) wasButterfly = 1;

                    // Flowers count on the board and also closed inside chests whose item is
                    // NormalStone, the chest form that holds a stone (see freeItem).
                    if (cstate.goal == StoneGoal.Flowers && stmap.map[x][y].type.isFlower()) result++;
                    if (cstate.goal == StoneGoal.Flowers && stmap.map[x][y].type.isChest() && stmap.map[x][y].item == StoneItemType.NormalStone && stmap.map[x][y].insidechest != null && stmap.map[x][y].insidechest.type.isFlower()) result++;

                    // Bees count as bee stones, bees inside stone-holding chests, and hornet
                    // items.
                    if (cstate.goal == StoneGoal.Bees && stmap.map[x][y].type.isBee()) result++;
                    if (cstate.goal == StoneGoal.Bees && stmap.map[x][y].type.isChest() && stmap.map[x][y].item == StoneItemType.NormalStone && stmap.map[x][y].insidechest != null && stmap.map[x][y].insidechest.type.isBee()) result++;
                    if (cstate.goal == StoneGoal.Bees && stmap.map[x][y].item == StoneItemType.Hornet) result++;

                    // The ghost goal counts ghost items; the chest goal counts chest stones.
                    if (cstate.goal == StoneGoal.Ghosts && stmap.map[x][y].item.isGhost()) result++;
                    if (cstate.goal == StoneGoal.Chests && stmap.map[x][y].type.isChest()) result++;

                    // Sand counts back layers that are sand, only on cells inside the grid or its
                    // rows below.
                    if (cstate.goal == StoneGoal.Sand && insideGridPlusBelow(x,y)) if (stmap.backs[x][y] != null) if (stmap.backs[x][y].isSand()) result++;
                    // A ring counts as the stone's item or subitem, and again as a back item lying
                    // on a cell inside the grid.
                    if (cstate.goal == StoneGoal.Rings && (stmap.map[x][y].item == StoneItemType.Ring || stmap.map[x][y].subitem == StoneItemType.Ring)) result++;
                    if (cstate.goal == StoneGoal.Rings && insideGridPlusBelow(x,y)) if (stmap.backitems[x][y] == StoneItemType.Ring) result++;
                    // The fire goal counts stones whose blocker is a fire.
                    if (cstate.goal == StoneGoal.Fire && stmap.map[x][y].blocker.isFire()) result++;

                    // Coins add their type's coinValue rather than one each. A CrystalCoin adds 1,
                    // and coins inside stone-holding chests add their value too.
                    if (cstate.goal == StoneGoal.Coins && stmap.map[x][y].type.isCoin()) result += stmap.map[x][y].type.coinValue();
                    if (cstate.goal == StoneGoal.Coins && stmap.map[x][y].type == StoneType.CrystalCoin) result += 1;
                    if (cstate.goal == StoneGoal.Coins && stmap.map[x][y].type.isChest() && stmap.map[x][y].item == StoneItemType.NormalStone && stmap.map[x][y].insidechest != null && stmap.map[x][y].insidechest.type.isCoin()) result += stmap.map[x][y].insidechest.type.coinValue();

                    // For acorn goals each acorn also has its lives reset from its type and
                    // blocker. Since updateLevelData recounts on every call, those lives are reset
                    // each time it runs.
                    if (cstate.goal.isNut()) if (stmap.map[x][y].type.isAcorn()) {
                        stmap.map[x][y].lives = stmap.map[x][y].type.getLives(stmap.map[x][y].blocker);
                        result += 1;
                    }
                    // Acorns inside stone-holding chests count as well.
                    if (cstate.goal.isNut()) if (stmap.map[x][y].type.isChest() && stmap.map[x][y].item == StoneItemType.NormalStone && stmap.map[x][y].insidechest != null && stmap.map[x][y].insidechest.type.isAcorn()) result += 1;
                }
            }
        }
        return result;
    }

    public void afterOpeningLevel() {
        // The skip button belongs to the win sequence and starts hidden.
        specialImage("_skip").hide();
        specialText("_skiptext").hide();
        // With the "_endtext" entry removed from specialElements, afterLoadingDialog finds no end
        // text until a later screen registers one.
        if (specialText("_endtext") != null) {
            specialElements.remove("_endtext");
        }

        water = (MaImage) specialElements.get("_water");
        waterline = (MaImage) specialElements.get("_waterline");
        underwater = (MaImage) specialElements.get("_underwater");

        // The three water images leave the level screen and go under everything in grGrid. Each
        // addActorAt(0) goes below the last, so from the bottom up the order is waterline, water,
        // underwater.
        water.remove();
        waterline.remove();
        underwater.remove();

        grGrid.addActorAt(0, underwater);
        grGrid.addActorAt(0, water);
        grGrid.addActorAt(0, waterline);


        cstate.goalmax = 0;
        cstate.stars = 0;
        successState = 0;
        frameScheduledSuccess = -1;
        frameScheduledFailure = -1;
        frameScheduledNoMoreMoves = -1;


        // The water row becomes pixels through Stone.getStoneY. The water and underwater images
        // hang below that line, and the waterline sits 3 pixels under it.
        cstate.waterlevelInPixels = Stone.getStoneY(cstate.waterlevel);
        float waterleveld = cstate.waterlevelInPixels - water.getHeight();
        // frame / 30L is integer division, so the sine input steps once every 30 frames and the
        // waterline bobs by up to 2 pixels. At frame 95 the input is 3, so the offset is sin(3) ×
        // 2, about 0.28.
        float materlevel = cstate.waterlevelInPixels-3 + (float)(Math.sin(frame / 30L) * 2);
        float underwaterlevel = cstate.waterlevelInPixels - underwater.getHeight();

        water.setY(waterleveld);
        waterline.setY(materlevel);
        underwater.setY(underwaterlevel);

        // With an acorn row set, the line sits 0.8 stone heights above that row's bottom. Each
        // image is centred there, raised 20 pixels, drawn at 0.7 alpha and moved into grGrid.
        if (cstate.acornlevel >= 0) {
            cstate.acornlevelInPixels = Stone.getStoneY(cstate.acornlevel)+ StoneSetup.stoneHeight*0.8f;

            for (int i=0;i<cornline.size; i++) {
                MaImage t = cornline.get(i);
                t.setY(cstate.acornlevelInPixels - t.getHeight()/2 + 20);
                t.getColor().a = 0.7f;
                t.remove();
                grGrid.addActor(t);
            }

            for (int x=0;x<map.map.length;x++) {
                for (int y = 0; y < map.map[x].length; y++) {
                    if (map.map[x][y] != null) {
                        if (map.map[x][y].type == StoneType.Acorn) {
                            // Acorns start with 1000 lives here. When the goal is a nut goal,
                            // calculateNumberOfGoals resets them from type and blocker.
                            map.map[x][y].lives = 1000;
                        }
                    }
                }
            }



        } else {
            // Without an acorn row, the registered line images are taken off the screen.
            for(MaImage t : cornline) {
                t.remove();
            }
        }

        // auto
        if (cstate.goal == StoneGoal.Auto) {
            cstate.goal = StoneGoal.Rings;
            calculateNumberOfGoals();
            int rings = cstate.goalmax;

            cstate.goal = StoneGoal.Flowers;
            calculateNumberOfGoals();
            int flowers = cstate.goalmax;

            cstate.goal = StoneGoal.Bees;
            calculateNumberOfGoals();
            int bees = cstate.goalmax;

            cstate.goal = StoneGoal.Ghosts;
            calculateNumberOfGoals();
            int ghosts = cstate.goalmax;

            cstate.goal = StoneGoal.Fire;
            calculateNumberOfGoals();
            int fire = cstate.goalmax;

            cstate.goal = StoneGoal.Sand;
            calculateNumberOfGoals();
            int sand = cstate.goalmax;

            cstate.goal = StoneGoal.Chests;
            calculateNumberOfGoals();
            int chests = cstate.goalmax;

            // An acorn row decides first: 4 or more picks an Above goal and 0 to 3 a Below goal,
            // each in its chestnut form when the level has chestnuts. Otherwise the first goal
            // with any count wins, in the order rings, bees, flowers, fire, sand, ghosts, chests.
            // If none has any, the goal stays Chests, the last one tried.
            if (cstate.acornlevel>=4 && cstate.hasChestnuts) {
                cstate.goal = StoneGoal.ChestnutAbove;
            } else if (cstate.acornlevel>=4) {
                cstate.goal = StoneGoal.AcornsAbove;
            } else if (cstate.acornlevel>=0 && cstate.hasChestnuts) {
                cstate.goal = StoneGoal.ChestnutBelow;
            } else if (cstate.acornlevel>=0) {
                cstate.goal = StoneGoal.AcornsBelow;
            }

            else if (rings>0) cstate.goal = StoneGoal.Rings;
            else if (bees>0) cstate.goal = StoneGoal.Bees;
            else if (flowers>0) cstate.goal = StoneGoal.Flowers;
            else if (fire>0) cstate.goal = StoneGoal.Fire;
            else if (sand>0) cstate.goal = StoneGoal.Sand;
            else if (ghosts>0) cstate.goal = StoneGoal.Ghosts;
            else if (chests>0) cstate.goal = StoneGoal.Chests;

            // In the coin episode an Auto goal becomes Coins, whatever was found above.
            if (state.episode == 'c') cstate.goal = StoneGoal.Coins;
        }

        // Recounts for the final goal, because the Auto probes left goalmax at the last goal
        // tried.
        calculateNumberOfGoals();
        // Blocker lives are set after the count, which has just reset acorn lives for nut goals.
        setBlockerData();
        updateLevelData(true,false);

        countKeys();

        // Checks the possible moves, then lets the controller react once to the starting board
        // after 45 more frames of delay. It checks again on what that left before the start dialog
        // opens.
        stonecontroller.checkPossibleMoves(true);
        stonecontroller.delay += 45;
        stonecontroller.toremoveInit(1);
        stonecontroller.reactToMove();
        stonecontroller.checkPossibleMoves(true);
        showStartLevel();

    }

    /**
     * The number of the first level of an episode, counting from 1. With 30 levels each, episode 3
     * starts at 1 + 30 + 30 = 61.
     */
    public int getFirstLevel(int episode) {
        int count = 1;
        for ( int i=0;i<EPISODE_COUNT;i++) {
            if (i+1<episode) count += getLevelCount(i+1);
        }
        return count;
    }

    /**
     * The total of all episodes' level counts: 390 with the counts here.
     */
    public int getLastLevel() {
        int count = 0;
        for ( int i=0;i<EPISODE_COUNT;i++) {
            count += getLevelCount(i+1);
        }
        return count;
    }

    @Override
    public void openLevel(char _episode, int _level) {
        // Asking for a level past the last shows a message and leaves the current screen as it
        // was.
        if (_level>getLastLevel()) {
            Logg.list(getLastLevel());
            app.order(":More levels soon!");
            return;
        }
        this.stonecontroller.firstMove = false;
        // Every board group and the state are emptied, so no stone images or values carry over
        // from the last level.
        grLevel.clear();
        grBlinks.clear();
        grGrid.clear();
        grShadows.clear();
        cstate.clear();
        // A fresh ghost array drops the last level's ghost stones.
        ghosts = new Stone[6];

        // A level's heatmap is a cached text file under "heatmaps/", named by the level code.
        String heatmap = (String)MaFileCache.get("heatmaps/"+leveldata.getLevelCode(_episode, _level)+".hm");

        // the heatmap file holds 9x9 comma separated values, row by row
        if (heatmap != null) {
            String[] split = heatmap.split(",");
            if (split.length>=9*9) {
                for (int i = 0; i < 9; i++) {
                    for (int j = 0; j < 9; j++) {
                        // Value number 9·j + i is row j, column i, and is stored as heatmap[i][j],
                        // so the array is indexed column first. Value 22 (j 2, i 4) goes to
                        // heatmap[4][2]. A file with fewer than 81 values is ignored.
                        int n = getInt(split[9 * j + i].trim());
                        cstate.heatmap[i][j] = n;
                    }
                }
            }
        }

        // Boosters are unlocked again from saved progress before any screen shows them.
        initBoosters();
        // The maps are cleared in place, so references to them held elsewhere stay valid.
        cstate.map.clear();
        if (cstate.sparemap1 != null) cstate.sparemap1.clear();
        if (cstate.sparemap2 != null) cstate.sparemap2.clear();
        // before the level screen loads, as its acorn line registers itself while loading
        beforeOpeningLevel();
        // The base class loads the level after all this preparation.
        super.openLevel(_episode,_level);
    }

    /**
     * Resets the five booster choices. Each booster unlocks once its level in episode 'l' is
     * solved: 15, 30, 45, 60 and 75 in turn.
     */
    public void initBoosters() {
        cstate.loadBoosters(this);
        for (int i=0;i<cstate.allboosters.length;i++) {
            cstate.allboosters[i] = Booster.None;
        }

        if (alreadySolved(15)) {
            cstate.allboosters[0] = Booster.Frog;
            // A maximum of -25 is not a real charge: selectBooster treats any maximum of 1 or less
            // as a cue to work one out from the level's moves and colours.
            cstate.allboostermax[0] = -25;
        }

        if (alreadySolved(30)) {
            cstate.allboosters[1] = Booster.Feather;
            cstate.allboostermax[1] = -25;
        }

        if (alreadySolved(45)) {
            cstate.allboosters[2] = Booster.Crab;
            cstate.allboostermax[2] = -25;
        }

       if (alreadySolved(60)) {
           cstate.allboosters[3] = Booster.Pearl;
            cstate.allboostermax[3] = -25;
        }

        if (alreadySolved(75)) {
            cstate.allboosters[4] = Booster.Turtle;
            cstate.allboostermax[4] = -25;
        }

    }

    /**
     * A status of 0 or more is a saved star count. success() writes -1 for a level that is opened
     * but unsolved, and the lock actions treat values below -1 as locked.
     */
    private boolean alreadySolved(int _level) {
        if (leveldata.loadLevelStatus('l',_level)>=0) return true;
        return false;
    }

    /**
     * Leaves the start dialog and begins play. The setup runs only while the status is still
     * NotStarted, but the move selector is hidden on every call made in a level.
     */
    public void hideStartLevel(boolean _instant) {
        if (round.equals("level")) {

            if (state.status == MsiStatus.NotStarted) {
                state.status = MsiStatus.InGame;
                // Play time is measured from here.
                state.timeStart = System.currentTimeMillis();
                groups.get(0).setVisible(true);
                makeGroupUntouchable(groups.get(1));
                // The dialog group fades out and stops taking touches while the board group
                // becomes the current one.
                groups.get(1).addAction(Actions.alpha(0f, 10f));
                curIntGroup = groups.get(0);
                if (aniitem != null) MaAnims.FadeOut.remove(aniitem);

                updateBoosterVisibility();

                // Each filled slot uses up one of that booster's unlocked count, never below 0,
                // and the count is saved at once. A slot whose icon type is -1 is skipped;
                // showStartLevel sets this for slot 0 when its booster was already picked.
                for (int i=0;i<cstate.boosters.length;i++) {
                    if (booster[i].type != -1) {
                        for (int j=0;j<cstate.allboosters.length;j++) {
                            if (cstate.boosters[i] == cstate.allboosters[j]) {
                                cstate.allboosterunlocked[j]--;
                                if (cstate.allboosterunlocked[j]<0) cstate.allboosterunlocked[j] = 0;
                                cstate.saveBoosters(this);
                                break;
                            }
                        }
                    }
                }

                // The magnifier fades in only if the player has any left.
                MaImage magnifyimage = specialImage("_magnify");
                MaText magnifytext = specialText("_magnifycount");
                if (cstate.magnify>0) {
                    MaAnims.FadeIn.once(magnifyimage);
                    MaAnims.FadeIn.once(magnifytext);
                }

                updateBoosters();
            }
            hideMoveSelector();
        }
    }


    public void updateBoosterVisibility()
    {
        for(int i=0;i<cstate.boosters.length;i++)
        {
            if(cstate.boosters[i] != Booster.None)
            {
                black[i].show();
                orange[i].show();
                // The bar's full width is kept in its type field the first time, while the width
                // is still positive. After the width is set to 0 below, later calls keep that
                // stored value.
                if(orange[i].getWidth()>0) orange[i].type = (int) orange[i].getWidth();
                orange[i].setWidth(0);
                booster[i].show();
                // Filled slots show their booster greyed at 0.7 until updateBoosters finds them
                // charged.
                booster[i].region = getRegion(cstate.boosters[i].getRegionName());
                booster[i].getColor().r = 0.7f;
                booster[i].getColor().g = 0.7f;
                booster[i].getColor().b = 0.7f;
                booster[i].getColor().a = 0.7f;
            }
        }
    }
    
    public void showStartLevel()
    {
        // The grid takes no touches while the dialog is up; hideMoveSelector makes it touchable
        // again.
        grGrid.setTouchable(Touchable.disabled);
        groups.get(1).getColor().a=1f;
        groups.get(1).clear();
        // interfacetime is 20 only while the start screen loads, and goes back to 40 afterwards.
        interfacetime = 20;
        loadScreen("interface/start",groups.get(1));
        interfacetime = 40;
        
        // NotStarted is what hideStartLevel waits for before it starts play.
        state.status = MsiStatus.NotStarted;
        curIntGroup = groups.get(1);
        
        state.timeEnd = -1;
        state.timePaused = 0;
        state.timePauseStarted =-1;

        reportStart();

        // Removing and re-adding both groups puts them on top of the stage, with the dialog group
        // over the board.
        groups.get(0).remove();
        groups.get(1).remove();
        
        stage.addActor(groups.get(0));
        stage.addActor(groups.get(1));

        // Each coin-level start spends one bonus, never going below 0, and the count is saved.
        if(state.episode == 'c') { cstate.bonuses--; if(cstate.bonuses<0) cstate.bonuses = 0; cstate.savePersistent(this);}
        
        MaText st = (MaText) this.specialElements.get("_info"); if(st!= null) st.setText(gl(cstate.goal.getTextGoal()));
        // The stars already won on this level are marked on the start dialog; a status of 0 or
        // below marks none.
        int stars = leveldata.loadLevelStatus(state.episode, state.level);
        
        if(stars>0) for(int c=0;c<stars;c++)
        {
            MaImage ie = (MaImage) this.specialElements.get("_startstar"+c);
            if(ie!=null) ie.region = getRegion("normalstar");
        }
        
        // PROCESS BOOSTERS

        for(int i=0;i<cstate.boosters.length;i++)
        {
            black[i] = specialImage("_black"+i);    black[i].finishandhide();
            orange[i] = specialImage("_orange"+i);    orange[i].finishandhide();
            booster[i] = specialImage("_boost" + i);    booster[i].finishandhide();

        }

        // The magnifier's original x is kept in its type field before it moves to slot 0's
        // position.
        MaImage iMagnify = specialImage("_magnify"); iMagnify.finishandhide();   iMagnify.type = (int) iMagnify.getX();
        MaText tMagnify = specialText("_magnifycount");     tMagnify.finishandhide();

        iMagnify.setX(booster[0].getX());
        tMagnify.setX(iMagnify.getX()+iMagnify.getWidth()*0.45f);

        // PROCESS ALL BOOSTERS

        for(int i=0;i<cstate.allboosters.length;i++)
        {
            MaImage iBooster = specialImage("_booster"+i);
            iBooster.region = getRegion(cstate.allboosters[i].getRegionName());
            iBooster.clearActions();
            iBooster.getColor().a = 0.5f;
            MaText tBooster = specialText("_boostercount"+i);

            tBooster.setText(""+cstate.allboosterunlocked[i]);

            if( (cstate.allboosters[i] == Booster.Frog && cstate.colors<4) ||
                    (cstate.allboosters[i] == Booster.Pearl && cstate.colors<5) ||
                    (cstate.allboosters[i] == Booster.Turtle && cstate.colors<6) )
            {
                specialImage("_tick"+i).hide();
                iBooster.setTouchable(Touchable.disabled);
                iBooster.hide();
                tBooster.hide();
            }
            else
            {
                specialImage("_tick"+i).hide();
            }

            // An empty booster entry hides its icon, tick and count.
            if(cstate.allboosters[i] == Booster.None) { iBooster.hide(); specialImage("_tick"+i).hide(); specialText("_boostercount"+i).hide(); }
        }
        
        // Without a first booster there is nothing to choose, so the prompt is hidden.
        if(cstate.allboosters[0] == Booster.None) { specialText("_selectboosters").hide(); }

        // A booster already in slot 0 shows its icon at full alpha with a tick and can't be tapped
        // again. If no unlocked booster matches it, the slot is emptied. Only slot 0 is checked.
        if(cstate.boosters[0] != Booster.None)
        {
            boolean isok = false;
            for(int i=0;i<cstate.allboosters.length;i++)
            {
                if(cstate.allboosters[i] == cstate.boosters[0])
                {
                    MaImage iBooster = specialImage("_booster"+i);
                    iBooster.region = getRegion(cstate.boosters[0].getRegionName());
                    booster[0].type = -1;
                    iBooster.getColor().a = 1f;
                    specialImage("_tick"+i).show();
                    iBooster.setTouchable(Touchable.disabled);
                    isok = true;
                }
            }   if(!isok) cstate.boosters[0] = Booster.None;
        }

        afterLoadingDialog();
    }
    
    public void fillBoosterData()
    {
        // Runs initBoosters again, which reloads the saved boosters and resets every choice. Every
        // icon is then shown at full alpha with its count.
        initBoosters();

        for(int i=0;i<cstate.allboosters.length;i++)
        {
            MaImage iBooster = specialImage("_booster"+i);
            iBooster.region = getRegion(cstate.allboosters[i].getRegionName());
            iBooster.clearActions();
            iBooster.getColor().a = 1f;
            MaText tBooster = specialText("_boostercount"+i);

            tBooster.setText(""+cstate.allboosterunlocked[i]);

            // Empty entries are greyed to 0.3, lose their count and can't be tapped.
            if(cstate.allboosters[i] == Booster.None) { iBooster.setTouchable(Touchable.disabled); iBooster.getColor().a = 0.3f; specialText("_boostercount"+i).hide(); }
        }
    }
    
    public void animateBlinkBooster(int i)
    {
        // A white flash from poolOfSparks, laid over the slot icon in grBlinks, pulsed once and
        // hidden.
        MaImage bl = addElement(grBlinks,poolOfSparks.getNext(),"helpwhite",booster[i].getX(),booster[i].getY(),false);
        bl.clonePosition(booster[i]);
        bl.getColor().a = 0f;
        bl.setOriginCenter();
        MaAnims.ScalePulseHide.once(bl);
    }

    /**
     * updates current booster levels according to cstate.boosterlevels and boostermax
     */
    public void updateBoosters()
    {
        // There is nothing to update before showStartLevel has looked up the slot images.
        if(orange[0] == null)return;

        int countBoosters = 0;

        for(int i=0;i<cstate.boosters.length;i++)
        {
            if(cstate.boosters[i] != Booster.None)
            {
                countBoosters++;
                // The bar shows the charge as a share of the full width kept in orange[i].type; a
                // maximum of 0 leaves the bar empty.
                if(cstate.boostermax[i] != 0 )
                    orange[i].setWidth( (cstate.boosterlevels[i]/cstate.boostermax[i]) * orange[i].type );
                else
                    orange[i].setWidth(0);

                // A charged slot blinks once, the first time, because its red channel is still
                // below 1 then. It turns fully bright and loses its dark cover.
                if(cstate.boosterlevels[i] >= cstate.boostermax[i])
                {
                    orange[i].setWidth(orange[i].type);
                    if(booster[i].getColor().r != 1)
                        animateBlinkBooster(i);

                    booster[i].getColor().r = 1.0f;
                    booster[i].getColor().g = 1.0f;
                    booster[i].getColor().b = 1.0f;
                    booster[i].getColor().a = 1f;
                    MaAnims.FadeOut.once(black[i]);
                    orange[i].setWidth(0);
                }
            }
        }


        // The magnifier takes the place after the filled slots: 0 filled puts it at slot 0, 1 at
        // slot 1, 2 at slot 2. Any other count puts it one slot width plus 15 pixels left of slot
        // 2.
        MaImage iMagnify = specialImage("_magnify");
        MaText tMagnify = specialText("_magnifycount");
        if(cstate.magnify>0)
        {
            if(iMagnify.getColor().a< 1)
            {
                MaAnims.FadeIn.once(iMagnify);
                MaAnims.FadeIn.once(tMagnify);
            }

            if(countBoosters == 2) iMagnify.setX(booster[2].getX());
            else if(countBoosters == 1) iMagnify.setX(booster[1].getX());
            else if(countBoosters == 0) iMagnify.setX(booster[0].getX());
            else iMagnify.setX(booster[2].getX()-booster[2].getWidth()-15);

            // Its count sits 45% of the icon's width in from the icon's left edge.
            tMagnify.setX(iMagnify.getX()+iMagnify.getWidth()*0.45f);
        }
    }
    
    

    /**
     * First step of the win; success() calls this while successState is 1.
     */
    public void showSuccess()
    {
        groups.get(1).getColor().a=1f;
        groups.get(1).clear();
        interfacetime = 20;
        // The "found" finish screen is loaded into the dialog group while interfacetime is 20.
        loadScreen("interface/finish-found",groups.get(1));
        interfacetime = 40;
        
        state.status = MsiStatus.FinishedSuccess;
        curIntGroup = groups.get(1);
        
        // Re-adding both groups puts the dialog group on top of the stage.
        groups.get(0).remove();
        groups.get(1).remove();
        
        stage.addActor(groups.get(0));
        stage.addActor(groups.get(1));

        state.timeEnd = -1;
        state.timePaused = 0;
        state.timePauseStarted =-1;

        // The goal text switches to its collected wording.
        MaText st = (MaText) this.specialElements.get("_info"); if(st!= null) st.setText(gl(cstate.goal.getTextCollected()));

        afterLoadingDialog();
        // startRestoreCoins does nothing in this class.
        startRestoreCoins();
    }

    /**
     * Finds the episode containing a level by running totals: level 61 passes 30 and 60 and lands
     * in episode 3. A level past every episode gives 1.
     */
    private int getChapterFromLevel(int level)
    {
        int levelcounted = 0;

        for(int i=0;i<EPISODE_COUNT;i++)
        {
            levelcounted += getLevelCount(i+1);
            if(level<=levelcounted) return (i+1);
        }

        return 1;
    }

    /**
     * The name comes from the current state's level and episode.
     */
    public String getLevelName(int id, int episode, boolean fullname)
    {
        return leveldata.getLevelName(state.level, state.episode, true);
    }


    /**
     * Fills the parts shared by the dialogs: level name, goal figure, end text, coin ratio and
     * controller focus. Each part is skipped when the dialog doesn't have it.
     */
    public void afterLoadingDialog()
    {
        MaText iE = (MaText) this.specialElements.get("_levelname"); if(iE!= null) iE.setText(getLevelName(state.level,state.episode,true));

        MaText text = (MaText) this.specialElements.get("_coinunlocked"); if(text!= null) text.hide();

        MaImage item = (MaImage) this.specialElements.get("_item");
        
        // The still "_item" image is replaced by an animated "goal-<goal name>" figure of the same
        // position and size, playing its idle loop.
        if(item!= null)
        {
            String n = "goal-"+cstate.goal.name();
                        
            Group gr = item.getParent();
            if(gr !=null)
            {
                item.remove();
                Animage temp = (Animage)addElement(gr, new Animage() ,n ,(int) item.getX(),(int) item.getY(),false);
                temp.setRotation(0);
                temp.setHeight(item.getHeight());
                temp.setWidth(item.getWidth());
                temp.setOriginCenter();
                temp.animated = new NeAnimated(temp, getAnimationAtlas(n), n);
                temp.animated.animScale = 1.0f;
                temp.animated.animShiftX = item.getWidth() * 0.7f;
                temp.animated.animShiftY = item.getHeight() * 0.1f;

                temp.animated.pushAnimation("idle",false,true);
                gr.addActor(temp);
                // Only one goal figure exists at a time, so the old one is removed.
                if(this.aniitem!=null) { this.aniitem.remove(); }
                this.aniitem = temp;
                // Removing the key means a second call on the same screen finds no "_item" and
                // keeps this figure.
                this.specialElements.remove("_item");
            }
        }
        
        MaText et = specialText("_endtext");

        if(et != null) {
            // Bonus levels rate the share of goalmax collected: 40 of 50 is 0.8 and reads
            // "MAGICAL!". Under 5% the text stays as the screen loaded it.
            if(state.episode == 'c')
            {
                if(cstate.goaltotal >= cstate.goalmax) et.setText(gl("ENCHANTING!"));
                else if(cstate.goaltotal >= cstate.goalmax*0.8f) et.setText(gl("MAGICAL!"));
                else if(cstate.goaltotal >= cstate.goalmax*0.75f) et.setText(gl("SPOOKY!"));
                else if(cstate.goaltotal >= cstate.goalmax*0.5f) et.setText(gl("Great!"));
                else if(cstate.goaltotal >= cstate.goalmax*0.3f) et.setText(gl("Nice!"));
                else if(cstate.goaltotal >= cstate.goalmax*0.1f) et.setText(gl("OK"));
                else if(cstate.goaltotal >= cstate.goalmax*0.05f) et.setText(gl("Could be better"));

                actionAnimateTextBonus(et);
            } else {
                // Other levels rate by stars from 0 to 3. The text animation starts before the
                // text itself is set.
                actionAnimateText(et);
                if(cstate.stars == 0) et.setText(gl("Could be better")); 
                else if(cstate.stars == 1) et.setText(gl("Nice!"));
                else if(cstate.stars == 2) et.setText(gl("Magical!"));
                else if(cstate.stars == 3) et.setText(gl("Enchanting!"));
                else et.setText(gl("OK"));
            }
        }
        
        if(state.episode == 'c')
        {
            MaText cr = specialText("_coinratio");
            // The coin dialog shows how many goals were collected.
            if(cr!=null) cr.setText(cstate.goaltotal);
        }

        // The controller selects within the dialog group, and the pointer moves there.
        if(controller != null) {
            controller.selectingGroup = groups.get(1);
            updateSelector();
        }
    }
    
    @Override
    public void updateScore()
    {
        // The score text is rewritten only when the score changed since the last write, or while
        // it is 0, and only if the screen has a "_score" element. %,d adds the default locale's
        // grouping separators, so 12345 may read 12,345.
        if( (state.lastupdated != state.lastscore || state.lastscore == 0) && specialElements.containsKey("_score"))
        {
            ((MaInText) specialElements.get("_score")).setText(""+String.format("%,d", state.lastscore));    
            state.lastupdated = state.lastscore;
            Togg.log(0, "updateScore"+state.lastscore);
        }
    }

    
    public void showFinishLevel()
    {
        // The final win screen, reached from success()'s last step; the grid takes no touches and
        // the goal figure goes.
        grGrid.setTouchable(Touchable.disabled);
        if(aniitem!=null) aniitem.remove();
        groups.get(1).getColor().a=1f;
        groups.get(1).clear();
        interfacetime = 20;
        // Bonus levels show the coin screen. Other levels show the finish screen, whose bonus
        // button stays only if checkUnlockedCoinLevel raised cstate.bonuses; that method does
        // nothing in this class.
        if(state.episode == 'c')
        {
            loadScreen("interface/coinlevel",groups.get(1));
        }
        else
        {
            loadScreen("interface/finish",groups.get(1));
            int bn = cstate.bonuses; checkUnlockedCoinLevel(); if(bn >= cstate.bonuses){ this.specialImage("_bonusbutton").hide(); this.specialText("_bonustext").hide();}
        }

        interfacetime = 40;
        curIntGroup = groups.get(1);
        
        state.timeEnd = -1;
        state.timePaused = 0;
        state.timePauseStarted =-1;
        
        MaText tt=null;
        // The score and the stored highscore are formatted with Mel.addZeroDots.
        tt = specialText("_scoretext"); if(tt!=null) tt.setText(gl("Score:")+" "+ Mel.addZeroDots(cstate.score));
        tt = specialText("_highscoretext"); if(tt!=null) tt.setText(gl("Highscore:")+" "+ Mel.addZeroDots(leveldata.loadLevelHighscore(state.level,state.episode)));
        afterLoadingDialog();
    }
    
    public void storeRefreshData()
    {
        // Only a store screen has "_amount0"; on any other screen nothing happens.
        if(specialText("_amount0") != null)
        {
            coinsGetPrices();

            specialText("_amount0").setText(String.format("%,d",(coinsfor[0])));
            specialText("_amount1").setText(String.format("%,d",(coinsfor[1])));
            specialText("_amount2").setText(String.format("%,d",(coinsfor[2])));

            // The prices are fixed strings, not read from the store.
            specialText("_price0").setText("$2");
            specialText("_price1").setText("$5");
            specialText("_price2").setText("$6");
        }
    }

    public void coinsGetPrices()
    {
        // Coin packs 0, 1 and 2 hold 2000, 20000 and 22000 coins.
        coinsfor[0] = 2000;
        coinsfor[1] = 20000;
        coinsfor[2] = 22000;
    }

    /**
     * Credits coin pack 0, 1 or 2 and saves at once.
     */
    public void addCoins(int index)
    {
        coinsGetPrices();
        cstate.coins  +=  coinsfor[index];

        cstate.savePersistent(this);
    }

    /**
     * On the store screen this goes back. From the level's coin store it closes the dialogs and
     * shows the failure dialog again; with withNext false the retry part is shown as well, with
     * true only the offer of more moves.
     */
    public void hideStore( boolean withNext){
        if(round.equals("store"))
        {
            back();
        }
        else
        {
            hideDialogs();
            if(!withNext)
            {
                showFailureLevel();
                showFailureLevelNext();
            }
            else showFailureLevel();
        }
    }

    public void showFailureLevelAdd5Moves(){
        grGrid.setTouchable(Touchable.disabled);

        // The test coins + 1 < price lets a player one coin short still buy: 9 coins against a
        // price of 10 buys, and the balance is clamped from -1 to 0.
        if(cstate.coins + 1 < cstate.priceAdd5Moves)
        {
            // With too few coins the coin store opens in the dialog group. If billing answers 0, a
            // message is shown and nothing else changes.
            app.order("billing:store");
            if(app.getIAnswer() == 0)
            {
                app.order(":In-app purchases not active.");
                return;
            }

            hideDialogs();

            groups.get(1).clear();
            loadScreen("interface/coinstore",groups.get(1));
            storeRefreshData();
        }
        else
        {
            cstate.coins -= cstate.priceAdd5Moves;
            if(cstate.coins<0) cstate.coins=0;
            cstate.savePersistent(this); //Save change
            // The moves become exactly 5, not 5 more.
            cstate.moves = 5; // then set 5 moves
            // Each purchase raises the next price along 10, 20, 30, 50, 100, 200, 500, 1000, 2000,
            // 5000. A price of 5000, or any price not on the ladder, becomes 5000.
            if(cstate.priceAdd5Moves == 10)  cstate.priceAdd5Moves = 20;
            else if(cstate.priceAdd5Moves == 20) cstate.priceAdd5Moves = 30;
            else if(cstate.priceAdd5Moves == 30) cstate.priceAdd5Moves = 50;
            else if(cstate.priceAdd5Moves == 50) cstate.priceAdd5Moves = 100;
            else if(cstate.priceAdd5Moves == 100) cstate.priceAdd5Moves = 200;
            else if(cstate.priceAdd5Moves == 200) cstate.priceAdd5Moves = 500;
            else if(cstate.priceAdd5Moves == 500) cstate.priceAdd5Moves = 1000;
            else if(cstate.priceAdd5Moves == 1000) cstate.priceAdd5Moves = 2000;
            else if(cstate.priceAdd5Moves == 2000) cstate.priceAdd5Moves = 5000;
            else cstate.priceAdd5Moves = 5000;

            // THEN GO BACK
            state.status = MsiStatus.InGame;
            // Play resumes: status back to InGame, the counters refreshed and the dialogs closed.
            updateLevelData(false, false);     

            hideDialogs();
        }
    }

    public void showFailureLevelNext(){
        grGrid.setTouchable(Touchable.disabled);
        // The retry controls fade in over 10 while the offer of more moves is hidden.
        specialText("_bettertime").addAction(Actions.alpha(1.0f,10.0f));
        specialText("_retrytext").addAction(Actions.alpha(1.0f,10.0f));;
        specialImage("_retry").addAction(Actions.alpha(1.0f,10.0f));
        specialImage("_backbutton").addAction(Actions.alpha(1.0f,10.0f));

        specialText("_movestexta").hide();
        specialText("_movestextb").hide();
        specialText("_textyes").hide();
        specialText("_textno").hide();
        specialImage("_moves1").hide();
        specialImage("_buttonyes").hide();
        specialImage("_buttonno").hide();
        // A near miss gets its own sound. With goalmax 20, collecting 19 is above 18 and counts as
        // close.
        if(cstate.goaltotal > cstate.goalmax-2 )
            {play(StoneSound.DisappointmentClose);}
        else
            {play(StoneSound.Disappointment);}
        stats.intInc("Failure",1);
    }

    public void showFailureLevel()
    {
        grGrid.setTouchable(Touchable.disabled);
        if(aniitem!=null) aniitem.remove();
        groups.get(1).getColor().a=1f;
        groups.get(1).clear();

        // reportFailure does nothing in this class.
        reportFailure();

        interfacetime = 20;
        // A bonus level has no failure: running out of moves plays the win sound and shows the
        // coin screen.
        if(state.episode == 'c')
        {
            play(StoneSound.Win1);
            loadScreen("interface/coinlevel",groups.get(1));
        }
        else
        {
            play(StoneSound.Fail1);
            loadScreen("interface/failure",groups.get(1));
        }
        interfacetime = 40;
        
        // The board is hidden and the status goes back to NotStarted.
        groups.get(0).setVisible(false);
        state.status = MsiStatus.NotStarted;
        curIntGroup = groups.get(1);
        
        state.timeEnd = -1;
        state.timePaused = 0;
        state.timePauseStarted =-1;
        
        // The retry controls start hidden; showFailureLevelNext brings them in once the offer is
        // declined or can't be taken.
        MaText t = specialText("_bettertime");if(t!=null) t.hide();
        t = specialText("_retrytext");if(t!=null) t.hide();
        MaImage i = specialImage("_retry");if(i!=null) i.hide();
        i = specialImage("_backbutton");if(i!=null) i.hide();
        // The offer image shows the current price through the "coin<price>" region.
        i = specialImage("_moves1"); if(i!=null) i.region = getRegion("coin"+cstate.priceAdd5Moves);
        afterLoadingDialog();

        // Without billing and without enough coins there is nothing to offer, so the retry part
        // follows at once.
        app.order("billing:store");
        if(app.getIAnswer() == 0 && cstate.coins + 1 < cstate.priceAdd5Moves)
        {
            showFailureLevelNext();
        }
    }
    
    
    public void hideDialogs()
    {
        // Acts only in a level. It shows the board, fades the dialog group and stops its touches,
        // makes the board current, fades the goal figure, re-enables the grid through
        // hideMoveSelector and hides the options.
        if(round.equals("level"))
        {
            groups.get(0).setVisible(true);
            makeGroupUntouchable(groups.get(1));
            groups.get(1).addAction(Actions.alpha(0f,10.0f));
            curIntGroup = groups.get(0);
            if(aniitem!=null) MaAnims.FadeOut.remove(aniitem);
            hideMoveSelector();
            options.hideOptions();
        }
    }

// Game board logic: selecting moves, counting keys and goals, hitting map cells and backs,
// drawing the grid and its borders, and animating lines and squares.

    public void hideMoveSelector() {
        Logg.list("hideMoveSelector", grGrid.getTouchable());
        // Grid cells become touchable again, since every dialog disables them while open.
        grGrid.setTouchable(Touchable.childrenOnly);

        if (controller != null) {

            // With a controller the focus moves to the swappable stone closest to the grid's
            // centre cell. Stones 10000 or more away from it are never picked.
            float dstm = 10000;
            MaInImage target = null;

            MaInImage cent = cstate.grid[StoneState.maxmapx / 2][StoneState.maxmapy / 2];

            for (int i = 0; i < StoneState.maxmapx; i++) {
                for (int j = 0; j < StoneState.maxmapy; j++) {
                    Stone s = cstate.getFromMapFull(i, j);
                    if (s != null) {
                        if (s.isSwappable(cstate)) {
                            MaInImage in = cstate.grid[i][j];
                            float dst = in.dstc(cent);
                            if (dst < dstm) {
                                dstm = dst;
                                target = in;
                            }
                        }
                    }
                }
            }

            // With no swappable stone, the options button is selected instead.
            if (target == null) target = getSpecialInImage("_showoptions");
            // The selection is queued as "select", and selectorreset makes the pointer jump there.
            selectorreset = true;
            addToDo("select", target);

            Logg.list("SELECTED:", target.click);
        }
    }

    /**
     * Recounts all three key kinds from scratch, on stones and back items. freeItem and
     * afterdrawStoneImages call it after items change.
     */
    public void countKeys() {
        cstate.keys[0] = 0;
        cstate.keys[1] = 0;
        cstate.keys[2] = 0;

        for (int i = 0; i < map.map.length; i++) {
            // Rows from -27 upwards are read through getFromMapFull, but back items are only read
            // inside the grid.
            for (int j = -27; j < map.map[i].length; j++) {
                Stone s = cstate.getFromMapFull(i, j);
                if (s != null) {
                    if (s.item != null) {
                        // The checks are exclusive: a stone with a Key1 item and a Key2 subitem
                        // adds only to the Key1 count.
                        if (s.item == StoneItemType.Key1 || s.subitem == StoneItemType.Key1) {
                            cstate.keys[0]++;
                        } else if (s.item == StoneItemType.Key2 || s.subitem == StoneItemType.Key2) {
                            cstate.keys[1]++;
                        } else if (s.item == StoneItemType.Key3 || s.subitem == StoneItemType.Key3) {
                            cstate.keys[2]++;
                        }
                    }
                }
                // check keys stored in backs
                if (insideGrid(i, j)) {
                    if (map.backitems[i][j] == StoneItemType.Key1) {
                        cstate.keys[0]++;
                    } else if (map.backitems[i][j] == StoneItemType.Key2) {
                        cstate.keys[1]++;
                    } else if (map.backitems[i][j] == StoneItemType.Key3) {
                        cstate.keys[2]++;
                    }

                }
            }
        }
    }

    /**
     * Gives every stone its starting lives from its type and blocker, over the visible rows plus
     * the StoneState.addy and StoneState.below extra rows.
     */
    public void setBlockerData() {
        for (int i = 0; i < StoneState.maxmapx; i++) {
            for (int j = 0; j < StoneState.maxmapy + StoneState.addy + StoneState.below; j++) {
                Stone s = cstate.getFromMapFull(i, j);
                if (s != null) {
                    s.lives = s.type.getLives(s.blocker);
                }
            }
        }
    }

    /**
     * Also the target of the "updateMoves" action that the wand schedules in success().
     */
    public void updateMoves(int moves) {
        MaText moves_text = specialText("_movestext");
        if (moves_text != null) moves_text.setText("" + moves);
    }

    public void updateLevelData(boolean animate, boolean level_up) {

        updateMoves(cstate.moves);

        MaText goaltgt = specialText("_goaltext");
        if (goaltgt != null) {
            // The goal counter counts up towards goaltotal, by 5 while more than 10 behind and by
            // 1 after that. It reschedules this method 5 frames after the controller's delay until
            // it catches up: from 0 towards 23 it shows 5, 10, 15, then 16 up to 23.
            if (cstate.goaltotal - 10 > cstate.goaltotaltemporary) {
                cstate.goaltotaltemporary += 5;
                frameScheduledUpdate = frame + stonecontroller.delay + 5;
            } else if (cstate.goaltotal > cstate.goaltotaltemporary) {
                cstate.goaltotaltemporary += 1;
                frameScheduledUpdate = frame + stonecontroller.delay + 5;
            } else {
                cstate.goaltotaltemporary = cstate.goaltotal;
            }
            // Collecting more than goalmax raises goalmax to match.
            if (cstate.goaltotal > cstate.goalmax) {
                cstate.goalmax = cstate.goaltotal;
                frameScheduledUpdate = frame + stonecontroller.delay + 5;
            }
            goaltgt.setText(cstate.goaltotaltemporary);
        }

        // The recount sets goalmax to the collected count plus the goals still on the board.
        calculateNumberOfGoals();

        // Success is scheduled the first time all goals are in, 30 frames after the queued
        // animations. successState 1 keeps later calls from scheduling it again.
        if (cstate.goaltotal >= cstate.goalmax && successState == 0) {
            successState = 1;
            frameScheduledSuccess = frame + stonecontroller.delay + 30;
        }

        // The booster bars follow the same refresh.
        updateBoosters();

    }

    /**
     * Applies an explosion to the stone at a cell. A blocker takes hitstrength off its lives when
     * explosions destroy it and no uberblocker covers it, and stones whose type explosions destroy
     * are removed.
     */
    public void hitMap(int posx, int posy, int delay, int hitstrength) {
        Stone ma = cstate.getFromMap(posx, posy);
        if (ma != null) {
            // A cell blocked above takes no hit at all.
            if (!cstate.notBlockedAbove(ma.posx, ma.posy)) return;
            if (ma.lives > 0) {
                if (ma.blocker != null) {
                    if (ma.blocker.isDestroyedByExplosions() && ma.uberblocker == StoneItemType.None) {
                        // Blockers that are hit once per frame ignore further hits on the frame of
                        // their last hit.
                        if (!ma.blocker.hittableOncePerFrame() || ma.lastHit != frame) {
                            ma.lives -= hitstrength;
                            ma.lastHit = frame;
                            stonecontroller.removeBlocker(ma, delay, true,true);
                        }
                    }
                }


                // Mushroom pieces pass the hit on: A removes the stone one row lower, B the one
                // left and lower, D the one to the left.
                if (ma.type == StoneType.MushroomA) stonecontroller.removeStone(cstate.getFromMap(ma.posx, ma.posy - 1), delay, true, false);
                if (ma.type == StoneType.MushroomB) stonecontroller.removeStone(cstate.getFromMap(ma.posx - 1, ma.posy - 1), delay, true, false);
                if (ma.type == StoneType.MushroomD) stonecontroller.removeStone(cstate.getFromMap(ma.posx - 1, ma.posy), delay, true, false);
            }
            // This removal uses the controller's current delay, not the delay passed in.
            if (ma.stone != null) if (ma.type.isDestroyedByExplosions()) {
                stonecontroller.removeStone(ma,stonecontroller.delay);
            }
        }
    }

    /**
     * Looks up "back" plus the enum name, so Sand3 uses "backSand3".
     */
    public TextureAtlas.AtlasRegion getBackRegion(StoneItemType type) {
        TextureAtlas.AtlasRegion r = getRegion("back" + type.name());
        return r;
    }

    /**
     * Looks up "item" plus the enum name.
     */
    public TextureAtlas.AtlasRegion getItemRegion(StoneItemType type) {
        TextureAtlas.AtlasRegion r = getRegion("item" + type.name());
        return r;
    }

    public void hitStar(int posx, int posy, int star, int delay) {
        // hitBack calls this at most once per frame for each star, so a star with a count of 2
        // needs hits on two different frames.
        cstate.starCount[star]--;
        // A star is won when its cell has taken all of its hits.
        if (cstate.starCount[star] == 0) cstate.stars++;

        lastHitStar[star] = frame;
    }

    /**
     * Wears down the back layer of a grid cell and counts star cells. Sand drops one level per
     * hit, 4 to 3 to 2 to 1 to gone, each step with a sound.
     */
    public void hitBack(int posx, int posy, int delay, int hitstrength) {

        if (insideGrid(posx, posy)) {
            if (map.backs[posx][posy] != null) {
                StoneItemType back = map.backs[posx][posy];
                if (back == StoneItemType.Sand4) {
                    play(StoneSound.DiminishSand);
                    back = map.backs[posx][posy] = StoneItemType.Sand3;
                } else if (back == StoneItemType.Sand3) {
                    play(StoneSound.DiminishSand);
                    back = map.backs[posx][posy] = StoneItemType.Sand2;
                } else if (back == StoneItemType.Sand2) {
                    play(StoneSound.DiminishSand);
                    back = map.backs[posx][posy] = StoneItemType.Sand1;
                } else if (back == StoneItemType.Sand1) {
                    // Clearing the last sand counts for the sand goal and frees any back item
                    // lying under it.
                    play(StoneSound.DestroySand);
                    removedSand(posx, posy);
                    back = map.backs[posx][posy] = StoneItemType.None;
                    freeItem(cstate.getFromMap(posx, posy));
                }

                // A cleared back scales out after the delay; any other back just takes the region
                // of its new level.
                if (back == StoneItemType.None) {
                    MaAnims.ScaleOut.once(cstate.gridbacks[posx][posy], delay);
                } else {
                    cstate.gridbacks[posx][posy].region = getBackRegion(map.backs[posx][posy]);
                }
            }
            // Star cells count only hits of strength under 10, at most once per frame each,
            // whether or not the cell had a back.
            for (int i = 0; i < 3; i++) {
                if (hitstrength < 10) {
                    if (lastHitStar[i] != frame && posx == cstate.starX[i] && posy == cstate.starY[i]) {
                        hitStar(posx, posy, i, delay);
                    }
                }
            }
        }
    }

    public void hitGrid(int xx, int yy, int delay, int hitstrength, StoneType type) {
        // Only cells with a fire image react, and that image flashes after the delay.
        MaImage fire = cstate.getFireFromMap(xx, yy);
        if (fire != null) {
            fire.addSequence(Actions.delay(delay), Actions.alpha(1, 5), Actions.alpha(0, 15));
            // Types that hit the grid hit the cell and its four side neighbours; types that hit
            // backs also wear down this cell's back.
            if (type.hitsGrid()) {
                hitMap(xx + 1, yy, delay, hitstrength);
                hitMap(xx, yy + 1, delay, hitstrength);
                hitMap(xx, yy, delay, hitstrength);
                hitMap(xx, yy - 1, delay, hitstrength);
                hitMap(xx - 1, yy, delay, hitstrength);
            }
            if (type.hitsBack()) {
                hitBack(xx, yy, delay, hitstrength);
            }
        }
    }

    public void drawMap() {

        // Bound stones are grouped before anything is drawn.
        bindGroups();

        // Cells with no stone are filled with RandomSpecial stones, which drawStoneImages turns
        // into random colours.
        for (int i = 0; i < map.map.length; i++) {
            for (int j = 0; j < map.map[i].length; j++) {
                if (map.map[i][j] == null) {
                    StoneLoader.addStone(map, this, i, j, StoneType.RandomSpecial);
                }
            }
        }

        cstate.score = 0;
        updateScore();

        // The old board groups leave their parents and new empty ones replace them;
        // actionAfterLevelLoaded attaches the new ones.
        if(grLevel!=null)grLevel.remove();
        if(grShadows!=null)grShadows.remove();
        if(grBlinks!=null)grBlinks.remove();
        if(grGrid!=null)grGrid.remove();

        grLevel = new Group();
        grShadows = new Group();
        grBlinks = new Group();
        grGrid = new Group();

        for (int j = 0; j < map.map.length; j++) {
            for (int k = 0; k < map.map[j].length; k++) {
                // Only the visible maxmapx × maxmapy part gets images here; extra rows in the
                // arrays stay undrawn.
                if (j < StoneState.maxmapx) if (k < StoneState.maxmapy) {
                    if (map.map[j][k] != null) {
                        drawStoneImages(map.map[j][k], true, StoneAnimation.PopUp, 0);
                    }
                }
            }
        }

        // A second pass, after every stone has images, because afterdrawStoneImages inserts before
        // grBlinks's first child, which exists only once masks are in it.
        for (int j = 0; j < map.map.length; j++) {
            for (int k = 0; k < map.map[j].length; k++) {
                if (j < StoneState.maxmapx) {
                    if (k < StoneState.maxmapy) if (map.map[j][k] != null) afterdrawStoneImages(map.map[j][k]);
                }
            }
        }

        cstate.status = MsiStatus.InGame;
        stonecontroller.checkPossibleMoves(true);

        // Borders are drawn last, around the cells as loaded.
        drawMapBorders();


    }

    public void drawMapBorders() {

        // Strips are 10% of a stone's height thick.
        float depth = StoneSetup.stoneHeight * 0.1f;

        // Old strips go first, so redrawing after a butterfly lift doesn't stack them.
        if (borders.size > 0) for (MaImage image : borders) image.remove();
        borders.clear();

        MaImage pb1 = null, pb2 = null;

        // left and right edges
        boolean wasempty = false;
        // Left and right edges, column by column from the bottom. A filled cell with an empty left
        // (or right) neighbour starts a strip or lengthens the open one by a stone height, so a
        // run of cells shares one strip. An empty cell closes both after adding one depth: three
        // stacked cells give (h − d) + h + h + d, exactly 3h.
        for (int x = 0; x < StoneState.maxmapx + 1; x++) {
            for (int y = 0; y < StoneState.maxmapy + 1; y++) {
                if (!cstate.isEmpty(x, y)) {
                    if (cstate.isEmpty(x - 1, y)) {
                        if (pb1 == null) {
                            pb1 = addElement(grGrid, poolOfImages.obtain(), "borderfringe", 0, 0, false);
                            borders.add(pb1);
                            pb1.setWidth(depth);
                            pb1.setHeight(StoneSetup.stoneHeight - depth);
                            pb1.setPosition(Stone.getStoneX(x) - depth, Stone.getStoneY(y) + 1);
                            pb1.getColor().a = 0.4f;
                            pb1.remove();
                            // Strips go under everything else in grGrid, at 0.4 alpha.
                            grGrid.addActorAt(0, pb1);
                        } else {
                            pb1.setHeight(pb1.getHeight() + StoneSetup.stoneHeight);
                        }
                    } else {
                        pb1 = null;
                    }
                    //
                    if (cstate.isEmpty(x + 1, y)) {
                        if (pb2 == null) {
                            pb2 = addElement(grGrid, poolOfImages.obtain(), "borderfringe", 0, 0, false);
                            borders.add(pb2);
                            pb2.setWidth(depth);
                            pb2.setHeight(StoneSetup.stoneHeight - depth);
                            pb2.setPosition(Stone.getStoneX(x) + StoneSetup.stoneWidth, Stone.getStoneY(y) + 1);
                            pb2.getColor().a = 0.4f;
                            pb2.remove();
                            grGrid.addActorAt(0, pb2);
                        } else {
                            pb2.setHeight(pb2.getHeight() + StoneSetup.stoneHeight);
                        }
                    } else {
                        pb2 = null;
                    }
                } else {
                    if (pb1 != null) pb1.setHeight(pb1.getHeight() + depth);
                    if (pb2 != null) pb2.setHeight(pb2.getHeight() + depth);
                    pb1 = pb2 = null;
                }
            }
        }

        // top and bottom edges

        MaImage qb1 = null, qb2 = null;

        // Top and bottom edges, row by row from -1. qb1 runs along cells whose upper neighbour is
        // empty, qb2 along cells whose lower neighbour is empty.
        for (int y = -1; y < StoneState.maxmapy + 1; y++) {
            for (int x = 0; x < StoneState.maxmapx + 1; x++) {
                if (!cstate.isEmpty(x, y)) {
                    if (cstate.isEmpty(x, y + 1)) {
                        if (qb1 == null) {
                            qb1 = addElement(grGrid, poolOfImages.obtain(), "borderfringe", 0, 0, false);
                            borders.add(qb1);
                            qb1.setWidth(StoneSetup.stoneWidth - depth);
                            qb1.setHeight(depth);
                            qb1.setPosition(Stone.getStoneX(x), Stone.getStoneY(y) + StoneSetup.stoneHeight + 1);

                            // A strip that starts right after an empty cell reaches one depth
                            // further left and wider. Otherwise qb1 starts one depth further right
                            // and narrower.
                            if (wasempty) {
                                qb1.setX(qb1.getX() - depth);
                                qb1.setWidth(qb1.getWidth() + depth);
                            } else {
                                qb1.setX(qb1.getX() + depth);
                                qb1.setWidth(qb1.getWidth() - depth);
                            }

                            qb1.getColor().a = 0.4f;

                            qb1.remove();
                            grGrid.addActorAt(0, qb1);
                        } else {
                            qb1.setWidth(qb1.getWidth() + StoneSetup.stoneWidth);
                        }
                    } else {
                        qb1 = null;
                    }
                    if (cstate.isEmpty(x, y - 1)) {
                        if (qb2 == null) {
                            qb2 = addElement(grGrid, poolOfImages.obtain(), "borderfringe", 0, 0, false);
                            borders.add(qb2);
                            qb2.setWidth(StoneSetup.stoneWidth);
                            qb2.setHeight(depth);
                            qb2.setPosition(Stone.getStoneX(x), Stone.getStoneY(y) - depth + 1);

                            if (wasempty) {
                                qb2.setX(qb2.getX() - depth);
                                qb2.setWidth(qb2.getWidth() + depth);
                            }

                            qb2.getColor().a = 0.4f;

                            qb2.remove();
                            grGrid.addActorAt(0, qb2);
                            qb2.getColor().a = 0.4f;

                        } else {
                            qb2.setWidth(qb2.getWidth() + StoneSetup.stoneWidth);
                        }
                    } else {
                        qb2 = null;
                    }

                    wasempty = false;
                } else {
                    // An empty cell closes every open strip, stretching the top strip by 2 depths
                    // and the bottom one by one depth.
                    if (pb1 != null) pb1.setHeight(pb1.getHeight() + depth);
                    if (pb2 != null) pb2.setHeight(pb2.getHeight() + depth);
                    if (qb1 != null) qb1.setWidth(qb1.getWidth() + 2 * depth);
                    if (qb2 != null) {
                        qb2.setX(qb2.getX());
                        qb2.setWidth(qb2.getWidth() + depth);
                    }

                    pb1 = pb2 = qb1 = qb2 = null;

                    wasempty = true;
                }
            }
        }
    }

    /**
     * Animated stones move from grLevel to the bottom of grBlinks, drawn as stone, then mask, then
     * the blocker top.
     */
    private void afterdrawStoneImages(Stone ma) {
        if (ma.stone != null) {
            if (ma.stone.animated != null) {
                ma.stone.remove();
                ma.mask.remove();
                grBlinks.addActorBefore(grBlinks.getChildren().get(0), ma.stone);
                if (ma.above != null) {
                    ma.above.remove();
                    grBlinks.addActorAfter(ma.stone, ma.above);
                }

                grBlinks.addActorAfter(ma.stone, ma.mask);
            }
        }
        // Keys are recounted after each stone.
        countKeys();
    }

    public void animateLineVertical(int type, int xx, int yy, int delay) {
        animateLineVertical(type, xx, yy, delay, null);
    }

    /**
     * Flashes a line over a column, only when type is at least maxmapx; smaller values draw
     * nothing.
     */
    public void animateLineVertical(int type, int xx, int yy, int delay, Color color) {
        if (type >= StoneState.maxmapx) {
            MaImage img = addElement(grBlinks, poolOfImages.obtain(), "line", xx, yy, false);
            img.setHeight(StoneSetup.stoneHeight);
            img.setWidth(StoneSetup.stoneWidth * StoneState.maxmapx);
            img.getColor().a = 0;
            // Rotating 90° about the bottom-left corner stands the line up with its thickness to
            // the left of its x, so x is set to the right edge of column xx.
            img.setOrigin(0, 0);
            img.setRotation(90);
            img.setX(StoneSetup.gridLeft + (xx + 1) * StoneSetup.stoneWidth);
            img.setY(StoneSetup.gridBottom + StoneSetup.stoneHeight * 0);
            // Without a colour the line fades in to full alpha; with one it tints to that colour,
            // alpha included. Either way it holds for 10, fades out over 10, goes back to
            // poolOfImages and leaves the stage.
            if (color == null) {
                img.addAction(Actions.sequence(Actions.delay(delay),
                        Actions.alpha(1, 5),
                        Actions.delay(10),
                        Actions.alpha(0, 10),
                        MaActions.returnToPool(poolOfImages, img),
                        Actions.removeActor()
                ));
            } else {
                img.addAction(Actions.sequence(Actions.delay(delay),
                        Actions.color(color, 5),
                        Actions.delay(10),
                        Actions.alpha(0, 10),
                        MaActions.returnToPool(poolOfImages, img),
                        Actions.removeActor()
                ));
            }
        }
    }

    public void animateLineHorizontal(int type, int xx, int yy, int delay) {
        animateLineHorizontal(type, xx, yy, delay, null);
    }

    /**
     * The same flash, laid across row yy from the grid's left edge, maxmapx stones wide.
     */
    public void animateLineHorizontal(int type, int xx, int yy, int delay, Color color) {
        if (type >= StoneState.maxmapx) {
            MaImage img = addElement(grBlinks, poolOfImages.obtain(), "line", xx, yy, false);
            img.setHeight(StoneSetup.stoneHeight);
            img.setWidth(StoneSetup.stoneWidth * StoneState.maxmapx);
            img.getColor().a = 0;
            img.setX(StoneSetup.gridLeft + 0 * StoneSetup.stoneWidth);
            img.setY(StoneSetup.gridBottom + yy * StoneSetup.stoneHeight);
            if (color == null) {
                img.addAction(Actions.sequence(Actions.delay(delay),
                        Actions.alpha(1, 5),
                        Actions.delay(10),
                        Actions.alpha(0, 10),
                        MaActions.returnToPool(poolOfImages, img),
                        Actions.removeActor()
                ));
            } else {
                img.addAction(Actions.sequence(Actions.delay(delay),
                        Actions.color(color, 5),
                        Actions.delay(10),
                        Actions.alpha(0, 10),
                        MaActions.returnToPool(poolOfImages, img),
                        Actions.removeActor()
                ));
            }
        }
    }

    /**
     * A rune five stones square, centred on the cell, with the same fade in, hold and fade out.
     */
    public void animate25Square(int posx, int posy, int delay, Color color) {
        MaImage img = addElement(grBlinks, poolOfImages.obtain(), "rune", posx, posy, false);
        img.setHeight(StoneSetup.stoneHeight * 5);
        img.setWidth(StoneSetup.stoneWidth * 5);
        img.getColor().a = 0;

        img.setCenterX(StoneSetup.gridLeft + posx * StoneSetup.stoneWidth + StoneSetup.stoneWidth / 2f);
        img.setCenterY(StoneSetup.gridBottom + posy * StoneSetup.stoneHeight + StoneSetup.stoneHeight / 2f);

        img.addAction(Actions.sequence(Actions.delay(delay),
                Actions.alpha(1, 5),
                Actions.delay(10),
                Actions.alpha(0, 10),
                MaActions.returnToPool(poolOfImages, img),
                Actions.removeActor()
        ));
    }


    /**
     * The "x" image, five stones square, centred on cell (i, j), with the same fade in, hold and
     * fade out.
     */
    public void animateSpike(int i, int j, int t, Color c) {

        MaImage sp = addElement(grBlinks, poolOfImages.obtain(), "x", i, j, false);
        sp.setHeight(StoneSetup.stoneHeight * 5);
        sp.setWidth(StoneSetup.stoneWidth * 5);
        sp.getColor().a = 0;
        sp.setCenterX(StoneSetup.gridLeft + i * StoneSetup.stoneWidth + StoneSetup.stoneWidth / 2);
        sp.setCenterY(StoneSetup.gridBottom + j * StoneSetup.stoneHeight + StoneSetup.stoneHeight / 2);

        sp.addAction(sequence(
                delay(t), Actions.alpha(1, 5),
                delay(10), Actions.alpha(0, 10),
                MaActions.returnToPool(poolOfImages, sp),
                Actions.removeActor()
        ));

    }

    /**
     * A square centred near the grid's middle cell and put behind every stone in grLevel. It grows
     * 13 times over 65 while fading in, holding and fading out.
     */
    public void animateScreen(float ptx, float pty, int t, Color c) {

        float tx = Stone.getStoneX(StoneState.maxmapx / 2);
        float ty = Stone.getStoneY(StoneState.maxmapy / 2);

        MaImage sp = addElement(grBlinks, poolOfImages.obtain(), "square", 0, 0, false);
        sp.setHeight(StoneSetup.stoneHeight * 2);
        sp.setWidth(StoneSetup.stoneHeight * 2);
        sp.getColor().a = 0;
        sp.setCenterX(StoneSetup.stoneWidth / 2 + tx - 12);
        sp.setCenterY(StoneSetup.stoneWidth / 2 + ty + 5);
        sp.setOriginCenter();

        // put the effect behind everything else in the level group
        sp.remove();
        grLevel.addActorBefore(grLevel.getChildren().get(0), sp);

        // Both moves target the position already set by setCenterX and setCenterY, since width and
        // height are both 2 stone heights. The image therefore holds still while it scales about
        // its centre.
        sp.addAction(sequence(
                delay(t),
                moveTo(tx + StoneSetup.stoneWidth / 2 - 12 - sp.getWidth() / 2f, ty + StoneSetup.stoneWidth / 2 + 5 - sp.getWidth() / 2f, 0f),
                moveTo(sp.getX(), sp.getY(), 10)
        ));
        sp.addAction(sequence(
                delay(t),
                Actions.scaleTo(13, 13, 65)
        ));

        // It fades in over 5 after the delay, holds 35 and fades out over 25, a total of 65 that
        // matches the scaling, then goes back to the pool.
        sp.addAction(sequence(
                delay(t),
                Actions.alpha(0, 0),
                Actions.alpha(1, 5),
                delay(35),
                Actions.alpha(0, 25),
                MaActions.returnToPool(poolOfImages, sp),
                Actions.removeActor()
        ));

    }

    /**
     * A light burst at a point, placed as in animateScreen. It cycles through seven colours, 10
     * each, then fades to clear white while growing 13 times.
     */
    public void animateColorBombPinata(float ptx, float pty, int t) {

        MaImage sp = addElement(grBlinks, poolOfImages.obtain(), "lightburst3", 0, 0, false);

        sp.setHeight(StoneSetup.stoneHeight * 2);
        sp.setWidth(StoneSetup.stoneHeight * 2);
        sp.getColor().a = 0;
        sp.setCenterX(StoneSetup.stoneWidth / 2 + ptx - 12);
        sp.setCenterY(StoneSetup.stoneWidth / 2 + pty + 5);
        sp.setOriginCenter();

        sp.remove();
        grLevel.addActorBefore(grLevel.getChildren().get(0), sp);

        sp.addAction(sequence(
                delay(t),
                moveTo(ptx + StoneSetup.stoneWidth / 2 - 12 - sp.getWidth() / 2f, pty + StoneSetup.stoneWidth / 2 + 5 - sp.getWidth() / 2f, 0f),
                moveTo(sp.getX(), sp.getY(), 10)
        ));

        // cycles through colours, then fades out
        sp.addSequence(delay(t),
                Actions.color(new Color(1, 0.2f, 0.2f, 1), 10),
                Actions.color(new Color(1, 1, 0.2f, 1), 10),
                Actions.color(new Color(0.2f, 1, 1, 1), 10),
                Actions.color(new Color(0.2f, 0.2f, 1, 1), 10),
                Actions.color(new Color(1, 0.2f, 1, 1), 10),
                Actions.color(new Color(1, 0.2f, 0.2f, 1), 10),
                Actions.color(new Color(0.2f, 1, 0.2f, 1), 10),
                Actions.color(new Color(1, 1, 1, 0), 10),
                MaActions.returnToPool(poolOfImages, sp), Actions.removeActor());

        sp.addAction(sequence(
                delay(t),
                Actions.scaleTo(13, 13, 65)
        ));

    }

    /**
     * The same burst, tinted with c when given, growing 13 times. The tint's own alpha is dropped
     * because alpha is set to 0 before the fade in.
     */
    public void animateColorBomb(float ptx, float pty, int t, Color c) {

        MaImage sp = addElement(grBlinks, poolOfImages.obtain(), "lightburst3", 0, 0, false);

        sp.setHeight(StoneSetup.stoneHeight * 2);
        sp.setWidth(StoneSetup.stoneHeight * 2);

        if (c != null) {
            sp.setColor(c);
        }

        sp.getColor().a = 0;
        sp.setCenterX(StoneSetup.stoneWidth / 2 + ptx - 12);
        sp.setCenterY(StoneSetup.stoneWidth / 2 + pty + 5);

        sp.setOriginCenter();

        sp.remove();
        grLevel.addActorBefore(grLevel.getChildren().get(0), sp);

        sp.addAction(sequence(
                delay(t),
                moveTo(ptx + StoneSetup.stoneWidth / 2 - 12 - sp.getWidth() / 2f, pty + StoneSetup.stoneWidth / 2 + 5 - sp.getWidth() / 2f, 0f),
                moveTo(sp.getX(), sp.getY(), 10)
        ));

        sp.addAction(sequence(
                delay(t),
                Actions.scaleTo(13, 13, 65)
        ));

        sp.addAction(sequence(
                delay(t),
                Actions.alpha(0, 0),
                Actions.alpha(1, 5),
                delay(35),
                Actions.alpha(0, 25),
                MaActions.returnToPool(poolOfImages, sp),
                Actions.removeActor()
        ));

    }

    /**
     * A crystal explosion that grows 6 times rather than 13.
     */
    public void animateCrystalBomb(float ptx, float pty, int t, Color c) {

        MaImage sp = addElement(grBlinks, poolOfImages.obtain(), "crystalExplosion", 0, 0, false);

        sp.setHeight(StoneSetup.stoneHeight * 2);
        sp.setWidth(StoneSetup.stoneHeight * 2);

        if (c != null) {
            sp.setColor(c);
        }

        sp.getColor().a = 0;
        sp.setCenterX(StoneSetup.stoneWidth / 2 + ptx - 12);
        sp.setCenterY(StoneSetup.stoneWidth / 2 + pty + 5);
        sp.setOriginCenter();

        sp.remove();
        grLevel.addActorBefore(grLevel.getChildren().get(0), sp);

        sp.addAction(sequence(
                delay(t),
                moveTo(ptx + StoneSetup.stoneWidth / 2 - 12 - sp.getWidth() / 2f, pty + StoneSetup.stoneWidth / 2 + 5 - sp.getWidth() / 2f, 0f),
                moveTo(sp.getX(), sp.getY(), 10)
        ));

        sp.addAction(sequence(
                delay(t),
                Actions.scaleTo(6, 6, 65)
        ));

        sp.addAction(sequence(
                delay(t),
                Actions.alpha(0, 0),
                Actions.alpha(1, 5),
                delay(35),
                Actions.alpha(0, 25),
                MaActions.returnToPool(poolOfImages, sp),
                Actions.removeActor()
        ));

    }

    /**
     * The second light burst image, tinted by c, growing 13 times.
     */
    public void animateColorBombSpecial(float ptx, float pty, int t, Color c) {

        MaImage sp = addElement(grBlinks, poolOfImages.obtain(), "lightburst2", 0, 0, false);

        sp.setHeight(StoneSetup.stoneHeight * 2);
        sp.setWidth(StoneSetup.stoneHeight * 2);
        sp.setColor(c);
        sp.getColor().a = 0;
        sp.setCenterX(StoneSetup.stoneWidth / 2 + ptx - 12);
        sp.setCenterY(StoneSetup.stoneWidth / 2 + pty + 5);

        sp.setOriginCenter();

        sp.remove();
        grLevel.addActorBefore(grLevel.getChildren().get(0), sp);

        sp.addAction(sequence(
                delay(t),
                moveTo(ptx + StoneSetup.stoneWidth / 2 - 12 - sp.getWidth() / 2f, pty + StoneSetup.stoneWidth / 2 + 5 - sp.getWidth() / 2f, 0f),
                moveTo(sp.getX(), sp.getY(), 10)
        ));

        sp.addAction(sequence(
                delay(t),
                Actions.scaleTo(13, 13, 65)
        ));

        sp.addAction(sequence(
                delay(t),
                Actions.alpha(0, 0),
                Actions.alpha(1, 5),
                delay(35),
                Actions.alpha(0, 25),
                MaActions.returnToPool(poolOfImages, sp),
                Actions.removeActor()
        ));

    }

    /**
     * A rune three stones square centred on the cell. With c it tints to c instead of fading in to
     * full alpha.
     */
    public void animateNineSquare(int x, int y, int t, Color c) {
        MaImage sp = addElement(grBlinks, poolOfImages.obtain(), "rune", x, y, false);
        sp.setHeight(3 * StoneSetup.stoneHeight);
        sp.setWidth(3 * StoneSetup.stoneWidth);
        sp.getColor().a = 0;
        sp.setCenterX(StoneSetup.gridLeft + x * StoneSetup.stoneWidth + StoneSetup.stoneWidth / 2);
        sp.setCenterY(StoneSetup.gridBottom + y * StoneSetup.stoneHeight + StoneSetup.stoneHeight / 2);
        if (c == null) {
            sp.addAction(sequence(
                    delay(t),
                    Actions.alpha(1, 5),
                    delay(10),
                    Actions.alpha(0, 10),
                    MaActions.returnToPool(poolOfImages, sp),
                    Actions.removeActor()
            ));
        } else {
            sp.addAction(sequence(
                    delay(t),
                    Actions.color(c, 5),
                    delay(10),
                    Actions.alpha(0, 10),
                    MaActions.returnToPool(poolOfImages, sp),
                    Actions.removeActor()
            ));
        }
    }

    /**
     * A square 1.5 stones wide, starting 0.3 stone into the cell, so it spills 0.8 stone past the
     * cell's right and top edges.
     */
    public void animateSquare(int x, int y, int t, Color c) {
        MaImage sp = addElement(grBlinks, poolOfImages.obtain(), "square", x, y, false);
        sp.setHeight(1.5f * StoneSetup.stoneHeight);
        sp.setWidth(1.5f * StoneSetup.stoneWidth);
        sp.getColor().a = 0;
        sp.setX(StoneSetup.gridLeft + x * StoneSetup.stoneWidth + StoneSetup.stoneWidth * 0.30f);
        sp.setY(StoneSetup.gridBottom + y * StoneSetup.stoneHeight + StoneSetup.stoneHeight * 0.30f);

        sp.addAction(sequence(
                delay(t),
                Actions.alpha(1, 5),
                delay(10),
                Actions.alpha(0, 10),
                MaActions.returnToPool(poolOfImages, sp),
                Actions.removeActor()
        ));
    }

    /**
     * A puff at the stone's shadow position that reaches half alpha over 2, fades over 50 and
     * doubles its size over 25. A stone without an image gets nothing.
     */
    public void animateReducingCloud(Stone s, int t) {
        if (s.stone == null) {
            return;
        }

        MaImage cloudy = addElement(grBlinks, poolOfImages.obtain(), "circlepoof", 1, 1, false);
        cloudy.setX(Stone.getShadowX(s.posx) + StoneSetup.stoneWidth * -0.03f);
        cloudy.setY(Stone.getShadowY(s.posy) + StoneSetup.stoneHeight * 0.06f);
        cloudy.setHeight(StoneSetup.stoneHeight);
        cloudy.setWidth(StoneSetup.stoneWidth);
        cloudy.setOriginCenter();
        cloudy.getColor().a = 0;

        cloudy.addAction(sequence(
                delay(t), Actions.alpha(0.5f, 2),
                Actions.alpha(0, 50),
                MaActions.returnToPool(poolOfImages, cloudy),
                Actions.removeActor()
        ));
        cloudy.addAction(sequence(
                delay(t), Actions.scaleTo(2, 2, 25)
        ));
    }

    /**
     * Same as the cloud, but with the stone border image and a 30-long sine-out fade.
     */
    public void animateReducingStone(Stone s, int t) {
        if (s.stone == null) {
            return;
        }
        MaImage cloudy = addElement(grBlinks, poolOfImages.obtain(), "stoneborder", 1, 1, false);

        cloudy.setX(Stone.getShadowX(s.posx) + StoneSetup.stoneWidth * -0.03f);
        cloudy.setY(Stone.getShadowY(s.posy) + StoneSetup.stoneHeight * 0.06f);
        cloudy.setHeight(StoneSetup.stoneHeight);
        cloudy.setWidth(StoneSetup.stoneWidth);
        cloudy.setOriginCenter();
        cloudy.getColor().a = 0;

        cloudy.addAction(sequence(
                delay(t), Actions.alpha(0.5f, 2),
                Actions.alpha(0, 30, Interpolation.sineOut),
                MaActions.returnToPool(poolOfImages, cloudy),
                Actions.removeActor()
        ));

        cloudy.addAction(sequence(
                delay(t), Actions.scaleTo(2, 2, 25)
        ));

    }

    /**
     * A ghost drop starting at half scale. It fades in to 0.8, grows to 1.5 and rises 180 pixels
     * over 30 while fading out over 40.
     */
    public void animateReducingGhost(Stone s, int t) {
        if (s.stone == null) {
            return;
        }
        MaImage cloudy = addElement(grBlinks, poolOfImages.obtain(), "ghostdrop", 1, 1, false);

        cloudy.setX(Stone.getShadowX(s.posx) + StoneSetup.stoneWidth * -0.03f);
        cloudy.setY(Stone.getShadowY(s.posy) + StoneSetup.stoneHeight * 0.06f);
        cloudy.setHeight(StoneSetup.stoneHeight);
        cloudy.setProportionalWidth(StoneSetup.stoneWidth);
        cloudy.setOriginCenter();
        cloudy.getColor().a = 0;

        cloudy.setScaleX(0.5f);
        cloudy.setScaleY(0.5f);

        cloudy.addAction(sequence(
                delay(t), Actions.alpha(0.8f, 5),
                Actions.alpha(0, 40, Interpolation.sineOut),
                MaActions.returnToPool(poolOfImages, cloudy),
                Actions.removeActor()
        ));

        cloudy.addAction(sequence(
                delay(t), Actions.scaleTo(1.5f, 1.5f, 30, Interpolation.sineOut)
        ));

        // the ghost drifts upwards while fading
        cloudy.addAction(sequence(
                delay(t), Actions.moveTo(cloudy.getX(), cloudy.getY() + 180, 30, Interpolation.sineOut)
        ));

    }

    /**
     * The same puff as animateReducingCloud, used for gems.
     */
    public void animateReducingGem(Stone s, int t) {
        if (s.stone == null) {
            return;
        }

        MaImage cloudy = addElement(grBlinks, poolOfImages.obtain(), "circlepoof", 1, 1, false);
        cloudy.setX(Stone.getShadowX(s.posx) + StoneSetup.stoneWidth * -0.03f);
        cloudy.setY(Stone.getShadowY(s.posy) + StoneSetup.stoneHeight * 0.06f);

        cloudy.setHeight(StoneSetup.stoneHeight);
        cloudy.setWidth(StoneSetup.stoneWidth);
        cloudy.setOriginCenter();
        cloudy.getColor().a = 0;

        cloudy.addAction(sequence(
                delay(t), Actions.alpha(0.5f, 2),
                Actions.alpha(0, 50),
                MaActions.returnToPool(poolOfImages, cloudy),
                Actions.removeActor()
        ));

        cloudy.addAction(sequence(
                delay(t), Actions.scaleTo(2, 2, 25)
        ));
    }

    /**
     * A dark blue mask over cell (i, j), shown at 0.9 alpha and fading over 20 while scaling to
     * the given scale over 25.
     */
    public void smallDarkBlueShape(int i, int j, Stone s, int t, float scale) {

        MaImage cloudy = addElement(grBlinks, poolOfImages.obtain(), "maskDarkBlue", 1, 1, false);

        cloudy.setX(Stone.getShadowX(i) + StoneSetup.stoneWidth * -0.03f);
        cloudy.setY(Stone.getShadowY(j) + StoneSetup.stoneHeight * 0.06f);
        cloudy.setHeight(StoneSetup.stoneHeight);
        cloudy.setWidth(StoneSetup.stoneWidth);
        cloudy.setOriginCenter();
        cloudy.getColor().a = 0;
        cloudy.addDelayed(t,
                Actions.alpha(0.9f, 5),
                Actions.alpha(0, 20),
                MaActions.returnToPool(poolOfImages, cloudy),
                Actions.removeActor()
        );
        cloudy.addDelayed(t,
                Actions.scaleTo(scale, scale, 25)
        );
    }

    public void smallDarkPinkShape(int i, int j, Stone s, int t, float scale) {
        // reuses the dark blue mask, tinted pink
        MaImage cloudy = addElement(grBlinks, poolOfImages.obtain(), "maskDarkBlue", 1, 1, false);

        cloudy.setX(Stone.getShadowX(i) + StoneSetup.stoneWidth * -0.03f);
        cloudy.setY(Stone.getShadowY(j) + StoneSetup.stoneHeight * 0.06f);
        cloudy.setHeight(StoneSetup.stoneHeight);
        cloudy.setWidth(StoneSetup.stoneWidth);
        cloudy.setOriginCenter();
        cloudy.getColor().a = 0;
        // Tinted towards pink, and scaled 20% further than the blue version.
        cloudy.getColor().r = 1f;
        cloudy.getColor().g = 0.5f;
        cloudy.getColor().b = 0.8f;

        cloudy.addDelayed(t,
                Actions.alpha(0.9f, 5),
                Actions.alpha(0, 20),
                MaActions.returnToPool(poolOfImages, cloudy),
                Actions.removeActor()
        );
        cloudy.addDelayed(t,
                Actions.scaleTo(scale * 1.2f, scale * 1.2f, 25)
        );

    }

    /**
     * A white poof behind the stones, placed as the other bursts.
     */
    public void animatePoofCircle(float ptx, float pty, int t) {

        MaImage sp = addElement(grBlinks, poolOfImages.obtain(), "poofwhite", 0, 0, false);
        sp.setHeight(StoneSetup.stoneHeight * 2);
        sp.setWidth(StoneSetup.stoneHeight * 2);
        sp.getColor().a = 0;
        sp.setCenterX(ptx + StoneSetup.stoneWidth / 2 - 12);
        sp.setCenterY(pty + StoneSetup.stoneWidth / 2 + 5);
        sp.setOriginCenter();

        sp.remove();
        grLevel.addActorBefore(grLevel.getChildren().get(0), sp);

        sp.addAction(sequence(
                delay(t),
                moveTo(ptx + StoneSetup.stoneWidth / 2 - 12 - sp.getWidth() / 2f, pty + StoneSetup.stoneWidth / 2 + 5 - sp.getWidth() / 2f, 0f),
                moveTo(sp.getX(), sp.getY(), 10)
        ));

        // Cycles through three tints twice, then fades through 0.75 and 0.5 alpha to clear over
        // nine steps of 10, while growing 13 times over 75.
        sp.addSequence(delay(t),
                Actions.color(new Color(22f / 256f, 224f / 256f, 192f / 256f, 1), 10),
                Actions.color(new Color(18f / 256f, 191f / 256f, 174f / 256f, 1), 10),
                Actions.color(new Color(0f / 256f, 173f / 256f, 175f / 256f, 1), 10),
                Actions.color(new Color(22f / 256f, 224f / 256f, 192f / 256f, 1), 10),
                Actions.color(new Color(18f / 256f, 191f / 256f, 174f / 256f, 1), 10),
                Actions.color(new Color(0f / 256f, 173f / 256f, 175f / 256f, 1), 10),
                Actions.color(new Color(18f / 256f, 191f / 256f, 174f / 256f, 0.75f), 10),
                Actions.color(new Color(22f / 256f, 224f / 256f, 192f / 256f, 0.5f), 10),
                Actions.color(new Color(22f / 256f, 22f / 256f, 22f / 256f, 0f), 10),
                MaActions.returnToPool(poolOfImages, sp), Actions.removeActor());

        sp.addAction(sequence(
                delay(t), Actions.scaleTo(13, 13, 75)
        ));
    }


    /**
     * Gives a removed stone its goal-specific exit and returns true when it did. false means no
     * animation was applied here, as for acorns and flowers outside their goals and for ordinary
     * stones.
     */
    public boolean animateRemoval(Stone stone, int somethingX, int somethingY, int delay) {
      if (stone.type.isAcorn() && stone.stone != null) {
        if (!cstate.goal.isNut()) return false;
        MaImage goalImage = specialImage("_goalimage");
        // The stone joins the top group, swells to 2, settles at 1.5 and flies over 30 to a point
        // 12% in and 5% up the goal image. Its shadow follows, and SimpleRemove runs 40 after the
        // delay.
        stone.stone.addSequence(Actions.delay(delay), MaActions.addToGroup(groups.get(0)), Actions.scaleTo(2f,2f,10f), Actions.scaleTo(1.5f,1.5f,5f), Actions.moveTo(goalImage.getX()+ goalImage.getWidth()*0.12f, goalImage.getY()+goalImage.getHeight()*0.05f,30f));
        stone.shadow.addSequence(Actions.delay(delay), Actions.scaleTo(2f,2f,10f), Actions.scaleTo(1.5f,1.5f,5f), Actions.moveTo(goalImage.getX()+ goalImage.getWidth()*0.12f, goalImage.getY()+goalImage.getHeight()*0.05f,30f));
        StoneAnimation.SimpleRemove.animate(stone, delay + 40);
        stone.stone.remove();
        // The acorn image goes under everything else in grBlinks.
        grBlinks.addActorAt(0,stone.stone);
        return true;
      } else if  (stone.type==StoneType.MushroomC || stone.type==StoneType.MushroomSmall || stone.type==StoneType.ImmediatelyMushroomCloud) {
        // hide shadow
        if (stone.shadow!=null) {
          // Shadow, stone and mask fade and go back to poolOfImages, the shadow about 80 frames
          // later and the stone and mask about 600. The stone's references are cleared so no later
          // code touches pooled images.
          stone.shadow.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(0, 10), Actions.delay(70), MaActions.returnToPool(poolOfImages, stone.shadow), Actions.removeActor()));
          stone.shadow = null;
        }

        animatePoofCircle(stone.stone.getCenterX(), stone.stone.getCenterY(), delay);

        if (stone.stone!=null) {
          // The cloud bounces up to 3.5 times its size while fading over 60.
          stone.stone.addSequence(Actions.delay(delay), Actions.scaleTo(3.5f, 3.5f, 60f, Interpolation.bounce));
          stone.stone.addSequence(Actions.delay(delay), Actions.alpha(0, 60f, Interpolation.bounce));
          stone.stone.addAction(Actions.sequence(Actions.delay(delay + 10 + 600), MaActions.returnToPool(poolOfImages, stone.stone), Actions.removeActor()));
          stone.stone = null;
        }
        if (stone.mask != null) {
          stone.mask.addAction(Actions.sequence( Actions.delay(delay), Actions.alpha(1, 5),Actions.alpha(0, 5)
                , Actions.delay(300),Actions.delay(290), MaActions.returnToPool(poolOfImages, stone.mask), Actions.removeActor()));
          stone.mask = null;
        }

        return true;
      } else if (stone.type.isFlower()) {
        // Flowers fly to the goal only under the flower goal.
        if (cstate.goal == StoneGoal.Flowers) {

          MaImage goalImage = specialImage("_goalimage");
          StoneState.getMapCenterX();
          stone.stone.getWidth();
          StoneState.getMapCenterY();
          stone.stone.getHeight();
          stone.stone.addSequence(Actions.delay(delay), MaActions.addToGroup(groups.get(0)), Actions.scaleTo(2f,2f,10f), Actions.scaleTo(1.5f,1.5f,5f), Actions.moveTo(goalImage.getX()+ goalImage.getWidth()*0.12f, goalImage.getY()+goalImage.getHeight()*0.05f,30f));
          stone.shadow.addSequence(Actions.delay(delay), Actions.scaleTo(2f,2f,10f), Actions.scaleTo(1.5f,1.5f,5f), Actions.moveTo(goalImage.getX()+ goalImage.getWidth()*0.12f, goalImage.getY()+goalImage.getHeight()*0.05f,30f));

          StoneAnimation.SimpleRemove.animate(stone, delay + 40);


        } else return false;


      } else if (stone.type.isCoin()) {

      // Coins always fly to the goal image.
      MaImage goalImage = specialImage("_goalimage");
      StoneState.getMapCenterX();
      stone.stone.getWidth();
      StoneState.getMapCenterY();
      stone.stone.getHeight();
      stone.stone.addSequence(Actions.delay(delay), MaActions.addToGroup(groups.get(0)), Actions.scaleTo(2f,2f,10f), Actions.scaleTo(1.5f,1.5f,5f), Actions.moveTo(goalImage.getX()+ goalImage.getWidth()*0.12f, goalImage.getY()+goalImage.getHeight()*0.05f,30f));
      stone.shadow.addSequence(Actions.delay(delay), Actions.scaleTo(2f,2f,10f), Actions.scaleTo(1.5f,1.5f,5f), Actions.moveTo(goalImage.getX()+ goalImage.getWidth()*0.12f, goalImage.getY()+goalImage.getHeight()*0.05f,30f));

      StoneAnimation.SimpleRemove.animate(stone, delay + 40);
      return true;

    } else if (stone.type.isChest()) {
      // Chests swap to the open region for their size and grow 3 times; the controller's delay
      // grows by 10 to leave room.
      TextureAtlas.AtlasRegion chestOpen = getRegion("openChest1");
      if (stone.type == StoneType.Chest2) {
        chestOpen = getRegion("openChest2");
      } else if (stone.type == StoneType.Chest3) {
        chestOpen = getRegion("openChest3");
      }
      stonecontroller.delay+=10;
      stone.stone.remove();
      grLevel.addActor(stone.stone);
      stone.stone.addSequence(Actions.delay(delay), MaActions.swapRegion(chestOpen), Actions.scaleTo(3f,3f,50f));
      StoneAnimation.SimpleRemove.animate(stone,delay+100);

      return true;

    } else if (stone.type.isBee()) {
        // Bees drop their running actions and fly over 100 to a quarter of the way along the goal
        // image, while their shadow fades away.
        stone.stone.clearActions();
        MaImage goalImage = specialImage("_goalimage");
        if (stone.shadow!=null) {
          stone.shadow.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(0, 10), Actions.delay(70), MaActions.returnToPool(poolOfImages, stone.shadow), Actions.removeActor()));
          stone.shadow = null;
        }
        stone.stone.addSequence(Actions.delay(delay), MaActions.addToGroup(groups.get(0)), Actions.moveTo(goalImage.getX() + goalImage.getWidth()*0.25f, goalImage.getY(), 100f));
        stone.stone.addSequence(Actions.delay(delay), Actions.alpha(1f,100f));
        StoneAnimation.SimpleRemove.animate(stone, delay + 100);

        return true;
      }  else return false;
      return true;
    }

    /**
     * In a level, the back key asks before leaving it; from the store it goes back to the main
     * screen.
     */
    @Override
    public void back() {
        if (round.equals("level")) showTryExitingLevel();
        else if (round.equals("store")) openScreen("mainscreen");
        else super.back();
    }

    /**
     * Shows the exit confirmation in the dialog group.
     */
    public void showTryExitingLevel() {
      hideDialogs();
      grGrid.setTouchable(Touchable.disabled);
      groups.get(1).clear();
      groups.get(1).getColor().a = 1f;
      loadScreen("interface/exitlevel", groups.get(1));
      curIntGroup = groups.get(1);
      // Bonus levels can't be retried from here, so the retry button, its text and the moves image
      // are hidden.
      if (state.episode=='c') {
        specialImage("_retrybutton").hide();
        specialText("_textretry").hide();
        if (specialImage("_moves2")!=null) specialImage("_moves2").hide();
    }
      grGrid.setTouchable(Touchable.disabled);
      afterLoadingDialog();
  }

    /**
     * Clears both hint masks; registerMove calls this on every move.
     */
    public void endHint() {
        if (hintstone1!=null) {
            hintstone1.clearActions();
            hintstone1.hide();
        }
        if (hintstone2!=null) {
            hintstone2.clearActions();
            hintstone2.hide();
        }
        hintstone1 = null;
        hintstone2 = null;
    }

    /**
     * x is checked against maxmapx, and y against maxmapy plus the StoneState.below extra rows.
     */
    public boolean insideGridPlusBelow(int row, int column) {
        return (row>=0 && row <StoneState.maxmapx && column>=0 && column <StoneState.maxmapy + StoneState.below);
    }

    public boolean insideGrid(int row, int column) {
        return (row>=0 && row <StoneState.maxmapx && column>=0 && column <StoneState.maxmapy);
    }

    /**
     * Highlights a pair of stones that the controller offers as a hint, unless animations are
     * still running.
     */
    public void showHint() {
        if (stonecontroller.frameToEndAnimations > frame) return;
        Stone[] hints = stonecontroller.tryGettingHint();
        if (hints != null) {
            // Resetting lastMoveTime makes update wait more than 5 seconds before the next hint.
            cstate.lastMoveTime = Mel.getUnixtime();
            hints[0].mask.region = getRegion(hints[0].type.getMaskRegion());
            hints[1].mask.region = getRegion(hints[1].type.getMaskRegion());

            StoneAnimation.RepeatedShine.animate(hints[0], 0);
            StoneAnimation.RepeatedShine.animate(hints[1], 0);

            hintstone1 = hints[0].mask;
            hintstone2 = hints[1].mask;
        }
        // frameToEndAnimations is moved to just behind the current frame.
        stonecontroller.frameToEndAnimations = frame -1;
    }

    @Override
    public void update(long frame, int presses) {

        // Frame-rate averaging and pointer easing run only on frames with no presses.
        if (presses==0) {
            averageFPS();

            updateSelector();
        }
        // The controller's delay restarts at 0 each frame before the base update runs.
        stonecontroller.initDelay(0);

        super.update(frame, presses);

        if (levelmap!=null && levelmap.group!=null && paralaxed.size>0) {
            for (int i=0;i<paralaxed.size;i++) paralaxed.get(i).update(levelmap.group.getX(), 0);
        }


        if (cstate!=null) {
          // A freed butterfly lifts the grid once, because moveMapUpwards2 resets wasButterfly;
          // each ghost target's map index drops by one.
          if (wasButterfly > 0) { // Butterfly rise the grid

            moveMapUpwards2(wasButterfly);
            for (StoneTarget st : cstate.targets) {
              st.map--;
            }


          }

            // Every stone over the full height, extra rows included, is updated each frame.
            for (int i = 0; i < StoneState.maxmapx; i++)
                for (int j = 0; j < StoneState.maxmapy + StoneState.addy + StoneState.below; j++) {

                    if (map.map[i][j] != null) {

                        map.map[i][j].update();

                    }
                }
        }


        // scroller

        if (scroller!=null && levelmap!=null) {
          // The scroller slides between 25 pixels inside each screen edge as the map scrolls. At
          // 0% its x is 25 + App.px; at 100% its right edge is 25 + App.px from the right.
          scroller.setX( 25f+ App.px + levelmap.getXPercentage() * (App.width - 2 * App.px-50-scroller.getWidth()));
        }


        // The store is polled every 240 frames.
        if (frame % 240 == 0) {
            storeUpdate();
        }

        if (cstate.status == MsiStatus.InGame) {

            // A hint is shown on frames where frame % 60 is 30, with nothing selected and more
            // than 5 seconds since the last move.
            if (frame%60==30 && stonecontroller.selected==0 && Mel.getUnixtime() - cstate.lastMoveTime > 5) {
                showHint();

            }

            // The fix scheduled by moveFish runs only if no new move began since.
            if (frame==frameFixPositions && currentMove==moveFixPositions) {
              stonecontroller.fixPositions();
            }


            // Water images move 0.3 pixels per frame towards targets taken from the current water
            // row, so level changes ease in. Water and underwater always move, hovering within 0.3
            // of the target; the waterline stops within 0.3 of its bobbing target.
            if (water!=null) {
              cstate.waterlevelInPixels = Stone.getStoneY(cstate.waterlevel);
              float waterY = cstate.waterlevelInPixels -water.getHeight();
              float nextWaterlineY  = cstate.waterlevelInPixels -3 + (float)(Math.sin(frame/30)*2);
              float nextUnderwaterY = cstate.waterlevelInPixels -underwater.getHeight();


              if (water.getY()>waterY)
                water.setY(water.getY()-0.3f);
              else
                water.setY(water.getY()+0.3f);

              if (waterline.getY()>nextWaterlineY + 0.3f)
                waterline.setY(waterline.getY()-0.3f);
              else if (waterline.getY()<nextWaterlineY - 0.3f)
                waterline.setY(waterline.getY()+0.3f);

              if (underwater.getY()>nextUnderwaterY)
                underwater.setY(underwater.getY()-0.3f);
              else
                underwater.setY(underwater.getY()+0.3f);
            }
          }

        // Each scheduled callback fires only on its exact frame.
        if (frame == frameScheduledUpdate) {
            updateLevelData(false, true);

        }
        if (frame == frameScheduledSuccess) {
            success();
        }

        if (frame ==frameScheduledFailure) {
            showFailureLevel();
        }

        if (frame==frameScheduledNoMoreMoves) {
            stonecontroller.noMoreMoves();
        }

    }

    public void animateSpark(MaImage img, int delay, boolean alphaless, boolean big) {
        animateSpark(img.getCenterX(), img.getCenterY(), delay, alphaless, big);
    }

    /**
     * A light burst behind the stones at a point. It grows from half scale to 5 when big, or to 3
     * otherwise; with alphaless it tints reddish and fades instead.
     */
    public void animateSpark(float x, float y, int delay, boolean alphaless, boolean big) {

        MaImage spark = addElement(grBlinks,poolOfImages.obtain(),"lightburst",0,0,false);
        spark.setHeight(StoneSetup.stoneHeight*2);
        spark.setWidth(StoneSetup.stoneHeight*2);
        spark.getColor().a = 0f;
        spark.setCenterX(x);
        spark.setCenterY(y);
        spark.setOriginCenter();
        spark.setScaleX(.5f);
        spark.setScaleY(.5f);
        spark.remove();
        // It is shown only when grLevel has children to go behind; otherwise it is taken off the
        // stage and given no actions.
        if (grLevel!=null && grLevel.getChildren().size!=0) {
          grLevel.addActorBefore(grLevel.getChildren().get(0),spark);

          spark.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(x-spark.getWidth()/2,y-spark.getWidth()/2,0), Actions.moveTo(spark.getX(), spark.getY(),10)));

          if (big) {
            spark.addAction(Actions.sequence( Actions.delay(delay), Actions.scaleTo(2,2, 15), Actions.scaleTo(5,5, 25) ));

          } else {

            spark.addAction(Actions.sequence( Actions.delay(delay), Actions.scaleTo(1,1, 15), Actions.scaleTo(3,3, 25) ));
          }


          if (!alphaless)
            spark.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(0), Actions.alpha(1, 5), Actions.delay(15), Actions.alpha(0, 15), MaActions.returnToPool(poolOfImages, spark), Actions.removeActor()));
          else
            spark.addSequence(Actions.delay(delay), Actions.color(new Color(1f, 0.5f, 0.5f, 1), 25), Actions.color(new Color(1f, 0.5f, 0.5f, 0), 15), MaActions.returnToPool(poolOfImages, spark), Actions.removeActor());

        }
    }

    /**
     * After frame 100, keeps a running mean of App.lastFpsCount. Every 200 samples the weight
     * drops back to 10, so newer frames count more.
     */
    public void averageFPS() {
        if (frame > 100) {
            fpsAverage = (fpsAverage * fpsTimes + App.lastFpsCount) / (fpsTimes + 1);
            fpsTimes ++;

            if (fpsTimes>200) {
                fpsTimes = 10;
                // Averaging under 28 with a cap above 30 lowers the cap to 30, a period of 1000 /
                // 30 = 33 ms in integer maths. Still under 18 at that cap sets slowTime.
                if (fpsAverage < 28 && App.MAX_FPS>30) {

                    App.MAX_FPS = 30;
                    App.FRAME_PERIOD = 1000 / App.MAX_FPS;
                    Logg.list("SLOW NOW");

                } else if (App.MAX_FPS == 30 && fpsAverage<18) {
                    slowTime = true;

                }
            }
        }
    }

	
	/**
	 * Runs the win in three scheduled steps. Each call handles the step in successState and
	 * schedules the next, and update calls it on frameScheduledSuccess.
	 */
	public void success(){
		// slowScore stays on until the last step.
		cstate.slowScore = true;
		// Later effects are timed from a fixed delay of 30.
		stonecontroller.delay = 30;
		
		if(successState==1){
			
			// Step 1 shows the win screen and schedules step 2 for 180 frames later.
			showSuccess();
			successState=2;
			frameScheduledSuccess = frame + stonecontroller.delay + 180;
			
			play(StoneSound.Win1);
			
		}else if(successState==2){
			
			// All acorn goals share one "AcornsFinished" counter; other goals use their own name.
			if(cstate.goal.toString().startsWith("Acorns"))
				stats.intInc("AcornsFinished", 1);
			else
				stats.intInc(cstate.goal.toString()+"Finished", 1);
			play(StoneSound.Win2, stonecontroller.delay);
			
			hideDialogs();
			
			reportSuccess();
			
			for(int i=0;i<3;i++)	if(stars[i]!=null){
				stars[i].getColor().a = 1;
			}
			
			// Leftover moves become explosions. The skip button is offered, and for each move a
			// wand flies over a random stone, turns it into a rune and sets it to explode at once.
			if(cstate.moves>0){
				stats.setMax("MaxLeftMoves", cstate.moves, 0);
				
				MaImage skip = specialImage("_skip");
				skip.show();
				specialText("_skiptext").getColor().a	= 1;
				addToDo("select",skip);				

				
				Animage wand = (Animage)addElement(grLevel,new Animage(),"wand", 0, 0, false);
				wand.setRotation(0);
				wand.setOriginCenter();
				wand.animated = new NeAnimated(wand, getAnimationAtlas("wand"),"wand");
				wand.animated.animScale = 1;
				wand.animated.pushAnimation("move", false, true);
				curIntGroup.addActor(wand);
				
				Stone st;
				int moves = cstate.moves;
				long mod = 20;
				// Each wand trip starts 20 before the planned delay and takes 20, so it lands just
				// as the moves text updates at that delay.
				int delay = stonecontroller.delay+20;
				float wposx = 0, wposy = App.height + App.py + 200;
				float sx,sy;
				
				// the wand flies over random stones, turning each into a rune for every move left
				for(int i=0;i<moves;i++){

					for(int a=0;a<3;a++){
						lastHitStar[a]	= 0;
					}
					
					st = cstate.getRandomFromMap();
					
					if(st!=null){
						sx = Stone.getStoneX(st.posx)+st.stone.getWidth()/2;
						sy = Stone.getStoneY(st.posy)+st.stone.getHeight()/2;
						
						// The moves text update carries the count from before this move is spent.
						wand.addSequence(Actions.delay(delay), NeActions.msiAction(this, "updateMoves", cstate.moves));
						delay-=mod;
						wand.addSequence(Actions.delay(delay), MaActions.moveFromTo(wposx,wposy+80,st.getX(),st.getY()+80, 20),MaActions.swapAnimation("spell",false, 1),NeActions.msiAction(this, "play", StoneSound.MagicWandAddsStone),Actions.delay(20),MaActions.swapAnimation("move", false));
						wposx = st.getX();			wposy = st.getY();
						
						// A type whose rune lookup gives Removed becomes a RedRune.
						st.type = StoneType.getRune(st.type);
						if(st.type == StoneType.Removed)	st.type = StoneType.RedRune;
						// The rune images are applied first, then the type is set to
						// ImmediatelyExplode, so the controller's reactToMove explodes it.
						stoneApplyType(st, stonecontroller.delay);st.type = StoneType.ImmediatelyExplode;
						animateSpark(sx,sy,stonecontroller.delay, true, true);
						st.moved = true;
						
						
						// Each move adds 30 to the controller's delay, spacing the explosions out.
						stonecontroller.delay+=30;
						stonecontroller.reactToMove();
						delay	= stonecontroller.delay;
					}
					// A move is spent even when no stone was found.
					cstate.moves--;
				}

				delay+=10;
			
				// After the last stone the wand flies off the right edge.
				wand.addSequence(Actions.delay(delay),MaActions.swapAnimation("move", true),NeActions.msiAction(this, "updateMoves", cstate.moves),  MaActions.moveFromTo(wposx, wposy,  App.width+wposx+200, wposy, 20));				
				
			}
			
			// Step 3 runs 60 frames after all queued effects.
			successState=3;
			frameScheduledSuccess = frame + stonecontroller.delay + 60 ;
			
		}else if(successState==3){

			play(StoneSound.Win3, stonecontroller.delay);
			
			specialImage("_skip").hide();
			specialText("_skiptext").hide();
			
			// Step 3 saves the result. A finish of an episode 'l' level whose status is 0 or below
			// counts towards the bonus level counter, and saves 0 stars if none were won.
			int rankingStats = leveldata.loadLevelStatus(state.episode, state.level);
			cstate.starDifference = 0;
			if(rankingStats<=0 && state.episode == 'l'){
				cstate.bonusLevelCounter++;
				if(cstate.stars == 0)	leveldata.saveLevelStatus(state.episode, state.level, cstate.stars);
				rankingStats = 0;
			}
			// Only an improvement is saved, and on episode 'l' the gain is paid in coins: going
			// from 1 star to 3 adds 2 coins and 2 to the bonus star counter.
			if(cstate.stars > rankingStats){
				if(rankingStats<0)	rankingStats	= 0;
				
				cstate.starDifference = cstate.stars - rankingStats;
				if(state.episode == 'l'){
					cstate.bonusStarCounter += cstate.stars -rankingStats;
				}
				int lastRankingStats = cstate.stars;
				
				leveldata.saveLevelStatus(state.episode, state.level, cstate.stars);
			}
			
			if(cstate.episode == 'l'){
				cstate.coins += cstate.starDifference;
			}else{
				cstate.starDifference = 0;
			}
			
			cstate.savePersistent(this);
			leveldata.saveLevelHighscore(state.level, state.episode, cstate.score);
			
			// Finishing opens the next level by giving it status -1 when it had a lower one.
			int nextLevelStats = leveldata.loadLevelStatus(state.episode, state.level+1);
			if(nextLevelStats<0)	leveldata.saveLevelStatus(state.episode, state.level+1, -1);
			
			cstate.slowScore = false;

			showFinishLevel();
			
		}
		
		stats.flush();
		
	};
	

	/** Starts the purchase of the given coin pack.
	 * 
	 */
	public void storeBuy(int item){
		// The back button is rerouted to "backfromstorebought", so leaving the store returns
		// through hideStore(true).
		Logg.list("billing:purchase:coins", item);		
			app.order("billing:purchase:coins"+item);
			((MaInImage)specialImage("_backbutton")).click	= "backfromstorebought";
	
	}
	
	/**
	 * Spends one magnifier to flash the stars and the listed items on the board twice. With none
	 * left it restores 0 and does nothing.
	 */
	public void doMagnify(){
		cstate.magnify--;
		if(cstate.magnify<0){
			cstate.magnify = 0;
			return;
		}
		stats.intInc("Magnify", 1);
		
		MaImage magnify = specialImage("_magnify");
		MaText magnifyc = specialText("_magnifycount");
		magnifyc.setText(cstate.magnify);
		
		// The last magnifier disables the button and fades it out.
		if(cstate.magnify==0){
			magnify.setTouchable(Touchable.disabled);
			MaAnims.FadeOut.once(magnify);
			MaAnims.FadeOut.once(magnifyc);
		}
		
		// Each star pulses at 10 and at 60, and the board scan runs once for each star index.
		for(int i=0;i<3;i++){
			if(stars[i]!=null){
				stars[i].finishActions();
				MaAnims.ScalePulseHide.once(stars[i], 10);
				MaAnims.ScalePulseHide.once(stars[i], 60);
			}
		
			MaImage im;
			for(int x=0;x<StoneState.maxmapx;x++){
				for(int y=0;y<StoneState.maxmapy;y++){
					Stone st = cstate.getFromMapFull(x, y);
					if(st != null && st.stone!=null && !st.type.isEmptySpace()){
						// The listed item kinds get two pulses each from poolOfSparks: on the
						// stone's item, on its subitem (drawn 5 pixels down and left at 90%), and
						// in its back.
						if(st.item.isKey() || st.item.isButterfly() || st.item==StoneItemType.Bomb || st.item == StoneItemType.BombSmall || st.item == StoneItemType.Sun || st.item == StoneItemType.Chainsaw || st.item == StoneItemType.Drop || st.item == StoneItemType.Ring || st.item== StoneItemType.NormalStone || st.item== StoneItemType.Brush ){						
							im =	createItemImage(poolOfSparks.getNext(),st.item,  st);
							MaAnims.ScalePulseHide.once(im, 10);
							MaAnims.ScalePulseHide.once(im, 60);
						}
						
						if(st.subitem.isKey() || st.subitem.isButterfly() || st.subitem==StoneItemType.Bomb || st.subitem == StoneItemType.BombSmall  || st.subitem == StoneItemType.Sun || st.subitem == StoneItemType.Chainsaw || st.subitem == StoneItemType.Drop  || st.subitem == StoneItemType.Ring || st.subitem== StoneItemType.NormalStone || st.subitem== StoneItemType.Brush){						
							im =	createItemImage(poolOfSparks.getNext(),st.subitem,  st);
							im.setX(im.getX()-5);
							im.setY(im.getY()-5);
							im.setProportionalWidth(im.getWidth()*0.9f);
							MaAnims.ScalePulseHide.once(im, 10);
							MaAnims.ScalePulseHide.once(im, 60);
						}
						
						StoneItemType bi	= cstate.getBackItems(x, y);
						if(bi!=null){
							if(bi.isKey() || bi.isButterfly() || bi==StoneItemType.Bomb || bi == StoneItemType.BombSmall  || bi == StoneItemType.Sun || bi == StoneItemType.Chainsaw || bi == StoneItemType.Drop || bi == StoneItemType.Ring || bi== StoneItemType.Brush){						
								im =	createItemImage(poolOfSparks.getNext(),bi,  st);
								MaAnims.ScalePulseHide.once(im, 10);
								MaAnims.ScalePulseHide.once(im, 60);
							}
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Volume defaults to 1.0, and to no delay when none is given.
	 */
	public void play(StoneSound snd, int delay){		play(snd, delay, 1.0f);	}
	public void play(StoneScoreType snd, int delay){		play(snd, delay, 1.0f);	}
	public void play(StoneSound snd){	play(snd,0, 1.0f);	}


    @Override
    public void action(Object actor, String action, int touched) {
        // Grid cell clicks are "stone_" and go to the controller.
        if (action.startsWith("stone_")) {
            stonecontroller.action(action, actor);
        } else if (action.startsWith("afterflip")) {
            // Runs 10 frames after a flip, queued by "flipscreen".
            app.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            app.order("app:restart");
        } else if (action.equals("hideOptions")) {
            // Focus commands only apply with a controller and a built grid.
            if (controller == null) {
                return;
            }
            if (grGrid == null) {
                return;
            }
            // Closing the options hands focus back to the board.
            grGrid.setTouchable(Touchable.childrenOnly);
            hideMoveSelector();
        } else if (action.equals("showOptions")) {
            if (controller == null) {
                return;
            }
            if (grGrid == null) {
                return;
            }
            // Opening the options freezes the grid and focuses the options button.
            grGrid.setTouchable(Touchable.disabled);
            addToDo("select", this.getSpecialInImage("_showoptions"));
        } else if (action.equals("deselect")) {
            if (controller == null) {
                return;
            }

            ((MaInImage) actor).selected = false;
            this.updateSelector();

        } else if (action.equals("select")) {
            if (controller == null) {
                return;
            }

            ((MaInImage) actor).selected = true;
            // Only one element is selected at a time, so the old one is cleared first.
            if (controller.selected != null) {
                ((MaInImage) controller.selected).selected = false;
            }
            controller.selected = (MaInImage) actor;
            selectorreset = true;
            updateSelector();
        } else if (action.startsWith("flipscreen")) {

            // Landscape flips to vertical and portrait to horizontal. The choice is saved as
            // "vert" in the prefs before the device is asked to flip.
            if (App.width > App.height) {
                Preferences prefs = Gdx.app.getPreferences(App.prefix + "prefs");
                prefs.putInteger("vert", 1);
                prefs.flush();
                app.order("device:flipvertical");
                app.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                addToDo("delay:" + 10 + ":" + "afterflip");
            } else {
                Preferences prefs = Gdx.app.getPreferences(App.prefix + "prefs");
                prefs.putInteger("vert", 0);
                prefs.flush();
                app.order("device:fliphorizontal");
                app.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                addToDo("delay:" + 10 + ":" + "afterflip");
            }

            return;
        } else if (action.startsWith("facebook")) {
            app.openUrl("https://www.facebook.com/pages/ExampleStudio/000000000000000");
            unTouch();
            Preferences prefs = cstate.getPrefs();
            // The first press of either social button grants 100 coins. "fgo" is then set to -100,
            // which both buttons check.
            if (prefs.getInteger("fgo", 0) == 0) {
                prefs.putInteger("fgo", -100);
                prefs.flush();
                cstate.coins += 100;
                cstate.savePersistent(this);
            }
        } else if (action.startsWith("twitter")) {
            app.openUrl("https://twitter.com/ExampleStudio");
            unTouch();
            Preferences prefs = cstate.getPrefs();
            if (prefs.getInteger("fgo", 0) == 0) {
                prefs.putInteger("fgo", -100);
                prefs.flush();
                cstate.coins += 100;
                cstate.savePersistent(this);
            }
        } else if (action.equals("notonmap")) {
            ((Actor) actor).remove();
            // Moves the actor onto the top of the board group.
            groups.get(0).addActor((Actor) actor);

        } else if (action.equals("updateMoves")) {
            updateMoves((Integer) actor);

        } else if (action.equals("magnify")) {
            doMagnify();
        } else if (action.equals("loaded:store")) {
            storeRefreshData();
        } else if (action.equals("closedialogs")) {
            hideDialogs();
        } else if (action.equals("options")) {
            // The options button opens the options over the level, and closes them again.
            if (options.visible()) {
                hideDialog();
                options.hideOptions();
            } else {
                showDialog("options");
                options.showOptions();
            }
        } else if (action.equals("skip")) {
            // Skipping works only while step 3 is pending. The stage jumps 100 ahead and the step
            // moves 100 earlier, but never closer than 5 frames from now: a step due 60 ahead
            // becomes frame + 5.
            if (successState == 3) {
                stage.act(100);
                frameScheduledSuccess -= 100;
                if (frameScheduledSuccess <= frame) {
                    frameScheduledSuccess = frame + 5;
                }
            }
        } else if (action.equals("removeAcorn")) {
            Stone stone = (Stone) actor;
            // The stone's lives, read before they are overwritten, give both the removal delay and
            // the value passed to toremoveInit.
            int cstate = stone.lives;
            stone.lives = -1000;
            stonecontroller.toremoveInit(cstate + 1);
            stonecontroller.removeStone(stone, cstate);
            stonecontroller.toremoveRefresh();
            stonecontroller.reactToMove();
            stonecontroller.delay += 10;
            stonecontroller.checkPossibleMoves(true);
            updateLevelData(false, false);
        } else if (action.equals("cornline")) {
            // The level screen registers its acorn line images through this action while loading.
            this.cornline.add((MaImage) actor);
        } else if (action.equals("clearonload")) {
            if (actor instanceof MaInImage) {
                ((MaInImage) actor).load = "";
            }
        } else if (action.equals("rateit-rate")) {
            Logg.list("RATEIT", action);
            // Rating, or refusing, sets -1 so the prompt never returns. Asking later waits 86400
            // seconds, one day.
            cstate.nextreviewtime = -1;
            cstate.savePersistent(this);
            openScreen("mainscreen");
            //open market link
            app.openUrl(App.getMarketUrlStart() + "com.example.magicpotion");
            unTouch();
        } else if (action.equals("rateit-normal")) {
            cstate.nextreviewtime = -1;
            cstate.savePersistent(this);
            //open market link
            app.openUrl(App.getMarketUrlStart() + "com.example.magicpotion");
            unTouch();
        } else if (action.equals("rateit-asklater")) {
            Logg.list("RATEIT", action);
            cstate.nextreviewtime = (long) Mel.getUnixtime() + 60 * 60 * 24;
            cstate.savePersistent(this);
            openScreen("mainscreen");
        } else if (action.equals("rateit-never")) {
            Logg.list("RATEIT", action);
            cstate.nextreviewtime = -1;
            cstate.savePersistent(this);
            openScreen("mainscreen");
        } else if (action.equals("spacebubbles")) {
            // These buttons open store pages of other apps.
            app.openUrl(App.getMarketUrlStart() + "com.example.spacebubbles");
            Logg.list(App.getMarketUrlStart() + "com.example.spacebubbles");
            unTouch();
        } else if (action.equals("brikextreme")) {
            app.openUrl(App.getMarketUrlStart() + "com.example.brickextreme");
            Logg.list(App.getMarketUrlStart() + "com.example.brickextreme");
            unTouch();
        } else if (action.equals("brik")) {
            app.openUrl(App.getMarketUrlStart() + "com.example.brik");
            Logg.list(App.getMarketUrlStart() + "com.example.brik");
            unTouch();
        } else if (action.startsWith("lockifunlocked")) {
            // The command carries a level number after '|'. For example, "lockifunlocked|12"
            // disables the button and clears its click while level 12 of episode 'l' is locked
            // (status below -1).
            String[] split = action.split("\\|");
            int x = this.getInt(split[1]);
            if (leveldata.loadLevelStatus('l', x) < -1) {
                MaInImage i = ((MaInImage) actor);
                i.click = "";
                i.setTouchable(Touchable.disabled);
            }
        } else if (action.startsWith("blockiflocked")) {
            String[] split = action.split("\\|");
            int x = this.getInt(split[1]);
            if (leveldata.loadLevelStatus('l', x) < -1) {
                ((MaImage) actor).setTouchable(Touchable.disabled);
            }
        } else if (action.startsWith("hideifunlocked")) {
            String[] split = action.split("\\|");
            int x = this.getInt(split[1]);
            // Makes the lock image transparent once the level is opened (-1) or solved.
            if (leveldata.loadLevelStatus('l', x) >= -1) {
                MaImage i = ((MaImage) actor);
                i.clearActions();
                i.getColor().a = 0;
            }

        } else if (action.equals("exitlevel")) {
            this.exitLevel();
        } else if (action.equals("exitandretry")) {
            // An interstitial ad is requested before the level reopens.
            app.order("ads:interstitial:show");
            openLevel(state.episode, state.level);
        } else if (action.equals("coinlevel")) {
            // Without bonuses the message tells how many more solved levels unlock one: with 4
            // counted it asks for 2 more.
            if (cstate.bonuses <= 0) {
                MaText c = this.specialText("_information");
                c.act(1000);
                c.addSequence(Actions.alpha(1, 20), Actions.delay(10 * 60), Actions.alpha(0, 20));
                c.setText(gl("Solve ") + (6 - cstate.bonusLevelCounter) + gl(" more levels to unlock bonus!"));
            } else {
                // The range of bonus levels grows with progress: 3 until level 30 is solved, then
                // 5 until 60, 14 until 94, 15 until 301, 18 until 361, 22 until 371, and 24 after
                // that.
                int maxcolors = 3;
                if (leveldata.loadLevelStatus('l', 30) > -1) {
                    if (leveldata.loadLevelStatus('l', 60) <= -1) {
                        maxcolors = 5;
                    } else if (leveldata.loadLevelStatus('l', 94) <= -1) {
                        maxcolors = 14;
                    } else if (leveldata.loadLevelStatus('l', 301) <= -1) {
                        maxcolors = 15;
                    } else if (leveldata.loadLevelStatus('l', 361) <= -1) {
                        maxcolors = 18;
                    } else if (leveldata.loadLevelStatus('l', 371) <= -1) {
                        maxcolors = 22;
                    } else {
                        maxcolors = 24;
                    }
                }
                Logg.list("MAXCOINLEVEL", maxcolors);

                // The bonus level number is drawn from 1..maxcolors inclusive.
                this.openLevel('c', Mel.rand(1, maxcolors));
            }
        } else if (action.equals("play")) {
            play((StoneSound) actor);
        } else if (action.equals("playscore")) {
            play((StoneScoreType) actor, 0);
        } else if (action.startsWith("buybooster")) {
            // "buybooster|booster|price|amount" pays the price if it is affordable, adds the
            // amount and saves both stores, then queues a retry so the booster can be used.
            // Otherwise it flashes a warning and buzzes.
            String[] split = action.split("\\|");
            int btype = this.getInt(split[1]);
            int cprice = this.getInt(split[2]);
            int camount = this.getInt(split[3]);
            if (cprice <= cstate.coins) {
                cstate.coins -= cprice;
                cstate.allboosterunlocked[btype] += camount;
                cstate.savePersistent(this);
                cstate.saveBoosters(this);
                addToDo("retrylevel");
            } else {
                specialText("_notenoughcoins0").finishandhide();
                specialText("_notenoughcoins0").addSequence(Actions.alpha(1, 10), Actions.delay(120), Actions.alpha(0, 10));
                App.playSound("bzz.ogg");
            }
        } else if (action.startsWith("buycoins")) {
            // "buycoins-N" buys pack N.
            String[] split = action.split("\\-");
            int howmuch = this.getInt(split[1]);
            storeBuy(howmuch);
        } else if (action.equals("topgroup")) {
            if (actor instanceof Actor) {
                ((Actor) actor).remove();
                groups.get(0).addActor((Actor) actor);
            }
        } else if (action.equals("backfromstorebought")) {
            hideStore(true);
        } else if (action.equals("backfromstore")) {
            if (round.equals("store")) {
                back();
            } else {
                hideStore(false);
            }
        } else if (action.equals("booster0")) {
            selectBooster(0);
        } else if (action.equals("booster1")) {
            selectBooster(1);
        } else if (action.equals("booster2")) {
            selectBooster(2);
        } else if (action.equals("booster3")) {
            selectBooster(3);
        } else if (action.equals("booster4")) {
            selectBooster(4);
        } else if (action.equals("boost0")) {
            tapOnBoost(0);
        } else if (action.equals("boost1")) {
            tapOnBoost(1);
        } else if (action.equals("boost2")) {
            tapOnBoost(2);
        } else if (action.equals("retrylevel")) {
            // After a booster purchase on the store screen this reopens the store; in a level it
            // reopens the level.
            app.order("ads:interstitial:show");
            if (round.equals("store")) {
                this.openScreen("store");
            } else {
                openLevel(state.episode, state.level);
            }
        } else if (action.equals("nextlevel")) {
            app.order("ads:interstitial:show");
            // The level number advances before the level opens.
            state.level++;
            openLevel(state.episode, state.level);

        } else if (action.equals("selectlevel")) {
            // Opens the map of the episode that holds the current level.
            int chapter = getChapterFromLevel(state.level);
            Logg.list("map-" + chapter);
            addToDo("map-" + chapter);
        } else if (action.equals("realstart")) {
            hideStartLevel(true);
        } else if (action.equals("start")) {
            // startRemoveCoins does nothing in this class. A help screen, when showStartLevelHelp
            // shows one, takes over starting the level.
            startRemoveCoins();
            if (!showStartLevelHelp()) {
                hideStartLevel(true);
            }
        } else if (action.equals("movesno")) {
            app.order("ads:interstitial:show");
            // Declining more moves goes straight to the retry part, and with a controller the
            // retry button is focused.
            startRestoreCoins();
            showFailureLevelNext();
            if (controller != null) {
                addToDo("select", getSpecialInImage("_retry"));
            }
        } else if (action.equals("add5moves")) {
            showFailureLevelAdd5Moves();
        } else {
            MaScreen.actionDefault(action, actor);
        }
    }

    /**
     * Toggles booster i in the level's slots when the player owns some; otherwise opens its buy
     * dialog.
     */
    private void selectBooster(int i) {
        if (cstate.allboosterunlocked[i] > 0) {
            boolean removing = false;
            // Tapping a booster that is already chosen empties its slot and dims its icon.
            for (int j = 0; j < cstate.boosters.length; j++) {
                if (cstate.boosters[j] == cstate.allboosters[i]) {
                    cstate.boosters[j] = Booster.None;
                    removing = true;
                    specialImage("_booster" + i).getColor().a = 0.5f;
                }
            }
            if (removing == false) {
                for (int j = 0; j < cstate.boosters.length; j++) {
                    if (cstate.boosters[j] == Booster.None) {

                        // Otherwise the booster takes the first free slot. A maximum of 1 or less
                        // is replaced with 2 × moves / colours, kept between 5 and 20: 25 moves
                        // with 5 colours gives 10.
                        cstate.boosters[j] = cstate.allboosters[i];
                        cstate.boostermax[j] = cstate.allboostermax[i];

                        if (cstate.boostermax[j] <= 1) {
                            cstate.boostermax[j] = (int) (2 * cstate.moves / (float) cstate.colors);
                            if (cstate.boostermax[j] < 5) {
                                cstate.boostermax[j] = 5;
                            }
                            if (cstate.boostermax[j] > 20) {
                                cstate.boostermax[j] = 20;
                            }
                        }

                        specialImage("_booster" + i).getColor().a = 1.0f;
                        break;
                    }
                }
            } else {
                // close the gaps left by the removed booster
                for (int j = 0; j < 2; j++) {
                    // Two passes each move one booster left into an empty slot before it, which
                    // closes the gaps among three slots. [None, Feather, Crab] becomes [Feather,
                    // None, Crab], then [Feather, Crab, None].
                    int previous = -1;
                    for (int k = 0; k < cstate.boosters.length; k++) {
                        if (cstate.boosters[k] != Booster.None && previous != -1
                                && cstate.boosters[previous] == Booster.None) {
                            //move booster to the empty slot before it
                            cstate.boosters[previous] = cstate.boosters[k];
                            cstate.boosters[k] = Booster.None;
                            break;
                        }
                        previous = k;
                    }
                }
            }
        } else {
            this.buyBooster(i);
        }
    }

    /**
     * Buy dialog with packs of 5, 10 and 25. Each buy button's click encodes the booster index,
     * price and amount for the "buybooster" action.
     */
    public void buyBooster(int which) {
        this.hideDialogs();
        groups.get(1).clear();
        loadScreen("interface/buybooster", groups.get(1));

        // On the store screen the board and two store images are hidden behind the dialog.
        if (round.equals("store")) {
            groups.get(0).setVisible(false);
            specialImage("_store1").remove();
            specialImage("_store3").remove();
        }

        specialText("_dialogtitle").setText(gl(cstate.allboosters[which].getName()));
        specialText("_dialogtext").setText(gl(cstate.allboosters[which].getDescription()));

        specialImage("_dialogprice0").region = getRegion("coin" + cstate.allboosters[which].price(5));
        specialImage("_dialogprice1").region = getRegion("coin" + cstate.allboosters[which].price(10));
        specialImage("_dialogprice2").region = getRegion("coin" + cstate.allboosters[which].price(25));

        specialImage("_dialogimage").region = getRegion("booster-" + cstate.allboosters[which].name());

        this.getSpecialInImage("_buy0").click = "buybooster|" + which + "|" + cstate.allboosters[which].price(5) + "|5";
        this.getSpecialInImage("_buy1").click = "buybooster|" + which + "|" + cstate.allboosters[which].price(10) + "|10";
        this.getSpecialInImage("_buy2").click = "buybooster|" + which + "|" + cstate.allboosters[which].price(25) + "|25";

        specialText("_coincount").setText("" + cstate.coins);
    }

    /**
     * Fills a generic dialog. A missing region hides its image, and both buttons get the same
     * click command.
     */
    public void showDialog(String a, String b, String c, String actions, String text, String c2,
            TextureAtlas.AtlasRegion ar, TextureAtlas.AtlasRegion ar2) {
        grGrid.setTouchable(Touchable.disabled);
        specialText("_dialogtitle").setText(a);
        specialText("_dialogtext").setText(c2);

        MaImage img = specialImage("_dialogimage");
        MaImage price = specialImage("_dialogprice");
        if (ar != null) {
            price.region = ar;
        } else {
            price.hide();
        }
        if (ar2 != null) {
            img.region = ar2;
            img.setProportionalWidth(img.getWidth());
        } else {
            img.hide();
        }

        specialText("_dialogyes").setText(b);
        specialText("_dialogno").setText(c);
        getSpecialInImage("_dialogyesf").click = actions;
        getSpecialInImage("_dialognof").click = actions;

    }

    private void tapOnBoost(int boostid) {

        // Fires a charged booster. It buzzes and does nothing while another booster is waiting,
        // when the slot is empty, when the charge is below its maximum, or when play isn't
        // running.
        if (boosterWaiting != -1 || //is waiting
                cstate.boosters[boostid] == Booster.None
                || //is none
                !(cstate.boosterlevels[boostid] >= cstate.boostermax[boostid])
                || //is not full 
                !(cstate.status == MsiStatus.InGame) //is not ingame
                ) {
            App.playSound("bzz.ogg");
            return;
        }
        // Selections are dropped, and the slot is marked waiting and emptied of charge before
        // actionBooster runs; actionBooster does nothing in this class.
        stonecontroller.unselectAll();
        boosterWaiting = boostid;
        cstate.boosterlevels[boostid] = 0;
        animateBlinkBooster(boostid);

        actionBooster(boostid);

        updateBoosterVisibility();
        updateBoosters();
    }

    /**
     * Keeps the pointer on the controller's selection, either jumping after a reset or easing
     * towards the last target.
     */
    public void updateSelector() {
        if (controller != null && controller.selected != null) {

            // A selection that is hidden, untouchable or transparent is swapped for the closest
            // usable element.
            if (!controller.selected.isVisible() || !controller.selected.isTouchable() || controller.selected.getColor().a == 0) {
                this.controller.selectClosest2(frame, 0, 0);
            }
            if (selectorreset) {
                selector.clearActions();
                selector.getColor().a = 1;
                selector.setScale(1f, 1f);
                selector.setVisible(true);
                selector.setRotation(90);
                selector.remove();
                // In play, with the options closed and a touchable grid, the pointer lives in the
                // board group and the controller selects there. Otherwise it joins the selection's
                // parent group, or the stage.
                if (round.startsWith("level") && state.status == MsiStatus.InGame && !options.visible() && grGrid.getTouchable() == Touchable.childrenOnly) {
                    Logg.list("INGAME");
                    groups.get(0).addActor(selector);
                    controller.selectingGroup = groups.get(0);
                } else {
                    if (controller.selected.getParent() != null) {
                        controller.selected.getParent().addActor(selector);
                    } else {
                        stage.addActor(selector);
                    }
                }
                if (selector.region == null) {
                    selector.region = getRegion("touch");
                }
                // The pointer's image is placed 9% of its width right of, and 70% of its height
                // below, the element's centre.
                selectorTarget.x = ((MaImage) controller.selected).getCenterX() + selector.getWidth() * 0.09f - selector.getWidth() / 2f;
                selectorTarget.y = ((MaImage) controller.selected).getCenterY() - selector.getHeight() * 0.7f - selector.getHeight() / 2f;

                if (levelmap != null && levelmap.group != null) {
                    levelmap.moveMapToCenter(selector);
                }

                selectorreset = false;
            } else {

                // Between resets the pointer halves the remaining distance on each call: 40 pixels
                // away becomes 20, then 10. It never goes below y 0.
                selector.setX((selector.getX() + selectorTarget.x) / 2f);
                selector.setY((selector.getY() + selectorTarget.y) / 2f);

                if (selector.getY() < 0) {
                    selector.setY(0);
                }
                if (levelmap != null && levelmap.group != null) {
                    levelmap.moveMapToCenter(selector);
                }

            }
        }
    }

    
    @Override
    public void touch() {
    	// isScrollable returns false in this class, so this scrolling branch is skipped here.
    	if(interfaceTouched()==null && isScrollable()){
	    	if(touch.y<100){
	    		levelmap.touchMap(touch, this, (levelmap.min.x-levelmap.max.x)/650f);
	    	}else{
	    		levelmap.touchMap(touch, this,0);
	    	}
    	}
    	// Every touch reaches the stone controller.
    	stonecontroller.touch();
    	
    	
    	if(controller!=null){

            // Held directions repeat with the values given to setRepeat.
            controller.setRepeat(30, 8);
            
            if(levelmap!=null){
            	if(levelmap.group!=null)
            		curIntGroup = levelmap.group;
            }
            
            controller.fullupdate(this);

             // Left, right, up or down from buttons, stick or pad moves the selection to the
             // closest element that way; otherwise A clicks it.
             if(controller.getButtonWithRepeat(MaControllerKey.Left)==1
                || controller.getAxisClickLowWithRepeat(MaControllerKey.Axis1LR)
                || controller.getAxisClickLowWithRepeat(MaControllerKey.AxisDpadLR))

                 controller.selectClosest2(frame, -1, 0);

             else if(controller.getButtonWithRepeat(MaControllerKey.Right)==1
                || controller.getAxisClickHighWithRepeat(MaControllerKey.Axis1LR)
                || controller.getAxisClickHighWithRepeat(MaControllerKey.AxisDpadLR))

                 controller.selectClosest2(frame, 1, 0);

             else if(controller.getButtonWithRepeat( MaControllerKey.Up)==1
                 || controller.getAxisClickHighWithRepeat(MaControllerKey.Axis1UD)
                 || controller.getAxisClickHighWithRepeat(MaControllerKey.AxisDpadUD))

                 controller.selectClosest2(frame, 0, 1);

             else if(controller.getButtonWithRepeat(MaControllerKey.Down)==1
                 || controller.getAxisClickLowWithRepeat(MaControllerKey.Axis1UD)
                 || controller.getAxisClickLowWithRepeat(MaControllerKey.AxisDpadUD))

                 controller.selectClosest2(frame, 0, -1);

 			else if(controller.getButton(MaControllerKey.A)==1){
 				if(controller.selected!=null){
 					// A selection that can't be clicked is refreshed through updateSelector first,
 					// and then clicked.
 					if(controller.selected.isVisible() && controller.selected.isTouchable() && controller.selected.getColor().a!=0){
 						((MaInImage) controller.selected).selected=true;
 						controller.clickSelected2(frame);
 					}else{
 						updateSelector();
 						controller.clickSelected2(frame);
 					}
 				}else{
 					Logg.list("NULLselected");
 				}
 			}
       } 	
     }

	public void stoneApplyType(Stone stone, int delay){
		stoneApplyType(stone, delay, false);
	}
	
	/**
	 * Ends repeating actions nested one level inside a sequence.
	 */
	public void findSubRepeatedAction(Action action) {
		if(action instanceof SequenceAction){
			SequenceAction sequence = (SequenceAction) action;
			for(Action a:sequence.getActions()){
				if(a instanceof RepeatAction){
					RepeatAction r = (RepeatAction) a;
					r.setCount(0);
					r.finish();
				}
			}
		}
	}
	
	/**
	 * Re-skins a stone after its type changed, swapping image, shadow and mask regions after the
	 * delay, then pops it up.
	 */
	public void stoneApplyType(Stone stone, int delay, boolean analazyRemoveBubble){
		if(stone==null)
			return;
		
		// With dark colours on, violet and pink turn into their dark forms.
		if(stone.type == StoneType.Violet && cstate.darkblue) {
			stone.type = StoneType.DarkBlue;
		}
		if(stone.type == StoneType.Pink && cstate.darkpink) {
			stone.type = StoneType.DarkPink;
		}
		
		// A stone with no image yet gets a random colour and fresh images instead.
		if(stone.stone == null){
			stone.type = StoneType.getRandomColor(cstate);
			drawStoneImages(stone, false, StoneAnimation.PopUp, delay);
			Logg.list("stone.stone=null", stone.type);
			return;
		}
				
		//check if fire still there
		if((stone.blocker.isFire() && !stone.type.isFlamable() && !stone.type.isChest()) 
		|| (cstate.map.aboves[stone.posx][stone.posy]!=null && cstate.map.aboves[stone.posx][stone.posy].isGem() && !stone.type.isFlamableUnderGem())){
			
			// Fire stays only on flammable stones and chests, and under a gem only on types
			// flammable under gems. Otherwise the fire drops to its last level with no lives and
			// is removed.
			stone.blocker = StoneItemType.Fire1; stone.lives=0;
			stonecontroller.removeBlocker(stone, delay, false, true);
		}
		
		// Repeating actions on the stone, direct or inside a sequence, are ended before the new
		// regions are applied.
		for(Action a: stone.stone.getActions()){
			if(a instanceof RepeatAction){
				RepeatAction r = (RepeatAction) a;
				r.setCount(0);
				r.finish();
			} else {
				findSubRepeatedAction(a);
			}
		}
		
		// Stone and grey blockers are dropped when the new type no longer allows them.
		if(!stone.type.isStone()){
			if(stone.blocker==StoneItemType.Stone)
				stone.blocker = StoneItemType.None;
		}
		
		if(!stone.type.isCrystalGrey()){
			if(stone.blocker==StoneItemType.Grey)
				stone.blocker = StoneItemType.None;
		}
		
		
		stone.stone.setRotation(0);
		
		stone.stone.addAction(Actions.sequence(Actions.delay(delay), 
				MaActions.swapRegion(getRegion(stone.type.getImageRegion())))); 
		stone.shadow.addAction(Actions.sequence(Actions.delay(delay), 
				MaActions.swapRegion(getRegion(stone.type.getShadowRegion())))); 
		// For a bubble removal with a delay of at least 10, the mask flashes 10 frames before the
		// swap.
		if(analazyRemoveBubble && delay>=10){
			stone.mask.addAction(Actions.sequence(Actions.delay(delay-10), 
					Actions.alpha(1, 5), 
					Actions.alpha(0, 5),
					MaActions.swapRegion(getRegion(stone.type.getMaskRegion())))); 
		}else{
			stone.mask.addAction(Actions.sequence(Actions.delay(delay), 
					MaActions.swapRegion(getRegion(stone.type.getMaskRegion())))); 
		}
		
	    StoneAnimation.PopUp.animate(stone, delay);
	}
	/**
	 * Flowers and coins that turn into special stones still count as collected.
	 */
	public void checkRemovedSpecial(Stone s) {
			if(s.type.isFlower()){
				removedFlower(s.type);
			}else if(s.type.isCoin()){
				removedCoin(s.type);
			}
	}

	public void removedCoin(StoneType type) {
		// Maps the coin type to its value, 1 to 20; any other type adds 0. A Coin5 adds 5 to the
		// goal under the coin goal, and 5 to the player's coins under any goal, saved at once.
		int add = 0;
		if(type==StoneType.Coin) add=1;
		else if(type==StoneType.Coin2) add=2;
		else if(type==StoneType.Coin3) add=3;
		else if(type==StoneType.Coin4) add=4;
		else if(type==StoneType.Coin5) add=5;
		else if(type==StoneType.Coin10) add=10;
		else if(type==StoneType.Coin20) add=20;
		if(cstate.goal==StoneGoal.Coins) cstate.goaltotal+=add;
		cstate.coins+=add;
		cstate.savePersistent(this);
		play(StoneSound.CollectCoin, stonecontroller.delay);
	}

	public void stoneHorizontalled(Stone stone, int delay) {
		// Line and rune conversions mark the stone as spent; the pinata conversions don't.
		stone.isSpent=true;
		checkRemovedSpecial(stone);
		stone.changeToHorizontal();
		stoneApplyType(stone, delay);
	}
	public void stoneRuned(Stone stone, int delay) {
		stone.isSpent=true;	
		checkRemovedSpecial(stone);
		stone.changeToRune();
		stoneApplyType(stone, delay);
	}
	public void stonePinated(Stone stone, int delay) {
		stats.intInc("CreatePinata", 1);
		checkRemovedSpecial(stone);
		stone.changeToPinata();
		stoneApplyType(stone, delay);
	}
	public void stoneSuperPinated(Stone stone, int delay) {
		stats.intInc("CreateSuperPinata", 1);
		checkRemovedSpecial(stone);
		stone.changeToSuperPinata();
		stoneApplyType(stone, delay);
	}
	
	public void stoneVerticalled(Stone stone, int delay) {
		stone.isSpent=true;
		checkRemovedSpecial(stone);
		stone.changeToVertical();
		stoneApplyType(stone, delay);
	}

	/**
	 * Counts for the bee goal; moveHornet also calls it when a hornet leaves the board.
	 */
	public void removedBee(StoneType type) {
		stats.intInc("Bee", 1);
		play(StoneSound.CollectBee, stonecontroller.delay);
		if(cstate.goal==StoneGoal.Bees) cstate.goaltotal++;
	}
	
	public void removedGhost(StoneItemType type) {
		stats.intInc("Ghost", 1);
		play(StoneSound.CollectGhost, stonecontroller.delay);
		if(cstate.goal==StoneGoal.Ghosts) cstate.goaltotal++;
	}
	
	public void removedIce(StoneType type) {
		play(StoneSound.CollectIce, stonecontroller.delay);
	}
	
	public void removedBall(StoneType type) {
		stats.intInc(type.toString(), 1);
		play(StoneSound.CollectBall, stonecontroller.delay);
	}
	
	public void removedAcorn(StoneType type) {
		stats.intInc(type.toString(), 1);
		if(cstate.goal.isNut()) cstate.goaltotal++;
	}
	
	
	public void removedChest(StoneType type) {
		stats.intInc("Chest", 1);
		play(StoneSound.CollectChest, stonecontroller.delay);
		if(cstate.goal==StoneGoal.Chests) cstate.goaltotal++;	
	}

	@Override
	public void postOpenScreen(String result) {
		// Every opened screen refreshes its coin text and gives the controller the current group.
		super.postOpenScreen(result);
		this.updateCoins();
		if(controller!=null)
		controller.selectingGroup = curIntGroup;
	}

	public void updateCoins() {
		MaText cntext = specialText("_coincount");
		if(cntext!=null) cntext.setText(""+cstate.coins);
	}

	public void removedFlower(StoneType type) {
		stats.intInc("Flower", 1);
		play(StoneSound.CollectFlower, stonecontroller.delay);
		if(cstate.goal==StoneGoal.Flowers) cstate.goaltotal++;		
	}

	public void removedStone(StoneType type) {
		// Booster charge comes from BoosterController, given the stone's colour.
		BoosterController.removedStone(this, type.color);
	}
	
	
	/**
	 * A failed swap moves the last move time 10 seconds later, but never past now. A move 3
	 * seconds ago becomes now, so the hint timer starts over.
	 */
	public void registerFailedMove(){
		cstate.lastMoveTime+=10;
		if(cstate.lastMoveTime>Mel.getUnixtime()){
			cstate.lastMoveTime=Mel.getUnixtime();
		}
	}
	
	public void registerMove(){
		endHint();
		cstate.lastMoveTime=Mel.getUnixtime();
	}
	
	/**
	 * While lives remain, both blocker images pop; a Blocker2 down to 1 counts as finished.
	 * Otherwise their actions finish one frame before the delay, then the old image pops out and
	 * the new one fades.
	 */
	public void animateReduceBlocker(StoneItemType type, int blocker, MaImage old2, 
			MaImage newo2, int delay, boolean chest) {
	
			if (blocker > 0 && !(blocker == 1 && type == StoneItemType.Blocker2)) {
				if (old2 != null)
					MaAnims.Pop.once(old2, delay);
				if (newo2 != null)
					MaAnims.Pop.once(newo2, delay);

			} else {
				if (old2 != null) {
					if (delay > 0)
						MaAnims.Finish.once(old2, delay - 1);
					else
						MaAnims.Finish.once(old2);
					MaAnims.PopOut.once(old2, delay);
					

				}
				if (delay > 0)
					MaAnims.Finish.once(newo2, delay - 1);
				else
					MaAnims.Finish.once(newo2);
				MaAnims.FadeOut.once(newo2, delay);
			}
	
			
		}
	
	/**
	 * Rebuilds gem tops for the rows below maksy after a lift.
	 */
	public void recreateAboveGrid2(int maksy) {
		for (int i = 0; i < StoneState.maxmapx; i++) {
			for (int j = 0; j < StoneState.maxmapy; j++) {
				if(j<maksy){

					Stone s = cstate.getFromMap(i, j);
					createGridAbove(s);
				}
			}
		}
	}

	/**
	 * Rebuilds back images for the rows below maksy, making any that are missing. A cell with a
	 * back layer is placed, sized and faded in; a cell without one is set to None.
	 */
	public void recreateBackGrid2(int maksy) {
		for (int i = 0; i < StoneState.maxmapx; i++) {
			for (int j = 0; j < StoneState.maxmapy; j++) {
				if(j<maksy){

					MaImage mi = cstate.gridbacks[i][j];
					if (mi == null) {
						Stone s = cstate.getFromMap(i, j);
						mi = createGridBack(s);
						cstate.gridbacks[i][j] = mi;
					}
					if (map.backs[i][j] != null) {
						mi.region = this.getBackRegion(map.backs[i][j]);
						mi.finishActions();
						mi.setHeight(StoneSetup.stoneHeight);
						mi.setWidth(StoneSetup.stoneWidth);
						mi.setOriginCenter();

						mi.setX(Stone.getStoneX(i));
						mi.setY(Stone.getStoneY(j));

						if (j >= StoneState.maxmapy) {
							mi.getColor().a = 0;
						} else {
							mi.getColor().a = 0;
							MaAnims.FadeIn.once(cstate.gridbacks[i][j], stonecontroller.delay);
						}

					} else {
						map.backs[i][j] = StoneItemType.None;
						mi.finishActions();
						mi.region = this.getBackRegion(map.backs[i][j]);
					}
				}
			}
		}
	}
	
	/**
	 * Lifts the first maksy rows of sparemap1 into the board after a butterfly.
	 */
	public void moveMapUpwards2(int maksy){
		Logg.list("moveMapMAPAMAOMPA", maksy);
		wasButterfly=0;
		
		stonecontroller.breakAllBounds(0);
		play(StoneSound.Butterfly1,stonecontroller.delay);
		// First pass: where sparemap1 has a stone, the board stone is removed completely, one step
		// of delay per cell. Where it has none or a Removed one, the board stone is protected and
		// stays.
		for (int x = 0; x < StoneState.maxmapx; x++) {
			for (int y = 0; y < StoneState.maxmapy; y++) {
				if(y<maksy){
					Stone fromDel = cstate.getFromMap(x, y);
					stonecontroller.delay++;
					Stone transp =  cstate.sparemap1.getFromMap(x, y);
					if(transp==null || transp.type==StoneType.Removed){
						fromDel.isProtected=true;	
					}else{
						stonecontroller.removeStoneCompletely(fromDel, stonecontroller.delay, true);
					}
				}
			}
		}
		
		stonecontroller.delay+=30;
		
		play(StoneSound.Butterfly2,stonecontroller.delay);
		// Second pass: spare stones replace the board's and are drawn fading in. A cell border is
		// drawn only where the old cell was Empty and the new one isn't, since other cells already
		// have one; an Empty newcomer loses its grid tile.
		for (int x = 0; x < StoneState.maxmapx; x++) {
			for (int y = 0; y < StoneState.maxmapy; y++) {
				if(y<maksy){
					Stone transpo = cstate.sparemap1.getFromMap(x, y);
					if(transpo!=null && transpo.type!=StoneType.Removed){
						boolean doex = cstate.map.map[x][y].type==StoneType.Empty;
						cstate.map.map[x][y]=transpo;
						transpo = cstate.map.map[x][y];
					
						
						stonecontroller.delay+=3;
						if(transpo.type==StoneType.Empty) {
							doex=false;
							if(cstate.grid[transpo.posx][transpo.posy]!=null){
							    cstate.grid[transpo.posx][transpo.posy].remove();
							}
						}
						
						drawStoneImages(transpo, doex, StoneAnimation.FadeIn, stonecontroller.delay);
					}
					
					// Back layers, back items and gem tops come across for every lifted cell.
					map.backs[x][y] = cstate.sparemap1.backs[x][y];
					map.backitems[x][y] = cstate.sparemap1.backitems[x][y];
					map.aboves[x][y] = cstate.sparemap1.aboves[x][y];
				}
			}
		}	
		
		setBlockerData();
		this.recreateBackGrid2(maksy);
		this.recreateAboveGrid2(maksy);		
		play(StoneSound.Butterfly3,stonecontroller.delay);
		stonecontroller.delay+=30;
		// sparemap2 becomes the next spare map, so a further butterfly lifts from it.
		cstate.sparemap1 = cstate.sparemap2;
		
		drawMapBorders();
	}

	/**
	 * Adds a colour and repaints random stones in it. Mel.rand includes both ends here, so each
	 * cell is picked with chance 1 in colours + 1: going from 4 to 5 colours, 1 in 6.
	 */
	public void increaseColors(MaImage mi, int stoneid) {
		if (cstate.colors <= 0)
			return;
		cstate.colors++;
		for (int x = 0; x < StoneState.maxmapx; x++) {
			for (int y = 0; y < StoneState.maxmapy; y++) {

				if (Mel.rand(0, cstate.colors) == 0) {
					Stone s = cstate.getFromMap(x, y);
					StoneType ty = s.type;
					// The dark colour modes use the normal colour at index colours − 2 instead of
					// colours − 1.
					if (cstate.darkblue) {
						stonecontroller.applyColor(StoneType.getNormal(cstate.colors -2), s, stonecontroller.delay, true);
					}else if (cstate.darkpink) {
						stonecontroller.applyColor(StoneType.getNormal(cstate.colors -2), s, stonecontroller.delay, true);
					}else{
						stonecontroller.applyColor(StoneType.getNormal(cstate.colors - 1), s, stonecontroller.delay, true);
					}

					// Only stones whose type changed add 5 to the delay.
					if (ty != s.type)
						stonecontroller.delay += 5;
				}
			}
		}
	}

	/**
	 * Releases the item that a cleared stone held, or the back item under it, and applies its
	 * effect.
	 */
	public void freeItem(Stone stone) {

		StoneItemType item = stone.item;
		// With no item and no blocker on the stone, the back item is taken when the cell's back
		// layer is gone (None) or the cell has no back layer; its back image is hidden.
		if((item == null || item == StoneItemType.None) && 
			stone.blocker == StoneItemType.None && 
			cstate.insideGrid(stone.posx, stone.posy)){
			
			if(map.backs[stone.posx][stone.posy]!=null && map.backs[stone.posx][stone.posy] == StoneItemType.None || 
				map.backs[stone.posx][stone.posy]==null && map.backitems[stone.posx][stone.posy] != null 
					&& map.backitems[stone.posx][stone.posy] != StoneItemType.None){
				item = map.backitems[stone.posx][stone.posy];
				map.backitems[stone.posx][stone.posy] = StoneItemType.None;
				if(cstate.gridbacks[stone.posx][stone.posy]!=null)
					cstate.gridbacks[stone.posx][stone.posy].hide();
			}
		}
			
		if (item == null || item == StoneItemType.None)
			return;

		// Hornets and ghosts move on rather than being freed, and stop here.
		if (item == StoneItemType.Hornet) {
            moveHornet(stone);
            return;
        } else if (item.isGhost()) {
			ghostHit(stone);
			return;
		} else if (item.isButterfly()) {
			// Butterfly1 to Butterfly9 ask update to lift that many rows, and 60 is added to the
			// delay.
			stonecontroller.delay+=60;
			int b = 0;
			switch(item){
				case Butterfly1 : b=1; break;
				case Butterfly2 : b=2; break;
				case Butterfly3 : b=3; break;
				case Butterfly4 : b=4; break;
				case Butterfly5 : b=5; break;
				case Butterfly6 : b=6; break;
				case Butterfly7 : b=7; break;
				case Butterfly8 : b=8; break;
				case Butterfly9 : b=9; break;
				default: b=0; break;
			}
			wasButterfly = b;
		} else if (item==StoneItemType.Sun) {
			// The sun lowers the water by a row and the drop raises it; both then put out fires
			// under the water.
			cstate.waterlevel--;
			fireExtinguish();
		} else if (item==StoneItemType.Drop) {
			cstate.waterlevel++;
			fireExtinguish();
		} else if(item==StoneItemType.Brush){
			// a brush needs no extra handling here
		} else if(item==StoneItemType.NormalStone){
			// A chest's content takes the chest's place and is drawn. If it removes itself and has
			// no blocker it goes at once; otherwise it gets its lives and is marked hit this
			// frame, so once-per-frame blockers ignore this frame's other hits.
			map.map[stone.posx][stone.posy] = stone.insidechest;
			stone.insidechest.posx=stone.posx;
			stone.insidechest.posy=stone.posy;
			
			drawStoneImages(map.map[stone.posx][stone.posy], false, StoneAnimation.PopUp, 0);
			
			if(map.map[stone.posx][stone.posy].type.isAutoremovable()==true
					&& stone.insidechest.blocker==StoneItemType.None){
				stonecontroller.removeStone(map.map[stone.posx][stone.posy], stonecontroller.delay+5);
				stonecontroller.delay+=15;
			}else{
				map.map[stone.posx][stone.posy].lives=map.map[stone.posx][stone.posy].type
						.getLives(map.map[stone.posx][stone.posy].blocker);
				map.map[stone.posx][stone.posy].lastHit=frame;
			}
			
		}
		stonecontroller.delay+=5;
		
		if(item==StoneItemType.Ring && cstate.goal==StoneGoal.Rings) cstate.goaltotal++;

		if (item==StoneItemType.Ring) 
			stats.intInc(item.toString(), 1);
		if(item==StoneItemType.BombSmall){
			stats.intInc("BombExploded", 1);
		}
		else if(item==StoneItemType.Bomb){
			stats.intInc(item.toString(), 3);
			stats.intInc("BombExploded", 3);
		}
		
		
		// The item image pops, and animateNewItem receives it; that method does nothing in this
		// class.
		MaImage bitem = createItemImage(poolOfImages.obtain(), item, stone);
		bitem.hide();
		MaAnims.ExtremePop.once(bitem, 0);
		animateNewItem(bitem, stonecontroller.delay + 10, item, stone);
		
		stone.item = StoneItemType.None;
		this.countKeys();
	}


	/**
	 * Picks a random flower with no item in the eight cells around the stone, or null.
	 */
	public Stone getRandomForHornet(Stone stone){
		Array<Stone> targets = new Array<Stone>();

		for(int x=0;x<StoneState.maxmapx;x++){
			for(int y=0;y<StoneState.maxmapy;y++){

				if(x-stone.posx<=1 && x-stone.posx>=-1 && y-stone.posy<=1 && y-stone.posy>=-1){
					Logg.list(x-stone.posx, y-stone.posy);
					Stone s = cstate.getFromMap(x,y);
					if(s!=null && stone!=s && s.stone != null && s.type.isFlower() && s.stone != null ){
						if(s.item== StoneItemType.None){
							targets.add(s);
						}
					}
				}

			}
		}

		if(targets.size>0){
			targets.shuffle();
			return targets.get(0);
		}

		return null;
	}

	public void moveGhost(Stone stone){
		moveGhost(stone, false);
	}

	/**
	 * If every target of the ghost's colour is used, all are released and the search runs once
	 * more; a second failure returns null.
	 */
	public Stone ghostGetStoneTarget(Stone stone, boolean second){
		StoneTarget target = getTargetForGhost(stone);
		Stone targetStone = null;
		if(target!=null){
			targetStone = cstate.getFromMapFull(target.posx, target.posy);
		}
		if(targetStone==null){ // nie ma miejsca na potwora
			// oznacze wszytsko jako dostepne
			int color = stone.item.getGhostColor();
			for(StoneTarget s : cstate.targets){
				if(s.color==color) s.used = false;
			}
			// i sprawdzam ponownie
			if(second){
				return null;
			}
			return ghostGetStoneTarget(stone, true);
		}
		return targetStone;
	}

	/**
	 * Moves a ghost to its next target. On a collision with another ghost or a removed stone it
	 * tries once more.
	 */
	public void moveGhost(Stone stone, boolean second){
		if(stone.stone==null){
			Logg.list("STONE WAS NULL - what to do?", stone.stone==null,stone.lives);
		}
		if(! stone.item.isGhost() ){
			Logg.list("NOT GHOST WTF");
		}
		Stone target = ghostGetStoneTarget(stone, false);

		if(target==null){
			Logg.list("no targets for color", stone.item, stone.item.getGhostColor());
			for(StoneTarget s : cstate.targets){
				if(s.color==stone.item.getGhostColor())
					Logg.list("target", s.used);
			}
			return;

		}

		if(target.item.isGhost() || target.type == StoneType.Removed){
			// kolizja
			if(!second) moveGhost(stone, true);
		}else{
			// The target keeps its own item in olditem and takes the ghost, its subitem, image and
			// lives; the old stone gets its own old item back.
			target.olditem = target.item;
			target.item = stone.item;
			target.subitem = stone.subitem;
			target.itemimage = stone.itemimage;

			stone.item = StoneItemType.None;
			stone.subitem = StoneItemType.None;
			stone.itemimage = null;
			stone.item = stone.olditem;

			int mlives = stone.itemlives;
			stone.itemlives = 0;
			target.itemlives = mlives;


			ghosts[target.item.getGhostColor()] = target;
			Logg.list("moved", target.item.getGhostColor());

			// Chains on the target break as the ghost lands.
			removeUberBlocker(target);

			if(target.itemimage !=null){
				// a to tak na szyotko
				target.itemimage.clearActions();
				target.itemimage.finishActions();
				Vector2 v = poolOfVectors.obtain();
				v.x = Stone.getStoneX(target.posx);
				v.y = Stone.getStoneY(target.posy);
				// Travel time is distance / 14, at most 20: 140 pixels gives 10.
				int mtime = (int)(target.itemimage.dst(v)/14);
				if(mtime>20) mtime = 20;

					target.itemimage.addDelayed(stonecontroller.delay, Actions.alpha(1,5), Actions.moveTo( Stone.getStoneX(target.posx), Stone.getStoneY(target.posy), mtime ));
					if(target.stone!=null && target.stone.getParent()!=null){
						// może nie być grup tymczasem
						target.itemimage.remove();
						// The image moves into the target stone's group.
						target.stone.getParent().addActor(target.itemimage);
					}
				stonecontroller.delay+=5;

			}
			play(StoneSound.MoveGhost, stonecontroller.delay);
			animateMovingGhost(target.itemimage);
			stonecontroller.delay+=14;
		}


	}

	/**
	 * The ghost wakes at a third of the delay and loops its flying animation from 60 after the
	 * delay.
	 */
	private void animateMovingGhost(Animage itemimage) {
		if(itemimage != null) {
			itemimage.addDelayed( stonecontroller.delay/3, MaActions.swapAnimation("flyawake", false));
			itemimage.addDelayed( stonecontroller.delay+60, MaActions.swapAnimation("fly", true));
		}
	}

	/**
	 * Only chains are removed here: they grow, fade and go back to the pool.
	 */
	private void removeUberBlocker(Stone target) {
		if(target.uberblocker == StoneItemType.Chains) {
			target.uberblocker = StoneItemType.None;
			target.below.addAction(Actions.sequence(Actions.delay(stonecontroller.delay+10+600), MaActions.returnToPool(poolOfImages, target.below), Actions.removeActor()));
			target.below.addSequence(Actions.delay(stonecontroller.delay), Actions.scaleTo(2, 2, 20));
			target.below.addSequence(Actions.delay(stonecontroller.delay), Actions.alpha(0, 20));
			target.below =null;
			play(StoneSound.Chains, stonecontroller.delay);
		}
	}

	/**
	 * Hits a ghost on a cleared stone, whose lives must be exactly 0. One life is lost per colour
	 * per frame.
	 */
	public void ghostHit(Stone stone){
		if(stone.lives<0 || stone.lives>0)return;
		Logg.list("ghit", stone.item.getGhostColor(), ghostHitFrames[stone.item.getGhostColor()],"=",frame);
		if(ghostHitFrames[stone.item.getGhostColor()] != frame){

			// The fly animation index is the lives left minus one.
			if(stone.itemlives>0) stone.itemimage.animated.pushAnimation("fly" + (stone.itemlives-1), false, true);

			stone.itemlives--;
			play(StoneSound.GhostDiminish, stonecontroller.delay-10);
			if(cstate.ghostsStep==2) {
				animateReducingGhost(stone, stonecontroller.delay-10);
			}
		}
		ghostHitFrames[stone.item.getGhostColor()]= frame;
		// With ghost steps on, a ghost with lives left stays where it is.
		if(cstate.ghostsStep>0 && stone.itemlives>=0){
			return;
		}
		StoneTarget target = getTargetForGhost(stone);
		Stone targetStone = null;
		if(target!=null){
			targetStone = cstate.getFromMapFull(target.posx, target.posy);
		}
		// Outside the ghost goal with steps on, or at step 2, a hit ghost never moves on: it
		// leaves the board.
		if(cstate.goal!=StoneGoal.Ghosts && cstate.ghostsStep>0){
			targetStone = null;
		}
		if(cstate.ghostsStep==2){
			targetStone = null;
		}
		if(targetStone==null){ // nie ma miejsca na potwora , więc wyrzucamy go za ekran

			// Outside the ghost goal with steps on, the ghost wobbles and fades in place.
			// Otherwise it wobbles and flies to the goal image, or to its own spot outside the
			// ghost goal. Either way its subitem and old item are freed.
			if(cstate.goal!=StoneGoal.Ghosts && cstate.ghostsStep>0){
				// jeśli nie pierwszy raz usunąłeś ducha, to nic nie uzyskujesz, więc animacja będzie zdaje się lamusowa kogos w miejsce kupa
				if(stone.itemimage !=null){
					stone.itemimage.animated.animScale *= 1.5f;
					stone.itemimage.addSequence(Actions.delay(stonecontroller.delay), Actions.alpha(1,5), MaActions.addToGroup(groups.get(0)),Actions.scaleTo(2, 2, 10), Actions.moveTo(stone.itemimage.getX()-10 , stone.itemimage.getY()-10 , 10),  Actions.moveTo(stone.itemimage.getX()+10 , stone.itemimage.getY()-10 , 10),  Actions.moveTo(stone.itemimage.getX()+10 , stone.itemimage.getY()+10 , 10),  Actions.moveTo(stone.itemimage.getX()-10 , stone.itemimage.getY()-10 , 10) ,Actions.scaleTo(1.5f, 1.5f, 5));
				}
				MaAnims.FadeOut.once(stone.itemimage, stonecontroller.delay+60);
				animateMovingGhost(stone.itemimage);
				play(StoneSound.MoveGhost, stonecontroller.delay);
				play(StoneSound.MoveGhost, stonecontroller.delay+12);
				stonecontroller.delay+=24;
				stone.itemimage =null;
				ghosts[stone.item.getGhostColor()] = null;
				Logg.list("GHOST REMOVED");
				stone.item = stone.subitem;
				stone.subitem = StoneItemType.None;
				freeItem(stone);
				stone.item = stone.olditem;
				freeItem(stone);
				stone.olditem = StoneItemType.None;
				removeUberBlocker(stone);
			}else {
				// goal image
				MaImage goalImage = specialImage("_goalimage");
				// real goal image
				if(cstate.goal!=StoneGoal.Ghosts){
					goalImage = stone.itemimage;
				}

				if(stone.itemimage !=null){
					stone.itemimage.animated.animScale *= 1.5f;
					stone.itemimage.addSequence(Actions.delay(stonecontroller.delay), Actions.alpha(1,5), MaActions.addToGroup(groups.get(0)),Actions.scaleTo(2, 2, 10), Actions.moveTo(stone.itemimage.getX()-10 , stone.itemimage.getY()-10 , 10),  Actions.moveTo(stone.itemimage.getX()+10 , stone.itemimage.getY()-10 , 10),  Actions.moveTo(stone.itemimage.getX()+10 , stone.itemimage.getY()+10 , 10),  Actions.moveTo(stone.itemimage.getX()-10 , stone.itemimage.getY()-10 , 10) ,Actions.scaleTo(1.5f, 1.5f, 5), Actions.moveTo(goalImage.getX()+goalImage.getWidth()*0.12f, goalImage.getY()+goalImage.getHeight()*0.05f, 30));
				}
				MaAnims.FadeOut.once(stone.itemimage, stonecontroller.delay+80);
				animateMovingGhost(stone.itemimage);
				play(StoneSound.MoveGhost, stonecontroller.delay);
				play(StoneSound.MoveGhost, stonecontroller.delay+12);
				stonecontroller.delay+=24;
				stone.itemimage =null;
				ghosts[stone.item.getGhostColor()] = null;
				stone.item = stone.subitem;
				stone.subitem = StoneItemType.None;
				freeItem(stone);
				stone.item = stone.olditem;
				freeItem(stone);
				stone.item = StoneItemType.None;
				removeUberBlocker(stone);

			}

			// removedGhost counts only under the ghost goal.
			removedGhost(stone.item);

		}else if(targetStone.item.isGhost() || targetStone.type == StoneType.Removed){
			// kolizja
			ghostHit(stone);
		}else{
			// A free target takes the ghost as in moveGhost, but here the delay grows by the full
			// travel time, which is not capped.
			targetStone.olditem = targetStone.item;
			targetStone.item = stone.item;
			targetStone.subitem = stone.subitem;
			targetStone.itemimage = stone.itemimage;

			stone.item = StoneItemType.None;
			stone.subitem = StoneItemType.None;
			stone.itemimage = null;
			stone.item = stone.olditem;
			stone.olditem = StoneItemType.None;
			freeItem(stone);
			stone.item = StoneItemType.None;

			int mlives = stone.itemlives;
			stone.itemlives = 0;
			targetStone.itemlives = mlives;

			if(targetStone.itemimage !=null){
				// a to tak na szyotko
				targetStone.itemimage.clearActions();
				targetStone.itemimage.finishActions();
				Vector2 v = poolOfVectors.obtain();
				v.x = Stone.getStoneX(targetStone.posx);
				v.y = Stone.getStoneY(targetStone.posy);
				int mtime = (int)(targetStone.itemimage.dst(v)/14);
				targetStone.itemimage.addDelayed(stonecontroller.delay, Actions.alpha(1,5), Actions.moveTo( Stone.getStoneX(targetStone.posx), Stone.getStoneY(targetStone.posy), mtime));
				if(targetStone.stone!=null && targetStone.stone.getParent()!=null){
					// może nie być grup tymczasem
					targetStone.itemimage.remove();
					targetStone.stone.getParent().addActor(targetStone.itemimage);
				}
				stonecontroller.delay+=mtime;
			}
			play(StoneSound.MoveGhost, stonecontroller.delay);
			animateMovingGhost(targetStone.itemimage);

			stonecontroller.delay+=14;
			removeUberBlocker(targetStone);
		}
	}

	// picks the unused target of the ghost's color with the lowest number and marks it as used
	private StoneTarget getTargetForGhost(Stone stone) {
		StoneTarget target = null;
		// Targets numbered 1600 or above are never picked.
		int mindst = 1600;
		int color = stone.item.getGhostColor();
		for(StoneTarget s : cstate.targets){
			if(s.color==color && !s.used && s.nr< mindst ){
				mindst = s.nr;
				target = s;
			}
		}
		if (target!=null) target.used = true;


		return target;
	}

	/**
	 * Only a stone with exactly 0 lives lets its hornet go. The hornet jumps to a neighbouring
	 * free flower, or, with none, flies to the goal image and counts as a bee.
	 */
	public void moveHornet(Stone stone){
		Logg.list("stone.lives", stone.lives);
		if(stone.lives<0 || stone.lives>0) return;
		Stone goal = getRandomForHornet(stone);
		if(goal==null){
			MaImage goalImage = specialImage("_goalimage");

			if(stone.itemimage !=null){
				stone.itemimage.animated.animScale *= 1.5f;
				stone.itemimage.addSequence(Actions.delay(stonecontroller.delay), MaActions.addToGroup(groups.get(0)),Actions.scaleTo(2, 2, 10), Actions.moveTo(stone.itemimage.getX()-10 , stone.itemimage.getY()-10 , 10),  Actions.moveTo(stone.itemimage.getX()+10 , stone.itemimage.getY()-10 , 10),  Actions.moveTo(stone.itemimage.getX()+10 , stone.itemimage.getY()+10 , 10),  Actions.moveTo(stone.itemimage.getX()-10 , stone.itemimage.getY()-10 , 10) ,Actions.scaleTo(1.5f, 1.5f, 5), Actions.moveTo(goalImage.getX()+goalImage.getWidth()*0.12f, goalImage.getY()+goalImage.getHeight()*0.05f, 30));
			}
			MaAnims.FadeOut.once(stone.itemimage, stonecontroller.delay+80);
			play(StoneSound.MoveHornet, stonecontroller.delay);
			play(StoneSound.MoveHornet, stonecontroller.delay+12);
			stonecontroller.delay+=24;
			stone.itemimage =null;
			stone.item = StoneItemType.None;
			removedBee(StoneType.Bee);
		}else{

			goal.item = stone.item;
			goal.itemimage = stone.itemimage;

			stone.item = StoneItemType.None;
			stone.itemimage = null;

			if(goal.itemimage !=null){
				// a to tak na szyotko
				goal.itemimage.clearActions();
				goal.itemimage.finishActions();
				goal.itemimage.addDelayed(stonecontroller.delay, Actions.alpha(1,5), Actions.moveTo( Stone.getStoneX(goal.posx), Stone.getStoneY(goal.posy), 14));
				goal.itemimage.remove();
				goal.stone.getParent().addActor(goal.itemimage);

			}
			play(StoneSound.MoveHornet, stonecontroller.delay);

			stonecontroller.delay+=14;
		}

	}

	/**
	 * NormalStone shows the chest's content. Every item image is one stone square, placed at the
	 * stone's position in grBlinks.
	 */
	public MaImage createItemImage(MaImage logo, StoneItemType imagename, Stone stone){
		String fullname = "item" + imagename.name();
		if(imagename == StoneItemType.NormalStone){
			fullname = stone.insidechest.type.getImageRegion();
		}
		MaImage itemimage = addElement(grBlinks, logo, fullname, stone.getX(), stone.getY(), false);
		itemimage.setRotation(0);
		itemimage.setWidth(StoneSetup.stoneWidth);
		itemimage.setHeight(StoneSetup.stoneHeight);
		itemimage.setOriginCenter();

		return itemimage;
	}

	/**
	 * Looks up "gem" plus the type name.
	 */
	public MaImage createStoneImage(MaImage logo, StoneType imagename, Stone stone, float x, float y){
		String fullname = "gem" + imagename.name();
		MaImage itemimage = addElement(grBlinks, logo, fullname, x, y, false);
		itemimage.setRotation(0);
		itemimage.setWidth(StoneSetup.stoneWidth);
		itemimage.setHeight(StoneSetup.stoneHeight);
		itemimage.setOriginCenter();

		return itemimage;
	}

	/**
	 * Fires without an uberblocker in the rows below the water lose their lives and are removed 60
	 * frames after the delay.
	 */
	private void fireExtinguish(){
		for(int x=0;x<StoneState.maxmapx;x++) {
			for(int y=0; y< cstate.waterlevel;y++) {
				Stone stone=cstate.getFromMapFull(x,y);

				if(stone.blocker!=null && stone.blocker.isFire() && stone.uberblocker == StoneItemType.None){
					// jesli udaje, ze zywy jest
					if(stone.lives>0){
						// jesli pogorzal, to go gasi
						stone.lives = 0;
					}
					stonecontroller.removeBlocker(stone, stonecontroller.delay+10*6, true, false);
				}
			}
		}

	}

	public void removedSand(int x, int y){
		stats.intInc("Sand", 1);
		if(cstate.goal==StoneGoal.Sand)cstate.goaltotal++;
	}

	/**
	 * When stonecontroller.fireNotHit is false, the call only sets it back to true; spreading
	 * happens on calls that find it true.
	 */
	public void fireSpread(){
		if(!stonecontroller.fireNotHit){
			stonecontroller.fireNotHit=true;
			return;
		}
		fire1.clear();
		fire2.clear();
		for(int x=0;x<StoneState.maxmapx;x++){
			for(int y=0;y<StoneState.maxmapy;y++){
				Stone s = cstate.getFromMapFull(x, y);
				// Fire1 stones with no gem above can grow; every burning stone can spread.
				if(s.blocker!=null && s.blocker.isFire()){
					if(s.blocker== StoneItemType.Fire1) {
						if (cstate.map.aboves[s.posx][s.posy] == null || !cstate.map.aboves[s.posx][s.posy].isGem()) {
							fire1.add(s);
						}
						fire2.add(s);
					}else{
						fire2.add(s);
					}
				}
			}
		}
		// one random uncovered Fire1 stone grows by one life
		if(fire1.size>0) {
			// One random growable fire gains a life and its fire image glows.
			int i = Mel.rand(0, fire1.size - 1);
			Stone s = fire1.get(i);
			s.lives += 1;
			stonecontroller.removeBlocker(s, stonecontroller.delay, true, false);
			MaImage fireimage = cstate.getFireFromMap(s.posx, s.posy);
			if(fireimage!=null) fireimage.addSequence(Actions.delay(stonecontroller.delay), Actions.alpha(1,50), Actions.alpha(0,15));
			stonecontroller.delay+=2;
		}
		if(fire2.size>0) {
			// teraz checkuje jakis ktory jeszcze istnieje i czy nie ma co sie rozprzestrzenic
			// jak sprawdzimy 10 razy i nic sie nie da zrobic, to nic sie nie bedzie robic
			for(int j=0;j<10;j++) {
				// Up to 10 tries: a random burning stone tries its four neighbours in shuffled
				// order, and the first one that catches ends the search.
				int i = Mel.rand(0, fire2.size - 1);
				Stone s = fire2.get(i);
				if (vector2helpers.size != 4) {
					vector2helpers.clear();
					vector2helpers.add(new Vector2());
					vector2helpers.add(new Vector2());
					vector2helpers.add(new Vector2());
					vector2helpers.add(new Vector2());
				}
				vector2helpers.get(0).x = 1;
				vector2helpers.get(0).y = 0;
				vector2helpers.get(1).x = -1;
				vector2helpers.get(1).y = 0;
				vector2helpers.get(2).x = 0;
				vector2helpers.get(2).y = 1;
				vector2helpers.get(3).x = 0;
				vector2helpers.get(3).y = -1;
				vector2helpers.shuffle();
				if (spreadFire(s.posx + vector2helpers.get(0).x,s.posy + vector2helpers.get(0).y)) {
					break;
				}
				if (spreadFire(s.posx + vector2helpers.get(1).x,s.posy + vector2helpers.get(1).y)) {
					break;
				}
				if (spreadFire(s.posx + vector2helpers.get(2).x,s.posy + vector2helpers.get(2).y)) {
					break;
				}
				if (spreadFire(s.posx + vector2helpers.get(3).x,s.posy + vector2helpers.get(3).y)) {
					break;
				}

			}
		}
		stonecontroller.fireNotHit=true;
	}


    private void reportFailure() {}

    private void reportSuccess() {}

    private void reportStart() {}

    public void registerNoMoreMoves() {}

    /**
     * Each portal pair swaps the stones on its two ends, and the controller reacts once if any
     * pair swapped.
     */
    public void movePortals() {
        // find portals
        for(int i=0;i<portalTargets.length;i++) portalTargets[i].x=-1;
        for(int sx=0;sx<StoneState.maxmapx;sx++) {
            for(int sy = 0;sy<StoneState.maxmapy;sy++) {
                if(cstate.map.backs[sx][sy]==null) continue;
                switch(cstate.map.backs[sx][sy]) {
                    case Portal1A: portalTargets[0].x=sx;portalTargets[0].y=sy; break;
                    case Portal1B: portalTargets[1].x=sx;portalTargets[1].y=sy; break;
                    case Portal2A: portalTargets[2].x=sx;portalTargets[2].y=sy; break;
                    case Portal2B: portalTargets[3].x=sx;portalTargets[3].y=sy; break;
                    case Portal3A: portalTargets[4].x=sx;portalTargets[4].y=sy; break;
                    case Portal3B: portalTargets[5].x=sx;portalTargets[5].y=sy; break;
                    case Portal4A: portalTargets[6].x=sx;portalTargets[6].y=sy; break;
                    case Portal4B: portalTargets[7].x=sx;portalTargets[7].y=sy; break;
                    default: break;
                }
            }
        }
        // portals come in pairs: swap the stones standing on both ends
        boolean moved = false;
        for(int i=0;i<portalTargets.length;i+=2) {
            if(portalTargets[i].x != -1){
                Stone s1 = cstate.map.getFromMap((int)portalTargets[i].x,(int)portalTargets[i].y);
                Stone s2 = cstate.map.getFromMap((int)portalTargets[i+1].x,(int)portalTargets[i+1].y);
                stonecontroller.swap(s1,s2);
                StoneAnimation.SwapRealFinish.animate(s1,s2,stonecontroller.delay+10);
                moved=true;
            }
        }
        if(moved)stonecontroller.reactToMove();
    }

    /**
     * True for cells that share a side, not for diagonals.
     */
    private boolean isNeighbour(int ax, int ay, int bx, int by) {
        if(ay==by){
            if(ax==bx+1||ax==bx-1)return true;
            else return false;
        }
        if(ax==bx){
            if(ay==by+1||ay==by-1)return true;
            else return false;
        }
        return false;
    }

    public void moveFish(){
        // Ghosts move each turn when ghost step 1 is on outside the ghost goal, or when step 2 is
        // on.
        if((cstate.goal!=StoneGoal.Ghosts && cstate.ghostsStep==1) || cstate.ghostsStep==2){
            for(int i=0;i<6;i++) {
                Stone ghoststone = ghosts[i];
                if (ghoststone != null) {
                    moveGhost(ghoststone);
                }
            }
        }

        if(allthefishes.size> 0) {

            //reset transport markers
            for(int i=0;i<StoneState.maxmapx;i++)
                for(int j=0;j<StoneState.maxmapy;j++){
                    Stone s = cstate.getFromMap(i,j);
                    // shadow.type marks stones carried round the end of a line (1), so they get
                    // the transport animation.
                    if(s!=null && s.shadow!=null) s.shadow.type = 0;
                }

            play(StoneSound.MoveFish,stonecontroller.delay+10);
            //find horizontal bounds and verticle bounds and swap according to those.
            for (Stone fish : allthefishes) {

                // A horizontal fish finds the run of drawn, non-empty stones through it in its
                // row.
                if(fish.type==StoneType.FishLeft || fish.type==StoneType.FishRight) {
                    int leftbound = fish.posx;
                    int rightbound = fish.posx;
                    for (int i = 0; i < StoneState.maxmapx; i++) {
                        Stone s = cstate.getFromMap(fish.posx + i, fish.posy);
                        if (s == null || s.stone == null || s.type.isEmptySpace()) break;
                        rightbound = fish.posx + i;
                    }
                    for (int i = 0; i < StoneState.maxmapx; i++) {
                        Stone s = cstate.getFromMap(fish.posx - i, fish.posy);
                        if (s == null || s.stone == null || s.type.isEmptySpace()) break;
                        leftbound = fish.posx - i;
                    }
                    //xbounds found, now we can swap accordingly
                    if(fish.type==StoneType.FishLeft) {
                        // FishLeft swaps the run's two ends, then each next stone with the one
                        // before it, rotating the run one place left. If swap exchanges the cells,
                        // [A, B, C] becomes [B, C, A], with A marked as it wraps to the right. A
                        // two-stone run needs one swap.
                        for (int i = leftbound; i < rightbound; i++) {
                            Stone s1 = cstate.getFromMap(i, fish.posy);
                            Stone s2;
                            if (i == leftbound) {
                                s2 = cstate.getFromMap(rightbound, fish.posy);
                                s1.shadow.type=1;
                            }
                            else s2 = cstate.getFromMap(i - 1, fish.posy);
                            if (s1 != null && s2 != null) stonecontroller.swap(s1, s2);
                            if (leftbound == rightbound - 1) break;//fix in x2 fields only
                        }
                    }
                    else if(fish.type==StoneType.FishRight) {
                        // FishRight is the mirror, rotating the run one place right from its right
                        // end.
                        int offset = 0;
                        for (int i = leftbound; i < rightbound; i++) {
                            int pos = rightbound - offset;
                            Stone s1 = cstate.getFromMap(pos, fish.posy);
                            offset++;
                            Stone s2;
                            if (pos == rightbound) {
                                s2 = cstate.getFromMap(leftbound, fish.posy);
                                s1.shadow.type=1;
                            }
                            else s2 = cstate.getFromMap(pos + 1, fish.posy);
                            if (s1 != null && s2 != null) stonecontroller.swap(s1, s2);
                            if (leftbound == rightbound - 1) break;
                        }
                    }
                }
                else if(fish.type==StoneType.SeahorseUp || fish.type==StoneType.SeahorseDown) {
                    // Seahorses do the same along their column: SeahorseDown rotates like
                    // FishLeft, SeahorseUp like FishRight.
                    int downbound = fish.posy;
                    int upbound = fish.posy;
                    for (int i = 0; i < StoneState.maxmapy; i++) {
                        Stone s = cstate.getFromMap(fish.posx, fish.posy + i);
                        if (s == null || s.stone == null || s.type.isEmptySpace()) break;
                        upbound = fish.posy + i;
                    }
                    for (int i = 0; i < StoneState.maxmapy; i++) {
                        Stone s = cstate.getFromMap(fish.posx, fish.posy - i);
                        if (s == null || s.stone == null || s.type.isEmptySpace()) break;
                        downbound = fish.posy - i;
                    }
                    if(fish.type== StoneType.SeahorseDown) {
                        for (int i = downbound; i < upbound; i++) {
                            Stone s1 = cstate.getFromMap(fish.posx,i);
                            Stone s2;
                            if (i == downbound) {
                                s2 = cstate.getFromMap(fish.posx, upbound);
                                s1.shadow.type=1;
                            }
                            else s2 = cstate.getFromMap(fish.posx, i - 1);
                            if (s1 != null && s2 != null) stonecontroller.swap(s1, s2);
                            if (downbound == upbound - 1) break;
                        }
                    }
                    else if(fish.type== StoneType.SeahorseUp) {
                        int offset = 0;
                        for (int i = downbound; i < upbound; i++) {
                            int pos = upbound - offset;
                            Stone s1 = cstate.getFromMap(fish.posx,pos);
                            offset++;
                            Stone s2;
                            if (pos == upbound) {
                                s2 = cstate.getFromMap(fish.posx, downbound);
                                s1.shadow.type=1;
                            }
                            else s2 = cstate.getFromMap(fish.posx, pos + 1);
                            if (s1 != null && s2 != null) stonecontroller.swap(s1, s2);
                            if (downbound == upbound - 1) break;
                        }
                    }
                }

            }

            //refresh positions
            for (int i = 0; i < StoneState.maxmapx; i++) {
                for (int j = 0; j < StoneState.maxmapy; j++) {
                    Stone s2 = cstate.getFromMap(i, j);
                    if (s2 != null && s2.stone != null) {
                        float dx = Math.abs(s2.stone.getX() - Stone.getStoneX(s2.posx));
                        float dy = Math.abs(s2.stone.getY() - Stone.getStoneY(s2.posy));
                        // A stone whose y barely changed moved sideways. Marked stones get the
                        // horizontal or vertical transport animation, others a plain move.
                        if((int)dy<2){
                            if(s2.shadow!=null && s2.shadow.type==1) StoneAnimation.MoveToPositionTransportHorizontal.animate(s2,stonecontroller.delay+10);
                            else StoneAnimation.MoveToPositionSimple.animate(s2,stonecontroller.delay+10);

                        }else{
                            if(s2.shadow!=null && s2.shadow.type==1) StoneAnimation.MoveToPositionTransportVertical.animate(s2,stonecontroller.delay+10);
                            else StoneAnimation.MoveToPositionSimple.animate(s2,stonecontroller.delay+10);
                        }
                        if(s2.shadow!=null) s2.shadow.type=0;
                    }
                }
            }

            stonecontroller.delay += 10;
            stonecontroller.selectedNrs[0] = -1;
            stonecontroller.selectedNrs[1] = -1;
            stonecontroller.reactToMove();

            // fixPositions is scheduled 30 frames after the animations, for this move only.
            frameFixPositions=frame +stonecontroller.delay+30L;
            moveFixPositions=currentMove;
        }
    }

    /**
     * The back of the stone's cell, drawn under the stones: its back layer ("back" regions), or
     * the back item lying there ("item" regions); with neither, an image without a region that
     * recreateBackGrid2 can fill later.
     */
    public MaImage createGridBack(Stone stone) {
        String region = "";
        if (map.backs[stone.posx][stone.posy] != null) region = "back" + map.backs[stone.posx][stone.posy].name();
        else if (map.backitems[stone.posx][stone.posy] != null) region = "item" + map.backitems[stone.posx][stone.posy].name();
        MaImage back = addElement(grGrid, poolOfImages.obtain(), region, stone.getX(), stone.getY(), false);
        back.setWidth(StoneSetup.stoneWidth);
        back.setHeight(StoneSetup.stoneHeight);
        back.setOriginCenter();
        return back;
    }

    /**
     * The top of the gem lying above the stone's cell, if there is one, drawn over the stones.
     */
    public MaImage createGridAbove(Stone stone) {
        if (!map.hasAbove(stone.posx, stone.posy)) return null;
        MaImage above = addElement(grBlinks, poolOfImages.obtain(), "blocker" + map.aboves[stone.posx][stone.posy] + "Top", stone.getX(), stone.getY(), false);
        above.setWidth(StoneSetup.stoneWidth);
        above.setHeight(StoneSetup.stoneHeight);
        above.setOriginCenter();
        cstate.gridaboves[stone.posx][stone.posy] = above;
        return above;
    }


    @Override
    public boolean isScrollable() {
        return false;
    }


    /**
     * Plays audio/<sound>.ogg, after i frames through the "play" action.
     */
    public void play(StoneSound soundStoneStart, int i, float value) {
        // With a delay, the sound is queued as "delay:i:play"; action's "play" branch then plays
        // it with no further delay.
        if (i > 0) addToDo("delay:" + i + ":play", soundStoneStart);
        else App.playSound(soundStoneStart.name() + ".ogg", value);
    }

    /**
     * A removal plays the sound of its score type, audio/<type>.ogg, after i frames.
     */
    public void play(StoneScoreType scoreType, int i, float v) {
        // With a delay, the sound is queued as "delay:i:playscore"; action's "playscore" branch
        // then plays it with no further delay.
        if (i > 0) addToDo("delay:" + i + ":playscore", scoreType);
        else App.playSound(scoreType.name() + ".ogg", v);
    }

    public void checkUnlockedCoinLevel(){}

    public void startRemoveCoins() {}

    public void startRestoreCoins() {}

    public void storeUpdate() {
        StoneStore.storeUpdate(this, (MsiApp) app);
    }

    public void exitLevel() {
        openScreen("mainscreen");
    }


    public void animateNewItem(MaImage imageTest, int delay, StoneItemType fillitem, Stone stone) {

    }

    public void removedMushroom(StoneType type) {
    }

    public void removedCrystal(StoneType type) {
    }

    /**
     * Score for a removal is 100 per line count plus one, so 2 lines give 300.
     */
    public int scoreValue(StoneScoreType type, int lines) {
        return (lines + 1) * 100;
    }

    public void actionAnimateTextBonus(MaText manager) {
    }

    public void actionAnimateText(MaText manager) {
    }

    public void tappedOnStone(MaImage stoneImage) {
    }

    /**
     * Draws a stone: its shadow, the stone ("gem" regions), its mask, which shows only while it
     * blinks, its blocker's top and its item. With border, the cell under it is drawn too: the
     * tile that takes the taps on the cell, the light that flashes when the cell is hit, its back
     * and the gem above it. A Random stone gets a random colour first; a cell that holds no stone
     * element gets no stone images.
     */
    public void drawStoneImages(Stone stone, boolean border, StoneAnimation styleBack, int delay) {
        float x = stone.getX(), y = stone.getY();
        if (border && stone.type != StoneType.Empty) {
            // The tile's click "stone_" reaches the controller through action(), with the stone
            // number as its value.
            MaInImage cell = (MaInImage) addElement(grGrid, new MaInImage(), "grid", x, y, true);
            cell.click = "stone_";
            cell.value = stone.getStoneNumber();
            cstate.grid[stone.posx][stone.posy] = cell;
            cstate.gridfire[stone.posx][stone.posy] = addElement(grGrid, poolOfImages.obtain(), "gridfire", x, y, false);
            cstate.gridfire[stone.posx][stone.posy].getColor().a = 0;
            cstate.gridbacks[stone.posx][stone.posy] = createGridBack(stone);
            createGridAbove(stone);
            // The tile and fire glow are sized here; the back and gem top were sized in their own
            // creators.
            for (MaImage image : new MaImage[]{cell, cstate.gridfire[stone.posx][stone.posy]}) {
                image.setWidth(StoneSetup.stoneWidth);
                image.setHeight(StoneSetup.stoneHeight);
            }
        }
        // Random types are settled before isStoneElement is tested.
        if (stone.type == StoneType.Random || stone.type == StoneType.RandomSpecial) stone.type = StoneType.getRandomColor(cstate);
        if (stone.type == StoneType.RandomFlower) stone.type = StoneType.getRandomFlower(cstate);
        if (!stone.type.isStoneElement()) return;

        stone.shadow = addElement(grShadows, poolOfImages.obtain(), stone.type.getShadowRegion(), Stone.getShadowX(stone.posx), Stone.getShadowY(stone.posy), false);
        stone.stone = (Animage) addElement(grLevel, new Animage(), stone.type.getImageRegion(), x, y, false);
        stone.mask = addElement(grBlinks, poolOfImages.obtain(), stone.type.getMaskRegion(), x, y, false);
        stone.mask.getColor().a = 0;
        // A blocker top exists only with a blocker, and the sizing loop skips the null.
        if (stone.blocker != StoneItemType.None) stone.above = addElement(grBlinks, poolOfImages.obtain(), "blocker" + stone.blocker.name() + "Top", x, y, false);
        for (MaImage image : new MaImage[]{stone.shadow, stone.stone, stone.mask, stone.above}) {
            if (image == null) continue;
            image.setWidth(StoneSetup.stoneWidth);
            image.setHeight(StoneSetup.stoneHeight);
            image.setOriginCenter();
        }
        if (stone.item != StoneItemType.None) stone.itemimage = (Animage) createItemImage(new Animage(), stone.item, stone);
        // styleBack animates this one stone.
        styleBack.animate(stone, null, delay);
    }

    @Override
    public void drawBackground() {
        drawBackground(getRegion("background"), true);
    }

    /**
     * Episode 'c' gives 0. Episode 'l' rises by 0.1 per ten levels, from 0.2 below 10 to 1 from
     * 80: level 25 gives 0.4.
     */
    public float getLevelStarValue(char howMuchStars, int levelCount){
        if(howMuchStars=='c')return 0f;
        else if (howMuchStars=='l'){
            if(levelCount<10)return 0.2f;
            if(levelCount<20)return 0.3f;
            if(levelCount<30)return 0.4f;
            if(levelCount<40)return 0.5f;
            if(levelCount<50)return 0.6f;
            if(levelCount<60)return 0.7f;
            if(levelCount<70)return 0.8f;
            if(levelCount<80)return 0.9f;
            else return 1f;
        }
        return 0f;
    }

    protected void actionBooster(int booster){
    }
    public boolean showStartLevelHelp(){return false;}


    /**
     * Every episode has 30 levels in this class.
     */
    public int getLevelCount(int worldNr) {
        return 30;
    }

    /**
     * An older spreading rule: one growing fire if any Fire1 exists, with gem cover ignored, and
     * spreading only when there is no Fire1.
     */
    public void fireSpreadOLD(){
        if(!stonecontroller.fireNotHit){stonecontroller.fireNotHit=true;return;}

        fire1.clear();
        fire2.clear();
        for(int fx=0;fx<StoneState.maxmapx;fx++) {
            for (int fy = 0; fy < StoneState.maxmapy; fy++) {
                Stone f = cstate.getFromMapFull(fx, fy);
                if (f.blocker != null && f.blocker.isFire()) {
                    if (f.blocker == StoneItemType.Fire1) fire1.add(f);
                    else fire2.add(f);
                }
            }
        }

        if(fire1.size>0){

            int nr = Mel.rand(0,fire1.size-1);
            Stone f = fire1.get(nr);
            f.lives+=1;

            stonecontroller.removeBlocker(f,stonecontroller.delay,true,false);
            MaImage fx = cstate.getFireFromMap(f.posx,f.posy);
            if (fx!=null) fx.addSequence(Actions.delay(stonecontroller.delay),Actions.alpha(1f,50),Actions.alpha(0f,15));

            stonecontroller.delay +=2;

        }
        else if(fire2.size>0){

            for(int i=0;i<10;i++) {
                int nr = Mel.rand(0, fire2.size - 1);
                Stone f = fire2.get(nr);

                if (vector2helpers.size != 4) {
                    vector2helpers.clear();
                    vector2helpers.add(new Vector2());
                    vector2helpers.add(new Vector2());
                    vector2helpers.add(new Vector2());
                    vector2helpers.add(new Vector2());
                }
                vector2helpers.get(0).x = 1;
                vector2helpers.get(0).y = 0;
                vector2helpers.get(1).x = -1;
                vector2helpers.get(1).y = 0;
                vector2helpers.get(2).x = 0;
                vector2helpers.get(2).y = 1;
                vector2helpers.get(3).x = 0;
                vector2helpers.get(3).y = -1;
                vector2helpers.shuffle();

                if (spreadFire(f.posx + vector2helpers.get(0).x, f.posy + vector2helpers.get(0).y))
                    break;
                if (spreadFire(f.posx + vector2helpers.get(1).x, f.posy + vector2helpers.get(1).y))
                    break;

                if (spreadFire(f.posx + vector2helpers.get(2).x, f.posy + vector2helpers.get(2).y))
                    break;
                if (spreadFire(f.posx + vector2helpers.get(3).x, f.posy + vector2helpers.get(3).y))
                    break;
            }
        }
        stonecontroller.fireNotHit=true;
    }

    /**
     * Sets fire to the stone at (x, y) if it can burn, and reports whether it did. Rows below the
     * water never catch.
     */
    private boolean spreadFire(float x,float y){
        if(y<cstate.waterlevel)return false;
        Stone s = cstate.getFromMap((int)x,(int)y);
        // The stone must have an image and a flammable type and blocker, and under a gem its type
        // must be flammable under gems.
        if(s!=null && s.stone!=null && s.type.isFlamable() && s.blocker.isFlamable()){
            if(cstate.map.aboves[s.posx][s.posy]!=null && cstate.map.aboves[s.posx][s.posy].isGem() && !s.type.isFlamableUnderGem())return false;
            MaImage fx  = cstate.getFireFromMap(s.posx,s.posy);
            if (fx!=null) fx.addSequence(Actions.delay(stonecontroller.delay),Actions.alpha(1f,50),Actions.alpha(0f,15));
            // An existing blocker is removed before fire takes its place with 1 life.
            if(s.blocker != StoneItemType.None) {
                s.lives = 0;
                stonecontroller.removeBlocker(s,stonecontroller.delay,true,false);
            }
            s.lives = 1;
            s.blocker = StoneItemType.Fire1;
            createBlocker(s,stonecontroller.delay);
            if(s.above!=null){
                s.above.hide();
                s.above.addSequence(Actions.alpha(0f,0),Actions.delay(stonecontroller.delay),Actions.alpha(1,10));
            }
            // New fire adds to the fire goal, so goalmax grows with each spread.
            if(cstate.goal == StoneGoal.Fire){
                cstate.goalmax++;
            }
            play(StoneSound.FireStart,stonecontroller.delay);
            return true;
        };
        return false;
    }

    public void createBlocker(Stone s, int delay) {
    }

    /**
     * Pops the node out and returns it to the pool 610 frames after the delay.
     */
    public void animateBoundRemoval(MaImage iNode, int delay) {
        MaAnims.PopOut.once(iNode,delay);
        iNode.addAction(Actions.sequence(Actions.delay(delay +10+600), MaActions.returnToPool(poolOfImages,iNode),Actions.removeActor()));
    }

    /**
     * Binds two stones with a direction vector for U, D, L or R and adds the bound. Both stones
     * are marked -2 until bindGroups groups them.
     */
    public void bindStones(Stone s1, Stone s2, char side) {
        StoneBound b = new StoneBound(s1,s2);
        if (side=='U') b.boundvector = new Vector2(0,1);
        else if (side=='D') b.boundvector = new Vector2(0,-1);
        else if (side=='L') b.boundvector = new Vector2(-1,0);
        else if (side=='R') b.boundvector = new Vector2(1,0);
        cstate.bounds.add(b);
        s1.boundGroup=-2;
        s2.boundGroup=-2;
    }

    /**
     * Puts a bound in a group and adds each of its two stones once, compared by identity.
     */
    public void bindToGroup(Array<Stone> stones1, StoneBound bb, int groupNR) {
        bb.group=groupNR;
        if(!stones1.contains(bb.bound1,false)) stones1.add(bb.bound1);
        bb.bound1.boundGroup=groupNR;

        if(!stones1.contains(bb.bound2,false)) stones1.add(bb.bound2);
        bb.bound2.boundGroup=groupNR;
    }

    /**
     * A bound joins the group if it shares a stone with a bound already in it.
     */
    public void bindToGroupTry(Array<Stone> stones1, StoneBound b,int groupNR) {
        for(int i=0;i<cstate.bounds.size;i++) {
            StoneBound bb = cstate.bounds.get(i);
            //join the group if this bound shares a stone with a bound already in it
            if(bb.group == groupNR) {
                if(bb.bound1 == b.bound1 || bb.bound2==b.bound1 || bb.bound1 == b.bound2 || bb.bound2 == b.bound2){
                    bindToGroup(stones1,b,groupNR);
                    return;
                }
            }
        }

    }

    /**
     * Rebuilds the stone groups. Each bound that is still ungrouped starts a group, and ten sweeps
     * over all bounds pull in bounds that touch it.
     */
    public void bindGroups() {
        cstate.boundGroups.clear();

        int groupNR=0;
        for(StoneBound b : cstate.bounds) {
            if(b.group<0){
                Array<Stone> stones1= new Array<>();

                bindToGroup(stones1,b,groupNR);

                for(int a=0;a<10;a++)
                for(int i=0;i<cstate.bounds.size;i++) {
                    StoneBound bb = cstate.bounds.get(i);
                    if(bb.group<0)bindToGroupTry(stones1,bb, groupNR);
                }

                cstate.boundGroups.add(stones1);
                groupNR++;
            }
        }

    }



    /**
     * A dark blue flash over a removed stone, twice the size on a dark blue stone; empty cells get
     * none.
     */
    public void animateStoneLineRemoval(Stone s, int x, int y, int delay) {
        if(s==null || s.type == StoneType.Empty)return;
        if(s.type != StoneType.DarkBlue)  this.smallDarkBlueShape(x, y, s,  delay,1.0f);
        else this.smallDarkBlueShape(x, y, s,  delay,2.0f);

    }


    /**
     * The pink version, twice the size on a dark pink stone.
     */
    public void animateStoneLineRemovalPINK(Stone s, int x, int y, int delay) {
        if(s==null || s.type == StoneType.Empty)return;
        if(s.type != StoneType.DarkPink)  this.smallDarkPinkShape(x, y, s,  delay,1.0f);
        else this.smallDarkPinkShape(x, y, s,  delay,2.0f);

    }

}
