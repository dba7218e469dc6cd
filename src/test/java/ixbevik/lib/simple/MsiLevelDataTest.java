/*
 * Writes a level's status, highscore, best time and a named special value through one MsiLevelData
 * and reads them through a new one, so the values outlive the object that saved them.
 */
package ixbevik.lib.simple;

import ixbevik.lib.InWindow;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MsiLevelDataTest {

	@Test
	public void eachLevelOfEachEpisodeAndSlotKeepsItsOwnDataAndAHighscoreOnlyRises() throws Throwable {
		InWindow.run(() -> {
			MsiLevelData data=new MsiLevelData(null);
			data.saveLevelStatus('l', 2, 3);
			data.saveLevelHighscore(2, 'l', 500);
			data.saveBestTime('l', 2, 12.5f);
			data.saveSpecialValue('l', 2, "failed", 2);

			MsiLevelData again=new MsiLevelData(null);
			assertEquals(3, again.loadLevelStatus('l', 2));
			assertEquals(500, again.loadLevelHighscore(2, 'l'));
			assertEquals(12.5f, again.loadBestTime('l', 2), 0);
			assertEquals(2, again.loadSpecialValue('l', 2, "failed", 0), 0);

			// Unsaved levels answer -2, except level 1, which answers -1 without any save.
			assertEquals(-2, again.loadLevelStatus('c', 2));
			assertEquals(-2, again.loadLevelStatus('l', 3));
			assertEquals(-1, again.loadLevelStatus('l', 1));
			assertEquals(0, again.loadLevelHighscore(3, 'l'));
			assertEquals(0, again.loadBestTime('c', 2), 0);
			assertEquals(7, again.loadSpecialValue('l', 3, "failed", 7), 0);

			// 300 is below the stored 500, so the highscore stays as it was.
			again.saveLevelHighscore(2, 'l', 300);
			assertEquals(500, again.loadLevelHighscore(2, 'l'));

			// Under another gamecode none of the data saved under the first is seen.
			again.gamecode="2";
			assertEquals(-2, again.loadLevelStatus('l', 2));
		});
	}
}
