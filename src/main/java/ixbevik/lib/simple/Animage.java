/*
 * Image actor that, when an NeAnimated is assigned, draws it in place of its region and advances
 * it once per act call; reset clears it.
 */
package ixbevik.lib.simple;

import com.badlogic.gdx.graphics.g2d.Batch;

import ixbevik.lib.MaImage;
import ixbevik.newton.NeAnimated;

/**
 * Image that draws and updates an optional animation instead of its region.
 */
public class Animage extends MaImage {
	public NeAnimated animated;
	
	public Animage(){
		super();
	}
	
	@Override
	public void draw(Batch spriteBatch, float f) {
		if (animated!=null){
			animated.draw(spriteBatch,f);
		} else if (region!=null){
			// With neither an animation nor a region nothing is drawn.
			super.draw(spriteBatch, f);
		}
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if (animated!=null){
			animated.update();
		}
	}
	
	@Override
	public void reset(){
		super.reset();
		animated 	= null;
	}
}
