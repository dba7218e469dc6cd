/*
 * Grid origin and cell size, matching StoneLoader's left, bottom and 83f.
 */
package ixbevik.stoneheart;

public class StoneSetup {
	public static int dropX=0;
	public static int dropY=-1;
	
	public static float gridBottom=27.5f, gridLeft=515.5f;
	public static float stoneWidth=83f,  stoneHeight=83f;
}
