/*
 * Pairs two stones given to the constructor and holds a vector, group and image for the pair;
 * group starts at -1.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.math.Vector2;

import ixbevik.lib.MaImage;

public class StoneBound {

    public Stone bound1;
    public Stone bound2;
    public Vector2 boundvector;
    public int group;
    public MaImage boundImage;

    public StoneBound(Stone s1, Stone s2){
        bound1 = s1;
        bound2 = s2;
        group = -1;
    }
}
