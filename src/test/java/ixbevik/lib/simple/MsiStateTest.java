/*
 * Checks that MsiState's shown score, lastscore, climbs toward score in steps and drops at once,
 * and that clear and a save and load through LWJGL3 Preferences in a temporary file act as a
 * level's end and a restart.
 */
package ixbevik.lib.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.files.FileHandle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MsiStateTest {
	@Rule
	public TemporaryFolder folder=new TemporaryFolder();

	@Test
	public void shownScoreClimbsInStepsWithoutPassingAndDropsAtOnce(){
		MsiState state=new MsiState();
		state.score=250;
		// The first step from 0 toward 250 shows 3; updateScore answers true while the shown score
		// is still changing.
		assertTrue(state.updateScore());
		assertEquals(3, state.lastscore);
		for (int i=0; i<90; i++) state.updateScore();
		assertEquals(250, state.lastscore);
		// After 91 steps lastscore equals 250 without overshooting, so nothing is left to change
		// and the answer is false.
		assertFalse(state.updateScore());
		state.score=40;
		assertTrue(state.updateScore());
		assertEquals(40, state.lastscore);
	}

	@Test
	public void clearEndsTheLevelAndSaveLoadBringsBackWhereThePlayerWas() throws Exception {
		MsiState state=new MsiState();
		state.level=12;
		state.episode='c';
		state.difficulty=1;
		state.score=900;
		state.status=MsiStatus.InGame;
		state.timeEnd=5000;
		Preferences prefs=new Lwjgl3Preferences(new FileHandle(new java.io.File(folder.getRoot(), "state")));
		state.save(prefs);

		state.clear();
		assertEquals(MsiStatus.NotStarted, state.status);
		assertEquals(0, state.score);
		assertEquals(-1, state.timeEnd);
		assertEquals(12, state.level);

		MsiState loaded=new MsiState();
		loaded.load(prefs);
		assertEquals(12, loaded.level);
		assertEquals('c', loaded.episode);
		assertEquals(1, loaded.difficulty);
		assertEquals(900, loaded.score);
		// load also sets lastscore to the loaded score, so the shown score does not climb again
		// from 0.
		assertEquals(900, loaded.lastscore);
	}
}
