/*
 * One-shot action that, when its actor is an Animage, pushes the named animation with the stored
 * loop setting onto the actor's animated object and may also set that object's alpha. Every act
 * call returns true, so the action finishes at once.
 */
package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Action;

import ixbevik.lib.simple.Animage;

public class ActionSwapAnimation extends Action {

	private String animation;
	private boolean removed;
	private boolean loop;
	private float alpha;

	public ActionSwapAnimation() {
		super();
		removed = false;
	}

	public void setAnimation(String s) {
		animation = s;

	}

	public void reset() {
		super.reset();
		removed = false;
	}

	public void setLoop(boolean value) {
		loop = value;
	}

	public static ActionSwapAnimation theAction(String animation, boolean loop) {
		ActionSwapAnimation action = new ActionSwapAnimation();
		action.setAnimation(animation);
		action.setLoop(loop);
		return action;
	}

	public boolean act(float delta) {
		if (!removed) {

			removed = true;
			if (actor instanceof Animage) {
				((Animage)actor).animated.pushAnimation(animation, false, loop);
				// A stored alpha of 0 means the alpha is left unchanged, and the two-argument
				// MaActions.swapAnimation stores exactly 0.
				if (alpha != 0) {
					((Animage) actor).animated.alpha = alpha;
				}
			}

			return true;
		}

		return true;
	}

	public void setAlpha(float a) {
		alpha = a;
	}
}
