/*
 * Checks that a player's custom bindings saved to preferences in one window come back in a second
 * window that uses the same preferences folder. It also checks how an axis binding reads a stick.
 * Each InWindow.run is a separate application, so only the saved preferences connect the two
 * halves.
 */
package ixbevik.lib;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerManagerStub;
import com.badlogic.gdx.controllers.Controllers;

import org.junit.Test;

public class MaControllerSettingTest {

	@Test
	public void customBindsSurviveARestartAndAPushedStickHolds() throws Throwable {
		String prefs = java.nio.file.Files.createTempDirectory("prefs").toString();
		InWindow.run(prefs, () -> {
			MaControllerSetting player = new MaControllerSetting();
			// Seven bindings are created; the reloaded setting is checked for the same count.
			player.create(7);
			MaControllerCustomMap jump = player.map.get(4);
			jump.type = 3; // an axis
			jump.buttonCode = 1;
			jump.direction = -1;
			jump.controllerType = MaControllerType.XBoxController;
			player.type = 2;
			// Saved under slot 1, the same slot loaded below.
			player.save(1);
		});
		InWindow.run(prefs, () -> {
			MaControllerSetting player = new MaControllerSetting();
			player.load(1);
			assertEquals(2, player.type);
			assertEquals(7, player.map.size);
			MaControllerCustomMap jump = player.map.get(4);
			// The reloaded binding still names axis 1 in the negative direction.
			assertEquals("1:-Axis1", jump.getKeyNameFull());
			assertEquals(MaControllerType.XBoxController, jump.controllerType);

			final float[] stick = {-1};
			Controllers.preferredManager = ControllerManagerStub.class.getName();
			MaController controller = new MaController(null);
			controller.addController(MaControllerType.XBoxController, InWindow.stand(Controller.class,
					(m, args) -> m.equals("getAxis") && (Integer) args[0] == 1 ? stick[0] : null));
			// The stick at -1 matches direction -1. The first check gives 1, the next gives 2
			// while it stays pushed, and releasing to 0 gives 0.
			assertEquals(1, jump.check(controller));
			assertEquals(2, jump.check(controller));
			stick[0] = 0;
			assertEquals(0, jump.check(controller));
			stick[0] = 0.7f; // pushed the other way: past the dead zone, short of 0.8
			assertEquals(-1, jump.check(controller));
		});
	}
}
