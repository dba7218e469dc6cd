package ixbevik.lib;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * Image with a physics body. The body sits at the image centre, in units of MaPhys.multiplier.
 */
public class MaPhysImage extends MaImage {
	public Body body = null;

	/** Actor to body: moves the body to the image centre and rotation. */
	public void physPredate(float tempo) {
		if (body == null) return;
		body.setTransform((getX() + getWidth() / 2) / tempo, (getY() + getHeight() / 2) / tempo, (float) Math.toRadians(getRotation()));
	}

	/** Body to actor: centres the image on the body and takes its angle. */
	public void physUpdate(float tempo) {
		if (body == null) return;
		Vector2 v = body.getPosition();
		setX(v.x * tempo - getWidth() / 2);
		setY(v.y * tempo - getHeight() / 2);
		setRotation((float) Math.toDegrees(body.getAngle()));
	}
}
