/*
 * A block actor that holds other actors, releases some of them each time putout is called, then
 * either finishes with an animation when empty or breaks into flying pieces. create must run
 * first: it builds the kinematic physics body, any legs body, and the strings that isEmptied and
 * putout read, which are null until then. putin hides stored objects, putoutone pops one back into
 * the level with physics and optional timed removal, and isEmptied switches the block to its empty
 * state and tears down bodies.
 */
package ixbevik.newton;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;

public class NeBlock extends NeActorPlus 
{
	
	NeBlockType blocktype;
	NeNucleus legs;
	String empty;
	NeBlockOutType outtype;
	/**
	 * Number of actors released per putout call.
	 */
	int toRemove=1;

	public Array<NeActor> inside=new Array<NeActor>();
	
	String animOneOut;
	public String animAllOut; // "destruct"
	
	public TextureAtlas.AtlasRegion region2=null;
	
	/**
	 * Counts down by one per act call and stops at zero.
	 */
	int pricked;
	/**
	 * When above zero, released actors stay hidden and their nucleus is enabled only after a
	 * delay.
	 */
	int delayed=0;
	
	/**
	 * When true, released non-coin actors keep their own position instead of being placed above
	 * the block.
	 */
	boolean keepposition=false;
	
	float distance=-1f;
	
	public void act(float delta)
	{
		super.act(delta);
		
		if(pricked>0) pricked--;
	}
	
	public boolean isDestructable()
	{
		// Only the exact value "destruct" counts here, while putout treats any value starting with
		// "destruct", such as "destructandnotify", as destructive.
		return animAllOut.equals("destruct");
	}
	
	public void putin(NeActor inactor, boolean shouldStay)
	{
		this.inside.add(inactor);
		// When the actor isn't meant to stay put, it is centred horizontally on the block and its
		// nucleus is moved to match.
		if(!shouldStay){
			inactor.setX(getX()+((getWidth()-inactor.getWidth())/2));
			if(inactor instanceof NeActor) ((NeActor)inactor).updateNucleus();
		}
		
		// objects stored inside the block are hidden until put out
		if(inactor instanceof NeObject){
			for(MaImage img : ((NeObject)inactor).images) img.setVisible(false);
		}
	}
	
	/**
	 * Has side effects and is called twice by putout, so the empty-state steps can run more than
	 * once.
	 */
	public boolean isEmptied(NePlatformerGame game)
	{
		if(inside.size==0){
			// A delta of 100 lets running actions with shorter durations, such as the 10 and 5
			// bounce steps, reach their end state before clearActions drops them.
			this.act(100f);
			clearActions();
			if(!empty.equals("")) region = game.getRegion(empty);
			if(this.properties.contains(NeProperty.DisableWhenEmptied) && nucleus!=null){
				if(nucleus.body != null) {
					nucleus.body.setActive(false);
					MaPhys.destroyBody(nucleus.body);
				}
			}
			if(legs!=null) {
				Logg.list("removing legs");
				if(legs.body != null)
				{ 
					Logg.list("yep");
					legs.body.setActive(false);
					MaPhys.destroyBody(legs.body);
				}
				legs.body=null;
				legs=null;
				Logg.list("isnull");
			}
			return true;
		}
		else return false;
	}
	
	public void animate(String anim)
	{
		// The move and scale sequences run side by side and use the position captured when animate
		// is called; unknown names do nothing.
		if(anim.equals("bounce")){
			addSequence(
					Actions.moveTo(getX(), getY()+30,10f),
					Actions.moveTo(getX(), getY(),5f)
			);
			
			addSequence(
					Actions.scaleTo(1.2f,1.2f,10f),
					Actions.scaleTo(1f,1f,5f)
			);	
		}
		else if(anim.equals("explode")) NeCommonAnimations.explode(this);
		else if(anim.equals("explodelarge")) NeCommonAnimations.explodelarge(this);
		else if(anim.equals("halfexplode")) NeCommonAnimations.halfexplode(this);
		else if(anim.equals("bounceswap")){
			addSequence(
					Actions.moveTo(getX(), getY()+30,10f),
					Actions.moveTo(getX(), getY(),5f)
			);
			
			addSequence(
					Actions.scaleTo(1.2f,1.2f,10f),
					MaActions.swapRegion(region2),
					Actions.scaleTo(1f,1f,5f)
			);	
		}
	}
	
	public NeActor putoutone(NePlatformerGame game, int del)
	{
		// Pops the most recently stored actor, so release order is the reverse of insertion;
		// inside must not be empty.
		NeActor act = this.inside.pop();
		act.setVisible(true);
			
		game.grLevel.removeActor(act);
		act.followPhysics=true;
		
		boolean isCoin=(act instanceof NeCoin);
		if(isCoin){
			NeCoin coin = (NeCoin)act;
			coin.rotator.setVisible(false);
			// Coins with a saved original position are restored centred on the block instead of
			// being launched.
			if(coin.originalPosition != null){
				coin.restorePosition(
						getX()+(getWidth()-coin.getWidth())/2,
						getY()+(getHeight()-coin.getHeight())/2
						);
			}
			else {
				{
					if(delayed > 0){
						act.addDelayed(del, NeActions.enableNucleus(act.nucleus));
						act.setVisible(false);	
						act.addSequence(Actions.visible(false),
								Actions.delay(del),
								Actions.visible(true)
								);
					}
					else act.nucleus.body.setActive(true);
					act.nucleus.body.applyForceToCenter(0, 100, true);
					// While the first character is in flight, released items fall at a fifth of
					// normal gravity.
					if(game.elements.characters.get(0).idata.inFlight>0) act.nucleus.body.setGravityScale(.2f);
					act.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
				}
			}
		}
		else {
			if(!keepposition) {
				act.setY(this.getCenterY()+10);
				act.setX(getX()+(this.getWidth()-act.getWidth())/2f);
			}
			// Actors without a nucleus return here, so the later steps, including adding the actor
			// to grLevel, don't run for them.
			if(act.nucleus==null) return act;
			act.nucleus.followActor=0f;
			act.followPhysics=false;
			act.updateNucleus();
			act.nucleus.followActor=1f; 
			act.followPhysics=true;
			if(act.nucleus==null || act.nucleus.body==null) return act;
			if(delayed > 0){
				act.addDelayed(del, NeActions.enableNucleus(act.nucleus));
				act.setVisible(false);	
				act.addSequence(Actions.visible(false),
						Actions.delay(del),
						Actions.visible(true)
						);
			}
			else act.nucleus.body.setActive(true);
			act.nucleus.body.applyForceToCenter(0, 100, true);
			
			{
				act.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
				if(game.elements.characters.get(0).idata.inFlight>0) act.nucleus.body.setGravityScale(.2f);
			}
		}
		
		if(act instanceof NeObject){
			for(MaImage img : ((NeObject)act).images) img.setVisible(true);
		}
		
		game.grLevel.addActor(act);
		if(outtype==NeBlockOutType.RandomlyToCharacter){
			// The sideways push of 5 to 30 points toward the first character: if the character is
			// left of the actor, the force is negative.
			if(game.elements.characters.get(0).getCenterX()<act.getCenterX()) act.nucleus.body.applyForceToCenter(-Mel.randF(5, 30),0,true);
			else act.nucleus.body.applyForceToCenter(Mel.randF(5, 30),0,true);
		}
		// The short timer pulses for 5×(20+20)=200, then 5×(10+10)=100, which is 300 time units in
		// all, before its body and the actor are removed.
		if(blocktype==NeBlockType.TouchableTransparentTimerShort){			
			if(isCoin){
				NeCoin coin = (NeCoin)act;
				coin.rotator.setVisible(false);
			}
			act.addAction(Actions.sequence(
					Actions.repeat(5, Actions.sequence(
							Actions.scaleTo(.6f, .6f, 20f),
							Actions.scaleTo(1.2f, 1.2f, 20f))),
					Actions.repeat(5, Actions.sequence(
							Actions.scaleTo(.2f, .2f, 10f),
							Actions.scaleTo(1.1f, 1.1f, 10f))),					
					NeActions.removeBody(),
					Actions.removeActor()
				));
		}
		else if(blocktype==NeBlockType.TouchableTransparentTimerMedium){
			if(isCoin){
				NeCoin coin = (NeCoin)act;
				coin.rotator.setVisible(false);
			}
			act.addAction(Actions.sequence(
					Actions.repeat(5, Actions.sequence(
							Actions.scaleTo(.6f, .6f, 50f),
							Actions.scaleTo(1.2f, 1.2f, 50f))),
					Actions.repeat(5, Actions.sequence(
							Actions.scaleTo(.2f, .2f, 10f),
							Actions.scaleTo(1.1f, 1.1f, 10f))),					
					NeActions.removeBody(),
					Actions.removeActor()
				));
		}
		else if(blocktype==NeBlockType.TouchableTransparentTimerLong){
			if(isCoin){
				NeCoin coin = (NeCoin)act;
				coin.rotator.setVisible(false);
			}
			act.addAction(Actions.sequence(
					Actions.repeat(5, Actions.sequence(
							Actions.scaleTo(.6f, .6f, 50f),
							Actions.scaleTo(1.2f, 1.2f, 50f))),
					Actions.repeat(5, Actions.sequence(
							Actions.scaleTo(.2f, .2f, 10f),
							Actions.scaleTo(1.1f, 1.1f, 10f))),					
					NeActions.removeBody(),
					Actions.removeActor()
				));
		}
		return act;
	}
	
	public void putout(NePlatformerGame game)
	{
		TextureRegion r = this.region;
		
		// An empty block does nothing more unless it is destructive, in which case it still breaks
		// apart.
		if(this.isEmptied(game) && !animAllOut.startsWith("destruct")) return;

		// Each further actor waits 5 units longer: with delayed=0, the delays are 10, 15, 20 and
		// so on.
		int del=(int) delayed+10;

		int toMove=toRemove;
		NeCoin.sequence=0;
		while(toMove>0 && this.inside.size>0){
			putoutone(game,del);
			toMove--;
			del += 5;
		}
		
		// If the block still holds items after the release, the hit sound and single-item
		// animation play.
		if(!isEmptied(game) && !animAllOut.startsWith("destruct")){
			game.playSound(NeSoundType.BlockHit, this.blocktype);
			animate(animOneOut);
		}
		else {
			if(animAllOut.startsWith("destruct")) {
				game.playSound(NeSoundType.BlockDestruct, this.blocktype);
				if(animAllOut.equals("destructandnotify")) 
					NePlatformerGame.addToDo("destructedblock", this);
				
				// break the block into a 3x3 grid of flying pieces
				MaImage nim;
				float px,py;
				float size=0.33f;
				// Splits the block into a 3×3 grid of pieces: for example, i=4 gives px=0.33·width
				// and py=0.33·height, the centre piece.
				for(int i=0;i<9;i++){
					px=(i%3)*getWidth()*size;
					py=(i/3)*getHeight()*size;
					nim = game.addImage(game.poolOfImages.obtain(), empty, getX()+px, getY()+py, getRotation(), getWidth()*size, getHeight()*size);
					game.grLevel.addActor(nim);					
					// Shifts each target by a third of the block plus a random amount, so the
					// piece at i=0 flies to the left and downward over 25 units while fading and
					// spinning.
					px -= getWidth()*size+Mel.rand(-getWidth()*size,getWidth()*size);
					py -= getHeight()*size+Mel.rand(-getWidth()*size,getWidth()*size);
					nim.addAction(Actions.sequence(Actions.moveTo(getX()+px*2,getY()+py*2,25f),MaActions.returnToPool(game.poolOfImages,nim)));					
					nim.addAction(Actions.alpha(0f,25f));						
					nim.addAction(Actions.rotateBy(Mel.rand(0, 359),25f));
				}	
				if(region2==null) region=r;
					
				
				NeCommonAnimations.hidecollapse(this);
				// The block fades over 15 units before its body is removed.
				addAction(Actions.sequence(Actions.alpha(0f,15f),NeActions.removeBody()));
				
				if(variables.get("particles")!=null){
					((NeParticle)variables.get("particles")).generate(game, this);
					// Clearing the entry means the particles are generated only once, even if
					// putout is called again.
					variables.put("particles", null);
				}
			}
			else{
				game.playSound(NeSoundType.BlockEmpty, this.blocktype);
				animate(animAllOut);
			}
			
			
		}
			
	}
	

	
	public void create(NePlatformerGame game, NeSetBlock bset)
	{
		create(game,bset,1f,1f);
	}
	
	/**
	 * sx and sy scale the collision box relative to the sprite.
	 */
	public void create(NePlatformerGame game, NeSetBlock bset, float sx, float sy)
	{
		blocktype=bset.type;
		empty = bset.empty;
		animOneOut = bset.animationOne;
		animAllOut = bset.animationAll;
		toRemove = bset.toRemove;
		outtype = bset.out;
		delayed = bset.delayed;
		keepposition = bset.keepposition;
		region2=game.getRegion(bset.region2);
		addX(bset.shiftx);
		addY(bset.shifty);
		
		
		NeWorld world = game.elements.world;
		// Centres the wider box on the sprite: with sx=1.2 and width 100, the box is 120 wide and
		// starts 10 left of the block; its height is 85% of sy×height, starting 5% above the
		// bottom.
		nucleus = world.createRectangleNucleus(
				getX()-(sx*getWidth()-getWidth())/2, 
				getY()+getHeight()*0.05f, 
				sx*getWidth(),
				sy*getHeight()*0.85f, 
				getRotation());		
		
		// Kinematic so the body isn't moved by gravity or collisions.
		nucleus.body.setType(BodyDef.BodyType.KinematicBody);
		// Transparent block types tag their body with -1 and the others with 0.
		if(bset.type.isTransparent())
			nucleus.body.setUserData(new NeElementData(NeElementType.Block, -1, this));
		else nucleus.body.setUserData(new NeElementData(NeElementType.Block, 0, this));
		
		followPhysics=false;
				

		if(bset.type==NeBlockType.DownHead || bset.type==NeBlockType.DownHeadHitable){
			// A thin static strip, 90% of the width and 5% of the height, along the bottom edge.
			legs = game.elements.world.createRectangleNucleus(
					getX()+getWidth()*0.1f/2, getY(), 
					getWidth()*0.9f, getHeight()*0.05f, 
					getRotation());
			legs.body.setType(BodyDef.BodyType.StaticBody);
			legs.body.setUserData(new NeElementData(NeElementType.BlockLegs, 0, this));			
		}
		
		if(bset.scalex != 1f || bset.scaley != 1f){
			setScaleX(bset.scalex);
			setScaleY(bset.scaley);
			// Scales about the bottom centre so the block grows upward from its base.
			setOrigin(getWidth()/2,0);
		}
		
		NeCommonAnimations.a(bset.animationStart,this); 			
	}
}
