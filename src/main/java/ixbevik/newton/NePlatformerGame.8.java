package ixbevik.newton;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import ixbevik.lib.MaImage;
import ixbevik.lib.simple.Msi;
import ixbevik.libese.Mel;

/**
 * Routes Box2D contact begin and end events to counters, sounds and scripted actions for
 * characters and monsters, and builds the leaf animation.
 */
public abstract class NePlatformerGame extends Msi implements NeIActorReaction {
	
	/**
	 * Counters raised here are lowered in characterContactEnds under the same conditions. Any
	 * condition changed on one side must change on the other, or the counters drift and never
	 * return to zero.
	 */
	public void characterContactBegins(NeElementData thisis, Fixture fix, NeElementData ghost)
	{
		
		// The Object branch does not return, so object contacts also go on to the wall-sensor
		// counting below.
		if( ghost.type == NeElementType.Object )
		{
			if(  thisis.actor instanceof NeCharacter && ((NeCharacter)thisis.actor).idata != null )
			{
				NeObject object = (NeObject)ghost.actor;
				object.comeInContact( (NeCharacter)thisis.actor);
			}
		}
		else if(ghost.type == NeElementType.ActionBarrier )
		{
			if( ghost.actor instanceof NeWall ) 
			{
				NeWall wall = (NeWall) ghost.actor;
				if( wall.onmouseover != null )
				{
					execute( wall, wall.onmouseover);
				}
			}
			else if(  ghost.actor instanceof NeObject ) 
			{
				NeObject object = (NeObject) ghost.actor;
				if( object.variables.containsKey("ontouch") )
					execute( object, object.variables.get("ontouch"));
			}
			// Action barriers return here so they never reach the wall-sensor counters.
			return;
		}
		else if(ghost.type == NeElementType.Water)
		{
			if( thisis.actor instanceof NeActor )
			{
				NeActor actor = (NeActor)thisis.actor;
				if( actor.idata == null ) return;
				if( actor.nucleus instanceof NeNucleusWheeled )
				{
					NeNucleusWheeled wheels = (NeNucleusWheeled)actor.nucleus;
					// A wheeled actor counts water only through its left1 fixture, so one body
					// entering counts once rather than once per fixture.
					if( fix == wheels.left1 )
					{
						actor.idata.inWater++;
						actor.actionSwims();
						
						playSound(NeSoundType.WaterStart, actor);
					}
				}
				else
				{
					actor.idata.inWater++;
					actor.actionSwims();
					
					playSound(NeSoundType.WaterStart, actor);
				}
			}
			return;
		}
		
		//quicksand
		else if(ghost.type == NeElementType.QuickSand)
		{
			if( thisis.actor instanceof NeActor )
			{
				NeActor actor = (NeActor)thisis.actor;
				if( actor.idata == null ) return;
				if( actor.nucleus instanceof NeNucleusWheeled )
				{
					NeNucleusWheeled wheels = (NeNucleusWheeled)actor.nucleus;
					if( fix == wheels.left1 )
					{
						actor.idata.inQuickSand++;
						actor.actionSwims();
						playSound(NeSoundType.SandStart, actor);
					}
				}
				else
				{
					actor.idata.inQuickSand++;
					actor.actionSwims();
					
					playSound(NeSoundType.SandStart, actor);
				}
			}
			return;
		}
		
		if( thisis.actor instanceof NeActor )
		{
			NeActor actor = (NeActor)thisis.actor;
			if( actor.nucleus instanceof NeNucleusWheeled )
			{
				NeNucleusWheeled wheels = (NeNucleusWheeled)actor.nucleus;
				// The else-if means a fixture that is left1 is never also counted as right1. Walls
				// whose value is -1 are left out of slide counting.
				if( fix == wheels.left1 && ghost.type.isSlideWall() && ghost.value != -1 )
					wheels.leftTouching1++;
				else if( fix == wheels.right1 && ghost.type.isSlideWall() && ghost.value != -1 )
					wheels.rightTouching1++;
					
				if( fix == wheels.left2 && ghost.type.isSlideWall() && ghost.value != -1 )
					wheels.leftTouching2++;
				else if( fix == wheels.right2 && ghost.type.isSlideWall() && ghost.value != -1 )
					wheels.rightTouching2++;
					
				if( fix == wheels.left3 && ghost.type.isWallForLegsAndAutomove() )
					wheels.leftTouching3++;
				else if( fix == wheels.right3 && ghost.type.isWallForLegsAndAutomove() )
					wheels.rightTouching3++;
					
				// A side counts as touching only while both sensor 1 and sensor 2 on that side are
				// in contact.
				if( wheels.leftTouching1 > 0 && wheels.leftTouching2 > 0 )
				{
					// The sound plays only on the change from not touching to touching, not on
					// every extra contact.
					if( wheels.leftTouching == false )
						playSound( NeSoundType.CharacterHitsWall, actor);
					wheels.leftTouching = true;
					
				}else wheels.leftTouching = false;
				
				if( wheels.rightTouching1 > 0 && wheels.rightTouching2 > 0 )
				{
					if( wheels.rightTouching == false )
						playSound( NeSoundType.CharacterHitsWall, actor);
					wheels.rightTouching = true;
				}	else wheels.rightTouching = false;
			}
			if( ghost.type == NeElementType.PlaceHidden )
			{
				NePlace place = (NePlace)ghost.actor;
				// The size check guards the get(0) below. The sound plays only if the first
				// element's alpha is exactly 1 at this point.
				if( place.elements.size != 0 )
				{
					place.hideElements();
					
					if( place.elements.get(0).getColor().a == 1 )
						playSound(NeSoundType.ShowHiddenPassage, place);
				}
			}
		}
	}
	
	public void characterContactEnds(NeElementData thisis, Fixture fix, NeElementData ghost)
	{
		if(ghost.type == NeElementType.ActionBarrier )
		{
			if( ghost.actor instanceof NeWall ) 
			{
				NeWall wall = (NeWall) ghost.actor;
				if( wall.onmouseout != null )
				{
					execute( wall, wall.onmouseout);
				}
			}
			return;
		}
		else if(ghost.type == NeElementType.Water)
		{
			if( thisis.actor instanceof NeActor )
			{
				NeActor actor = (NeActor)thisis.actor;
				if( actor.idata == null ) return;
				if( actor.nucleus instanceof NeNucleusWheeled )
				{
					NeNucleusWheeled wheels = (NeNucleusWheeled)actor.nucleus;
					if( fix == wheels.left1 )
					{
						actor.idata.inWater--;
						actor.actionSwims();
					}
				}
				else
				{
					actor.idata.inWater--;
					actor.actionSwims();
				}
				// When the last water contact ends, a small jump is queued.
				if( actor.idata.inWater <= 0 )
					addToDo("character:smalljump", actor);
			}
			return;
		}
		//quicksand
		else if(ghost.type == NeElementType.QuickSand)
		{
			if( thisis.actor instanceof NeActor )
			{
				NeActor actor = (NeActor)thisis.actor;
				if( actor.idata != null )
				{
					if( actor.nucleus instanceof NeNucleusWheeled )
					{
						NeNucleusWheeled wheels = (NeNucleusWheeled)actor.nucleus;
						if( fix == wheels.left1 )
						{
							actor.idata.inQuickSand--;
							actor.actionSwims();
						}
					}
					else
					{
						actor.idata.inQuickSand--;
						actor.actionSwims();
					}
					if( actor.idata.inQuickSand <= 0 )
						addToDo("character:smalljump", actor);
				}
			}
			return;
		}
		
		if( thisis.actor instanceof NeActor )
		{
			NeActor actor = (NeActor)thisis.actor;
			if( actor.nucleus instanceof NeNucleusWheeled )
			{
				NeNucleusWheeled wheels = (NeNucleusWheeled)actor.nucleus;	
				
				if( fix == wheels.left1 && ghost.type.isSlideWall() && ghost.value != -1 )
					wheels.leftTouching1--;
				else if( fix == wheels.right1 && ghost.type.isSlideWall() && ghost.value != -1 )
					wheels.rightTouching1--;
				if( fix == wheels.left2 && ghost.type.isSlideWall() && ghost.value != -1 )
					wheels.leftTouching2--;
				else if( fix == wheels.right2 && ghost.type.isSlideWall() && ghost.value != -1 )
					wheels.rightTouching2--;
				if( fix == wheels.left3 && ghost.type.isWallForLegsAndAutomove() )
					wheels.leftTouching3--;
				else if( fix == wheels.right3 && ghost.type.isWallForLegsAndAutomove() )
					wheels.rightTouching3--;
					
				if( wheels.leftTouching1 > 0 && wheels.leftTouching2 > 0 )
					wheels.leftTouching = true;
				else wheels.leftTouching = false;
				
				if( wheels.rightTouching1 > 0 && wheels.rightTouching2 > 0 )
					wheels.rightTouching = true;
				else wheels.rightTouching = false;
			}
			if( ghost.type == NeElementType.PlaceHidden )
			{
				NePlace place = (NePlace)ghost.actor;
				if( place.elements.size != 0 )
				{
					place.showElements();
				}
			}
		}
	}
	
	public void monsterContactBegins(NeElementData thisis, Fixture fix, NeElementData ghost)
	{
		if( thisis.actor instanceof NeActor )
		{
			NeActor actor = (NeActor)thisis.actor;
			if( actor.nucleus instanceof NeNucleusWheeled )
			{
				NeNucleusWheeled wheels = (NeNucleusWheeled)actor.nucleus;
				if( fix == wheels.left1 && ghost.isWallForMonster() )
					wheels.leftTouching1++;
				else if( fix == wheels.right1 && ghost.isWallForMonster() )
					wheels.rightTouching1++;
					
				if( fix == wheels.left2 && ghost.type.isWallForMonster() )
					wheels.leftTouching2++;
				else if( fix == wheels.right2 && ghost.isWallForMonster() )
					wheels.rightTouching2++;
					
				if( wheels.leftTouching1 > 0 && wheels.leftTouching2 > 0 )
				{
					wheels.leftTouching = true;
					
				}else wheels.leftTouching = false;
				
				if( wheels.rightTouching1 > 0 && wheels.rightTouching2 > 0 )
				{
					wheels.rightTouching = true;
				}	else wheels.rightTouching = false;
			}
			
		}
	}
	
	public void monsterContactEnds(NeElementData thisis, Fixture fix, NeElementData ghost)
	{
		if( thisis.actor instanceof NeActor )
		{
			NeActor actor = (NeActor)thisis.actor;
			if( actor.nucleus instanceof NeNucleusWheeled )
			{
				NeNucleusWheeled wheels = (NeNucleusWheeled)actor.nucleus;	
				
				if( fix == wheels.left1 && ghost.isWallForMonster() )
					wheels.leftTouching1--;
				else if( fix == wheels.right1 && ghost.isWallForMonster() )
					wheels.rightTouching1--;
				if( fix == wheels.left2 && ghost.isWallForMonster() )
					wheels.leftTouching2--;
				else if( fix == wheels.right2 && ghost.isWallForMonster() )
					wheels.rightTouching2--;
					
				if( wheels.leftTouching1 > 0 && wheels.leftTouching2 > 0 )
					wheels.leftTouching = true;
				else wheels.leftTouching = false;
				
				if( wheels.rightTouching1 > 0 && wheels.rightTouching2 > 0 )
					wheels.rightTouching = true;
				else wheels.rightTouching = false;
			}
		}
	}
	
	@Override
	public void newtonContactEnd(Contact contact)
	{
		Fixture a = contact.getFixtureA();
		Fixture b = contact.getFixtureB();
		
		if( a == null || b == null ) return;
				
		Body bodyA = contact.getFixtureA().getBody();
		Body bodyB = contact.getFixtureB().getBody();
		
		if( bodyA == null || bodyB == null ) return;
		
		NeElementData userA = (NeElementData)bodyA.getUserData();
		NeElementData userB = (NeElementData)bodyB.getUserData();
		
		if( userA == null || userB == null ) return;
		
		// Transparent contacts return before any counter is decremented.
		if( userA.type == NeElementType.Transparent || userB.type == NeElementType.Transparent )
		{
			contact.setEnabled( false );
			return;
		}
		
		//CHARACTER REACTION
		if( userA.type == NeElementType.Character )
			characterContactEnds( userA, a, userB);
		else if( userB.type == NeElementType.Character )
			characterContactEnds( userB, b, userA);
		
		if( userA.type == NeElementType.Monster )
			monsterContactEnds( userA, a, userB);
		else if( userB.type == NeElementType.Monster )
			monsterContactEnds( userB, b, userA);
		
	}
	
	//COLLISION FILTER
	public void characterCollision(Contact contact, NeElementData thisis, NeElementData ghost, Fixture fix, Fixture fix2, Manifold manifold)
	{
		if( ghost.type == NeElementType.Character || ghost.type == NeElementType.CharacterLegs )
		{
			contact.setEnabled(false);
		}
		else if( ghost.type == NeElementType.ActionItem )
		{
			if( ghost.actor instanceof NeWall ) 
			{
				NeWall wall = (NeWall) ghost.actor;
				if( wall.onmouseover != null )
				{
					execute( wall, wall.onmouseover);
				}
			}
			else if(  ghost.actor instanceof NeObject ) 
			{
				NeObject object = (NeObject) ghost.actor;
				if( object.variables.containsKey("ontouch") )
					execute( object, object.variables.get("ontouch"));
			}
			contact.setEnabled( false );
		}		
		else if( ghost.type == NeElementType.CharacterLegs && thisis.value == ghost.value )
		{
			contact.setEnabled(false);
		}
		else if( ghost.type == NeElementType.CharacterProjectile && thisis.value != ghost.value )
		{
			contact.setEnabled(true);
			addToDo("removeProjectileFast", (MaImage)ghost.actor );
			
			// The projectile's velocity is added five times over to the character's own. For
			// example, a projectile moving at (2, 0) hitting a character at (1, 3) leaves it at
			// (11, 3).
			NeCharacter enemy = (NeCharacter) thisis.actor;//Character
			NeActor projectile = (NeActor) ghost.actor;//Projectile
			
			if( enemy.nucleus != null && projectile.nucleus != null )
			{
				enemy.nucleus.body.setLinearVelocity( enemy.nucleus.body.getLinearVelocity().x + projectile.nucleus.body.getLinearVelocity().x*5 , enemy.nucleus.body.getLinearVelocity().y + projectile.nucleus.body.getLinearVelocity().y*5  );
			}
		}
		
		//One-Way walls
		else if( ghost.type == NeElementType.OneWayWall 
		|| ghost.type == NeElementType.CharacterProjectile
		|| ghost.type == NeElementType.TransparentToCharacter
		|| ghost.type == NeElementType.TransparentToCharacterAndMonsters)
		{
			contact.setEnabled(false);
		}
		else if( ghost.type == NeElementType.BlockLegs )
		{
			characterCollisionHeadBlock( contact, thisis, ghost);
			return;
		}
		else if( ghost.type == NeElementType.Block )
		{
			characterCollisionBlock( (NeCharacter)thisis.actor, contact, thisis, ghost );
		}
		
		//If monsters barriers
		else if( ghost.type == NeElementType.MonsterBarrier
		|| ghost.type == NeElementType.Arrow
		|| ghost.type == NeElementType.ArrowDouble )
		{
			contact.setEnabled(false);
		}
		else
		{
			characterCommonCollision( (NeCharacter)thisis.actor, contact, thisis, ghost, fix, fix2, manifold );
		}
	}
	
	public void characterCollisionBlock(NeCharacter character, Contact contact, NeElementData thisis, NeElementData ghost)
	{
		NeBlock block = (NeBlock) ghost.actor;
		
		// An attacking character hits only blocks that are not already pricked.
		if( block.pricked == 0 && 
			character != null &&
			character.idata != null &&
			character.idata.attacking > 0 &&
			
			( block.blocktype == NeBlockType.DownHeadHitable ||	block.blocktype == NeBlockType.Hitable || block.blocktype == NeBlockType.HitableTransparent ) )
		{
			Msi.addToDo("character:attack", character);

			blockPrick( block );
		}
		
		if( block.blocktype == NeBlockType.Touchable ||
			block.blocktype == NeBlockType.TouchableTransparent ||
			block.blocktype == NeBlockType.TouchableTransparentTimerShort ||
			block.blocktype == NeBlockType.TouchableTransparentTimerMedium ||
			block.blocktype == NeBlockType.TouchableTransparentTimerLong )
		{
			blockPrick( block );
		}
		
		if( block.blocktype.isTransparent() )
		{
			contact.setEnabled( false );
		}	
	}
	
	public void characterCollisionHeadBlock(Contact contact, NeElementData thisis, NeElementData ghost)
	{
		NeBlock block = (NeBlock) ghost.actor;
		if( block.blocktype == NeBlockType.DownHead
		||  block.blocktype == NeBlockType.DownHeadHitable )
		{
			contact.setEnabled( false );
			// The contact is always disabled so the character passes through. The block is pricked
			// only when upward speed is at least 0.5.
			if( ((NeCharacter)thisis.actor).nucleus.body.getLinearVelocity().y < 0.5f ) return;
			
			blockPrick( block );
		}
	}
	
	public void blockPrick( NeBlock block )
	{
		// pricked works as a cooldown. While it is above zero, repeated contacts queue no further
		// prick tasks.
		if( block.pricked > 0 ) return;
		
		addToDo("block:prick", block );
		block.pricked = 30;
	}
	
	public void initAnim( NeActorPlus actor )
	{
		String name = actor.variables.getString("anim:name", "");
		if( name.equals("leaf") )
		{
			int density = actor.variables.getInt("anim:count", 0);
			int width = actor.variables.getInt("anim:wi", 0);
			int height = actor.variables.getInt("anim:he", 0);
			// At least one leaf is always made, even with density 0. For example, density 3 on a
			// 250x120 actor gives (int)(2.5 + 1.2) = 3, so 3 * 3 + 1 = 10 leaves.
			int counter = density * (int) ( (actor.getWidth()/100f) + (actor.getHeight()/100f) ) + 1;
			Vector2 vec = new Vector2();
			
			
			for( int i=0; i<counter; i++ )
			{
				// Each leaf starts on the actor's bottom edge in local coordinates, converted to
				// the parent's.
				vec.set( Mel.rand( 0, (int)  actor.getWidth() ) , 0 );
				actor.localToParentCoordinates(vec);
				
				MaImage leaf = (MaImage) addImage( new MaImage(), "leaf"+Mel.rand(1,4), vec.x, vec.y, 0, width, height );
				leaf.setRotation( Mel.rand( 0, 360 ) );
				
				
				int timer = Mel.rand( 100, 200 );
				
				// With counter 10, leaves 6 to 9 form the back layer. They are half size, faster,
				// and inserted at index 0 so they draw behind the rest.
				if( i > counter/2  )
				{
					timer = Mel.rand( 50, 100 );
					leaf.setScaleX(0.5f);
					leaf.setScaleY(0.5f);
					grLevel.addActorAt(0, leaf);
				}
				else grLevel.addActor( leaf);
				
				// The target is a random point on the top edge. Each cycle moves the leaf there
				// and then snaps it back to its start.
				vec.set( Mel.rand( 0, (int)  actor.getWidth() ),	
				(int) actor.getHeight() );
				actor.localToParentCoordinates(vec);
				
				leaf.addAction( 
					Actions.forever
					(
						Actions.sequence(
							Actions.moveTo( vec.x, vec.y, timer),
							Actions.moveTo( leaf.getX(), leaf.getY(), 0 )
						)
					)
				);
				// Advancing each leaf by a random time staggers the leaves so they do not move in
				// step.
				leaf.act( Mel.rand( 0, timer-1 ) );
			}
			
		}
	}
}
