/*
 * Plain data for one target: board position, colour, number, map and a used flag.
 */
package ixbevik.stoneheart;

public class StoneTarget {


	public int posx;
	public int posy;
	public int color;
	public int nr;
	public int map;
	public boolean used=false;

}
