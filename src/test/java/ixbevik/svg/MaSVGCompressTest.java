/*
 * Converts the test level with MaSVGCompress into a .pak and with MaSVGToMad into a .mad, then
 * checks both against what MaSVGClean reads from the .svg itself. Another test checks that a .pak
 * missing its last bytes still loads. Gdx.files gets a desktop implementation once before all
 * tests, and the static Sovery.saveExtension is set back to false after each test.
 */
package ixbevik.svg;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class MaSVGCompressTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void files() {
        // Gives Gdx.files a desktop implementation without starting an application window.
        Gdx.files = new Lwjgl3Files();
    }

    @After
    public void plainNames() {
        // The field is static, so without this a value set in one test would carry into the next.
        Sovery.saveExtension = false;
    }

    /** A copy of the test level, since the converters delete their source. */
    String level() throws Exception {
        // Each copy is named by how many files the folder already holds, so repeated calls give
        // level0.svg, then a higher number, and Files.copy never meets an existing target.
        File copy = new File(folder.getRoot(), "level" + folder.getRoot().list().length + ".svg");
        Files.copy(new File(getClass().getResource("level.svg").toURI()).toPath(), copy.toPath());
        return copy.getPath();
    }

    /**
     * For a path, returns "p" and the point count: splitting "[(100.0,1080.0), (200.0,1080.0),
     * (200.0,980.0)]" on "), (" gives 3. Otherwise it keeps the kind and the five rounded numbers,
     * dropping a text's colour and all attributes.
     */
    static String geometry(String line) {
        String[] p = line.split(" ");
        return line.startsWith("p") ? "p " + line.split("\\), \\(").length : p[0] + " " + p[1] + " " + p[2] + " " + p[3] + " " + p[4] + " " + p[5];
    }

    @Test
    public void svgTurnedIntoPakAndMadHoldsTheSameElements() throws Exception {
        SVGRecorder svg = new SVGRecorder();
        svg.load(new FileHandle(level()));
        String pak = folder.getRoot() + "/level.pak";
        new MaSVGCompress().save(level(), pak);
        SVGRecorder fromPak = new SVGRecorder();
        fromPak.loadPak(pak);
        assertEquals(svg.lines, fromPak.lines);
        assertEquals(1280, fromPak.SVGHeight, 0);

        String mad = folder.getRoot() + "/level.mad";
        new MaSVGToMad().save(level(), mad);
        Array<String> expected = new Array<String>(), fromMad = new Array<String>();
        for (String line : svg.lines) expected.add(geometry(line));
        // Skips the .mad's first line and takes the next six, one per element. Fields are split on
        // "|", and numbers are rounded like SVGRecorder.box so that float output compares with the
        // recorded integers.
        for (String line : Files.readAllLines(new File(mad).toPath()).subList(1, 7)) {
            String[] p = line.split("\\|");
            fromMad.add(p[0].equals("p") ? "p " + p[1] : p[0] + " " + Math.round(Float.parseFloat(p[1])) + " " + Math.round(Float.parseFloat(p[2]))
                    + " " + Math.round(Float.parseFloat(p[3])) + " " + Math.round(Float.parseFloat(p[4])) + " " + Math.round(Float.parseFloat(p[5])));
        }
        // The comparison is ordered, so the .mad must list elements in the order the .svg loader
        // met them.
        assertEquals(expected, fromMad);
    }

    /**
     * The timeout makes a load that never ends on truncated input fail instead of hanging the
     * build.
     */
    @Test(timeout = 10000)
    public void truncatedPakEndsWithTheElementsBeforeTheCut() throws Exception {
        String pak = folder.getRoot() + "/level.pak";
        new MaSVGCompress().save(level(), pak);
        byte[] bytes = Files.readAllBytes(new File(pak).toPath());
        // With three bytes removed, the test still expects all six elements back.
        Files.write(new File(pak).toPath(), Arrays.copyOf(bytes, bytes.length - 3));
        SVGRecorder fromPak = new SVGRecorder();
        fromPak.loadPak(pak);
        assertEquals(6, fromPak.lines.size);
    }
}
