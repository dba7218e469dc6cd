/*
 * Draws a scene2d Drawable instead of a texture region, using the inherited color, size and flip
 * flags. The flip flags become negative scales; a TransformDrawable gets origin, scale and
 * rotation when any of them is not the default, and every other case draws axis-aligned at the
 * actor's position and size, dropping scale, rotation and flips.
 */
package ixbevik.lib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

public class MaInDrawable extends MaInImage {

    public Drawable drawable;

    public void draw (Batch g, float parentAlpha) {
    	if (drawable==null) return;
        if (getColor().a > 0.05f && isVisible()) {
            Color c = getColor();
            g.setColor(c.r, c.g, c.b, c.a * parentAlpha);
            float fx = getX(), fy = getY(), fsx = getScaleX(), fsy = getScaleY(), fr = getRotation();
            if (this.fx) fsx = -fsx;
            if (this.fy) fsy = -fsy;
            if (drawable instanceof TransformDrawable && (fsx!=1 || fsy!=1 || fr!=0))
            	((TransformDrawable)drawable).draw(g, fx, fy, getOriginX(), getOriginY(),
            			getWidth(), getHeight(), fsx, fsy, fr);
            else
        	drawable.draw(g, getX(), getY(), getWidth(), getHeight());
        }
    }
}
