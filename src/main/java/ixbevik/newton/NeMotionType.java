/*
 * Names the motion patterns a monster can follow, as bare constants with no fields or methods.
 * They are grouped by kind: walking, wall following, flying, sitting, arrows, swinging, chasing,
 * and Custom and Static options.
 */
package ixbevik.newton;

public enum NeMotionType{
    Walk, WalkWithPauses,
    WalkAndFall,WalkAndFallOnScreen, WalkAndShootOnSight,
    WalkAndShoot,
    WalkAround,
    WalkAndDash,
    WalkAndRoll,
    WalkAndJump,WalkAndJumpOnScreen,WalkAndJumpAtCharacter,
    WalkGhost,
    FollowWall,
    FollowWallRotate,
    FloatLeftOnSight, FlipToCharacter, Swim,
    FlyAround,FlyAroundNarrower,FlyAroundWider, FlyAroundWiderGhost,FlyAndAttack,FlyLeftRight,FlyUpDown,
    FlyAroundWiderGhostShoot,
    SitAndJump,SitAndJumpUp, SitAndJumpFreq,
    SitAndDash,
    SitAndShootOnSight,
    SitAndShoot,
    FollowArrows,
    Swing, FlyAway, FlyChase, OffUntilClose, Custom, Static; 
}
