/*
 * Checks that Hermes translates keys from the locale file for App.locale. A key missing there
 * falls back to the English file, and a key missing from both comes back unchanged. The test
 * writes both files into a temp folder and swaps Gdx.files for a proxy that answers every call
 * with a handle under that folder. Gdx.files and App.locale are restored afterwards.
 */
package ixbevik.hermes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import ixbevik.libese.App;

public class HermesTest {

	@Test
	public void translatesToTheLanguageAndFallsBackToEnglish() throws Exception {
		final Path root=java.nio.file.Files.createTempDirectory("game");
		java.nio.file.Files.createDirectories(root.resolve("locale"));
		// The English file has CRLF line ends and a line with no '|'; the lookups below still come
		// out right.
		java.nio.file.Files.write(root.resolve("locale/global.en"), "Play|Play now\r\nExit|Quit\r\nbroken line\n".getBytes(StandardCharsets.UTF_8));
		java.nio.file.Files.write(root.resolve("locale/global.de"), "Play|Spielen\n".getBytes(StandardCharsets.UTF_8));
		Files files=Gdx.files;
		// The game's internal files (all Hermes asks for) lie under root.
		Gdx.files=(Files)Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class},
				(proxy, method, args) -> new FileHandle(new File(root.toFile(), (String)args[0])));
		App.locale="de";
		try{
			assertTrue(Hermes.isPresent());
			Hermes hermes=new Hermes();
			hermes.init();
			assertEquals("Spielen", hermes.gl("Play"));
			assertEquals("Quit", hermes.gl("Exit"));
			// "Help" is in neither file, so the key itself is returned.
			assertEquals("Help", hermes.gl("Help"));
		}finally{
			Gdx.files=files;
			App.locale="en";
		}
	}
}
