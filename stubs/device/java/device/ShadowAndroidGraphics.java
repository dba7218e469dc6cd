package device;

import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Device stand-in, part 1: a Robolectric shadow of libGDX's AndroidGraphics. Robolectric has no
 * EGL, so the game view is built without a renderer and never paused or resumed; the activity's
 * onCreate (initializeForView) then finishes, and DeviceWindow draws the game instead. Registered
 * in src/test/resources/robolectric.properties (with instrumentedPackages for the backend).
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

	@Implementation
	protected GLSurfaceView20 createGLSurfaceView(AndroidApplicationBase application, ResolutionStrategy resolutionStrategy){
		return new GLSurfaceView20(application.getContext(), resolutionStrategy);
	}

	@Implementation
	public void onPauseGLSurfaceView(){
	}

	@Implementation
	public void onResumeGLSurfaceView(){
	}
}
