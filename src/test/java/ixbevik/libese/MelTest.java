/*
 * Tests Mel's helpers: parsing that falls back to 0 or a given default, colon-split values,
 * dot-grouped thousands, random ranges and distance.
 */
package ixbevik.libese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MelTest {

	@Test
	public void parsesNumbersAndLevelValues(){
		assertEquals(12, Mel.getInt(" 12 "));
		assertEquals(0, Mel.getInt("x"));
		assertEquals(0, Mel.getInt(null));
		assertEquals(7, Mel.getInt("", 7));
		assertEquals(-2.5f, Mel.getFloat("-2.5"), 0f);
		assertEquals(0f, Mel.getFloat("a.b"), 0f);
		// splitValue reads what follows the colon; with nothing after it, the default 10 comes
		// back.
		assertEquals(25, Mel.splitValue("Moves:25", 10));
		assertEquals(10, Mel.splitValue("Moves:", 10));
		assertEquals("Score", Mel.splitValue("Goal:Score"));
		assertEquals("1.234.567", Mel.addZeroDots(1234567));
		assertEquals("-1.500", Mel.addZeroDots(-1500));
		assertEquals("999", Mel.addZeroDots(999));
	}

	@Test
	public void randomRangesIncludeBothEndsOfInts(){
		boolean low=false, high=false;
		for (int i=0;i<1000;i++){
			int r=Mel.rand(3, 5);
			assertTrue(r>=3 && r<=5);
			low|=r==3;
			high|=r==5;
			// Bounds given high first, -4 then -12, still bound the result.
			float f=Mel.randF(-4f, -12f);
			assertTrue(f<=-4f && f>=-12f);
		}
		assertTrue(low && high);
		// Points 3 apart in x and 4 apart in y lie 5 apart.
		assertEquals(5f, Mel.dst(1, 1, 4, 5), 0.0001f);
	}
}
