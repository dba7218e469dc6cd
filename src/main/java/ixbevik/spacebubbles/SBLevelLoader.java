/*
 * Turns the shapes of a parsed level drawing into game objects: the superclass calls newImage,
 * newPath, newText and newRect as it meets elements, and each callback adds actors, paths or
 * settings to the shared SBGame. The four basic bubble colours are swapped by a random permutation
 * built in the constructor, and a "reshuffle:0" text either stops that swap for later images or
 * undoes it for bubbles already made. Paths and "_" titled elements must be stored before a
 * bubble's onload script names them, or the animation is skipped. Text directives fill game.state
 * and, when help is on, create hint labels.
 */
package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

import ixbevik.lib.ActionMoveFromTo;
import ixbevik.lib.ActionMoveWithBodyCircular;
import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaText;
import ixbevik.libese.App;
import ixbevik.svg.MaSVGClean;

public class SBLevelLoader extends MaSVGClean {
	SBGame game;	
        /**
         * Next colour handed to a spider whose onload gives no colour; it goes up by one for each
         * such spider.
         */
        int spiderColor = 0;

	/**
	 * The four basic colour names, in the fixed order 0 blue, 1 red, 2 orange, 3 green; the
	 * indices match the colour codes used by "start:".
	 */
	String[] reshuffleTable;
	/**
	 * The same four names after the constructor's swaps; slot i holds the name that
	 * reshuffleTable[i] is replaced with.
	 */
	String[] afterReshuffling;
	
	/**
	 * Screen height passed in by the caller; newPath uses it to move path points by the gap
	 * between drawing height and screen height.
	 */
	float screenheight;
        
        /**
         * Final bubble name for each entry added to game.bubbles, kept in step by index so
         * antyReshuffleNames can find each bubble's name again.
         */
        Array<String> names=new Array<String>();
        
        /**
         * Above 0, images loaded outside loading state have their colours swapped; set from a
         * "reshuffle:" text.
         */
        int reshuffle = 1;
	
	
	/**
	 * Maps a basic colour to its swapped partner, e.g. with afterReshuffling = {green, blue, red,
	 * orange}, "bubble-red" (slot 1) becomes "bubble-blue"; any other name, and every name in
	 * episodes 4, -5 and 8, is returned as is.
	 */
	public String nameReshuffle(String name){
		
		if(game.state.episode==4 || game.state.episode==-5 || game.state.episode==8) return name;

		for(int i=0;i<4;i++)
			if(reshuffleTable[i].equals(name))
				return afterReshuffling[i];
		return name;
	}
	
	
	/**
	 * Reverses nameReshuffle for bubbles already built: each stored name is found in
	 * afterReshuffling and the name at the same slot of reshuffleTable is restored, then region
	 * and type are set again from it; this relies on names and game.bubbles having the same order
	 * and length.
	 */
	public void antyReshuffleNames(){
		if(game.state.episode==4 || game.state.episode==-5 || game.state.episode==8) return;
		
		for(int i=0;i<game.bubbles.size;i++){
			SBBubble bb = game.bubbles.get(i);
			String name = names.get(i);
			for(int j=0;j<4;j++){
				if(afterReshuffling[j].equals(name)){
					name = reshuffleTable[j];
					break;
				}
			}				
			bb.region = game.getRegion(name);
			bb.btype = SBType.getTypeFromName(name);
		}
	}
	
	public SBLevelLoader(SBGame game,float screenheight){
		super();
		this.screenheight=screenheight;
		
		// The game is cleared before this loader adds anything to it.
		game.clear();
		this.game = game;
		
		spiderColor=0;
		
		reshuffleTable = new String[4];
		afterReshuffling = new String[4];
		
		reshuffleTable[0]="bubble-blue";
		reshuffleTable[1]="bubble-red";
		reshuffleTable[2]="bubble-orange";
		reshuffleTable[3]="bubble-green";
		afterReshuffling[0]="bubble-blue";
		afterReshuffling[1]="bubble-red";
		afterReshuffling[2]="bubble-orange";
		afterReshuffling[3]="bubble-green";
		
		// Each slot swaps with a random slot, so afterReshuffling always holds the same four
		// names, only in a new order.
		for(int i=0;i<4;i++){
			int k = (int)(Math.random()*4);
			
			String t = afterReshuffling[i];
			afterReshuffling[i] = afterReshuffling[k];			
			afterReshuffling[k] = t;
		}
		
	}
	
	/**
	 * Reads the bubble's onload script and attaches a looping motion: "follow,<path>,<speed>" or
	 * "followall,<path>,<speed>" walk a stored path, "round,<title>,<speed>,<radius>" orbits a
	 * stored element.
	 */
	public void loadAnimationData(HashMap<String, String> attributes,SBBubble b){
		if(b==null) return;
		
		// Store the onload script
		b.onload = getAttribute(attributes, "onload", "");
		
		// Load the animation
		if(b.onload.startsWith("follow")){
			String params[]= b.onload.split(",");
			// Needs a path title and a speed field, and the path must already be stored by
			// newPath; otherwise no action is added.
			if(params.length>2 && game.paths.containsKey(params[1])){
				
				Array<Vector2> path = game.paths.get(params[1]);
				float speed = getFloat(params[2]);
				
				// A speed of zero or less leaves the bubble still.
				if(speed>0){
					
					b.startX = b.getX();
					b.startY = b.getY();

					// "followall" copies only the path's step offsets, so the loop begins at the
					// bubble's own position rather than at the path's points.
					if(b.onload.startsWith("followall")){
						SequenceAction seq = Actions.sequence();

						Vector2 current = new Vector2(b.getX(),b.getY());
						for(int i=1;i<path.size;i++){
							Vector2 next = new Vector2(
									current.x + path.get(i).x - path.get(i-1).x,
									current.y + path.get(i).y - path.get(i-1).y);
							// Each leg takes length over four times the speed: a 40 unit step at
							// speed 5 takes 40 / 20 = 2.
							float time = next.dst(current)/(speed*4f);
							seq.addAction(MaActions.moveFromToWithBody(current.x,current.y,next.x,next.y,time));
							current.set(next);
						}
						
						// This last leg closes the loop back to the bubble's start so the forever
						// action repeats without a jump.
						Vector2 last = new Vector2(b.getX(),b.getY());
						float time = last.dst(current)/(speed*4f);
						seq.addAction(MaActions.moveFromToWithBody(current.x,current.y,b.getX(),b.getY(),time));
						
						b.addAction(Actions.forever(seq));
					}
					else {
						// Plain "follow" uses the path's absolute points: one move to point 0,
						// then a loop over all points that returns to point 0.
						SequenceAction seq = Actions.sequence();
						
						Vector2 current = new Vector2(b.getX(),b.getY());

						float time = path.get(0).dst(current)/(speed*4f);

						ActionMoveFromTo move1 = MaActions.moveFromToWithBody(current.x,current.y,path.get(0).x,path.get(0).y,time);
						current.set(path.get(0));
						for(int i=1;i<path.size;i++){
							time = path.get(i).dst(current)/(speed*4f);
							seq.addAction(MaActions.moveFromToWithBody(current.x,current.y,path.get(i).x,path.get(i).y,time));
							current.set(path.get(i));
						}
						
						time = path.get(0).dst(current)/(speed*4f);
						seq.addAction(MaActions.moveFromToWithBody(current.x,current.y,path.get(0).x,path.get(0).y,time));
						
						
						// move1 sits outside the forever block, so the approach from the bubble to
						// point 0 runs only once.
						b.addAction(Actions.sequence(move1,Actions.forever(seq)));
					}
					
				}
			}
		}
		else if(b.onload.startsWith("round")){
			// The script must have at least four comma fields, since fields 2 and 3 are read
			// before any length check.
			String params[]= b.onload.split(",");
			float speed = getFloat(params[2]);
			float r = getFloat(params[3]);
			// The centre must already be in specialElements (images whose title begins with "_"),
			// or no orbit is added.
			if(game.specialElements.containsKey(params[1]) == false) return;
			MaImage bb = (MaImage) game.specialElements.get(params[1]);
			if(bb==null) return;
			
			
			ActionMoveWithBodyCircular rot = ActionMoveWithBodyCircular.actionCircle(
					bb.getX(), bb.getY(), bb.dstc(b), r, false, speed *1000f);
			
			// Vector2.angle gives degrees, so it is turned into radians; the vector runs from the
			// bubble to the centre.
			rot.setStartAngle((float) Math.toRadians( new Vector2(bb.getX(),bb.getY()).sub(new Vector2(b.getX(),b.getY())).angle() ));
			
			b.addAction(Actions.forever(rot));
		}
	}
	
	
	/**
	 * Builds a star on the level group, adds it to game.stars, spins it once around its centre
	 * every 360 time units, and outside challenge mode also makes it pulse in scale.
	 */
	public static SBStar newStar(SBGame game,String name, float x, float y, float width, float height, float rotation){
		
		SBStar star = (SBStar) game.addElement(game.grLevel, new SBStar(),name,(int)x,(int)y,false);
		star.setRotation(rotation);
		star.setWidth(width);
		star.setHeight(height);
		

		game.stars.add(star);
		
		star.shiftX = 15;
		star.shiftY = 15;

		star.setOrigin(width/2, height/2);
		star.addAction(Actions.forever(Actions.sequence(
				Actions.rotateBy(360f, 360f)
		)));
		
		star.setName(name);
		
		if(game.challengemode == false)
			star.addAction(Actions.forever(Actions.sequence( Actions.scaleTo(0.6f, 0.6f, 30f), Actions.scaleTo(0.4f, 0.4f, 30f) )));
		return star;
	}
	
	/**
	 * Picks the kind of object from the image's name attribute; names that match no branch are
	 * ignored.
	 */
	@Override
	public void newImage(float x, float y, float width, float height, float rotation, HashMap<String, String> attributes){
		
		String n = getAttribute(attributes, "name", "");
		String titl = getAttribute(attributes, "title", "");

		// Retro and pixel skins are renamed to the bubble prefix so one type table serves them
		// all, with "*-mine" becoming plain "mine".
		if(n.equals("mine") || n.startsWith("bubble-") || n.startsWith("retro-") || n.startsWith("neonline") || n.startsWith("warningline") || n.startsWith("pixel-") ){
			if(n.startsWith("retro-")){
				n=n.replace("retro-", "bubble-");
				if(n.equals("bubble-mine")) n="mine";
			}
			
			if(n.startsWith("pixel-")){
				n=n.replace("pixel-", "bubble-");
				if(n.equals("bubble-mine")) n="mine";
				Gdx.app.log("test",n);
			}

			// In episode 8 outside loading, the size is cut to 95% before the SBGame.multi scaling
			// below.
			if (game.state.episode == 8 && game.state.loading == false) {
				width*=0.95f;
				height*=0.95f;
			}

			SBBubble b;
			if(rotation!=0) rotation = 0;
			
			// Scaling, the x shift and the colour swap apply only when not in loading state.
			if(game.state.loading == false){
				width *= SBGame.multi;
				height *= SBGame.multi;
				y+=0;
				x+=10;
				
				if(reshuffle > 0) n = nameReshuffle(n);
			}
			
				
				// Challenge mode replaces both magnetic bubbles with a rotator.
				if(game.challengemode && (n.equals("bubble-magneticm"))){
					n="bubble-rotator";
				}
				if(game.challengemode && (n.equals("bubble-magneticp"))){
					n="bubble-rotator";
				}
				boolean changling = false;
				// A changling starts as a red bubble, is centred for turning and is tracked in
				// game.changlings.
				if(n.equals("bubble-changling")){
					n="bubble-red";
					changling =true;
				}
				
				b = ( SBBubble) game.addElement(game.grLevel,new SBBubble(),n,(int)x,(int)y,false);
				b.setRotation(rotation);
				b.setWidth(width);
				b.setHeight(height);
				
				if(changling){
					b.setOriginX(width/2.0f);
					b.setOriginY(height/2.0f);
					game.changlings.add(b);
				}

				b.btype = SBType.getTypeFromName(n);
				
				// Arena bubbles breathe between 90% and 110% size forever.
				if(b.btype ==SBType.Arena){
					b.addAction(Actions.forever(Actions.sequence( Actions.scaleTo(1.10f, 1.10f, 30f),Actions.scaleTo(1.0f, 1.0f, 30f), Actions.scaleTo(0.90f, 0.90f, 30f) ,Actions.scaleTo(1.0f, 1.0f, 30f))));
				}

				// A name that only starts with "neonline" or "warningline" is built as a bubble
				// but not stored as the game's line.
				if(n.equals("neonline")){ 
					game.neonline = b;
				}
				else if(n.equals("warningline")) {
					game.warningline = b;
					game.warningline.getColor().a=0.01f;
				}
				game.addToAvailableTypes(b);

				// Added to game.bubbles and names together so their indices stay matched.
				game.bubbles.add(b);
				names.add(n);
				
				SBHelper.addBubbleTypeData(game, b);

				loadAnimationData(attributes,b);
				
				// Titles starting with "_" register the bubble so a later "round" script can orbit
				// it.
				if(titl.startsWith("_")){
					game.specialElements.put(titl, b);
					b.title = titl;
				}
		}
		
		// Background
		else if(n.equals("blueback")){
			SBBubble back = (SBBubble) game.addElement(game.grLevel,new SBBubble(),n,(int)x,(int)y,false);
			back.setName(n);
			back.setRotation(rotation);
			back.setWidth(width);
			back.setHeight(height);
			back.getColor().a = 0;
			
			back.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.4f, 120f)
					,Actions.alpha(0.3f, 120f))));

			game.fields.add(back);
			
			game.additional.add(back);
		}
		else if(n.equals("touch")){
			SBBubble touch;
			
			Preferences pre = Gdx.app.getPreferences(App.prefix+"pref");
			if(pre.getBoolean("helpOn",true)){
				
				touch = (SBBubble) game.addElement(game.grGame,new SBBubble(),n,(int)x,(int)y,false);
				game.hand = touch;
				touch.setRotation(rotation);
				touch.setWidth(width);
				touch.setHeight(height);
			}

		}
		else if(n.startsWith("star")){
			if(game.challengemode == false && game.state.episode != -3) return;
			newStar(game, n, x,y,width,height,rotation);
		}
		else if(n.startsWith("attachement-laser")){
			SBAttached att = (SBAttached) game.addElement(game.grLevel, new SBAttached(),n,(int)x,(int)y,false);
			att.setRotation(rotation);
			att.setWidth(width);
			att.setHeight(height);
							
			att.shiftX = 10f;
			att.shiftY = 20f;
			
			game.attachable.add(att);
			att.type = 2;
			att.setName(n);
		}
		else if(n.startsWith("spider")){
			if(game.challengemode == false) return;
			SBSpider spider = (SBSpider) game.addElement(game.grLevel, new SBSpider(),n,(int)x,(int)y,false);
			spider.setRotation(rotation);
			spider.setWidth(width);
			spider.setHeight(height);
			
			game.spiders.add(spider);
			
			spider.shiftX = 0;
			spider.shiftY = 20.0f;
			
			spider.setOrigin(width/2f, height/2f);
			
			spider.setName(n);
			
			// An onload number fixes the spider's colour; the default "-1" takes the next value of
			// spiderColor instead.
			String onload = getAttribute(attributes,"onload","-1");
			int color = getInt(onload);
			
			spider.version = 0;
			
			if(n.equals("spiderblue")){
				spider.version = 2;
			}
			if(n.equals("spiderred")){
				spider.version = 1;
			}
			if(n.equals("spidersteel")){
				spider.version = 4;
                                spider.shiftY = 0.0f;
			}
			if(n.equals("spiderbomb")){
				spider.version = 5;
                                spider.shiftY = 0.0f;
				spider.attachedType = 0;
			}
			if(n.equals("spidercolor")){
				spider.version = 6;
                                spider.shiftY = 0.0f;
			}
			

			if(spider.version == 1) spider.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(15.0f, 100f), Actions.rotateBy(-15.0f, 100f) )));
			else if(spider.version == 2) spider.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(10.0f, 100f), Actions.rotateBy(-10.0f, 100f) )));
			else if(spider.version == 5) spider.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(10.0f, 100f), Actions.rotateBy(-10.f, 100f) )));
			else if(spider.version == 4) {
				spider.addAction(Actions.forever(Actions.sequence( Actions.color(new Color(1.0f,0.7f,0.7f,1.0f),100f),Actions.color(new Color(1.0f,1.0f,1.0f,1.0f),100f)) ));
			}
			
			if(color == -1){
				spider.color = spiderColor++;
                        }
			else spider.color = color;

		}
		else if( (n.startsWith("cosmonaut") || n.startsWith("santa"))){ 
			if(game.challengemode == false) return;
			SBCosmonaut cosmo = (SBCosmonaut) game.addElement(game.grLevel, new SBCosmonaut(),n,(int)x,(int)y,false);
			cosmo.setRotation(rotation);
			cosmo.setWidth(width);
			cosmo.setHeight(height);
			
			game.cosmonauts.add(cosmo);
			
			cosmo.shiftX = 0;
			cosmo.shiftY = 0f;
			
			cosmo.setOrigin(width/2f, height/2f);
			
			cosmo.addAction(Actions.forever( Actions.rotateBy(360f, 360f) ));
			
			cosmo.setName(n);

		}
		else if(n.equals("meteor")){
			SBBubble meteor = (SBBubble) game.addElement(game.grLevel,new SBBubble(),n,(int)x,(int)y,false);
			meteor.setRotation(rotation);
			meteor.setWidth(width);
			meteor.setHeight(height);
			
			meteor.setOrigin(width/2f, height/2f);
			
			game.meteors.add(meteor);
			meteor.btype = SBType.Meteor;
			meteor.type = 1;
			
			String onload = getAttribute(attributes,"onload","");
			if(onload.equals("ignoregravity")) meteor.type = 1;
			else if(onload.equals("stop")) meteor.type = 2;
		}
		else if(n.startsWith("ufo")){
			SBBubbleMovable ufo = (SBBubbleMovable) game.addElement(game.grLevel,new SBBubbleMovable(),n,(int)x,(int)y,false);
			ufo.setRotation(rotation);
			ufo.setWidth(width);
			ufo.setHeight(height);
			
			ufo.setOrigin(width/2f, height/2f);
			
			game.meteors.add(ufo);
			
			if(n.equals("ufo")){
				ufo.type = 10;
				ufo.btype = SBType.UFO;
			}
			else if(n.equals("ufo2")){
				ufo.type = 11;
				ufo.btype = SBType.UFO2;
			}
			else if(n.equals("ufo3")){
				ufo.type = 12;
				ufo.btype = SBType.UFO3;
				ufo.life = 2f;
			}
			else if(n.equals("ufo4")){
				ufo.type = 13;
				ufo.btype = SBType.UFO4;
				ufo.life = 2000f;
			}
			
			if(ufo.type == 13) ufo.addAction(Actions.forever(Actions.rotateBy(360f, 260f)));
			else ufo.addAction(Actions.forever(Actions.sequence(Actions.rotateTo(10f, 60f), Actions.rotateTo(0f, 60f), Actions.rotateTo(-10f, 60f), Actions.rotateTo(0f, 60f))));
			
			ufo.speed = 0;
			
			// onload "leftright,<distance>,<speed>": move horizontally between two points
			String onload = getAttribute(attributes,"onload","");
			if(onload.startsWith("leftright")){
				String params[] = onload.split(",");
				int dist = getInt(params[1]);
				int speed = getInt(params[2]);
				// A negative distance puts the range to the left: x 100 with "-50" gives start 50
				// and end 100; speed 150 becomes 1.5.
				if(dist > 0){
					ufo.startX = ufo.getX();
					ufo.endX = dist + ufo.getX();
				}
				else {
					ufo.startX = dist + ufo.getX();
					ufo.endX = ufo.getX();
				}
				ufo.speed = speed/100f;
			}
			
			game.movable.add(ufo);
		}
		else if(n.equals("light")){
			if(game.state.episode == -2) return;
			
			SBBubble bb = (SBBubble) game.addElement(game.grLevel,new SBBubble(),n,(int)x,(int)y,false);
			bb.setRotation(rotation);
			bb.setWidth(width);
			bb.setHeight(height);
			
			Color c = new Color(0,0,0,1.0f);
			int rays = 8;
			float dist = 8;
			boolean st= true;
			
			if(titl.contains("big") == false){
				dist = 8;
			}else dist=15;
			
			// The colour starts black, so scaling its channels leaves it black with full alpha.
			c.r *= 0.3f;
			c.g *= 0.3f;
			c.b *= 0.3f;
			c.a =1.0f;
			
			SBLight light = new SBLight(game.rayHandler,bb,c,rays,dist,st);
			game.lights.add(light);

			game.additional.add(bb);
			bb.setName(n);			
			
			if(titl.contains("rainbow")){
				light.type=1;				
			}
			
			loadAnimationData(attributes,bb);
		}
	}

	@Override
	public void newRect(float x, float y, float width, float height, float rotation, HashMap<String, String> attributes){
		
	}
	
	@Override
	public void newPath(Array<Vector2> path,HashMap<String, String> attributes){
		// Moves every point by the gap between drawing height and screen height, then stores the
		// path by its title, or under "" if it has none.
		for(int i=0;i<path.size;i++){
			path.get(i).x+=0;
			path.get(i).y-= (this.SVGHeight-screenheight);
		}
		game.paths.put(getAttribute(attributes,"title",""),path);
	}

	/**
	 * Each text is a "key:value" setting for game.state; the first matching key wins.
	 */
	@Override
	public void newText(float x, float y, float width, float height,	float rotation, Color color, HashMap<String, String> attributes) {
	
		String txt = getAttribute(attributes, "text", "");
		
		if(txt.equals("")) return;
		
		else if(txt.startsWith("gravity:"))	game.state.gravity = getFloat(txt,"gravity:");
		else if(txt.startsWith("type:"))		game.state.type = getInt(txt,"type:");
		else if(txt.startsWith("colors:"))		game.state.colors = getInt(txt,"colors:");
		else if(txt.startsWith("arcade:"))		game.state.arcade = getFloat(txt,"arcade:");
		else if(txt.equals("noMines:true"))		game.state.noMines = true;
		else if(txt.equals("spawning:true")){game.state.spawning = 1; game.state.points=game.state.spawning*1000;}
		else if(txt.startsWith("size:"))		game.state.bubblesize = getInt(txt,"size:");
		else if(txt.startsWith("spawning:")){game.state.spawning = getInt(txt,"spawning:"); game.state.points=game.state.spawning*1000;}
		else if(txt.equals("noMines:false"))	game.state.noMines = false;
		else if(txt.startsWith("static:"))		game.state.staticBodies = getInt(txt,"static:");
		else if(txt.startsWith("tofinish:")){
			game.state.toFinish = getInt(txt,"tofinish:");
			
			// Episode 9 caps the finish count at 12.
			if(game.state.episode==9 && game.state.toFinish > 12) game.state.toFinish = 12;
		}
		else if(txt.startsWith("bubble:")){
			// Maps each comma token to a colour code, blue 0 up to grey 10 with "r" as -1; unknown
			// tokens are skipped, so the array's trailing slots keep the default 0.
			String[] tab = txt.substring(7).split(",");
			
			game.state.count =0;
			game.state.bubbleorder = new int[tab.length];			
			

			 for (String bubble : tab) {
				 String tb = bubble.trim();
				 if(tb.equals("blue"))					game.state.bubbleorder[game.state.count++]=0;
				 else if(tb.equals("red"))			game.state.bubbleorder[game.state.count++]=1;
				 else if(tb.equals("orange"))		game.state.bubbleorder[game.state.count++]=2;
				 else if(tb.equals("green"))		game.state.bubbleorder[game.state.count++]=3;
				 else if(tb.equals("rainbow"))			game.state.bubbleorder[game.state.count++]=4;
				 else if(tb.equals("rocket"))			game.state.bubbleorder[game.state.count++]=5;
				 else if(tb.equals("spawn"))			game.state.bubbleorder[game.state.count++]=6;
				 else if(tb.equals("r"))				game.state.bubbleorder[game.state.count++]=-1;
				 else if(tb.equals("atom"))				game.state.bubbleorder[game.state.count++]=7;
				 else if(tb.equals("fireball"))			game.state.bubbleorder[game.state.count++]=8;
				 else if(tb.equals("pink"))				game.state.bubbleorder[game.state.count++]=9;
				 else if(tb.equals("grey"))				game.state.bubbleorder[game.state.count++]=10;

			 }
			 // count was the fill index and is set back to 0 once the order is built.
			 game.state.count=0;
		}	
		else if(txt.startsWith("bubbles:")){
			game.state.bubbles = getInt(txt,"bubbles:");
			// Levels past 50 always get 200 bubbles.
			if(game.state.level>50) game.state.bubbles = 200;
		}
		else if(txt.startsWith("speed:")){
			game.state.speed = getFloat(txt,"speed:");
			// A speed of exactly 0.1 is read as 1.1.
			if(game.state.speed==0.1f) game.state.speed=1.1f;

			game.state.linewidth = 800f;
		}
		
		else if(txt.startsWith("reshuffle:")){
			reshuffle = getInt(txt,"reshuffle:");
			
			// Turning reshuffle off undoes the swap for bubbles already built; images that come
			// later are not swapped at all.
			if(reshuffle==0) antyReshuffleNames();

		}
		else if(txt.startsWith("start:")){
			String start = txt.substring(6);
			
			if(start.equals("blue"))					game.state.startWith=0;
			else if(start.equals("red"))			game.state.startWith=1;
			else if(start.equals("orange"))			game.state.startWith=2;
			else if(start.equals("green"))			game.state.startWith=3;
			
			else if(start.equals("rainbow"))			game.state.startWith=4;
			else if(start.equals("rocket"))					game.state.startWith=5;
			else if(start.equals("spawn"))						game.state.startWith=6;
			
			// only the four reshuffled colours need remapping
			if(reshuffle > 0 && game.state.startWith >= 0 && game.state.startWith < 4){
				for(int j=0;j<4;j++){
					if(reshuffleTable[j].equals(nameReshuffle(reshuffleTable[game.state.startWith]))){
						game.state.startWith = j;
						break;
					}
				}
			}

		
		}
		
		// Checked for every text after the settings chain; hint texts "t1:" to "t3:" match no
		// setting above and are built only when help is on.
		Preferences pre = Gdx.app.getPreferences(App.prefix+"pref");
		if(pre.getBoolean("helpOn",true)){
	
			
			if(txt.startsWith("t1:")){
				String t = txt.substring(3);
				// The label starts clear and wraps within (800 - x) / 0.65, e.g. x 150 gives 650 /
				// 0.65 = 1000 before the 0.65 scale.
				game.t1 = game.addText(game.grGame, new MaText(t,new Color(1,1,1,1), game.font), (int)x, (int)y, (int)(800-x)/0.65f, 300, 0.65f, 0.65f, 8, false);
				game.t1.label.setWrap(true);
				game.t1.getColor().a=0;
			}
			
			else if(txt.startsWith("t2:")){
				String t = txt.substring(3);
				game.t2 = game.addText(game.grGame, new MaText(t,new Color(1,1,1,1), game.font), (int)x, (int)y,  (int)(800-x)/0.65f, 300, 0.65f, 0.65f, 8, false);
				game.t2.label.setWrap(true);
				game.t2.getColor().a=0;
			}
			
			else if(txt.startsWith("t3:")){
				String t = txt.substring(3);
				game.t3 = game.addText(game.grGame, new MaText(t,new Color(1,1,1,1), game.font), (int)x, (int)y,  (int)(800-x)/0.65f, 300, 0.65f, 0.65f, 8, false);
				game.t3.label.setWrap(true);
				game.t3.getColor().a=0;
			}
		}

		
	}
	
}
