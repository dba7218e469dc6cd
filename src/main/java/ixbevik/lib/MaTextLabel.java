/*
 * Label that can first draw a copy of itself tinted with shadow and shifted shadowY down, then
 * draws normally, optionally through a custom shader.
 */
package ixbevik.lib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Text label with an optional shadow and shader applied when rendering.
 */
public class MaTextLabel extends Label {
	
	public Color shadow = null;
	/**
	 * Reused holder for the label's own color while the shadow pass runs.
	 */
	private Color helper = null;
	public float shadowY = 5;
	
	public MaTextJustify justify = null;
	
	public ShaderProgram shader = null;

	
	
	public MaTextLabel(CharSequence text, LabelStyle style) {
		super(text, style);
	}
	
	@Override
	public void setText(CharSequence newText) {
		super.setText(newText);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
				
		if (shadow!=null){
			if (helper==null) helper = new Color(getColor());
			helper.r = getColor().r;
			helper.g = getColor().g;
			helper.b = getColor().b;
			helper.a = getColor().a;
			setColor(shadow.r,shadow.g,shadow.b,shadow.a);	
			// Color and Y are swapped only for the shadow pass and restored after it, so the label
			// keeps its state.
			setY(getY()-shadowY);
			super.draw(batch, parentAlpha);
			setY(getY()+shadowY);
			setColor(helper.r,helper.g,helper.b,helper.a);
		}
		
		if (shader!=null) batch.setShader(shader);
		
		super.draw(batch, parentAlpha);
		
		if (shader!=null) batch.setShader(null);
	}
	
	public void hide(){
		getColor().a=0;
	}
	
}
