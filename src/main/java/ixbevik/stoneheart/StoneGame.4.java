package ixbevik.stoneheart;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.simple.Msi;

/**
 * Short particle effects over the stone grid. Each method takes an image from poolOfImages, starts
 * it at alpha 0 and queues actions that, after a delay of t, show it, then return it to the pool
 * and remove it. Callers never clean up. Sequences added to one image run side by side, each with
 * its own delay(t).
 */
public class StoneGame extends Msi {

    /**
     * Group that new effects are first added to. Several methods then move them into grLevel.
     */
    public Group grBlinks;

    /**
     * A five-cell-square image centred on cell (i, j). It is visible from t+5 to t+15 and gone at
     * t+25.
     */
    public void animateSpike(int i, int j, int t, Color c) {

        MaImage sp = addElement(grBlinks, poolOfImages.obtain(), "x", i, j, false);
        sp.setHeight(StoneSetup.stoneHeight * 5);
        sp.setWidth(StoneSetup.stoneWidth * 5);
        sp.getColor().a = 0;
        // Example: gridLeft 40, stoneWidth 60, i 2 gives a centre at 40 + 120 + 30 = 190.
        sp.setCenterX(StoneSetup.gridLeft + i * StoneSetup.stoneWidth + StoneSetup.stoneWidth / 2);
        sp.setCenterY(StoneSetup.gridBottom + j * StoneSetup.stoneHeight + StoneSetup.stoneHeight / 2);

        sp.addAction(sequence(
                delay(t), Actions.alpha(1, 5),
                delay(10), Actions.alpha(0, 10),
                MaActions.returnToPool(poolOfImages, sp),
                Actions.removeActor()
        ));

    }

    public void animateScreen(float ptx, float pty, int t, Color c) {

        // Anchored to the middle map cell. With maxmapx 9 this is column 4.
        float tx = Stone.getStoneX(StoneState.maxmapx / 2);
        float ty = Stone.getStoneY(StoneState.maxmapy / 2);

        MaImage sp = addElement(grBlinks, poolOfImages.obtain(), "square", 0, 0, false);
        sp.setHeight(StoneSetup.stoneHeight * 2);
        // Both sides come from stoneHeight, so the image is square. The moveTo below uses getWidth
        // for the y offset too and relies on this.
        sp.setWidth(StoneSetup.stoneHeight * 2);
        sp.getColor().a = 0;
        sp.setCenterX(StoneSetup.stoneWidth / 2 + tx - 12);
        sp.setCenterY(StoneSetup.stoneWidth / 2 + ty + 5);
        sp.setOriginCenter();

        // put the effect behind everything else in the level group
        sp.remove();
        // grLevel must already have a child, or get(0) throws IndexOutOfBoundsException. The image
        // ends up behind every other child of grLevel.
        grLevel.addActorBefore(grLevel.getChildren().get(0), sp);

        // getX and getY are read now, when the sequence is built. The second moveTo therefore aims
        // at the position set above, and the zero-length first moveTo snaps there when the delay
        // ends.
        sp.addAction(sequence(
                delay(t),
                moveTo(tx + StoneSetup.stoneWidth / 2 - 12 - sp.getWidth() / 2f, ty + StoneSetup.stoneWidth / 2 + 5 - sp.getWidth() / 2f, 0f),
                moveTo(sp.getX(), sp.getY(), 10)
        ));
        // A 65-unit scale matches the fade's 5 + 35 + 25 = 65, so the growth stops just as the
        // image goes back to the pool.
        sp.addAction(sequence(
                delay(t),
                Actions.scaleTo(13, 13, 65)
        ));

        // alpha(0, 0) zeroes alpha again at the end of the delay before fading in.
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
     * Same placement as animateColorBomb, but the image cycles through fixed colours instead of
     * taking a tint.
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

        // Scaling ends at t+65, while the eight 10-unit colour steps run until t+80. The last 15
        // units are spent at full size.
        sp.addAction(sequence(
                delay(t),
                Actions.scaleTo(13, 13, 65)
        ));

    }

    /**
     * c is optional. With null, the image keeps its current colour.
     */
    public void animateColorBomb(float ptx, float pty, int t, Color c) {

        MaImage sp = addElement(grBlinks, poolOfImages.obtain(), "lightburst3", 0, 0, false);

        sp.setHeight(StoneSetup.stoneHeight * 2);
        sp.setWidth(StoneSetup.stoneHeight * 2);

        if (c != null) {
            sp.setColor(c);
        }

        // Alpha is cleared after tinting, so any alpha in c is overridden and the effect starts
        // invisible.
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
     * Same timing as animateColorBomb, but it grows only to 6 times its size.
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
     * Unlike animateColorBomb, c is not checked here and must be non-null.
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
     * A 3 by 3 cell image centred on cell (x, y). With null c it only fades in and out. Otherwise
     * it tints toward c.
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
            // The peak alpha comes from c.a. A colour with alpha 0 keeps the rune invisible
            // throughout.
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
     * The image is 1.5 cells wide, and its corner sits 0.30 cells into the cell.
     */
    public void animateSquare(int x, int y, int t, Color c) {
        MaImage sp = addElement(grBlinks, poolOfImages.obtain(), "square", x, y, false);
        sp.setHeight(1.5f * StoneSetup.stoneHeight);
        sp.setWidth(1.5f * StoneSetup.stoneWidth);
        sp.getColor().a = 0;
        // Example: with stoneWidth 100, it spans 30 to 180 pixels from the cell's left edge.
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
     * Returns before taking anything from the pool when the stone has no stone, so nothing is left
     * behind.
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
        // The cloud reaches double size at t+25 and keeps fading until t+52.
        cloudy.addAction(sequence(
                delay(t), Actions.scaleTo(2, 2, 25)
        ));
    }

    /**
     * Same as animateReducingCloud with a border image and an eased 30-unit fade, ending at t+32.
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
     * A ghost image that grows, rises 180 units and fades out.
     */
    public void animateReducingGhost(Stone s, int t) {
        if (s.stone == null) {
            return;
        }
        MaImage cloudy = addElement(grBlinks, poolOfImages.obtain(), "ghostdrop", 1, 1, false);

        cloudy.setX(Stone.getShadowX(s.posx) + StoneSetup.stoneWidth * -0.03f);
        cloudy.setY(Stone.getShadowY(s.posy) + StoneSetup.stoneHeight * 0.06f);
        cloudy.setHeight(StoneSetup.stoneHeight);
        // Only the height is fixed. The width follows from it.
        cloudy.setProportionalWidth(StoneSetup.stoneWidth);
        cloudy.setOriginCenter();
        cloudy.getColor().a = 0;

        // It starts at half size and grows to 1.5 times within 30 units.
        cloudy.setScaleX(0.5f);
        cloudy.setScaleY(0.5f);

        // The fade ends at t+45, so the ghost holds its final size and height for the last 15
        // units.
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
     * Same effect as animateReducingCloud.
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
     * A dark mask on cell (i, j). It peaks at alpha 0.9 after 5 units and is gone 20 units later,
     * while scaling to scale over 25 units.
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
        // These write straight into the image's own colour, turning the blue mask pink.
        cloudy.getColor().r = 1f;
        cloudy.getColor().g = 0.5f;
        cloudy.getColor().b = 0.8f;

        cloudy.addDelayed(t,
                Actions.alpha(0.9f, 5),
                Actions.alpha(0, 20),
                MaActions.returnToPool(poolOfImages, cloudy),
                Actions.removeActor()
        );
        // Pink shapes grow 1.2 times larger than the blue ones for the same scale.
        cloudy.addDelayed(t,
                Actions.scaleTo(scale * 1.2f, scale * 1.2f, 25)
        );

    }

    /**
     * A pooled puff that moves behind the level and cycles through teal shades while growing.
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

        // Nine 10-unit steps take 90 units. The last three lower alpha from 0.75 through 0.5 to 0,
        // so the fade is part of the colour cycle.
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

        // Scaling ends at t+75, 15 units before the colour cycle and removal.
        sp.addAction(sequence(
                delay(t), Actions.scaleTo(13, 13, 75)
        ));
    }

}
