/*
 * Wraps a Box2D world built through MaPhys and acts as its contact listener. init sets the global
 * pixel-to-physics multiplier, tears down any previous world, creates a new MaPhys and schedules
 * the first physics step. Contact callbacks are passed on to the Msi game only while one is
 * attached. update steps the world at a fixed 1/60 s once game.frame reaches the scheduled frame.
 * The factory methods turn pixel positions and sizes into bodies and fixtures: wheeled characters
 * and monsters, static rectangles, circles, triangles and diamonds. Most of them go through phys
 * or MaPhys.world, so init must run first; destroy detaches the game and frees the physics, and
 * dispose also frees the light handler.
 */
package ixbevik.newton;

import box2dLight.RayHandler;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.Msi;

public class NeWorld implements ContactListener {
	
	Array<MaImage> types;
	Array<MaImage> newtons;
	Array<MaImage> statics;
	
	Msi game;
	public MaPhys phys;
	public RayHandler rayHandler=null;
	/**
	 * Game frame at which stepping begins; init sets it, and -1 only matters before then.
	 */
	public long frameToActivatePhysics=-1; 
	
	/**
	 * Fixed time step with 6 velocity and 2 position iterations, passed unchanged to each tick.
	 */
	protected float phTime=1.0f/60.0f;	
	protected int phVelocity=6;		
	protected int phPosition=2;
	float gravity=-1;
	/**
	 * Limit used by postSolveFix on contact impulses.
	 */
	final float maxImpulse;
	
	protected Box2DDebugRenderer debugRenderer;
	
	
	public NeWorld(){
		maxImpulse=1000;
	}
	
	/** Initialize and clear the existing world.
	 * @param startWithDelay - wait following frames before starting physics
	 */
	
	public void init(long startWithDelay, Msi game, float multiplier){
		// The multiplier is static, so it applies to every conversion made afterwards, including
		// in previously created objects.
		MaPhys.multiplier=multiplier;
		// destroy clears game, so the new game must be stored after this call, not before.
		destroy();
		
		this.game=game;
		phys=new MaPhys(0, gravity, true);
		// Physics starts startWithDelay frames from now; at frame 100 with a delay of 3, the first
		// step happens at frame 103.
		frameToActivatePhysics = this.game.frame + startWithDelay;
		
		// The listener is set on the static MaPhys.world right after phys is constructed.
		MaPhys.world.setContactListener(this);
		
	}
	
	public void clearLights(){
		// Removes the lights but keeps the handler usable, unlike dispose.
		if(rayHandler!=null) rayHandler.removeAll();

	}
	
	/** Clears world */
	public void dispose(){
		if(rayHandler!=null){
			rayHandler.dispose();
			rayHandler=null;
		}
		
		destroy();	
	}
	
	/** Clears world */
	public void destroy(){
		clearLights();
		if(phys!=null){
			phys.dispose();
			phys=null;
		}
		// With game cleared, update stops stepping and the contact callbacks stop forwarding.
		this.game=null;
	}
	
	/**
	 * Clamps each normal and tangent impulse into -maxImpulse..maxImpulse in the returned arrays,
	 * and disables the contact whenever any value had to be clamped; for example, 1500 becomes
	 * 1000 and the contact is switched off.
	 */
	public void postSolveFix(Contact contact, ContactImpulse contactImpulse) {
		float[] impulses=contactImpulse.getNormalImpulses();
		if(impulses.length>0){
			for(int i=0; i<impulses.length;i++){
				if(impulses[i] > maxImpulse){
					impulses[i]=maxImpulse;
					contact.setEnabled(false);
				}
				else if (impulses[i] < -maxImpulse){
					impulses[i]=-maxImpulse;
					contact.setEnabled(false);
				}
			}
		
		}
	
		impulses=contactImpulse.getTangentImpulses();
		if(impulses.length>0){
			for(int i=0; i<impulses.length;i++){
				if(impulses[i] > maxImpulse){
					impulses[i]=maxImpulse;
					contact.setEnabled(false);
				}
				else if (impulses[i] < -maxImpulse){
					impulses[i]=-maxImpulse;
					contact.setEnabled(false);
				}
			}
		
		}
	}
	
	public void draw(){
	}
	
	
	
	public void update(){
		if(game!=null && phys!=null){
			// Forces are cleared after each step, so a force applied between steps acts for only
			// one step.
			if(game.frame >= frameToActivatePhysics){
				phys.tick(phTime, phVelocity, phPosition);
				phys.clearForces();
			}
			else return;
		}
	}
			
	public Fixture addRectangleSensor(Body b, float sx, float sy, float ex, float ey){
		PolygonShape shape=new PolygonShape();

		// ex and ey are the full width and height in pixels; setAsBox takes half extents in
		// physics units, hence the division by 2×multiplier. With a multiplier of 100, ex = 50
		// gives a half width of 0.25. sx and sy are the centre offset.
		shape.setAsBox( ex/ (MaPhys.multiplier*2), ey/ (MaPhys.multiplier*2),	new Vector2( sx/ MaPhys.multiplier, sy / MaPhys.multiplier), 0.0f);
		
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = 1f;
		fixtureDef.isSensor = true;			
		
		Fixture fixture=b.createFixture(fixtureDef);
		// The shape is only needed to build the fixture, so it is disposed once the fixture
		// exists.
		shape.dispose();
		
		return fixture;
	}
	
	public Fixture addRectangle(Body b, float sx, float sy, float ex, float ey, float a){
		PolygonShape shape=new PolygonShape();

		// Same sizing as the sensor version, but the angle a is given in degrees and converted to
		// radians, and the fixture is solid.
		shape.setAsBox( ex/ (MaPhys.multiplier*2), ey/ (MaPhys.multiplier*2),	new Vector2( sx/ MaPhys.multiplier, sy / MaPhys.multiplier), (float)Math.toRadians(a) );
		
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = 1f;
		fixtureDef.isSensor = false;
		
		Fixture fixture=b.createFixture(fixtureDef);
		shape.dispose();
		return fixture;
	}
	
	/** Wheel radius: 0.3f* width*0.7f
	*/
	public NeNucleus createCharacterNucleus(float x, float y, float w, float h, float angle){
		// Default wheel radius is 0.21×w, so w = 100 gives 21, with a sensor inset of 1.
		return createCharacterNucleus(x, y, w, h, angle, 0.3f*w*0.7f, 1f);
	}
	
	/**
	* @param sensorInset - how far the side sensors are moved inwards from the body edges
	*/
	public NeNucleus createCharacterNucleus(float x, float y, float w, float h, float angle, float wheelRadius, float sensorInset){
		NeNucleusWheeled wn=new NeNucleusWheeled();
		
			
		// The body is 70% of the given width; the polygon is an octagon whose lower part is scaled
		// by 0.7 and whose corners are bevelled.
		float width=0.7f* w;				
		
		Vector2[] vertices=new Vector2[8];
		vertices[0]= new Vector2( -width/2, 0.8f*(-h/2) * 0.7f);
		vertices[1]= new Vector2( -width/2*0.2f, (-h/2) * 0.7f);

		vertices[2]= new Vector2( width/2 * 0.2f, (-h/2) * 0.7f );
		vertices[3]= new Vector2( width/2, 0.8f*(-h/2) * 0.7f);

		vertices[4]= new Vector2( width/2, 0.6f*(h/2) );
		vertices[5]= new Vector2( width/2*0.2f, h/2 );
		vertices[6]= new Vector2( -width/2*0.2f, h/2 );
		vertices[7]= new Vector2( -width/2, 0.6f*(h/2) );

		wn.body=phys.addPolygon(vertices, x, y);
		// Places the body origin at the pixel centre (x+width/2, y+h/2), converted to physics
		// units, with the angle given in degrees. For x = 0, y = 0, w = 100, h = 80 and a
		// multiplier of 100, this gives (0.35, 0.4).
		wn.body.setTransform( (x+width/2)/MaPhys.multiplier,( h/2+y )/MaPhys.multiplier,  (float)Math.toRadians(angle) );
		wn.body.setFixedRotation(true);

		// The wheel is centred horizontally and raised by its radius, so its bottom sits at y.
		wn.wheel = MaPhys.addCircle(x+0.5f*width,y+ wheelRadius, wheelRadius, 1.0f);
		wn.wheel.setAngularDamping(0f);
		wn.wheel.setBullet(true);
		wn.body.setBullet(true);
		
		RevoluteJointDef jd = new RevoluteJointDef();
		// The motor starts at speed 0 with a very large torque, so it holds the wheel still until
		// a motor speed is set.
		jd.initialize(wn.body, wn.wheel, wn.wheel.getWorldCenter());
		jd.enableMotor=true;
		jd.maxMotorTorque=100000f;
		jd.motorSpeed=0;
		jd.enableLimit=false;
		wn.motor = (RevoluteJoint)MaPhys.world.createJoint(jd);
		
		// Circle fixtures on both sides at +0.2h and -0.2h, moved inward by sensorInset.
		wn.left1=phys.addCircleFixture(wn.body,-width/2+sensorInset,h*0.2f,2f);
		wn.right1=phys.addCircleFixture(wn.body,width/2-sensorInset,h*0.2f,2f);
		wn.left2=phys.addCircleFixture(wn.body,-width/2+ sensorInset, -h*0.2f,2f);
		wn.right2=phys.addCircleFixture(wn.body,width/2-sensorInset, -h*0.2f,2f);
		
		// Sensors for ledge detection
		wn.left3=phys.addCircleFixture(wn.body, -width/2*1.2f + sensorInset, -h*0.55f,2f);
		wn.right3=phys.addCircleFixture(wn.body, width/2*1.2f - sensorInset, -h*0.55f,2f);
		wn.left3.setSensor(true);
		wn.right3.setSensor(true);
		
		return wn;
	}
	
	
	
	/** Wheel radius: 0.2 of the smaller of width*0.7f and height.
	*/
	public NeNucleus createMonsterNucleus(float x, float y, float w, float h, float angle, boolean isCircle, float offset, float ywheel){
		
		// rbs is the distance the side sensors are placed outside or inside the body edges.
		NeNucleusWheeledWithTop nwt=new NeNucleusWheeledWithTop();
		float rbs=10f;
		
		float width=0.7f*w;
		

		if(!isCircle){
			Vector2[] vertices=new Vector2[8];
			vertices[0]= new Vector2( -width/2, 0.8f*(-h/3) * 0.7f);
			vertices[1]= new Vector2( -width/2*0.2f, (-h/3) * 0.7f);

			vertices[2]= new Vector2( width/2 * 0.2f, (-h/3) * 0.7f  	);
			vertices[3]= new Vector2( width/2, 0.8f*(-h/3) * 0.7f);

			// The top edge is lowered by 8, and the whole octagon is then moved by offset and
			// ywheel.
			vertices[4]= new Vector2( width/2 , 0.6f*(h/3)  - 8f	);
			vertices[5]= new Vector2( width/2*0.2f, h/3  - 8f);
			vertices[6]= new Vector2( -width/2*0.2f, h/3  - 8f);
			vertices[7]= new Vector2( -width/2, 0.6f*(h/3) - 8f );
		
			for(int i=0; i<8; i++){	vertices[i].x+=offset; vertices[i].y+=ywheel;}

		
			nwt.body=phys.addPolygon(vertices, x, y);
			nwt.body.setTransform( (x+width/2 )/MaPhys.multiplier,( h/2+y )/MaPhys.multiplier,  (float)Math.toRadians(angle) );
			nwt.body.setFixedRotation(true);
		}
		else{
			// In circle mode the body radius is the scaled width itself.
			nwt.body = MaPhys.addCircle(x + offset, y + ywheel, width, 1.0f);
			nwt.body.setFixedRotation(true);
		}
		// Adds a head fixture 0.7w by 0.15h at height h/3, created as a sensor through phys and
		// then made solid.
		nwt.top=this.phys.addRectangleSensor(nwt.body, offset, h/3 + ywheel ,w*0.7f, h*0.15f);
		nwt.top.setSensor(false);

		// Uses 0.2 of the smaller of width and h; w = 100 (width 70) with h = 50 gives a radius of
		// 10.
		if(width>h){
			nwt.wheel = MaPhys.addCircle(x+0.5f*width+offset, y+h*0.3f+ywheel, h*0.2f, 1.0f);
		}		
		else{
			nwt.wheel = MaPhys.addCircle(x+0.5f*width+offset, y+h*0.3f+ywheel, width*0.2f, 1.0f);
		}
		
		nwt.wheel.setAngularDamping(0f);
		
		RevoluteJointDef jd = new RevoluteJointDef();
		jd.initialize(nwt.body, nwt.wheel, nwt.wheel.getWorldCenter());
		jd.enableMotor=true;
		jd.maxMotorTorque=100000f;
		jd.motorSpeed=0;
		jd.enableLimit=false;
		nwt.motor = (RevoluteJoint)MaPhys.world.createJoint(jd);
		
		// left1 and right1 sit rbs outside the sides at centre height; left2 and right2 sit rbs
		// inside the sides and rbs below -h/3+ywheel. All four are sensors.
		nwt.left1=phys.addCircleFixture(nwt.body,-width/2 - rbs ,0,2f);
		nwt.right1=phys.addCircleFixture(nwt.body,width/2 + rbs,0,2f);
		nwt.left1.setSensor(true);
		nwt.right1.setSensor(true);
		nwt.left2=phys.addCircleFixture(nwt.body,-width/2+ rbs, -h/3 + ywheel - rbs,2f);
		nwt.right2=phys.addCircleFixture(nwt.body,width/2  - rbs, -h/3 + ywheel -rbs,2f);
		nwt.left2.setSensor(true);
		nwt.right2.setSensor(true);
	
		
	
		
		return nwt;
	}
	
	public NeNucleus createRectangleNucleus(float x, float y, float w, float h, float angle){
		// Negative sizes are flipped while x and y are kept; x = 10, w = -40 gives a 40-wide box
		// centred at x = 30.
		if(w<0) w*=-1;
		if(h<0) h*=-1;
		NeNucleus n=new NeNucleus();
		// Add item
		Body b;

		b=phys.addRectangleStatic(x + w/2, y + h/2, w, h, 1);
		b.setTransform( (x+w/2)/MaPhys.multiplier,( h/2+y )/MaPhys.multiplier,  (float)Math.toRadians(angle) );
		
		n.body=b;
		
		return n;
	}

	/**
	 * Makes every fixture on the body a sensor, so it still reports contacts but no longer
	 * collides.
	 */
	public static void turnToSensor(Body b){
		for(Fixture f: b.getFixtureList()){
			f.setSensor(true);
		}
	}
	
	public NeNucleus createRectangleNucleusShifted(float x, float y, float w, float h, float angle, float offX, float offY){
		NeNucleus n=new NeNucleus();
		// Add item
		Body b;

		// Unrotated and rotated shapes are built by different MaPhys helpers; in the rotated case
		// the angle goes to the helper and the transform angle is 0.
		if(angle==0){
			b=phys.addRectangleStaticShifted(x, y, w, h, offX, offY);
			b.setTransform( (offX-w/2)/MaPhys.multiplier,( offY - h/2)/MaPhys.multiplier,  (float)Math.toRadians(angle) );
		}else{
			b=phys.addRectangleStaticShiftedRotated(x, y, w, h, offX, offY, angle);
			b.setTransform( (offX-w/2)/MaPhys.multiplier,( offY - h/2)/MaPhys.multiplier,  0 );
		}
		
		n.body=b;
		
		return n;
	}
	
	public NeNucleus createCircleNucleus(float x, float y, float r){
		NeNucleus n=new NeNucleus();
			Body b;
			b=MaPhys.addCircle(x, y, r, 1);
			b.setTransform(x / MaPhys.multiplier, y / MaPhys.multiplier, 0);
			// addCircle creates the body, which is then made static so it does not move.
			b.setType(BodyDef.BodyType.StaticBody);
		n.body=b;
		return n;
	}

	public NeNucleus createTriangleNucleus(float x, float y, float angle, float w, float h){
		return createTriangleNucleus(x,y,angle,w,h,0f);
	}

	public NeNucleus createTriangleNucleus(float x, float y, float angle, float w, float h, float offset){
		if(w<0) w*=-1;
		if(h<0) h*=-1;
		NeNucleus n=new NeNucleus();
		// Add item
		Body b;

		b=phys.addTriangle(x, y, w, h, offset);
	
		b.setTransform( (x)/MaPhys.multiplier,( y)/MaPhys.multiplier,  (float)Math.toRadians(angle) );
		// The triangle is set to static after it is placed and rotated.
		b.setType(BodyDef.BodyType.StaticBody);
		n.body=b;
		
		return n;
	}

	public NeNucleus createDiamondNucleus(float x, float y, float angle, float w, float h){
		NeNucleus n=new NeNucleus();
			Body b;
			b=phys.addDiamond(x, y, w, h, 1);
			b.setTransform(x / MaPhys.multiplier, y / MaPhys.multiplier, (float)Math.toRadians(angle) );
			b.setType(BodyDef.BodyType.StaticBody);
		n.body=b;
		return n;
	}
	
	public void joinByWelding(Body a, Body b){
		WeldJointDef def = new WeldJointDef();
		// The anchor is at a's world centre; with collideConnected false, the two welded bodies do
		// not collide with each other.
		def.initialize(a, b, a.getWorldCenter());
		def.collideConnected = false;
		MaPhys.world.createJoint(def);
	}
	
	@Override
	public void beginContact(Contact contact) {
		if(game!=null){
			game.newtonContactBegin(contact);
		}
	}

	@Override
	public void endContact(Contact contact) {
		if(game!=null){
			game.newtonContactEnd(contact);
		}
	}

	@Override
	public void postSolve(Contact contact,ContactImpulse impulse) {
		
			if(game!=null){
				game.newtonPostSolve(contact, impulse);
			}
		
		
		
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		if(game!=null){
			game.newtonPreSolve(contact, oldManifold);
		}
		
	}
	
	/**
	 * True while the world is stepping, for example during these contact callbacks, when Box2D
	 * does not allow bodies or joints to be created or destroyed.
	 */
	public boolean isLocked(){
		return MaPhys.world.isLocked();
	}

}
