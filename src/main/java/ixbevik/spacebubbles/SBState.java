/*
 * Game session state: clear resets the per-round fields, and load and save mirror most fields to
 * libGDX Preferences under fixed keys. The static currentFrame and updateEngines are shared by all
 * instances, and SBBubble.physUpdate reads currentFrame. Fields such as easy, finished, mayShoot,
 * bubbleorder and selectedpowerup are never written by save, so they live only in memory.
 */
package ixbevik.spacebubbles;

import com.badlogic.gdx.Preferences;

import ixbevik.lib.MaState;
import ixbevik.libese.App;

public class SBState extends MaState
{
	
	public int episode=1;
	public int level=1;
	public int arenaStage=0;
	public int stars=3;
	public int points=0;
	public int lives=3;
	public float gravity=0;
	public int type=0;
	public int staticBodies=0;
	
	public int toFinish=10;
	public int bubbles=10;
	/**
	 * Stays 0 until clear sets it to 1.
	 */
	public float speed;
	public float arcade;
	
	public int startWith;
	
	public int[] bubbleorder;
	
	public int seed = 0;
	
	public boolean removeGaps=false;
	public boolean easy = false;
	
	int colors=4;
	
	public int bubblesize=0;
	
	public boolean neonline = false;
	public int spawning=0;
	
	
	
	public int collectedStars=0;
	public int[] selectedpowerup = new int[3];
	
	int count=0;
	
	/**
	 * Static, so there is one frame counter for every state. Engines in SBBubble follow their body
	 * in y only while it is below 120.
	 */
	public static long currentFrame=0;
	boolean pausedForRound=false;

	boolean noMagneticsForRound = false;
	
	public static boolean updateEngines = false;
	
	public int failurereason=0;
	boolean finished=false;
	boolean started=false;
	boolean succeed=false;
	public boolean  mayShoot = false;
	
	public float linewidth=800;
	
	public boolean starDestroyed=false;
	
	public boolean loading=false;
	
	public boolean noMines=false;
	
	public int framesUpdated=0;
	
	@Override
	public void clear()
	{
		// Leaves episode, level, seed, colors, linewidth, count, startWith and framesUpdated
		// unchanged, so those outlive a clear.
		easy = false;
		removeGaps=false;
		collectedStars=0;
		noMines=false;
		arenaStage=0;
		this.starDestroyed = false;
		mayShoot = false;
		finished=false;
		started=false;
		succeed=false;
		points=0;
		lives=3;
		stars=3;
		type=0;
		gravity=0;
		staticBodies=0;
		toFinish=10;
		bubbles=10;
		speed=1;
		neonline=false;
		spawning=0;
		bubblesize=0;
		arcade=0;
	}
	
	
	
	
	@Override
	public void load(Preferences pref)
	{
		// Each read passes the field's current value as the default argument. Keys must match save
		// exactly, and some differ from the field name: gravity2, swith and spawningint.
		episode=App.loadValue(pref,"episode",episode);
		level=App.loadValue(pref,"level",level);
		stars=App.loadValue(pref,"stars", stars);
		points=App.loadValue(pref,"points",points);
		lives=App.loadValue(pref,"lives",lives);
		linewidth=App.loadValue(pref,"linewidth",linewidth);
		type=App.loadValue(pref,"type",type);
		gravity=App.loadValue(pref,"gravity2",gravity);
		staticBodies=App.loadValue(pref,"staticBodies",staticBodies);
		
		toFinish=App.loadValue(pref,"toFinish",toFinish);
		bubbles=App.loadValue(pref,"bubbles",bubbles);
		startWith=App.loadValue(pref,"swith",startWith);
		count=App.loadValue(pref,"count",count);
		collectedStars=App.loadValue(pref,"collectedStars",collectedStars);
		
		speed=App.loadValue(pref,"speed",speed);
		arenaStage=App.loadValue(pref,"arenaStage",arenaStage);
		
		seed = App.loadValue(pref,"seed",seed);
		noMines = App.loadValue(pref,"noMines",noMines);
		framesUpdated = App.loadValue(pref,"framesUpdated",framesUpdated);
		
		neonline=App.loadValue(pref,"neonline",neonline);
		spawning=App.loadValue(pref,"spawningint",spawning);
		bubblesize = App.loadValue(pref,"bubblesize",bubblesize);
		arcade = App.loadValue(pref,"arcade",arcade);
		colors = App.loadValue(pref,"colors",colors);
		
		removeGaps = App.loadValue(pref,"removeGaps",removeGaps);
		
	}
	
	
	@Override
	public void save(Preferences pref)
	{
		
		// Preferences are keyed, so call order does not matter; any field added here needs the
		// same key in load.
		App.saveValue(pref,"episode", episode);
		App.saveValue(pref,"level", level);
		App.saveValue(pref,"stars", stars);
		App.saveValue(pref,"points", points);
		App.saveValue(pref,"lives", lives);
		App.saveValue(pref,"linewidth", linewidth);
		App.saveValue(pref,"type", type);
		App.saveValue(pref,"gravity2", gravity);
		App.saveValue(pref,"staticBodies",staticBodies);

		App.saveValue(pref,"toFinish", toFinish);
		App.saveValue(pref,"bubbles", bubbles);
		App.saveValue(pref,"swith", startWith);
		App.saveValue(pref,"count", count);

		App.saveValue(pref,"speed",speed);
		App.saveValue(pref,"arenaStage",arenaStage);
		
		App.saveValue(pref,"seed",seed);
		App.saveValue(pref,"noMines",noMines);
		App.saveValue(pref,"framesUpdated",framesUpdated);
		
		App.saveValue(pref,"collectedStars",collectedStars);
		
		App.saveValue(pref,"neonline",neonline);
		App.saveValue(pref,"spawningint",spawning);
		App.saveValue(pref,"bubblesize",bubblesize);
		App.saveValue(pref,"arcade",arcade);
		App.saveValue(pref,"colors",colors);
		
		App.saveValue(pref,"removeGaps",removeGaps);
		
	}
	
}
