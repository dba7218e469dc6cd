/*
 * Turns a controller, the keyboard or on-screen touch buttons into per-key frame counters that
 * game code polls. addMapping fills parallel maps keyed by MaControllerKey. update must run once
 * per frame so the calculate methods can advance each button and axis counter, and the getters
 * then read those counters or the live axis value. Buttons and axes share one counter scheme: a
 * positive value counts frames held (1 means just pressed), 0 marks the frame of release, and a
 * negative value counts frames released, down to -1000.
 */
package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;

public class MaControllerMapping {

	/**
	 * Threshold for every dead-zone check: values strictly between -deadZone and deadZone count as
	 * centred, so at 0 no value is ever treated as centred.
	 */
	float deadZone;

	public Controller controller;
	int player;
	
	public MaControllerType type;
	
	float deadZoneAlways = 0.1f;
	
	public boolean keyboardBased = false;
	
	/**
	 * Button mappings: the code passed to Controller.getButton or to keyboard polling, a name that
	 * also serves as the on-screen element name, and the frame counter.
	 */
	HashMap<MaControllerKey,Integer> keys = new HashMap<MaControllerKey, Integer>();
	HashMap<MaControllerKey,String> keyNames = new HashMap<MaControllerKey, String>();
	HashMap<MaControllerKey,Integer> keyState = new HashMap<MaControllerKey, Integer>();
	
	/**
	 * Axis mappings: axis index, name, sign multiplier, and the flag that the getAxisClick methods
	 * use to allow one click per push.
	 */
	HashMap<MaControllerKey,Integer> axis = new HashMap<MaControllerKey, Integer>();
	HashMap<MaControllerKey,String> axisNames = new HashMap<MaControllerKey, String>();
	HashMap<MaControllerKey,Float> axisDirection = new HashMap<MaControllerKey, Float>();
	HashMap<MaControllerKey,Boolean> axisReleased = new HashMap<MaControllerKey, Boolean>();
	
	/**
	 * Separate frame counters for the negative (left/up) and positive (right/down) side of each
	 * axis, filled by calculateAxisState.
	 */
	HashMap<MaControllerKey,Integer> axisStateLU = new HashMap<MaControllerKey, Integer>();
	HashMap<MaControllerKey,Integer> axisStateRD = new HashMap<MaControllerKey, Integer>();
	
	public void addMapping(MaControllerKey keyword,int key,String knr,boolean axis){
		// Defaults direction to +1, so the axis is not inverted.
		addMapping(keyword, key, knr, axis,+1);
	}
	
	/**
	 * Button counters start at -1 (released) and axes start released so the first push can click;
	 * mapping the same keyword again overwrites the earlier entry.
	 */
	public void addMapping(MaControllerKey keyword,int key,String knr,boolean axis,float direction){
		if(!axis){
			keys.put(keyword, key);
			keyNames.put(keyword, knr);
			keyState.put(keyword, -1);
		}else{
			this.axis.put(keyword, key);
			this.axisNames.put(keyword, knr);
			this.axisDirection.put(keyword, direction);
			axisReleased.put(keyword, true);
		}
	}
	
	public int getButton(MaControllerKey key){
		// Reports -1 (released) when there is no input source, except in on-screen mode, which
		// needs no controller; unmapped keys are -1 too.
		if((controller==null && !keyboardBased)&&type!=MaControllerType.OnScreen) return -1;
		else if(keyState.containsKey(key)) return keyState.get(key);
		else return -1;
	}
	
	public String getButtonName(MaControllerKey key){
		// keyState and keyNames are filled together in addMapping, so an unmapped key gives an
		// empty name.
		if(keyState.containsKey(key)) return keyNames.get(key);
		else return "";
	}
	
	public int getAxisLU(MaControllerKey key){
		if(controller==null) return 0;
		else if(axisStateLU.containsKey(key)) return axisStateLU.get(key);
		else return 0;
	}
	
	public int getAxisRD(MaControllerKey key){
		if(controller==null) return 0;
		else if(axisStateRD.containsKey(key)) return axisStateRD.get(key);
		else return 0;
	}
	
	public float getAxisDead(MaControllerKey key){
		float vx = getAxis(key);
		if(vx<deadZone&&vx>-deadZone) vx = 0f;
		return vx;
	}
	
	/**
	 * Returns the axis value only on the first call after it leaves the dead zone; later calls
	 * return 0 until it comes back inside and re-arms the flag. Keys without an axis mapping
	 * return 0 whenever outside the zone.
	 */
	public float getAxisClick(MaControllerKey key){			//no two clicks in a row
		float vx = getAxis(key);
		if(vx<deadZone&&vx>-deadZone){ 
			vx = 0f;
			if(axisReleased!=null&&axisReleased.containsKey(key)&&!axisReleased.get(key)) axisReleased.put(key,true);
		}else{
			if(axisReleased!=null&&axisReleased.containsKey(key)&&axisReleased.get(key)) axisReleased.put(key,false);
			else vx = 0f;
		}
		return vx;
	}
	
	/**
	 * Fires true once per push below the dead zone. A high click from getAxisClickHigh clears the
	 * same flag, so the axis must return to centre before either side fires again.
	 */
	public boolean getAxisClickLow(MaControllerKey key){			//no two clicks in a row
		float vx = getAxis(key);
		boolean vy = false;
		if(vx<deadZone&&vx>-deadZone){ 
			if(axisReleased!=null&&axisReleased.containsKey(key)&&!axisReleased.get(key)) axisReleased.put(key,true);
		}else{
			if(vx<0){
				if(axisReleased!=null&&axisReleased.containsKey(key)&&axisReleased.get(key)){
					axisReleased.put(key,false); vy = true; }
			}
		}
		return vy;
	}
	
	public boolean getAxisClickHigh(MaControllerKey key){			//no two clicks in a row
		float vx = getAxis(key);
		boolean vy = false;
		if(vx<deadZone&&vx>-deadZone){ 
			if(axisReleased!=null&&axisReleased.containsKey(key)&&!axisReleased.get(key)) axisReleased.put(key,true);
		}else{
			if(vx>0){
				if(axisReleased!=null&&axisReleased.containsKey(key)&&axisReleased.get(key)){
					axisReleased.put(key,false); vy = true; }
			}
		}
		return vy;
	}
	
	public float getAxis(MaControllerKey key){
		if(controller==null) return 0;
		else if(axis.containsKey(key)){
			// Multiplying by direction lets a mapping flip the axis: a raw 0.8 with direction -1
			// reads -0.8.
			return controller.getAxis(axis.get(key))*axisDirection.get(key); 
		}
		else return 0;
	}
	
	public void calculateAxisState(MaControllerKey key){
			if(controller==null) return;
			
		float x = getAxis(key);
		
		// Trace for the positive side: frames pushed give 1, 2, 3; the first frame back gives 0,
		// then -1, -2 and so on.
		int state = getAxisRD(key);			//	rightDown
		if(x>deadZone){			//moved R,D
			state = (state<0)? (1) : (state+1);
			axisStateRD.put(key,state);
		}else{
			state = (state>0)? (0) : (state-1);
			state = (state<-1000)? (-1000) : state;
			axisStateRD.put(key,state);
		}
		
		state = getAxisLU(key);			//	leftUp
		if(x<-deadZone){			//moved L,U
			// From 0 a push gives 1; a running negative count restarts at 1.
			state = (state>=0)? (state+1) : (1);
			axisStateLU.put(key,state);
		}else{
			state = (state<=0)? (state-1) : (0);
			state = (state>=-1000)? (state) : (-1000);
			axisStateLU.put(key,state);
		}
	}
	
	public void calculateButtonState(MaControllerKey key){
		if(controller==null) return;
		
		int state = getButton(key);
		// keys.get(key) is unboxed, so this must only be called for keys in the button map, as
		// update does.
		if(controller.getButton(keys.get(key))){			//pressed
			state = (state>=0)? (state+1) : (1);
			keyState.put(key,state);
		}else{
			state = (state>0)? (0) : (state-1);
			state = (state<-1000)? (-1000) : state;
			keyState.put(key,state);
		}
	}

	public void calculateButtonStateKey(MaControllerKey key){
		int state = getButton(key);
		// Polls the keyboard rather than the controller, so it still works when controller is
		// null.
		if(Gdx.input.isKeyPressed(keys.get(key))){			//pressed
			state = (state>=0)? (state+1) : (1);
			keyState.put(key,state);
		}else{
			state = (state>0)? (0) : (state-1);
			state = (state<-1000)? (-1000) : state;
			keyState.put(key,state);
		}
	}

	public void calculateButtonStateTouch(MaControllerKey key){

	}
	
	public void update(MaScreen screen){
		// Touch buttons are reset first and then re-lit for fingers 0 to 2, so
		// calculateOnScreenState sees only buttons touched this frame, plus persistent ones still
		// held.
		if(type==MaControllerType.OnScreen){
			clearTouchButtonStates(screen);
			contTouched(0,screen);
			contTouched(1,screen);
			contTouched(2,screen);
		}
		// keyboardBased takes precedence over type when choosing how buttons are read.
		for(MaControllerKey key : keys.keySet()){
			if(keyboardBased) calculateButtonStateKey(key);
			else{
				if(type==MaControllerType.OnScreen){
					calculateOnScreenState(screen,key);
				}else{
					calculateButtonState(key);
				}
			}
		}
		for(MaControllerKey key : axis.keySet()){
			calculateAxisState(key);
		}
	}

	public void calculateOnScreenState(MaScreen screen,MaControllerKey key){
		int state = getButton(key);
		// A button counts as pressed when the element named by its mapping has alpha exactly 1,
		// the value contTouched sets.
		if(screen.specialElements.containsKey(keyNames.get(key))&&screen.specialElements.get(keyNames.get(key)).getColor().a==1f){
			state = (state>=0)? (state+1) : (1);
			keyState.put(key,state);
		}else{
			state = (state>0)? (0) : (state-1);
			state = (state<-1000)? (-1000) : state;
			keyState.put(key,state);
		}
	}

	/**
	 * Continuous buttons go back to half alpha and white every frame; persistent ones only once
	 * the finger that last touched them lifts.
	 */
	public void clearTouchButtonStates(MaScreen screen){
		for(Actor actor : screen.specialElements.values()){
			if(actor instanceof MaInImage){
				MaInImage mau = (MaInImage)actor;
				if(mau.continuousButtonPersistent){
					if(!Gdx.input.isTouched(mau.continuousFinger)){
						actor.getColor().a = .5f;
						actor.getColor().r = 1f;
						actor.getColor().g = 1f;
						actor.getColor().b = 1f;
					}
				}else if(mau.continuousButton){
					actor.getColor().a = .5f;
					actor.getColor().r = 1f;
					actor.getColor().g = 1f;
					actor.getColor().b = 1f;
				}
			}
		}
	}

	public void contTouched(int finger,MaScreen screen){
		if(Gdx.input.isTouched(finger)){
			// screen.touch is reused as scratch space, holding the finger position in stage
			// coordinates for the hit test.
			screen.touch.set(Gdx.input.getX(finger),Gdx.input.getY(finger));
			screen.stage.screenToStageCoordinates(screen.touch);

			Actor actor = screen.stage.hit(screen.touch.x,screen.touch.y,true);
			if(actor!=null&&actor instanceof MaInImage){
				MaInImage mau = (MaInImage)actor;
				// Records the finger so a persistent button stays lit while that finger remains
				// down, then lights the button with alpha 1 and a green tint.
				if(mau.continuousButton){
					mau.continuousFinger = finger;
					actor.getColor().a = 1f;
					actor.getColor().r = .9f;
					actor.getColor().g = 1f;
					actor.getColor().b = .9f;
				}
			}
		}
	}

}
