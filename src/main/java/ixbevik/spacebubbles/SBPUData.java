/*
 * Pairs a type code with an image, storing the image width as radius2, or 0 for a null image.
 */
package ixbevik.spacebubbles;

import ixbevik.lib.MaImage;

public class SBPUData {
	public int type; //type of power up 
	public MaImage object;
	float radius2 = 0;
	
	public SBPUData(int type, MaImage object)
	{
		this.type = type;
		this.object=object;
		if(object!=null)radius2 = object.getWidth();
	}
	
	
}
