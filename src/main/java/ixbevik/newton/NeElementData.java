/*
 * Per-body tag holding an element type, an integer value and the owning actor; NeCoin stores one
 * as its body's user data. The methods use this tag, another tag and a Box2D contact to decide
 * whether something can be stood on or acts as a wall.
 */
package ixbevik.newton;

import com.badlogic.gdx.physics.box2d.Contact;

public class NeElementData {

    // some universal data holder to decide what have hit what

    public NeElementType type;
    public int value;
    public Object actor;

    public NeElementData(NeElementType type, int value, Object actor) {
        this.type = type;
        this.value = value;
        this.actor = actor;
    }

    /**
     * The normal's angle in degrees lies strictly between 0 and 180 only when its y is positive:
     * (0,1) gives 90 and true, while (1,0) gives 0 and false.
     */
    public boolean contactIsFromAbove(Contact contact) {
        return (contact.getWorldManifold().getNormal().angle() > 0.0f && contact.getWorldManifold().getNormal().angle() < 180.0f);
    }

    /**
     * One-way walls depend on the contact direction and invisible monsters never hold you. Objects
     * hold you unless they are NeObjects with Transparent, and otherwise only the solid types
     * listed do.
     */
    public boolean canStandOn(NeElementData with, Contact contact){

        if(with.type==NeElementType.OneWayWall){
            return contactIsFromAbove(contact);
        }
        if(with.type==NeElementType.Monster && with.actor instanceof NeMonster && ((NeMonster)with.actor).state==NeActorState.Invisible){
            return false;
        }
        if(with.type==NeElementType.Object){
           return !(with.actor instanceof NeObject) || !((NeObject)with.actor).properties.contains(NeProperty.Transparent);
        }
        return (with.type==NeElementType.Wall || with.type==NeElementType.WallNoSlide || with.type==NeElementType.Character || with.type==NeElementType.Monster || with.type==NeElementType.Movable || with.type==NeElementType.Block);

    }

    /**
     * Unlike NeElementType.isWall, this counts OneWayWall and leaves out character and monster
     * parts.
     */
    public boolean isWall(){
       return (type==NeElementType.Wall || type==NeElementType.Wall || type==NeElementType.OneWayWall || type==NeElementType.WallSlippery || type==NeElementType.WallNoSlide);
    }

    public boolean isWallForProjectile(){
        return (  type==NeElementType.Wall     ||      type==NeElementType.WallNoSlide ||      type==NeElementType.WallSlippery);
    }


    public boolean isWallForMonster(){

        // A SemiTransparent object lets monsters pass; every other case defers to the type.
        if(type==NeElementType.Object) if(actor!=null && ((NeObject)actor).properties.contains(NeProperty.SemiTransparent)) return false;

        return type.isWallForMonster();
    }




}
