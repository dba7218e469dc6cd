package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

import ixbevik.newton.NeActor;

/**
 * MoveToAction that carries a newton actor's nucleus body along after each step.
 */
public class ActionMoveWithNucleus extends MoveToAction {

	public ActionMoveWithNucleus() {
		super();
	}

	@Override
	protected void update(float percent) {
		super.update(percent);
		if (actor instanceof NeActor) {
			((NeActor) actor).updateNucleus();
		}
	}
}
