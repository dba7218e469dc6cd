/*
 * Adds a top fixture to the wheeled nucleus, tagging it in setData with a top variant of the
 * element type (CharacterTop, MonsterTop or Top), while disableTop turns it into a sensor so it
 * stops producing collision responses.
 */
package ixbevik.newton;

import com.badlogic.gdx.physics.box2d.Fixture;

public class NeNucleusWheeledWithTop extends NeNucleusWheeled
{

	Fixture top;

	public NeNucleusWheeledWithTop()
	{
		super();
	}


	public void setData(NeElementType type, int index, Object ref)
	{
		super.setData(type, index, ref);
		if (top!=null)
		{
			NeElementType atype = NeElementType.Top;
			if (type == NeElementType.Character) atype = NeElementType.CharacterTop;
			else if (type == NeElementType.Monster) atype = NeElementType.MonsterTop;
			top.setUserData(new NeElementData(atype, index, ref));
		}
	}

	public void disableTop()
	{
		top.setSensor(true);
	}

}
