/*
 * Binds one game input to a key, a controller button or a controller axis, and reads it two ways.
 * check returns a hold counter: positive values count consecutive pressed calls and negative
 * values count released calls, so 1 marks a fresh press. value returns the current strength
 * instead: 0 or 1 for keys and buttons, and a reading for axes. Controller lookups try the
 * remembered index first and otherwise scan all mappings of the matching controller type.
 */
package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

// one button mapping from controller input to in game action
public class MaControllerCustomMap {

	public int type;

	public MaControllerType controllerType;
	public int controllerNumber;

	public int buttonCode;
	public int direction;

	/**
	 * The hold counter kept by calculate; it starts at -1, meaning released.
	 */
	public int value;

	// type:
	// -1 - not set
	// 0 - on screen
	// 1 - keyboard
	// 2 - controller button
	// 3 - controller axis

	public MaControllerCustomMap() {
		type = -1;
		controllerType = MaControllerType.Generic;
		controllerNumber = 0;
		buttonCode = 0;
		direction = 1;
		value = -1;
	}

	public int check(MaController mapper) {
		if (type == 1) {
			if (Gdx.input.isKeyPressed(buttonCode)) {
				calculate(true);
			} else {
				calculate(false);
			}
			return value;
		}

		if ((type == 2) || (type == 3)) {

			// not optimal
			if ((mapper.mappings.size > controllerNumber) && (mapper.mappings.get(controllerNumber).type == controllerType)) {
				int reti = getCheck(mapper, controllerNumber);
				if (reti != Integer.MAX_VALUE) {
					return reti;
				}
			} else {
				// Reached when the remembered index is out of range or its controller type
				// differs. Every mapping is scanned, and getCheck stores the first matching index
				// in controllerNumber.
				for (int x = 0; x < mapper.mappings.size; x++) {
					int reti = getCheck(mapper, x);
					if (reti != Integer.MAX_VALUE) {
						return reti;
					}
				}
			}
		}
		
		// Types 0 and -1, or no usable controller, give -1 and leave value untouched.
		return -1;
	}

	public int getCheck(MaController mapper, int nr) {

		MaControllerMapping controllerMap = mapper.mappings.get(nr);

		if (controllerMap.controller == null) {
			return Integer.MAX_VALUE;
		}

		if (controllerMap.type == controllerType) {
			
			controllerNumber = nr;

			if (type == 2) {
				if (controllerMap.controller.getButton(buttonCode)) {
					calculate(true);
				} else {
					calculate(false);
				}
				return value;
			}

			if (type == 3) {

				float val = controllerMap.controller.getAxis(buttonCode);
				// An axis pushed past 0.8 the opposite way, or held inside the dead zone, counts
				// as released. For example, with direction 1 and deadZone 0.3, a reading of 0.5
				// presses, while 0.2 and -0.9 release.
				if ((direction > 0) && (val < -0.8f)) {
					calculate(false);
				} else if ((direction < 0) && (val > 0.8f)) {
					calculate(false);
				} else if (((direction > 0) && (val > controllerMap.deadZone)) || ((direction < 0) && (val < -controllerMap.deadZone))) {
					calculate(true);
				} else {
					calculate(false);
				}
				return value;
			}

		}

		return Integer.MAX_VALUE;
	}

	/**
	 * The counter is clamped to ±1000. For example, from -5 a press gives 1 and another press
	 * gives 2; a release from 2 gives 0, then -1, then -2.
	 */
	public void calculate(boolean working) {
		if (working) {
			if (value < 0) {
				value = 1;
			} else {
				value = value + 1;
			}
			if (value > 1000) {
				value = 1000;
			}

		} else {
			if (value > 0) {
				value = 0;
			} else {
				value = value - 1;
			}
			if (value < -1000) {
				value = -1000;
			}
		}
	}

	public float value(MaController mapper, boolean deadzone) {
		if (type == 1) {

			if (Gdx.input.isKeyPressed(buttonCode)) {
				return 1;
			} else {
				return 0;
			}
		}

		if ((type == 2) || (type == 3)) {
			if ((mapper.mappings.size > controllerNumber) && (mapper.mappings.get(controllerNumber).type == controllerType)) {

				float x = getValue(mapper, controllerNumber, deadzone);

				if (x != Float.MAX_VALUE) {
					return x;
				}
			} else {
				for (int nr = 0; nr < mapper.mappings.size; nr++) {
					float x = getValue(mapper, nr, deadzone);
					if (x != Float.MAX_VALUE) {
						return x;
					}
				}
			}
		}
		return 0;
	}

	public float getValue(MaController mapper, int nr, boolean deadzone) {
		MaControllerMapping controllerMap = mapper.mappings.get(nr);
		if (controllerMap.controller == null) {
			return Float.MAX_VALUE;
		}


		if (controllerMap.type == controllerType) {

			if (type == 2) {
				if (controllerMap.controller.getButton(buttonCode)) {
					return 1;
				}
			} else
			if (type == 3) {
				float val = controllerMap.controller.getAxis(buttonCode);

				// A reading in the opposite direction gives 0, and the product keeps the result
				// non-negative. For example, direction -1 with a reading of -0.6 returns 0.6.
				if ((direction > 0) && (val < 0)) {
					return 0;
				} else if ((direction < 0) && (val > 0)) {
					return 0;
				}

				if (deadzone) {
					if (Math.abs(val) < controllerMap.deadZoneAlways) {
						return 0;
					}
				}

				return direction * val;
			}
		}

		// A released button also ends here, so it counts as no match, and value returns 0 unless a
		// scanned mapping reports input.
		return Float.MAX_VALUE;
	}

	public String getKeyNameFull() {
		if (type == 1) { return getKeyName(); }
		// Controller bindings get the 1-based controller number as a prefix. For example, index 0
		// with button 3 gives "1:Button3".
		return (controllerNumber + 1) + ":" + getKeyName();
	}

	public String getKeyName() {
		if (type == 0) {
			return "OnScreen";
		} else if (type == -1) {
			return "--";
		} else if (type == 1) {
			return "Key" + Input.Keys.toString(buttonCode);
		} else if (type == 2) {
			return "Button" + buttonCode;
		} else if ((type == 3) && (direction > 0)){
			return "Axis" + buttonCode;
		} else if ((type == 3) && (direction < 0)){
			return "-Axis" + buttonCode;
		}
		return "?";
	}
}
