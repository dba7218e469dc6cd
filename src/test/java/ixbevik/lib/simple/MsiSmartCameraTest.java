/*
 * Runs MsiSmartCamera on a Stage with an 800x1280 ExtendViewport: each center call moves the
 * stage's camera part of the way toward the target, within cameraBorder, and area and onScreen
 * follow wherever the camera ends up.
 */
package ixbevik.lib.simple;

import ixbevik.lib.InWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import org.junit.Test;

public class MsiSmartCameraTest {

	static Actor actor(float x, float y){
		Actor a=new Actor();
		a.setBounds(x, y, 50, 50);
		return a;
	}

	@Test
	public void cameraFollowsTheTargetAsFarAsItsBorderAllows() throws Throwable {
		InWindow.run(() -> {
			Stage level=new Stage(new ExtendViewport(800, 1280), new SpriteBatch(10));
			Camera view=level.getCamera();
			MsiSmartCamera camera=new MsiSmartCamera(level);
			// A border of zero height pins y at 640, and x may run from 400 to 1400.
			camera.cameraBorder=new MsiBorder(400, 640, 1000, 0);

			// One call only moves x to 450; two hundred calls settle it on 900.
			camera.center(900, 2000, false, false);
			assertEquals(450, view.position.x, 0.01f);
			assertEquals(640, view.position.y, 0.01f);
			for (int i=0; i<200; i++) camera.center(900, 2000, false, false);
			assertEquals(900, view.position.x, 0.01f);
			// area starts half the 800 width left of the centre, so 900-400=500, and it runs to
			// 1300; an actor at 1280, 50 wide, overlaps it, while one at 1310 does not.
			assertEquals(500, camera.area.x, 0.01f);
			assertTrue(camera.onScreen(actor(1280, 600)));
			assertFalse(camera.onScreen(actor(1310, 600)));

			// 5000 lies past the border, so x stops at its right end, 400+1000.
			for (int i=0; i<200; i++) camera.center(5000, 640, false, false);
			assertEquals(1400, view.position.x, 0.01f);
		});
	}

	@Test
	public void followingOneAxisLeavesTheOtherWhereItIs() throws Throwable {
		InWindow.run(() -> {
			Stage level=new Stage(new ExtendViewport(800, 1280), new SpriteBatch(10));
			MsiSmartCamera camera=new MsiSmartCamera(level);
			camera.strategy=MsiSmartCamera.MsiSmartCameraStrategy.FollowY;
			// Under FollowY one call takes y straight to 1000, while x stays at 400.
			camera.center(2000, 1000, true, false);
			assertEquals(400, level.getCamera().position.x, 0.01f);
			assertEquals(1000, level.getCamera().position.y, 0.01f);
		});
	}
}
