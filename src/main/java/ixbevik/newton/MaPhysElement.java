/*
 * An actor whose x and y come from its attached Box2D body, scaled by MaPhys.multiplier. Without a
 * body, it falls back to the Actor's own stored coordinates.
 */
package ixbevik.newton;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ixbevik.lib.MaPhys;

public class MaPhysElement extends Actor {

	public Body body = null;

	@Override
	public float getX()
	{
		if (body==null) return super.getX();
		return body.getPosition().x * MaPhys.multiplier;
	}

	@Override
	public float getY()
	{
		if (body==null) return super.getY();
		return body.getPosition().y * MaPhys.multiplier;
	}

}
