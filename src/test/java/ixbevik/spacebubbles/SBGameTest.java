/*
 * Plays Space Bubbles through the real activity with Player scripts. Each test passes Player.play
 * a list of steps and step arrays that wait on the game's round and state, tap its actors, shoot,
 * and check what the game kept in the sb-progress, sbpref and sh preferences. toLevel, play and
 * shoot are the shared pieces that reach a level's start panel, start it and fire one bubble
 * straight up. Each test starts a fresh activity with its own preferences folder.
 */
package ixbevik.spacebubbles;

import static ixbevik.spacebubbles.Player.back;
import static ixbevik.spacebubbles.Player.check;
import static ixbevik.spacebubbles.Player.drag;
import static ixbevik.spacebubbles.Player.frames;
import static ixbevik.spacebubbles.Player.image;
import static ixbevik.spacebubbles.Player.tap;
import static ixbevik.spacebubbles.Player.tapAt;
import static ixbevik.spacebubbles.Player.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Locale;
import java.util.function.Function;

import device.CodeServer;
import device.DeviceWindow;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaText;
import ixbevik.libese.App;

/**
 * Space Bubbles as it ships: the real SBActivity, its SBApp and SBGame, drawn in a window and
 * played with a scripted finger over the game's files in src/main/assets.
 */
@RunWith(RobolectricTestRunner.class)
public class SBGameTest {

	SBActivity activity;
	/**
	 * A new temporary folder per test, which Player.play hands to the window for preferences, so
	 * no progress carries over between tests.
	 */
	String prefs;

	@Before
	public void start() throws Exception {
		prefs=Files.createTempDirectory("sbprefs").toString();
		activity=DeviceWindow.start(SBActivity.class);
	}

	static Preferences progress(){
		return Gdx.app.getPreferences("sb-progress");
	}

	/** Main menu, New Game, episode 1, the level: its start panel is shown. */
	static Player.Step[] toLevel(int level){
		// Writing 0 under e1l plus the level opens that level; 0 is also what a win leaves on the
		// next level, as the first test checks for e1l2.
		return new Player.Step[]{
				until(g -> g.round.equals("mainscreen")),
				check(g -> progress().putInteger("e1l"+level, 0).flush()), // as if the one before was won
				tap(g -> g.buttons[0]),
				until(g -> g.round.equals("selectepisode")),
				tap(g -> g.e1),
				until(g -> g.round.equals("selectlevel")),
				tap(g -> g.buttons[level]),
				until(g -> g.round.equals("game") && g.isStartLevelShown),
		};
	}

	/** Play on the start panel, then waits until the first bubble can be shot. */
	static Player.Step[] play(){
		// The wait ends once shooting is allowed and the first bubble has finished moving; thirty
		// more frames pass before the next step.
		return new Player.Step[]{
				tap(g -> g.startLevel),
				until(g -> g.state.mayShoot && g.first!=null && !g.first.hasActions()),
				frames(30),
		};
	}

	/** Straight up from the shooter, then waits until the next bubble is ready or the round stops. */
	static Player.Step[] shoot(){
		// A finished round also ends the wait, so the last shot of a losing round cannot hold the
		// script until the 4000-frame limit.
		return new Player.Step[]{
				tapAt(400, 950),
				until(g -> g.state.finished || g.state.mayShoot && g.first.body==null && !g.first.hasActions()),
		};
	}

	/**
	 * Level 1 is won with one shot: three stars, a best score, the next level opened, and three
	 * gold stars on top of the 5 a new player holds; the level is then restarted, won again and
	 * left by Next Level.
	 */
	@Test
	public void aShotOfThreeFreesTheMineAndWinsWithStarsAndBestScore() throws Throwable {
		Player.play(activity, prefs, toLevel(1), play(),
				check(g -> assertEquals(1, g.mines.size)),
				tapAt(400, 950),
				until(g -> g.state.finished),
				check(g -> {
					assertTrue(g.state.succeed);
					assertEquals(1, g.openMines);
					for (SBBubble b : g.bubbles) assertTrue(b.btype==SBType.Mine || b.body==null);
					assertEquals(3, progress().getInteger("e1l1", -1));
					assertTrue(g.state.points>0);
					// The best score is stored under bse plus the episode and level, and equals
					// this round's points.
					assertEquals(g.state.points, progress().getInteger("bse1l1", 0));
					assertEquals(0, progress().getInteger("e1l2", -1)); // the next level opens
					assertEquals(5+3, g.goldstars);
				}),
				tap(g -> g.restartLevel),
				until(g -> g.isStartLevelShown && !g.state.finished && g.state.level==1),
				play(),
				tapAt(400, 950),
				until(g -> g.state.finished && g.state.succeed),
				tap(g -> g.nextLevel),
				until(g -> g.isStartLevelShown && g.state.level==2));
	}

	/**
	 * Level 1 is open to a new player with no record; with all three stars destroyed before the
	 * winning shot, the win records 0 stars and adds no gold stars.
	 */
	@Test
	public void aFirstWinOfANeverPlayedLevelCreditsTheStarsItWon() throws Throwable {
		Player.play(activity, prefs,
				until(g -> g.round.equals("mainscreen")),
				tap(g -> g.buttons[0]),
				until(g -> g.round.equals("selectepisode")),
				tap(g -> g.e1),
				until(g -> g.round.equals("selectlevel")),
				tap(g -> g.buttons[1]), // open though never played: no record yet
				until(g -> g.round.equals("game") && g.isStartLevelShown),
				play(),
				check(g -> { g.destroyStar(); g.destroyStar(); g.destroyStar(); }), // all three lost
				tapAt(400, 950),
				until(g -> g.state.finished),
				check(g -> {
					assertTrue(g.state.succeed);
					assertEquals(5, g.goldstars);
					assertEquals(0, progress().getInteger("e1l1", -1)); // still recorded as played
				}));
	}

	/**
	 * With two stars on all 25 levels of episode 1, the extreme level X1 opens and no Collect hint
	 * is shown.
	 */
	@Test
	public void extremeLevelsShowNoLockOnceTwoStarsALevelAreCollected() throws Throwable {
		Player.play(activity, prefs,
				until(g -> g.round.equals("mainscreen")),
				check(g -> {
					for (int l=1; l<=25; l++) progress().putInteger("e1l"+l, 2);
					progress().flush();
				}),
				tap(g -> g.buttons[0]),
				until(g -> g.round.equals("selectepisode")),
				tap(g -> g.e1),
				until(g -> g.round.equals("selectlevel")),
				check(g -> {
					// Slot 51 of episodeProgress is the one the check names X1; 0 there means
					// open.
					assertEquals(0, g.episodeProgress[51]); // X1 opens
					for (Actor a : g.grSecond.getChildren())
						assertFalse(a instanceof MaText && ((MaText)a).label.getText().toString().startsWith("Collect"));
				}));
	}

	/**
	 * Three straight-up shots use up level 2's bubbles. Declining to continue fails the round and
	 * leaves the gold stars and level 3's lock alone, and the locked button does nothing. A second
	 * failure is skipped past, which opens level 3 and uses up one of the skips.
	 */
	@Test
	public void runningOutOfBubblesOffersToContinueThenFails() throws Throwable {
		Player.play(activity, prefs, toLevel(2), play(), shoot(), shoot(), shoot(),
				until(g -> g.isDrawAskDialogShown),
				check(g -> {
					assertEquals("runout", g.askDialogType);
					assertEquals(0, g.state.bubbles);
				}),
				tap(g -> g.no),
				until(g -> g.state.finished && !g.isDrawAskDialogShown),
				check(g -> {
					assertFalse(g.state.succeed);
					assertEquals(0, g.state.failurereason);
					assertEquals(5, g.goldstars);
					// -1, the default of this read, shows that no record was written for level 3.
					assertEquals(-1, progress().getInteger("e1l3", -1));
				}),
				tap(g -> g.backToSelectLevel),
				until(g -> g.round.equals("selectlevel")),
				tap(g -> g.buttons[3]), // locked
				frames(20),
				check(g -> assertEquals("selectlevel", g.round)),
				tap(g -> g.buttons[2]),
				until(g -> g.round.equals("game") && g.isStartLevelShown),
				play(), shoot(), shoot(), shoot(),
				until(g -> g.isDrawAskDialogShown),
				tap(g -> g.no),
				until(g -> g.state.finished && !g.isDrawAskDialogShown),
				tap(g -> g.skipLevel),
				until(g -> g.isStartLevelShown && g.state.level==3),
				check(g -> {
					assertTrue(progress().getBoolean("skipped-e1l2", false));
					// skips reads 3 when it was never stored; the skip leaves 2.
					assertEquals(2, Gdx.app.getPreferences("sbpref").getInteger("skips", 3));
				}));
	}

	@Test
	public void bubblesLeftHangingFall() throws Throwable {
		Player.play(activity, prefs, toLevel(3), play(), shoot(), // the reds go, the blue and green they held fall
				check(g -> {
					assertFalse(g.state.finished);
					assertEquals(1, g.openMines);
					int left=0;
					for (SBBubble b : g.bubbles) if (b.body!=null && b.btype!=SBType.Mine) left++;
					assertEquals(1, left); // the green under the other mine
				}));
	}

	/**
	 * Episode 3 is long enough for a second page of level buttons: on page 1 the first button
	 * reads 26, and prev brings back 1.
	 */
	@Test
	public void levelSelectPagesThroughALongEpisode() throws Throwable {
		Player.play(activity, prefs,
				until(g -> g.round.equals("mainscreen")),
				tap(g -> g.buttons[0]),
				until(g -> g.round.equals("selectepisode")),
				tap(g -> g.e3),
				until(g -> g.round.equals("selectlevel")),
				tap(g -> g.next),
				until(g -> g.page==1),
				check(g -> assertEquals("26", g.buttons[1].text.label.getText().toString())),
				tap(g -> g.prev),
				until(g -> g.page==0 && g.buttons[1].text.label.getText().toString().equals("1")));
	}

	/**
	 * On level 2's start panel the first power-up slot opens the power-ups screen; choosing
	 * pububble shows it in slot 0 with its description and a price of 25, and accepting it adds
	 * one bubble to the level's 3.
	 */
	@Test
	public void thePowerUpsScreenPutsAPowerUpIntoASlotForTheLevel() throws Throwable {
		Player.play(activity, prefs, toLevel(2),
				tap(g -> g.selectPowerUp[0]),
				until(g -> g.round.equals("powerups")),
				tap(g -> image(g, "pububble")),
				check(g -> {
					assertEquals("pububble", g.slots[0]);
					assertTrue(((MaImage)g.specialElements.get("_slot0image")).isVisible());
					assertEquals("Level 1: Adds 1 bubble.", text(g, "_slotdesc"));
					assertEquals("25", text(g, "_price"));
				}),
				tap(g -> image(g, "pu-accept")),
				until(g -> g.round.equals("game") && g.isStartLevelShown),
				check(g -> assertEquals(3+1, g.state.bubbles)));
	}

	static String text(SBGame g, String name){
		return ((MaText)g.specialElements.get(name)).label.getText().toString();
	}

	/**
	 * The four option buttons each switch their setting off, stored in sbpref under the listed
	 * keys and applied to App's sound and music flags; reopening the options shows off, and one
	 * more tap stores sound on again.
	 */
	@Test
	public void optionsToggleAndPersist() throws Throwable {
		String[] keys={"soundOn", "musicOn", "helpOn", "powerUpsOn"};
		Player.play(activity, prefs,
				until(g -> g.round.equals("mainscreen")),
				tap(g -> g.buttons[1]),
				until(g -> g.round.equals("options")),
				tap(g -> g.optionbuttons[0]),
				tap(g -> g.optionbuttons[1]),
				tap(g -> g.optionbuttons[2]),
				tap(g -> g.optionbuttons[3]),
				back(),
				until(g -> g.round.equals("mainscreen")),
				check(g -> {
					for (String key : keys) assertFalse(key, Gdx.app.getPreferences("sbpref").getBoolean(key, true));
					assertFalse(App.isSoundOn);
					assertFalse(App.isMusicOn);
					assertFalse(g.isToShowPowerUps());
				}),
				tap(g -> g.buttons[1]),
				until(g -> g.round.equals("options")),
				check(g -> {
					assertEquals("Sound: off", g.optionbuttons[0].text.label.getText().toString());
					assertEquals("Power-Ups: off", g.optionbuttons[3].text.label.getText().toString());
				}),
				tap(g -> g.optionbuttons[0]),
				check(g -> assertTrue(Gdx.app.getPreferences("sbpref").getBoolean("soundOn", false))));
	}

	/**
	 * helpnext and helpprev step one page at a time; helpprev on page 0 leaves help for the main
	 * screen.
	 */
	@Test
	public void helpPagesPageForwardAndBack() throws Throwable {
		Player.play(activity, prefs,
				until(g -> g.round.equals("mainscreen")),
				tap(g -> g.buttons[3]),
				until(g -> g.round.equals("help")),
				tap(g -> image(g, "helpnext")),
				until(g -> g.page==1),
				tap(g -> image(g, "helpnext")),
				until(g -> g.page==2),
				tap(g -> image(g, "helpprev")),
				until(g -> g.page==1),
				tap(g -> image(g, "helpprev")),
				until(g -> g.page==0),
				tap(g -> image(g, "helpprev")),
				until(g -> g.round.equals("mainscreen")));
	}

	@Test
	public void theStoreOpensAndNothingIsPaid() throws Throwable {
		// Holds the frame of the purchase tap for the lambdas that follow; it is an array because
		// a lambda cannot assign a local.
		long[] bought={0};
		Player.play(activity, prefs,
				until(g -> g.round.equals("mainscreen")),
				tap(g -> image(g, "store")),
				until(g -> g.round.equals("store")),
				check(g -> assertEquals("+1,000 stars $3", g.buttons[1].name)),
				tap(g -> g.buttons[1]),
				check(g -> bought[0]=g.frame),
				until(g -> g.frame>bought[0]+240), // the store's purchases are polled every 240 frames
				check(g -> {
					// No purchase came through, so both the game's count and the one stored in sh
					// stay at 5.
					assertEquals(5, g.goldstars);
					assertEquals(5, Gdx.app.getPreferences("sh").getInteger("goldstars", 0));
				}));
	}

	/**
	 * A code typed on the store's Code page adds its 10 stars once and returns to the store; the
	 * same code again shows a toast and adds nothing.
	 */
	@Test
	public void theStoresCodePageAddsACodesStarsOnce() throws Throwable {
		CodeServer server=CodeServer.start(); // the game's request reaches it through the proxy setting
		try{
			Player.play(activity, prefs,
					until(g -> g.round.equals("mainscreen")),
					tap(g -> image(g, "store")),
					until(g -> g.round.equals("store")),
					tap(g -> g.buttons[8]), // Code
					until(g -> g.round.equals("code")),
					type("SPACE10\n"),
					check(g -> {
						assertEquals("store", g.round);
						assertEquals(5+10, g.goldstars);
						assertEquals(5+10, Gdx.app.getPreferences("sh").getInteger("goldstars", 0));
					}),
					tap(g -> g.buttons[8]), // Code
					until(g -> g.round.equals("code")),
					type("SPACE10\n"),
					check(g -> {
						assertEquals("Code already used or wrong.", ShadowToast.getTextOfLatestToast());
						assertEquals(5+10, g.goldstars);
					}));
		} finally {
			// Stopped in finally, so a failing script still shuts the server down.
			server.stop();
		}
	}

	/** Taps the page's text field and types into it, as the keyboard does, through the game's input processor. */
	static Player.Step type(String keys){
		// Answers false until the page shows a TextField in grGame, so the step retries on later
		// frames; then it touches the field's middle to focus it and sends each character through
		// keyTyped.
		return g -> {
			for (Actor a : g.grGame.getChildren()) if (a instanceof TextField) {
				// Takes the field's middle into stage coordinates and then into screen
				// coordinates, which touchDown expects.
				Vector2 at=g.stage.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth()/2, a.getHeight()/2)));
				InputProcessor input=Gdx.input.getInputProcessor();
				input.touchDown((int)at.x, (int)at.y, 0, 0);
				input.touchUp((int)at.x, (int)at.y, 0, 0);
				for (char c : keys.toCharArray()) input.keyTyped(c);
				return true;
			}
			return false;
		};
	}

	/** From the episode strip, swiped by dx first: the tile's first level starts. */
	static Player.Step[] mode(Function<SBGame,Actor> tile, float dx, int episode){
		// A dx of 0 uses frames(0), which passes on its first frame, in place of a drag. Once the
		// start panel shows level 1 with bubbles, two backs five frames apart bring back the level
		// select, and a third leaves it.
		return new Player.Step[]{
				until(g -> g.round.equals("selectepisode")),
				dx==0?frames(0):drag(700, 860, dx),
				check(g -> assertEquals(dx, g.grLevel.getX(), 5)),
				tap(tile),
				until(g -> g.round.equals("selectlevel") && g.state.episode==episode),
				tap(g -> g.buttons[1]),
				until(g -> g.round.equals("game") && g.isStartLevelShown),
				check(g -> {
					assertEquals(1, g.state.level);
					assertTrue(g.bubbles.size>0);
				}),
				back(),
				frames(5),
				back(),
				until(g -> g.round.equals("selectlevel")),
				back(),
		};
	}

	/**
	 * Each mode tile leads to its own episode number: arcade -5, arena -3, random -4, then 0, -1
	 * and -2 for tiles further along the strip, reached by dragging it. Challenge mode swaps in a
	 * shorter strip that a -600 drag only moves to -100; Normal Mode switches back, and challenge
	 * episode 1's first level has one cosmonaut.
	 */
	@Test
	public void everyModeStartsALevel() throws Throwable {
		Player.play(activity, prefs,
				until(g -> g.round.equals("mainscreen")),
				tap(g -> g.buttons[0]),
				mode(g -> g.earcade, 0, -5),
				mode(g -> g.earena, 0, -3),
				mode(g -> g.erandom, 0, -4),
				mode(g -> g.e0, -600, 0),
				mode(g -> g.em1, -900, -1),
				mode(g -> g.em2, -1200, -2),
				until(g -> g.round.equals("selectepisode")),
				drag(700, 860, -1500),
				tap(g -> g.echallenge),
				until(g -> g.challengemode && g.round.equals("selectepisode")),
				drag(700, 860, -600),
				check(g -> assertEquals(-100, g.grLevel.getX(), 5)), // the short challenge strip
				tap(g -> g.earcade), // Normal Mode
				until(g -> !g.challengemode && g.round.equals("selectepisode")),
				drag(700, 860, -1500),
				tap(g -> g.echallenge),
				until(g -> g.challengemode && g.round.equals("selectepisode")),
				tap(g -> g.e1),
				until(g -> g.round.equals("selectlevel")),
				tap(g -> g.buttons[1]),
				until(g -> g.round.equals("game") && g.isStartLevelShown),
				check(g -> assertEquals(1, g.cosmonauts.size)));
	}

	/**
	 * The first run stops after one shot, which closes the window and pauses the game; a new
	 * activity over the same preferences then resumes that round.
	 */
	@Test
	public void anInterruptedRoundIsSavedOnPauseAndRestoredOnTheNextStart() throws Throwable {
		Player.play(activity, prefs, toLevel(2), play(), shoot()); // the window closes: the game pauses
		Player.play(DeviceWindow.start(SBActivity.class), prefs,
				until(g -> g.round.equals("game") && g.state.mayShoot),
				check(g -> {
					assertEquals(1, g.state.episode);
					assertEquals(2, g.state.level);
					// One of level 2's three bubbles was shot.
					assertEquals(3-1, g.state.bubbles);
					assertEquals(2, g.mines.size);
					assertEquals(13+1, g.bubbles.size); // the level's and the shot one
					assertNotNull(g.first);
				}));
	}

	/**
	 * For each language the device locale is set before the activity starts, and the main screen's
	 * second and fifth buttons must show that language's words.
	 */
	@Test
	public void germanSpanishPortugueseAndPolishDevicesShowTheirTexts() throws Throwable {
		String[][] texts={{"de", "Optionen", "Beenden"}, {"es", "Opciones", "Salir"},
				{"pt", "Op\u00e7\u00f5es", "Sa\u00edda"}, {"pl", "Ustawienia", "Wyjdz"}};
		Locale device=Locale.getDefault();
		try{
			for (String[] t : texts) {
				Locale.setDefault(new Locale(t[0])); // as the device's language
				Player.play(DeviceWindow.start(SBActivity.class), prefs,
						until(g -> g.round.equals("mainscreen")),
						check(g -> {
							assertEquals(t[1], g.buttons[1].text.label.getText().toString());
							assertEquals(t[2], g.buttons[4].text.label.getText().toString());
						}));
			}
		} finally {
			Locale.setDefault(device); // the tests after this one read English
		}
	}
}
