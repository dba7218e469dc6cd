/*
 * Slides the actor in a straight line to the end position over the duration. A start still at the
 * Integer.MAX_VALUE marker is taken from the actor in begin, and reset restores the marker so a
 * reused action reads its start again.
 */
package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Moves the actor from a start to an end position. A start of Integer.MAX_VALUE means not set.
 */
public class ActionMoveFromTo extends TemporalAction {
	public float startX = Integer.MAX_VALUE, startY = Integer.MAX_VALUE;
	public float endX, endY;

	public ActionMoveFromTo() {
		super();
	}

	public void setStartPosition(float x, float y) {
		startX = x;
		startY = y;
	}

	public void setPosition(float x, float y) {
		endX = x;
		endY = y;
	}

	@Override
	protected void begin() {
		if (startX == Integer.MAX_VALUE) startX = actor.getX();
		if (startY == Integer.MAX_VALUE) startY = actor.getY();
	}

	@Override
	protected void update(float percent) {
		// Linear blend: from x 10 to 50 at percent 0.25 gives 10 + 40 * 0.25 = 20.
		actor.setPosition(startX + (endX - startX) * percent, startY + (endY - startY) * percent);
	}

	@Override
	public void reset() {
		super.reset();
		startX = Integer.MAX_VALUE;
		startY = Integer.MAX_VALUE;
	}
}
