/*
 * Base screen that owns a shared Box2D world through MaPhys, steps it on each update and receives
 * the world's contact callbacks. initPhys replaces any existing world and schedules a start frame.
 * Each update runs actionStartPhys on that frame, then, while a world exists, runs
 * actionPredatePhys, one tick, actionUpdatePhys and a force clear, in that order.
 */
package ixbevik.newton;

import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaScreen;
import ixbevik.libese.App;

public abstract class NeScreen extends MaScreen implements ContactListener{

	public RayHandler rayHandler = null;

	/**
	 * Static, so every NeScreen shares one world, and destroying it on one screen affects all of
	 * them.
	 */
	public static MaPhys phys;

	protected Box2DDebugRenderer debugRenderer;

	public long frameToActivatePhysics = -1;

	protected float phTime = 1/60f;
	protected int phFrame = 1;
	protected int phVelocity = 6;
	protected int phPosition = 2;

	public Array<MaPhysImage> embodied = new Array<MaPhysImage>();
	public Array<Vector2> embodiedOldPos = new Array<Vector2>();
	public Array<Vector2> embodiedOldBodyPos = new Array<Vector2>();

	public NeScreen(App app) {
		super(app);

	}

	/**
	 * The old world is disposed first. With frame 100 and delayed 5, actionStartPhys fires on
	 * frame 105.
	 */
	public void initPhys(float gravityX, float gravityY, boolean doesSleep, int delayed){
		destroyPhys();
		phys = new MaPhys(gravityX, gravityY, doesSleep);
		frameToActivatePhysics = frame + delayed;
		MaPhys.world.setContactListener(this);
	}

	public void clearLights() {
		if (rayHandler!=null) rayHandler.removeAll();
	}
	
	public void dispose () {
		Gdx.app.log("test", "disposing");
		// rayHandler is set to null after disposal, so clearLights skips a handler that is already
		// gone.
		if (rayHandler!=null) {rayHandler.dispose();rayHandler=null;}
		destroyPhys();

		super.dispose();
	}

	public void destroyPhys(){
		if (phys!=null) {
			phys.dispose();
			phys=null;
		}
	}

	public void update (long time, int delta) {
		super.update(time, delta);

		actPhys(delta);
	}

	public abstract void actionStartPhys();
	public abstract void actionPredatePhys();
	public void actionUpdatePhys(){};


	// overriding physics (engine stuff)
	public void actPhys(int delta) {
		// start physics if should be started
		if (frame == frameToActivatePhysics) {
			actionStartPhys();
		}

		// The start hook runs before this check, even if no world exists, and it fires only when
		// the frame number matches exactly.
		if (phys==null) return;

		actionPredatePhys();

		// The step is always 1/60 s with 6 velocity and 2 position iterations, whatever delta is.
		phys.tick(phTime, phVelocity, phPosition);

		// do stuff based on contact in contact listener
		actionUpdatePhys();


		phys.clearForces();

	}


}
