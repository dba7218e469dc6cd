/*
 * Enumerates the sound cues the game can request; the constants carry no data, so each is known
 * only by its name and position.
 */
package ixbevik.stoneheart;

//------------------------------------------
	// sounds to be played
	public enum StoneSound{ 
		Swipe, 
		SwipeFail,
		MagicWandAddsStone,
		Reshuffle,
		Chainsaw,
		Drop,
		Butterfly1,
		Butterfly2,
		Butterfly3,
		Sun,
		Ring,
		/**
		 * Key3 is declared before Key2, so declaration order does not follow the numbering.
		 */
		Key1,
		Key3,
		Key2,
		Bomb,
		NoStars,
		Star1,
		Star2,
		Star3, 
		Disappointment,
		DisappointmentClose,
		FireSizzle,
		FireSmallSizzle,
		FireStart,

		CollectCoin,
		StarBoost,
		Frog0,
		Frog1,
		Frog2,
		Crab0,
		Crab1,
		Crab2,
		Feather0,
		Feather,
		Pearl0,
		Pearl,
		Turtle0,
		Turtle,
		
		DropLine,

		/**
		 * Each win and fail variant is a separate constant rather than one cue with a number.
		 */
		Win1,
		Win2,
		Win3,
		Win4,
		Win5,
		Fail1, 
		
		CollectStar,
		CollectAcorn,
		CollectFlower,
		CollectChest,
		CollectBee,
		CollectBall,
		CollectIce,
		CollectGhost,
		CollectMushroom,
		
		MoveHornet,
		MoveGhost,
		GhostDiminish,		

		CrystalBomb,
		DiminishCrystal,
		DestroyCrystal,

		DiminishCloud,
		DestroyCloud,

		DiminishStone,
		DestroyStone,

		DiminishGem,
		DestroyGem,

		DiminishSand,
		DestroySand,
		
		DestroyThorns,
		
		
		DiminishMushroom,
		DestroyMushroom,
		
		BreakLinks,
		Chains,
		
		Brush,
		
		CauldronBoiling,
		CauldronNew,
		
		MoveFish,
		
		
	}
	//------------------------------------------
