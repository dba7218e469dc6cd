package ixbevik.lib.simple;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.lang.reflect.Proxy;

import ixbevik.libese.App;
import ixbevik.libese.IActivityHandler;

/**
 * Test help: runs a test body inside a small LWJGL3 window (real OpenGL; use xvfb-run where
 * there is no display), with audio off and preferences in a fresh temporary folder; and gives a
 * plain Msi screen on an App whose activity answers nothing.
 */
class InWindow {

	static void run(final Runnable body) throws Throwable {
		final Throwable[] failure=new Throwable[1];
		Lwjgl3ApplicationConfiguration config=new Lwjgl3ApplicationConfiguration();
		config.disableAudio(true);
		config.setWindowedMode(80, 128);
		config.setPreferencesConfig(java.nio.file.Files.createTempDirectory("prefs").toString(), Files.FileType.Absolute);
		new Lwjgl3Application(new ApplicationAdapter(){
			@Override
			public void create(){
				try{
					body.run();
				}catch(Throwable t){
					failure[0]=t;
				}
				Gdx.app.exit();
			}
		}, config);
		if (failure[0]!=null) throw failure[0];
	}

	static Msi msi(){
		IActivityHandler handler=(IActivityHandler)Proxy.newProxyInstance(IActivityHandler.class.getClassLoader(),
				new Class<?>[]{IActivityHandler.class}, (proxy, method, args) -> {
			Class<?> r=method.getReturnType();
			if (r==boolean.class) return false;
			if (r==int.class) return 0;
			if (r==long.class) return 0L;
			if (r==float.class) return 0f;
			return null;
		});
		App app=new App(handler){
			public void create(){}
			public void pause(){}
			public void resume(){}
		};
		return new Msi(app){
			public void finishedLoading(){}
			public void drawBackground(){}
			public void action(Object sender, String action, int tag){}
		};
	}
}
