package ixbevik.lib;

public class ActionMoveWithBody extends ActionMoveFromTo {

	public ActionMoveWithBody() {
		super();
	}


	protected void begin() {
		// start position not set yet, so start from the actor's current position
		if (startX == 2.1474836E09F) {
			setStartPosition(actor.getX(), actor.getY());
		}
	}

	/**
	 * After each move step, calls physPredate so the body follows, but only while MaPhys.bodies
	 * still holds that body.
	 */
	@Override
	protected void update(float percent) {
		super.update(percent);
		if (actor instanceof MaPhysImage) {
			if (MaPhys.bodies.contains(((MaPhysImage)actor).body)) {
				((MaPhysImage)actor).physPredate(MaPhys.multiplier);
			}
		}
	}
}
