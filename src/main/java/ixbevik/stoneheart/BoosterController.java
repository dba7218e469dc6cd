/*
 * Charges boosters as stones are removed. Removing a stone whose color matches a booster's paired
 * stone type raises that booster's level by one.
 */
package ixbevik.stoneheart;

public class BoosterController {
	
	public static void removedStone(StoneGame game, int color){
		
		for (int b=0; b<game.cstate.boosters.length;b++)
		{
			// boosters and boosterlevels are parallel arrays indexed by the same b, so
			// boosterlevels must be at least as long as boosters. The pairs are Frog–Green,
			// Crab–Red, Feather–Blue, Turtle–Orange and Pearl–Pink. Every slot holding a matching
			// booster gains a level, and None never gains.
			if ( (game.cstate.boosters[b]==Booster.Frog )&&(color == StoneType.Green.color)	) game.cstate.boosterlevels[b]+=1.0f;
			else if ( (game.cstate.boosters[b]==Booster.Crab )&&(color == StoneType.Red.color)	) game.cstate.boosterlevels[b]+=1.0f;
			else if ( (game.cstate.boosters[b]==Booster.Feather )&&(color == StoneType.Blue.color)	) game.cstate.boosterlevels[b]+=1.0f;
			else if ( (game.cstate.boosters[b]==Booster.Turtle )&&(color == StoneType.Orange.color)	) game.cstate.boosterlevels[b]+=1.0f;
			else if ( (game.cstate.boosters[b]==Booster.Pearl )&&(color == StoneType.Pink.color)	) game.cstate.boosterlevels[b]+=1.0f;
			
			
		}
		
		
	}

}
