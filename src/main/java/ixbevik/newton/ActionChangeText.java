/*
 * A one-shot scene2d action that sets the text of the MaText actor it is attached to.
 */
package ixbevik.newton;

import com.badlogic.gdx.scenes.scene2d.Action;

import ixbevik.lib.MaText;

public class ActionChangeText extends Action {
    boolean removed = false;
    String text;

    @Override
    public void reset()
    {
        removed = false;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * Returns true on the first call even when the actor is not a MaText, so the action finishes
     * after one frame.
     */
    @Override
    public boolean act(float delta) {
        if (!removed)
        {
            if (actor instanceof MaText)
            {
                ((MaText)actor).setText(text);
                removed = true;
            }
            return true;
        }

        return false;
    }
}
