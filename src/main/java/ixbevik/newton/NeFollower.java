/*
 * An image that, on each act call, runs its own actions and then snaps to the followed image's
 * position plus a fixed offset.
 */
package ixbevik.newton;

import ixbevik.lib.MaImage;

public class NeFollower extends MaImage {

    MaImage tofollow;
    public float shiftX;
    public float shiftY;

    public NeFollower(MaImage tofollow, float shiftX, float shiftY) {
        this.tofollow = tofollow;
        this.shiftX = shiftX;
        this.shiftY = shiftY;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        setX(tofollow.getX() + shiftX);
        setY(tofollow.getY() + shiftY);


    }
}
