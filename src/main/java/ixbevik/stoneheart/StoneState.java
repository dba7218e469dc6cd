/*
 * Holds a level's board, its goal and move counts, stars, keys and boosters, and account values
 * such as coins and bonuses, on top of the generic state from MsiState. The constructor sizes the
 * heatmap and calls clear, which resets the per-level values and empties the stone, back and item
 * layers. Board lookups use one coordinate scheme: columns 0 to maxmapx-1 and rows 0 to maxmapy-1,
 * and some getters map negative rows into extra rows stored after the visible ones. Per-level
 * values go through load and save on a Preferences object passed in, while coins, bonuses, dates
 * and booster unlocks go through the shared prefix+"prefs" store, written as offsets from fixed
 * constants and shifted back on load.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Calendar;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.simple.MsiState;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;

public class StoneState extends MsiState {
	public StoneGoal goal;
	public int moves;
	public Array<StoneTarget> targets=new Array<StoneTarget>();
	
	public final boolean usesTotal=true;
	public int goaltotal;
	public int goaltotaltemporary;
	public int goalmax;
	public int movesmade;
	public int movesonstart;
	public int stars;
	public int magnify;
	public final int priceAdd5MovesDefault=10;
	/**
	 * Reset to the default of 10 by clear, together with its multiplier, which clear sets back to
	 * 2.
	 */
	public int priceAdd5Moves=priceAdd5MovesDefault;
	public float priceAdd5MovesMultiplier=2.0f;
	public int[] starX = new int[3];
	public int[] starY = new int[3];
	/**
	 * clear sets every entry to -1 and every matching hasStar entry to false.
	 */
	public int[] starCount = new int[3];
	public boolean[] hasStar = new boolean[3];
	public int starSet = 0;
	public int usedStars = 0;
	public int[] keys = new int[3];
	public int waterlevel=0;
	public float waterlevelInPixels=0;
	public int acornlevel=0;
	public float acornlevelInPixels=0;
	public int possibleMoves;
	public int numberOfReshuffles=0;
	public int ghostsStep=1;
	public int bonuses=0;
	public int bonusStarCounter=0;
	public int bonusLevelCounter=0;
	public long coins=200;
	/**
	 * Sized maxmapx by maxmapy in the constructor; clear sets only cell [0][0], to -1.
	 */
	public int[][] heatmap=null;
	public int day;
	public int daynr;
	public int year;
	public long bought=0;
	public long nextreviewtime=0;
	public Array<StoneBound> bounds=new Array<StoneBound>();
	public Array<Array<Stone>> boundGroups=new Array<Array<Stone>>();
	public Vector2 mapSelectepisode=new Vector2(-10000,0);
	public int starDifference=0;
	public long lastScreenFrame=0;

	/**
	 * Offset added to day, year and daynr on load and subtracted on save, so a missing key loads
	 * as -salt+salt = 0.
	 */
	public final int salt = 2772;
	
	public boolean yellowtogold,darkblue,darkpink;

	public Preferences getPrefs(){ return Gdx.app.getPreferences(App.prefix+"prefs"); }
	
	@Override
	public void load(Preferences loaded) {
		super.load(loaded);
		moves=(Integer)App.loadValue(loaded,"moves",moves);
		// A null goal gives a default of -1, so a missing key leaves goal as it was instead of
		// indexing the enum.
		int g=(Integer)App.loadValue(loaded,"goal",goal==null?-1:goal.ordinal());
		if (g>=0) goal=StoneGoal.values()[g];
	}

	public void loadMapPositions(){
	}
	
	/**
	 * With maxmapx 9 this lands 4.5 stone widths right of gridLeft, less 3 pixels; the Y version
	 * works the same way with rows.
	 */
	public static float getMapCenterX(){  return StoneSetup.gridLeft+maxmapx/2f*StoneSetup.stoneWidth-3f;  }
	public static float getMapCenterY(){  return StoneSetup.gridBottom+maxmapy/2f*StoneSetup.stoneHeight-3f;  }
	
	public StoneMap map = new StoneMap();
	public MaInImage[][] grid=new MaInImage[StoneState.maxmapx][StoneState.maxmapy]; //list of all stones 
	public MaImage[][] gridfire=new MaImage[StoneState.maxmapx][StoneState.maxmapy];
	public MaImage[][] gridbacks=new MaImage[StoneState.maxmapx][StoneState.maxmapy+StoneState.below];
	public MaImage[][] griditems=new MaImage[StoneState.maxmapx][StoneState.maxmapy+StoneState.below];
	public MaImage[][] gridaboves=new MaImage[StoneState.maxmapx][StoneState.maxmapy];
	public Booster[] boosters=new Booster[3];
	public float[] boosterlevels=new float[3];
	public float[] boostermax=new float[3];
	public Booster[] allboosters=new Booster[5];
	public float[] allboostermax=new float[5];
	public int[] allboosterunlocked=new int[5]; // stored in preferences with an offset of 100
	
	public StoneStarring starring;
	
	public StoneMap sparemap1;
	public StoneMap sparemap2;
	
	/**
	 * Stored after row maxmapy-1, so rows 9 to 26 hold these extra rows when maxmapy is 9 and
	 * below is 18.
	 */
	public static int below=18; // extra rows kept under the base size of the map
	public static int addx=0;
	public static int addy=18;
	public static int maxmapx=9; 
	public static int maxmapy=9;
	public int colors;
	public boolean hasChestnuts=false;
	
	public StoneState(){
		heatmap = new int[maxmapx][maxmapy];
		ghostsStep=1;
		colors=7;
		
		// Must run after heatmap is allocated, because clear writes heatmap[0][0].
		clear();
	}
	
	//clear the level
	@Override
	public void clear(){
		super.clear();
		hasChestnuts=false;
		targets.clear();
		
		heatmap[0][0]=-1;
		
		yellowtogold=false;
		darkblue=false;
		darkpink=false;
		
		priceAdd5Moves=priceAdd5MovesDefault;
		priceAdd5MovesMultiplier=2;
				
		boosters[0]=Booster.None;
		boosters[1]=Booster.None;
		boosters[2]=Booster.None;
		boosterlevels = new float[3];
		boostermax = new float[3];
		magnify=3;
		
		movesmade=0;
		movesonstart=0;
		numberOfReshuffles=0;
		ghostsStep=1;
		
		goaltotal=0;
		goaltotaltemporary=0;
		goalmax=0;
		
		stars=0;
		possibleMoves=0;
		lastMoveTime=Mel.getUnixtime();
		
		// map.map may be larger than the visible grid, so backs, griditems and backitems are
		// cleared only where insideGridPlusBelow holds, while stones and items are cleared over
		// all of map.map.
		for (int x=0; x<map.map.length; x++)
		for (int y=0; y<map.map[x].length; y++){
			map.map[x][y]=null;
			if (insideGridPlusBelow(x,y)){
				map.backs[x][y]=null;
				griditems[x][y]=null;
				map.backitems[x][y]=null;
			}
			
			map.items[x][y]=null;
		} // clear map

		if (sparemap1!=null) sparemap1=null;
		if (sparemap2!=null) sparemap2=null;
		
		starSet=0;
		for (int i=0; i<3; i++){
			hasStar[i]=false;
			starCount[i]=-1;
		}
		keys[0]=0;
		keys[1]=0;
		keys[2]=0;
		
	}
	
	public Stone getFromMapFull(int x, int y){
		// Accepts rows up to maxmapy+addy-1 (26 with the defaults), wider than getFromMap's range.
		if (x<0 || x>=maxmapx+addx || y>=maxmapy+addy) return null;
		
		// Negative rows count back from the end of the stored rows: y=-1 reads row 9+18+18-1 = 44;
		// y at or below -below returns null.
		if (y<0 && -y<below) return map.map[x][maxmapy+addy+below+y];
		else if (y<0) return null;
		else return map.map[x][y];
	}
	
	/** Get content of map at position, return null if out of range */
	public Stone getFromMap(int x, int y){
		if (x < 0 ||  y < 0 || x >= StoneState.maxmapx || y >= StoneState.maxmapy)
			return null;
			return map.map[x][y];
	}

	/** Get content of fire map at position, return null if out of range */
	public MaImage getFireFromMap(int x, int y){
		if (x < 0 ||  y < 0 || x >= StoneState.maxmapx || y >= StoneState.maxmapy)
			return null;
			return gridfire[x][y];
	}
	
	/** Get content of backs map at position, return null if out of range */
	public StoneItemType getBacks(int x,int y){
		if (x<0 || x>=maxmapx || y>=maxmapy) return null;
		
		// y=-1 reads row 9+18-1 = 26, the last row that insideGridPlusBelow accepts; y at or below
		// -below returns null.
		if (y<0 && -y<StoneState.below) return map.backs[x][maxmapy+StoneState.below+y];
		else if (y<0) return null;
		else return map.backs[x][y];
	}
	
	/** Get content of back items at position, return null if out of range */
	public StoneItemType getBackItems(int x,int y){
		if (x<0 || x>=maxmapx || y>=maxmapy) return null;
		
		if (y<0 && -y<StoneState.below) return map.backitems[x][maxmapy+StoneState.below+y];
		else if (y<0) return null;
		else return map.backitems[x][y];
	}
	
	//get by linear index
	public Stone getFromMap(int i){
		// Row-major order: index 20 with maxmapx 9 gives x=2, y=2.
		return getFromMap(getStonePosX(i),getStonePosY(i));
	}

	public boolean isEmpty(int x,int y){
		// Cells off the board count as empty, the same as null cells and cells of type Empty.
		if (x < 0	|| y < 0	|| x >= StoneState.maxmapx || y >= StoneState.maxmapy)
			return true;
		else if (map.map[x][y]==null) return true;
		else return map.map[x][y].type==StoneType.Empty;
	}
	
	public static int getStonePosY(int i){  return i/StoneState.maxmapx;  }
	public static int getStonePosX(int i){  return i%StoneState.maxmapx;  }		

	@Override
	public void save(Preferences toSave) {
		super.save(toSave);
		App.saveValue(toSave,"goal",goal.ordinal());
		App.saveValue(toSave,"moves",moves);
	}
	
	public boolean insideGridPlusBelow(int x, int y){
		return (x>=0 && x < StoneState.maxmapx && y >=0 && y < StoneState.maxmapy+StoneState.below);
	}
	
	public boolean insideGrid(int x, int y){
		return (x>=0 && x < StoneState.maxmapx && y >=0 && y < StoneState.maxmapy);
	}

	public StoneType getTypeFromMap(int x, int y){
		Stone temp= this.getFromMap(x, y);
		if (temp!=null) return temp.type;
		else return StoneType.Empty;
	}
	
	public void loadPersistent(StoneGame game) {
		Preferences loadPrefs=Gdx.app.getPreferences(App.prefix+"prefs");
		
		// Coins are stored as 10000789 minus the value; the default is built the same way, so a
		// missing key gives back the current coins (200 on a new state).
		coins=10000789-loadPrefs.getLong("ttt",10000789-coins);
		
		bonuses=768+loadPrefs.getInteger("bbbses",bonuses-768);
		bonusStarCounter=768+loadPrefs.getInteger("bbbses2",bonusStarCounter-768);
		bonusLevelCounter=768+loadPrefs.getInteger("bbbses3",bonusLevelCounter-768);
		
		bought=889+loadPrefs.getLong("bgh",bought-889);
		
		day=loadPrefs.getInteger("dtd",-salt)+salt;
		year=loadPrefs.getInteger("dty",-salt)+salt;
		daynr=loadPrefs.getInteger("daynr",-salt)+salt;

		usedStars=1007+loadPrefs.getInteger("ussss",usedStars-1007);

		nextreviewtime=loadPrefs.getLong("nextreviewtime",nextreviewtime);
	}
	
	public void savePersistent(StoneGame game) { 
		Preferences savePrefs=Gdx.app.getPreferences(App.prefix+"prefs");

		savePrefs.putLong("ttt",10000789-coins);
		savePrefs.putLong("bgh",bought-889);

		savePrefs.putInteger("bbbses",bonuses-768);
		savePrefs.putInteger("bbbses2",bonusStarCounter-768);
		savePrefs.putInteger("bbbses3",bonusLevelCounter-768);
		
		savePrefs.putInteger("dtd",day-salt);
		savePrefs.putInteger("dty",year-salt);
		savePrefs.putInteger("daynr",daynr-salt);

		savePrefs.putLong("nextreviewtime",nextreviewtime);

		savePrefs.putInteger("ussss",usedStars-1007);		

		savePrefs.flush();
	}
	
	public void updateGameDate(StoneGame game){
		Calendar calendar = Calendar.getInstance();
		day = calendar.get(Calendar.DAY_OF_YEAR);
		year = calendar.get(Calendar.YEAR);
	}

	public void saveBoosters(StoneGame game){
		Preferences prefs=getPrefs();
		
		for (int i=0; i<allboosterunlocked.length; i++){
			prefs.putInteger("abunl"+i,allboosterunlocked[i]-100);
		}
		
		prefs.flush();
	}
	
	public void loadBoosters(StoneGame game){
		Preferences prefs=getPrefs();
		
		for (int i=0; i<allboosterunlocked.length; i++){
			// Saved values are shifted down by 100, so adding 100 restores them; a missing key
			// gives 100-99 = 1.
			allboosterunlocked[i]=100+prefs.getInteger("abunl"+i,-99);
		}
	}

	public Stone getRandomFromMap(){
        Array<Stone> finds = new Array<Stone>();
        for (int x=0; x<maxmapx; x++)
            for (int y=0; y<maxmapy; y++){
                Stone put=getFromMap(x,y);
                // Only cells holding a stone object that isSwappable allows are candidates;
                // returns null if there are none.
                if (put!=null && put.stone!=null && put.isSwappable(this)) finds.add(put);
            }

         if (finds.size>0){
            finds.shuffle();
             return finds.get(0);
         }
        return null;
    }

	/** Works out the number of colours used by the current map and stores it in colors */
	public int getAutoColors(){
		int colors=0;
		
		int items=0;
		
		for (int x=0; x<maxmapx; x++){
			for (int y=0; y<maxmapy; y++){
				Stone put=getFromMap(x,y);
				if (put==null) continue;
				// Tracks the highest colour index plus one; a DarkBlue stone sets the count to 7.
				if (put.type.color+1>colors) colors=put.type.color+1;
				if (put.type==StoneType.DarkBlue) colors=7;
				if (put.type.color>0 || put.type==StoneType.Random) items++;
			}
		}
		
		// Boards whose colours come to fewer than 4 get at least 4, raised by the number of
		// coloured or Random cells: 30 such cells give 5, 50 give 6 and 73 give 7.
		if (colors<4){
			colors=4;
			if (items>27) colors=5;
			if (items>45) colors=6;
			if (items>72) colors=7;
		}
		
		Logg.list("COLORS:",colors);
		
		this.colors=colors;
		
		return colors;
	}

	public long lastMoveTime;

	public boolean slowScore=false;

	@Override
	public boolean updateScore(){
		boolean change=false;

		if (score!=lastscore){
			if (score<lastscore) lastscore=score;
            if (score>lastscore){
				if (slowScore) lastscore+= (int)(score / 1000.0f + 1);
				else lastscore+= (int)(score / 100.0f + 1);
                if (lastscore>score) lastscore=score;
            }
			change=true;
		}
		
		return change;
	}

    public boolean notBlockedAbove(int x, int y) {
        // No bounds check, so x and y must already lie inside map.aboves.
        return map.aboves[x][y]==null;
    }
}
