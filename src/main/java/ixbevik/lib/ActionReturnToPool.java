/*
 * Recycles a MaImage: the image is taken off its parent, its actions are cleared, it is reset and
 * then freed into the stored pool. act runs these steps on any call and returns true, so the
 * action completes after one call.
 */
package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;

public class ActionReturnToPool extends Action {

	private boolean removed;
	private MaImage im;
	private Pool pool;

	public ActionReturnToPool() {
		super();
		removed = false;
	}

	public void setImage(MaImage type) {
		im = type;
	}

	public void setPoolPool(Pool things) {
		pool = things;
	}

	@Override
	public void reset() {
		super.reset();
		removed = false;
	}

	public static ActionReturnToPool theAction(Pool pool, MaImage image) {
		ActionReturnToPool action = new ActionReturnToPool();
		action.setImage(image);
		action.setPoolPool(pool);
		return action;
	}

	@Override
	public boolean act(float delta) {
			im.remove();
			im.clearActions();
			im.reset();

			removed = true;

			pool.free(im);

			return true;
	}
}
