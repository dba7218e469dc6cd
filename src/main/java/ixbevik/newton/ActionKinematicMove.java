/*
 * Moves a NeActor by holding its physics body at a fixed velocity for the duration of a timed
 * action, instead of tweening the actor's coordinates.
 */
package ixbevik.newton;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class ActionKinematicMove extends TemporalAction {
    private float speedX, speedY;

    public void setSpeed(float speedX, float speedY)
    {
        this.speedX = speedX;
        this.speedY = speedY;
    }


    /**
     * percent is not read: every update re-applies the same velocity, and nothing here resets it
     * when the action ends.
     */
    @Override
    protected void update(float percent) {

        if (actor instanceof NeActor)
        {
            NeActor act = (NeActor)actor;
            if (act.nucleus!=null)
                if (act.nucleus.body!=null)
                {
                    act.nucleus.body.setLinearVelocity(speedX,speedY);

                    // A wheeled nucleus gets the same velocity on its wheel body, so both bodies
                    // travel together.
                    if (act.nucleus instanceof NeNucleusWheeled)
                        ((NeNucleusWheeled)act.nucleus).wheel.setLinearVelocity(speedX,speedY);
                }

        }

    }
}
