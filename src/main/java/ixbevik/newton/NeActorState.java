package ixbevik.newton;

/**
 * What an actor is doing right now, kept in its interact data.
 */
public enum NeActorState {
    Normal, Standing, Walking, Jumping, Flying, Floating, Swimming, Sliding,
    Hitting, Hitting2, Shooting, Shooting2, Accumulating,
    Invisible, Dead
}
