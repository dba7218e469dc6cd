/*
 * Level object that reacts to being hit, jumped on, stood on, lain on or touched according to its
 * NeProperty flags: it switches between two positions and regions, hides briefly, or is destroyed.
 * Each reaction queues a matching "h:..." task through Msi.addToDo and sets the working counter,
 * and every reaction method returns at once while working is positive. act moves working toward
 * zero each frame: a positive count reaching zero flips timed switches back, and a negative count
 * or an idle frame runs a pending "destruct" task. Delays, regions, animations and callbacks are
 * read from the variables map.
 */
package ixbevik.newton;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import ixbevik.lib.MaImage;
import ixbevik.lib.simple.Msi;

public class NeObject extends NeActorPlus 
{
	/**
	 * Extra images that follow the object in act; shiftx and shifty hold each image's offset at
	 * the same index.
	 */
	public Array<MaImage> images = new Array<MaImage>();
	FloatArray shiftx = new FloatArray();
	FloatArray shifty = new FloatArray();
	
	boolean positionAccordingly = false;
	boolean rotateAccordingly = false;
	
	/**
	 * Positive values are frames of cooldown, negative values count up toward a delayed destruct,
	 * and 0 is idle.
	 */
	int working = 0;
	
	public void turnVisible()
	{
		Msi.addToDo("h:turnVisible", this);
	}
	
	public void destruct()
	{
		// working is set before the body checks, so even an object without an active body is
		// locked for 10 frames.
		if (working > 0) return;
		working = 10;
		if (nucleus !=null) if (nucleus.body !=null)
		{
			if (nucleus.body.isActive())
			{
				destructObject();
				Msi.addToDo("h:destructObject", this);
			}
		}
	}
		
	public void comeInContact(NeCharacter him)
	{
		if (working > 0) return;
		// SwitchableOnce wins over SwitchableTimed when both are present.
		if (properties.contains(NeProperty.SwitchableOnce))
		{
			working = 100; 
			switchObject(); 
			Msi.addToDo("h:switchObject", this);
			Msi.addToDo("deactivate:this", this);
		} else 
		if (properties.contains(NeProperty.SwitchableTimed))
		{
			// act flips a timed switch back when this count runs out. Example: switch:time 60
			// flips the object now and back again 60 frames later.
			working = variables.getInt("switch:time"); 
			switchObject(); 
			Msi.addToDo("h:switchObject", this);
		}	
	}
	
	public void hitBy(NeProjectile projectile)
	{
		if (working > 0) return;
		// Visibility is checked independently; of the flags below, only the first one present
		// takes effect.
		if (properties.contains(NeProperty.InvisibleUntilTouched)) turnVisible();

		if (properties.contains(NeProperty.SwitchableHit)) 
		{
			working = 100; 
			switchObject(); 
			Msi.addToDo("h:switchObject", this);
		} else 
		if (properties.contains(NeProperty.DestructableHit)) 
		{
			destruct();
		} else 
		if (properties.contains(NeProperty.ShortHideHit)) 
		{
			working = 10; 
			shortHideObject(); 
			Msi.addToDo("h:shortHideObject", this);
		} else
		if (properties.contains(NeProperty.ShortDropHit)) 
		{
			working = 10; 
			shortDropObject(); 
			Msi.addToDo("h:shortDropObject", this);
		}
	}

	public void jumpOn(NeCharacter him)
	{
		if (working > 0) return;
		if (properties.contains(NeProperty.InvisibleUntilTouched)) turnVisible();

		if (properties.contains(NeProperty.SwitchableJumpOn)) 
		{
			working = 10; 
			switchObject(); 
			Msi.addToDo("h:switchObject", this);
		} else
		if (properties.contains(NeProperty.DestructableJumpOn)) 
		{
			// A negative count makes act count up and call destruct when it reaches zero. Example:
			// stepdelay 30 gives -30, and destruct runs on the 30th act. A stepdelay of 0 destroys
			// at once.
			working = - variables.getInt("stepdelay", 0); 
			if (working == 0) destruct();
			else
			{
				// Stops updatePosition from moving the object to its body while the delay
				// animation plays.
				followPhysics = false;
				NeCommonAnimations.a((NeCommonAnimations)variables.get("stepdelay:anim"),this);
				variables.put("task", "destruct");
			}
		} else 
		if (properties.contains(NeProperty.ShortHideJumpOn)) 
		{
			working = 10; 
			shortHideObject(); 
			Msi.addToDo("h:shortHideObject", this);
		} else
		if (properties.contains(NeProperty.ShortDropJumpOn)) 
		{
			working = 10; 
			shortDropObject(); 
			Msi.addToDo("h:shortDropObject", this);
		}
	}
	
	public void lieOn(NeActorPlus him) 
	{         
		if (working > 0) 
		{
			// While an object is held in position 2, each call renews the cooldown. The switch
			// stays down until this stops and act flips it back.
			if (variables.getInt("position")==2)
				working = 10;
			return;
		}
		if (properties.contains(NeProperty.SwitchableByWeight)) 
		{
			if (variables.getInt("position") == 1) 
			{
				working = 20; 
				switchObject(); 
				Msi.addToDo("h:switchObject", this);
			}
		} else 
		{
			// Objects without SwitchableByWeight toggle on every idle call.
			working = 10; 
			switchObject();
			Msi.addToDo("h:switchObject", this);
		}
	}
	
	public void standOn(NeCharacter him)
	{
		if (working > 0) return;
		if (properties.contains(NeProperty.InvisibleUntilTouched)) turnVisible();

		if (properties.contains(NeProperty.SwitchableStepOn)) 
		{
			// In position 1 a character moving left is ignored, and in position 2 one moving
			// right, so each direction of travel toggles only one way.
			if (properties.contains(NeProperty.SwitchableDirectional)) 
			{
				int pos = variables.getInt("position");
				if (pos==1) if (him.goingLeft()) return;
				if (pos==2) if (him.goingRight()) return;
			}
			if (properties.contains(NeProperty.SwitchableByWeight))
			{
				// A weighted switch already down only renews its hold instead of toggling.
				if (variables.getInt("position") == 2) 
				{
					working = 20; 
					return;
				}
			}
			working = 10; 
			switchObject();
			Msi.addToDo("h:switchObject", this);
			
		} else 
		if (properties.contains(NeProperty.DestructableStepOn)) 
		{
			// The steppedon flag starts the delay only on the first step. Example: stepdelay 30
			// counts down in act to 0 over 30 frames, and on the next idle frame act sees the
			// destruct task and calls destruct.
			if (!variables.getBoolean("steppedon",false))
			{
				working = variables.getInt("stepdelay", 0);
				variables.put("steppedon", true);
			}
			if (working<=0) destruct();
			else
			{
				followPhysics = false;
				NeCommonAnimations.a((NeCommonAnimations)variables.get("stepdelay:anim"),this);
				variables.put("task", "destruct");
			}
		
		} else 
		if (properties.contains(NeProperty.ShortHideStepOn)) 
		{
			working = 10; 
			shortHideObject(); 
			Msi.addToDo("h:shortHideObject", this);
		} else
		if (properties.contains(NeProperty.ShortDropStepOn)) 
		{
			working = 10; 
			shortDropObject(); 
			Msi.addToDo("h:shortDropObject", this);
		}
	}
	
	public void switchObject()
	{
		// Any position other than 1 moves to 1, and position 1 moves to 2.
		int position = variables.getInt("position");
		if (position==1)
		{
			position = 2;
			region = (TextureAtlas.AtlasRegion)variables.get("region2"); 
			
		} else 
		{
			position = 1;
			region = (TextureAtlas.AtlasRegion)variables.get("region1"); 
		}
		// Removing every switch trigger keeps a one-shot switch from toggling again.
		if (properties.contains(NeProperty.SwitchableOnce))
		{
			properties.remove(NeProperty.SwitchableHit);
			properties.remove(NeProperty.SwitchableJumpOn);
			properties.remove(NeProperty.SwitchableOnce);
			properties.remove(NeProperty.SwitchableStepOn);
			properties.remove(NeProperty.SwitchableByObjects);
			properties.remove(NeProperty.SwitchableByWeight);
			Msi.addToDo("deactivate:this",this);
		}
		
		// With both callbacks, onclick is queued on reaching position 2 and onmouseover on
		// returning to 1. With only onclick, it is queued on every switch.
		if (variables.containsKey("onmouseover") && variables.containsKey("onclick"))
		{
			if (position == 2) Msi.addToDo(variables.getString("onclick", ""), this);
			else Msi.addToDo(variables.getString("onmouseover", ""), this);
		} else 
		{
			if (variables.containsKey("onclick")) 
			{
				Msi.addToDo(variables.getString("onclick", ""), this);
			}	
		}
		
		variables.put("position", position);
	}

	private void shortHideObject()
	{
		// Keeps the object busy until it is shown again; the delays default to 1 here but to 0 in
		// the animation calls below. Example: working 10, delay1 20 and delay2 50 give 80.
		working = working +  variables.getInt("delay1",1) + variables.getInt("delay2",1);
		
		if (variables.containsKey("hide")) 
		{
			NeCommonAnimations.a((NeCommonAnimations)variables.get("hide"),this, variables.getFloat("speed",1), variables.getInt("delay1",0));
			// Physics is disabled on the same delay as the hide animation, so the object stops
			// colliding when it disappears.
			NeCommonAnimations.a(NeCommonAnimations.DisableNucleus,this, variables.getFloat("speed",1), variables.getInt("delay1",0));
		}
		if (variables.containsKey("show")) 
		{
			NeCommonAnimations.a((NeCommonAnimations)variables.get("show"),this, variables.getFloat("speed",1), variables.getInt("delay2",0));
			NeCommonAnimations.a(NeCommonAnimations.EnableNucleus,this, variables.getFloat("speed",1), variables.getInt("delay2",0));
		}
	}
	private void shortDropObject()
	{
	}
	
	private void destructObject()
	{
		if (variables.containsKey("anim")) 
		{
			NeCommonAnimations.a((NeCommonAnimations)variables.get("anim"),this);
			// Removing the key makes the destruct animation play only once even if destruct runs
			// again.
			variables.variables.removeKey("anim");
		}
	}
	
	public void act(float delta)
	{
		super.act(delta);
		
		if (positionAccordingly)
		{
			for(int i = 0; i<images.size; i++)
			{
				MaImage im = images.get(i);
				// Offsets are applied to the actor's position each frame; rotation is copied only
				// when rotateAccordingly is also set.
				im.setX(positionX()+shiftx.get(i));
				im.setY(positionY()+shifty.get(i));
				if (rotateAccordingly)
				{
					im.setRotation(this.getRotation());
				}
			}
		} 
		
		// An idle count of 0 also enters here, drops to -1, and is brought back to 0 by the next
		// block, so the checks there run on every idle frame.
		if (working >= 0)
		{
			working--;
			if (working == 0)
			{
				if (properties.contains(NeProperty.SwitchableTimed)) 
				{
					switchObject(); 
					Msi.addToDo("h:switchObject",this);
				}
			}
		}	
		if (working < 0)
		{
			working++;
			if (working == 0)
			{ 
				if (variables.containsKey("task")) if (variables.getString("task","").equals("destruct"))
				{
					destruct();
				}
			}
			// When nothing has renewed the hold, a weighted switch in position 2 is flipped back
			// to 1, and working 1 gives a one-frame cooldown.
			if (properties.contains(NeProperty.SwitchableByWeight)) 
			{
				if (variables.getInt("position") == 2) 
				{
					working = 1;
					switchObject(); 
					Msi.addToDo("h:switchObject",this);
				}
			}
		}
	}
		
	public void updatePosition()
	{
		if (nucleus == null) return;
		if (nucleus.body == null) return;
		if (followPhysics)
		{
			setX(positionX());
			setY(positionY());
			// Box2D angles are in radians and scene2d rotation is in degrees, hence the
			// conversion.
			if (followPhysicsRotation) setRotation((float)Math.toDegrees(nucleus.body.getAngle()));
		}
		
	}
	

}
