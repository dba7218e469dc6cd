package ixbevik.lib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;

/**
 * Layout of a row of buttons for MaScreen.addButton: button i sits at x + jumpx*i*width,
 * y + jumpy*i*height. A width or height of -1 takes the region size times stretchX or stretchY.
 */
public class MaButtonPrefs {
	public String back;
	public float x = 0, y = 0;
	public float jumpx = 0, jumpy = 0;
	public float width = -1, height = -1;
	public float stretchX = 1, stretchY = 1;
	public float textX = 0, textY = 0;
	public float textSizeX = 1, textSizeY = 1;
	public int textAlign = Align.center;
	public Color color = new Color(1, 1, 1, 1);
	public BitmapFont font;

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
