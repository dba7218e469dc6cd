/*
 * A border piece whose physics body, held in nucleus, can be made to follow a scene2d Actor.
 * setAnchor records where the anchor and the body start, in pixels. Each update then steers the
 * body toward its start position plus the anchor's movement since then, by setting its velocity,
 * and optionally turns it toward the anchor's rotation. nucleus and its body must exist before
 * setAnchor is called.
 */
package ixbevik.newton;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.MsiBorder;

public class NeWall extends MsiBorder{

	public String name;
	
	public Fixture bottom, detector;
	
	public String onmouseover;
	public String onmouseout;
	
	public NeNucleus nucleus;
	
	Actor anchor;
	Vector2 initialpos;
	Vector2 initialanchor;
	boolean rotate=false;
	
	int category=0;
	
	
	NeElementType type;
	
	
	public NeWall(float x, float y, float w, float h){
		super(x,y,w,h);
	}


	public void setAnchor(Actor a){
		
		this.anchor=a;
		initialanchor=new Vector2(a.getX(), a.getY());
		// The body position is multiplied by MaPhys.multiplier to convert it to pixels, the same
		// space as the actor coordinates it is later combined with.
		initialpos=new Vector2(nucleus.body.getPosition().x*MaPhys.multiplier,  nucleus.body.getPosition().y*MaPhys.multiplier);
	}
	
	public boolean isActorAbove(NeActor a){
		if(nucleus==null || a.nucleus==null || a.nucleus.body==null || nucleus.body==null) return false;
		// The comparison is done in physics units: the actor's y is divided by the multiplier. The
		// result is true when the wall's body origin is at or below the actor, and false whenever
		// any body is missing.
		if( nucleus.body.getPosition().y <= a.positionY() / MaPhys.multiplier  ){
				return true;
		}
		else return false;
	}
	
	public void update(){
		
		if(anchor!=null){
			
			float ax=initialpos.x+  (anchor.getX()-initialanchor.x);
			float ay=initialpos.y+  (anchor.getY()-initialanchor.y);
			
			// Fix rotation
			if(rotate){
				ax+=width/2;
				ay+=height/2;
			}
			if(nucleus!=null && nucleus.body!=null){
				// Velocity is the remaining gap times 45, so the body is pulled toward the target
				// rather than moved there directly; a gap of 0.2 units gives 9 units per second.
				nucleus.body.setLinearVelocity((ax/MaPhys.multiplier-nucleus.body.getPosition().x)*45,(ay/MaPhys.multiplier-nucleus.body.getPosition().y)*45); 
		
		
			
				if(rotate){
					double b=Math.toDegrees(nucleus.body.getAngle());
					double av=anchor.getRotation();
					// Wraps the angle difference into the range -180..180 so the shortest turn is
					// used: body 350°, anchor 10° gives ((340+180)%360+360)%360-180 = -20, negated
					// to +20.
					float diff=-((float)( ((b - av+ 180) % 360 + 360) % 360) - 180);
				
					if(diff<0){
						nucleus.body.setAngularVelocity( diff*60 / MaPhys.multiplier );
					}
					else{
						nucleus.body.setAngularVelocity(  diff*60 / MaPhys.multiplier );
				
					}	
				}
			}
		}
		
	}
	
	public void setName(String nname){
		this.name=nname;
	}

}
