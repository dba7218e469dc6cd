package ixbevik.newton;

/**
 * Where the content of a hit block comes out.
 */
public enum NeBlockOutType {
    Top, RandomlyToCharacter
}
