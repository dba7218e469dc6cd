/*
 * Actor that, each frame, copies the position and rotation of the followed image's body onto its
 * own body. Once either body is null, it destroys its own body and drops the reference.
 */
package ixbevik.lib;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;

// remember to destroy body
public class MaBodyFollower extends Actor {

	public MaPhysImage follows;
	public Body body;

	@Override
	public void act(float delta) {
		if ((follows.body != null) & (body != null)) {
			body.setTransform(follows.body.getTransform().getPosition(), follows.body.getTransform().getRotation());
		} else {
			MaPhys.destroyBody(body);
			body = null;
		}
	}
}
