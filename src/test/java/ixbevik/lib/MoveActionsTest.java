/*
 * Checks MaActions and ActionMoveCircular. A linear move is interpolated over its duration and
 * removed when done. A circular move starts from the actor's current place. Pooled moves carry a
 * Box2D body along with a MaPhysImage.
 */
package ixbevik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;

public class MoveActionsTest {

	@Test
	public void moveFromToRunsFromStartToEnd() {
		Actor a = new Actor();
		// Halfway through the 10 time units the actor is at 50, 25; after the rest it is at 100
		// and the action is gone.
		a.addAction(MaActions.moveFromTo(0, 0, 100, 50, 10));
		a.act(5);
		assertEquals(50, a.getX(), 0.01f);
		assertEquals(25, a.getY(), 0.01f);
		a.act(5);
		assertEquals(100, a.getX(), 0.01f);
		assertEquals(0, a.getActions().size);
	}

	@Test
	public void circleTurnsRoundTheCentreFromTheActorsPlace() {
		Actor a = new Actor();
		a.setPosition(10, 0);
		// The actor starts at 10, 0 on a radius-10 circle round 0, 0. One of the 4 time units is a
		// quarter turn, and direction -1 lands it at 0, -10.
		a.addAction(ActionMoveCircular.actionCircle(0, 0, 10, -1, false, 4));
		a.act(1);
		assertEquals(0, a.getX(), 0.01f);
		assertEquals(-10, a.getY(), 0.01f);
	}

	@Test
	public void pooledMoveWithBodyStartsFromTheActorAndCarriesTheBody() {
		Box2D.init();
		MaPhys.multiplier = 100;
		MaPhys phys = new MaPhys(0, 0, true);
		MaPhysImage im = new MaPhysImage();
		im.setSize(20, 20);
		im.body = MaPhys.addCircle(10, 10, 10, 1);
		// a used action goes back to its pool when it ends
		im.addAction(MaActions.moveFromToWithBody(500, 500, 0, 0, 1));
		im.act(1);
		im.setPosition(100, 0);
		// From x 100 toward 200 over 10, halfway gives 150. The body follows the image centre:
		// (150 + 10) / 100 = 1.6.
		im.addAction(MaActions.moveToWithBody(200, 0, 10));
		im.act(5);
		assertEquals(150, im.getX(), 0.01f);
		assertEquals(1.6f, im.body.getPosition().x, 0.001f);
		im.act(5);
		assertFalse(im.hasActions());
		// The body stays tracked after the action ends.
		assertTrue(MaPhys.bodies.contains(im.body));
		phys.dispose();
		// No @After here, so the multiplier is put back by hand.
		MaPhys.multiplier = 1000;
	}
}
