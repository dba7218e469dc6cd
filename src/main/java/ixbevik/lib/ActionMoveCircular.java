package ixbevik.lib;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Moves the actor round an ellipse centred on (x, y). Over the duration the angle grows by
 * direction full turns (negative turns the other way). Without a start angle the actor's own
 * position gives it.
 */
public class ActionMoveCircular extends TemporalAction {
	protected float x, y, rx, ry;
	protected float direction = 1;
	protected boolean rotate = false;
	protected float startAngle = 0;
	public boolean angleSet = false;

	public ActionMoveCircular() {
		super();
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setR(float rx, float ry) {
		this.rx = rx;
		this.ry = ry;
	}

	public void setDirection(float d) {
		direction = d;
	}

	public void setRotate(boolean rotate) {
		this.rotate = rotate;
	}

	/** In radians. */
	public void setStartAngle(float angle) {
		startAngle = angle;
		angleSet = true;
	}

	@Override
	protected void begin() {
		if (!angleSet) {
			setStartAngle((float) Math.atan2(actor.getY() - y, actor.getX() - x));
		}
	}

	@Override
	protected void update(float percent) {
		float angle = startAngle + direction * percent * (float) Math.PI * 2f;
		actor.setPosition(x + rx * (float) Math.cos(angle), y + ry * (float) Math.sin(angle));
		if (rotate) actor.setRotation((float) Math.toDegrees(angle));
	}

	@Override
	public void reset() {
		super.reset();
		angleSet = false;
		direction = 1;
		rotate = false;
	}

	public static ActionMoveCircular actionCircle(float x, float y, float r, float d, boolean rotate, float duration) {
		ActionMoveCircular action = new ActionMoveCircular();
		action.setR(r, r);
		action.setDuration(duration);
		action.setPosition(x, y);
		action.setDirection(d);
		action.setRotate(rotate);
		action.setInterpolation(Interpolation.linear);
		return action;
	}
}
