package ixbevik.newton;

/**
 * Kinds of collectable coins; settings map each kind to its element name.
 */
public enum NeCoinType {
    Normal, Double, Doubler, Tenner, Flying, Timed, Rotator,
    King, Queen,
    Gem1, Gem2, Gem3, Gem4, Gem5, Gem6, Gem7, Gem8, Gem9, Gem10
}
