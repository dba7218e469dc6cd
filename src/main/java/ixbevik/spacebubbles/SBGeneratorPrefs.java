/*
 * Mutable settings holder with public fields: bubblesize defaults to 60, pixelLevel to false, and
 * every count, percentage and min/max pair to 0.
 */
package ixbevik.spacebubbles;

public class SBGeneratorPrefs {

	public float bubblesize=60;
	public boolean pixelLevel=false;
	public int randomStars=0;
	public int ringPercentage=0;
	public int colorCones=0;
	public int specialCones=0;
	
	public int colorConesAttach=0;
	public int specialConesAttach=0;
	
	
	public int minMeteors=0;
	public int maxMeteors=0;
	public int minUfos=0;
	public int maxUfos=0;
	public int symmetry=0;
	public int growTriangles=0;
	public int growLockBarriers=0;
	public int minRockets=0;
	public int maxRockets=0;
	public int minRainbows=0;
	public int maxRainbows=0;
	public int repeatedRows=0;
	
}
