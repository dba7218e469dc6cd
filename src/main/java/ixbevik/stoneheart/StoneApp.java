package ixbevik.stoneheart;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.simple.MsiApp;
import ixbevik.libese.IActivityHandler;

/**
 * Stoneheart's App: one StoneGame screen, which loads its files and opens the main screen.
 */
public class StoneApp extends MsiApp {
	public StoneApp(IActivityHandler handler){
		super(handler);
		prefix="stone";
	}

	/**
	 * The sounds StoneGame plays, audio/<StoneSound>.ogg and audio/<StoneScoreType>.ogg, those
	 * the game has.
	 */
	@Override
	public void loadSounds(){
		Array<String> names=new Array<String>();
		for (StoneSound sound : StoneSound.values()) names.add(sound.name());
		for (StoneScoreType type : StoneScoreType.values()) names.add(type.name());
		for (String name : names) if (Gdx.files.internal("audio/"+name+".ogg").exists()) loadSound(name+".ogg");
	}

	@Override
	public void create(){
		screen=new StoneGame(this);
	}

	@Override
	public void pause(){
		screen.pause();
	}

	@Override
	public void resume(){
		screen.resume();
	}
}
