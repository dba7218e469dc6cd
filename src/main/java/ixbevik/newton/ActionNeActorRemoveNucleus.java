/*
 * One-shot action that calls removeNucleus on the NeActor it runs on.
 */
package ixbevik.newton;

import com.badlogic.gdx.scenes.scene2d.Action;

public class ActionNeActorRemoveNucleus extends Action {
    boolean removed = false;

    @Override
    public void reset()
    {
        removed = false;
    }

    /**
     * The first call sets removed and finishes; a pooled instance stays inert until reset clears
     * the flag.
     */
    @Override
    public boolean act(float delta) {

        if (!removed)
        {
            removed = true;
            if (actor instanceof NeActor) ((NeActor)actor).removeNucleus();
            return true;
        }

        return false;
    }
}
