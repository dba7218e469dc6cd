package ixbevik.libese;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Test help: runs a test body inside a small LWJGL3 window (real OpenGL; use xvfb-run where
 * there is no display), with audio off and preferences in a fresh temporary folder; and records
 * calls made to an interface (sounds, music, the activity).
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

	/**
	 * An implementation of type that adds "method" or "method(first argument)" to calls and
	 * answers false, 0 or null (isPlaying is answered and not recorded).
	 */
	@SuppressWarnings("unchecked")
	static <T> T recorder(Class<T> type, final List<String> calls){
		return (T)Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
			if (!method.getName().equals("isPlaying")) calls.add(method.getName()+(args==null?"":"("+args[0]+")"));
			Class<?> r=method.getReturnType();
			if (r==boolean.class) return false;
			if (r==long.class) return 0L;
			if (r==int.class) return 0;
			if (r==float.class) return 0f;
			return null;
		});
	}
}
