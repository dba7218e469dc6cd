package ixbevik.lib.simple;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import ixbevik.lib.MaText;

/**
 * Enum of commonly used actions
 *
 */
public enum MaAnims {
	None,
	AlphaPulse, Blink, FadeIn, FadeOut, Finish,
	PopUp,PopOut,PopUpToNormal, PopOutToNormal,ExtremePop, Pop, Shake,JumpAndShake,
	ScaleOut, SwipeLeft,SwipeRight,
	ScalePulse,ScalePulseAndRotate,ScalePulseHide, SwipeReturn, Spark,
	FlashText;

	/**
	 * a way to speed all animations beeing created from now on
	 */
	public static float speed = 1;
	/**
	 * Only one previous value is kept, so after two nested speed calls restore returns the middle
	 * value.
	 */
	private static float oldspeed = 1;
	
	/**
	 * Durations are divided by speed when actions are built, so running actions keep their timing.
	 * For example, speed 2 turns 16 into 8.
	 */
	public static void speed(float speed){
		oldspeed = MaAnims.speed;
		MaAnims.speed = speed;
	}
	
	public static void restore(){
		MaAnims.speed = oldspeed;
	}
	
	/**
	 * applies action, depending on params 
	 * -1 remove after finish
	 *  0 forever 
	 *  n repeat n times
	 * @param target actor to animate
	 * @param repeats repeat mode
	 * @param delay delay before the action starts
	 * @param action action to apply
	 */
	public static void applyAction(Actor target, int repeats, int delay, Action action){
		// repeats 1, and any value below -1, apply the action once.
		if (target==null) return;
		
		if (delay==0){
			if ( repeats==0 ){
				target.addAction(Actions.forever(action));
			} else {
				if (repeats>1){
					target.addAction(Actions.repeat(repeats, action));
				} else {
					if (repeats==-1){
						target.addAction(Actions.sequence(action,Actions.removeActor()));
					} else {
						target.addAction(action);
					}
				}
			}
		} else {
			if ( repeats==0 ){
				// With a delay, the delay runs only once, before the repeating part, not in every
				// repetition.
				target.addAction(Actions.sequence(Actions.delay(delay),Actions.forever(action)));
			} else {
				if (repeats>1){
					target.addAction(Actions.sequence(Actions.delay(delay),Actions.repeat(repeats, action)));
				} else {
					if (repeats==-1){
						target.addAction(Actions.sequence(Actions.delay(delay), action, Actions.removeActor()));
					} else {
						target.addAction(Actions.sequence(Actions.delay(delay), action));
					}
				}
			}
		}
	}
	
	/** 
	 * runs the correct animation for the given type on given object
	 * @param i animation type
	 * @param target actor to animate
	 * @param delay delay before the animation starts
	 * @param repeats repeat mode
	 */
	public static void anim(MaAnims i, Actor target, int delay, int repeats){
		if (target==null) return;
		
		// Most cases add several actions (alpha, scale, move) that run side by side, and each is
		// wrapped by applyAction on its own. With -1, each one ends in its own removeActor step.
		switch(i){
			case None: break;
			case Pop: 
				applyAction(target, repeats, delay, Actions.sequence(Actions.alpha(0.9f, 16/speed),Actions.alpha(1, 16/speed))); 
				// Pop ends at scale 0.95, not 1. The ToNormal variants add a third step back to 1.
				applyAction(target, repeats,delay, Actions.sequence(Actions.scaleTo(1.15f,1.05f, 16/speed),Actions.scaleTo(0.95f,0.95f,16/speed))); 
				break;
			case ExtremePop: 
				applyAction(target, repeats, delay, Actions.sequence(Actions.alpha(0.9f, 16/speed),Actions.alpha(1, 16/speed))); 
				applyAction(target, repeats,delay, Actions.sequence(Actions.scaleTo(1.65f,1.65f, 16/speed),Actions.scaleTo(0.95f,0.95f,16/speed))); 
				break;
			case PopOut: 
				applyAction(target, repeats, delay, Actions.sequence(Actions.alpha(0.9f, 16/speed),Actions.alpha(0.0f, 16/speed))); 
				applyAction(target, repeats,delay, Actions.sequence(Actions.scaleTo(0.95f,0.95f, 16/speed),Actions.scaleTo(1.15f,1.15f,16/speed))); 
				// moveTo targets use the position read now, so the actor returns to where it stood
				// when anim was called. A call made during another move treats that midpoint as
				// home.
				applyAction(target, repeats,delay, Actions.sequence(Actions.moveTo(target.getX(), target.getY()-5, 16/speed), Actions.moveTo(target.getX(), target.getY(), 16/speed))); 
				break;
			case PopUp: 
				applyAction(target, repeats, delay, Actions.sequence(Actions.alpha(0.9f, 16/speed),Actions.alpha(1, 16/speed))); 
				applyAction(target, repeats,delay, Actions.sequence(Actions.scaleTo(1.15f,1.05f, 16/speed),Actions.scaleTo(0.95f,0.95f,16/speed))); 
				applyAction(target, repeats,delay, Actions.sequence(Actions.moveTo(target.getX(), target.getY()+10, 16/speed), Actions.moveTo(target.getX(), target.getY(), 16/speed))); 
				break;
			case PopOutToNormal: 
				applyAction(target, repeats, delay, Actions.sequence(Actions.alpha(0.9f, 16/speed),Actions.alpha(0.0f, 16/speed))); 
				applyAction(target, repeats,delay, Actions.sequence(Actions.scaleTo(0.95f,0.95f, 16/speed),Actions.scaleTo(1.15f,1.15f,16/speed),Actions.scaleTo(1f,1f, 16/speed))); 
				applyAction(target, repeats,delay, Actions.sequence(Actions.moveTo(target.getX(), target.getY()-5, 16/speed), Actions.moveTo(target.getX(), target.getY(), 16/speed))); 
				break;
			case PopUpToNormal: 
				applyAction(target, repeats, delay, Actions.sequence(Actions.alpha(0.9f, 16/speed),Actions.alpha(1, 16/speed))); 
				applyAction(target, repeats,delay, Actions.sequence(Actions.scaleTo(1.15f,1.05f, 16/speed),Actions.scaleTo(0.95f,0.95f,16/speed),Actions.scaleTo(1f,1f, 16/speed))); 
				applyAction(target, repeats,delay, Actions.sequence(Actions.moveTo(target.getX(), target.getY()+10, 16/speed), Actions.moveTo(target.getX(), target.getY(), 16/speed))); 
				break;
			case ScalePulse: 
				applyAction(target, repeats, delay, Actions.sequence(Actions.alpha(0.9f, 16/speed),Actions.alpha(1, 16/speed))); 
				applyAction(target, repeats,delay, Actions.sequence(Actions.scaleTo(1.05f,1.05f, 16/speed),Actions.scaleTo(0.95f,0.95f,16/speed))); 
				break;
			case ScalePulseAndRotate: 
				applyAction(target, repeats, delay, Actions.sequence(Actions.alpha(0.9f, 16/speed),Actions.alpha(1, 16/speed))); 
				applyAction(target, repeats,delay, Actions.sequence(Actions.scaleTo(1.05f,1.05f, 16/speed),Actions.scaleTo(0.95f,0.95f,16/speed))); 
				// rotateBy adds to the current rotation, so each repeat keeps turning the actor
				// further.
				applyAction(target, repeats,delay, Actions.rotateBy(360, 80/speed)); 
				break;
			case ScalePulseHide: 
				applyAction(target, repeats, delay, Actions.sequence(Actions.alpha(0.9f, 16/speed),Actions.alpha(1, 16/speed), Actions.alpha(0, 16/speed))); 
				applyAction(target, repeats,delay, Actions.sequence(Actions.scaleTo(1.05f,1.05f, 16/speed),Actions.scaleTo(0.95f,0.95f,16/speed))); 
				break;
			case ScaleOut: 
				applyAction(target, repeats,delay, Actions.sequence(Actions.alpha(0.9f, 16/speed),Actions.alpha(0.0f, 16/speed))); 
				applyAction(target, repeats,delay, Actions.sequence(Actions.scaleTo(0.95f,0.95f, 16/speed),Actions.scaleTo(1.25f,1.25f,16/speed))); 
				break;
			case Shake: 
				applyAction(target, repeats,delay, Actions.sequence(Actions.rotateTo(+10, 8/speed),Actions.rotateTo(0, 8/speed),Actions.rotateTo(-10, 8/speed),Actions.rotateTo(0, 8/speed),Actions.rotateTo(+10, 8/speed),Actions.rotateTo(0, 8/speed))); 
				break; 
			case JumpAndShake: 
				applyAction(target, repeats,delay, Actions.sequence(Actions.rotateTo(+3, 8/speed),Actions.rotateTo(0, 8/speed),Actions.rotateTo(-3, 8/speed),Actions.rotateTo(0, 8/speed),Actions.rotateTo(+3, 8/speed),Actions.rotateTo(0, 8/speed))); 
				applyAction(target, repeats,delay, Actions.sequence(Actions.moveTo(target.getX(), target.getY()+10, 8/speed),Actions.moveTo(target.getX(), target.getY()-10, 8/speed),Actions.moveTo(target.getX(), target.getY()+8, 8/speed),Actions.moveTo(target.getX(), target.getY()-5, 8/speed),Actions.moveTo(target.getX(), target.getY()+3, 8/speed), Actions.moveTo(target.getX(), target.getY(), 8/speed))); 
				break; 
			case SwipeLeft: 
				applyAction(target, repeats,delay, Actions.sequence(Actions.moveTo(target.getX()-100, target.getY() , 32/speed))); 
				break; 
			case SwipeRight: 
				applyAction(target, repeats,delay, Actions.sequence(Actions.moveTo(target.getX()+100, target.getY() , 32/speed))); 
				break; 
			case SwipeReturn: 
				applyAction(target, repeats,delay, Actions.sequence(Actions.moveTo(target.getX(), target.getY() , 32/speed))); 
				break; 
			case AlphaPulse: 
				// Reads alpha at call time and pulses between it and 60% of it. For example, alpha
				// 0.5 gives a pulse from 0.5 to 0.3.
				applyAction(target, repeats,delay, Actions.sequence(Actions.alpha(target.getColor().a * 1, 32/speed),Actions.alpha(target.getColor().a * 0.6f, 32/speed))); 
				break; 
			case Blink: 
				applyAction(target, repeats,delay, Actions.sequence(Actions.alpha(1, 32/speed),Actions.alpha(0, 32/speed))); 
				break; 
			case FadeIn: 
				applyAction(target, repeats,delay, Actions.sequence(Actions.alpha(1, 32/speed)));
				break; 
			case Spark: 
				applyAction(target, repeats,delay, Actions.sequence(Actions.alpha(0.4f, 32/speed),Actions.alpha(1, 16/speed),Actions.alpha(0, 16/speed))); 
				applyAction(target, repeats,delay, Actions.sequence(Actions.scaleTo(1.05f,1.05f, 16/speed),Actions.scaleTo(0.95f,0.95f,16/speed))); 
				applyAction(target, repeats,delay, Actions.sequence(Actions.rotateBy(45, 16/speed)));
				break; 
			case FadeOut: 
				applyAction(target, repeats,delay, Actions.sequence(Actions.alpha(0, 32/speed)));
				break; 
			case FlashText:
				// Clears the label's own actions so a new flash restarts instead of stacking. At
				// speed 1 the label shows for 16+300+16 and then hides.
				if (target instanceof MaText){
					((MaText)target).label.clearActions();
					applyAction(((MaText)target).label,repeats,delay, Actions.sequence(Actions.alpha(1, 16/speed),Actions.delay(300/speed),Actions.alpha(0,16/speed)));
				}
				applyAction(target, repeats,delay, Actions.sequence(Actions.alpha(1, 16/speed)));
				break; 
			case Finish: 
				if (target==null) return;
				// One very large delta completes every action whose total duration is shorter than
				// it. Forever actions keep running.
				target.act(10009);
				break; 
		}
	}
	
	/** 
	 * runs the animation once on given object
	 * @param target actor to animate
	 */
	public void once(Actor target){
		anim(this, target, 0, 1);
	}

	/** 
	 * runs the animation once on given object
	 * @param target actor to animate
	 * @param delay delay before the animation starts
	 */
	public void once(Actor target, int delay){
		anim(this, target, delay, 1);
	}
	
	/** 
	 * runs animation and removes actor afterwards
	 * @param target actor to animate
	 */
	public void remove(Actor target){
		anim(this, target, 0, -1);
	}
	
	/** 
	 * runs animation and removes actor afterwards
	 * @param target actor to animate
	 * @param delay delay before the animation starts
	 */
	public void remove(Actor target, int delay){
		anim(this, target, delay, -1);
	}
	
	/** 
	 * runs the animation forever on given object
	 * @param target actor to animate
	 */
	public void forever(Actor target){
		anim(this, target, 0, 0);
	}
	/** 
	 * runs the animation forever on given object
	 * @param target actor to animate
	 * @param delay delay before the animation starts
	 */
	public void forever(Actor target, int delay){
		anim(this, target, delay, 0);
	}
	
	/** 
	 * runs the correct animation for the given type on given object
	 * @param target actor to animate
	 * @param delay delay before the animation starts
	 * @param forever setting animation to be on repeat forever
	 */
	public void delayed(Actor target, int delay, boolean forever){
		if (forever)
			anim(this, target, delay, 0);
		else
			anim(this, target, delay, 1);
	}
	
	/** 
	 * runs the correct animation for the given type on given object
	 * @param target actor to animate
	 * @param times times to repeat
	 */
	public void repeat(Actor target, int times){
		// times follows applyAction: 0 means forever and -1 removes the actor afterwards.
		anim(this, target, 0, times);
	}
	
	/** 
	 * runs the correct animation for the given type on given object
	 * @param repeats - the repeat mode -1 = remove after finish, 0 = forever, 1.. = times 
	 */
	public void anim(Actor target, int delay, int repeats){
		anim(this, target, delay, repeats);
	}

	/**
	 * Attaches action to the actor's last sequence action, if there is one, taking in consideration its delay 
	 * @param action to attach
	 * @param delay of an action to attach
	 * @param actor actor to check for action
	 */
	public static void tryAttaching(Action action, int delay, Actor actor) {
		
		if (actor==null) return;
		
		if (actor.getActions()==null || actor.getActions().size<=0){
			actor.addAction(Actions.sequence(Actions.delay(delay), action));
			return;
		}
		
		Action a = actor.getActions().get(actor.getActions().size-1);
		
		if (a instanceof SequenceAction){
			((SequenceAction)(a)).addAction(Actions.delay(delay));
			((SequenceAction)(a)).addAction(action);
		} else {
			actor.addAction(Actions.sequence(Actions.delay(delay), action));
		}
		
		
	}
	
}
