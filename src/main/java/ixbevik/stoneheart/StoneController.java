package ixbevik.stoneheart;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;

public class StoneController {
	
	public int delay;
	
	public StoneMap map;
	
	MaImage select1, select2;
	StoneType temporary1, temporary2;
	int selected=0;
	
	public Pool<StoneRemoveOrder> poolOfSRO = new Pool<StoneRemoveOrder>(100) {
		@Override
		protected StoneRemoveOrder newObject() {
			return new StoneRemoveOrder();
		}
	}; 
	public Array<StoneRemoveOrder> toRemove = new Array<StoneRemoveOrder>(200);
	
	public Array<StoneRemoveOrder> toRemoveSecondary = new Array<StoneRemoveOrder>(200);
	
	public long frameToEndAnimations=0;
	
	public int[] selectedNrs;
	
	int countNeighbours=0;
	long lastCloudFrame=-1;
	long lastscore=0;
	
	boolean firstMove = false;
	
	final int finishFrames = 100;
	
	long frameLastTapped = 0;
	
	Vector2 touch1 = new Vector2(Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY), touch2 = new Vector2();
	public int ptouched = Integer.MIN_VALUE;
	public boolean fireNotHit = true;
	
	Array<Stone> moves = new Array<Stone>(9*9);
	
	
	StoneGame game;

	public StoneController(StoneGame game){
		this.game = game;

	}

	public void unselectAll(){
		selected=0;
		animateFade(select1); animateFade(select2);
	}
	
	public void swipeOnStone(int mNr,int dx, int dy){
		unselectAll();
		int x = StoneState.getStonePosX(mNr);
		int y= StoneState.getStonePosY(mNr);
		
		Stone s = game.cstate.getFromMap(x,y);
		MaInImage mm = game.cstate.grid[x][y];
		// grid is indexed only after getFromMap returns a stone, so off-board targets are never
		// tapped.
		if(s!=null && mm!=null) tapOnStone(mm.value, mm); // Select first stone
		
		s = game.cstate.getFromMap(x+dx,y+dy);
		// If the target is empty, mm still holds the first cell, but s is null, so the second tap
		// is skipped.
		if(s!=null) mm = game.cstate.grid[x+dx][y+dy]; // Select second stone
		if(s!=null && mm!=null) tapOnStone(mm.value, mm);
	}
	

	public void toremoveInit(int delay){
		for(int i=0;i<StoneState.maxmapx;i++)
			for(int j=0;j<StoneState.maxmapy;j++){
				if(map.map[i][j]!=null) map.map[i][j].reinit();
			}
		clearToRemove(toRemove);
		initDelay(delay);
	}
	
	public  void initDelay(int delay){
		// Extends the end frame with the previous delay before storing the new one. For example,
		// at frame 100 with old delay 30 and end 120, the end becomes 130.
		if(game.frame+this.delay>frameToEndAnimations) frameToEndAnimations=game.frame+this.delay;
		this.delay=delay;
	}

	
	/**
	 * Seeds a same-color fill from the eight cells next to the 2x2 square spanning posx-1..posx
	 * and posy..posy+1. Only the anchor is marked used here, so the fill may still reach the other
	 * three square cells.
	 */
	public void toremoveAlsoAddNeighboars(StoneType toRemoveType, int posx, int posy){
		int dx,ddy=0;
			Stone ss = game.cstate.getFromMap(posx,posy);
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
	 * Recursive four-way fill. Setting isUsed before recursing stops revisits and endless
	 * recursion. Each step compares against the previous stone, not the original start.
	 */
	public boolean toremoveFillColor(Stone start, int dx, int dy){
		//dont do out of grid
		Stone s = game.cstate.getFromMap(dx,dy);
		
		if(s==null) return false;
		if(s.isUsed==false && s.sameColor(start)) {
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
	
	public int toremoveFindGroupsSquare(Stone start, int dir, boolean addToRemove){
		// First, check if Pinata swap

		Stone pinata = game.cstate.getFromMap(selectedNrs[1]);
		
		Stone pinata2 = game.cstate.getFromMap(selectedNrs[1]);
		Stone normal = game.cstate.getFromMap(selectedNrs[0]);
		
		// Integer.MAX_VALUE means no type was borrowed.
		int newPinatasColor = Integer.MAX_VALUE;
		if(pinata2!=null){

			if(pinata2.type.color==-10){
				Stone temp = game.cstate.getFromMap(selectedNrs[1]);
				pinata2 = normal;
				normal = temp;
			}
			if(normal!=null && normal.type.color==-10){
					newPinatasColor = pinata2.type.color;
					normal.type = pinata2.type;
			}
		}
		if(newPinatasColor!=Integer.MAX_VALUE){
			// Queued whenever a type was borrowed, even with addToRemove false or when no square
			// is found.
			toremoveAdd(poolOfSRO.obtain().set(normal, StoneScoreType.ApplyColorToPinata, normal.type.color, 0, 0, true));
		}

		
		
		
		Stone ss = start;
		// start is dereferenced here, before the null check below, so callers must pass a non-null
		// stone.
		int binX=ss.posx, binY=ss.posy;
		
		
		int score=0;
		if(ss!=null){
			if(ss.isProtected==false && ss.isUsed==false){
				Stone s1 = game.cstate.getFromMap(binX-1,binY+1);
				
				Stone s2 = game.cstate.getFromMap(binX,binY+1);
				
				Stone s3 = game.cstate.getFromMap(binX+1,binY+1);
				
				Stone s4 = game.cstate.getFromMap(binX-1,binY);
				
				Stone s5 = game.cstate.getFromMap(binX+1,binY);
				
				Stone s6 = game.cstate.getFromMap(binX-1,binY-1);
				
				Stone s7 = game.cstate.getFromMap(binX,binY-1);
				
				Stone s8 = game.cstate.getFromMap(binX+1,binY-1);

				// Only the first matching square counts. The anchor passed on is always the
				// square's corner with larger x and smaller y: ss, s5, s7 or s8.
				if(isSquare(ss,s1,s2,s4)) {
					// Probe mode returns 2 without queuing anything. A queued square returns 4,
					// and no square returns 0.
					if(!addToRemove){
						if(newPinatasColor!=Integer.MAX_VALUE) normal.type = StoneType.Pinata;
						return 2;
					}
					StoneRemoveOrder so = null;
					
					// When the stone at selectedNrs[1] is inside the square, it gets the Pinated
					// order. Otherwise ss does. DarkBlue and DarkPink always get SuperPinated.
					// Marking it protected keeps it out of every later isSquare match.
					if(pinata!=null && (pinata==ss || pinata==s1 || pinata==s2 || pinata==s4)){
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
					toremoveAdd(poolOfSRO.obtain().set(ss, StoneScoreType.Square, ss.posx, ss.posy, delay, true, ss.type.getColor()));
					// Reset before the fill so the count covers this square only. Six or more
					// filled stones upgrade the order to SuperPinated.
					countNeighbours = 0;
					toremoveAlsoAddNeighboars(ss.type, ss.posx,ss.posy);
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
		
		if(newPinatasColor!=Integer.MAX_VALUE) normal.type = StoneType.Pinata;
		return score;
	}
	
	/**
	 * All four stones must exist, be unused and unprotected, and share s1's color.
	 */
	public  boolean isSquare(Stone s1, Stone s2, Stone s3, Stone s4){
		if(s1==null || s1.isUsed || s1.isProtected) return false;
		if(s2==null || s2.isUsed || s2.isProtected) return false;
		if(s3==null || s3.isUsed || s3.isProtected) return false;
		if(s4==null || s4.isUsed || s4.isProtected) return false;
		if(s1.sameColor(s2) && s1.sameColor(s3) && s1.sameColor(s4)) return true;
		return false;
	}
		

}
