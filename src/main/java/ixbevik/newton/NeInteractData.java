/*
 * NeInteractData holds one actor's movement tuning values and the frame counters that drive them.
 * update(actor) is meant to run once per frame. It advances the timers, deals periodic quicksand
 * and water damage to NeCharacter actors and queues their hurt and lives to-dos, samples a short
 * history of center positions, tracks ground contact, and clamps the physics body's velocity.
 * isTouchingEarth is cleared at the end of each update, so contact has to be reported again before
 * the next call. clear() resets the jump, contact and automove counters.
 */
package ixbevik.newton;

import com.badlogic.gdx.math.Vector2;

import ixbevik.lib.simple.Msi;

@SuppressWarnings("WeakerAccess")
public class NeInteractData {
    static final int jumpPreFrames = 18;
    public int lastJump;
    public float jumpsCount;
    public int forcedMovement, forcedContinuity;
    public int walkFrame = 0;
    public int touchedEarth;
    boolean isTouchingEarth;
    public int accumulated, accumulateLimit, allowedAirtimeTillJump = 5;
    public float jumpImpulse1, jumpImpulse2, jumpImpulseSmall, flyJumpImpulse;
    public int hitcount, jumps;
    int jumpHit;
    public int automovePause,automoveLockDirection, automovePauseLength,droppingDown;
    public float automoveDirection = 1, automoveDirectionNew = 1;
    public float walkSpeed, heavydropWalkSpeed, dropWalkSpeed, riseWalkSpeed, swimWalkSpeed, flySpeed;
    public float glideImpulse, limitSpeed, limitSpeedWhenTouching,limitSpeedWhenFloating;
    public float swimGravity, swimJumpImpulse, flyGravity, quickSandGravity, quickSandDamping, normalDamping;
    public float quickSandAttackForce, quickSandJumpImpulse;
    public NeInteractFlyType flyType;
    public boolean dropDownAsHit = false, bubbled = false;
    public float bubbledSpeed;
    public float waterDamping;
    public boolean jumpIsHeld;

    /**
     * forcedMovement and forcedContinuity count up in update and stop at this cap; clear() starts
     * them at the cap.
     */
    static final int maxForceFrames = 35;
    public boolean hits, hits2, wallBounce;
    public float wallJumpImpulseX, wallJumpImpulseY;
    public String shotName;
    public boolean shoots, shoots2;
    public int shotLife, blinking = 0, attacking = 0, inWater = 0, inQuickSand = 0, inFlight = 0, balanceFrames = 0;
    public int quickSandFrames, quickSandFramesCurrent, waterFrames, waterFramesCurrent;
    public float waterAttackForce;
    public int lives, maxLives;
    public float health = 100;
    public NeControlType controltype = NeControlType.Joystick;
    public NeActorState state;

    public float shotSpeed;

    int lastJumpDirection = 0;

    // history of recent center positions, sampled every 21 frames
    Vector2 oldpos[] = new Vector2[10];

    /**
     * A reversal against the current direction starts a pause of automovePauseLength frames, but
     * only if no pause is running. The new direction is stored only on a call made while
     * automovePause equals 1.
     */
    public void setAutomoveDirection(float direction){
        if (automovePause == 0 && (direction>0 && automoveDirection<0 || direction<0 && automoveDirection>0)){
            automovePause = automovePauseLength;
        }

        if (automovePause == 1){
            automoveDirection = direction;
        }
    }

    /**
     * touchedEarth is set to -100 so the actor reads as long airborne. lastJump is set to 100, the
     * value update stops counting at.
     */
    public void clear() {
        accumulated = 0;
        jumps = 0;
        hitcount = 0;
        touchedEarth = -100;
        isTouchingEarth = false;
        lastJump = 100;
        forcedMovement = maxForceFrames;
        forcedContinuity = maxForceFrames;
        automovePause = 0;
        automoveDirection = 1;

    }

    int sound = 0;
    boolean wasSound = false;

    public void update(NeActor actor) {
        if (automoveLockDirection>0) automoveLockDirection--;
        if (droppingDown>0) droppingDown--;

        // sound survives only if wasSound was set since the previous update, so it lasts one frame
        // unless refreshed.
        if (!wasSound){
            sound = 0;
        }
        wasSound = false;

        if (inQuickSand > 0) {
            quickSandFramesCurrent++;
            // The counter must exceed quickSandFrames, so damage lands every quickSandFrames+1
            // frames; with 3, it lands on the fourth frame.
            if (quickSandFramesCurrent > quickSandFrames) {
                quickSandFramesCurrent = 0;
                if (actor instanceof NeCharacter) {
                    ((NeCharacter)actor).attacked(quickSandAttackForce);
                    Msi.addToDo("character:hurt", actor);
                    Msi.addToDo("character:updateLives", actor);

                }
            }
        }else{
            quickSandFramesCurrent = 0;
        }

        if (inWater > 0) {
            waterFramesCurrent++;
            if (waterFramesCurrent > waterFrames) {
                waterFramesCurrent = 0;
                if (actor instanceof NeCharacter) {
                    ((NeCharacter)actor).attacked(waterAttackForce);
                    Msi.addToDo("character:hurt", actor);
                    Msi.addToDo("character:updateLives", actor);

                }
            }
        }else{
            waterFramesCurrent = 0;
        }

        // The first call fills all ten slots with the current center so the history never holds
        // nulls.
        if (oldpos[0] == null){
            for (int i=0;i<oldpos.length;i++ ) {
                oldpos[i] = new Vector2(actor.getCenterX(),actor.getCenterY());
            }
        }else{
            // Once every 21 frames, each entry moves one slot back, the oldest is dropped, and
            // slot 0 gets the newest center; set() reuses the existing vectors.
            if (Msi.currentFrame % 21 == 1){
                for (int i=oldpos.length-2;i>=0;i-- ){
                    oldpos[i+1].set(oldpos[i]);
                }
                oldpos[0].set(actor.getCenterX(),actor.getCenterY());
            }
        }

        // On ground, touchedEarth counts up from 0; in the air, it counts down from -1. Three
        // grounded updates give 0, 1, 2, and leaving the ground then gives -1, -2.
        if (isTouchingEarth) {
            hitcount = 0;
            if (touchedEarth < 0) touchedEarth = 0;
            else touchedEarth++;
        } else {
            if (touchedEarth > 0)
                touchedEarth = -1;
            else touchedEarth--;
        }

        if (jumpHit >= 0){
            jumpHit++;
        }

        // A jumps value of 1000 is reset only when grounded and more than 5 frames after the last
        // jump.
        if (touchedEarth>=0 && jumps == 1000 && lastJump > 5)jumps = 0;

        if (lastJump < 100) lastJump++;
        if (forcedMovement < maxForceFrames) forcedMovement++;
        if (forcedContinuity < maxForceFrames) forcedContinuity++;

        if (!(actor.nucleus == null || actor.nucleus.body == null)) {

            // A wheeled nucleus touching on either side uses limitSpeedWhenTouching instead.
            float maxSpeed = limitSpeed;

            if (actor.nucleus instanceof NeNucleusWheeled)
                if (((NeNucleusWheeled) actor.nucleus).leftTouching || ((NeNucleusWheeled) actor.nucleus).rightTouching) {
                    maxSpeed = limitSpeedWhenTouching;
                }

            // Each axis is clamped separately, so a diagonal speed can exceed maxSpeed; with a
            // limit of 5, a velocity of (7, -9) becomes (5, -5).
            if (actor.nucleus.body.getLinearVelocity().y > maxSpeed) {
                actor.nucleus.body.setLinearVelocity(actor.nucleus.body.getLinearVelocity().x, maxSpeed);
            } else if (actor.nucleus.body.getLinearVelocity().y < -maxSpeed) {
                actor.nucleus.body.setLinearVelocity(actor.nucleus.body.getLinearVelocity().x, -maxSpeed);
            }

            if (actor.nucleus.body.getLinearVelocity().x > maxSpeed) {
                actor.nucleus.body.setLinearVelocity(maxSpeed, actor.nucleus.body.getLinearVelocity().y);
            } else if (actor.nucleus.body.getLinearVelocity().x < -maxSpeed) {
                actor.nucleus.body.setLinearVelocity(-maxSpeed, actor.nucleus.body.getLinearVelocity().y);
            }
        }

        // This reset means contact must be reported again before the next update for touchedEarth
        // to keep counting up.
        isTouchingEarth = false;

    }


}
