/*
 * Moves an actor with the camera at a fraction of its speed, for parallax.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class StoneParalax{

	float origx=0,origy=0;
	float speedx,speedy;
	Actor source;
	
	public StoneParalax(Actor source, float speedx, float speedy){
		this.source=source;
		this.speedx=speedx;
		this.speedy=speedy;
		
		this.origx=source.getX();
		this.origy=source.getY();
	}
	
	/**
	 * The offset is cam*(speed-1): speed 1 keeps the start position, and speed 0.5 with camx=100
	 * shifts x by -50.
	 */
	public void update(float camx, float camy){
		source.setX(origx-camx+camx*speedx);
		source.setY(origy-camy+camy*speedy);
	}
	
	
	
}
