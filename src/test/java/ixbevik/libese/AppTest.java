package ixbevik.libese;

import ixbevik.lib.InWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppTest {

	/** A screen that writes down its steps as "frame/framesDropped" and its draws as "draw". */
	static class Steps extends Mm {
		List<String> log=new ArrayList<String>();
		Steps(App app){ super(app); }
		public void update(long frame, int framesDropped){ log.add(frame+"/"+framesDropped); }
		public void render(){ log.add("draw"); }
		public void pause(){}
		public void resume(){}
		public void partialResume(){}
		public boolean isFinished(){ return false; }
		public String next(){ return ""; }
		public void dispose(){}
	}

	@After
	public void restore(){
		App.FRAME_PERIOD=1000/App.MAX_FPS;
		App.prefix="";
		App.isSoundOn=true;
		App.isMusicOn=true;
		App.sounds.clear();
	}

	@Test
	public void catchesUpInFixedStepsDropsLagPastTheSkipsAndWaitsWhenAhead() throws Throwable {
		InWindow.run(() -> {
			App.FRAME_PERIOD=1000; // long steps: a slow machine's delays stay far under half of one
			App app=InWindow.newApp();
			Steps screen=new Steps(app);
			app.screen=screen;
			app.MAX_FRAME_SKIPS=2;

			app.lastStep=System.currentTimeMillis()-2500; // two and a half steps late
			app.render();
			assertEquals(Arrays.asList("1/0", "2/1", "draw"), screen.log);

			screen.log.clear();
			app.lastStep=System.currentTimeMillis()-10000; // ten steps late: two skips, the rest let go
			app.render();
			assertEquals(Arrays.asList("3/0", "4/1", "5/2", "draw"), screen.log);

			screen.log.clear();
			long start=System.currentTimeMillis();
			app.render(); // a step ahead: waits for it
			assertTrue(System.currentTimeMillis()-start>=500);
			assertEquals(Arrays.asList("6/0", "draw"), screen.log);
		});
	}

	@Test
	public void soundAndMusicSwitchesAreStoredAndObeyed() throws Throwable {
		InWindow.run(() -> {
			App.prefix="apptest";
			List<String> calls=new ArrayList<String>();
			App app=InWindow.newApp();
			App.sounds.put("pong.ogg", recorder(Sound.class, calls));
			app.music=recorder(Music.class, calls);

			App.setSound(false);
			App.setMusic(false);
			App.isSoundOn=true;
			App.isMusicOn=true;
			app.reloadDefaultPrefs(); // reads both back off, and stops the music
			assertFalse(App.isSoundOn);
			assertFalse(App.isMusicOn);
			App.playSound("pong.ogg");

			App.setSound(true);
			App.setMusic(true);
			app.reloadDefaultPrefs();
			App.playSound("pong.ogg", 0.5f);
			App.playSound("unloaded.ogg");
			assertEquals(Arrays.asList("stop", "play", "play(0.5)"), calls);

			Preferences state=Gdx.app.getPreferences("apptest-state");
			App.saveValue(state, "level", 7);
			App.saveValue(state, "speed", 1.5f);
			App.saveValue(state, "arcade", true);
			assertEquals(7, App.loadValue(state, "level", 1));
			assertEquals(1.5f, App.loadValue(state, "speed", 1f), 0f);
			assertTrue(App.loadValue(state, "arcade", false));
			assertEquals(3, App.loadValue(state, "lives", 3));
		});
	}

	/** Adds "method" or "method(first argument)" to calls (isPlaying is answered and not recorded). */
	static <T> T recorder(Class<T> type, final List<String> calls){
		return InWindow.stand(type, (m, a) -> {
			if (!m.equals("isPlaying")) calls.add(m+(a==null?"":"("+a[0]+")"));
			return null;
		});
	}
}
