/*
 * Runs a real App under Robolectric and DeviceWindow to check that MaScreen builds the same
 * interface from an .svg as from the .pak MaSVGCompress makes of it. It also checks that
 * MaSVGInterfaceLoader builds a 9-patch and a repeater. The test writes its files into a temporary
 * interface folder and starts ScreenActivity, which creates ScreenApp. DeviceWindow.run then calls
 * ScreenApp.create, where all three loads happen, draws one frame and returns. The assertions read
 * the groups and screens that ScreenApp kept.
 */
package ixbevik.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import device.DeviceWindow;
import ixbevik.android.AndPremium;
import ixbevik.lib.MaInDrawable;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaScreen;
import ixbevik.lib.simple.MsiBorder;
import ixbevik.libese.App;

@RunWith(RobolectricTestRunner.class)
public class MaSVGInterfaceLoader2Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Opens interface/screen from its .svg, interface/packed from the .pak MaSVGCompress made of it,
     * and interface/panel (a 9-patch image) through the older MaSVGInterfaceLoader.
     */
    public static class ScreenApp extends App {
        /**
         * Kept as fields so the test can inspect their specialElements and specialZones after the
         * window has closed.
         */
        MaScreen svg, pak;
        Group svgGroup = new Group(), pakGroup = new Group(), panelGroup = new Group();

        public ScreenApp(AndPremium activity) {
            super(activity);
        }

        public void create() {
            svg = new MaScreen(this);
            screen = svg;
            svg.font = new BitmapFont();
            svg.loadSVGScreen("interface/screen.svg", svgGroup);
            pak = new MaScreen(this);
            // The pak screen reuses the font created for the svg screen instead of making its own.
            pak.font = svg.font;
            pak.loadScreen("interface/packed", pakGroup);
            // getRegion returns a blank 10 by 10 region for any name, so the panel's images load
            // without an atlas and without the gfx/ files the panel.svg refers to.
            MaScreen panel = new MaScreen(this) {
                public TextureAtlas.AtlasRegion getRegion(String name) {
                    return new TextureAtlas.AtlasRegion(new Texture(10, 10, Pixmap.Format.RGBA8888), 0, 0, 10, 10);
                }
            };
            new MaSVGInterfaceLoader(panel, panelGroup, 0).load("interface/panel.svg");
        }

        public void render() {
        }

        public void pause() {
        }

        public void resume() {
        }
    }

    public static class ScreenActivity extends AndPremium {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            onCreateDefault(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The 800 by 1280 size matches the width and height that the test's panel.svg
            // declares.
            prepareView(new ScreenApp(this), 800, 1280, false);
        }
    }

    @Test
    public void screenOpensFromSvgAndFromItsPak() throws Exception {
        File screen = new File(getClass().getResource("screen.svg").toURI());
        File interfaces = folder.newFolder("interface");
        Files.copy(screen.toPath(), new File(interfaces, "screen.svg").toPath());
        // The same source is copied twice, so the svg screen and the pak screen describe identical
        // content.
        Files.copy(screen.toPath(), new File(interfaces, "packed.svg").toPath());
        new MaSVGCompress().save(interfaces + "/packed.svg", interfaces + "/packed.pak");
        // Written inline: one group titled panel holding a 9patch image and a "repeater,x" image
        // that gives no count.
        Files.write(new File(interfaces, "panel.svg").toPath(), ("<svg width=\"800\" height=\"1280\"><g><title>panel</title><image xlink:href=\"gfx/panel.png\""
                + " onmousemove=\"9patch\" x=\"0\" y=\"0\" width=\"300\" height=\"200\"/>"
                + "<image xlink:href=\"gfx/edge.png\" onmousemove=\"repeater,x\" x=\"0\" y=\"0\" width=\"30\" height=\"20\"/></g></svg>").getBytes("UTF-8"));

        // The activity's onCreate hands over a new ScreenApp, which is recovered here through
        // getApplicationListener.
        ScreenApp app = (ScreenApp) DeviceWindow.start(ScreenActivity.class).getApplicationListener();
        DeviceWindow window = new DeviceWindow();
        // With root set, internal paths such as "interface/screen.svg" resolve under the temporary
        // folder. frames = 1 makes run return after a single frame.
        window.root = folder.getRoot().getPath();
        window.frames = 1;
        window.audio = false;
        window.run(app);

        // Both screens go through identical checks, so any difference between the svg and pak
        // loads fails here.
        for (MaScreen opened : new MaScreen[]{app.svg, app.pak}) {
            Group group = opened == app.svg ? app.svgGroup : app.pakGroup;
            assertEquals(3, group.getChildren().size);
            MaInImage back = (MaInImage) group.getChild(0);
            assertEquals(0, back.getY(), 0);
            assertEquals(1280, back.getHeight(), 0);
            // The play button is found by its "_play" key in specialElements rather than by its
            // child index.
            MaInImage play = (MaInImage) opened.specialElements.get("_play");
            assertEquals("play", play.click);
            assertEquals(100, play.getX(), 0);
            assertEquals(980, play.getY(), 0);
            assertEquals(200, play.getWidth(), 0);
            MaInText text = (MaInText) group.getChild(2);
            assertEquals("Score", text.label.getText().toString());
            assertEquals(50, text.getX(), 0);
            assertEquals(180, text.getY(), 0);
            // The zone is looked up by name in specialZones; x, y and height must match for both
            // the svg and pak loads.
            MsiBorder zone = opened.specialZones.get("zone");
            assertEquals(600, zone.x, 0);
            assertEquals(200, zone.y, 0);
            assertEquals(80, zone.height, 0);
        }
        // the older loader (SBInterface's) draws a 9-patch element with its nine-patch
        assertTrue(((MaInDrawable) app.panelGroup.getChild(0)).drawable instanceof NinePatchDrawable);
        // its data is read once, so it takes the group's first name; a repeater without a count loads one tile
        assertEquals("panel0", ((MaInImage) app.panelGroup.getChild(0)).title);
        assertEquals(2, app.panelGroup.getChildren().size);
    }
}
