/*
 * Lists the booster kinds, with None as a placeholder, and gives each a display name, a
 * description, a region name and a pack price. The region name is the constant's name prefixed by
 * "booster-", so Frog gives "booster-Frog". None falls to the default branches, which return
 * "this" as its name and description.
 */
package ixbevik.stoneheart;

public enum Booster {
	None, Frog,Feather,Pearl,Turtle,Crab;
	
	public String getRegionName(){return "booster-"+name();}
	public String getName(){
		switch (this) {
			case Frog: return "Green Frog"; 
			case Feather: return "Bluebird's Feather"; 
			case Pearl: return "Pink Oyster"; 
			case Turtle: return "Orange Turtle"; 
			case Crab: return "Red Crab"; 
			default: return "this";
		} 
	}

    public String getDescription(){
        switch (this) {
            case Frog: return "Wrecks the stones trying to catch a fly";
            case Feather: return "Makes one stone fly away";
            case Pearl: return "Pulverizes one color";
            case Turtle: return "Eats a horizontal line of stones";
            case Crab: return "Shuffles a large square";
            default: return "this";
        }
    }
	
	/**
	 * Only pack sizes 5, 10 and 25 have their own prices. Any other size, and None at any size,
	 * costs 5000. For example, Feather costs 300 in a 10-pack and Frog costs 2000 in a 25-pack.
	 */
	public int price (int howmanyinpack){
		if (howmanyinpack==5) switch(this){
			default: return 5000;
			case Frog: return 500;
			case Feather: return 150;
			case Pearl: return 500;
			case Turtle: return 500;
			case Crab: return 500;
		} else if (howmanyinpack==10) switch(this){
			default: return 5000;
			case Frog: 		return 1000;
			case Feather: 	return 300;
			case Pearl: 	return 1000;
			case Turtle: 	return 1000;
			case Crab: 		return 1000;
		} else if (howmanyinpack==25) switch(this){
			default: return 5000;
			case Frog: 		return 2000;
			case Feather: 	return 500;
			case Pearl: 	return 2000;
			case Turtle: 	return 2000;
			case Crab: 		return 2000;
		} else return 5000;
		
	
		
	}
}
