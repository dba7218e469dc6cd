/*
 * Holds string fields and button-state values that this code only stores, and when additive is set
 * it draws with blend function (770, 1); the batch's previous factors are kept in static fields
 * and restored after the parent draws.
 */
package ixbevik.lib;

import com.badlogic.gdx.graphics.g2d.Batch;

public class MaInImage extends MaImage {

    public String title = "", click, focusin, focusout, load;

    public boolean selected;
    public boolean continuousButton=false, continuousButtonPersistent=false;
    public int continuousFinger=0;
    public int value=0;
    public boolean additive=false;
    public static int src,dst;
    
    public void draw (Batch g, float parentAlpha){
    	if (additive) {
    		src = g.getBlendSrcFunc();
    		dst = g.getBlendDstFunc();    		
    		g.setBlendFunction(770, 1);
    	}
    	super.draw(g,parentAlpha);
    	if (additive) {
    		g.setBlendFunction(src, dst);
    	}
    }
    
}
