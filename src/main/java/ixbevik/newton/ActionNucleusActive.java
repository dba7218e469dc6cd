/*
 * Switches a given nucleus's physics body on or off when the action runs. NeActions builds preset
 * enable and disable instances of it.
 */
package ixbevik.newton;

import com.badlogic.gdx.scenes.scene2d.Action;

public class ActionNucleusActive extends Action {
    NeNucleus nucleus;
    boolean active;
    boolean removed = false;

    @Override
    public void reset()
    {
        removed = false;
    }

    public void setNucleus(NeNucleus nucleus)
    {
        this.nucleus = nucleus;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Does nothing without a nucleus or body, but always returns true, so the action finishes
     * after one call either way.
     */
    @Override
    public boolean act(float delta) {
        if (!removed && nucleus!=null && nucleus.body!=null)
        {
            nucleus.body.setActive(active);
        }
        return true;
    }
}
