package ixbevik.lib.simple;

/**
 * Enum for basic finger gestures like swipe/tap
 *
 */
public enum MaGestureType {
	/// no gestures happened
	None,
	/// finger was pressed and moved to the right
	SwipeRight,
	/// finger was pressed and moved to the left
	SwipeLeft,
	/// finger was pressed and moved up in stage coordinates
	SwipeUp,
	/// finger was pressed and moved down in stage coordinates
	SwipeDown,
	/// finger was released close to where it started touching
	Tap 
}
