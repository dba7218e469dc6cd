/*
 * An SBAttached with attachment fields; attachedType starts at -1.
 */
package ixbevik.spacebubbles;

public class SBSpider extends SBAttached {

	int attachedType=-1;
	SBType attachedBType;
	
	int color;
	
	int version;
	
}
