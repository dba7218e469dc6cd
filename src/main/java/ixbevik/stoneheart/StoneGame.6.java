package ixbevik.stoneheart;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaStaticImagePool;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.Animage;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.SimpleStats;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.newton.NeActions;
import ixbevik.newton.NeAnimated;

public class StoneGame extends Msi {

	public StoneState cstate;
	public StoneController stonecontroller;	
	
	public static SimpleStats stats;
	
	public long frameScheduledSuccess;
	public int successState;

	public MaImage[] stars;
	
	/**
	 * This is a staged finish. State 1 shows success, state 2 spends leftover moves, and state 3
	 * saves results. Each stage sets the frame for the next.
	 */
	public void success(){
		cstate.slowScore = true;
		stonecontroller.delay = 30;
		
		if(successState==1){
			
			showSuccess();
			successState=2;
			frameScheduledSuccess = frame + stonecontroller.delay + 180;
			
			play(StoneSound.Win1);
			
		}else if(successState==2){
			
			// All goals starting with "Acorns" share one finished counter.
			if(cstate.goal.toString().startsWith("Acorns"))
				stats.intInc("AcornsFinished", 1);
			else
				stats.intInc(cstate.goal.toString()+"Finished", 1);
			play(StoneSound.Win2, stonecontroller.delay);
			
			hideDialogs();
			
			reportSuccess();
			
			for(int i=0;i<3;i++)	if(stars[i]!=null){
				stars[i].getColor().a = 1;
			}
			
			if(cstate.moves>0){
				stats.setMax("MaxLeftMoves", cstate.moves, 0);
				
				MaImage skip = specialImage("_skip");
				skip.show();
				specialText("_skiptext").getColor().a	= 1;
				addToDo("select",skip);				

				
				Animage wand = (Animage)addElement(grLevel,new Animage(),"wand", 0, 0, false);
				wand.setRotation(0);
				wand.setOriginCenter();
				wand.animated = new NeAnimated(wand, getAnimationAtlas("wand"),"wand");
				wand.animated.animScale = 1;
				wand.animated.pushAnimation("move", false, true);
				curIntGroup.addActor(wand);
				
				Stone st;
				int moves = cstate.moves;
				long mod = 20;
				int delay = stonecontroller.delay+20;
				float wposx = 0, wposy = App.height + App.py + 200;
				float sx,sy;
				
				// the wand flies over random stones, turning each into a rune for every move left
				for(int i=0;i<moves;i++){

					for(int a=0;a<3;a++){
						lastHitStar[a]	= 0;
					}
					
					st = cstate.getRandomFromMap();
					
					if(st!=null){
						sx = Stone.getStoneX(st.posx)+st.stone.getWidth()/2;
						sy = Stone.getStoneY(st.posy)+st.stone.getHeight()/2;
						
						wand.addSequence(Actions.delay(delay), NeActions.msiAction(this, "updateMoves", cstate.moves));
						delay-=mod;
						wand.addSequence(Actions.delay(delay), MaActions.moveFromTo(wposx,wposy+80,st.getX(),st.getY()+80, 20),MaActions.swapAnimation("spell",false, 1),NeActions.msiAction(this, "play", StoneSound.MagicWandAddsStone),Actions.delay(20),MaActions.swapAnimation("move", false));
						wposx = st.getX();			wposy = st.getY();
						
						st.type = StoneType.getRune(st.type);
						// A type whose rune maps to Removed falls back to RedRune, so the stone
						// still becomes a visible rune.
						if(st.type == StoneType.Removed)	st.type = StoneType.RedRune;
						// The rune look is applied first, then the type is switched to
						// ImmediatelyExplode so that reactToMove sets off the stone instead of
						// leaving a rune on the board.
						stoneApplyType(st, stonecontroller.delay);st.type = StoneType.ImmediatelyExplode;
						animateSpark(sx,sy,stonecontroller.delay, true, true);
						st.moved = true;
						
						
						// Each converted stone pushes the controller delay 30 frames later, and
						// the wand timeline resyncs to it, so the explosions play one after
						// another.
						stonecontroller.delay+=30;
						stonecontroller.reactToMove();
						delay	= stonecontroller.delay;
					}
					// This decrements even when no stone was found, so the loop always runs
					// exactly the number of moves left and ends with moves at 0.
					cstate.moves--;
				}

				delay+=10;
			
				// After the last stone, the wand flies right past the screen width.
				wand.addSequence(Actions.delay(delay),MaActions.swapAnimation("move", true),NeActions.msiAction(this, "updateMoves", cstate.moves),  MaActions.moveFromTo(wposx, wposy,  App.width+wposx+200, wposy, 20));				
				
			}
			
			successState=3;
			frameScheduledSuccess = frame + stonecontroller.delay + 60 ;
			
		}else if(successState==3){

			play(StoneSound.Win3, stonecontroller.delay);
			
			specialImage("_skip").hide();
			specialText("_skiptext").hide();
			
			int rankingStats = leveldata.loadLevelStatus(state.episode, state.level);
			cstate.starDifference = 0;
			// A bonus-episode level with no positive stored status counts as a new bonus level.
			// Its baseline is 0, so a negative stored value cannot inflate the star difference.
			if(rankingStats<=0 && state.episode == 'l'){
				cstate.bonusLevelCounter++;
				if(cstate.stars == 0)	leveldata.saveLevelStatus(state.episode, state.level, cstate.stars);
				rankingStats = 0;
			}
			if(cstate.stars > rankingStats){
				if(rankingStats<0)	rankingStats	= 0;
				
				// Only an improvement is counted and saved. For example, a best of 1 and a result
				// of 3 gives a difference of 2.
				cstate.starDifference = cstate.stars - rankingStats;
				if(state.episode == 'l'){
					cstate.bonusStarCounter += cstate.stars -rankingStats;
				}
				int lastRankingStats = cstate.stars;
				
				leveldata.saveLevelStatus(state.episode, state.level, cstate.stars);
			}
			
			// Coins equal to the star improvement are granted only in the 'l' episode. Otherwise
			// the difference is cleared.
			if(cstate.episode == 'l'){
				cstate.coins += cstate.starDifference;
			}else{
				cstate.starDifference = 0;
			}
			
			cstate.savePersistent(this);
			leveldata.saveLevelHighscore(state.level, state.episode, cstate.score);
			
			int nextLevelStats = leveldata.loadLevelStatus(state.episode, state.level+1);
			// Any negative status for the next level is stored as -1.
			if(nextLevelStats<0)	leveldata.saveLevelStatus(state.episode, state.level+1, -1);
			
			cstate.slowScore = false;

			showFinishLevel();
			
		}
		
		stats.flush();
		
	};
	

	/** Starts the purchase of the given coin pack.
	 * 
	 */
	public void storeBuy(int item){
		Logg.list("billing:purchase:coins", item);		
			// The order id is the prefix plus the pack number, for example item 2 gives
			// "billing:purchase:coins2".
			app.order("billing:purchase:coins"+item);
			((MaInImage)specialImage("_backbutton")).click	= "backfromstorebought";
	
	}
	
	public void doMagnify(){
		// The count is decremented first. If it was already 0, it is restored and nothing is
		// counted or shown.
		cstate.magnify--;
		if(cstate.magnify<0){
			cstate.magnify = 0;
			return;
		}
		stats.intInc("Magnify", 1);
		
		MaImage magnify = specialImage("_magnify");
		MaText magnifyc = specialText("_magnifycount");
		magnifyc.setText(cstate.magnify);
		
		if(cstate.magnify==0){
			magnify.setTouchable(Touchable.disabled);
			MaAnims.FadeOut.once(magnify);
			MaAnims.FadeOut.once(magnifyc);
		}
		
		for(int i=0;i<3;i++){
			if(stars[i]!=null){
				stars[i].finishActions();
				MaAnims.ScalePulseHide.once(stars[i], 10);
				MaAnims.ScalePulseHide.once(stars[i], 60);
			}
		
			MaImage im;
			for(int x=0;x<StoneState.maxmapx;x++){
				for(int y=0;y<StoneState.maxmapy;y++){
					Stone st = cstate.getFromMapFull(x, y);
					if(st != null && st.stone!=null && !st.type.isEmptySpace()){
						if(st.item.isKey() || st.item.isButterfly() || st.item==StoneItemType.Bomb || st.item == StoneItemType.BombSmall || st.item == StoneItemType.Sun || st.item == StoneItemType.Chainsaw || st.item == StoneItemType.Drop || st.item == StoneItemType.Ring || st.item== StoneItemType.NormalStone || st.item== StoneItemType.Brush ){						
							im =	createItemImage(poolOfSparks.getNext(),st.item,  st);
							MaAnims.ScalePulseHide.once(im, 10);
							MaAnims.ScalePulseHide.once(im, 60);
						}
						
						if(st.subitem.isKey() || st.subitem.isButterfly() || st.subitem==StoneItemType.Bomb || st.subitem == StoneItemType.BombSmall  || st.subitem == StoneItemType.Sun || st.subitem == StoneItemType.Chainsaw || st.subitem == StoneItemType.Drop  || st.subitem == StoneItemType.Ring || st.subitem== StoneItemType.NormalStone || st.subitem== StoneItemType.Brush){						
							im =	createItemImage(poolOfSparks.getNext(),st.subitem,  st);
							// The subitem is shifted 5 and shrunk to 90% so it stays distinct from
							// the main item.
							im.setX(im.getX()-5);
							im.setY(im.getY()-5);
							im.setProportionalWidth(im.getWidth()*0.9f);
							MaAnims.ScalePulseHide.once(im, 10);
							MaAnims.ScalePulseHide.once(im, 60);
						}
						
						StoneItemType bi	= cstate.getBackItems(x, y);
						if(bi!=null){
							// Unlike items and subitems, back items leave NormalStone out.
							if(bi.isKey() || bi.isButterfly() || bi==StoneItemType.Bomb || bi == StoneItemType.BombSmall  || bi == StoneItemType.Sun || bi == StoneItemType.Chainsaw || bi == StoneItemType.Drop || bi == StoneItemType.Ring || bi== StoneItemType.Brush){						
								im =	createItemImage(poolOfSparks.getNext(),bi,  st);
								MaAnims.ScalePulseHide.once(im, 10);
								MaAnims.ScalePulseHide.once(im, 60);
							}
						}
					}
				}
			}
		}
		
	}
	
	public void play(StoneSound snd, int delay){		play(snd, delay, 1.0f);	}
	public void play(StoneScoreType snd, int delay){		play(snd, delay, 1.0f);	}
	public void play(StoneSound snd){	play(snd,0, 1.0f);	}
	
	public MaStaticImagePool poolOfSparks;
	long[] lastHitStar;

}
