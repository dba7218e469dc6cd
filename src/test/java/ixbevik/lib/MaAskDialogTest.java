/*
 * Checks that MaAskDialog builds its question from an SVG layout and reports the player's choice
 * to a MaAskDialogInterface. The test writes interface/ask.svg into a temp folder. Inside a real
 * window it points Gdx.files.internal at that folder, and every other Files call answers null.
 * Choices are fed through react: an unrelated action records nothing, "yes" clears the dialog, and
 * each answer reaches the asker as askDialogYes or askDialogNo.
 */
package ixbevik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaAskDialogTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void askDialogShowsTheQuestionAndCallsBackYesOrNo() throws Throwable {
		final File dir = folder.getRoot();
		new File(dir, "interface").mkdir();
		// The onclick values are the actions react receives, the titles are the keys the images
		// get in specialElements, and the "ask" text becomes the question.
		java.nio.file.Files.write(new File(dir, "interface/ask.svg").toPath(), ("<svg width=\"800\" height=\"1280\">"
				+ "<image xlink:href=\"gfx/yes.png\" x=\"100\" y=\"300\" width=\"200\" height=\"100\" onclick=\"yes\"><title>_yes</title></image>"
				+ "<image xlink:href=\"gfx/no.png\" x=\"400\" y=\"300\" width=\"200\" height=\"100\" onclick=\"no\"><title>_no</title></image>"
				+ "<text x=\"50\" y=\"600\" style=\"font-size:35px;fill:#ffffff\"><tspan x=\"50\" y=\"600\">ask</tspan></text></svg>").getBytes("UTF-8"));
		InWindow.run(() -> {
			MaScreen screen = new MaScreen(InWindow.newApp());
			screen.font = new BitmapFont();
			final Files real = Gdx.files;
			Gdx.files = InWindow.stand(Files.class, (m, args) -> m.equals("internal") ? real.absolute(dir + "/" + args[0]) : null);
			try {
				final List<String> answers = new ArrayList<String>();
				MaAskDialogInterface asker = InWindow.stand(MaAskDialogInterface.class, (m, args) -> {
					answers.add(m);
					return null;
				});
				MaAskDialog dialog = new MaAskDialog();

				dialog.askQuestion(screen, "Quit?", "quit", 3, true);
				List<String> texts = new ArrayList<String>();
				for (Actor a : dialog.askGroup.getChildren())
					if (a instanceof MaText) texts.add(((MaText) a).label.getText().toString());
				// Only one text is in the group, and it holds the question rather than the "ask"
				// placeholder.
				assertEquals(Arrays.asList("Quit?"), texts);
				assertFalse(screen.specialElements.get("_no").isVisible());
				dialog.react(asker, "elsewhere");
				assertTrue(answers.isEmpty());
				dialog.react(asker, "yes");
				// After "yes" the group is gone and the asked key is empty.
				assertNull(dialog.askGroup);
				assertEquals("", dialog.asked);

				dialog.askQuestion(screen, "Again?", "again", 0, false);
				dialog.react(asker, "no");
				assertEquals(Arrays.asList("askDialogYes", "askDialogNo"), answers);
				// Once both questions are answered nothing is left on the stage.
				assertEquals(0, screen.stage.getActors().size);
			} finally {
				Gdx.files = real;
			}
		});
	}
}
