/*
 * Timed action with an empty start that, on each step of its duration, calls physPredate with
 * MaPhys.multiplier on a MaPhysImage actor.
 */
package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class ActionUpdateBody extends TemporalAction {

	public ActionUpdateBody() {
		super();
	}

	protected void begin() {}

	@Override
	protected void update(float percent) {
		if (actor instanceof MaPhysImage) {
			((MaPhysImage)actor).physPredate(MaPhys.multiplier);
		}
	}
}
