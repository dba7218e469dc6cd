/*
 * Holds the elements of a platformer level around one physics world and drives them each frame.
 * start must run before the other methods, because it builds the world and the smart camera that
 * scroll, updateCamera and the wall and character factories use; end and dispose destroy the world
 * again. update steps physics first, then shrinks the camera border and shifts whatever scrolls
 * with it, then recenters the camera, and then updates coins, characters, motions, walls, monsters
 * and projectiles in that order. Walls and characters get a physics nucleus from the world and are
 * tagged through setData with their type, index and owning object.
 */
package ixbevik.newton;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.MaGestures;
import ixbevik.lib.simple.MsiSmartCamera;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.App;
import ixbevik.libese.Games;
import ixbevik.libese.TimeLogger;

public class NePlatformerElements {
  public NeWorld world;
  public MaGestures gestures;
  NePlatformerGame game;
  public MsiSmartCamera smartcamera;
  public Array<Vector2> synchro=new Array<>();

  /**
   * Per-frame scroll speeds, where zero turns scrolling off on that axis; scroll moves the camera
   * border and the scrolled elements by twice this value on each call.
   */
  float scrollingSpeedX=0, scrollingSpeedY=0;
  public NeStatData stats=new NeStatData();

  public Array<NeWall> walls=new Array<NeWall>();
  public Array<NePlace> places=new Array<>();
  public Array<MaImage> attachables=new Array<MaImage>();
  public Array<Rectangle> borders=new Array<>();
  public Array<NeCharacter> characters=new Array<NeCharacter>();
  public Array<NeMonster> monsters=new Array<NeMonster>();
  public Array<NeActor> special=new Array<NeActor>();
  public Array<NeCoin> coins=new Array<NeCoin>();
  public Array<NeMotion> motions=new Array<NeMotion>();
  public Array<NeBlock> blocks=new Array<NeBlock>();
  public Array<NeActor> collectables=new Array<NeActor>();
  public Array<NeObject> objects=new Array<NeObject>();
  /**
   * Kept in a hash set, so update visits projectiles in no fixed order and each instance at most
   * once.
   */
  public HashSet<NeProjectile> projectiles=new HashSet<NeProjectile>();
  public HashMap<String,Object> named=new HashMap<>();
  /**
   * Mixed list shifted by scroll; entries are matched as NeWall, then NeActor, then MaImage, and
   * anything else is left in place.
   */
  public Array<Object> movingWithScroll=new Array<Object>();
  public HashMap<String,MaImage> anchors=new HashMap<>();

  /**
   * Returns null both for a missing name and for a name mapped to null; hasNamed tells the two
   * apart.
   */
  public Object getNamed(String name){
    if (named.containsKey(name)) return named.get(name);
    return null;
  }
  public boolean hasNamed(String name){
    if (named.containsKey(name)) return true;
    return false;
  }

  /**
   * Actor the camera follows when there is at most one character; addCharacter sets it to the most
   * recently added character.
   */
  NeActor centerOn;
  public boolean automaticSmartCamera=true;
  /**
   * Camera target for several characters, recomputed in updateCamera only while some living
   * character has a nonzero distance to the exit.
   */
  public Vector2 commonCenter=new Vector2(0,0);
  /**
   * Multiplied with the camera's firstZoom to give its target zoom, e.g. 1.0 × 0.9 = 0.9.
   */
  public float standardZoom=0.9f;

  /**
   * Destroys the world if present; unlike end, it leaves the smart camera untouched.
   */
  public void dispose(){
    if (world!=null){
      world.destroy();
      world=null;
    }
  }
  /**
   * Actor whose distance to each living character weights the shared camera center.
   */
  public NeActor exit;
  float exitDistance;

  int exitNr;
  public void draw(){
    if (world!=null) world.draw();
  }

  /**
   * An existing world is reused; gravity is set before init, and game is assigned first because
   * init receives it.
   */
  public void start(NePlatformerGame game0){
    smartcamera=new MsiSmartCamera(game0.stGame);
    game=game0;
    if (world==null) world=new NeWorld();
    world.gravity=-40;
    world.init(0, game, 50);
  }

  public void end(){
    if (smartcamera!=null) smartcamera.end();
    smartcamera=null;
    if (world==null) return;
    world.destroy();
    world=null;
  }

  /**
   * Linear scan; collectables with a null name are skipped, so they never match.
   */
  public boolean doesLevelHaveCollectable(String name){
    for (int i=0;i<collectables.size;i++)
      if (collectables.get(i).getName()!=null)
        if (collectables.get(i).getName().equals(name)) return true;
    return false;
  }

  public void putInBlock(NeBlock block, NeActor actor){
    putInBlock(block,actor,false);
  }
  /**
   * Coins record their position only when the special effect is requested, and they are always
   * marked unseen. The actor is then hidden and its body deactivated. It is lifted by 80% of the
   * block height (a block 50 high raises it 40), and its nucleus is synced to that spot before
   * grLevel.swapActor is called.
   */
  public void putInBlock(NeBlock block, NeActor actor, boolean withSpecialEffect){
    boolean specialEffect=actor instanceof  NeCoin;
    if (specialEffect) {
      if (withSpecialEffect) ((NeCoin)actor).originalPosition=new Vector2(actor.getX(),actor.getY());
      ((NeCoin)actor).firstseen=false;
    }
    block.putin(actor,withSpecialEffect);
    actor.setVisible(false);
    if (specialEffect) ((NeCoin)actor).rotator.setVisible(false);
    if (actor.nucleus!=null) if (actor.nucleus.body!=null) actor.nucleus.body.setActive(false);
    actor.setY(actor.getY()+block.getHeight()*0.8f);
    actor.updateNucleus();
    game.grLevel.swapActor(block,actor);
  }
  /**
   * Puts the actor into the first block, in list order, whose dstc to the actor is below its
   * range. The range is the block's distance when that is positive, otherwise 90% of its width
   * (100 wide gives 90). If no block qualifies, nothing happens.
   */
  public void putInBlock(NeActor actor){
    Iterator<NeBlock> iter = blocks.iterator();
    while (iter.hasNext()) {
      NeBlock block = iter.next();
      float dstToCheck=block.getWidth()*0.9f;
      if (block.distance>0) dstToCheck=block.distance;
      if (actor.dstc(block)<dstToCheck){
        putInBlock(block,actor);
        break;
      }
    }
  }
  /**
   * Each call moves the camera border's left and bottom edges inward. Characters that lag just
   * behind are pushed along, characters far behind lose a life, and movingWithScroll entries are
   * shifted by the same step.
   */
  public void scroll(){

    if (scrollingSpeedX!=0){
      // Horizontal scrolling stops once the border is 1 wide or less.
      if (smartcamera.cameraBorder.width>1){
        // Raising x and cutting width by the same amount keeps the border's right edge fixed.
        smartcamera.cameraBorder.x+=scrollingSpeedX*2;
        smartcamera.cameraBorder.width-=scrollingSpeedX*2;
        // While the left edge is within 640 of the area's left edge, it moves five times as fast;
        // speed 1 gives 2 + 8 = 10 per frame.
        if (smartcamera.cameraBorder.x<smartcamera.area.x+640) {
          smartcamera.cameraBorder.x += scrollingSpeedX * 8;
          smartcamera.cameraBorder.width -= scrollingSpeedX * 8;
        }
        Iterator<NeCharacter> iter = characters.iterator();
        while (iter.hasNext()) {
          NeCharacter character = iter.next();
          // The limit is the border x minus half the screen width. A character more than three
          // widths left of it loses a life, and one less than a width right of it is pushed
          // forward.
          if (character.getX()+character.getWidth()*3< smartcamera.cameraBorder.x - App.width/2){
            character.loseLife(1);
            character.updateLives(game);
          } else
          if (character.getX()-character.getWidth()<smartcamera.cameraBorder.x-App.width/2){
            if (character.nucleus!=null && character.followPhysics){
              // Physics-following characters get a force divided by MaPhys.multiplier, the factor
              // that also converts wall positions to physics units below; the others are moved by
              // the scroll step directly.
              character.nucleus.body.applyForceToCenter(scrollingSpeedX*40000/MaPhys.multiplier,0,true);
            } else {
              character.setX(character.getX()+scrollingSpeedX*2);
            }
          }
        }

        Iterator<Object> iter2 = movingWithScroll.iterator();
        while (iter2.hasNext()){
          Object o=iter2.next();
          if (o instanceof NeWall){
            NeWall wall=(NeWall)o;
            // Walls without a nucleus are not moved at all, not even their x.
            if (wall.nucleus!=null){
              wall.x+=scrollingSpeedX*2;
              // The body is re-placed at the wall's new center in physics units, keeping its angle
              // r.
              wall.nucleus.body.setTransform((wall.x+wall.width/2)/MaPhys.multiplier, (wall.y+wall.height/2)/MaPhys.multiplier, wall.r);
            }
          } else
          if (o instanceof NeActor){
            NeActor actor=(NeActor)o;
            // Physics-following actors are moved through setPos, the others only through setX.
            if (actor.nucleus!=null && actor.followPhysics) actor.setPos(actor.getX()+scrollingSpeedX*2,actor.getY());
            else actor.setX(actor.getX()+scrollingSpeedX*2);
          } else
          if (o instanceof MaImage){
            MaImage image=(MaImage) o;
            image.setX(image.getX()+scrollingSpeedX*2);
          }
        }
      }
    }

    // Mirrors the horizontal pass on y, using 400 as the fast-scroll margin and the screen height
    // for the limit.
    if (scrollingSpeedY!=0){
      if (smartcamera.cameraBorder.height>1) {
        smartcamera.cameraBorder.y += scrollingSpeedY * 2;
        smartcamera.cameraBorder.height -= scrollingSpeedY * 2;
        if (smartcamera.cameraBorder.y < smartcamera.area.y + 400) {
          smartcamera.cameraBorder.y += scrollingSpeedY * 8;
          smartcamera.cameraBorder.height -= scrollingSpeedY * 8;
        }
        Iterator<NeCharacter> iter = characters.iterator();
        while (iter.hasNext()) {
          NeCharacter character = iter.next();
          if (character.getY()+character.getHeight()*3< smartcamera.cameraBorder.y - App.height/2){
            character.loseLife(1);
            character.updateLives(game);
          } else
          if (character.getY()-character.getHeight()<smartcamera.cameraBorder.y-App.height/2){
            if (character.nucleus!=null && character.followPhysics){
              character.nucleus.body.applyForceToCenter((float) 0, scrollingSpeedY * 40000/MaPhys.multiplier, true);
            } else {
              character.setY(character.getY()+scrollingSpeedY*2);
            }
          }
        }

        Iterator<Object> iter2 = movingWithScroll.iterator();
        while (iter2.hasNext()){
          Object o= iter2.next();
          if (o instanceof NeWall){
            NeWall wall=(NeWall)o;
            if (wall.nucleus!=null){
              wall.y+=scrollingSpeedY*2;
              wall.nucleus.body.setTransform((wall.x+wall.width/2)/MaPhys.multiplier, (wall.y+wall.height/2)/MaPhys.multiplier, wall.r);
            }
          } else
          if (o instanceof NeActor){
            NeActor actor=(NeActor)o;
            if (actor.nucleus!=null && actor.followPhysics) actor.setPos(actor.getX(),actor.getY()+scrollingSpeedY*2);
            else actor.setY(actor.getY()+scrollingSpeedY*2);
          } else
          if (o instanceof MaImage){
            MaImage image=(MaImage) o;
            image.setY(image.getY()+scrollingSpeedY*2);
          }
        }
      }
    }
  }

  /**
   * One sixtieth of a second, the default physics step.
   */
  static final float animStep= 0.016666668f;
  /**
   * Does nothing until both game and world exist. Physics runs first, so scroll, the camera and
   * the element updates all see post-physics positions.
   */
  public void update(){
    if (game==null) return;
    if (world==null) return;

    if (App.game== Games.Cassy) {
      // Only for this game value, difficulty 1 in episode 'l' or 'b' uses a longer step of 1/45 s
      // in place of 1/60 s.
      if (game.state.difficulty==1 && (game.state.episode=='l' || game.state.episode=='b')) world.phTime=0.022222223f;
      else world.phTime=animStep;
    }

    world.update();

    TimeLogger.gatherLog("afterPhysics");

    scroll();

    updateCamera();

    Iterator<NeCoin> iter4 = coins.iterator();
    while (iter4.hasNext()) {
      iter4.next().update(game);
    }
    Iterator<NeCharacter> iter = characters.iterator();
    while (iter.hasNext()) {
      NeCharacter character = iter.next();
      // addPoof is called for every character on every frame.
      game.addPoof(character);
    }
    // Motions advance only after the game status has left NotStarted; the other element updates
    // run regardless.
    if (game.state.status!= MsiStatus.NotStarted) for (int i=0;i<motions.size;i++) motions.get(i).update(game);
    Iterator<NeWall> iter2 = walls.iterator();
    while (iter2.hasNext()) {
      iter2.next().update();
    }
    Iterator<NeMonster> iter3 = monsters.iterator();
    while (iter3.hasNext()) {
      iter3.next().update(game);
    }
    Iterator<NeProjectile> iter4a = projectiles.iterator();
    while (iter4a.hasNext()) {
      iter4a.next().update(game);
    }
  }

  public void updateCamera(){
    if (smartcamera==null) return;
    // Only a firstZoom above -1000 sets targetZoom, scaled by standardZoom.
    if (smartcamera.firstZoom>-1000) smartcamera.targetZoom=smartcamera.firstZoom*standardZoom;

    // A living character adds its distance to the exit. A dead character, or any character when
    // there is no exit, that stands outside the camera area gets a velocity of five times its
    // bubbledSpeed toward the area on each axis where it is out, and zero on the other axis.
    if (characters.size>1){
      exitDistance=0f;
      for (int i=0;i<characters.size;i++){
        NeCharacter character=characters.get(i);
        if (character==null) continue;
        if (!character.isDead && exit!=null)
          exitDistance+=exit.dst(character);
        else {
            if (!smartcamera.area.contains(character.getX(),character.getY())){
              float xspeed=0;
              if (character.getX()>smartcamera.area.x+smartcamera.area.width) {
                xspeed=-character.idata.bubbledSpeed*5;
              }
              if (character.getX()<smartcamera.area.x) {
                xspeed=character.idata.bubbledSpeed*5;
              }
              float yspeed=0;
              if (character.getY()>smartcamera.area.y+smartcamera.area.height) {
                yspeed=-character.idata.bubbledSpeed*5;
              }
              if (character.getY()<smartcamera.area.y) {
                yspeed=character.idata.bubbledSpeed*5;
              }
              character.nucleus.body.setLinearVelocity(xspeed,yspeed);
            }
        }
      }
      // Each weight is a character's distance over the summed distances, so the weights add up to
      // 1. Distances 30 and 10 give 0.75 and 0.25, pulling the center toward the character farther
      // from the exit. If the sum stays 0, commonCenter keeps its old value.
      if (exitDistance!=0){
        commonCenter.x=0;
        commonCenter.y=0;
        for (int i=0;i<characters.size;i++){
          NeCharacter character=characters.get(i);
          if (!character.isDead) {
            commonCenter.x+=character.centerX()*(exit.dst(character)/exitDistance);
            commonCenter.y+=character.centerY()*(exit.dst(character)/exitDistance);
          }
        }
      }
      if (automaticSmartCamera) smartcamera.center(commonCenter.x,commonCenter.y,false,false);

    } else
    if (centerOn!=null) if (automaticSmartCamera){
      smartcamera.center(centerOn.centerX(),centerOn.centerY(),false,false);
    }
    // Pixelated modes snap the camera to a grid of 4, or 8 for PixelingHigh: x = 13 gives
    // (int)(3.25 + 0.5) = 3, so x becomes 12.
    if (game.postprocessing==NePostProcessing.PixelingNormal || game.postprocessing==NePostProcessing.PixelingSaturated ) {
      game.stage.getCamera().position.x = (int) (game.stage.getCamera().position.x / 4f + 0.5f) * 4;
      game.stage.getCamera().position.y = (int) (game.stage.getCamera().position.y / 4f + 0.5f) * 4;
    } else
    if (game.postprocessing==NePostProcessing.PixelingHigh ) {
      game.stage.getCamera().position.x = (int) (game.stage.getCamera().position.x / 8f + 0.5f) * 8;
      game.stage.getCamera().position.y = (int) (game.stage.getCamera().position.y / 8f + 0.5f) * 8;
    }
    // The level culls against the smart camera's area.
    game.grLevel.setCullingArea(smartcamera.area);
  }

  /**
   * Returns the first motion whose actor is this exact instance (reference equality), or null.
   */
  public NeMotion getMotion(NeActor actor){
    Iterator<NeMotion> iter = motions.iterator();
    while (iter.hasNext()) {
      NeMotion motion = iter.next();
      if (motion.actor==actor) return motion;
    }
    return null;
  }

  /**
   * Builds the body from the wall's own bounds. name must not be null, and only walls with a
   * non-empty name join walls and get updated each frame; unnamed walls still exist in the physics
   * world.
   */
  public NeWall addWall(String name, NeWall wall, float r, NeElementType type, int index, float shiftX, float shiftY){
    createWall(wall,wall.x,wall.y,wall.width,wall.height,r,type,index,shiftX,shiftY);
    if (!name.equals("")) walls.add(wall);
    return wall;
  }
  public NeWall addWall(String name, NeWall wall, float r, NeElementType type, int index){
    createWall(wall,wall.x,wall.y,wall.width,wall.height,r,type,index);
    if (!name.equals("")) walls.add(wall);
    return wall;
  }
  /**
   * Needs start to have created the world. PlaceHidden and ActionBarrier walls turn every fixture
   * into a Box2D sensor, which reports contacts without blocking. Friction is 1 and restitution 0,
   * and WallSlippery walls get friction 0.
   */
  public NeWall createWall(NeWall wall, float x, float y, float width, float height, float r, NeElementType type, int index, float shiftX, float shiftY){
    wall.nucleus=world.createRectangleNucleusShifted(x,y,width, height, r,shiftX,shiftY);
    wall.type=type;
    if (wall.type==NeElementType.PlaceHidden || wall.type==NeElementType.ActionBarrier){
      Iterator<Fixture> iter2 = wall.nucleus.body.getFixtureList().iterator();
      while (iter2.hasNext()) {
        Fixture fixture = iter2.next();
        fixture.setSensor(true);
      }
    }
    wall.r=r;
    wall.nucleus.setData(type,index,wall);
    MaPhys.setFrictionAndRestitution(wall.nucleus.body,1,0);
    if (wall.type==NeElementType.WallSlippery) MaPhys.setFrictionAndRestitution(wall.nucleus.body,0f,0);
    return wall;
  }
  /**
   * Same as the shifted overload, but without an offset.
   */
  public NeWall createWall(NeWall wall, float x, float y, float width, float height, float r, NeElementType type, int index){
    wall.nucleus=world.createRectangleNucleus(x,y,width, height, r);
    wall.type=type;
    if (wall.type==NeElementType.PlaceHidden || wall.type==NeElementType.ActionBarrier){
      Iterator<Fixture> iter2 = wall.nucleus.body.getFixtureList().iterator();
      while (iter2.hasNext()) {
        Fixture fixture = iter2.next();
        fixture.setSensor(true);
      }
    }
    wall.r=r;
    wall.nucleus.setData(type,index,wall);
    MaPhys.setFrictionAndRestitution(wall.nucleus.body,1,0);
    if (wall.type==NeElementType.WallSlippery) MaPhys.setFrictionAndRestitution(wall.nucleus.body,0f,0);
    return wall;
  }

  /**
   * The character is tagged with its upcoming index in characters, then becomes the camera target.
   * The nucleus must be an NeNucleusWheeled for the casts below. Disabling sleep keeps Box2D from
   * freezing the body and wheel at rest. The body gets no friction while the wheel gets very high
   * friction, and the four side fixtures get low friction and no bounce.
   */
  public void addCharacter(String name, float x, float y, float width, float height, float r, int variant){
    NeCharacter character=createCharacter(name,x,y,width,height,r,variant);
    character.nucleus.setData(NeElementType.Character,characters.size,character);
    characters.add(character);
    game.grLevel.addActor(character);
    centerOn=character;
    ((NeNucleusWheeled)character.nucleus).body.setSleepingAllowed(false);
    ((NeNucleusWheeled)character.nucleus).wheel.setSleepingAllowed(false);
    MaPhys.setFrictionAndRestitution(character.nucleus.body,0,0);
    MaPhys.setFrictionAndRestitution(((NeNucleusWheeled)character.nucleus).wheel,100000,0);
    ((NeNucleusWheeled)character.nucleus).left1.setFriction(0.025f);
    ((NeNucleusWheeled)character.nucleus).right1.setFriction(0.025f);
    ((NeNucleusWheeled)character.nucleus).left1.setRestitution(0);
    ((NeNucleusWheeled)character.nucleus).right1.setRestitution(0);
    ((NeNucleusWheeled)character.nucleus).left2.setFriction(0.025f);
    ((NeNucleusWheeled)character.nucleus).right2.setFriction(0.025f);
    ((NeNucleusWheeled)character.nucleus).left2.setRestitution(0);
    ((NeNucleusWheeled)character.nucleus).right2.setRestitution(0);

    // Default setup runs before the variant-specific setup; idata is cleared afterwards and the
    // lives are refreshed.
    game.setupCharacterDefault(name,character);
    game.setupCharacter(name,character,variant);
    character.idata.clear();

    character.updateLives(game);

  }

  /**
   * Builds the character but does not register it; addCharacter does that. A skin other than
   * "default" is applied, and the "stand" animation starts. The animation scale is width/200 with
   * a shift of half the width, so width 100 gives scale 0.5 and shift 50.
   */
  public NeCharacter createCharacter(String name, float x, float y, float width, float height, float r, int variant){
    NeCharacter character=new NeCharacter();
    character.nucleus=game.createNeCharacterNucleus(x,y,width,height,r);
    ((NeNucleusWheeled)character.nucleus).body.setSleepingAllowed(false);
    character.animated=new NeAnimated(character,game.getAnimationAtlas(game.selectCharacter(name,variant)),game.selectCharacter(name,variant));
    String skin=game.selectCharacterSkin(name,variant);
    if (!skin.equals("default")) character.animated.setSkin(skin);
    character.animated.pushAnimation("stand",false,true);
    character.animated.animScale=width/200;
    character.animated.animShiftX=width/2;
    character.set(x,y,width,height,r);
    return character;
  }
}
