/*
 * One-shot scene2d action that, on its first act call, takes its actor out of its current parent
 * and adds it to the stored group, then returns true; later calls return false until reset clears
 * the flag, so a pooled instance can run again.
 */
package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ActionAddToGroup extends Action {

	private Group group;
	private boolean removed;

	public ActionAddToGroup() {
		super();
		removed = false;
	}

	public void setGroup(Group things) {
		group = things;
	}

	@Override
	public void reset() {
		super.reset();
		removed = false;
	}

	public static ActionAddToGroup theAction(Group things) {
		ActionAddToGroup action = new ActionAddToGroup();
		action.setGroup(things);
		return action;
	}

	public boolean act(float delta) {
		if (!removed) {

			removed = true;
			actor.remove();
			group.addActor(actor);

			return true;
		}

		return false;
	}
}
