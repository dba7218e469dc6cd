/*
 * Turns the elements reported by the inherited SVG parser into scene2d actors on the given group:
 * images become plain, nine-patch or repeated-tile actors, text becomes labels, and rectangles
 * become either labels or named border zones in game.specialZones. Event attributes (onload,
 * onfocusin, onfocusout, onclick) are copied onto each actor, and the onload string is then run
 * with the wait offset given to the constructor. Some event attributes also carry layout flags:
 * onmousemove picks the image mode and a text's onclick holds comma-separated style flags. Titles
 * or texts that start with an underscore register the actor in game.specialElements. Paths produce
 * nothing.
 */
package ixbevik.svg;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

import ixbevik.lib.MaInDrawable;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaScreen;
import ixbevik.lib.MaTextJustify;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiBorder;
import ixbevik.libese.Mel;

public class MaSVGInterfaceLoader2 extends MaSVGClean
{
	protected MaScreen game;
	protected Group group;
	/**
	 * Offset passed with every onload action this loader runs.
	 */
	int wait;
	/**
	 * Set by every newText call and never cleared, so the "center" flag in putText also remeasures
	 * texts coming from rectangles once any newText has run.
	 */
	String originaltext;
	
	/**
	 * When true, newImage leaves the actor's alpha as created instead of applying the opacity
	 * attribute.
	 */
	public boolean ignoreOpacity=false;
	/**
	 * Reference height for text scaling: a text box of height 35 gets font scale 35/70 = 0.5.
	 */
	public float fontHeight=70;
	public MaSVGInterfaceLoader2(MaScreen game, Group group, int wait)
	{
		this.game=game;
		this.group=group;
		this.wait=wait;
	}
	
	public void execute(Actor actor, String source, int offset)
	{
        game.executeAction(actor, source, offset);
	}
	
	/**
	 * Builds the title from the title attribute plus num when num is 0 or more, e.g. "btn" and 2
	 * give "btn2". Only an empty result falls back to the parent group's name, so an empty title
	 * with num 2 becomes "2".
	 */
	public void getElementData(MaInImage image, int num, HashMap<String, String> atts)
	{
		String nam=getAttribute(atts,"title","");
		if(num>=0)
		{
			nam+=""+num;
		}
		if(nam.equals(""))
		{
			nam=getNameByGroup(getAttribute(atts,"parenttitle",""));
		}
		// A later element with the same underscore name replaces the earlier one in
		// specialElements.
		if(nam.startsWith("_"))
		{
			image.title=nam;
			game.specialElements.put(nam, image);
		} 
		else image.title=nam;
		image.load=getAttribute(atts,"onload","");
		image.focusin=getAttribute(atts,"onfocusin","");
		image.focusout=getAttribute(atts,"onfocusout","");
		image.click=getAttribute(atts,"onclick","");
		// Only actors with a click action receive touch input.
		if(!image.click.equals(""))
		{
			image.setTouchable(Touchable.enabled);
		}
		// "initial" marks the actor selected and queues a select now and again with delays 10, 15,
		// 20 and 25.
		if(getAttribute(atts,"onmouseover","").equals("initial"))
		{
			image.selected=true;
			MaScreen.addToDo("select", image);
			MaScreen.addToDo("delay:10:select", image);
			MaScreen.addToDo("delay:15:select", image);
			MaScreen.addToDo("delay:20:select", image);
			MaScreen.addToDo("delay:25:select", image);
		}
		
		// These click names mark the actor as a continuous button; any other click value clears
		// the flag.
		if(image.click.equals("jump")||image.click.equals("use")||image.click.equals("switch")||image.click.equals("click")||image.click.equals("left")||image.click.equals("right")||image.click.equals("up")||image.click.equals("down")||image.click.equals("a")||image.click.equals("b"))
		{
			image.continuousButton=true;
		}
		else image.continuousButton=false;
		
		// Runs last so the onload action already sees the title, handlers and flags set above.
		execute(image,image.load,wait);
	}
	@Override
	public void newImage(float x, float y, float w, float h, float r, HashMap<String, String> atts)
	{
		String iSource=getAttribute(atts,"name","");
		String orientation=getAttribute(atts,"onmousemove","");
		boolean special=false;
		// Nine-patch images get a drawable whose fixed borders are a share of the atlas region's
		// size.
		if(orientation.startsWith("9patch"))
		{
			MaInImage image=(MaInImage) game.addElement(group, new MaInDrawable(), iSource,(int) x,(int) y, false);
			
			image.setRotation(r);
			image.setWidth(w);
			image.setHeight(h);
			image.setOriginX(image.getWidth()/2);
			image.setOriginY(image.getHeight()/2);
			
			TextureAtlas.AtlasRegion textureRegion=game.getRegion(iSource);
			// Default border is 20% of the region width plus one, used on both axes: width 50
			// gives 11.
			int ox=(int) (textureRegion.getRegionWidth()*0.2f+1);
			int oy=ox;
			if(orientation.equals("9patch33"))
			{
				ox=(int) (textureRegion.getRegionWidth()*0.33f+1);
				oy=(int) (textureRegion.getRegionHeight()*0.33f+1);
			}
			else if(orientation.equals("9patch1"))
			{
				ox=(int) (textureRegion.getRegionWidth()*0.1f+1);
				oy=(int) (textureRegion.getRegionHeight()*0.1f+1);
			}
			else if(orientation.startsWith("9patch,"))// special borders for one element, in percent: 9patch,x,y
			{
				String[] properties=orientation.split("\\,");
				ox=(int) (textureRegion.getRegionWidth()*(Mel.getInt(properties[1])/100f)+1);
				oy=(int) (textureRegion.getRegionHeight()*(Mel.getInt(properties[2])/100f)+1);
			}
			
			// ox is used for the left and right borders, oy for top and bottom.
			NinePatch ninePatch = new NinePatch(textureRegion,ox,ox,oy,oy);
			((MaInDrawable)(image)).drawable=new NinePatchDrawable(ninePatch);
			
			// -1 adds no number to the title; the early return skips the opacity and savename
			// handling below.
			getElementData(image,-1,atts);
			return;
		}
		
		MaInImage repeatedImage=null;
		int repeatX=1;
		int repeatY=1;
		
		// "repeater,x,auto" tiles the image along x: w 300 over a region width 100 gives 3 + 2 = 5
		// tiles, w becomes 300/4 = 75, and the tiles start at x, x+75 … x+300. Without "auto" both
		// counts stay 1 and one tile is made.
		if(orientation.startsWith("repeater"))
		{
			String[] p=(orientation.split(","));
			
			if(p[1].equals("x"))
			{
				if(p.length>2&&p[2].equals("auto"))
				{
					repeatX=(int)((w/(game.getRegion(iSource).getRegionWidth()))+0.5f)+2;
					w/=(repeatX-1);
				}
			}
			else if(p[1].equals("y"))
			{
				if(p.length>2&&p[2].equals("auto"))
				{
					repeatY=(int)((h/(game.getRegion(iSource).getRegionHeight()))+0.5f)+2;
					h/=(repeatY-1);
				}
			}
			
			int counter=0;
			for(int repX=0;repX<repeatX;repX++)
				for(int repY=0;repY<repeatY;repY++)
				{
				
					repeatedImage=(MaInImage) game.addElement(group, new MaInImage(), iSource,(int) x+repX*w,(int) y+repY*h, false);
					repeatedImage.setRotation(r);
					repeatedImage.setWidth(w);
					repeatedImage.setHeight(h);
					repeatedImage.setOriginX(repeatedImage.getWidth()/2);
					repeatedImage.setOriginY(repeatedImage.getHeight()/2);
					
					// Each tile gets its index as value and as its title suffix.
					repeatedImage.value=counter;
					counter++;
					getElementData(repeatedImage,repeatedImage.value,atts);
				}
			
			// The last tile made is reused below as image: it is hidden, gets the opacity, and
			// runs through getElementData again with -1, so its title loses the number and its
			// onload runs once more.
			special=true;
		}
		
		
		// repeatedImage stays null unless the repeater branch ran.
		MaInImage image=repeatedImage;
		
		if(image==null)
		{
			image=(MaInImage) game.addElement(group, new MaInImage(), iSource, (int) x,(int) y, false);
			
			image.setRotation(r);
			image.setWidth(w);
			image.setHeight(h);
			image.setOriginX(image.getWidth()/2);
			image.setOriginY(image.getHeight()/2);

		}
		if(orientation.startsWith("savename"))
		{
			// With "savename" the actor's name is the image source string.
			image.setName(iSource);//Setting name, not trying to retrieve from xml
		}
		if(special)
		{
			image.setVisible(false);
		}
		if(!ignoreOpacity)
		{
			// A missing opacity counts as fully opaque.
			String alphaNumber=getAttribute(atts,"opacity","1");
			image.getColor().a=getFloat(alphaNumber);
		}
		getElementData(image,-1,atts);
	}
	@Override
	public void newText(float x, float y, float w, float h, float r, Color color, HashMap<String, String> atts)
	{
		String content=getAttribute(atts,"text","");
		if(content.equals(""))
		{
			return;
		}
		// This keeps the text as it was before game.app.gl.
		originaltext=content;
		
		// The displayed text is the result of game.app.gl.
		content=game.app.gl(content);

		// Width comes from the measured text, scaled by box height: bounds 140 at h 35 give 140 ×
		// 35/70 = 70.
		w=Msi.getFontBoundsWidth(game.font,content)*(h/fontHeight);
		
		putText(content ,x,y,w,h,r,color,atts);
	}
	
	public void putText(String content, float x, float y, float w, float h, float r, Color color, HashMap<String, String> atts)
	{
		MaInText text = (MaInText) game.addText(group, new MaInText(content,game.font),(int) x,(int) y,(int) w,(int) h, 1, 1,Align.left, false);
		
		text.setRotation(r);
		text.label.setColor(color);
		
		// "[]name" registers the label under the first free key name0 … name99; if all 100 are
		// taken it is not registered.
		if(content.startsWith("[]"))
		{
			String baseName=content.substring(2);
			for(int i=0;i<100;i++)
				if(!game.specialElements.containsKey(baseName+i))
				{
					game.specialElements.put(baseName+i, text);
					break;
				}
		}
		if(content.startsWith("_"))
		{		
			game.specialElements.put(content, text);
		}
		String nam=getAttribute(atts,"title","");
		if(nam.startsWith("_"))
		{
			game.specialElements.put(nam, text);
		}
		text.title=nam;
		
		// Flags apply in order, so a later color, alignment or scale flag overrides an earlier
		// one; an empty onclick gives one empty flag that matches nothing.
		String[] status=getAttribute(atts,"onclick","").split(",");
		boolean scaleSet=false;
		
		// A zero height only changes the width math and final scale below; the actor was already
		// created with height 0.
		if(h==0)h=fontHeight;
		
		for(int i=0;i<status.length;i++)
		{
			String a=status[i];
			if(a.equals("black"))
			{
				text.label.setColor(0f,0f,0f,1f);
			}
			 else if(a.equals("addadheight"))
			 {
				 // Moves the label down by the height returned for the "ads:height" request.
				 game.app.order("ads:height");
				 float height=game.app.getIAnswer();
				 text.setY(text.getY()+height);
			 }
			else if(a.equals("yellow"))
			{
				text.label.setColor(0.95686275f,0.7882353f,0.42745098f,1f);
			}else if(a.startsWith("color"))
			{
				// Expects "color.R.G.B" with 0–255 parts, e.g. "color.255.0.0" gives red.
				String[] p=(a.split("\\."));
				text.label.setColor(Mel.getInt(p[1])/255f,Mel.getInt(p[2])/255f,Mel.getInt(p[3])/255f,1f);
				
			} 
			else if(a.equals("vcenter"))
			{
				text.label.setAlignment(Align.center,text.label.getLineAlign());
			}
			else if(a.equals("center"))
			{
				// The displayed text is measured, as newText measures it for the width.
				if(originaltext!=null)
				{
					// Only reached once any newText has set originaltext; the new w also feeds
					// later flags such as justify.
					w=Msi.getFontBoundsWidth(game.font,content)*(h/fontHeight);
					text.label.setWidth(w);
				}
				
				text.label.setAlignment(Align.center);
			}
			else if(a.equals("centered"))
			{
				// Moves x to the box's midpoint and zeroes the width so the centered text sits on
				// that point.
				text.label.setX(text.label.getX()+text.label.getWidth()/2);
				text.label.setWidth(0);
				text.label.setAlignment(Align.center);
			}
			else if(a.equals("justify"))
			{
				text.label.justify=new MaTextJustify(game.font);
				text.label.justify.updateText(text.label);
				text.label.setAlignment(Align.top, Align.left);
				// The label is laid out at half the current width.
				text.label.setBounds(0, 0, w/2, h);
				text.setScaleX(1);
				text.setScaleY(1);
			}
			else if(a.equals("scale"))
			{
				// Half font scale with doubled width.
				text.label.setFontScale(0.5f,0.5f);
				w=w*2;
				text.label.setWidth(w);
				scaleSet=true;
			}
			else if(a.equals("right"))text.label.setAlignment(Align.right);
			else if(a.equals("1"))
			{
				// keeps the label's current font scale
				scaleSet=true;
			}
			else if(a.equals("smallish")||a.equals("0.6"))
			{
				// Dividing w by the scale keeps the scaled text in the same box: w 60 at 0.6
				// becomes 100.
				text.label.setFontScale(0.6f,0.6f);
				w=w/0.6f;
				text.label.setWidth(w);
				scaleSet=true;
			}
			else if(a.equals("small")||a.equals("0.5"))
			{
				text.label.setFontScale(0.5f,0.5f);
				w=w/0.5f;
				text.label.setWidth(w);
				scaleSet=true;
			}
			else if(a.equals("verysmall")||a.equals("0.4"))
			{
				text.label.setFontScale(0.4f,0.4f);
				w=w/0.4f;
				text.label.setWidth(w);
				scaleSet=true;
			}
			else if(a.equals("tiny")||a.equals("0.2"))
			{
				text.label.setFontScale(0.2f,0.2f);
				w=w/0.2f;
				text.label.setWidth(w);
				scaleSet=true;
			}
			else if(a.equals("wrap"))
				text.label.setWrap(true);
			
			else if(a.equals("0.7"))
			{
				text.label.setFontScale(0.7f,0.7f);
				w=w/0.7f;
				text.label.setWidth(w);
				scaleSet=true;
			}
		}
		// Without a scale flag the font scales to the box: h 35 gives 0.5.
		if(!scaleSet)
			text.label.setFontScale(h/fontHeight,h/fontHeight);

		
		// onclick was read as style flags above, so no click action is stored for text.
		text.load=getAttribute(atts,"onload","");
		text.focusin=getAttribute(atts,"onfocusin","");
		text.focusout=getAttribute(atts,"onfocusout","");



		execute(text,text.load,wait);
		
	}
	
	@Override
	public void newRect(float x, float y, float w, float h, float r,HashMap<String, String> atts)
	{
		String name=getAttribute(atts,"name","");

		// A rectangle named "text" becomes a white label with desc as content, taking onmouseover
		// as its title when present; it skips gl translation and measuring and keeps the
		// rectangle's width.
		if(name.equals("text"))
		{
			String str=getAttribute(atts,"desc","");
			atts.put("title", getAttribute(atts,"onmouseover",getAttribute(atts,"title","")));
			putText(str.trim() ,x,y,w,h,r,new Color(1.0f,1.0f,1.0f,1.0f),atts);
		}
		else 
		{
			getAttribute(atts,"color","");
			// Any other name becomes a border zone under that name, replacing an existing zone
			// with the same name.
			MsiBorder border= new MsiBorder(x,y, w,h);
			border.r=r;
			game.specialZones.put(name, border);
			getBorderData(border,0,atts);
			
			
		}
	}
	
	
	public void getBorderData(MsiBorder border, int num, HashMap<String, String> atts)
	{		
		border.variables.put("load",getAttribute(atts,"onload",""));
		border.variables.put("focusin",getAttribute(atts,"onfocusin",""));
		border.variables.put("focusout",getAttribute(atts,"onfocusout",""));
		border.variables.put("click",getAttribute(atts,"onclick",""));
		// The onload action runs only when present, through game.execute rather than
		// executeAction.
		if(!border.variables.getString("load","").equals(""))
		{
			game.execute(border, border.variables.getString("load",""), wait);
		}
	}
	
	/**
	 * Paths make no actors.
	 */
	@Override
	public void newPath(Array<Vector2> v,HashMap<String, String> atts)
	{
		
	}
}
