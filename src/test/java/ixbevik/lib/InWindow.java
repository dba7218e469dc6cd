package ixbevik.lib;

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
 * there is no display), with audio off and preferences in the given folder; gives an App whose
 * activity answers nothing, and stand-ins for interfaces (keys, a pad) answered by a function.
 */
public class InWindow {

	public interface Answer {
		Object answer(String method, Object[] args);
	}

	public static void run(String prefsFolder, final Runnable body) throws Throwable {
		final Throwable[] failure=new Throwable[1];
		Lwjgl3ApplicationConfiguration config=new Lwjgl3ApplicationConfiguration();
		config.disableAudio(true);
		config.setWindowedMode(80, 128);
		config.setPreferencesConfig(prefsFolder, Files.FileType.Absolute);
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

	public static void run(Runnable body) throws Throwable {
		run(java.nio.file.Files.createTempDirectory("prefs").toString(), body);
	}

	public static App newApp(){
		return new App(stand(IActivityHandler.class, (m, a) -> null)){
			public void create(){}
			public void pause(){}
			public void resume(){}
		};
	}

	/** An implementation of type (equal only to itself); null answers become false, 0 or null. */
	@SuppressWarnings("unchecked")
	public static <T> T stand(Class<T> type, final Answer answer){
		return (T)Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
			if (method.getName().equals("equals")) return proxy==args[0];
			if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
			Object r=answer.answer(method.getName(), args);
			if (r!=null) return r;
			Class<?> t=method.getReturnType();
			if (t==boolean.class) return false;
			if (t==long.class) return 0L;
			if (t==int.class) return 0;
			if (t==float.class) return 0f;
			return null;
		});
	}
}
