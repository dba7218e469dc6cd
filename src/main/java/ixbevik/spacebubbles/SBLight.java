/*
 * Keeps a box2dLight point light on an actor. update, called repeatedly, moves the light to the
 * actor's centre in physics units and eases its distance toward a target that snaps back to the
 * standard one. It can also cycle the colour, and fades then disables the light on a removal
 * countdown.
 */
package ixbevik.spacebubbles;

import box2dLight.PointLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.graphics.Color;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;

public class SBLight 
{
	public PointLight p;
	public MaImage actor;
	/**
	 * -1 means no removal. A positive value counts down once per update, fading alpha over the
	 * last 100 calls, and 0 turns the light off and nulls p.
	 */
	int toRemove=-1;
	
	float standardDist;
	/**
	 * Target distance; once reached, update resets it to standardDist, so raising it gives a
	 * pulse.
	 */
	float toDist;
	
	/**
	 * 0 leaves the colour alone; 1 to 6 are the colour-cycle phases.
	 */
	int type=0;
	float cr=0;
	float cb=0;
	float cg=0;
	
	public SBLight(RayHandler ray, MaImage actor, Color c, int rays, float dist, boolean notHUD)
	{
		p = new PointLight(ray, rays, c, dist, 0, 0);
		p.setStaticLight(false);
		p.setXray(true);
		
		this.actor = actor;
		
		toRemove=-1;
		
		standardDist=dist;
		toDist = dist;
		update();
	}
	
	public void update()
	{
		if(this.p==null)return;
		
		// cycle the light colour through red, green and blue
		if(type>0)
		{
		if(type==1)
		{
			cr+=0.015f;
			if(cr>1){
				cr=1;
				type++;}
		}
		if(type==2)
		{
			cg+=0.015f;
			if(cg>1){
				cg=1;
				type++;}
		}
		if(type==3)
		{
			cb+=0.015f;
			if(cb>1){
				cb=1;
				type++;}
		}
		if(type==4)
		{
			cr-=0.015f;
			if(cr<0){
				cr=0;
				type++;}
		}
		if(type==5)
		{
			cg-=0.015f;
			if(cg<0){
				cg=0;
				type++;}
		}
		if(type==6)
		{
			cb-=0.015f;
			if(cb<0){
				cb=0;
				type=1;}
		}
		
		p.setColor(cr,cg,cb,p.getColor().a);
		}
		
		// Closes 1/20 of the gap per call until both values round alike. For example, 100 heading
		// to 200 goes 105, 109.75 and so on, and past 199.5 toDist returns to standardDist.
		if((int)(p.getDistance()+0.5f)!=(int)( toDist + 0.5f ))
		{
			p.setDistance(p.getDistance()+(toDist-p.getDistance())/20f );
		}else{
			toDist = standardDist;
		}
		
		
		if(toRemove>0)
		{
			toRemove--;
			if(toRemove<100)
				p.setColor(p.getColor().r, p.getColor().g, p.getColor().b, toRemove/100f);
		}else
		if(toRemove==0)
		{
			p.setActive(false);
			p = null;
		}else
		if(toRemove>0){
			return;
		}else
		if(actor!=null && p!=null && actor.getParent() != null && actor.getParent().getParent() != null)
		{
			p.setPosition( (actor.getX()+actor.getWidth()/2)/MaPhys.multiplier , (actor.getY() + actor.getParent().getY() + actor.getParent().getParent().getY() + actor.getHeight()/2)/MaPhys.multiplier );
		}else
		if(actor!=null && p!=null&& actor.getParent() != null)
		{
			p.setPosition( (actor.getX()+actor.getWidth()/2)/MaPhys.multiplier , (actor.getY() + actor.getParent().getY() + actor.getHeight()/2)/MaPhys.multiplier );
		}else
		if(actor!=null && p!=null)
		{
			p.setPosition( (actor.getX()+actor.getWidth()/2)/MaPhys.multiplier , (actor.getY() + actor.getHeight()/2)/MaPhys.multiplier );
		}
		
	}
	
	
}
