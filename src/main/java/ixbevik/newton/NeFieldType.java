package ixbevik.newton;

/**
 * Kinds of field areas that change how a character moves inside them.
 */
public enum NeFieldType {
    Water, QuickSand
}
