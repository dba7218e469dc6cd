/*
 * Builds a level from parsed SVG drawing callbacks. Each image's name prefix picks what it becomes
 * (stone, background, target, item, blocker, helper line or link, star), and its x,y becomes a
 * grid cell using the left and bottom origin and an 83-unit cell. Columns past maxmapx spill into
 * spare maps chosen by getMap and re-based by getPosx, while negative rows wrap to the tail rows
 * of each column array. addStone is the shared placement step, also used to create Random
 * placeholder stones so that items and blockers have a host. Text elements set level-wide settings
 * on game.cstate.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

import ixbevik.libese.App;
import ixbevik.libese.Games;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;
import ixbevik.svg.MaSVGClean;

public class StoneLoader extends MaSVGClean{

	StoneGame game;
	StoneMap map;

	public StoneLoader(StoneGame game) {
		this.game=game;
		this.map=game.cstate.map;
	}

	/**
	 * Grid origin in SVG units; with the 83-unit cell, x=681.5 gives 166/83+0.5=2.5, truncated to
	 * column 2.
	 */
	final static float left=515.5f;
	final static float bottom=27.5f;
	
	
	
	/**
	 * The returned stone is not always in the array. If the cell is already taken, it becomes the
	 * chest's content, or a Random placeholder there takes its type and is returned instead.
	 */
	public static Stone addStone(StoneMap map, StoneGame game, int posx, int posy, StoneType type){
		
		Stone stone=new Stone();
		stone.posx=posx;
		stone.posy=posy;
		stone.type=type;
		stone.status=StoneStatus.InPlay;
		// The chestnut flag is set even when the new stone ends up not stored.
		if(stone.type==StoneType.Chestnut){
			game.cstate.hasChestnuts=true;
		}
		// Only the array index is wrapped; stone.posy keeps the row as given. Rows already wrapped
		// by newImage are non-negative and pass through unchanged.
		if(posy<0){
			posy=posy+StoneState.maxmapy+StoneState.addy+StoneState.below;
		}
		
		// If the occupant is neither a chest nor Random, the new stone is returned but stays out
		// of the array.
		if(map.map[posx][posy]==null){
			map.map[posx][posy]=stone;			
		}else{
			// prevent overlap
			if(map.map[posx][posy].type.isChest()){
				map.map[posx][posy].item=StoneItemType.NormalStone;
				map.map[posx][posy].insidechest=stone;
			}
			if(map.map[posx][posy].type==StoneType.Random){
				map.map[posx][posy].type=type;
				stone=map.map[posx][posy];
			}
		}
		// Runs on whichever stone is returned, so a converted Random placeholder also gets the
		// Stone blocker and its lives.
		if(stone.type.isStone()){
			stone.blocker=StoneItemType.Stone;	
			stone.lives=stone.type.getLives(stone.blocker); 
		}
		return stone;
	}
	
	
	/**
	 * Subtracts maxmapx+1 up to twice, so column maxmapx+1 becomes 0 in spare map 1 and
	 * 2*maxmapx+2 becomes 0 in spare map 2. It must get the same raw column as getMap or getMapNr.
	 */
	public int getPosx(int x){
		if(x>StoneState.maxmapx){
			x=x-StoneState.maxmapx-1;
			if(x>StoneState.maxmapx){
				x=x-StoneState.maxmapx-1;
			}
		}
		return x;
	}
	/**
	 * Returns 0 for the main map and 1 or 2 for the spare maps, using the same thresholds as
	 * getMap; targets store this number instead of a map reference.
	 */
	public int getMapNr(int x){
		if(x>StoneState.maxmapx){
			if(x-StoneState.maxmapx-1>StoneState.maxmapx){					
				return 2;
			}else{
				return 1;
			}
		}
		return 0;
	}
	/**
	 * Spare maps are created in game.cstate on first use and reused afterwards.
	 */
	public StoneMap getMap(int x){

		if(x>StoneState.maxmapx){
			Logg.list("posx",x,x-StoneState.maxmapx-1);
			x=x-StoneState.maxmapx-1;
			
			if(x>StoneState.maxmapx){
				Logg.list("posx2",x,x-StoneState.maxmapx-1);
				x=x-StoneState.maxmapx-1;
				if(game.cstate.sparemap2==null){
					game.cstate.sparemap2=new StoneMap();
				}
				return game.cstate.sparemap2;
			}else{
				if(game.cstate.sparemap1==null){
					game.cstate.sparemap1=new StoneMap();
				}
				return game.cstate.sparemap1;
			}
			
		}
		return game.cstate.map;
	}
	
	
	@Override
	public void newImage(float x, float y, float width, float height,
			float rotation, HashMap<String, String> attributes) {
		String name=getAttribute(attributes, "name", "");
		
		if(name.startsWith("gem-")){

			// +0.5 rounds x to the nearest column while y is truncated. Int casts round toward
			// zero, so y must lie at least 83 units below bottom to give row -1 (y=-100 gives
			// -1.54, then -1).
			int posx=(int) ((x-left)/83f+0.5f);
			int posy=(int) ((y-bottom)/83f);
			if(posx<0){return;}
			
			if(posy<0){posy=posy+StoneState.maxmapy+StoneState.addy+StoneState.below;}
			
			// Order matters: getMap needs the raw column, so posx is reduced only after the map is
			// picked.
			StoneMap dmap=getMap(posx);
			posx=getPosx(posx);
			Stone stone=addStone(dmap, game, posx, posy, StoneType.get(name));
			
			
			// A title registers the returned stone by name, which may be a Random placeholder that
			// took this type.
			String title=getAttribute(attributes, "title", "");
			if(!title.equals("")){
				game.named.put(title, stone);
			}
			
			
			// Resolved after placement, so addStone saw CoinRandom when deciding on the Stone
			// blocker.
			if(stone.type==StoneType.CoinRandom){
				stone.type=StoneType.getRandomCoin(game.cstate);
			}
			
		}else if(name.startsWith("back-")){
			
			int posx=(int) ((x-left)/83f+0.5f);
			int posy=(int) ((y-bottom)/83f);
			if(posx<0){return;}
			
			StoneItemType type=StoneItemType.get(name);
			
			StoneMap dmap=getMap(posx);
			posx=getPosx(posx);
			
			if(posy>=0){
				dmap.backs[posx][posy]=type;
			}else{
				// Negative rows wrap to the end of the column, where StoneState.getBacks reads them.
				dmap.backs[posx][StoneState.maxmapy+StoneState.below+posy]=type;
			}

		}else if(name.startsWith("target-")){
			
			int posx=(int) ((x-left)/83f+0.5f);
			int posy=(int) ((y-bottom)/83f);
			if(posx<0){return;}
			
			if(posy<0){posy=posy+StoneState.maxmapy+StoneState.addy+StoneState.below;}

			// Name format is target-<color>-<nr>; target-2-5 gives color 2 and nr 5.
			String[] sp=name.split("-");
			int color=getInt(sp[1]);
			int nr=getInt(sp[2]);
			
			
			
			// The target keeps the map number and the reduced column, not a map object.
			int map=getMapNr(posx);
			posx=getPosx(posx);
			
			StoneTarget target=new StoneTarget();
			target.nr=nr;
			target.map=map;
			target.color=color;
			target.posx=posx;
			target.posy=posy;
			target.used=false;
			game.cstate.targets.add(target);
			
			
			
		}else if(name.startsWith("item-")){
			
			int posx=(int) ((x-left)/83f+0.5f);
			int posy=(int) ((y-bottom)/83f);
			if(posx<0){return;}
			
			if(posy<0){posy=posy+StoneState.maxmapy+StoneState.addy+StoneState.below;}
			
			StoneItemType type=StoneItemType.get(name);
			
			StoneMap dmap=getMap(posx);
			posx=getPosx(posx);
			
			// An item drawn before its gem gets a Random placeholder, and the later gem turns that
			// placeholder into its own type through addStone.
			if(dmap.map[posx][posy]==null){
				Logg.list("NOTFOUND");
				addStone(dmap, game, posx, posy, StoneType.Random);
			}
			
			// A cell that already holds a ghost stacks: another ghost adds one to itemlives, and
			// any other item becomes the subitem.
			if(dmap.map[posx][posy].item!=null && dmap.map[posx][posy].item.isGhost()){
				if(type.isGhost()){
					dmap.map[posx][posy].itemlives++;
				}else{
				dmap.map[posx][posy].subitem=type;
				}
			}else{
				dmap.map[posx][posy].item=type;
				dmap.map[posx][posy].itemlives=0;
			}
			
			// An onclick above 1 overrides itemlives with clicks minus one (3 gives 2), replacing
			// any ghost stacking count. Ghosts also set ghostsStep to 2, and a GhostsStep:No text
			// sets it to 0, so whichever of the two is processed last wins.
			int clickd=getInt(getAttribute(attributes, "onclick", "0"));
			Logg.list(getAttribute(attributes, "onclick", "0"));
			if(clickd>1){
				if(type.isGhost()){
					game.cstate.ghostsStep=2;
				}
				dmap.map[posx][posy].itemlives=clickd-1;
			}
			
			
		}else if(name.startsWith("backitem-")){
			
			int posx=(int) ((x-left)/83f+0.5f);
			int posy=(int) ((y-bottom)/83f);
			if(posx<0){return;}
			
			StoneItemType type=StoneItemType.get(name);
			
			StoneMap dmap=getMap(posx);
			posx=getPosx(posx);
			if(posy>=0){
				dmap.backitems[posx][posy]=type;
			}else{
				// Same tail wrap as for backs, since backitems has the same maxmapy+below column
				// length.
				dmap.backitems[posx][StoneState.maxmapy+StoneState.below+posy]=type;
			}
			
		}else if(name.startsWith("blocker-")){

			int posx=(int) ((x-left)/83f+0.5f);
			int posy=(int) ((y-bottom)/83f);
			if(posx<0){return;}
			
			StoneMap dmap=getMap(posx);
			posx=getPosx(posx);

			StoneItemType type=StoneItemType.get(name);
			// Under-movable blockers go into the aboves layer and need no stone.
			if(type.isUnderMovable()){
				dmap.setAbove(posx, posy, type);
			}else{
				
				// getFromMapFull reads negative rows itself; the row is wrapped only when a
				// placeholder must be created.
				Stone stone=dmap.getFromMapFull(posx, posy);
				if(stone==null){

					if(posy<0){
						posy=posy+StoneState.maxmapy+StoneState.addy+StoneState.below;
					}
					
					stone=addStone(dmap, game, posx, posy, StoneType.Random);

				}
				// Overblockers sit on the stone itself; other blockers go to a chest's content
				// when it has one.
				if(type.isOverblocker()){
					stone.uberblocker=type;
				}else{

					if(stone.type.isChest() && stone.insidechest!=null){
						stone.insidechest.blocker=type;	
					}else{
						stone.blocker=type;	
					}
					
				}
			}
		}else if(name.startsWith("helper-")){
			
			if(name.equals("helper-waterline")){

				
				// Water and acorn lines round to the nearest row and also store that row's pixel
				// height from Stone.getStoneY.
				int posy=(int) ((y-bottom)/83f+0.5f);

				game.cstate.waterlevel=posy;
				game.cstate.waterlevelInPixels=Stone.getStoneY(posy);
			}else if(name.equals("helper-cornline")){

				
				int posy=(int) ((y-bottom)/83f+0.5f);

				game.cstate.acornlevel=posy;
				game.cstate.acornlevelInPixels=Stone.getStoneY(posy);
				
				
			}else if(name.equals("helper-linkU")){
				

				
				int posx=(int) ((x-left)/83f+0.5f);
				int posy=(int) ((y-bottom)/83f);
				
				// Each link binds the stone at the marker cell to its neighbour in the named
				// direction, and the binding is skipped if either stone is missing. Lookups go
				// through game.cstate with the unreduced column.
				Stone a=game.cstate.getFromMap(posx, posy+1);
				Stone b=game.cstate.getFromMap(posx, posy);
				if(b!=null && a!=null){
					game.bindStones(b, a, 'U');
				}
				
				
			}else if(name.equals("helper-linkD")){
				int posx=(int) ((x-left)/83f+0.5f);
				int posy=(int) ((y-bottom)/83f);
				
				Stone a=game.cstate.getFromMap(posx, posy-1);
				Stone b=game.cstate.getFromMap(posx, posy);
				if(b!=null&&a!=null){
					game.bindStones(b, a, 'D');
				}

				
			}else if(name.equals("helper-linkR")){
				int posx=(int) ((x-left)/83f+0.5f);
				int posy=(int) ((y-bottom)/83f);
				
				
				Stone a=game.cstate.getFromMap(posx+1, posy);
				Stone b=game.cstate.getFromMap(posx, posy);
				if(b!=null&&a!=null){
					game.bindStones(b, a, 'R');
				}

				
			}else if(name.equals("helper-linkL")){
				int posx=(int) ((x-left)/83f+0.5f);
				int posy=(int) ((y-bottom)/83f);
				
				Stone a=game.cstate.getFromMap(posx-1, posy);
				Stone b=game.cstate.getFromMap(posx, posy);
				if(b!=null&&a!=null){
					game.bindStones(b, a, 'L');
				}

				
			}
		}else if(name.startsWith("star-")){
			game.cstate.starring=StoneStarring.UnderStars;
			
			// Stars truncate x without the +0.5 used for grid elements.
			int posx=(int) ((x-left)/83f);
			int posy=(int) ((y-bottom)/83f);
			

			
			// Points come after the five-character star- prefix.
			int points=Mel.getInt(name.substring(5));
			if(App.game==Games.MagicPotion){
				// For the listed levels of this game variant, points drop by one but never below
				// 1: star-3 gives 2, and star-1 gives 1.
				if(
						(game.cstate.level==198) ||
						(game.cstate.level==201) ||
						(game.cstate.level==205) ||
						(game.cstate.level==208) ||
						(game.cstate.level==209) ||
						(game.cstate.level==210) ||
						(game.cstate.level==212) ||
						(game.cstate.level==220) ||
						(game.cstate.level==221) ||
						(game.cstate.level==123) ||
						(game.cstate.level==224) ||
						(game.cstate.level==225) ||
						(game.cstate.level==227) ||
						(game.cstate.level==228) ||
						(game.cstate.level==230) ||
						(game.cstate.level==238) ||
						(game.cstate.level==240) ||
						
						(game.cstate.level==306) ||
						(game.cstate.level==319) ||
						(game.cstate.level==322) ||
						(game.cstate.level==324) ||
						(game.cstate.level==329) ||
						(game.cstate.level==330) ||
						(game.cstate.level==335) ||
						(game.cstate.level==338) ||
						(game.cstate.level==340) ||
						(game.cstate.level==350) ||
						(game.cstate.level==354) ||
						(game.cstate.level==357) 
						){
					points--;
					if(points<=0)points=1;
				}
			}

			// Each star takes the next starSet slot, so stars are stored in the order they are
			// parsed.
			Logg.list("STAR["+game.cstate.starSet+"]::",posx,posy,points);
			game.cstate.starX[game.cstate.starSet]=posx;
			game.cstate.starY[game.cstate.starSet]=posy;
			game.cstate.starCount[game.cstate.starSet]=points;
			game.cstate.starSet++;
		}
		
	}

	/**
	 * Paths and rectangles carry no level data and are ignored.
	 */
	@Override
	public void newPath(Array<Vector2> list,HashMap<String, String> attributes) {
		
	}

	@Override
	public void newRect(float x, float y, float width, float height,float rotate, HashMap<String, String> attributes) {

	}

	@Override
	public void newText(float x, float y, float width, float height,float rotate, Color color,HashMap<String, String> attributes) {
		
		// Each recognised text sets one level setting; unmatched text is ignored.
		String text=getAttribute(attributes, "text", "");
		
		if(text.equals("DarkBlue:No")){
			game.cstate.darkblue=false;
		}else if(text.equals("DarkBlue:Yes")){
			game.cstate.darkblue=true;
		}
		
		if(text.equals("DarkPink:No")){
			game.cstate.darkpink=false;
		}else if(text.equals("DarkPink:Yes")){
			game.cstate.darkpink=true;
		}else if(text.equals("YellowToGold:Yes")){
			game.cstate.yellowtogold=true;
		}else if(text.startsWith("Moves:")){
			game.cstate.moves= Mel.splitValue(text,10);	
			// movesonstart keeps a copy of the starting move count.
			game.cstate.movesonstart=game.cstate.moves;
		}else if(text.startsWith("Magnify:")){
			game.cstate.magnify=Mel.splitValue(text,10);	
		}else if(text.startsWith("Goal:")){
			game.cstate.goal=StoneGoal.valueOf(Mel.splitValue(text));

		}else if(text.startsWith("Booster:")){
			// Format is Booster:<name>:<max>; only slot 0 is filled.
			String[] ss=text.split("\\:");
			game.cstate.boosters[0]=Booster.valueOf(ss[1].trim());
			game.cstate.boostermax[0]=Mel.getFloat(ss[2].trim());
			
		}else if(text.startsWith("GhostsStep:No")){
			game.cstate.ghostsStep=0;
		}else if(text.startsWith("Colors:")){
			String[] ss=text.split("\\:");
			// Auto is stored as -1, apart from any parsed colour count.
			if(ss[1].trim().equals("Auto")){
				game.cstate.colors=-1;
			}else{
				game.cstate.colors=Mel.getInt(ss[1],7);
			}
			
		}
	}

	


}
