/*
 * A one-shot scene2d action that switches its bubble actor to a preset type. It is built through
 * theAction and acts once.
 */
package ixbevik.spacebubbles;

import com.badlogic.gdx.scenes.scene2d.Action;

public class ChangeType extends Action{

    private boolean removed;
    private SBType type;

    public void setType(SBType type) {
        this.type = type;
    }

    public static ChangeType theAction(SBType type ) {
        ChangeType action = new ChangeType();
        action.setType(type);

        return action;
    }

    /**
     * The first call sets the type if the actor is an SBBubble, and does nothing to the actor
     * otherwise. It returns true so the action counts as finished. Any later call returns false
     * without changing anything.
     */
    public boolean act (float delta) {
        if(!removed) {
            removed = true;
            if(actor instanceof SBBubble){
                ((SBBubble)actor).btype = type;
            }
            return true;
        } else {
            return false;
        }
    }



}
