/*
 * Particle effect emitted from an image. update calls generate whenever the global frame counter
 * is a multiple of freq, and generate creates count images taken from game.poolOfImages at the
 * source. Each image gets scene2d actions chosen by type that fade, shrink, move or rotate it. The
 * final sequence returns the image to the pool and removes it from its parent, so pooled images
 * are reused once their effect ends. New images are inserted into grLevel just before or after the
 * source, according to addBefore, which draws them behind or in front of it.
 */
package ixbevik.newton;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.MaImage;
import ixbevik.lib.simple.Msi;
import ixbevik.libese.Mel;

public class NeParticle
{
	public TextureAtlas.AtlasRegion region;
	public TextureAtlas.AtlasRegion region2;
	public int freq;
	public boolean addBefore = true;
	public NeParticleType type;
	public float sizex;
	public float sizey;
	/**
	 * Number of images created per generate call.
	 */
	public int count = 1;
	public MaImage parent;
	
	public void randomStart(MaImage image)
	{
		image.setX(image.getX()+Mel.rand(-10, 10));
		image.setY(image.getY()+Mel.rand(-10, 10));
	}
	
	public void generate(NePlatformerGame game, MaImage prstImage)
	{
		for(int i = 0; i<count;i++)
		{
			// Spawn point is a quarter of the source width in from its left edge, at its vertical
			// center.
			float px = prstImage.getX()+prstImage.getWidth()/4;
			float py = prstImage.getCenterY();
			
			
			MaImage newImage = Msi.addImage(game.poolOfImages.obtain(), "", region, 
				px, py, 
			0, sizex, sizey);
			
			// When region2 is set, about half the particles use it instead of region.
			if (region2 != null) if (Math.random() > 0.5f) newImage.region = region2;
			
			if (prstImage instanceof NeActor)
			{
				NeActor actor = (NeActor)prstImage;
				// Particles are mirrored only for actors with an animated skeleton that is flipped
				// horizontally.
				if (actor.animated != null) if (actor.animated.skeleton != null)
				{
					if (actor.animated.skeleton.getFlipX()) newImage.fx = true;
				}
			}
			
			
			// One duration drives fade, shrink and move together, so they finish at the same time:
			// 40 by default, 100 for SlowDroppings and 120 for SlowSplash.
			float towait = 40f;
			
			if (type == NeParticleType.SlowDroppings) towait = 100f;
			if (type == NeParticleType.SlowSplash) towait = 120f;
			if (type == NeParticleType.Droppings || type == NeParticleType.SlowDroppings)
			{
				randomStart(newImage);
				newImage.addAction(Actions.alpha(0, towait));
				// The pool return and removal sit in a sequence after the shrink, so the image is
				// recycled only after it has vanished.
				newImage.addAction(Actions.sequence( Actions.scaleTo(0, 0, towait), NeActions.returnToPool(game.poolOfImages), Actions.removeActor()));
			} 
			else if (type == NeParticleType.Splash || type == NeParticleType.SlowSplash)
			{
				randomStart(newImage);
				newImage.addAction(Actions.alpha(0, towait));
				newImage.addAction(Actions.moveBy(Mel.randF(-100, 100), Mel.randF(-100, 100),  towait));
				newImage.addAction(Actions.sequence(Actions.scaleTo(0, 0, towait), NeActions.returnToPool(game.poolOfImages), Actions.removeActor()));
			}
			else if (type == NeParticleType.Explode)
			{
				// Explode offsets twice, by up to 40 here and 10 more in randomStart, for a spread
				// of up to 50 each way.
				newImage.setX(newImage.getX()+Mel.rand(-40, 40));
				newImage.setY(newImage.getY()+Mel.rand(-40, 40));
				randomStart(newImage);
				
				newImage.addAction(Actions.alpha(0, 30));
				newImage.addAction(Actions.scaleTo(0, 0, 30));
				newImage.addAction(Actions.moveBy(Mel.randF(-120, 120), Mel.randF(-120, 120),  30));
				newImage.addAction(Actions.sequence(Actions.rotateBy(Mel.randF(0, 180), 30), NeActions.returnToPool(game.poolOfImages), Actions.removeActor()));
			}
			else if (type == NeParticleType.ExplodeEffect)
			{
				// The horizontal range runs from minus twice the width to plus the width. Example:
				// width 20 gives dx between -40 and 20.
				float dx = Mel.randF(-(prstImage.getWidth()*2), (prstImage.getWidth()));
				float dy = Mel.randF(-(prstImage.getHeight()), (prstImage.getHeight()));
				
				newImage.addAction(Actions.alpha(0, 30));
				newImage.addAction(Actions.scaleTo(0, 0, 30));
				newImage.addAction(Actions.moveBy(dx, dy, 5));
				// The move and rotation take 5 and the delay adds 30, so removal comes after the
				// 30-long fade has finished.
				newImage.addAction(Actions.sequence(Actions.rotateBy(Mel.randF(0, 180), 5), Actions.delay(30), NeActions.returnToPool(game.poolOfImages), Actions.removeActor()));
			}
			else if (type == NeParticleType.SmallExplodeEffect)
			{
				float dx = Mel.randF(-(prstImage.getWidth()*2), (prstImage.getWidth()));
				float dy = Mel.randF(-(prstImage.getHeight()), (prstImage.getHeight()));
				
				newImage.addAction(Actions.alpha(0, 30));
				newImage.addAction(Actions.scaleTo(0, 0, 30));
				// Same ranges as ExplodeEffect, cut to half horizontally and a fifth vertically
				// for a tighter burst.
				newImage.addAction(Actions.moveBy(dx*0.5f, dy*0.2f, 5));
				newImage.addAction(Actions.sequence(Actions.rotateBy(Mel.randF(0, 180), 5), Actions.delay(30), NeActions.returnToPool(game.poolOfImages), Actions.removeActor()));
			}
			else if (type == NeParticleType.DownExplode)
			{
				float dx = Mel.randF(-(prstImage.getWidth()*2), (prstImage.getWidth()));
				// For a positive height both vertical bounds are negative, so the particles fly
				// downward.
				float dy = Mel.randF(-(prstImage.getHeight()), (prstImage.getHeight()*-3));
				
				newImage.addAction(Actions.alpha(0, 30));
				newImage.addAction(Actions.scaleTo(0, 0, 30));
				newImage.addAction(Actions.moveBy(dx*0.5f, dy*0.3f, 5));
				newImage.addAction(Actions.sequence(Actions.rotateBy(Mel.randF(0, 180), 5), Actions.delay(30), NeActions.returnToPool(game.poolOfImages), Actions.removeActor()));
			}
			else if (type == NeParticleType.DownSlowDrop)
			{
				float dx = Mel.randF(-(prstImage.getWidth()*0.5f), (prstImage.getWidth()));
				// Bounds of -4 and -12 heights, scaled by 0.3 below, drop the particle 1.2 to 3.6
				// heights over 80.
				float dy = Mel.randF((prstImage.getHeight()*-4), (prstImage.getHeight()*-12));
				
				newImage.setX(newImage.getX()+dx*0.5f);
				
				newImage.addAction(Actions.alpha(0, 80));
				// Shrinking starts only halfway through, after a delay of 40, so the particle
				// stays full size for the first part of its fall.
				newImage.addAction(Actions.sequence(Actions.delay(40), Actions.scaleTo(0, 0, 40)));
				newImage.addAction(Actions.moveBy(0, dy*0.3f, 80));
				newImage.addAction(Actions.sequence(Actions.delay( 80), NeActions.returnToPool(game.poolOfImages), Actions.removeActor()));
			}
		
			// addActorBefore and addActorAfter need the source as a sibling, so the image is
			// placed only when the source is a direct child of grLevel.
			if (game.grLevel.getChildren().contains(prstImage, false))
			{
				if (addBefore)
					game.grLevel.addActorBefore(prstImage, newImage);
				else
					game.grLevel.addActorAfter(prstImage, newImage);
			}
		}
	}
	
	public void update(NePlatformerGame game, MaImage prstImage)
	{
		// Example: freq 5 emits on frames 0, 5, 10 and so on.
		if (Msi.currentFrame % freq == 0) generate(game, prstImage);
	}
}
