package ixbevik.spacebubbles;

/**
 * Bubble types. Each one carries the name that level files and atlas regions use for it;
 * BubbleHelper.getTypeRealColor switches on the ordinals, so the order of the constants counts.
 */
public enum SBType
{
	Red("bubble-red"),
	Blue("bubble-blue"),
	Green("bubble-green"),
	RedYellow("bubble-redyellow"),
	GreenBlue("bubble-greenblue"),
	Orange("bubble-orange"),
	Pink("bubble-pink"),
	Grey("bubble-grey"),
	Mine("mine"),
	White("bubble-white"),
	Ice("bubble-ice"),
	Explosive("bubble-explosive"),
	Question("bubble-question"),
	Rotator("bubble-rotator"),
	Down("bubble-down"),
	MagneticP("bubble-magneticp"),
	MagneticM("bubble-magneticm"),
	Rocket("bubble-rocket"),
	Rainbow("bubble-rainbow"),
	Atom("bubble-atom"),
	LaserW("bubble-laserw"),
	LaserH("bubble-laserh"),
	LaserSmallH("bubble-lasersmallh"),
	Engine("bubble-engine"),
	Spawn("bubble-spawn"),
	Arena("bubble-arena"),
	Fireball("bubble-fireball"),
	Meteor("meteor"),
	UFO("ufo"),
	UFO2("ufo2"),
	UFO3("ufo3"),
	UFO4("ufo4"),
	NeonLine("neonline"),
	WarningLine("warningline"),
	Wheel("bubble-wheel"),
	Star("bubble-star"),
	PreStar("bubble-prestar"),
	Ring("bubble-ring"),
	RingRed("bubble-ring-red"),
	RingBlue("bubble-ring-blue"),
	RingGreen("bubble-ring-green"),
	RingOrange("bubble-ring-orange"),
	RingPink("bubble-ring-pink"),
	RingGrey("bubble-ring-grey");
	
	private final String bubbleName;
	
	SBType(String bubbleName)
	{
		this.bubbleName = bubbleName;
	}
	
	public String getBubbleName()
	{
		return bubbleName;
	}
	
	/**
	 * Unknown names fall back to the red bubble, as in BubbleHelper.getTypeName.
	 */
	public static SBType getTypeFromName(String name)
	{
		for(SBType t : values())
			if(t.bubbleName.equals(name)) return t;
		return Red;
	}
	
	/**
	 * The empty ring and the six coloured rings.
	 */
	public boolean isRing()
	{
		return this==Ring || this==RingRed || this==RingBlue || this==RingGreen || this==RingOrange || this==RingPink || this==RingGrey;
	}
	
	/**
	 * True when this is the ring of the plain colour c, e.g. RingRed for Red.
	 */
	public boolean isRingTheSameColor(SBType c)
	{
		return this!=Ring && Ring.getRingColor(c)==this;
	}
	
	/**
	 * The ring of the plain colour c; for any other c this type stays as it is.
	 */
	public SBType getRingColor(SBType c)
	{
		switch(c)
		{
			case Red: return RingRed;
			case Blue: return RingBlue;
			case Green: return RingGreen;
			case Orange: return RingOrange;
			case Pink: return RingPink;
			case Grey: return RingGrey;
			default: return this;
		}
	}
	
	/**
	 * Only the colours a shot can take, and the mixed bubbles that stand for them, are available
	 * types.
	 */
	public boolean notAvailableType()
	{
		switch(this)
		{
			case Red: case Blue: case Green: case Orange: case Pink: case Grey:
			case RedYellow: case GreenBlue: case Rainbow:
				return false;
			default:
				return true;
		}
	}
}
