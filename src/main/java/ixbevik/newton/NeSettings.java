/*
 * Holds game-wide configuration: element names for poofs, arrows, toggles, lives and controllers,
 * and maps from element names or coin types to the block, platform, field, attachable, motion,
 * animation and monster settings used when building a level. Instance fields are read through the
 * NePlatformerGame.settings instance. Static fields (version, gem values, slideOnBlocks,
 * allowedWheelDistance) are shared by every instance. isCoin reads coinElements from
 * NePlatformerGame.settings, so that instance must be set and filled before the check is used.
 */
package ixbevik.newton;

import com.badlogic.gdx.utils.ArrayMap;

import java.util.HashSet;

import ixbevik.lib.simple.MaVariables;

public class NeSettings{
	public NeLivesVisible livesVisible;
	public static int version=2;
	public int poofFrequency=6;
	public int poofY=0;
	public String elementPoof;
	public String elementFlyingPoof;
	public String elementSwimmingPoof;
	public String toggleOn;
	public String toggleOff;
	public float poofSize;
	public int poofAnim=0;
	public NeCommonAnimations coinCollectAnimation = NeCommonAnimations.Collect;	
	public static boolean slideOnBlocks=false;
	public String elementArrow;	
	public String elementArrowX2;	
	public String elementArrowX3;	
	public String elementArrowX4;	
	public String elementArrowD2;	
	public String elementArrowD3;	
	public String elementArrowD4;	
	public String elementArrowIgnore;	
	public String elementArrowStop;	
	public String elementArrowDouble;	
	public String elementArrowDoubleStop;	
	public String elementArrowStopStop;	
	public String elementArrowEye;
	public String elementArrowCurved;		
	public String elementArrowField;	
	public String elementArrowRound;
	public String elementArrowNoFollow;
	public float coinPhysScale=1; 


	public HashSet<String> multiplyPerCharacter=new HashSet();
	
	/**
	 * Maps each coin type to the element name that represents it; isCoin searches the values of
	 * this map.
	 */
	public ArrayMap<NeCoinType, String> coinElements=new ArrayMap();
	public ArrayMap<String, NeSetBlock> elementsBlocks=new ArrayMap();
	public ArrayMap<String, NeBlockType> elementsBlockZones=new ArrayMap();
	public ArrayMap<String, NePlatformType> elementsPlatforms=new ArrayMap();
	public ArrayMap<String, Object> elementsVariables=new ArrayMap();
	public ArrayMap<String, NeFieldType> elementsFields=new ArrayMap();
	public ArrayMap<String, NeAttachableType> elementsAttachables=new ArrayMap();
	public ArrayMap<String, NeHelperType> helpers=new ArrayMap();
	public ArrayMap<String, MaVariables> helpersVariables=new ArrayMap();
	public ArrayMap<String, NeMotionType> elementsMoving=new ArrayMap();
	public ArrayMap<String, Float> elementsMovingSpeeds=new ArrayMap();
	public ArrayMap<String, String> collectablesActions = new ArrayMap();
	/**
	 * Unlike the other maps this one has no initializer, so it stays null until something assigns
	 * it.
	 */
	public ArrayMap<String, String> sounds;	
	public ArrayMap<String, NeManualAnimations> animatedManually=new ArrayMap();
	public ArrayMap<String, NeManualAnimations> animatedManuallyRemove=new ArrayMap();
	public ArrayMap<String, NeSetAdditionalImage> animatedManuallyImage0before=new ArrayMap();
	public ArrayMap<String, NeSetAdditionalImage> animatedManuallyImage1before=new ArrayMap();
	public ArrayMap<String, NeSetAdditionalImage> animatedManuallyImage2after=new ArrayMap();
	public ArrayMap<String, NeSetAdditionalImage> animatedManuallyImage3after=new ArrayMap();
	
	public ArrayMap<String, NeSetMonster> monsters=new ArrayMap();

	// Gem prizes - how much they are worth
	public static int gem10value=10;
	public static int gem1value=1;
	public static int gem2value=2;
	public static int gem3value=3;
	public static int gem4value=4;
	public static int gem5value=5;
	public static int gem6value=6;
	public static int gem7value=7;
	public static int gem8value=8;
	public static int gem9value=9;
	
	public int monsterPrize=0;	// Prize for killing particular monster
	public int bubblePrize=0;	// Prize for burst bubble
	public int blinkingTime;
	
	public int coinDoublerTime;
	public int coinKingTime;

	// Controllers
	public String monstersBubble;


	public String controllerSelected;
	public String controllerSelectedOn;
	public String controllerSelectedOff;

	public String elementLife;
	public float elementLifeWidth;
	public float elementLifeHeight;
	public float elementLifeProp;
	public static float allowedWheelDistance=1;


	public NeSettings(){
	}

	/**
	 * Loops over every NeCoinType and compares s with the name mapped to it, returning true on the
	 * first match; a type with no entry contributes nothing to the match. For example, if one coin
	 * type maps to "coinA", then isCoin("coinA") is true and isCoin("coinB") is false. A null s
	 * throws when equals is called.
	 */
	public static boolean isCoin(String s){
		NeCoinType coins[]=NeCoinType.values();
		for(NeCoinType ct: coins){
			if(s.equals( NePlatformerGame.settings.coinElements.get(ct) )  ) return true;
		}
		return false;
	}

	/** Ways how to display animated lives in game.
	*/
	public enum NeLivesVisible{
		/** Displays particular item in scene**/
		FloatingBehindCharacter, 
		/** Displays animated life in interface**/
		InInterface		// Displayed on interface
	}
}
