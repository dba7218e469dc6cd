package ixbevik.newton;

/**
 * How a particle moves once it is emitted.
 */
public enum NeParticleType {
    Explode, DownExplode, ExplodeEffect, SmallExplodeEffect,
    Droppings, SlowDroppings, DownSlowDrop,
    Splash, SlowSplash
}
