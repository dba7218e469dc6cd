/*
 * Lists the removal shapes and effects a StoneRemoveOrder can carry as its type; the constants
 * hold no data, so each one's behaviour lives wherever it is matched.
 */
package ixbevik.stoneheart;

public enum StoneScoreType {
	Single,
	SingleAcorn,
	LineH,
	LineV,
	NineSquare,
	FourSquare,
	ApplyColor,
	ApplyColorToPinata,
	Cross,

	RuneShaped,
	RuneShapedDouble,
	SpikeShaped,
	
	
	Square,

	FrogAttack,
	
	RuneShapedColor,
	LineHColor,
	LineVColor,
	ColorBomb,
	
	ColorBombVertical,
	ColorBombHorizontal,
	ColorBombRune,
	CrystalBomb,
	Screen,
	RandomPinatas,
	
	Horizontal,
	Vertical,
	
	Runed,
	Pinated,
	SuperPinated,
	
	ShuffleSquare3x3,
	
	ShuffleSquare5x5,
	
	Star, 
	SinglePinatedCoin, 
	LineHFull, 
	LineVFull,

	LineHBlue, 
	LineVBlue,

	LineHPink, 
	LineVPink;
}
