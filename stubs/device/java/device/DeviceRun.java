package device;

import android.app.Activity;

import com.badlogic.gdx.backends.android.AndroidApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixbevik.libese.App;

/**
 * Device stand-in, part 3: the start command (see the README). Starts the activity class named by
 * -Ddevice.activity through Robolectric and draws its game in a DeviceWindow of the game's real
 * size until the window is closed. -Ddevice.frames=N closes it after N frames,
 * -Ddevice.screenshot=file.png keeps the last one, -Ddevice.root=folder reads the game's files
 * from that folder under the working directory. CodeServer stands in for the promo-code server.
 * Surefire runs it only when named: mvn test -Dtest=DeviceRun -Ddevice.activity=...
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRun {

	@Test
	public void run() throws Exception {
		Class<? extends Activity> activityClass=Class.forName(System.getProperty("device.activity")).asSubclass(Activity.class);
		AndroidApplication activity=(AndroidApplication)DeviceWindow.start(activityClass);
		CodeServer codeServer=CodeServer.start();
		DeviceWindow window=new DeviceWindow();
		window.width=App.realwi;
		window.height=App.realhe;
		window.root=System.getProperty("device.root");
		window.frames=Integer.getInteger("device.frames", 0);
		window.screenshot=System.getProperty("device.screenshot");
		window.run(activity.getApplicationListener());
		codeServer.stop();
	}
}
