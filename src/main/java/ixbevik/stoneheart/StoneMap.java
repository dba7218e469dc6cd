/*
 * Holds one grid's layers: the stone array plus backgrounds, above-layers, items and back-items,
 * each indexed [column][row]. The stone and item arrays carry addy extra rows, and every layer
 * ends with below rows that stand for negative row numbers.
 */
package ixbevik.stoneheart;

public class StoneMap {

	// state
	public Stone[][] map;
	public StoneItemType[][] backs;
	public StoneItemType[][] aboves;
	public StoneItemType[][] items;
	public StoneItemType[][] backitems;

	public StoneMap(){

		// The stone grid is addx columns and addy rows larger than the playfield; row -k sits at
		// index height-k.
		map=new Stone[StoneState.maxmapx+StoneState.addx][StoneState.maxmapy+StoneState.addy+StoneState.below];

		backs=new StoneItemType[StoneState.maxmapx][StoneState.maxmapy+StoneState.below];
		aboves=new StoneItemType[StoneState.maxmapx][StoneState.maxmapy+StoneState.below];
		items=new StoneItemType[StoneState.maxmapx][StoneState.maxmapy+StoneState.addy+StoneState.below];
		backitems=new StoneItemType[StoneState.maxmapx][StoneState.maxmapy+StoneState.below];
	}

	/**
	 * Nulls every cell in place and keeps the array sizes, so the map can be reused.
	 */
	public void clear(){
		if(map!=null){
			for(int x=0;x<map.length;x++){
				for(int y=0;y<map[x].length;y++){
					map[x][y]=null;
				}
			}
		}
		if(backs!=null){
			for(int x=0;x<backs.length;x++){
				for(int y=0;y<backs[x].length;y++){
					backs[x][y]=null;
				}
			}
		}
		if(aboves!=null){
			for(int x=0;x<aboves.length;x++){
				for(int y=0;y<aboves[x].length;y++){
					aboves[x][y]=null;
				}
			}
		}
		if(items!=null){
			for(int x=0;x<items.length;x++){
				for(int y=0;y<items[x].length;y++){
					items[x][y]=null;
				}
			}
		}
		if(backitems!=null){
			for(int x=0;x<backitems.length;x++){
				for(int y=0;y<backitems[x].length;y++){
					backitems[x][y]=null;
				}
			}
		}
	}
	
	
	//---------------------------------------------------------------------
	// map access
	public Stone getFromMapFull(int x, int y){
		// Accepts extra columns and rows, and negative rows down to -(below-1): y=-1 reads the
		// last slot, while y=-below returns null.
		if(x>=0 && x< StoneState.maxmapx+StoneState.addx ){
			if(y< StoneState.maxmapy + StoneState.addy){
				if(y<0&&-y<StoneState.below){
					return map[x][StoneState.maxmapy+StoneState.addy+StoneState.below+y];
				}else if(y<0){
					return null;
				}else{
					return map[x][y];
				}
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Covers only the core maxmapx by maxmapy playfield; extra and negative cells return null.
	 */
	public Stone getFromMap(int x, int y){
		if(x>=0 && y>=0 && x< StoneState.maxmapx && y< StoneState.maxmapy ){
			return map[x][y];
		}else{
			return null;
		}
	}
	/**
	 * Setters index directly with no range check or wrapping, so callers pass array indices.
	 */
	public void setField(int x, int y, Stone s){
		map[x][y]=s;
	}
	public void setItem(int x, int y, StoneItemType item){
		items[x][y]=item;
	}
	public void setBack(int x, int y, StoneItemType item){
		backs[x][y]=item;
	}
	public void setAbove(int x, int y, StoneItemType item){
		aboves[x][y]=item;
	}
	public void setBackItem(int x, int y, StoneItemType item){
		backitems[x][y]=item;
	}
	public boolean hasAbove(int x, int y){
		return aboves[x][y]!=null;
	}
	//---------------------------------------------------------------------
	
	public void logMap(){
	}

}
