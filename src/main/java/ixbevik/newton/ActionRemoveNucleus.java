/*
 * Destroys a nucleus's Box2D body in the shared MaPhys world when the action runs.
 */
package ixbevik.newton;

import com.badlogic.gdx.scenes.scene2d.Action;

import ixbevik.lib.MaPhys;

public class ActionRemoveNucleus extends Action {
    NeNucleus nucleus;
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

    @Override
    public boolean act(float delta) {
        if (!removed && nucleus!=null && nucleus.body!=null)
        {
            MaPhys.world.destroyBody(nucleus.body);
            // Nulling the reference makes this action's own check, and any other null check on
            // body, skip the destroyed body.
            nucleus.body = null;
        }
        return true;
    }
}
