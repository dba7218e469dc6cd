/*
 * Checks the two ways MsiBorder holds an actor: hasInside goes by the actor's centre alone, while
 * hasInsideStrict needs its whole rectangle inside.
 */
package ixbevik.lib.simple;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;

public class MsiBorderTest {

	static Actor actor(float x, float y, float w, float h){
		Actor a=new Actor();
		a.setBounds(x, y, w, h);
		return a;
	}

	@Test
	public void anActorIsInsideByItsCentreAndStrictlyInsideOnlyWhole(){
		MsiBorder border=new MsiBorder(100, 100, 200, 50);
		// Its centre (300, 120) lies on the border's right edge at 100+200, which hasInside counts
		// even though part of the actor sticks out.
		Actor across=actor(280, 110, 40, 20);
		assertTrue(border.hasInside(across));
		assertFalse(border.hasInsideStrict(across));
		assertTrue(border.hasInsideStrict(actor(100, 100, 200, 50)));
		assertFalse(border.hasInside(actor(310, 110, 40, 20)));
		assertFalse(border.hasInside(actor(150, 140, 20, 40)));
	}
}
