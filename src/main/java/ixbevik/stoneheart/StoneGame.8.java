package ixbevik.stoneheart;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerKey;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.SimpleStats;
import ixbevik.lib.tools.MaLevelMap2;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;

public class StoneGame extends Msi {
	public static SimpleStats stats;
	
	
    protected MaController controller;
    public StoneState cstate;
    protected StoneMap map;
    public StoneController stonecontroller;
    public MaLevelMap2 levelmap;
    int wasButterfly;
    
    @Override
    public void touch() {
    	if(interfaceTouched()==null && isScrollable()){
	    	if(touch.y<100){
	    		// Touches in the bottom 100 units pass a factor from the level map's x span, for
	    		// example (0-1300)/650 = -2; higher touches pass 0.
	    		levelmap.touchMap(touch, this, (levelmap.min.x-levelmap.max.x)/650f);
	    	}else{
	    		levelmap.touchMap(touch, this,0);
	    	}
    	}
    	// This runs on every touch, even when an interface element was hit.
    	stonecontroller.touch();
    	
    	
    	if(controller!=null){

            controller.setRepeat(30, 8);
            
            // The previous group is kept when levelmap or its group is null.
            if(levelmap!=null){
            	if(levelmap.group!=null)
            		curIntGroup = levelmap.group;
            }
            
            controller.fullupdate(this);

             // Only one direction or A is handled per call, and A is read without repeat.
             if(controller.getButtonWithRepeat(MaControllerKey.Left)==1
                || controller.getAxisClickLowWithRepeat(MaControllerKey.Axis1LR)
                || controller.getAxisClickLowWithRepeat(MaControllerKey.AxisDpadLR))

                 controller.selectClosest2(frame, -1, 0);

             else if(controller.getButtonWithRepeat(MaControllerKey.Right)==1
                || controller.getAxisClickHighWithRepeat(MaControllerKey.Axis1LR)
                || controller.getAxisClickHighWithRepeat(MaControllerKey.AxisDpadLR))

                 controller.selectClosest2(frame, 1, 0);

             else if(controller.getButtonWithRepeat( MaControllerKey.Up)==1
                 || controller.getAxisClickHighWithRepeat(MaControllerKey.Axis1UD)
                 || controller.getAxisClickHighWithRepeat(MaControllerKey.AxisDpadUD))

                 controller.selectClosest2(frame, 0, 1);

             else if(controller.getButtonWithRepeat(MaControllerKey.Down)==1
                 || controller.getAxisClickLowWithRepeat(MaControllerKey.Axis1UD)
                 || controller.getAxisClickLowWithRepeat(MaControllerKey.AxisDpadUD))

                 controller.selectClosest2(frame, 0, -1);

 			else if(controller.getButton(MaControllerKey.A)==1){
 				if(controller.selected!=null){
 					// The selection must be an MaInImage. A hidden, untouchable or transparent
 					// selection refreshes the selector before clicking.
 					if(controller.selected.isVisible() && controller.selected.isTouchable() && controller.selected.getColor().a!=0){
 						((MaInImage) controller.selected).selected=true;
 						controller.clickSelected2(frame);
 					}else{
 						updateSelector();
 						controller.clickSelected2(frame);
 					}
 				}else{
 					Logg.list("NULLselected");
 				}
 			}
       } 	
     }

	public void stoneApplyType(Stone stone, int delay){
		stoneApplyType(stone, delay, false);
	}
	
	/**
	 * Looks only one level deep; repeats nested in an inner sequence are not finished.
	 */
	public void findSubRepeatedAction(Action action) {
		if(action instanceof SequenceAction){
			SequenceAction sequence = (SequenceAction) action;
			for(Action a:sequence.getActions()){
				if(a instanceof RepeatAction){
					RepeatAction r = (RepeatAction) a;
					r.setCount(0);
					r.finish();
				}
			}
		}
	}
	
	public void stoneApplyType(Stone stone, int delay, boolean analazyRemoveBubble){
		if(stone==null)
			return;
		
		// The dark substitution runs before the regions are chosen, so the images match the dark
		// type.
		if(stone.type == StoneType.Violet && cstate.darkblue) {
			stone.type = StoneType.DarkBlue;
		}
		if(stone.type == StoneType.Pink && cstate.darkpink) {
			stone.type = StoneType.DarkPink;
		}
		
		// With no image yet, the type becomes a random color and the fire and region handling
		// below are skipped.
		if(stone.stone == null){
			stone.type = StoneType.getRandomColor(cstate);
			drawStoneImages(stone, false, StoneAnimation.PopUp, delay);
			Logg.list("stone.stone=null", stone.type);
			return;
		}
				
		//check if fire still there
		if((stone.blocker.isFire() && !stone.type.isFlamable() && !stone.type.isChest()) 
		|| (cstate.map.aboves[stone.posx][stone.posy]!=null && cstate.map.aboves[stone.posx][stone.posy].isGem() && !stone.type.isFlamableUnderGem())){
			
			stone.blocker = StoneItemType.Fire1; stone.lives=0;
			stonecontroller.removeBlocker(stone, delay, false, true);
		}
		
		// Ends looping actions on the image, both at top level and one level inside sequences, so
		// they do not carry over into the new type's animation.
		for(Action a: stone.stone.getActions()){
			if(a instanceof RepeatAction){
				RepeatAction r = (RepeatAction) a;
				r.setCount(0);
				r.finish();
			} else {
				findSubRepeatedAction(a);
			}
		}
		
		// Stone and Grey blockers only make sense on their matching types.
		if(!stone.type.isStone()){
			if(stone.blocker==StoneItemType.Stone)
				stone.blocker = StoneItemType.None;
		}
		
		if(!stone.type.isCrystalGrey()){
			if(stone.blocker==StoneItemType.Grey)
				stone.blocker = StoneItemType.None;
		}
		
		
		// Clears any rotation left by earlier animations.
		stone.stone.setRotation(0);
		
		stone.stone.addAction(Actions.sequence(Actions.delay(delay), 
				MaActions.swapRegion(getRegion(stone.type.getImageRegion())))); 
		stone.shadow.addAction(Actions.sequence(Actions.delay(delay), 
				MaActions.swapRegion(getRegion(stone.type.getShadowRegion())))); 
		// The mask flashes to alpha 1 and back over 10 units that end exactly at delay, so the
		// region swap lands with the other swaps. For example, delay 25 starts the flash at 15.
		// Below 10 the start would be negative, so the swap happens directly.
		if(analazyRemoveBubble && delay>=10){
			stone.mask.addAction(Actions.sequence(Actions.delay(delay-10), 
					Actions.alpha(1, 5), 
					Actions.alpha(0, 5),
					MaActions.swapRegion(getRegion(stone.type.getMaskRegion())))); 
		}else{
			stone.mask.addAction(Actions.sequence(Actions.delay(delay), 
					MaActions.swapRegion(getRegion(stone.type.getMaskRegion())))); 
		}
		
	    StoneAnimation.PopUp.animate(stone, delay);
	}
	public void checkRemovedSpecial(Stone s) {
			if(s.type.isFlower()){
				removedFlower(s.type);
			}else if(s.type.isCoin()){
				removedCoin(s.type);
			}
	}

	/**
	 * Unknown coin types add 0 but still save and play the sound. Progress is saved on every coin.
	 */
	public void removedCoin(StoneType type) {
		int add = 0;
		if(type==StoneType.Coin) add=1;
		else if(type==StoneType.Coin2) add=2;
		else if(type==StoneType.Coin3) add=3;
		else if(type==StoneType.Coin4) add=4;
		else if(type==StoneType.Coin5) add=5;
		else if(type==StoneType.Coin10) add=10;
		else if(type==StoneType.Coin20) add=20;
		if(cstate.goal==StoneGoal.Coins) cstate.goaltotal+=add;
		cstate.coins+=add;
		cstate.savePersistent(this);
		play(StoneSound.CollectCoin, stonecontroller.delay);
	}

	public void stoneHorizontalled(Stone stone, int delay) {
		stone.isSpent=true;
		// This must run before the type change, since it reads the type being removed.
		checkRemovedSpecial(stone);
		stone.changeToHorizontal();
		stoneApplyType(stone, delay);
	}
	public void stoneRuned(Stone stone, int delay) {
		stone.isSpent=true;	
		checkRemovedSpecial(stone);
		stone.changeToRune();
		stoneApplyType(stone, delay);
	}
	public void stonePinated(Stone stone, int delay) {
		// Unlike the other conversions, a pinata is not marked spent.
		stats.intInc("CreatePinata", 1);
		checkRemovedSpecial(stone);
		stone.changeToPinata();
		stoneApplyType(stone, delay);
	}
	public void stoneSuperPinated(Stone stone, int delay) {
		stats.intInc("CreateSuperPinata", 1);
		checkRemovedSpecial(stone);
		stone.changeToSuperPinata();
		stoneApplyType(stone, delay);
	}
	
	public void stoneVerticalled(Stone stone, int delay) {
		stone.isSpent=true;
		checkRemovedSpecial(stone);
		stone.changeToVertical();
		stoneApplyType(stone, delay);
	}

	public void removedBee(StoneType type) {
		stats.intInc("Bee", 1);
		play(StoneSound.CollectBee, stonecontroller.delay);
		if(cstate.goal==StoneGoal.Bees) cstate.goaltotal++;
	}
	
	public void removedGhost(StoneItemType type) {
		stats.intInc("Ghost", 1);
		play(StoneSound.CollectGhost, stonecontroller.delay);
		if(cstate.goal==StoneGoal.Ghosts) cstate.goaltotal++;
	}
	
	public void removedIce(StoneType type) {
		play(StoneSound.CollectIce, stonecontroller.delay);
	}
	
	public void removedBall(StoneType type) {
		// The stats key is the enum name, so renaming a type changes the key.
		stats.intInc(type.toString(), 1);
		play(StoneSound.CollectBall, stonecontroller.delay);
	}
	
	public void removedAcorn(StoneType type) {
		stats.intInc(type.toString(), 1);
		if(cstate.goal.isNut()) cstate.goaltotal++;
	}
	
	
	public void removedChest(StoneType type) {
		stats.intInc("Chest", 1);
		play(StoneSound.CollectChest, stonecontroller.delay);
		if(cstate.goal==StoneGoal.Chests) cstate.goaltotal++;	
	}

	@Override
	public void postOpenScreen(String result) {
		super.postOpenScreen(result);
		this.updateCoins();
		if(controller!=null)
		controller.selectingGroup = curIntGroup;
	}

	public void updateCoins() {
		MaText cntext = specialText("_coincount");
		if(cntext!=null) cntext.setText(""+cstate.coins);
	}

	public void removedFlower(StoneType type) {
		stats.intInc("Flower", 1);
		play(StoneSound.CollectFlower, stonecontroller.delay);
		if(cstate.goal==StoneGoal.Flowers) cstate.goaltotal++;		
	}

	public void removedStone(StoneType type) {
		BoosterController.removedStone(this, type.color);
	}	
	
	/**
	 * Pushes the last move time 10 later, but never past now. For example, now-4 becomes now+6,
	 * which is clamped to now.
	 */
	public void registerFailedMove(){
		cstate.lastMoveTime+=10;
		if(cstate.lastMoveTime>Mel.getUnixtime()){
			cstate.lastMoveTime=Mel.getUnixtime();
		}
	}
	
	public void registerMove(){
		endHint();
		cstate.lastMoveTime=Mel.getUnixtime();
	}
	
	public void animateReduceBlocker(StoneItemType type, int blocker, MaImage old2, 
			MaImage newo2, int delay, boolean chest) {
	
			// A Blocker2 on its last life takes the removal branch.
			if (blocker > 0 && !(blocker == 1 && type == StoneItemType.Blocker2)) {
				if (old2 != null)
					MaAnims.Pop.once(old2, delay);
				if (newo2 != null)
					MaAnims.Pop.once(newo2, delay);

			} else {
				if (old2 != null) {
					// Finishing one unit before the out-animation ends earlier animations first;
					// with delay 0 they finish at once.
					if (delay > 0)
						MaAnims.Finish.once(old2, delay - 1);
					else
						MaAnims.Finish.once(old2);
					MaAnims.PopOut.once(old2, delay);
					

				}
				if (delay > 0)
					MaAnims.Finish.once(newo2, delay - 1);
				else
					MaAnims.Finish.once(newo2);
				MaAnims.FadeOut.once(newo2, delay);
			}
	
			
		}
	
	public void recreateAboveGrid2(int maksy) {
		for (int i = 0; i < StoneState.maxmapx; i++) {
			for (int j = 0; j < StoneState.maxmapy; j++) {
				if(j<maksy){

					Stone s = cstate.getFromMap(i, j);
					createGridAbove(s);
				}
			}
		}
	}

	public void recreateBackGrid2(int maksy) {
		for (int i = 0; i < StoneState.maxmapx; i++) {
			for (int j = 0; j < StoneState.maxmapy; j++) {
				if(j<maksy){

					MaImage mi = cstate.gridbacks[i][j];
					if (mi == null) {
						Stone s = cstate.getFromMap(i, j);
						mi = createGridBack(s);
						cstate.gridbacks[i][j] = mi;
					}
					if (map.backs[i][j] != null) {
						mi.region = this.getBackRegion(map.backs[i][j]);
						mi.finishActions();
						mi.setHeight(StoneSetup.stoneHeight);
						mi.setWidth(StoneSetup.stoneWidth);
						mi.setOriginCenter();

						mi.setX(Stone.getStoneX(i));
						mi.setY(Stone.getStoneY(j));

						if (j >= StoneState.maxmapy) {
							mi.getColor().a = 0;
						} else {
							mi.getColor().a = 0;
							MaAnims.FadeIn.once(cstate.gridbacks[i][j], stonecontroller.delay);
						}

					} else {
						// A missing back is normalized to None so later reads never see null.
						map.backs[i][j] = StoneItemType.None;
						mi.finishActions();
						mi.region = this.getBackRegion(map.backs[i][j]);
					}
				}
			}
		}
	}
	
	/**
	 * Swaps in the next map section in two timed passes: old stones leave with delay rising by 1
	 * per cell, then after a gap of 30 the spare map's stones are drawn with delay rising by 3 per
	 * stone. Only rows below maksy change.
	 */
	public void moveMapUpwards2(int maksy){
		Logg.list("moveMapMAPAMAOMPA", maksy);
		wasButterfly=0;
		
		stonecontroller.breakAllBounds(0);
		play(StoneSound.Butterfly1,stonecontroller.delay);
		for (int x = 0; x < StoneState.maxmapx; x++) {
			for (int y = 0; y < StoneState.maxmapy; y++) {
				if(y<maksy){
					Stone fromDel = cstate.getFromMap(x, y);
					stonecontroller.delay++;
					Stone transp =  cstate.sparemap1.getFromMap(x, y);
					if(transp==null || transp.type==StoneType.Removed){
						// A cell with no replacement keeps its stone, marked protected, instead of
						// removing it.
						fromDel.isProtected=true;	
					}else{
						stonecontroller.removeStoneCompletely(fromDel, stonecontroller.delay, true);
					}
				}
			}
		}
		
		stonecontroller.delay+=30;
		
		play(StoneSound.Butterfly2,stonecontroller.delay);
		for (int x = 0; x < StoneState.maxmapx; x++) {
			for (int y = 0; y < StoneState.maxmapy; y++) {
				if(y<maksy){
					Stone transpo = cstate.sparemap1.getFromMap(x, y);
					if(transpo!=null && transpo.type!=StoneType.Removed){
						// This reads whether the old cell was empty before it is overwritten; an
						// incoming Empty stone clears this flag and removes its grid image.
						boolean doex = cstate.map.map[x][y].type==StoneType.Empty;
						cstate.map.map[x][y]=transpo;
						transpo = cstate.map.map[x][y];
					
						
						stonecontroller.delay+=3;
						if(transpo.type==StoneType.Empty) {
							doex=false;
							if(cstate.grid[transpo.posx][transpo.posy]!=null){
							    cstate.grid[transpo.posx][transpo.posy].remove();
							}
						}
						
						drawStoneImages(transpo, doex, StoneAnimation.FadeIn, stonecontroller.delay);
					}
					
					// Backgrounds, back items and aboves are copied even when no stone is copied
					// for the cell.
					map.backs[x][y] = cstate.sparemap1.backs[x][y];
					map.backitems[x][y] = cstate.sparemap1.backitems[x][y];
					map.aboves[x][y] = cstate.sparemap1.aboves[x][y];
				}
			}
		}	
		
		setBlockerData();
		this.recreateBackGrid2(maksy);
		this.recreateAboveGrid2(maksy);		
		play(StoneSound.Butterfly3,stonecontroller.delay);
		stonecontroller.delay+=30;
		// This must come after all copies from sparemap1; afterwards sparemap1 and sparemap2 refer
		// to the same map.
		cstate.sparemap1 = cstate.sparemap2;
		
		drawMapBorders();
	}

	/**
	 * Adds one color and recolors random cells. For example, colors 4 becomes 5, and cells get
	 * getNormal(4), or getNormal(3) when a dark variant is on.
	 */
	public void increaseColors(MaImage mi, int stoneid) {
		if (cstate.colors <= 0)
			return;
		cstate.colors++;
		for (int x = 0; x < StoneState.maxmapx; x++) {
			for (int y = 0; y < StoneState.maxmapy; y++) {

				if (Mel.rand(0, cstate.colors) == 0) {
					Stone s = cstate.getFromMap(x, y);
					StoneType ty = s.type;
					if (cstate.darkblue) {
						stonecontroller.applyColor(StoneType.getNormal(cstate.colors -2), s, stonecontroller.delay, true);
					}else if (cstate.darkpink) {
						stonecontroller.applyColor(StoneType.getNormal(cstate.colors -2), s, stonecontroller.delay, true);
					}else{
						stonecontroller.applyColor(StoneType.getNormal(cstate.colors - 1), s, stonecontroller.delay, true);
					}

					// Extra delay is added only when the stone actually changed type.
					if (ty != s.type)
						stonecontroller.delay += 5;
				}
			}
		}
	}

	public void freeItem(Stone stone) {

		StoneItemType item = stone.item;
		if((item == null || item == StoneItemType.None) && 
			stone.blocker == StoneItemType.None && 
			cstate.insideGrid(stone.posx, stone.posy)){
			
			// With && binding tighter than ||, the back item is taken when the back is None, or
			// when there is no back and the back item is set.
			if(map.backs[stone.posx][stone.posy]!=null && map.backs[stone.posx][stone.posy] == StoneItemType.None || 
				map.backs[stone.posx][stone.posy]==null && map.backitems[stone.posx][stone.posy] != null 
					&& map.backitems[stone.posx][stone.posy] != StoneItemType.None){
				item = map.backitems[stone.posx][stone.posy];
				map.backitems[stone.posx][stone.posy] = StoneItemType.None;
				if(cstate.gridbacks[stone.posx][stone.posy]!=null)
					cstate.gridbacks[stone.posx][stone.posy].hide();
			}
		}
			
		if (item == null || item == StoneItemType.None)
			return;

		// Hornets and ghosts return early: no delay, stats or item image, and stone.item stays
		// unchanged.
		if (item == StoneItemType.Hornet) {
            moveHornet(stone);
            return;
        } else if (item.isGhost()) {
			ghostHit(stone);
			return;
		} else if (item.isButterfly()) {
			// Records butterfly number 1–9; moveMapUpwards2 resets it to 0.
			stonecontroller.delay+=60;
			int b = 0;
			switch(item){
				case Butterfly1 : b=1; break;
				case Butterfly2 : b=2; break;
				case Butterfly3 : b=3; break;
				case Butterfly4 : b=4; break;
				case Butterfly5 : b=5; break;
				case Butterfly6 : b=6; break;
				case Butterfly7 : b=7; break;
				case Butterfly8 : b=8; break;
				case Butterfly9 : b=9; break;
				default: b=0; break;
			}
			wasButterfly = b;
		} else if (item==StoneItemType.Sun) {
			// A sun lowers the water level by 1 and a drop raises it by 1.
			cstate.waterlevel--;
			fireExtinguish();
		} else if (item==StoneItemType.Drop) {
			cstate.waterlevel++;
			fireExtinguish();
		} else if(item==StoneItemType.Brush){
			// a brush needs no extra handling here
		} else if(item==StoneItemType.NormalStone){
			// Puts the stone held in the chest into this cell and moves it to the cell's
			// coordinates.
			map.map[stone.posx][stone.posy] = stone.insidechest;
			stone.insidechest.posx=stone.posx;
			stone.insidechest.posy=stone.posy;
			
			drawStoneImages(map.map[stone.posx][stone.posy], false, StoneAnimation.PopUp, 0);
			
			// An autoremovable type with no blocker is removed at once; otherwise lives are reset
			// from its type.
			if(map.map[stone.posx][stone.posy].type.isAutoremovable()==true
					&& stone.insidechest.blocker==StoneItemType.None){
				stonecontroller.removeStone(map.map[stone.posx][stone.posy], stonecontroller.delay+5);
				stonecontroller.delay+=15;
			}else{
				map.map[stone.posx][stone.posy].lives=map.map[stone.posx][stone.posy].type
						.getLives(map.map[stone.posx][stone.posy].blocker);
				map.map[stone.posx][stone.posy].lastHit=frame;
			}
			
		}
		stonecontroller.delay+=5;
		
		if(item==StoneItemType.Ring && cstate.goal==StoneGoal.Rings) cstate.goaltotal++;

		if (item==StoneItemType.Ring) 
			stats.intInc(item.toString(), 1);
		if(item==StoneItemType.BombSmall){
			stats.intInc("BombExploded", 1);
		}
		else if(item==StoneItemType.Bomb){
			// A big bomb counts as three explosions.
			stats.intInc(item.toString(), 3);
			stats.intInc("BombExploded", 3);
		}
		
		
		MaImage bitem = createItemImage(poolOfImages.obtain(), item, stone);
		bitem.hide();
		MaAnims.ExtremePop.once(bitem, 0);
		animateNewItem(bitem, stonecontroller.delay + 10, item, stone);
		
		// The item is cleared only after its image is built from it.
		stone.item = StoneItemType.None;
		this.countKeys();
	}

}
