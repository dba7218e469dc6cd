/*
 * Builds random bubble levels on a hex grid held in game.bubbles and estimates how many bubbles a
 * level should require. generateRandomLevel lays rows through loader.newImage, stamps patterns
 * (eyes, cones, UFOs, meteors, triangles), mirrors the result with applySymmetry and then adds
 * stars. The pattern helpers find cells by exact coordinate offsets from a center bubble. They
 * then retype a bubble with game.quickSwap, queue it in game.toRemove for executeToRemove, or
 * create it through attach. All state is static: game and loader must be set first, and the size
 * and count fields written by generateRandomLevel feed the later symmetry and pick calls.
 */
package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Random;

import ixbevik.lib.MaPhys;
import ixbevik.libese.Mel;

public class SBArena
{
	/**
	 * Shared game whose bubbles, toRemove and embodied lists and state object the methods read and
	 * write; must be assigned before any call.
	 */
	static SBGame game;
	/**
	 * Created on first use by generateRandom.
	 */
	static Random random;
	/**
	 * Baseline y: attach refuses cells with a larger y, and grid rows are laid at min minus
	 * multiples of the bubble size; generateRandomLevel overwrites the 1080 default.
	 */
	public static int min = 1080;
	static int level;
	/**
	 * Same-type counter filled by the flood fill in calculateBubbleGroupSize; reset before each
	 * sample.
	 */
	public static int sumSize;
	static float bubblesize = 60;
	/**
	 * Columns per row; applySymmetry derives its mirror lines from half and quarter of this times
	 * bubblesize, e.g. 6 * 60 = 360.
	 */
	static float bubblecount = 12;
	static float bubblehalfcount = bubblecount / 2;
	static float bubblequartercount = bubblehalfcount / 2;
	static int stage;
	/**
	 * Creates bubble actors from a position, size and name config.
	 */
	static SBLevelLoader loader;

	/**
	 * Copied from prefs so the name pickers can substitute ring or question bubbles and apply the
	 * ring override.
	 */
	static boolean pixelLevel;
	static int ringPercentage;

	/**
	 * Inclusive on both ends: (0, 3) yields 0..3. If max < min the range is zero or negative and
	 * Random.nextInt throws IllegalArgumentException, so callers indexing game.bubbles need a
	 * non-empty list.
	 */
	public static int generateRandom( int min, int max )
	{
		if ( random == null )
			random = new Random();

		int range = max - min + 1;

		return random.nextInt( range ) + min;
	}

	/**
	 * Retypes a random bubble and the three cells forming a triangle at smaller y, at (-30,-60),
	 * (30,-60) and (0,-120), to name. An empty name queues those cells for removal instead,
	 * leaving holes, but mines are never queued. Offsets are fixed pixels for a 60 px grid and
	 * must hit positions exactly.
	 */
	public static void putCone( String name )
	{
		SBBubble center = game.bubbles.get( generateRandom( 0, game.bubbles.size - 1 ) );
		if ( !name.equals( "" ) )
		{
			game.quickSwap( center, SBType.getTypeFromName( name ) );
		}
		else
		{
			if ( center.btype != SBType.Mine )
				game.toRemove.add( center );
		}

		findBubbleAndSwap( center, -30, -60, name );
		findBubbleAndSwap( center, 30, -60, name );
		findBubbleAndSwap( center, 0, -120, name );

		executeToRemove();
	}

	/**
	 * Scans in current list order (callers shuffle first) for the first non-mine bubble with a
	 * free lower slot. Unless allowOpen, it also needs a left or right neighbour, and its x must
	 * lie strictly between 60 and 720 so attached cells stay on the board. Returns null when none
	 * qualifies.
	 */
	public static SBBubble findFirstToAttach( boolean allowOpen )
	{

		SBBubble first = null;
		for ( int i = 0; i < game.bubbles.size; i++ )
		{
			SBBubble b = game.bubbles.get( i );

			if ( b.btype != SBType.Mine )
			{

				// Both lower slots taken; find counts mines as occupying too.
				if ( find( b, 30, -60 ) != null && find( b, -30, -60 ) != null )
					continue;
				if ( find( b, -60, 0 ) == null && find( b, 60, 0 ) == null && !allowOpen )
					continue;
				if ( b.getX () <= 60 || b.getX () >= 720 )
					continue;
				first = b;
				break;
			}
		}
		return first;
	}

	/**
	 * Attaches name in one of first's two lower slots, chosen 50/50, and returns the bubble there
	 * (new, retyped, or a blocking mine), or null.
	 */
	public static SBBubble attachFirst( String name, boolean allowOpen )
	{
		SBBubble first = findFirstToAttach( allowOpen );

		if ( first != null )
		{
			if ( generateRandom( 0, 1 ) == 0 )
				return attach( first, 30, -60, name );
			else
				return attach( first, -30, -60, name );
		}

		return null;
	}

	/**
	 * Places a large sprite (UFO or meteor) two rows below a random edge bubble and removes the
	 * six grid cells around that spot so it has room. Returns false when no candidate exists or
	 * the target cell is already occupied, true otherwise.
	 */
	public static boolean attachOutside( String name )
	{
		shuffleBubbles();
		SBBubble center = findFirstToAttach( true );
		if ( center == null )
			return false;

		// Cleared first so only this call's cells are removed; find returns null for empty cells,
		// which executeToRemove skips.
		game.toRemove.clear();
		if ( find( center, 0, -120 ) == null )
		{
			game.toRemove.add( find( center, -60, -120 ) );
			game.toRemove.add( find( center, 60, -120 ) );
			game.toRemove.add( find( center, 30, -180 ) );
			game.toRemove.add( find( center, -30, -180 ) );
			game.toRemove.add( find( center, 30, -60 ) );
			game.toRemove.add( find( center, -30, -60 ) );
			// At the 60 px size the target is 60 px from each queued cell, beyond attach's 30 px
			// snap radius, so the new sprite never lands on a bubble about to be removed.
			attach( center, 0, -120, name );

			executeToRemove();
			Gdx.app.log ( "test", "shouldBeOK");
			return true;
		}

		return false;
	}

	/**
	 * Grows a cone: attachFirst puts name under a random edge bubble, and that new bubble becomes
	 * the tip from which three more cells are attached at smaller y. Nothing happens if no bubble
	 * qualifies.
	 */
	public static void attachCone( String name )
	{
		shuffleBubbles();
		SBBubble center = attachFirst( name, false );

		if ( center != null )
		{
			attach( center, -30, -60, name );
			attach( center, 30, -60, name );
			attach( center, 0, -120, name );
		}
	}

	/**
	 * Retypes a random bubble and its six hex neighbours: the left and two larger-y cells get
	 * inner, the right and two smaller-y cells get outer. Empty names queue cells for removal, so
	 * putEye("", "", "") punches a seven-cell hole.
	 */
	public static void putEye( String centername, String inner, String outer )
	{
		SBBubble center = game.bubbles.get( generateRandom( 0, game.bubbles.size - 1 ) );
		if ( !centername.equals( "" ) )
		{
			game.quickSwap( center, SBType.getTypeFromName( centername ) );
		}
		else
		{
			if ( center.btype != SBType.Mine )
				game.toRemove.add( center );
		}

		findBubbleAndSwap( center, -60, 0, inner );
		findBubbleAndSwap( center, -30, 60, inner );
		findBubbleAndSwap( center, 30, 60, inner );
		findBubbleAndSwap( center, 60, 0, outer );
		findBubbleAndSwap( center, 30, -60, outer );
		findBubbleAndSwap( center, -30, -60, outer );
		executeToRemove();
	}

	/**
	 * Stops each queued bubble's actions and destroys its physics body before dropping the
	 * reference. It then removes the bubble from embodied, the stage and bubbles; removeValue with
	 * false compares by identity. Null entries are skipped, and the queue itself is left filled.
	 */
	public static void executeToRemove()
	{
		if ( game.toRemove.size > 0 )
		{
			for ( SBBubble b : game.toRemove )
			{
				if ( b == null )
					continue;

				b.clearActions();
				MaPhys.destroyBody( b.body );
				game.embodied.removeValue( b, false );
				b.body = null;
				b.remove();
				game.bubbles.removeValue( b, false );
			}
		}
	}

	/**
	 * Fisher-Yates shuffle: slot i swaps with a random slot in [i, size-1], giving every order
	 * equal chance, so findFirstToAttach starts from a random bubble.
	 */
	public static void shuffleBubbles()
	{
		for ( int i = 0; i < game.bubbles.size; i++ )
			game.bubbles.swap( i, generateRandom( i, game.bubbles.size - 1 ) );
	}

	/**
	 * Same layout as putEye, but the center is attached under a random edge bubble and the six
	 * cells are attached around it, so cells may be created where none existed.
	 */
	public static void attachEye( String centername, String inner, String outer )
	{
		shuffleBubbles();
		SBBubble center = attachFirst( centername, false );

		if ( center != null )
		{
			attach( center, -60, 0, inner );
			attach( center, -30, 60, inner );
			attach( center, 30, 60, inner );
			attach( center, 60, 0, outer );
			attach( center, 30, -60, outer );
			attach( center, -30, -60, outer );
		}
	}

	/**
	 * Puts a bubble of type name at center plus (x, y). Off-board targets, with x outside 0..720
	 * or y above min, return null. An existing non-mine bubble exactly there, or any bubble within
	 * half a bubble size, is retyped and returned; a mine in range is returned untouched.
	 * Otherwise a new sprite is created.
	 */
	public static SBBubble attach( SBBubble center, float x, float y, String name )
	{
		if ( center == null )
			return null;

		if ( center.getX () + x < 0 )
			return null;

		if ( center.getX () + x > 720 )
			return null;

		if ( center.getY () + y > min )
			return null;

		for ( int i = 0; i < game.bubbles.size; i++ )
		{
			SBBubble b = game.bubbles.get( i );

			Vector2 v = new Vector2( center.getX () + x, center.getY () + y );
			Vector2 b_v = new Vector2( b.getX (), b.getY () );

			if ( b.btype != SBType.Mine && center.getX () + x == b.getX () && center.getY () + y == b.getY () )
			{
				game.quickSwap( b, SBType.getTypeFromName( name ) );
				return b;
			}
			// Snap radius for near misses; at 60 px it is 30 px, so neighbouring cells 60 px apart
			// never match.
			if ( v.dst( b_v ) < bubblesize * 0.5f )
			{
				if ( b.btype == SBType.Mine )
					return b;
				game.quickSwap( b, SBType.getTypeFromName( name ) );
				return b;
			}
		}

		// Sprite size defaults to the grid size; UFO variants use fixed sizes and meteors a random
		// square side from 50 to 120.
		float sx = bubblesize;
		float sy = bubblesize;

		if ( name.equals( "ufo" ) || name.equals( "ufo1" ) )
		{
			sx = 87;
			sy = 65;
		}
		else if ( name.equals( "ufo2" ) )
		{
			sx = 100;
			sy = 64;
		}
		else if ( name.equals( "ufo3" ) )
		{
			sx = 118;
			sy = 91;
		}
		else if ( name.equals( "ufo4" ) )
		{
			sx = 100;
			sy = 100;
		}
		else if ( name.equals( "meteor" ) )
		{
			sx = generateRandom( 50, 120 );
			sy = sx;
		}

		HashMap<String, String> cfg = new HashMap<String, String>();
		cfg.put( "name", name );
		loader.newImage( center.getX () + x, center.getY () + y, sx, sy, 0, cfg );
		// The last element of game.bubbles is taken as the bubble newImage just created.
		return game.bubbles.get( game.bubbles.size - 1 );
	}

	/**
	 * Exact-position lookup that ignores mines; used as the neighbour step of the flood fill, so
	 * mines never join or bridge a group.
	 */
	public static SBBubble findBubble( SBBubble center, float x, float y )
	{
		for ( int i = 0; i < game.bubbles.size; i++ )
		{
			SBBubble b = game.bubbles.get( i );

			if ( b.btype != SBType.Mine && center.getX () + x == b.getX () && center.getY () + y == b.getY () )
			{
				return b;
			}
		}
		return null;
	}

	/**
	 * Changes only the first non-mine bubble exactly at the offset: an empty name queues it for
	 * removal, otherwise it is retyped. Empty cells stay empty.
	 */
	public static void findBubbleAndSwap( SBBubble center, float x, float y, String name )
	{
		for ( int i = 0; i < game.bubbles.size; i++ )
		{
			SBBubble b = game.bubbles.get( i );

			if ( b.btype != SBType.Mine && center.getX () + x == b.getX () && center.getY () + y == b.getY () )
			{
				if ( name.equals( "" ) )
					game.toRemove.add( b );
				else
					game.quickSwap( b, SBType.getTypeFromName( name ) );
				break;
			}
		}
	}

	/**
	 * Like findBubble but also returns mines, so occupancy checks treat a mine as filling its
	 * cell.
	 */
	public static SBBubble find( SBBubble center, float x, float y )
	{
		for ( int i = 0; i < game.bubbles.size; i++ )
		{
			SBBubble b = game.bubbles.get( i );
			if ( center.getX () + x == b.getX () && center.getY () + y == b.getY () )
			{
				return b;
			}
		}
		return null;
	}

	/**
	 * Row position 1 (y in min-120 exclusive to min-60, the first generated row) feeds fullSize
	 * and the toFinish count; every other row adds or subtracts per type into score. required =
	 * 2*fullSize + score/5, scaled by reqMultiplier, floored at 5, then cut by 10% if the average
	 * group size exceeds 4 and again if it exceeds 6. Example: fullSize 10, score 37 gives 27;
	 * multiplier 1.5 gives 40.
	 */
	public static int calculateNecessaryBubbles( float reqMultiplier )
	{

		//Calculate Level score
		int score = 0;
		int lowest = 0;

		int toFinish = 0;
		int fullSize = 0;
		boolean usedWideLaser = false;

		for ( int i = 0; i < game.bubbles.size; i++ )
		{
			SBBubble b = game.bubbles.get( i );

			// Row index from the baseline at 60 px per row, truncated: y = min - 60 gives 1.
			int position = (int) ( (float) ( min - b.getY() ) / 60f );

			if ( position > lowest )
			{
				lowest = position;
			}

			if ( position == 1 )
			{
				toFinish++;
				if ( b.btype == SBType.Ring )
					fullSize += 4;
				else
				if ( SBHelper.isNotBreakable( b.btype ) )
				{
					// Unbreakable bubbles in that row are taken off both the running
					// game.state.toFinish and the local count.
					game.state.toFinish--;
					toFinish--;
				}
				else
				if ( SBHelper.isColor( b.btype ) )
					fullSize ++;
				else
				if ( SBHelper.isDoubleColor( b.btype ) )
					fullSize += 2;

			}
			else
			{
				if ( b.btype == SBType.Ring )
					score += 4;
				else
				if ( SBHelper.isColor( b.btype ) )
					score ++;
				else
				if ( SBHelper.isDoubleColor( b.btype ) )
					score += 2;
				else
				if ( b.btype == SBType.Rainbow )
					score -= 2;
				else
				if ( SBHelper.isMagnetic( b.btype ) )
					score += 4;
				else
				if ( b.btype == SBType.LaserH )
					score -= 10;
				else
				if ( b.btype == SBType.LaserW )
				{
					// Only the first wide laser costs 25; each further one costs 5.
					if ( !usedWideLaser )
						score -= 25;
					else
						score -= 5;
					usedWideLaser = true;
				}
				else
				if ( b.btype == SBType.Rotator )
					score -= 2;
				else
				if ( SBHelper.isNotBreakable( b.btype ) )
					score ++;
			}

		}

		if ( score < 0 )
			score = 0;
		// toFinish only rises to the local count here, then is clamped to 3..11.
		if ( game.state.toFinish < toFinish )
		{
			game.state.toFinish = toFinish;
		}
		if ( game.state.toFinish < 3 )
		{
			game.state.toFinish = 3;
		}
		if ( game.state.toFinish > 11 )
		{
			game.state.toFinish = 11;
		}

		// score/5 is float division, so 37 contributes 7.4 before the sum is truncated.
		int required = (int) ( 2f * fullSize + score / 5f );

		required = (int) ( required * reqMultiplier );
		if ( required < 5 )
			required = 5;

		// A NaN size (no sample found) fails every comparison, leaving required unchanged.
		float size = calculateAverageGroupSize();

		if ( size > 2f )
			required *= 1f;
		// Compound *= on an int truncates after each step; above 6 both cuts apply, so 40 becomes
		// 36, then 32.
		if ( size > 4f )
			required *= 0.9f;
		if ( size > 6f )
			required *= 0.9f;

		Gdx.app.log( "test", "size:" + size + " required:" + required );

		return required;
	}

	/**
	 * Recursive flood fill over the six hex neighbours: marks source visited and lets
	 * calculateAreBubbleInGroup count matches into sumSize. The start bubble is not counted, so a
	 * lone bubble yields 0 and a pair yields 1. Recursion depth grows with group size.
	 */
	public static void calculateBubbleGroupSize( SBBubble source )
	{
		source.connected = true;

		calculateAreBubbleInGroup( findBubble( source, -60, 0 ), source );
		calculateAreBubbleInGroup( findBubble( source, -30, 60 ), source );
		calculateAreBubbleInGroup( findBubble( source, 30, 60 ), source );
		calculateAreBubbleInGroup( findBubble( source, 60, 0 ), source );
		calculateAreBubbleInGroup( findBubble( source, 30, -60 ), source );
		calculateAreBubbleInGroup( findBubble( source, -30, -60 ), source );
	}

	/**
	 * Every reached bubble is marked visited even if its type differs, so it is not examined again
	 * in this fill; only a type match increments sumSize and continues the fill from it.
	 */
	public static void calculateAreBubbleInGroup( SBBubble b, SBBubble source )
	{
		if ( b == null )
			return;

		if ( b.connected )
			return;

		b.connected = true;

		if ( b.btype == source.btype )
		{
			sumSize++;
			calculateBubbleGroupSize( b );
		}
	}

	/**
	 * Samples up to 100 random bubbles, keeping only color, double-color and rainbow picks, and
	 * stops after 50 kept samples. Each sample resets every connected flag first so fills do not
	 * leak into each other. Returns the mean sumSize; with no kept sample it divides 0 by 0 and
	 * returns NaN.
	 */
	public static float calculateAverageGroupSize()
	{
		int repeats = 100;
		float requiredAmount = 50f;

		float allRequired = 0;
		int amountDone = 0;
		for ( int i = 0; i < repeats; i++ )
		{
			int number = generateRandom( 0, game.bubbles.size - 1 );
			SBBubble b = game.bubbles.get( number );

			if ( SBHelper.isColor( b.btype ) || SBHelper.isDoubleColor( b.btype ) || b.btype == SBType.Rainbow )
			{
				for ( int index = 0; index < game.bubbles.size; index++ )
					game.bubbles.get( index ).connected = false;

				sumSize = 0;
				calculateBubbleGroupSize( b );
				allRequired += sumSize;
				amountDone++;

				if ( amountDone == (int) requiredAmount )
					break;
			}
		}

		allRequired /= (float) amountDone;

		return allRequired;
	}

	/**
	 * Builds the level in a fixed order: grid rows, random eyes, attached eyes, empty eyes, cones,
	 * UFOs, meteors, triangles, symmetry, then stars. Symmetry runs after all placements so
	 * mirrored copies carry the patterns, and stars come last so they are not mirrored. countx is
	 * the row count.
	 */
	public static void generateRandomLevel( int countx, int eyes, int eyesAttach, int eyesAttachEx, int eyesAttachEmpty, SBGeneratorPrefs prefs )
	{
		bubblesize = prefs.bubblesize;

		float height = loader.SVGHeight;

		min = 1216;

		pixelLevel = prefs.pixelLevel;
		ringPercentage = prefs.ringPercentage;

		for ( int y = 0; y < countx; y++ )
		{
			int county = 13;
			bubblecount = 12;
			bubblehalfcount = 6;
			bubblequartercount = 3;

			if ( prefs.pixelLevel )
			{
				county = 9;
				bubblecount = 9;
				bubblehalfcount = 4;
				bubblequartercount = 3;

				// Pixel levels use a 9-column grid and a baseline growing with bubble size: size
				// 80 gives 1156 + 12 = 1168.
				min = (int) ( 1056 + 100f + bubblesize * 0.15f );
			}

			for ( int x = 0; x < county; x++ )
			{
				// odd rows are shifted by half a bubble and hold one bubble less
				if ( y % 2 == 1 && x >= county - 1 )
					continue;

				float sx = 0;
				if ( y % 2 == 1 )
					sx = bubblesize / 2f;
				String name = getColorBubble();
				if ( !name.equals( "" ) )
				{
					HashMap<String, String> cfg = new HashMap<String, String>();
					cfg.put( "name", name );
					// Row r sits at y = min - size*(r+1), e.g. 1156 for row 0 at size 60 with min
					// 1216.
					loader.newImage( sx + prefs.bubblesize * x, min - prefs.bubblesize - prefs.bubblesize * y, prefs.bubblesize, prefs.bubblesize, 0, cfg );
				}
			}
		}

		for ( int i = 0; i < eyes; i++ )
		{
			putEye( getSpecialBubble(), getColorOrDoubleBubble(), getColorOrDoubleBubble() );
		}

		//Basic
		for ( int i = 0; i < eyesAttach; i++ )
		{
			attachEye( getColorBubble(), getColorOrDoubleOrLockBubble(), getColorOrDoubleOrLockBubble() );
		}

		//Extra
		for ( int i = 0; i < eyesAttachEx; i++ )
		{
			attachEye( getSpecialBubble(), getColorOrDoubleOrLockBubble(), getColorOrDoubleOrLockBubble() );
		}


		//Empty
		for ( int i = 0; i < eyesAttachEmpty; i++ )
		{
			putEye( "", "", "" );
		}

		//Create cones
		for ( int i = 0; i < prefs.colorCones; i++ )
			putCone( getColorOrDoubleBubble() );
		for ( int i = 0; i < prefs.colorConesAttach; i++ )
			attachCone( getColorOrDoubleBubble() );
		for ( int i = 0; i < prefs.specialCones; i++ )
			putCone( getColorOrDoubleOrLockBubble() );
		for ( int i = 0; i < prefs.specialConesAttach; i++ )
			attachCone( getColorOrDoubleOrLockBubble() );

		//UFO
		if ( prefs.minUfos != 0 )
		{
			// Each UFO gets up to five attempts, each with a newly drawn UFO type, and
			// attachOutside reshuffles before every try. minUfos of 0 skips UFOs whatever maxUfos
			// is.
			int world_ufo_count = generateRandom( prefs.minUfos, prefs.maxUfos );

			for ( int u = 0; u < world_ufo_count; u++ )
			{
				if ( attachOutside( getUFOBubble() ) )
					continue;
				if ( attachOutside( getUFOBubble() ) )
					continue;
				if ( attachOutside( getUFOBubble() ) )
					continue;
				if ( attachOutside( getUFOBubble() ) )
					continue;
				if ( attachOutside( getUFOBubble() ) )
					continue;
			}
		}
		//Meteor
		if ( prefs.minMeteors != 0 )
		{
			int world_meteor_count = generateRandom( prefs.minMeteors, prefs.maxMeteors );
			for ( int u = 0; u < world_meteor_count; u++ )
			{
				// One attempt per meteor; a failed placement is not retried.
				attachOutside( SBType.Meteor.getBubbleName() );
			}
		}


		//Triangle
		for ( int i = 0; i < prefs.growTriangles; i++ )
		{
			growTriangle();
		}


		//Symmetry
		applySymmetry( prefs.symmetry, countx );

		for ( int i = 0; i < prefs.randomStars; i++ )
			randomStar();
	}

	/**
	 * Turns a random bubble into a pre-star, redrawing while it hits a mine or an existing
	 * pre-star. After about 40 redraws it stops and converts whatever was drawn last.
	 */
	public static void randomStar()
	{
		SBBubble b = game.bubbles.get( generateRandom( 0, game.bubbles.size - 1 ) );
		int security = 40;
		while ( b.btype == SBType.Mine || b.btype == SBType.PreStar )
		{
			b = game.bubbles.get( generateRandom( 0, game.bubbles.size - 1 ) );
			security--;
			if ( security < 0 )
				break;
		}

		game.quickSwap( b, SBType.getTypeFromName( "bubble-prestar" ) );
	}

	/**
	 * Draws a nine-cell triangle around b, taken from attachFirst with open edges allowed or else
	 * a random non-mine bubble. One branch outlines a triangle at smaller y in c1 with a row of
	 * four c2 cells at larger y; the other mirrors it across b's row. Offsets scale with
	 * bubblesize, and half-size steps land on the shifted odd rows.
	 */
	public static void growTriangle()
	{
		SBBubble b = attachFirst( getAnyBubble( 60 ), true );

		if ( b == null )
		{
			b = game.bubbles.get( generateRandom( 0, game.bubbles.size - 1 ) );
			int security = 40;
			while ( b.btype == SBType.Mine )
			{
				b = game.bubbles.get( generateRandom( 0, game.bubbles.size - 1 ) );
				security--;
				if ( security < 0 )
					break;
			}
		}

		if ( b == null )
			return;

		String c1 = getColorOrDoubleOrLockBubble();
		// This draw only advances the random sequence.
		getColorOrDoubleOrLockBubble();
		String c2 = getColorOrDoubleOrLockBubble();
		if ( generateRandom( 0, 1 ) == 0 )
		{
			attach( b, -bubblesize, 0, c1 );
			attach( b, -bubblesize / 2f, -bubblesize, c1 );
			attach( b, 0, -bubblesize * 2f, c1 );
			attach( b, bubblesize / 2f, -bubblesize, c1 );
			attach( b, bubblesize, 0, c1 );

			attach( b, bubblesize * 1.5f, bubblesize, c2 );
			attach( b, bubblesize / 2f, bubblesize, c2 );
			attach( b, -bubblesize / 2f, bubblesize, c2 );
			attach( b, -bubblesize * 1.5f, bubblesize, c2 );
		}
		else
		{
			attach( b, -bubblesize, 0, c1 );
			attach( b, -bubblesize / 2f, bubblesize, c1 );
			attach( b, 0, bubblesize * 2f, c1 );
			attach( b, bubblesize * 1.5f, -bubblesize, c2 );
			attach( b, bubblesize, 0, c1 );

			attach( b, bubblesize / 2f, bubblesize, c1 );
			attach( b, -bubblesize * 1.5f, -bubblesize, c2 );
			attach( b, -bubblesize / 2f, -bubblesize, c2 );
			attach( b, bubblesize / 2f, -bubblesize, c2 );
		}

	}

	/*
	 * Symmetry:
	 * 0 - None
	 * 1 - left half mirrored onto the right half
	 * 2 - rows mirrored around half of the row count
	 * 3 - rows mirrored around the given row count
	 * 4 - 1 and 2 combined
	 * 5, 6 - quarter mirrors
	 */
	public static void applySymmetry( int symmetry, int county )
	{
		int count = 0;

		switch ( symmetry )
		{
		// Left-right mirror around x = bubblehalfcount*bubblesize (360 on a 12-column 60 px grid):
		// non-mine bubbles right of it are removed, then each left bubble is copied to x' = 720 -
		// x, e.g. 60 to 660. Bubbles exactly on the line stay put.
		case 1:
			game.toRemove.clear();
			for ( int s = 0; s < game.bubbles.size; s++ )
			{
				SBBubble b = game.bubbles.get( s );
				if ( b.getX () > bubblehalfcount * bubblesize )
				{
					if ( b.btype != SBType.Mine )
						game.toRemove.add( b );
				}
			}
			executeToRemove();

			// count is taken before copying so appended copies are not mirrored again.
			count = game.bubbles.size;
			for ( int s = 0; s < count; s++ )
			{
				SBBubble b = game.bubbles.get( s );

				if ( b.getX () < bubblehalfcount * bubblesize )
				{
					if ( b.btype != SBType.Mine )
					{
						attach( b, bubblehalfcount * bubblesize * 2 - b.getX () * 2, 0, b.getBubbleName() );
					}
				}
			}

			break;
		case 2:
			// Halves the row count rounding .5 up: 5 rows give 3, 4 give 2.
			applySymmetry( 3, (int) ( (float) county / 2f + 0.5f ) );
			break;
		// Non-mine bubbles with y below min - size*county are removed, then each remaining
		// non-mine bubble is copied to y' = 2*center - y. Example: min 1216, size 60, county 3
		// gives center 1036, so the row at 1156 copies to 916. A bubble on the center line maps
		// onto itself and is retyped to its own name.
		case 3:
			game.toRemove.clear();
			for ( int s = 0; s < game.bubbles.size; s++ )
			{
				SBBubble b = game.bubbles.get( s );
				if ( b.getY () < min - bubblesize * county )
				{
					if ( b.btype != SBType.Mine )
						game.toRemove.add( b );
				}
			}
			executeToRemove();

			count = game.bubbles.size;

			float center = min - county * bubblesize;

			// Bubbles larger than 60 px shift the axis 0.6 of a size toward min.
			if ( bubblesize > 60 )
				center += bubblesize * 0.6f;

			for ( int s = 0; s < count; s++ )
			{
				SBBubble b = game.bubbles.get( s );

				if ( b.btype != SBType.Mine )
				{
					attach( b, 0, center + center - b.getY() - b.getY(), b.getBubbleName() );
				}
			}

			break;
		case 4:
			applySymmetry( 1, county );
			applySymmetry( 2, county );
			break;
		// Mirror around x = (half + quarter)*size, 540 on the 60 px grid: bubbles beyond it are
		// removed, and those whose image lies above 540 and at most bubblecount*size are copied,
		// e.g. 420 to 660.
		case 5:
			game.toRemove.clear();
			for ( int s = 0; s < game.bubbles.size; s++ )
			{
				SBBubble b = game.bubbles.get( s );
				if ( b.getX () > ( bubblehalfcount + bubblequartercount ) * bubblesize )
				{
					if ( b.btype != SBType.Mine )
						game.toRemove.add( b );
				}
			}
			executeToRemove();

			count = game.bubbles.size;

			for ( int s = 0; s < count; s++ )
			{
				SBBubble b = game.bubbles.get( s );
				if ( b.btype != SBType.Mine )
				{
					float x = ( bubblehalfcount + bubblequartercount ) * bubblesize - ( b.getX () - ( bubblehalfcount + bubblequartercount ) * bubblesize );
					if ( x <= bubblecount * bubblesize && x > ( bubblehalfcount + bubblequartercount ) * bubblesize )
						attach( b, x - b.getX (), 0, b.getBubbleName() );
				}
			}
			break;
		// Mirror around x = quarter*size, 180 on the 60 px grid: bubbles left of it are removed,
		// and those whose image falls in 0..180, 180 excluded, are copied, e.g. 240 to 120.
		case 6:
			game.toRemove.clear();
			for ( int s = 0; s < game.bubbles.size; s++ )
			{
				SBBubble b = game.bubbles.get( s );
				if ( b.getX () < ( bubblequartercount ) * bubblesize )
				{
					if ( b.btype != SBType.Mine )
						game.toRemove.add( b );
				}
			}
			executeToRemove();

			count = game.bubbles.size;

			for ( int s = 0; s < count; s++ )
			{
				SBBubble b = game.bubbles.get( s );
				if ( b.btype != SBType.Mine )
				{
					float x = ( bubblequartercount ) * bubblesize - ( b.getX () - ( bubblequartercount ) * bubblesize );
					if ( x < bubblequartercount * bubblesize && x >= 0 )
						attach( b, x - b.getX (), 0, b.getBubbleName() );
				}
			}

			break;
		}
	}

	/**
	 * Consumes one random draw and discards it, then returns a plain color pick.
	 */
	public static String getArenaRandomBubble()
	{
		SBArena.generateRandom( 0, 100 );

		return SBArena.getColorBubble();
	}

	/**
	 * Uniform over four colors; then a Mel.rand(0, 100) result below ringPercentage overrides the
	 * choice with a ring. The color draw happens either way, so the random sequence advances the
	 * same.
	 */
	public static String getColorBubble()
	{
		int selection = SBArena.generateRandom( 0, 3 );

		if ( Mel.rand( 0, 100 ) < ringPercentage )
			selection = 25;

		switch ( selection )
		{
		case 0:
			return "bubble-red";
		case 1:
			return "bubble-blue";
		case 2:
			return "bubble-orange";
		case 3:
			return "bubble-green";
		case 25:
			return "bubble-ring";
		default:
			return "";
		}
	}

	/**
	 * Cycles through the three double types by j mod 3; pixel levels always get a ring. A negative
	 * j gives a negative Java remainder and the empty default.
	 */
	public static String getDoubleBubble( int j )
	{
		int selection = j % 3;

		if ( pixelLevel )
			return "bubble-ring";

		switch ( selection )
		{
		case 0:
			return "bubble-redyellow";
		case 1:
			return "bubble-greenblue";
		case 2:
			return "bubble-rainbow";
		default:
			return "";
		}
	}

	/**
	 * Seven equally likely choices: four plain colors, two doubles and rainbow. Pixel levels swap
	 * the doubles for rings and rainbow for a question bubble, and the ring override works as in
	 * getColorBubble.
	 */
	public static String getColorOrDoubleBubble()
	{
		int selection = SBArena.generateRandom( 0, 6 );

		if ( Mel.rand( 0, 100 ) < ringPercentage )
			selection = 25;

		switch ( selection )
		{
		case 0:
			return "bubble-red";
		case 1:
			return "bubble-blue";
		case 2:
			return "bubble-orange";
		case 3:
			return "bubble-green";
		case 4:
			if ( pixelLevel )
				return "bubble-ring";
			return "bubble-redyellow";
		case 5:
			if ( pixelLevel )
				return "bubble-ring";
			return "bubble-greenblue";
		case 6:
			if ( pixelLevel )
				return "bubble-question";
			return "bubble-rainbow";
		case 25:
			return "bubble-ring";
		default:
			return "";
		}
	}

	/**
	 * Sixteen equally likely choices where each plain color and rainbow appear twice, so a given
	 * plain color has 2/16 odds before the ring override. Pixel levels substitute ring or question
	 * bubbles.
	 */
	public static String getColorOrDoubleOrLockBubble()
	{
		int selection = SBArena.generateRandom( 0, 15 );

		if ( Mel.rand( 0, 100 ) < ringPercentage )
			selection = 25;

		switch ( selection )
		{
		case 0:
			return "bubble-red";
		case 1:
			return "bubble-blue";
		case 2:
			return "bubble-orange";
		case 3:
			return "bubble-green";
		case 4:
			if ( pixelLevel )
				return "bubble-ring";
			return "bubble-redyellow";
		case 5:
			if ( pixelLevel )
				return "bubble-ring";
			return "bubble-greenblue";
		case 6:
			if ( pixelLevel )
				return "bubble-question";
			return "bubble-rainbow";
		case 7:
			return "bubble-spawn";
		case 8:
			return "bubble-white";
		case 9:
			if ( pixelLevel )
				return "bubble-question";
			return "bubble-ice";
		case 10:
			return "bubble-explosive";
		case 11:
			if ( pixelLevel )
				return "bubble-question";
			return "bubble-rainbow";
		case 12:
			return "bubble-red";
		case 13:
			return "bubble-blue";
		case 14:
			return "bubble-orange";
		case 15:
			return "bubble-green";
		case 25:
			return "bubble-ring";
		default:
			return "";
		}
	}

	/**
	 * generateRandom(0, 100) has 101 outcomes, so spec 60 gives a special bubble with odds 60/101,
	 * else a color or double.
	 */
	public static String getAnyBubble( int spec )
	{
		int selection = SBArena.generateRandom( 0, 100 );

		if ( selection < spec )
		{
			return getSpecialBubble();
		}

		return getColorOrDoubleBubble();
	}

	/**
	 * Eight equally likely special types; pixel levels replace ice with a question bubble and
	 * lasers and rainbow with rings.
	 */
	public static String getSpecialBubble()
	{
		int selection = SBArena.generateRandom( 0, 7 );

		switch ( selection )
		{
		case 0:
			return "bubble-rotator";
		case 1:
			if ( pixelLevel )
				return "bubble-question";
			return "bubble-ice";
		case 2:
			return "bubble-explosive";
		case 3:
			if ( pixelLevel )
				return "bubble-ring";
			return "bubble-laserw";
		case 4:
			if ( pixelLevel )
				return "bubble-ring";
			return "bubble-laserh";
		case 5:
			return "bubble-spawn";
		case 6:
			if ( pixelLevel )
				return "bubble-ring";
			return "bubble-rainbow";
		case 7:
			return "bubble-white";
		default:
			return "";
		}
	}

	/**
	 * Four equally likely UFO names, each with its own sprite size in attach.
	 */
	public static String getUFOBubble()
	{
		int selection = SBArena.generateRandom( 0, 3 );

		switch ( selection )
		{
		case 0:
			return "ufo";
		case 1:
			return "ufo2";
		case 2:
			return "ufo3";
		case 3:
			return "ufo4";
		default:
			return "";
		}
	}
}
