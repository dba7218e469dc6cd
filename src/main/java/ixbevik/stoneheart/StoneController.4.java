package ixbevik.stoneheart;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import ixbevik.lib.simple.Togg;
import ixbevik.libese.Logg;

public class StoneController {
	public int delay;				///< This is delay, to be used by every new StoneRemoveOrder
	public StoneMap map;			///< This is Stone Map
	public Pool<StoneRemoveOrder> poolOfSRO = new Pool<StoneRemoveOrder>(100) {
			  @Override
			  protected StoneRemoveOrder newObject() {
			      return new StoneRemoveOrder();
			      }
			};		///< This is a pool of StoneRemoveOrders
	public Array<StoneRemoveOrder> toRemove = new Array<StoneRemoveOrder>(200);		///< This is an Array of StoneRemoveOrders based on pool
	public Array<StoneRemoveOrder> toRemoveSecondary = new Array<StoneRemoveOrder>(200);		///< This is an Array of StoneRemoveOrders based on pool, but secondary
	StoneGame game;
	
	public void toremoveSetUsed(){
		toremoveSetAsUsedFrom(toRemove, true);
	}
	
	public void toremoveAdd(StoneRemoveOrder sro){
		toRemove.add(sro);
	}
	
	private void toremoveAddSecondary(StoneRemoveOrder sro){
		toRemoveSecondary.add(sro);
	}
	

	
	/** Find stones to remove
	 */
	
	public int toremoveFind(boolean refr){
		return toremoveFind(refr,false);
	}
	
	/**
	 * With refr false this only probes: it returns on the first phase that finds anything, and
	 * queues nothing for acorns or Removed cells. With refr true every phase runs and queues its
	 * orders. noLimeNuts still queues acorn orders but keeps them out of the count.
	 */
	public int toremoveFind(boolean refr, boolean noLimeNuts){
		int found = 0;
		if(refr){
			for(int tmpx=0; tmpx<StoneState.maxmapx; tmpx++)
			for(int tmpy=0; tmpy<StoneState.maxmapy; tmpy++)
			if(map.map[tmpx][tmpy]!=null){
				if(map.map[tmpx][tmpy].type == StoneType.Removed){
					// A Removed cell is refilled with a random colour and shown at once, without a
					// drop animation.
					map.map[tmpx][tmpy].type = StoneType.getRandomColor(game.cstate);
					game.drawStoneImages(map.map[tmpx][tmpy],false,StoneAnimation.JustShow,delay);
				} else if(map.map[tmpx][tmpy].type.isAcorn()){
					if( game.cstate.goal.isNutAbove() && tmpy>game.cstate.acornlevel ){
						toremoveAdd(poolOfSRO.obtain().set(map.map[tmpx][tmpy], StoneScoreType.SingleAcorn, 0, StoneState.maxmapy,delay,true));
						if(!noLimeNuts){
							found++;
						}
					} else if( game.cstate.goal.isNutBelow() && tmpy<=game.cstate.acornlevel && tmpy>=0  ){
						toremoveAdd(poolOfSRO.obtain().set(map.map[tmpx][tmpy], StoneScoreType.SingleAcorn, 0, StoneState.maxmapy,delay,true));
						if(!noLimeNuts){
							found++;
						}
					}
				}
			}
		}
		found += toremoveFindPairs(refr);
		if ((refr == false) && (found>0)) {
			Togg.log(0,"trfindA");
			return found; 
		}
		
		for(int tmpx=0; tmpx<StoneState.maxmapx; tmpx++)
		for(int tmpy=0; tmpy<StoneState.maxmapy; tmpy++)
		if(map.map[tmpx][tmpy]!=null){
			if(map.map[tmpx][tmpy].isVisible() && map.map[tmpx][tmpy].blocker!=StoneItemType.Blocker2){
				// Single stones on visible cells are searched first. The later passes then look at
				// moved stones with sizes 2 and 3, then at any visible stone.
				found += toremoveFindGroups(map.map[tmpx][tmpy],1,refr); // remove grouped stones
				if ((refr == false) && (found>0)) {
					Togg.log(0,"trfindB");
					return found; 
				}
			}
		}
		
		// This runs between passes, so the next pass, which checks isUsed, skips stones already
		// claimed by queued orders.
		toremoveSetUsed();
		
		for(int tmpx=0; tmpx<StoneState.maxmapx; tmpx++)
		for(int tmpy=0; tmpy<StoneState.maxmapy; tmpy++)
		if(map.map[tmpx][tmpy]!=null)
		if(map.map[tmpx][tmpy].moved && !map.map[tmpx][tmpy].isUsed){
			if(!map.map[tmpx][tmpy].isProtected && map.map[tmpx][tmpy].blocker!=StoneItemType.Blocker2){
				found += toremoveFindGroups(map.map[tmpx][tmpy],2,refr); // remove grouped stones
				if ((refr == false) && (found>0)) {
					Togg.log(0,"trfindC");
					return found; 
				}
			}
		}
		
		toremoveSetUsed();
		
		for(int tmpx=0; tmpx<StoneState.maxmapx; tmpx++)
		for(int tmpy=0; tmpy<StoneState.maxmapy; tmpy++)
		if(map.map[tmpx][tmpy]!=null){
			
			if(map.map[tmpx][tmpy].moved && !map.map[tmpx][tmpy].isUsed)
				if(!map.map[tmpx][tmpy].isProtected && map.map[tmpx][tmpy].blocker!=StoneItemType.Blocker2){
					found += toremoveFindGroups(map.map[tmpx][tmpy],3,refr); // remove grouped stones
					if ((refr == false) && (found>0)) {
						Togg.log(0,"trfindD");
						return found; 
					}
				}
			
			found += toremoveFindImmediateSpecials(map.map[tmpx][tmpy],refr);
			if ((refr == false) && (found>0)) {
				Togg.log(0,"trfindE");
				return found; 
			}
		}
		
		toremoveSetUsed();
		
		for(int tmpx=0; tmpx<StoneState.maxmapx; tmpx++)
		for(int tmpy=0; tmpy<StoneState.maxmapy; tmpy++)
		if(map.map[tmpx][tmpy]!=null){
			
			if(map.map[tmpx][tmpy].isVisible() && !map.map[tmpx][tmpy].isUsed)
				if(!map.map[tmpx][tmpy].isProtected && map.map[tmpx][tmpy].blocker!=StoneItemType.Blocker2){
					found += toremoveFindGroups(map.map[tmpx][tmpy],3,refr); // remove grouped stones
					if ((refr == false) && (found>0)) {
						Togg.log(0,"trfindF");
						return found; 
					}
				}
			
			found += toremoveFindImmediateSpecials(map.map[tmpx][tmpy],refr);
			if ((refr == false) && (found>0)) {
				Togg.log(0,"trfindG");
				return found; 
			}
		}
		
		toremoveSetUsed();
		
		found += toremoveFindPairsLater(refr);
		Togg.log(0,"trfind-full");
		return found;
	}
	
	private int toremoveFindImmediateSpecials(Stone st, boolean refr){
		int found = 0;
		
		// Immediately Bomb
		if(st.type==StoneType.ImmediatelyExplode){
			// In a probe, 2 is returned without queueing, so the caller's found>0 check stops the
			// search.
			if(!refr) return 2;
			toremoveAdd(poolOfSRO.obtain().set(st, StoneScoreType.RuneShaped, st.posx, st.posy, delay,false)); delay++;
			found = 1;
		}
		// Immediately  Crossed
		else if(st.type==StoneType.ImmediatelyCross){
			Logg.list(st.type,refr);
			if(!refr) return 2;
			// A cross queues two orders, horizontal and vertical, that share one delay value.
			toremoveAdd(poolOfSRO.obtain().set(st, StoneScoreType.LineH, 0, StoneState.maxmapy,delay,false));
			toremoveAdd(poolOfSRO.obtain().set(st, StoneScoreType.LineV, 0, StoneState.maxmapx,delay,false)); 
			delay++;	
			found = 1;
		}
		else if(st.type==StoneType.ImmediatelyMushroomCloud){
			Logg.list("IMC",st.type,refr);
			if(!refr) return 2;
			toremoveAdd(poolOfSRO.obtain().set(st, StoneScoreType.Screen, st.posx, st.posy, delay,false)); delay++;
			found = 1;
		}
		return found;
	}
	
	public void toremoveRefresh(){
		toremoveRemove();
		// The gap of 16 lets drop animations start after the removal animations queued with
		// earlier delays.
		delay+=16;
		int watchdog = 150;
		
		// Drops repeat until a pass moves nothing, for at most 150 passes.
		while( toremoveDrop(false)>0 && watchdog>0){
			watchdog--;
			if(watchdog<0)  { Logg.list("WATCHDOG: FAIL toremoveRefresh()");  }
		}
		
		if (game.wasButterfly>0) {
			game.moveMapUpwards2(game.wasButterfly);
			reactToMove();	
			
		}
	}
	
	public int toremoveDrop(boolean force){
		int shifter;
		int found = 0;
		
		for(int tmpx=0; tmpx<StoneState.maxmapx; tmpx++)
		for(int tmpy=0; tmpy<StoneState.maxmapy; tmpy++)
		{
			Stone stone=game.cstate.getFromMap(tmpx, tmpy);
			if(stone!=null){
				// Protection and spent flags last only until the next drop.
				stone.isProtected = false;
				stone.isSpent = false;
			}
		};
		
		for(int tmpx=0; tmpx<StoneState.maxmapx; tmpx++)
		for(int tmpy=0; tmpy<StoneState.maxmapy+StoneState.addy+StoneState.below; tmpy++)
		{
			
			// Rows past the visible map and the spawn area map to negative rows
			int tmpy2 = tmpy; 
			// Rows past the spawn area map to negative rows. With maxmapy 10, addy 3 and below 2,
			// tmpy runs 0..14. Row 13 stays 13, and row 14 becomes -(15-14) = -1.
			if (tmpy>StoneState.maxmapy+StoneState.addy) tmpy2 = -(StoneState.maxmapy+StoneState.addy+StoneState.below-tmpy);
			Stone stoneBackground=game.cstate.getFromMapFull(tmpx, tmpy2);
			if(stoneBackground!=null) {
				stoneBackground.isProtected = false;
				stoneBackground.isSpent = false;
			}
			
			if(tmpy<StoneState.maxmapy)
				if(stoneBackground!=null && stoneBackground.type!=null && stoneBackground.type.isStoneElement()){
					if(stoneBackground.stone==null){
						// A visible element that lost its image is turned into a gap that others
						// can fall into.
						stoneBackground.type=StoneType.Removed;
					}
				}
			
			if(tmpy>=StoneState.maxmapy)
				if(stoneBackground!=null)
					if(stoneBackground.type==StoneType.Removed){
						// A gap left in the spawn area is refilled with a random stone before it
						// can drop in.
						stoneBackground.type=StoneType.Random;
					}
			
			if(stoneBackground!=null)
			if( stoneBackground.type.isDroppable() && stoneBackground.blocker.isMovable() && stoneBackground.type.isMovable()
					&& (stoneBackground.uberblocker== null ||  stoneBackground.uberblocker != StoneItemType.Chains) 
				){
				
				if(game.cstate.insideGrid(stoneBackground.posx,stoneBackground.posy)
						&& game.cstate.map.hasAbove(stoneBackground.posx, stoneBackground.posy) && !stoneBackground.type.isUnderMovable() ) {
					Logg.list("UNDERMOVABLEnormal",stoneBackground.type);
				} else {
					
					// Stones on the water level row or the row above it never move.
					if( tmpy2==game.cstate.waterlevel || tmpy2==game.cstate.waterlevel-1){
						
					} else {
						if(tmpy2>=game.cstate.waterlevel)	shifter = -1; 		// stones move towards the water level
						else	shifter = 1;
						boolean foundAcorn=false;
						Stone st = game.cstate.getFromMapFull(tmpx,tmpy2+shifter);
						
						int safe = 12;
						int i = 1;
						// The scan walks past Empty or immovable cells, up to 12 steps. An acorn
						// at the source stops the scan, so acorns never jump over cells.
						while(st!=null && ( (st.type==StoneType.Empty) || (!st.isMovable(game,tmpy2+shifter,shifter))) && (safe>0)){
							if(stoneBackground.type.isAcorn()) {
								st = null;
								break;
							}
							if(st.type.isAcorn())
								foundAcorn = true;
							
							st = game.cstate.getFromMapFull(tmpx,tmpy2+shifter*i);
							safe--; i++;
						}
						
						if ( ( st!=null )
							  && (st.type.isEmptySpace()) 
							){
							
							if(stoneBackground.stone==null){
								// An image is created only for a stone entering the visible map
								// from the spawn area, coming from row -1, or passing an acorn.
								if( (tmpy2>=StoneState.maxmapy) && (st.posy<StoneState.maxmapy) ){
									game.drawStoneImages(stoneBackground,false,StoneAnimation.FadeIn,delay);
									stoneBackground.stone.setY(Stone.getStoneY(stoneBackground.posy));
									stoneBackground.shadow.setY(Stone.getShadowY(stoneBackground.posy));
								} else if(tmpy2==-1) {
									game.drawStoneImages(stoneBackground,false,StoneAnimation.FadeIn,delay);
									stoneBackground.stone.setY(Stone.getStoneY(tmpy2));
									stoneBackground.shadow.setY(Stone.getShadowY(tmpy2));
								} else if(foundAcorn){
									game.drawStoneImages(stoneBackground,false,StoneAnimation.FadeIn,delay);
									stoneBackground.stone.setY(Stone.getStoneY(tmpy2));
									stoneBackground.shadow.setY(Stone.getShadowY(tmpy2));
								}
							}
							
							swap(stoneBackground,st);
							if(stoneBackground.stone!=null) {
								// Only the first stone moved in a pass gets true in
								// animateDropping.
								if(found==0) animateDropping(stoneBackground,true); else animateDropping(stoneBackground,false);
								found++;
							}
							
						}
						
					}
					
					
				}
			}
		}
		
		// The number of stones moved. toremoveRefresh loops until this is 0.
		return found;
	}
	
	public void toremoveCheckSpecial(Stone st){
		// Removed, spent and Blocker2 stones set off no special effect.
		if(st==null) return;
		
		
		if(st.type==StoneType.Removed){
			
		}
		else if(st.isSpent){
			
		}
		else if(st.blocker == StoneItemType.Blocker2){
			
		}
		else {
			if(st.type.isRune()){
				 // Specials go to the secondary list, each with its own delay step.
				 toremoveAddSecondary( poolOfSRO.obtain().set(st, StoneScoreType.RuneShaped, st.posx, st.posy, delay,false,st.type.getColor())); delay++;
			} else if(st.type.isHorizontal()){
				toremoveAddSecondary(poolOfSRO.obtain().set(st, StoneScoreType.LineH, 0, StoneState.maxmapx,delay, false));	delay++;
			} else if(st.type.isVertical()){
				toremoveAddSecondary(poolOfSRO.obtain().set(st, StoneScoreType.LineV, 0, StoneState.maxmapy,delay, false));	delay++;
			} else if(st.type.isCrystalColor()){
				toremoveAddSecondary( poolOfSRO.obtain().set(st, StoneScoreType.CrystalBomb, st.type.color, st.posy, delay,false,st.type.getColor())); delay++;
				
			}
		}
	}
}
