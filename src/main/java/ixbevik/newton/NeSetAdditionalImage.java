/*
 * Holds an image name together with its x, y position and scale.
 */
package ixbevik.newton;

public class NeSetAdditionalImage {

	String imageToLoad;
	float x,y,scale;

	public NeSetAdditionalImage(String imageToLoad, float x, float y,
			float scale) {
		this.imageToLoad=imageToLoad;
		this.x=x;
		this.y=y;
		this.scale=scale;
	}

}
