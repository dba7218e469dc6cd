package ixbevik.newton;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.Msi;
import ixbevik.libese.Logg;

public abstract class NePlatformerGame extends Msi implements NeIActorReaction
{
	public static NeSettings settings = new NeSettings();
	public NePlatformerElements elements = new NePlatformerElements();
	
	/**
	 * Only elements that already have a body are enabled; other types are ignored.
	 */
	public void actionActivate(Object actor)
	{
		if(actor instanceof NeActor)
		{
			NeActor nactor = (NeActor) actor;
			if(nactor.nucleus!=null && nactor.nucleus.body!=null )
				nactor.nucleus.setEnabled();
		}
		else if(actor instanceof NeWall)
		{
			NeWall nwall = (NeWall) actor;
			if(nwall.nucleus!=null && nwall.nucleus.body!=null )
			{
				nwall.nucleus.setEnabled();
				Logg.list("ACTIVATED",nwall.name);
			}
		}	   	 	
	}
	
	/**
	 * A registered name wins. "this" returns the given parameter unchanged, and any other unknown
	 * name yields null.
	 */
	public Object getActionElement(String name , Object parameter)
	{
		if(elements.named.containsKey(name))
		{
			parameter = elements.named.get(name);
		}
		else if(!name.equals("this"))
			return null;
		
		return parameter;
	}
	
	public void actionDeactivate(Object actor)
	{
		if(actor instanceof NeActor)
		{
			NeActor nactor = (NeActor) actor;
			if(nactor.nucleus!=null && nactor.nucleus.body!=null )
				nactor.nucleus.setDisabled();
		}
		else if(actor instanceof NeWall)
		{
			NeWall nwall = (NeWall) actor;
			if(nwall.nucleus!=null && nwall.nucleus.body!=null )
				nwall.nucleus.setDisabled();
		}
	}
	
	public void actionCharacterJump(Object parameter)
	{
		NeCharacter nchar = (NeCharacter) parameter;	    	    
	    if(nchar.idata!=null)
	    {
	    	// The counter is zeroed before the forced jump and left at 1000 afterwards.
	    	nchar.idata.jumps=0;
	    	// Flight takes precedence over water; otherwise the normal jump impulse is used.
	    	if(nchar.idata.inFlight>0)
	    		nchar.doFirstJump(0,nchar.idata.flyJumpImpulse);
	    	else if(nchar.idata.inWater>0)
	    		nchar.doFirstJump(0,nchar.idata.swimJumpImpulse);
	    	else
	    		nchar.doFirstJump(0,nchar.idata.jumpImpulse1);
	    	nchar.idata.jumps=1000;     
	     }
	}
	
	public void actionCharacterHurt(Object parameter)
	{	    	    
		// The sound and the hurt flag are set even when the character has no idata.
		playSound(NeSoundType.CharacterHurt ,parameter);
		elements.stats.hurt = true;

		//hurtCharacter		
	    NeCharacter nchar = (NeCharacter) parameter;	    	    
	    if(nchar.idata!=null)
	    {
	    	nchar.idata.jumps=0;
	    	nchar.doFirstJump(0,nchar.idata.jumpImpulse1);
	    	nchar.idata.jumps=1000;     
	     }
		     
	}
	
	public void coinCreateAndCollect(Actor actor, int delay, NeCharacter character)
	{
		TextureRegion region = getRegion(settings.coinElements.get(NeCoinType.Normal));
		// Height is scaled so the coin is 25 wide with the region's aspect ratio. For example, a
		// 64x32 region gives 32 * 25 / 64 = 12.5.
		float proportion = (float) region.getRegionHeight() * (25f / (float) region.getRegionWidth());
		NeCoin coin = addCoin(settings.coinElements.get(NeCoinType.Normal), actor.getX() + actor.getWidth() / 2f , actor.getY(), 0f, 25, proportion);
		coin.followPhysics=false;
		// The coin stays invisible for the delay and then rises three of its heights over 10
		// seconds. The rotator gets the same sequence so both move together.
		coin.addAction(Actions.sequence(Actions.alpha(0f), Actions.delay(delay), Actions.alpha(1f), Actions.moveBy(0f, coin.getHeight() * 3f, 10f )));
		coin.rotator.addAction(Actions.sequence(Actions.alpha(0f), Actions.delay(delay), Actions.alpha(1f),Actions.moveBy(0f, coin.getHeight() * 3f, 10f )));
		// One act step applies the zero-duration alpha(0) at once, so the coin is not shown before
		// its delay.
		coin.act(1);
		// The coin is animated only, so its body is deactivated to keep it out of collisions.
		coin.nucleus.body.setActive(false);
		// The collect command uses the character's index in elements.characters. A character not
		// in the list gets no collect scheduled.
		for(int ch=0; ch < elements.characters.size ;ch++)
		{
			if(character==elements.characters.get(ch))
				execute(coin, "delay:" + (delay+11) + ":collect:coin:" + ch);				
		}		
	}

	/**
	 * Fills a fresh NeInteractData, replacing any earlier one. Impulses are scaled by
	 * MaPhys.multiplier; speeds, damping and gravity are not.
	 */
	public void setupCharacterDefault(String configName, NeCharacter dChar)
	{
		dChar.idata = new NeInteractData();
    	dChar.idata.touchedEarth = -1;
    	dChar.idata.allowedAirtimeTillJump =8;
    	dChar.idata.walkSpeed=6f;
    	dChar.idata.riseWalkSpeed=4f;
    	dChar.idata.dropWalkSpeed=3f;
    	dChar.idata.heavydropWalkSpeed=3f;
    	dChar.idata.jumpImpulse1=20f * MaPhys.multiplier;
    	dChar.idata.jumpImpulseSmall=10f * MaPhys.multiplier;
    	dChar.idata.jumpImpulse2=0f ;
    	dChar.idata.wallJumpImpulseX=20f * MaPhys.multiplier;
    	// This is 30 * MaPhys.multiplier, 1.5 times the horizontal wall-jump impulse.
    	dChar.idata.wallJumpImpulseY=20f * MaPhys.multiplier *1.5f;
    	dChar.idata.glideImpulse=10f;
    	dChar.idata.limitSpeed=10f;
    	dChar.idata.limitSpeedWhenTouching=1f;
    	dChar.idata.limitSpeedWhenFloating=0.7f;
    	// 3 * 60 = 180.
    	dChar.idata.accumulateLimit=3*60;
    	dChar.idata.shoots= false;
    	dChar.idata.hits = true;
    	dChar.idata.lives=1;
    	dChar.idata.maxLives=10;
    	// water
    	dChar.idata.bubbledSpeed = 5;
    	dChar.idata.normalDamping=0f;
    	dChar.idata.swimWalkSpeed=5f;
    	dChar.idata.swimGravity=0.2f;
    	dChar.idata.swimJumpImpulse=1f * MaPhys.multiplier;
    	dChar.idata.waterDamping=8;
    	// Integer.MAX_VALUE is the upper bound of int.
    	dChar.idata.waterFrames=Integer.MAX_VALUE;
    	dChar.idata.waterAttackForce=1;
    	
    	//  flying
    	dChar.idata.flyType = NeInteractFlyType.Normal;
    	dChar.idata.flySpeed=6f;
    	dChar.idata.flyJumpImpulse=0.8f * MaPhys.multiplier;
    	dChar.idata.flyGravity=0f;
    	
    	// quicksand    	    	
    	dChar.idata.quickSandJumpImpulse=8f * MaPhys.multiplier;
    	dChar.idata.quickSandGravity=0.03f;
    	dChar.idata.quickSandDamping=16f;
    	// 2 * 60 = 120.
    	dChar.idata.quickSandFrames=2*60;
    	dChar.idata.quickSandAttackForce=1;
    	
    	// controls
    	dChar.idata.controltype=NeControlType.Joystick;
    	dChar.idata.automovePauseLength = 10;
	}

	/* HANDLING Collision Detection */
	@Override
	public void newtonPostSolve(Contact contact, ContactImpulse cim) {

		// The world's post-solve handling runs first on every contact.
		elements.world.postSolveFix(contact,cim);
				
		Body bodyA = contact.getFixtureA().getBody();
		Body bodyB = contact.getFixtureB().getBody();
		NeElementData dataA = (NeElementData) bodyA.getUserData();
		NeElementData dataB = (NeElementData) bodyB.getUserData();
		
	}

	/**
	 * Box2D pre-solve filter. Rules run in a fixed order and the first match returns, so leg
	 * fixtures are routed before the body check, and bubbled characters before both. A body
	 * without NeElementData never collides.
	 */
	@Override
	public void newtonPreSolve(Contact contact, Manifold oldManifold) {
		
		Fixture fixture1 = contact.getFixtureA();
		Fixture fixture2 = contact.getFixtureB();

		Body bodyA = contact.getFixtureA().getBody();
		Body bodyB = contact.getFixtureB().getBody();
		NeElementData dataA = (NeElementData) bodyA.getUserData();
		NeElementData dataB = (NeElementData) bodyB.getUserData();
	
		if(dataA==null || dataB==null)
		{
			contact.setEnabled(false);
			return ;
		}

		if(dataA.isWall() && dataB.isWall()) // two walls
		{
			contact.setEnabled(false); return ;
		}

		if(dataA.isWall() && dataB.isWall() )
		{
			contact.setEnabled(false); return ;
		}

		if(dataA.type==NeElementType.Transparent || 
		   dataB.type==NeElementType.Transparent)  
		{
			contact.setEnabled(false); return ;
		}


		// A bubbled character collides only with character projectiles. That contact stays enabled
		// and queues an unbubble carrying the projectile's value.
		if( dataA.type==NeElementType.CharacterBubble || 
			dataA.type==NeElementType.CharacterBubbleLegs ) // character in bubble
		{
			if(dataB.type==NeElementType.CharacterProjectile)
			{
				addToDo("character:unbubble:" + (dataB.value) , dataA.actor);
			}
			else
				contact.setEnabled(false);
			return ;
		}

		if( dataB.type==NeElementType.CharacterBubble || 
			dataB.type==NeElementType.CharacterBubbleLegs ) // character in bubble
		{
			if(dataA.type==NeElementType.CharacterProjectile)
				addToDo("character:unbubble:" + (dataA.value) , dataB.actor);
			else
				contact.setEnabled(false);
			return ;
		}
		
		if( dataA.type==NeElementType.CharacterLegs)
		{
			characterCollisionLegs(contact,dataA,dataB,fixture1,fixture2,oldManifold);
			return ;
		}

		if( dataB.type==NeElementType.CharacterLegs)
		{
			characterCollisionLegs(contact,dataB,dataA,fixture2,fixture1,oldManifold);
			return ;
		}

		if(dataA.type==NeElementType.Character)
		{
			characterCollision(contact,dataA,dataB,fixture1,fixture2,oldManifold);
			return;
		}

		if(dataB.type==NeElementType.Character)
		{
			characterCollision(contact,dataB,dataA,fixture2,fixture1, oldManifold);
			return ;
		}

		// The common rules are tried with A as subject, then with the pair swapped. If neither
		// call returns true, the contact keeps whatever enabled state it has.
		if(newtonContactCommon(contact,dataA,dataB,fixture1,fixture2, oldManifold)) return;
		if(newtonContactCommon(contact,dataB,dataA,fixture2,fixture1, oldManifold)) return;
	}
	

	/**
	 * Default for monsters touching action items: no collision. The result is returned as handled.
	 */
	public boolean monsterEatsActionItem(Contact contact, NeElementData dataA, NeElementData dataB)
	{
		contact.setEnabled(false);				
		return true;
	}
	
	/**
	 * Applies the shared contact rules with dataA as the subject. It returns true when the contact
	 * is settled. Some branches only disable the contact and fall through to later rules.
	 */
	public boolean newtonContactCommon(Contact contact,NeElementData dataA,NeElementData dataB, Fixture fixture1, Fixture fixture2, Manifold oldManifold)
	{
		if( (dataA.type==NeElementType.Coin || 
				dataA.type==NeElementType.Collectable || 
				dataA.type==NeElementType.MonsterProjectile || 
				dataA.type==NeElementType.MonsterProjectileTransparent) && 
				dataB.type==NeElementType.ActionItem )
		{   				
			contact.setEnabled(true);
			return true; 
		}



		if( (dataA.type==NeElementType.Coin || 
				dataA.type==NeElementType.Collectable || 
				dataA.type==NeElementType.MonsterProjectile || 
				dataA.type==NeElementType.MonsterProjectileTransparent) && 
				dataB.type==NeElementType.ActionBarrier )
		{   
			contact.setEnabled(true);
			return true; 
		}

		
		if(dataA.type==NeElementType.WallAutomove && 
				   ( dataB.type==NeElementType.ActionItem ||  // wallautomove and actionitem: no collision
				     dataB.type==NeElementType.Object ||
				     dataB.type==NeElementType.Block ||
				     dataB.type==NeElementType.BlockLegs)  )
		{
			contact.setEnabled(false);
			return true;
		}
		
		
		// MONSTER MISC
		if(dataA.type==NeElementType.Monster || 
		   dataA.type==NeElementType.MonsterLegs || 
		   dataA.type==NeElementType.MonsterTop)
		{	
			// Character projectiles skip the remaining monster branches here and are handled by
			// the projectile rules further down.
			if(dataB.type==NeElementType.Coin || 
					dataB.type==NeElementType.Collectable || 
					dataB.type==NeElementType.Water ||
					dataB.type==NeElementType.Monster || 
					dataB.type==NeElementType.MonsterLegs || 
					dataB.type==NeElementType.MonsterTop ||
					dataB.type==NeElementType.MonsterProjectile || 
					dataB.type==NeElementType.MonsterProjectileTransparent ||
					dataB.type==NeElementType.Collectable || 
					dataB.type==NeElementType.TransparentToCharacterAndMonsters ||
					dataB.type==NeElementType.WallAutomove) 
			{
				contact.setEnabled(false);
				return true; // nothing 
			}
			else if(dataB.type==NeElementType.CharacterProjectile)
			{
					// continue
			}
			
			// transparent
			else if( ((NeMonster) dataA.actor).properties.contains(NeProperty.Transparent))
			{
				contact.setEnabled(false);
				return true; // nothing
			}		
			
			else if(dataB.type==NeElementType.ActionItem )
			{   				
				return monsterEatsActionItem(contact,dataA,dataB);
			}	
			
			else if(dataB.type==NeElementType.Object )
			{
				NeMonster monster = (NeMonster) dataA.actor; 
				NeObject nobject = (NeObject) dataB.actor;			
				
				if(nobject.properties.contains(NeProperty.Transparent))
					contact.setEnabled(false);
				if(monster.properties.contains(NeProperty.Transparent))
					contact.setEnabled(false);
					
				if(nobject.properties.contains(NeProperty.SemiTransparent))
					contact.setEnabled(false);
					
				if(monster.properties.contains(NeProperty.SemiTransparent))
					contact.setEnabled(false);
					
				// The monster's body is kept awake so contact callbacks keep arriving while it
				// rests on the switchable object.
				if(nobject.properties.contains(NeProperty.SwitchableByObjects))
				{
					
					if(monster.nucleus!=null && monster.nucleus.body!=null)
					{
						monster.nucleus.body.setSleepingAllowed(false);
					}
					nobject.lieOn(monster);
				}				
			}			
		}
		// Monster legs collide with walls in either order unless the monster is Transparent.
		if( (dataA.isWall() && dataB.type==NeElementType.MonsterLegs) ||
			(dataB.isWall() && dataA.type==NeElementType.MonsterLegs)     )
		{
			if(dataA.type==NeElementType.MonsterLegs && // every monster has a property
					((NeMonster) dataA.actor).properties.contains(NeProperty.Transparent))
			{
				contact.setEnabled(false);
				return true; // nothing
			}
			else if(dataB.type==NeElementType.MonsterLegs && // every monster has a property
					((NeMonster) dataB.actor).properties.contains(NeProperty.Transparent))
			{
				contact.setEnabled(false);
				return true; // nothing
			}
			contact.setEnabled(true);
			return true;
		}

	   	    
	    if(dataA.type != NeElementType.Coin && dataA.type != NeElementType.Collectable )
	    {
	    	if(dataB.type==NeElementType.Object && dataB.actor instanceof NeObject)
	    	{
	    		NeObject nobject = (NeObject) dataB.actor;
	    		if(nobject.properties.contains(NeProperty.Transparent))
	    			contact.setEnabled(false);
	    		if(dataA.actor instanceof NeObject)
	    		{
	    			NeObject other = (NeObject) dataA.actor;
	    			if(other.properties.contains(NeProperty.Transparent))
	    				contact.setEnabled(false);
	    			if(other.properties.contains(NeProperty.SemiTransparent))
	    				contact.setEnabled(false);
	    			if(nobject.properties.contains(NeProperty.SemiTransparent))
	    				contact.setEnabled(false);
	    			// When both objects are switchable, only nobject (dataB) gets lieOn.
	    			if(nobject.properties.contains(NeProperty.SwitchableByObjects))
	    				nobject.lieOn(other);
	    			else if(other.properties.contains(NeProperty.SwitchableByObjects))
	    				other.lieOn(nobject);
	    		}
	    	}
	    }
	    else // collision immobile elements with coins
	    {
	    	// Coins and collectables collide with each other's kind only when both are coins. They
	    	// pass through character projectiles and anything not a wall for monsters, and they
	    	// ignore dynamic objects.
	    	if(dataA.type==NeElementType.Coin && dataB.type==NeElementType.Coin)
	    	{
	    		contact.setEnabled(true);
	    		return true; 
	    	}
	    	if(dataB.type==NeElementType.CharacterProjectile)
	    	{
	    		contact.setEnabled(false);
	    		return true; 
	    	}
	    	if(! dataB.type.isWallForMonster())
	    	{
	    		contact.setEnabled(false); // coins fall through objects
	    		return true; 
	    	}	   	    	
	    	else if(dataB.type==NeElementType.Object && dataB.actor instanceof NeObject) // no collision with moving objects
	    	{
	    		NeObject nobj = (NeObject) dataB.actor; 
	    		if(nobj.nucleus!=null && nobj.nucleus.isDynamic())
	    		{
	    			contact.setEnabled(false);
	    			return true;
	    		}
	    	}
	    }
	  
	    if( (dataA.type==NeElementType.Wall || dataA.type==NeElementType.OneWayWall) && 
	    	dataB.type==NeElementType.MonsterBarrier)
	    {
	    	// Walls carrying IgnoreMonsterWalls let monster barriers pass through.
	    	if(dataA.actor!=null && dataA.actor instanceof NeActorPlus ) 
	    		if( ((NeActorPlus) dataA.actor).properties.contains(NeProperty.IgnoreMonsterWalls))
	    		{ 
	    			contact.setEnabled(false); return true;
	    		}
	    } 
	    
	    if(dataA.type==NeElementType.RunningAnimal)
	    {
	    	if(dataB.type==NeElementType.Monster || 
	    			dataB.type==NeElementType.MonsterLegs ||
	    			dataB.type==NeElementType.MonsterTop )
	    	{
	    		contact.setEnabled(false);
	    		return true;
	    	}
	    	else if(dataB.type==NeElementType.MonsterBarrier)
	    	{
	    		// A running animal touching a barrier runs the barrier's onmouseover script. With
	    		// no script it falls through to later rules.
	    		NeWall wall = (NeWall) dataB.actor;	    		
	    		if(wall.onmouseover!=null)
	    		{
	    			execute(dataA.actor,wall.onmouseover);	
	    			return true;
	    		}
	    		
	    	}
	    }
	    

	    
	    if(dataA.type==NeElementType.MonsterProjectileTransparent)
	    {
	    	contact.setEnabled(false);
	    	return true;
	    }
	    else if(dataA.type==NeElementType.MonsterProjectile)
	    {	   			
	    	// Two opposing projectiles cancel out: both are queued for removal and marked spent.
	    	if(dataB.type==NeElementType.CharacterProjectile)
	    	{	 		    		
	    		addToDo("removeProjectileFast",(MaImage) dataA.actor);
	    		addToDo("removeProjectileFast",(MaImage) dataB.actor);
	    		((NeProjectile)dataA.actor).force=-1;
	    		((NeProjectile)dataB.actor).force=-1;
	    		contact.setEnabled(false);	    			    		
	   	    }
	    	if(dataB.type==NeElementType.Monster || 
	    			dataB.type==NeElementType.MonsterLegs ||
	    			dataB.type==NeElementType.MonsterTop || 
	    			dataB.type==NeElementType.MonsterProjectile || 
	    			dataB.type==NeElementType.Collectable ||
	    			dataB.type==NeElementType.OneWayWall ||
	    			dataB.type==NeElementType.Coin ||
	    			dataB.type==NeElementType.ActionItem ||
	    			dataB.type==NeElementType.WallAutomove	    	)
	    	{
	    		contact.setEnabled(false);
	    		return true;
			} 
	    	else
	    	{
	    		addToDo("removeProjectileFast",(MaImage) dataA.actor);
	    		return true;
	    	}
	    }
	    else if(dataA.type==NeElementType.CharacterProjectile )
	    {
	    	if(dataB.type==NeElementType.Coin || dataB.type==NeElementType.Collectable)
	    	{
	    		NeActor nactor = (NeActor) dataB.actor;
	    		// Returning false lets the swapped call handle a dynamic coin or collectable.
	    		if(nactor.nucleus !=null && nactor.nucleus.isDynamic()) return false;
	    		contact.setEnabled(false); 
		   		return true;
	    	}
	        
	    	else if(dataB.type==NeElementType.MonsterProjectile )
	    	{	    		
	    		addToDo("removeProjectileFast",(MaImage) dataA.actor);
	    		addToDo("removeProjectileFast",(MaImage) dataB.actor);
	    		((NeProjectile)dataA.actor).force=-1;
	    		((NeProjectile)dataB.actor).force=-1;	    		
	    		contact.setEnabled(false);	    		
	    	}
	    	else if(dataB.type==NeElementType.Character || 
	    			dataB.type==NeElementType.CharacterLegs ||
	    			dataB.type==NeElementType.CharacterTop || 
	    			dataB.type==NeElementType.OneWayWall ||
	    			dataB.type==NeElementType.CharacterProjectile  )
		   	{
		   		contact.setEnabled(false);
		   		return true;
		   	}	  
	    	else if(dataB.type==NeElementType.MonsterBarrier || 
	    			dataB.type==NeElementType.Arrow ||
	    			dataB.type==NeElementType.ArrowDouble  )
	    	{
	    		contact.setEnabled(false);
	    		return true;
	    	} 
	    	else if( dataB.type==NeElementType.Monster || 
	    			 dataB.type==NeElementType.MonsterLegs ||
	    			 dataB.type==NeElementType.MonsterTop
	    			)
	    	{
	    		// A force of -1 marks a spent projectile. This stops one projectile from damaging
	    		// again through further contacts before its queued removal runs.
	    		if(((NeProjectile)dataA.actor).force>-1)
	    		{	    		
	    			NeMonster mobj = (NeMonster) dataB.actor;
	    			// resistant monsters just remove the projectile
	    			if(mobj.properties.contains(NeProperty.HitResistant))
	    			{
	    				addToDo("removeProjectileFast",(MaImage) dataA.actor);
	    				return true;
	    			}	    		 
	    			// dataA.value indexes elements.characters to find the projectile's owner;
	    			// dataB.value is passed on to attacked().
	    			monsterAttacked(mobj, ((NeProjectile) dataA.actor).force,dataB.value,   elements.characters.get(dataA.value)  );
		    		addToDo("removeProjectile",(MaImage) dataA.actor);
		    		((NeProjectile)dataA.actor).force=-1;
	    		}	
	    		return true;
	    	}
	    	else if(dataB.type==NeElementType.Object )
	    	{
	    		if( ((NeObject) dataB.actor).properties.contains(NeProperty.Transparent))
	    		{
	    			contact.setEnabled(false);
	    			return true;
	    		}
	    		((NeObject) dataB.actor).hitBy((NeProjectile) dataA.actor);
	    		if( ((NeObject) dataB.actor).properties.contains(NeProperty.SemiTransparent))
	    		{
	    			contact.setEnabled(false);
	    			return true;
	    		}
	    		addToDo("removeProjectile",(MaImage) dataA.actor);
	    		((NeProjectile)dataA.actor).force=-1;
	    		return true;
	    	}
	    	else if(dataB.type==NeElementType.Block )
	    	{	    		
	    		NeBlock nblock = ((NeBlock) dataB.actor);
	    		if( nblock.blocktype==NeBlockType.Hitable || 
	    			nblock.blocktype==NeBlockType.HitableTransparent ||
	    			nblock.blocktype==NeBlockType.JumpOnHitable ||
	    			nblock.blocktype==NeBlockType.DownHeadHitable )
	    		{
	    			blockPrick(nblock); 
	    			
	    			addToDo("removeProjectile",(MaImage) dataA.actor);
	    			((NeProjectile)dataA.actor).force=-1;
	    			
	    			return true;
	    		}
	    		else if(nblock.blocktype==NeBlockType.TouchableTransparentTimerLong ||
	    				nblock.blocktype==NeBlockType.TouchableTransparentTimerMedium || 
	    				nblock.blocktype==NeBlockType.TouchableTransparentTimerShort ||
	    				nblock.blocktype==NeBlockType.Touchable)
	    		{
	    			contact.setEnabled(false);
	    			return true;
	    			
	    		}
	    		else 
	    		{
	    			addToDo("removeProjectileFast",(MaImage) dataA.actor);
	    			return true;
	    		}
	    	}
	    	else if(dataB.isWallForProjectile())
	    	{
	    		addToDo("removeProjectileSlow",(MaImage) dataA.actor);
	    		return true;
	    	}
	    	else 
	    	{
	    		addToDo("removeProjectileFast",(MaImage) dataA.actor);
	    		return true;
	    	}
	    	
	    }			  
		return false;
	}
	

	/**
	 * Health works as a sentinel after attacked(). -1000 means bubbled and -2.1474836E9f means the
	 * monster is removed. Both are exact float comparisons, so these values must be set exactly.
	 * True is returned even when neither sentinel matches.
	 */
	public boolean monsterAttacked(NeMonster mobj, float force, int dataValue, NeCharacter dataParent)
	{
		if(mobj.attacked(force, dataValue))
		{
			elements.stats.monsterkilled = true;
			
			if(mobj.health==-1000f) // bubbled
			{
				playSound(NeSoundType.BubbleCreate,mobj.getName());
				elements.stats.bubbles++;
				addToDo("addBubble",mobj);			
				addToDo("collectMonsterStars", dataParent);
			}
			else if(mobj.health==-2.1474836E9f) // to be removed
			{								
				elements.stats.kills++;
				playSound(NeSoundType.BubblePop,mobj.getName());
				addToDo("removeMonster",mobj);
				addToDo("collectMonsterStars", dataParent);						
			}
			return true;
		}
		return false;
	}
	
	
}
