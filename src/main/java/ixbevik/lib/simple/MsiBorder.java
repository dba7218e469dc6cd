package ixbevik.lib.simple;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A rectangle of a screen or level that is not drawn: an interface zone, a wall, a camera border.
 * x and y are its lower left corner; r is its rotation in degrees, which the inside tests ignore.
 */
public class MsiBorder {
	public float x, y, width, height, r;
	public MaVariables variables=new MaVariables();

	public MsiBorder(float x, float y, float w, float h){
		this.x=x;
		this.y=y;
		this.width=w;
		this.height=h;
	}

	/**
	 * True when the actor's centre lies inside; the edges count as inside.
	 */
	public boolean hasInside(Actor a){
		float cx=a.getX()+a.getWidth()/2;
		float cy=a.getY()+a.getHeight()/2;
		return cx>=x && cx<=x+width && cy>=y && cy<=y+height;
	}

	/**
	 * True only when the whole actor lies inside; touching an edge still counts as inside.
	 */
	public boolean hasInsideStrict(Actor a){
		return a.getX()>=x && a.getX()+a.getWidth()<=x+width && a.getY()>=y && a.getY()+a.getHeight()<=y+height;
	}
}
