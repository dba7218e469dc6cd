/*
 * Checks that MaFileCache.loadFolder reads every file of an internal folder into memory, so
 * lookups still work after the files are deleted. In this test the stored type follows the
 * extension: .svg gives a parsed XmlReader.Element, .pak raw bytes, and .txt a String.
 * Gdx.files.internal points at a temp folder during the run. The static cache is cleared after
 * each test.
 */
package ixbevik.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class MaFileCacheTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clear() {
		MaFileCache.clear();
	}

	@Test
	public void aFolderIsCachedAndReadBack() throws Throwable {
		final File dir = folder.getRoot();
		File interfaces = new File(dir, "interface");
		interfaces.mkdir();
		java.nio.file.Files.write(new File(interfaces, "menu.svg").toPath(), "<svg width=\"800\"/>".getBytes("UTF-8"));
		java.nio.file.Files.write(new File(interfaces, "menu.pak").toPath(), new byte[]{1, 2, 3});
		java.nio.file.Files.write(new File(interfaces, "words.txt").toPath(), "hello".getBytes("UTF-8"));
		InWindow.run(() -> {
			final Files real = Gdx.files;
			Gdx.files = InWindow.stand(Files.class, (m, args) -> m.equals("internal") ? real.absolute(dir + "/" + args[0]) : null);
			try {
				MaFileCache.loadFolder("interface/");
				// The files are deleted before any lookup, so every value below must come from
				// memory.
				for (File f : new File(dir, "interface").listFiles()) f.delete();
				assertTrue(MaFileCache.hasFolder("interface/") && MaFileCache.has("interface/menu.pak"));
				assertEquals("800", ((XmlReader.Element) MaFileCache.get("interface/menu.svg")).getAttribute("width"));
				assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) MaFileCache.get("interface/menu.pak"));
				assertEquals("hello", MaFileCache.get("interface/words.txt"));
			} finally {
				Gdx.files = real;
			}
		});
	}
}
