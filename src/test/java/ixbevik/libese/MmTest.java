package ixbevik.libese;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixbevik.lib.InWindow;
import ixbevik.lib.simple.Msi;

public class MmTest {

	@Test
	public void delayedActionsWaitTheirStepsAndKeepTheirSender() throws Throwable {
		InWindow.run(() -> {
			final List<String> done=new ArrayList<String>();
			App app=InWindow.newApp();
			Msi screen=new Msi(app){
				public void finishedLoading(){}
				public void drawBackground(){}
				public void action(Object sender, String action, int tag){ done.add(action+"@"+sender); }
			};
			// 'go' has not run after two updates but has after four, and it still carries its
			// sender, button.
			Mm.addToDo("delay:2:go", "button");
			Mm.addToDo("now");
			Mm.todo.update(screen);
			assertEquals(Arrays.asList("now@null"), done);
			Mm.todo.update(screen);
			assertEquals(1, done.size());
			Mm.todo.update(screen);
			Mm.todo.update(screen);
			assertEquals(Arrays.asList("now@null", "go@button"), done);

			Mm.addToDo("delay:1:lost");
			Mm.todo.clear(); // as a new screen opens
			Mm.todo.update(screen);
			Mm.todo.update(screen);
			assertEquals(2, done.size());
		});
	}
}
