/*
 * Five helper kinds: a plain image and four tile variants.
 */
package ixbevik.newton;

public enum NeHelperType {
    Image,
    Tile,
    TileDeep,
    TileDeepHorizontal,
    TileDeepSet
}
