package ixbevik.newton;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.Msi;

/** A general monster class. 
 * Holds the state of a monster, its health, attack values and blinking after being hit.
 */
public class NeMonster extends NeActorPlus{
    public NeActorState state=NeActorState.Normal;
    public float attack,attackLegs,attackTop; // attack parameter: if attack values are >0, something will happen to the player
    int attackFrames, attackDelayed; // timer of attack
    
    public boolean canBeKilledByJumpingOn; // if enabled, a player can step on the monster to kill it
    public int blinking=0;
    public int blinkred=-1;
    
    public float health; // health of the actor; -1000 or less means the monster is dead
    public String defaultAnimation;
    public boolean canBeKilledByAutomaticAttacking=false;
    public boolean lightBubble=true;
    
    public NeMotion motion;
    public MaImage additional; // additional image displayed above actor
    public boolean attackedOnHead=false; // was the main character jumping onto it?
    
    public int blinkingTime=299;
    
    public NeParticle particle;
    
    public int typeAttacked=0; // type of the last attack
    
    /**
     * A motion, when present, handles hits itself instead of attackedDefault.
     */
    public boolean attacked(float damage, int type){
        if (motion!=null) return motion.attacked(damage,type);
        else return attackedDefault(damage,type);
    }
    
    public boolean attackedDefault(float damage, int type){  // a shoot/melee or other weapon hit it
        // The type and the head-jump flag are recorded even when the hit is ignored below.
        typeAttacked=type;
        if (damage==-Integer.MAX_VALUE){ // special value: attacked by jumping on its head
            attackedOnHead=true;
            damage=1;
        } else attackedOnHead=false;
        // While blinking is above 0 the monster ignores hits and returns false.
        if (blinking>0) return false;
        health-=damage;
        // Dies only when health goes below 0; exactly 0 survives.
        if (health<0) die();
        // The original color is saved only while blinkred is negative, so a tint is not saved over
        // it.
        if (blinkred<0) saveColor();
        // Five act calls of immunity and tint.
        blinking=5;
        blinkred=5;
            
        Msi.addToDo("h:monsterHit", this);
        return true;
    }
    
    public void saveColor(){
            variables.put("r", getColor().r);
            variables.put("g", getColor().g);
            variables.put("b", getColor().b);
    }
    
    public void die(){ // animate the killing and mark the monster as dead
        if (animated!=null) animated.pushAnimation("die",false,true,1);
        // -Integer.MAX_VALUE marks the final state, so further calls stop here.
        if (health==-Integer.MAX_VALUE) return; // avoid multiple calls of die() on the same object
        // A first death sets health to -1000 and sends "h:monsterDead". A later die() with health
        // below -1000 only moves it to the final value and re-tints.
        if (health<-1000){
            health=-Integer.MAX_VALUE;
            if (blinkred<0) saveColor();
            blinkred=5;
        } else {
            health=-1000; blinking=35; if (blinkred<0) saveColor(); blinkred=5;
            // Requires an MaImage under "attached" in variables whenever this property is set.
            if (properties.contains(NeProperty.HasSomethingAttached)){ // remove the object that is attached to its head
                MaImage i=(MaImage)variables.get("attached");
                i.clearActions();
                NeCommonAnimations.a(variables.getCommonAnimation("attached:endanim",NeCommonAnimations.Explode), i);
                Msi.addToDo("h:removeAttachable", i);
            }
            Msi.addToDo("h:monsterDead", this);
        }
    }
    
    public void act(float delta){
        super.act(delta);
        if (blinking>0) blinking--;
        if (blinkred>0){
            blinkred--;
            
            // Colors never saved fall back to 1.
            if (blinking==0 || state==NeActorState.Invisible){ // restore the saved color
                getColor().r=variables.getFloat("r",1);
                getColor().g=variables.getFloat("g",1);
                getColor().b=variables.getFloat("b",1);
            } else {
                // Health of exactly Integer.MAX_VALUE tints yellow; any other value tints grey.
                if (health==Integer.MAX_VALUE){
                    getColor().r=1; getColor().g=1; getColor().b=0;
                } else {
                    getColor().r=0.7f; getColor().g=0.7f; getColor().b=0.7f;
                }
            }
        }
        
        if (nucleus!=null && nucleus.body!=null){
            if (properties.contains(NeProperty.ReturnsToAngle0)){
             // Sets a fixed angular velocity toward angle 0, with the sign chosen by the current
             // side. At exactly 0 the velocity is left unchanged.
             if (nucleus.body.getAngle()>0) nucleus.body.setAngularVelocity(-500/MaPhys.multiplier); else
             if (nucleus.body.getAngle()<0) nucleus.body.setAngularVelocity(500/MaPhys.multiplier);
            } else if (properties.contains(NeProperty.ReturnsToAngle90)){
             if (nucleus.body.getAngle()>90) nucleus.body.setAngularVelocity(-500/MaPhys.multiplier); else
             if (nucleus.body.getAngle()<90) nucleus.body.setAngularVelocity(500/MaPhys.multiplier);
            }
        }
        
        // The attachment follows only while the monster is not dead. Missing shifts default to 0.
        if (properties.contains(NeProperty.HasSomethingAttached) && health>-1000){ // if there's something attached to the monster, position it accordingly
            MaImage i=(MaImage)variables.get("attached");
            i.setX(getX()+variables.getFloat("attached:shiftx",0));
            i.setY(getY()+variables.getFloat("attached:shifty",0));
        }
    }
    
    public void queueDefaultAnimation(){
        animated.pushAnimation(defaultAnimation,true,true);
    }
    
    public void animateAttack(){
        if (animated!=null){
            animated.pushAnimation("attack",false,false);
            // The default animation is queued after the attack.
            queueDefaultAnimation();
        }
    }
    
    public boolean isDead(){
        // Matches the -1000 threshold that die() sets, so both death states count.
        return health<=-1000;
    }
    
    public void update(NePlatformerGame mpg){
        if (particle!=null) particle.update(mpg, this);
    }
    
}
