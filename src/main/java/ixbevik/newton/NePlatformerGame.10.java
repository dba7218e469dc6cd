package ixbevik.newton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import ixbevik.lib.MaImage;
import ixbevik.lib.simple.Msi;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;

/**
 * Core archetype for any platformer game;
 * It calls on events and loads basic stuff, the rest is according to subclass
 */
public abstract class NePlatformerGame extends Msi implements NeIActorReaction  {
	
    public static NeSettings settings = new NeSettings();			///< Settings defining stuff, many things can be overridden, changed, loaded	

    /** All elements of the game **/
    public NePlatformerElements elements = new NePlatformerElements();
    public int multiplayer = 1;		///< one, two etc.
    
    /** Handles contacts of a character's legs with other elements */
    public void characterCollisionLegs(Contact contact, NeElementData elementdataA, NeElementData elementdataB, Fixture a, Fixture b, Manifold manifold) {
    	
		///===================== ****************** *******************************************
		///                          E L E M E N T    =     O B J E C T
		///===================== ****************** *******************************************
		if (settings.version>=2) {
			if (elementdataB.type==NeElementType.Object) {
				NeCharacter character = (NeCharacter) elementdataA.actor; 
				if (character.idata!=null) {
					if (elementdataA.canStandOn(elementdataB, contact)) {
						if (elementdataB.type==NeElementType.Object) {
							if (elementdataB.actor instanceof NeObject) {
								if (character.nucleus!=null) {
									if (character.nucleus.body!=null) {
										if (character.idata!=null) { 
											// The bounce via jumpOn happens only when touchedEarth
											// is negative and jumps is exactly 1000; any other
											// landing on an object calls standOn.
											if (character.idata.touchedEarth<0 && character.idata.jumps==1000) {
												NeObject object = ((NeObject) elementdataB.actor);
												object.jumpOn(character);
											}
											else ((NeObject) elementdataB.actor).standOn(character);
											
											// Even after standOn runs, a SemiTransparent object
											// has its contact disabled, so the character gets the
											// callback but is not held up by the body.
											if (((NeObject) elementdataB.actor).properties.contains(NeProperty.SemiTransparent))
											{
												contact.setEnabled(false);
											}
										} 
									}
								}
							} 
						}	
					}
					else {
						if (((NeObject) elementdataB.actor).properties.contains(NeProperty.SemiTransparent)) contact.setEnabled(false);
					}					
				}
			}
		}
		
		///===================== ****************** *******************************************
		///                           O T H E R   C H A R A C T E R
		///===================== ****************** *******************************************
		if (elementdataB.type==NeElementType.Character&&elementdataA.value!=elementdataB.value) {
			if (elementdataB.actor instanceof NeActor)
			{
				NeCharacter character = (NeCharacter) elementdataA.actor; 						
				NeActor monster = ((NeActor) elementdataB.actor);
				// Standing on another character needs both: not rising faster than it, and the
				// character's y within 10 units of the other's top. Otherwise the contact is
				// disabled so they pass through each other.
				if (monster.nucleus!=null && monster.nucleus.body!=null
					&& ( character.nucleus.body.getLinearVelocity().y>  monster.nucleus.body.getLinearVelocity().y  ||  character.getY() < monster.getY()+monster.getHeight() -10 )) {
					contact.setEnabled(false);
				}
				else { character.idata.isTouchingEarth = true;
					// The landing sound plays only after more than 5 steps off the ground, so
					// short bumps stay silent.
					if (character.idata.touchedEarth<-5) {
						playSound(NeSoundType.CharacterLands, character);
					}
				}
			}
			else contact.setEnabled(false);
		}
		
		///===================== ****************** *******************************************
		///                                CHARACTER
		///===================== ****************** *******************************************
		else 
		if (elementdataB.type==NeElementType.Character||elementdataB.type==NeElementType.CharacterLegs) {
			// Reached by a character with the same value, or by any CharacterLegs; these never
			// block each other.
			contact.setEnabled(false);
		}
		else
		///===================== ****************** *******************************************
		///                          EVERYTHING ELSE
		///===================== ****************** *******************************************
		if (elementdataB.type==NeElementType.ActionItem) {
			// Only NeWall action items run onmouseover and become passable; other ActionItem
			// actors keep the contact enabled.
			if (elementdataB.actor instanceof NeWall) {
				NeWall wall = (NeWall)elementdataB.actor;
		        if (wall.onmouseover!=null) execute(wall,wall.onmouseover);
		        contact.setEnabled(false);
			}
		}
		else
		if (elementdataB.type==NeElementType.Character&&elementdataA.value==elementdataB.value) {
			contact.setEnabled(false);
		}
		else 
		if (elementdataB.type==NeElementType.MonsterBarrier||elementdataB.type==NeElementType.Arrow||elementdataB.type==NeElementType.ArrowDouble||
			elementdataB.type==NeElementType.TransparentToCharacter||elementdataB.type==NeElementType.TransparentToCharacterAndMonsters) {
			contact.setEnabled(false);
		}
		else {
			NeCharacter character = (NeCharacter) elementdataA.actor; 
			if (character.idata!=null) {
	
				// A flying carpet returns early, so droppingDown, the one-way wall check and
				// characterCommonCollision are all skipped. attachedTo and the to-do entry are set
				// only on the first touch.
				if (elementdataB.type==NeElementType.FlyingCarpet) {
					character.idata.isTouchingEarth = true;
					NeObject object = ((NeObject) elementdataB.actor);
					if (character.attachedTo==null) {
						character.attachedTo = object;
						addToDo("character:justFlyingCarpet",character);
					}
					return;
				}
				else
				if (elementdataB.type==NeElementType.RunningAnimal) {
					// Attaching needs no joint, a zero jointCounter and no flight. A
					// non-attachable animal returns with the contact still enabled, and every
					// other case disables it.
					if (character.joint==null&&character.jointCounter==0&&character.idata.inFlight<=0) {
						NeMonster monster = (NeMonster) elementdataB.actor; 
						if (monster.properties.contains(NeProperty.Attachable))
						{
							character.attachedTo = monster;
							addToDo("character:justAttached",character);
							if (character.idata!=null) {
			    				// Clearing the jump counters lets the character jump again from
			    				// the animal.
			    				character.idata.jumps = 0;
			    				character.idata.jumpsCount = 0;
			    				character.idata.touchedEarth = 0;
							}		
							action(character,"attached:runningAnimal");
						} else return; // not attachable
					}
					else {
						contact.setEnabled(false);
					}
					return;
				}
				else
				if (elementdataA.canStandOn(elementdataB, contact)) {
					///====================================================================================================
					///									TOUCHED EARTH
					///====================================================================================================
					// It's touching the ground
					character.idata.isTouchingEarth = true;
					if (character.idata.touchedEarth<-5) {
						playSound(NeSoundType.CharacterLands, character);
					}
						///-------- Jump on, stop -------
					if (elementdataB.type==NeElementType.Block) {
						if (elementdataB.actor instanceof NeBlock)
						{
							if (character.nucleus!=null) {
								if (character.nucleus.body!=null) {
									if (character.idata!=null) { 
										// The block bounce needs touchedEarth below 0 plus one of:
										// jumps at 1000, droppingDown active, or dropDownAsHit
										// while falling.
										if (character.idata.touchedEarth<0 && 
											(character.idata.jumps==1000 ||
											character.idata.droppingDown>0 ||
											character.idata.dropDownAsHit && character.nucleus.body.getLinearVelocity().y<0))
										{
											NeBlock block = ((NeBlock) elementdataB.actor);
											if (block.blocktype==NeBlockType.JumpOn||block.blocktype==NeBlockType.JumpOnHitable)
											{
												blockPrick(((NeBlock) elementdataB.actor));
												addToDo("character:jump",character);
											} 
										} 
									}
								}
							}
						} 
					}
				}
			}
			// Dropping down disables the contact but still goes on to the one-way and common
			// handling.
			if (character.idata.droppingDown>0) contact.setEnabled(false);
		
			// A one-way wall lets a rising character through. For an actor wall with a body, this
			// only holds while the character rises faster than the wall. The return skips
			// characterCommonCollision.
			if (elementdataB.type==NeElementType.OneWayWall)
				if (character.nucleus.body.getLinearVelocity().y>0)
				{	
					if (elementdataB.actor instanceof NeActor) {
						NeActor elementActor = (NeActor)elementdataB.actor;
						if (elementActor.nucleus!=null) if (elementActor.nucleus.body != null)
							if (character.nucleus.body.getLinearVelocity().y  > elementActor.nucleus.body.getLinearVelocity().y)
							{
								contact.setEnabled(false);
							}
					}
					else contact.setEnabled(false); 
					return;
				}
			characterCommonCollision(character,contact,elementdataA,elementdataB, a, b, manifold);
		}

    }
    
    ///======================================================================================================
    ///					CREATE PROJECTILE
    ///======================================================================================================
	///
	public NeProjectile createProjectile(String location, MaImage source, float scale, float characterWidth, float speedx, float speedy, float distance, NeElementType type, float speed,float shifty, float shiftx, boolean fixedRotation, float grow, int index, int timeToStart) {
		///-- PREDEFINE
		int id = index;
		float duration = speed;
		float applicableHeight=0;
		float shiftFrontFrom=0;
		float angleFactor = 1;
		NeProjectile projectile = new NeProjectile();
		projectile.constantAngle = fixedRotation;

		///-- LOAD
		projectile.region = getRegion(location);
		// Keeps the region's aspect ratio at width scale; for example, a 64x32 region at scale 100
		// gives height 50.
		applicableHeight = projectile.region.getRegionHeight() * (scale / projectile.region.getRegionWidth());
		shiftFrontFrom = (2*scale)/4;
		if (source instanceof NeActor) {
			NeActor actor = (NeActor)source;
			if (actor.animated!=null) {
				if (actor.animated.skeleton.getFlipX()) { 
					angleFactor = -1; 
					shiftFrontFrom=(2*scale)/4; 
					// When flipped, (angleFactor + 1) is 0, so the forward shift drops to 0.
					shiftFrontFrom = shiftFrontFrom * (angleFactor + 1);
				} 
			}
			// -- determine shift by type if it's wheel nucleus (for animal maybe)
			if (actor.nucleus instanceof NeNucleusWheeled) {
				NeNucleusWheeled nucleus = (NeNucleusWheeled)actor.nucleus; 
				if (actor.idata!=null) 
				{
					if (actor.idata.inFlight>0) {
						if (actor.animated.skeleton.getFlipX()) 
						{ 
							angleFactor = -2.5f; 
						} else angleFactor = 2.5f; 
						// In flight the shift is (±2.5+1)*scale/4; at scale 100 that gives 87.5
						// facing right and -37.5 facing left.
						shiftFrontFrom = (angleFactor+1)*scale/4; 
					}
				}
				if (actor.idata!=null && nucleus.body!=null)
				if (actor.idata.inFlight==0) {
					// Horizontal speed beyond ±1 on the ground moves the spawn point 40 units
					// further in that direction.
					if (nucleus.body.getLinearVelocity().x>1) {
						shiftFrontFrom+=40;
					}
					else
					if (nucleus.body.getLinearVelocity().x<-1) {
						shiftFrontFrom-=40 ;
					}
					
				}
			}	
			// A projectile with no horizontal speed spawns without any forward shift.
			if (speedx==0) shiftFrontFrom = 0;
			projectile.set(actor.positionX()+shiftx, actor.positionY()+shifty, scale, applicableHeight, 0);
			projectile.nucleus = elements.world.createCircleNucleus(projectile.positionX()+shiftFrontFrom, projectile.positionY()+scale/2, characterWidth/2);
			projectile.updatePosition();
		} else {
			if (projectile.fx) angleFactor=-1; else angleFactor = 1;
			projectile.set(source.getX()+shiftx, source.getY()+shifty, scale, applicableHeight, 0);
			projectile.nucleus = elements.world.createCircleNucleus(projectile.getX(),projectile.getY(),characterWidth/2);
		}
		
		///--- PHYSICS
		projectile.nucleus.body.setUserData(new NeElementData(type,id,projectile));
		projectile.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
		// Zero gravity leaves the kinematic move actions as the only thing driving the body.
		projectile.nucleus.body.setGravityScale(0);
		
		///--- ANGLE
		projectile.setOriginCenter();
		// A fixed-rotation projectile fired leftwards is mirrored by fx, and its body angle is
		// forced to 0.
		if (fixedRotation&&angleFactor<0) projectile.fx = true;
		if (fixedRotation) {
			projectile.nucleus.body.setFixedRotation(true);
			projectile.nucleus.body.setTransform(projectile.nucleus.body.getPosition().x, projectile.nucleus.body.getPosition().y, 0);
		}
	
		///--- ACTION FLY 
		DelayAction delay = Actions.delay(timeToStart);
		// The timeline runs: wait timeToStart, move for duration (= speed), hold for
		// distance-speed+10, then remove the body. For example, speed 20 and distance 50 move for
		// 20 and hold for 40.
		ActionKinematicMove stage1 = NeActions.kinematicMove(angleFactor*speedx, speedy, duration);
		ActionKinematicMove stage2 = NeActions.kinematicMove(0,0, distance-speed+10);
		Action removeBody = NeActions.removeBody();
		projectile.addAction(Actions.sequence(delay,stage1,stage2,removeBody));
		
		///--- ACTION GROW
		projectile.addAction(Actions.sequence(
			Actions.scaleTo(0, 0, 0),
			Actions.delay(timeToStart),
			Actions.scaleTo(1, 1, 8,Interpolation.bounceOut),
			Actions.scaleTo(1*grow,1*grow,8),
			Actions.scaleTo(1*grow,1*grow,duration-8,Interpolation.bounceOut),
			Actions.scaleTo(0,0,distance-speed+10,Interpolation.bounceOut)
			));
		
		///--- ACTION FADEOUT
		projectile.addAction(Actions.sequence(
			Actions.alpha(0, 0), Actions.delay(timeToStart),Actions.alpha(1, 8,Interpolation.bounceOut),
			Actions.alpha(1, duration,Interpolation.bounceOut),Actions.alpha(0, distance-speed+10,Interpolation.bounceOut)
			));
		
		//**** A C T
		projectile.act(0);
		
		return projectile;
		
	}
    
    public void reviewClose() {
    	openScreen(round);
    	
    }

    public void reviewAsk() {
    	Preferences pref = Gdx.app.getPreferences(App.prefix+"pref");
    	// Each call counts one run, and the counter is flushed even when no prompt is shown.
    	int r = pref.getInteger("runs",0) ;
    	pref.putInteger("runs",r+1);
    	long firstRun = pref.getLong("firstRun",0);
    	if (firstRun==0) pref.putLong("firstRun",Mel.getUnixtime());
    	else {
    		// The prompt needs more than 172800 (two days in seconds) since the first run and a
    		// stored count above 3, so at the earliest the fifth call.
    		if (Mel.getUnixtime()-firstRun>60*60*24*2 && r>3) {
    			boolean dontaskforreview = pref.getBoolean("dontaskforreview",false);
   			 	// TV and Desktop never show the prompt, whatever is stored.
   			 	if (App.subsystem==MaSystem.TV||App.subsystem==MaSystem.Desktop) dontaskforreview=true;
    	    	if (!dontaskforreview) {
    	    		loadScreen("interface/pleasereview",groups.get(0));
    	    		App.playSound("pleasereview.ogg", 1f);
    	    	}
    		}
    	}
    	pref.flush();
    }
    
	
	
	
	///--------------------------------
	///             COINS
	///--------------------------------
	///
	public NeCoin addCoin(String type, float x, float y, float angle, float width, float height)
	{
		NeCoin coin = (NeCoin) addImage (new NeCoin(), type, x, y, angle, width, height);		
		coin.followPhysics = false;
		

		MaImage rotator = new MaImage();
		String rotatortype=settings.coinElements.get(NeCoinType.Rotator);
		// The rotator is 10% of the coin's width and 80% of its height, centred on it. For a 50x50
		// coin that is 5x40 at x+22.5, y+5.
		float offx = width*(float)0.1;
		coin.rotator = addImage (rotator, rotatortype , x+width/2-offx/2, y+(height*0.2f)/2, angle+90,  width*0.1f, height*0.8f);
		// Maps the texture name to a coin type; a name not listed in coinElements leaves cointype
		// unchanged.
		if (type.equals(settings.coinElements.get(NeCoinType.Normal))) coin.cointype = NeCoinType.Normal;
		else if (type.equals(settings.coinElements.get(NeCoinType.Flying))) coin.cointype = NeCoinType.Flying;
		else if (type.equals(settings.coinElements.get(NeCoinType.Timed))) coin.cointype = NeCoinType.Timed;
		else if (type.equals(settings.coinElements.get(NeCoinType.King))) coin.cointype = NeCoinType.King;
		else if (type.equals(settings.coinElements.get(NeCoinType.Queen))) coin.cointype = NeCoinType.Queen;
		else if (type.equals(settings.coinElements.get(NeCoinType.Doubler))) coin.cointype = NeCoinType.Doubler;
		else if (type.equals(settings.coinElements.get(NeCoinType.Tenner))) coin.cointype = NeCoinType.Tenner;
		else
		if (type.equals(settings.coinElements.get(NeCoinType.Gem1))) coin.cointype = NeCoinType.Gem1;
		else
			
		if (type.equals(settings.coinElements.get(NeCoinType.Gem2))) coin.cointype = NeCoinType.Gem2; else
		if (type.equals(settings.coinElements.get(NeCoinType.Gem3))) coin.cointype = NeCoinType.Gem3; else			
		if (type.equals(settings.coinElements.get(NeCoinType.Gem4))) coin.cointype = NeCoinType.Gem4; else			
		if (type.equals(settings.coinElements.get(NeCoinType.Gem5))) coin.cointype = NeCoinType.Gem5; else			
		if (type.equals(settings.coinElements.get(NeCoinType.Gem6))) coin.cointype = NeCoinType.Gem6; else			
		if (type.equals(settings.coinElements.get(NeCoinType.Gem7))) coin.cointype = NeCoinType.Gem7; else			
		if (type.equals(settings.coinElements.get(NeCoinType.Gem8))) coin.cointype = NeCoinType.Gem8; else			
		if (type.equals(settings.coinElements.get(NeCoinType.Gem9))) coin.cointype = NeCoinType.Gem9;
		// The physics body is created only after cointype is settled.
		coin.create(elements.world,settings.coinPhysScale);
		coin.animate();

		// The rotator is added before the coin, so it draws behind it.
		grLevel.addActor(coin.rotator);
		grLevel.addActor(coin);
		
		elements.coins.add(coin);
		return coin;
	}
	
	// *** Sleep 
	public void sleep(int millis) {
		// to be overridden
	}
	
	// *** addMultiple -- add additional images to image (check object class)
	// ** returns img for further scrutiny
	public MaImage addMultiple(NeObject parent, NeSetAdditionalImage additional, float parentX, float parentY, float parentAngle, float parentWidth)
	{
        TextureRegion imgg=getRegion(additional.imageToLoad);
        // A missing region adds nothing to the parent and returns null.
        if (imgg==null) return null;
		float w = parentWidth*additional.scale;
		float h = imgg.getRegionHeight()*(additional.scale*parentWidth/imgg.getRegionWidth());
		// Offsets are percentages of the parent's size; x = 50 on a 200-wide parent shifts by 100.
		MaImage mg = (MaImage)addImage(new MaImage(), additional.imageToLoad, parentX+additional.x*parent.getWidth()/100, parentY+additional.y*parent.getHeight()/100, parentAngle, w, h);
		parent.images.add(mg);
		// shiftx and shifty stay index-aligned with images.
		parent.shiftx.add(additional.x);
		parent.shifty.add(additional.y);
		parent.positionAccordingly = true;
		return mg;
	}
	
	public NeCharacter getRandomCharacter() {
		// Needs elements.characters to hold at least multiplayer entries.
		if (multiplayer>1) {
			int rand = Mel.rand(0,multiplayer-1);
			return elements.characters.get(rand);
		}
		else return elements.characters.get(0);
	}
	
    public abstract void setup();
    
    ///================================================ R E S O U R C E S   A N D   L O G I C
    ///
	/// Mandatory
	@Override
    public abstract void finishedLoading();
	
	// Mandatory
	public abstract void setupCharacter(String text, NeCharacter character, int i);
	
	// Mandatory
	public abstract void setCharacterProjectile(String gfx, NeCharacter character);
    
    // Returns text s
    public String selectCharacter(String s, int which) {
    	return s;
    }
    
    // Returns the skin name, "default" unless overridden
    public String selectCharacterSkin(String s, int which) {
    	return "default";
    }
    
    ///==================================================================================
    ///						UPDATE (BEFORE OR AFTER SUPER)
    ///==================================================================================
    ///
    public void updateBeforeElements() {
    	
    }
    
    protected void justTeleported(NeCharacter character) {
    	
    }
    
    public void refreshPortraits() {
    	
    }
    
    
    ///==================================================================================
    ///							COLLISIONS
    ///==================================================================================
    ///
    public void detectedContact(NeElementData e1, NeElementData e2) {
    	
    }

	public void playSound(NeSoundType soundType, Object creator) {
		
	}
	
	public String getUrlSelf() {
		return "";
	}
	public void updateTime()
	{

	}
	public void doStartFlying()
	{
		
	}

	// To be overriden
	protected void actionInstantKill(NeMonster monster)  { }

	// To be overriden
    public void actionRemoveProjectileFast(NeProjectile projectile) { }

	// To be overriden
	@Override
	public void drawBackground() {}

	// To be overriden
	@Override
	public void drawForeground() {}

	// To be overriden
    public void setQuality()
    {
    }

    // To be overriden
    public void saveFullscreenState() { }

    
    
}
