/*
 * One-shot action that sets the followPhysics flag of the NeActor it runs on to a configured
 * value.
 */
package ixbevik.newton;

import com.badlogic.gdx.scenes.scene2d.Action;

public class ActionNeFollowPhysics extends Action {
    boolean removed = false;
    boolean follow = false;

    @Override
    public void reset()
    {
        removed = false;
    }

    public void setFollow(boolean follow)
    {
        this.follow = follow;
    }

    /**
     * Completes on the first call. An actor that is not a NeActor is left unchanged, but the
     * action still finishes.
     */
    @Override
    public boolean act(float delta) {
        if (!removed)
        {
            removed= true;
            if (actor instanceof NeActor) ((NeActor)actor).followPhysics = follow;
            return true;
        }

        return false;
    }
}
