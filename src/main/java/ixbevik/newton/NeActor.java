/*
 * Moves a physics-backed sprite actor in response to movement commands and keeps its drawn
 * position in step with a Box2D body. move checks that a nucleus, body and interact data exist,
 * then routes each command by idata.controltype: joystick commands go to moveJoystick, and
 * automove commands go to moveAutomove, which works out a walking direction from contact counters
 * and feeds WalkLeft or WalkRight back into moveJoystick. moveJoystick reads and updates counters
 * in the shared NeInteractData (touchedEarth, jumps, jumpHit, accumulated, forcedMovement,
 * lastJumpDirection), sets body velocities, pushes named animations and calls the reaction
 * callbacks. Each act call updates the animation, the nucleus and the interact data, then copies
 * the body's position and angle back into the actor. Positions pass between actor units and body
 * units through MaPhys.multiplier, and for a wheeled nucleus the wheel body is moved together with
 * the main body.
 */
package ixbevik.newton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.libese.Logg;

/**
 * Sprite actor that draws at its own stored coordinates, or, when a nucleus body exists and
 * followPhysics is set, at the body's position scaled by MaPhys.multiplier and offset by half its
 * size so the body sits at the sprite's centre.
 */
public class NeActor extends MaImage{

    /**
     * When non-null it is drawn instead of the region and receives every pushAnimation call; the
     * Hit, UnHit and HitHeld commands call it directly, so those commands need it set.
     */
    public NeAnimated animated;
    /**
     * Physics wrapper around the Box2D body; a NeNucleusWheeled also carries a wheel body and a
     * motor, which most methods here update together with the main body.
     */
    public NeNucleus nucleus;
    /**
     * Movement state and tuning that persist across frames; move returns early when it is null.
     */
    public NeInteractData idata;
    /**
     * When false, the position getters and setters work on the actor's own x/y, and the body is
     * neither read nor moved by them.
     */
    public boolean followPhysics = true;
    /**
     * Only used in updatePosition: when true, the actor's rotation is overwritten every frame with
     * the body angle, converted from radians to degrees.
     */
    public boolean followPhysicsRotation = true;

    /**
     * Zeroes linear and angular velocity of the body and, for a wheeled nucleus, of the wheel too,
     * and disables the motor so it does not drive the wheel again on the next step. Does nothing
     * without a body.
     */
    public void stop(){
        if (nucleus!=null && nucleus.body!=null){
            nucleus.body.setLinearVelocity(0,0);
            nucleus.body.setAngularVelocity(0);
            if (nucleus instanceof NeNucleusWheeled){
                NeNucleusWheeled nuc = (NeNucleusWheeled)this.nucleus;
                nuc.wheel.setLinearVelocity(0,0);
                nuc.wheel.setAngularVelocity(0);
                nuc.motor.enableMotor(false);
            }
        }
    }

    /**
     * Clears only the x velocity through the nucleus; vertical speed and gravity are left alone.
     */
    public void stopHorizontal(){
        if (nucleus!=null && nucleus.body!=null){
            nucleus.setVelocityX(0);
        }
    }
    /**
     * Clears x velocity only when the body already moves the way direction points: direction -1
     * with vx -2 stops, direction -1 with vx 3 keeps moving, and direction 0 never stops.
     */
    public void stopHorizontal(float direction){
        if (nucleus!=null && nucleus.body!=null){

            if (direction<0 && nucleus.body.getLinearVelocity().x<0){
                nucleus.setVelocityX(0);
            }else if (direction>0 && nucleus.body.getLinearVelocity().x>0){
                nucleus.setVelocityX(0);
            }
        }
    }

    /**
     * While forcedMovement is below maxForceFrames (a wall jump sets it to 10), returns the body's
     * current x velocity so walking input cannot override the push; otherwise returns the
     * requested speed. It reads nucleus.body directly, so callers need a body. Callers that
     * multiply the result by power also scale the kept velocity.
     */
    public float getForcedMovementX(float maxSpeedX){
        if (idata!=null){
            if (idata.forcedMovement<NeInteractData.maxForceFrames){
                return nucleus.body.getLinearVelocity().x;
            }
        }
        return maxSpeedX;
    }



    /**
     * Applies one movement command for the current frame. The early blocks may rewrite mt: a
     * buffered JumpHeld becomes JumpUp, and handled flight commands become JumpHeld, so later
     * checks see the new value. done records that a branch already chose this frame's animation;
     * if none did, the closing block picks slide, stand or jump from contacts and airtime.
     */
    public void moveJoystick(NeMoveType mt, NeIActorReaction reaction, float power){
        float vx = 0,vy = 0;
        // Marks a JumpUp that came from a buffered JumpHeld, so the JumpUp branch keeps jumpHit as
        // it is for that case.
        boolean jumpUpStarted = false;
        // Set by any branch that already pushed an animation; it turns off the fallback animation
        // choice at the end.
        boolean done = false;

        //bubbled actor
        if (idata.bubbled){
            // While bubbled, velocity decays by 10% per call and the pressed direction adds
            // bubbledSpeed*power, e.g. vx 5, WalkRight, bubbledSpeed 2, power 1 gives 4.5+2 = 6.5.
            // Execution continues afterwards, so later branches can still change the velocity.
            vx = nucleus.body.getLinearVelocity().x * 0.9f;
            vy = nucleus.body.getLinearVelocity().y * 0.9f;
            if (mt==NeMoveType.WalkLeft) vx-=(idata.bubbledSpeed*power);
            else if (mt==NeMoveType.WalkUp) vy+=(idata.bubbledSpeed*power);
            else if (mt==NeMoveType.WalkRight) vx+=(idata.bubbledSpeed*power);
            else if (mt==NeMoveType.WalkDown) vy-=(idata.bubbledSpeed*power);
            nucleus.body.setLinearVelocity(vx,vy);
        }

        //Jump mechanics
        if  (mt == NeMoveType.JumpHeld){
             // In the air with a non-Normal fly type, every frame the button is held reapplies
             // flyJumpImpulse, and jumps is reset to 0 after doFirstJump has raised it. In Normal
             // flight a held jump does nothing. Both paths return before any other handling.
             if (idata.inFlight>0){
                 if (idata.flyType != NeInteractFlyType.Normal) {
                     doFirstJump(0, idata.flyJumpImpulse);
                     idata.jumps=0;
                     actionMoved(false);
                 }
                 return;
             } else if (idata.inWater>0){
                 // In water, holding jump repeats swimJumpImpulse on every call, which gives
                 // continuous upward swimming.
                 doFirstJump(0, idata.swimJumpImpulse);
                 idata.jumps=0;
                 return;
             } else if (idata.accumulated>0){
                 return;
             } else {
                 // jumpIsHeld blocks the second air jump in the JumpUp branch until UnJump clears
                 // it.
                 idata.jumpIsHeld=true;
                 // Jump buffering: while jumpHit is still below jumpPreFrames and the actor is on
                 // the ground (touchedEarth > 0) or has released jump (jumps == 1000 after
                 // UnJump), the held button is turned into a JumpUp for the branches below.
                 if (idata.jumpHit<NeInteractData.jumpPreFrames && (idata.touchedEarth > 0 || idata.jumps== 1000)) {
                     mt = NeMoveType.JumpUp;
                     jumpUpStarted = true;
                 }
                 //We going down so we use float
                 if  ((idata.jumps==1000 || idata.jumps==0) && idata.touchedEarth<=0 && idata.limitSpeedWhenFloating!=0 && nucleus.body.getLinearVelocity().y<0 && idata.forcedMovement>=NeInteractData.maxForceFrames){
                     if (nucleus.body.getLinearVelocity().y<-idata.limitSpeedWhenFloating) nucleus.body.setLinearVelocity(nucleus.body.getLinearVelocity().x, -idata.limitSpeedWhenFloating);
                     if (animated != null) {
                         // The float reaction fires only when float is not already the current
                         // animation, so it runs once on entry and not on every held frame.
                         if (!animated.isCurrentAnimation("float")) reaction.doFloat(this);
                         animated.pushAnimation("float", false, true);
                         idata.state = NeActorState.Floating;
                         done = true;
                     }
                 }
             }
        }
        ////NOT FLYING IN BALLOON
        if (idata.inFlight>0 && idata.flyType==NeInteractFlyType.Normal && (mt==NeMoveType.WalkLeft || mt==NeMoveType.WalkRight || mt==NeMoveType.WalkUp || mt==NeMoveType.WalkDown || mt== NeMoveType.NoButton || mt== NeMoveType.Hit)){
             // Normal flight handles directions, NoButton and Hit here. Both velocity components
             // start from a 10% decay of the current velocity.
             vx = nucleus.body.getLinearVelocity().x * 0.9f;
             vy = nucleus.body.getLinearVelocity().y * 0.9f;
             // Negative power selects a smoothed mode: power is negated, and the pressed axis
             // moves halfway toward flySpeed*power while the other axis keeps its undecayed speed.
             // E.g. vx 4 decays to 3.6, and WalkRight with flySpeed 10 and power 1 gives
             // (3.6+10)/2 = 6.8.
             if (power<0){
                 power=-power;
                 if (mt==NeMoveType.WalkLeft) {
                     vx = (vx-(idata.flySpeed*power))/2;
                     vy = nucleus.body.getLinearVelocity().y;
                 }
                 else if (mt==NeMoveType.WalkUp) {
                     vx = nucleus.body.getLinearVelocity().x;
                     vy = (vy+(idata.flySpeed*power))/2;
                 }
                 else if (mt==NeMoveType.WalkRight)             {
                     vx = (vx+(idata.flySpeed*power))/2;
                     vy = nucleus.body.getLinearVelocity().y;
                 }
                 else if (mt==NeMoveType.WalkDown)  {
                     vx = nucleus.body.getLinearVelocity().x;
                     vy = (vy-(idata.flySpeed*power))/2;
                 }
                 else if (mt==NeMoveType.NoButton) {
                     // Releasing all buttons in this mode halves both velocity components on each
                     // call, so the glide slows to rest.
                     animStand();
                     vx=nucleus.body.getLinearVelocity().x/2;
                     vy=nucleus.body.getLinearVelocity().y/2;
                 }
                 else {
                     if (mt== NeMoveType.Hit) {
                         // We can't start new hit when already hitting or shooting
                         if (animated.isCurrentAnimation("hit") || animated.isCurrentAnimation("shoot")) return;
                         if (idata!=null){if (idata.bubbled) return; }
                         doHit(0);
                         // In the smoothed mode the reaction gets power -1, and in the direct mode
                         // it gets 0.
                         reaction.doHit(this,-1);
                         return;
                     }
                 }
             }else{
                 // Just power
                 if (mt== NeMoveType.WalkLeft) {
                     // Direct mode sets the pressed axis outright, e.g. WalkUp with flySpeed 10
                     // and power 0.5 gives vy 5. Horizontal speed goes through getForcedMovementX,
                     // so a forced push is kept and scaled by power.
                     vx = getForcedMovementX(-idata.flySpeed) * power;
                     vy = nucleus.body.getLinearVelocity().y;
                 }
                 else if (mt==NeMoveType.WalkUp) {
                     vx = nucleus.body.getLinearVelocity().x;
                     vy = idata.flySpeed*power;
                 }
                 else if (mt==NeMoveType.WalkRight) {
                     vx = getForcedMovementX(idata.flySpeed) * power;
                     vy = nucleus.body.getLinearVelocity().y;
                 }
                 else if (mt==NeMoveType.WalkDown) {
                     vx = nucleus.body.getLinearVelocity().x;
                     vy = -idata.flySpeed*power;
                 }
                 else if (mt==NeMoveType.NoButton) animStand();
                 else if (mt== NeMoveType.Hit) {
                     // We can't start new hit when already hitting or shooting
                     if (animated.isCurrentAnimation("hit") || animated.isCurrentAnimation("shoot")) return;
                     if (idata!=null){if (idata.bubbled) return; }
                     doHit(0);
                     reaction.doHit(this,0);
                     return;
                 }
             }
             if (mt!= NeMoveType.Hit){
                animWalk();
             }
             actionMoved(false);

             nucleus.body.setLinearVelocity(vx, vy);
             // Setting mt to JumpHeld affects only the fallback block: there, when walk is the
             // current animation, it keeps the stand animation from replacing the flight's walk
             // animation.
             mt = NeMoveType.JumpHeld;
        ////Walking
        }else if (mt== NeMoveType.WalkLeft) {
            // Normal flight was handled above, so in flight this path only serves the other fly
            // types; it sets horizontal speed and keeps vertical speed.
            if (idata.inFlight > 0) {
                nucleus.body.setLinearVelocity(getForcedMovementX(-idata.flySpeed)*power, nucleus.body.getLinearVelocity().y);
                actionMoved(false);
                return;
            }
            // Walking input is frozen while a hit is being charged.
            if (idata.accumulated>0) return;
            if (animated!=null && animated.skeleton!=null)animated.skeleton.setFlipX(true);
            if (idata.inWater > 0) { // While swimming, walk sideways
                // In water a wheeled actor on the ground rolls its wheel, and otherwise the body
                // gets swimWalkSpeed directly; the branch returns before the ground and air
                // handling.
                actionMoved(false);
                // While on earth, walk on wheels
                if (nucleus instanceof NeNucleusWheeled && idata.touchedEarth>0){
                    ((NeNucleusWheeled) nucleus).wheel.setAngularVelocity(idata.swimWalkSpeed * 3.14f * power);
                }else
                    nucleus.body.setLinearVelocity(getForcedMovementX(-idata.swimWalkSpeed) * power, nucleus.body.getLinearVelocity().y);
                return;
            }else{
                // While on earth, walk on wheels
                if (nucleus instanceof NeNucleusWheeled && idata.touchedEarth>0){
                    ((NeNucleusWheeled) nucleus).wheel.setAngularVelocity(idata.walkSpeed * 3.14f * power);
                    // The walk animation and the doWalk callback start only once jumpHit exceeds
                    // 10, so landing just after a jump does not switch to walking at once.
                    // walkFrame counts successive walk frames for the reaction and is reset by
                    // NoMove, NoButton and JumpUp.
                    if (animated!=null &&  idata.jumpHit>10){
                        this.animWalk();
                        reaction.doWalk(this,idata.walkFrame++);
                        idata.state=NeActorState.Walking;
                        done = true;

                    }
                }else if (((NeCharacter)this).attachedTo!=null &&
                        ((NeCharacter) this).joint != null){
                    // Walking on a rope
                    nucleus.body.setLinearVelocity(getForcedMovementX(-idata.riseWalkSpeed * power), nucleus.body.getLinearVelocity().y);
                    // Rope walking uses riseWalkSpeed and reports each step to the reaction. The
                    // air branches after it are tried in order: walked off an edge without jumping
                    // (jumps == 0), floating, rising, then after-jump steering.
                    reaction.doWalk(this,idata.walkFrame++);
                }else if (idata.touchedEarth<0 && idata.jumps==0){
                    // Falling down from ground
                    nucleus.body.setLinearVelocity(getForcedMovementX(-idata.heavydropWalkSpeed * power), nucleus.body.getLinearVelocity().y);
                }else if (idata.touchedEarth<0 && idata.state==NeActorState.Floating){
                    // Floating
                    nucleus.body.setLinearVelocity(getForcedMovementX(-idata.dropWalkSpeed * power), nucleus.body.getLinearVelocity().y);
                }else if (idata.touchedEarth<0 && nucleus.body.getLinearVelocity().y>0){
                    // Moving up in the air
                    nucleus.body.setLinearVelocity(getForcedMovementX(-idata.riseWalkSpeed * power), nucleus.body.getLinearVelocity().y);
                }else if (idata.touchedEarth<0 && idata.lastJumpDirection==Integer.MAX_VALUE) {
                    // After jump. Move direction was not remembered yet.
                    if (nucleus.body.getLinearVelocity().x>0.1f) idata.lastJumpDirection=1;
                    else if (nucleus.body.getLinearVelocity().x<-0.1f) idata.lastJumpDirection=-1;
                    else idata.lastJumpDirection=0;
                    // doFirstJump leaves lastJumpDirection at Integer.MAX_VALUE, so the first
                    // steer in the air records the drift from vx with a 0.1 dead zone: 1 for
                    // right, -1 for left, 0 for still.
                    nucleus.body.setLinearVelocity(getForcedMovementX(-idata.dropWalkSpeed * power), nucleus.body.getLinearVelocity().y);
                }else if (idata.touchedEarth<0 && (idata.lastJumpDirection==1 || idata.lastJumpDirection==2 || idata.lastJumpDirection==0)){
                    // After jump to the right (or straight up) - now turning left
                    idata.lastJumpDirection = 2;
                    // Steering against the jump, or after a straight jump, sets 2 and keeps the
                    // slower dropWalkSpeed for the rest of the flight; steering along a leftward
                    // jump keeps riseWalkSpeed.
                    nucleus.body.setLinearVelocity(getForcedMovementX(-idata.dropWalkSpeed * power), nucleus.body.getLinearVelocity().y);
                } else if (idata.touchedEarth<0 && idata.lastJumpDirection==-1){
                    // Keep going in the direction of the jump
                    nucleus.body.setLinearVelocity(getForcedMovementX(-idata.riseWalkSpeed * power), nucleus.body.getLinearVelocity().y);
                }else{
                    // Just horizontal speed, fall will be handled by gravity & lower speed
                    nucleus.body.setLinearVelocity(-idata.walkSpeed * power, nucleus.body.getLinearVelocity().y);

                }
            }
            NeNucleusWheeled n = nucleus instanceof NeNucleusWheeled ? (NeNucleusWheeled)nucleus : null;
            // When leftTouching1 reports no contact but leftTouching2 does, vertical speed becomes
            // walkSpeed*power, lifting the body while it walks left.
            if (n!=null && n.leftTouching1<=0 && n.leftTouching2>0) nucleus.body.setLinearVelocity(nucleus.body.getLinearVelocity().x,idata.walkSpeed*power);
            actionMoved(false);
        }else if (mt== NeMoveType.NoMove) {
            // Clears the walk counter and stops the wheel. Horizontal body speed is halved only
            // when forcedMovement has reached maxForceFrames and forcedContinuity equals it, so an
            // active forced push is not braked.
            idata.walkFrame = 0;
            if (nucleus instanceof NeNucleusWheeled) {
                NeNucleusWheeled n = ((NeNucleusWheeled) nucleus);
                n.wheel.setAngularVelocity(0);
                if (idata==null || idata.forcedMovement>=NeInteractData.maxForceFrames) {
                    if (idata!=null){
                        if (idata.forcedContinuity==NeInteractData.maxForceFrames){
                            n.body.setLinearVelocity(n.body.getLinearVelocity().x/2, n.body.getLinearVelocity().y);
                        }
                    }
                }
            }
        }else if (mt == NeMoveType.NoButton) {
            // NoButton is handled the same way as NoMove.
            idata.walkFrame = 0;
            if (nucleus instanceof NeNucleusWheeled) {
                NeNucleusWheeled n = ((NeNucleusWheeled) nucleus);
                n.wheel.setAngularVelocity(0);
                if (idata==null || idata.forcedMovement>=NeInteractData.maxForceFrames){
                    if (idata!=null){
                        if (idata.forcedContinuity==NeInteractData.maxForceFrames){
                            n.body.setLinearVelocity(n.body.getLinearVelocity().x/2, n.body.getLinearVelocity().y);
                        }
                    }
                }
            }
        }else if (mt== NeMoveType.WalkRight){
            if (idata.inFlight>0){
                nucleus.body.setLinearVelocity(getForcedMovementX(idata.flySpeed*power),nucleus.body.getLinearVelocity().y);
                actionMoved(false);
                return;
            }
            if (idata.accumulated>0) return;
            if (animated!=null && animated.skeleton!=null)animated.skeleton.setFlipX(false);
            if (idata.inWater>0){
                actionMoved(false);
                // While on earth, walk on wheels
                if (nucleus instanceof NeNucleusWheeled && idata.touchedEarth>0){
                    ((NeNucleusWheeled)nucleus).wheel.setAngularVelocity(-idata.swimWalkSpeed*3.14f*power);
                }else nucleus.body.setLinearVelocity(getForcedMovementX(idata.swimWalkSpeed*power),nucleus.body.getLinearVelocity().y);
                return;
            }else {
                // Mirror of WalkLeft with the signs flipped, except that the rising-air branch is
                // skipped while rightTouching1 reports contact.
                NeNucleusWheeled n = nucleus instanceof NeNucleusWheeled ? (NeNucleusWheeled)nucleus : null;
                // While on earth, walk on wheels
                if (nucleus instanceof NeNucleusWheeled && idata.touchedEarth>0){
                    n.wheel.setAngularVelocity(-idata.walkSpeed*3.14f*power);
                    if (animated!=null && idata.jumpHit>10){
                        this.animWalk();
                        reaction.doWalk(this,idata.walkFrame++);
                        idata.state=NeActorState.Walking;
                        done = true;
                    }
                }else if (((NeCharacter)this).attachedTo!=null &&
                        ((NeCharacter) this).joint != null){
                    // Walking on a rope
                    nucleus.body.setLinearVelocity(getForcedMovementX(idata.riseWalkSpeed * power), nucleus.body.getLinearVelocity().y);
                    reaction.doWalk(this,idata.walkFrame++);
                }else if (idata.touchedEarth<0 && idata.jumps==0){
                    // Falling down from ground
                    nucleus.body.setLinearVelocity(getForcedMovementX(idata.heavydropWalkSpeed * power), nucleus.body.getLinearVelocity().y);
                }else if (idata.touchedEarth<0 && idata.state==NeActorState.Floating){
                    // Floating
                    nucleus.body.setLinearVelocity(getForcedMovementX(idata.dropWalkSpeed*power),nucleus.body.getLinearVelocity().y);
                }else if (idata.touchedEarth<0 && nucleus.body.getLinearVelocity().y>0 && (n==null || n.rightTouching1<=0)){
                    // Jumping up
                    nucleus.body.setLinearVelocity(getForcedMovementX(idata.riseWalkSpeed*power),nucleus.body.getLinearVelocity().y);
                }else if (idata.touchedEarth<0 && idata.lastJumpDirection==Integer.MAX_VALUE) {
                    // After jump. Move direction was not remembered yet.
                    if (nucleus.body.getLinearVelocity().x>0.1f) idata.lastJumpDirection=1;
                    else if (nucleus.body.getLinearVelocity().x<-0.1f) idata.lastJumpDirection=-1;
                    else idata.lastJumpDirection=0;
                    // First steer after a jump: the drift direction is recorded with the same 0.1
                    // dead zone as for walking left.
                    nucleus.body.setLinearVelocity(getForcedMovementX(idata.dropWalkSpeed*power),nucleus.body.getLinearVelocity().y);
                }else if (idata.touchedEarth<0 && (idata.lastJumpDirection==-1 || idata.lastJumpDirection==2 || idata.lastJumpDirection==0)){
                    // After jump to the left (or straight up) - now turning right
                    idata.lastJumpDirection = 2;
                    // Steering against a leftward or straight jump marks 2 and keeps dropWalkSpeed
                    // from then on.
                    nucleus.body.setLinearVelocity(getForcedMovementX(idata.dropWalkSpeed*power),nucleus.body.getLinearVelocity().y);
                } else if (idata.touchedEarth<0 && idata.lastJumpDirection==1){
                    // Keep going in the direction of the jump
                    nucleus.body.setLinearVelocity(getForcedMovementX(idata.riseWalkSpeed*power),nucleus.body.getLinearVelocity().y);
                }else{
                    // Just horizontal speed, fall will be handled by gravity & lower speed
                    nucleus.body.setLinearVelocity(idata.walkSpeed * power, nucleus.body.getLinearVelocity().y);
                }
                // Right-hand step-up: rightTouching1 without contact and rightTouching2 with
                // contact lift the body at walkSpeed*power.
                if (n!=null && n.rightTouching1<=0 && n.rightTouching2>0) nucleus.body.setLinearVelocity(nucleus.body.getLinearVelocity().x,idata.walkSpeed*power);
            }
            actionMoved(false);
        }else if (mt == NeMoveType.UnJump){
            // Release marker: jumps becomes 1000, which the JumpHeld branch reads as released.
            // Because it is nonzero, a ground jump (which needs jumps == 0) is blocked until jumps
            // is set back to 0.
            idata.jumpIsHeld=false;
            idata.jumps=1000;
        }else if (mt == NeMoveType.JumpUp){
            idata.walkFrame = 0;
            //Jump
            if (idata.accumulated>0) return;

            // In flight a jump press only reports movement.
            if (idata.inFlight>0){
                actionMoved(true);
                return;
            }
            // A subclass can take over the jump; when actionJumpUp returns true, none of the
            // built-in jumps run.
            if (actionJumpUp()) {
                return;
            }

            // A fresh press restarts jumpHit, which opens the buffer window used by JumpHeld; a
            // JumpUp converted from a buffered hold keeps its count.
            if (!jumpUpStarted) idata.jumpHit = 0;

            if (idata.inWater>0){
                doFirstJump(0,idata.swimJumpImpulse);
                actionMoved(true);
                idata.jumps=0;
                return;
            }
            // Quicksand allows repeated jumps with its own impulse, and resets jumps to 0 each
            // time.
            if (idata.inQuickSand>0){
                doFirstJump(0,idata.quickSandJumpImpulse);
                idata.jumps=0;
                return;
            }
            if (nucleus instanceof NeNucleusWheeled &&
                    (((NeNucleusWheeled)nucleus).rightTouching || ((NeNucleusWheeled)nucleus).leftTouching)){
                // Wall jump
                if (((NeNucleusWheeled)nucleus).leftTouching){
                    // Wall jump away from the touched side: a left contact pushes with
                    // +wallJumpImpulseX and a right contact with the negated value. forcedMovement
                    // 10 makes getForcedMovementX keep the push instead of walking speeds while it
                    // stays below maxForceFrames.
                    idata.jumpHit = 0;
                    doFirstJump(idata.wallJumpImpulseX, idata.wallJumpImpulseY);
                    idata.forcedMovement = 10;
                    animJump();
                    reaction.doJump(this);
                    idata.state = NeActorState.Jumping;
                    done = true;
                } else if (((NeNucleusWheeled)nucleus).rightTouching){
                    idata.jumpHit = 0;
                    doFirstJump(-idata.wallJumpImpulseX, idata.wallJumpImpulseY);
                    idata.forcedMovement = 10;
                    animJump();
                    reaction.doJump(this);
                    idata.state = NeActorState.Jumping;
                    done = true;
                }
            } else if (idata.touchedEarth>=-idata.allowedAirtimeTillJump && idata.jumps==0){
                // touchedEarth goes negative in the air; a ground jump is still allowed while it
                // is at least -allowedAirtimeTillJump, e.g. with an allowance of 6, -4 jumps and
                // -8 does not. jumps must also be 0.
                idata.jumpHit = 0;
                doFirstJump(0,idata.jumpImpulse1);
                animJump();
                reaction.doJump(this);
                idata.state = NeActorState.Jumping;
                actionMoved(true);
                done = true;
            }else if (idata.jumpsCount==1 && idata.jumpImpulse2 != 0 && !idata.jumpIsHeld ){
                // Double jump: needs jumpsCount 1 (set by doFirstJump), a nonzero jumpImpulse2,
                // and jump released since the last press. doNextJump raises jumpsCount to 2, which
                // rules out a third jump.
                idata.jumpHit = 0;
                doNextJump();
                animJump();
                reaction.doJump(this);
                idata.state = NeActorState.Jumping;
                actionMoved(true);

                done = true;
            }
        }else if (mt== NeMoveType.Hit){
            // We can't start new hit when already hitting
            if (!animated.isCurrentAnimation("hit") && !animated.isCurrentAnimation("shoot")) {
                // Only actors with no charge limit fire on press. done is set either way, so
                // charging actors skip the fallback animation and fire on UnHit instead.
                if (idata.accumulateLimit==0) {
                    if (idata!=null){if (idata.bubbled) return; }
                    doHit(0);
                    reaction.doHit(this,0);
                }

                done = true;
            }
        }else if (mt== NeMoveType.UnHit){
            // On release, a charging actor fires a hit with its accumulated charge and the charge
            // is cleared; if a hit or shoot animation is still playing, the charge is kept for a
            // later release.
            if (!animated.isCurrentAnimation("hit") && !animated.isCurrentAnimation("shoot")) {
                if (idata.accumulateLimit!=0) {
                    if (idata!=null){if (idata.bubbled) return; }
                    doHit(idata.accumulated);
                    reaction.doHit(this,idata.accumulated);

                    done = true;
                }
                idata.accumulated=0;
            }

        }else if (mt== NeMoveType.HitHeld && !animated.isCurrentAnimation("hit") && !animated.isCurrentAnimation("shoot")
                && idata.accumulateLimit!=0){
            // Each held frame adds one to the charge, capped at accumulateLimit: with limit 30,
            // the 30th and later frames hold 30 and show the fully charged animation, while
            // earlier frames show the charging one.
            idata.accumulated++;
            if (idata.accumulated>=idata.accumulateLimit) {
                idata.accumulated=idata.accumulateLimit;
                if (idata.inWater>0) animated.pushAnimation("swimaccumulated", false,true);
                else animated.pushAnimation("accumulated", false,true);
            }else{
                if (idata.inWater>0) animated.pushAnimation("swimaccumulate", false,true);
                else animated.pushAnimation("accumulate", false,true);
            }
            idata.state = NeActorState.Accumulating;

            // A bubbled actor still gets the charge animation and state, but the reaction is not
            // told.
            if (idata!=null){if (idata.bubbled) return; }
            reaction.doHitHeld(this,idata.accumulated);
            done = true;
        }

        // Default blend speed for the next animation change; the long-fall stand below lowers it
        // to 0.01 for a slower blend.
        if (animated!=null) animated.mixspeed = 0.1f;

        if (!done && animated!=null){
            // Fallback when no branch chose an animation: any positive side-contact counter while
            // neither swimming nor flying shows sliding.
            if (idata!=null && idata.inWater<=0 &&
                nucleus instanceof NeNucleusWheeled &&
                (((NeNucleusWheeled) nucleus).rightTouching1>0 ||
                 ((NeNucleusWheeled) nucleus).leftTouching1>0 ||
                 ((NeNucleusWheeled) nucleus).leftTouching2>0 ||
                 ((NeNucleusWheeled) nucleus).rightTouching2>0) &&
                idata.inFlight<=0 && idata.inWater<=0
                ){
                animated.pushAnimation("slide", false, true);
                idata.state = NeActorState.Sliding;
            }else
            if (idata.touchedEarth>0 && idata.jumpHit>10 &&
                    ((animated.getCurrentAnimation()!=animated.sd.findAnimation("walk")) || mt!=NeMoveType.JumpHeld) &&
                    (
                        (animated.getCurrentAnimation()!=animated.sd.findAnimation("accumulate")) &&
                        (animated.getCurrentAnimation()!=animated.sd.findAnimation("accumulated")) &&
                        (animated.getCurrentAnimation()!=animated.sd.findAnimation("swimaccumulate")) &&
                        (animated.getCurrentAnimation()!=animated.sd.findAnimation("swimaccumulated"))
                    )
            ){
                // On the ground once jumpHit exceeds 10, the stand animation is shown unless a
                // charge animation is playing, or walk is current while mt is JumpHeld.
                this.animStand();
                idata.state=NeActorState.Standing;
            }else {
               // Long enough in the air
               if (nucleus.body.getLinearVelocity().y>0 && idata.touchedEarth<-18){
                   // Rising with touchedEarth below -18 shows the jump animation.
                   this.animJump();
                   idata.state = NeActorState.Jumping;
               }else if (nucleus.body.getLinearVelocity().y<0 && idata.touchedEarth<-18 &&
                         animated.isCurrentAnimation("float")==false &&
                         idata.jumpIsHeld==false &&
                         !animated.isCurrentAnimation("accumulate") && !animated.isCurrentAnimation("accumulated") &&
                         !animated.isCurrentAnimation("swimaccumulate") && !animated.isCurrentAnimation("swimaccumulated")

               ){
                   // Falling with touchedEarth below -18, while not floating, not holding jump and
                   // not charging, switches to stand with a slow 0.01 blend.
                   this.animStand();
                   idata.state = NeActorState.Standing;
                   animated.mixspeed = 0.01f;
               }
            }
        }
    }

    /**
     * Computer-driven movement, used only with a wheeled nucleus; for any other nucleus every
     * command is ignored. NoMove and NoButton act as the per-frame tick that turns at walls or
     * edges, waits out a pause, then walks by calling moveJoystick. The puzzle flag turns off
     * jumping, Hit2 and pass-through commands, and dropping skips the edge-based turn.
     */
    public void moveAutomove(NeMoveType mt, NeIActorReaction reaction, float power, boolean dropping, boolean puzzle){
        if (nucleus instanceof NeNucleusWheeled) {
            NeNucleusWheeled n = ((NeNucleusWheeled) nucleus);
            if (mt== NeMoveType.NoMove || mt== NeMoveType.NoButton ) {
                // While Hitting, the tick counts the pause down, and at zero returns to Normal,
                // stops and adopts the pending direction. In Hitting2 the tick returns without
                // counting.
                if (idata.state==NeActorState.Hitting || idata.state==NeActorState.Hitting2) {
                    // While hitting, wait for the pause to run out
                    if (idata.state==NeActorState.Hitting) if (idata.automovePause>0) {
                        idata.automovePause--;
                        if (idata.automovePause==0){
                            idata.state=NeActorState.Normal;
                            this.stop();
                            idata.automoveDirection=idata.automoveDirectionNew;
                        }
                    }
                    return;
                }
                // On the ground with a third-sensor contact: rightTouching3 without contact sets
                // the pending direction to -1, and leftTouching3 without contact sets it to 1.
                // Wall contacts (rightTouching, leftTouching) then override both, and
                // automoveLockDirection > 0 freezes the choice.
                if (idata.touchedEarth>0 && (n.rightTouching3>0 || n.leftTouching3>0)){
                    if (idata.automoveLockDirection<=0) {
                        if (!dropping) {
                            if (n.rightTouching3 <= 0) {
                                idata.automoveDirectionNew = -1;
                            } else if (n.leftTouching3 <= 0) {
                                idata.automoveDirectionNew = 1;
                            }
                        }
                        if (n.rightTouching) {
                            idata.automoveDirectionNew = -1;
                        } else if (n.leftTouching) {
                            idata.automoveDirectionNew = 1;
                        }
                    }
                    // A sign change in direction starts a pause of automovePauseLength ticks, e.g.
                    // direction 1 and pending -1 start the pause; NoButton also halts the body at
                    // once.
                    if (idata.automovePause==0){
                        if (Math.signum(idata.automoveDirectionNew)!=Math.signum(idata.automoveDirection)) {
                            idata.automovePause = idata.automovePauseLength;
                            if (mt==NeMoveType.NoButton){
                                this.stop();
                            }
                            return;
                        }
                    }
                }
                // Counts down the pause; at zero the body is stopped and the pending direction
                // becomes current. Otherwise walking uses the direction's size as power, e.g. -0.5
                // becomes WalkLeft with power 0.5.
                if (idata.automovePause>0){
                    idata.automovePause--;
                    if (idata.automovePause==0){
                        this.stop();
                        idata.automoveDirection=idata.automoveDirectionNew;
                    }
                }else {
                    if  (idata.automoveDirection < 0) moveJoystick(NeMoveType.WalkLeft, reaction, -idata.automoveDirection);
                    else moveJoystick(NeMoveType.WalkRight, reaction, idata.automoveDirection);
                }
            }else if (mt==NeMoveType.Hit2 && !puzzle){
                // Hit2 fires only while airborne (touchedEarth < 0) and clears any pause.
                if (idata!=null){if (idata.bubbled) return; }
                if (idata.touchedEarth<0) {
                    idata.automovePause = 0;
                    doHit2();
                    reaction.doHit2(this, 0);
                }
            }else if (mt==NeMoveType.Hit){
                if (idata!=null){if (idata.bubbled) return; }
                // Only one hit until hitcount is reset
                if (idata.hitcount>0) return;
                Logg.log("HITCOUNT", idata.hitcount);
                idata.automovePause=0;
                idata.hitcount=1;
                doHit(0);
                reaction.doHit(this,0);
            }else if (mt==NeMoveType.JumpUp && !puzzle){
                // Jumps only from the ground: stops the body and starts a pause before passing
                // JumpUp on, then drops any hit charge.
                if (idata.touchedEarth > 0) {
                    this.stop();
                    idata.automovePause = idata.automovePauseLength;
                    moveJoystick(NeMoveType.JumpUp, reaction, power);
                    idata.accumulated = 0;
                }
            }else if (mt==NeMoveType.JumpHeld){
            }
            else{
                // Any other command goes straight to joystick handling, unless in puzzle mode.
                if (!puzzle){
                    int ap = idata.automovePause;
                    moveJoystick(mt,reaction, power);
                }

            }
        }
    }
    /**
     * Needs a nucleus, a body and idata; a control type other than the four checked here ignores
     * the command.
     */
    public void move(NeMoveType mt, NeIActorReaction reaction, float power){
        if (nucleus==null) return;
        if (nucleus.body == null) return;
        if (idata == null) return;

        if (idata.controltype==NeControlType.Joystick){
            moveJoystick(mt, reaction, power);
        } else if (idata.controltype==NeControlType.Automove){

            moveAutomove(mt, reaction, power, false, false);
        } else if (idata.controltype==NeControlType.AutomovePuzzle){

            moveAutomove(mt, reaction, power, false, true);
        } else if (idata.controltype==NeControlType.AutomoveWithDropping){
            moveAutomove(mt, reaction, power, true, false);
        }
    }
    /**
     * hits takes precedence over shoots, and water picks the swim variants; with neither flag set,
     * nothing is pushed and the state is unchanged.
     */
    public void doHit(int power){
        if (idata.hits){
            if (idata.inWater>0) animated.pushAnimation("swimhit", false,false, 5);
            else {
                animated.pushAnimation("hit", false,false, 5);
            }
            idata.state=NeActorState.Hitting;
        } else if (idata.shoots){
            if (idata.inWater>0) animated.pushAnimation("swimshoot", false,false,5);
            else animated.pushAnimation("shoot",false,false,5);
            idata.state=NeActorState.Shooting;
        }
    }
    /**
     * Same choice as doHit for the second attack: hits2 before shoots2, with swim variants in
     * water.
     */
    public void doHit2(){
        if (idata.hits2){
            if (idata.inWater>0) animated.pushAnimation("swimhit2", false,false,5);
            else animated.pushAnimation("hit2", false,false, 5);
            idata.state=NeActorState.Hitting2;
        } else if (idata.shoots2){
            if (idata.inWater>0) animated.pushAnimation("swimshoot2", false,false,5);
            else animated.pushAnimation("shoot2",false,false,5);
            idata.state=NeActorState.Shooting2;
        }
    }
    /**
     * Raises jumpsCount, which blocks any further air jump, and applies jumpImpulse2 upward
     * through applyForceToCenter. Unlike doFirstJump, it does not cancel falling speed first.
     */
    public void doNextJump(){
        idata.jumpsCount++;
        nucleus.body.applyForceToCenter(0, idata.jumpImpulse2, true);
    }
    /**
     * Starts a jump after zeroing any downward speed of the body and wheel, so the fall does not
     * eat into the force (vy -5 becomes 0, while a rising vy is kept). Sets jumpsCount to 1, which
     * allows one double jump, raises jumps, and sets lastJumpDirection to the Integer.MAX_VALUE
     * marker read by the air steering.
     */
    public void doFirstJump(float forceX, float forceY){
        if (nucleus==null) return;
        if (nucleus.body==null) return;
        // Cancel falling speed before the jump
        if (nucleus.body.getLinearVelocity().y < 0)      {
            nucleus.body.setLinearVelocity(nucleus.body.getLinearVelocity().x, 0);
            if (nucleus instanceof NeNucleusWheeled){
                ((NeNucleusWheeled)nucleus).wheel.setLinearVelocity(( (NeNucleusWheeled) nucleus).wheel.getLinearVelocity().x,0);
            }
        }

        nucleus.body.applyForceToCenter(forceX, forceY, true);
        if (idata!=null){
            idata.jumpsCount=1;
            idata.jumps++;
            idata.lastJump=0;
            idata.lastJumpDirection = Integer.MAX_VALUE;
        }
    }

    //
    //POSITION MANAGEMENT
    //

    public void setPos(float x,float y){
        // Body coordinates are actor units divided by MaPhys.multiplier, and the current angle is
        // kept. x/y become the body's centre, while positionX and positionY report the corner half
        // a size away.
        if (nucleus!=null && nucleus.body != null && followPhysics) {
            if (nucleus instanceof NeNucleusWheeled){
                ((NeNucleusWheeled)nucleus).wheel.setTransform(x / MaPhys.multiplier, y / MaPhys.multiplier, nucleus.body.getAngle());
            }
            nucleus.body.setTransform(x / MaPhys.multiplier, y / MaPhys.multiplier, nucleus.body.getAngle());
            return;
        }
        // Without physics following, the coordinates are stored on the actor itself.
        super.setX(x);
        super.setY(y);
    }

    /**
     * Moves body and wheel horizontally; each keeps its own y, and both take the body's angle.
     */
    public void setPosX(float x){
        if (nucleus==null || nucleus.body == null || !followPhysics) {
            super.setX(x);
            return;
        }
        if (nucleus instanceof NeNucleusWheeled){
            NeNucleusWheeled n = ((NeNucleusWheeled)this.nucleus);
            n.wheel.setTransform(x/MaPhys.multiplier,n.wheel.getPosition().y,nucleus.body.getAngle());
        }
        nucleus.body.setTransform(x/MaPhys.multiplier,nucleus.body.getPosition().y,nucleus.body.getAngle());
    }

    /**
     * Shifts by a delta in actor units, which is divided by MaPhys.multiplier before it is added
     * to the body and wheel positions.
     */
    public void updatePos(float ax,float ay){
        if (nucleus==null || nucleus.body == null || !followPhysics) {
            super.setX(super.getX()+ax);
            super.setY(super.getY()+ay);
            return;
        }
        if (nucleus instanceof NeNucleusWheeled){
            NeNucleusWheeled n = ((NeNucleusWheeled)this.nucleus);
            n.wheel.setTransform(n.wheel.getPosition().x+ax/MaPhys.multiplier,n.wheel.getPosition().y+ay/MaPhys.multiplier,nucleus.body.getAngle());
        }
        nucleus.body.setTransform(nucleus.body.getPosition().x+ax/MaPhys.multiplier,nucleus.body.getPosition().y+ay/MaPhys.multiplier,nucleus.body.getAngle());
    }

    /**
     * Moves body and wheel vertically; each keeps its own x.
     */
    public void setPosY(float y){
        if (nucleus==null || nucleus.body == null || !followPhysics) {
            super.setY(y);
            return;
        }
        if (nucleus instanceof NeNucleusWheeled){
            ((NeNucleusWheeled)nucleus).wheel.setTransform((((NeNucleusWheeled)nucleus).wheel.getPosition().x),y/MaPhys.multiplier,nucleus.body.getAngle());
        }
        nucleus.body.setTransform(nucleus.body.getPosition().x,y/MaPhys.multiplier,nucleus.body.getAngle());
    }

    /**
     * The angle is taken in degrees for the actor and converted to radians for the body; the wheel
     * is placed at the same point as the body.
     */
    public void setPos(float x,float y, float angle){
        if (nucleus==null || nucleus.body == null || !followPhysics) {
            super.setX(x);
            super.setY(y);
            super.setRotation(angle);
            return;
        }
        if (nucleus instanceof NeNucleusWheeled){
            ((NeNucleusWheeled)nucleus).wheel.setTransform(x/MaPhys.multiplier,y/MaPhys.multiplier,(float)Math.toRadians(angle));
        }
        nucleus.body.setTransform(x/MaPhys.multiplier,y/MaPhys.multiplier,(float)Math.toRadians(angle));
    }

    //Used by MaImage for drawing position
    @Override
    public float positionX(){
        // The body position is the centre in physics units: scaling by MaPhys.multiplier and
        // subtracting half the width gives the left edge, e.g. body x 3 with width 40 gives
        // 3*multiplier-20.
        if (nucleus==null || nucleus.body == null || !followPhysics) return super.getX();
        return nucleus.body.getPosition().x*MaPhys.multiplier - getWidth()/2;
    }
    @Override
    public float positionY(){
        if (nucleus==null || nucleus.body == null || !followPhysics) return super.getY();
        return nucleus.body.getPosition().y*MaPhys.multiplier - getHeight()/2;
    }
    /**
     * Adds half the size back, so with physics following this is the body's centre in actor units.
     */
    public float centerX(){return positionX()+getWidth()/2;}
    public float centerY(){return positionY()+getHeight()/2;}
    //
    //DRAWING AND UPDATING
    //
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The animation takes priority, and the region is drawn only when there is no animated.
        if (animated!=null) animated.draw(batch, parentAlpha);
        else if (region!=null) drawRegion(batch, parentAlpha);
    }
    public void drawRegion(Batch batch, float parentAlpha){
        // Regions with no texture, with alpha at or below 0.05, or that are hidden are skipped.
        if (region.getTexture()==null) return;
        if (getColor().a<=0.05f || !isVisible()) return;
        Color c = getColor();
        // Tints the batch with the actor colour, its alpha multiplied by the parent alpha.
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        if (fx || fy){
            // The flipped path uses the texture overload with region coordinates, since that
            // overload takes the fx and fy flip flags.
            batch.draw(region.getTexture(),positionX(),positionY(), getOriginX(), getOriginY(),getWidth(), getHeight(),
                getScaleX(), getScaleY(),getRotation(),
            region.getRegionX(),region.getRegionY(),region.getRegionWidth(),region.getRegionHeight(),fx,fy);
        } else{
            if (getScaleX()==1 && getScaleY()==1 && getRotation()==0){
                // Without scale or rotation the simple overload is enough.
                batch.draw(region,positionX(),positionY(),getWidth(),getHeight());
            }else{
                batch.draw(region,positionX(),positionY(),getOriginX(),getOriginY(),getWidth(),getHeight(),getScaleX(),getScaleY(),getRotation());
            }
        }
    }

    /**
     * Stores size, position and rotation on the actor, then pushes them to the body with
     * updateNucleus.
     */
    public void set(float x, float y, float width, float height, float rotation) {
        this.setX(x);
        this.setY(y);
        this.setWidth(width);
        this.setHeight(height);
        this.setRotation(rotation);
        updateNucleus();
    }
    public boolean isAboveOrOn(Object anActor){
        if (anActor instanceof NeActor) {
            // Anything that is not a NeActor gives false; otherwise the other actor's isBelow is
            // asked with this actor and 50.
            return  ((NeActor)anActor).isBelow(this,50);
        }
        return false;
    }
    public void updateNucleus(){
        // Sends the actor's stored placement to the body, the reverse of updatePosition.
        if (nucleus==null) return;
        if (nucleus.body==null) return;

        if (nucleus.followActor==0){
            // super.getX and super.getY are used because getX and getY are overridden to read the
            // body, which would hand the body its own position back. With followActor 0 the body
            // and wheel are placed at once; otherwise the nucleus is steered there with followTo.
            nucleus.body.setTransform((super.getX() + getWidth() / 2) / MaPhys.multiplier, (super.getY() + getHeight() / 2) / MaPhys.multiplier,
                    (float) Math.toRadians(getRotation()));
            if (nucleus instanceof NeNucleusWheeled){
                ((NeNucleusWheeled) nucleus).wheel.setTransform(nucleus.body.getPosition().x, nucleus.body.getPosition().y, nucleus.body.getAngle());
            }
        }else{
            nucleus.followTo((super.getX() + getWidth() / 2) / MaPhys.multiplier, (super.getY() + getHeight() / 2) / MaPhys.multiplier,
                    (float) Math.toRadians(getRotation()));
        }
    }




    @Override
    public float getX (){
        // Returns the drawing position, which comes from the body while physics is being followed.
        return positionX();
    }

    @Override
    public float getY (){
        return positionY();
    }

    public void updatePosition(){
        // Copies the body-derived position into the actor's own x/y so code that reads them sees
        // the physics position; rotation follows only when followPhysicsRotation is set.
        if (nucleus==null || nucleus.body == null || !followPhysics) return; // don't change position if no nucleus
        setX(positionX());
        setY(positionY());
        if (followPhysicsRotation) setRotation((float) Math.toDegrees(nucleus.body.getAngle()));
    }

    @Override
    public void act (float delta) {
        // Order matters: actions first, then the animation, nucleus and interact data updates, and
        // finally the physics position is copied, so drawing uses the body state after all
        // updates.
        super.act(delta);

        //update actor to animation
        if (animated!=null) animated.update();

        //update nucleus to actor
        if (this.nucleus!=null){
            nucleus.update(this);
        }

        //custom interact data update
        if (this.idata!=null) idata.update(this);

        //update actor position to physics
        updatePosition();

        if (this.animated!=null && this.animated.skeleton!=null && nucleus!=null) {
            // Out of water, the skeleton faces the way the body moves once |vx| exceeds 3; below
            // that, and in water, facing is left as set by walking input.
            if (idata!=null && idata.inWater>0) return;
            if (nucleus.body.getLinearVelocity().x > 3) {
                animated.skeleton.setFlipX(false);
            } else if (nucleus.body.getLinearVelocity().x < -3) {
                animated.skeleton.setFlipX(true);
            }
        }
    }

    /**
     * Destroys the wheel and then the body in MaPhys.world (Box2D also removes joints attached to
     * a destroyed body) and clears the references, so the position methods fall back to the
     * actor's own coordinates.
     */
    public void removeNucleus(){
        if (nucleus==null) return;
        if (nucleus.body==null) return;
        if (nucleus instanceof NeNucleusWheeled){
            if (((NeNucleusWheeled)nucleus).wheel!=null)
                MaPhys.world.destroyBody( ((NeNucleusWheeled)nucleus).wheel );
        }
        MaPhys.world.destroyBody(nucleus.body);
        nucleus.body=null;
        nucleus=null;
    }

    public void animStand(){
        // Flight and water override the stand animation and set the state; plain stand leaves the
        // state for the caller to set.
        if (animated==null) return;
        if (idata==null) return;
        if (idata.inFlight>0) {
            animated.pushAnimation("fly", false,true);
            idata.state=NeActorState.Flying;
        }else if (idata.inWater>0) {
            animated.pushAnimation("swim", false,true);
            idata.state=NeActorState.Swimming;
        }else animated.pushAnimation("stand", false,true);
    }
    public void animWalk(){
        // Same choice as animStand, with walk as the land animation.
        if (animated==null) return;
        if (idata==null) return;
        if (idata.inFlight>0) {
            animated.pushAnimation("fly", false,true);
            idata.state=NeActorState.Flying;
        }else if (idata.inWater>0) {
            animated.pushAnimation("swim", false,true);
            idata.state=NeActorState.Swimming;
        }else animated.pushAnimation("walk", false,true);
    }
    public void animJump(){
        // Same choice as animStand, with jump as the land animation.
        if (animated==null) return;
        if (idata==null) return;
        if (idata.inFlight>0) {
            animated.pushAnimation("fly", false,true);
            idata.state=NeActorState.Flying;
        }else if (idata.inWater>0) {
            animated.pushAnimation("swim", false,true);
            idata.state=NeActorState.Swimming;
        }else animated.pushAnimation("jump", false,true);
    }

    public void actionSwims(){
        // Applies the medium's physics: water sets swimGravity and waterDamping, quicksand halts
        // the body and replaces its gravity and damping, and open air restores gravity scale 1 and
        // normalDamping. Flight only sets the animation and state and leaves the physics
        // unchanged.
        if (idata==null) return;
        if (animated==null) return;

        if (idata.inFlight>0) {
            animated.pushAnimation("fly", false,true);
            idata.state=NeActorState.Flying;
        } else

        if (idata.inWater>0){
            animated.pushAnimation("swim", false,true);
            idata.state=NeActorState.Swimming;
            this.nucleus.body.setGravityScale(idata.swimGravity);
            if (nucleus instanceof NeNucleusWheeled){
                ((NeNucleusWheeled)nucleus).wheel.setGravityScale(idata.swimGravity);
            }
            this.nucleus.body.setLinearDamping(idata.waterDamping);
        }else if (idata.inQuickSand>0){
            this.nucleus.body.setLinearVelocity(0,0);
            this.nucleus.body.setGravityScale(idata.swimGravity);
            if (nucleus instanceof NeNucleusWheeled){
                ((NeNucleusWheeled)nucleus).wheel.setGravityScale(idata.quickSandGravity/10f);
            }
            this.nucleus.body.setLinearDamping(idata.quickSandDamping);
        }else{
            animated.pushAnimation("jump", false,true);
            idata.state=NeActorState.Jumping;
            this.nucleus.body.setGravityScale(1);
            if (nucleus instanceof NeNucleusWheeled){
                ((NeNucleusWheeled)nucleus).wheel.setGravityScale(1);
            }
            this.nucleus.body.setLinearDamping(idata.normalDamping);

        }
    }

    // Hook for subclasses, called when the actor moves or jumps
    public void actionMoved(boolean jump){

    }
    /**
     * Default lets the built-in jump logic run; a subclass returning true takes over JumpUp.
     */
    public boolean actionJumpUp(){
        return false;
    }



}
