/*
 * Three states a stone can be in: in play, outside play, removed.
 */
package ixbevik.stoneheart;

public enum StoneStatus {

	InPlay,
	OutsidePlay,
	Removed
	
}
