/*
 * One-shot action that plays the named sound through App.playSound at the stored volume on its
 * first act call. Every act call returns true, so the action finishes in the first frame it runs.
 */
package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Action;

import ixbevik.libese.App;

public class ActionPlaySound extends Action {


	private String soundToPlay;
	private boolean removed;
	private float volume;



	public ActionPlaySound() {
		super();
		removed = false;
	}

	public void setSound(String s) {
		soundToPlay = s;

	}

	public void reset() {
		super.reset();
		removed = false;
	}

	public void setVolume(float f) {
		volume = f;
	}

	public static ActionPlaySound theAction(String soundPath, float v) {
		ActionPlaySound action = new ActionPlaySound();
		action.setSound(soundPath);
		action.setVolume(v);
		return action;
	}

	public boolean act(float delta) {
		if (!removed) {
			removed = true;
			App.playSound(soundToPlay, volume);
			return true;


		}

		return true;
	}
}
