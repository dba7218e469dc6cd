package ixbevik.newton;

/**
 * How a flying actor is steered.
 */
public enum NeInteractFlyType {
    Normal
}
