/*
 * One-shot action that, on its first act call, sets whether the body of the stored MaPhysImage is
 * active. An image whose body is null is skipped, but the action still completes, and reset
 * re-arms it for pooled reuse.
 */
package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Action;

public class ActionBodyActive extends Action {

	private boolean removed;
	private MaPhysImage im;
	private boolean flag;

	public ActionBodyActive() {
		super();
		removed = false;
	}

	public void setImage(MaPhysImage type) {
		im = type;
	}

	public void setFlag(boolean f) {
		flag = f;
	}

	public void reset() {
		super.reset();
		removed = false;
	}

	public static ActionBodyActive theAction(MaPhysImage image, boolean f) {
		ActionBodyActive action = new ActionBodyActive();
		action.setImage(image);
		action.setFlag(f);
		return action;
	}

	public boolean act(float delta) {
		if (!removed) {
			removed = true;


			if (im.body != null) {
				im.body.setActive(flag);
			}

			return true;
		}

		return false;
	}
}
