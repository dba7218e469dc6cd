/*
 * Starts the real SBActivity under Robolectric, checks it asks for portrait, lets its game run 30
 * frames to the main screen, then checks that stars saved with a check sum still load as 120 after
 * the activity answers other orders.
 */
package ixbevik.spacebubbles;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import device.DeviceWindow;

@RunWith(RobolectricTestRunner.class)
public class SBActivityTest {

	@Test
	public void gameStartsAndItsSavedStarsPassTheirCheckLater() throws Exception {
		SBActivity activity=DeviceWindow.start(SBActivity.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		DeviceWindow window=new DeviceWindow();
		window.frames=30;
		window.audio=false;
		window.prefs=Files.createTempDirectory("prefs").toString();
		window.run(activity.getApplicationListener());
		SBApp app=(SBApp)activity.app;
		// round names the screen the game shows once the 30 frames have run.
		assertEquals("mainscreen", ((SBGame)app.screen).round);

		// the check sum asks the activity for the device; other orders' answers come between
		app.saveIntWithSum("stars", 120);
		activity.order("billing:store");
		assertEquals(120, app.loadIntWithSum("stars", 0));
		activity.order("ask:Quit?:Yes:No");
		assertEquals(120, app.loadIntWithSum("stars", 0));
	}
}
