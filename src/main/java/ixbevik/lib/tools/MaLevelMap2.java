package ixbevik.lib.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import ixbevik.lib.MaScreen;
import ixbevik.libese.App;

/**
 * Horizontally scrolled level map. min and max are the x/y extents of the content inside group;
 * group is kept where the content covers the screen width.
 */
public class MaLevelMap2 {
	public Group group = null;
	public Vector2 min = new Vector2();
	public Vector2 max = new Vector2();
	float lastX = 0;
	Vector2 helper = new Vector2();

	/** 0 with the left end of the map shown, 1 with the right end. */
	public float getXPercentage() {
		if (group == null) return 0;
		float span = max.x - min.x - App.width;
		if (span <= 0) return 0;
		return Math.max(0, Math.min(1, (-min.x - group.getX()) / span));
	}

	private void setMapX(float x) {
		group.setX(Math.max(Math.min(x, -min.x), Math.min(-min.x, App.width - max.x)));
	}

	/** Scrolls the map so that the actor stands in the middle of the screen. */
	public void moveMapToCenter(Actor actor) {
		if (group == null) return;
		float cx = actor.getX() + actor.getWidth() / 2;
		if (actor.getParent() != group) cx -= group.getX();
		setMapX(App.width / 2f - cx);
	}

	/**
	 * Drags the map with the finger. A factor other than 0 drags a scroll bar instead: the map
	 * moves factor times the finger's way.
	 */
	public void touchMap(Vector2 touch, MaScreen screen, float factor) {
		if (group == null) return;
		if (Gdx.input.justTouched()) {
			lastX = touch.x;
		} else if (Gdx.input.isTouched()) {
			screen.stage.screenToStageCoordinates(helper.set(Gdx.input.getX(), Gdx.input.getY()));
			float dx = helper.x - lastX;
			lastX = helper.x;
			setMapX(group.getX() + (factor == 0 ? dx : factor * dx));
		}
	}
}
