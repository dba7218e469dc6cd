package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.controllers.ControllerManagerStub;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.zip.Deflater;

/**
 * Device stand-in, part 2: the screen. start() starts an activity through Robolectric (as the
 * launcher of its package); run() then draws its game (its ApplicationListener) in an LWJGL3
 * window, real OpenGL (Mesa under Xvfb where there is no display), on the calling thread, which
 * is Robolectric's main thread: the activity's runOnUiThread, toasts and dialogs work there, and
 * the main looper is idled before each frame. Internal files come from the working directory
 * (src/main/assets in the build), or from the folder root under it.
 */
public class DeviceWindow {
	public int width=540, height=960;
	public String root=null; // folder of the game's internal files; null: the working directory
	public int frames=0; // frames to draw before closing; 0: until the window is closed
	public boolean audio=true;
	public String prefs=null; // folder of the preferences; null: .prefs/ in the home folder
	public String screenshot=null; // PNG of the last frame, written when frames runs out

	public static <T extends Activity> T start(Class<T> activityClass) throws Exception {
		Context context=RuntimeEnvironment.getApplication();
		ComponentName component=new ComponentName(context, activityClass);
		ShadowPackageManager packages=shadowOf(context.getPackageManager());
		packages.addActivityIfNotPresent(component);
		IntentFilter launcher=new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(component, launcher);
		return Robolectric.buildActivity(activityClass).setup().get();
	}

	public void run(final ApplicationListener game){
		Lwjgl3ApplicationConfiguration config=new Lwjgl3ApplicationConfiguration();
		config.setTitle(game.getClass().getSimpleName());
		config.setWindowedMode(width, height);
		config.disableAudio(!audio);
		if (prefs!=null) config.setPreferencesConfig(prefs, Files.FileType.Absolute);
		Controllers.preferredManager=ControllerManagerStub.class.getName(); // no game pad on this device
		new Lwjgl3Application(new ApplicationListener(){
			int frame=0;

			public void create(){
				if (root!=null) Gdx.files=new RootFiles(Gdx.files, root);
				game.create();
			}

			public void resize(int w, int h){
				game.resize(w, h);
			}

			public void render(){
				shadowOf(Looper.getMainLooper()).idle();
				game.render();
				frame++;
				if (frames>0 && frame>=frames){
					if (screenshot!=null) save(screenshot);
					Gdx.app.exit();
				}
			}

			public void pause(){
				game.pause();
			}

			public void resume(){
				game.resume();
			}

			public void dispose(){
				game.dispose();
			}
		}, config);
	}

	static void save(String file){
		Pixmap shot=Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
		PixmapIO.writePNG(Gdx.files.absolute(new File(file).getAbsolutePath()), shot, Deflater.DEFAULT_COMPRESSION, true);
		shot.dispose();
	}

	/** Files whose internal ones are read under a root folder; the rest as the window's. */
	static class RootFiles implements Files {
		final Files files;
		final String root;

		RootFiles(Files files, String root){
			this.files=files;
			this.root=root;
		}

		public FileHandle getFileHandle(String path, FileType type){
			return type==FileType.Internal?internal(path):files.getFileHandle(path, type);
		}

		public FileHandle internal(String path){
			return new RootHandle(new File(path), root);
		}

		public FileHandle classpath(String path){ return files.classpath(path); }
		public FileHandle external(String path){ return files.external(path); }
		public FileHandle absolute(String path){ return files.absolute(path); }
		public FileHandle local(String path){ return files.local(path); }
		public String getExternalStoragePath(){ return files.getExternalStoragePath(); }
		public boolean isExternalStorageAvailable(){ return files.isExternalStorageAvailable(); }
		public String getLocalStoragePath(){ return files.getLocalStoragePath(); }
		public boolean isLocalStorageAvailable(){ return files.isLocalStorageAvailable(); }
	}

	/** An internal file whose path stays as the game gave it and whose file lies under root. */
	static class RootHandle extends FileHandle {
		final String root;

		RootHandle(File file, String root){
			super(file, Files.FileType.Internal);
			this.root=root;
		}

		public File file(){
			return new File(root, file.getPath());
		}

		public FileHandle child(String name){
			return new RootHandle(file.getPath().length()==0?new File(name):new File(file, name), root);
		}

		public FileHandle sibling(String name){
			if (file.getPath().length()==0) throw new GdxRuntimeException("Cannot get the sibling of the root.");
			return new RootHandle(new File(file.getParent(), name), root);
		}

		public FileHandle parent(){
			File parent=file.getParentFile();
			return new RootHandle(parent==null?new File(""):parent, root);
		}
	}
}
