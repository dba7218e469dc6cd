/*
 * One-shot action that destroys the stored image's body through MaPhys.destroyBody and then nulls
 * the reference, so code that checks body for null, such as ActionBodyActive, treats it as gone.
 */
package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Action;

public class ActionRemoveBody extends Action {

	private boolean removed;
	private MaPhysImage im;

	public ActionRemoveBody() {
		super();
		removed = false;
	}

	public void setImage(MaPhysImage type) {
		im = type;
	}

	public void reset() {
		super.reset();
		removed = false;
	}

	public static ActionRemoveBody theAction(MaPhysImage image) {
		ActionRemoveBody action = new ActionRemoveBody();
		action.setImage(image);
		return action;
	}

	public boolean act(float delta) {
		if (!removed) {
			removed = true;

			MaPhys.destroyBody(im.body);
			im.body = null;

			return true;
		}

		return false;
	}
}
