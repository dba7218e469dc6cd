/*
 * Assigns the stored TextureRegion to the region field of a MaImage actor and leaves actors of
 * other types unchanged. act returns true on every call, so the action completes after the first
 * one.
 */
package ixbevik.lib;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;

public class ActionSwapRegion extends Action {

	private TextureRegion region;
	private boolean removed;

	public ActionSwapRegion() {
		super();
		removed = false;
	}

	public void setRegion(TextureRegion type) {
		region = type;
	}

	public void reset() {
		super.reset();
		removed = false;
	}

	public static ActionSwapRegion theAction(TextureRegion image) {
		ActionSwapRegion action = new ActionSwapRegion();
		action.setRegion(image);
		return action;
	}

	public boolean act(float delta) {
		if (!removed) {
			if (actor instanceof MaImage) {
				((MaImage)actor).region = region;
			}
			
			return true;
		}
		
		return false;
	}
}
