/*
 * Adds nothing to SBAttached; only the type differs.
 */
package ixbevik.spacebubbles;

public class SBStar extends SBAttached
{
	
}
