package ixbevik.stoneheart;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.lib.simple.Togg;
import ixbevik.libese.Logg;
import ixbevik.libese.Mm;

/**
 * Board controller: stone selection, swapping, removal and the reaction to a move.
 */
public class StoneController {
	public int delay;
	public StoneMap map;
	MaImage select1, select2;
	public int[] selectedNrs;
	int selected = 0;
	public Array<StoneRemoveOrder> toRemove = new Array<StoneRemoveOrder>(200);

	public long frameToEndAnimations = 0;
	long lastscore = 0;
	boolean firstMove = false;
	long frameLastTapped;
	StoneGame game;

	/*
	 * Removes a single stone, or only hits it when it is protected, covered or still has lives.
	 * @param flash if true the mask blinks before it disappears
	 * @param hitAround if true the neighbouring grid is hit after the removal
	 */
	public void removeStone(Stone stone, int time, boolean flash, boolean hitAround){
		if(stone == null) return;
		if(stone.type == StoneType.ImmediatelyMushroomCloud){
			Logg.list(stone.lives, "ImmediatelyMushroomCloud", "WHYYY?");
			return;
		}
		if(stone.type == StoneType.Removed || stone.type == StoneType.Empty) return;
		if(stone.uberblocker != StoneItemType.None) return;
		if(stone.blocker == StoneItemType.SuperBlocker) return;
		if(stone.item == StoneItemType.Hornet) game.freeItem(stone);

		StoneType oldType = stone.type;
		if(stone.isProtected){
			game.hitGrid(stone.posx, stone.posy, time, 1, oldType);
			return;
		}
		// A gem lying above the stone takes the hit instead, and the stone itself stays untouched.
		// Negative lives below zero skip this.
		if(game.cstate.map.hasAbove(stone.posx, stone.posy) && stone.lives >= 0){
			reduceAbove(stone, stone.posx, stone.posy);
			return;
		}
		if(stone.lives > 0){
			// Blockers hittable once per frame lose at most one life per frame; lastHit records
			// the frame of the last accepted hit.
			if(!stone.blocker.hittableOncePerFrame() || stone.lastHit != game.frame){
				stone.lives--;
				stone.lastHit = game.frame;
				removeBlocker(stone, time, flash, false);
			}
			// big mushrooms pass the hit on to their other parts
			if(stone.type == StoneType.MushroomA)
				removeStone(game.cstate.getFromMap(stone.posx, stone.posy - 1), time, true, false);
			if(stone.type == StoneType.MushroomB)
				removeStone(game.cstate.getFromMap(stone.posx - 1, stone.posy - 1), time, true, false);
			if(stone.type == StoneType.MushroomD)
				removeStone(game.cstate.getFromMap(stone.posx - 1, stone.posy), time, true, false);
			return;
		}
		if(stone.blocker != StoneItemType.None) removeBlocker(stone, time, flash, false);
		if(game.cstate.ghostsStep == 2 && stone.item.isGhost() && stone.itemlives > 0) game.freeItem(stone);

		// Acorns and fish are never removed by a hit; their lives are refilled. Only lives of -100
		// or less let them through to removal.
		if(stone.type.isAcorn() && stone.lives > -100){
			stone.lives = stone.type.getLives(stone.blocker);
			Logg.list("ACORNFUCK", stone.lives);
			return;
		}
		if(stone.type.isFish() && stone.lives > -100){
			stone.lives = stone.type.getLives(stone.blocker);
			Logg.list("FISHFUCK", stone.lives);
			return;
		}

		if(stone.type.isFlower()) game.removedFlower(stone.type);
		else if(stone.type.isCoin()) game.removedCoin(stone.type);
		else if(stone.type.isBee()) game.removedBee(stone.type);
		else if(stone.type.isAcorn()) game.removedAcorn(stone.type);
		else if(stone.type.isChest()) game.removedChest(stone.type);
		else if(stone.type == StoneType.Ice) game.removedIce(stone.type);
		else if(stone.type == StoneType.Ball) game.removedBall(stone.type);
		else if(stone.type.isCrystal()) game.removedCrystal(stone.type);
		else if(stone.type == StoneType.MushroomC || stone.type == StoneType.MushroomSmall) game.removedMushroom(stone.type);
		game.removedStone(stone.type);

		// an unspent rune explodes instead of disappearing
		if(stone.type.isRune() && !stone.isSpent){
			// The rune hits its neighbours even when hitAround is false.
			stone.type = StoneType.ImmediatelyExplode;
			game.stoneApplyType(stone, time);
			game.hitGrid(stone.posx, stone.posy, time, 1, oldType);
			game.freeItem(stone);
			return;
		}
		// a coloured crystal turns grey instead of disappearing
		if(stone.type.isCrystalColor() && !stone.isSpent){
			if(stone.type == StoneType.CrystalCoin) stone.type = StoneType.CrystalGreyCoin;
			else stone.type = StoneType.CrystalGrey;
			stone.blocker = StoneItemType.Grey;
			stone.isProtected = false;
			stone.lives = 3;
			stone.lastHit = game.frame;
			game.stoneApplyType(stone, time);
			return;
		}
		if(stone.type == StoneType.MushroomSmall && !stone.isSpent){
			stone.type = StoneType.ImmediatelyMushroomCloud;
			stone.isProtected = false;
			stone.lives = 0;
			game.freeItem(stone);
			return;
		}

		// With time 5 the running animations finish at frame 15, and the images go back to the
		// pool at 615.
		int removalDelay = time + 10;
		StoneAnimation.FinishAll.animate(stone, removalDelay);
		if(!game.animateRemoval(stone, stone.posx, stone.posy, time)){
			StoneAnimation.SimpleRemove.animate(stone, time);
		}
		// Once the type is Removed, any later call for this stone returns early at the Removed
		// check.
		stone.type = StoneType.Removed;

		// images go back to the pool once the animations are over
		if(stone.shadow != null){
			stone.shadow.addAction(Actions.sequence(Actions.delay(removalDelay + 600),
					MaActions.returnToPool(game.poolOfImages, stone.shadow), Actions.removeActor()));
			// Clearing the field keeps a later call from scheduling the same image for the pool a
			// second time.
			stone.shadow = null;
		}
		if(stone.stone != null){
			stone.stone.addAction(Actions.sequence(Actions.delay(removalDelay + 600),
					MaActions.returnToPool(game.poolOfImages, stone.stone), Actions.removeActor()));
			stone.stone = null;
		}
		if(stone.mask != null){
			if(flash){
				// The mask fades in and out over 5 + 5, then waits 590, so it returns at time +
				// 600 instead of removalDelay + 600.
				stone.mask.addAction(Actions.sequence(Actions.delay(time), Actions.alpha(1.0f, 5.0f),
						Actions.alpha(0.0f, 5.0f), Actions.delay(300.0f), Actions.delay(290.0f),
						MaActions.returnToPool(game.poolOfImages, stone.mask), Actions.removeActor()));
			}else{
				stone.mask.addAction(Actions.sequence(Actions.delay(removalDelay + 600),
						MaActions.returnToPool(game.poolOfImages, stone.mask), Actions.removeActor()));
			}
			stone.mask = null;
		}
		game.freeItem(stone);
		if(hitAround) game.hitGrid(stone.posx, stone.posy, time, 1, oldType);
	}

	/*
	 * Takes one level off the gem lying above the stone.
	 */
	private void reduceAbove(Stone stone, int x, int y){
		switch(game.cstate.map.aboves[x][y]){
		case Gem1:
			game.cstate.map.aboves[x][y] = null;
			game.play(StoneSound.DestroyGem, delay);
			// A one-level gem is removed completely, and an autoremovable stone goes with it.
			if(stone.type.isAutoremovable()) removeStone(stone, delay);
			break;
		case Gem2:
			game.cstate.map.aboves[x][y] = StoneItemType.Gem1;
			game.play(StoneSound.DiminishGem, delay);
			break;
		case Gem3:
			game.cstate.map.aboves[x][y] = StoneItemType.Gem2;
			game.play(StoneSound.DiminishGem, delay);
			break;
		case Gem4:
			game.cstate.map.aboves[x][y] = StoneItemType.Gem3;
			game.play(StoneSound.DiminishGem, delay);
			break;
		case Gem5:
			game.cstate.map.aboves[x][y] = StoneItemType.Gem4;
			game.play(StoneSound.DiminishGem, delay);
			break;
		case Gem6:
			game.cstate.map.aboves[x][y] = StoneItemType.Gem5;
			game.play(StoneSound.DiminishGem, delay);
			break;
		case Gem7:
			game.cstate.map.aboves[x][y] = StoneItemType.Gem6;
			game.play(StoneSound.DiminishGem, delay);
			break;
		default:
			break;
		}
		if(game.cstate.gridaboves[x][y] != null){
			// After Gem1 the level is null, so the name contains "null"; with no such region the
			// image fades out.
			TextureAtlas.AtlasRegion region = game.getRegion("blocker" + game.cstate.map.aboves[x][y] + "Top");
			if(game.cstate.gridaboves[x][y] != null){
				// without a region for the new level the gem image fades out
				if(region != null){
					game.cstate.gridaboves[x][y].addDelayed(delay, MaActions.swapRegion(region));
				}else{
					game.cstate.gridaboves[x][y].addSequence(Actions.delay(delay), Actions.alpha(0.0f, 10.0f));
				}
			}
			game.animateReducingGem(stone, delay);
		}
	}

	public int scoreValue(StoneScoreType type, int value){
		return game.scoreValue(type, value);
	}

	/**
	 * Both stones must exist and be swappable, and each blocker must be absent or movable at the
	 * current lives.
	 */
	public boolean canBeSwapped(Stone stone, Stone other){
		return stone != null && stone.isSwappable(game.cstate)
				&& (stone.blocker == null || stone.blocker.canBeMoved(stone.lives)) && other != null
				&& other.isSwappable(game.cstate)
				&& (other.blocker == null || other.blocker.canBeMoved(other.lives));
	}

	public void fixPositions(){
		// Positions are left alone while time is slowed.
		if(game.slowTime) return;
		for(int x=0; x<StoneState.maxmapx; x++){
			for(int y=0; y<StoneState.maxmapy; y++){
				if(map.map[x][y] != null && map.map[x][y].stone != null) map.map[x][y].fixPosition();
			}
		}
	}

	/*
	 * First tap selects a stone, second tap tries to swap it with the first one.
	 */
	public void tapOnStone(int nr, Object actor){
		if(game.cstate.status != MsiStatus.InGame) return;
		if(selected > 0){
			// taps during running animations are queued for later
			if(game.frame == frameLastTapped && frameToEndAnimations > game.frame){
				Mm.addToDo("stone_", actor);
				return;
			}
			if(frameToEndAnimations > game.frame){
				frameLastTapped = game.frame;
				game.stage.act(4.0f);
				frameToEndAnimations -= 5;
				Mm.addToDo("stone_", actor);
				return;
			}
		}
		if(actor == null) return;
		firstMove = true;
		MaInImage image = (MaInImage) actor;
		if(selected == 0){
			fixPositions();
			select1.setVisible(true);
			select1.setCenterX(image.getCenterX());
			select1.setCenterY(image.getCenterY());
			// selectedNrs holds at most two stone numbers; selected counts how many are filled.
			selectedNrs[selected++] = nr;
			animateSelected(select1);
			moveSelectsToTop();
			Stone first = game.cstate.getFromMap(nr);
			if(first != null){
				Logg.list("clickedAAAA", first.type.toString(), first.item, first.itemlives, first.type.color,
						first.isProtected, first.isSpent, first.isUsed, first.blocker, first.lives,
						first.isSwappable(game.cstate), first.posx, first.posy);
			}
			// A stone that cannot be moved is not kept selected, but its look is still refreshed.
			if(first == null || !first.isSwappable(game.cstate)
					|| first.blocker != null && !first.blocker.canBeMoved(first.lives)){
				unselectAll();
			}
			if(first != null) game.stoneApplyType(first, 0);
			lastscore = game.cstate.score;
			game.tappedOnStone(select1);
		}else if(selected == 1){
			// Tapping the selected stone again clears the selection and handles the tap anew.
			if(selectedNrs[0] == nr){
				unselectAll();
				tapOnStone(nr, actor);
			}else{
				// currentMove counts every swap attempt, including failed ones.
				game.currentMove++;
				selectedNrs[selected++] = nr;
				fixPositions();
				Stone second = game.cstate.getFromMap(selectedNrs[1]);
				if(second != null && second.isSwappable(game.cstate)
						&& (second.blocker == null || second.blocker.canBeMoved(second.lives))){
					// A stone that is not in a swappable position becomes the start of a new
					// selection.
					if(!Stone.haveSwappablePosition(selectedNrs[0], selectedNrs[1])){
						unselectAll();
						tapOnStone(nr, actor);
					}else{
						Stone first = game.cstate.getFromMap(selectedNrs[0]);
						Togg.start();
						Togg.log(0, "start");
						select2.setVisible(true);
						select2.setCenterX(image.getCenterX());
						select2.setCenterY(image.getCenterY());
						animateSelected(select2);
						moveSelectsToTop();
						toremoveInit(20);
						// The swap happens on the map before matches are searched; without a match
						// it is undone below.
						swap(selectedNrs[0], selectedNrs[1]);
						delay = 15;
						Togg.log(0, "beforetoremovefind");
						if(toremoveFind(true, true) > 0){
							Togg.log(0, "succeded");
							game.play(StoneSound.Swipe, delay);
							endAllAnimations();
							animateSwapping(first, second);
							toremoveRefresh();
							selectedNrs[0] = -1;
							selectedNrs[1] = -1;
							toremoveRemoveUsed();
							clearToRemove(toRemove);
							// Cascades start 30 frames after the swap sound.
							delay += 30;
							reactToMove();
							// Moves are only spent on a successful swap.
							game.cstate.moves--;
							game.cstate.movesmade++;
							game.registerMove();
							game.fireSpread();
							game.updateLevelData(false, false);
							Togg.log(1, "CPM");
							checkPossibleMoves(true);
							Togg.log(1, "AFTERCPM");
							game.moveFish();
							game.movePortals();
						}else{
							// no match: the stones go back to their places
							Togg.log(0, "failed");
							game.play(StoneSound.SwipeFail, delay);
							endAllAnimations();
							game.registerFailedMove();
							swap(selectedNrs[0], selectedNrs[1]);
							animateTryingToSwap(first, second);
						}
						game.frameScheduledUpdate = game.frame + delay;
						Togg.log(0, "tapend");
						Togg.finish();
					}
				}else{
					// The second stone is dropped and the first stays selected.
					selected--;
				}
			}
		}else{
			// With two stones already selected, the tap starts a new selection.
			unselectAll();
			tapOnStone(nr, actor);
		}
	}

	/*
	 * Removes cascades until nothing more matches, at most 25 rounds.
	 */
	public void reactToMove(){
		int found = toremoveFind(true);
		// Limits the cascade to 25 rounds and logs the map when the limit is reached.
		int watchdog = 25;
		while(found > 0 && watchdog > 0){
			if(found > 0) toremoveRefresh();
			toremoveRemoveUsed();
			found = toremoveFind(true);
			if(--watchdog <= 0){
				Logg.list("WATCHDOGFAIL", watchdog, "TOREMOVE", found);
				game.cstate.map.logMap();
			}
		}
		// Keeps shifting the map and reacting again while wasButterfly stays positive.
		if(game.wasButterfly > 0){
			game.moveMapUpwards2(game.wasButterfly);
			reactToMove();
		}
	}

	public void endAllAnimations(){
		// A libGDX sequence moves on by only one finished action per act call. Four huge steps
		// therefore finish sequences of up to four actions.
		game.stage.act(10000.0f);
		game.stage.act(10000.0f);
		game.stage.act(10000.0f);
		game.stage.act(10000.0f);
	}

	public void toremoveRemoveUsed(){
		for(int x=0; x<StoneState.maxmapx; x++){
			for(int y=0; y<StoneState.maxmapy; y++){
				// Clears the isUsed marks so the next search starts fresh.
				if(map.map[x][y] != null) map.map[x][y].isUsed = false;
			}
		}
	}

	public void swap(Stone stone, Stone other){
		stone.moved = true;
		other.moved = true;
		// Map slots are written with the old positions, so they must be updated before posx and
		// posy are swapped.
		map.map[stone.posx][stone.posy] = other;
		map.map[other.posx][other.posy] = stone;
		int posx = stone.posx;
		int posy = stone.posy;
		stone.posx = other.posx;
		stone.posy = other.posy;
		other.posx = posx;
		other.posy = posy;
	}

	public void swap(int x1, int y1, int x2, int y2){
		Stone first = game.cstate.getFromMap(x1, y1);
		Stone second = game.cstate.getFromMap(x2, y2);
		if(first != null && second != null) swap(first, second);
	}

	public void swap(int nr1, int nr2){
		Stone first = game.cstate.getFromMap(nr1);
		Stone second = game.cstate.getFromMap(nr2);
		if(first != null && second != null) swap(first, second);
	}

}
