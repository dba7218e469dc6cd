package ixbevik.stoneheart;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;

public class StoneController  {
	
	public StoneMap map;

	StoneType temporary1, temporary2;
	
	StoneGame game;
		
	public int ptouched;
	Vector2 touch1, touch2;
	
	// tapping data ------------------------- 
	int selected = 0;
	public int[] selectedNrs;
	
	MaImage select1, select2;
	

	/**
	 * Stores both original types in shared fields, so each call must be followed by swapRestore on
	 * the same pair before any other swapTemporary. With keepcolored, a Pinata first takes the
	 * other stone's type, so the match check sees it as that colour.
	 */
	public void swapTemporary(Stone stone1, Stone stone2, boolean keepcolored) {
		if (stone1 == null || stone2 == null) return;
		temporary1 = stone1.type;
		temporary2 = stone2.type;
		if (keepcolored){
			if (temporary1==StoneType.Pinata) stone1.type = stone2.type;
			if (temporary2==StoneType.Pinata) stone2.type = stone1.type;
		}
		swap(stone1,stone2);
	}

	/**
	 * Undoes swapTemporary: swaps back, then restores the saved types, including any Pinata that
	 * keepcolored recoloured.
	 */
	public void swapRestore(Stone stone1, Stone stone2) {
		if (stone1 == null || stone2 == null) return;
		swap(stone1,stone2);
		stone1.type = temporary1;
		stone2.type = temporary2;
	}

	public void animateTryingToSwap(Stone stone1, Stone stone2) {
		
		unselectAll();
		
		StoneAnimation.FinishAll.animate(stone1, null);
		StoneAnimation.FinishAll.animate(stone2, null);
		
		Stone stone;
		Stone pinata;
		
		// A stone whose type colour is -10 is handled as the pinata. If both stones qualify,
		// stone2 is taken.
		if (stone2.type.color == -10) {stone = stone1; pinata = stone2;}
		else {stone = stone2; pinata = stone1;}
		
		if (pinata!=null && pinata.type.color == -10) {
			// The pinata briefly shows the other stone's type with no delay, then returns to
			// Pinata after 25, because this swap is only tried and does not happen.
			pinata.type = StoneType.getStone(stone.type);
			game.stoneApplyType(pinata, 0);
			pinata.type = StoneType.Pinata;
			game.stoneApplyType(pinata, 25);
			StoneAnimation.SwapTry.animate(stone1,stone2,15);
		} else {
			StoneAnimation.SwapTry.animate(stone1,stone2);
		}
	}
	
	/** Animates triggering the pinata stone that would be changed AFTER the move in a moment
	 * 
	 * Simply calls the other version with 15 frames delay*/
	public void animateSwapping(Stone stone1, Stone stone2) {
		animateSwapping(stone1,stone2,15);
	}
	
	
	/** Animates triggering the pinata stone that would be changed AFTER the move in a moment*/
	public void animateSwapping(Stone stone1, Stone stone2,int delay) {
		
		unselectAll();
		
		StoneAnimation.FinishAll.animate(stone1, null);
		StoneAnimation.FinishAll.animate(stone2, null);
		
		Stone stone, pinata;
		
		if (stone2.type.color == -10) {stone = stone1; pinata = stone2;}
		else {stone = stone2; pinata = stone1;}
		
		if (pinata!=null && pinata.type.color == -10) {
			// The move is real, so the pinata keeps the copied type and is not set back to Pinata.
			pinata.type = StoneType.getStone(stone.type);
			game.stoneApplyType(pinata, 0);
			StoneAnimation.SwapReal.animate(stone1,stone2,15);
		} else {
			StoneAnimation.SwapReal.animate(stone1,stone2);
		}
	}
	
	/** Animates dropping the stone, optionally playing the drop sound */
	public void animateDropping(Stone stone, boolean randomsound) {
		StoneAnimation.Drop.animate(stone,delay);
		if (randomsound) game.play(StoneSound.DropLine, delay);
	}
	
	public void moveSelectsToTop() {
		Group parent = select1.getParent();
		if (select1!=null) {
			select1.remove();
			// Adding an actor again puts it last in the group, so the selection markers draw above
			// the stones. Both go into select1's parent.
			parent.addActor(select1);
		}
		if (select2!=null) {
			select2.remove();
			parent.addActor(select2);
		}
	}

	public void action(String action, Object actor) {
		// A null actor is passed on as stone number -1.
		if (actor==null) tapOnStone(-1,actor); else
		tapOnStone(((MaInImage) actor).value,actor);
	}

	public void init() {
		selectedNrs = new int[2];
		selected = 0;
		select1 = (MaImage) game.specialElements.get("_select1");
		select2 = (MaImage) game.specialElements.get("_select2");
		select1.setVisible(false);
		select2.setVisible(false);
	}
	
	public void animateSelected(MaImage target) {
		if (target==null) return;
		
		// Clearing first keeps a pulse or fade from stacking on earlier actions.
		target.clearActions();
		MaAnims.ScalePulse.repeat(target,10);
	}
	
	public void animateFade(MaImage target) {
		if (target==null) return;
		
		target.clearActions();
		MaAnims.FadeOut.once(target);
	}

	public int delay;
	
	public void touch() {
		// if the user touched right now, memorize the place of first touch
		
		if (Gdx.input.justTouched()) {
			// Integer.MIN_VALUE means the press did not start on a "stone_" image. Such a press
			// then gets no swipe tracking.
			ptouched = Integer.MIN_VALUE;
			touch1.set(Gdx.input.getX(),Gdx.input.getY());
			game.stage.screenToStageCoordinates(touch1);
			
			Actor tapped = game.stage.hit(touch1.x,touch1.y, true);
			
			if (tapped!=null && tapped instanceof MaInImage) {
				MaInImage sti = (MaInImage) tapped;
				if (sti.click!=null && sti.click.startsWith("stone_")) ptouched = sti.value;
			}
			// Negative infinity in touch1.x turns tracking off until the next press. The check
			// below only needs a value under -10000.
			if (ptouched==Integer.MIN_VALUE) touch1.x = Float.NEGATIVE_INFINITY;
		} else
		
		// if touch was started and it's not yet over
		if (Gdx.input.isTouched() && touch1.x>-10000) {
			
			touch2.set(Gdx.input.getX(),Gdx.input.getY());
			game.stage.screenToStageCoordinates(touch2);
			
			float dx = Math.abs(touch1.x - touch2.x);
			float dy = Math.abs(touch1.y - touch2.y);
			
			// A swipe counts only when one axis moves more than a stone's size and the other less,
			// so diagonal drags do nothing. Resetting touch1.x allows one swipe per press.
			if (dx<StoneSetup.stoneWidth && dy>StoneSetup.stoneHeight) {
				// Stage coordinates, so a larger touch2.y gives direction +1.
				if (touch1.y<touch2.y) {
					swipeOnStone(ptouched,0,1);
				} else {
					swipeOnStone(ptouched,0,-1);
				}
				game.wasTouched = false;
				touch1.x = Float.NEGATIVE_INFINITY;
			} else if (dy<StoneSetup.stoneHeight && dx>StoneSetup.stoneWidth) {
				if (touch1.x<touch2.x) {
					swipeOnStone(ptouched,1,0);
				} else {
					swipeOnStone(ptouched,-1,0);
				}
				game.wasTouched = false;
				touch1.x = Float.NEGATIVE_INFINITY;
			}
			
		}
	}

	/** Counts the matching swaps of the stone with its neighbours at x+1 and y+1 */
	public int countMoves(int tx, int ty) {
		int result = 0;
		Stone stone1 = map.map[tx][ty];
		Stone stone2;
		if (stone1==null || stone1.mask==null || !stone1.isSwappable(game.cstate)) return 0;
		
		// neighbour at x+1
		stone2 = game.cstate.getFromMap(tx+1, ty);
		if (stone2!=null && stone2.mask!=null && stone2.isSwappable(game.cstate) ) {
			
			// selectedNrs keeps the pair under test after this method returns.
			selectedNrs[0] = stone1.getNr();
			selectedNrs[1] = stone2.getNr();
				
			toremoveInit(delay+1);
			swapTemporary(stone1, stone2, false);
			if (toremoveFind(false)>0) result++;
			swapRestore(stone1,stone2);
			toremoveInit(delay+1);
			swapTemporary(stone1, stone2, true);
			if (toremoveFind(false)>0) result++;
			swapRestore(stone1,stone2);
		}

		// neighbour at y+1
		stone2 = game.cstate.getFromMap(tx, ty+1);
		if (stone2!=null && stone2.mask!=null && stone2.isSwappable(game.cstate)) {
			
			selectedNrs[0] = stone1.getNr();
			selectedNrs[1] = stone2.getNr();
			
			toremoveInit(delay+1);
			swapTemporary(stone1, stone2, false);
			if (toremoveFind(false)>0) result++;
			swapRestore(stone1,stone2);
			toremoveInit(delay+1);
			swapTemporary(stone1, stone2, true);
			if (toremoveFind(false)>0) result++;
			swapRestore(stone1,stone2);
		}
		

		return result;
	}
	
	public void fixMissingStones() {
		// Only the rows from maxmapy up to maxmapy+addy+below-1 are visited. Removed stones there
		// are reset to Random.
		for (int x=0; x<StoneState.maxmapx; x++) {
			for (int y=StoneState.maxmapy; y<StoneState.maxmapy+StoneState.addy+StoneState.below; y++) {
				Stone stone = map.map[x][y];
				if (stone==null) {
					stone = new Stone();
					stone.posx = x;
					stone.posy = y;
					stone.type = StoneType.Random;
				} else if (stone.type==StoneType.Removed) {
					stone.type = StoneType.Random;
				}
				
			}
		}
	}
	
	public void checkPossibleMoves(boolean doubleCheckAlsoEmptyBlanks) {
		checkPossibleMoves(doubleCheckAlsoEmptyBlanks,false);
	}
	
	public void checkPossibleMoves(boolean doubleCheckAlsoEmptyBlanks, boolean removeMarks) {
		fixMissingStones();
		// Probing calls toremoveInit with delay+1. Restoring delay keeps later animations on their
		// original timing.
		int previousDelay = delay;
		game.cstate.possibleMoves = 0;

		if (removeMarks) {
			for (int x=0; x<StoneState.maxmapx; x++) {
				for (int y=0; y<StoneState.maxmapy; y++) {
					if (map.map[x][y]!=null) map.map[x][y].hasAMove = false;
				}
			}
		}
		
		int temp;
		for (int tx=0; tx<StoneState.maxmapx; tx++) { // X
			for (int ty=0; ty<StoneState.maxmapy; ty++) { // Y
				temp = countMoves(tx,ty);
				game.cstate.possibleMoves+=temp;
				
				if (removeMarks) {
					if (temp>0 && map.map[tx][ty]!=null) map.map[tx][ty].hasAMove=true; 
				} else {
					// Without removeMarks the scan stops at the first move found, so possibleMoves
					// is only 0 or positive, not a full count.
					if (game.cstate.possibleMoves>=1) break;
				}
			}
			if (!removeMarks && game.cstate.possibleMoves>=1) break;
		}
		delay = previousDelay;
		
		// While a no-more-moves event is still scheduled, another is not registered. The new one
		// fires delay+30 frames from now.
		if (game.cstate.possibleMoves<1 && game.frameScheduledNoMoreMoves<game.frame) {
			game.frameScheduledNoMoreMoves = game.frame+delay+30L;
			game.registerNoMoreMoves();
			Logg.list("NOMOREMOVES",game.frame);
		}
		
		// Fails the level when no moves remain and the goal is not reached. It is scheduled with
		// the delay from before probing.
		if ((game.cstate.status==MsiStatus.InGame || game.cstate.status==MsiStatus.FinishedFailure) && game.cstate.moves==0 && game.cstate.goaltotal<game.cstate.goalmax) {
			game.cstate.status = MsiStatus.FinishedFailure;
			game.frameScheduledFailure = game.frame+previousDelay+30L;
		}
		
	}

	public void noMoreMoves() {
		if (game.cstate.status==MsiStatus.InGame) {
			game.cstate.numberOfReshuffles++;
			Logg.list("NO MORE MOVES",game.frame, game.cstate.numberOfReshuffles);
			game.play(StoneSound.Reshuffle, delay);
			
			toremoveInit(delay+5);
			
			// One random swap attempt per board cell. After more than 6 reshuffles, random stones
			// are also recoloured.
			for (int i=0; i<StoneState.maxmapx*StoneState.maxmapy; i++) {
				
				swapWithRandom();
				
				if (game.cstate.numberOfReshuffles>6) swapColorToRandom(false);
				else if (game.cstate.numberOfReshuffles>12) swapColorToRandom(true);
			}
			reactToMove();
			delay+= 10;
			checkPossibleMoves(true);
			game.updateLevelData(false, false);
		}
	}
	
	public void swapColorToRandom(boolean increaseAcorns) {
		
		int x1 = Mel.rand(0,StoneState.maxmapx-1);
		int y1 = Mel.rand(0,StoneState.maxmapy-1);
		
		Stone stone1 = game.cstate.getFromMap(x1, y1);
		if (stone1!=null && stone1.isSwappable(game.cstate) && stone1.mask!=null && stone1.stone!=null) {
			applyColor(StoneType.getRandomColor(game.cstate),stone1,delay, true);
			// About 10% of recoloured stones are removed as well, and each removal pushes later
			// animations back 5 frames.
			if (Math.random()>0.9f) {removeStone(stone1, delay);delay+=5;}
		}
	}
	
	public void swapWithRandom() {
		int x1 = Mel.rand(0,StoneState.maxmapx-1);
		int y1 = Mel.rand(0,StoneState.maxmapy-1);
		
		Stone stone1 = game.cstate.getFromMap(x1, y1);
		if (stone1!=null && stone1.isSwappable(game.cstate) && stone1.mask!=null && !stone1.moved && !stone1.type.isAcorn() && (stone1.uberblocker==null || stone1.uberblocker == StoneItemType.None) && stone1.itemimage==null) {
			// The moved flag makes sure a stone is used at most once. Marking stone1 first keeps
			// it from pairing with itself.
			stone1.moved = true;
			// The partner is the first eligible stone in column-then-row order.
			for (int x2=0; x2<StoneState.maxmapx; x2++) {
				for (int y2=0; y2<StoneState.maxmapy; y2++) {
					
					if (map.map[x2][y2]!=null && map.map[x2][y2].stone!=null && map.map[x2][y2].isSwappable(game.cstate) && !map.map[x2][y2].moved && !map.map[x2][y2].type.isAcorn() && (map.map[x2][y2].uberblocker==null || map.map[x2][y2].uberblocker == StoneItemType.None) && map.map[x2][y2].itemimage==null) {
						
						swap(stone1,map.map[x2][y2]);
						// Both cells are looked up again by coordinates after the swap.
						StoneAnimation.MoveToPosition.animate(game.cstate.getFromMap(x1, y1), delay);
						StoneAnimation.MoveToPosition.animate(game.cstate.getFromMap(x2, y2), delay);
						
						return;
					}
				}
			}
		}
	}

	/** returns two stones that can be swapped or null */
	public Stone[] findRandomSwappable(int x, int y) {
		
		Stone stone1 = map.map[x][y];
		Stone stone2;
		if (stone1==null || !stone1.isSwappable(game.cstate) || stone1.mask==null) return null;
		
		// neighbour at x+1
		stone2 = game.cstate.getFromMap(x+1, y);
		if (stone2!=null && stone2.mask!=null && stone2.isSwappable(game.cstate) ) {
			
			toremoveInit(delay+1);
			// The pinata-recoloured swap is tried before the plain one. Each attempt is restored
			// before returning, so the board's types come back unchanged.
			swapTemporary(stone1, stone2, true);
			if (toremoveFind(false)>0) {
				Stone[] result = {stone1,stone2};swapRestore(stone1,stone2);
				return result;
			}
			
			swapRestore(stone1,stone2);
			toremoveInit(delay+1);
			swapTemporary(stone1, stone2, false);
			
			selectedNrs[0] = stone1.getNr();
			selectedNrs[1] = stone2.getNr();
			
			if (toremoveFind(false)>0) {
				Stone[] result = {stone1,stone2};swapRestore(stone1,stone2);
				return result;
			}
			swapRestore(stone1,stone2);
		}

		// neighbour at y+1
		stone2 = game.cstate.getFromMap(x, y+1);
		if (stone2!=null && stone2.mask!=null && stone2.isSwappable(game.cstate)) {
			
			toremoveInit(delay+1);
			swapTemporary(stone1, stone2, true);
			
			selectedNrs[0] = stone1.getNr();
			selectedNrs[1] = stone2.getNr();
			if (toremoveFind(false)>0) {
				Stone[] result = {stone1,stone2};swapRestore(stone1,stone2);
				return result;
			}
			swapRestore(stone1,stone2);
			
			
			toremoveInit(delay+1);
			swapTemporary(stone1, stone2, false);
			if (toremoveFind(false)>0) {
				Stone[] result = {stone1,stone2};swapRestore(stone1,stone2);
				return result;
			}
			swapRestore(stone1,stone2);
		}
		
		return null;
	}
	
	public Stone[] findRandomSwappable() {
		return findRandomSwappable(Mel.rand(0,StoneState.maxmapx-1),Mel.rand(0,StoneState.maxmapy-1));
	}

	Array<Stone> moves;
	/** returns two stones that can be swapped or null */
	public Stone[] tryGettingHint() {
		// A full scan that also marks every stone with a move. The shuffle picks a random marked
		// stone, and null means none was marked.
		checkPossibleMoves(true,true);
		moves.clear();
		
		for (int x=0; x<StoneState.maxmapx; x++) {
			for (int y=0; y<StoneState.maxmapy; y++) {
				Stone stone = game.cstate.getFromMap(x, y);
				if (stone!=null && stone.hasAMove) moves.add(stone);
			}
		}
		
		moves.shuffle();
		if (moves.size>0) return findRandomSwappable(moves.get(0).posx,moves.get(0).posy);
		else return null;
	}

}
