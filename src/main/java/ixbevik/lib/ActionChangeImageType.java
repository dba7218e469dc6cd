/*
 * One-shot action that writes the stored int into the type field of the stored MaImage on its
 * first act call and returns true. Later calls do nothing and return false until reset clears the
 * flag.
 */
package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Action;

public class ActionChangeImageType extends Action {

	private boolean removed;
	private MaImage im;
	private int type;

	public ActionChangeImageType() {
		super();
		removed = false;
	}

	public void reset() {
		super.reset();
		removed = false;
	}

	public void setImage(MaImage type) {
		im = type;
	}
	public void setType(int t) {
		type = t;
	}

	public static ActionChangeImageType theAction(int type, MaImage image) {
		ActionChangeImageType action = new ActionChangeImageType();
		action.setImage(image);
		action.setType(type);
		return action;
	}

	public boolean act(float delta) {
		if (!removed) {
			removed = true;
			im.type = type;
			return true;
		}

		return false;
	}
}
