/*
 * MaSVGInterfaceLoader subclass whose constructor takes an SBGame and forwards it with the group
 * and scale.
 */
package ixbevik.spacebubbles;

import com.badlogic.gdx.scenes.scene2d.Group;

import ixbevik.svg.MaSVGInterfaceLoader;

public class SBInterface extends MaSVGInterfaceLoader 
{
	
	public SBInterface(SBGame parent, Group g, float top, int scale)
	{
		super(parent,g,scale);
	}
	
}
