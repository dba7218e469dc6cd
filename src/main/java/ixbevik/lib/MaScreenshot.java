package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.ScreenUtils;

/**
 * Saves the current frame as a PNG file.
 */
public class MaScreenshot {

	/** Writes the frame into folder and returns the file's path. */
	public static String saveScreenshot(String folder) {
		int w = Gdx.graphics.getBackBufferWidth();
		int h = Gdx.graphics.getBackBufferHeight();
		Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, w, h);
		// the frame buffer is read bottom row first, so the rows are swapped to stand upright
		Pixmap upright = new Pixmap(w, h, pixmap.getFormat());
		for (int y = 0; y < h; y++) {
			upright.drawPixmap(pixmap, 0, y, w, 1, 0, h - 1 - y, w, 1);
		}
		FileHandle file = Gdx.files.absolute(folder).child("screenshot" + System.currentTimeMillis() + ".png");
		PixmapIO.writePNG(file, upright);
		pixmap.dispose();
		upright.dispose();
		return file.path();
	}
}
