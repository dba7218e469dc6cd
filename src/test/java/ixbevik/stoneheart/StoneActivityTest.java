package ixbevik.stoneheart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.HashMap;

import device.DeviceWindow;
import ixbevik.lib.Finger;
import ixbevik.lib.MaInImage;
import ixbevik.lib.simple.MsiLevelData;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.App;

/**
 * Stoneheart as the activity starts it, with its files from src/main/assets/stoneheart/. Level 1
 * is a fixed board with one flower at (4,0): swapping (3,1) and (4,1) takes it, swapping (3,8) and
 * (4,8) makes a line in the top row, away from it. Level t1 is a board of five colours with no move.
 */
@RunWith(RobolectricTestRunner.class)
public class StoneActivityTest {
	/** One thing the player does; false while it waits for the game. */
	interface Step {
		boolean run(StoneGame game);
	}

	StoneGame game;
	int done;
	/** The player's finger on the window. */
	final Finger finger=new Finger();
	Input input;

	/**
	 * Runs the game until each step has been done, in turn (at most 3000 frames of the window).
	 */
	StoneGame play(final Step... steps) throws Exception {
		final StoneActivity activity=DeviceWindow.start(StoneActivity.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		DeviceWindow window=new DeviceWindow();
		window.width=(int)App.realwi;
		window.height=(int)App.realhe;
		window.root="stoneheart";
		window.frames=3000;
		window.audio=false;
		window.prefs=Files.createTempDirectory("prefs").toString();
		MathUtils.random.setSeed(7);
		final ApplicationListener listener=activity.getApplicationListener();
		window.run(new ApplicationListener(){
			public void create(){
				input=finger.over(Gdx.input);
				Gdx.input=input;
				listener.create();
			}
			public void resize(int w, int h){ listener.resize(w, h); }
			public void render(){
				Gdx.input=input;
				App.lastFpsCount=App.MAX_FPS; // a device that keeps up: the game stays at its frame rate
				listener.render();
				finger.justDown=false;
				game=(StoneGame)activity.app.screen;
				if (done==steps.length) Gdx.app.exit();
				else if (game.font!=null && steps[done].run(game)) done++;
				// the player taps Skip while the wand spends the moves left
				if (game.successState==3 && game.frameScheduledSuccess>game.frame+100) game.action(game.specialImage("_skip"), "skip", 0);
			}
			public void pause(){ listener.pause(); }
			public void resume(){ listener.resume(); }
			public void dispose(){ listener.dispose(); }
		});
		assertEquals(steps.length, done);
		return game;
	}

	/** Once the board is still, taps the stone at (x,y), then its right neighbour. */
	static boolean swap(StoneGame game, int x, int y){
		if (!still(game)) return false;
		for (MaInImage cell : new MaInImage[]{game.cstate.grid[x][y], game.cstate.grid[x+1][y]})
			game.execute(cell, cell.click, 0);
		return true;
	}

	/** Puts the finger on the stone at (x,y), moved right by dx stones, down or lifted. */
	boolean finger(StoneGame game, int x, int y, float dx, boolean down){
		MaInImage cell=game.cstate.grid[x][y];
		Vector2 at=game.stage.stageToScreenCoordinates(cell.localToStageCoordinates(new Vector2(cell.getWidth()*(0.5f+dx), cell.getHeight()/2)));
		finger.x=at.x;
		finger.y=at.y;
		finger.justDown=down && !finger.down;
		finger.down=down;
		return true;
	}

	static boolean still(StoneGame game){
		return game.frame>game.stonecontroller.frameToEndAnimations;
	}

	static boolean click(StoneGame game, String button){
		game.execute(null, button, 0);
		return true;
	}

	@Test
	public void theStoreSellsNothingUnpaidAndLevelOneWithABoosterPlaysASwapThatScoresAndCostsAMoveThenOptionsLeaveIt() throws Exception {
		final long[] bought=new long[1];
		StoneGame game=play(
				game1 -> {
					assertEquals("mainscreen", game1.round);
					new MsiLevelData(game1).saveLevelStatus('l', 15, 1); // level 15 gives the frog
					return click(game1, "screen-store");
				},
				game1 -> {
					assertEquals("store", game1.round);
					bought[0]=game1.frame;
					return click(game1, "buycoins-0");
				},
				game1 -> game1.frame>bought[0]+240 && click(game1, game1.getSpecialInImage("_backbutton").click), // after billing is polled
				game1 -> {
					assertEquals(200, game1.cstate.coins); // unpaid
					assertEquals("mainscreen", game1.round);
					return click(game1, "level-l1");
				},
				game1 -> {
					assertEquals(MsiStatus.NotStarted, game1.cstate.status); // the start dialog
					assertEquals(20, game1.cstate.moves);
					assertTrue(game1.specialImage("_booster0").isVisible());
					click(game1, "booster0");
					assertEquals(Booster.Frog, game1.cstate.boosters[0]);
					return click(game1, "start");
				},
				game1 -> swap(game1, 3, 8),
				game1 -> {
					if (!still(game1)) return false;
					assertEquals(19, game1.cstate.moves);
					assertTrue(game1.cstate.score>0);
					assertEquals(0, game1.cstate.goaltotal);
					return click(game1, "options");
				},
				game1 -> {
					assertTrue(game1.options.visible());
					return click(game1, "options;exitlevel"); // the options' Leave level
				},
				game1 -> {
					assertFalse(game1.options.visible());
					assertEquals("mainscreen", game1.round);
					return click(game1, "level-l1");
				},
				game1 -> click(game1, "booster0"), // the frog is spent: the buy-booster dialog
				game1 -> {
					assertEquals("Green Frog", game1.specialText("_dialogtitle").label.getText().toString());
					return click(game1, game1.getSpecialInImage("_buy0").click);
				});

		assertEquals(0, game.cstate.allboosterunlocked[0]); // 500 coins are too many
		assertEquals(200, game.cstate.coins);
	}

	@Test
	public void aHintAfterIdlingThenSwipingTheFlowerFinishesTheLevelWithItsStarAndHighScoreSaved() throws Exception {
		final long[] opened=new long[1];
		StoneGame game=play(
				game1 -> click(game1, "level-l1"),
				game1 -> {
					opened[0]=game1.cstate.lastMoveTime;
					return click(game1, "start");
				},
				game1 -> game1.hintstone1!=null,
				game1 -> {
					assertTrue(game1.cstate.lastMoveTime-opened[0]>5); // the hint comes after 5 idle seconds
					return still(game1) && finger(game1, 3, 1, 0, true);
				},
				game1 -> finger(game1, 3, 1, 1.5f, true), // a swipe to the right
				game1 -> finger(game1, 3, 1, 1.5f, false),
				game1 -> game1.specialText("_endtext")!=null);

		assertEquals(MsiStatus.FinishedSuccess, game.cstate.status);
		assertEquals("Nice!", game.specialText("_endtext").label.getText().toString()); // one star
		MsiLevelData levels=new MsiLevelData(game);
		assertEquals(1, levels.loadLevelStatus('l', 1));
		assertEquals(game.cstate.score, levels.loadLevelHighscore(1, 'l'));
		assertEquals(-1, levels.loadLevelStatus('l', 2)); // level 2 opens
	}

	static boolean failed(StoneGame game){
		return game.cstate.status==MsiStatus.NotStarted && game.specialImage("_buttonyes")!=null;
	}

	@Test
	public void runningOutOfMovesFailsThenCoinsBuyFiveMovesAndNoOffersRetry() throws Exception {
		final long[] coins=new long[3];
		final int[] bought=new int[2];
		StoneGame game=play(
				game1 -> click(game1, "level-l1"),
				game1 -> click(game1, "start"),
				game1 -> {
					game1.cstate.moves=1; // the last move
					return swap(game1, 3, 8);
				},
				game1 -> {
					if (!failed(game1)) return false;
					assertEquals(1f, game1.specialImage("_buttonyes").getColor().a, 0f);
					coins[0]=game1.cstate.coins;
					click(game1, "add5moves");
					coins[1]=game1.cstate.coins;
					bought[0]=game1.cstate.moves;
					bought[1]=game1.cstate.priceAdd5Moves;
					assertEquals(MsiStatus.InGame, game1.cstate.status);
					game1.specialElements.remove("_buttonyes");
					game1.cstate.moves=0; // these run out too
					game1.stonecontroller.checkPossibleMoves(true);
					return true;
				},
				game1 -> {
					if (!failed(game1)) return false;
					game1.cstate.coins=0; // too few for five moves: the coin store
					click(game1, "add5moves");
					assertNotNull(game1.specialText("_amount0"));
					coins[2]=game1.frame;
					return click(game1, "buycoins-0");
				},
				game1 -> game1.frame>coins[2]+240 && click(game1, game1.getSpecialInImage("_backbutton").click), // after billing is polled
				game1 -> failed(game1) && game1.cstate.coins==0 && click(game1, "movesno"), // unpaid
				game1 -> {
					assertEquals(0f, game1.specialImage("_buttonyes").getColor().a, 0f);
					return click(game1, game1.getSpecialInImage("_retry").click);
				});

		assertEquals(coins[0]-10, coins[1]);
		assertEquals(5, bought[0]);
		assertEquals(20, bought[1]); // the next five cost more
		assertEquals(20, game.cstate.moves); // level 1 again
		assertEquals(MsiStatus.NotStarted, game.cstate.status);
	}

	@Test
	public void aBoardWithNoMoveIsReshuffled() throws Exception {
		StoneGame game=play(
				game1 -> click(game1, "level-t1"), // five colours, no two stones to swap
				game1 -> {
					assertEquals(0, game1.cstate.possibleMoves);
					return click(game1, "start");
				},
				game1 -> still(game1) && game1.cstate.numberOfReshuffles>0 && game1.cstate.possibleMoves>0);

		assertEquals(20, game.cstate.moves);
	}

	/** Places a shape of the level file on the cell (x,y), as the loader reads it. */
	static void shape(StoneLoader loader, String name, int x, int y){
		HashMap<String, String> attributes=new HashMap<String, String>();
		attributes.put("name", name);
		loader.newImage(StoneLoader.left+83*x, StoneLoader.bottom+83*y, 83, 83, 0, attributes);
	}

	@Test
	public void aGemOnACellThatAnItemCameToFirstIsTheOneOnTheBoard() throws Exception {
		StoneGame game=play(game1 -> {
			game1.cstate.map.clear();
			StoneLoader loader=new StoneLoader(game1);
			shape(loader, "item-Key1", 0, 0);
			shape(loader, "gem-Stone3", 0, 0);
			shape(loader, "item-Key1", 1, 0);
			shape(loader, "gem-CoinRandom", 1, 0);
			return true;
		});

		Stone stone=game.cstate.map.map[0][0];
		assertEquals(StoneType.Stone3, stone.type);
		assertEquals(StoneItemType.Stone, stone.blocker);
		assertEquals(StoneType.Stone3.getLives(StoneItemType.Stone), stone.lives);
		assertEquals(StoneItemType.Key1, stone.item);
		StoneType coin=game.cstate.map.map[1][0].type;
		assertTrue(coin.isCoin() && coin!=StoneType.CoinRandom);
	}

	@Test
	public void aGreyCrystalHitToNoLivesIsGoneAndAGhostSentToTheGoalLeavesItsSlot() throws Exception {
		final Stone[] crystal=new Stone[1];
		StoneGame game=play(
				game1 -> click(game1, "level-l1"),
				game1 -> click(game1, "start"),
				game1 -> {
					if (!still(game1)) return false;
					// a grey crystal one hit from its end
					crystal[0]=game1.cstate.getFromMap(0, 0);
					crystal[0].type=StoneType.CrystalGrey3;
					crystal[0].blocker=StoneItemType.Grey;
					crystal[0].lives=1;
					game1.stonecontroller.removeStone(crystal[0], 0);
					// a ghost on its last life, on a level whose goal is ghosts
					Stone ghost=game1.cstate.getFromMap(4, 4);
					ghost.item=StoneItemType.Ghost1;
					game1.ghosts[1]=ghost;
					game1.cstate.goal=StoneGoal.Ghosts;
					game1.cstate.ghostsStep=2;
					game1.ghostHit(ghost);
					return true;
				});

		assertEquals(StoneType.Removed, crystal[0].type);
		assertNull(game.ghosts[1]);
	}
}
