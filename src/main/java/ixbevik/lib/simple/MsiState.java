package ixbevik.lib.simple;

import com.badlogic.gdx.Preferences;

import ixbevik.lib.MaState;
import ixbevik.libese.App;

/**
 * State of the level an Msi game plays: which level, its status, score and clock.
 * Times are System.currentTimeMillis() values; -1 marks a time not taken yet.
 */
public class MsiState extends MaState {
	public int level;
	public char episode;
	public MsiStatus status=MsiStatus.NotStarted;
	public int score;
	/// score as shown, stepped toward score by updateScore
	public int lastscore;
	/// lastscore as last written to the screen
	public int lastupdated;
	public int difficulty;
	public long timeStart, timeEnd=-1, timePaused, timePauseStarted=-1;

	/**
	 * Clears the level being played. Level, episode and difficulty stay.
	 */
	@Override
	public void clear() {
		status=MsiStatus.NotStarted;
		score=0;
		lastscore=0;
		lastupdated=0;
		timeStart=0;
		timeEnd=-1;
		timePaused=0;
		timePauseStarted=-1;
	}

	@Override
	public void load(Preferences pref) {
		level=App.loadValue(pref,"level",level);
		episode=(char)App.loadValue(pref,"episode",(int)episode);
		score=App.loadValue(pref,"score",score);
		lastscore=score;
		difficulty=App.loadValue(pref,"difficulty",difficulty);
	}

	@Override
	public void save(Preferences pref) {
		App.saveValue(pref,"level",level);
		App.saveValue(pref,"episode",(int)episode);
		App.saveValue(pref,"score",score);
		App.saveValue(pref,"difficulty",difficulty);
	}

	/**
	 * Moves lastscore one step toward score: up by score/100+1 without passing it, down at once.
	 * Returns true when lastscore changed, so the shown score needs redrawing.
	 */
	public boolean updateScore() {
		if (score==lastscore) return false;
		if (score<lastscore) lastscore=score;
		else {
			lastscore+=score/100+1;
			if (lastscore>score) lastscore=score;
		}
		return true;
	}
}
