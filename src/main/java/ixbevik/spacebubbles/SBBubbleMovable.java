/*
 * Adds movement fields; its startX hides SBBubble's public startX.
 */
package ixbevik.spacebubbles;

public class SBBubbleMovable extends SBBubble 
{
	float speed;
	float endX;
	float life;
	float startX;
}
