/*
 * Checks that MaSVGClean, seen through SVGRecorder's one line per element, reads the test level
 * into a page height and six placed elements. It also checks that a short-form copy of the same
 * level yields identical lines. read loads a resource and returns the recorder, and each test
 * compares what it recorded.
 */
package ixbevik.svg;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.files.FileHandle;

import org.junit.Test;

import java.io.File;

public class MaSVGCleanTest {

    /**
     * getResource resolves the name against this class's package, so the .svg must sit beside the
     * class in the test resources; for a missing file it returns null and toURI throws.
     */
    static SVGRecorder read(String name) throws Exception {
        SVGRecorder recorder = new SVGRecorder();
        recorder.load(new FileHandle(new File(MaSVGCleanTest.class.getResource(name).toURI())));
        return recorder;
    }

    /** What the level loaders read: names, titles, colours, texts and paths, placed through the group transforms. */
    @Test
    public void levelFileGivesTheLoadersTheirShapes() throws Exception {
        SVGRecorder level = read("level.svg");
        assertEquals(1280, level.SVGHeight, 0);
        // Attributes appear in key order because SVGRecorder copies them into a TreeMap, so
        // expected strings list keys alphabetically whatever their order in the file.
        assertEquals("i 100 1020 60 60 0 {layer=bubbles, name=bubble-red, onload=follow,route,5, opacity=1.0, title=}", level.lines.get(0));
        assertEquals("i 20 1260 60 80 0 {layer=bubbles, name=light, opacity=1.0, parenttitle=door, title=}", level.lines.get(1));
        assertEquals("r 430 810 100 40 -90 {color=#444444, layer=bubbles, name=, opacity=0.8, title=}", level.lines.get(2));
        assertEquals("r 0 1280 800 100 0 {color=none, layer=bubbles, name=camera, opacity=1.0, title=camera}", level.lines.get(3));
        assertEquals("t 10 130 0 30 0 ffffffff {layer=bubbles, opacity=1.0, text=speed:2.5, title=}", level.lines.get(4));
        assertEquals("p [(100.0,1080.0), (200.0,1080.0), (200.0,980.0)] {layer=bubbles, opacity=1.0, title=route}", level.lines.get(5));
        // The size check makes any extra recorded element fail the test, not only a wrong one.
        assertEquals(6, level.lines.size);
    }

    @Test
    public void shortFormFileParsesLikeTheFullOne() throws Exception {
        // libGDX Array equality compares items in order, so the short form must produce the same
        // elements in the same sequence.
        assertEquals(read("level.svg").lines, read("level-short.svg").lines);
    }
}
