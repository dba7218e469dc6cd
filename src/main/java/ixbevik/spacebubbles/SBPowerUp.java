/*
 * Holds a power-up's name, required code and image string, all set by the constructor.
 */
package ixbevik.spacebubbles;

public class SBPowerUp 
{
	public SBPowerUp(String name, String requiredCode, String image)
	{
		this.name=name;
		this.image = image;
		this.requiredcode = requiredCode;
	}
	
	public String name;
	public String requiredcode;
	public String image;
}
