/*
 * Static factories that build and configure the library's actions. Each factory goes through
 * action(), which takes an instance from the libGDX pool for its class and attaches that pool.
 * Scene2d can then free the action back into that pool once it is removed from its actor, and the
 * reset overrides in the action classes re-arm their one-shot flags. A field that a factory does
 * not set may keep the value from the instance's earlier use unless that class's reset clears it.
 */
package ixbevik.lib;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class MaActions {

	/**
	 * Pools.get hands back one shared pool per class and creates it on first use. setPool lets the
	 * action return itself to that pool when it leaves its actor.
	 */
	public static <T extends Action> T action(Class<T> type) {
		Pool <T> pool = Pools.get(type);
		T action = pool.obtain();
		action.setPool(pool);
		return action;
	}

	public static ActionChangeImageType changeType(MaImage im, int type) {
		ActionChangeImageType action = action(ActionChangeImageType.class);
		action.setImage(im);
		action.setType(type);
		return action;
	}
	
	/**
	 * The moveFromTo overloads produce a plain ActionMoveFromTo. The WithBody variants use
	 * ActionMoveWithBody, which also calls physPredate on MaPhysImage actors at each step.
	 */
	public static ActionMoveFromTo moveFromTo(float ix, float iy, float fx, float fy, float duration, Interpolation interpolation) {
		ActionMoveFromTo action = action(ActionMoveFromTo.class);
		action.setPosition(fx, fy);
		action.setStartPosition(ix, iy);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		
		return action;
	}

	public static ActionBodyActive setBodyActive(boolean value, MaPhysImage im) {
		ActionBodyActive action = action(ActionBodyActive.class);
		action.setFlag(value);
		action.setImage(im);
		return action;
	}

	public static ActionSwapRegion swapRegion(TextureRegion region) {
		ActionSwapRegion action = action(ActionSwapRegion.class);
		action.setRegion(region);
		return action;
	}

	public static ActionSwapAnimation swapAnimation(String animation, boolean loop) {

		ActionSwapAnimation action = action(ActionSwapAnimation.class);
		action.setAnimation(animation);
		action.setLoop(loop);
		// Alpha is set explicitly because a recycled instance could still hold the alpha of an
		// earlier call, and 0 tells ActionSwapAnimation to leave the alpha alone.
		action.setAlpha(0);
		return action;
	}

	public static ActionSwapAnimation swapAnimation(String animation, boolean loop, float alpha) {

		ActionSwapAnimation action = action(ActionSwapAnimation.class);
		action.setAnimation(animation);
		action.setLoop(loop);
		action.setAlpha(alpha);
		return action;
	}

	public static ActionMoveFromTo moveFromTo(float ix, float iy, float fx, float fy, float duration) {
		ActionMoveFromTo action = action(ActionMoveFromTo.class);
		action.setPosition(fx, fy);
		action.setStartPosition(ix, iy);
		action.setDuration(duration);
		return action;
	}

	public static ActionMoveFromTo moveFromToWithBody(float ix, float iy, float fx, float fy, float duration) {
		ActionMoveWithBody action = action(ActionMoveWithBody.class);
		action.setPosition(fx, fy);
		action.setStartPosition(ix, iy);
		action.setDuration(duration);
		return action;
	}

	/**
	 * No start position is given here. ActionMoveWithBody.begin falls back to the actor's current
	 * position when startX still holds its unset marker.
	 */
	public static ActionMoveFromTo moveToWithBody(float f, float g, float duration) {
		ActionMoveWithBody action = action(ActionMoveWithBody.class);
		action.setPosition(f, g);
		action.setDuration(duration);
		return action;
	}

	public static ActionMoveFromTo moveFromToWithBody(float ix, float iy, float fx, float fy, float duration, Interpolation i) {
		ActionMoveWithBody action = action(ActionMoveWithBody.class);
		action.setPosition(fx, fy);
		action.setStartPosition(ix, iy);
		action.setDuration(duration);
		action.setInterpolation(i);
		return action;
	}

	public static ActionMoveFromTo moveToWithBody(float f, float g, float duration, Interpolation i) {
		ActionMoveWithBody action = action(ActionMoveWithBody.class);
		action.setPosition(f, g);
		action.setDuration(duration);
		action.setInterpolation(i);
		return action;
	}

	public static ActionUpdateBody updateBody() {
		return action(ActionUpdateBody.class);
	}

	public static ActionAddToGroup addToGroup(Group things) {

		ActionAddToGroup action = action(ActionAddToGroup.class);
		action.setGroup(things);

		return action;
	}

	public static ActionRemoveBody removeBody(MaPhysImage im) {

		ActionRemoveBody action = action(ActionRemoveBody.class);
		action.setImage(im);
		return action;
	}

	/**
	 * The returned action frees the image into the given pool, while the action itself goes back
	 * to its own class pool obtained in action().
	 */
	public static ActionReturnToPool returnToPool(Pool<MaImage> pool, MaImage image) {

		ActionReturnToPool action = action(ActionReturnToPool.class);
		action.setImage(image);
		action.setPoolPool(pool);
		return action;
	}

	public static ActionPlaySound playSound(String soundName, float volume) {
		ActionPlaySound action = action(ActionPlaySound.class);
		action.setSound(soundName);
		action.setVolume(volume);
		return action;
	}
}
