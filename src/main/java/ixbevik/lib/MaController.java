package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import ixbevik.libese.App;
import ixbevik.libese.Logg;

/**
 * Controller manager for multiple controllers of different types
 */
public class MaController  implements ControllerListener {
	public final static boolean log = true;
	MaScreen screen;
	public Actor selected;
	
	/** Is any of the controllers supported and in mapping table */
	boolean supportedController = false;	
	/** hand movable "mouse" arrow */
	public MaImage handArrow = null;
	/** number of held frames after which a held button starts to repeat */
	public int repeatWaitTill = -1;
	/** repeat period in frames, used once a button is in repeat mode */
	public int repeatEach = -1;

	/** List of all controller mappings */
	public Array<MaControllerMapping> mappings = new Array<MaControllerMapping>();
	
	/** current gui being checked */
	public Group selectingGroup = null;
	/** time between selection changes or clicks, time is in frames */ 
	public int nonClickablePeriod = 20; 
	/** frame number to make interaction possible */
	long notClickableYet=0;
	/**
	 * Gates clicks in clickSelected and clickSelected2. notClickableYet above gates selection
	 * moves in selectClosest and selectClosest2. Each holds the first frame at which its action
	 * may run again.
	 */
	long notSelectableYet=0;

	/** temporary actor */
	Actor mina=null;
	/** temporary distance */
	float mindst = 1000000;
	/** temporary counter */
	int count=0;
	/** minimal distance */
	float minimalDistance=10;
	/** global override for dead zone, -1 means there is no global deadzone override */
	float globalDeadZone=-1;
	
	/**
	  Registers this object as a controller listener and adds a mapping
	  for every controller that is already connected
	*/
	public MaController (MaScreen screen) {
    	// The screen given here is the one used by update and by the select and click scripts,
    	// even when fullupdate is handed another screen.
    	this.screen=screen;							// setting screen
		// Registered before existing controllers are mapped. buttonDown, buttonUp and axisMoved
		// return false, so events still reach other listeners, and input is read by polling in
		// update instead.
		Controllers.addListener(this);				// setting global listener
		// Mappings are added in the order the library lists the controllers. That order becomes
		// the index used by getButton(mk, index), getAxis(mk, index) and the like.
		for (Controller controller: Controllers.getControllers()) { // for every initially connected conroller		
			Gdx.app.log("test", "addController:"+controller.getName());
			addController(controller);				// add it to controller mapping list
		}
	}

	/**
	 Setup repeat. Repeat means, if you hold a button, it will be clicked automatically several times.
	 Repeat Each is used only when repeat condition is met.
	 
	 @param wait number of held frames after which holding becomes repeat mode
	 @param each repeat period in frames
	*/
	public void setRepeat (int wait, int each){
		repeatWaitTill=wait;
		repeatEach=each;
	}
	
	/**
	Get repeat value for single button or axis state 
	@param t number of held frames
	@return if not in repeat mode, returns current number of frames, in repeat mode a value cycling from 1 to repeatEach
	 */
	private int getRepeat (int t) {
		// Example with wait 30 and each 10: t of 30 returns 30, 31 returns 2, 39 returns 10 and 40
		// returns 1, so after the wait the value hits 1 once every 10 frames. repeatEach must not
		// be 0 once t exceeds the wait, because % by zero throws ArithmeticException. With both
		// left at -1, any t of 0 or more gives 1.
		if (t > repeatWaitTill) 
			return (t % (repeatEach) +1);
		else return t;
	}

	/** Get x of MA coordinates of "Hand" arrow that can be moved around by controller or mouse */
	public float getHandArrowX() {
		// The pointing spot is 50 to the right of the arrow image's x. -100 is returned when there
		// is no arrow.
		if (handArrow != null)            
			return handArrow.getX() + 50;
			else return -100;
	}

	/** Get y of MA coordinates of "Hand" arrow that can be moved around by controller or mouse */
	public float getHandArrowY() {
		// Uses the top edge of the arrow image as the pointing y.
		if (handArrow != null)
			return handArrow.getY() + handArrow.getHeight();
		else return -100;
	}

	/** Wrap for getButton of all mappings, so it is easier to use.

      @param mk controller key type
      @return first value > -1 found in mappings, otherwise the highest value returned by mappings (-100000000 if there are none)
      */
	public int getButton (MaControllerKey mk) {
		// This start value is what an empty mappings list returns.
		int t=-100000000;								// temporary button
		for (MaControllerMapping m : mappings) {		// for each mapping
			int b = (m.getButton(mk));						// get key or mapping
			// Mapping order sets priority: the first mapping with a value of 0 or more wins, even
			// if a later one has a larger value.
			if (b > -1) return b;							// if it is >=0, return
			if (b > t) t=b;									// else remember the highest value
		}
		return t;
	}
	
	/** Same as getButton (MaControllerKey mk) just applies repeat to the returned value
      @param mk controller key type
      @return first value > -1 found in mappings with repeat applied, otherwise the highest value returned by mappings
      */
	public int getButtonWithRepeat (MaControllerKey mk) {
		int t=-100000000;								// temporary button
		for (MaControllerMapping m : mappings) {		// for each mapping
			int b = (m.getButton(mk));						// get key or mapping
			// Only non-negative values go through getRepeat. Negative states are passed back as
			// they are.
			if (b > -1)										// if it is >=0
				return getRepeat(b);						// return with repeat
			if (b > t)
				t=b;										// else remember the highest value
		}
		return t;
	}	
	
	/**
	   Get axis button value for LEFT/UP
	   @param mk axis key type
	   @return first non-zero value found in mappings, 0 if none
	 */
	public int getAxisLU (MaControllerKey mk) { // get axis value for button left-up
		for (MaControllerMapping m : mappings) {  // for each mapping
			int t = m.getAxisLU(mk);
			// An idle reading of 0 falls through to the next mapping, so one controller at rest
			// never masks input from another later in the list.
			if (t!=0) return t;
		}
		return 0;
	}
	
	/**
	   Get axis button value for RIGHT/DOWN
	   @param mk axis key type
	   @return first non-zero value found in mappings, 0 if none
	 */
	public int getAxisRD (MaControllerKey mk) { // get axis value for button right-down
		for (MaControllerMapping m : mappings) {  // for each mapping
			int t = m.getAxisRD(mk);
			if (t!=0) return t;
		}
		return 0;
	}
	
	/**
	   Get axis value
	   @return first non-zero axis value found in mappings, 0 if none
	   */
	public float getAxis (MaControllerKey mk) { // get axis value
		for (MaControllerMapping m : mappings) {  // for each mapping
			float t = m.getAxis(mk);
			// The first non-zero reading wins, even if a later controller is pushed further.
			if (t!=0) return t;
		}
		return 0f;
	}

	/** 
	   Returns axis value with dead zone
	   @param mk axis key type
	   @return first non-zero value found in mappings, 0 if none
	 */
	public float getAxisDead (MaControllerKey mk) { // get axis value
		for (MaControllerMapping m : mappings) {
			float t = m.getAxisDead(mk);
			if (t!=0) return t;
		}
		return 0f;
	}	

	/**
	 * Get axis click value
	 * @param mk controller key (axis like Axis1LR)
	 * @return first non-zero value found in mappings, 0 if none 
	 */
	public float getAxisClick (MaControllerKey mk) {
		for (MaControllerMapping m : mappings) {
			float t = m.getAxisClick(mk);
			if (t!=0) return t;
		}
		return 0f;
	}	
	
	/**
	 * Get low axis value click
	 * @return true if any mapping reports a low click 
	 */
	public boolean getAxisClickLow (MaControllerKey mk) { // get axis value
		for (MaControllerMapping m : mappings) if (m.getAxisClickLow(mk)) return true;
		return false;
	}

	/**
	 * Get high axis value click
	 * @return true if any mapping reports a high click 
	 */
	public boolean getAxisClickHigh (MaControllerKey mk) { // get axis value
		for (MaControllerMapping m : mappings) if (m.getAxisClickHigh(mk)) return true;
		return false;
	}

	/**
	 * Get low axis value click, with repeat (as for buttons if you hold)
	 * @return true if the repeated value of any mapping is 1
	 */
	public boolean getAxisClickLowWithRepeat (MaControllerKey mk) {
		int t;
		for (MaControllerMapping m : mappings) {
			t = m.getAxisLU(mk);
			// True on frames where getRepeat gives 1. That is the first held frame when
			// repeatWaitTill is 1 or more, then once every repeatEach frames past the wait.
			if (getRepeat(t)==1)
				return true;;
		}	
		return false;
	}

	/**
	 * Get high axis value click, with repeat (as for buttons if you hold)
	 * @return true if the repeated value of any mapping is 1
	 */
	public boolean getAxisClickHighWithRepeat (MaControllerKey mk) {
		int t;
		for (MaControllerMapping m : mappings) {
			t = m.getAxisRD(mk); 
			// Same repeat rule as getAxisClickLowWithRepeat.
			if (getRepeat(t)==1)
				return true;;
		}	
		return false;
	}	
	
	/**
	 * Get button for index parameter using mappings numbers as indexes 
	 * @param mk key
	 * @param index 0 is first controller, 1 is second controller
	 * @return button state, -1 if index not found
	 */
	public int getButton (MaControllerKey mk, int index) {
		// The index counts list positions, not live controllers. A disconnected controller keeps
		// its slot with a null controller, so later indexes do not shift.
		int h=0;											// index helper
		for (MaControllerMapping m : mappings) {		// for each mapping
			if (h==index) return m.getButton(mk);			// if right index return button
			h++;											// else next index
		}
		return -1;										// index not found = -1
	}
	   
	/** Get left axis value for selected button in selected controller
	 * @param mk key
	 * @param index of controller in controller mappings table
	 * @return axis value, -1 if index not found
	 */
	public int getAxisLU (MaControllerKey mk, int index) {
		int h=0;											// index helper
		for (MaControllerMapping m : mappings) {		// for each mapping
			if (h==index) return m.getAxisLU(mk);			// if right index return button
			h++;											// else next index
		}
		return -1;										// index not found = -1
	}
	
	/** Get right axis value for selected button in selected controller
	 * @param mk key
	 * @param index of controller in controller mappings table
	 * @return axis value, -1 if index not found
	 */
	public int getAxisRD (MaControllerKey mk, int index) {
		int h=0;
		for (MaControllerMapping m : mappings) {
			if (h==index) return m.getAxisRD(mk);
			h++;
		}
		return -1;
	}	
	
	/** Get axis value for selected button in selected controller
	 * @param mk key
	 * @param index of controller in controller mappings table
	 * @return axis value, 0 if index not found
	 */
	public float getAxis (MaControllerKey mk, int index) {
		int h=0;
		for (MaControllerMapping m : mappings) {
			if (h==index) return m.getAxis(mk);
			h++;
		}
		return 0;
	}

	/**
	 * Add controller type to mapping table without a Controller object
	 * @param t controller type
	 */
	public void addController (MaControllerType t) {
		// If a free mapping of this type already exists, this call assigns null to it and adds
		// nothing. So a type is added this way at most once until a controller claims the slot.
		addController(t,null);
	}

		
	/**
	 * Add controller to mapping table 
	 * @param c connected controller to assign mapping
	 * @return void - adds mapping to table
	 */
	public void addController (Controller c) {
		addController (getControllerType(c),c);
	}			
	

	/**
	 * Add controller type to controllers (does not need Controller object being initialized ) 
	 * @return void
	 */
	public void addController (MaControllerType t, Controller c) {
		Logg.list("new controller type", t.toString());
		for (MaControllerMapping m:mappings) {					// for all mappings
			// A free mapping of the same type is reused before a new one is appended, so a
			// reconnecting controller of that type returns to its old index.
			if (m.controller == null) {							// if there is any free mapping
				if (t == m.type) {								// right position for this mapping
					m.controller=c;								// add controller to mapping
					return;										// and that's all
				}
			}
		}															
		// A new mapping is appended only when no free one of this type exists. Nothing in this
		// class removes mappings.
		mappings.add(getControllerMapping(t));					// if cannot find free place for mapping
		mappings.get(mappings.size-1).controller=c;				// take last added and set this single controller to this mapping
	}
	
	/**
	 * Return single type-dependent mapping object. Add mappings here with the addMapping method of MaControllerMapping;  
	 * @param type values are declared in MaControllerType. Note that not every controller type in MaControllerType class is supported 
	 * @return mapping table
	 */
	public MaControllerMapping getControllerMapping (MaControllerType type) {
		// Keys with no entry for the type are simply absent from the mapping. Types with no branch
		// below, including one that getControllerType can return, get a mapping with no keys and
		// no dead zone set here.
		MaControllerMapping mapping = new MaControllerMapping();
		Gdx.app.log("test", "type:"+type.toString());
		mapping.type = type;
		mapping.keyboardBased = false;
		// This type is reached only through addController(MaControllerType). getControllerType
		// maps matching names to the next type, whose stick axis numbers differ.
		if (type==MaControllerType.XBoxController) {
			mapping.addMapping(MaControllerKey.X, 2, "X", false);
			mapping.addMapping(MaControllerKey.Y, 3, "Y", false);
			mapping.addMapping(MaControllerKey.B, 1, "B", false);
			mapping.addMapping(MaControllerKey.A, 0, "A", false);
			mapping.addMapping(MaControllerKey.Select, 7, "Start", false);
			mapping.addMapping(MaControllerKey.Back, 6, "Back", false);
			// Back and Exit share one code, so that one button reports both keys.
			mapping.addMapping(MaControllerKey.Exit, 6, "Back", false);
			mapping.addMapping(MaControllerKey.TriggerL1, 4, "L1", false);
			mapping.addMapping(MaControllerKey.TriggerL2, 8, "L2", false);
			mapping.addMapping(MaControllerKey.TriggerR1, 5, "R1", false);
			mapping.addMapping(MaControllerKey.TriggerR2, 9, "R2", false);
			// The last boolean is true for stick, D-pad axis and analogue trigger entries, and
			// false for buttons. Up/down axes also take -1f, which left/right axes do not.
			mapping.addMapping(MaControllerKey.Axis1LR, 1, "Stick 1", true);
			mapping.addMapping(MaControllerKey.Axis2LR, 3, "Stick 2", true);
			mapping.addMapping(MaControllerKey.Axis1UD, 0, "Stick 1", true, -1f);
			mapping.addMapping(MaControllerKey.Axis2UD, 2, "Stick 2", true, -1f);				
			mapping.deadZone=0.5f;
		}
		else if (type==MaControllerType.SteamXBoxController) {
			mapping.addMapping(MaControllerKey.X, 2, "X", false);
			mapping.addMapping(MaControllerKey.Y, 3, "Y", false);
			mapping.addMapping(MaControllerKey.B, 1, "B", false);
			mapping.addMapping(MaControllerKey.A, 0, "A", false);
			mapping.addMapping(MaControllerKey.Select, 7, "Start", false);
			mapping.addMapping(MaControllerKey.Back, 6, "Back", false);
			mapping.addMapping(MaControllerKey.Exit, 6, "Back", false);
			mapping.addMapping(MaControllerKey.TriggerL1, 4, "L1", false);
			mapping.addMapping(MaControllerKey.TriggerL2, 8, "L2", false);
			mapping.addMapping(MaControllerKey.TriggerR1, 5, "R1", false);
			mapping.addMapping(MaControllerKey.TriggerR2, 9, "R2", false);
			mapping.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
			mapping.addMapping(MaControllerKey.Axis2LR, 2, "Stick 2", true);
			mapping.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1f);
			mapping.addMapping(MaControllerKey.Axis2UD, 3, "Stick 2", true, -1f);				
			mapping.deadZone=0.5f;
		}
		else if (type==MaControllerType.JessTech) {
			mapping.addMapping(MaControllerKey.X, 190, "2", false);
			mapping.addMapping(MaControllerKey.Y, 191, "3", false);
			mapping.addMapping(MaControllerKey.B, 189, "4", false);
			mapping.addMapping(MaControllerKey.A, 188, "1", false);
			// One code serves Select, Back and Exit here, so pressing it reports all three keys.
			mapping.addMapping(MaControllerKey.Select, 197, "Back", false);
			mapping.addMapping(MaControllerKey.Back, 197, "Back", false);
			mapping.addMapping(MaControllerKey.Exit, 197, "Back", false);
			mapping.addMapping(MaControllerKey.TriggerL1, 192, "L1", false);
			mapping.addMapping(MaControllerKey.TriggerL2, 193, "L2", false);
			mapping.addMapping(MaControllerKey.TriggerR1, 194, "R1", false);
			mapping.addMapping(MaControllerKey.TriggerR2, 195, "R2", false);
			mapping.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
			mapping.addMapping(MaControllerKey.Axis2LR, 2, "Stick 2", true);
			mapping.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1f);
			mapping.addMapping(MaControllerKey.Axis2UD, 3, "Stick 2", true, -1f);	
			mapping.deadZone=0.8f; 
			// Only this type sets deadZoneAlways. The global override at the end changes deadZone
			// but leaves this alone.
			mapping.deadZoneAlways=0.1f;
		}
		else if (type==MaControllerType.GSGamepad) {
			mapping.addMapping(MaControllerKey.X, 99, "4", false);
			mapping.addMapping(MaControllerKey.Y, 199, "1", false);
			mapping.addMapping(MaControllerKey.B, 97, "2", false);
			mapping.addMapping(MaControllerKey.A, 96, "3", false);
			mapping.addMapping(MaControllerKey.Select, 197, "Back", false);
			mapping.addMapping(MaControllerKey.Back, 197, "Back", false);
			mapping.addMapping(MaControllerKey.Exit, 197, "Back", false);
			mapping.addMapping(MaControllerKey.TriggerL1, 192, "L1", false);
			mapping.addMapping(MaControllerKey.TriggerL2, 193, "L2", false);
			mapping.addMapping(MaControllerKey.TriggerR1, 194, "R1", false);
			mapping.addMapping(MaControllerKey.TriggerR2, 195, "R2", false);
			mapping.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
			mapping.addMapping(MaControllerKey.Axis2LR, 2, "Stick 2", true);
			mapping.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1f);
			mapping.addMapping(MaControllerKey.Axis2UD, 3, "Stick 2", true, -1f);	
			mapping.deadZone=0.8f; 
		}
		else if (type==MaControllerType.FireTVController) {
			mapping.addMapping(MaControllerKey.X, 99, "X", false);
			mapping.addMapping(MaControllerKey.Y, 100, "Y", false);
			mapping.addMapping(MaControllerKey.B, 97, "B", false);
			mapping.addMapping(MaControllerKey.A, 96, "A", false);
			mapping.addMapping(MaControllerKey.Select, 82, "Select", false);
			mapping.addMapping(MaControllerKey.Back, 4, "Back", false);
			mapping.addMapping(MaControllerKey.Menu, 82, "Menu", false);
			mapping.addMapping(MaControllerKey.Left, 21, "DPAD Left", false);
			mapping.addMapping(MaControllerKey.Right, 22, "DPAD Right", false);
			mapping.addMapping(MaControllerKey.Up, 19, "DPAD Up", false);
			mapping.addMapping(MaControllerKey.Down, 20, "DPAD Down", false);
			mapping.addMapping(MaControllerKey.AxisDpadLR, 6, "DPAD", true);
			mapping.addMapping(MaControllerKey.AxisDpadUD, 7, "DPAD", true, -1f);
			mapping.addMapping(MaControllerKey.TriggerL1, 102, "L1", false);
			// On this type L2 and R2 are marked as axes, unlike L1 and R1.
			mapping.addMapping(MaControllerKey.TriggerL2, 5, "L2", true);
			mapping.addMapping(MaControllerKey.TriggerR1, 103, "R1", false);
			mapping.addMapping(MaControllerKey.TriggerR2, 4, "R2", true);
			mapping.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
			mapping.addMapping(MaControllerKey.Axis2LR, 11, "Stick 2", true);
			mapping.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1f);
			mapping.addMapping(MaControllerKey.Axis2UD, 14, "Stick 2", true, -1f);	
			mapping.deadZone=0.4f; 
		}
		else if (type==MaControllerType.FireTVRemote) {
			mapping.addMapping(MaControllerKey.X, 99, "X", false);
			mapping.addMapping(MaControllerKey.Y, 100, "Y", false);
			// B and Menu share one code, so that press reports both keys.
			mapping.addMapping(MaControllerKey.B, 82, "Menu", false);
			mapping.addMapping(MaControllerKey.A, 23, "Center", false);
			mapping.addMapping(MaControllerKey.Select, 109, "Select", false);
			mapping.addMapping(MaControllerKey.Back, 4, "Back", false);
			mapping.addMapping(MaControllerKey.Menu, 82, "Menu", false);
			mapping.addMapping(MaControllerKey.Left, 21, "DPAD Left", false);
			mapping.addMapping(MaControllerKey.Right, 22, "DPAD Right", false);
			mapping.addMapping(MaControllerKey.Up, 19, "DPAD Up", false);
			mapping.addMapping(MaControllerKey.Down, 20, "DPAD Down", false);
			mapping.addMapping(MaControllerKey.TriggerL1, 102, "L1", false);
			mapping.addMapping(MaControllerKey.TriggerR1, 103, "R1", false);
			mapping.deadZone=0.8f; 
			mapping.keyboardBased = true;
		}
		else if (type==MaControllerType.FireTVRemoteHorizontal) {
			mapping.addMapping(MaControllerKey.X, 99, "X", false);
			mapping.addMapping(MaControllerKey.Y, 100, "Y", false);
			mapping.addMapping(MaControllerKey.B, 82, "Menu", false);
			mapping.addMapping(MaControllerKey.A, 90, "A", false);
			mapping.addMapping(MaControllerKey.Select, 109, "Select", false);
			mapping.addMapping(MaControllerKey.Back, 4, "Back", false);
			mapping.addMapping(MaControllerKey.Menu, 23, "DPAD Center", false);
			// Directions are rotated on this type. Left listens to the code labelled DPAD Up,
			// Right to DPAD Down, Up to DPAD Right and Down to DPAD Left.
			mapping.addMapping(MaControllerKey.Left, 19, "DPAD Up", false);
			mapping.addMapping(MaControllerKey.Right, 20, "DPAD Down", false);
			mapping.addMapping(MaControllerKey.Up, 22, "DPAD Right", false);
			mapping.addMapping(MaControllerKey.Down, 21, "DPAD Left", false);
			mapping.addMapping(MaControllerKey.TriggerL1, 102, "L1", false);
			mapping.addMapping(MaControllerKey.TriggerR1, 103, "R1", false);
			mapping.deadZone=0.8f; 
			mapping.keyboardBased = true;
		}
		else if (type==MaControllerType.AndroidTVRemote) {
			mapping.addMapping(MaControllerKey.X, 99, "X", false);
			mapping.addMapping(MaControllerKey.Y, 100, "Y", false);
			mapping.addMapping(MaControllerKey.B, 85, "B", false);
			mapping.addMapping(MaControllerKey.A, 23, "A", false);
			mapping.addMapping(MaControllerKey.Select, 109, "Select", false);
			mapping.addMapping(MaControllerKey.Back, 4, "Back", false);
			mapping.addMapping(MaControllerKey.Exit, 82, "Exit", false);
			mapping.addMapping(MaControllerKey.Left, 21, "DPAD Left", false);
			mapping.addMapping(MaControllerKey.Right, 22, "DPAD Right", false);
			mapping.addMapping(MaControllerKey.Up, 19, "DPAD Up", false);
			mapping.addMapping(MaControllerKey.Down, 20, "DPAD Down", false);
			mapping.addMapping(MaControllerKey.TriggerL1, 102, "L1", false);
			mapping.addMapping(MaControllerKey.TriggerR1, 103, "R1", false);
			mapping.deadZone=0.8f; 
			mapping.keyboardBased = true;
		}
		else if (type==MaControllerType.Generic || type==MaControllerType.AsusTVController || type==MaControllerType.AndroidTVController) {
			mapping.addMapping(MaControllerKey.X, 99, "X", false);
			mapping.addMapping(MaControllerKey.Y, 100, "Y", false);
			mapping.addMapping(MaControllerKey.B, 97, "B", false);
			mapping.addMapping(MaControllerKey.A, 96, "A", false);
			mapping.addMapping(MaControllerKey.Select, 109, "Select", false);
			mapping.addMapping(MaControllerKey.Back, 4, "Back", false);
			mapping.addMapping(MaControllerKey.Menu, 82, "Exit", false);
			mapping.addMapping(MaControllerKey.Left, 21, "Left", false);
			mapping.addMapping(MaControllerKey.Right, 22, "Right", false);
			mapping.addMapping(MaControllerKey.Up, 19, "Up", false);
			mapping.addMapping(MaControllerKey.Down, 20, "Down", false);
			mapping.addMapping(MaControllerKey.AxisDpadLR, 8, "DPAD", true);
			mapping.addMapping(MaControllerKey.AxisDpadUD, 9, "DPAD", true, -1f);
			mapping.addMapping(MaControllerKey.TriggerL1, 102, "L1", false);
			mapping.addMapping(MaControllerKey.TriggerL2, 6, "L2", true);
			mapping.addMapping(MaControllerKey.TriggerR1, 103, "R1", false);
			mapping.addMapping(MaControllerKey.TriggerR2, 4, "R2", true);
			mapping.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
			mapping.addMapping(MaControllerKey.Axis2LR, 11, "Stick 2", true);
			mapping.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1f);
			mapping.addMapping(MaControllerKey.Axis2UD, 14, "Stick 2", true, -1f);	
			mapping.deadZone=0.6f; 
			mapping.keyboardBased = false;
		}
		else if (type==MaControllerType.LenovoGamePad) {
			mapping.addMapping(MaControllerKey.X, 99, "X", false);
			mapping.addMapping(MaControllerKey.Y, 100, "Y", false);
			mapping.addMapping(MaControllerKey.B, 97, "B", false);
			mapping.addMapping(MaControllerKey.A, 96, "A", false);
			mapping.addMapping(MaControllerKey.Select, 109, "Select", false);
			mapping.addMapping(MaControllerKey.Back, 4, "Back", false);
			mapping.addMapping(MaControllerKey.Menu, 108, "Exit", false);
			mapping.addMapping(MaControllerKey.Left, 21, "Left", false);
			mapping.addMapping(MaControllerKey.Right, 22, "Right", false);
			mapping.addMapping(MaControllerKey.Up, 19, "Up", false);
			mapping.addMapping(MaControllerKey.Down, 20, "Down", false);
			mapping.addMapping(MaControllerKey.AxisDpadLR, 6, "DPAD", true);
			mapping.addMapping(MaControllerKey.AxisDpadUD, 7, "DPAD", true, -1f);
			mapping.addMapping(MaControllerKey.TriggerL1, 102, "L1", false);
			mapping.addMapping(MaControllerKey.TriggerL2, 104, "L2", true);
			mapping.addMapping(MaControllerKey.TriggerR1, 103, "R1", false);
			mapping.addMapping(MaControllerKey.TriggerR2, 105, "R2", true);
			mapping.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
			mapping.addMapping(MaControllerKey.Axis2LR, 2, "Stick 2", true);
			mapping.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1f);
			mapping.addMapping(MaControllerKey.Axis2UD, 3, "Stick 2", true, -1f);	
			mapping.deadZone=0.6f;
			mapping.keyboardBased = false;  
		}
		else if (type==MaControllerType.ShieldOriginal) {
			mapping.addMapping(MaControllerKey.X, 99, "X", false);
			mapping.addMapping(MaControllerKey.Y, 100, "Y", false);
			mapping.addMapping(MaControllerKey.B, 97, "B", false);
			mapping.addMapping(MaControllerKey.A, 96, "A", false);
			mapping.addMapping(MaControllerKey.Select, 109, "Select", false);
			mapping.addMapping(MaControllerKey.Back, 4, "Back", false);
			mapping.addMapping(MaControllerKey.Menu, 82, "Exit", false);
			mapping.addMapping(MaControllerKey.Left, 21, "Left", false);
			mapping.addMapping(MaControllerKey.Right, 22, "Right", false);
			mapping.addMapping(MaControllerKey.Up, 19, "Up", false);
			mapping.addMapping(MaControllerKey.Down, 20, "Down", false);
			mapping.addMapping(MaControllerKey.AxisDpadLR, 8, "DPAD", true);
			mapping.addMapping(MaControllerKey.AxisDpadUD, 9, "DPAD", true, -1f);
			mapping.addMapping(MaControllerKey.TriggerL1, 102, "L1", false);
			mapping.addMapping(MaControllerKey.TriggerL2, 3, "L2", true);
			mapping.addMapping(MaControllerKey.TriggerR1, 103, "R1", false);
			mapping.addMapping(MaControllerKey.TriggerR2, 7, "R2", true);
			mapping.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
			mapping.addMapping(MaControllerKey.Axis2LR, 4, "Stick 2", true);
			mapping.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1f);
			mapping.addMapping(MaControllerKey.Axis2UD, 5, "Stick 2", true, -1f);	
			mapping.deadZone=0.6f;
			mapping.keyboardBased = false;  
		}
		else if (type==MaControllerType.ShieldController) {
			mapping.addMapping(MaControllerKey.X, 99, "X", false);
			mapping.addMapping(MaControllerKey.Y, 100, "Y", false);
			mapping.addMapping(MaControllerKey.B, 97, "B", false);
			mapping.addMapping(MaControllerKey.A, 96, "A", false);
			mapping.addMapping(MaControllerKey.Select, 109, "Select", false);
			mapping.addMapping(MaControllerKey.Back, 4, "Back", false);
			mapping.addMapping(MaControllerKey.Menu, 82, "Exit", false);
			mapping.addMapping(MaControllerKey.Left, 21, "Left", false);
			mapping.addMapping(MaControllerKey.Right, 22, "Right", false);
			mapping.addMapping(MaControllerKey.Up, 19, "Up", false);
			mapping.addMapping(MaControllerKey.Down, 20, "Down", false);
			mapping.addMapping(MaControllerKey.AxisDpadLR, 8, "DPAD", true);
			mapping.addMapping(MaControllerKey.AxisDpadUD, 9, "DPAD", true, -1f);
			mapping.addMapping(MaControllerKey.TriggerL1, 102, "L1", false);
			mapping.addMapping(MaControllerKey.TriggerL2, 7, "L2", true);
			mapping.addMapping(MaControllerKey.TriggerR1, 103, "R1", false);
			mapping.addMapping(MaControllerKey.TriggerR2, 5, "R2", true);
			mapping.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
			mapping.addMapping(MaControllerKey.Axis2LR, 2, "Stick 2", true);
			mapping.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1f);
			mapping.addMapping(MaControllerKey.Axis2UD, 3, "Stick 2", true, -1f);	
			mapping.deadZone=0.6f;
			mapping.keyboardBased = false;  
		}		
		else if (type==MaControllerType.OnScreen) {
			mapping.addMapping(MaControllerKey.X, 99, "_X", false); 
			mapping.addMapping(MaControllerKey.Y, 100, "_Y", false);
			mapping.addMapping(MaControllerKey.B, 97, "_B", false);
			// A and Stick1 below share one code, so that press reports both keys.
			mapping.addMapping(MaControllerKey.A, 23, "_A", false);
			mapping.addMapping(MaControllerKey.Select, 109, "_Select", false);
			mapping.addMapping(MaControllerKey.Back, 4, "_Back", false);
			mapping.addMapping(MaControllerKey.Exit, 82, "_Exit", false);
			mapping.addMapping(MaControllerKey.Left, 21, "_Left", false);
			mapping.addMapping(MaControllerKey.Right, 22, "_Right", false);
			mapping.addMapping(MaControllerKey.Up, 19, "_Up", false);
			mapping.addMapping(MaControllerKey.Down, 20, "_Down", false);
			mapping.addMapping(MaControllerKey.TriggerL1, 102, "_L1", false);
			mapping.addMapping(MaControllerKey.TriggerL2, 104, "_L2", false);
			mapping.addMapping(MaControllerKey.TriggerR1, 103, "_R1", false);
			mapping.addMapping(MaControllerKey.TriggerR2, 105, "_R2", false);
			mapping.addMapping(MaControllerKey.Stick1, 23, "_Stick", false);
			mapping.deadZone = 0.8f;
			mapping.keyboardBased = false;
		}		
		else if (type==MaControllerType.Keyboard) {
			mapping.addMapping(MaControllerKey.X, 29, "A", false);
			mapping.addMapping(MaControllerKey.Y, 47, "S", false);
			mapping.addMapping(MaControllerKey.B, 32, "D", false);
			mapping.addMapping(MaControllerKey.A, 34, "F", false);
			mapping.addMapping(MaControllerKey.Select, 62, "Space", false);
			mapping.addMapping(MaControllerKey.Back, 111, "Esc", false);
			mapping.addMapping(MaControllerKey.Exit, 140, "F10", false);
			mapping.addMapping(MaControllerKey.Left, 21, "_Left", false);
			mapping.addMapping(MaControllerKey.Right, 22, "_Right", false);
			mapping.addMapping(MaControllerKey.Up, 19, "_Up", false);
			mapping.addMapping(MaControllerKey.Down, 20, "_Down", false);
			mapping.addMapping(MaControllerKey.TriggerL1, 45, "Q", false);
			mapping.addMapping(MaControllerKey.TriggerL2, 8, "1", false);
			mapping.addMapping(MaControllerKey.TriggerR1, 51, "W", false);
			mapping.addMapping(MaControllerKey.TriggerR2, 9, "2", false);
			mapping.deadZone = 0.8f;
			mapping.keyboardBased = true;
		}
		// Applied after the per-type values, so the global override always wins; -1 means no
		// override. deadZoneAlways is left as set above.
		if (globalDeadZone!=-1) mapping.deadZone=globalDeadZone;
		
		return mapping;		
	}

	/**
	 * Returns controller type (like OUYAController) from name (like "XBOX 360")
	 * @param c Controller object loaded from Java (init)
	 * @return type i.e. OUYA or Steam X-Box type
	 */
	public MaControllerType getControllerType (Controller c) {
		// Checks run in order and the first match wins. contains is case-sensitive, hence the
		// several spellings below.
		if (c.getName().contains("OUYA"))							// if controller name contains OUYA
			return MaControllerType.OUYAController;
		else if (c.getName().contains("XBOX")|| 					// if controller name contains one of types of XBOX mappings
				c.getName().contains("Xbox") || 
				c.getName().contains("xbox") ||
				c.getName().contains("XBox") ||
				c.getName().contains("X-Box"))
			return MaControllerType.SteamXBoxController;
		else if (c.getName().contains("Jess Tech"))
			return MaControllerType.JessTech;
		else if (c.getName().contains("GS gamepad"))
			return MaControllerType.GSGamepad;
		else if (c.getName().contains("Amazon"))
			return MaControllerType.FireTVController;
		else if (c.getName().contains("NVIDIA") && c.getName().contains("v01.01"))
			return MaControllerType.ShieldOriginal;
		else if (c.getName().contains("NVIDIA")) // should be last because of two shield-ish types 
			return MaControllerType.ShieldController;
		else if (c.getName().contains("Lenovo")) 
			return MaControllerType.LenovoGamePad;
		return MaControllerType.Generic;							// else Generic controller
	} 
	

	
	/**
	 * Control MaImage mouse arrow object
	 * @param screen current screen view object
	 * @return void - move handArrow or even action
	 */
	public void updateHandArrow(MaScreen screen) {
		// d carries over between the four direction checks, and each held direction adds its held
		// value / 10. Example: Left held at 20 sets d to 20/10+1 = 3, then 4 since 20 > 2. If
		// Right is also held at 20, d becomes 6 before the arrow moves right.
		float d=1;			// arrow default move speed
		
		if (getButton(MaControllerKey.Left)>=1) 	// if left key is held
			if (handArrow != null) {				// and handArrow object exists
				d=getButton(MaControllerKey.Left) / 10f + 1;		// speed depends on held time
				if (getButton(MaControllerKey.Left)>2) d++;
				handArrow.setX(handArrow.getX() - d);	// move arrow
				// When the arrow reaches the margin it is pinned there, and the map is scrolled by
				// the same step instead.
				if (handArrow.getX() < App.px) {		// if reached window border
					handArrow.setX(App.px);				// stay here 
					screen.executeXYAction("moveMap",-d,0);// and move MA map instead		
				}
			}
		if (getButton(MaControllerKey.Right)>=1)	// if right key is held
			if (handArrow != null) {				// and handArrow object exists
				d+=getButton(MaControllerKey.Right) / 10f;	// add some speed value
				handArrow.setX(handArrow.getX() + d);	
				if (handArrow.getX()> App.width-App.px- handArrow.getWidth()) {
					handArrow.setX(App.width-App.px - handArrow.getWidth());
					screen.executeXYAction("moveMap",d,0);
				}
			}

		if (getButton(MaControllerKey.Up)>=1)
			if (handArrow != null) {
				d+=getButton(MaControllerKey.Up) / 10f;
				handArrow.setY(handArrow.getY() + d);
				if (handArrow.getY()>App.height-App.py- handArrow.getHeight()) {
					handArrow.setY(App.height-App.py- handArrow.getHeight());
					screen.executeXYAction("moveMap",0,d);
				}	
			}
		if (getButton(MaControllerKey.Down)>=1)
			if (handArrow != null) {
				d+=getButton(MaControllerKey.Down) / 10f;
				handArrow.setY(handArrow.getY() - d);		
				if (handArrow.getY()<App.py) {
					handArrow.setY(App.py);
					screen.executeXYAction("moveMap",0,-d);
				}	
			}
		// Only a value of exactly 1 clicks, so a hold that keeps counting up does not click again.
		// The touch point is the arrow's pointing spot from getHandArrowX and getHandArrowY.
		if (getButton(MaControllerKey.A)==1) {		// if button is clicked
			screen.touch.set(getHandArrowX(), getHandArrowY());	// set touch vector for mouse arrow click action
			screen.interfaceTouchedReact();			// make MA Script action or other Java action
		}
		else {										// but if not only arrow update based on pad analogue values
			// Analogue movement runs only on frames without an A click. It reads handArrow without
			// a null check, so it relies on the caller having one. The step is axis × d × 8 and
			// the map scroll at the edge is d × 4. Example: a reading of 0.5 with d of 1 moves 4
			// units.
			if (getAxis(MaControllerKey.Axis1LR) != 0 ) { // left-right
				handArrow.setX(handArrow.getX() + getAxis(MaControllerKey.Axis1LR)*d*8);

				if (handArrow.getX()<App.px) {
					handArrow.setX(App.px);
					screen.executeXYAction ("moveMap",-d*4,0);	
				}
				if (handArrow.getX()> App.width-App.px - handArrow.getWidth()) {
					handArrow.setX(App.width-App.px - handArrow.getWidth());
					screen.executeXYAction("moveMap",d*4,0);
				}
			}
			if (getAxis(MaControllerKey.Axis1UD) != 0) { // up - down
				// Subtracting the reading means a positive Axis1UD moves the arrow down, since y
				// grows upward on screen.
				handArrow.setY(handArrow.getY() - getAxis(MaControllerKey.Axis1UD)*d*8);

				if (handArrow.getY()>App.height-App.py - handArrow.getHeight()) {
					handArrow.setY(App.height-App.py - handArrow.getHeight());
					screen.executeXYAction("moveMap", 0,d*4);
				}
				if (handArrow.getY()<App.py) {
					handArrow.setY(App.py);
					screen.executeXYAction("moveMap",0,-d*4);
				}
			}
		}
	} 			

	/** 1. Update, 2. ActionCheck */
	public void fullupdate(MaScreen s){
		// Runs first so every check below reads this frame's states.
		update();
				
		// Overrides the field default on every call, so the selection and click gates here last
		// one frame.
		nonClickablePeriod=1; 
		// Taken only once. Later changes to s.curIntGroup are not picked up unless selectingGroup
		// is cleared.
		if (selectingGroup==null) selectingGroup=s.curIntGroup;
		// A Back value of -1 leaves the screen and skips all other input handling for this frame.
		if (getButton(MaControllerKey.Back)==-1) { s.back(); return;}

		if (handArrow!=null) {			// if there is arrow (pure arrow hand)
			updateHandArrow(s);			// work in "arrow hand" mode
		}
		else {
			if (getButton(MaControllerKey.Left)==1 || getAxisClickLow(MaControllerKey.Axis1LR) || getAxisClickLow(MaControllerKey.AxisDpadLR) ) // if left is pressed
				selectClosest(s.frame,-1,0);
			else if (getButton(MaControllerKey.Right)==1 || getAxisClickHigh(MaControllerKey.Axis1LR) || getAxisClickHigh(MaControllerKey.AxisDpadLR))
				selectClosest(s.frame,1,0);
			else if (getButton(MaControllerKey.Up)==1 || getAxisClickLow(MaControllerKey.Axis1UD) || getAxisClickLow(MaControllerKey.AxisDpadUD))
				selectClosest(s.frame,0,1);
			else if (getButton(MaControllerKey.Down)==1 || getAxisClickHigh(MaControllerKey.Axis1UD) || getAxisClickHigh(MaControllerKey.AxisDpadUD))
				selectClosest(s.frame,0,-1);
			else if (getButton(MaControllerKey.A)==1)
				clickSelected(s.frame);
		}
	}

	/** Update method for checking all states
	 Update method has to be run on every game update frame to store ALL pressed or released button conditions */	
	public void update () {
		for (MaControllerMapping m : mappings) { 
			m.update(screen);
		}
	}
	
	/**
	 * Interface method for controller listener called by system
	 * @param controller object that is fresh connected
	 */		
	@Override
	public void connected(Controller c) {
		if (c==null) return;
		Logg.list("new controller:", c.getName());
		addController(c);
	}

	/**
	 * Interface method for controller listener from gdx system. Frees every mapping assigned to this controller.
	 * @param controller object that is just disconnected
	 */		
	@Override
	public void disconnected(Controller c) {
		for (MaControllerMapping m:mappings) {
			// Compared by reference. The mapping stays in the list with a null controller, so
			// addController can reuse it and indexes stay put.
			if (m.controller == c) {
				m.controller = null;
			}	
		}			
	}

	/**
	 * Interface method for controller listener called by system
	 */	
	@Override
	public boolean buttonDown(Controller c, int b) {
		return false;
	}

	/**
	 * Interface method for controller listener called by system
	 */	
	@Override
	public boolean buttonUp(Controller c, int b) {
		return false;
	}

	/**
	 * Interface method for controller listener called by system
	 */	
	@Override
	public boolean axisMoved (Controller c, int a, float v) {
		return false;
	}

	// -----------------------------------------------

    /** Finds recursively the first selected MaInImage or MaOption in the group
     @return selected actor or null
     */
	public Actor selectClosest2Find (Group g) { // check only groups
		
		// Searches depth-first in child order, and the first selected MaInImage or MaOption ends
		// the search. Those two types are checked before Group, so if either is itself a Group its
		// children are not searched.
		Actor a0, a=null;						// temporary actor		
		i: for(Iterator i = g.getChildren().iterator(); i.hasNext();) { // for all children of that group
			a0	= (Actor) i.next();
			if ( a0 instanceof MaInImage ) {// if it is MaInImage and is selected
				if (((MaInImage) a0).selected == true) {a=a0; break i;}
			}
			else if ( a0 instanceof MaOption ) { //if it is MaOption and is selected
				if (((MaOption) a0).selected == true) {a=a0; break i;}
			}
			else if (a0 instanceof Group) { // if it is a group
				a0=selectClosest2Find ((Group)a0); // get selected actor from that group recursively
				if (a0!=null) {a=a0; break i;}  // break if found as right value
			}
		}
		return a;
	}

	/** CLICK action on currently selected button/tile/slot/actor
     action is run by current selections click string script

     @param frame used to set next non clickable period frames
     */
	public void clickSelected2 (long frame) {
		if (selectingGroup==null) return;
		// The gate is armed only when the click goes ahead. Example: a click at frame 100 with
		// period 20 blocks clicks until frame 120.
		if (notSelectableYet > frame) return; notSelectableYet = frame+nonClickablePeriod;
		// Acts on the field selected, which in this class only selectClosest2 assigns. Nothing
		// runs unless that actor still has its selected flag set.
		if (selected instanceof MaInImage && ((MaInImage) selected).selected) // if image
			screen.execute(selected, ((MaInImage) selected).click);
		else if (selected instanceof MaOption && ((MaOption) selected).selected) // if option
			screen.actionHitOption((MaOption) selected);;
	}

	/** FIND action in one particular group
     with vectors checking for "best matching"
     @param a0 single actor to check
     @param v selected vector
     @param aMain main selected actor
     */
	public void findInGroup2 (Actor a0, Vector2 v, Actor aMain, int x, int y) {
		// ms is a quarter of the current actor's width, for example 20 for a width of 80.
		float ms=aMain.getWidth()/4f;
		if (a0 instanceof MaInImage) { // if selection touchable actor is found
			MaInImage a 	= (MaInImage) a0;;
			// Already-selected actors are skipped, so the current one is never its own best match.
			if (!a.selected && a.isTouchable() ) { // if it is touchable InImage object
				// A disabled parent hides its children from selection even when they are touchable
				// themselves. For MaOption the parent is not checked.
				if ((a.getParent() == null || a.getParent().getTouchable()== Touchable.childrenOnly || 
						a.getParent().getTouchable()== Touchable.enabled) // if parent is "Touchable"
						&& a.getColor().a>0 && a.isVisible()
						)  { 			
					// count includes every visible, touchable candidate, before direction
					// filtering.
					count++;
					// The candidate's x or y must lie strictly past the current centre v in the
					// move direction. A candidate aligned exactly with the current actor on that
					// axis is rejected.
					if (x>0 ) if (a.getX()<=v.x || a.getX()==aMain.getX() ) return;
					if (x<0 ) if (a.getX()>=v.x || a.getX()==aMain.getX() ) return;
					if (y>0 ) if (a.getY()<=v.y || a.getY()==aMain.getY() ) return;					
					if (y<0 ) if (a.getY()>=v.y || a.getY()==aMain.getY() ) return;	
					float d = a.dst(v);	
					float dx = a.dstcx(v.x);										
					float dy = a.dstcy(v.y);
					// Rejects candidates whose dstcy or dstcx on the move axis is below ms.
					if (y!=0 && dy<ms) return;
					if (x!=0 && dx<ms) return;

					// Strict < keeps the earliest candidate found on equal distance.
					if (d<mindst) {				
						mindst = d;				mina = a;
					}						        
				}
				
			}
		}
		else if (a0 instanceof MaOption) { 
			MaOption b = (MaOption) a0;	
			
			if (!b.selected && b.isTouchable() && b.getColor().a>0 
					&& b.isVisible() 
					) { // if it is touchable option object
				// MaOption needs its own Touchable.enabled. childrenOnly is not enough here,
				// unlike for a MaInImage's parent.
				if (b.getTouchable()!= Touchable.enabled) return;
				count++;
				if (x>0 ) if (b.getX()<=v.x || b.getX()==aMain.getX() ) return;
				if (x<0 ) if (b.getX()>=v.x || b.getX()==aMain.getX() ) return;
				if (y>0 ) if (b.getY()<=v.y || b.getY()==aMain.getY() ) return;					
				if (y<0 ) if (b.getY()>=v.y || b.getY()==aMain.getY() ) return;						
				float d = b.dst(v);													        														
				if (d<mindst) {
					mindst = d;	mina = b;
				}
			}
		}
	}
	
	/** SELECT action by selecting currently possible closest option
     with vectors checking for "best matching"

     @param frame used to set next non clickable period frames
     @param x direction on x axis (-1, 0, +1)
     @param y direction on y axis (-1, 0, +1)
     */
	public void selectClosest2 (long frame, int x, int y) {
		if (selectingGroup==null) return;						// if no selections at all so nothing to select
		// Armed before any search, so a move that finds nothing still waits out the period.
		if (notClickableYet > frame) return; notClickableYet = frame+nonClickablePeriod;		
		Actor a, a0 = null;										// current selected actor, loop actor temporary

		a=selected;												// Set a to selected value
		if (a==null) {											// if nothing is selected
			// With no remembered actor, the first one flagged selected anywhere under the group
			// becomes the start.
			a=selectClosest2Find (selectingGroup);					// then select or preselect something using find method
			selected = a;
		}
		
		if (selected==null) {Gdx.app.log("test","enull"); return;}	// after looking for something if still null, return
		// Distances are measured from the centre of the current actor. Example: x 100 and width 40
		// give v.x 120.
		Vector2 v = new Vector2(selected.getX() + selected.getWidth()/2f, selected.getY() + selected.getHeight()/2f); // "current" selection point in space
		
		// counting
		mina=null; mindst = 1000000; count=0;
		// Searches direct children and their children only. Deeper groups are not visited.
		i: for(Iterator i = selectingGroup.getChildren().iterator(); i.hasNext();) { // for all children of that group 
			a0=(Actor) i.next();
			if (a0 instanceof Group) { 							// check deeper for group on group
				for(Iterator i2 = ((Group)a0).getChildren().iterator(); i2.hasNext();) { // for all children of that group
					a0=(Actor) i2.next();
					findInGroup2 (a0, v, a, x, y);
				}
			}
			else 											// if it is not group just check it but not yet select
				findInGroup2 (a0, v, a, x, y);
		}
		
		// on "After count" tasks
		if (this.mina!=null) {
			if (a instanceof MaInImage) {
				((MaInImage)a).selected=false; 		// then it is no longer in "selecting" state
			}
			if (a instanceof MaOption) {
				((MaOption)a).selected=false; // then it is no longer in "selecting" state
			}
			if (mina instanceof MaInImage)
				((MaInImage)mina).selected=true;
			if (mina instanceof MaOption)
				((MaOption)mina).selected=true;
			// Flags are swapped before the scripts run, so the deselect and select scripts see the
			// new state.
			screen.execute(a, "deselect");
			screen.execute(mina, "select");
			selected = mina;
			}						
	}

	/** SELECT action by selecting the closest option in the given direction
     among direct children of the selecting group.
     If nothing found, easier selection is used.

     @param frame used to set next non clickable period frames
     @param x direction on x axis (-1, 0, +1)
     @param y direction on y axis (-1, 0, +1)
     */
	public void selectClosest (long frame, int x, int y) {
		if (selectingGroup==null) return;
		// Armed before the search, so a failed move still costs the period.
		if (notClickableYet > frame) return; notClickableYet = nonClickablePeriod+frame;
		Actor a=null, a0, best=null;

		// Only direct children are searched, both for the current actor and for candidates.
		for (Iterator i = selectingGroup.getChildren().iterator(); i.hasNext();) { // find currently selected actor
			a0 = (Actor) i.next();
			if (a0 instanceof MaInImage) {
				if (((MaInImage) a0).selected) {a=a0; break;}
			}
			else if (a0 instanceof MaOption) {
				if (((MaOption) a0).selected) {a=a0; break;}
			}
		}
		// Unlike selectClosest2, nothing is preselected here. With no flagged actor the move is
		// dropped.
		if (a==null) {Gdx.app.log("test","enull"); return;}

		// point on the edge of the selected actor in the given direction
		Vector2 v = new Vector2(a.getX() + a.getWidth()/2f + x*a.getWidth()/2f, a.getY() + a.getHeight()/2f + y*a.getHeight()/2f);
		// v above is the edge of the current actor in the move direction. Example: x 100 and width
		// 40, moving right, give v.x = 100 + 20 + 20 = 140, so a candidate needs its x past 140.
		float min = 1000000;
		// Counts every unselected enabled actor regardless of direction. selectClosestEasier takes
		// the sole one when this is 1.
		int candidates = 0;									// number of selectable actors
		for (Iterator i = selectingGroup.getChildren().iterator(); i.hasNext();) {
			a0 = (Actor) i.next();
			if (a0 instanceof MaInImage) {
				MaInImage m = (MaInImage) a0;
				if (m.selected || m.getTouchable()!=Touchable.enabled) continue;
				candidates++;
				// A candidate is rejected when it is not strictly past v in the move direction,
				// when it is aligned exactly with the current actor on that axis, or when it is
				// not nearer than the best so far. Ties keep the earlier child.
				if (x>0 && (m.getX() <= v.x || m.getX() == a.getX())
						|| x<0 && (m.getX() >= v.x || m.getX() == a.getX())
						|| y>0 && (m.getY() <= v.y || m.getY() == a.getY())
						|| y<0 && (m.getY() >= v.y || m.getY() == a.getY())
						|| !(m.dst(v)<min)) continue;
				min = m.dst(v); best = m;
			}
			else if (a0 instanceof MaOption) {
				MaOption m = (MaOption) a0;
				if (m.selected || m.getTouchable()!=Touchable.enabled) continue;
				candidates++;
				if (x>0 && (m.getX() <= v.x || m.getX() == a.getX())
						|| x<0 && (m.getX() >= v.x || m.getX() == a.getX())
						|| y>0 && (m.getY() <= v.y || m.getY() == a.getY())
						|| y<0 && (m.getY() >= v.y || m.getY() == a.getY())
						|| !(m.dst(v)<min)) continue;
				min = m.dst(v); best = m;
			}
		}

		if (best!=null) {
			if (a instanceof MaInImage)
				((MaInImage)a).selected=false;
			if (a instanceof MaOption)
				((MaOption)a).selected=false;
			if (best instanceof MaInImage)
				((MaInImage)best).selected=true;
			if (best instanceof MaOption)
				((MaOption)best).selected=true;
			screen.execute(a, "deselect");
			screen.execute(best, "select");
		}
		else {
			Gdx.app.log("test","minanull1");
			// Retries with a looser edge point before giving up.
			selectClosestEasier(a, frame, x, y, candidates);
		}
	}
	
    /** Special easier selecting if cannot find object in the special vector way

     Only run method selectClosest for search mode
     */
	public void selectClosestEasier (Actor a, long frame, int x, int y, int candidates) {
		Actor a0=null, best=null;
		float min = 1000000;
		// The edge point sits only a quarter width out, so candidates overlapping the far half of
		// the current actor now qualify. Example: x 100 and width 40, moving right, give v.x = 130
		// instead of 140.
		Vector2 v = new Vector2(a.getX() + a.getWidth()/2f + x*a.getWidth()/4f, a.getY() + a.getHeight()/2f + y*a.getHeight()/4f ); 
		i: for(Iterator i = selectingGroup.getChildren().iterator(); i.hasNext();) { // for all children of that group
			a0	= (Actor) i.next();
				
			if (a0 instanceof MaInImage) {		
				if (((MaInImage) a0).selected==false && ((MaInImage) a0).getTouchable()==Touchable.enabled) {
					// With a single candidate it is taken whatever the direction.
					if (candidates==1) {
						min = ((MaInImage) a0).dst(v);	best = (MaInImage) a0;
					}
					else if (x>0 && 
							(((MaInImage) a0).getX() <= v.x ||  ((MaInImage) a0).getX() == a.getX() )
							|| x<0 &&
							(((MaInImage) a0).getX() >= v.x ||  ((MaInImage) a0).getX() == a.getX())
							|| y>0 &&
							(((MaInImage) a0).getY() <= v.y || ((MaInImage) a0).getY() == a.getY() )					
							|| y<0 &&
							(((MaInImage) a0).getY() >= v.y || ((MaInImage) a0).getY() == a.getY())
							) {
						
					}
					else
						if ( ((MaInImage) a0).dst(v)<min) {
							min = ((MaInImage) a0).dst(v);	best = (MaInImage) a0;
						}
				}
			}
			else if (a0 instanceof MaOption) {
				if (((MaOption) a0).selected==false && ((MaOption) a0).getTouchable()==Touchable.enabled) {
					if (candidates==1) {
						min = ((MaOption) a0).dst(v); best = (MaOption) a0;
					}
					else if (x>0 &&
						(((MaOption) a0).getX() <= v.x || ((MaOption) a0).getX() == a.getX() )
						|| x<0 &&
						(((MaOption) a0).getX() >= v.x || ((MaOption) a0).getX() == a.getX())
						|| y>0 &&
						(((MaOption) a0).getY() <= v.y || ((MaOption) a0).getY() == a.getY() )					
						|| y<0 &&
						(((MaOption) a0).getY() >= v.y || ((MaOption) a0).getY() == a.getY())
						) {
					}
					else
						if ( ((MaOption) a0).dst(v)<min) {
							min = ((MaOption) a0).dst(v);	best = (MaOption) a0;
						}										
				}
			}
		}  
						
		if (best!=null) {
			if (a instanceof MaInImage) {
				((MaInImage)a).selected=false; 
			}
			if (a instanceof MaOption) {
				((MaOption)a).selected=false; 
			}
			
			if (best instanceof MaInImage)
				((MaInImage)best).selected=true; 
			if (best instanceof MaOption)
				((MaOption)best).selected=true; 
			
			screen.execute(a, "deselect");
				screen.execute(best, "select");
		}
		else Gdx.app.log("test","minanull2");					
		

	}	

	/** action element
     Finds ONE MaInImage or MaOption with selected=true inside group
     and executes the click or any other string action

     @param g - use group etc.
     */
	public void clickSelectedInGroup(Group g) {
		Actor a;
		int i = 0;
		// Size is read once. The loop ends at the first selected actor at this level.
		int size = g.getChildren().size;
	    // go through all children
		while (i < size) {
			a = g.getChildren().get(i);  				
	    	if ( a instanceof MaInImage) { // select only MaInImages
	    		MaInImage m = (MaInImage ) a;
	    		if (m.selected) {
					screen.execute(a, m.click);
					return;
	    		}
	    	}
	    	else if ( a instanceof MaOption) { // select only MaOptions
	    		MaOption m = (MaOption ) a;
	    		if (m.selected) {
					screen.actionHitOption(m);
					return;
	    		}
	    	}
	    	else if ( a instanceof Group ) { // go recursively deeper in hierarchy
	    		// A click inside the nested group returns from that call only, so this loop goes
	    		// on with the next child.
	    		clickSelectedInGroup((Group)a);
	    	}
    	i++;
		}	
	}
	
    /** CLICK action on currently selected button/tile/slot/actor
     @param frame - specific click specific frame number
     */
	public void clickSelected (long frame) {
		if (selectingGroup==null) return; // nothing to click
		// Shares its gate with clickSelected2, so a click by either blocks the other for
		// nonClickablePeriod frames.
		if (notSelectableYet > frame) return; notSelectableYet = frame+nonClickablePeriod;
		clickSelectedInGroup(selectingGroup);
		
	}
	
	/** Global dead zone for joysticks - override to all devices

     @param g dead zone for all axes of all controllers

     */
	public void setGlobalDeadZone (float g) {
		// Stored so mappings created later also get it in getControllerMapping, and written now
		// into every existing mapping.
		globalDeadZone=g;
		for (MaControllerMapping m : mappings) {
			if (m!=null) m.deadZone = globalDeadZone; 
		}
	}	
	
}
