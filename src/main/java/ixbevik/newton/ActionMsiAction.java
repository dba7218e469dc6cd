/*
 * Calls an Msi game's execute with a stored element and action name at its place in an actor's
 * action sequence.
 */
package ixbevik.newton;

import com.badlogic.gdx.scenes.scene2d.Action;

import ixbevik.lib.simple.Msi;

public class ActionMsiAction extends Action {
    Object element;
    boolean removed = false;
    String action;
    Msi game;

    @Override
    public void reset()
    {
        removed = false;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public void setElement(Object elt)
    {
        this.element = elt;
    }

    public void setGame(Msi game)
    {
        this.game = game;
    }


    /**
     * Returns true unconditionally, so execute runs at most once before the action completes.
     * setGame must have been called whenever an element is set.
     */
    @Override
    public boolean act(float delta) {
        if (!removed && element!=null)
        {
            game.execute(element,action);
        }
        return true;
    }
}
