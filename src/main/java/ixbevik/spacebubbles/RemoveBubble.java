/*
 * A one-shot scene2d action that takes a bubble out of the game's bubble list and destroys its
 * physics body. It is created through theAction, which stores both the bubble and the game before
 * the action can run.
 */
package ixbevik.spacebubbles;

import com.badlogic.gdx.scenes.scene2d.Action;

import ixbevik.lib.MaPhys;

public class RemoveBubble extends Action{

    private SBBubble removeActor;
    private SBGame g;
    private boolean removed;
    float y,x;

    /**
     * Captures the position at the moment the action is created, not when it runs.
     */
    public void setActor(SBBubble removeActor) {
        this.removeActor = removeActor;
        x = removeActor.getX();
        y = this.removeActor.getY();
    }

    public void setGame(SBGame g) {
        this.g = g;
    }

    public static RemoveBubble theAction(SBBubble bubble, SBGame game) {
        RemoveBubble action = new RemoveBubble();
        action.setActor(bubble);
        action.setGame(game);

        return action;
    }

    public boolean act (float delta) {
        if(!removed) {
            removed = true;
            // The bubble is first put back at the position it had when the action was created,
            // which undoes any movement since then, and only then removed. removeValue with false
            // compares by equals rather than by identity.
            removeActor.setX(x); removeActor.setY(y);
            g.bubbles.removeValue(removeActor, false);
            if(removeActor.body!=null){
                // The body is destroyed but the field keeps its reference.
                MaPhys.destroyBody(removeActor.body);
            }
            return true;
        } else {
            return false;
        }
    }



}
