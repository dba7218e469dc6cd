package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

/**
 * Saves the current frame as a PNG file.
 */
public class MaScreenshot {

	/** Writes the frame into folder and returns the file's path. */
	public static String saveScreenshot(String folder) {
		int w = Gdx.graphics.getBackBufferWidth();
		int h = Gdx.graphics.getBackBufferHeight();
		// flipped, as the frame buffer is read bottom row first
		byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, w, h, true);
		Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
		FileHandle file = Gdx.files.absolute(folder).child("screenshot" + System.currentTimeMillis() + ".png");
		PixmapIO.writePNG(file, pixmap);
		pixmap.dispose();
		return file.path();
	}
}
