package ixbevik.newton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.HashMap;

import device.DeviceWindow;
import ixbevik.lib.Finger;
import ixbevik.lib.MaInText;
import ixbevik.lib.simple.MsiLevelData;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.App;
import ixbevik.newton.example.NeExampleActivity;
import ixbevik.newton.example.NeExampleGame;

/**
 * Plays the example's level (src/main/assets/newton) through its activity, with keys and a
 * finger given to the game as its input, one game step a frame, as on a device that keeps up
 * whatever the machine's speed.
 */
@RunWith(RobolectricTestRunner.class)
public class NeExampleGameTest {
	final Finger finger=new Finger();
	int frame, phase, since;
	NeExampleGame game;

	interface Step {
		/** Runs before each frame with the game's state; true ends the run. */
		boolean done();
	}

	void play(final Step step) throws Exception {
		final ApplicationListener app=DeviceWindow.start(NeExampleActivity.class).getApplicationListener();
		DeviceWindow window=new DeviceWindow();
		window.width=1280;
		window.height=720;
		window.root="newton";
		window.audio=false;
		window.prefs=Files.createTempDirectory("prefs").toString();
		window.frames=3000;
		window.run(new ApplicationListener(){
			Input input;

			public void create(){
				input=finger.over(Gdx.input);
				app.create();
				game=(NeExampleGame)((App)app).screen;
			}

			public void render(){
				Gdx.input=input;
				if (game.round.equals("level") && step.done()) Gdx.app.exit();
				((App)app).lastStep=System.currentTimeMillis()-App.FRAME_PERIOD; // one game step a frame, unpaced
				App.lastFpsCount=App.MAX_FPS; // a device that keeps up: the game keeps its post-processing on
				app.render();
				frame++;
			}

			public void resize(int w, int h){ app.resize(w, h); }
			public void pause(){ app.pause(); }
			public void resume(){ app.resume(); }
			public void dispose(){ app.dispose(); }
		});
	}

	/** Goes to the next phase; since counts the frames spent in it. */
	void next(){
		phase++;
		since=frame;
	}

	boolean startDialog, coinsCounted;
	float bestTime;

	@Test
	public void levelIsPlayedFromItsStartDialogToTheExit() throws Exception {
		play(() -> {
			finger.keys.clear();
			NeCharacter hero=game.elements.characters.get(0);
			if (phase==0 && frame>30){
				startDialog=game.state.status==MsiStatus.NotStarted && !game.groups.get(0).isVisible() && game.groups.get(1).hasChildren();
				next();
			}
			if (phase==1){ // F (the A key) starts the level
				if (frame-since<3) finger.keys.add(Input.Keys.F);
				if (game.state.status==MsiStatus.InGame) next();
			}
			if (phase==2){ // right arrow walks over the three coins to below the block
				finger.keys.add(Input.Keys.RIGHT);
				if (hero.getX()>=700){
					coinsCounted=game.state.score==3;
					next();
				}
			}
			if (phase==3){ // a jump hits the block from below
				if (frame-since>10 && frame-since<25) finger.keys.add(Input.Keys.F);
				if (frame-since>60) next();
			}
			if (phase==4){ // on, jumping over the monster, to the exit
				finger.keys.add(Input.Keys.RIGHT);
				if (hero.getX()>1030 && hero.getX()<1200) finger.keys.add(Input.Keys.F);
				if (game.state.status==MsiStatus.FinishedSuccess){
					bestTime=new MsiLevelData(game).loadBestTime('l', 1);
					return true;
				}
			}
			return false;
		});
		assertTrue(startDialog);
		assertTrue(coinsCounted);
		assertEquals(0, game.elements.blocks.get(0).inside.size);
		assertEquals(MsiStatus.FinishedSuccess, game.state.status);
		assertEquals((game.state.timeEnd-game.state.timeStart)/1000f, bestTime, 0.001f);
		assertEquals(game.formatTime(game.playTime(), false), ((MaInText)game.specialElements.get("_time")).label.getText().toString());
		// the level's "onload:pp:vignette" went through the post-processing stand-in
		assertEquals(NePostProcessing.Vignette, game.postprocessing);
		assertNotNull(game.pp);
	}

	boolean soundBefore;
	float heroX;

	/**
	 * A block given only "block:scalex" is widened, an arrow's onload command runs once (a toggle
	 * run twice would undo itself), and set moves the character, whose body the physics drives.
	 */
	@Test
	public void levelElementsTakeTheirSettingsOnceAndSetMovesTheCharacter() throws Exception {
		NePlatformerGame.settings.elementsVariables.put("block:scalex", 1.5f);
		try {
			play(() -> {
				NeCharacter hero=game.elements.characters.get(0);
				if (phase==0 && frame>30){
					soundBefore=App.isSoundOn;
					HashMap<String,String> attr=new HashMap<String,String>();
					attr.put("onload", "soundtoggle");
					new NeLevelLoader(game){}.addArrow(NeElementType.Arrow, "arrow", 300, 300, 0, 40, 40, attr);
					heroX=hero.getX()+200;
					hero.set(heroX, hero.getY(), hero.getWidth(), hero.getHeight(), 0);
					next();
				}
				return phase==1 && frame-since>5;
			});
		} finally {
			NePlatformerGame.settings.elementsVariables.removeKey("block:scalex");
		}
		assertEquals(120, game.elements.blocks.get(0).getWidth(), 0.01f);
		assertEquals(!soundBefore, App.isSoundOn);
		assertEquals(heroX, game.elements.characters.get(0).getX(), 5f);
	}

	boolean paused, resumed, hurt, failed;

	/** A tap at (x, y) of the 1280x720 window: two frames down, then up; true once the game has seen it. */
	boolean tap(int x, int y){
		finger.down=finger.justDown=frame-since<2;
		finger.x=x;
		finger.y=y;
		return frame-since>=3;
	}

	@Test
	public void pauseResumesAndTheMonsterTakesTheLivesUntilTheLevelFailsAndRestarts() throws Exception {
		play(() -> {
			finger.keys.clear();
			NeCharacter hero=game.elements.characters.get(0);
			if (phase==0 && frame>30) next();
			if (phase==1 && tap(640, 360) && game.state.status==MsiStatus.InGame) next(); // a tap starts
			if (phase==2 && tap(1175, 60)){ // Pause
				paused=game.state.status==MsiStatus.Paused;
				next();
			}
			if (phase==3 && frame-since>40 && System.currentTimeMillis()>game.state.timePauseStarted) next();
			if (phase==4 && tap(510, 445)){ // Resume
				resumed=game.state.status==MsiStatus.InGame && game.state.timePaused>0;
				next();
			}
			if (phase==5){ // the arrows walk into the monster, and back while the character blinks
				finger.keys.add(hero.idata.blinking>0? Input.Keys.LEFT : Input.Keys.RIGHT);
				if (hero.idata.lives==2 && hero.idata.blinking>0) hurt=true;
				if (game.state.status==MsiStatus.FinishedFailure){
					// the fail dialog's own Restart, not the pause dialog's
					failed=game.specialElements.get("_restart").getParent()==game.groups.get(1) && !game.groups.get(0).isVisible();
					next();
				}
			}
			if (phase==6 && frame-since>40) next();
			if (phase==7 && tap(640, 485)) next(); // Restart
			return phase==8 && game.state.status==MsiStatus.NotStarted;
		});
		assertTrue(paused);
		assertTrue(resumed);
		assertTrue(hurt);
		assertTrue(failed);
		assertEquals(3, game.elements.characters.get(0).idata.lives);
	}
}
