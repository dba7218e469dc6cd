package ixbevik.newton.example;

import com.badlogic.gdx.scenes.scene2d.Group;

import ixbevik.lib.MaPhys;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.MsiLevelData;
import ixbevik.lib.simple.MsiState;
import ixbevik.libese.App;
import ixbevik.newton.NeActor;
import ixbevik.newton.NeBlockType;
import ixbevik.newton.NeCharacter;
import ixbevik.newton.NeCoinType;
import ixbevik.newton.NeLevelLoader;
import ixbevik.newton.NeMonsterType;
import ixbevik.newton.NePlatformType;
import ixbevik.newton.NePlatformerGame;
import ixbevik.newton.NeSetBlock;
import ixbevik.newton.NeSetMonster;
import ixbevik.newton.NeSettings;

/**
 * The shortest game on the platformer engine: one level (levels/l1.svg) with a floor, the
 * character, coins, a block holding a coin, a monster and the exit. The engine moves, animates
 * and scores; this class names the level's elements and hands the engine its files.
 */
public class NeExampleGame extends NePlatformerGame {

	public NeExampleGame(App app){
		super(app);
	}

	/** Runs again before every level; state, loaders, files and settings are made once. */
	@Override
	public void setup(){
		if (state!=null) return;
		state=new MsiState();
		leveldata=new MsiLevelData(this);
		levelloader=new NeLevelLoader(this){};
		loadAtlas("newton.atlas");
		loadFont("lsans-15.fnt");

		settings.coinElements.put(NeCoinType.Normal, "coin");
		// hit from below, the block lets out the coin placed on it and turns into block-empty
		settings.elementsBlocks.put("block", new NeSetBlock(NeBlockType.DownHead, "block-empty", 1, "bounce", ""));
		NeSetMonster monster=new NeSetMonster("monster", 0, 1, NeMonsterType.Normal, 0.8f, 0.9f);
		monster.attack=1;
		monster.canBeKilledByJumpingOn=true;
		settings.monsters.put("monster", monster);
		settings.elementsPlatforms.put("exit", NePlatformType.ExitInside);
		settings.blinkingTime=60;
		settings.livesVisible=NeSettings.NeLivesVisible.FloatingBehindCharacter;
		settings.elementLife="life";
		settings.elementLifeWidth=20;
		settings.elementLifeHeight=20;
		settings.elementLifeProp=1;
	}

	/** The two interface groups (the game's and its dialogs') go on the stage, then the level opens. */
	@Override
	public void finishedLoading(){
		stage.addActor(groups.get(0));
		stage.addActor(groups.get(1));
		openLevel('l', 1);
	}

	@Override
	public void setupCharacter(String text, NeCharacter character, int i){
		character.idata.lives=3;
		character.idata.jumpImpulse1=50f*MaPhys.multiplier;
	}

	@Override
	public void setCharacterProjectile(String gfx, NeCharacter character){
	}

	/** The finish dialog shows the time of the run and the best time. */
	@Override
	public void afterLoading(Group group){
		super.afterLoading(group);
		if (specialElements.containsKey("_time")) ((MaText)specialElements.get("_time")).setText(formatTime(playTime(), false));
		if (specialElements.containsKey("_besttime")) ((MaText)specialElements.get("_besttime")).setText(formatTime((int)(leveldata.loadBestTime(state.episode, state.level)*1000), false));
	}

	// The engine plays the animations itself; the example adds nothing to these moves.
	public void doFloat(NeActor actor){
	}

	public void doWalk(NeActor actor, int side){
	}

	public void doJump(NeActor actor){
	}

	public void doStand(NeActor actor){
	}

	public void doHit(NeActor actor, int damage){
	}

	public void doHit2(NeActor actor, int damage){
	}

	public void doHitHeld(NeActor actor, int damage){
	}
}
