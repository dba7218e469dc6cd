/*
 * Robolectric tests that start the real Space Bubbles activity in a DeviceWindow, serving the
 * build's own files from a temporary assets folder whose levels folder holds only level 1-1 above.
 * play wraps the activity's listener and, after each render, checks whether the app's screen has
 * become an SBGame; on the first such frame it runs the test body once, keeps any throwable, exits
 * the app and rethrows that throwable once the window returns. Bodies set state.episode and
 * state.level before drawLevel, then step the game with frames or untilPhysics.
 */
package ixbevik.spacebubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;

import device.DeviceWindow;
import ixbevik.lib.MaPhys;
import ixbevik.libese.App;

@RunWith(RobolectricTestRunner.class)
public class SBSlipsTest {
	@Rule
	public TemporaryFolder folder=new TemporaryFolder();

	/** Level 1-1 of the test: a bubble size, a bubble order, a mine, two bubbles and three meteors. */
	static final String LEVEL="<svg width=\"800\" height=\"1280\">"
			+"<text x=\"20\" y=\"20\">size:75</text><text x=\"20\" y=\"20\">tofinish:1</text>"
			+"<text x=\"20\" y=\"20\">bubbles:10</text><text x=\"20\" y=\"20\">bubble:red,blue,green,orange</text>"
			+"<image xlink:href=\"mine.png\" x=\"360\" y=\"100\" width=\"60\" height=\"60\"/>"
			+"<image xlink:href=\"bubble-red.png\" x=\"300\" y=\"100\" width=\"60\" height=\"60\"/>"
			+"<image xlink:href=\"bubble-blue.png\" x=\"420\" y=\"100\" width=\"60\" height=\"60\"/>"
			+"<image xlink:href=\"meteor.png\" x=\"100\" y=\"700\" width=\"60\" height=\"60\"/>"
			+"<image xlink:href=\"meteor.png\" x=\"350\" y=\"700\" width=\"60\" height=\"60\"/>"
			+"<image xlink:href=\"meteor.png\" x=\"600\" y=\"700\" width=\"60\" height=\"60\"/></svg>";

	interface Play {
		void on(SBApp app, SBGame game);
	}

	/**
	 * Starts the real game with the game files of the build and the level above, and runs body on
	 * its game screen inside the window, once that screen stands.
	 */
	void play(final Play body) throws Throwable {
		File root=folder.newFolder("assets");
		// Each entry of the working directory except levels is linked in, so the test level can
		// stand alone in a fresh levels folder while every other file stays the build's.
		for (File f : new File(".").getAbsoluteFile().listFiles())
			if (!f.getName().equals("levels")) Files.createSymbolicLink(new File(root, f.getName()).toPath(), f.toPath());
		new File(root, "levels").mkdir();
		// Only 1-1.svg exists, so the level that episode 1, level 1 opens is the LEVEL string.
		Files.write(new File(root, "levels/1-1.svg").toPath(), LEVEL.getBytes("UTF-8"));

		SBActivity activity=DeviceWindow.start(SBActivity.class);
		final SBApp app=(SBApp)activity.app;
		final ApplicationListener game=activity.getApplicationListener();
		// One-element arrays let the anonymous listener write results that play reads after
		// window.run returns.
		final Throwable[] failure=new Throwable[1];
		final boolean[] played=new boolean[1];
		DeviceWindow window=new DeviceWindow();
		window.root=root.getPath();
		window.frames=300;
		window.audio=false;
		window.prefs=folder.newFolder("prefs").getPath();
		window.run(new ApplicationListener(){
			public void create(){ game.create(); }
			public void resize(int w, int h){ game.resize(w, h); }
			public void pause(){ game.pause(); }
			public void resume(){ game.resume(); }
			public void dispose(){ game.dispose(); }

			public void render(){
				game.render();
				// played keeps the body to a single run, and the screen check skips the frames
				// before the game screen exists.
				if (played[0] || !(app.screen instanceof SBGame)) return;
				played[0]=true;
				try{
					body.on(app, (SBGame)app.screen);
				}catch(Throwable t){
					failure[0]=t;
				}
				Gdx.app.exit();
			}
		});
		// A failed assertion in the body surfaces here as the test's own failure.
		if (failure[0]!=null) throw failure[0];
		// Fails when the game screen never appeared before the window stopped, for example within
		// its 300 frames.
		assertTrue(played[0]);
	}

	/** n game steps, one a frame, unpaced. */
	static void frames(SBApp app, int n){
		for (int i=0; i<n; i++) {
			// lastStep is set a full FRAME_PERIOD in the past before each render, so render does
			// not wait on real time.
			app.lastStep=System.currentTimeMillis()-App.FRAME_PERIOD;
			app.render();
		}
	}

	/** Game steps until the level's bubbles have their bodies. */
	static void untilPhysics(SBApp app, SBGame game){
		// At most 300 single steps; if bubble 0 still has no body, the loop ends anyway and the
		// caller's asserts decide.
		for (int i=0; i<300 && game.bubbles.get(0).body==null; i++) frames(app, 1);
	}

	@Test
	public void levelReadsItsSizeHasThreeWallsPushesMeteorsApartAndComesBackFromTheStore() throws Throwable {
		play((app, game) -> {
			game.state.episode=1;
			game.state.level=1; // as a level button does
			game.drawLevel(true);
			assertEquals(75, game.state.bubblesize);

			frames(app, 20); // physics starts
			int walls=0;
			Array<Body> bodies=new Array<Body>();
			MaPhys.world.getBodies(bodies);
			for (Body b : bodies)
				if (b.getUserData() instanceof SBPUData && ((SBPUData)b.getUserData()).type==-2) walls++;
			assertEquals(3, walls);
			HashSet<Float> pushes=new HashSet<Float>();
			for (SBBubble m : game.meteors) pushes.add(m.body.getLinearVelocity().x);
			assertEquals(3, game.meteors.size);
			// A single velocity x among the three meteors would mean they were all pushed alike;
			// more than one value shows they were pushed apart.
			assertTrue(pushes.size()>1);

			game.drawStore();
			assertEquals("store", game.round);
			game.back();
			assertEquals("game", game.round);
		});
	}

	@Test
	public void undoBringsBackTheBubbleOrderAndSpawnsGiveEveryColour() throws Throwable {
		play((app, game) -> {
			game.doShoot(); // no bubble to shoot on the main screen: nothing happens

			game.state.episode=1;
			game.state.level=1;
			game.drawLevel(true);
			// Without an undo power-up added here, undo would have nothing to act on.
			game.addPowerUp("puundo", 1, 7); // a bought undo, as drawLevel adds it
			int count=game.state.count;
			game.startSavingForUndo(); // a shot
			game.drawNextBalls();      // and the next bubbles after it
			// The count must change between saving and undo, or the later equality would prove
			// nothing.
			assertNotEquals(count, game.state.count);
			game.undo();
			assertEquals(count, game.state.count);

			HashSet<SBType> spawned=new HashSet<SBType>();
			// 600 draws, enough for each of six types to appear at least once.
			for (int i=0; i<600; i++) spawned.add(game.getRandomSpawnType());
			assertEquals(6, spawned.size());
			assertTrue(spawned.contains(SBType.Grey));
		});
	}

	@Test
	public void aSpentEasyShuffleIsNotUsedAgain() throws Throwable {
		play((app, game) -> {
			game.state.episode=1;
			game.state.level=1;
			game.drawLevel(true);
			game.addPowerUp("pueasy", 1, 5);
			game.state.mayShoot=true;
			game.drawNext(); // the one easy shuffle
			game.drawNext();
			// The last power-up counter is the easy shuffle added above; after two draws it must
			// show 0, not go on shuffling.
			assertEquals("0", game.powerupsCounts.peek().label.getText().toString());
		});
	}

	@Test
	public void aRocketOnAMeteorBesideAMineFreesIt() throws Throwable {
		play((app, game) -> {
			game.state.episode=1;
			game.state.level=1;
			game.drawLevel(true);
			untilPhysics(app, game);
			SBBubble mine=game.mines.get(0), meteor=game.meteors.get(1);
			game.first.btype=SBType.Rocket;
			// The Rocket bubble is placed one mine height below the mine, touching it from
			// underneath.
			game.first.setPosition(mine.getX(), mine.getY()-mine.getHeight()); // landed under the mine
			game.addPhysicsToBubble(game.first);
			game.bubbleHit=null;
			// With no bubble hit and this meteor hit, tryRemovingBubbles handles the meteor case.
			game.meteorHit=meteor;
			game.tryRemovingBubbles();
			assertNull(meteor.body);
			assertTrue(game.state.succeed); // the mine is free
		});
	}

	@Test
	public void levelColoursAndTheStartBubbleKeepTheirColourWhereTheLevelSaysSo() throws Throwable {
		play((app, game) -> {
			XmlReader.Element e=new XmlReader.Element("text", null);
			game.state.episode=8; // keeps its colours
			SBLevelLoader loader=new SBLevelLoader(game, 1000);
			loader.afterReshuffling=new String[]{"bubble-red", "bubble-blue", "bubble-green", "bubble-orange"};
			// start:blue comes before reshuffle:0, so the order of texts is what the second half
			// reverses.
			loader.newText("start:blue", e, 20, 20, 10, 10, 0, Color.WHITE);
			loader.newImage("bubble-blue", new XmlReader.Element("bubble-blue", null), 100, 100, 60, 60, 0);
			loader.newText("reshuffle:0", e, 20, 20, 10, 10, 0, Color.WHITE);
			assertEquals(0, game.state.startWith); // blue
			assertEquals(SBType.Blue, game.bubbles.peek().btype);

			game.state.episode=1; // a level that turns reshuffling off before its start bubble
			loader=new SBLevelLoader(game, 1000);
			loader.afterReshuffling=new String[]{"bubble-red", "bubble-blue", "bubble-green", "bubble-orange"};
			loader.newText("reshuffle:0", e, 20, 20, 10, 10, 0, Color.WHITE);
			// Here reshuffle:0 comes first and start:blue second; startWith must still come out 0.
			loader.newText("start:blue", e, 20, 20, 10, 10, 0, Color.WHITE);
			assertEquals(0, game.state.startWith);
		});
	}
}
