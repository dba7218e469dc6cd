/*
 * Tests Msi, the base screen, in a window through anonymous subclasses whose finishedLoading,
 * drawBackground and action do nothing. afterLoading locks level buttons from MsiLevelData unless
 * it is paused, hideZone hides a zone's actors, loadPAK picks the pak file for the device, render
 * finishes loading once, and drawBackground tiles a texture. App.subsystem and MaFileCache are
 * static and changed by these tests, so restore puts them back after each one.
 */
package ixbevik.lib.simple;

import ixbevik.lib.InWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import ixbevik.lib.MaFileCache;
import ixbevik.lib.MaInImage;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.svg.MaSVGCompress;

public class MsiTest {

	@After
	public void restore(){
		App.subsystem=MaSystem.PhoneTablet;
		MaFileCache.clear();
	}

	/**
	 * Its click, level-l plus a number, ties the button to the level data saved under episode 'l'
	 * and that number.
	 */
	static MaInImage button(Group screen, String click){
		MaInImage b=new MaInImage();
		b.click=click;
		screen.addActor(b);
		return b;
	}

	@Test
	public void buttonsOfLockedLevelsTakeNoTouchUnlessLevelDataIsPaused() throws Throwable {
		InWindow.run(() -> {
			Msi msi=msi();
			msi.leveldata=new MsiLevelData(msi);
			// Level 2 saved as -1, like level 1's unsaved -1, stays touchable, while level 3,
			// never saved, answers -2 and is disabled.
			msi.leveldata.saveLevelStatus('l', 2, -1);
			Group screen=new Group();
			MaInImage first=button(screen, "level-l1"), opened=button(screen, "level-l2"), locked=button(screen, "level-l3");
			msi.afterLoading(screen);
			assertEquals(Touchable.enabled, first.getTouchable());
			assertEquals(Touchable.enabled, opened.getTouchable());
			assertEquals(Touchable.disabled, locked.getTouchable());

			// With leveldata paused, afterLoading leaves even level 3 touchable.
			msi.leveldata.paused=true;
			Group later=new Group();
			MaInImage stillLocked=button(later, "level-l3");
			msi.afterLoading(later);
			assertEquals(Touchable.enabled, stillLocked.getTouchable());
		});
	}

	@Test
	public void hideZoneHidesOnlyWhatLiesWhollyInside() throws Throwable {
		InWindow.run(() -> {
			Msi msi=msi();
			msi.curIntGroup=new Group();
			Actor inside=new Actor(), across=new Actor();
			inside.setBounds(0, 0, 100, 20);
			// across spans x 90 to 110, past the zone's right edge at 100, so it stays shown;
			// inside fits wholly within 0 to 100.
			across.setBounds(90, 10, 20, 20);
			msi.curIntGroup.addActor(inside);
			msi.curIntGroup.addActor(across);
			msi.specialZones.put("bar", new MsiBorder(0, 0, 100, 100));
			msi.hideZone("bar");
			assertFalse(inside.isVisible());
			assertEquals(Touchable.disabled, inside.getTouchable());
			assertTrue(across.isVisible());
		});
	}

	/** A pak holding one zone of the given width, cached under path. */
	static void pak(Path dir, String path, int width) throws Exception {
		// Writes a one-rectangle SVG titled zone, compresses it with MaSVGCompress to dir/path and
		// loads that into MaFileCache; the rectangle's width is what tells the variants apart.
		File svg=dir.resolve("zone.svg").toFile();
		Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"800\" height=\"480\">"
				+"<rect x=\"0\" y=\"0\" width=\""+width+"\" height=\"10\"><title>zone</title></rect></svg>").getBytes("UTF-8"));
		new File(dir.toFile(), path).getParentFile().mkdirs();
		new MaSVGCompress().save(svg.getPath(), dir.resolve(path).toString());
		MaFileCache.load(dir.resolve(path).toString());
	}

	@Test
	public void loadPakTakesTheVariantOfTheSystemAndOrientation() throws Throwable {
		InWindow.run(() -> {
			try{
				Path dir=Files.createTempDirectory(Paths.get(""), "msi");
				// Three variants with widths 10, 20 and 30; on a desktop with an 800x480 window,
				// wider than tall, loadPAK must take the horizontal desktop one.
				pak(dir, "interface/s.pak", 10);
				pak(dir, "interface/s-desktop.pak", 20);
				pak(dir, "interface-horizontal/s-desktop.pak", 30);
				App.subsystem=MaSystem.Desktop;
				App.width=800;
				App.height=480;
				Msi msi=msi();
				msi.loadPAK(dir+"/interface/s", new Group());
				// loadPAK has already run, so removing the folder cannot change the zone it read.
				new FileHandle(dir.toFile()).deleteDirectory();
				assertEquals(30, msi.specialZones.values().iterator().next().width, 0);
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void screenWithoutFontFinishesLoadingOnceAndKeepsWhatOpensLater() throws Throwable {
		InWindow.run(() -> {
			int[] loaded={0};
			// loaded counts finishedLoading calls; it is an array because the anonymous class
			// cannot assign a local.
			Msi msi=new Msi(InWindow.newApp()){
				public void finishedLoading(){ loaded[0]++; }
				public void drawBackground(){}
				public void action(Object sender, String action, int tag){}
			};
			// With no font to wait for, the first render finishes loading; the dialog added after
			// it must survive two more renders, and finishedLoading must not run again.
			msi.render();
			Actor dialog=new Actor();
			msi.stage.addActor(dialog);
			msi.render();
			msi.render();
			assertEquals(1, loaded[0]);
			assertTrue(dialog.hasParent());
		});
	}

	@Test
	public void tiledBackgroundCoversTheScreen() throws Throwable {
		InWindow.run(() -> {
			App.width=800;
			App.height=480;
			Msi msi=msi();
			// A 100x100 red tile has to repeat across the 800-wide screen to reach its far right
			// edge.
			Pixmap red=new Pixmap(100, 100, Pixmap.Format.RGBA8888);
			red.setColor(Color.RED);
			red.fill();
			msi.renderClear();
			msi.drawBackground(new TextureRegion(new Texture(red)), false);
			// the far right of the window shows world x 780
			assertEquals(Color.rgba8888(Color.RED), Pixmap.createFromFrameBuffer(78, 64, 1, 1).getPixel(0, 0));
		});
	}

	/**
	 * Builds an Msi over a new App whose callbacks do nothing, for tests that only call Msi's own
	 * methods.
	 */
	static Msi msi(){
		return new Msi(InWindow.newApp()){
			public void finishedLoading(){}
			public void drawBackground(){}
			public void action(Object sender, String action, int tag){}
		};
	}
}
