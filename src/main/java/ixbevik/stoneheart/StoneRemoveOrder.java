/*
 * Pooled record of one pending stone removal: the starting stone, score type, two positions, delay
 * and whether to create new stones.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Pool;

public class StoneRemoveOrder implements Pool.Poolable{

	StoneScoreType type;
	int pos1,pos2,delay;
	boolean createnew;
	Stone starter;

	Color color;
	
	
	public StoneRemoveOrder set(Stone starter, StoneScoreType type, int pos, int pos2, int delay, boolean createnew, Color color){
		this.starter=starter;
		this.type=type;
		this.pos1=pos;
		this.pos2=pos2;
		this.delay=delay;
		this.createnew=createnew;

		this.color=color;

		return this;
	}

	/**
	 * This overload clears color, so a reused order never keeps an earlier colour.
	 */
	public StoneRemoveOrder set(Stone starter, StoneScoreType type, int pos, int pos2, int delay, boolean createnew){
		this.starter=starter;
		this.type=type;
		this.pos1=pos;
		this.pos2=pos2;
		this.delay=delay;
		this.createnew=createnew;
		this.color=null;

		return this;
	}

	

	/**
	 * The empty reset leaves the fields as they are until the next set call overwrites them.
	 */
	@Override
	public void reset() {

	}

}
