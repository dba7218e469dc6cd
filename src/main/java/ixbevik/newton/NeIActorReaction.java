/*
 * Callbacks for an actor floating, walking toward a side, jumping, standing, or taking one of
 * three kinds of damaging hit.
 */
package ixbevik.newton;

public  interface NeIActorReaction {

    void doFloat(NeActor actor);

    void doWalk(NeActor actor,int side);

    void doJump(NeActor actor);

    void doStand(NeActor actor);

    void doHit2(NeActor actor, int damage);

    void doHitHeld(NeActor actor, int damage);

    void  doHit(NeActor actor, int damage);
}
