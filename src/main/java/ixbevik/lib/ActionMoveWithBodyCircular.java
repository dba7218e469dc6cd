/*
 * Circular or elliptical move built on ActionMoveCircular: after each step of the parent's update,
 * a MaPhysImage actor gets physPredate called with MaPhys.multiplier. The static factories create
 * instances with new rather than taking them from a pool.
 */
package ixbevik.lib;

import com.badlogic.gdx.math.Interpolation;

public class ActionMoveWithBodyCircular extends ActionMoveCircular {

	protected void update(float percent) {
		super.update(percent);

		if (actor instanceof MaPhysImage) {
			// The call is made only while the actor's body is still listed in MaPhys.bodies, so an
			// image whose body was removed keeps moving without it.
			if (MaPhys.bodies.contains(((MaPhysImage)actor).body)) {
				((MaPhysImage)actor).physPredate(MaPhys.multiplier);
			}
		}

	}

	/**
	 * The circle overloads pass r as both radii, and the overloads without an Interpolation use
	 * linear.
	 */
	public static ActionMoveWithBodyCircular actionCircle(float x, float y, float r, float d, boolean rotate, float duration) {
		return actionEllipse(x, y, r, r, d, rotate, duration, Interpolation.linear);
	}

	public static ActionMoveWithBodyCircular actionCircle(float x, float y, float r, float d, boolean rotate, float duration, Interpolation inter) {
		return actionEllipse(x, y, r, r, d, rotate, duration, inter);
	}

	public static ActionMoveWithBodyCircular actionEllipse(float x, float y, float rx, float ry, float d, boolean rotate, float duration) {
		return actionEllipse(x, y, rx, ry, d, rotate, duration, Interpolation.linear);
	}

	public static ActionMoveWithBodyCircular actionEllipse(float x, float y, float rx, float ry, float d, boolean rotate, float duration, Interpolation inter) {
		ActionMoveWithBodyCircular action = new ActionMoveWithBodyCircular();
		action.setR(rx, ry);
		action.setDuration(duration);
		action.setPosition(x, y);
		action.angleSet = false;
		action.setDirection(d);
		action.setRotate(rotate);
		action.setInterpolation(inter);

		return action;
	}
}
