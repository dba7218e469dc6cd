/*
 * Static factories that take this project's actions from per-class libGDX pools and fill in their
 * parameters. Each factory goes through action(Class), which records the pool on the instance.
 * When scene2d removes a finished action from its actor, it can then free the action back to that
 * pool, where reset clears its one-shot flag. Instances are reused, so each factory sets every
 * parameter it depends on.
 */
package ixbevik.newton;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import ixbevik.lib.ActionMoveWithNucleus;
import ixbevik.lib.MaImage;
import ixbevik.lib.simple.Msi;

public class NeActions {

    /**
     * setPool is what lets scene2d return this instance to the same pool once it is removed from
     * an actor. obtain may hand back a previously used instance, so callers must overwrite all its
     * fields.
     */
    public static <T extends Action> T action(Class<T> type) {
        Pool<T> pool = Pools.get(type);
        T action = pool.obtain();
        action.setPool(pool);
        return action;
    }

    /**
     * Targets an explicit nucleus and destroys its body. removeBody() further down instead acts on
     * whatever NeActor the action runs on.
     */
    public static ActionRemoveNucleus removeBody(NeNucleus nucleus) {
        ActionRemoveNucleus act = NeActions.action(ActionRemoveNucleus.class);
        act.setNucleus(nucleus);
        return act;
    }

    /**
     * setActive is always called explicitly because reset only clears removed, so a reused
     * instance would otherwise keep its old value.
     */
    public static ActionNucleusActive disableNucleus(NeNucleus nucleus) {
        ActionNucleusActive act = NeActions.action(ActionNucleusActive.class);
        act.setNucleus(nucleus);
        act.setActive(false);
        return act;
    }

    public static ActionNucleusActive enableNucleus(NeNucleus nucleus)
    {
        ActionNucleusActive act = NeActions.action(ActionNucleusActive.class);
        act.setNucleus(nucleus);
        act.setActive(true);
        return act;
    }

    /**
     * The pool given here is the one the actor is freed into, which is separate from the pool that
     * recycles the action itself.
     */
    public static ActionReturnToPool returnToPool(Pool<MaImage> pool)
    {
        ActionReturnToPool act = action(ActionReturnToPool.class);
        act.setThePool(pool);
        return act;
    }

    public static ActionChangeText changeText(String text)
    {
        ActionChangeText act = action(ActionChangeText.class);
        act.setText(text);
        return act;
    }

    /**
     * The velocity is held for duration seconds. Interpolation is stored on the TemporalAction
     * along with the duration.
     */
    public static ActionKinematicMove kinematicMove(float speedX, float speedY, float duration,Interpolation interpolation)
    {
        ActionKinematicMove act = action(ActionKinematicMove.class);
        act.setSpeed(speedX,speedY);
        act.setDuration(duration);
        act.setInterpolation(interpolation);
        return act;
    }

    /**
     * Sets up an ActionMoveWithNucleus with a target position, duration and easing.
     */
    public static ActionMoveWithNucleus moveWithNucleus(float x, float y, float duration,Interpolation interpolation)
    {
        ActionMoveWithNucleus act = action(ActionMoveWithNucleus.class);
        act.setPosition(x, y);
        act.setDuration(duration);
        act.setInterpolation(interpolation);
        return act;
    }

    /**
     * Same as the overload above, but with linear interpolation.
     */
    public static ActionMoveWithNucleus moveWithNucleus(float x, float y, float duration)
    {
        ActionMoveWithNucleus act = action(ActionMoveWithNucleus.class);
        act.setPosition(x, y);
        act.setDuration(duration);
        act.setInterpolation(Interpolation.linear);
        return act;
    }

    /**
     * Overloads action(Class) by argument types. The actor becomes the element handed to
     * game.execute.
     */
    public static ActionMsiAction action(String action, Actor actor, Msi game)
    {
        ActionMsiAction act = action(ActionMsiAction.class);
        act.setAction(action);
        act.setElement(actor);
        act.setGame(game);
        return act;

    }

    /**
     * Builds a one-shot action that writes follow into the actor's followPhysics flag when it
     * runs.
     */
    public static ActionNeFollowPhysics followPhysics(boolean follow)
    {
        ActionNeFollowPhysics act = action(ActionNeFollowPhysics.class);
        act.setFollow(follow);
        return act;
    }

    /**
     * Same as the interpolated overload, but with Interpolation.linear.
     */
    public static ActionKinematicMove kinematicMove(float speedX, float speedY, float duration)
    {
        return kinematicMove(speedX, speedY, duration, Interpolation.linear);
    }

    /**
     * Needs no nucleus argument because the action acts on the actor it is added to.
     */
    public static ActionNeActorRemoveNucleus removeBody()
    {
        return action(ActionNeActorRemoveNucleus.class);
    }

    /**
     * Builds the same action as action(String, Actor, Msi), but accepts any element object and
     * takes its arguments in a different order.
     */
    public static ActionMsiAction msiAction(Msi game,String action, Object element)
    {
        ActionMsiAction act = action(ActionMsiAction.class);
        act.setAction(action);
        act.setGame(game);
        act.setElement(element);
        return act;
    }
}
