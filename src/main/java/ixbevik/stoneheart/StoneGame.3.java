package ixbevik.stoneheart;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaController;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaStaticImagePool;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.Logg;

// Game board logic: selecting moves, counting keys and goals, hitting map cells and backs,
// drawing the grid and its borders, and animating lines and squares.
@SuppressWarnings("FieldCanBeLocal")
public class StoneGame extends Msi {

    Array<MaImage> borders;

    /**
     * 0 until success is reached, then 1.
     */
    public int successState;

    protected StoneMap map;
    protected MaController controller;
    public StoneController stonecontroller;
    public StoneState cstate;
    boolean selectorreset;
    public Group grShadows, grBlinks, grGrid;

    public MaStaticImagePool poolOfSparks;

    public long frameScheduledUpdate;
    public long frameScheduledSuccess;

    /**
     * One frame number per star, with three entries, holding the frame of that star's last hit.
     */
    long[] lastHitStar;

    /**
     * grGrid is limited to touching its children. The move selector then goes to the swappable
     * stone with the smallest dstc from the centre cell, counting only values under 10000.
     */
    public void hideMoveSelector() {
        Logg.list("hideMoveSelector", grGrid.getTouchable());
        grGrid.setTouchable(Touchable.childrenOnly);

        if (controller != null) {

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

            // When no stone qualifies, the options button is selected instead.
            if (target == null) target = getSpecialInImage("_showoptions");
            selectorreset = true;
            addToDo("select", target);

            Logg.list("SELECTED:", target.click);
        }
    }

    public void countKeys() {
        cstate.keys[0] = 0;
        cstate.keys[1] = 0;
        cstate.keys[2] = 0;

        for (int i = 0; i < map.map.length; i++) {
            // j starts below zero so rows under index 0 are scanned too. Back items are still read
            // only for cells inside the grid.
            for (int j = -27; j < map.map[i].length; j++) {
                Stone s = cstate.getFromMapFull(i, j);
                if (s != null) {
                    // The else-if chain counts a stone toward at most one key kind, checked in
                    // Key1, Key2, Key3 order. subitem is read only when item is non-null.
                    if (s.item != null) {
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

    public void setBlockerData() {
        for (int i = 0; i < StoneState.maxmapx; i++) {
            // The row range covers the addy and below rows as well as the visible grid.
            for (int j = 0; j < StoneState.maxmapy + StoneState.addy + StoneState.below; j++) {
                Stone s = cstate.getFromMapFull(i, j);
                if (s != null) {
                    s.lives = s.type.getLives(s.blocker);
                }
            }
        }
    }

    public void updateMoves(int moves) {
        MaText moves_text = specialText("_movestext");
        if (moves_text != null) moves_text.setText("" + moves);
    }

    public void updateLevelData(boolean animate, boolean level_up) {

        updateMoves(cstate.moves);

        MaText goaltgt = specialText("_goaltext");
        if (goaltgt != null) {
            // The shown goal count climbs by 5 while it is more than 10 behind, then by 1. Each
            // step schedules another update delay + 5 frames later. For example, a total of 23
            // from 0 shows 5, 10, 15, then 16 up to 23.
            if (cstate.goaltotal - 10 > cstate.goaltotaltemporary) {
                cstate.goaltotaltemporary += 5;
                frameScheduledUpdate = frame + stonecontroller.delay + 5;
            } else if (cstate.goaltotal > cstate.goaltotaltemporary) {
                cstate.goaltotaltemporary += 1;
                frameScheduledUpdate = frame + stonecontroller.delay + 5;
            } else {
                cstate.goaltotaltemporary = cstate.goaltotal;
            }
            // Raising goalmax here keeps goaltotal at or below it. A later success therefore needs
            // goaltotal to equal goalmax.
            if (cstate.goaltotal > cstate.goalmax) {
                cstate.goalmax = cstate.goaltotal;
                frameScheduledUpdate = frame + stonecontroller.delay + 5;
            }
            goaltgt.setText(cstate.goaltotaltemporary);
        }

        calculateNumberOfGoals();

        // successState only moves from 0 to 1, so success is scheduled once, 30 frames past the
        // controller delay.
        if (cstate.goaltotal >= cstate.goalmax && successState == 0) {
            successState = 1;
            frameScheduledSuccess = frame + stonecontroller.delay + 30;
        }

        updateBoosters();

    }

    public void hitMap(int posx, int posy, int delay, int hitstrength) {
        Stone ma = cstate.getFromMap(posx, posy);
        if (ma != null) {
            // A stone blocked from above takes no hit at all, not even removal of the stone
            // itself.
            if (!cstate.notBlockedAbove(ma.posx, ma.posy)) return;
            if (ma.lives > 0) {
                if (ma.blocker != null) {
                    if (ma.blocker.isDestroyedByExplosions() && ma.uberblocker == StoneItemType.None) {
                        // A blocker that is hittable once per frame loses lives only on its first
                        // hit in a frame. Recording lastHit enforces that for later blasts in the
                        // same frame.
                        if (!ma.blocker.hittableOncePerFrame() || ma.lastHit != frame) {
                            ma.lives -= hitstrength;
                            ma.lastHit = frame;
                            stonecontroller.removeBlocker(ma, delay, true,true);
                        }
                    }
                }


                if (ma.type == StoneType.MushroomA) stonecontroller.removeStone(cstate.getFromMap(ma.posx, ma.posy - 1), delay, true, false);
                if (ma.type == StoneType.MushroomB) stonecontroller.removeStone(cstate.getFromMap(ma.posx - 1, ma.posy - 1), delay, true, false);
                if (ma.type == StoneType.MushroomD) stonecontroller.removeStone(cstate.getFromMap(ma.posx - 1, ma.posy), delay, true, false);
            }
            // The stone itself is removed only if it has a stone image and its type is destroyed
            // by explosions. This is checked whether or not it had lives left.
            if (ma.stone != null) if (ma.type.isDestroyedByExplosions()) {
                stonecontroller.removeStone(ma,stonecontroller.delay);
            }
        }
    }

    public TextureAtlas.AtlasRegion getBackRegion(StoneItemType type) {
        // Region names are "back" plus the enum name, for example "backSand3".
        TextureAtlas.AtlasRegion r = getRegion("back" + type.name());
        return r;
    }

    public TextureAtlas.AtlasRegion getItemRegion(StoneItemType type) {
        TextureAtlas.AtlasRegion r = getRegion("item" + type.name());
        return r;
    }

    public void hitStar(int posx, int posy, int star, int delay) {
        cstate.starCount[star]--;

        // Recording the frame lets hitBack skip this star for the rest of the frame.
        lastHitStar[star] = frame;
    }

    public void hitBack(int posx, int posy, int delay, int hitstrength) {

        if (insideGrid(posx, posy)) {
            if (map.backs[posx][posy] != null) {
                StoneItemType back = map.backs[posx][posy];
                // Sand drops one level per call whatever hitstrength is: 4, 3, 2, 1, then None.
                // Only the last step frees the item in that cell and plays the destroy sound.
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
                    play(StoneSound.DestroySand);
                    removedSand(posx, posy);
                    back = map.backs[posx][posy] = StoneItemType.None;
                    freeItem(cstate.getFromMap(posx, posy));
                }

                if (back == StoneItemType.None) {
                    MaAnims.ScaleOut.once(cstate.gridbacks[posx][posy], delay);
                } else {
                    cstate.gridbacks[posx][posy].region = getBackRegion(map.backs[posx][posy]);
                }
            }
            for (int i = 0; i < 3; i++) {
                // Only hits with strength below 10 reach stars. lastHitStar limits each star to
                // one decrement per frame.
                if (hitstrength < 10) {
                    if (lastHitStar[i] != frame && posx == cstate.starX[i] && posy == cstate.starY[i]) {
                        hitStar(posx, posy, i, delay);
                    }
                }
            }
        }
    }

    public void hitGrid(int xx, int yy, int delay, int hitstrength, StoneType type) {
        MaImage fire = cstate.getFireFromMap(xx, yy);
        // A cell with no fire image takes no hit of any kind.
        if (fire != null) {
            fire.addSequence(Actions.delay(delay), Actions.alpha(1, 5), Actions.alpha(0, 15));
            if (type.hitsGrid()) {
                // Grid hits cover a plus shape: the cell and its four neighbours. The back is hit
                // only at the centre cell.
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

        bindGroups();

        // Empty map cells are filled with RandomSpecial stones before anything is drawn.
        for (int i = 0; i < map.map.length; i++) {
            for (int j = 0; j < map.map[i].length; j++) {
                if (map.map[i][j] == null) {
                    StoneLoader.addStone(map, this, i, j, StoneType.RandomSpecial);
                }
            }
        }

        cstate.score = 0;
        updateScore();

        if(grLevel!=null)grLevel.remove();
        if(grShadows!=null)grShadows.remove();
        if(grBlinks!=null)grBlinks.remove();
        if(grGrid!=null)grGrid.remove();

        grLevel = new Group();
        grShadows = new Group();
        grBlinks = new Group();
        grGrid = new Group();

        // Only cells inside maxmapx by maxmapy get images, even if map arrays are larger.
        for (int j = 0; j < map.map.length; j++) {
            for (int k = 0; k < map.map[j].length; k++) {
                if (j < StoneState.maxmapx) if (k < StoneState.maxmapy) {
                    if (map.map[j][k] != null) {
                        drawStoneImages(map.map[j][k], true, StoneAnimation.PopUp, 0);
                    }
                }
            }
        }

        // The reordering runs as a second pass, after every stone has its images.
        for (int j = 0; j < map.map.length; j++) {
            for (int k = 0; k < map.map[j].length; k++) {
                if (j < StoneState.maxmapx) {
                    if (k < StoneState.maxmapy) if (map.map[j][k] != null) afterdrawStoneImages(map.map[j][k]);
                }
            }
        }

        // The status is set to InGame before possible moves are checked.
        cstate.status = MsiStatus.InGame;
        stonecontroller.checkPossibleMoves(true);

        // Borders come last because they are added to the freshly created grGrid.
        drawMapBorders();


    }

    public void drawMapBorders() {

        // Border thickness is a tenth of a stone's height, for example 8 for a height of 80.
        float depth = StoneSetup.stoneHeight * 0.1f;

        // Earlier border images are removed so redrawing does not stack them.
        if (borders.size > 0) for (MaImage image : borders) image.remove();
        borders.clear();

        MaImage pb1 = null, pb2 = null;

        // left and right edges
        boolean wasempty = false;
        // Columns are scanned bottom to top. pb1 grows a left-edge strip and pb2 a right-edge
        // strip, one stone height per filled cell whose side neighbour is empty.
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
                            // Re-adding at index 0 draws the strip beneath the stones in grGrid.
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
                    // At an empty cell an open run gets one extra depth of length and is closed.
                    if (pb1 != null) pb1.setHeight(pb1.getHeight() + depth);
                    if (pb2 != null) pb2.setHeight(pb2.getHeight() + depth);
                    pb1 = pb2 = null;
                }
            }
        }

        // top and bottom edges

        MaImage qb1 = null, qb2 = null;

        // This pass starts at row -1 and the first pass runs x and y up to maxmapx and maxmapy
        // inclusive. isEmpty must therefore accept coordinates one cell outside the grid on every
        // side.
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

                            // wasempty tells whether the previously scanned cell was empty. A
                            // strip that starts right after a gap reaches depth further left to
                            // cover the corner; otherwise a top strip starts depth further in.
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
                    if (pb1 != null) pb1.setHeight(pb1.getHeight() + depth);
                    if (pb2 != null) pb2.setHeight(pb2.getHeight() + depth);
                    // At an empty cell open top strips grow by 2 * depth and bottom strips by
                    // depth, then all runs close.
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

    private void afterdrawStoneImages(Stone ma) {
        if (ma.stone != null) {
            if (ma.stone.animated != null) {
                ma.stone.remove();
                ma.mask.remove();
                // grBlinks must already hold at least one child, because get(0) fails on an empty
                // group. The stone goes in front of that first child, then the mask is placed
                // right after the stone. The final order is stone, mask, above, so both overlays
                // draw over the stone.
                grBlinks.addActorBefore(grBlinks.getChildren().get(0), ma.stone);
                if (ma.above != null) {
                    ma.above.remove();
                    grBlinks.addActorAfter(ma.stone, ma.above);
                }

                grBlinks.addActorAfter(ma.stone, ma.mask);
            }
        }
        countKeys();
    }

    public void animateLineVertical(int type, int xx, int yy, int delay) {
        animateLineVertical(type, xx, yy, delay, null);
    }

    public void animateLineVertical(int type, int xx, int yy, int delay, Color color) {
        // A line is drawn only when type is at least maxmapx. The same rule applies to horizontal
        // lines.
        if (type >= StoneState.maxmapx) {
            MaImage img = addElement(grBlinks, poolOfSparks.getNext(), "line", xx, yy, false);
            img.setHeight(StoneSetup.stoneHeight);
            img.setWidth(StoneSetup.stoneWidth * StoneState.maxmapx);
            img.getColor().a = 0;
            img.setOrigin(0, 0);
            img.setRotation(90);
            // A 90 degree rotation about the bottom-left origin swings the strip's thickness to
            // the left, so x is set to the right edge of column xx. For example, with gridLeft 0,
            // stoneWidth 80 and xx 2, x is 240 and the strip covers 160 to 240.
            img.setX(StoneSetup.gridLeft + (xx + 1) * StoneSetup.stoneWidth);
            img.setY(StoneSetup.gridBottom + StoneSetup.stoneHeight * 0);
            if (color == null) {
                // The line waits for delay, fades in over 5, holds for 10 and fades out over 10.
                // It then returns to the pool and leaves the stage.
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

    public void animateLineHorizontal(int type, int xx, int yy, int delay, Color color) {
        if (type >= StoneState.maxmapx) {
            MaImage img = addElement(grBlinks, poolOfImages.obtain(), "line", xx, yy, false);
            img.setHeight(StoneSetup.stoneHeight);
            img.setWidth(StoneSetup.stoneWidth * StoneState.maxmapx);
            img.getColor().a = 0;
            img.setX(StoneSetup.gridLeft + 0 * StoneSetup.stoneWidth);
            // The strip spans the full grid width along row yy; xx does not affect its position.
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

    public void animate25Square(int posx, int posy, int delay, Color color) {
        MaImage img = addElement(grBlinks, poolOfImages.obtain(), "rune", posx, posy, false);
        img.setHeight(StoneSetup.stoneHeight * 5);
        img.setWidth(StoneSetup.stoneWidth * 5);
        img.getColor().a = 0;

        // The rune covers 5 by 5 stones centred on the cell. For example, with gridLeft 0,
        // stoneWidth 80 and posx 3, the centre is at 280 and the rune spans 80 to 480.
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
}
