package ixbevik.stoneheart;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.libese.Logg;
import ixbevik.lib.simple.Togg;
import ixbevik.lib.simple.Msi;
import ixbevik.libese.Mel;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import ixbevik.lib.MaActions;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.Mm;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import ixbevik.lib.simple.MaAnims;

/**
 * Board controller: stone selection, swapping, removal and the reaction to a move.
 */
public class StoneController {
	
	/**
	 * Frame offset handed to every order and animation started here; the finders add one after
	 * each group they queue, so later groups animate slightly later, and initDelay replaces it
	 * only after folding the old value into frameToEndAnimations.
	 */
	public int delay;		///< This is delay, to be used by every new StoneRemoveOrder
	
	/**
	 * The grid that the loops below index directly as map.map[x][y]; fixMissingStones reaches rows
	 * up to maxmapy+addy+below-1, so the array holds the spawn rows above the visible ones as
	 * well.
	 */
	public StoneMap map;		///< This is Stone Map
	
	/**
	 * Highlight images fetched by init from the game's special elements: select1 is placed over
	 * the first tapped stone, select2 over the second, and unselectAll fades both.
	 */
	MaImage select1, select2;
	/**
	 * Types saved by swapTemporary and written back by swapRestore; they hold a single pair, so
	 * each trial swap must be restored before the next one starts.
	 */
	StoneType temporary1, temporary2;
	// tapping data -------------------------
	int selected=0;
	
	/**
	 * Removal orders are pooled so that matching does not allocate a new object per order. 100 is
	 * the pool's initial capacity.
	 * 100 is the pool's starting capacity. newObject runs only when obtain() finds the pool empty.
	 */
	public Pool<StoneRemoveOrder> poolOfSRO = new Pool<StoneRemoveOrder>(100) {
		@Override
		protected StoneRemoveOrder newObject() {
			// Called only when obtain() finds the pool empty; orders return through clearToRemove,
			// which frees every element of a list before clearing it, so an order must not be kept
			// after its list is cleared because obtain() can hand it out again.
			return new StoneRemoveOrder();
		}
	};		///< This is a pool of StoneRemoveOrders 
	/**
	 * Primary queue: the finders append through toremoveAdd and toremoveRemoveFrom executes it in
	 * insertion order; 200 is only the starting capacity, as the Array grows on demand.
	 */
	public Array<StoneRemoveOrder> toRemove = new Array<StoneRemoveOrder>(200);		///< This is an Array of StoneRemoveOrders based on pool
	
	/**
	 * Filled by toremoveCheckSpecial while a list is being executed, so a special stone reached by
	 * a blast fires in the next pass of toremoveRemove instead of immediately.
	 */
	public Array<StoneRemoveOrder> toRemoveSecondary = new Array<StoneRemoveOrder>(200);		///< This is an Array of StoneRemoveOrders based on pool, but secondary
	
	/**
	 * Frame by which animations started so far are taken to be over; initDelay raises it to
	 * game.frame plus the old delay, and tapOnStone defers a second tap that arrives before this
	 * frame.
	 */
	public long frameToEndAnimations=0;
	
	/**
	 * Stone numbers of the pair being swapped, [0] the first tap and [1] the second; set by taps
	 * and by the trial swaps of countMoves and findRandomSwappable, read by every pair and color
	 * -10 check, and set to -1 after a real move so cascade searches treat no stone as swapped.
	 */
	public int[] selectedNrs;
	
	/**
	 * Raised by toremoveFillColor for each stone it adds; the square finder zeroes it before a
	 * flood fill and turns its bomb order into SuperPinated when more than 5 stones were added.
	 */
	int countNeighbours=0;
	long lastCloudFrame=-1;
	/**
	 * Score at the moment the first stone of a pair is selected.
	 */
	long lastscore=0;
	
	/**
	 * Set by the first tap; until then toremoveFindPairs returns 0, so no pair combination is
	 * found before the player has touched a stone.
	 */
	boolean firstMove = false;
	
	final int finishFrames = 100;
	
	/**
	 * Frame of the last tap that had to be deferred because animations were running; a second tap
	 * in that same frame is only queued, without stepping the stage again.
	 */
	long frameLastTapped = 0;
	
	/**
	 * touch1 is the stage point where the current touch began, with x at negative infinity meaning
	 * no swipe is being tracked; touch2 receives the current point on each poll.
	 */
	Vector2 touch1 = new Vector2(Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY), touch2 = new Vector2();
	/**
	 * Value of the stone image found under the start of the touch, or Integer.MIN_VALUE when the
	 * touch did not start on a stone.
	 */
	public int ptouched = Integer.MIN_VALUE;
	/**
	 * Cleared when removeBlocker handles a fire blocker; nothing in this class sets it back to
	 * true.
	 */
	public boolean fireNotHit = true;
	
	/**
	 * Reused by tryGettingHint to collect stones flagged hasAMove; 9*9 is the starting capacity
	 * only.
	 */
	Array<Stone> moves = new Array<Stone>(9*9);
	
	
	/**
	 * Owning game: gives the board state (cstate), the stage, sounds, scoring and the animation
	 * calls used throughout.
	 */
	StoneGame game;

	/**
	 * Only stores the game; selectedNrs and the selection images stay null until init runs, so
	 * init is needed before the first tap or board scan.
	 */
	public StoneController(StoneGame game){
		this.game = game;

	}

	/**
	 * Resets the selection count and fades both highlights; selectedNrs keeps its values, so a
	 * finder run afterwards still sees the last pair.
	 */
	public void unselectAll(){
		selected=0;
		animateFade(select1); animateFade(select2);
	}
	
	/**
	 * Turns a swipe into two taps: first on stone mNr, then on its neighbour at (dx, dy). Example:
	 * a rightward swipe from (3,4) taps (3,4) and then (4,4), which tapOnStone handles as a swap
	 * attempt between neighbours.
	 */
	public void swipeOnStone(int mNr,int dx, int dy){
		// Starting from an empty selection makes the first synthetic tap select rather than
		// complete an earlier pair.
		unselectAll();
		int x = StoneState.getStonePosX(mNr);
		int y= StoneState.getStonePosY(mNr);
		
		Stone s = game.cstate.getFromMap(x,y);
		MaInImage mm = game.cstate.grid[x][y];
		if(s!=null && mm!=null) tapOnStone(mm.value, mm); // Select first stone
		
		// When the neighbour cell is empty, mm still refers to the first stone's image, and the
		// null check on s below keeps the second tap from firing on it.
		s = game.cstate.getFromMap(x+dx,y+dy);
		if(s!=null) mm = game.cstate.grid[x+dx][y+dy]; // Select second stone
		if(s!=null && mm!=null) tapOnStone(mm.value, mm);
	}
	

	/**
	 * Prepares a new search: reinit is called on every stone in the visible grid, queued orders go
	 * back to the pool, and the delay is replaced. Every real and trial swap calls this first, so
	 * flags and orders left by the previous search do not leak into the next.
	 */
	public void toremoveInit(int delay){
		for(int i=0;i<StoneState.maxmapx;i++)
			for(int j=0;j<StoneState.maxmapy;j++){
				if(map.map[i][j]!=null) map.map[i][j].reinit();
			}
		// Orders queued earlier, including any queued by a dry run, are returned to the pool here,
		// so the next search starts with an empty toRemove.
		clearToRemove(toRemove);
		initDelay(delay);
	}
	
	/**
	 * Before replacing delay the current one is folded into the end-of-animations frame. Example:
	 * frame 100, delay 40 and frameToEndAnimations 120 give a new end of 140; then delay takes the
	 * argument.
	 */
	public  void initDelay(int delay){
		if(game.frame+this.delay>frameToEndAnimations) frameToEndAnimations=game.frame+this.delay;
		this.delay=delay;
	}

	
	/**
	 * Flood-fills same-colored stones from the eight cells that border a 2x2 square on its sides.
	 * (posx, posy) is the square's corner with the larger x and smaller y, so the square covers
	 * columns posx-1..posx and rows posy..posy+1, and the offsets (+1,0), (+1,+1), (0,+2),
	 * (-1,+2), (-2,0), (-2,+1), (0,-1), (-1,-1) are exactly its side neighbours.
	 */
	public void toremoveAlsoAddNeighboars(StoneType toRemoveType, int posx, int posy){
		int dx,ddy=0;
			Stone ss = game.cstate.getFromMap(posx,posy);
			// The corner stone is marked used before the fill so no branch of the recursion adds
			// it again; a null at this cell would throw, so callers pass a corner that holds a
			// stone.
			ss.isUsed = true;
			dx=posx+1; toremoveFillColor(ss, dx, posy);
			dx=posx+1; ddy=posy+1; toremoveFillColor(ss, dx, ddy);
			
			dx=posx; ddy=posy+2; toremoveFillColor(ss, dx, ddy);
			
			dx=posx-1; ddy=posy+2; toremoveFillColor(ss, dx, ddy);
			
			ddy=posy; dx=posx-2; toremoveFillColor(ss, dx, ddy);
			
			ddy=posy+1; dx=posx-2; toremoveFillColor(ss, dx, ddy);
			
			ddy=posy-1; dx=posx; toremoveFillColor(ss, dx, ddy);
			
			ddy=posy-1; dx=posx-1; toremoveFillColor(ss, dx, ddy);
			

	}
	/**
	 * Recursive four-way flood fill. A stone at (dx, dy) that is not used and sameColor as start
	 * is marked used, counted, queued as a Single order, and then each of its four neighbours is
	 * tried with it as the new start. Returns whether this cell joined; the recursion goes as deep
	 * as the connected region is large.
	 */
	public boolean toremoveFillColor(Stone start, int dx, int dy){
		//dont do out of grid
		Stone s = game.cstate.getFromMap(dx,dy);
		
		// An empty or off-grid cell ends this branch of the fill.
		if(s==null) return false;
		if(s.isUsed==false && s.sameColor(start)) {
			// Marking before recursing keeps two neighbours from queuing the same stone twice and
			// stops the fill from walking back and forth.
			s.isUsed = true;
			countNeighbours++;
			StoneRemoveOrder so = poolOfSRO.obtain().set(s,StoneScoreType.Single, 0, StoneState.maxmapy, delay, true);
			toremoveAdd(so);
			toremoveFillColor(s, dx+1, dy);
			toremoveFillColor(s, dx-1, dy);
			toremoveFillColor(s, dx, dy-1);
			toremoveFillColor(s, dx, dy+1);
			return true;
			
		}
		return false;
	}
	
	/**
	 * Looks for a 2x2 same-colored square that contains start, trying its four placements in a
	 * fixed order. In dry mode (addToRemove false) it returns 2 at the first square found;
	 * otherwise it queues a Pinated or SuperPinated order for one stone, a Square order and the
	 * flood fill of the square's neighbours, and returns 4. It returns 0 when no square exists.
	 */
	public int toremoveFindGroupsSquare(Stone start, int dir, boolean addToRemove){
		// First, check if Pinata swap

		Stone pinata = game.cstate.getFromMap(selectedNrs[1]);
		
		Stone pinata2 = game.cstate.getFromMap(selectedNrs[1]);
		Stone normal = game.cstate.getFromMap(selectedNrs[0]);
		
		// Integer.MAX_VALUE means no type was lent; otherwise the color -10 stone temporarily
		// holds its partner's type so sameColor can match it, and every return below sets it back
		// to StoneType.Pinata.
		int newPinatasColor = Integer.MAX_VALUE;
		if(pinata2!=null){

			// If the second selected stone has color -10, the roles are exchanged so normal refers
			// to that stone and pinata2 to the first selected stone.
			if(pinata2.type.color==-10){
				Stone temp = game.cstate.getFromMap(selectedNrs[1]);
				pinata2 = normal;
				normal = temp;
			}
			// normal borrows pinata2's type so this search treats it as a stone of that color;
			// newPinatasColor records the color and marks that a restore is due.
			if(normal!=null && normal.type.color==-10){
					newPinatasColor = pinata2.type.color;
					normal.type = pinata2.type;
			}
		}
		if(newPinatasColor!=Integer.MAX_VALUE){
			// Queued before the square test and in dry runs too, so it is present whether or not a
			// square follows; pos1 carries the borrowed color, and at execution it recolors the
			// stone only while it is still an unprotected Pinata.
			toremoveAdd(poolOfSRO.obtain().set(normal, StoneScoreType.ApplyColorToPinata, normal.type.color, 0, 0, true));
		}

		
		
		
		Stone ss = start;
		int binX=ss.posx, binY=ss.posy;
		
		
		int score=0;
		if(ss!=null){
			// A stone already used by another group, or protected as a bomb, never starts a new
			// square.
			if(ss.isProtected==false && ss.isUsed==false){
				// The eight neighbours s1..s8 in reading order, from (x-1, y+1) to (x+1, y-1);
				// each placement below pairs start with three of them.
				Stone s1 = game.cstate.getFromMap(binX-1,binY+1);
				
				Stone s2 = game.cstate.getFromMap(binX,binY+1);
				
				Stone s3 = game.cstate.getFromMap(binX+1,binY+1);
				
				Stone s4 = game.cstate.getFromMap(binX-1,binY);
				
				Stone s5 = game.cstate.getFromMap(binX+1,binY);
				
				Stone s6 = game.cstate.getFromMap(binX-1,binY-1);
				
				Stone s7 = game.cstate.getFromMap(binX,binY-1);
				
				Stone s8 = game.cstate.getFromMap(binX+1,binY-1);

				// Square over columns x-1..x and rows y..y+1; start itself is its larger-x,
				// smaller-y corner.
				if(isSquare(ss,s1,s2,s4)) {
					// Dry run: the lent type is restored and 2 tells the caller a match exists
					// without queuing anything.
					if(!addToRemove){
						if(newPinatasColor!=Integer.MAX_VALUE) normal.type = StoneType.Pinata;
						return 2;
					}
					StoneRemoveOrder so = null;
					
					// The second selected stone takes the bomb when it is part of this square,
					// otherwise start does; DarkBlue and DarkPink stones get SuperPinated and
					// other colors Pinated.
					if(pinata!=null && (pinata==ss || pinata==s1 || pinata==s2 || pinata==s4)){
						if(pinata.type==StoneType.DarkBlue || pinata.type==StoneType.DarkPink)
							so = poolOfSRO.obtain().set(pinata, StoneScoreType.SuperPinated, 0, 0, delay, true);
						else 
							so = poolOfSRO.obtain().set(pinata, StoneScoreType.Pinated, 0, 0, delay, true);
						// Protection keeps the bomb stone out of later matches in this search, and
						// removeStone turns a hit on a protected stone into a grid hit only, so it
						// survives its own square's removal.
						pinata.isProtected = true;
					}
					else {
						if(ss.type==StoneType.DarkBlue || ss.type==StoneType.DarkPink)
							so = poolOfSRO.obtain().set(ss, StoneScoreType.SuperPinated, 0, 0, delay, true);
						else 
							so = poolOfSRO.obtain().set(ss, StoneScoreType.Pinated, 0, 0, delay, true);
						ss.isProtected=true;
					}
					if(so!=null) toremoveAdd(so);
					// Square order whose pos1, pos2 is the larger-x, smaller-y corner; execution
					// removes that corner, the cell left of it and the two cells in row pos2+1,
					// which are the four cells of this square.
					toremoveAdd(poolOfSRO.obtain().set(ss, StoneScoreType.Square, ss.posx, ss.posy, delay, true, ss.type.getColor()));
					// Zeroed here so the threshold below counts only stones added by this square's
					// fill.
					countNeighbours = 0;
					toremoveAlsoAddNeighboars(ss.type, ss.posx,ss.posy);
					// Example: a square whose same-colored surroundings hold 6 connected stones
					// leaves countNeighbours at 6, more than 5, so a Pinated order is upgraded to
					// SuperPinated.
					if(countNeighbours>5 && so!=null) so.type = StoneScoreType.SuperPinated;
					score=4;
					
				}else
				if(isSquare(ss,s2,s3,s5)){
					if(!addToRemove){
						if(newPinatasColor!=Integer.MAX_VALUE) normal.type = StoneType.Pinata;
						return 2;
					}
					StoneRemoveOrder so = null;
					
					if(pinata!=null && (pinata==ss || pinata==s2 || pinata==s3 || pinata==s5)){
						if(pinata.type==StoneType.DarkBlue || pinata.type==StoneType.DarkPink)
							so = poolOfSRO.obtain().set(pinata, StoneScoreType.SuperPinated, 0, 0, delay, true);
						else 
							so = poolOfSRO.obtain().set(pinata, StoneScoreType.Pinated, 0, 0, delay, true);
						pinata.isProtected = true;
					}
					else {
						if(ss.type==StoneType.DarkBlue || ss.type==StoneType.DarkPink)
							so = poolOfSRO.obtain().set(ss, StoneScoreType.SuperPinated, 0, 0, delay, true);
						else 
							so = poolOfSRO.obtain().set(ss, StoneScoreType.Pinated, 0, 0, delay, true);
						ss.isProtected=true;
					}
					if(so!=null) toremoveAdd(so);
					
					// s5's position is passed so the Square order and the neighbour fill use the
					// same corner convention as the first placement.
					toremoveAdd(poolOfSRO.obtain().set(ss, StoneScoreType.Square, s5.posx, s5.posy, delay, true, ss.type.getColor()));
					countNeighbours = 0;
					toremoveAlsoAddNeighboars(ss.type, s5.posx,s5.posy);
					if(countNeighbours>5 && so!=null) so.type = StoneScoreType.SuperPinated;
					score=4;
					
				}else
				if(isSquare(ss,s4,s6,s7)){
					if(!addToRemove){
						if(newPinatasColor!=Integer.MAX_VALUE) normal.type = StoneType.Pinata;
						return 2;
					}
					StoneRemoveOrder so = null;
					if(pinata!=null && (pinata==ss || pinata==s4 || pinata==s6 || pinata==s7)){
						if(pinata.type==StoneType.DarkBlue || pinata.type==StoneType.DarkPink)
							so = poolOfSRO.obtain().set(pinata, StoneScoreType.SuperPinated, 0, 0, delay, true);
						else 
							so = poolOfSRO.obtain().set(pinata, StoneScoreType.Pinated, 0, 0, delay, true);
						pinata.isProtected = true;
					}
					else {
						if(ss.type==StoneType.DarkBlue || ss.type==StoneType.DarkPink)
							so = poolOfSRO.obtain().set(ss, StoneScoreType.SuperPinated, 0, 0, delay, true);
						else 
							so = poolOfSRO.obtain().set(ss, StoneScoreType.Pinated, 0, 0, delay, true);
						ss.isProtected=true;
					}
					if(so!=null) toremoveAdd(so);
					
					toremoveAdd(poolOfSRO.obtain().set(ss, StoneScoreType.Square, s7.posx, s7.posy, delay, true, ss.type.getColor()));
					countNeighbours = 0;
					toremoveAlsoAddNeighboars(ss.type, s7.posx,s7.posy);
					if(countNeighbours>5 && so!=null) so.type = StoneScoreType.SuperPinated;
					score=4;
		
				}else
				if(isSquare(ss,s5,s7,s8)){
					if(!addToRemove){
						if(newPinatasColor!=Integer.MAX_VALUE) normal.type = StoneType.Pinata;
						return 2;
					}
					StoneRemoveOrder so = null;
					if(pinata!=null && (pinata==ss || pinata==s5 || pinata==s7 || pinata==s8)){
						if(pinata.type==StoneType.DarkBlue || pinata.type==StoneType.DarkPink)
							so = poolOfSRO.obtain().set(pinata, StoneScoreType.SuperPinated, 0, 0, delay, true);
						else 
							so = poolOfSRO.obtain().set(pinata, StoneScoreType.Pinated, 0, 0, delay, true);
						pinata.isProtected = true;
					}
					else {
						if(ss.type==StoneType.DarkBlue || ss.type==StoneType.DarkPink)
							so = poolOfSRO.obtain().set(ss, StoneScoreType.SuperPinated, 0, 0, delay, true);
						else 
							so = poolOfSRO.obtain().set(ss, StoneScoreType.Pinated, 0, 0, delay, true);
						ss.isProtected=true;
					}
					
					if(so!=null) toremoveAdd(so);
					toremoveAdd(poolOfSRO.obtain().set(ss, StoneScoreType.Square, s8.posx, s8.posy, delay, true, ss.type.getColor()));
					countNeighbours = 0;
					toremoveAlsoAddNeighboars(ss.type, s8.posx,s8.posy);
					if(countNeighbours>5 && so!=null) so.type = StoneScoreType.SuperPinated;
					score=4;
					
				}
			}
		}
		
		// The lent type is restored before the final return as on every earlier return, so the
		// color -10 stone never leaves this method holding its partner's type.
		if(newPinatasColor!=Integer.MAX_VALUE) normal.type = StoneType.Pinata;
		return score;
	}
	
	/**
	 * True only when all four stones exist, none is used or protected, and the other three are
	 * sameColor as s1; null from an empty or off-grid cell makes it false.
	 */
	public  boolean isSquare(Stone s1, Stone s2, Stone s3, Stone s4){
		if(s1==null || s1.isUsed || s1.isProtected) return false;
		if(s2==null || s2.isUsed || s2.isProtected) return false;
		if(s3==null || s3.isUsed || s3.isProtected) return false;
		if(s4==null || s4.isUsed || s4.isProtected) return false;
		if(s1.sameColor(s2) && s1.sameColor(s3) && s1.sameColor(s4)) return true;
		return false;
	}


    /**
     * Finds the same-colored horizontal and vertical runs through stone and turns runs of 3 or
     * more into orders chosen by shape and by the stone's type. stype 2 lets protected stones
     * break runs and handles every shape; stype 1 handles only crosses where one run reaches 4. In
     * dry mode it returns 2 at the first qualifying shape; in real mode it returns horiz + vert,
     * the lengths of the runs of 3 or more.
     */
    public int toremoveFindGroupsHorizontalVertical(Stone stone, int stype, boolean realRemove) {
        int res = 0;
        // Find if we are having pinata or colored stones
        int color = Integer.MAX_VALUE;
        boolean pinataTurns = false;
        // sel1 starts as the second selected stone and sel2 as the first; if sel1 has color -10
        // they are exchanged, so sel2 is the color -10 stone whenever one of them is.
        Stone sel1 = game.cstate.getFromMap(selectedNrs[1]);
        Stone sel2 = game.cstate.getFromMap(selectedNrs[0]);
        if (sel1 != null) {
            if (sel1.type.color == -10) {
                sel2 = game.cstate.getFromMap(selectedNrs[1]);
                sel1 = game.cstate.getFromMap(selectedNrs[0]);
            }
            if (sel2 != null && sel2.type.color == -10) {
                color = sel1.type.color;
                // pinataTurns records that sel2 now holds sel1's type for the run comparisons;
                // every return below sets sel2 back to Pinata, keeping the borrowed type in
                // oldtype.
                pinataTurns = color != Integer.MAX_VALUE;
                sel2.type = sel1.type;
            }

        }
        // if conditions are met - remove pinata all of one color
        if (pinataTurns) {
            // Queued even in a dry run; pos1 is sel2's color, which at this point is the borrowed
            // one.
            StoneRemoveOrder s = poolOfSRO.obtain();
            s.set(sel2, StoneScoreType.ApplyColorToPinata, sel2.type.color, 0, 0, true);
            toremoveAdd(s);
        }

        int curStone = 0;
        int horiz = 0;
        int hfrom = 0;
        int hto = 0;
        for (int i = 0; i < StoneState.maxmapx; i++) {
            Stone jel = game.cstate.getFromMap(i, stone.posy);
            // In the stype 2 pass a protected stone, such as a bomb kept back by an earlier group,
            // breaks the run.
            if (stype == 2 && jel != null)
                if (jel.isProtected)
                    jel = null;
            // A stone already used by a queued order breaks runs in both passes.
            if (jel != null && jel.isUsed)
                jel = null;
            if (jel != null && stone.sameColor(jel)) {
                curStone++;
                if (curStone == 1) hfrom = i;
                if (curStone >= 1) hto = i;
            } else {
                // A gap after the stone's column ends the scan, while a gap before or at it
                // restarts counting, so the run kept is the one reaching that column. Example:
                // colors R R G G G B with stone at x 3 give a run from 2 to 4; the B at x 5 ends
                // the scan with curStone 3.
                if (i > stone.posx) break;
                curStone = 0;
            }

        }

        // Runs shorter than 3 count as 0 and take no part in the shape choice below.
        if (curStone >= 3) horiz = curStone;


        int curStone2 = 0;
        int vert = 0;
        int vfrom = 0;
        int vto = 0;
        // Same scan down the stone's column, giving vfrom..vto and curStone2.
        for (int i = 0; i < StoneState.maxmapy; i++) {
            Stone jel = game.cstate.getFromMap(stone.posx, i);
            if (stype == 2 && jel != null)
                if (jel.isProtected)
                    jel = null;
            if (jel != null && jel.isUsed)
                jel = null;
            if (jel != null && stone.sameColor(jel))
            {
                curStone2++;
                if (curStone2 == 1) vfrom = i;
                if (curStone2 >= 1) vto = i;
            } else  {
                if (i > stone.posy) break;
                curStone2 = 0;
            }

        }

        if (curStone2 >= 3)
            vert = curStone2;

        res = horiz + vert;

        if (res > 0) {
            // Runs in both directions make a cross shape; the branches below choose the effect by
            // which run reaches 4.
            if (horiz > 0 && vert > 0) {
                // cross


                if (horiz >= 4 && vert >= 4) {
                    if (!realRemove) {
                        if (pinataTurns) {
                            sel2.oldtype = sel2.type;
                            sel2.type = StoneType.Pinata;
                        }
                        return 2;
                    }
                    if (stone.type == StoneType.DarkBlue) {

                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true);
                        toremoveAdd(s3);
                        StoneRemoveOrder s4 = poolOfSRO.obtain();
                        s4.set(stone, StoneScoreType.RuneShapedDouble, 0, StoneState.maxmapy, delay, true);
                        toremoveAdd(s4);

                    } else if (stone.type == StoneType.DarkPink) {

                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true);
                        toremoveAdd(s3);
                        StoneRemoveOrder s4 = poolOfSRO.obtain();
                        s4.set(stone, StoneScoreType.RuneShapedDouble, 0, StoneState.maxmapy, delay, true);
                        toremoveAdd(s4);

                    } else {
                        // Coins never receive a special order; for other types the stone is
                        // protected so removeStone leaves it in place while the lines through it
                        // are cleared, and the Runed order is handed to the game at execution.
                        if (!stone.type.isCoin()) {
                            stone.isProtected = true;
                            StoneRemoveOrder s1 = poolOfSRO.obtain();
                            s1.set(stone, StoneScoreType.Runed, 0, 0, delay, true);
                            toremoveAdd(s1);
                        }
                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true);
                        toremoveAdd(s3);
                    }
                } else if (horiz >= 4) {
                    if (!realRemove) {
                        if (pinataTurns) {
                            sel2.oldtype = sel2.type;
                            sel2.type = StoneType.Pinata;
                        }
                        return 2;
                    }
                    if (stone.type == StoneType.DarkBlue) {
                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, hfrom - 1, hto + 1, delay, true);
                        toremoveAdd(s3);

                    } else if (stone.type == StoneType.DarkPink) {

                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, hfrom - 2, hto + 2, delay, true);
                        toremoveAdd(s3);

                    } else {
                        if (!stone.type.isCoin()) {
                            stone.isProtected = true;
                            StoneRemoveOrder s1 = poolOfSRO.obtain();
                            s1.set(stone, StoneScoreType.Vertical, 0, 0, delay, true);
                            toremoveAdd(s1);
                        }
                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, vfrom, vto, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, hfrom, hto, delay, true);
                        toremoveAdd(s3);
                    }
                } else if (vert >= 4) {
                    if (!realRemove) {
                        if (pinataTurns) {
                            sel2.oldtype = sel2.type;
                            sel2.type = StoneType.Pinata;
                        }
                        return 2;
                    }
                    if (stone.type == StoneType.DarkBlue) {

                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, vfrom - 1, vto + 1, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true);
                        toremoveAdd(s3);

                    } else if (stone.type == StoneType.DarkPink) {

                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, vfrom - 2, vto + 2, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true);
                        toremoveAdd(s3);

                    } else {
                        if (!stone.type.isCoin()) {
                            stone.isProtected = true;
                            StoneRemoveOrder s1 = poolOfSRO.obtain();
                            s1.set(stone, StoneScoreType.Horizontal, 0, 0, delay, true);
                            toremoveAdd(s1);
                        }
                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, vfrom, vto, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, hfrom, hto, delay, true);
                        toremoveAdd(s3);
                    }
                } else {
                    if (stype == 2) {
                        if (!realRemove) {
                            if (pinataTurns) {
                                sel2.oldtype = sel2.type;
                                sel2.type = StoneType.Pinata;
                            }
                            return 2;
                        }
                        if (stone.type == StoneType.DarkBlue || stone.type == StoneType.DarkPink) {
                            StoneRemoveOrder s2 = poolOfSRO.obtain();
                            s2.set(stone, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true);
                            toremoveAdd(s2);
                            StoneRemoveOrder s3 = poolOfSRO.obtain();
                            s3.set(stone, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true);
                            toremoveAdd(s3);

                        } else {
                            if (!stone.type.isCoin()) {
                                stone.isProtected = true;
                                StoneRemoveOrder s1 = poolOfSRO.obtain();
                                s1.set(stone, StoneScoreType.Runed, 0, 0, delay, true);
                                toremoveAdd(s1);
                            }
                            StoneRemoveOrder s2 = poolOfSRO.obtain();
                            s2.set(stone, StoneScoreType.LineV, vfrom, vto, delay, true);
                            toremoveAdd(s2);
                            StoneRemoveOrder s3 = poolOfSRO.obtain();
                            s3.set(stone, StoneScoreType.LineH, hfrom, hto, delay, true);
                            toremoveAdd(s3);
                        }
                    }


                }
                // One frame is added per cross handled, so the next group's removal starts a frame
                // later.
                delay++;


            } else {
                // Single-direction runs are only handled when stype is 2; with stype 1 the return
                // value still reports their length but no order is queued.
                if (stype != 1) {
                    if (horiz > 0) {

                        if (!realRemove) {
                            if (pinataTurns) {
                                sel2.oldtype = sel2.type;
                                sel2.type = StoneType.Pinata;
                            }
                            return 2;
                        }

                        // Dark types: a run longer than 3 clears from 0 to StoneState.maxmapy
                        // along the row, a run of 3 is widened by 1 (DarkBlue) or 2 (DarkPink) on
                        // each side. Example: a DarkBlue run 4..6 becomes a LineH over 3..7.
                        if (stone.type == StoneType.DarkBlue) {

                            StoneRemoveOrder s2 = poolOfSRO.obtain();
                            if (horiz > 3) {
                                s2.set(stone, StoneScoreType.LineH, 0, StoneState.maxmapy, delay, true);
                                toremoveAdd(s2);
                            } else {
                                s2.set(stone, StoneScoreType.LineH, hfrom - 1, hto + 1, delay, true);
                                toremoveAdd(s2);
                            }
                        } else if (stone.type == StoneType.DarkPink) {

                            StoneRemoveOrder s2 = poolOfSRO.obtain();
                            if (horiz > 3) {
                                s2.set(stone, StoneScoreType.LineH, 0, StoneState.maxmapy, delay, true);
                                toremoveAdd(s2);
                            } else {
                                s2.set(stone, StoneScoreType.LineH, hfrom - 2, hto + 2, delay, true);
                                toremoveAdd(s2);
                            }
                        } else {
                            // Plain types clear exactly the run; with 4 or more the stone also
                            // gets a Vertical order and protection unless it is a coin.
                            StoneRemoveOrder s2 = poolOfSRO.obtain();
                            s2.set(stone, StoneScoreType.LineH, hfrom, hto, delay, true);
                            toremoveAdd(s2);
                            if (horiz > 3) {
                                if (!stone.type.isCoin()) {
                                    stone.isProtected = true;
                                    StoneRemoveOrder s1 = poolOfSRO.obtain();
                                    s1.set(stone, StoneScoreType.Vertical, 0, 0, delay, true);
                                    toremoveAdd(s1);
                                }
                            }
                        }
                        delay++;
                    } else if (vert > 0) {
                        if (!realRemove) {
                            if (pinataTurns) {
                                sel2.oldtype = sel2.type;
                                sel2.type = StoneType.Pinata;
                            }
                            return 2;
                        }

                        // Vertical run: dark types clear from 0 to StoneState.maxmapx or widen the
                        // run by 1 or 2 on each side; plain types clear exactly the run and, for 4
                        // or more, get a Horizontal order.
                        if (stone.type == StoneType.DarkBlue) {

                            StoneRemoveOrder s2 = poolOfSRO.obtain();
                            if (vert > 3) {
                                s2.set(stone, StoneScoreType.LineV, 0, StoneState.maxmapx, delay, true);
                                toremoveAdd(s2);
                            } else {
                                s2.set(stone, StoneScoreType.LineV, vfrom - 1, vto + 1, delay, true);
                                toremoveAdd(s2);
                            }
                        } else if (stone.type == StoneType.DarkPink) {

                            StoneRemoveOrder s2 = poolOfSRO.obtain();
                            if (vert > 3) {
                                s2.set(stone, StoneScoreType.LineV, 0, StoneState.maxmapx, delay, true);
                                toremoveAdd(s2);
                            } else {
                                s2.set(stone, StoneScoreType.LineV, vfrom - 2, vto + 2, delay, true);
                                toremoveAdd(s2);
                            }
                        } else {
                            StoneRemoveOrder s2 = poolOfSRO.obtain();
                            s2.set(stone, StoneScoreType.LineV, vfrom, vto, delay, true);
                            toremoveAdd(s2);
                            if (vert > 3) {
                                if (!stone.type.isCoin()) {
                                    stone.isProtected = true;
                                    StoneRemoveOrder s1 = poolOfSRO.obtain();
                                    s1.set(stone, StoneScoreType.Horizontal, 0, 0, delay, true);
                                    toremoveAdd(s1);
                                }
                            }
                        }
                        delay++;
                    }
                }
            }
        }
        // Restores the color -10 stone after a real search; dry runs restored it before returning
        // 2.
        if (pinataTurns) {
            sel2.oldtype = sel2.type;
            sel2.type = StoneType.Pinata;
        }
        return res;
    }

    /**
     * Maps a pass number to a finder: 1 runs the line finder with stype 2 (every shape), 2 runs it
     * with stype 1 (crosses with a run of 4 or more), 3 runs the 2x2 square finder; any other
     * value finds nothing and returns 0.
     */
    public int toremoveFindGroups(Stone s, int stype, boolean realMove) {
        switch (stype) {
            case 1:
                return toremoveFindGroupsHorizontalVertical(s, 2, realMove);
            case 2:
                return toremoveFindGroupsHorizontalVertical(s, 1, realMove);
            case 3:
                return toremoveFindGroupsSquare(s, 3, realMove);
        }
        return 0;
    }

    /**
     * Checked after all group passes of a full search. A Pinata swapped with DarkBlue or DarkPink
     * clears the line through both, widened; a Pinata swapped with a plain color, flower, coin,
     * Ball, Ice or grey crystal removes both stones as Singles. Returns 4 or 2 when a case
     * applies, else 0.
     */
    private int toremoveFindPairsLater(boolean realMove) {
        Stone s1 = game.cstate.getFromMap(selectedNrs[1]);
        Stone s2 = game.cstate.getFromMap(selectedNrs[0]);
        // Either cell of the pair being empty, as with selectedNrs at -1 after a move, gives no
        // combination.
        if (s1 == null || s2 == null)
            return 0;
        if (s2.type.isPinata() && s1.type == StoneType.DarkBlue ||
                s1.type.isPinata() && s2.type == StoneType.DarkBlue) {

            int from = 0;
            int to = 0;
            StoneScoreType st = StoneScoreType.LineH;
            Stone ss = s1.type == StoneType.DarkBlue ? s1 : s2;
            // Same column: a vertical line over the two stones. Example: DarkBlue at (3,5) and
            // Pinata at (3,4) give from 3, to 5, and after the increment below a LineV over 3..6,
            // one cell past each stone.
            if (s1.posx == s2.posx) {
                st = StoneScoreType.LineV;
                if (s1.posy > s2.posy) {
                    from = s2.posy - 1;
                    to = s1.posy;
                } else {
                    from = s1.posy - 1;
                    to = s2.posy;
                }
            } else {
                if (s1.posx > s2.posx) {
                    from = s2.posx - 1;
                    to = s1.posx;
                } else {
                    from = s1.posx - 1;
                    to = s2.posx;
                }
            }
            // Applies to both orientations; this case and the DarkPink one queue their order
            // whatever realMove is.
            to++;
            StoneRemoveOrder s3 = poolOfSRO.obtain();
            s3.set(ss, st, from, to, delay, true);
            toremoveAdd(s3);
            return 4;
        } else if (s2.type.isPinata() && s1.type == StoneType.DarkPink ||
                s1.type.isPinata() && s2.type == StoneType.DarkPink) {
            int from = 0;
            int to = 0;
            StoneScoreType st = StoneScoreType.LineH;
            // Same construction with a margin of 2: stones at (4,2) and (5,2) give a LineH from 2
            // to 7.
            Stone ss = s1.type == StoneType.DarkPink ? s1 : s2;
            if (s1.posx == s2.posx) {
                st = StoneScoreType.LineV;
                if (s1.posy > s2.posy) {
                    from = s2.posy - 2;
                    to = s1.posy;
                } else {
                    from = s1.posy - 2;
                    to = s2.posy;
                }
            } else {
                if (s1.posx > s2.posx) {
                    from = s2.posx - 2;
                    to = s1.posx;
                } else {
                    from = s1.posx - 2;
                    to = s2.posx;
                }
            }
            to += 2;
            StoneRemoveOrder s3 = poolOfSRO.obtain();
            s3.set(ss, st, from, to, delay, true);
            toremoveAdd(s3);
            return 4;
        } else if (s2.type.isPinata() && (s1.type.isColor() || s1.type.isFlower() || s1.type.isCoin() || s1.type == StoneType.Ball ||
                s1.type == StoneType.Ice || s1.type.isCrystalGrey())) {
            if (!realMove) return 2;
            // Both stones are marked spent so that, when removed, a rune does not explode and a
            // colored crystal does not turn grey, and toremoveCheckSpecial ignores them.
            s1.isSpent = true;
            s2.isSpent = true;
            StoneRemoveOrder so = poolOfSRO.obtain();
            so.set(s2, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true);
            toremoveAdd(so);
            so = poolOfSRO.obtain();
            so.set(s1, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true);
            toremoveAdd(so);
            return 2;
        } else if (s1.type.isPinata() && (s2.type.isColor() || s2.type.isFlower() || s2.type.isCoin() || s2.type == StoneType.Ball ||
                s2.type == StoneType.Ice || s2.type.isCrystalGrey())) {
            if (!realMove) return 2;
            s1.isSpent = true;
            s2.isSpent = true;
            StoneRemoveOrder so = poolOfSRO.obtain();
            so.set(s2, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true);
            toremoveAdd(so);
            so = poolOfSRO.obtain();
            so.set(s1, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true);
            toremoveAdd(so);
            return 2;

        }
        return 0;
    }


    // Checks the two selected stones for a special combination. When execute is set, the stones
    // are marked as spent and the removal orders are queued. Returns 0 if there is no combination.
    private int toremoveFindPairs(boolean execute)
    {
        // Pair combinations are only checked once a tap has set firstMove.
        if(firstMove==false) return 0;

        Stone a,b;

        // a is the second selected stone and b the first; the first branch whose test matches
        // decides the effect, so the order of the checks below matters.
        a = game.cstate.getFromMap(selectedNrs[1]);
        b = game.cstate.getFromMap(selectedNrs[0]);

        if(a!=null && b!=null)
        {
            // Two horizontal specials: in the same row they clear the full column and row through
            // a; otherwise a full row through each of them, a's range ending at
            // StoneState.maxmapy.
            if(a.type.isHorizontal() && b.type.isHorizontal())
            {
                if(execute)
                {
                    // Spent stones are skipped by toremoveCheckSpecial, so the two specials do not
                    // fire their own lines again when the combined effect reaches them.
                    a.isSpent = true;
                    b.isSpent = true;
                    if(a.posy==b.posy)
                    {
                        toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true));
                    }
                    else
                    {
                        toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineH, 0, StoneState.maxmapy, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true));
                    }
                }
                return 2;
            }
            // Two vertical specials: in the same column a full cross through a, otherwise a full
            // column through each.
            if(a.type.isVertical() && b.type.isVertical())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    if(a.posx==b.posx)
                    {
                        toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true));
                    }
                    else
                    {
                        toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.LineV, 0, StoneState.maxmapx, delay, true));
                    }
                }
                return 2;
            }
            // A vertical special with a horizontal one clears the full column and row through a,
            // whichever of them was tapped first.
            if(a.type.isVertical() && b.type.isHorizontal())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true));
                }
                return 2;
            }
            if(b.type.isVertical() && a.type.isHorizontal())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true));
                }
                return 2;
            }
            // Two runes make one 5x5 RuneShapedDouble blast centered on a.
            if(a.type.isRune() && b.type.isRune())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.RuneShapedDouble, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }
            // Two Pinata stones: b is removed as a Single and a gets a SuperPinated order,
            // protected so removeStone keeps it; executing returns 1, a dry run 2.
            if(a.type.isPinata() && b.type.isPinata())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    a.isProtected = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.SuperPinated, 0, StoneState.maxmapy, delay, true));

                    return 1;
                }
                return 2;
            }
            // A rune with a vertical special clears three full columns: a's and those at a.posx +
            // 1 and a.posx - 1, each neighbour queued only if a stone is there.
            if((b.type.isVertical() && a.type.isRune()) || (a.type.isVertical() && b.type.isRune()))
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true));


                    Stone left = game.cstate.getFromMap(a.posx + 1, a.posy);
                    Stone right = game.cstate.getFromMap(a.posx - 1, a.posy);
                    if(left!=null) toremoveAdd(poolOfSRO.obtain().set(left, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true));
                    if(right!=null) toremoveAdd(poolOfSRO.obtain().set(right, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }
            // A rune with a horizontal special clears three full rows: a's and those at a.posy + 1
            // and a.posy - 1.
            if((b.type.isHorizontal() && a.type.isRune()) || (a.type.isHorizontal() && b.type.isRune()))
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true));


                    Stone up = game.cstate.getFromMap(a.posx , a.posy + 1);
                    Stone down = game.cstate.getFromMap(a.posx , a.posy - 1);
                    if(up!=null) toremoveAdd(poolOfSRO.obtain().set(up, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true));
                    if(down!=null) toremoveAdd(poolOfSRO.obtain().set(down, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true));
                }

                return 2;
            }

            // Pinata with a horizontal special: a LineHColor order paints a's row with the
            // special's color, queued before the two Singles so it runs while both stones are
            // still on the board.
            if(a.type.isPinata() && b.type.isHorizontal())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineHColor, 0, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    return 1;
                }
                return 2;
            }
            if(b.type.isPinata() && a.type.isHorizontal())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineHColor, 0, StoneState.maxmapx, delay, true, a.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    return 1;
                }
                return 2;
            }

            // Pinata with a vertical special: the column-painting counterpart, again before the
            // two Singles.
            if(a.type.isPinata() && b.type.isVertical())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineVColor, 0, StoneState.maxmapy, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    return 1;
                }
                return 2;
            }
            if(b.type.isPinata() && a.type.isVertical())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineVColor, 0, StoneState.maxmapy, delay, true, a.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    return 1;
                }
                return 2;
            }

            // Pinata with a rune: a RuneShapedColor order started by the rune but centered on the
            // Pinata's cell, carrying the rune's color.
            if(a.type.isPinata() && b.type.isRune())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.RuneShapedColor, a.posx, a.posy, delay, true, b.type.getColor()));
                }
                return 2;
            }
            if(b.type.isPinata() && a.type.isRune())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.RuneShapedColor, a.posx, a.posy, delay, true, a.type.getColor()));
                }
                return 2;
            }


            // Super Bomba + Dowolny weigh
            if(a.type.isSuperPinata() && (b.type.isColor() || b.type.isFlower() || b.type.isCoin()))
            {
                if(execute)
                {
                    a.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.ColorBomb, b.type.color, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }
            // Mirror case with b as the Super Pinata; here a plain color or flower qualifies.
            if(b.type.isSuperPinata() && (a.type.isColor() || a.type.isFlower()))
            {
                if(execute)
                {
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.ColorBomb, a.type.color, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }


            // Super Bomba + Pionowy/Poziomy
            if(a.type.isSuperPinata() && b.type.isVertical())
            {
                if(execute)
                {
                    a.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.ColorBombVertical, b.type.color, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }
            if(b.type.isSuperPinata() && a.type.isVertical())
            {
                if(execute)
                {
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.ColorBombVertical, a.type.color, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }
            // Horizontal counterpart: every stone of the special's color becomes a horizontal
            // special and fires its row.
            if(a.type.isSuperPinata() && b.type.isHorizontal())
            {
                if(execute)
                {
                    a.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.ColorBombHorizontal, b.type.color, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }
            if(b.type.isSuperPinata() && a.type.isHorizontal())
            {
                if(execute)
                {
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.ColorBombHorizontal, a.type.color, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }



            // Super Bomba + Runa
            if(a.type.isSuperPinata() && b.type.isRune())
            {
                if(execute)
                {
                    a.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.ColorBombRune, b.type.color, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }
            if(b.type.isSuperPinata() && a.type.isRune())
            {
                if(execute)
                {
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.ColorBombRune, a.type.color, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }

            // Super Bomba + Kryształ
            if(a.type.isSuperPinata() && (b.type==StoneType.Ball || b.type==StoneType.Ice || b.type.isCrystalGrey()))
            {
                if(!firstMove) return 2;
                if(execute)
                {
                    Logg.list("WTF1");
                    a.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.SpikeShaped, 0, StoneState.maxmapy, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));

                }
                return 2;
            }
            if(b.type.isSuperPinata() && (a.type==StoneType.Ball || a.type==StoneType.Ice || a.type.isCrystalGrey()))
            {
                if(!firstMove) return 2;
                if(execute)
                {
                    Logg.list("WTF2");
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.SpikeShaped, 0, StoneState.maxmapy, delay, true, a.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }

            // Super Bomba + Super Bomba
            if(b.type.isSuperPinata() && a.type.isSuperPinata())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Screen, 0, StoneState.maxmapy, delay, true));

                }
                return 2;
            }

            // Bomba + Super Bomba
            if(b.type.isSuperPinata() && a.type.isPinata())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.RandomPinatas, 0, StoneState.maxmapy, delay, true));

                }
                return 2;
            }
            if(b.type.isPinata() && a.type.isSuperPinata())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.RandomPinatas, 0, StoneState.maxmapy, delay, true));

                }
                return 2;
            }
        }

        // Nothing matched, or a cell of the pair was empty.
        return 0;
    }

	
	/**
	 * Marks every cell covered by the queued orders as used, so the next pass of toremoveFind does
	 * not start a new group in cells already being cleared.
	 */
	public void toremoveSetUsed(){
		toremoveSetAsUsedFrom(toRemove, true);
	}
	
	/**
	 * Orders are only appended here; nothing is executed until toremoveRemove runs.
	 */
	public void toremoveAdd(StoneRemoveOrder sro){
		toRemove.add(sro);
	}
	
	/**
	 * Reached from toremoveCheckSpecial only, while a list is being executed.
	 */
	private void toremoveAddSecondary(StoneRemoveOrder sro){
		toRemoveSecondary.add(sro);
	}
	

	
	/** Find stones to remove
	 */
	
	public int toremoveFind(boolean refr){
		// Counts acorn orders toward the result, unlike the form used for a player's swap.
		return toremoveFind(refr,false);
	}
	
	/**
	 * Full search in a fixed order: acorns and pair combinations, line groups over visible stones,
	 * crosses over moved stones, squares and self-firing stones over moved stones, the same over
	 * all visible stones, and last the Pinata pairs. With refr false it returns at the first
	 * positive count, a cheap yes or no for trials; with refr true it queues every effect and
	 * returns the total.
	 */
	public int toremoveFind(boolean refr, boolean noLimeNuts){
		int found = 0;
		// Refilling holes and queuing acorns happen only in a real search, so a dry trial leaves
		// these cells unchanged.
		if(refr){
			for(int tmpx=0; tmpx<StoneState.maxmapx; tmpx++)
			for(int tmpy=0; tmpy<StoneState.maxmapy; tmpy++)
			if(map.map[tmpx][tmpy]!=null){
				if(map.map[tmpx][tmpy].type == StoneType.Removed){
					// A hole left by a removal in the visible grid gets a random color and is
					// shown at the current delay.
					map.map[tmpx][tmpy].type = StoneType.getRandomColor(game.cstate);
					game.drawStoneImages(map.map[tmpx][tmpy],false,StoneAnimation.JustShow,delay);
				} else if(map.map[tmpx][tmpy].type.isAcorn()){
					// Acorns above acornlevel (when the goal wants them above) or at or below it
					// (when it wants them below) leave as SingleAcorn orders; with noLimeNuts they
					// are still queued but not counted, so they alone do not validate a swap.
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
		// Pair combinations come first, so in a real search the pair stones are marked spent
		// before any group scan reaches them.
		found += toremoveFindPairs(refr);
		if ((refr == false) && (found>0)) {
			Togg.log(0,"trfindA");
			return found; 
		}
		
		for(int tmpx=0; tmpx<StoneState.maxmapx; tmpx++)
		for(int tmpy=0; tmpy<StoneState.maxmapy; tmpy++)
		if(map.map[tmpx][tmpy]!=null){
			// Stones with a Blocker2 blocker never start a group.
			if(map.map[tmpx][tmpy].isVisible() && map.map[tmpx][tmpy].blocker!=StoneItemType.Blocker2){
				found += toremoveFindGroups(map.map[tmpx][tmpy],1,refr); // remove grouped stones
				if ((refr == false) && (found>0)) {
					Togg.log(0,"trfindB");
					return found; 
				}
			}
		}
		
		// Cells covered by the line groups are marked used so the following passes do not match
		// them again.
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
			
			// Self-firing stones are checked in every non-null cell, moved or not.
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
			
			// The second square pass considers every visible stone, not only moved ones.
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
		
		// Pinata pairs come last, after all groups have claimed their cells.
		found += toremoveFindPairsLater(refr);
		Togg.log(0,"trfind-full");
		return found;
	}
	
	/**
	 * Stones whose type fires as soon as a search sees them: ImmediatelyExplode gives a RuneShaped
	 * blast centered on itself, ImmediatelyCross a full row and column, ImmediatelyMushroomCloud a
	 * Screen order. removeStone and removeBlocker create the first and last of these types, so
	 * they go off in the search after the hit. A dry run returns 2 at once.
	 */
	private int toremoveFindImmediateSpecials(Stone st, boolean refr){
		int found = 0;
		
		// Immediately Bomb
		if(st.type==StoneType.ImmediatelyExplode){
			if(!refr) return 2;
			toremoveAdd(poolOfSRO.obtain().set(st, StoneScoreType.RuneShaped, st.posx, st.posy, delay,false)); delay++;
			found = 1;
		}
		// Immediately  Crossed
		else if(st.type==StoneType.ImmediatelyCross){
			Logg.list(st.type,refr);
			if(!refr) return 2;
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
	
	/**
	 * Executes the queued orders, then pushes delay 16 frames later so falling follows the
	 * removals, and repeats drop steps until none moves, stopping after 150 steps. When
	 * game.wasButterfly is positive the map is moved up and cascades are searched again.
	 */
	public void toremoveRefresh(){
		toremoveRemove();
		delay+=16;
		int watchdog = 150;
		
		while( toremoveDrop(false)>0 && watchdog>0){
			watchdog--;
			if(watchdog<0)  { Logg.list("WATCHDOG: FAIL toremoveRefresh()");  }
		}
		
		if (game.wasButterfly>0) {
			game.moveMapUpwards2(game.wasButterfly);
			reactToMove();	
			
		}
	}
	
	/**
	 * One gravity step over the whole map. Protection and spent flags are cleared, visible cells
	 * without an image become holes, holes above the grid become Random, and each droppable stone
	 * looks toward the water level past Empty or blocked cells for an empty space and swaps into
	 * it. Returns how many stones with images moved; the caller repeats until 0.
	 */
	public int toremoveDrop(boolean force){
		int shifter;
		int found = 0;
		
		for(int tmpx=0; tmpx<StoneState.maxmapx; tmpx++)
		for(int tmpy=0; tmpy<StoneState.maxmapy; tmpy++)
		{
			Stone stone=game.cstate.getFromMap(tmpx, tmpy);
			if(stone!=null){
				// Protection and spent flags last for one removal round only, so stones kept back
				// by a match can be matched and hit again afterwards.
				stone.isProtected = false;
				stone.isSpent = false;
			}
		};
		
		for(int tmpx=0; tmpx<StoneState.maxmapx; tmpx++)
		for(int tmpy=0; tmpy<StoneState.maxmapy+StoneState.addy+StoneState.below; tmpy++)
		{
			
			// Rows past the visible map and the spawn area map to negative rows
			int tmpy2 = tmpy; 
			// Rows past the spawn rows are addressed as negative rows. Example: with maxmapy 9,
			// addy 3 and below 2 the loop runs to 13, and 13 becomes -(14 - 13) = -1, while 12
			// stays 12.
			if (tmpy>StoneState.maxmapy+StoneState.addy) tmpy2 = -(StoneState.maxmapy+StoneState.addy+StoneState.below-tmpy);
			Stone stoneBackground=game.cstate.getFromMapFull(tmpx, tmpy2);
			if(stoneBackground!=null) {
				stoneBackground.isProtected = false;
				stoneBackground.isSpent = false;
			}
			
			// A visible cell whose type is a stone element but which has no image is treated as a
			// hole.
			if(tmpy<StoneState.maxmapy)
				if(stoneBackground!=null && stoneBackground.type!=null && stoneBackground.type.isStoneElement()){
					if(stoneBackground.stone==null){
						stoneBackground.type=StoneType.Removed;
					}
				}
			
			// Holes above the visible grid become Random so they can refill the board.
			if(tmpy>=StoneState.maxmapy)
				if(stoneBackground!=null)
					if(stoneBackground.type==StoneType.Removed){
						stoneBackground.type=StoneType.Random;
					}
			
			if(stoneBackground!=null)
			if( stoneBackground.type.isDroppable() && stoneBackground.blocker.isMovable() && stoneBackground.type.isMovable()
					&& (stoneBackground.uberblocker== null ||  stoneBackground.uberblocker != StoneItemType.Chains) 
				){
				
				// A stone with something above it in the map stays put unless its type
				// isUnderMovable.
				if(game.cstate.insideGrid(stoneBackground.posx,stoneBackground.posy)
						&& game.cstate.map.hasAbove(stoneBackground.posx, stoneBackground.posy) && !stoneBackground.type.isUnderMovable() ) {
					Logg.list("UNDERMOVABLEnormal",stoneBackground.type);
				} else {
					
					// Stones on the water level row and on the row below it never move.
					if( tmpy2==game.cstate.waterlevel || tmpy2==game.cstate.waterlevel-1){
						
					} else {
						// Cells at or above the water level look one row down, cells below it one
						// row up, so stones on both sides move toward the water level.
						if(tmpy2>=game.cstate.waterlevel)	shifter = -1; 		// stones move towards the water level
						else	shifter = 1;
						boolean foundAcorn=false;
						Stone st = game.cstate.getFromMapFull(tmpx,tmpy2+shifter);
						
						// The walk passes Empty cells and cells the stone cannot move into, at
						// most 12 steps, with i giving the distance reached.
						int safe = 12;
						int i = 1;
						while(st!=null && ( (st.type==StoneType.Empty) || (!st.isMovable(game,tmpy2+shifter,shifter))) && (safe>0)){
							// An acorn never passes a blocking cell: its search is abandoned
							// instead.
							if(stoneBackground.type.isAcorn()) {
								st = null;
								break;
							}
							// Passing over an acorn is remembered so the falling stone's image is
							// faded in below.
							if(st.type.isAcorn())
								foundAcorn = true;
							
							st = game.cstate.getFromMapFull(tmpx,tmpy2+shifter*i);
							safe--; i++;
						}
						
						// The stone only moves into a cell whose type isEmptySpace.
						if ( ( st!=null )
							  && (st.type.isEmptySpace()) 
							){
							
							// A stone without an image gets one faded in, placed at its current
							// row, when it enters the visible grid from the rows above, starts
							// from row -1, or passed an acorn; the drop then animates from there.
							if(stoneBackground.stone==null){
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
							
							// swap exchanges cells and positions and marks both stones moved, so
							// fallen stones take part in the moved-only passes of the next search.
							swap(stoneBackground,st);
							if(stoneBackground.stone!=null) {
								// Only the first stone dropped in a step plays the drop sound.
								if(found==0) animateDropping(stoneBackground,true); else animateDropping(stoneBackground,false);
								found++;
							}
							
						}
						
					}
					
					
				}
			}
		}
		
		return found;
	}
	
	/**
	 * When a removal reaches a special stone, queues its effect for the next pass: a rune a
	 * RuneShaped blast, a horizontal a full row, a vertical a full column, a colored crystal a
	 * CrystalBomb keyed by its color. Removed, spent and Blocker2 stones and null are ignored;
	 * each queued effect adds one frame to delay.
	 */
	public void toremoveCheckSpecial(Stone st){
		if(st==null) return;
		
		
		if(st.type==StoneType.Removed){
			
		}
		else if(st.isSpent){
			
		}
		else if(st.blocker == StoneItemType.Blocker2){
			
		}
		else {
			if(st.type.isRune()){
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



    /**
     * Executes the orders in list order, adding score, playing sounds and removing or changing
     * stones. With checkSpecial every stone reached is first passed to toremoveCheckSpecial, so
     * specials caught by a blast queue their own orders in toRemoveSecondary; toremoveRemove
     * passes false when the list being run is toRemoveSecondary itself.
     */
    public void toremoveRemoveFrom(Array<StoneRemoveOrder> toremove, boolean checkSpecial) {
                for (StoneRemoveOrder cr : toremove) {

                    // Special-making orders score once, check the starter's cell for a special,
                    // and hand the stone to the game's matching hook; the stone stays on the board
                    // because the finder protected it.
                    if (cr.type == StoneScoreType.Horizontal) {
                        game.play(cr.type, cr.delay);
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        if (checkSpecial)
                            toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy));
                        game.stoneHorizontalled(cr.starter, cr.delay);
                    } else if (cr.type == StoneScoreType.Vertical) {
                        game.play(cr.type, cr.delay);
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        if (checkSpecial)
                            toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy));
                        game.stoneVerticalled(cr.starter, cr.delay);
                    } else if (cr.type == StoneScoreType.Runed) {
                        game.play(cr.type, cr.delay);
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        if (checkSpecial)
                            toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy));
                        game.stoneRuned(cr.starter, cr.delay);
                    } else if (cr.type == StoneScoreType.Pinated) {
                        game.play(cr.type, cr.delay);
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        if (checkSpecial)
                            toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy));
                        game.stonePinated(cr.starter, cr.delay);
                    } else if (cr.type == StoneScoreType.SuperPinated) {
                        game.play(cr.type, cr.delay);
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        if (checkSpecial)
                            toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy));
                        game.stoneSuperPinated(cr.starter, cr.delay);
                    } else if (cr.type == StoneScoreType.Single) {
                        game.play(cr.type, cr.delay);
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        if (checkSpecial)
                            toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy));
                        // Removes whatever stone now occupies the starter's cell.
                        removeStone(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy), cr.delay);
                    } else if (cr.type == StoneScoreType.SingleAcorn) { //single acorn
                        game.play(cr.type, cr.delay);
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();

                        // Lives far below -100 make removeStone skip its acorn branch, which would
                        // reset the lives and keep the stone, so the acorn is removed.
                        cr.starter.lives = -1000;

                        if (checkSpecial)
                            toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy));

                        removeStone(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy), cr.delay);
                    } else if (cr.type == StoneScoreType.SinglePinatedCoin) {
                        game.play(cr.type, cr.delay);
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        if (checkSpecial)
                            toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy));
                        removeStone(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy), cr.delay);
                    } else if (cr.type == StoneScoreType.LineH) {
                        // Score and animation use pos2 - pos1 as the length; the loop covers
                        // pos1..pos2 inclusive in the starter's row, and empty or off-grid cells
                        // are skipped.
                        game.cstate.score += scoreValue(cr.type, cr.pos2 - cr.pos1);
                        game.updateScore();
                        game.animateLineHorizontal(cr.pos2 - cr.pos1, cr.starter.posx, cr.starter.posy, cr.delay);
                        boolean blue = cr.starter.type == StoneType.DarkBlue;
                        boolean pink = cr.starter.type == StoneType.DarkPink;
                        for (int a = cr.pos1; a <= cr.pos2; a++) {
                            Stone st = game.cstate.getFromMap(a, cr.starter.posy);
                            if (st == null) continue;
                            if (st.type == null) continue;
                            // A stone impervious to lasers is hit by a DarkBlue line only if
                            // CrystalViolet, by a DarkPink line only if CrystalPink, and by a
                            // plain line only when pos2 - pos1 is less than maxmapx. Example: a
                            // LineH over 0..maxmapx skips it, while one over 3..5 hits it.
                            if (st.type.isImpreviousToLasers()) {
                                if (!(blue && st.type == StoneType.CrystalViolet || (!blue || st.type == StoneType.CrystalViolet) &&
                                        (pink && st.type == StoneType.CrystalPink || (!pink || st.type == StoneType.CrystalPink) && cr.pos2 - cr.pos1 < StoneState.maxmapx)))
                                    continue;

                            }
                            if (checkSpecial)
                                toremoveCheckSpecial(game.cstate.getFromMap(a, cr.starter.posy));

                            // Dark lines add a removal animation for each stone they reach.
                            if (blue)
                                game.animateStoneLineRemoval(st, a, cr.starter.posy, cr.delay);
                            if (pink)
                                game.animateStoneLineRemovalPINK(st, a, cr.starter.posy, cr.delay);
                            removeStone(st, cr.delay);
                        }

                        // A line at least as long as the board plays the full-line sound;
                        // otherwise the dark or plain sound is chosen.
                        if (cr.pos2 - cr.pos1 >= StoneState.maxmapx)
                            game.play(StoneScoreType.LineHFull, cr.delay);
                        else if (blue)
                            game.play(StoneScoreType.LineHBlue, cr.delay);
                        else if (pink)
                            game.play(StoneScoreType.LineHPink, cr.delay);
                        else
                            game.play(cr.type, cr.delay);

                    } else if (cr.type == StoneScoreType.LineV) {
                        // Column counterpart of LineH, checking impervious stones against maxmapy.
                        game.cstate.score += scoreValue(cr.type, cr.pos2 - cr.pos1);
                        game.updateScore();
                        game.animateLineVertical(cr.pos2 - cr.pos1, cr.starter.posx, cr.starter.posy, cr.delay, null);
                        boolean blue = cr.starter.type == StoneType.DarkBlue;
                        boolean pink = cr.starter.type == StoneType.DarkPink;
                        for (int a = cr.pos1; a <= cr.pos2; a++) {
                            Stone st = game.cstate.getFromMap(cr.starter.posx, a);
                            if (st == null) continue;
                            if (st.type == null) continue;
                            if (st.type.isImpreviousToLasers()) {
                                if (!(blue && st.type == StoneType.CrystalViolet || (!blue || st.type == StoneType.CrystalViolet) &&
                                        (pink && st.type == StoneType.CrystalPink || (!pink || st.type == StoneType.CrystalPink) && cr.pos2 - cr.pos1 < StoneState.maxmapy)))
                                    continue;

                            }
                            if (checkSpecial)
                                toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, a));

                            if (blue)
                                game.animateStoneLineRemoval(st, cr.starter.posx, a, cr.delay);
                            if (pink)
                                game.animateStoneLineRemovalPINK(st, cr.starter.posx, a, cr.delay);
                            removeStone(st, cr.delay);
                        }

                        if (cr.pos2 - cr.pos1 >= StoneState.maxmapy)
                            game.play(StoneScoreType.LineVFull, cr.delay);
                        else if (blue)
                            game.play(StoneScoreType.LineVBlue, cr.delay);
                        else if (pink)
                            game.play(StoneScoreType.LineVPink, cr.delay);
                        else
                            game.play(cr.type, cr.delay);


                    } else if (cr.type == StoneScoreType.LineHColor) {
                        // Paints the starter's type onto each cell of the row through applyColor;
                        // nothing is removed.
                        game.cstate.score += scoreValue(cr.type, cr.pos2 - cr.pos1);
                        game.updateScore();
                        game.animateLineHorizontal(cr.pos2 - cr.pos1, cr.starter.posx, cr.starter.posy, cr.delay, cr.color);

                        for (int a = cr.pos1; a <= cr.pos2; a++) {
                            Stone st = game.cstate.getFromMap(a, cr.starter.posy);
                            applyColor(cr.starter, st, cr.delay);
                        }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.LineVColor) {
                        game.cstate.score += scoreValue(cr.type, cr.pos2 - cr.pos1);
                        game.updateScore();
                        game.animateLineVertical(cr.pos2 - cr.pos1, cr.starter.posx, cr.starter.posy, cr.delay, cr.color);

                        for (int a = cr.pos1; a <= cr.pos2; a++) {
                            Stone st = game.cstate.getFromMap(cr.starter.posx, a);
                            applyColor(cr.starter, st, cr.delay);
                        }

                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.ApplyColor) {
                        // pos1 holds the color passed to getStone.
                        cr.starter.type = StoneType.getStone(cr.pos1, cr.starter.type);
                        game.stoneApplyType(cr.starter, cr.delay);
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.ApplyColorToPinata) {
                        // The color is applied only while the stone is still an unprotected
                        // Pinata; the sound plays either way.
                        if (cr.starter.type == StoneType.Pinata && !cr.starter.isProtected) {
                            cr.starter.type = StoneType.getStone(cr.pos1, cr.starter.type);
                            game.stoneApplyType(cr.starter, cr.delay);
                        }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.NineSquare) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        game.animateNineSquare(cr.starter.posx, cr.starter.posy, cr.delay, cr.color);

                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2 + 1), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2 - 1), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2 + 1), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2 - 1), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 + 1), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 - 1), cr.delay);
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.Square) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        game.animateSquare(cr.pos1 - 1, cr.pos2, cr.delay, cr.color);

                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2 + 1), cr.delay, false);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 + 1), cr.delay, false);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2), cr.delay, false);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2), cr.delay, false);

                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.Cross) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.animateNineSquare(cr.starter.posx, cr.starter.posy, cr.delay, cr.color);

                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 + 1), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 - 1), cr.delay);
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.RuneShaped) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        game.animateNineSquare(cr.starter.posx, cr.starter.posy, cr.delay, cr.color);

                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 + 1), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 - 1), cr.delay);

                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2 - 2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2 - 2), cr.delay);


                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.ShuffleSquare3x3) {
                        Array<Vector2> v = new Array<Vector2>();
                        for (int x = cr.pos1 - 1; x <= cr.pos1 + 1; x++)
                            for (int y = cr.pos2 - 1; y <= cr.pos2 + 1; y++) {
                                Stone s = game.cstate.getFromMap(x, y);
                                if (s != null && s.isSwappable(game.cstate) && s.mask != null) {
                                    Vector2 vector2 = Msi.poolOfVectors.obtain();
                                    vector2.x = x;
                                    vector2.y = y;
                                    v.add(vector2);
                                }
                            }
                        if (v.size <= 4) {
                            v.clear();
                            for (int x = cr.pos1 - 2; x <= cr.pos1 + 2; x++)
                                for (int y = cr.pos2 - 2; y <= cr.pos2 + 2; y++) {
                                    Stone s = game.cstate.getFromMap(x, y);
                                    if (s != null && s.isSwappable(game.cstate) && s.mask != null) {
                                        Vector2 vector2 = Msi.poolOfVectors.obtain();
                                        vector2.x = x;
                                        vector2.y = y;
                                        v.add(vector2);
                                    }
                                }
                        }

                        if (v.size > 1) {

                            v.shuffle();
                            if (v.size % 2 == 1)
                                v.pop();

                            // SWAP!
                            for (int vv = 0; vv < v.size; vv += 2) {
                                Stone sa = game.cstate.getFromMap((int) v.get(vv).x, (int) v.get(vv).y);
                                Stone sb = game.cstate.getFromMap((int) v.get(vv + 1).x, (int) v.get(vv + 1).y);
                                swap(sa, sb);
                                StoneAnimation.MoveToPosition.animate(sa, delay);
                                StoneAnimation.MoveToPosition.animate(sb, delay);
                            }
                        }

                        // The position vectors still in the list go back to Msi's pool.
                        for (int vv = 0; vv < v.size; vv++) Msi.poolOfVectors.free(v.get(vv));

                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.ShuffleSquare5x5) {
                        Array<Vector2> v = new Array<Vector2>();
                        for (int x = cr.pos1 - 2; x <= cr.pos1 + 2; x++)
                            for (int y = cr.pos2 - 2; y <= cr.pos2 + 2; y++) {
                                Stone s = game.cstate.getFromMap(x, y);
                                if (s != null && s.isSwappable(game.cstate) && s.mask != null) {
                                    Vector2 vector2 = Msi.poolOfVectors.obtain();
                                    vector2.x = x;
                                    vector2.y = y;
                                    v.add(vector2);
                                }
                            }
                        if (v.size <= 4) {
                            v.clear();
                            for (int x = cr.pos1 - 3; x <= cr.pos1 + 3; x++)
                                for (int y = cr.pos2 - 3; y <= cr.pos2 + 3; y++) {
                                    Stone s = game.cstate.getFromMap(x, y);
                                    if (s != null && s.isSwappable(game.cstate) && s.mask != null) {
                                        Vector2 vector2 = Msi.poolOfVectors.obtain();
                                        vector2.x = x;
                                        vector2.y = y;
                                        v.add(vector2);
                                    }
                                }
                        }

                        if (v.size > 1) {

                            v.shuffle();
                            if (v.size % 2 == 1)
                                v.pop();

                            // SWAP!
                            for (int vv = 0; vv < v.size; vv += 2) {
                                Stone sa = game.cstate.getFromMap((int) v.get(vv).x, (int) v.get(vv).y);
                                Stone sb = game.cstate.getFromMap((int) v.get(vv + 1).x, (int) v.get(vv + 1).y);
                                swap(sa, sb);
                                StoneAnimation.MoveToPosition.animate(sa, delay);
                                StoneAnimation.MoveToPosition.animate(sb, delay);
                            }
                        }

                        for (int vv = 0; vv < v.size; vv++) Msi.poolOfVectors.free(v.get(vv));

                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.FrogAttack) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        game.animateNineSquare(cr.starter.posx, cr.starter.posy, cr.delay, cr.color);

                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 + 1), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 - 1), cr.delay);

                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2 - 2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2 - 2), cr.delay);

                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 + 2, cr.pos2 + 2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 - 2, cr.pos2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 + 2, cr.pos2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 + 2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 - 2), cr.delay);

                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 - 3, cr.pos2 - 3), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 + 3, cr.pos2 - 3), cr.delay);


                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.RuneShapedColor) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        cr.starter.type = StoneType.getStone(cr.starter.type);
                        game.animateNineSquare(cr.starter.posx, cr.starter.posy, cr.delay, cr.color);

                        applyColor(cr.starter, game.cstate.getFromMap(cr.pos1, cr.pos2), cr.delay, true);
                        applyColor(cr.starter, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2), cr.delay, true);
                        applyColor(cr.starter, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2), cr.delay, true);
                        applyColor(cr.starter, game.cstate.getFromMap(cr.pos1, cr.pos2 + 1), cr.delay, true);
                        applyColor(cr.starter, game.cstate.getFromMap(cr.pos1, cr.pos2 - 1), cr.delay, true);

                        applyColor(cr.starter, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2 - 2), cr.delay, true);
                        applyColor(cr.starter, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2 - 2), cr.delay, true);

                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.RuneShapedDouble) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        game.animate25Square(cr.starter.posx, cr.starter.posy, cr.delay, cr.color);
                        for (int fy = 0; fy < 5; fy++)
                            for (int fx = 0; fx < 5; fx++) {
                                int rx = cr.starter.posx + fx - 2;
                                int ry = cr.starter.posy + fy - 2;
                                Stone st = game.cstate.getFromMap(rx, ry);
                                if (st == null) continue;
                                if (st.type == null) continue;
                                if (st.type.isImpreviousToLasers()) {
                                    continue;

                                }
                                if (checkSpecial)
                                    toremoveCheckSpecial(st);
                                removeStone(st, cr.delay);
                            }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.SpikeShaped) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        game.animateSpike(cr.starter.posx, cr.starter.posy, cr.delay, cr.color);
                        for (int fy = 0; fy < 5; fy++)
                            for (int fx = 0; fx < 5; fx++) {
                                int rx = cr.starter.posx + fx - 2;
                                int ry = cr.starter.posy + fy - 2;
                                Stone st = game.cstate.getFromMap(rx, ry);
                                if (st == null) continue;
                                if (st.type == null) continue;
                                if (st.type.isImpreviousToLasers()) {
                                    continue;

                                }
                                if (fx - 2 == fy - 2 || -fx + 2 == fy - 2) {
                                    if (checkSpecial)
                                        toremoveCheckSpecial(st);
                                    removeStone(st, cr.delay);
                                }
                            }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.RandomPinatas) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.animateColorBombPinata(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay);
                        game.animateColorBombPinata(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay + 10);
                        // Moves the shared delay, so orders queued after this one start 10 frames
                        // later.
                        delay += 10;
                        cr.starter.type = StoneType.getStone(cr.pos1, cr.starter.type);
                        game.stoneApplyType(cr.starter, cr.delay);
                        for (int a = 0; a < 5; a++) {
                            int posx = Mel.rand(0, StoneState.maxmapx - 1);
                            int posy = Mel.rand(0, StoneState.maxmapy - 1);
                            Stone stone = game.cstate.getFromMap(posx, posy);

                            if (stone != null && stone.stone != null)
                                if (!stone.isProtected)
                                    if (stone.type.isChangable())
                                        if (stone.uberblocker == null || stone.uberblocker == StoneItemType.None) {
                                            stone.type = StoneType.Pinata;
                                            game.stoneApplyType(stone, cr.delay);
                                        }
                        }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.Screen) { //screen-wide colorbomb

                        // A Screen order whose starter has no stone or image ends this whole pass
                        // over the list at once.
                        if (cr.starter == null) return;
                        if (cr.starter.stone == null) return;
                        Logg.list("SCREEN");
                        game.cstate.score += scoreValue(cr.type, 1);
                        // Stamps the frame so removeBlocker gives a mushroom blocker reaching zero
                        // lives in this frame an extra life.
                        game.cstate.lastScreenFrame = game.frame;

                        // Mushroom clouds first break each MushroomA not sitting above a MushroomC
                        // by clearing its lives and blocker and removing it with the cells at
                        // (x+1, y) and (x+1, y-1), then remove the starter and stamp lastHit on
                        // every mushroom so once-per-frame blockers ignore further hits in this
                        // frame.
                        if (cr.starter.type.isMushroom() || cr.starter.type == StoneType.ImmediatelyMushroomCloud) {
                            Logg.list("IMMEDIATE MUSHROOM CLOUD",cr.starter.type);
                            cr.starter.type = StoneType.Yellow;
                            Stone stone = cr.starter;
                            Stone origin = game.cstate.getFromMap(cr.pos1 + 1, cr.pos2);
                            for (int x = 0; x < StoneState.maxmapx; x++)
                                for (int y = 0; y < StoneState.maxmapy; y++) {
                                    Stone neighbour = game.cstate.getFromMap(x, y);
                                    if (neighbour != null && neighbour.type == StoneType.MushroomA)
                                        if (game.cstate.getFromMap(x, y - 1) == null || game.cstate.getFromMap(x, y - 1).type != StoneType.MushroomC) {
                                            Logg.list("IS BROKEN");
                                            neighbour.lives = 0;
                                            neighbour.blocker = StoneItemType.None;
                                            removeStone(neighbour, delay, true, false);
                                            neighbour = game.cstate.getFromMap(x + 1, y);
                                            if (neighbour != null) {
                                                neighbour.lives = 0;
                                                neighbour.blocker = StoneItemType.None;
                                                removeStone(neighbour, delay, false, false);
                                            }
                                            neighbour = game.cstate.getFromMap(x + 1, y - 1);
                                            if (neighbour != null) {
                                                neighbour.blocker = StoneItemType.None;
                                                neighbour.lives = 0;
                                                removeStone(neighbour, delay, false, false);
                                            }
                                        }

                                }
                            removeStone(cr.starter,cr.delay);

                            for (int x = 0; x < StoneState.maxmapx; x++)
                                for (int y = 0; y < StoneState.maxmapy; y++) {
                                    Stone neighbour = game.cstate.getFromMap(x, y);
                                    if (neighbour != null && neighbour.type.isMushroom()) {
                                        neighbour.lastHit = game.frame;
                                    }
                                }
                        } else {
                            game.animateColorBomb(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay, cr.color);
                            game.animateScreen(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay, cr.color);
                        }
                        // Every unprotected stone with an image that is not impervious is removed,
                        // later the further it lies: a stone 3 cells away goes 3 frames after the
                        // order's delay.
                        for (int a = 0; a < StoneState.maxmapx; a++)
                            for (int b = 0; b < StoneState.maxmapy; b++) {

                                Stone st = game.cstate.getFromMap(a, b);
                                if (st == null)
                                    continue;
                                if (st.type == null)
                                    continue;
                                if (st.type.isImpreviousToLasers()) {
                                    continue;
                                }
                                if (st == null)
                                    continue;
                                if (st.stone == null)
                                    continue;
                                if (st.isProtected) continue;
                                if (checkSpecial)
                                    toremoveCheckSpecial(st);

                                removeStone(st, cr.delay + stoneDistance(st, cr.starter));
                            }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.ColorBomb) { //single color
                        game.cstate.score += scoreValue(cr.type, 1);
                        if (cr.starter.stone == null)
                            game.animateColorBomb(Stone.getStoneX(cr.starter.posx), Stone.getStoneY(cr.starter.posy), cr.delay, cr.color);
                        else
                            game.animateColorBomb(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay, cr.color);

                        for (int a = 0; a < StoneState.maxmapx; a++)
                            for (int b = 0; b < StoneState.maxmapy; b++) {

                                Stone st = game.cstate.getFromMap(a, b);
                                if (st == null)
                                    continue;
                                if (st.type == null)
                                    continue;
                                if (st.type.isImpreviousToLasers()) {
                                    continue;
                                }
                                if (st == null)
                                    continue;
                                if (st.stone == null)
                                    continue;
                                if (st.isProtected) continue;

                                if (st.type.color == cr.pos1) {
                                    if (checkSpecial)
                                        toremoveCheckSpecial(st);
                                    removeStone(st, cr.delay);
                                }
                            }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.CrystalBomb) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        cr.starter.isUsed = true;
                        if (cr.starter.stone == null)
                            game.animateCrystalBomb(Stone.getStoneX(cr.starter.posx), Stone.getStoneY(cr.starter.posy), cr.delay, cr.color);
                        else
                            game.animateCrystalBomb(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay, cr.color);
                        game.play(StoneSound.CrystalBomb, cr.delay);

                        for (int a = 0; a < StoneState.maxmapx; a++)
                            for (int b = 0; b < StoneState.maxmapy; b++) {
                                if (Mel.dst(a, b, cr.starter.posx, cr.starter.posy) < 4)
                                    if ((a % 2 == 0 && b % 2 == 1) || ((a % 2 == 1 && b % 2 == 0))) {

                                        Stone st = game.cstate.getFromMap(a, b);
                                        if (st == null)
                                            continue;
                                        if (st.type == null)
                                            continue;
                                        if (st.type.isImpreviousToLasers())
                                            continue;

                                        if (st == null)
                                            continue;
                                        if (st.stone == null)
                                            continue;
                                        if (st.isProtected) continue;

                                        if (cr.starter.type == StoneType.CrystalGreyCoin) {
                                            if (st.type.isColor()) {
                                                // A random value picks one of three coin types; any
                                                // value other than 1 or 2 gives Coin3.
                                                int pos1 = Mel.rand(1, 3);

                                                switch (pos1) {
                                                    case 1:
                                                        st.type = StoneType.Coin;
                                                        break;
                                                    case 2:
                                                        st.type = StoneType.Coin2;
                                                        break;
                                                    case 3:
                                                    default:
                                                        st.type = StoneType.Coin3;

                                                }

                                            } else if (st.type.isHorizontal())
                                                st.type = StoneType.Coin4;
                                            else if (st.type.isVertical())
                                                st.type = StoneType.Coin4;
                                            else if (st.type.isRune())
                                                st.type = StoneType.Coin5;
                                            else if (st.type.isFlower())
                                                st.type = StoneType.Coin4;
                                            else if (st.type.isPinata())
                                                st.type = StoneType.Coin10;
                                            else if (st.type.isSuperPinata())
                                                st.type = StoneType.Coin20;

                                        } else if (cr.starter.type == StoneType.CrystalGrey) {
                                            // A grey crystal repaints each stone to color pos1
                                            // while keeping its kind: plain, horizontal, vertical,
                                            // rune or flower.
                                            if (st.type.isColor()) st.type = StoneType.getStone(cr.pos1, cr.starter.type);
                                            else if (st.type.isHorizontal())
                                                st.type = StoneType.getHorizontal(cr.pos1, cr.starter.type);
                                            else if (st.type.isVertical())
                                                st.type = StoneType.getVertical(cr.pos1, cr.starter.type);
                                            else if (st.type.isRune())
                                                st.type = StoneType.getRune(cr.pos1, cr.starter.type);
                                            else if (st.type.isFlower())
                                                st.type = StoneType.getFlower(cr.pos1, cr.starter.type);
                                        }

                                        // Applying a stone's own type to itself reloads its image
                                        // 2 frames after the order's delay.
                                        applyColor(st, st, cr.delay + 2);
                                        if (checkSpecial)
                                            toremoveCheckSpecial(st);
                                    }
                            }

                        // The crystal's own cell becomes grey, the coin variant staying coin, with
                        // a Grey blocker and 3 lives, stamped as hit this frame.
                        Stone st = game.cstate.getFromMap(cr.starter.posx, cr.starter.posy);
                        if (st != null && st.stone != null && !st.isProtected && st.type.isChangable()
                                && (st.uberblocker == null || st.uberblocker == StoneItemType.None)) {
                                if (st.type == StoneType.CrystalCoin)
                                    st.type = StoneType.CrystalGreyCoin;
                                else
                                    st.type = StoneType.CrystalGrey;
                                st.blocker = StoneItemType.Grey;
                                st.lives = 3;
                                    game.stoneApplyType(st, cr.delay + 2);
                                st.lastHit = game.frame;
                        }


                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.ColorBombHorizontal) {
                        game.animateColorBombSpecial(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay, cr.color);
                        delay += 50;
                        for (int a = 0; a < StoneState.maxmapx; a++)
                            for (int b = 0; b < StoneState.maxmapy; b++) {

                                Stone st = game.cstate.getFromMap(a, b);
                                if (st == null)
                                    continue;
                                if (st.stone == null)
                                    continue;
                                if (st.isProtected) continue;
                                if (st.type.color == cr.pos1 && !st.type.isFlower()) {
                                    st.type = StoneType.getHorizontal(cr.pos1, st.type);
                                    applyColor(st, st, cr.delay);
                                    if (st != null && st.type != null && !st.type.isImpreviousToLasers()) {
                                        if (checkSpecial)
                                            toremoveCheckSpecial(st);
                                        removeStone(st, cr.delay + 40);
                                    }
                                }
                            }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.ColorBombVertical) { //single color
                        if (cr.starter.stone == null)
                            game.animateColorBombSpecial(Stone.getStoneX(cr.starter.posx), Stone.getStoneY(cr.starter.posy), cr.delay, cr.color);
                        else
                            game.animateColorBombSpecial(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay, cr.color);

                        delay += 50;
                        for (int a = 0; a < StoneState.maxmapx; a++)
                            for (int b = 0; b < StoneState.maxmapy; b++) {

                                Stone st = game.cstate.getFromMap(a, b);
                                if (st == null)
                                    continue;
                                if (st.stone == null)
                                    continue;
                                if (st.isProtected) continue;
                                if (st.type.color == cr.pos1 && !st.type.isFlower()) {
                                    st.type = StoneType.getVertical(cr.pos1, st.type);
                                    applyColor(st, st, cr.delay);
                                    if (st != null && st.type != null && !st.type.isImpreviousToLasers()) {
                                        if (checkSpecial)
                                            toremoveCheckSpecial(st);
                                        removeStone(st, cr.delay + 40);
                                    }
                                }
                            }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.ColorBombRune) { //single color
                        game.animateColorBombSpecial(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay, cr.color);
                        delay += 50;
                        for (int a = 0; a < StoneState.maxmapx; a++)
                            for (int b = 0; b < StoneState.maxmapy; b++) {

                                Stone st = game.cstate.getFromMap(a, b);
                                if (st == null)
                                    continue;
                                if (st.stone == null)
                                    continue;
                                if (st.isProtected) continue;
                                if (st.type.color == cr.pos1 && !st.type.isFlower()) {
                                    st.type = StoneType.getRune(cr.pos1, st.type);
                                    applyColor(st, st, cr.delay);
                                    st.isUsed = false;
                                    if (st != null && st.type != null && !st.type.isImpreviousToLasers()) {
                                        if (checkSpecial)
                                            toremoveCheckSpecial(st);
                                        removeStone(st, cr.delay + 40);
                                    }
                                }
                            }
                        game.play(cr.type, cr.delay);
                    }
                }

    }

	/*
	 * Control of specific changes to stones
	 */
	
	private int stoneDistance(Stone s1, Stone s2){
		// Euclidean distance between the two grid positions, truncated to int, computed with a
		// pooled vector. Example: (0,0) to (3,4) gives 5.
		Vector2 v = Msi.poolOfVectors.obtain();
		v.x = s1.posx;
		v.y = s1.posy;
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
	 * Repaints extract with type's color while keeping its kind. Coins overwrite outright;
	 * flowers, horizontals, verticals and runes get the same kind in the new color; plain pieces
	 * become plain stones of that color; every other kind is left unchanged. Null, non-element
	 * stones, chests and Steel are skipped.
	 */
	public void applyColor(StoneType type, Stone extract, int delay, boolean isBoost){
		if(extract == null ) return;
		if(!extract.type.isStoneElement()) return;
		if(extract.type.isChest() ) return;
		if(extract.type == StoneType.Steel )  return;		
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
			// These kinds keep their type when the painted type is not a coin.
			if(extract.type.isSuperPinata() )  return;
			if(extract.type.isStone())  return;
			if(extract.type.isBee())  return;
			if(extract.type.isCoin() )  return;
			if(extract.type.isMushroom())  return;
			if((extract.type == StoneType.ImmediatelyCross) || (extract.type == StoneType.ImmediatelyExplode) || (extract.type.isAcorn()) || extract.type.isFish() )    return;
			if(extract.type.isCrystal() ) return;
			
			extract.type = StoneType.getStone(type);
			// Level switches change the result: Violet becomes DarkBlue, Pink becomes DarkPink,
			// Yellow becomes Coin0, each only when its switch is on; at most one applies.
			if(game.cstate.darkblue && extract.type == StoneType.Violet ) extract.type = StoneType.DarkBlue;
			else if(game.cstate.darkpink && extract.type == StoneType.Pink ) extract.type = StoneType.DarkPink;
			else if(game.cstate.yellowtogold && extract.type == StoneType.Yellow ) extract.type = StoneType.Coin0;
			
		}
		// Reached by every call that was not stopped above, even when the type ended up unchanged.
		game.stoneApplyType(extract, delay, isBoost);
	}

	public void removeAndCheckSpecial(boolean checkSpecial, Stone stone, int delay){
		removeAndCheckSpecial(checkSpecial, stone, delay, true );
	}
	/**
	 * The impervious check runs only when asked; with it off a null stone still passes, and
	 * toremoveCheckSpecial and removeStone both return on null.
	 */
	public void removeAndCheckSpecial(boolean checkSpecial, Stone stone, int delay, boolean checkImpreviousLaser){
		if( checkImpreviousLaser ) if(stone == null || stone.type == null || stone.type.isImpreviousToLasers()) return;
    	if(checkSpecial){
    		toremoveCheckSpecial(stone);
    	}
    	removeStone(stone, delay ); 
	}
	/**
	 * Always skips impervious stones and removes with a blink.
	 */
	public void removeAndCheckSpecialBlink(boolean checkSpecial, Stone stone, int delay){
		if(stone == null || stone.type == null || stone.type.isImpreviousToLasers() ) return;
    	if(checkSpecial){
    		toremoveCheckSpecial(stone);
    	}
    	removeStone(stone, delay, true ); 
	}

	/**
	 * Marks the cells each order will reach, using the same patterns as toremoveRemoveFrom without
	 * removing anything; order types not listed here mark no cells.
	 */
	public void toremoveSetAsUsedFrom(Array<StoneRemoveOrder> mom, boolean isBoost ) {
		for(StoneRemoveOrder sro:mom){
			if(sro.type == StoneScoreType.Horizontal || sro.type == StoneScoreType.Vertical 
					|| sro.type == StoneScoreType.Runed || sro.type == StoneScoreType.Pinated 
					|| sro.type == StoneScoreType.SingleAcorn || sro.type == StoneScoreType.Single
					|| sro.type == StoneScoreType.SuperPinated
				){
				setAsUsedStone(sro.starter,0);
			}else if(sro.type == StoneScoreType.LineH || sro.type == StoneScoreType.LineHColor ){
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
				setAsUsedStone(game.cstate.getFromMap(sro.pos1-1,sro.pos2-2),sro.delay);
				setAsUsedStone(game.cstate.getFromMap(sro.pos1+1,sro.pos2-2),sro.delay);
			}else if(sro.type == StoneScoreType.RuneShapedDouble){
				for(int mx  = 0; mx < 5; mx++) for(int my  = 0; my < 5; my++) {
					int xx = (int)sro.starter.posx+mx-2;
					int yy = (int)sro.starter.posy+my-2;
					Stone s = game.cstate.getFromMap(xx,yy);
					setAsUsedStone(s,sro.delay);
				}				
			}else if(sro.type == StoneScoreType.ColorBomb || sro.type == StoneScoreType.ColorBombHorizontal || sro.type == StoneScoreType.ColorBombVertical || sro.type == StoneScoreType.ColorBombRune){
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
	 * Every element goes back to the pool before the list is cleared, so no order object may be
	 * used from this list afterwards.
	 */
	public void clearToRemove(Array<StoneRemoveOrder> m){
		for(int i=0;i<m.size;i++) {
			poolOfSRO.free((StoneRemoveOrder)m.get(i));
		}
		m.clear();
	}
	
	/**
	 * Runs the primary list, then moves orders queued as secondary into toRemove and runs them,
	 * repeating while new ones appear: five passes check specials, and what the fifth still queues
	 * runs once more with checkSpecial off, which ends the chain. Each pass's orders return to the
	 * pool.
	 */
	public void toremoveRemove() {
		Togg.log(0, "removeA");
		// secondary orders created while removing are processed in a limited number of further passes

		clearToRemove(toRemoveSecondary);
		toremoveRemoveFrom(toRemove, true);
		clearToRemove(toRemove);
		// Orders are moved into toRemove and the secondary list is cleared without freeing them,
		// since toRemove now holds them.
		if(toRemoveSecondary.size > 0) {
			for(int i=0;i<toRemoveSecondary.size;i++) {
				toRemove.add(toRemoveSecondary.get(i));
			}
			toRemoveSecondary.clear();
			toremoveRemoveFrom(toRemove, true);
			clearToRemove(toRemove);
			if(toRemoveSecondary.size > 0) {
				for(int i=0;i<toRemoveSecondary.size;i++) {
					toRemove.add(toRemoveSecondary.get(i));
				}
				toRemoveSecondary.clear();
				toremoveRemoveFrom(toRemove, true);
				clearToRemove(toRemove);
				if(toRemoveSecondary.size > 0) {
					for(int i=0;i<toRemoveSecondary.size;i++) {
						toRemove.add(toRemoveSecondary.get(i));
					}
					toRemoveSecondary.clear();
					toremoveRemoveFrom(toRemove, true);
					clearToRemove(toRemove);
					if(toRemoveSecondary.size > 0) {
						for(int i=0;i<toRemoveSecondary.size;i++) {
							toRemove.add(toRemoveSecondary.get(i));
						}
						toRemoveSecondary.clear();
						toremoveRemoveFrom(toRemove, true);
						if(toRemoveSecondary.size > 0) {
							clearToRemove(toRemove);
							// Running the secondary list with checkSpecial off adds nothing to it
							// while it is being iterated.
							toremoveRemoveFrom(toRemoveSecondary, false);
							clearToRemove(toRemoveSecondary);
						}
					}					
				}
			}
		}
		
		// Also frees the list on the path where the fifth pass queued nothing more.
		clearToRemove(toRemove);

		Togg.log(0, "removeB");
	}
	

	public void setAsUsedStone(Stone s, int delay){
		if(s == null) return;
		s.isUsed = true;
	}
	
	/**
	 * No blink, and the neighbouring grid is hit after the removal.
	 */
	public void removeStone(Stone s, int delay){
		removeStone(s,delay, false, true);
	}


    /**
     * Applies a hit to the stone's blocker or hard type after removeStone has taken a life: each
     * branch picks the stage for the remaining lives, swaps the overlay image and plays a sound.
     * At zero lives the blocker is cleared, the overlays go back to the image pool 610 frames
     * after the delay, and autoremovable stones are removed. Stones with an uberblocker or a
     * SuperBlocker are not touched.
     */
    public void removeBlocker(final Stone xstone, int delay, boolean hitExplosion, boolean forceLives){

        if (xstone.uberblocker!=StoneItemType.None) return;
        if (xstone.blocker == StoneItemType.SuperBlocker) return;

        // A mushroom blocker reaching zero in the frame of a Screen order gets its life back and
        // nothing else happens.
        if (xstone.blocker.isMushroomBlocker() && game.cstate.lastScreenFrame==game.frame && xstone.lives==0) {
            xstone.lives++;
            return;
        }

        game.animateReduceBlocker(xstone.blocker, xstone.lives, xstone.above, xstone.below, delay, hitExplosion);

        // Blocker2 at one life protects the stone unless its type is autoremovable.
        if (xstone.blocker==StoneItemType.Blocker2 && xstone.lives==1) {
            if (! xstone.type.isAutoremovable()) {
                xstone.isProtected=true;
            } else {
                xstone.isProtected = false;
            }
        }


        boolean stoneremoved = false;

        //FIRE
        if (xstone.blocker.isFire()){
            fireNotHit = false;
            TextureAtlas.AtlasRegion tr;
            switch (xstone.lives){
                case 0: xstone.blocker = StoneItemType.None;
                        if (xstone.type.isStone()) {
                            xstone.lives = xstone.type.getLives(StoneItemType.Stone);
                            xstone.blocker = StoneItemType.Stone;
                        }
                        if (xstone.type.isAutoremovable()) {
                            removeStone(xstone, delay);
                        }
                        stoneremoved=true;
                        if (game.cstate.goal == StoneGoal.Fire) game.cstate.goaltotal++;
                        game.play(StoneSound.FireSizzle, delay);
                        StoneGame.stats.intInc("FireRemoved", 1);
                        break;
                case 1: xstone.blocker = StoneItemType.Fire1;
                        game.play(StoneSound.FireSmallSizzle, delay);
                        break;
                case 2: xstone.blocker = StoneItemType.Fire2;
                        break;
            }
            // Regions are named "blocker" + blocker name + "Top"; without one for the new stage
            // the overlay fades and returns to the pool.
            tr = game.getRegion("blocker" + xstone.blocker.name() + "Top");
            if ( tr != null) {
                xstone.above.addSequence(Actions.delay(delay), MaActions.swapRegion(tr));
            }
            else if (xstone.above!=null){
                xstone.above.addSequence(Actions.delay(delay), Actions.alpha(0, 10), MaActions.returnToPool(game.poolOfImages,xstone.above), Actions.removeActor());
                xstone.above=null;
            }
        }

        //CLOUD
        else if (xstone.blocker.isCloud()){
            TextureAtlas.AtlasRegion tr;
            switch (xstone.lives) {
                case 1:
                    xstone.blocker = StoneItemType.Cloud1;
                    game.play(StoneSound.DiminishCloud, delay);
                    break;
                case 2:
                    xstone.blocker = StoneItemType.Cloud2;
                    game.play(StoneSound.DiminishCloud, delay);
                    break;
                case 3:
                    xstone.blocker = StoneItemType.Cloud3;
                    game.play(StoneSound.DiminishCloud, delay);
                    break;
                case 4:
                    xstone.blocker = StoneItemType.Cloud4;
                    game.play(StoneSound.DiminishCloud, delay);
                    break;
                case 5:
                    xstone.blocker = StoneItemType.Cloud5;
                    game.play(StoneSound.DiminishCloud, delay);
                    break;
                case 6:
                    xstone.blocker = StoneItemType.Cloud6;
                    game.play(StoneSound.DiminishCloud, delay);
                    break;
                case 0:
                    if (!xstone.type.isStone()) {
                        xstone.blocker = StoneItemType.None;
                        if (xstone.type.isStone()) {
                            xstone.lives = xstone.type.getLives(StoneItemType.Stone);
                            xstone.blocker = StoneItemType.Stone;
                        }
                        if (xstone.type.isAutoremovable()) {
                            removeStone(xstone,delay);
                        }
                        stoneremoved=true;
                    } else {
                        //special case - stone under cloud - return to normal lives
                        xstone.above = null;
                        xstone.below = null;
                        xstone.blocker = StoneItemType.Stone;
                        xstone.lives = xstone.type.getLives(xstone.blocker);
                    }
                    game.play(StoneSound.DestroyCloud, delay);
                    break;
            }
            tr = game.getRegion("blocker" + xstone.blocker.name() + "Top");
            if (xstone.above!=null) {
                if ( tr != null ) {
                    xstone.above.addDelayed(delay, MaActions.swapRegion(tr)); 
                }
                else {
                    xstone.above.addSequence( Actions.delay(delay), Actions.alpha(0, 10));
                }
            }
            game.animateReducingCloud( xstone, delay);
        }

        //MUSHROOM BLOCKER
        else if (xstone.blocker.isMushroomBlocker()){
            TextureAtlas.AtlasRegion tr;

            //Additional life for the screen clearing
            if (game.cstate.lastScreenFrame==game.frame && xstone.lives==0) xstone.lives++;


            Logg.list(xstone.blocker, xstone.lives, xstone.type);
            //Just reduce life
            switch (xstone.lives){
                case 1:
                    xstone.blocker = StoneItemType.Mushroom1;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 2:
                    xstone.blocker = StoneItemType.Mushroom2;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 3:
                    xstone.blocker = StoneItemType.Mushroom3;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 4:
                    xstone.blocker = StoneItemType.Mushroom4;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 5:
                    xstone.blocker = StoneItemType.Mushroom5;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 6:
                    xstone.blocker = StoneItemType.Mushroom6;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 7:
                    xstone.blocker = StoneItemType.Mushroom7;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 8:
                    xstone.blocker = StoneItemType.Mushroom8;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 9:
                    xstone.blocker = StoneItemType.Mushroom9;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 0: //Complete mushroom removal
                    xstone.blocker = StoneItemType.None;
                    game.play(StoneSound.DestroyMushroom, delay);

                    StoneGame.stats.intInc("Mushroom", 1);
                    Logg.list("MUSHROOM EXPLOSION", xstone.posx, xstone.posy);


                    xstone.type = StoneType.ImmediatelyMushroomCloud;
                    xstone.lives = 0;
                    stoneremoved=true;

                    break;
            }
            tr = game.getRegion("blocker" + xstone.blocker.name() + "Top");
            if (xstone.above!=null) {
                if ( tr != null ) {
                    xstone.above.addDelayed(delay, MaActions.swapRegion(tr));
                }
                else {
                    xstone.above.addSequence( Actions.delay(delay), Actions.alpha(0, 10));
                }
            }
        }

        //CRYSTAL GREY
        else if (xstone.type.isCrystalGrey()) {
            if (xstone.lives>=0) {
                boolean coin = false;
                if (xstone.type.isCrystalGreyCoin()) coin=true;
                switch (xstone.lives){
                    case 0:
                        game.play(StoneSound.DestroyCrystal, delay);
                        xstone.blocker=StoneItemType.None;
                        if (xstone.type.isAutoremovable()){ removeStone(xstone,delay); }
                        stoneremoved=true;
                        break;
                    case 1:
                        xstone.type=StoneType.CrystalGrey3;
                        game.play(StoneSound.DiminishCrystal,delay);
                        break;
                    case 2:
                        xstone.type=StoneType.CrystalGrey2;
                        game.play(StoneSound.DiminishCrystal,delay);
                        break;
                    case 3:
                        xstone.type=StoneType.CrystalGrey;
                        game.play(StoneSound.DiminishCrystal,delay);
                        break;
                    case 4:
                        xstone.type=StoneType.CrystalGrey;
                        game.play(StoneSound.DiminishCrystal,delay);
                        break;
                }
                if (coin){
                    if (xstone.type==StoneType.CrystalGrey) xstone.type=StoneType.CrystalGreyCoin;
                    if (xstone.type==StoneType.CrystalGrey2) xstone.type=StoneType.CrystalGreyCoin2;
                    if (xstone.type==StoneType.CrystalGrey3) xstone.type=StoneType.CrystalGreyCoin3;
                }
                // The image and shadow are only swapped when a region exists and the stone has an
                // image.
                TextureAtlas.AtlasRegion tr = game.getRegion("gem" + xstone.type.toString());
                //checks needed to prevent problems on GroupMaps
                if (tr!=null && xstone.stone!=null){
                    xstone.stone.addDelayed(delay, MaActions.swapRegion(tr));

                    //replace shadow as well
                    if (xstone.shadow!=null){
                        xstone.shadow.region = game.getRegion(xstone.type.getShadowRegion());
                    }

                }
            }
        }

        //STONE
        else if (xstone.type.isStone() && xstone.lives>=0 ) {
                switch (xstone.lives){
                    case 0:
                        game.play(StoneSound.DestroyStone, delay);
                        if (canBreakBounds(xstone)){
                            xstone.blocker = StoneItemType.None;
                            if (xstone.type.isAutoremovable()){  removeStone(xstone, delay); }
                            breakBounds(xstone, delay);
                            stoneremoved=true;
                            break;
                        }
                        xstone.lives = 1;
                        xstone.type=StoneType.Stone1;

                        break;
                    case 1:
                        xstone.type=StoneType.Stone1;
                        game.play(StoneSound.DiminishStone,delay);
                        break;
                    case 2:
                        xstone.type=StoneType.Stone2;
                        game.play(StoneSound.DiminishStone,delay);
                        break;
                    case 3:
                        xstone.type=StoneType.Stone3;
                        game.play(StoneSound.DiminishStone,delay);
                        break;
                    case 4:
                        xstone.type=StoneType.Stone4;
                        game.play(StoneSound.DiminishStone,delay);
                        break;
                    case 5:
                        xstone.type=StoneType.Stone5;
                        game.play(StoneSound.DiminishStone,delay);
                        break;
                    case 6:
                        xstone.type=StoneType.Stone6;
                        game.play(StoneSound.DiminishStone,delay);
                        break;
                }
                TextureAtlas.AtlasRegion tr = game.getRegion("gemStone" + xstone.lives);
                if (tr!=null){
                    xstone.stone.addDelayed(delay, MaActions.swapRegion(tr));
                }
                game.animateReducingStone(xstone,delay);
        }

        //Finally - remove blockers
        if (xstone.lives<=0) {
            xstone.blocker = StoneItemType.None;
            if (xstone.above!=null) xstone.above.addAction(Actions.sequence(Actions.delay(delay + 10 + 0 + 600),  MaActions.returnToPool(game.poolOfImages,xstone.above) , Actions.removeActor() ));
            if (xstone.below!=null) xstone.below.addAction(Actions.sequence(Actions.delay(delay + 10 + 0 + 600), MaActions.returnToPool(game.poolOfImages,xstone.below), Actions.removeActor() ));
            xstone.above = null;
            xstone.below=null;
            if (xstone.type.isAutoremovable() && !stoneremoved){

                removeStone(xstone,delay);
            }
        }

        //Finally - remove THORNS
        if (xstone.blocker==StoneItemType.Blocker2 && xstone.lives==1) {
            xstone.lives=0;
            if (xstone.above!=null) xstone.above.addAction(Actions.sequence(Actions.delay(delay + 10 + 0 + 600), MaActions.returnToPool(game.poolOfImages,xstone.above), Actions.removeActor() ));
            if (xstone.below!=null) xstone.below.addAction(Actions.sequence(Actions.delay(delay + 10 + 0 + 600),MaActions.returnToPool(game.poolOfImages,xstone.below), Actions.removeActor() ));
            xstone.above = null;
            xstone.below=null;

            if (xstone.type.isAutoremovable() && !stoneremoved){
                removeStone(xstone,delay);
            }
            game.play(StoneSound.DestroyThorns,delay);
        }
    }

    /**
     * Removes every bound on the board with an animation and empties the bound list.
     */
    public void breakAllBounds(int delay){
        for (StoneBound bound: game.cstate.bounds){
           if (bound.boundImage!=null){
               game.animateBoundRemoval(bound.boundImage,delay);
                bound.boundImage=null;
           }
        }
        game.cstate.bounds.clear();
    }

    /**
     * Breaks every bound of the stone's group; bounds are collected first and removed from the
     * board list after the loop, so the list is not changed while it is iterated.
     */
    private void breakBounds(Stone xstone, int delay) {
        if (xstone.boundGroup>=0){

            int group = xstone.boundGroup;

            Array<StoneBound> localBounds = new Array<StoneBound>();
            boolean boundsRemoved = false;

            //break bounds
            for (StoneBound bound: game.cstate.bounds){
                if (bound.group==group && bound.boundImage!=null){
                    game.animateBoundRemoval(bound.boundImage,delay);
                    bound.boundImage=null;
                    xstone.boundGroup=-1;
                    localBounds.add(bound);
                    boundsRemoved = true;
                }
            }

            for(StoneBound bound : localBounds){
                game.cstate.bounds.removeValue(bound, false);
            }
            game.cstate.boundGroups.get(group).clear();

            if (boundsRemoved){
                game.play(StoneSound.BreakLinks, delay);
            }
        }
    }

    /**
     * True when the stone has no group (negative boundGroup) or every other member has at most 1
     * life. Example: members with lives 0, 1 and 2 give false because of the 2.
     */
    private boolean canBreakBounds(Stone xstone){
        if (xstone.boundGroup>=0){
            for (Stone stone: game.cstate.boundGroups.get(xstone.boundGroup)){
                if  (stone!=xstone && stone.lives>1 ) return false;
                if  (stone!=xstone && stone.lives>1 ) return false;
            }
        }
        return true;
    }

    /**
     * Strips uberblocker and SuperBlocker and sets lives to -1000 so the life-based and acorn/fish
     * branches of removeStone do not keep the stone; the second call returns at once once the
     * first has set the type to Removed.
     */
    public void removeStoneCompletely(Stone xstone, int delay, boolean replacings){
        xstone.uberblocker = StoneItemType.None;
        if (xstone.blocker==StoneItemType.SuperBlocker) xstone.blocker=StoneItemType.None;
        xstone.lives=-1000;
        game.hitBack(xstone.posx,xstone.posy,delay,20);
        removeStone(xstone,delay, replacings, false);
        removeStone(xstone,delay, replacings, false);
    }

    /**
     * replacings is passed on as the blink flag, and the neighbouring grid is hit.
     */
    public void removeStone(Stone xstone, int delay, boolean replacings){
        removeStone(xstone, delay, replacings, true);
    }


	/*
	 * Removes a single stone, or only hits it when it is protected, covered or still has lives.
	 * @param flash if true the mask blinks before it disappears
	 * @param hitAround if true the neighbouring grid is hit after the removal
	 */
	public void removeStone(Stone stone, int time, boolean flash, boolean hitAround){
		if(stone == null) return;
		// Stones of this type are fired by toremoveFindImmediateSpecials, not removed here.
		if(stone.type == StoneType.ImmediatelyMushroomCloud){
			Logg.list(stone.lives, "ImmediatelyMushroomCloud", "WHYYY?");
			return;
		}
		if(stone.type == StoneType.Removed || stone.type == StoneType.Empty) return;
		if(stone.uberblocker != StoneItemType.None) return;
		if(stone.blocker == StoneItemType.SuperBlocker) return;
		// A Hornet item is freed even if one of the exits below keeps the stone.
		if(stone.item == StoneItemType.Hornet) game.freeItem(stone);

		StoneType oldType = stone.type;
		// A protected stone, such as a bomb created by the current move, only hits the grid and
		// stays.
		if(stone.isProtected){
			game.hitGrid(stone.posx, stone.posy, time, 1, oldType);
			return;
		}
		// A gem lying above the stone absorbs the hit through reduceAbove while lives are not
		// negative.
		if(game.cstate.map.hasAbove(stone.posx, stone.posy) && stone.lives >= 0){
			reduceAbove(stone, stone.posx, stone.posy);
			return;
		}
		// With lives left the hit costs one life; blockers that are hittableOncePerFrame lose at
		// most one per frame. Example: two lines crossing such a blocker in one frame cost it one
		// life, not two.
		if(stone.lives > 0){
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
		// Lives are used up, but a blocker still gets its final hit before removal.
		if(stone.blocker != StoneItemType.None) removeBlocker(stone, time, flash, false);
		if(game.cstate.ghostsStep == 2 && stone.item.isGhost() && stone.itemlives > 0) game.freeItem(stone);

		// Acorns and fish get their lives back and stay unless lives were pushed to -100 or below,
		// as SingleAcorn orders and removeStoneCompletely do.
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

		// Goal counters are updated by kind before the stone disappears.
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
		// An unspent small mushroom becomes a mushroom cloud, fired by the next search.
		if(stone.type == StoneType.MushroomSmall && !stone.isSpent){
			stone.type = StoneType.ImmediatelyMushroomCloud;
			stone.isProtected = false;
			stone.lives = 0;
			game.freeItem(stone);
			return;
		}

		// Removal animations run 10 frames after time, and images go back to the pool 600 frames
		// after that. Example: time 20 gives FinishAll at 30 and pooling at 630.
		int removalDelay = time + 10;
		StoneAnimation.FinishAll.animate(stone, removalDelay);
		// When the game has no removal animation for this stone, the simple one is used.
		if(!game.animateRemoval(stone, stone.posx, stone.posy, time)){
			StoneAnimation.SimpleRemove.animate(stone, time);
		}
		// Removed marks the hole that toremoveDrop and toremoveFind fill.
		stone.type = StoneType.Removed;

		// images go back to the pool once the animations are over
		if(stone.shadow != null){
			stone.shadow.addAction(Actions.sequence(Actions.delay(removalDelay + 600),
					MaActions.returnToPool(game.poolOfImages, stone.shadow), Actions.removeActor()));
			stone.shadow = null;
		}
		if(stone.stone != null){
			stone.stone.addAction(Actions.sequence(Actions.delay(removalDelay + 600),
					MaActions.returnToPool(game.poolOfImages, stone.stone), Actions.removeActor()));
			stone.stone = null;
		}
		if(stone.mask != null){
			if(flash){
				// The blinking mask fades in over 5 and out over 5, then waits 590 more before
				// going back to the pool.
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
		// oldType is passed because the stone's type is Removed by now.
		if(hitAround) game.hitGrid(stone.posx, stone.posy, time, 1, oldType);
	}

	/*
	 * Takes one level off the gem lying above the stone.
	 */
	private void reduceAbove(Stone stone, int x, int y){
		// Takes one level off the gem above the cell, using the shared delay: Gem1 disappears and
		// the stone is removed if autoremovable, GemN becomes GemN-1.
		switch(game.cstate.map.aboves[x][y]){
		case Gem1:
			game.cstate.map.aboves[x][y] = null;
			game.play(StoneSound.DestroyGem, delay);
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
		// Without a region for the new level the gem image fades out instead of being swapped.
		if(game.cstate.gridaboves[x][y] != null){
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
	 * Both stones must exist, be swappable, and have no blocker or one that canBeMoved with their
	 * current lives.
	 */
	public boolean canBeSwapped(Stone stone, Stone other){
		return stone != null && stone.isSwappable(game.cstate)
				&& (stone.blocker == null || stone.blocker.canBeMoved(stone.lives)) && other != null
				&& other.isSwappable(game.cstate)
				&& (other.blocker == null || other.blocker.canBeMoved(other.lives));
	}

	/**
	 * Skipped in slow time; otherwise each stone with an image is snapped to its position.
	 */
	public void fixPositions(){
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
			// Otherwise the stage is stepped by 4, the end frame pulled 5 earlier and the tap
			// queued, so repeated taps shorten the wait.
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
		// First stone: the highlight is placed over it and its number stored; a stone that cannot
		// be moved is unselected at once, though its image is refreshed and the score recorded.
		if(selected == 0){
			fixPositions();
			select1.setVisible(true);
			select1.setCenterX(image.getCenterX());
			select1.setCenterY(image.getCenterY());
			selectedNrs[selected++] = nr;
			animateSelected(select1);
			moveSelectsToTop();
			Stone first = game.cstate.getFromMap(nr);
			if(first != null){
				Logg.list("clickedAAAA", first.type.toString(), first.item, first.itemlives, first.type.color,
						first.isProtected, first.isSpent, first.isUsed, first.blocker, first.lives,
						first.isSwappable(game.cstate), first.posx, first.posy);
			}
			if(first == null || !first.isSwappable(game.cstate)
					|| first.blocker != null && !first.blocker.canBeMoved(first.lives)){
				unselectAll();
			}
			if(first != null) game.stoneApplyType(first, 0);
			lastscore = game.cstate.score;
			game.tappedOnStone(select1);
		}else if(selected == 1){
			// Tapping the selected stone again starts a fresh selection with the same stone.
			if(selectedNrs[0] == nr){
				unselectAll();
				tapOnStone(nr, actor);
			}else{
				// The move counter rises for every second tap on a different stone, even if the
				// swap is refused below.
				game.currentMove++;
				selectedNrs[selected++] = nr;
				fixPositions();
				Stone second = game.cstate.getFromMap(selectedNrs[1]);
				if(second != null && second.isSwappable(game.cstate)
						&& (second.blocker == null || second.blocker.canBeMoved(second.lives))){
					// A stone that is not a neighbour of the first starts a new selection instead.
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
						// Sets delay 20 and moves the end-of-animations frame before the swap;
						// delay is then set to 15 for the search.
						toremoveInit(20);
						// The swap happens in the grid before the search, so the search sees the
						// new layout.
						swap(selectedNrs[0], selectedNrs[1]);
						delay = 15;
						Togg.log(0, "beforetoremovefind");
						// Acorns leaving the board are not counted here, so they alone do not make
						// the swap succeed.
						if(toremoveFind(true, true) > 0){
							Togg.log(0, "succeded");
							game.play(StoneSound.Swipe, delay);
							endAllAnimations();
							animateSwapping(first, second);
							toremoveRefresh();
							// Set to -1 so cascade searches treat no stone as the swapped pair.
							selectedNrs[0] = -1;
							selectedNrs[1] = -1;
							// Used flags are cleared after the orders run, so the cascade search
							// can match these cells again.
							toremoveRemoveUsed();
							clearToRemove(toRemove);
							delay += 30;
							reactToMove();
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
							// No match: the swap is undone in the grid and a try-swap animation
							// plays instead.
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
					// Second stone cannot move: the count drops back to 1 and the first stone
					// stays selected.
					selected--;
				}
			}
		}else{
			// A tap with two stones selected clears them and starts over with this one.
			unselectAll();
			tapOnStone(nr, actor);
		}
	}

	/*
	 * Removes cascades until nothing more matches, at most 25 rounds.
	 */
	public void reactToMove(){
		// Each round executes and drops, clears used flags and searches again; after 25 rounds the
		// map is logged. A positive game.wasButterfly then moves the map up and starts again.
		int found = toremoveFind(true);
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
		if(game.wasButterfly > 0){
			game.moveMapUpwards2(game.wasButterfly);
			reactToMove();
		}
	}

	/**
	 * Four large steps of the stage drive running actions to their end before a new animation
	 * starts.
	 */
	public void endAllAnimations(){
		game.stage.act(10000.0f);
		game.stage.act(10000.0f);
		game.stage.act(10000.0f);
		game.stage.act(10000.0f);
	}

	/**
	 * Clears used flags on every stone of the visible grid.
	 */
	public void toremoveRemoveUsed(){
		for(int x=0; x<StoneState.maxmapx; x++){
			for(int y=0; y<StoneState.maxmapy; y++){
				if(map.map[x][y] != null) map.map[x][y].isUsed = false;
			}
		}
	}

	/**
	 * Exchanges the two grid cells and the stones' position fields and marks both moved. The cells
	 * are written before the positions change because they are indexed by the old positions.
	 * Example: stones at (2,3) and (2,4) end up at (2,4) and (2,3).
	 */
	public void swap(Stone stone, Stone other){
		stone.moved = true;
		other.moved = true;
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

	

	/**
	 * Trial swap whose types swapRestore puts back. With keepcolored, a Pinata first takes its
	 * partner's type, so the trial tests the Pinata as that color.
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
	 * Swaps back first, then restores the saved types; it must follow swapTemporary on the same
	 * pair.
	 */
	public void swapRestore(Stone stone1, Stone stone2) {
		if (stone1 == null || stone2 == null) return;
		swap(stone1,stone2);
		stone1.type = temporary1;
		stone2.type = temporary2;
	}

	/**
	 * The color -10 stone briefly shows its partner's plain type, then is Pinata again 25 frames
	 * later, while the try-swap animation starts 15 frames later.
	 */
	public void animateTryingToSwap(Stone stone1, Stone stone2) {
		
		unselectAll();
		
		StoneAnimation.FinishAll.animate(stone1, null);
		StoneAnimation.FinishAll.animate(stone2, null);
		
		Stone stone;
		Stone pinata;
		
		if (stone2.type.color == -10) {stone = stone1; pinata = stone2;}
		else {stone = stone2; pinata = stone1;}
		
		if (pinata!=null && pinata.type.color == -10) {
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
			pinata.type = StoneType.getStone(stone.type);
			game.stoneApplyType(pinata, 0);
			StoneAnimation.SwapReal.animate(stone1,stone2,15);
		} else {
			StoneAnimation.SwapReal.animate(stone1,stone2);
		}
	}
	
	/** Animates dropping the stone, optionally playing the drop sound */
	public void animateDropping(Stone stone, boolean randomsound) {
		// Uses the shared delay, so stones dropped in the same step fall together.
		StoneAnimation.Drop.animate(stone,delay);
		if (randomsound) game.play(StoneSound.DropLine, delay);
	}
	
	/**
	 * Removing and adding the images again puts them last among the parent's children, so they are
	 * drawn above the stones.
	 */
	public void moveSelectsToTop() {
		Group parent = select1.getParent();
		if (select1!=null) {
			select1.remove();
			parent.addActor(select1);
		}
		if (select2!=null) {
			select2.remove();
			parent.addActor(select2);
		}
	}

	/**
	 * A null actor still goes through tapOnStone, which returns before selecting anything.
	 */
	public void action(String action, Object actor) {
		if (actor==null) tapOnStone(-1,actor); else
		tapOnStone(((MaInImage) actor).value,actor);
	}

	/**
	 * Allocates the pair array and hides both highlights; it must run before taps and board scans.
	 */
	public void init() {
		selectedNrs = new int[2];
		selected = 0;
		select1 = (MaImage) game.specialElements.get("_select1");
		select2 = (MaImage) game.specialElements.get("_select2");
		select1.setVisible(false);
		select2.setVisible(false);
	}
	
	/**
	 * Earlier actions are cleared so the pulse starts from its own state.
	 */
	public void animateSelected(MaImage target) {
		if (target==null) return;
		
		target.clearActions();
		MaAnims.ScalePulse.repeat(target,10);
	}
	
	public void animateFade(MaImage target) {
		if (target==null) return;
		
		target.clearActions();
		MaAnims.FadeOut.once(target);
	}
	
	public void touch() {
		// if the user touched right now, memorize the place of first touch
		
		if (Gdx.input.justTouched()) {
			// On touch-down the stage point and the stone under it are recorded.
			ptouched = Integer.MIN_VALUE;
			touch1.set(Gdx.input.getX(),Gdx.input.getY());
			game.stage.screenToStageCoordinates(touch1);
			
			Actor tapped = game.stage.hit(touch1.x,touch1.y, true);
			
			if (tapped!=null && tapped instanceof MaInImage) {
				MaInImage sti = (MaInImage) tapped;
				if (sti.click!=null && sti.click.startsWith("stone_")) ptouched = sti.value;
			}
			// A touch not starting on a stone puts touch1.x far below -10000, so the drag branch
			// ignores it.
			if (ptouched==Integer.MIN_VALUE) touch1.x = Float.NEGATIVE_INFINITY;
		} else
		
		// if touch was started and it's not yet over
		if (Gdx.input.isTouched() && touch1.x>-10000) {
			
			touch2.set(Gdx.input.getX(),Gdx.input.getY());
			game.stage.screenToStageCoordinates(touch2);
			
			// A drag longer than a stone along one axis and shorter than one along the other
			// counts as a swipe. Example: stoneWidth 80, dx 100 and dy 10 give a horizontal swipe.
			float dx = Math.abs(touch1.x - touch2.x);
			float dy = Math.abs(touch1.y - touch2.y);
			
			if (dx<StoneSetup.stoneWidth && dy>StoneSetup.stoneHeight) {
				if (touch1.y<touch2.y) {
					swipeOnStone(ptouched,0,1);
				} else {
					swipeOnStone(ptouched,0,-1);
				}
				game.wasTouched = false;
				// Reset after a swipe, so one drag makes only one swipe.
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
		// Two trials per neighbour, a plain swap and one where a Pinata takes its partner's color,
		// so the result is between 0 and 4.
		int result = 0;
		Stone stone1 = map.map[tx][ty];
		Stone stone2;
		if (stone1==null || stone1.mask==null || !stone1.isSwappable(game.cstate)) return 0;
		
		// neighbour at x+1
		stone2 = game.cstate.getFromMap(tx+1, ty);
		if (stone2!=null && stone2.mask!=null && stone2.isSwappable(game.cstate) ) {
			
			selectedNrs[0] = stone1.getNr();
			selectedNrs[1] = stone2.getNr();
				
			// Each trial advances the shared delay by one; with delay 20, four trials leave it at
			// 24, which checkPossibleMoves sets back afterwards.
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
		for (int x=0; x<StoneState.maxmapx; x++) {
			for (int y=StoneState.maxmapy; y<StoneState.maxmapy+StoneState.addy+StoneState.below; y++) {
				Stone stone = map.map[x][y];
				// Spawn rows above the visible grid are filled with Random stones so drops always
				// have a source.
				if (stone==null) {
					stone = new Stone();
					stone.posx = x;
					stone.posy = y;
					stone.type = StoneType.Random;
					map.map[x][y] = stone;
				} else if (stone.type==StoneType.Removed) {
					stone.type = StoneType.Random;
				}
				
			}
		}
	}
	
	public void checkPossibleMoves(boolean doubleCheckAlsoEmptyBlanks) {
		checkPossibleMoves(doubleCheckAlsoEmptyBlanks,false);
	}
	
	/**
	 * Without removeMarks the scan stops at the first move found, a quick yes or no; with it every
	 * cell is tested and stones with a move are flagged hasAMove.
	 */
	public void checkPossibleMoves(boolean doubleCheckAlsoEmptyBlanks, boolean removeMarks) {
		fixMissingStones();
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
					// Stops the inner loop; the outer loop then checks the same count.
					if (game.cstate.possibleMoves>=1) break;
				}
			}
			if (!removeMarks && game.cstate.possibleMoves>=1) break;
		}
		delay = previousDelay;
		
		// Registered only when no earlier notice is pending, and no new one before the current
		// frame plus delay plus 30.
		if (game.cstate.possibleMoves<1 && game.frameScheduledNoMoreMoves<game.frame) {
			game.frameScheduledNoMoreMoves = game.frame+delay+30L;
			game.registerNoMoreMoves();
			Logg.list("NOMOREMOVES",game.frame);
		}
		
		// With no moves left and the goal unmet the level fails, scheduled 30 frames after the
		// delay saved before the scan.
		if ((game.cstate.status==MsiStatus.InGame || game.cstate.status==MsiStatus.FinishedFailure) && game.cstate.moves==0 && game.cstate.goaltotal<game.cstate.goalmax) {
			game.cstate.status = MsiStatus.FinishedFailure;
			game.frameScheduledFailure = game.frame+previousDelay+30L;
		}
		
	}

	/**
	 * Reshuffles by attempting maxmapx * maxmapy random swaps; after more than six reshuffles each
	 * attempt also recolors a random stone. Cascades and a new move check follow.
	 */
	public void noMoreMoves() {
		if (game.cstate.status==MsiStatus.InGame) {
			game.cstate.numberOfReshuffles++;
			Logg.list("NO MORE MOVES",game.frame, game.cstate.numberOfReshuffles);
			game.play(StoneSound.Reshuffle, delay);
			
			toremoveInit(delay+5);
			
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
	
	/**
	 * Picks a random movable stone with an image and paints it a random color as a boost; about
	 * one in ten is also removed.
	 */
	public void swapColorToRandom(boolean increaseAcorns) {
		
		int x1 = Mel.rand(0,StoneState.maxmapx-1);
		int y1 = Mel.rand(0,StoneState.maxmapy-1);
		
		Stone stone1 = game.cstate.getFromMap(x1, y1);
		if (stone1!=null && stone1.isSwappable(game.cstate) && stone1.mask!=null && stone1.stone!=null) {
			applyColor(StoneType.getRandomColor(game.cstate),stone1,delay, true);
			if (Math.random()>0.9f) {removeStone(stone1, delay);delay+=5;}
		}
	}
	
	/**
	 * Swaps a random eligible stone with the first eligible unmoved stone in scan order, column by
	 * column, and animates both.
	 */
	public void swapWithRandom() {
		int x1 = Mel.rand(0,StoneState.maxmapx-1);
		int y1 = Mel.rand(0,StoneState.maxmapy-1);
		
		Stone stone1 = game.cstate.getFromMap(x1, y1);
		if (stone1!=null && stone1.isSwappable(game.cstate) && stone1.mask!=null && !stone1.moved && !stone1.type.isAcorn() && (stone1.uberblocker==null || stone1.uberblocker == StoneItemType.None) && stone1.itemimage==null) {
			// Marked moved before the search so it cannot pick itself as partner; without a
			// partner it stays marked.
			stone1.moved = true;
			for (int x2=0; x2<StoneState.maxmapx; x2++) {
				for (int y2=0; y2<StoneState.maxmapy; y2++) {
					
					if (map.map[x2][y2]!=null && map.map[x2][y2].stone!=null && map.map[x2][y2].isSwappable(game.cstate) && !map.map[x2][y2].moved && !map.map[x2][y2].type.isAcorn() && (map.map[x2][y2].uberblocker==null || map.map[x2][y2].uberblocker == StoneItemType.None) && map.map[x2][y2].itemimage==null) {
						
						swap(stone1,map.map[x2][y2]);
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
		
		// Tries the right neighbour then the one at y+1, each first with the Pinata-colored trial
		// and then plainly, and returns the first pair that gives a match or null.
		Stone stone1 = map.map[x][y];
		Stone stone2;
		if (stone1==null || !stone1.isSwappable(game.cstate) || stone1.mask==null) return null;
		
		// neighbour at x+1
		stone2 = game.cstate.getFromMap(x+1, y);
		if (stone2!=null && stone2.mask!=null && stone2.isSwappable(game.cstate) ) {
			
			selectedNrs[0] = stone1.getNr();
			selectedNrs[1] = stone2.getNr();
			
			toremoveInit(delay+1);
			swapTemporary(stone1, stone2, true);
			if (toremoveFind(false)>0) {
				// The pair is restored before returning, so stone positions and types are as
				// before.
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
	/** returns two stones that can be swapped or null */
	public Stone[] tryGettingHint() {
		// A full marking scan first; a random stone with a move is then handed to
		// findRandomSwappable, which tests the same two neighbours as countMoves.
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
