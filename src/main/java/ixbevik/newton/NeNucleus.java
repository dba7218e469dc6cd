/*
 * Wraps a Box2D body for a game actor and passes type, activity, velocity and gravity changes on
 * to it, doing nothing while body is still null. followTo steers the body toward a target point by
 * setting a velocity proportional to the remaining distance. update clamps horizontal and angular
 * motion each call when fixedX is set. setData attaches an NeElementData record as the body's user
 * data.
 */
package ixbevik.newton;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import ixbevik.lib.MaPhys;

public class NeNucleus
{
	public Body body;
	/**
	 * Gain used by followTo; at the default 0 the body is given zero velocity. Example: gain 2,
	 * body at x 3 and target x 5 gives an x velocity of 2*(5-3) = 4.
	 */
	public float followActor = 0;
	/**
	 * Read only by update; setFixedX does not set it.
	 */
	public boolean fixedX = false;
	
	public NeNucleus()
	{	
	}


	public void setFixedX(Body mainObject)
	{
		// body is passed on without a null check, so it must already exist when this is called.
		MaPhys.joinByPrysmatic(mainObject, body);
	}

	public void followTo(float x, float y, float angle)
	{
		// The angle argument is not used, and the body's rotation is left alone.
		if (body!=null) body.setLinearVelocity(followActor*(x-body.getPosition().x), followActor*(y-body.getPosition().y));

	}	


	public void update(NeActor actor)
	{
		if (fixedX)
		{
			// Only x and spin are zeroed, so the body still moves vertically under gravity or
			// jumps.
			setVelocityX(0);
			setVelocityAngular(0);
		}
	}

	public void setData(NeElementType type, int index, Object ref)
	{
		if (body!=null) body.setUserData(new NeElementData(type, index, ref));
	}
	
	public boolean isMovingDownOrStanding()
	{
		if (body == null) return false;
		// The 0.1 margin lets a resting body with slight upward jitter still count as standing; a
		// missing body counts as not.
		if (body.getLinearVelocity().y <= 0.1f) return true; else return false;
	}

	public void setStatic()
	{
		if (body!=null) body.setType(BodyDef.BodyType.StaticBody);
	}

	public void setKinematic()
	{
		if (body!=null) body.setType(BodyDef.BodyType.KinematicBody);
	}

	public void setDisabled()
	{
		if (body!=null) body.setActive(false);
	}

	public void setEnabled()
	{
		if (body!=null) body.setActive(true);
	}

	public void setDynamic()
	{
		if (body!=null) body.setType(BodyDef.BodyType.DynamicBody);
	}

	public boolean isDynamic()
	{
		if (body!=null)
		{
			if(body.getType() == BodyDef.BodyType.DynamicBody ) return true;
			else  return false;
		}
		else return false;
	}
	
	public boolean isStatic()
	{
		if (body!=null)
		{
			if(body.getType() == BodyDef.BodyType.StaticBody ) return true;
			else  return false;
		}
		else return false;
	}
	
	public boolean isActive()
	{
		if (body!=null) return body.isActive(); else return false;
	}

	public void setVelocityAngular(float velocity)
	{
		if (body!=null) body.setAngularVelocity(velocity);
	}

	public void setVelocityX(float velocity)
	{
		// Keeps the current vertical velocity so falling or jumping is not interrupted.
		if (body!=null) body.setLinearVelocity(velocity, body.getLinearVelocity().y);
	}

	public void setVelocityY(float velocity)
	{
		if (body!=null) body.setLinearVelocity(body.getLinearVelocity().x, velocity);
	}


	public void setGravity(float velocity)
	{
		// The value is a gravity scale multiplier, not a velocity: 1 is normal gravity and 0 makes
		// the body ignore gravity.
		if (body!=null) body.setGravityScale(velocity);
	}


}
