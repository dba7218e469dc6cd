/*
 * A wall that also carries a name, inside and outside strings, and a list of actors faded together
 * over 60. A 0.9 alpha threshold separates shown from hidden, so actors already partly faded are
 * not given another fade.
 */
package ixbevik.newton;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

public class NePlace extends NeWall
{
	public String name;
	public String inside;
	public String outside;
	
	Array<Actor> elements = new Array<Actor>();

	public NePlace(float msW, float msH, float msdepth, float msDensity)
	{
		super(msW,msH,msdepth,msDensity);
	}


	// Fades opaque elements down to partial transparency
	public void hideElements()
	{
		for(Actor ac:elements)
		{
			if (ac.getColor().a > 0.9f)
			{
				ac.addAction(Actions.alpha(0.3f, 60f));
			}
		}
	}

	public void showElements()
	{
		for(Actor ac:elements)
		{
			if (ac.getColor().a < 0.9f)
				ac.addAction(Actions.alpha(1.0f, 60f));
		}
	}
}
