package ixbevik.stoneheart;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.Togg;

/**
 * Control of specific changes to stones
 */
public class StoneController{

	public Pool<StoneRemoveOrder> poolOfSRO = new Pool<StoneRemoveOrder>(100){
		protected StoneRemoveOrder newObject () {
			return new StoneRemoveOrder();
		}
	};
	public Array<StoneRemoveOrder> toRemove = new Array<StoneRemoveOrder>(200);
	public Array<StoneRemoveOrder> toRemoveSecondary = new Array<StoneRemoveOrder>(200);
	StoneGame game;
	
	private int stoneDistance(Stone s1, Stone s2){
		Vector2 v = Msi.poolOfVectors.obtain();
		v.x = s1.posx;
		v.y = s1.posy;
		// Distance is truncated to int: (0,0) to (1,1) gives 1.41, returned as 1.
		int r = (int)v.dst(s2.posx,s2.posy) ;
		Msi.poolOfVectors.free(v);
		return r;
	}
	
	private void applyColor(Stone starter, Stone extract, int delay){
		applyColor(starter, extract, delay, false);
	}
	private void applyColor(Stone starter, Stone extract, int delay, boolean isBoost){
		applyColor(starter.type, extract, delay, isBoost);
	}
	/**
	 * Recolours extract to type's colour while keeping its special shape; null, non-element, chest
	 * and steel stones are left unchanged.
	 */
	public void applyColor(StoneType type, Stone extract, int delay, boolean isBoost){
		if(extract == null ) return;
		if(!extract.type.isStoneElement()) return;
		if(extract.type.isChest() ) return;
		if(extract.type == StoneType.Steel )  return;		
		// A coin type replaces the whole type, whatever special shape extract had.
		if(type.isCoin()) {
			extract.type = type;
		}else
		if(extract.type.isFlower() ){
			extract.type = StoneType.getFlower(type);
		}else if(extract.type.isHorizontal()){
			extract.type = StoneType.getHorizontal(type);
		}else if(extract.type.isVertical()){
			extract.type = StoneType.getVertical(type);
		}else if(extract.type.isRune()){
			extract.type = StoneType.getRune(type);
		}else{
			if(extract.type.isSuperPinata() )  return;
			if(extract.type.isStone())  return;
			if(extract.type.isBee())  return;
			if(extract.type.isCoin() )  return;
			if(extract.type.isMushroom())  return;
			if((extract.type == StoneType.ImmediatelyCross) || (extract.type == StoneType.ImmediatelyExplode) || (extract.type.isAcorn()) || extract.type.isFish() )    return;
			if(extract.type.isCrystal() ) return;
			
			extract.type = StoneType.getStone(type);
			// Level-wide colour substitutions apply only to plain stones, after the base colour is
			// chosen.
			if(game.cstate.darkblue && extract.type == StoneType.Violet ) extract.type = StoneType.DarkBlue;
			else if(game.cstate.darkpink && extract.type == StoneType.Pink ) extract.type = StoneType.DarkPink;
			else if(game.cstate.yellowtogold && extract.type == StoneType.Yellow ) extract.type = StoneType.Coin0;
			
		}
		// Reached only after one of the branches above has assigned a new type.
		game.stoneApplyType(extract, delay, isBoost);
	}

	public void removeAndCheckSpecial(boolean checkSpecial, Stone stone, int delay){
		removeAndCheckSpecial(checkSpecial, stone, delay, true );
	}
	public void removeAndCheckSpecial(boolean checkSpecial, Stone stone, int delay, boolean checkImpreviousLaser){
		// With checkImpreviousLaser false this guard is skipped, so a null stone would reach
		// toremoveCheckSpecial and removeStone.
		if( checkImpreviousLaser ) if(stone == null || stone.type == null || stone.type.isImpreviousToLasers()) return;
    	if(checkSpecial){
    		toremoveCheckSpecial(stone);
    	}
    	removeStone(stone, delay ); 
	}
	public void removeAndCheckSpecialBlink(boolean checkSpecial, Stone stone, int delay){
		if(stone == null || stone.type == null || stone.type.isImpreviousToLasers() ) return;
    	if(checkSpecial){
    		toremoveCheckSpecial(stone);
    	}
    	removeStone(stone, delay, true ); 
	}

	public void toremoveSetAsUsedFrom(Array<StoneRemoveOrder> mom, boolean isBoost ) {
		for(StoneRemoveOrder sro:mom){
			if(sro.type == StoneScoreType.Horizontal || sro.type == StoneScoreType.Vertical 
					|| sro.type == StoneScoreType.Runed || sro.type == StoneScoreType.Pinated 
					|| sro.type == StoneScoreType.SingleAcorn || sro.type == StoneScoreType.Single
					|| sro.type == StoneScoreType.SuperPinated
				){
				setAsUsedStone(sro.starter,0);
			}else if(sro.type == StoneScoreType.LineH || sro.type == StoneScoreType.LineHColor ){
				// Inclusive range pos1..pos2 along the starter's row; a null cell is ignored by
				// setAsUsedStone.
				for(int i=sro.pos1;i<=sro.pos2;i++){
					Stone s = game.cstate.getFromMap(i, sro.starter.posy);
					setAsUsedStone(s,sro.delay);
				}
			}else if(sro.type == StoneScoreType.LineV || sro.type == StoneScoreType.LineVColor  ){
				for(int i=sro.pos1;i<=sro.pos2;i++){
					Stone s = game.cstate.getFromMap(sro.starter.posx,i);
					setAsUsedStone(s,sro.delay);
				}
			}else if(sro.type == StoneScoreType.NineSquare){
				// pos1/pos2 is the centre here; only its eight neighbours are marked, not the
				// centre itself.
				setAsUsedStone(game.cstate.getFromMap(sro.pos1-1,sro.pos2),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1-1,sro.pos2+1),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1-1,sro.pos2-1),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1+1,sro.pos2),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1+1,sro.pos2+1),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1+1,sro.pos2-1),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1,sro.pos2+1),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1,sro.pos2-1),sro.delay);
			}else if(sro.type == StoneScoreType.Cross ){
				setAsUsedStone(game.cstate.getFromMap(sro.pos1,sro.pos2),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1-1,sro.pos2),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1+1,sro.pos2),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1,sro.pos2+1),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1,sro.pos2-1),sro.delay);
			}else if(sro.type == StoneScoreType.RuneShaped ||  sro.type == StoneScoreType.RuneShapedColor){
				setAsUsedStone(game.cstate.getFromMap(sro.pos1,sro.pos2),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1-1,sro.pos2),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1+1,sro.pos2),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1,sro.pos2+1),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1,sro.pos2-1),sro.delay);
				// Beyond the plus shape, two extra cells at x-1 and x+1, two rows below pos2 on
				// the y axis.
				setAsUsedStone(game.cstate.getFromMap(sro.pos1-1,sro.pos2-2),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1+1,sro.pos2-2),sro.delay);
			}else if(sro.type == StoneScoreType.RuneShapedDouble){
				// Covers the 5x5 block centred on the starter, offsets -2..+2; a starter at (3,3)
				// marks columns and rows 1 to 5.
				for(int mx  = 0; mx < 5; mx++) for(int my  = 0; my < 5; my++) {
					int xx = (int)sro.starter.posx+mx-2;
					int yy = (int)sro.starter.posy+my-2;
					Stone s = game.cstate.getFromMap(xx,yy);
					setAsUsedStone(s,sro.delay);
				}				
			}else if(sro.type == StoneScoreType.ColorBomb || sro.type == StoneScoreType.ColorBombHorizontal || sro.type == StoneScoreType.ColorBombVertical || sro.type == StoneScoreType.ColorBombRune){
				// For colour bombs pos1 holds the colour value compared with each stone's type
				// colour.
				for(int ii=0;ii<StoneState.maxmapx;ii++){
					for(int jj=0;jj<StoneState.maxmapy;jj++){
						Stone s = game.cstate.getFromMap(ii,jj);
						if(s!= null && s.stone!= null && !s.isProtected && s.type.color == sro.pos1){
							setAsUsedStone(s,sro.delay);
						}
					}
				}
			}else if(sro.type == StoneScoreType.Screen){
				for(int ii=0;ii<StoneState.maxmapx;ii++){
					for(int jj=0;jj<StoneState.maxmapy;jj++){
						Stone s = game.cstate.getFromMap(ii,jj);
						if(s!= null && s.stone!= null && !s.isProtected){
							setAsUsedStone(s,sro.delay);
						}
					}
				}
			}else if(sro.type == StoneScoreType.RandomPinatas){
				for(int ii=0;ii<StoneState.maxmapx;ii++){
					for(int jj=0;jj<StoneState.maxmapy;jj++){
						Stone s = game.cstate.getFromMap(ii,jj);
						if(s!= null && s.stone!= null && !s.isProtected){
							setAsUsedStone(s,sro.delay);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Each order must sit in only one array when this runs; freeing the same object twice would
	 * let the pool hand it out to two callers.
	 */
	public void clearToRemove(Array<StoneRemoveOrder> m){
		for(int i=0;i<m.size;i++) {
			poolOfSRO.free((StoneRemoveOrder)m.get(i));
		}
		m.clear();
	}
	
	public void toremoveRemove() {
		Togg.log(0, "removeA");
		// secondary orders created while removing are processed in a limited number of further passes

		clearToRemove(toRemoveSecondary);
		toremoveRemoveFrom(toRemove, true);
		clearToRemove(toRemove);
		if(toRemoveSecondary.size > 0) {
			for(int i=0;i<toRemoveSecondary.size;i++) {
				toRemove.add(toRemoveSecondary.get(i));
			}
			// Cleared without freeing because the same order objects now sit in toRemove; freeing
			// them here would return them to the pool while still queued.
			toRemoveSecondary.clear();
			toremoveRemoveFrom(toRemove, true);
			if(toRemoveSecondary.size > 0) {
				for(int i=0;i<toRemoveSecondary.size;i++) {
					toRemove.add(toRemoveSecondary.get(i));
				}
				toRemoveSecondary.clear();
				toremoveRemoveFrom(toRemove, true);
				if(toRemoveSecondary.size > 0) {
					for(int i=0;i<toRemoveSecondary.size;i++) {
						toRemove.add(toRemoveSecondary.get(i));
					}
					toRemoveSecondary.clear();
					toremoveRemoveFrom(toRemove, true);
					if(toRemoveSecondary.size > 0) {
						for(int i=0;i<toRemoveSecondary.size;i++) {
							toRemove.add(toRemoveSecondary.get(i));
						}
						toRemoveSecondary.clear();
						toremoveRemoveFrom(toRemove, true);
						if(toRemoveSecondary.size > 0) {
							// Orders still pending after the fifth pass are run once with false
							// and then freed, so the chain of passes stops here.
							clearToRemove(toRemove);
							toremoveRemoveFrom(toRemoveSecondary, false);
							clearToRemove(toRemoveSecondary);
						}
					}					
				}
			}
		}
		
		// Every order still queued goes back to the pool, leaving both arrays empty for the next
		// call.
		clearToRemove(toRemove);

		Togg.log(0, "removeB");
	}
	

	public void setAsUsedStone(Stone s, int delay){
		if(s == null) return;
		s.isUsed = true;
	}
	
	public void removeStone(Stone s, int delay){
		removeStone(s,delay, false, true);
	}
}
