package ixbevik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerManagerStub;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MaControllerTest {

	/** A screen that records each action it is asked to execute, with its sender's name. */
	static MaScreen recording(final List<String> done) {
		return new MaScreen(InWindow.newApp()) {
			public void execute(Object sender, String action, int tag) {
				done.add(action + "@" + ((Actor) sender).getName());
			}
		};
	}

	/**
	 * Gives each item the action "click", so a click on item c records "click@c".
	 */
	static MaInImage item(Group menu, String name, float x, float y) {
		MaInImage im = new MaInImage();
		im.setName(name);
		im.setBounds(x, y, 100, 100);
		im.click = "click";
		menu.addActor(im);
		return im;
	}

	@Test
	public void keysAndPadWalkAMenuAndClickTheNearestItem() throws Throwable {
		InWindow.run(() -> {
			final List<String> done = new ArrayList<String>();
			MaScreen screen = recording(done);
			Group menu = new Group();
			MaInImage a = item(menu, "a", 0, 0);
			MaInImage b = item(menu, "b", 200, 0);
			MaInImage c = item(menu, "c", 200, 200);
			// Moving right from a at x 0, b at x 200 is nearer than this item at 600, so "far"
			// never appears in the record.
			item(menu, "far", 600, 0);
			a.selected = true;
			final Set<Integer> keys = new HashSet<Integer>();
			final float[] stick = {0};
			Input input = Gdx.input;
			Gdx.input = InWindow.stand(Input.class, (m, args) -> m.equals("isKeyPressed") ? keys.contains(args[0]) : null);
			Controllers.preferredManager = ControllerManagerStub.class.getName();
			try {
				MaController controller = new MaController(screen);
				controller.addController(MaControllerType.Keyboard);
				controller.addController(MaControllerType.XBoxController, InWindow.stand(Controller.class,
						(m, args) -> m.equals("getAxis") && (Integer) args[0] == 0 ? stick[0] : null));
				controller.selectingGroup = menu;
				// Each row is a key and a stick value, and -1 is a key nobody holds. RIGHT moves
				// from a to b, the stick at 1 moves up from b to c, F clicks c, and the frames in
				// between hold nothing.
				int[][] steps = {{Input.Keys.RIGHT, 0}, {-1, 0}, {-1, 1}, {-1, 0}, {Input.Keys.F, 0}};
				for (int[] step : steps) {
					keys.clear();
					keys.add(step[0]);
					stick[0] = step[1]; // the pad's up-down stick reads reversed: 1 is up
					// The frame counter goes up before each update, one step per frame.
					screen.frame++;
					controller.fullupdate(screen);
				}
				assertTrue(c.selected && !b.selected);
				assertEquals(Arrays.asList("deselect@a", "select@b", "deselect@b", "select@c", "click@c"), done);
			} finally {
				Gdx.input = input;
			}
		});
	}

	@Test
	public void secondSelectionMovesOnFromTheNewItemAndClicksIt() throws Throwable {
		InWindow.run(() -> {
			final List<String> done = new ArrayList<String>();
			MaScreen screen = recording(done);
			Group menu = new Group();
			MaInImage a = item(menu, "a", 0, 0);
			MaInImage b = item(menu, "b", 200, 0);
			MaInImage c = item(menu, "c", 200, 200);
			a.selected = true;
			Controllers.preferredManager = ControllerManagerStub.class.getName();
			MaController controller = new MaController(screen);
			controller.selectingGroup = menu;
			// The same walk without input: direction (1,0) goes from a to b, (0,1) from b to c,
			// and a click follows. The record matches the keyboard test.
			controller.selectClosest2(100, 1, 0);
			controller.selectClosest2(200, 0, 1);
			controller.clickSelected2(300);
			assertTrue(c.selected && !b.selected);
			assertEquals(Arrays.asList("deselect@a", "select@b", "deselect@b", "select@c", "click@c"), done);
		});
	}

	@Test
	public void aHeldStickRepeatsOnItsOwnSide() {
		Application app = Gdx.app;
		Gdx.app = InWindow.stand(Application.class, (m, args) -> null);
		Controllers.preferredManager = ControllerManagerStub.class.getName();
		try {
			MaController controller = new MaController(null);
			controller.addController(MaControllerType.XBoxController, InWindow.stand(Controller.class,
					(m, args) -> m.equals("getAxis") && (Integer) args[0] == 1 ? -1f : null));
			// With the stick held left from frame 1, the low side fires on frame 1 and again on
			// frame 32, never in between, and the high side never fires.
			controller.setRepeat(30, 8);
			for (int frame = 1; frame <= 32; frame++) {
				controller.update();
				boolean left = controller.getAxisClickLowWithRepeat(MaControllerKey.Axis1LR);
				assertEquals(frame == 1 || frame == 32, left);
				assertFalse(controller.getAxisClickHighWithRepeat(MaControllerKey.Axis1LR));
			}
		} finally {
			Gdx.app = app;
		}
	}

	@Test
	public void aSteamXboxPadReadsItsRightStickApartFromTheLeft() {
		Application app = Gdx.app;
		Gdx.app = InWindow.stand(Application.class, (m, args) -> null);
		Controllers.preferredManager = ControllerManagerStub.class.getName();
		try {
			MaController controller = new MaController(null);
			// A pad added without a type, named "Xbox 360 Controller". Raw axis 2 reads 1 and raw
			// axis 3 reads -0.5. The right stick's left-right reads axis 2 and its up-down reads
			// axis 3 reversed to 0.5, while the left stick reads 0.
			controller.addController(InWindow.stand(Controller.class, (m, args) -> m.equals("getName") ? "Xbox 360 Controller"
					: m.equals("getAxis") ? ((Integer) args[0] == 2 ? 1f : (Integer) args[0] == 3 ? -0.5f : 0f) : null));
			assertEquals(1f, controller.getAxis(MaControllerKey.Axis2LR), 0);
			assertEquals(0.5f, controller.getAxis(MaControllerKey.Axis2UD), 0);
			assertEquals(0f, controller.getAxis(MaControllerKey.Axis1LR), 0);
			assertEquals(0f, controller.getAxis(MaControllerKey.Axis1UD), 0);
		} finally {
			Gdx.app = app;
		}
	}
}
