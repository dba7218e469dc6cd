/*
 * Holds the settings of one block kind. The four constructors differ only in whether
 * animationStart and out are passed. When they are not passed, they default to
 * NeCommonAnimations.None and NeBlockOutType.Top. Fields that no constructor takes, such as
 * delayed, keepposition, scale, shift and region2, keep their initial values until they are
 * assigned directly.
 */
package ixbevik.newton;

public class NeSetBlock {

	public NeBlockType type;
	public String empty;
	public int toRemove;
	public String animationOne;
	public String animationAll;
	public NeCommonAnimations animationStart;
	/**
	 * Stays Top unless one of the two constructors that take out is used.
	 */
	public NeBlockOutType out = NeBlockOutType.Top;
	public int delayed = 0;
	public boolean keepposition = false;
	public float scalex=1f,scaley=1f;
	public float shiftx = 0,shifty = 0;
	public String region2;
	
	public NeSetBlock(NeBlockType type, String empty, int toRemove,
			String animationOne, String animationAll) {
		this.type=type;
		this.empty=empty;
		this.toRemove=toRemove;
		this.animationOne=animationOne;
		this.animationAll=animationAll;
		
		animationStart = NeCommonAnimations.None;
	}

	public NeSetBlock(NeBlockType type, String empty, int toRemove,
			String animationOne, String animationAll, NeBlockOutType out) {
		this.type=type;
		this.empty=empty;
		this.toRemove=toRemove;
		this.animationOne=animationOne;
		this.animationAll=animationAll;
		
		animationStart = NeCommonAnimations.None;
		
		this.out=out;
	}
	
	/**
	 * This constructor and the one below are the only ones that take an explicit start animation
	 * instead of None.
	 */
	public NeSetBlock(NeBlockType type, String empty, int toRemove,
			String animationOne, String animationAll, NeCommonAnimations animationStart) {
		this.type=type;
		this.empty=empty;
		this.toRemove=toRemove;
		this.animationOne=animationOne;
		this.animationAll=animationAll;
		
		this.animationStart = animationStart;
	}

	public NeSetBlock(NeBlockType type, String empty, int toRemove,
			String animationOne, String animationAll, NeCommonAnimations animationStart, NeBlockOutType out) {
		this.type=type;
		this.empty=empty;
		this.toRemove=toRemove;
		this.animationOne=animationOne;
		this.animationAll=animationAll;
		
		this.animationStart = animationStart;
		
		this.out=out;
	}


}
