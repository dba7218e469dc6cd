package ixbevik.lib;

/**
 * In game names of controller buttons and axes, mapped to device codes by MaControllerMapping.
 */
public enum MaControllerKey {
	A,
	B,
	X,
	Y,
	Up,
	Down,
	Left,
	Right,
	Select,
	Back,
	Exit,
	Menu,
	TriggerL1,
	TriggerL2,
	TriggerR1,
	TriggerR2,
	Stick1,
	Axis1LR,
	Axis1UD,
	Axis2LR,
	Axis2UD,
	AxisDpadLR,
	AxisDpadUD
}
