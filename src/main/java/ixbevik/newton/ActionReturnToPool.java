/*
 * Frees the MaImage the action runs on back into a given pool, so an action sequence can recycle
 * its own actor as its last step.
 */
package ixbevik.newton;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;

import ixbevik.lib.MaImage;

public class ActionReturnToPool extends Action {
    Pool<MaImage> pool;
    boolean removed = false;

    public void setThePool(Pool<MaImage> pool)
    {
        this.pool = pool;
    }

    @Override
    public void reset()
    {
        removed = false;
    }

    /**
     * Runs once. The pool must already be set if the actor is a MaImage; any other actor is
     * skipped, and the action still completes.
     */
    @Override
    public boolean act(float delta) {
        if (!removed)
        {
            removed = true;
            if (actor instanceof MaImage)
            {
                pool.free((MaImage)actor);
            }

            return true;
        }

        return false;
    }
}
