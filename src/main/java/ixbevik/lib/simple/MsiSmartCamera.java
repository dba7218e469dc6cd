package ixbevik.lib.simple;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * The camera of a level stage that follows a target. Each center call moves the camera a tenth of
 * the way to the target, kept inside cameraBorder (the rectangle the camera centre may use), and
 * steps zoom and rotation toward their targets. area is the part of the level on screen, centerarea
 * its middle half.
 */
public class MsiSmartCamera {
	public enum MsiSmartCameraStrategy {
		/// only x follows the target
		FollowX,
		/// only y follows the target
		FollowY
	}

	/// share of the remaining way the camera moves in one step
	static final float step=0.1f;

	public MsiBorder cameraBorder;
	/// null follows both axes
	public MsiSmartCameraStrategy strategy;
	public Rectangle area=new Rectangle(), centerarea=new Rectangle();
	/// zoom to start a level with, stored negated; -1000 or below means none
	public float firstZoom=-1000;
	/// zoom to move to, stored negated like firstZoom; -1000 or below means none
	public float targetZoom=-1000;

	OrthographicCamera camera;
	float rotation, targetRotation, rotationSpeed;

	public MsiSmartCamera(Stage stage){
		camera=(OrthographicCamera)stage.getCamera();
		updateArea();
	}

	/**
	 * Moves the camera toward (x, y): at once when instant, and outside cameraBorder when free.
	 */
	public void center(float x, float y, boolean instant, boolean free){
		if (strategy==MsiSmartCameraStrategy.FollowX) y=camera.position.y;
		if (strategy==MsiSmartCameraStrategy.FollowY) x=camera.position.x;
		if (!free && cameraBorder!=null){
			x=MathUtils.clamp(x, cameraBorder.x, cameraBorder.x+cameraBorder.width);
			y=MathUtils.clamp(y, cameraBorder.y, cameraBorder.y+cameraBorder.height);
		}
		if (instant) camera.position.set(x, y, camera.position.z);
		else {
			camera.position.x+=(x-camera.position.x)*step;
			camera.position.y+=(y-camera.position.y)*step;
		}
		if (targetZoom>-1000) camera.zoom+=(-targetZoom-camera.zoom)*step;
		if (rotation!=targetRotation){
			if (Math.abs(targetRotation-rotation)<=rotationSpeed) turn(targetRotation);
			else turn(rotation+Math.signum(targetRotation-rotation)*rotationSpeed);
		}
		updateArea();
	}

	void updateArea(){
		float w=camera.viewportWidth*camera.zoom;
		float h=camera.viewportHeight*camera.zoom;
		area.set(camera.position.x-w/2, camera.position.y-h/2, w, h);
		centerarea.set(camera.position.x-w/4, camera.position.y-h/4, w/2, h/2);
	}

	/** True when any part of the actor is in area. */
	public boolean onScreen(Actor a){
		return a.getX()<area.x+area.width && a.getX()+a.getWidth()>area.x
			&& a.getY()<area.y+area.height && a.getY()+a.getHeight()>area.y;
	}

	void turn(float to){
		camera.rotate(to-rotation);
		rotation=to;
	}

	/** Turns the camera to angle (degrees) at once. */
	public void rotate(float angle){
		targetRotation=angle;
		turn(angle);
	}

	/** Turns the camera to angle by speed degrees on each center call. */
	public void rotateslowly(float angle, float speed){
		targetRotation=angle;
		rotationSpeed=speed;
	}

	public void clearRotation(){
		rotate(0);
	}

	/** Leaves the camera upright for the next screen. */
	public void end(){
		clearRotation();
	}
}
