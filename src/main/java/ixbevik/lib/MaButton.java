/*
 * Image button with a text label. activate shows both at full opacity or dims both to half, and
 * posToXCenter centres each horizontally within App.width.
 */
package ixbevik.lib;

import ixbevik.libese.App;

public class MaButton extends MaImage {


	public String name;
	public MaText text;
	public boolean selected = false;

	public void activate(boolean flag) {
		if (flag) {
			getColor().a = 1f;
			text.getColor().a = 1f;
		} else {
			getColor().a = 0.5f;			
			text.getColor().a = 0.5f;
		}		
	}

	public void posToXCenter() {
		setX((App.width - getWidth()) / 2f);
		text.setX((App.width - text.getWidth()) / 2f);
	}
}
