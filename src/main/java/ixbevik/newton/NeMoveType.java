package ixbevik.newton;

/**
 * One input step given to an actor's move: walking, jumping, the two hit buttons (pressed, held,
 * released) and no input.
 */
public enum NeMoveType {
    WalkLeft, WalkRight, WalkUp, WalkDown,
    JumpUp, JumpHeld, UnJump,
    Hit, HitHeld, UnHit,
    Hit2, Hit2Held, UnHit2,
    NoButton, NoMove
}
