package ixbevik.newton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Iterator;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaImageShader;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.MaVariables;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiBorder;
import ixbevik.lib.simple.MsiSmartCamera;
import ixbevik.libese.App;
import ixbevik.libese.Games;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;
import ixbevik.svg.MaSVGClean;

/**
 * Abstract base for level loading; concrete subclasses supply whatever MaSVGClean still leaves
 * abstract, while all creation logic lives here and writes into game.
 */
public abstract class NeLevelLoader extends MaSVGClean {

	/**
	 * The target of every created object: actors go into game.grLevel, physics into
	 * game.elements.world, and bookkeeping lists and maps into game.elements; per-name
	 * configuration is read from game.settings.
	 */
	public NePlatformerGame game;

	public NeLevelLoader(NePlatformerGame g)
	{
		this.game=g;
	}
	
	/**
	 * Applies the per-name configuration from game.settings.elementsVariables to an already
	 * created image, whose keys are the element name plus a suffix; for name "crate" the rotation
	 * flag is "crate:random:rotation". Callers run it after the actor is on the stage and has its
	 * nucleus, because the moving branch reads and may retype that nucleus. It always finishes
	 * with checkAttributeData, except when instantiating a custom motion class fails.
	 */
	public void putIntoPlace(MaImage el,HashMap<String,String> attr)
	{
		String name=null;
		name=attr.get("name");
		if(attr.containsKey("type"))
		{
			// The attribute value is parsed first; a name:type entry further down overwrites it,
			// so the settings table wins over the attribute.
			el.type=Mel.getInt(attr.get("type"));
		}
		// Only elements on a layer whose name starts with "foreground" are checked, and each
		// PlaceHidden place that contains the element gets it, so an element inside two
		// overlapping places is added to both. Places exist here only if their rectangles were
		// loaded before this element.
		if(attr.containsKey("layer") && attr.get("layer").startsWith("foreground")) {
            for (NePlace p : game.elements.places) {
                if (p.type == NeElementType.PlaceHidden && p.hasInside(el)) {
                    p.elements.add(el);
                }
            }
		}
		// A random rotation from 0 to 360 replaces whatever rotation the element was created with;
		// the random orientation step below then adds to this value.
		if(game.settings.elementsVariables.containsKey(name+":random:rotation"))
		{
			el.setRotation(Mel.randF(0, 360));
		}
		// Up to three extra properties per name, stored as NeProperty objects under property1 to
		// property3; they are added only when the element is an NeActorPlus and are otherwise
		// ignored.
		if(game.settings.elementsVariables.containsKey(name+":property1") && el instanceof  NeActorPlus)
		{
			((NeActorPlus)el).properties.add( (NeProperty)game.settings.elementsVariables.get(name+":property1"));
		}
		if(game.settings.elementsVariables.containsKey(name+":property2") && el instanceof  NeActorPlus)
		{
			((NeActorPlus)el).properties.add( (NeProperty)game.settings.elementsVariables.get(name+":property2"));
		}
		if(game.settings.elementsVariables.containsKey(name+":property3") && el instanceof  NeActorPlus)
		{
			((NeActorPlus)el).properties.add( (NeProperty)game.settings.elementsVariables.get(name+":property3"));
		}
		// Random orientation adds a multiple of 90 degrees to the current rotation, but is skipped
		// when App.game is Games.Cassy and the level is 24 or 33, or the episode is 't' with level
		// 7 or 8.
		if(game.settings.elementsVariables.containsKey(name+":random:orientation")
		 && !(App.game==Games.Cassy && (game.state.level==24 || game.state.level==33 || (game.state.episode=='t' && (game.state.level==7 || game.state.level==8)))))
		{
			// The switch handles results 0 to 3; case 0 leaves the rotation unchanged and any
			// other value would add nothing either.
			int i=Mel.rand(0,3);
			switch(i)
			{
				case 0: el.setRotation(el.getRotation()+0);break;
				case 1: el.setRotation(el.getRotation()+90);break;
				case 2: el.setRotation(el.getRotation()+180);break;
				case 3: el.setRotation(el.getRotation()+270);break;
			}
		}
		if(el instanceof NeActorPlus)
		{
			NeActorPlus a=(NeActorPlus)el;


			// The four animation keys are copied into the actor's variables before game.initAnim
			// runs, so that call can see them; initAnim is called for every NeActorPlus, with or
			// without these keys.
			if(game.settings.elementsVariables.containsKey(name+":anim:name")) {
				a.variables.put("anim:name",game.settings.elementsVariables.get(name+":anim:name"));
			}

			if(game.settings.elementsVariables.containsKey(name+":anim:wi")) {
				a.variables.put("anim:wi",game.settings.elementsVariables.get(name+":anim:wi"));
			}

			if(game.settings.elementsVariables.containsKey(name+":anim:he")) {
				a.variables.put("anim:he",game.settings.elementsVariables.get(name+":anim:he"));
			}

			if(game.settings.elementsVariables.containsKey(name+":anim:count")) {
				a.variables.put("anim:count",game.settings.elementsVariables.get(name+":anim:count"));
			}

			game.initAnim(a);

		}
		// The stored value is cast to Integer, so the settings entry must hold an Integer, not
		// another number type.
		if (game.settings.elementsVariables.containsKey(name+":type")) {
			el.type=(Integer) game.settings.elementsVariables.get(name+":type");
		}
		// The region name string is resolved through game.getRegion and replaces the region the
		// image was created with.
		if (game.settings.elementsVariables.containsKey(name+":region")) {
			String r=(String) game.settings.elementsVariables.get(name+":region");
			el.region=game.getRegion(r);
		}


		// Each color channel comes from its own attribute parsed by getFloat and is written into
		// the actor's color object, so a missing channel keeps its current value.
		if(attr.containsKey("r"))
		{
			el.getColor().r=getFloat(attr.get("r"));
		}
		if(attr.containsKey("g"))
		{
			el.getColor().g=getFloat(attr.get("g"));
		}
		if(attr.containsKey("b"))
		{
			el.getColor().b=getFloat(attr.get("b"));
		}
		if(attr.containsKey("a"))
		{
			el.getColor().a=getFloat(attr.get("a"));
		}


		// Elements listed in elementsMoving get an NeMotion, but only if they are NeActor
		// instances; other images with a moving entry get nothing from this block.
		if(game.settings.elementsMoving.containsKey(name))
		{
			if(el instanceof NeActor)
			{

				float speed=1;
				if(game.settings.elementsMovingSpeeds.containsKey(name))
				{	speed=game.settings.elementsMovingSpeeds.get(name);}

				NeMotion motion = null;
				if(game.settings.elementsVariables.containsKey(name+":motion")) {
					// A name:motion entry holds a Class that is instantiated through its
					// no-argument constructor. If that fails, the stack trace is printed and the
					// method returns at once, so no motion is registered and checkAttributeData is
					// never reached for this element.
					Class c = (Class) game.settings.elementsVariables.get(name+":motion");
					try {
						motion=(NeMotion)c.newInstance();
					} catch (InstantiationException e) {
						e.printStackTrace();
						return;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						return;
					}



				}
				else
				{
					motion=new NeMotion();
				}

				// The distance values are cast with (float) from Object, which unboxes a Float; a
				// stored value of another boxed type would throw ClassCastException.
				if(game.settings.elementsVariables.containsKey(name+":distancex"))
				{
					motion.distanceX=(float) game.settings.elementsVariables.get(name+":distancex");
				}
				if(game.settings.elementsVariables.containsKey(name+":distancey"))
				{
					motion.distanceY=(float) game.settings.elementsVariables.get(name+":distancey");
				}
				// The direction value also sets the skeleton flip of an animated actor: a positive
				// direction flips it on the X axis, zero or negative clears the flip.
				if(game.settings.elementsVariables.containsKey(name+":direction"))
				{
					motion.directionX=(int) game.settings.elementsVariables.get(name+":direction");

					if (el instanceof NeActor) {
						NeActor kbe = (NeActor) el;
						if(kbe.animated!=null)
						{
							if(motion.directionX>0)
							{
								kbe.animated.skeleton.setFlipX(true);
							}
							else
							{
								kbe.animated.skeleton.setFlipX(false);
							}

						}

					}


				}

				// The motion keeps the actor it moves and the motion type stored for this name in
				// elementsMoving.
				motion.actor=(NeActor)el;
				motion.type=game.settings.elementsMoving.get(name);

				// Speed defaults to 1 when no speed is stored for this name.
				if(game.settings.elementsMovingSpeeds.containsKey(name))
				{
					motion.speed=game.settings.elementsMovingSpeeds.get(name);
				}
				else
				{
					motion.speed=1;
				}


                // Every elementsVariables entry whose key starts with the name plus a colon is
                // copied into the actor's variables with that prefix removed, so for name "saw"
                // the key "saw:projectile:delay" becomes "projectile:delay". The colon keeps a
                // name such as "saw2" from matching "saw".
                if(el instanceof NeActorPlus)
                {
                    NeActorPlus a=(NeActorPlus)el;
                    String key;
                    for (int z = 0; z < game.settings.elementsVariables.size; z++) {
                        key = game.settings.elementsVariables.getKeyAt(z);
                        if (key.startsWith(name+":")) {
                            a.variables.put(key.substring(name.length()+1,key.length()), game.settings.elementsVariables.get(key));
                        }

                    }

                    // The two projectile timings are also stored under the short keys "frequency"
                    // and "delay", next to the prefixed copies made by the loop above.
                    if(game.settings.elementsVariables.containsKey(name+":projectile:frequency"))
                    {
                        a.variables.put("frequency", (Integer) game.settings.elementsVariables.get(name + ":projectile:frequency"));
                    }
                    if(game.settings.elementsVariables.containsKey(name+":projectile:delay"))
                    {
                        a.variables.put("delay", (Integer) game.settings.elementsVariables.get(name + ":projectile:delay"));
                    }

                }



				// init runs only after actor, type, speed, distances and direction are all set,
				// and only then is the motion added to game.elements.motions.
				motion.init();





				game.elements.motions.add(motion);

				NeActor ka=((NeActor)el);
				// Static bodies are not moved by the simulation, so a moving element whose nucleus
				// is static is switched to kinematic to let its motion drive it.
				if(ka.nucleus!=null && ka.nucleus.body!=null && ka.nucleus.body.getType()==BodyDef.BodyType.StaticBody)
				{
					ka.nucleus.body.setType(BodyDef.BodyType.KinematicBody);
				}




			}
		}

		checkAttributeData(el,attr);

	}




	/**
	 * Handles the attributes shared by every shape kind; o may be a wall, actor, object, place or
	 * camera border, and each section checks the type it needs. Elements with a title,
	 * parenttitle, onload, onmouseover or onmouseout attribute that are NeWall instances are added
	 * to game.elements.walls, once each thanks to the contains checks.
	 */
	public void checkAttributeData(Object o,HashMap<String,String> attr)
	{


		if(attr.containsKey("onload"))
		{
			String[] todos = attr.get("onload").split("\\;");
			if(todos.length>0) {
				for (String todo : todos) {

                    if(todo.equals("deactivate"))
                    {
                        if(o instanceof NeWall) {
                            ((NeWall) o).nucleus.setDisabled();
                        }
                        if(o instanceof NeActor) {
                            ((NeActor) o).nucleus.setDisabled();
                        }
                    }

                    Msi.addToDo(todo, o);

					if (attr.containsKey("title") && attr.get("title").equals("specialtest")) {
						Logg.list("YESTYEST", todo, o);
					}
				}
				if(o instanceof NeWall)
				{
					if(!game.elements.walls.contains( (NeWall)o,false)) {
						game.elements.walls.add((NeWall) o);
					}
				}
			}
		}

		// The title makes the element reachable by name; a wall also gets it as its actor name. A
		// later element with the same title replaces the earlier entry in the named map.
		if(attr.containsKey("title"))
		{
			if(o instanceof NeWall) {
				if (!game.elements.walls.contains((NeWall) o,false)) {
					game.elements.walls.add((NeWall) o);
				}
				((NeWall)o).setName(attr.get("title"));
			}
			game.elements.named.put(attr.get("title"),o);
		}
		// parenttitle names the element through getNameByGroup from the superclass, with the same
		// wall registration and replacement rules as title.
		if(attr.containsKey("parenttitle"))
		{
			String title=getNameByGroup(attr);
			if(o instanceof NeWall) {
				if (!game.elements.walls.contains((NeWall)o,false)) {
					game.elements.walls.add((NeWall) o);
				}
				((NeWall)o).setName(title);
			}
			game.elements.named.put(title,o);


		}


		// Walls keep the onmouseover value in a field; NeObject instances keep it in their
		// variables.
		if(attr.containsKey("onmouseover"))
		{
			if(o instanceof NeWall)
			{
				NeWall no=(NeWall)o;
				if(!game.elements.walls.contains(no,false)) {
					game.elements.walls.add(no);
				}
				no.onmouseover= attr.get("onmouseover");
			}
			if(o instanceof NeObject)
			{
				// The value "description" stands for the desc attribute with all whitespace
				// removed, so desc "open the door" is stored as "openthedoor"; a desc attribute is
				// expected alongside it.
				if(attr.get("onmouseover").equals("description"))
				{
					String s=attr.get("desc");
					s=s.replaceAll("\\s","");
					((NeObject)o).variables.put("onmouseover",s);
				}
				else {
					((NeObject) o).variables.put("onmouseover", attr.get("onmouseover"));
				}
			}
		}

		// onmouseout is only used by walls; other element types ignore it.
		if(attr.containsKey("onmouseout"))
		{
			if(o instanceof NeWall)
			{
				NeWall no=(NeWall)o;
				if(!game.elements.walls.contains(no,false)) {
					game.elements.walls.add(no);
				}
				no.onmouseout=attr.get("onmouseout");
			}
		}

		// onclick is stored only for NeObject instances, with the same "description" substitution
		// as onmouseover.
		if(attr.containsKey("onclick"))
		{
			if(o instanceof NeObject)
			{
				NeObject no=(NeObject)o;
				if(attr.get("onclick").equals("description"))
				{
					String s=attr.get("desc");
					s=s.replaceAll("\\s","");
					no.variables.put("onclick",s);
				}
				else {
					no.variables.put("onclick", attr.get("onclick"));
				}
			}
		}

	}





	
	/**
	 * Attaches the image att to the host actor where: the host gets the HasSomethingAttached
	 * property and holds att under "attached", and its offsets sit in "attached:shiftx" and
	 * "attached:shifty". A name:anim entry starts a common animation on att, and name:endanim is
	 * kept on the host.
	 */
	public void putAttachable(String name,NeAttachableType type, MaImage att,NeActorPlus where)
	{

        if(game.settings.elementsVariables.containsKey(name+":anim")) {
            NeCommonAnimations.a((NeCommonAnimations) game.settings.elementsVariables.get(name+":anim"), att);
        }
        if(game.settings.elementsVariables.containsKey(name+":endanim")) {
            where.variables.put("attached:endanim",game.settings.elementsVariables.get(name+":endanim"));
        }

        att.setName(name);


        where.properties.add(NeProperty.HasSomethingAttached);
        where.variables.put("attached",att);

        // AboveHead centers the attachment horizontally and puts it at the host's height: a host
        // 100 wide with an attachment 40 wide gives shiftx 30.
        if(type==NeAttachableType.AboveHead)
        {
            where.variables.put("attached:shiftx",(where.getWidth()-att.getWidth())/2);
            where.variables.put("attached:shifty",where.getHeight());
        }

        // Configured shifts are added to the stored offset rather than replacing it, so the
        // AboveHead shift 30 plus a name:shiftx of 5 gives 35; for other types the sum starts from
        // any value already stored, or 0.
        if(game.settings.elementsVariables.containsKey(name+":shiftx")) {
            float shiftx=(float)game.settings.elementsVariables.get(name+":shiftx");
            float oldShift=where.variables.getFloat("attached:shiftx",0);
            shiftx+=oldShift;
            where.variables.put("attached:shiftx",shiftx);
        }
        if(game.settings.elementsVariables.containsKey(name+":shifty")) {
            float shifty=(float)game.settings.elementsVariables.get(name+":shifty");
            float oldShift=where.variables.getFloat("attached:shifty",0);
            shifty+=oldShift;
            where.variables.put("attached:shifty",shifty);
        }

	}



	/**
	 * Creates the game object for one image element, choosing the first branch whose test matches
	 * the name; the order of the tests decides the result when a name appears in several settings
	 * tables. A name starting with "character" or "staticanim-" is checked first, then the
	 * settings tables, then the arrow names, with a plain image as the fallback.
	 */
	public void create(float x, float y, float wi, float he, float rot,final HashMap<String,String> attr)
	{			
		String name=attr.get("name");

		if(name.startsWith("character"))
		{			
			// One character is added per player, with index 0 up to game.multiplayer - 1; with
			// multiplayer 0 none is added but the coordinates are still logged.
			for(int i=0; i<game.multiplayer; i++)
			{
				game.elements.addCharacter(name, x, y, wi, he,rot,i);
			}			
			Logg.log("ch:x:",x);
			Logg.log("ch:y:",y);
		}
		else if(name.startsWith("staticanim-"))
		{
			// The name is replaced by the part after the first hyphen only: "staticanim-tree"
			// gives "tree", while "staticanim-big-tree" gives "big".
			name=name.split("\\-")[1];
			NeActor a=(NeActor)game.addImage(new NeActor(), name, x, y, rot, wi, he);
			a.animated=new NeAnimated(a,game.getAnimationAtlas(name),name,false);
			a.animated.pushAnimation("static",false,true);
			// The animation scale and shift come from the width, so an element 250 wide gets scale
			// 2.5 and shift 125.
			a.animated.animScale=wi/100f;
			a.animated.animShiftX=wi/2f;
			// The geometry is applied again after the animation is attached, and fixRotation runs
			// after that.
			a.set(x,y,wi,he,rot);
			a.animated.fixRotation();
			game.grLevel.addActor(a);
			putIntoPlace(a,attr);
			
		}
		else if(game.settings.monsters.containsKey(name))
		{
			// The monster's settings object configures it before it goes on the stage;
			// putIntoPlace comes after that, and any manual animation is applied last.
			NeMonster a=(NeMonster)game.addImage(new NeMonster(), name, x, y, rot, wi, he);

			NeSetMonster ncs=game.settings.monsters.get(name);
			ncs.create(game, a);

			game.grLevel.addActor(a);
			putIntoPlace(a,attr);

			
			game.elements.monsters.add(a);

			if(game.settings.animatedManually.containsKey(name)) {
				NeManualAnimations mn=game.settings.animatedManually.get(name);
				mn.animate(a);
			}

		}
		else if(game.settings.elementsAttachables.containsKey(name))
		{
			// An attachable attaches to the first NeActorPlus on the stage whose dstc value to it
			// is below half the sum of both widths, for example 70 for widths 40 and 100. Only
			// stage children added earlier can match. If none matches, the image stays on the
			// stage but is not attached, not listed in attachables, and gets no putIntoPlace.
			MaImage a=game.addImage(new MaImage(), name, x, y, rot, wi, he);
			
			game.grLevel.addActor(a);
			Iterator<Actor> dr= game.grLevel.getChildren().iterator() ;
			while(dr.hasNext())
			{
				Actor td=dr.next();
				if(td!=a && td instanceof NeActorPlus && a.dstc(td)<0.5f*a.getWidth()+0.5f*td.getWidth())
				{
					putAttachable(name,game.settings.elementsAttachables.get(name),a, (NeActorPlus)td);
					game.elements.attachables.add(a);
					break;
				}
			}
			
		}
		else if(game.settings.collectablesActions.containsKey(name))
		{
			// Collectables with manual animation are built by createMultipleAnimated, which adds
			// them to the stage itself; a null result there stops the whole branch.
			NeActor a=null;
			
			if(!game.settings.animatedManually.containsKey(name))
			{a=(NeActor)game.addImage(new NeActor(), name, x, y, rot, wi, he);
				game.grLevel.addActor(a);
			}
			else
			{
				a=createMultipleAnimated(name, x, y, rot, wi, he);
			}
			if(a==null){return;}
			
			// The image does not follow the body; the body only detects collection.
			a.followPhysics=false;
			
			float physScaleX=1;
			if(game.settings.elementsVariables.containsKey(name+":physScaleX"))
			{
				physScaleX=(float)game.settings.elementsVariables.get(name+":physScaleX");
			}
			float physScaleY=1;
			if(game.settings.elementsVariables.containsKey(name+":physScaleY"))
			{
				physScaleY=(float)game.settings.elementsVariables.get(name+":physScaleY");
			}
			
			

			// The circle radius comes from the larger side scaled by its physScale factor: an
			// element 80 by 60 with physScaleX 0.8 gets radius 32, centered on the image.
			if(a.getWidth()>a.getHeight())
			{
				a.nucleus=game.elements.world.createCircleNucleus(a.getX()+a.getWidth()/2, a.getY()+a.getHeight()/2, physScaleX*a.getWidth()/2);
			}
			else
			{
				a.nucleus=game.elements.world.createCircleNucleus(a.getX()+a.getWidth()/2, a.getY()+a.getHeight()/2, physScaleY*a.getHeight()/2);
			}

			// The body is static and tagged as a Collectable whose user data points back to the
			// actor; putInBlock runs before the collectable is listed.
			a.nucleus.body.setType(BodyDef.BodyType.StaticBody);

			a.nucleus.body.setUserData(new NeElementData(NeElementType.Collectable,0,a));
			game.elements.putInBlock(a);
			
			game.elements.collectables.add(a);
			a.setName(name);
			
			MaPhys.setFrictionAndRestitution(a.nucleus.body,10,0.5f);
			a.nucleus.body.setAngularDamping(1f);
			putIntoPlace(a,attr);
		}
		else if(game.settings.elementsBlocks.containsKey(name))
		{
			// Blocks use the lowercase keys physscalex and physscaley for the physics scale passed
			// to NeBlock.create, separate from the scalex and scaley image resize below; either
			// scale defaults to 1 when only the other is set.
			NeBlock a=(NeBlock)game.addImage(new NeBlock(), name, x, y, rot, wi, he);
			
			

			if(game.settings.elementsVariables.containsKey(name+":physscalex")
			|| game.settings.elementsVariables.containsKey(name+":physscaley")
			)
			{
				float scalex=game.settings.elementsVariables.containsKey(name+":physscalex")?(float)game.settings.elementsVariables.get(name+":physscalex"):1f;
				float scaley=game.settings.elementsVariables.containsKey(name+":physscaley")?(float)game.settings.elementsVariables.get(name+":physscaley"):1f;
				a.create(game, game.settings.elementsBlocks.get(name), scalex, scaley);
			}
			else
			{
				a.create(game, game.settings.elementsBlocks.get(name));
			}

			game.grLevel.addActor(a);			
			game.elements.blocks.add(a);
			putIntoPlace(a,attr);

			// The dynamic flag makes the block's nucleus dynamic and lets the image follow the
			// body.
			if(game.settings.elementsVariables.containsKey(name+":dynamic") && (boolean)game.settings.elementsVariables.get(name+":dynamic"))
			{

				a.nucleus.setDynamic();
				a.followPhysics=true;
			}


			if(game.settings.elementsVariables.containsKey(name+":distance")) {
                a.distance = (float) game.settings.elementsVariables.get(name+":distance");
            }

			if(game.settings.elementsVariables.containsKey(name+":disable") && (boolean) game.settings.elementsVariables.get(name+":disable")) {
				a.properties.add(NeProperty.DisableWhenEmptied);
			}

			// Resizes the block image; a stored scale of 0 counts as 1. The x position moves left
			// by half the added width to keep the horizontal center, so width 100 at scale 1.5
			// becomes 150 with x shifted by 25, while the height grows from the unchanged y.
			if(game.settings.elementsVariables.containsKey(name+":scalex") || game.settings.elementsVariables.containsKey(name+":scaley"))
			{
				float scalex=game.settings.elementsVariables.containsKey(name+":scalex")?(float)game.settings.elementsVariables.get(name+":scalex"):1f;
				float scaley=game.settings.elementsVariables.containsKey(name+":scaley")?(float)game.settings.elementsVariables.get(name+":scaley"):1f;
				scalex=scalex==0?1:scalex;
				scaley=scaley==0?1:scaley;
				float oldwidth= a.getWidth();
				a.setWidth(a.getWidth()*scalex);
				a.setHeight(a.getHeight()*scaley);
				a.setX(a.getX()-(a.getWidth()-oldwidth)/2);
			}

			// The particle object stored in settings gets its two regions resolved by name and
			// this block as parent, then is kept in the block's variables.
			if(game.settings.elementsVariables.containsKey(name+":particles")) {
				NeParticle p=(NeParticle)game.settings.elementsVariables.get(name+":particles");
				p.region=game.getRegion((String) game.settings.elementsVariables.get(name+":particles:region"));
				p.region2=game.getRegion((String) game.settings.elementsVariables.get(name+":particles:region2"));
				p.parent=a;
				a.variables.put("particles",p);
			}

		}
		else if(game.settings.elementsBlockZones.containsKey(name))
		{
			// A zone creates no object of its own: it finds the nearest block of its block type
			// and moves nearby collectables into it. The search center is (x + wi/2, y + he/2) and
			// the radius is |wi|/2 for both steps, so a zone 200 wide reaches 100 in every
			// direction, whatever its height.
			NeBlockType zName=game.settings.elementsBlockZones.get(name);
			
			NeBlock b=null;
			float rad=wi/2;
			
			// min starts at the radius, so a block farther away than that is never chosen, and
			// each closer match lowers min until the nearest one remains.
			float min=rad<0?-rad:rad;
			for(NeBlock in: game.elements.blocks)
			{
				if(in.blocktype==zName && in.dstc(x+rad, y+he/2)< min)
				{
					min=in.dstc(x+rad, y+he/2);
					b=in;
				}
			}
			
			// Every collectable within the same radius is put into the chosen block; with no block
			// in range nothing happens. Blocks and collectables must already be loaded.
			if(b!=null)
			{				
				float maxDist=rad<0?-rad:rad;
				
				for(NeActor in:game.elements.collectables)
				{
					if(in.dstc(x+rad, y+he/2)<maxDist)
					{
						game.elements.putInBlock(b, in, true);
					}
					
				}
				
				
			}

			
		}
		else if(NeSettings.isCoin(name))
		{					
			// Coins are put into a block before putIntoPlace runs and before they join the
			// collectables list.
			NeCoin c=game.addCoin(name, x, y, rot,wi,he);
			

			game.elements.putInBlock(c);
			
			
			putIntoPlace(c,attr);			
			game.elements.collectables.add(c);
			
			// Flying and timed coin names start fully transparent, with alpha 0.
			if(name.equals(game.settings.coinElements.get(NeCoinType.Flying)))
			{
				c.getColor().a=0;
			}
			if(name.equals(game.settings.coinElements.get(NeCoinType.Timed)))
			{
				c.getColor().a=0;
			}
			
		}
		else if(game.settings.elementsFields.containsKey(name))
		{
			
				// The field is set up through game.actionSetupField before its nucleus exists; the
				// nucleus is then a static sensor rectangle of the element's full size and
				// rotation.
				NeFieldType t=game.settings.elementsFields.get(name);
				
				NeObject o=(NeObject)game.addImage(new NeObject(), name, x, y, rot, wi, he);
				
				
				game.actionSetupField(o,t);
			
				o.nucleus=game.elements.world.createRectangleNucleus(o.getX(), o.getY(), wi, he,o.getRotation());
				o.nucleus.setStatic();
				game.elements.world.phys.convertToSensor(o.nucleus.body, true);

			// Only Water and QuickSand fields get user data here; other field types keep their
			// body without it.
			if(t==NeFieldType.Water)
			{
				o.nucleus.body.setUserData(new NeElementData(NeElementType.Water,0,o));
			}
			else if(t==NeFieldType.QuickSand)
			{
				o.nucleus.body.setUserData(new NeElementData(NeElementType.QuickSand,0,o));
			}
				

				
				o.setName(name);
			
				game.grLevel.addActor(o);
				putIntoPlace(o,  attr);
			
		}
		else if(game.settings.elementsPlatforms.containsKey(name))
		{
			
			
			// Platforms are built in three passes: choose a collision shape by platform type, give
			// every created body Wall user data and static type, then retype the body and add
			// properties per type. The later passes cast the body's user data to NeElementData, so
			// they rely on the second pass having set it.
			NePlatformType t=game.settings.elementsPlatforms.get(name);
			NeObject on=null;
			
			if(game.settings.animatedManually.containsKey(name))
			{
				on=(NeObject) createMultipleAnimated(name, x, y, rot, wi, he);
			}
			else
			{
				on=(NeObject) game.addImage(new NeObject(), name, x, y, rot, wi, he);
			}
			if(on==null){return;}			
						
			float imageScaleX=1;
			if(game.settings.elementsVariables.containsKey(name+":imscalex"))
			{imageScaleX=(float) game.settings.elementsVariables.get(name+":imscalex");}
			
			float imageScaleY=1;
			if(game.settings.elementsVariables.containsKey(name+":imscaley"))
			{imageScaleY=(float) game.settings.elementsVariables.get(name+":imscaley");}
			
			// Image scaling resizes the actor around its center; the fx and fy flip flags are
			// saved and restored around each resize so the flip the image was created with is
			// kept.
			if(imageScaleX!=1)
			{	boolean oldfx=on.fx;				
				on.setWidth(on.getWidth()*imageScaleX);
				on.setOriginCenter();
				on.fx=oldfx;
			}
			if(imageScaleY!=1)
			{	boolean oldfy=on.fy;
				on.setHeight(on.getHeight()*imageScaleY);	
				on.setOriginCenter();
				on.fy=oldfy;
			}
			
				
				// scalex, scaley, shiftx and shifty shape only the FlyingCarpet and
				// StaticFull-group bodies; a nonzero shift also turns off followPhysics near the
				// end.
				float scalex=1;
				if(game.settings.elementsVariables.containsKey(name+":scalex"))
				{scalex=(float) game.settings.elementsVariables.get(name+":scalex");}
				
				float scaley=1;
				if(game.settings.elementsVariables.containsKey(name+":scaley"))
				{scaley=(float) game.settings.elementsVariables.get(name+":scaley");}
				
				float shiftx=0;
				if(game.settings.elementsVariables.containsKey(name+":shiftx"))
				{shiftx=(float) game.settings.elementsVariables.get(name+":shiftx");}
				
				
				float shifty=0;
				if(game.settings.elementsVariables.containsKey(name+":shifty"))
				{shifty=(float) game.settings.elementsVariables.get(name+":shifty");}
				
				game.grLevel.addActor(on);
				
				if (t==NePlatformType.TeleportTarget)
				{
					// Teleport targets have no body at all; every later step that needs the
					// nucleus checks for null or is skipped for this type.
					on.nucleus=null;
				}
				else if (t==NePlatformType.Custom)
				{
					// A custom block builds its own body here; its configure step runs only after
					// putIntoPlace at the end of the branch.
					CustomBlock cb=(CustomBlock)game.settings.elementsVariables.get(name+":customblock");
					cb.create(game,on);

				}
				else if (t==NePlatformType.StaticRound
						|| t==NePlatformType.BoyantRound
						|| t==NePlatformType.Wheel
						|| t==NePlatformType.WheelStatic
						|| t==NePlatformType.WheelStaticDestructable
						|| t==NePlatformType.WheelStaticOneWay
						|| t==NePlatformType.WheelDynamic
						|| t==NePlatformType.LightFloater
						|| t==NePlatformType.WheelStaticDestructableWithSurroundings
						)
				{


					// Round types get a circle of radius 0.49 of the height, centered on the
					// image, so a height of 100 gives radius 49.
					on.nucleus=game.elements.world.createCircleNucleus(on.getX()+on.getWidth()/2, on.getY()+on.getHeight()/2, 0.49f*on.getHeight());

					
				}
				else if (t==NePlatformType.TriangleStatic)
				{					
					on.nucleus=game.elements.world.createTriangleNucleus(on.getX()+on.getWidth()/2, on.getY()+on.getHeight()/2,rot,on.getWidth(),on.getHeight());
				}
				else if (t==NePlatformType.Cog5)
				{
					
					
					
					// The core circle's radius uses the height before the height is forced to
					// equal the width; five square fixtures with side 0.25 of the width are then
					// added at offsets scaled by that width, so a 200-wide cog gets 50-unit
					// squares.
					on.nucleus=game.elements.world.createCircleNucleus(on.getX()+on.getWidth()/2, on.getY()+on.getHeight()/2,0.35f*on.getHeight() );					

					on.setHeight(on.getWidth());
					on.setOriginCenter();
					
					float d=on.getWidth();
					game.elements.world.addRectangle(on.nucleus.body, d*0.00f, d*0.35f, d*0.25f, d*0.25f,   90f );
					game.elements.world.addRectangle(on.nucleus.body, d*0.35f, d*0.13f, d*0.25f, d*0.25f,   18f );
					game.elements.world.addRectangle(on.nucleus.body, d*0.23f, d*-0.25f, d*0.25f, d*0.25f,  -54f);
					game.elements.world.addRectangle(on.nucleus.body, d*-0.18f, d*-0.28f, d*0.25f, d*0.25f, -126f);				
					game.elements.world.addRectangle(on.nucleus.body, d*-0.32f, d*0.12f, d*0.25f, d*0.25f,  -192f);
					
					
					
				}
				else if(t==NePlatformType.Box || t==NePlatformType.BoxStatic || t==NePlatformType.BoxStaticOneWay
						|| t==NePlatformType.BoxDynamic || t==NePlatformType.BoxDynamicUpright || t==NePlatformType.BoxDynamicUprightCut
						)
				{
					// Below settings version 2 the box is 95% of the image size and placed at y
					// plus the height; from version 2 on it uses the full size times the physScale
					// factors at the image's own position.
					if(NeSettings.version<2) {
						on.nucleus = game.elements.world.createRectangleNucleus(on.getX(), on.getY() + on.getHeight(), on.getWidth() * 0.95f, on.getHeight() * 0.95f, on.getRotation());
					}
					else
					{
						float physScaleX=1;
						if(game.settings.elementsVariables.containsKey(name+":physScaleX"))
						{physScaleX=(float)game.settings.elementsVariables.get(name+":physScaleX");}

						float physScaleY=1;
						if(game.settings.elementsVariables.containsKey(name+":physScaleY"))
						{physScaleY=(float)game.settings.elementsVariables.get(name+":physScaleY");}

						on.nucleus = game.elements.world.createRectangleNucleus(on.getX(), on.getY(), on.getWidth() * physScaleX, on.getHeight() * physScaleY, on.getRotation());
					}
				}
				else if(t==NePlatformType.TeleportDisappear ||  t==NePlatformType.TeleportDown || t==NePlatformType.TeleportRay)
				{
					// Teleports get a thin body at the horizontal center: 3% of the height wide
					// and 20% of it tall, so height 200 gives 6 by 40.
					on.nucleus=game.elements.world.createRectangleNucleus(on.getX()+on.getWidth()/2, on.getY(), on.getHeight()*0.03f,  on.getHeight()*0.2f, on.getRotation());
				
				}
				else if(t==NePlatformType.BouncyBall || t==NePlatformType.BouncyBallDirectional)
				{					
					on.nucleus=game.elements.world.createCircleNucleus(on.getX()+on.getWidth()/2, on.getY()+on.getHeight()/2, 0.49f*on.getHeight());
				
				}
				else if(t==NePlatformType.BouncyHalfBall)
				{
					// The half ball uses a diamond shape with half-axes 0.49 of the width and of
					// the height.
					on.nucleus=game.elements.world.createDiamondNucleus(on.getX()+on.getWidth()/2, on.getY()+on.getHeight()/2,rot, 0.49f*on.getWidth(), 0.49f*on.getHeight());
				}
				else if(t==NePlatformType.Switchable
						|| t==NePlatformType.SwitchableOnce
						|| t==NePlatformType.SwitchableOnceTransparent
						|| t==NePlatformType.SwitchableTransparent
						|| t==NePlatformType.SwitchableOnceTransparentByObjects
						|| t==NePlatformType.SwitchableByWeight
						|| t==NePlatformType.SwitchableDirectionalTransparent
						)
				{
					float physScaleX=1;
					if(game.settings.elementsVariables.containsKey(name+":physScaleX"))
					{physScaleX=(float)game.settings.elementsVariables.get(name+":physScaleX");}
					
					float physScaleY=1;
					if(game.settings.elementsVariables.containsKey(name+":physScaleY"))
					{physScaleY=(float)game.settings.elementsVariables.get(name+":physScaleY");}
					
					// physCentered builds a shifted rectangle whose y simplifies to y + height *
					// physScaleY: height 100 with scale 0.4 gives y + 40, and shifty -20 offsets
					// the image from the body.
					boolean centered=false;

					if(game.settings.elementsVariables.containsKey(name+":physCentered"))
					{centered=(boolean)game.settings.elementsVariables.get(name+":physCentered");}

					if(centered)
					{
						on.nucleus=game.elements.world.createRectangleNucleusShifted(on.getX()+on.getWidth()/2, on.getY()+on.getHeight()-(on.getHeight()-on.getHeight()*physScaleY), on.getWidth()*physScaleX, on.getHeight()*physScaleY, on.getRotation(), 0, 0);
						// the shape is offset from the image, so the image does not follow the body
						shifty=-on.getHeight()*physScaleY/2;
					}
					else
					{
						// From version 2 on, a vertically flipped or 180-degree rotated switch
						// uses the same position as the centered case, but with the plain
						// rectangle call.
						if(NeSettings.version>=2 && (on.fy || on.getRotation()==180))
						{
							on.nucleus=game.elements.world.createRectangleNucleus(on.getX(), on.getY()+on.getHeight()-(on.getHeight()-on.getHeight()*physScaleY), on.getWidth()*physScaleX, on.getHeight()*physScaleY, on.getRotation());
							shifty=-on.getHeight()*physScaleY/2;
						}
						else {
							// Without physics scaling the switch body is a fixed 85% of the height
							// starting 5% up. With scaling the body sits at y + height * (1 -
							// physScaleY), so height 100 with scale 0.4 gives y + 60, height 40
							// and shifty -20.
							if (physScaleX == 1 && physScaleY == 1) {
								on.nucleus=game.elements.world.createRectangleNucleus(on.getX(), on.getY()+on.getHeight()*0.05f, on.getWidth(), on.getHeight()*0.85f, on.getRotation());
							}
							else
							{
								on.nucleus=game.elements.world.createRectangleNucleus(on.getX(),on.getY()+(on.getHeight()-on.getHeight()*physScaleY), on.getWidth()*physScaleX, on.getHeight()*physScaleY, on.getRotation());
								shifty=-on.getHeight()*physScaleY/2;
							}
						} 
					}
				}
				else if(t==NePlatformType.FlyingCarpet)
				{
					// The carpet body is 80% of the width and 30% of the height, each times its
					// scale, centered horizontally plus width * shiftx; a 200-wide carpet at scale
					// 1 gets a 160-wide body starting 20 in. It is never rotated.
					float w0=on.getWidth()*0.8f*scalex;
					float h0=on.getHeight()*0.3f*scaley;
					on.nucleus=game.elements.world.createRectangleNucleus(on.getX()+(on.getWidth()-w0)/2+on.getWidth()*shiftx, on.getY()+on.getHeight()*0.1f/scaley+on.getHeight()*shifty, w0, h0, 0);
				}
				else if(t==NePlatformType.BouncyDestructableBarrier 
						|| t==NePlatformType.StaticDestructableBarrier 
						|| t==NePlatformType.BouncyDestructableBarrierWithSurroundings 
						|| t==NePlatformType.StaticDestructableBarrierWithSurroundings
						|| t==NePlatformType.StandOnDestructableBarrier 
						|| t==NePlatformType.StandOnDestructableBarrierWithSurroundings
						|| t==NePlatformType.DestructableBoxVertical						)
				{
					// Barrier bodies default to 40% of the width and 80% of the height; the
					// physWidth and physHeight entries replace these factors.
					float physWidth=on.getWidth()*0.4f;
					if(game.settings.elementsVariables.containsKey(name+":physWidth"))
					{physWidth=on.getWidth()*(float)game.settings.elementsVariables.get(name+":physWidth");}

					float physHeight=on.getHeight()*0.8f;
					if(game.settings.elementsVariables.containsKey(name+":physHeight"))
					{physHeight=(float)game.settings.elementsVariables.get(name+":physHeight")*on.getHeight();}
						
						// The offset (width - wi) / 2 is zero unless image scaling changed the
						// size; imscalex 2 on wi 100 moves the body 50 to the right.
						on.nucleus=game.elements.world.createRectangleNucleus(
								on.getX()+(on.getWidth()-wi)/2, 
								on.getY()+(on.getHeight()-he)/2, 
								physWidth, 
								physHeight, 
								on.getRotation());
				}
				else if(t==NePlatformType.SimpleRope || t==NePlatformType.SimpleHandle)
				{
					on.nucleus=game.elements.world.createRectangleNucleus(
							on.getX(), 
							on.getY(), 
							on.getWidth(), 
							on.getHeight(), 
							on.getRotation());
				
				}
				else if (t==NePlatformType.OneWay || t==NePlatformType.Cloud)
				{
					// Below version 2, one-way and cloud bodies are 65% of the height starting 5%
					// up; from version 2 on they use the physScale factors from y.
					float physScaleX=1;
					if(game.settings.elementsVariables.containsKey(name+":physScaleX"))
					{physScaleX=(float)game.settings.elementsVariables.get(name+":physScaleX");}
					
					float physScaleY=1;
					if(game.settings.elementsVariables.containsKey(name+":physScaleY"))
					{physScaleY=(float)game.settings.elementsVariables.get(name+":physScaleY");}
					
					if(NeSettings.version<2) {
						on.nucleus = game.elements.world.createRectangleNucleus(on.getX(), on.getY() + on.getHeight() * 0.05f, on.getWidth(), on.getHeight() * 0.65f, on.getRotation());
					}
					else
					{
						on.nucleus = game.elements.world.createRectangleNucleus(on.getX(), on.getY(), on.getWidth() * physScaleX, on.getHeight() * physScaleY, on.getRotation());


					}
				}
				else if(t==NePlatformType.RunningAnimal)
				{
					// A running animal is built as a separate monster with the same geometry; the
					// NeObject created above stays on the stage without a body. The early return
					// skips every later step for this type: no static typing, no Wall user data,
					// no objects list and no putIntoPlace for that object.
					NeMonster m=(NeMonster)game.addImage(new NeMonster(), name, x, y, rot, wi, he);
					NeSetMonster ncs=(NeSetMonster)game.settings.elementsVariables.get(name+":monster");
					ncs.create(game, m);
					m.health=1000;
					game.grLevel.addActor(m);
					putIntoPlace(m,attr);
					game.elements.monsters.add(m);

					((NeElementData) m.nucleus.body.getUserData()).type = NeElementType.RunningAnimal;
					m.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
					m.nucleus.body.setFixedRotation(true);
					m.nucleus.body.setGravityScale(1);

					// The attach point sits below the monster: height 60 gives attachedY -140.
					m.properties.add(NeProperty.Attachable);
					m.variables.put("attachedX",0.0f);
					m.variables.put("attachedY",-(m.getHeight()+80));
					m.variables.put("attachedLength",0.2f);
					return;
				}
				else if (t==NePlatformType.StaticFull
						|| t== NePlatformType.WindUp
						|| t== NePlatformType.WindRotated
						|| t==NePlatformType.ExitDisapear
						|| t==NePlatformType.ExitDown
						|| t==NePlatformType.ExitInside
						|| t==NePlatformType.WindForce
						)
				{
					// This group's body is 60% of the width and 80% of the height, each times its
					// scale, centered horizontally with the optional shifts; the y offset of 10%
					// of the height is divided by scaley.
					float w0=on.getWidth()*0.6f*scalex;
					float h0=on.getHeight()*0.8f*scaley;					
					on.nucleus=game.elements.world.createRectangleNucleus(on.getX()+(on.getWidth()-w0)/2+on.getWidth()*shiftx, 
							on.getY()+on.getHeight()*0.1f/scaley+on.getHeight()*shifty, w0,  h0, on.getRotation());
				}
				else 
				{
					// Any platform type not named above gets a thin slab: full width, a quarter of
					// the height, starting 5% up.
					on.nucleus=game.elements.world.createRectangleNucleus(on.getX(), on.getY()+on.getHeight()*0.05f, on.getWidth(), on.getHeight()*0.25f, on.getRotation());
				}

				// Every created body starts static; the type-specific blocks below switch it to
				// dynamic or kinematic where needed.
				if(on.nucleus!=null) {
					on.nucleus.body.setType(BodyDef.BodyType.StaticBody);
				}
			
				
			
			// Bouncy platforms hang on a spring: the body turns dynamic and is joined to a small
			// static anchor at the element's center, with stiffer settings for the Bouncy and
			// VeryBouncy variants. The anchor's user data is Transparent with value -1 and points
			// back to the platform.
			if( t==NePlatformType.Bouncy
					|| t==NePlatformType.SlightlyBouncy
					|| t==NePlatformType.VeryBouncy
					|| t==NePlatformType.BouncyRotable
					|| t==NePlatformType.VeryBouncyRotable
					)
			{
				on.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
				Body b2=game.elements.world.phys.addRectangle(x+wi/2, y+he/2, wi*0.06f, he*0.05f, 1);
				
				
				
				b2.setUserData(new NeElementData(NeElementType.Transparent,-1,on));
				b2.setType(BodyDef.BodyType.StaticBody);
				
				if(t==NePlatformType.SlightlyBouncy)
				{
					game.elements.world.phys.joinByDistanceSpring(on.nucleus.body, b2,   2.5f, false, 2,0.9f);
				}
				else if(t==NePlatformType.Bouncy  || t==NePlatformType.BouncyRotable)
				{
					game.elements.world.phys.joinByDistanceSpring(on.nucleus.body, b2,   5.0f, false, 4,0.5f);
				}
				else if(t==NePlatformType.VeryBouncy  || t==NePlatformType.VeryBouncyRotable)
				{
					game.elements.world.phys.joinByDistanceSpring(on.nucleus.body, b2,   10.0f, false, 6,0.4f);
				}
				
				// The plain Bouncy and VeryBouncy types cannot rotate; the Rotable variants keep
				// their rotation free.
				if(t==NePlatformType.Bouncy || t==NePlatformType.VeryBouncy || t==NePlatformType.BouncyDestructableBarrier)
				{
					on.nucleus.body.setFixedRotation(true);
				}
				on.properties.add(NeProperty.IgnoreMonsterWalls);
				
				
				
			}
			else if(t==NePlatformType.SimpleRope || t==NePlatformType.Hanging || t==NePlatformType.SimpleHandle)
			{
				// Ropes, hanging platforms and handles swing around a static anchor at the top
				// center, placed with absolute sizes so negative width or height from mirrored
				// shapes still puts it at the right edge.
				on.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
				float wiAbs=wi<0?-wi:wi;
				float heAbs=he<0?-he:he;
				Body b2=game.elements.world.phys.addRectangle(x+wiAbs/2, y+heAbs, wiAbs*0.06f, heAbs*0.05f, 1);
				b2.setUserData(new NeElementData(NeElementType.Transparent,-1,on));
				b2.setType(BodyDef.BodyType.StaticBody);

				RevoluteJointDef def=new RevoluteJointDef();
				def.initialize(b2, on.nucleus.body, b2.getWorldCenter());
				// The angle limits are filled in, but enableLimit is false, so the joint swings
				// freely and the body's angular damping of 10 is what slows it.
				def.enableLimit=false;
				def.upperAngle=2.355f;
				def.lowerAngle=0.785f;

				MaPhys.world.createJoint(def);
				on.nucleus.body.setAngularDamping(10);
			}
				// Every platform body is tagged as a Wall first; the blocks below change this
				// tag's type by casting the user data, which is why this comes before them.
				if(on.nucleus!=null)
				{ on.nucleus.body.setUserData(new NeElementData(NeElementType.Wall,0,on)); }


				on.followPhysics=true;
				// A nonzero shift means the image is offset from its body, so it must not snap to
				// the body's position.
				if(shiftx!=0 || shifty!=0)
				{
					on.followPhysics=false;
				}

				// A restitution entry is read together with a friction entry; both values are
				// expected when restitution is given.
				if(game.settings.elementsVariables.containsKey(name+":restitution")) {
					float restitution = (float) game.settings.elementsVariables.get(name + ":restitution");
					float friction = (float) game.settings.elementsVariables.get(name+":friction");

					MaPhys.setFrictionAndRestitution(on.nucleus.body, friction, restitution);
				}


			// The carpet is kinematic, upright and weightless, and can be attached to with a short
			// length at its top edge.
			if(t==NePlatformType.FlyingCarpet) {
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.FlyingCarpet;

				on.nucleus.body.setType(BodyDef.BodyType.KinematicBody);
				on.nucleus.body.setFixedRotation(true);
				on.nucleus.body.setGravityScale(0);

				on.properties.add(NeProperty.ConstantAttachement);
				on.properties.add(NeProperty.Attachable);
				on.variables.put("attachedX",0.0f);
				on.variables.put("attachedY",on.getHeight());
				on.variables.put("attachedLength",0.1f);
			}
			else if (
						t==NePlatformType.WheelStaticOneWay
					|| 	t==NePlatformType.BoxStaticOneWay
					)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.OneWayWall;
				on.nucleus.body.setType(BodyDef.BodyType.StaticBody);

			}
			else if (t==NePlatformType.WheelDynamic
						|| t==NePlatformType.BoxDynamic
						|| t==NePlatformType.LightFloater
						|| t==NePlatformType.BoxDynamicUpright
						|| t==NePlatformType.BoxDynamicUprightCut
						)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				// Dynamic objects are kept awake so they always react; upright boxes cannot
				// rotate.
				on.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
				on.nucleus.body.setSleepingAllowed(false);

				if(t==NePlatformType.BoxDynamicUpright || t==NePlatformType.BoxDynamicUprightCut) {
					on.nucleus.body.setFixedRotation(true);
				}
				else if(t==NePlatformType.LightFloater)
				{
					// The light floater is made nearly weightless and starts spinning at angular
					// velocity 10, and it is retagged so characters and monsters pass through it.
					MaPhys.setMass(on.nucleus.body,0.05f);
					on.nucleus.body.setGravityScale(0.02f);
					on.nucleus.body.setAngularDamping(0);
					on.nucleus.body.setAngularVelocity(10);
					on.nucleus.body.setFixedRotation(false);
					on.followPhysics=true;
					((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.TransparentToCharacterAndMonsters;
				}


			}
			else
			if ( t==NePlatformType.Wheel  || t==NePlatformType.Box  || t==NePlatformType.Cog5)
			{
				// Wheels, rotating boxes and cogs are pinned by a revolute joint to a static
				// anchor at their center. With a speed entry the body is kinematic and spins at
				// speed * 50 / MaPhys.multiplier, so speed 2 gives 100 / MaPhys.multiplier.
				on.followPhysics=true;
				
				on.nucleus.body.setType(BodyDef.BodyType.KinematicBody);				
				on.nucleus.body.setAngularDamping(0);
				
				
				float wheelSpeed=0;
				if(game.settings.elementsVariables.containsKey(name+":speed"))
				{ wheelSpeed=(float)game.settings.elementsVariables.get(name+":speed"); }
					
				
				// A speed of 0 or none makes the body dynamic with angular damping 3, so it turns
				// only when pushed and the joint motor set below acts on it.
				if(wheelSpeed==0)
				{
					on.nucleus.body.setAngularDamping(3);
					on.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
				}

				Body anchor=game.elements.world.phys.addRectangle(x+wi/2, y+he/2, wi*0.06f, he*0.05f, 1);
				anchor.setUserData(new NeElementData(NeElementType.Transparent,-1,on));
				anchor.setType(BodyDef.BodyType.StaticBody);

				RevoluteJointDef def=new RevoluteJointDef();
				def.initialize(anchor, on.nucleus.body, anchor.getWorldCenter());
				def.enableMotor=true;
				def.motorSpeed=10000f/MaPhys.multiplier;
				def.enableLimit=false;

				RevoluteJoint j= (RevoluteJoint)MaPhys.world.createJoint(def);
				

				if(wheelSpeed==0)
				{
					j.enableMotor(true);
					j.setMotorSpeed(10000f/MaPhys.multiplier);
				}
			    on.nucleus.body.setAngularVelocity(wheelSpeed*50/MaPhys.multiplier);
			
			}		
			else if (
						t==NePlatformType.ExitDisapear 
						||  t==NePlatformType.ExitDown
						|| t==NePlatformType.ExitInside
						)
			{
				// Exits become sensors tagged Exit, and game.elements.exit holds the last exit
				// loaded.
				game.elements.world.phys.convertToSensor(on.nucleus.body, true);
				((NeElementData)on.nucleus.body.getUserData()).type=NeElementType.Exit;
				game.elements.exit=on;
			}
			else
			if (t==NePlatformType.BoyantRound)
			{
				
				
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				// A buoyant round floats in place: no gravity, heavy linear damping, no rotation
				// and a very small mass.
				on.followPhysics=true;
				
				on.nucleus.body.setGravityScale(0);
				on.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
				on.nucleus.body.setFixedRotation(true);
				on.nucleus.body.setLinearDamping(20f);
				MaPhys.setMass(on.nucleus.body,0.0004f);				
				

				
			}
			else
			if (t==NePlatformType.TeleportDisappear ||  t==NePlatformType.TeleportDown || t==NePlatformType.TeleportRay)
			{
				// Teleports keep their settings entries and their platform type in variables, and
				// their body becomes a sensor; the image does not follow the body.
				on.followPhysics=false;
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Teleport;
				if(game.settings.elementsVariables.containsKey(name+":totarget")) {
					on.variables.put("totarget", game.settings.elementsVariables.get(name + ":totarget"));
				}
				if(game.settings.elementsVariables.containsKey(name+":target")) {
					on.variables.put("target", game.settings.elementsVariables.get(name + ":target"));
				}
				if(game.settings.elementsVariables.containsKey(name+":alpha1")) {
					on.variables.put("alpha1", game.settings.elementsVariables.get(name + ":alpha1"));
				}
				if(game.settings.elementsVariables.containsKey(name+":flips")) {
					on.variables.put("flips", game.settings.elementsVariables.get(name + ":flips"));
				}
				if(game.settings.elementsVariables.containsKey(name+":teleport")) {
					on.variables.put("teleport", game.settings.elementsVariables.get(name + ":teleport"));
				}
				on.variables.put("type",t);
				game.elements.world.phys.convertToSensor(on.nucleus.body, true);
			}
			else if(t==NePlatformType.TeleportTarget)
			{
				on.followPhysics=false;

				if(game.settings.elementsVariables.containsKey(name+":target")) {
					on.variables.put("target", game.settings.elementsVariables.get(name + ":target"));
				}
				if(game.settings.elementsVariables.containsKey(name+":start")) {
					on.variables.put("start", game.settings.elementsVariables.get(name + ":start"));
				}
				if(game.settings.elementsVariables.containsKey(name+":flips")) {
					on.variables.put("flips", game.settings.elementsVariables.get(name + ":flips"));
				}
				if(game.settings.elementsVariables.containsKey(name+":teleport")) {
					on.variables.put("teleport", game.settings.elementsVariables.get(name + ":teleport"));
				}


				// The start animation defaults to FastHide and runs immediately on the target.
				NeCommonAnimations.a(on.variables.getCommonAnimation("start",NeCommonAnimations.FastHide),on);
			}
			else if(t==NePlatformType.BouncyDestructableBarrier
					|| t==NePlatformType.StaticDestructableBarrier
					|| t==NePlatformType.BouncyDestructableBarrierWithSurroundings
					|| t==NePlatformType.StaticDestructableBarrierWithSurroundings
					|| t==NePlatformType.StandOnDestructableBarrier
					|| t==NePlatformType.StandOnDestructableBarrierWithSurroundings
					|| t==NePlatformType.DestructableBoxVertical
					|| t==NePlatformType.WheelStaticDestructable
					|| t==NePlatformType.WheelStaticDestructableWithSurroundings
					)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				// All destructible types break when hit; only the barrier types also break when
				// jumped on, and the StandOn types also when stepped on.
				if(t!=NePlatformType.DestructableBoxVertical
						&& t!=NePlatformType.WheelStaticDestructable
						&& t!=NePlatformType.WheelStaticDestructableWithSurroundings)
				{
					on.properties.add(NeProperty.DestructableJumpOn);
				}
				on.properties.add(NeProperty.DestructableHit);

				// Destructible wheels keep the image's rotation instead of following the body's
				// rotation.
				if(t==NePlatformType.WheelStaticDestructableWithSurroundings || t==NePlatformType.WheelStaticDestructable)
				{
					on.followPhysicsRotation=false;
				}
				if(t==NePlatformType.StandOnDestructableBarrier || t==NePlatformType.StandOnDestructableBarrierWithSurroundings)
				{
					on.properties.add(NeProperty.DestructableStepOn);
				}
				if(t==NePlatformType.BouncyDestructableBarrierWithSurroundings
						|| t==NePlatformType.StaticDestructableBarrierWithSurroundings
						|| t==NePlatformType.StandOnDestructableBarrierWithSurroundings
						|| t==NePlatformType.WheelStaticDestructableWithSurroundings)
				{
					on.properties.add(NeProperty.DestructableSurroundingsToo);
				}
				if(game.settings.elementsVariables.containsKey(name+":oneway") && (boolean)game.settings.elementsVariables.get(name+":oneway"))
				{
					on.properties.add(NeProperty.OneWay);
				}

				// Explode is the default destruction animation; a name:anim entry replaces it.
				on.variables.put("anim",NeCommonAnimations.Explode);
				if(game.settings.elementsVariables.containsKey(name+":anim")) {
					on.variables.put("anim", (NeCommonAnimations) game.settings.elementsVariables.get(name + ":anim"));
				}
				if(game.settings.elementsVariables.containsKey(name+":stepdelay")) {
					on.variables.put("stepdelay", game.settings.elementsVariables.get(name + ":stepdelay"));
				}
				if(game.settings.elementsVariables.containsKey(name+":stepdelay:anim")) {
					on.variables.put("stepdelay:anim", game.settings.elementsVariables.get(name + ":stepdelay:anim"));
				}
				if(game.settings.elementsVariables.containsKey(name+":particles")) {
					NeParticle p=(NeParticle)game.settings.elementsVariables.get(name+":particles");
					p.region=game.getRegion((String) game.settings.elementsVariables.get(name+":particles:region"));
					p.region2=game.getRegion((String) game.settings.elementsVariables.get(name+":particles:region2"));
					p.parent=on;
					on.variables.put("particles",p);
				}

				// The vertical destructible box slides on a vertical guide: a static circle of
				// radius 10 at y + 2 * height keeps its x fixed, and very high friction with no
				// bounce keeps it from sliding.
				if(t==NePlatformType.DestructableBoxVertical)
				{
					Body guide=MaPhys.addCircle(x+wi/2, y+he*2, 10, 1);
					guide.setUserData(new NeElementData(NeElementType.Transparent,-1,on));
					guide.setType(BodyDef.BodyType.StaticBody);
					MaPhys.setFrictionAndRestitution(on.nucleus.body,10000,0);
					on.nucleus.setDynamic();
					on.nucleus.setFixedX(guide);
				}
			}
			else if(t==NePlatformType.WindUp)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				// Wind pushes straight up with direction (0, 1), and the element is marked
				// transparent.
				on.properties.add(NeProperty.Wind);
				on.properties.add(NeProperty.Transparent);
				on.variables.put("windx",0.0f);
				on.variables.put("windy",1.0f);
			}
			else if(t==NePlatformType.WindRotated)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				on.properties.add(NeProperty.Wind);
				on.properties.add(NeProperty.Transparent);
				// The direction is (0, 1) turned by the element's rotation in degrees, so rotation
				// 90 gives (-1, 0).
				Vector2 v=new Vector2(0,1);
				v.rotate(on.getRotation());
				on.variables.put("windx",v.x);
				on.variables.put("windy",v.y);
			}
			else if(t==NePlatformType.WindForce)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				on.properties.add(NeProperty.WindForce);
				on.properties.add(NeProperty.Transparent);
				// The windforce entry sets the strength before rotating: windforce 3 at rotation 0
				// gives (0, 3).
				Vector2 v=new Vector2(0,1);
				if(game.settings.elementsVariables.containsKey(name+":windforce")) {
					v.y=(float)game.settings.elementsVariables.get(name+":windforce");
				}
				v.rotate(on.getRotation());
				on.variables.put("windx",v.x);
				on.variables.put("windy",v.y);
			}
			else if(t==NePlatformType.SlightlyBouncy || t==NePlatformType.Bouncy)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.OneWayWall;
			}
			else if(t==NePlatformType.OneWay)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.OneWayWall;
			}
			else if(t==NePlatformType.Cloud)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.OneWayWall;
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				// Clouds hide briefly when stepped or jumped on, using the drop and rise
				// animations with delays of 30 and 180; the image does not follow the body.
				on.properties.add(NeProperty.ShortHideStepOn);
				on.properties.add(NeProperty.ShortHideJumpOn);
				on.properties.add(NeProperty.OneWay);
				on.variables.put("hide",NeCommonAnimations.DropHide);
				on.variables.put("show",NeCommonAnimations.RiseShow);
				on.variables.put("speed",1.0f);
				on.variables.put("delay1",30);
				on.variables.put("delay2",180);
				on.followPhysics=false;
			}
			else if(t==NePlatformType.Switchable)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				on.properties.add(NeProperty.SwitchableStepOn);
				on.properties.add(NeProperty.SwitchableJumpOn);
				// The switch position is the name's last character parsed by Mel.getInt, and the
				// two state regions share the rest of the name: "lever2" gives position 2 with
				// regions "lever1" and "lever2".
				on.variables.put("position",Mel.getInt(name.substring(name.length()-1,name.length())));
				on.variables.put("region1",game.getRegion(name.substring(0,name.length()-1)+"1"));
				on.variables.put("region2",game.getRegion(name.substring(0,name.length()-1)+"2"));
			}
			else if(t==NePlatformType.SwitchableOnce)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				on.properties.add(NeProperty.SwitchableHit);
				on.properties.add(NeProperty.SwitchableStepOn);
				on.properties.add(NeProperty.SwitchableJumpOn);
				on.properties.add(NeProperty.SwitchableOnce);
				on.variables.put("position",Mel.getInt(name.substring(name.length()-1,name.length())));
				on.variables.put("region1",game.getRegion(name.substring(0,name.length()-1)+"1"));
				on.variables.put("region2",game.getRegion(name.substring(0,name.length()-1)+"2"));
			}
			else if(t==NePlatformType.SwitchableTimed)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				((NeElementData) on.nucleus.body.getUserData()).value = -1;
				on.properties.add(NeProperty.SwitchableTimed);
				on.properties.add(NeProperty.Transparent);
				// The timed switch reads its time from the name:switchtime entry.
				on.variables.put("switch:time",game.settings.elementsVariables.get(name+":switchtime"));
				on.variables.put("position",Mel.getInt(name.substring(name.length()-1,name.length())));
				on.variables.put("region1",game.getRegion(name.substring(0,name.length()-1)+"1"));
				on.variables.put("region2",game.getRegion(name.substring(0,name.length()-1)+"2"));
			}
			else if(t==NePlatformType.SwitchableTransparent)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				((NeElementData) on.nucleus.body.getUserData()).value = -1;
				on.properties.add(NeProperty.SwitchableStepOn);
				on.properties.add(NeProperty.SwitchableJumpOn);
				on.properties.add(NeProperty.SemiTransparent);
				on.variables.put("position",Mel.getInt(name.substring(name.length()-1,name.length())));
				on.variables.put("region1",game.getRegion(name.substring(0,name.length()-1)+"1"));
				on.variables.put("region2",game.getRegion(name.substring(0,name.length()-1)+"2"));
			}
			else if(t==NePlatformType.SwitchableByWeight)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				((NeElementData) on.nucleus.body.getUserData()).value = -1;
				on.properties.add(NeProperty.SwitchableStepOn);
				on.properties.add(NeProperty.SwitchableJumpOn);
				on.properties.add(NeProperty.SemiTransparent);
				on.properties.add(NeProperty.SwitchableByObjects);
				on.properties.add(NeProperty.SwitchableByWeight);
				// A weight switch is kept awake so it keeps noticing objects resting on it.
				on.nucleus.body.setSleepingAllowed(false);
				on.variables.put("position",Mel.getInt(name.substring(name.length()-1,name.length())));
				on.variables.put("region1",game.getRegion(name.substring(0,name.length()-1)+"1"));
				on.variables.put("region2",game.getRegion(name.substring(0,name.length()-1)+"2"));
			}
			else if(t==NePlatformType.SwitchableDirectionalTransparent)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				((NeElementData) on.nucleus.body.getUserData()).value = -1;
				on.properties.add(NeProperty.SwitchableStepOn);
				on.properties.add(NeProperty.SwitchableJumpOn);
				on.properties.add(NeProperty.SwitchableDirectional);
				on.properties.add(NeProperty.SemiTransparent);
				on.variables.put("position",Mel.getInt(name.substring(name.length()-1,name.length())));
				on.variables.put("region1",game.getRegion(name.substring(0,name.length()-1)+"1"));
				on.variables.put("region2",game.getRegion(name.substring(0,name.length()-1)+"2"));
			}
			else if(t==NePlatformType.SwitchableOnceTransparent || t==NePlatformType.SwitchableOnceTransparentByObjects)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				((NeElementData) on.nucleus.body.getUserData()).value = -1;
				on.properties.add(NeProperty.SwitchableHit);
				on.properties.add(NeProperty.SwitchableStepOn);
				on.properties.add(NeProperty.SwitchableJumpOn);
				on.properties.add(NeProperty.SwitchableOnce);
				on.properties.add(NeProperty.SemiTransparent);
				if(t==NePlatformType.SwitchableOnceTransparentByObjects)
				{
					on.properties.add(NeProperty.SwitchableByObjects);
				}
				on.variables.put("position",Mel.getInt(name.substring(name.length()-1,name.length())));
				on.variables.put("region1",game.getRegion(name.substring(0,name.length()-1)+"1"));
				on.variables.put("region2",game.getRegion(name.substring(0,name.length()-1)+"2"));
			}
			else if(t==NePlatformType.BouncyBall || t==NePlatformType.BouncyHalfBall || t==NePlatformType.BouncyBallDirectional)
			{
				// Bouncy balls cannot rotate and default to a force of 10. Their body is reset to
				// angle 0 while the image keeps its rotation, since the image does not follow the
				// body.
				on.nucleus.body.setFixedRotation(true);
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				if(t==NePlatformType.BouncyHalfBall)
				{
					on.properties.add(NeProperty.Bouncy);
					on.variables.put("bounceanim",NeCommonAnimations.BounceUpDown);
				}
				else if(t==NePlatformType.BouncyBallDirectional)
				{
					on.properties.add(NeProperty.BouncyBallDirectional);
					on.variables.put("bounceanim",NeCommonAnimations.BounceCenter);
				}
				else
				{
					on.properties.add(NeProperty.BouncyBall);
					on.variables.put("bounceanim",NeCommonAnimations.BounceCenter);
				}
				if(game.settings.elementsVariables.containsKey(name+":bounceanim")) {
					on.variables.put("bounceanim", (NeCommonAnimations) game.settings.elementsVariables.get(name + ":bounceanim"));
				}
				on.variables.put("force",10.0f);
				if(game.settings.elementsVariables.containsKey(name+":force")) {
					on.variables.put("force", (Float) game.settings.elementsVariables.get(name + ":force"));
				}
				on.followPhysics=false;
				on.nucleus.body.setTransform(on.nucleus.body.getPosition(), 0);
			}
			else if(t==NePlatformType.SimpleRope)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				// Ropes and handles are attachable at their top edge; a rope allows a length of 5,
				// a handle 0.1.
				on.properties.add(NeProperty.Attachable);
				on.variables.put("attachedX",0.0f);
				on.variables.put("attachedY",on.getHeight());
				on.variables.put("attachedLength",5.0f);
			}
			else if(t==NePlatformType.SimpleHandle)
			{
				((NeElementData) on.nucleus.body.getUserData()).type = NeElementType.Object;
				on.properties.add(NeProperty.Attachable);
				on.variables.put("attachedX",0.0f);
				on.variables.put("attachedY",on.getHeight());
				on.variables.put("attachedLength",0.1f);
			}
			
			
			// settings is reached here through the class name, so it is a static field and the
			// same one used through game.settings; physAsleep false keeps the body from sleeping.
			if(NePlatformerGame.settings.elementsVariables.containsKey(name+":physAsleep") && !((boolean) NePlatformerGame.settings.elementsVariables.get(name+":physAsleep")))
			{
				if(on.nucleus!=null && on.nucleus.body!=null) {
					on.nucleus.body.setSleepingAllowed(false);
				}
			}
				
				on.setName(name);
			
			// The platform is listed and configured through putIntoPlace only after all physics
			// setup, so motions see the final body type.
			game.elements.objects.add(on);			
			putIntoPlace(on, attr);
		
			if(t==NePlatformType.Custom)
			{
				CustomBlock cb=(CustomBlock)game.settings.elementsVariables.get(name+":customblock");
				cb.configure(game,on);
			}


		}
		
		else if (name.equals(game.settings.elementArrowNoFollow))
		{

			// The temporary wall only marks an area: each stage actor inside it gets
			// DontFollowArrows if it is an NeActorPlus, otherwise type -100 if it is an NeActor.
			// The scan is nested inside the motions loop, so it repeats once per motion, and with
			// no motions loaded nothing is marked.
			NeWall arrow=new NeWall(x,y,wi,he);

			for(NeMotion m: game.elements.motions)
			{

				for(Actor push:game.grLevel.getChildren())
				{

					if(arrow.hasInside(push))
					{
						if(push instanceof NeActorPlus)
						{
							((NeActorPlus)push).properties.add(NeProperty.DontFollowArrows);
						}
						else if(push instanceof NeActor) {
							((NeActor) push).type = -100;
						}

					}
				}
			}

		}
		else if (name.equals(game.settings.elementArrow))
		{
			// Each arrow name maps to its own element type; all arrows are built by addArrow.
			addArrow(NeElementType.Arrow,name,x,y,rot,wi,he,attr);
		}
		else if (name.equals(game.settings.elementArrowDouble))
		{
			addArrow(NeElementType.ArrowDouble,name,x,y,rot,wi,he,attr);
		}
		else if (name.equals(game.settings.elementArrowCurved))
		{
			addArrow(NeElementType.ArrowCurve,name,x,y,rot,wi,he,attr);
		}
		else if (name.equals(game.settings.elementArrowDoubleStop))
		{
			addArrow(NeElementType.ArrowDoubleStop,name,x,y,rot,wi,he,attr);
		}
		else if (name.equals(game.settings.elementArrowEye))
		{
			addArrow(NeElementType.ArrowEye,name,x,y,rot,wi,he,attr);
		}
		else if (name.equals(game.settings.elementArrowField))
		{
			addArrow(NeElementType.ArrowField,name,x,y,rot,wi,he,attr);
		}
		else if (name.equals(game.settings.elementArrowRound))
		{
			addArrow(NeElementType.ArrowRound,name,x,y,rot,wi,he,attr);
		}
		else if (name.equals(game.settings.elementArrowStop))
		{
			addArrow(NeElementType.ArrowStop,name,x,y,rot,wi,he,attr);
		}
		else if (name.equals(game.settings.elementArrowStopStop))
		{
			addArrow(NeElementType.ArrowStopStop,name,x,y,rot,wi,he,attr);
		}
		else if (name.equals(game.settings.elementArrowX2))
		{
			addArrow(NeElementType.ArrowX2,name,x,y,rot,wi,he,attr);
		}
		else if (name.equals(game.settings.elementArrowX3))
		{
			addArrow(NeElementType.ArrowX3,name,x,y,rot,wi,he,attr);
		}				
		else if (name.equals(game.settings.elementArrowX4))
		{
			addArrow(NeElementType.ArrowX4,name,x,y,rot,wi,he,attr);
		}
		else if (name.equals(game.settings.elementArrowD2))
		{
			addArrow(NeElementType.ArrowD2,name,x,y,rot,wi,he,attr);
		}
		else if (name.equals(game.settings.elementArrowD3))
		{
			addArrow(NeElementType.ArrowD3,name,x,y,rot,wi,he,attr);
		}
		else if (name.equals(game.settings.elementArrowD4))
		{
			addArrow(NeElementType.ArrowD4,name,x,y,rot,wi,he,attr);
		}
		else if (name.equals(game.settings.elementArrowIgnore))
		{
			addArrow(NeElementType.ArrowIgnore,name,x,y,rot,wi,he,attr);
		}
		else if(game.settings.animatedManually.containsKey(name))
		{
			// Manually animated images that matched none of the earlier tables are built with
			// their extra layers; a null result drops the element.
			NeActor a=createMultipleAnimated(name, x, y, rot, wi, he);
			if(a==null){return;}
			putIntoPlace(a, attr);
			
		}
		else if(game.settings.helpers.containsKey(name))
		{
			// Helpers expand into one or more other images through executeHelper.
			executeHelper(name, x, y, rot, wi, he, attr);
		}
		else
		{
			MaImage a=null;
			// An onmousedown value of "shadered" makes the image an MaImageShader instead of a
			// plain MaImage.
			if(attr.containsKey("onmousedown") && attr.get("onmousedown").equals("shadered"))
			{
				Logg.list("SHADERED");
				a=game.addImage(new MaImageShader(), name, x, y, rot, wi, he);

			}
			else
			{
				a=game.addImage(new MaImage(), name, x, y, rot, wi, he);
			}
			game.grLevel.addActor(a);
			// An image without a region is hidden and kept as an anchor under its name; newRect
			// looks these up for "anchor:" walls, so the anchor must be loaded before those
			// rectangles.
			if(a.region==null)
			{
				a.setVisible(false);
				game.elements.anchors.put(name,a);
			}
			putIntoPlace(a, attr);
		}
		
				
	}
	
	/**
	 * Expands a helper into ordinary images by rewriting the attribute map a and passing it to
	 * newImage for each piece. The map is shared with the caller, so the name, r, g and b values
	 * written here stay in it afterwards.
	 */
	public void executeHelper(String name,float x,float y,float rot, float wi, float he,final HashMap<String,String> a)
	{
		
		NeHelperType type=game.settings.helpers.get(name);
		MaVariables vars=game.settings.helpersVariables.get(name);
		
		
		if(type==NeHelperType.Image)
		{
			// The image uses the helper's width and height when given and is centered on the
			// helper's rectangle: wi 100 with width 60 moves x by 20.
			float wi2=vars.getFloat("width",wi);
			float he2=vars.getFloat("height",he);
			
			a.put("name",vars.getString("name",""));
			
			newImage(x+(wi-wi2)/2, y+(he-he2)/2, wi2, he2, rot, a);			
		}
		else if(type==NeHelperType.Tile || type==NeHelperType.TileDeep || type==NeHelperType.TileDeepHorizontal || type==NeHelperType.TileDeepSet)
		{
			float wi2=vars.getFloat("wi",100);
			float he2=vars.getFloat("he",100);
			// Column and row counts are the rounded ratio of the area to the tile size, and the
			// tile size is then stretched to fill the area exactly: wi 350 with tile width 100
			// gives 4 columns of 87.5. An area under half a tile gives 0 columns or rows and
			// places nothing.
			int coli=(int)(wi/wi2+0.5f);
			int rowi=(int)(he/he2+0.5f);			
			
			wi2 = wi/coli;
			he2 = he/rowi;
			
			String name2=vars.getString("tile","");
			
			a.put("name",name2);
			
			// The tint starts at "1" and changes only for the depth types, so plain Tile and
			// TileDeepSet pieces are always written with r, g and b set to "1", overriding any
			// color attributes.
			String r2="1";
			String g2="1";
			String b2="1";

			for(int c=0; c<coli; c++)
			{
				for(int r=0; r<rowi; r++)
				{					
					
					float x2,y2,rot2;
					x2=x+c*wi2;
					y2=y+r*he2;
					rot2=rot;
					
					if (type==NeHelperType.TileDeepSet)
					{
						// TileDeepSet picks tiles 1 to 9 and their angles like a 3 by 3 grid:
						// corners first, then edges, then the center. In a single row, r is both 0
						// and rowi - 1, so the first matching corner test wins.
						if(c==0 && r==0){ name2=vars.getString("tile1",name2);	rot2=vars.getInt("tile1angle",0); }
						else if(c==0 && r==rowi-1){ name2=vars.getString("tile7",name2);	rot2=vars.getInt("tile7angle",0); }
						else if(c==coli-1 && r==rowi-1){ name2=vars.getString("tile9",name2);	rot2=vars.getInt("tile9angle",0); }
						else if(c==coli-1 && r==0){ name2=vars.getString("tile3",name2);	rot2=vars.getInt("tile3angle",0); }						
						else if(c==0){ name2=vars.getString("tile4",name2); rot2=vars.getInt("tile4angle",0); }						
						else if(r==0){ name2=vars.getString("tile2",name2); rot2=vars.getInt("tile2angle",0); }
						else if(c==coli-1){ name2=vars.getString("tile6",name2); rot2=vars.getInt("tile6angle",0); }
						else if(r==rowi-1){ name2=vars.getString("tile8",name2);  rot2=vars.getInt("tile8angle",0);}
						else { name2=vars.getString("tile5",name2); rot2=vars.getInt("tile5angle",0); }
						a.put("name",name2);
					}
					else if (type==NeHelperType.TileDeep)
					{
						// TileDeep darkens pieces more than two cells from every edge with the
						// r2/g2/b2 tint and pieces more than one cell in with r1/g1/b1; with 8
						// columns, columns 3 to 5 form the deepest band.
						if(c>2 && c<coli-2 && r>2 && r<rowi-2) { r2=vars.getString("r2","0.8"); g2=vars.getString("g2", "0.8"); b2=vars.getString("b2", "0.8");}
						else if(c>1 && c<coli-1 && r>1 && r<rowi-1) { r2=vars.getString("r1","0.9"); g2=vars.getString("g1", "0.9"); b2=vars.getString("b1", "0.9");}
						else { r2=vars.getString("r0","1"); g2=vars.getString("g0", "1"); b2=vars.getString("b0", "1");}
						
					}
					else if (type==NeHelperType.TileDeepHorizontal)
					{
						// The horizontal variant measures depth from the top and bottom rows only.
						if(r>2 && r<rowi-2) { r2=vars.getString("r2","0.8"); g2=vars.getString("g2", "0.8"); b2=vars.getString("b2", "0.8");}
						else if(r>1 && r<rowi-1) { r2=vars.getString("r1","0.9"); g2=vars.getString("g1", "0.9"); b2=vars.getString("b1", "0.9");}
						else { r2=vars.getString("r0","1"); g2=vars.getString("g0", "1"); b2=vars.getString("b0", "1");}
						
					}
					
					a.put("r",r2);
					a.put("g",g2);
					a.put("b",b2);
					newImage(x2, y2, wi2, he2, rot2, a);
					
				}
			}
		}
		
		
	}


	/**
	 * Names in multiplyPerCharacter are created once per player: the loop adds multiplayer - 1
	 * extra copies before the regular call, so multiplayer 3 gives three, and 0 or 1 gives one.
	 */
	@Override
	public void newImage(float x,float y,float wi, float he, float rot, final HashMap<String,String> a) {
		
		
		String name=a.get("name");
		if(game.settings.multiplyPerCharacter.contains(name))
		{
			for(int i=1; i<game.multiplayer; i++)
			{
				create( x, y, wi, he, rot, a);
			}			
		}
		
		
		create( x, y, wi, he, rot, a);
	}
	




	/**
	 * Builds walls and markers from rectangles by their color attribute, which every rectangle is
	 * expected to have. Nothing is built while game.elements is null. The four colors tested first
	 * are plain wall variants handled at the end; every other color picks a special kind, and an
	 * unlisted color creates nothing.
	 */
	@Override
	public void newRect(float x, float y, float wi, float he, float rot,final HashMap<String,String> data) {



		if(game.elements==null){return;}
		String name=data.containsKey("name")?data.get("name"):"";
		if(!data.get("color").equals("#000000")
				&&
				!data.get("color").equals("#440000")
				&&
				!data.get("color").equals("#202020")
				&&
				!data.get("color").equals("#808080"))
		{


			if(data.get("color").equals("#444444"))
			{
				NeWall a=null;

				if(data.containsKey("onload") && data.get("onload").equals("nojumpoff"))
				{
					a=game.elements.addWall(name, new NeWall(x,y,wi,he), rot, NeElementType.WallNoSlide,0);

				}
				else
				{
					a=game.elements.addWall(name, new NeWall(x,y,wi,he), rot, NeElementType.Wall,0);
				}
				checkAttributeData(a,data);
				a.rotate=false;
				if(!data.containsKey("onload"))
				{
					Msi.addToDo("attach",a);
				}
			}
			else if(data.get("color").equals("#ff00ff"))
			{
				NeWall a=null;

				a=game.elements.addWall(name, new NeWall(x,y,wi,he), rot, NeElementType.Transparent,0);
				checkAttributeData(a,data);
			}
			else if(data.get("color").equals("#0000ff"))
			{

				NeWall a=null;
				// This one-way wall covers only half of the rectangle, from y + he/2 with half the
				// height, so he 40 gives a 20-high wall starting 20 in.
				float phys_he=he/2;
				a=game.elements.addWall(name, new NeWall(x,y+phys_he,wi,phys_he), rot, NeElementType.OneWayWall,0);
				checkAttributeData(a,data);

			}
			else if(data.get("color").equals("#0080ff"))
			{
				NeWall a=null;
				a=game.elements.addWall(name, new NeWall(x,y,wi,he), rot, NeElementType.OneWayWall,0);
				checkAttributeData(a,data);
			}
			else if(data.get("color").equals("#000044"))
			{
				NeWall a=null;
				// A one-way strip 1 unit high along the rectangle's far edge at y + he - 1, queued
				// for "attach".
				a=game.elements.addWall(name, new NeWall(x,y+(he-1),wi,1), rot, NeElementType.OneWayWall,0);


				checkAttributeData(a,data);
				Msi.addToDo("attach", a);
			}
			else if(data.get("color").equals("#ff8800"))
			{
				NeWall a=null;

				a=game.elements.addWall(name, new NeWall(x,y,wi,he), rot, NeElementType.MonsterBarrier,0);
				checkAttributeData(a,data);
			}
			else if (data.get("color").equals("#ffff00"))
			{
				// Hidden places are listed so putIntoPlace can add foreground images inside them;
				// they must come before those images to collect them.
				NePlace a=(NePlace) game.elements.addWall(name, new NePlace(x,y,wi,he), rot, NeElementType.PlaceHidden,0);
				game.elements.places.add(a);
				checkAttributeData(a,data);
			}

			else if(data.get("color").equals("#ffffff"))
			{
				// A "synchro:" onclick adds a sync point (x - 50, value): "synchro:12.5" gives (x
				// - 50, 12.5); the substring skips the 8 characters of the prefix.
				String synch=data.get("onclick");
				if(synch!=null && synch.startsWith("synchro:")) {
					game.elements.synchro.add(new Vector2(x - 50, Mel.getFloat(synch.substring(8))));

				}

			}
			else if(getAttribute(data,"color","none").equals("none"))
			{
				// The camera border shrinks the rectangle by SVGWidth and SVGHeight, half on each
				// side: a rectangle at x 0 and 3000 wide with SVGWidth 800 gives a border at 400
				// and 2200 wide.
				MsiBorder smartCameraFrame= new MsiBorder( x+SVGWidth/2, y+SVGHeight/2, (wi-SVGWidth), (he-SVGHeight) );
				game.elements.smartcamera.cameraBorder=smartCameraFrame;

				checkAttributeData(smartCameraFrame,data);

				// The onclick value FollowX or FollowY picks the camera strategy; any other value
				// leaves the current strategy.
				if(data.containsKey("onclick") && data.get("onclick").equals("FollowX"))
				{
					game.elements.smartcamera.strategy= MsiSmartCamera.MsiSmartCameraStrategy.FollowX;
				}
				else if(data.containsKey("onclick") && data.get("onclick").equals("FollowY"))
				{
					game.elements.smartcamera.strategy= MsiSmartCamera.MsiSmartCameraStrategy.FollowY;
				}

			}
			else if (data.get("color").equals("#00ff00"))
			{
				NeWall a=(NeWall)game.elements.addWall(name, new NeWall(x,y,wi,he), rot, NeElementType.ActionBarrier,0);
				checkAttributeData(a,data);
			}

		}
		else
		{
			// The four wall colors choose the wall type, with #000000 a plain Wall.
			NeElementType eType=NeElementType.Wall;
			if(data.get("color").equals("#440000"))
			{
				eType=NeElementType.WallNoSlide;
			}
			else if(data.get("color").equals("#202020"))
			{
				eType=NeElementType.WallSlippery;
			}
			else if(data.get("color").equals("#808080"))
			{
				eType=NeElementType.WallAutomove;
			}

			if(
					(data.containsKey("onload") && data.get("onload").startsWith("anchor:"))
					)
			{
				
				// "anchor:gear" looks up the hidden image stored as "gear"; if it is missing the
				// rectangle is skipped entirely.
				String[] anchorPart = data.get("onload").split("\\:");
				MaImage anchor=game.elements.anchors.get(anchorPart[1]);
				if(anchor==null)
				{
					return;
				}
				
				// The wall is built around the anchor's center, made rotatable and kinematic with
				// free rotation, and queued for "attach".
				NeWall a= game.elements.addWall(name, new NeWall(x,y,wi,he), rot, eType,0,anchor.getCenterX(),anchor.getCenterY());
				

				checkAttributeData(a,data);
				a.rotate=true;				
				a.nucleus.body.setFixedRotation(false);
				a.nucleus.body.setType(BodyDef.BodyType.KinematicBody);
				Msi.addToDo("attach", a);

			}
			else
			{
					// Here any onload that starts with "nojumpoff" forces WallNoSlide, even over
					// the slippery or automove colors, unlike the exact match used for #444444.
					if(data.containsKey("onload") && data.get("onload").startsWith("nojumpoff"))
					{
						eType=NeElementType.WallNoSlide;
					}
				checkAttributeData(game.elements.addWall(name, new NeWall(x,y,wi,he), rot, eType,0),data);
			}
			
			
		}
	}




	/**
	 * A text starting with "onload:" runs the rest through game.execute at load time; "desktop:"
	 * does the same only on the desktop system. The prefix is removed by its length, so
	 * "onload:foo" runs "foo".
	 */
	@Override
	public void newText(float x, float y, float wi, float he, float rot,Color c,final HashMap<String,String> a) {
		
	
		String onload=a.get("text");		
		if(onload.startsWith("onload:")) { game.execute(null, onload.substring(new String("onload:").length())); }
		else if(onload.startsWith("desktop:") && App.isSystem(MaSystem.Desktop)) { game.execute(null, onload.substring(new String("desktop:").length())); }




		// Texts whose title starts with "_goodtext" or "__" are shown in the level; every text is
		// expected to carry a title.
		if(a.get("title").startsWith("_goodtext") || a.get("title").startsWith("__")) {
			String text = a.get("text");

			float  fontW = Msi.getFontBoundsWidth(this.game.font,text);
			// The font scale is the text height over 70, so he 35 gives 0.5, and the label's width
			// is the measured text width times that scale.
			float scaleFactor=he/70;


			MaInText ma = (MaInText)game.addText(game.grLevel, new MaInText(game.app.gl(text), game.font), (int) x, (int) y, (int) (fontW*scaleFactor), (int) he, 1f, 1f, 8, false);
			ma.setRotation(rot);
			ma.label.setColor(c);
			ma.label.setFontScale(scaleFactor,scaleFactor);

			// Texts share the named map with objects and paths, so one title maps to one entry of
			// whatever type was stored last.
			game.elements.named.put(a.get("title"), ma);
		}


	}

	
	
	@Override
	public void newPath(Array<Vector2> points,HashMap<String,String> more) {
		// The point list is stored by its title; a later path or element with the same title
		// replaces it.
		game.elements.named.put(more.get("title"),points);
	}



	/**
	 * Builds an arrow as a weightless dynamic sensor with a very large mass, using the absolute
	 * size so mirrored shapes work: wi -60 gives width 60. Attribute handling runs before the type
	 * check below.
	 */
	public void addArrow(NeElementType type,String name,float x, float y,float rot,float wi,float he,final HashMap<String,String> a) {
		
		
		float wi2=wi;float he2=he;
		if(wi<0){wi2=-wi;}
		if(he<0){he2=-he;}

		NeWall wall=game.elements.addWall(name, new NeWall(x,y,wi2,he2), rot, type,0);
		
		wall.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
		wall.nucleus.body.setGravityScale(0);
		MaPhys.setMass(wall.nucleus.body,100000000);
		game.elements.world.phys.convertToSensor(wall.nucleus.body, true);

		
		checkAttributeData(wall,a);


		// Every arrow except ArrowEye is made inactive, given category 1 and registered once in
		// the wall list; eye arrows stay active and are registered here only if checkAttributeData
		// did it.
		if(type!=NeElementType.ArrowEye)
		{

			wall.nucleus.body.setActive(false);
			wall.category=1;
            if(!game.elements.walls.contains(wall,false)) {
                game.elements.walls.add(wall);
            }
		}
		
	}


	/**
	 * Builds a manually animated object with up to four extra layers from addMultiple. The two
	 * "before" layers join the stage before the main actor and the two "after" layers after it,
	 * which sets their drawing order. Any layer returning null ends the method with null, while
	 * layers already added stay on the stage.
	 */
	public NeActor createMultipleAnimated(String name,float x, float y,float rot, float wi, float he)
	{
		NeActor a2=null;
		a2=(NeActor)game.addImage(new NeObject(), name, x, y, rot, wi, he);
		NeObject a=(NeObject)a2;


		NeManualAnimations mn=game.settings.animatedManually.get(name);

		MaImage ai=null;

		if(game.settings.animatedManuallyImage0before.containsKey(name))
		{
			ai=game.addMultiple(a,game.settings.animatedManuallyImage0before.get(name), x, y, rot,wi);
			if(ai==null){return null;}
			game.grLevel.addActor(ai);
		}

		if(game.settings.animatedManuallyImage1before.containsKey(name))
		{
			ai=game.addMultiple(a,game.settings.animatedManuallyImage1before.get(name), x, y, rot,wi);
			if(ai==null){return null;}
			game.grLevel.addActor(ai);
		}

		game.grLevel.addActor(a2);

		
		

			if(game.settings.animatedManuallyImage2after.containsKey(name))
			{
				ai=game.addMultiple(a,game.settings.animatedManuallyImage2after.get(name), x, y, rot,wi);
				if(ai==null){return null;}
				game.grLevel.addActor(ai);
			}
			if(game.settings.animatedManuallyImage3after.containsKey(name))
			{
				ai=game.addMultiple(a,game.settings.animatedManuallyImage3after.get(name), x, y, rot,wi);
				if(ai==null){return null;}
				game.grLevel.addActor(ai);
			}


		// Frame regions take the name without its last character plus the frame index: "fan1" with
		// 3 frames stores region0 to region2 as "fan0", "fan1" and "fan2".
		if(mn.frameNumber()>0)
		{
			String n=name.substring(0,name.length()-1);
			for(int i=0; i<mn.frameNumber(); i++)
			{
				a.variables.put("region"+i,game.getRegion(n+i));
			}
		}
				
		
		// The animation starts only after the frame regions are stored in the object's variables.
		mn.animate(a);
		
		
		
		return a2; 
		
	}
	


}
