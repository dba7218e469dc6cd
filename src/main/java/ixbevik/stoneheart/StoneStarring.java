/*
 * Star placement modes; StoneLoader switches to UnderStars on any star- element.
 */
package ixbevik.stoneheart;

public enum StoneStarring{
		ByColors, 
		BorderStars, 
		UnderStars
	}
