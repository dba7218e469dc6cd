/*
 * Bubble image driven by a physics body: physUpdate copies the body's scaled position and, for
 * most types, its angle onto the image. tick turns Wheel bubbles by 60 degrees on every second
 * call and recolours the coloured bubbles in the six slots around them through
 * SBGame.changeBubbleToFast. Both methods do nothing while body is null, which reset forces.
 */
package ixbevik.spacebubbles;

import com.badlogic.gdx.math.Vector2;

import ixbevik.lib.MaPhysImage;

public class SBBubble extends MaPhysImage 
{
	SBType btype;
	boolean connected=false;
	String onload=null;
	
	String title=null;
	
	public float startX = Float.MAX_VALUE;
	public float startY = Float.MAX_VALUE;
	
	public void tick(SBGame parent)
	{
		if(body==null)return;
		
		if(btype == SBType.Wheel)
		{
			// The inherited type field flips between 0 and 1 on each call, so the turn and
			// recolour below run on every second call only.
			if(type == 0)
			{
				type=1;
				setRotation(getRotation()-60);
				// Keeps rotation in [0,360) so wheelpos is 0..5; from 0 the turn gives -60,
				// wrapped to 300, so wheelpos is 5, and from 120 it gives 60, so wheelpos is 1.
				if(getRotation()<0)setRotation(getRotation()+360);
				int wheelpos = (int) (getRotation()/60);
				
				// recolour the neighbouring bubbles according to the wheel's new position
				float radius=getWidth();
				// radius is the full width; candidates need a body, must not be this wheel, must
				// be a colour type and must lie within 2.5 widths.
				for(SBBubble b : parent.bubbles)
				{
					if(b.body != null)
						if(b!=this && b.isOfColor() && b.dstc(this)<2.5f*radius)
						{
							// Same-row bubbles (y within radius/2 by isThatClose) go left (-1,0)
							// or right (1,0) by x. The later tests match a slot by dstc within
							// radius/2 to a point offset (±radius/2, ±radius) or (±radius,
							// ±2·radius), and the offset signs give the direction. The first test
							// that matches wins.
							if(b.getX()<getX() && BubbleHelper.isThatClose(b.getY(), getY(), radius/2))
							{
								parent.changeBubbleToFast(b,   getWheelColor(-1,0,wheelpos)  );
							}else
							if(b.getX()>getX() && BubbleHelper.isThatClose(b.getY(), getY(), radius/2))
							{
								parent.changeBubbleToFast(b,   getWheelColor(1,0,wheelpos)  );
							}else
							if(b.dstc(getCenterX()-radius/2, getCenterY()-radius)<radius/2 
							|| b.dstc(getCenterX()-radius, getCenterY()-2*radius)<radius/2)
							{
								parent.changeBubbleToFast(b,   getWheelColor(-1,-1, wheelpos)  );
							}else
							if(b.dstc(getCenterX()+radius/2, getCenterY()-radius)<radius/2
							|| b.dstc(getCenterX()+radius, getCenterY()-2*radius)<radius/2)
							{
								parent.changeBubbleToFast(b,   getWheelColor(1,-1, wheelpos)  );
							}else
							if(b.dstc(getCenterX()-radius/2, getCenterY()+radius)<radius/2
							  || b.dstc(getCenterX()-radius, getCenterY()+2*radius)<radius/2)
							{
								parent.changeBubbleToFast(b,   getWheelColor(-1,1, wheelpos)  );
							}else
							if(b.dstc(getCenterX()+radius/2, getCenterY()+radius)<radius/2 
							|| b.dstc(getCenterX()+radius, getCenterY()+2*radius)<radius/2)
							{
								parent.changeBubbleToFast(b,   getWheelColor(1,1, wheelpos)  );
							}
						}
				}
			}else
			{
				// Second call of each pair: re-arms the wheel without turning it.
				type=0;
			}
		}
	}

	/**
	 * True only for the six recolourable types, so tick never changes special bubbles.
	 */
	public boolean isOfColor()
	{
		return (btype==SBType.Red || btype==SBType.Green || btype==SBType.Blue||
				btype==SBType.Pink || btype==SBType.Grey || btype==SBType.Orange);
	}
	
	/**
	 * Every direction yields the cycle Green, Blue, Red, Pink, Orange, Grey, shifted one place per
	 * direction in the order (-1,0), (-1,1), (1,1), (1,0), (1,-1), (-1,-1). For example, x=1, y=0
	 * starts at Pink, so from=2 gives Grey. Any other direction, or a from outside 0..5, gives
	 * White.
	 */
	public SBType getWheelColor(int x, int y, int from)
	{
		if(x==-1 && y==0)
		{
			if(from==0)return SBType.Green;
			if(from==1)return SBType.Blue;
			if(from==2)return SBType.Red;
			if(from==3)return SBType.Pink;
			if(from==4)return SBType.Orange;
			if(from==5)return SBType.Grey;
		}else
		if(x==-1 && y==1)
		{
			if(from==0)return SBType.Blue;
			if(from==1)return SBType.Red;
			if(from==2)return SBType.Pink;
			if(from==3)return SBType.Orange;
			if(from==4)return SBType.Grey;
			if(from==5)return SBType.Green;
		}else
		if(x==1 && y==1)
		{
			if(from==0)return SBType.Red;
			if(from==1)return SBType.Pink;
			if(from==2)return SBType.Orange;
			if(from==3)return SBType.Grey;
			if(from==4)return SBType.Green;
			if(from==5)return SBType.Blue;
		}else
		if(x==1 && y==0)
		{
			if(from==0)return SBType.Pink;
			if(from==1)return SBType.Orange;
			if(from==2)return SBType.Grey;
			if(from==3)return SBType.Green;
			if(from==4)return SBType.Blue;
			if(from==5)return SBType.Red;
		}else
		if(x==1 && y==-1)
		{
			if(from==0)return SBType.Orange;
			if(from==1)return SBType.Grey;
			if(from==2)return SBType.Green;
			if(from==3)return SBType.Blue;
			if(from==4)return SBType.Red;
			if(from==5)return SBType.Pink;
		}else
		if(x==-1 && y==-1)
		{
			if(from==0)return SBType.Grey;
			if(from==1)return SBType.Green;
			if(from==2)return SBType.Blue;
			if(from==3)return SBType.Red;
			if(from==4)return SBType.Pink;
			if(from==5)return SBType.Orange;
		}
		return SBType.White;
	}
	
	
	@Override
	public void reset()
	{
		super.reset();
		// Without a body, tick and physUpdate stay idle until a new one is assigned.
		this.body=null;
	}
	
	
	public String getBubbleName()
	{
		return btype.getBubbleName();
	}
	
	@Override
	public void physUpdate(float tempo) 
	{
		// Runs only for an active body on a visible image (alpha above 0). The body position is
		// the centre in physics units, so it is scaled by tempo and shifted by half the size to
		// get the image corner.
		if(	body!=null && body.isActive() && getColor().a>0)
		{
			
			// Engines follow the body in y only while SBState.currentFrame is below 120, with
			// gravity off. setTransform then writes the image position back to the body, so later
			// physics moves in y are undone each update.
			if(btype==SBType.Engine && body != null)
			{
				Vector2 v=body.getPosition();
				setX(v.x*tempo-getWidth()/2);if(SBState.currentFrame<60*2){setY(v.y*tempo-getHeight()/2);body.setGravityScale(0);}
				
				if(btype!=SBType.Rotator && btype!=SBType.UFO && btype!=SBType.UFO2 && btype!=SBType.UFO3 && btype!=SBType.UFO4 && btype!=SBType.Wheel)
					setRotation((float) Math.toDegrees(body.getAngle()));
				body.setTransform((getX()+getWidth()/2)/tempo, (getY()+getHeight()/2)/tempo, (float)Math.toRadians(getRotation()));
			}else
			{
				Vector2 v=body.getPosition();
				setX(v.x*tempo-getWidth()/2);
				setY(v.y*tempo-getHeight()/2);
				
				// Rotator, the UFO types and Wheel keep their own rotation; Wheel is turned by
				// tick.
				if(btype!=SBType.Rotator && btype!=SBType.UFO && btype!=SBType.UFO2 && btype!=SBType.UFO3 && btype!=SBType.UFO4 && btype!=SBType.Wheel)
					setRotation((float) Math.toDegrees(body.getAngle()));
			}
		}
	}
	
	 
}
