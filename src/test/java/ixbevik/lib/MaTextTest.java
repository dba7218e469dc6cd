/*
 * Checks MaTextJustify inside a MaText 200 wide. The text is wrapped into rows joined by "\r\n",
 * and every row but the last is spread to nearly the full width. A one-word text stays whole, and
 * a word wider than the box gets a row of its own. Widths come from the default BitmapFont.
 */
package ixbevik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;

import org.junit.Test;

public class MaTextTest {

	@Test
	public void justifiedTextFillsItsWidth() throws Throwable {
		InWindow.run(() -> {
			BitmapFont font = new BitmapFont();
			MaText text = new MaText("", font);
			// The box is 200 wide; this is the width the rows are measured against.
			text.setup(200, 100, 1, 1, Align.left);
			text.label.justify = new MaTextJustify(font);
			text.setText("one two three four five six seven eight nine ten eleven twelve thirteen");
			String[] rows = text.label.getText().toString().split("\r\n");
			// The thirteen words wrap into three rows, and the last row is left unspread.
			assertEquals(3, rows.length);
			GlyphLayout layout = new GlyphLayout();
			for (int i = 0; i < 2; i++) {
				layout.setText(font, rows[i]);
				// wider than 200 less two spaces (4 each), and not past it
				assertTrue(rows[i] + " " + layout.width, layout.width > 192 && layout.width <= 200);
			}
			assertEquals("twelve thirteen", rows[2]);
		});
	}

	@Test
	public void justifiedTextKeepsOneWordLinesAndOverlongWords() throws Throwable {
		InWindow.run(() -> {
			BitmapFont font = new BitmapFont();
			MaText text = new MaText("", font);
			text.setup(200, 100, 1, 1, Align.left);
			text.label.justify = new MaTextJustify(font);
			text.setText("Welcome");
			// A single word gains no line break.
			assertEquals("Welcome", text.label.getText().toString());
			// the first word alone is wider than 200
			text.setText("abcdefghijklmnopqrstuvwxyzabcdefghijklmn is too long");
			assertEquals("abcdefghijklmnopqrstuvwxyzabcdefghijklmn\r\nis too long", text.label.getText().toString());
		});
	}
}
