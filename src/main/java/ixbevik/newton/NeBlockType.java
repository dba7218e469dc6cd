/*
 * Lists the block behaviours; isTransparent marks the see-through types.
 */
package ixbevik.newton;

public enum NeBlockType {
	DownHead,
	DownHeadHitable,
	Hitable,
	HitableTransparent,
	JumpOn,
	JumpOnHitable,
	Touchable,
	TouchableTransparent,
	TouchableTransparentTimerShort,
	TouchableTransparentTimerMedium,
	TouchableTransparentTimerLong;
	
	/**
	 * True for the transparent hit type and all four touchable transparent types.
	 */
	public boolean isTransparent(){
		return this==HitableTransparent || this == TouchableTransparent 
				|| this == TouchableTransparentTimerLong
				|| this == TouchableTransparentTimerMedium
				|| this == TouchableTransparentTimerShort;
	}
}
