package ixbevik.stoneheart;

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
import ixbevik.lib.simple.MsiStatus;
import ixbevik.lib.simple.SimpleStats;
import ixbevik.lib.tools.MaLevelMap2;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;

public class StoneGame extends Msi {

    public static SimpleStats stats;
    public Animage aniitem;
    protected MaController controller;
    public StoneState cstate;
    public BitmapFont fontshadowed;
    long frameFixPositions;
    MaImage hintstone1;
    MaImage hintstone2;
    protected StoneMap map;
    int moveFixPositions;
    public MaStaticImagePool poolOfSparks;
    public StoneController stonecontroller;
    MaImage underwater;
    MaImage water;
    float waterlevel;
    MaImage waterline;
    final int MAX_COINLEVEL = 24;
    final boolean reporting = false;
    protected int EPISODE_COUNT = 13;
    protected int LAST_LEVEL = 540;
    public Stone[] ghosts = new Stone[6];
    public long[] ghostHitFrames = new long[6];
    public Array<Stone> allthefishes = new Array<>();
    public Group grShadows = new Group();
    public Group grBlinks = new Group();
    public Group grGrid = new Group();
    public MaLevelMap2 levelmap = new MaLevelMap2();
    public Array<StoneParalax> paralaxed = new Array<>();
    int wasButterfly = 0;
    MaImage[] black = new MaImage[3];
    MaImage[] orange = new MaImage[3];
    protected MaImage[] booster = new MaImage[3];
    final int[] coinsfor = new int[5];
    public long frameScheduledUpdate = -1;
    public long frameScheduledSuccess = -1;
    public long frameScheduledFailure = -1;
    public long frameScheduledNoMoreMoves = -1;
    public int successState = 0;
    long[] lastHitStar = new long[3];
    int[][] heatmap = null;
    long[][] lastHitMap = null;
    Array<MaImage> borders = new Array<>();
    public HashMap<String, Object> named = new HashMap<>();
    public MaImage scroller = null;
    float fpsAverage = 60;
    long fpsTimes = 0;
    public boolean slowTime = false;
    public MaImage[] stars = new MaImage[3];
    int start = 0;
    Array<MaImage> cornline = new Array<>();
    boolean selectorreset = false;
    public int boosterWaiting = -1;
    public MaImage boosterImage = null;
    MaImage selector = null;
    Vector2 selectorTarget = new Vector2();
    public MsiHorizontalOptions options = new MsiHorizontalOptions(this);
    Array<Stone> fire1 = new Array<>();
    Array<Stone> fire2 = new Array<>();
    Array<Vector2> vector2helpers = new Array<>();
    Vector2[] portalTargets = new Vector2[8];
    int currentMove = 0;

    public StoneGame(App _app) {
        super(_app);
        setupController();
        turnOffBackKey();
        allowedTouchDistance = 100;
    }

    public void setupController() {
        // controller exists only on Desktop and TV, and every addController call below also
        // requires one of those subsystems, so it is never called on null. On other subsystems
        // controller stays null.
        if (App.subsystem == MaSystem.Desktop || App.subsystem == MaSystem.TV)
            controller = new MaController(this);

        if (App.system == MaSystem.Amazon && App.subsystem == MaSystem.TV) {
            controller.addController(MaControllerType.FireTVRemote);
        }
        if (App.system == MaSystem.GooglePlay && App.subsystem == MaSystem.TV) {
            controller.addController(MaControllerType.AndroidTVRemote);
        }
        if (App.subsystem == MaSystem.Desktop) {
            controller.addController(MaControllerType.Keyboard);
        }

    }

    @Override
    public Stage createStage() {
        Stage stage = new Stage(new ExtendViewport(App.width, App.height), new PolygonSpriteBatch(500));
        stage.getCamera().translate(App.px, App.py, 0);
        return stage;
    }

    @Override
    public void finishedLoading() {
        poolOfSparks = new MaStaticImagePool(300);
        cstate.loadPersistent(this);
        stats = new SimpleStats(App.prefix + "stat");
        MaFileCache.loadFolder("interface/");
        MaFileCache.loadFolder("heatmaps/");
        // Zero means no review time has been set yet. It is saved once, so later loads keep the
        // first value chosen.
        if (cstate.nextreviewtime == 0) {
            if (leveldata.loadLevelStatus('l', 20) > 1) {
                // Three seconds in the past makes the review due at once; otherwise it is due
                // three days (259200 seconds) from now.
                cstate.nextreviewtime = Mel.getUnixtime()-3;
            } else {
                cstate.nextreviewtime = Mel.getUnixtime() + 3 * 24 * 60 * 60;
            }
            cstate.savePersistent(this);
        }

        // The selector is built only once and kept across later loads.
        if (selector == null) {
            selector = (Animage) addElement(grLevel, new Animage(), "touch", 0, 0, false);
            selector.setRotation(90);
            selector.setProportionalWidth(100);
            selector.setOriginCenter();
        }
    }

    public void beforeOpeningLevel() {
        // (-1,-1) marks a portal target as unset; fresh vectors are made each time so nothing
        // carries over from the previous level.
        for (int i=0;i<portalTargets.length;i++) {
            portalTargets[i] = new Vector2(-1,-1);
        }
        allthefishes.clear();
        named.clear();
        cornline.clear();
        cstate.waterlevel = -20;
        cstate.waterlevelInPixels = -2000;

        // The -20 row and -2000 pixel values keep water and the acorn line below the grid, so a
        // level that sets neither shows no water and skips the acorn branch in afterOpeningLevel,
        // which needs acornlevel >= 0.
        cstate.acornlevel = -20;
        cstate.acornlevelInPixels = -2000;


    }

    /**
     * Butterflies link the main map to the spare maps: sparemap1 is counted only if the main map
     * has a butterfly, and sparemap2 only if sparemap1 also has one.
     */
    public void calculateNumberOfGoals() {
        wasButterfly = 0;
        int levelgood = calculateNumberOfGoals(map);
        if (wasButterfly>0) {
            wasButterfly = 0;
            levelgood += calculateNumberOfGoals(cstate.sparemap1);
            if (wasButterfly>0) {
                levelgood += calculateNumberOfGoals(cstate.sparemap2);
            }
        }
        // goalmax is goaltotal plus what the maps still hold, so it overwrites any earlier value,
        // including the probes made for StoneGoal.Auto.
        cstate.goalmax = cstate.goaltotal + levelgood;
        wasButterfly = 0;
    }

    public int calculateNumberOfGoals(StoneMap stmap) {
        // A missing spare map counts as one goal, not zero.
        if (stmap == null) return 1;
        int result = 0;
        for (int x=0;x<stmap.map.length;x++) {
            for (int y=0;y<stmap.map[x].length;y++) {
                if (stmap.map[x][y] != null) {
                    if (stmap.map[x][y].item != null) {
                        if (stmap.map[x][y].item.isButterfly() || stmap.map[x][y].subitem.isButterfly()) {
                            wasButterfly = 1;
                        }
                    }
                    if (stmap.map[x][y].type.isChest()) if (stmap.map[x][y].item.isButterfly() || stmap.map[x][y].subitem.isButterfly()) wasButterfly = 1;

                    if (cstate.goal == StoneGoal.Flowers && stmap.map[x][y].type.isFlower()) result++;
                    if (cstate.goal == StoneGoal.Flowers && stmap.map[x][y].type.isChest() && stmap.map[x][y].item == StoneItemType.NormalStone && stmap.map[x][y].insidechest != null && stmap.map[x][y].insidechest.type.isFlower()) result++;

                    if (cstate.goal == StoneGoal.Bees && stmap.map[x][y].type.isBee()) result++;
                    if (cstate.goal == StoneGoal.Bees && stmap.map[x][y].type.isChest() && stmap.map[x][y].item == StoneItemType.NormalStone && stmap.map[x][y].insidechest != null && stmap.map[x][y].insidechest.type.isBee()) result++;
                    if (cstate.goal == StoneGoal.Bees && stmap.map[x][y].item == StoneItemType.Hornet) result++;

                    if (cstate.goal == StoneGoal.Ghosts && stmap.map[x][y].item.isGhost()) result++;
                    if (cstate.goal == StoneGoal.Chests && stmap.map[x][y].type.isChest()) result++;

                    // Sand and rings on the back layers count only where insideGridPlusBelow
                    // accepts the cell; rings held by a stone count anywhere on the map.
                    if (cstate.goal == StoneGoal.Sand && insideGridPlusBelow(x,y)) if (stmap.backs[x][y] != null) if (stmap.backs[x][y].isSand()) result++;
                    if (cstate.goal == StoneGoal.Rings && (stmap.map[x][y].item == StoneItemType.Ring || stmap.map[x][y].subitem == StoneItemType.Ring)) result++;
                    if (cstate.goal == StoneGoal.Rings && insideGridPlusBelow(x,y)) if (stmap.backitems[x][y] == StoneItemType.Ring) result++;
                    if (cstate.goal == StoneGoal.Fire && stmap.map[x][y].blocker.isFire()) result++;

                    // Coin goals sum coin values, not coin cells; a CrystalCoin adds one more on
                    // top of that.
                    if (cstate.goal == StoneGoal.Coins && stmap.map[x][y].type.isCoin()) result += stmap.map[x][y].type.coinValue();
                    if (cstate.goal == StoneGoal.Coins && stmap.map[x][y].type == StoneType.CrystalCoin) result += 1;
                    if (cstate.goal == StoneGoal.Coins && stmap.map[x][y].type.isChest() && stmap.map[x][y].item == StoneItemType.NormalStone && stmap.map[x][y].insidechest != null && stmap.map[x][y].insidechest.type.isCoin()) result += stmap.map[x][y].insidechest.type.coinValue();

                    // Side effect: for nut goals this resets each acorn's lives from its blocker,
                    // which replaces the 1000 set in afterOpeningLevel.
                    if (cstate.goal.isNut()) if (stmap.map[x][y].type.isAcorn()) {
                        stmap.map[x][y].lives = stmap.map[x][y].type.getLives(stmap.map[x][y].blocker);
                        result += 1;
                    }
                    if (cstate.goal.isNut()) if (stmap.map[x][y].type.isChest() && stmap.map[x][y].item == StoneItemType.NormalStone && stmap.map[x][y].insidechest != null && stmap.map[x][y].insidechest.type.isAcorn()) result += 1;
                }
            }
        }
        return result;
    }

    public void afterOpeningLevel() {
        specialImage("_skip").hide();
        specialText("_skiptext").hide();
        if (specialText("_endtext") != null) {
            specialElements.remove("_endtext");
        }

        water = (MaImage) specialElements.get("_water");
        waterline = (MaImage) specialElements.get("_waterline");
        underwater = (MaImage) specialElements.get("_underwater");

        water.remove();
        waterline.remove();
        underwater.remove();

        // Each insert goes to index 0, so the final order is waterline, water, underwater, ahead
        // of every other grGrid child; lower indices draw first, so the water sits behind the
        // grid.
        grGrid.addActorAt(0, underwater);
        grGrid.addActorAt(0, water);
        grGrid.addActorAt(0, waterline);


        cstate.goalmax = 0;
        cstate.stars = 0;
        successState = 0;
        frameScheduledSuccess = -1;
        frameScheduledFailure = -1;
        frameScheduledNoMoreMoves = -1;


        cstate.waterlevelInPixels = Stone.getStoneY(cstate.waterlevel);
        // The water image's top edge sits at the water level, and underwater is placed the same
        // way; the waterline sits 3 pixels lower and moves by up to 2 pixels.
        float waterleveld = cstate.waterlevelInPixels - water.getHeight();
        // frame / 30L is integer division, so the sine input only changes once every 30 frames.
        float materlevel = cstate.waterlevelInPixels-3 + (float)(Math.sin(frame / 30L) * 2);
        float underwaterlevel = cstate.waterlevelInPixels - underwater.getHeight();

        water.setY(waterleveld);
        waterline.setY(materlevel);
        underwater.setY(underwaterlevel);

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
                            // Plain acorns get 1000 lives here, but this holds only when the goal
                            // is not a nut goal; calculateNumberOfGoals below replaces it for nut
                            // goals.
                            map.map[x][y].lives = 1000;
                        }
                    }
                }
            }



        } else {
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

            // An acorn level overrides every counted goal. If nothing counts above zero, the goal
            // stays Chests because that was the last probe.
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

            // Episode 'c' always plays for coins, whatever the probes found.
            if (state.episode == 'c') cstate.goal = StoneGoal.Coins;
        }

        // Recounts for the goal that was finally chosen, so goalmax is correct before the board is
        // checked.
        calculateNumberOfGoals();
        setBlockerData();
        updateLevelData(true,false);

        countKeys();

        stonecontroller.checkPossibleMoves(true);
        stonecontroller.delay += 45;
        stonecontroller.toremoveInit(1);
        stonecontroller.reactToMove();
        stonecontroller.checkPossibleMoves(true);
        showStartLevel();

    }

    /**
     * First level number of an episode is one plus the levels in all earlier episodes; with 40
     * levels per episode, episode 3 starts at 81.
     */
    public int getFirstLevel(int episode) {
        int count = 1;
        for ( int i=0;i<EPISODE_COUNT;i++) {
            if (i+1<episode) count += getLevelCount(i+1);
        }
        return count;
    }

    public int getLastLevel() {
        int count = 0;
        for ( int i=0;i<EPISODE_COUNT;i++) {
            count += getLevelCount(i+1);
        }
        return count;
    }

    @Override
    public void openLevel(char _episode, int _level) {
        // Levels past the total show a message and return before any state is cleared, so the
        // current board stays as it was.
        if (_level>getLastLevel()) {
            Logg.list(getLastLevel());
            app.order(":More levels soon!");
            return;
        }
        this.stonecontroller.firstMove = false;
        grLevel.clear();
        grBlinks.clear();
        grGrid.clear();
        grShadows.clear();
        cstate.clear();
        ghosts = new Stone[6];

        String heatmap = (String)MaFileCache.get("heatmaps/"+leveldata.getLevelCode(_episode, _level)+".hm");

        // the heatmap file holds 9x9 comma separated values, row by row
        if (heatmap != null) {
            String[] split = heatmap.split(",");
            if (split.length>=9*9) {
                for (int i = 0; i < 9; i++) {
                    for (int j = 0; j < 9; j++) {
                        // Values are read row by row, but i walks columns, so heatmap is indexed
                        // [x][y]. Files with fewer than 81 values are ignored, and extra values
                        // are skipped.
                        int n = getInt(split[9 * j + i].trim());
                        cstate.heatmap[i][j] = n;
                    }
                }
            }
        }

        initBoosters();
        cstate.map.clear();
        if (cstate.sparemap1 != null) cstate.sparemap1.clear();
        if (cstate.sparemap2 != null) cstate.sparemap2.clear();
        super.openLevel(_episode,_level);
    }

    public void initBoosters() {
        // Saved boosters are loaded and then every slot is reset. Only slots whose unlock level
        // has been solved get a booster again, each in a fixed slot.
        cstate.loadBoosters(this);
        for (int i=0;i<cstate.allboosters.length;i++) {
            cstate.allboosters[i] = Booster.None;
        }

        if (alreadySolved(15)) {
            cstate.allboosters[0] = Booster.Frog;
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

    private boolean alreadySolved(int _level) {
        // Any status of zero or above counts as solved here, while the review check in
        // finishedLoading needs a status above 1.
        if (leveldata.loadLevelStatus('l',_level)>=0) return true;
        return false;
    }

    public void hideStartLevel(boolean _instant) {
        if (round.equals("level")) {

            // Runs only on the first move from NotStarted to InGame, so boosters are charged once
            // per level start; hideMoveSelector below runs on every call.
            if (state.status == MsiStatus.NotStarted) {
                state.status = MsiStatus.InGame;
                state.timeStart = System.currentTimeMillis();
                groups.get(0).setVisible(true);
                // The start overlay stops taking touches at once, while it takes 10 seconds to
                // fade out.
                makeGroupUntouchable(groups.get(1));
                groups.get(1).addAction(Actions.alpha(0f, 10f));
                curIntGroup = groups.get(0);
                if (aniitem != null) MaAnims.FadeOut.remove(aniitem);

                updateBoosterVisibility();

                for (int i=0;i<cstate.boosters.length;i++) {
                    if (booster[i].type != -1) {
                        for (int j=0;j<cstate.allboosters.length;j++) {
                            // Each equipped slot uses up one unlock of the first matching booster.
                            // The count never goes below zero and is saved right away.
                            if (cstate.boosters[i] == cstate.allboosters[j]) {
                                cstate.allboosterunlocked[j]--;
                                if (cstate.allboosterunlocked[j]<0) cstate.allboosterunlocked[j] = 0;
                                cstate.saveBoosters(this);
                                break;
                            }
                        }
                    }
                }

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

}
