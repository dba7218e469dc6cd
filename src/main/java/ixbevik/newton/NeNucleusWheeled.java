/*
 * Extends the nucleus with a second body, wheel, driven through the revolute joint motor, and
 * mirrors every type, activity, velocity and gravity change onto the wheel after applying it to
 * the main body. followTo pulls the wheel toward the same target point. When the wheel is static
 * it is instead snapped onto the main body, since a static body does not move by velocity. setData
 * tags the wheel with a legs variant of the element type so it can be told apart from the main
 * body.
 */
package ixbevik.newton;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaPhys;

public class NeNucleusWheeled extends NeNucleus
{
	Vector2 normal;
	public RevoluteJoint motor;
	public Body wheel;

	public boolean leftTouching = false;
	public boolean rightTouching = false;
	public int leftTouching1 = 0;
	public int rightTouching1 = 0;
	public int leftTouching2 = 0;
	public int rightTouching2 = 0;
	public int leftTouching3 = 0;
	public int rightTouching3 = 0;
	
	Array<Fixture> sensors = new Array<Fixture>();
	Array<Integer> sensorsdata = new Array<Integer>();	

	public Fixture left1;
	public Fixture left2;
	public Fixture left3;

	public Fixture right1;
	public Fixture right2;
	public Fixture right3;

	public NeNucleusWheeled()
	{	
	}
	
	public void followTo(float x, float y, float angle)
	{
		super.followTo(x, y, angle);
		if (wheel!=null) 
		{
			wheel.setLinearVelocity(followActor*(x-wheel.getPosition().x), followActor*(y-wheel.getPosition().y));
			// A static wheel ignores velocity, so it is moved with setTransform to the main body's
			// position and angle; this reads body, so body must be set while a static wheel
			// exists.
			if (wheel.getType() == BodyDef.BodyType.StaticBody) wheel.setTransform(body.getPosition().x, body.getPosition().y, body.getAngle());
		}
	}

	
	public void disableWheelForGood()
	{
		disableWheel();
		// Unlike disableWheel this removes the joint from the world, so motor afterwards refers to
		// a destroyed joint and must not be used again.
		MaPhys.world.destroyJoint(motor);
	}
	public void disableWheel()
	{
		if (wheel!=null) 
		{
			// An inactive body takes no part in the simulation or collisions until reactivated.
			wheel.setActive(false);
		}
		if (motor!=null) 
		{
			// Turning the motor off stops the joint from driving the wheel while leaving the joint
			// itself in place.
			motor.enableMotor(false);
		}
		
	}


	public void setData(NeElementType type, int index, Object ref)
	{
		super.setData(type, index, ref);
		if (wheel!=null)
		{
			// Character maps to CharacterLegs, Monster to MonsterLegs, and any other type to Legs;
			// index and ref are the same as on the main body.
			NeElementType atype = NeElementType.Legs;
			if (type == NeElementType.Character) atype = NeElementType.CharacterLegs;
			else if (type == NeElementType.Monster) atype = NeElementType.MonsterLegs;
			wheel.setUserData(new NeElementData(atype, index, ref));
		}
	}

	public void setStatic()
	{
		super.setStatic();
		if (wheel!=null) wheel.setType(BodyDef.BodyType.StaticBody);
	}

	public void setKinematic()
	{
		super.setKinematic();
		if (wheel!=null) wheel.setType(BodyDef.BodyType.KinematicBody);
	}

	public void setDynamic()
	{
		super.setDynamic();
		if (wheel!=null) wheel.setType(BodyDef.BodyType.DynamicBody);
	}

	public void setDisabled()
	{
		super.setDisabled();
		if (wheel!=null) wheel.setActive(false);
	}

	public void setEnabled()
	{
		super.setEnabled();
		if (wheel!=null) wheel.setActive(true);
	}

	public void setVelocityAngular(float velocity)
	{
		super.setVelocityAngular(velocity);
		// Both bodies get the same spin, so a fixed nucleus stops the wheel turning too.
		if (wheel!=null) wheel.setAngularVelocity(velocity);
	}

	public void setVelocityX(float velocity)
	{
		super.setVelocityX(velocity);

		// The wheel keeps its own vertical velocity rather than copying the main body's.
		if (wheel!=null) wheel.setLinearVelocity(velocity, wheel.getLinearVelocity().y);
	}

	public void setVelocityY(float velocity)
	{
		super.setVelocityY(velocity);
		if (wheel!=null) wheel.setLinearVelocity(wheel.getLinearVelocity().x, velocity);
	}

	public void setGravity(float velocity)
	{
		super.setGravity(velocity);
		if (wheel!=null) wheel.setGravityScale(velocity);
	}
}
