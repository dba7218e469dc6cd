package ixbevik.lib;

import box2dLight.RayHandler;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.utils.Array;

import ixbevik.libese.App;

/**
 * Screen with a box2d world through MaPhys, stepped once per update after the screen update.
 */
public abstract class MaPhysScreen extends MaScreen implements ContactListener {

	public RayHandler rayHandler = null;

	public MaPhys phys = null;

	public long frameToActivatePhysics = -1;

	protected float phTime = 1 / 60f;
	protected int phVelocity = 6;
	protected int phPosition = 2;

	public Array<MaPhysImage> embodied = new Array<MaPhysImage>();

	public MaPhysScreen(App app) {
		super(app);
	}

	/**
	 * Replaces any earlier world; actionStartPhys fires delayed frames from now.
	 */
	public void initPhys(float gravityX, float gravityY, boolean doesSleep, int delayed) {
		destroyPhys();
		phys = new MaPhys(gravityX, gravityY, doesSleep);
		frameToActivatePhysics = frame + delayed;
		MaPhys.world.setContactListener(this);
	}

	public void destroyPhys() {
		if (phys != null) {
			phys.dispose();
			phys = null;
		}
	}

	public void clearLights() {
		if (rayHandler != null) rayHandler.removeAll();
	}

	@Override
	public void dispose() {
		if (rayHandler != null) {
			rayHandler.dispose();
			rayHandler = null;
		}
		destroyPhys();
		super.dispose();
	}

	@Override
	public void update(long f, int dropped) {
		super.update(f, dropped);
		actPhys(dropped);
	}

	public void actionStartPhys() {
	}

	public void actionPredatePhys() {
	}

	public void actionUpdatePhys() {
	}

	public void actPhys(int dropped) {
		if (frame == frameToActivatePhysics) {
			actionStartPhys();
		}
		if (phys == null) return;
		actionPredatePhys();
		phys.tick(phTime, phVelocity, phPosition);
		actionUpdatePhys();
		phys.clearForces();
	}

	public void beginContact(Contact contact) {
	}

	public void endContact(Contact contact) {
	}

	public void preSolve(Contact contact, Manifold oldManifold) {
	}

	public void postSolve(Contact contact, ContactImpulse impulse) {
	}
}
