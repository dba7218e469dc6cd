/*
 * Checks MaPhys, which keeps one static Box2D world, a static list of the bodies it made, and a
 * static pixel-to-world multiplier. Box2D's natives are loaded once for the class. tearDown
 * empties the body list and puts the multiplier back to 1000, because both outlive a test. The
 * tests step a falling circle, clear and replace worlds, read fixture settings, and run an
 * NeScreen that starts physics on a set frame. dispose leaves MaPhys.world null.
 */
package ixbevik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Manifold;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import ixbevik.newton.NeScreen;

public class MaPhysTest {

	@BeforeClass
	public static void natives() {
		Box2D.init();
	}

	@After
	public void tearDown() {
		MaPhys.bodies.clear();
		MaPhys.multiplier = 1000;
	}

	@Test
	public void worldStepsBodiesAndTheImageFollows() {
		// With 100 pixels per world unit, the circle at y 500 starts at 5 units.
		MaPhys.multiplier = 100;
		MaPhys phys = new MaPhys(0, -10, true);
		phys.addRectangleStatic(0, -100, 1000, 20, 0);
		MaPhysImage ball = new MaPhysImage();
		ball.setSize(20, 20);
		ball.body = MaPhys.addCircle(0, 500, 10, 1);
		for (int i = 0; i < 30; i++) phys.tick(1 / 60f, 6, 2);
		// The image's corner is set half its size from the body centre, so getX() + 10 gives the
		// centre x of 0.
		ball.physUpdate(MaPhys.multiplier);
		assertTrue(ball.getY() + 10 < 500);
		assertEquals(0, ball.getX() + 10, 0.01f);
		// The static ground and the circle are both tracked.
		assertEquals(2, MaPhys.bodies.size());
		phys.dispose();
		assertNull(MaPhys.world);
	}

	@Test
	public void clearWorldDestroysEachTrackedBodyOnceAndKeepsOthers() {
		MaPhys phys = new MaPhys(0, 0, true);
		phys.addRectangle(0, 0, 10, 10, 0);
		phys.addRectangle(100, 0, 10, 10, 0);
		phys.addRectangle(200, 0, 10, 10, 0);
		// These two bodies go straight onto the world and are not tracked, so clearWorld removes
		// the three tracked rectangles and leaves 2.
		MaPhys.world.createBody(new BodyDef());
		MaPhys.world.createBody(new BodyDef());
		phys.clearWorld();
		assertEquals(0, MaPhys.bodies.size());
		assertEquals(2, MaPhys.world.getBodyCount());
		phys.dispose();
	}

	@Test
	public void aNewWorldReplacesTheOldOneWithItsBodies() {
		// The first world's rectangle is in neither the new world nor the list.
		new MaPhys(0, 0, true).addRectangle(0, 0, 10, 10, 0);
		MaPhys phys = new MaPhys(0, 0, true);
		assertEquals(0, MaPhys.bodies.size());
		assertEquals(0, MaPhys.world.getBodyCount());
		phys.dispose();
	}

	@Test
	public void roundSensorsAndFrictionTakeWhatTheyAreGiven() {
		MaPhys phys = new MaPhys(0, 0, true);
		Body body = phys.addRectangle(0, 0, 100, 100, 0);
		// Both overloads make sensor fixtures.
		assertTrue(phys.addRoundSensor(body, 0, 0, 50).isSensor());
		assertTrue(phys.addRoundSensor(body, 0, 0, 50, 80).isSensor());
		// The first fixture takes friction 2 and keeps restitution 0. For addDiamond the last
		// argument, 0.5, becomes the friction.
		phys.setFriction(body, 2);
		assertEquals(2, body.getFixtureList().get(0).getFriction(), 0);
		assertEquals(0, body.getFixtureList().get(0).getRestitution(), 0);
		assertEquals(0.5f, phys.addDiamond(0, 0, 100, 100, 0, 0.5f).getFixtureList().get(0).getFriction(), 0);
		phys.dispose();
	}

	@Test
	public void physScreenStartsAndStepsItsWorldEachUpdate() throws Throwable {
		InWindow.run(() -> {
			final long[] started = {-1};
			NeScreen screen = new NeScreen(InWindow.newApp()) {
				public void actionStartPhys() {
					started[0] = frame;
					embodied.add(new MaPhysImage());
					embodied.get(0).body = MaPhys.addCircle(0, 500, 10, 1);
				}
				public void actionPredatePhys() {}
				public void beginContact(Contact contact) {}
				public void endContact(Contact contact) {}
				public void preSolve(Contact contact, Manifold oldManifold) {}
				public void postSolve(Contact contact, ContactImpulse impulse) {}
			};
			// Physics starts on frame 3: actionStartPhys runs once then, and later updates step
			// the world.
			screen.initPhys(0, -10, true, 3);
			for (long f = 1; f <= 10; f++) screen.update(f, 0);
			assertEquals(3, started[0]);
			// At the default multiplier of 1000, the start height 500 is 0.5 units, and the body
			// has fallen below it.
			assertTrue(screen.embodied.get(0).body.getPosition().y < 500 / MaPhys.multiplier);
			screen.dispose();
			assertNull(MaPhys.world);
		});
	}
}
