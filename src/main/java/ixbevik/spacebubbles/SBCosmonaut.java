/*
 * An SBAttached with a saved flag that starts false.
 */
package ixbevik.spacebubbles;

public class SBCosmonaut extends SBAttached
{

	boolean saved=false;
	
}
