package ixbevik.lib.simple;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import ixbevik.lib.MaInImage;
import ixbevik.lib.MaScreen;
import ixbevik.libese.App;

/**
 * What the player reached in each level, kept in preferences per game slot (gamecode), episode
 * and level: status, high score, best time and named special values.
 * Status: below -1 locked, -1 open but not solved, 0 and above solved (games keep stars there).
 * A level never stored is locked, except level 1 of an episode, which is open.
 */
public class MsiLevelData {
	/// while true, loaded screens are left as they are
	public boolean paused=false;
	/// save slot; each slot keeps its own levels
	public String gamecode="";
	Msi game;

	public MsiLevelData(Msi game){
		this.game=game;
	}

	Preferences prefs(){
		return Gdx.app.getPreferences(App.prefix+"levels");
	}

	String key(char episode, int level){
		return gamecode+":"+episode+level+":";
	}

	/**
	 * Locks the level buttons ("level-" clicks) of a loaded group whose level is locked: they are
	 * dimmed and no longer take touches.
	 */
	public void afterLoading(Msi game, Group group){
		for (Actor a : group.getChildren()){
			if (!(a instanceof MaInImage)) continue;
			String click=((MaInImage)a).click;
			if (click==null || !click.startsWith("level-") || click.length()<8) continue;
			String code=click.substring(6);
			if (loadLevelStatus(code.charAt(0), MaScreen.getInt(code.substring(1)))<-1){
				a.setTouchable(Touchable.disabled);
				a.getColor().a=0.5f;
			}
		}
	}

	/** The file name of the level under "levels/", without extension: episode then level, "l12". */
	public String getLevelCode(char episode, int level){
		return ""+episode+level;
	}

	/** "Level 12" (translated) as full name, else "12". */
	public String getLevelName(int level, char episode, boolean fullname){
		if (fullname) return game.gl("Level")+" "+level;
		return ""+level;
	}

	public int loadLevelStatus(char episode, int level){
		return prefs().getInteger(key(episode,level)+"status", level==1? -1 : -2);
	}

	public void saveLevelStatus(char episode, int level, int status){
		Preferences p=prefs();
		p.putInteger(key(episode,level)+"status", status);
		p.flush();
	}

	public int loadLevelHighscore(int level, char episode){
		return prefs().getInteger(key(episode,level)+"highscore", 0);
	}

	/** Keeps the higher of the stored and the new score. */
	public void saveLevelHighscore(int level, char episode, int score){
		if (score<=loadLevelHighscore(level,episode)) return;
		Preferences p=prefs();
		p.putInteger(key(episode,level)+"highscore", score);
		p.flush();
	}

	/** Best time in seconds; 0 when none is stored. */
	public float loadBestTime(char episode, int level){
		return prefs().getFloat(key(episode,level)+"besttime", 0);
	}

	public void saveBestTime(char episode, int level, float time){
		Preferences p=prefs();
		p.putFloat(key(episode,level)+"besttime", time);
		p.flush();
	}

	public float loadSpecialValue(char episode, int level, String name, float def){
		return prefs().getFloat(key(episode,level)+name, def);
	}

	public void saveSpecialValue(char episode, int level, String name, float value){
		Preferences p=prefs();
		p.putFloat(key(episode,level)+name, value);
		p.flush();
	}
}
