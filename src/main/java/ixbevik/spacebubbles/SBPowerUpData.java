/*
 * Holds a name and an integer price.
 */
package ixbevik.spacebubbles;

public class SBPowerUpData 
{
	public String name;
	public int price;

}
