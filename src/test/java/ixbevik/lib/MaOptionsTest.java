/*
 * Checks that both option widgets flip the static App.isSoundOn and App.isMusicOn flags when
 * touched and update what they show. The first test expects sound to start on, so restore sets
 * both flags on after every test. screen() gives a MaScreen with a default BitmapFont for the
 * widgets' text.
 */
package ixbevik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.After;
import org.junit.Test;

import ixbevik.libese.App;

public class MaOptionsTest {

	@After
	public void restore() {
		App.isSoundOn = true;
		App.isMusicOn = true;
	}

	static MaScreen screen() {
		MaScreen screen = new MaScreen(InWindow.newApp());
		screen.font = new BitmapFont();
		return screen;
	}

	@Test
	public void optionsScreenTogglesSoundAndMusic() throws Throwable {
		InWindow.run(() -> {
			MaOptionsScreen options = new MaOptionsScreen(screen());
			options.draw(new Group(), 480);
			// After draw, button 0 is sound and button 1 is music.
			MaOption sound = options.optionbuttons[0], music = options.optionbuttons[1];
			assertEquals("Sound: on", sound.text.label.getText().toString());
			// touched answers true for its own button and flips the sound flag, and the label
			// follows to "off".
			assertTrue(options.touched(sound));
			assertFalse(App.isSoundOn);
			assertEquals("Sound: off", sound.text.label.getText().toString());
			options.touched(music);
			assertFalse(App.isMusicOn);
			options.touched(sound);
			assertTrue(App.isSoundOn);
		});
	}

	@Test
	public void optionsButtonsToggleSoundAndMusic() throws Throwable {
		InWindow.run(() -> {
			MaOptionsButtons buttons = new MaOptionsButtons(screen());
			buttons.draw(new Group(), false);
			// Touching music-on turns music off and swaps which of the two music buttons is
			// visible.
			assertTrue(buttons.touched(buttons.bMusicOn));
			assertFalse(App.isMusicOn);
			assertTrue(buttons.bMusicOff.isVisible() && !buttons.bMusicOn.isVisible());
			buttons.touched(buttons.bSoundOn);
			assertFalse(App.isSoundOn);
			buttons.touched(buttons.bMusicOff);
			// Touching music-off turns music back on and shows the music-on button again.
			assertTrue(App.isMusicOn && buttons.bMusicOn.isVisible());
		});
	}
}
