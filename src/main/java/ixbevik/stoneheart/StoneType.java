/*
 * Enumerates every kind of board tile content and gives each constant an int color code that
 * groups types into families: 0 to 6 for the seven hues, 50 for coins, and negative values for
 * obstacles, specials and placeholders. Predicate methods sort constants into categories and
 * combine them into gameplay rules such as movability, flammability and immunity. Region methods
 * turn a constant into texture region names for the gem image, its mask and its shadow. Static
 * factories convert between families through the color code, and they draw random colors, flowers
 * and coins using a StoneState and Mel.rand.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.graphics.Color;

import ixbevik.libese.Mel;

public enum StoneType {
	Red(0),
	Orange(1),
	Pink(2),
	Violet(3),
	Yellow(4),
	Green(5),
	Blue(6),
	DarkBlue(3), 
	DarkPink(2),
	RedRune(0),
	OrangeRune(1),
	PinkRune(2),
	VioletRune(3),
	YellowRune(4),
	GreenRune(5),
	BlueRune(6),
	RedFlower(0),
	OrangeFlower(1),
	PinkFlower(2),
	VioletFlower(3),
	YellowFlower(4),
	GreenFlower(5),
	BlueFlower(6),
	RedVertical(0),
	OrangeVertical(1),
	PinkVertical(2),
	VioletVertical(3),
	YellowVertical(4),
	GreenVertical(5),
	BlueVertical(6),
	RedHorizontal(0),
	OrangeHorizontal(1),
	PinkHorizontal(2),
	VioletHorizontal(3),
	YellowHorizontal(4),
	GreenHorizontal(5),
	BlueHorizontal(6),
	CrystalRed(0),
	CrystalOrange(1),
	CrystalPink(2),
	CrystalViolet(3),
	CrystalYellow(4),
	CrystalGreen(5),
	CrystalBlue(6),
	CrystalCoin(50),
	CoinRandom(50),
	Coin0(50),
	Coin(50),
	Coin2(50),
	Coin3(50),
	Coin4(50),
	Coin5(50),
	Coin10(50),
	Coin20(50),
	Stone1(-21),/**this stone is same tough level as Ice */
	Stone2(-22),
	Stone3(-23),
	Stone4(-24),
	Stone5(-25),
	Stone6(-26),
	CrystalGrey(-23),
	CrystalGrey2(-22),
	CrystalGrey3(-21),
	CrystalGreyCoin(-23),
	CrystalGreyCoin2(-22),
	CrystalGreyCoin3(-21),
	Pinata(-10),
	ImmediatelyExplode(-11),
	ImmediatelyCross(-11),
	ImmediatelyMushroomCloud(-11),
	SuperPinata(-12),
	Bee(-13),
	Chest1(-14),
	Chest2(-15),
	Chest3(-16),
	Ball(-20),
	Ice(-21),
	Acorn(-40),
	Chestnut(-40),
	Steel(-41),
	Empty(-1), /** Removed means tile is empty, and needs to be filled with stone. Empty means tile is not used (won't contain stone at all) */
	Random(-1),
	RandomSpecial(-1),
	RandomFlower(-1),
	Removed(-1),
	MushroomA(-30),/** first mushroom (invisible) */
	MushroomB(-31),
	MushroomC(-32),
	MushroomD(-33),
	MushroomSmall(-34),
	FishLeft(-35),
	FishRight(-36),
	SeahorseUp(-35),
	SeahorseDown(-36);
	
	
	
	/**
	 * Family code, shared by several constants, so equal values mean the same hue (DarkBlue has 3
	 * like Violet, DarkPink has 2 like Pink). Most of the conversion methods below switch on this
	 * value.
	 */
	public int color;
	
	
	
	private StoneType(int col){
		this.color = col;
	}
	
	/**
	 * A new Color is built on every call. Stone1, Ice and CrystalGrey3 (-21) and the other codes
	 * from -23 to -29 fall to the grey default branch. Ball (-20) and Pinata (-10) are outside
	 * that range and come out white. Only the -22 types get their own color.
	 */
	public Color getColor(){
		switch (this.color) {
		case 0:
			return new Color(1f, 0.16470589f, 0.16470589f, 1);
		case 1:
			return new Color(0.99607843f, 0.6784314f, 0.29803923f, 1);
		case 2:
			return new Color(1f, 0.6784314f, 0.8901961f, 1);
		case 3:
			return new Color(0.5764706f, 0.47843137f, 1f, 1);
		case 4:
			return new Color(1f, 0.9490196f, 0.34901962f, 1);
		case 5:
			return new Color(0.3254902f, 0.8352941f, 0.09803922f, 1);
		case 6:
			return new Color(0.4862745f, 0.9098039f, 0.99607843f, 1);
		case 50:
			return new Color(1f, 0.87058824f, 0.27058825f, 1);
		case -22:
			return new Color(0.33202615f, 0.22614379f, 0.09934641f, 1);
		default:
			if (this.color < -20 && this.color>-30){
				
				return new Color(0.5019608f, 0.5019608f, 0.5019608f, 1f);
			}
			return new Color(1f, 1f, 1f, 1);
		}
	}
	
	/**
	 * Ball, Steel, Ice, fish and acorn types never match, even with themselves. The three
	 * Immediately types share -11 and are also excluded. Otherwise the two color codes are
	 * compared, so Violet matches DarkBlue (both 3), any two coins match (both 50), and Stone1
	 * matches CrystalGrey3 (both -21).
	 */
	public boolean sameColor(StoneType type){
		if (this==StoneType.Ball || type==StoneType.Ball)return false;
		if (this==StoneType.Steel || type==StoneType.Steel)return false;
		if (this==StoneType.Ice || type==StoneType.Ice)return false;
		if (this.isFish() || type.isFish())return false;
		if (this.isAcorn() || type.isAcorn())return false;
		
		if (this.color!=StoneType.ImmediatelyMushroomCloud.color && type.color!=StoneType.ImmediatelyMushroomCloud.color){
			if (this.color==type.color)return true;
				
		}
		return false;
	}
	
	/**
	 * Immortal types are acorns, fish, Steel, chests and colored crystals including CrystalCoin.
	 * Grey crystals are not included, so they can still be removed.
	 */
	public boolean isImmortal(){
		return this.isAcorn() || this.isFish() || this==StoneType.Steel || this.isChest() || this.isCrystalColor();
	}
	
	public boolean isAcorn(){
		return this==StoneType.Acorn || this==StoneType.Chestnut;
	}
	
	
	/**
	 * A key containing a dash resolves to the text between the first and second dash, so "x-Red-2"
	 * gives Red. A key without a dash has its first three characters dropped, so "gemBlue" from
	 * getImageRegion gives Blue. Enum.valueOf throws IllegalArgumentException for an unknown name,
	 * and substring throws if a dash-free key has fewer than three characters.
	 */
	public static StoneType get(String key){
		String[] k = key.split("\\-");
		if (k.length<2){
			return StoneType.valueOf(key.substring(3));
		}
		return StoneType.valueOf(k[1]);
		
		
	}
	
	/**
	 * MushroomC is a big mushroom but is not invisible, so it gets "gemMushroom". MushroomA, B and
	 * D get "gemInvisible", and every other type uses its own name.
	 */
	public String getImageRegion(){
		if (this.isInvisible())return "gemInvisible";
		if (this.isBigMushroom())return "gemMushroom";
		return "gem"+this.name();
	}
	
	

	
	/**
	 * Checks run in order and the first match wins. Whole families share one mask, DarkPink reuses
	 * the DarkBlue mask, and the invisible mushrooms return the image name "gemInvisible" rather
	 * than a mask name. Any type not caught here, such as Red, falls through to "mask" plus its
	 * name.
	 */
	public String getMaskRegion(){
		if (this.isRune())return "maskRune";
		if (this.isFlower())return "maskFlower";
		if (this.isVertical())return "maskVertical";
		if (this.isHorizontal())return "maskHorizontal";
		if (this.isStone())return "maskStone";
		if (this.isBee() || this.isCoin())return "maskRound";
		if (this.isChest())return "maskChest";
		if (this.isInvisible())return "gemInvisible";
		if (this.isBigMushroom() || this==StoneType.MushroomSmall)return "maskMushroom";
		if (this.isCrystal())return "maskCrystal";
		if (this==StoneType.DarkPink)return "maskDarkBlue";
		
		return "mask"+this.name();
	}
	
	public boolean isInvisible(){
		return this==StoneType.MushroomA || this==StoneType.MushroomB || this==StoneType.MushroomD;
	}
	
	public boolean isBigMushroom(){
		return this==StoneType.MushroomA || this==StoneType.MushroomB || this==StoneType.MushroomC || this==StoneType.MushroomD;
	}
	
	public boolean isCoin(){
		return this==StoneType.Coin || this==StoneType.Coin2 || this==StoneType.Coin3 || this==StoneType.Coin4 || this==StoneType.Coin5 || this==StoneType.Coin10 || this==StoneType.Coin20 || this==StoneType.CoinRandom || this==StoneType.Coin0; 
	}
	
	public boolean isChest(){
		return this==StoneType.Chest1 || this==StoneType.Chest2 || this==StoneType.Chest3; 
	}
	
	public boolean isRune(){
		return this==StoneType.RedRune || this==StoneType.OrangeRune || this==StoneType.PinkRune || this==StoneType.VioletRune || this==StoneType.YellowRune|| this==StoneType.GreenRune|| this==StoneType.BlueRune ;
	}
	
	/**
	 * Unlike the other family tests, this one also counts the RandomFlower placeholder, so
	 * isStoneElement and isUnderMovable accept it too.
	 */
	public boolean isFlower(){
		return this==StoneType.RedFlower || this==StoneType.OrangeFlower || this==StoneType.PinkFlower || this==StoneType.VioletFlower 
				|| this==StoneType.YellowFlower || this==StoneType.GreenFlower || this==StoneType.BlueFlower || this==StoneType.RandomFlower ;
	}
	
	public boolean isColor(){
		return this==StoneType.Red || this==StoneType.Orange || this==StoneType.Pink || this==StoneType.Violet 
				|| this==StoneType.Yellow || this==StoneType.Green || this==StoneType.Blue  ||  this==StoneType.DarkBlue  ||  this==StoneType.DarkPink ;
	}
	
	public boolean isStone(){
		return this==StoneType.Stone1 || this==StoneType.Stone2 || this==StoneType.Stone3 || this==StoneType.Stone4 || this==StoneType.Stone5 || this==StoneType.Stone6;  
	}
	
	/**
	 * Broader than isColor, because it also takes both pinatas and all coin types, including
	 * CoinRandom and Coin0. isChangable builds on this wider set.
	 */
	public boolean isNormalStone(){
		return this==StoneType.Red || this==StoneType.Orange || this==StoneType.Pink || this==StoneType.Violet 
				|| this==StoneType.Yellow || this==StoneType.Green || this==StoneType.Blue || this==StoneType.DarkBlue || this==StoneType.DarkPink ||  this==StoneType.Pinata || this==StoneType.SuperPinata || this.isCoin();
	}
	
	public boolean isImpreviousToLasers(){
		return this.isCrystalColor() || this==Steel;
	}
	
	public boolean isBee(){
		return this==StoneType.Bee;  
	}
	
	public boolean isFish(){
		return this.isFishHorizontal() || this.isFishVertical();  
	}
	
	public boolean isFishHorizontal(){
		return this==StoneType.FishLeft|| this==StoneType.FishRight;  
	}
	
	public boolean isFishVertical(){
		return this==StoneType.SeahorseDown|| this==StoneType.SeahorseUp;  
	}
	
	
	/**
	 * True for every constant except Empty, Removed, Random, RandomSpecial and the three
	 * Immediately types.
	 */
	public boolean isStoneElement(){
		return this==StoneType.Red || this==StoneType.Orange || this==StoneType.Pink 
				|| this==StoneType.Violet || this==StoneType.Yellow || this==StoneType.Green 
				|| this==StoneType.Blue ||  this==StoneType.DarkBlue ||  this==StoneType.DarkPink || 
				 this==StoneType.Pinata || this==StoneType.SuperPinata || this==StoneType.Ball || this==StoneType.Ice
			 || isAcorn()
			 || isCoin() 
			 || this==StoneType.Steel  
			 || isRune() 
			 || isFlower() 
			 || isHorizontal() 
			 || isVertical()
			 || isStone() 
			 || isBee()
			 || isChest()
			 || isBigMushroom()
			 || this==StoneType.MushroomSmall
			 || isFish()
			 || isCrystal()
			 ;
	}
	
	public boolean isHorizontal(){
		return this==StoneType.RedHorizontal || this==StoneType.OrangeHorizontal || this==StoneType.PinkHorizontal || this==StoneType.VioletHorizontal 
				|| this==StoneType.YellowHorizontal || this==StoneType.GreenHorizontal || this==StoneType.BlueHorizontal;  
	}
	
	public boolean isVertical(){
		return this==StoneType.RedVertical || this==StoneType.OrangeVertical || this==StoneType.PinkVertical || this==StoneType.VioletVertical 
				|| this==StoneType.YellowVertical || this==StoneType.GreenVertical || this==StoneType.BlueVertical;  
	}
	
	/**
	 * CrystalCoin is counted as a colored crystal even though its code is 50. It is therefore
	 * immortal, immune to lasers, and gets a round shadow.
	 */
	public boolean isCrystalColor(){
		return this==StoneType.CrystalRed || this==StoneType.CrystalOrange || this==StoneType.CrystalPink || this==StoneType.CrystalViolet 
				|| this==StoneType.CrystalYellow || this==StoneType.CrystalGreen|| this==StoneType.CrystalBlue|| this==StoneType.CrystalCoin;  
	}
	
	public boolean isCrystal(){
		return this.isCrystalColor() || this.isCrystalGrey();  
	}
	
	/**
	 * Evaluated top to bottom like getMaskRegion. Grey crystals pick a shadow by level:
	 * CrystalGrey and CrystalGreyCoin get the round one, while the 2 and 3 variants get
	 * "shadowGrey2" and "shadowGrey3". Chestnut is listed as round but Acorn is not, so Acorn
	 * falls through to "shadowAcorn".
	 */
	public String getShadowRegion(){
		if (this.isRune())return "shadowRune";
		if (this.isFlower())return "shadowFlower";
		if (this.isVertical())return "shadowVertical";
		if (this.isHorizontal())return "shadowHorizontal";
		if (this.isStone() || this==StoneType.Steel)return "shadowBlue";
		if (this.isFishVertical())return "shadowVert";
		if (this.isBee() || this==StoneType.Ball || this.isCoin() || this==StoneType.Ice || this.isFishHorizontal() || this.isCrystalColor() || this==StoneType.CrystalGrey|| this==StoneType.CrystalGreyCoin || this==StoneType.Chestnut)return "shadowRound";
		if (this==StoneType.CrystalGrey2|| this==StoneType.CrystalGreyCoin2)return "shadowGrey2";
		if (this==StoneType.CrystalGrey3|| this==StoneType.CrystalGreyCoin3)return "shadowGrey3";
		if (this.isChest())return "shadowChest";
		if (this.isInvisible())return "gemInvisible";
		if (this.isBigMushroom() || this==StoneType.MushroomSmall)return "shadowMushroom";
		if (this==StoneType.DarkPink)return "shadowDarkBlue";
		
		return "shadow"+this.name();
	}
	
	/**
	 * The upper bound passed to Mel.rand is the color count minus one per dark flag, minus one
	 * more. For example, 6 colors with darkblue set gives cl 4. Cases follow the getNormal order
	 * (Red, Blue, Yellow, Green, Pink...), so dark hues are never picked as flowers. Any value
	 * outside 0 to 6 gives RedFlower.
	 */
	public static StoneType getRandomFlower(StoneState state){
		int cl = state.colors;
		// A colors value of -1 means the count is taken from state.getAutoColors().
		if (cl==-1)cl = state.getAutoColors();
		
		if (state.darkblue)cl--;
		if (state.darkpink)cl--;
		cl--;
		switch (Mel.rand(0, cl)){
		case 0: return StoneType.RedFlower;
		case 1: return StoneType.BlueFlower;
		case 2: return StoneType.YellowFlower;
		case 3: return StoneType.GreenFlower;
		case 4: return StoneType.PinkFlower;
		case 5: return StoneType.OrangeFlower;
		case 6: return StoneType.VioletFlower;
		}
		return StoneType.RedFlower;
	}
	
	
	/**
	 * n picks a hue in getNormal order, and n 0 keeps the Red set just below. When a dark color is
	 * enabled, the highest index, and with both flags the one below it too, is overwritten
	 * afterwards. With 7 colors and both flags, n 6 first becomes Violet and then DarkBlue, and n
	 * 5 becomes Pink and then DarkPink.
	 */
	public static StoneType getRandomColor(StoneState state){
		int cl = state.colors;
		if (cl==-1)cl = state.getAutoColors();
		int maxrand = cl-1;
		int n = Mel.rand(0, maxrand);
		
		StoneType color = getNormal(0);
		if (state.darkblue && state.darkpink){
			switch (n){
			case 1: color = StoneType.Blue; break;
			case 2: color = StoneType.Yellow; break;
			case 3: color = StoneType.Green; break;
			case 4: color = StoneType.Orange; break;
			case 5: color = StoneType.Pink; break;
			case 6: color = StoneType.Violet; break;
			}
		} else if (state.darkpink){
			switch (n){
			case 1: color = StoneType.Blue; break;
			case 2: color = StoneType.Yellow; break;
			case 3: color = StoneType.Green; break;
			case 4: color = StoneType.Orange; break;
			case 5: color = StoneType.Violet; break;
			case 6: color = StoneType.Pink; break;
			}
		}else{
			switch (n){
			case 1: color = StoneType.Blue; break;
			case 2: color = StoneType.Yellow; break;
			case 3: color = StoneType.Green; break;
			case 4: color = StoneType.Pink; break;
			case 5: color = StoneType.Orange; break;
			case 6: color = StoneType.Violet; break;
			}
		}
		
		
		// The override must follow the switch because it replaces a hue already chosen. With
		// darkblue only and 5 colors, n 4 is first set to Pink and then to DarkBlue, so Pink never
		// appears.
		if (state.darkblue && state.darkpink){
			if (n==maxrand)color = StoneType.DarkBlue;
			if (n==maxrand-1)color = StoneType.DarkPink;
		} else if (state.darkblue){
			if (n==maxrand)color = StoneType.DarkBlue;
		} else if (state.darkpink){
			if (n==maxrand)color = StoneType.DarkPink;
		}
		
		
		return color;
	}
	
	/**
	 * Draw order used by random generation. It differs from the color code order, which
	 * getNormalOldOrder follows instead. Indexes outside 0 to 6 give Violet.
	 */
	public static StoneType getNormal(int n){
		switch (n){
		case 0: return StoneType.Red;
		case 1: return StoneType.Blue;
		case 2: return StoneType.Yellow;
		case 3: return StoneType.Green;
		case 4: return StoneType.Pink;
		case 5: return StoneType.Orange;
		case 6: return StoneType.Violet;
		}
		return StoneType.Violet;
	}
	
	/**
	 * Uses the same index order as getNormal, so getCrystal(n) is the crystal of getNormal(n).
	 */
	public static StoneType getCrystal(int n){
		switch (n){
		case 0: return StoneType.CrystalRed;
		case 1: return StoneType.CrystalBlue;
		case 2: return StoneType.CrystalYellow;
		case 3: return StoneType.CrystalGreen;
		case 4: return StoneType.CrystalPink;
		case 5: return StoneType.CrystalOrange;
		case 6: return StoneType.CrystalViolet;
		}
		return StoneType.CrystalViolet;
	}
	
	public static StoneType getNormalOldOrder(int n){
		switch (n){
		case 0: return StoneType.Red;
		case 1: return StoneType.Orange;
		case 2: return StoneType.Pink;
		case 3: return StoneType.Violet;
		case 4: return StoneType.Yellow;
		case 5: return StoneType.Green;
		case 6: return StoneType.Blue;
		}
		return StoneType.Violet;
	}
	
	public boolean isMovable(){
		if (this.isChest() || this.isBigMushroom() || this.isFish() || this.isBee() || this.isCrystal() || this == StoneType.Steel)return false;
		return true;
	}
	
	/**
	 * Only Removed and Empty are not droppable. Random and the other placeholders still count as
	 * droppable.
	 */
	public boolean isDroppable(){
		if (this==StoneType.Removed || this==StoneType.Empty)return false;
		return true;
		
	}
	
	public boolean isEmptySpace(){
		return this==StoneType.Removed;
	}
	
	/**
	 * n is a color code. Codes 0 to 6 pick the matching vertical, -10 (Pinata) gives RedVertical,
	 * and 50 (coins) returns origin unchanged. Every other code, for example Ice at -21, returns
	 * Removed.
	 */
	public static StoneType getVertical(int n, StoneType origin){
		switch (n){
		case 0: return StoneType.RedVertical;
		case 1: return StoneType.OrangeVertical;
		case 2: return StoneType.PinkVertical;
		case 3: return StoneType.VioletVertical;
		case 4: return StoneType.YellowVertical;
		case 5: return StoneType.GreenVertical;
		case 6: return StoneType.BlueVertical;
		case -10: return StoneType.RedVertical;
		case 50: return origin;
		}
		return StoneType.Removed;
	}
	
	public static StoneType getVertical(StoneType origin){
		return getVertical(origin.color,origin);
	}
	
	/**
	 * Maps codes the same way as getVertical, including Removed for unknown codes.
	 */
	public static StoneType getRune(int n, StoneType origin){
		switch (n){
		case 0: return StoneType.RedRune;
		case 1: return StoneType.OrangeRune;
		case 2: return StoneType.PinkRune;
		case 3: return StoneType.VioletRune;
		case 4: return StoneType.YellowRune;
		case 5: return StoneType.GreenRune;
		case 6: return StoneType.BlueRune;
		case -10: return StoneType.RedRune;
		case 50: return origin;
		}
		return StoneType.Removed;
	}
	
	public static StoneType getRune(StoneType origin){
		return StoneType.getRune(origin.color, origin);
	}
	
	/**
	 * Unlike getVertical, an unmatched code returns origin, so coins and obstacles pass through
	 * unchanged.
	 */
	public static StoneType getHorizontal(int n, StoneType origin){
		switch (n){
		case 0: return StoneType.RedHorizontal;
		case 1: return StoneType.OrangeHorizontal;
		case 2: return StoneType.PinkHorizontal;
		case 3: return StoneType.VioletHorizontal;
		case 4: return StoneType.YellowHorizontal;
		case 5: return StoneType.GreenHorizontal;
		case 6: return StoneType.BlueHorizontal;
		case -10: return StoneType.RedHorizontal;
		}
		return origin;
	}
	
	public static StoneType getHorizontal(StoneType origin){
		return StoneType.getHorizontal(origin.color, origin);
	}
	
	/**
	 * There is no -10 case here, so a Pinata stays a Pinata, and every code outside 0 to 6 returns
	 * origin.
	 */
	public static StoneType getFlower(int n, StoneType origin){
		switch (n){
		case 0: return StoneType.RedFlower;
		case 1: return StoneType.OrangeFlower;
		case 2: return StoneType.PinkFlower;
		case 3: return StoneType.VioletFlower;
		case 4: return StoneType.YellowFlower;
		case 5: return StoneType.GreenFlower;
		case 6: return StoneType.BlueFlower;
		}
		return origin;
	}
	
	public static StoneType getFlower(StoneType origin){
		return StoneType.getFlower(origin.color, origin);
	}
	
	/**
	 * Converts back to the plain hue in code order. Coins stay as they are, and any other code,
	 * including Ice or a Stone, returns Pinata.
	 */
	public static StoneType getStone(int n, StoneType origin){
		switch (n){
		case 0: return StoneType.Red;
		case 1: return StoneType.Orange;
		case 2: return StoneType.Pink;
		case 3: return StoneType.Violet;
		case 4: return StoneType.Yellow;
		case 5: return StoneType.Green;
		case 6: return StoneType.Blue;
		case 50: return origin;
		}
		return StoneType.Pinata;
	}
	
	public static StoneType getStone(StoneType origin){
		return StoneType.getStone(origin.color, origin);
	}
	
	public boolean isPinata(){
		return this==StoneType.Pinata;
	}
	
	public boolean isSuperPinata(){
		return this==StoneType.SuperPinata;
	}
	
	/**
	 * MushroomSmall counts here through isMushroom, along with the big mushrooms, bees, Stone1 to
	 * Stone6, CrystalGrey3 and CrystalGreyCoin3.
	 */
	public boolean isAutoremovable(){
		return this.isBee() || this.isStone() || this.isMushroom() || this==StoneType.CrystalGrey3 || this==StoneType.CrystalGreyCoin3;
	}
	
	/**
	 * hitsGrid and hitsBack differ only for Ice, which hits the back but not the grid.
	 */
	public boolean hitsGrid(){
		return !(this.isBee() || this.isStone() || this==StoneType.Ice);
	}
	
	public boolean hitsBack(){
		return !(this.isBee() || this.isStone());
	}
	
	public boolean isFlamable(){
		return !(this.isStone() || this==Ball || this.isFish() || this.isChest() || this.isCrystal() || this.isMushroom() || this==Steel);
	}
	public boolean isFlamableUnderGem(){
		return isColor() || isVertical() || isHorizontal() || isFlower() || isRune();
	}
	
	/**
	 * Item types not listed, and Blocker, give 0, except that big mushrooms default to 1000.
	 * Chests add 1000 to whatever the item gives, so Chest1 with Gem2 has 1002.
	 */
	public int getLives(StoneItemType item){
		int defaultInt = 0;
		if (isBigMushroom())defaultInt = 1000;
		int lives;
		switch (item){
		case SuperBlocker: lives = 500; break;
		case Blocker: lives = 0; break;
		case Blocker2:
		case Fire2:
		case Cloud2:
		case Mushroom2:
		case Gem2: lives = 2; break;
		case Fire1:
		case Cloud1:
		case Mushroom1:
		case Gem1: lives = 1; break;
		// stone lives follow from its color value (-21 -> 1, -22 -> 2, ...)
		case Stone: lives = -(color+20); break;
		case Cloud3:
		case Mushroom3:
		case Gem3: lives = 3; break;
		case Cloud4:
		case Mushroom4:
		case Gem4: lives = 4; break;
		case Cloud5:
		case Mushroom5:
		case Gem5: lives = 5; break;
		case Cloud6:
		case Mushroom6:
		case Gem6: lives = 6; break;
		case Mushroom7:
		case Gem7: lives = 7; break;
		case Mushroom8: lives = 8; break;
		case Mushroom9: lives = 9; break;
		default: lives = defaultInt; break;
		}
		return isChest()?lives+1000:lives;
	}
	

	public boolean isChangable(){
		return isNormalStone() || isStone() || isRune() || isHorizontal() || isVertical() || this==StoneType.Ball; 
	}
	
	/**
	 * Draws a number from Mel.rand(0, 100) and tests thresholds in rising order: below 1 gives
	 * Coin20, 1 to 4 Coin10, 5 to 19 Coin5, 20 to 29 Coin4, 30 to 49 Coin3, 50 to 74 Coin2, and
	 * anything higher Coin.
	 */
	public static StoneType getRandomCoin(StoneState state){
		int rand = Mel.rand(0, 100);
		if (rand<1)return StoneType.Coin20;
		if (rand<5)return StoneType.Coin10;
		if (rand<20)return StoneType.Coin5;
		if (rand<30)return StoneType.Coin4;
		if (rand<50)return StoneType.Coin3;
		if (rand<75)return StoneType.Coin2;
		return StoneType.Coin;
	}
	/**
	 * CoinRandom, Coin0, CrystalCoin and every non-coin type are worth 0.
	 */
	public int coinValue(){
		switch (this){
		case Coin: return 1;
		case Coin2: return 2;
		case Coin3: return 3;
		case Coin4: return 4;
		case Coin5: return 5;
		case Coin10: return 10;
		case Coin20: return 20;
		}
		return 0;
	}
	
	/**
	 * Steps a coin up one value, and Coin20 stays at the top. CoinRandom, Coin0 and non-coin types
	 * are returned as given.
	 */
	public static StoneType boostCoin(StoneType type){
		switch (type){
		case Coin: return StoneType.Coin2;
		case Coin2: return StoneType.Coin3;
		case Coin3: return StoneType.Coin4;
		case Coin4: return StoneType.Coin5;
		case Coin5: return StoneType.Coin10;
		case Coin10: return StoneType.Coin20;
		case Coin20: return StoneType.Coin20;
		}
		return type;
	}

	public boolean isDestroyedByExplosions() {
		return this == Ice;
	}

	public boolean isMushroom() {
		return isBigMushroom() || this == MushroomSmall;
	}

	/**
	 * Unlike isMovable, this accepts Removed, the empty slot, along with plain hues, specials,
	 * pinatas, acorns, Ball, Ice, fish and coins.
	 */
	public boolean isUnderMovable() {
		return isColor() || isFlower() || isVertical() || isHorizontal() || isRune() || isEmptySpace() || this==Pinata || this==SuperPinata || isAcorn() || this==Ball || this==Ice || isFish() || isCoin();
	}

	
	public boolean isCrystalGrey(){
		return this==CrystalGrey || this==CrystalGrey2 || this==CrystalGrey3 || this==CrystalGreyCoin || this==CrystalGreyCoin2 || this==CrystalGreyCoin3;
	}

	public boolean isCrystalGreyCoin() {
		return this==CrystalGreyCoin || this==CrystalGreyCoin2 || this==CrystalGreyCoin3;
	}

	/**
	 * Follows a single cycle through all seven codes: 0, 6, 4, 5, 2, 1, 3, then back to 0. Code 3
	 * and any code outside 0 to 6 return 0.
	 */
	public static int getNextColor(int c) {
		switch (c){
			case 0: return 6;
			case 1: return 3;
			case 2: return 1;
			case 4: return 5;
			case 5: return 2;
			case 6: return 4;
		}
		return 0;
	}
	
}
