/*
 * Models a game character that can ride another actor through a physics joint, draws a ground
 * shadow, floats one life icon per life behind itself, and turns hits into lost health, lost lives
 * and death. act() runs once per frame: it counts down jointCounter, blinking and attacking, sets
 * the alpha from blinking, keeps an attached actor positioned when that actor has no active body,
 * and eases the life icons toward their targets. Damage goes from the attacked overloads to
 * loseLife and then to death, which posts "character:death" through Msi.addToDo. updateLives must
 * be called whenever lives change so that the icon list matches idata.lives.
 */
package ixbevik.newton;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.Msi;

public class NeCharacter extends NeActor {
    
    public NeActorPlus attachedTo;
    public Joint joint;
    /**
     * Set to 25 whenever the joint is destroyed and decremented once per act frame.
     */
    int jointCounter;
    public int score = 0;
    /**
     * Frame counter, incremented in every act call; it sets the bobbing phase of the life icons.
     */
    public int helper = 0;
    
    /**
     * Set by actionMoved to 1 for a move and 2 for a jump; nothing in this class resets it.
     */
    public int poof;
    
    public MaImage shadow;
    
    public boolean isHearts = true;
    /**
     * Life icons, one per life; an icon's index sets both its size and its trailing distance.
     */
    Array<MaImage> additions = new Array<MaImage>();
    
    
    public ArrayMap<String,Object> variables = new ArrayMap<String,Object>();
     
    // StaticSlave: the attached actor follows this character, shifted by its shiftx/shifty
    NeAttachableType attachedType = NeAttachableType.StaticSlave;
    public float speedMultiplier = 1.0f;
    
    
    public boolean isDead = false;
    
    public Object getVariable(String variableName,Object defVal){
        // containsKey is checked rather than testing for null, so a key stored with a null value
        // returns null, not defVal.
        if(variables.containsKey(variableName))return variables.get(variableName);
        return defVal;
    }  
    public float getFloat(String variableName,float defVal){
        // The cast unboxes, so the stored value must be a Float; an Integer here throws
        // ClassCastException.
        if(variables.containsKey(variableName))return (float)variables.get(variableName);
        return defVal;
    }
    
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        
        if(shadow!=null && idata!=null){
            // On the ground the shadow fades in by 0.2 per frame, reaching full opacity from 0 in
            // 5 frames; in the air it fades out by 0.05 per frame, taking 20 frames. Both are
            // clamped to the range 0 to 1.
            if(idata.touchedEarth>0 && idata.isTouchingEarth){
                
                shadow.setY(getY()-6);
                shadow.setX(getX());
                
                if(shadow.getColor().a<1){
                    shadow.getColor().a+=0.2f;
                    if(shadow.getColor().a>1)shadow.getColor().a=1;
                }
            }else{
                if(shadow.getColor().a>0){
                    shadow.getColor().a-=0.05f;
                    if(shadow.getColor().a<0)shadow.getColor().a=0;
                }
            }
            // Drawing the shadow before super.draw puts it underneath the character.
            shadow.draw(batch, parentAlpha);
        }
        
        
         super.draw(batch, parentAlpha);
    }
    public void detach(){
        // The joint is destroyed before the references are cleared, and the jump counters are
        // reset so the next jump starts from the ground state.
        if(joint!=null)MaPhys.world.destroyJoint(joint);
        joint=null; jointCounter=25;
        
        idata.touchedEarth=0;
          idata.jumps=0;
          if(shadow!=null)shadow.getColor().a=0;
          idata.jumpHit=0;
          if(animated!=null)animated.pushAnimation("stand", false, true);
          idata.state = NeActorState.Standing;
          
        attachedTo=null;
   
    }
    
    @Override
    public boolean actionJumpUp(){
        if(attachedTo!=null){
            // Nothing happens without a joint, or when the ridden actor has ConstantAttachement.
            // The method returns false in every case.
            if(joint!=null && !attachedTo.properties.contains(NeProperty.ConstantAttachement)){
                MaPhys.world.destroyJoint(joint);
                joint=null; jointCounter=25;
                
                idata.touchedEarth=0;
                  idata.jumps=0;
                  if(shadow!=null)shadow.getColor().a=0;
                  idata.jumpHit=0;
                // The jump counters are zeroed before doFirstJump, so the jump begins as a first
                // jump.
                doFirstJump(0,idata.jumpImpulse1);
                
                if(animated!=null)animated.pushAnimation("jump", false, true);
                idata.state = NeActorState.Jumping;
                actionMoved(true);
                attachedTo=null;
            }  
        }   
        return false;
    }
    @Override
    public void actionMoved(boolean jump){
        poof=1;
        if(jump)poof=2;
    }
    
    
    
    
public void updateLives(NePlatformerGame g){


  // Lives are clamped to maxLives before the icon count is synced. The icons are only managed when
  // lives float behind the character.
  if(idata.lives>idata.maxLives){
    idata.lives=idata.maxLives;
  }
  
  if(NePlatformerGame.settings.livesVisible== NeSettings.NeLivesVisible.FloatingBehindCharacter ){
      
  isHearts=true;
  
  // Surplus icons play the breaking animation. When lives is -1 after death, every icon is
  // removed, and the size>0 test stops the pop on an empty array.
  while(additions.size>idata.lives && additions.size>0){
    NeCommonAnimations.breaking(additions.pop());
  }
  
  while(additions.size<idata.lives){
    MaImage newImage = new MaImage();
    String elemText = NePlatformerGame.settings.elementLife;
    TextureAtlas.AtlasRegion region = g.getRegion(NePlatformerGame.settings.elementLife);
    newImage = NePlatformerGame.addImage(newImage,elemText,region,getX()+getWidth()/2,getY()+getHeight()/2,getRotation(),NePlatformerGame.settings.elementLifeWidth, NePlatformerGame.settings.elementLifeHeight);
    // New icons start at the character's centre, invisible, then fastborn fades them in.
    newImage.getColor().a=0;
    newImage.setOriginCenter();
    
    NeCommonAnimations.fastborn(newImage);
    
    g.grLevel.addActor(newImage);
    additions.add(newImage);
  }
  
  int w=0;
  for(MaImage newImage:additions){
      // Each later icon is smaller. With a character height of 100, widths run 20, 15, 10, 5 and
      // reach 0 at the fifth icon.
      newImage.setWidth(getHeight()*(0.2f-w*0.05f));
      newImage.setHeight(newImage.getWidth()*NePlatformerGame.settings.elementLifeProp);
      w++;
  }
  
  }
}


    @Override
    public void act(float delta){
        super.act(delta);
            helper++;
            if(jointCounter>0)jointCounter--; 
            if(idata!=null){
                
                // For blinking above 1, the counter falls and the alpha alternates every 10
                // frames. For example, at 25 it becomes 24, 24/10 gives 2, 2%2 is 0, so the alpha
                // is 0.8. The value 1 is the last blink frame and restores full opacity.
                if(idata.blinking==0){
                    getColor().a = 1;
                }else
                if(idata.blinking==1){
                    idata.blinking--;
                    getColor().a = 1;
                }else
                if(idata.blinking>0){
                    idata.blinking--;
                    if( ((int)(idata.blinking/10.0f) % 2)==0 )getColor().a = 0.8f;
                    else getColor().a = 0.2f;
                }else if(!idata.bubbled){
                    // negative blinking fades the character out
                    idata.blinking--;
                    if(idata.blinking>-100){
                        getColor().a=  1-(-idata.blinking/100.0f);
                    }
                    else{
                        getColor().a = 0 ;
                    }
                }else{
                    getColor().a = 0.5f;
                }
                
                if(idata.attacking>0)idata.attacking--;
                
                // During flight the carried actor's fx mirrors this character's skeleton flip.
                if(idata.inFlight>0 && attachedTo!=null){
                    
                    if(animated!=null && animated.skeleton!=null && animated.skeleton.getFlipX()){
                        attachedTo.fx=true;
                    }else{
                       attachedTo.fx=false;
                    }
                }
                
            }
            // Manual placement happens only when the attached actor has no nucleus, no body, or an
            // inactive body. An NeObject uses its first shiftx/shifty entry; other actors use
            // their "shiftx"/"shifty" variables and refresh their nucleus.
            if(attachedTo != null && (attachedTo.nucleus==null || attachedTo.nucleus.body==null || !attachedTo.nucleus.body.isActive())){
                  if(attachedType ==  NeAttachableType.StaticSlave){
                      if(attachedTo instanceof NeObject){
                          attachedTo.setX(getX()+((NeObject)attachedTo).shiftx.get(0));
                          attachedTo.setY(getY()+((NeObject)attachedTo).shifty.get(0));
                      }else{
                          attachedTo.setX(getX()+attachedTo.variables.getFloat("shiftx",0.0f));
                          attachedTo.setY(getY()+attachedTo.variables.getFloat("shifty",0.0f)); 
                          if(attachedTo.nucleus!=null)attachedTo.nucleus.followActor=20000;
                          attachedTo.updateNucleus();
                      }      
                  }else
                  if(attachedType == NeAttachableType.FullMovement){
                  }  
            }
        if(isHearts){
            int i=0;
            for(MaImage lifeImage : additions){

              // Icon i trails by height*i*0.2 to the left. When the skeleton is flipped, the icons
              // sit past the right edge at a spacing of height*i*0.25 instead. X closes a tenth of
              // the gap each frame.
              float targetX = positionX()-getHeight()*i*0.2f;

              if(animated!=null&&animated.skeleton!=null&&animated.skeleton.getFlipX()){
                  targetX= positionX()+getHeight()*i*0.25f + getWidth();
              }

              lifeImage.setX(lifeImage.getX()+(targetX-lifeImage.getX())/10);

              // bobbing offset
              int shifter = 20-((helper+i*5)%40);
              if(shifter<0)shifter=0-shifter;
              float targetY = positionY()+getHeight() - lifeImage.getHeight()/2  -  getHeight()*0.1f;
              lifeImage.setY(lifeImage.getY()+(targetY-lifeImage.getY())/5 + shifter * 0.1f);
              i++;
          }
        }
        
    }
    
    @Override
    public void move(NeMoveType moveType, NeIActorReaction reaction,
            float speed) {
        // The scaled speed is also passed to the attached actor. FullMovement needs attachedTo to
        // be non-null.
        speed*=speedMultiplier;
      super.move(moveType, reaction, speed);  
      if(attachedType == NeAttachableType.FullMovement){
          attachedTo.move(moveType, reaction, speed);
      }
      
    }
    
    public void death(){
        // Setting blinking to -1 starts the fade-out in act, and lives -1 lets updateLives remove
        // every icon.
        idata.health=100;
        idata.lives=-1;
        idata.blinking=-1;
        
        isDead = true;
        animated.pushAnimation("death", false, true, 15) ;
        
        Msi.addToDo("character:death",this);
        
    }
    public boolean loseLife(float demage){
         // A damage of Integer.MAX_VALUE kills even while blinking, as long as lives are positive.
         // Otherwise damage applies only when blinking is 0: lives 1 becomes 0 and starts
         // blinking, while lives 0 becomes -1 and dies. The method returns true when damage
         // applied and false when it was ignored because of blinking.
         if(idata.lives>0 && demage==Integer.MAX_VALUE){
            idata.lives=-1; 
            death();
                return true;
         }else    
            if(idata!=null && idata.blinking==0){
                if(idata.lives<0){
                    death();
                    return true;
                }
                
                    idata.lives--;
                    if(demage==Integer.MAX_VALUE) idata.lives=-1;
                    if(idata.lives<0){
                        death() ;
                    }else{
                        idata.blinking = NePlatformerGame.settings.blinkingTime;
                        // Health refills after each lost life, so in health mode the next life
                        // starts at 100.
                        idata.health=100;
                        if(idata.inWater>0){
                            animated.pushAnimation("swimhurt", false, false,1) ;
                        }else{
                            animated.pushAnimation("hurt", false, false,1) ;
                        }
                    }
                
        return true;
    }
           return false;
    }
    public boolean isBlinking(){
        // Attacking takes precedence: a character that is attacking never reports as blinking.
        if(isAttacking())return false;
        if(idata!=null && idata.blinking>0){
            return true;
        }
        return false;
    }
    public boolean isAttacking(){
       if(idata!=null && idata.attacking>0){
            return true;
        } 
       return false;
    }
    public boolean attacked(NeMonster m,float demage){
        if(idata==null)return false;
        
        // Hits from invisible or dead monsters, or on a character whose health is below -1, are
        // ignored.
        if(m.state==NeActorState.Invisible)return false;
        if(m.health<0)return false;
        if(idata.health<-1)return false;
        
        // Because attacking counts down each frame, this counter only blocks the hit on frames
        // where it is a multiple of 30. It then posts "character:attack" and takes no damage.
        if(idata.attacking>0 && m.health<=100 && idata.attacking%30==0){
            Msi.addToDo("character:attack", this);
            return false;
        }
        
        m.animateAttack();
        Msi.addToDo("character:attacked", m);
        
        // In hearts mode every hit costs a life whatever the damage. In health mode a life is lost
        // only once health drops below 0.
        if(isHearts){
            return loseLife(demage);
        }
        idata.health-=demage;
        if(idata.health<0){
            return loseLife(demage);
            }
        return false;
    }
    
    public boolean attacked(float demage){
        
        // A damage of -1 is ignored with no effect.
        if(demage==-1)return false;
        
        if(idata==null)return false;
        
        if(isHearts){
            return loseLife(demage);
        }
        idata.health-=demage;
        if(idata.health<0){
            return loseLife(demage);
            }
        return false;
    }
    public boolean attacked(NeProjectile pr,float demage){
        if(demage==-1)return false;
        
        if(idata==null)return false;
        
        // The projectile event is posted before any blinking check, so it fires even when loseLife
        // ignores the hit.
        Msi.addToDo("character:byprojectile", pr);
        
        if(isHearts){
            return loseLife(demage);
        }
        idata.health-=demage;
        if(idata.health<0){
            return loseLife(demage);
            }
        return false;
    }
    
    
    public boolean goingLeft(){
        if(animated==null || animated.skeleton==null)return false;
        return animated.skeleton.getFlipX();
    }
    public boolean goingRight(){
        if(animated==null || animated.skeleton==null)return false;
        return !animated.skeleton.getFlipX();
    }
    /**
     * Without a skeleton, isRight returns true while goingRight and isLeft return false.
     */
    public boolean isRight(){
        return !isLeft();
       
    }
    public boolean isLeft(){
        if(animated==null || animated.skeleton==null)return false;
        return animated.skeleton.getFlipX();
    }
    
}
