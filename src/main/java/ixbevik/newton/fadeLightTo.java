/*
 * A scene2d TemporalAction that moves a box2dLight PointLight's colour linearly from its current
 * colour to a target colour over a duration. theAction takes the light's colour object, or opaque
 * white when there is no light. begin copies that colour's components when the action starts, and
 * update writes the interpolated colour to the light on each frame.
 */
package ixbevik.newton;

import box2dLight.PointLight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/** How to use this:<br>
 * <pre>
addAction(
  	fadeLightTo.theAction(myPointLight, new Color(1,1,1,0), 0.4f)
);
</pre>
*/

public class fadeLightTo extends TemporalAction {
	private float startR;
	private float startG;
	private float startB;
	private float startA;
	private Color end = new Color();
	
	private PointLight light;
	private Color color;

	
	public static fadeLightTo theAction(PointLight l, Color endColor, float duration){
		fadeLightTo theAction=new fadeLightTo();
			theAction.setDuration( duration );
					
			if( l != null){	theAction.color=l.getColor();
			}else{theAction.color=new Color(1,1,1,1); }
			// The end colour is stored by reference here, whereas setEndColor copies the
			// components into the existing object.
			theAction.end = endColor;
			theAction.light=l;
			theAction.setInterpolation( Interpolation.linear );
			
		return theAction;
	}
	

	
	protected void begin(){
		// The start values are read when the action starts, not when it is created.
		startR=color.r; startG=color.g; startB=color.b; startA=color.a;
	}
	
	protected void update(float percent){
		// Linear blend per channel: start 1, end 0 at 25% gives 0.75.
		float nr= startR + (end.r-startR)*percent;
		float ng= startG + (end.g-startG)*percent;
		float nb= startB + (end.b-startB)*percent;
		float na= startA + (end.a-startA)*percent;

		if(light!=null){
			light.setColor(new Color(nr,ng,nb,na));
		}				
	}
	
	public void reset () {
		super.reset();
		// After reset, color is null, so setColor must be called before the action runs again or
		// begin fails.
		color = null;
	}
	
	public Color getColor () {
		return color;
	}

	public void setColor (Color color) {
		this.color = color;
	}
	
	public Color getEndColor () {
		return end;
	}

	public void setEndColor (Color endColor) {
		this.end.set(endColor);
	}

}
