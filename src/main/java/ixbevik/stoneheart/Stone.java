/*
 * Holds one board cell's stone: its type, status, grid position, stacked item and blocker kinds,
 * per-move flags, and the images drawn for it. update() copies the main image's placement onto the
 * overlay images. Static helpers turn grid coordinates into pixel positions and cell numbers. The
 * swap, match and move rules check the type and the blocker layers against the game state. Only
 * type, status and position are saved and loaded.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.Preferences;

import ixbevik.lib.MaImage;
import ixbevik.lib.simple.Animage;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSaveable;

public class Stone implements MaSaveable {
	
	
	public Animage stone;
	public Animage itemimage;
	
	public StoneType type;
	public StoneStatus status;
    public StoneType oldtype;
	public int posx, posy;
    public StoneItemType blocker = StoneItemType.None;
    public StoneItemType uberblocker = StoneItemType.None;
    public StoneItemType item = StoneItemType.None;
    public StoneItemType subitem = StoneItemType.None;
    public StoneItemType olditem=StoneItemType.None;
    public Stone insidechest=null;
	/**
	 * Blocker hit count. canBeMoved receives it, and update() clears Blocker2 once it reaches 0.
	 */
	public int lives = 0;
	public boolean isProtected=false;
	public boolean isSpent=false;
	public boolean isUsed = false;
	public boolean hasAMove = false;
    public boolean moved;
    public int explosionForce = 0;
    public int boundGroup = -1;
    public long lastHit = 0;
    public int itemlives = 0;
	
	public MaImage mask;
	public MaImage above;
	public MaImage below;
	public MaImage shadow;
	
	
	/**
	 * Does nothing without a main image. The mask copies position, rotation and scale. The shadow
	 * copies only rotation and scale, because fixPosition places it on the grid.
	 */
	public void update(){
		
		if (stone==null) return;
		
		if (mask!=null){
			mask.setX(stone.getX());
			mask.setY(stone.getY());
			
			mask.setRotation(stone.getRotation());
			
			mask.setScaleX(stone.getScaleX());
			mask.setScaleY(stone.getScaleY());
		}
		
		if(shadow!=null){
			shadow.setRotation(stone.getRotation());
			shadow.setScaleX(stone.getScaleX());
			shadow.setScaleY(stone.getScaleY());
		}
		
		
		// The above overlay follows the stone only for blockers that are not under-movable. Fire
		// blockers keep their own scale.
		if (above!=null && blocker!=null){
			if (!blocker.isUnderMovable()){
				above.setX(stone.getX());
				above.setY(stone.getY());
				if (!blocker.isFire()){
					above.setScaleX(stone.getScaleX());
					above.setScaleY(stone.getScaleY());
				}
			}
		}
		
		if (below!=null){
			below.setX(stone.getX());
			below.setY(stone.getY());
			
			below.setScaleX(stone.getScaleX());
			below.setScaleY(stone.getScaleY());
		}
			
		
		
		// The item image is synced only while it has no running actions, so an animation playing
		// on it is not overwritten.
		if (itemimage!=null) if (itemimage.getActions().size==0) 
		{
			itemimage.setX(stone.getX());
			itemimage.setY(stone.getY());
			
			itemimage.setScaleX(stone.getScaleX());
			itemimage.setScaleY(stone.getScaleY());
		}
		
		if (stone==null) return;
		
		if (blocker == StoneItemType.Blocker2){
			if (lives==0) blocker= StoneItemType.None; 
		}
	}
	
	public int getStoneNumber(){
		return getStoneNumber(posx,posy);
	}
	
	/**
	 * Cells are numbered row by row: x=2, y=3 gives 2+3*maxmapx, the same value as getNr().
	 */
	public static int getStoneNumber(int x, int y){
		return x + y*StoneState.maxmapx;
	}
    public static float getShadowX(int x){
        return getStoneX(x);
    }

    public static float getShadowY(int y){
        return getStoneY(y)-(int)8; //shadow is meant to be under
    }
    /**
     * Enums are stored as ordinals under keys prefixed with the given name. Reordering the
     * constants of StoneType or StoneStatus therefore changes what saved data means.
     */
    @Override
    public void save(Preferences prefs, String name){
        App.saveValue(prefs, name+"type",type.ordinal());
        App.saveValue(prefs, name+"status",status.ordinal());
        App.saveValue(prefs, name+"posx",posx);
        App.saveValue(prefs, name+"posy",posy);

    }

    @Override
    public void load(Preferences prefs, String name){
        type=StoneType.values()[(Integer) App.loadValue(prefs, name+"type",type.ordinal())];
        status =StoneStatus.values()[(Integer) App.loadValue(prefs, name+"status",status.ordinal())];
        posx = (Integer) App.loadValue(prefs, name+"posx",posx);
        posy = (Integer) App.loadValue(prefs, name+"posy",posy);


    }

    public int getX(){
        return (int)getStoneX(posx);
    }
    public int getY(){
        return (int)getStoneY(posy);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 and truncating, then shifts 3 left. With gridLeft
     * 10, stoneWidth 50 and x=2, (int)110.5 is 110, giving 107.
     */
    public static float getStoneX(int x){
        return (int)(StoneSetup.gridLeft +x*StoneSetup.stoneWidth + 0.5f)-3;
    }

    public static float getStoneY(int y){
        return (int)(StoneSetup.gridBottom +y*StoneSetup.stoneHeight + 0.5f)-3;
    }
	
	
	/**
	 * True only for direct neighbours, where dx=±1 with dy=0 or dy=±1 with dx=0. A diagonal (1,1)
	 * or the same cell (0,0) gives false.
	 */
	public static boolean haveSwappablePosition(int nr1, int nr2){
		
		int dx= (StoneState.getStonePosX(nr1) - StoneState.getStonePosX(nr2) );
		int dy= (StoneState.getStonePosY(nr1) - StoneState.getStonePosY(nr2) );
		
		if ( (dx==-1) || (dx==1)){ 
			if (dy!=0) return false; 
			else return true;
		} else if ( (dy==-1) || (dy==1)){ 
			if (dx!=0) return false; 
			else return true;
		} else return false;
		
	}
	
	/**
	 * A non-transparent uberblocker makes the result false before the blocker is checked. A null
	 * blocker counts as transparent.
	 */
	public boolean hasTransparentBlocker(){
		if (uberblocker!=null) if (!uberblocker.isTransparent()) return false;
		if (blocker==null) return true;
		if (blocker!=null){
			if (blocker.isTransparent()) return true;
			else return false;
		}
		return false;
		
	}
	
	/**
	 * The uberblocker is checked only when blocker is non-null. Even a swappable stone still needs
	 * notBlockedAbove from the state.
	 */
	public boolean isSwappable(StoneState st){
		
		
		if (type.isStoneElement()==false) return false;
		if (type.isMovable()==false) return false;
		if (stone==null) return false;
		if (!(item!=StoneItemType.Hornet) )return false;
		if (type==StoneType.Chestnut) return false; 
		
		 if (blocker!=null) {
		
			if (blocker.canBeMoved(lives)==false) {
				return false;
			} else if ( uberblocker!=StoneItemType.None ) return false;
		}
		
		if (st.notBlockedAbove(posx, posy)==true) return true;else return false;
	}
	
	
	/**
	 * A Pinata first goes back to oldtype, so the new variant is derived from the underlying type.
	 */
	public void changeToHorizontal(){
		if (type==StoneType.Pinata) type=oldtype;
		type = StoneType.getHorizontal(type);
	}
	
	public void changeToVertical(){
		if (type==StoneType.Pinata) type=oldtype;
		type = StoneType.getVertical(type);
	}
	
	public void changeToRune(){
		if (type==StoneType.Pinata) type=oldtype;
		type = StoneType.getRune(type);
	}
	
	public void changeToPinata(){
		type = StoneType.Pinata;
		if (blocker==StoneItemType.Stone) blocker=StoneItemType.None;
		
	}
	
	public void changeToSuperPinata(){
		type = StoneType.SuperPinata;
	}
	/**
	 * Clears only per-move flags; type, items and lives are untouched.
	 */
	public void reinit(){
		moved=false;
		isProtected = false;
		isSpent = false;
		isUsed = false;
		explosionForce =0;
	}
	
	/**
	 * Only s is tested for Pinata, so a.sameColor(b) can differ from b.sameColor(a).
	 */
	public boolean sameColor(Stone s){
		
		if (!type.sameColor(s.type)) return false;
		if (!s.hasTransparentBlocker()) return false;
		if (!hasTransparentBlocker()) return false;
		if (s.type==StoneType.Pinata) return false;
		return true;
	}

	public int getNr() {
		return  StoneState.maxmapx*posy+posx; 
	}
	
	public boolean isVisible(){
		return stone!=null;
	} 
	
	
	/**
	 * Inside the grid, a stone under an above layer moves only if its type is under-movable. For
	 * an acorn, each recursive call advances svd by dd, which walks along y until it reaches a
	 * non-acorn stone.
	 */
	public boolean isMovable(StoneGame game, int svd, int dd){
        if (game.cstate.insideGrid(posx,posy)){ if(game.cstate.map.hasAbove(posx, posy)) if(type.isUnderMovable()==false){

			Logg.list("UNDERMOVABLEbelow",type);
			return false;
		}}
		
		
		if (type.isAcorn()) {
			// an acorn can only move if the stone under it can move too
			Stone under =  game.cstate.getFromMapFull(posx, svd+dd);
			if (under==null) return false;
			if (under.isMovable(game, svd+dd, dd)==false) return false;
		}
		
		// blocker must be non-null here.
		return blocker.isMovable() && type.isMovable()  && uberblocker==StoneItemType.None;
	}

	/**
	 * Needs both stone and shadow images. The shadow sits 8 pixels below the stone.
	 */
	public void fixPosition() {
		
		stone.setX(getX());
		stone.setY(getY());
		shadow.setX(getShadowX(posx));
		shadow.setY(getShadowY(posy));
		
	}
	
}
