/*
 * Static helpers for the bubble game. They turn episode numbers, where zero and some negatives
 * mark special episodes, into short labels and image names. They sort bubble types into groups,
 * and register a newly placed bubble with the game's per-type lists, setting its type field,
 * origin, a counter text or a repeating color action as its kind needs.
 */
package ixbevik.spacebubbles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.MaText;

public class SBHelper {


	/**
	 * Only 0 to -5 get letter codes; any other number returns its digits, so 7 gives "7" and -10
	 * gives "-10".
	 */
	static String getEpisodeLetter(int episode){
		String ep = ""+episode;
		if (episode==0) ep = "B";
		if (episode==-1) ep = "E";
		if (episode==-2) ep = "VH";
		if (episode==-3) ep = "A";
		if (episode==-4) ep = "R";
		if (episode==-5) ep = "AR";
		return ep;
	}
	static void addBubbleTypeData(SBGame game, SBBubble bubble){

		// A mine's "11" text is added to minestext in the same call that adds the bubble to mines,
		// placed 10 px left of and 10 px above the bubble's position.
		if (bubble.btype==SBType.Mine){
			game.mines.add(bubble);
			MaText t = game.addText(game.grLevel,new MaText("11",new Color(1,1,1,1),game.font),(int) bubble.getX()-10, (int) bubble.getY()+10, 100, 50, 0.8f, 0.8f, 1, false);
			game.minestext.add(t);
		}else if  (bubble.btype==SBType.Wheel){
			bubble.setOriginCenter();
			game.timed.add(bubble);
		}else if  (bubble.btype==SBType.Explosive){
			bubble.type=0;
			game.explosives.add(bubble);
		}else if  (bubble.btype==SBType.MagneticP){
			// Plus, minus and rotator bubbles share the magnetics list, so type 0, 1 or 2 is what
			// tells them apart there.
			bubble.type=0;
			game.magnetics.add(bubble);
		}else if  (bubble.btype==SBType.MagneticM){
			bubble.type=1;
			game.magnetics.add(bubble);
		}else if  (bubble.btype==SBType.Rotator){
			bubble.type=2;
			game.magnetics.add(bubble);
		}else if (bubble.btype==SBType.Engine){
			// Engines switch between white and purple, taking 60 seconds for each change, for
			// 10000 cycles.
			bubble.addAction(Actions.repeat(10000,Actions.sequence(
					Actions.color(new Color(255,255,255,1),60),
					Actions.color(new Color(161/255f,0,214/255f,1),60)
					)));
		}
	}
	public static boolean isLaser(SBType t) {
		return t==SBType.LaserH || t==SBType.LaserW;
	}
	public static boolean isMagnetic(SBType t) {
		return t==SBType.MagneticM || t==SBType.MagneticP;
	}
	public static boolean isNotBreakable(SBType t){
		return t==SBType.Engine || t==SBType.Explosive || t==SBType.Ice || t==SBType.MagneticM || t==SBType.MagneticP || t==SBType.Rotator || t==SBType.White || t==SBType.Spawn;
	}
	public static boolean isColor(SBType t){
		return t==SBType.Red || t==SBType.Blue || t==SBType.Orange || t==SBType.Green;
	}
	public static boolean isDoubleColor(SBType t){
		return t==SBType.RedYellow || t==SBType.GreenBlue;
	}
	/**
	 * Unmatched numbers fall back to "ep" plus the number, so 3 gives "ep3" and -5 gives "ep-5".
	 */
	static String getEpisodeImage(int nr,boolean challengemode){
		String image = "ep"+nr;
		if (nr==0) image="bonus";
		else if (nr==-1) image="easy";
		else if (nr==-2) image="helmet";
		else if (nr==-3) image="arena";
		else if (nr==-4) image="random";
		else if (nr==-10 && ! challengemode) image="santa1";
		else if (nr==-10 && challengemode) image="prev";
		else if (nr==-100) image="icon144";
		else if (nr==-101) image="icon144b";
		return image;
		}
}
