package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader.Element;

import java.util.HashMap;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaText;

/**
 * Game screen that writes bubbles to preferences and rebuilds a running game from them on start.
 */
public class SBGame extends MaPhysScreen{

	MaImage e2;
	int page;
	MaImage redstar;
	SBState state;
	Array<SBBubble> bubbles;
	Array<SBSpider> spiders;
	Array<SBAttached> attachable;
	Array<SBStar> stars;
	Array<SBCosmonaut> cosmonauts;
	Array<SBBubble> meteors;
	Array<SBBubbleMovable> movable;
	HashMap<String, Array<Vector2>> paths;
	Group grLevel;
	public int top;
	boolean challengemode;
	Array<SBBubble> toRemove;
	public MaImage hand;
	public MaText t1,t2,t3;
	SBApp ap;
	
	/**
	 * Writes one bubble under keys prefixed "b"+i, e.g. "b3x". The name comes from getName() if
	 * getNameFromName is set, else "bubble-changling" if changlings is set, else getBubbleName().
	 */
	public void saveBubble(Preferences p, int i, SBBubble c, boolean changlings, boolean getNameFromName){
		String prefix = "b"+i;
		if (getNameFromName==true){
			p.putString(prefix+"name", c.getName());
		} else {
			if (changlings==true) {
				p.putString(prefix+"name", "bubble-changling");
			} else {
				p.putString(prefix+"name", c.getBubbleName());
			}
		}
		p.putFloat(prefix+"x", c.getX());
		p.putFloat(prefix+"y", c.getY());
		p.putFloat(prefix+"w", c.getWidth());
		p.putFloat(prefix+"h", c.getHeight());
		p.putFloat(prefix+"r", c.getRotation());
        p.putInteger(prefix+"t", c.type);
		// Only movable bubbles store these four values. loadState puts them back only when the
		// bubble it recreates becomes a new meteor.
		if (c instanceof SBBubbleMovable){
			SBBubbleMovable m = (SBBubbleMovable) c;
			p.putFloat(prefix+"startX", m.startX);
			p.putFloat(prefix+"endX", m.endX);
			p.putFloat(prefix+"speed", m.speed);
			p.putFloat(prefix+"life", m.life);
		}
		// An empty or null title or onload is not written, and loadState treats an empty string as
		// absent.
		if (c.title!=null && !c.title.equals("")) p.putString(prefix+"title", c.title);
		if (c.onload!=null && !c.onload.equals("")) p.putString(prefix+"onload", c.onload);
		// Float.MAX_VALUE means no start position. If one is set, loadState places the bubble at
		// sX/sY instead of x/y.
		if (c.startX!=Float.MAX_VALUE){
			p.putFloat(prefix+"sX", c.startX);
			p.putFloat(prefix+"sY", c.startY);
		}
	}

	@Override
	public void loadState() {
		Preferences p = Gdx.app.getPreferences(MaApp.prefix+"state");
		round="mainscreen";

		// if older than one day, does nothing
		if (p.getLong("time",MaApp.getUnixtime() - 25 * 3600) <  MaApp.getUnixtime() - 24 * 3600) return;

		// otherwise:
		round = p.getString("round",round);
        challengemode = p.getBoolean("challengemode", challengemode);
		// The challenge flag is never kept for the main screen.
		if (round.equals("mainscreen")) challengemode=false;
		ap.loadAndPlayMusic("audio/trance-theme.ogg");
		
		// A finished game is not restored. The screen below is built with no level in it.
		if (round.equals("game") && !p.getBoolean("finished") ){
			try {
				state.loading = true;
				state.load(p);
				SBLevelLoader loader = new SBLevelLoader(this,top + 20);
				int i;
				
				// loading paths
				for (i=0; i<100; i++){
					String prefix = "path" + i;
					Gdx.app.log("test", "LOADING:"+prefix+"key");
					// Paths stop at the first missing key, with at most 100 of them.
					if (p.getString(prefix+"key","").equals(""))break;
					Array<Vector2> path = new Array<Vector2>();
					int size = p.getInteger(prefix+"size", 0);
					
					for (int z=0; z<size; z++){
						float x = p.getFloat(prefix+"v"+z+"x", 0);
						float y = p.getFloat(prefix+"v"+z+"y", 0);
						path.add(new Vector2(x, y));
					}
					paths.put(p.getString(prefix+"key",""), path);
				}

				// loading cosmonauts (index continues after the paths)
				for (; i<5000; i++){
					final String prefix = "cos"+i;
					String name = p.getString(prefix+"name","nomore");
					if (name.equals("nomore")) break;
					
					loader.newImage(name, new Element(name,null), p.getFloat(prefix+"x"), p.getFloat(prefix+"y"),
							p.getFloat(prefix+"w"), p.getFloat(prefix+"h"), p.getFloat(prefix+"r"));
				}				
				drawLevel(false);
				
				// The red star's type and height both follow top, 5 below it.
				redstar.type = top - 5;
				redstar.setY(top - 5);
				undestroyStar();
				grLevel.clear();				
				addTouchLines();
				
				// Read before the bubbles are loaded, because the replay loop below uses it.
				state.framesUpdated = (Integer) MaApp.loadValue(p, "framesUpdated", 0);
				toRemove.clear();
				
				// loading bubbles and meteors
				for (i=0; i<100000; i++){
					boolean follow=false;
					String prefix = "b"+i;
					String name = p.getString(prefix+"name","nomore");
					if (name.equals("nomore")) break;
					
					// Counts meteors before the call, so a larger size afterwards means newImage
					// made a meteor and it is the last one.
					int meteorcount = meteors.size;
					Element e = new Element(name,null);
					
					if (!p.getString(prefix+"onload","").equals("")){
						e.setAttribute("onload", p.getString(prefix+"onload",""));
						if (p.getString(prefix+"onload","").startsWith("follow")) follow=true;
					}
					
					if (!p.getString(prefix+"title","").equals("")){
						Element e2 = new Element("title", e);
						e2.setText(p.getString(prefix+"title",""));
						e.addChild(e2);
					}
					float x = p.getFloat(prefix+"x");
					float y = p.getFloat(prefix+"y");
					// Reads with the same Float.MAX_VALUE default that saveBubble treats as having
					// no start position.
					float x2 = p.getFloat(prefix+"sX",Float.MAX_VALUE);
					float y2 = p.getFloat(prefix+"sY",Float.MAX_VALUE);
					if (x2!=Float.MAX_VALUE){
						x=x2;y=y2;
					}

					loader.newImage(name, e, x, y,
							p.getFloat(prefix+"w"), p.getFloat(prefix+"h"), p.getFloat(prefix+"r"));

					if (follow==true){
						toRemove.add(bubbles.get(bubbles.size-1)); // all followers to remove
					}

					if (x2!=Float.MAX_VALUE) {
						int size = bubbles.size;
					}

					if (meteorcount != meteors.size) {
						SBBubble b = meteors.get(meteors.size - 1);
						if (b instanceof SBBubbleMovable) {
							SBBubbleMovable m = (SBBubbleMovable) b;
							m.startX = p.getFloat(prefix + "startX", m.startX);
							m.endX = p.getFloat(prefix + "endX", m.endX);
							m.speed = p.getFloat(prefix + "speed", m.speed);
							m.life = p.getFloat(prefix + "life", m.life);
							// A meteor with zero speed is not added to the list of movable ones.
							if (m.speed!=0) movable.add(m);
						}
					}
				}
				
				if (bubbles.size==0){
					drawMainScreen();
					return;
				}
				
				// setup for exploding bubbles									
				for (int j=0; j<bubbles.size; j++){
					String prefix = "b"+j;
					SBBubble c =  bubbles.get(j);
					int t = p.getInteger(prefix+"t", 0);
					if (t==1 && c.getBubbleName().equals("bubble-explosive"))
					{
						activateBomb(c);
					}
				}
				
				// State is read again after the objects have been built, so the saved values take
				// the place of any set while building.
				state.load(p);
				setupLevel();
				
				// loading spiders and other stuff
				spiders.clear();
				cosmonauts.clear();
				stars.clear();
				attachable.clear();

				for (i=0; i<5000; i++){
					String prefix = "spi"+i;
					String name = p.getString(prefix+"name","nomore");
					if (name.equals("nomore")){
						break;	
					}
					loader.newImage(name, new Element(name,null), p.getFloat(prefix+"x"), p.getFloat(prefix+"y"),
							p.getFloat(prefix+"w"), p.getFloat(prefix+"h"), p.getFloat(prefix+"r"));

					// Assumes newImage has just added this spider at the end of the list.
					spiders.get(spiders.size-1).color = p.getInteger(prefix+"color", 0);
				}								

				for (i=0; i<5000; i++){
					final String prefix = "attt"+i;
					String name = p.getString(prefix+"name","nomore");
					if (name.equals("nomore")) break;
					float a = p.getFloat(prefix+"x"), b = p.getFloat(prefix+"y");									


					loader.newImage(name, new Element(name, null), a, b,
							p.getFloat(prefix+"w"), p.getFloat(prefix+"h"), p.getFloat(prefix+"r"));

				}

				for (i=0; i<5000; i++){
					String prefix = "cos"+i;
					String name = p.getString(prefix+"name","nomore");
					if (name.equals("nomore")) break;

					float a = p.getFloat(prefix+"x"), b = p.getFloat(prefix+"y");
					loader.newImage(name, new Element(name,null), a, b,
							p.getFloat(prefix+"w"), p.getFloat(prefix+"h"), p.getFloat(prefix+"r"));

				}

				for (i=0; i<5000; i++){
					String prefix = "starsdata"+i;
					String name = p.getString(prefix+"name","nomore");
					if (name.equals("nomore")) break;

					float a = p.getFloat(prefix+"x"), b = p.getFloat(prefix+"y");
					loader.newImage(name, new Element(name,null), a, b,
							p.getFloat(prefix+"w"), p.getFloat(prefix+"h"), p.getFloat(prefix+"r"));
				}
				
				drawNextBalls();
				state.mayShoot=false;
				
				recalculateAll();

				state.finished=false;
				
				// Moves each following bubble forward one frame for every saved frame, so it ends
				// up where it was when saved.
				for (i=0; i<state.framesUpdated; i++){
					for (SBBubble b : toRemove){
						b.act(1);
					}
				}
				toRemove.clear();
				
				attachStars();
				if (hand!=null){
					hand.remove();
					hand=null;
				}
				if (t1!=null){
					t1.remove();
					t1=null;
				}
				if (t2!=null){
					t2.remove();
					t2=null;
				}
				if (t3!=null){
					t3.remove();
					t3=null;
				}

			} catch (Exception e){
				e.printStackTrace();
				round="mainscreen"; // we just lost it.
			}
			
		} else if (round.equals("selectlevel")){
			page=0;
			state.episode = p.getInteger("episode",state.episode);
			drawSelectLevel();
		} else if (round.equals("selectepisode")){
			state.episode = p.getInteger("episode",state.episode);
			drawSelectEpisode();
		} else if (round.equals("options")){
			challengemode=false;
			drawOptions();
		} else if (round.equals("help")){
			challengemode=false;
			drawHelp(0);
		} else {
			challengemode=false;
			round="mainscreen";
		}
	}
}
