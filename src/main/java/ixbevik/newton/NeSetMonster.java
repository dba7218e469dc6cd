/*
 * Holds the settings for one kind of monster, and create copies them onto a NeMonster: combat
 * values, properties, an optional particle emitter and a physics nucleus. Pendulums and mallets
 * get a body that swings on a static wheel through a revolute joint. Knives get a short rectangle
 * on a wheel. The Normal family gets the world's monster nucleus plus an animation. Static,
 * Kinematic and Dynamic get that same nucleus with only the body type changed. Tuning values keyed
 * by the monster name come from NePlatformerGame.settings.elementsVariables.
 */
package ixbevik.newton;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import ixbevik.lib.MaPhys;
import ixbevik.libese.App;
import ixbevik.libese.Games;

public class NeSetMonster {

	public String name;
	public int health;
	public NeMonsterType type;
	public float phScaleX, phScaleY;
	public float phShiftX, phShiftY;
	public float shiftX=0, shiftY=0;
	public String particle;
	public String setname;
	public int attack;
	public int attackTop;
	public int attackLegs;
	public boolean canBeKilledByJumpingOn=false;
	public boolean isTransparent = false;
	public boolean hitResistant = false;
	public int attackDelayed = 0;

	public int particleFreq = 0;
	public NeParticleType particleType = NeParticleType.Droppings;
	public float particleSizeX = 10;
	public float particleSizeY = 10;

	public boolean lightBubble = true;
	/**
	 * Defaults to 299 (30*10-1) and is copied unchanged to each monster.
	 */
	public int blinkingTime = 30*10-1;

	public boolean canBeKilledByAutomaticAttacking = false;

	/**
	 * The physics shift starts at zero. Every setting not passed here keeps its field default
	 * until it is assigned.
	 */
	public NeSetMonster(String name, int id, int health,
			NeMonsterType type, float phScaleX, float phScaleY
			) {

		this.name=name;
		this.health=health;
		this.type=type;
		this.phScaleX=phScaleX;
		this.phScaleY=phScaleY;
		phShiftX = 0;
		phShiftY = 0;
	}

	/**
	 * These counters are shared by all instances. createCount rises on every create call, and
	 * staticCount rises only when a Static monster is built.
	 */
	static int staticCount=0;
	static int createCount=0;

	public void create(NePlatformerGame game, NeMonster m) {

		createCount++;
		
		// The region is looked up by setname when one is given.
		if (setname != null) m.region = game.getRegion(setname);

		m.lightBubble = lightBubble;
		
		m.health=this.health;
		m.attack=this.attack;
		m.attackTop=this.attackTop;
		m.attackLegs=this.attackLegs;
		m.attackDelayed=this.attackDelayed;
		m.canBeKilledByJumpingOn = canBeKilledByJumpingOn;
		m.canBeKilledByAutomaticAttacking = canBeKilledByAutomaticAttacking;
	
		m.blinkingTime = blinkingTime;
		
		// The shift is applied before any nucleus is built, so the body is created at the shifted
		// position.
		m.setX(m.getX()+shiftX);
		m.setY(m.getY()+shiftY);
		
		if (isTransparent) {
			m.properties.add(NeProperty.Transparent);
		}
		if (hitResistant) {
			m.properties.add(NeProperty.HitResistant);
		}

		// A particle emitter is attached only when a particle name is set, and its region is
		// looked up by that name, not by setname.
		if (particle!=null) {
			m.particle = new NeParticle();
			m.particle.freq = particleFreq;
			m.particle.sizex = particleSizeX;
			m.particle.sizey = particleSizeY;
			m.particle.region = game.getRegion(particle);
			m.particle.type = particleType;
		} // end of particle
		
		// Static, Dynamic and Kinematic skip this branch and go to the else branch below. A type
		// that matches none of the inner lists gets no nucleus here.
		if (type!=NeMonsterType.Static && type!=NeMonsterType.Dynamic && type!=NeMonsterType.Kinematic) {
			if (type==NeMonsterType.Pendulum || type==NeMonsterType.Mallet) {
	
				// The position moves by half the width and half the height, so a 100×200 monster
				// at (0,0) moves to (50,100).
				m.setX(m.getX()+m.getWidth()/2);
				m.setY(m.getY()+m.getHeight()/2);
	
				if (type == NeMonsterType.Mallet) {
					// The body box is the monster size times phScale, centred in the monster. For
					// example, width 100 with phScaleX 0.6 gives a box 60 wide that starts 20 in
					// from x.
					m.nucleus = createMalletNucleus(game,
							m.getX()+(m.getWidth()-m.getWidth()*phScaleX)/2,
							m.getY()+(m.getHeight()-m.getHeight()*phScaleY)/2,
							m.getWidth()*phScaleX,
							m.getHeight()*phScaleY);
					
				} else {
	
					m.nucleus = createPendulumNucleus(game,m.getX()+
							(m.getWidth()-m.getWidth()*phScaleX)/2,
						m.getY()+(m.getHeight()-m.getHeight()*phScaleY)/2,
						m.getWidth()*phScaleX,
						m.getHeight()*phScaleY);
				}
	
				// This cast holds because both creators return the NeNucleusWheeledWithTop built
				// by pendulumCreate.
				NeNucleusWheeledWithTop nnw = (NeNucleusWheeledWithTop)m.nucleus;
	
				nnw.setData(NeElementType.Monster, 0, m);
				nnw.wheel.setUserData(new NeElementData(NeElementType.Transparent, 0, m));
				m.followPhysics = true;
				
				// The body swings while the static wheel stays fixed as the joint's pivot. Only
				// the body feels gravity.
				nnw.body.setType(BodyDef.BodyType.DynamicBody);
				nnw.wheel.setType(BodyDef.BodyType.StaticBody);
			
				nnw.body.setGravityScale(1f);
				nnw.wheel.setGravityScale(0);
				
				float scale = 1f;
				// Each optional setting is copied into the monster's variables under its suffix,
				// so name+":swing:gravity" is stored as "swing:gravity".
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":swing:gravity")) {
					m.variables.put("swing:gravity", NePlatformerGame.settings.elementsVariables.get(name+":swing:gravity"));
				}
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":swing:corrections")) {
					m.variables.put("swing:corrections", NePlatformerGame.settings.elementsVariables.get(name+":swing:corrections"));
				}
				
				// The stored value must be a Float or the cast throws. Without it, scale stays 1.
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":swing:initialImpulse"))
					scale = (Float) NePlatformerGame.settings.elementsVariables.get(name+":swing:initialImpulse");
				
				// The starting kick is 10000*scale/MaPhys.multiplier, so scale 0.5 gives
				// 5000/multiplier.
				nnw.body.applyAngularImpulse(1000*10*scale/MaPhys.multiplier, true);
				
			} else if (type == NeMonsterType.Knife) {
	
				m.setX(m.getX()+m.getWidth()/2);
				m.setY(m.getY()+m.getHeight()/2);
	
				// Uses the same centring and inset box as the pendulum, but with the knife nucleus
				// on a dynamic body.
				m.nucleus = createKnifeNucleus(game,m.getX()+
						(m.getWidth()-m.getWidth()*phScaleX)/2,
					m.getY()+(m.getHeight()-m.getHeight()*phScaleY)/2,
					m.getWidth()*phScaleX,
					m.getHeight()*phScaleY);
	
				NeNucleusWheeledWithTop nnw = (NeNucleusWheeledWithTop)m.nucleus;
	
				nnw.setData(NeElementType.Monster, 0, m);
				nnw.wheel.setUserData(new NeElementData(NeElementType.Transparent, 0, m));
				m.followPhysics = true;
				
				nnw.body.setType(BodyDef.BodyType.DynamicBody);
				nnw.wheel.setType(BodyDef.BodyType.StaticBody);
	
				// knife returns to angle 0, should have an option
				m.properties.add(NeProperty.ReturnsToAngle0);
				
			} else if (type == NeMonsterType.KnifeStatic) {
	
				m.setX(m.getX()+m.getWidth()/2);
				m.setY(m.getY()+m.getHeight()/2);
	
				m.nucleus = createKnifeNucleus(game,m.getX()+
						(m.getWidth()-m.getWidth()*phScaleX)/2,
					m.getY()+(m.getHeight()-m.getHeight()*phScaleY)/2,
					m.getWidth()*phScaleX,
					m.getHeight()*phScaleY);
	
				NeNucleusWheeledWithTop nnw = (NeNucleusWheeledWithTop)m.nucleus;
	
				// The rotation in degrees is converted to radians. Only this branch sets the body
				// angle directly.
				nnw.body.setTransform(nnw.body.getPosition(), (float)Math.toRadians(m.getRotation()));
	
				nnw.setData(NeElementType.Monster, 0, m);
				nnw.wheel.setUserData(new NeElementData(NeElementType.Transparent, 0, m));
				m.followPhysics = true;
				
				// The body is kinematic, so code moves it and gravity and contacts do not.
				nnw.body.setType(BodyDef.BodyType.KinematicBody);
				nnw.wheel.setType(BodyDef.BodyType.StaticBody);
	
			} else if (type == NeMonsterType.Normal || type == NeMonsterType.NormalStatic || type == NeMonsterType.NormalKinematic
					|| type == NeMonsterType.Flying
					|| type == NeMonsterType.Hidable || type == NeMonsterType.HidableAndRollable
					|| type == NeMonsterType.Ghost
					) {
	
				// Uses the same centred inset box, and passes the rotation and phShift on to the
				// world's monster nucleus.
				m.nucleus = game.elements.world.createMonsterNucleus(m.getX()+
				(m.getWidth()-m.getWidth()*phScaleX)/2,
				m.getY()+(m.getHeight()-m.getHeight()*phScaleY)/2,
				m.getWidth()*phScaleX,
				m.getHeight()*phScaleY,m.getRotation(), false,phShiftX,phShiftY);

				if (type == NeMonsterType.NormalStatic) {
					m.nucleus.setStatic();
				}

				m.nucleus.setData(NeElementType.Monster, 0, m);
				m.followPhysics = true;
	
				// The atlas is looked up by the monster name. Flying monsters start with "fly"
				// instead of "stand".
				m.animated = new NeAnimated(m, game.getAnimationAtlas(name), name);
				
				m.defaultAnimation = "stand";
				if (type == NeMonsterType.Flying) m.defaultAnimation = "fly";
				
				m.animated.pushAnimation(m.defaultAnimation, false, true);
				// The scale is width/200, so width 100 gives 0.5. An optional Float stored under
				// name+":animated:scale" then multiplies it, so 1.2 turns 0.5 into 0.6.
				m.animated.animScale = m.getWidth()/200f;
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":animated:scale")) {
					m.animated.animScale *= (Float) NePlatformerGame.settings.elementsVariables.get(name+":animated:scale");
				}
				// The animation is offset by half the width and a quarter of the height, for
				// example 25 for a monster 100 high.
				m.animated.animShiftX = m.getWidth()/2;
				m.animated.animShiftY = m.getHeight()/4;
				m.set(m.getX(),m.getY(),m.getWidth(),m.getHeight(),m.getRotation());
	
				if (type == NeMonsterType.NormalKinematic){
					m.nucleus.setKinematic();
					((NeNucleusWheeledWithTop)m.nucleus).disableWheel();
					m.followPhysics=true;
				}
				// Setting static again here comes after m.animated exists, which
				// fixRotationSpecial needs.
				if (type == NeMonsterType.NormalStatic){
					m.nucleus.setStatic();
					m.followPhysics=true;
					m.animated.fixRotationSpecial();
				}
	
			}
		} else {
			// For Cassy on level 23 or any level above 63, the x inset is not halved, so the box
			// ends at x+width. Width 100 with phScaleX 0.6 then starts 40 in instead of 20.
			if (App.game == Games.Cassy) {
				if (game.state.level>63 || game.state.level == 23 ) {
					m.nucleus = game.elements.world.createMonsterNucleus(m.getX()+
							(m.getWidth()-m.getWidth()*phScaleX),
							m.getY()+(m.getHeight()-m.getHeight()*phScaleY)/2,
							m.getWidth()*phScaleX,
							m.getHeight()*phScaleY,m.getRotation(), false,phShiftX,phShiftY);
				} else {
					m.nucleus = game.elements.world.createMonsterNucleus(m.getX()+
							(m.getWidth()-m.getWidth()*phScaleX)/2,
							m.getY()+(m.getHeight()-m.getHeight()*phScaleY)/2,
							m.getWidth()*phScaleX,
							m.getHeight()*phScaleY,m.getRotation(), false,phShiftX,phShiftY);
				}
				
			} else {
				m.nucleus = game.elements.world.createMonsterNucleus(m.getX()+
					(m.getWidth()-m.getWidth()*phScaleX)/2,
					m.getY()+(m.getHeight()-m.getHeight()*phScaleY)/2,
					m.getWidth()*phScaleX,
					m.getHeight()*phScaleY,m.getRotation(), false,phShiftX,phShiftY);
			}
			// The data is set once for all three types. The body type is switched afterwards.
			m.nucleus.setData(NeElementType.Monster, 0, m);
			// Static turns off followPhysics and makes both the body and the wheel static. The
			// wheel is reached through a cast to NeNucleusWheeledWithTop.
			if (type == NeMonsterType.Static) {
				staticCount++;
				m.followPhysics=false;
				m.nucleus.setStatic();
				m.nucleus.body.setType(BodyDef.BodyType.StaticBody);
				((NeNucleusWheeledWithTop)m.nucleus).wheel.setType(BodyDef.BodyType.StaticBody);
			} else if (type == NeMonsterType.Kinematic) {
				m.nucleus.body.setType(BodyDef.BodyType.KinematicBody);
				m.followPhysics=true;
			} else if (type == NeMonsterType.Dynamic) {
				m.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
				m.followPhysics=true;
			}
			
		}
		
	}


	/**
	 * Builds a swinging nucleus from these parts: a body, a top fixture that collides, a pivot
	 * circle offset by half the height in y, an unpowered revolute joint, four side sensors and a
	 * fixed mass. The wide flag changes only the body shape.
	 */
	public NeNucleusWheeledWithTop pendulumCreate(boolean wide, NePlatformerGame game, float x, float y, float width, float height) {

		NeNucleusWheeledWithTop nnw = new NeNucleusWheeledWithTop();

		float width2 = width/2;
		float height2 = height/2;

		// rectangle body for a mallet, diamond body for a pendulum
		if (wide){
			nnw.body = game.elements.world.phys.addRectangle(x, y, 0.45f*width, height*0.15f, 1, 0,-0.35f*height, 0);
			nnw.top = game.elements.world.phys.addRectangleSensor(nnw.body, 0, -0.35f*height, width, height2*0.2f);
		} else {
			nnw.body = game.elements.world.phys.addDiamond(x, y, 0.45f*width, height*0.15f, 1, 0,-0.35f*height, 0);
			nnw.top = game.elements.world.phys.addRectangleSensor(nnw.body, 0, -0.35f*height, width, height2*0.2f);
		}

		nnw.body.setFixedRotation(false);
		// The top is created through the sensor helper and then switched to a solid fixture so
		// that it collides.
		nnw.top.setSensor(false);

		nnw.wheel = MaPhys.addCircle(x,y+0.5f*height,0.1f*height, 1);

		nnw.wheel.setAngularDamping(0);

		RevoluteJointDef rjd = new RevoluteJointDef();
		// The anchor is the wheel centre, so the body rotates around the pivot circle.
		rjd.initialize(nnw.body, nnw.wheel, nnw.wheel.getWorldCenter());

		rjd.enableMotor = false; // we'll be controlling the wheel's angular velocity manually
		// Torque and speed take effect only if the motor is enabled, and here it is off.
		rjd.maxMotorTorque = 100f;

		rjd.motorSpeed = -1000;

		rjd.collideConnected = false; // we have to be able to collide with ground
		rjd.enableLimit = false;

		nnw.motor = (RevoluteJoint)MaPhys.world.createJoint(rjd);


		// creating fixtures

		nnw.left1 = game.elements.world.phys.addCircleFixture(nnw.body, -width2 - 10, 0, 2);
		nnw.right1 = game.elements.world.phys.addCircleFixture(nnw.body, width2 + 10, 0, 2);

		// These sensors report contacts without pushing other bodies. The first pair sits 10 units
		// outside each side, and the second pair sits 10 units in from each side at -height2-10.
		nnw.left1.setSensor(true);
		nnw.right1.setSensor(true);

		nnw.left2 = game.elements.world.phys.addCircleFixture(nnw.body, -width2 + 10, -height2 - 10, 2);
		nnw.right2 = game.elements.world.phys.addCircleFixture(nnw.body, width2 - 10 , -height2 - 10, 2);

		nnw.left2.setSensor(true);
		nnw.right2.setSensor(true);

		// readjusting mass center 
		
		MassData massData = nnw.body.getMassData();
		// This must come after all fixtures are added, because Box2D recomputes mass when a
		// fixture is added. Zero angular damping keeps the swing going.
		massData.mass = 10;
		massData.center.set(0, 0.5f);
		nnw.body.setMassData(massData);
		nnw.body.setAngularDamping(0);


		return nnw;
	}

	public NeNucleus createMalletNucleus(NePlatformerGame game, float x, float y, float width, float height) {

		return pendulumCreate(true,game, x, y, width, height);

	}

	public NeNucleus createPendulumNucleus(NePlatformerGame game, float x, float y, float width, float height) {
		return pendulumCreate(false, game,x, y, width, height);
	}

	/**
	 * Builds a knife nucleus: a body half the given height, a top fixture offset toward negative x
	 * and y, a pivot circle of size 0.2*height at the body's own x, y, and the same joint and
	 * sensors as pendulumCreate.
	 */
	public NeNucleus createKnifeNucleus(NePlatformerGame game, float x, float y, float width, float height) {

		NeNucleusWheeledWithTop nnw = new NeNucleusWheeledWithTop();

		float width2 = width/2;
		float height2 = height/2;

		nnw.body = game.elements.world.phys.addRectangle(x, y, width, height*0.5f, 1);
		nnw.body.setFixedRotation(false);

		nnw.top = game.elements.world.phys.addRectangleSensor(nnw.body, -width2*0.4f, -height2*0.4f, width2*1.13f, height2*0.2f);
		nnw.top.setSensor(false);

		nnw.wheel = MaPhys.addCircle(x,y,height*0.2f, 1);

		nnw.wheel.setAngularDamping(0);

		RevoluteJointDef rjd = new RevoluteJointDef();
		rjd.initialize(nnw.body, nnw.wheel, nnw.wheel.getWorldCenter());

		rjd.enableMotor = false; // we'll be controlling the wheel's angular velocity manually
		// This torque matters only if the motor is enabled.
		rjd.maxMotorTorque = 100000000f; // the "engine" 
		rjd.motorSpeed = -1000;

		rjd.collideConnected = false; // we have to be able to collide with ground

		nnw.motor = (RevoluteJoint)MaPhys.world.createJoint(rjd);

		nnw.left1 = game.elements.world.phys.addCircleFixture(nnw.body, -width2 - 10, 0, 2);
		nnw.right1 = game.elements.world.phys.addCircleFixture(nnw.body, width2 + 10, 0, 2);

		nnw.left1.setSensor(true);
		nnw.right1.setSensor(true);

		nnw.left2 = game.elements.world.phys.addCircleFixture(nnw.body, -width2 + 10, -height2 - 10, 2);
		nnw.right2 = game.elements.world.phys.addCircleFixture(nnw.body, width2 - 10 , -height2 - 10, 2);

		nnw.left2.setSensor(true);
		nnw.right2.setSensor(true);
		
		MassData massData = nnw.body.getMassData();
		// A mass of 0.15 at the body origin plus angular damping of 5000 makes rotation die out
		// almost at once.
		massData.mass = 0.15f;
		massData.center.set(0, 0);
		nnw.body.setMassData(massData);
		
		nnw.body.setAngularDamping(5000);

		return nnw;
	}
}
