package ixbevik.newton;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import java.util.Iterator;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.Msi;

public abstract class NePlatformerGame extends Msi implements NeIActorReaction{

	public static NeSettings settings = new NeSettings();
	public NePlatformerElements elements = new NePlatformerElements();
	
	
	/**
	 * Handles one contact between a character and another element. Each element type returns once
	 * handled, except Object, whose property checks all run in turn. Disabling a contact only
	 * suppresses the physical response for the current Box2D step.
	 */
	public void characterCommonCollision(NeCharacter character, Contact contact, 
			NeElementData data, 
			NeElementData otherData, 
			Fixture fixture, 
			Fixture otherFixture, 
			Manifold oldManifold){
		
		if(otherData.type==NeElementType.WallNoSlide){
			character.idata.touchedEarth=10; // to not slide
			return;
		}
		
		if(otherData.type==NeElementType.WallAutomove){
			contact.setEnabled(false);
			return;
		}
		
		if(otherData.type==NeElementType.Coin && otherData.actor instanceof NeCoin){			
			playSound(NeSoundType.CollectCoin, ((NeCoin)otherData.actor).cointype);
			
			if(elements.characters.size==1) // single player
				addToDo("collect:coin", otherData.actor);
			else{
				coinCollect((NeCoin)otherData.actor,character);
			}
			contact.setEnabled(false);
			return;
		}
		
		if(otherData.type == NeElementType.CharacterProjectile){
			contact.setEnabled(false);
			return;
		}
		
		if(otherData.type == NeElementType.MonsterProjectile || 
				otherData.type==NeElementType.MonsterProjectileTransparent){
		
			NeProjectile projectile = (NeProjectile)otherData.actor;
			// A projectile's force is set to -1 after its first hit, so later contacts before the
			// queued removal runs cannot hurt again.
			if(projectile.force>-1f && character.attacked(projectile,projectile.force)){
				addToDo("character:hurt",character);
				addToDo("removeProjectile",projectile);
				projectile.force=-1;
				character.updateLives(this);
			}else
				contact.setEnabled(false);
			return;
		}
		
		if(otherData.type == NeElementType.Object){
			
			// 		OneWay precedes before other effects
			if(((NeObject)otherData.actor).properties.contains(NeProperty.OneWay) && character.nucleus.body.getLinearVelocity().y>0 ){
				contact.setEnabled(false);
			}
			if(((NeObject)otherData.actor).properties.contains(NeProperty.NoSlide)){
				character.idata.touchedEarth = 10; // turn off slides, so ground effect can be applied
			}
			
			if(((NeObject)otherData.actor).properties.contains(NeProperty.Wind)){
				NeObject object = (NeObject)otherData.actor;
				float windx = object.variables.getFloat("windx",0);
				float windy = object.variables.getFloat("windy",0);
				if(character.nucleus!=null && character.nucleus.body!=null){
					// Velocity becomes the average of the current and the wind velocity, so it
					// moves toward the wind on each contact. With current x 4 and a wind term of
					// 10, the new x is 7.
					character.nucleus.body.setLinearVelocity(
							(character.nucleus.body.getLinearVelocity().x+windx*1000/MaPhys.multiplier)/2, 
							(character.nucleus.body.getLinearVelocity().y+windy*1000/MaPhys.multiplier)/2);
				}
				if(character.idata!=null){
					character.idata.jumps = 0; // leave him another jump chance
					// Plays on counts 1, 241, 481 and so on, not on every contact.
					if(character.idata.sound%240==1 ){
						playSound(NeSoundType.WindForceSmall,character);
					}
					character.idata.sound++;
					character.idata.wasSound = true;
				}
			
				contact.setEnabled(false);
			}	
			
			if(((NeObject)otherData.actor).properties.contains(NeProperty.WindForce)){
				NeObject object = (NeObject)otherData.actor;
				float windx = object.variables.getFloat("windx",0);
				float windy = object.variables.getFloat("windy",0);
				if(character.nucleus!=null && character.nucleus.body!=null){
					character.nucleus.body.applyForceToCenter(
							(windx/MaPhys.multiplier), 
							(windy/MaPhys.multiplier), 
							false);
				}
				if(character.idata!=null){
					if(character.idata.sound%240==1 )
						playSound(NeSoundType.WindForce,character);
					character.idata.sound++;
					character.idata.wasSound = true;
				}
				
				
				contact.setEnabled(false);
			}
			
					
			if(((NeObject)otherData.actor).properties.contains(NeProperty.Bouncy)){
				
				// Fires when fully opaque, or for InvisibleUntilTouched objects while alpha is
				// below 0.9. Setting alpha to 0.9 and fading back to 1 over 10 blocks a repeat
				// bounce until the fade ends.
				if( ((NeObject)otherData.actor).getColor().a==1 || 
						(
							(
									((NeObject)otherData.actor).properties.contains(NeProperty.InvisibleUntilTouched)
							) 
							&& ((NeObject)otherData.actor).getColor().a<0.9f 
						)
				){
					NeObject mushroom = (NeObject)otherData.actor;
					Vector2 vec1 = poolOfVectors.obtain();
					vec1.set(0,(float)mushroom.variables.get("force")*MaPhys.multiplier);
					// Turns the push to the object's own up direction: rotation 0 gives 90
					// degrees, straight up.
					vec1.setAngle(mushroom.getRotation()+90);
					character.variables.put("bouncex", vec1.x);
					character.variables.put("bouncey", vec1.y);
					addToDo("character:bounce",character);
					
					if( ((NeObject)otherData.actor).properties.contains(NeProperty.InvisibleUntilTouched) ){
						
						mushroom.getColor().a = 0.9f;
						mushroom.act(100);
						
						NeCommonAnimations.a(((NeCommonAnimations)mushroom.variables.get("bounceanim")), mushroom);
						mushroom.addAction(Actions.sequence(
								Actions.alpha(1f,10)
								));
					}else{		
						mushroom.getColor().a = 0.9f;
						mushroom.act(100);
						
						NeCommonAnimations.a(((NeCommonAnimations)mushroom.variables.get("bounceanim")), mushroom);
						mushroom.addAction(Actions.sequence(
								Actions.alpha(1f,10)
								));
					}
					
					
					poolOfVectors.free(vec1);
				}
				contact.setEnabled(false);
			}else if(((NeObject)otherData.actor).properties.contains(NeProperty.BouncyBallDirectional)){
				if( ((NeObject)otherData.actor).getColor().a==1 || 
						(
							(
									((NeObject)otherData.actor).properties.contains(NeProperty.InvisibleUntilTouched)
							) 
							&& ((NeObject)otherData.actor).getColor().a<0.9f 
						)
				){
					
					NeObject mushroom = (NeObject)otherData.actor;
					Vector2 vec1 = poolOfVectors.obtain();
					vec1.set(0,(float)mushroom.variables.get("force")*MaPhys.multiplier);
					vec1.setAngle(mushroom.getRotation()+90);
					character.variables.put("bouncex", vec1.x);
					character.variables.put("bouncey", vec1.y);
					addToDo("character:bounce",character);
					
					if( ((NeObject)otherData.actor).properties.contains(NeProperty.InvisibleUntilTouched) ){
						
						mushroom.getColor().a = 0.9f;
						mushroom.act(100);
						NeCommonAnimations.a(((NeCommonAnimations)mushroom.variables.get("bounceanim")), mushroom);
						mushroom.addAction(Actions.sequence(
								Actions.alpha(1f,10)
								));
					}else{		
						mushroom.getColor().a = 0.9f;
						mushroom.act(100);
						NeCommonAnimations.a(((NeCommonAnimations)mushroom.variables.get("bounceanim")), mushroom);										
						mushroom.addAction(Actions.sequence(
								Actions.alpha(1f,10)
								));
					}
									
									
					poolOfVectors.free(vec1);
				}
				contact.setEnabled(false);
			}else if(((NeObject)otherData.actor).properties.contains(NeProperty.BouncyBall)){
				if( ((NeObject)otherData.actor).getColor().a==1){
					NeObject mushroom = (NeObject)otherData.actor;
					
					Vector2 vec1 = poolOfVectors.obtain();
					vec1.set(0,(float)mushroom.variables.get("force")*MaPhys.multiplier);
					Vector2 angleVect = poolOfVectors.obtain();
					
					angleVect.set(
							mushroom.getCenterX()-character.getCenterX(),
							mushroom.getCenterY()-character.getCenterY());
					
					// angleVect points from the character to the ball, so subtracting 180 points
					// from the ball to the character, in the range -180 to 180.
					float angle = angleVect.angle()+-180;
					// Near-horizontal results are moved to 170 or 10 degrees so the bounce always
					// has some upward part.
					if(angle<-165 && angle>-190)
						angle = -190f;
					
					if(angle>-12 && angle<10)
						angle = 10;
					
					vec1.setAngle(angle);
					
					character.variables.put("bouncex", 8*vec1.x);
					character.variables.put("bouncey", 8*vec1.y);
					
					addToDo("character:bounce:ball",character);
					
									
					mushroom.getColor().a = 0.9f;
					mushroom.act(100);
					NeCommonAnimations.a(((NeCommonAnimations)mushroom.variables.get("bounceanim")), mushroom);										
					mushroom.addAction(Actions.sequence(
							Actions.alpha(1f,10)
							));
									
									
					poolOfVectors.free(vec1);
					poolOfVectors.free(angleVect);
				}
				contact.setEnabled(false);
			}else if(((NeObject)otherData.actor).properties.contains(NeProperty.Attachable)){ 
				
				// Attaches only with no joint, a zero joint counter and not in flight. Otherwise
				// the contact is ignored.
				if(character.joint==null && character.jointCounter==0 && character.idata.inFlight<=0){				
					// only if previous joint doesn't exist and not in flight
					character.attachedTo = (NeObject)otherData.actor;					
					addToDo("character:justAttached",character);
					if(character.idata!=null){
						// Resets jump counters so the character can jump off the attachment.
						character.idata.jumps=0;
						character.idata.jumpsCount = 0;
						character.idata.touchedEarth = 0;
						
					}
				}else{
					contact.setEnabled(false);
				}
			}				
			
			// Checked after the property effects above, so those effects still apply to a
			// non-solid object.
			if(((NeObject)otherData.actor).properties.contains(NeProperty.Transparent)){
				contact.setEnabled(false);
			}
			
			if(((NeObject)otherData.actor).properties.contains(NeProperty.SemiTransparent)){
				contact.setEnabled(false);
			}
		}
		
		if( otherData.type == NeElementType.Collectable && otherData.actor instanceof NeActor){			
			itemCollect((NeActor)otherData.actor, character);
			contact.setEnabled(false);
			return;
		}

		if(otherData.type==NeElementType.Monster){
			
			// Legs landing on a MonsterTop fixture while falling faster than 0.4 kill a monster
			// whose attackTop is 0, then bounce the character.
			if(data.type==NeElementType.CharacterLegs && otherFixture!=null && 
					otherFixture.getUserData()!=null &&
					((NeElementData)otherFixture.getUserData()).type==NeElementType.MonsterTop ){
				NeMonster monster = (NeMonster)otherData.actor;
				
				if(monster.state==NeActorState.Invisible){
					contact.setEnabled(false); // to not do anything if invisible
					return;
				}
				
				if(monster.attackTop==0 && monster.canBeKilledByJumpingOn
						&& character.nucleus.body.getLinearVelocity().y<-0.4f){
					monsterAttacked((NeMonster)otherData.actor, -2.1474836E9f, otherData.value,character);
					addToDo("character:jump", character);
					return;
				}
				
			}			
			
			NeMonster monster = (NeMonster)otherData.actor;
			
			if(monster.health==-1000){
				monsterAttacked((NeMonster)otherData.actor, 1, otherData.value,character);
				if(character.nucleus.body.getLinearVelocity().y<-0.4f ){		
					addToDo("character:jump", character);
				}
				return;
			}
			
			if( this.defaultMonsterReaction(contact, character, otherData.actor, otherData.value))
				return;
			
			// Countdown across contacts: with attackDelayed 3, the counter is set to 3, then 2, 1,
			// 0. Only the contact that reaches 0 goes on to attack, and the next one restarts it.
			if(monster.attackDelayed>0){
				if(monster.attackFrames==0)
					monster.attackFrames=monster.attackDelayed;
				else
					monster.attackFrames--;
				
				if(monster.attackFrames!=0)
					return;
			}
			
			float attack = monster.attack;
			boolean bottom = true;
			
			// A hit on the top fixture of a wheeled nucleus uses attackTop instead of attack.
			if(monster.nucleus instanceof NeNucleusWheeledWithTop && ((NeNucleusWheeledWithTop)monster.nucleus).top==otherFixture){
				attack=monster.attackTop;
				bottom=false;					
			}else
				attack = monster.attack;
			
			if(!bottom && attack==0){ // we are attacked by monster's top and it will not harm us
				
				if(character.nucleus!=null && character.nucleus.body!=null && 
					(
						character.nucleus.body.getLinearVelocity().y<-0.4f )
				){	
					
					if(bottom)
						monsterAttacked((NeMonster)otherData.actor, 1, otherData.value,character);
					else
						monsterAttacked((NeMonster)otherData.actor, -2.1474836E9f, otherData.value,character);
					addToDo("character:jump", character);
					if(character.idata.blinking<2) character.idata.blinking = 2;
					
					return;
				}
				
			}
			
			if(!bottom)
				attack = monster.attackTop;
			
			
			// Blinking characters take no damage. updateLives runs even when attacked returns
			// false.
			if(attack!=0 && !character.isBlinking()){					
				if(character.attacked(monster, attack)){
					playSound(NeSoundType.MonsterAttack,monster.getName());
					addToDo("character:hurt",character);
				}
				character.updateLives(this);					
			}
			
			return;
		}
		
		if(otherData.type==NeElementType.MonsterLegs){
			
			NeMonster monster = (NeMonster)otherData.actor;
			
			if(monster.health==-1000){
				monsterAttacked((NeMonster)otherData.actor, 1, otherData.value,character);
				if(character.nucleus.body.getLinearVelocity().y<-0.4f ){		
					addToDo("character:jump", character);
				}
				return;
			}
			
			if( this.defaultMonsterReaction(contact, character, otherData.actor, otherData.value))
				return;			
			
			if(monster.health==-1000){
				monsterAttacked((NeMonster)otherData.actor, 1, otherData.value,character);
				return;
			}
			
			if(monster.attackLegs!=0){	
				if(character.attacked(monster, monster.attackLegs)){					
					addToDo("character:hurt",character);
					playSound(NeSoundType.MonsterAttack,monster.getName());
				}
				character.updateLives(this);									
			}
			
			return;
		}
		
		if(otherData.type == NeElementType.Block){
			characterCollisionBlock(character,contact,data, otherData);
			return;
		}
	}
	
	
	/**
	 * Returns true when the contact is fully handled. Checks run in order: invisible, blinking,
	 * attacking, dropping down. A blinking character keeps the physical contact but deals and
	 * takes nothing.
	 */
	public boolean defaultMonsterReaction(
			Contact contact, 
			NeCharacter character, 
			Object monsterObj, 
			int value){				
		
		NeMonster monster = (NeMonster)monsterObj;				
		
		if(monster.state==NeActorState.Invisible){
			contact.setEnabled(false); // to not do anything if invisible
			return true;
		}
		
		if(character.isBlinking())
			return true;
		
		if(character.idata.attacking>0 && monster.canBeKilledByAutomaticAttacking){
			contact.setEnabled(false);
			monsterAttacked((NeMonster)monsterObj, -2.1474836E9f, value,character);
			return true;
		}
		
		if(character.idata.droppingDown>0 && monster.canBeKilledByAutomaticAttacking && monster.canBeKilledByJumpingOn){
			contact.setEnabled(false);
			monsterAttacked((NeMonster)monsterObj, -2.1474836E9f, value,character);
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Elapsed play time in milliseconds. A timeEnd of -1 means still running, so the current time
	 * is used. Paused time is only subtracted when it lies between 0 and one hour. With start
	 * 1000, end 61000 and 5000 paused, the result is 55000.
	 */
	public int playTime(){
		long start, end;
		if(state.timeEnd==-1){
			if(state.timePaused>=0 && state.timePaused<=60*60*1000){
				start=state.timeStart;
				end=System.currentTimeMillis();
				return (int)((end-start)-state.timePaused);
			}else{
				start=state.timeStart;
				end=System.currentTimeMillis();
				return (int)(end-start);
			}				
		}else{
			if(state.timePaused>=0 && state.timePaused<=60*60*1000){
				start=state.timeStart;
				end=state.timeEnd;
				return (int)((end-start)-state.timePaused);
			}else{
				start=state.timeStart;
				end=state.timeEnd;
				return (int)(end-start);
			}				
		}			
	}
	
	
	/**
	 * Adds the coin value to the game score and 100 times that to the character. A value of 5
	 * gives 5 and 500.
	 */
	public void coinCollect(NeCoin coin, NeCharacter character){
		
		// re-add the coin to its parent so it is drawn on top; the rotator is removed
		Group group = coin.getParent();
		if(group!=null){
			if(coin.rotator!=null) coin.rotator.remove();
			coin.remove();
			group.addActor(coin);
		}
		
		state.score += coin.getValue();
		character.score += 100*coin.getValue();
		
		if(coin.cointype == NeCoinType.Doubler){
			// Searches all types within 100 but only converts Normal, Flying and Timed coins.
			NeCoin coin2 = coinFindClosest(coin, 100f);
			if(coin2!=null && (
				coin2.cointype == NeCoinType.Normal || 
				coin2.cointype == NeCoinType.Flying || 
				coin2.cointype == NeCoinType.Timed
				)
			){
				coinSwapTo(coin2,NeCoinType.Doubler,settings.coinDoublerTime);
				// Grows a smaller coin to the collected coin's size, keeping its centre. Width 20
				// against 30 shifts x by -5.
				if(coin2.getWidth()<coin.getWidth()){
					coin2.setX(coin2.getX()+(coin2.getWidth()-coin.getWidth())/2);
					coin2.setY(coin2.getY()+(coin2.getHeight()-coin.getHeight())/2);
					coin2.setWidth(coin.getWidth());
					coin2.setHeight(coin.getHeight());
					coin2.setOriginCenter();
				}
			}
		}else if(coin.cointype == NeCoinType.King){
			coinSwapOnScreen(70f,NeCoinType.Double, settings.coinKingTime);	
		}else if(coin.cointype == NeCoinType.Queen){
			Iterator<NeCoin> iterator = elements.coins.iterator();
			while(iterator.hasNext()){
				NeCoin coin2 = iterator.next();
				// Pulls every visible coin within 300 toward the collected coin over 15. Basic
				// types also become Double with timer 40.
				if(coin2!=coin && coin2.nucleus!=null && 
						coin2.getColor().a>0 &&
						coin2.isVisible() &&
					coin2.dstc(coin)<300
				){

					if(coin2.cointype == NeCoinType.Normal || 
					coin2.cointype == NeCoinType.Flying || 
					coin2.cointype == NeCoinType.Timed
					){
						coinSwapTo(coin2,NeCoinType.Double,40);
					}

					coin2.addAction(NeActions.moveWithNucleus(coin.getX(), coin.getY(), 15));
					
					if(coin2.rotator!=null){
						coin2.rotator.addAction(NeActions.moveWithNucleus(
								coin.getX()+coin.getWidth()/2-coin2.rotator.getWidth()/2,
								coin.getY(),
								15));
					}
				}
			}
		}
		
		coin.delete();
		// Compares by identity, not equals.
		elements.coins.removeValue(coin, false);
	}
	
	public void itemCollect(NeActor item, NeCharacter character){
		// Several contacts can arrive before the item is removed, so the list membership check
		// keeps collection to once.
		if(!elements.collectables.contains(item, false)) // already collected
			return;
		
		elements.collectables.removeValue(item, false);
		
		if(settings.collectablesActions.containsKey(item.getName())){
			this.execute(character, settings.collectablesActions.get(item.getName()));
		}
		
		item.followPhysics = false;	
		item.finishActions();
		if(item instanceof NeObject && settings.animatedManuallyRemove.containsKey(item.getName()) ){
			settings.animatedManuallyRemove.get(item.getName()).animate((NeObject) item);
		}else{
			NeCommonAnimations.collect(item);
		}
	}
	
	
	public void coinSwapTo(NeCoin coin, NeCoinType newType, int timer){
		coin.swapType(newType, getRegion(settings.coinElements.get(newType)), timer);
	}
	
	
	
	public NeCoin coinFindClosest(NeCoin coin, float distance, NeCoinType type){
		// Starting at distance + 1 lets a coin exactly at the limit qualify. A null type matches
		// any coin, and null is returned when nothing is in range.
		float dist = distance+1;
		float cDist;
		Iterator<NeCoin> iterator = elements.coins.iterator();
		NeCoin coinFound=null;
		while(iterator.hasNext()){
			NeCoin c = iterator.next();
			if(c==coin || c.nucleus==null) continue;
			
			if(type!=null && c.cointype!=type) continue;
			
			cDist=c.dstc(coin);
			if(cDist<dist){
				coinFound=c;
				dist=cDist;
			}
		}
		
		return coinFound;
	}
	
	public NeCoin coinFindClosest(NeCoin coin, float distance){
		return coinFindClosest(coin, distance, null);
	}
	
	/**
	 * Each on-screen coin with a nucleus is converted if it is a basic type. Its closest Normal
	 * coin within the distance is converted too, even when that neighbour is off screen.
	 */
	public void coinSwapOnScreen(float distance, NeCoinType newType, int timer){
		for(int i=0; i<elements.coins.size; i++){
			NeCoin c = elements.coins.get(i);
			if(c.nucleus==null) continue;
			
			if(!elements.smartcamera.onScreen(c)) 
				continue;
			if( //  normalize
					c.cointype == NeCoinType.Normal || 
					c.cointype == NeCoinType.Flying || 
					c.cointype == NeCoinType.Timed){
				coinSwapTo(c,newType,timer);
			}		
			NeCoin coin2 = coinFindClosest(c, distance,NeCoinType.Normal);
			if(coin2!=null && (
					coin2.cointype == NeCoinType.Normal || 
					coin2.cointype == NeCoinType.Flying || 
					coin2.cointype == NeCoinType.Timed
					)
			){
				coinSwapTo(coin2,newType,timer);
			}
			
		}
	}
}
