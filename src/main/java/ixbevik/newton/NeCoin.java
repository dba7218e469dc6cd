/*
 * Collectible coin actor. create gives it a static circular physics body tagged as a Coin, and
 * animate starts an idle loop chosen by its type. update plays a one-time drop-in for Flying and
 * Timed coins once the camera area holds them, and it counts down any temporary type set by
 * swapType. delete hands the coin to the collect animation and drops its nucleus, and
 * restorePosition brings a coin back to its original position. The firstseen flag ties these
 * together: animate clears actions only while it is set, and both entry paths clear it.
 */
package ixbevik.newton;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;

public class NeCoin extends NeActor {

    /**
     * Class-wide counter shared by every coin; restorePosition raises it by two and the update
     * entry by one.
     */
    static int sequence = 0;

    // type decides how it behaves
    NeCoinType cointype;
    /**
     * Type and region captured by create, which update restores when a timed swap runs out, so
     * cointype and region must be set before create is called.
     */
    NeCoinType normal;
    TextureRegion normalregion;
    /**
     * Resting position for restorePosition, which does nothing while this is null.
     */
    Vector2 originalPosition;
    /**
     * Update calls left before reverting to the normal type; -1 means no swap is pending.
     */
    int timetonormal = -1;

    /**
     * Second image animated alongside the coin; animate and delete always touch it,
     * restorePosition and update only when it is non-null.
     */
    public MaImage rotator;

    /**
     * Set until update or restorePosition has started an entry animation.
     */
    boolean firstseen = true;

    public NeCoin() {

    }

    public void create(NeWorld world) {
        create(world, 1.0f);
    }

    /**
     * The radius is half the width times 1.1 times radiusincrease, and the centre sits one radius
     * from the corner: width 40 with increase 1 gives radius 22 centred at (x+22, y+22), slightly
     * larger than the sprite.
     */
    public void create(NeWorld world, float radiusincrease) {
        nucleus = world.createCircleNucleus(getX() + getWidth() * 1.1f * radiusincrease / 2, getY() + getWidth() * 1.1f * radiusincrease / 2, getWidth() * 1.1f * radiusincrease / 2);
        nucleus.body.setType(BodyDef.BodyType.StaticBody);
        nucleus.body.setUserData(new NeElementData(NeElementType.Coin, 0, this));
        MaPhys.setFrictionAndRestitution(nucleus.body, 10.0f, 0.5f);
        nucleus.body.setAngularDamping(1.0f);

        normal = cointype;
        normalregion = region;

    }

    public void animate() {
        // it shakes and scales

        if (firstseen) {
            // Clearing only before the first entry lets a coin that already dropped in keep its
            // falling and hovering moves, with the idle loop added on top.
            clearActions();
            rotator.clearActions();
        }

        if (cointype == NeCoinType.Normal) {
            // Each cycle is three rounds of a 30-unit squash and a 48-unit wobble of ±20 degrees
            // that nets zero rotation, then a 30-unit flip of the height to zero and back, 264
            // units in all.
            addAction(Actions.forever(Actions.sequence(

                    Actions.scaleTo(1.1f, 0.8f, 10.0f),
                    Actions.scaleTo(0.8f, 1.1f, 10.0f),
                    Actions.scaleTo(1.1f, 1.1f, 10.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),

                    Actions.scaleTo(1.1f, 0.8f, 10.0f),
                    Actions.scaleTo(0.8f, 1.1f, 10.0f),
                    Actions.scaleTo(1.1f, 1.1f, 10.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.scaleTo(1.1f, 0.8f, 10.0f),
                    Actions.scaleTo(0.8f, 1.1f, 10.0f),
                    Actions.scaleTo(1.1f, 1.1f, 10.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),

                    Actions.scaleTo(1.0f, 0.0f, 15.0f),
                    Actions.scaleTo(1.0f, 1.0f, 15.0f)

            )));

        } else if (cointype == NeCoinType.Flying) {
            // Same 264-unit loop as a Normal coin.
            addAction(Actions.forever(Actions.sequence(

                    Actions.scaleTo(1.1f, 0.8f, 10.0f),
                    Actions.scaleTo(0.8f, 1.1f, 10.0f),
                    Actions.scaleTo(1.1f, 1.1f, 10.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),

                    Actions.scaleTo(1.1f, 0.8f, 10.0f),
                    Actions.scaleTo(0.8f, 1.1f, 10.0f),
                    Actions.scaleTo(1.1f, 1.1f, 10.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.scaleTo(1.1f, 0.8f, 10.0f),
                    Actions.scaleTo(0.8f, 1.1f, 10.0f),
                    Actions.scaleTo(1.1f, 1.1f, 10.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),

                    Actions.scaleTo(1.0f, 0.0f, 15.0f),
                    Actions.scaleTo(1.0f, 1.0f, 15.0f)

            )));

        } else if (cointype == NeCoinType.Timed) {
            // timed coins get no idle animation

        } else if (cointype == NeCoinType.Double) {
            // The coin pulses its scale, spins two full turns over 100 units and flips, 160 units
            // per loop.
            addAction(Actions.forever(Actions.sequence(

                    Actions.scaleTo(0.6f, 0.6f, 10.0f),
                    Actions.scaleTo(1.0f, 0.9f, 10.0f),
                    Actions.scaleTo(1.1f, 1.1f, 10.0f),
                    Actions.rotateBy(360.0f, 50.0f),
                    Actions.rotateBy(360.0f, 50.0f),
                    Actions.scaleTo(1.0f, 0.0f, 15.0f),
                    Actions.scaleTo(1.0f, 1.0f, 15.0f)

            )));

            // The rotator gets only a 60-unit scale loop and no spin, so the two loops realign
            // only every 480 units.
            rotator.addAction(Actions.forever(Actions.sequence(

                    Actions.scaleTo(0.6f, 0.6f, 10.0f),
                    Actions.scaleTo(1.0f, 0.9f, 10.0f),
                    Actions.scaleTo(1.1f, 1.1f, 10.0f),
                    Actions.scaleTo(1.0f, 1.0f, 15.0f),
                    Actions.scaleTo(1.0f, 1.0f, 15.0f)

            )));

        } else {

            // Any other type, such as Tenner or a gem, runs the Normal loop.
            addAction(Actions.sequence(Actions.forever(Actions.sequence(

                    Actions.scaleTo(1.1f, 0.8f, 10.0f),
                    Actions.scaleTo(0.8f, 1.1f, 10.0f),
                    Actions.scaleTo(1.1f, 1.1f, 10.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),

                    Actions.scaleTo(1.1f, 0.8f, 10.0f),
                    Actions.scaleTo(0.8f, 1.1f, 10.0f),
                    Actions.scaleTo(1.1f, 1.1f, 10.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.scaleTo(1.1f, 0.8f, 10.0f),
                    Actions.scaleTo(0.8f, 1.1f, 10.0f),
                    Actions.scaleTo(1.1f, 1.1f, 10.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),
                    Actions.rotateBy(-40.0f, 8.0f),
                    Actions.rotateBy(20.0f, 8.0f),

                    Actions.scaleTo(1.0f, 0.0f, 15.0f),
                    Actions.scaleTo(1.0f, 1.0f, 15.0f)

            ))));
        }
    }

    public void delete() {

        // A second call does nothing, because the nucleus is cleared at the end.
        if (nucleus == null)
            return;

        // Box2D locks the world during a step; only outside one does the coin fast-forward pending
        // actions by 100 units and reset alpha and scale before they are cleared.
        if (!MaPhys.world.isLocked()) {
            act(100.0f);
            getColor().a = 1.0f;
            setScale(1.0f, 1.0f);
        }
        clearActions();
        rotator.clearActions();
        NeCommonAnimations.a(NePlatformerGame.settings.coinCollectAnimation, this);
        // Once the nucleus is gone, getValue returns 0 and restorePosition moves the coin without
        // animating it.
        nucleus = null;
    }

    /**
     * Checked in order: 0 once deleted, 1 for Normal, Flying and Timed, 10 for Tenner, the
     * NeSettings value for each gem, and 2 for any other type, such as Double.
     */
    public int getValue() {
        if (nucleus == null) return 0;
        if (cointype == NeCoinType.Normal || cointype == NeCoinType.Flying || cointype == NeCoinType.Timed) return 1;
        if (cointype == NeCoinType.Tenner) return 10;
        if (cointype == NeCoinType.Gem1) return NeSettings.gem1value;
        if (cointype == NeCoinType.Gem2) return NeSettings.gem2value;
        if (cointype == NeCoinType.Gem3) return NeSettings.gem3value;
        if (cointype == NeCoinType.Gem4) return NeSettings.gem4value;
        if (cointype == NeCoinType.Gem5) return NeSettings.gem5value;
        if (cointype == NeCoinType.Gem6) return NeSettings.gem6value;
        if (cointype == NeCoinType.Gem7) return NeSettings.gem7value;
        if (cointype == NeCoinType.Gem8) return NeSettings.gem8value;
        if (cointype == NeCoinType.Gem9) return NeSettings.gem9value;
        if (cointype == NeCoinType.Gem10) return NeSettings.gem10value;
        return 2;

    }

    /**
     * The idle loop of the previous type keeps running because animate is not called again; a
     * timetonormal of -1 makes the swap permanent.
     */
    public void swapType(NeCoinType type, TextureRegion region, int timetonormal) {
        cointype = type;
        this.region = region;
        this.timetonormal = timetonormal;

    }

    /**
     * The coin starts 100 units above its resting spot, invisible and not following physics, so
     * that it can drop back into place.
     */
    public void restorePosition(float retries, float startx) {
        if(originalPosition==null)return;

        setX(originalPosition.x);
        setY(originalPosition.y + 100);
        updateNucleus();
        this.getColor().a = 0.0f;
        followPhysics = false;

        if (nucleus == null || nucleus.body == null) return;

        nucleus.body.setType(BodyDef.BodyType.StaticBody);
        // The body stays static and inactive through the 20-unit drop and is enabled only when the
        // action sequence below reaches that step.
        nucleus.body.setActive(false);
        sequence++;
        addAction(Actions.sequence(
                Actions.alpha(0.0f),
                Actions.alpha(1.0f, 20)
        ));
        // After landing, the coin hovers forever through offsets (8,8), (16,0) and (8,-8) and back
        // to (0,0), 30 units per leg.
        addAction(Actions.sequence(
                NeActions.moveWithNucleus(originalPosition.x, originalPosition.y, 20.0f, Interpolation.pow2In),
                NeActions.enableNucleus(nucleus),
                Actions.forever(Actions.sequence(
                        NeActions.moveWithNucleus(originalPosition.x + 8.0f, originalPosition.y + 8.0f, 30.0f),
                        NeActions.moveWithNucleus(originalPosition.x + 16.0f, originalPosition.y + 0.0f, 30.0f),
                        NeActions.moveWithNucleus(originalPosition.x + 8.0f, originalPosition.y - 8.0f, 30.0f),
                        NeActions.moveWithNucleus(originalPosition.x + 0.0f, originalPosition.y + 0.0f, 30.0f)

                ))
        ));

        if (rotator != null) {
            rotator.setVisible(true);
            rotator.getColor().a = 0.0f;
            rotator.addAction(Actions.sequence(
                    Actions.alpha(0.0f),
                    Actions.alpha(1.0f, 25)));

            // The moveTo targets are computed now from the raised Y, so subtracting 100 restores
            // the old height: a rotator at y=50 is lifted to 150, falls to 50, then hovers through
            // 58, 50, 42 and 50.
            rotator.setY(rotator.getY() + 100);
            rotator.addAction(Actions.sequence(

                    Actions.moveTo(rotator.getX(), rotator.getY() - 100, 20.0f, Interpolation.pow2In),
                    Actions.forever(Actions.sequence(
                            Actions.moveTo(rotator.getX() + 8.0f, rotator.getY() - 100 + 8.0f, 30.0f),
                            Actions.moveTo(rotator.getX() + 16.0f, rotator.getY() - 100 + 0.0f, 30.0f),
                            Actions.moveTo(rotator.getX() + 8.0f, rotator.getY() - 100 - 8.0f, 30.0f),
                            Actions.moveTo(rotator.getX() + 0.0f, rotator.getY() - 100 + 0.0f, 30.0f)

                    ))
            ));
        }

        // Marks the entry as done, so animate keeps these actions.
        firstseen = false;
        sequence++;
    }

    public void update(NePlatformerGame game) {

        // Runs once, for a Flying or Timed coin whose centre lies inside the smart camera's area.
        if ((cointype == NeCoinType.Flying || cointype == NeCoinType.Timed) && firstseen && game.elements.smartcamera.area.contains(getCenterX(), getCenterY())) {
            getColor().a = 0.0f;
            // The nucleus is disabled for the 85-unit fade-in and enabled again when the fade
            // ends.
            addAction(Actions.sequence(
                    NeActions.disableNucleus(nucleus),
                    Actions.alpha(0.0f),
                    Actions.alpha(1.0f, 85),
                    NeActions.enableNucleus(nucleus)));
            // The targets come from getX and getY before any action runs, so the coin jumps 500
            // units up, falls back to its placed spot over 85 units and then hovers.
            addAction(Actions.sequence(
                    NeActions.moveWithNucleus(getX(), getY() + 500, 0.0f),
                    NeActions.moveWithNucleus(getX(), getY(), 85.0f, Interpolation.pow2In),
                    Actions.forever(Actions.sequence(
                            NeActions.moveWithNucleus(getX() + 8.0f, getY() + 8.0f, 30.0f),
                            NeActions.moveWithNucleus(getX() + 16.0f, getY() + 0.0f, 30.0f),
                            NeActions.moveWithNucleus(getX() + 8.0f, getY() - 8.0f, 30.0f),
                            NeActions.moveWithNucleus(getX() + 0.0f, getY() + 0.0f, 30.0f)
                    ))
            ));

            if (rotator != null) {
                // The rotator reaches full opacity 45 units after the coin does.
                rotator.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.alpha(1.0f, 85 + 45)));
                rotator.addAction(Actions.sequence(
                        Actions.moveTo(rotator.getX(), rotator.getY() + 500, 0.0f),
                        Actions.moveTo(rotator.getX(), rotator.getY(), 85.0f, Interpolation.pow2In),
                        Actions.forever(Actions.sequence(
                                Actions.moveTo(rotator.getX() + 8.0f, rotator.getY() + 8.0f, 30.0f),
                                Actions.moveTo(rotator.getX() + 16.0f, rotator.getY() + 0.0f, 30.0f),
                                Actions.moveTo(rotator.getX() + 8.0f, rotator.getY() - 8.0f, 30.0f),
                                Actions.moveTo(rotator.getX() + 0.0f, rotator.getY() + 0.0f, 30.0f)
                        ))
                ));
            }
            firstseen = false;
            sequence++;
            // Acting by one unit now completes the zero-length upward jump at once, not on the
            // next act call.
            act(1.0f);

        }

        // count down and fall back to the original type when it runs out
        if (timetonormal > 0) timetonormal--;
        // For example, swapType with 3 counts down 3, 2, 1, 0 and reverts on the third update; the
        // revert passes -1, so it happens once.
        if (timetonormal == 0) {
            swapType(normal, normalregion, -1);
        }

    }

}
