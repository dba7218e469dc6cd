/*
 * Turns per-frame touch polling into one pending gesture: touch must run each frame with the
 * shared Msi state, and get returns that gesture once and resets it to None. A press is stored in
 * stage coordinates; while held, a mostly straight vertical or horizontal move between the min and
 * max swipe distances records a swipe and stops tracking, and a release within settingTapArea of
 * the start records a tap.
 */
package ixbevik.lib.simple;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

/**
 * Class that provides information about finger gestures on screen
 * like swipe/tap
 *
 */
public class MaGestures {
	
	/**
	 * An x at or below -10000 means no touch is being tracked.
	 */
	private Vector2 touchStart = new Vector2(Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY);
	private Vector2 touchCurrent = new Vector2(); // just to re-use
	private MaGestureType gesture = MaGestureType.None;
	
	// frame when touching started
	long touchframe = 0;
	
	public float settingTapArea = 50;
	public float settingSwipeAreaMin = 50;
	public float settingSwipeAreaMax = 350;
	
	boolean firstTap = true;
	
	
	/**
	 * retrieves last performed gesture and clears it
	 * @return last gesture
	 */
	public MaGestureType get(){
		MaGestureType ret = gesture;
		gesture = MaGestureType.None;
		return ret;
	}
	
	public void touch(Msi msi){
		
		// check if finger started touching screen
		if (Gdx.input.justTouched()){
			touchframe = msi.frame;
		}
		
		if (Gdx.input.justTouched()){
			touchStart.set(Gdx.input.getX(),Gdx.input.getY());
			msi.stage.screenToStageCoordinates(touchStart);
		} else if (!Gdx.input.isTouched() && touchStart.x>-10000){
			// The first release reaching this branch never counts as a tap; it only clears
			// firstTap.
			if (msi.touch.dst(touchStart)<settingTapArea && !firstTap){
				gesture = MaGestureType.Tap;
			} else {
				firstTap = false;
			}
			touchStart.x=-10000;
		} else if (Gdx.input.isTouched() && touchStart.x>-10000){
			touchCurrent.set(Gdx.input.getX(),Gdx.input.getY());
			msi.stage.screenToStageCoordinates(touchCurrent);
			float dx = Math.abs(touchStart.x - touchCurrent.x);
			float dy = Math.abs(touchStart.y - touchCurrent.y);
			if (dx<settingSwipeAreaMin && dy>settingSwipeAreaMin && dy<settingSwipeAreaMax){
				if (touchStart.y<touchCurrent.y)
					gesture = MaGestureType.SwipeUp;
				else
					gesture = MaGestureType.SwipeDown;
				msi.wasTouched = false;
				touchStart.x=Float.NEGATIVE_INFINITY;
			} else if (dy<settingSwipeAreaMin && dx>settingSwipeAreaMin && dx<settingSwipeAreaMax){
				if (touchStart.x<touchCurrent.x)
					gesture = MaGestureType.SwipeRight;
				else
					gesture = MaGestureType.SwipeLeft;
				msi.wasTouched = false;
				touchStart.x=Float.NEGATIVE_INFINITY;						
			}
		}
	}
}
