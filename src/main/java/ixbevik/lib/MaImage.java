/*
 * Provides a scene2d actor that draws one texture region and can be reused through a Pool, where
 * reset() restores defaults and detaches it. Negative sizes passed to setWidth or setHeight are
 * stored as positive sizes plus fx/fy flags, which draw() turns into mirrored drawing and
 * getRealWidth/getRealHeight report back as negative values. Helpers chain actions into sequences,
 * measure corner- or centre-based distances and overlaps, place the actor against App.width and
 * App.height, and treat alpha 0 as hidden, which also turns off hit testing.
 */
package ixbevik.lib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import ixbevik.libese.App;

public class MaImage extends Actor implements Pool.Poolable {
    /**
     * Read by draw(); while it or its texture is null, the actor draws nothing.
     */
    public TextureRegion region = null;

    /**
     * Cleared to 0 by reset and not otherwise read in this class.
     */
    public int type = 0;
    /**
     * Mirror flags kept by the setWidth and setHeight overrides from the sign of the size they
     * receive; draw passes them to the batch as horizontal and vertical flips.
     */
    public boolean fx = false;
    public boolean fy = false;

    public MaImage() {
    }

    public MaImage(Texture t) {
        setOriginX(t.getWidth() / 2f);
        setOriginY(t.getHeight() / 2f);
        setWidth(t.getWidth());
        setHeight(t.getHeight());
        region = new TextureRegion(t);
    }

    public MaImage(TextureRegion reg) {
        // Region sizes are made positive, so the overridden setters leave fx and fy false and any
        // flip stays inside the copied region.
        setWidth(Math.abs(reg.getRegionWidth()));
        setHeight(Math.abs(reg.getRegionHeight()));
        setOriginX(getWidth() / 2);
        setOriginY(getHeight() / 2);
        region = new TextureRegion(reg);
    }


    public float positionX() {
        return getX();
    }

    public float positionY() {
        return getY();
    }

    /**
     * A single action is wrapped in forever directly; several are first joined into one sequence
     * so the whole chain repeats. An empty call fails at b[0].
     */
    public void addForever(Action... b) {
        if (b.length > 1) {
            SequenceAction ac = Actions.sequence();
            for (int i = 0; i < b.length; i++) {
                ac.addAction(b[i]);
            }
            addAction(Actions.forever(ac));
        } else {
            addAction(Actions.forever(b[0]));
        }
    }

    /**
     * The delay is whole seconds and runs before the given actions in the same sequence.
     */
    public void addDelayed(int delay, Action... b) {
        SequenceAction s = Actions.sequence();
        s.addAction(Actions.delay(delay));
        for (int i = 0; i < b.length; i++) {
            s.addAction(b[i]);
        }
        addAction(s);
    }


    public void addSequence(Action... b) {
        SequenceAction s = Actions.sequence();
        for (int i = 0; i < b.length; i++) {
            s.addAction(b[i]);
        }
        addAction(s);
    }


    /**
     * Unlike addSequence, the new sequence goes through appendAction, so it waits behind the first
     * existing sequence instead of running alongside it.
     */
    public void addToSequence(Action... b) {
        SequenceAction s = Actions.sequence();
        for (int i = 0; i < b.length; i++) {
            s.addAction(b[i]);
        }
        this.appendAction(s);
    }

    /**
     * Pool reset: restores opaque white color, unit scale, no rotation and no flips, parks the
     * actor at (-1001, -1001), drops its actions and detaches it from its parent.
     */
    public void reset() {
        getColor().r = 1f;
        getColor().g = 1f;
        getColor().b = 1f;
        getColor().a = 1f;
        type = 0;
        fx = false;
        fy = false;
        setRotation(0);
        setX(-1001);
        setY(-1001);
        setVisible(true);
        clearActions();
        setScaleX(1);
        setScaleY(1);
        remove();
    }

    /**
     * True when other's bottom edge lies in a band of height flip centred on this actor's top edge
     * and the two overlap horizontally; with y=0, height=10 and flip=4, other.getY() must be in
     * [8, 12).
     */
    public boolean isBelow(Actor other, float flip) {
        if (other.getY() >= getY() + getHeight() - flip / 2 && other.getY() < getY() + getHeight() + flip / 2) {
            if (other.getX() + other.getWidth() >= getX() && other.getX() < getX() + getWidth()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Measures between bottom-left corners, while dstc and dst(Vector2) start from this actor's
     * centre.
     */
    public float dst(Actor p) {
        return Vector2.dst(getX(), getY(), p.getX(), p.getY());
    }

    public float dst(float x, float y) {
        return Vector2.dst(getX(), getY(), x, y);
    }

    public float dstc(Actor p) {
        return Vector2.dst(getX() + getWidth() / 2, getY() + getHeight() / 2, p.getX() + p.getWidth() / 2, p.getY() + p.getHeight() / 2);
    }


    public float dstcx(Actor p) {
        return Vector2.dst(getX() + getWidth() / 2, 0, p.getX() + p.getWidth() / 2, 0);
    }

    public float dstcx(float x) {
        return Vector2.dst(getX() + getWidth() / 2, 0, x, 0);
    }

    public float dstcy(float y) {
        return Vector2.dst(0, getY() + getHeight() / 2, 0, y);

    }

    public float dstcy(Actor p) {
        return Vector2.dst(0, getY() + getHeight() / 2, 0, p.getY() + p.getHeight() / 2);

    }

    public float dstc(Vector2 p) {
        return Vector2.dst(getX() + getWidth() / 2, getY() + getHeight() / 2, p.x, p.y);
    }

    public float dstc(float x, float y) {
        return Vector2.dst(getX() + getWidth() / 2, getY() + getHeight() / 2, x, y);
    }

    public float dst(Vector2 p) {
        return Vector2.dst(getX() + getWidth() / 2, getY() + getHeight() / 2, p.x, p.y);
    }

    /**
     * Treats getX/getY as the rectangle's centre with half-extents width/2 and height/2; for a
     * 10x10 image at (0,0) and a circle at (7,7) with radius 3, both offsets of 7 pass the first
     * checks and miss the edge checks, and the corner distance squared is 4+4=8 < 9, so the result
     * is true.
     */
    public boolean overlapsWithCircle(float circleX, float circleY, float radius) {

        float circleDistanceX = Math.abs(circleX - getX());
        float circleDistanceY = Math.abs(circleY - getY());

        if (circleDistanceX > (getWidth() / 2 + radius)) {
            return false;
        }
        if (circleDistanceY > (getHeight() / 2 + radius)) {
            return false;
        }

        if (circleDistanceX <= (getWidth() / 2)) {
            return true;
        }
        if (circleDistanceY <= (getHeight() / 2)) {
            return true;
        }

        float cornerDistance_sq = (circleDistanceX - getWidth() / 2) * (circleDistanceX - getWidth() / 2) +
                (circleDistanceY - getHeight() / 2) * (circleDistanceY - getHeight() / 2);

        return (cornerDistance_sq < (radius * radius));
    }

    /**
     * Strict comparisons, so points on an edge count as outside.
     */
    public boolean hasInside(float x, float y) {
        if (getX() < x && getY() < y && getX() + getWidth() > x && getY() + getHeight() > y) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks only whether other's centre falls strictly within this actor's bounds, not full
     * containment.
     */
    public boolean hasInside(Actor other) {

        if (other.getX() + other.getWidth() / 2 > getX() && other.getX() + other.getWidth() / 2 < getX() + getWidth() && other.getY() + other.getHeight() / 2 > getY() && other.getY() + other.getHeight() / 2 < getY() + getHeight()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Images with alpha 0 or below are skipped by touch hit tests, so hide() also stops input even
     * though isVisible stays true.
     */
    public Actor hit(float x, float y, boolean touchable) {
        if (getColor().a > 0) {
            return super.hit(x, y, touchable);
        }
        return null;
    }


    /**
     * Gives back the signed width passed to setWidth: after setWidth(-20), getWidth is 20 and this
     * returns -20.
     */
    public float getRealWidth() {
        if (fx) return -getWidth();
        else return getWidth();
    }

    public float getRealHeight() {
        if (fy) return -getHeight();
        else return getHeight();
    }

    /**
     * Stores the absolute width and records its sign in fx; any non-negative width clears fx, so
     * clone and clonePosition, which pass getWidth, end with fx false.
     */
    @Override
    public void setWidth(float width) {
        if (width < 0) fx = true;
        else fx = false;
        if (width < 0) super.setWidth(-width);
        else super.setWidth(width);
    }

    public void setOriginCenter() {
        setOriginX(getWidth() / 2);
        setOriginY(getHeight() / 2);
    }

    @Override
    public void setHeight(float height) {
        if (height < 0) fy = true;
        else fy = false;
        if (height < 0) super.setHeight(-height);
        else super.setHeight(height);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (region == null) return;
        if (region.getTexture() == null) return;
        // Alpha at or below 0.05 draws nothing; the batch color set here stays on the batch after
        // drawing.
        if (getColor().a > 0.05f && isVisible()) {
            Color c = getColor();
            batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
            if (!fx && !fy) {
                // Unflipped, untransformed images take the plain overload; otherwise origin, scale
                // and rotation are applied.
                if (getScaleX() != 1 || getScaleY() != 1 || getRotation() != 0) {
                    batch.draw(region, getX(), getY(), getOriginX(), getOriginY(),
                            getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                } else {
                    batch.draw(region, getX(), getY(), getWidth(), getHeight());
                }
            } else {
                // Flips need the Texture overload, which takes the region's pixel rectangle and
                // the fx/fy booleans.
                batch.draw(region.getTexture(), getX(), getY(), getOriginX(), getOriginY(),
                        getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation(),
                        region.getRegionX(), region.getRegionY(),
                        region.getRegionWidth(), region.getRegionHeight(), fx, fy);
            }
        }
    }

    public float getCenterX() {
        return getX() + getWidth() / 2;
    }

    public float getCenterY() {
        return getY() + getHeight() / 2;
    }

    public float getRightX() {
        return getX() + getWidth();
    }

    public float getTopY() {
        return getY() + getHeight();
    }

    public void setCenterX(float scx) {
        setX(scx - getWidth() / 2);
    }

    public void setCenterY(float scy) {
        setY(scy - getHeight() / 2);
    }

    /**
     * shift is the gap from the right edge of the App.width area: width 100, App.width 800 and
     * shift 10 give x=690.
     */
    public void posToRight(int shift) {
        setX(App.width - getWidth() - shift);
    }

    public void posToLeft(int pos) {
        setX(pos);
    }

    public void posToTop(int shift) {
        setY(App.height - getHeight() - shift);
    }

    public void posToBottom(int pos) {
        setY(pos);
    }

    public void posToXCenter() {
        setX((App.width - getWidth()) / 2);
    }

    public void posToYCenter() {
        setY((App.height - getHeight()) / 2);
    }

    public void finishandhide() {
        finishActions();
        getColor().a = 0f;
    }


    /**
     * Each act call advances every action by 10000 seconds; the second call reaches an action that
     * only starts after another ends, such as the next sequence step, and clearActions then drops
     * anything still running, including forever loops.
     */
    public void finishActions() {
        if (getActions().size == 0) return;
        act(10000);
        act(10000);
        clearActions();
    }

    /**
     * Only an alpha of exactly 0 counts, while draw already skips alpha up to 0.05.
     */
    public boolean isHidden() {
        if (getColor().a == 0) return true;
        return false;
    }

    public void hide() {
        getColor().a = 0f;
    }

    /**
     * Height is applied even without a region; width keeps the region's aspect ratio, so a 200x100
     * region with height 50 gets width 100, and a negative height makes both flip flags true.
     */
    public void setProportionalHeight(float height) {
        setHeight(height);
        if (region == null) return;
        setWidth(region.getRegionWidth() * (height / region.getRegionHeight()));
    }

    public void setProportionalWidth(float width) {
        setWidth(width);
        if (region == null) return;
        setHeight(region.getRegionHeight() * (width / region.getRegionWidth()));
    }

    /**
     * Shares the other's region object and copies transform, color, visibility and touchable;
     * scale, actions, type and flips are not copied. Returns this for chaining.
     */
    public MaImage clone(MaImage other) {
        region = other.region;
        setX(other.getX());
        setY(other.getY());
        setRotation(other.getRotation());
        setWidth(other.getWidth());
        setHeight(other.getHeight());
        setOrigin(other.getOriginX(), other.getOriginY());
        getColor().r = other.getColor().r;
        getColor().g = other.getColor().g;
        getColor().b = other.getColor().b;
        getColor().a = other.getColor().a;
        setVisible(other.isVisible());
        setTouchable(other.getTouchable());
        return this;
    }

    public MaImage clonePositionOnly(MaImage other) {
        setX(other.getX());
        setY(other.getY());
        setRotation(other.getRotation());
        setOrigin(other.getOriginX(), other.getOriginY());
        return this;
    }

    public MaImage clonePosition(MaImage other) {
        setX(other.getX());
        setY(other.getY());
        setRotation(other.getRotation());
        setWidth(other.getWidth());
        setHeight(other.getHeight());
        setOrigin(other.getOriginX(), other.getOriginY());
        return this;
    }

    public void show() {
        getColor().a = 1f;
    }

    public void showToFront() {
        show();
        moveToFront();
    }

    public void addY(float n) {
        setY(getY() + n);
    }

    public void addX(float n) {
        setX(getX() + n);
    }

    //has no affect on delays
    public void actionsChangeSpeed(float n) {
        // Each duration is divided by n, so n=2 halves every timed action's length; only top-level
        // actions and sequences nested in them are visited, and actions wrapped in other action
        // types are not reached.
        Array<Action> a = getActions();
        if (a == null) return;
        if (a.size == 0) return;
        for (int i = 0; i < a.size; i++) {
            changeSpeedOfAction(a.get(i), n);
        }
    }

    public void changeSpeedOfAction(Action a, float n) {
        if (a instanceof TemporalAction) {
            TemporalAction d = (TemporalAction) a;
            // Elapsed time is not rescaled, so a running action's progress jumps: duration 2 with
            // 1 second elapsed is 50%, and after n=2 the duration is 1, so it completes on the
            // next act.
            d.setDuration(d.getDuration() / n);
        } else if (a instanceof SequenceAction) {
            SequenceAction s = (SequenceAction) a;
            for (int i = 0; i < s.getActions().size; i++) {
                changeSpeedOfAction(s.getActions().get(i), n);
            }
        }
    }

    /**
     * If the first action is a sequence, a runs after its last step; otherwise a is added
     * alongside the existing actions and runs in parallel.
     */
    public void appendAction(Action a) {
        Array<Action> ac = getActions();
        if (ac == null) {
            addAction(a);
            return;
        }
        if (ac.size == 0) {
            addAction(a);
            return;
        }
        if (ac.get(0) instanceof SequenceAction) {
            SequenceAction s = (SequenceAction) ac.get(0);
            s.addAction(a);
        } else {
            addAction(a);
        }
    }

    public void setPosition(Actor a) {
        setX(a.getX());
        setY(a.getY());
    }

    /**
     * Removing and re-adding to the same parent puts this actor last among its siblings, so it
     * draws on top; an actor with no parent is only removed.
     */
    public void moveToFront() {
        Group parent = getParent();
        remove();
        if (parent != null) parent.addActor(this);
    }

    /**
     * Makes the actor opaque and moves it from its current parent, if any, to the end of other's
     * children.
     */
    public void showTo(Group other) {
        show();
        remove();
        other.addActor(this);
    }

}
