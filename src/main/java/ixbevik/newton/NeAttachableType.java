package ixbevik.newton;

/**
 * How an attached image follows the actor it is attached to.
 */
public enum NeAttachableType {
    StaticSlave, FullMovement, AboveHead
}
