/*
 * An image that follows a bubble at a fixed offset by easing toward it, and that can write its
 * placement into preferences.
 */
package ixbevik.spacebubbles;

import com.badlogic.gdx.Preferences;

import ixbevik.lib.MaPhysImage;

public class SBAttached extends MaPhysImage{

    SBBubble attachedto = null;
    float shiftX=0, shiftY=0;

    /**
     * Each call halves the gap to the target: starting at x=0 with the target at 10, x goes to 5,
     * then 7.5, then 8.75, so it approaches the target over successive updates rather than
     * snapping to it.
     */
    public void update() {
        if (attachedto != null) {
            // move halfway towards the attached bubble each update
            if(getX() != attachedto.getX() + shiftX){
               setX((getX() + attachedto.getX() + shiftX)/2f);
            }
            if(getY() != attachedto.getY() + shiftY){
                setY((getY() + attachedto.getY() + shiftY)/2f);
            }
        }
    }

    /**
     * Stores the attached bubble's position, not this image's own position, together with size,
     * rotation and an optional name, under keys built from pf2. It writes nothing when unattached,
     * and it does not flush.
     */
    public void save(Preferences pf, String pf2) {
        if (attachedto == null){
            return;
        }
        pf.putFloat(pf2 + "x", attachedto.getX());
        pf.putFloat(pf2 + "y", attachedto.getY());
        pf.putFloat(pf2 + "w", getWidth());
        pf.putFloat(pf2 + "h", getHeight());
        pf.putFloat(pf2 + "r", getRotation());
        if (getName() != null) {
            pf.putString(pf2 + "name", getName());
        }
    }
}
