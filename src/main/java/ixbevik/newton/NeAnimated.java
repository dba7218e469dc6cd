/*
 * Drives a Spine skeleton drawn over a MaImage parent. loadAnimations reads binary skeleton data,
 * cached per name, and builds the skeleton. pushAnimation and replaceAnimation pick the current
 * and queued animation by priority. updateAnimation advances time and fades a new animation in.
 * draw copies the parent's position, rotation, scale and color onto the root bone before
 * rendering. Time only advances when update or updateAnimation is called, typically once per
 * frame.
 */
package ixbevik.newton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.HashMap;

import ixbevik.lib.MaImage;

/**
 * Класс дополнительной анимации, привязанной к объекту MaImage
 * */
public class NeAnimated {
    public Skeleton skeleton = null;
    public SkeletonData sd;
    /**
     * Static and keyed by data name only, so a .skel file is parsed once. Later loads reuse data
     * tied to the atlas given on first load.
     */
    public static HashMap<String,SkeletonData> sdatacache = new HashMap<String, SkeletonData>();

    protected Animation currentAnimation = null;
    /**
     * Started by updateAnimation once the current animation finishes and is not looping;
     * nextLoopAnimation becomes its loop flag.
     */
    protected Animation nextAnimation = null;
    protected boolean loopAnimation = false;
    protected boolean nextLoopAnimation = false;

    /**
     * Compared against the priority of each push or replace request to decide whether it may
     * interrupt the current animation.
     */
    public int currentPriority = 0;

    public float animScale = 1.0f;
    public float animShiftX = 0f;
    public float animShiftY = 0f;

    public float animTime = 0f;
    /**
     * Blend weight of the current animation, restarted at 0 on each switch and raised by mixspeed
     * per update. With mixspeed 0.1, the first update applies weight 0, the next 0.1, and full
     * weight is reached after about ten updates.
     */
    public float alpha = 0f;
    public float mixspeed = 0.1f;
    float lastTime = 0f;

    MaImage parent;
    SkeletonRenderer sr = new SkeletonRenderer();

    /**
     * 'c' makes the root bone copy the parent's rotation, and 'f' also offsets the bone. Any other
     * code, including the default 'y' and the 'n' set by the constructor, leaves rotation to the
     * animation.
     */
    public char fixedRotation = 'y';

    /**
     * Scratch vector created on first use by the rotation code.
     */
    Vector2 v = null;

    public NeAnimated(MaImage parent,TextureAtlas ta, String data)
    {
        this.parent = parent;
        loadAnimations(ta, data);
    }

    public NeAnimated(MaImage parent,TextureAtlas ta, String data, boolean fixRotNow)
    {
        this.parent = parent;
        if (fixRotNow) fixedRotation = 'n';
        loadAnimations(ta, data);
    }


    /**
     * "default" returns early so the setup skin stays. Resetting slots makes the new skin's
     * attachments show.
     */
    public void setSkin(String skinName)
    {
        if (skinName.equals("default")) return;
        skeleton.setSkin(skinName);
        skeleton.setSlotsToSetupPose();
    }

    public void draw(Batch batch, float parentAlpha)
    {
        if (skeleton==null) return;

        actionSetSkeleton();

        // Overloads are resolved at compile time, so the cast is needed to reach the
        // PolygonSpriteBatch version of SkeletonRenderer.draw.
        if (batch instanceof PolygonSpriteBatch)
        {
            sr.draw((PolygonSpriteBatch)batch,skeleton);
        } else {
            sr.draw(batch,skeleton);
        }




    }

    /**
     * Compares by identity. An unknown name gives null, so this returns true when no animation is
     * playing.
     */
    public boolean isCurrentAnimation(String name)
    {
        return (currentAnimation==sd.findAnimation(name));
    }

    public void looped(String name)
    {
        pushAnimation(name,false,true,0);
    }

    public void looped(String name,int priority)
    {
        pushAnimation(name,false,true,priority);
    }

    public void pushAnimation(String name, boolean queued, boolean looped)
    {
        pushAnimation(name, queued, looped, 0);
    }

    /**
     * Unlike pushAnimation, this skips the looping rule and the queue, always restarts even the
     * same animation, and leaves any queued next animation in place.
     */
    public void replaceAnimation(String name, boolean looped,int priority)
    {
        if (priority<currentPriority && !this.isAnimationFinished()) return;

        loopAnimation = looped;

        currentAnimation = sd.findAnimation(name);
        if (currentAnimation==null){Gdx.app.debug("test", "No such animation:" + name);}
        animTime = 0f;
        alpha = 0f;
        currentPriority = priority;
    }

    public void pushAnimation(String name, boolean queued, boolean looped,int priority)
    {

        if (name==null)  return;

        if (isAnimationFinished()) queued = false; // finished animation should never be queued


        // While the current animation is within its duration, lower priorities are dropped. A
        // looping animation counts as finished once animTime passes one duration, so the next
        // check applies. For example, a looping animation at priority 20, past its first cycle,
        // accepts priority 15 but drops 5.
        if (priority<currentPriority && !this.isAnimationFinished()) return;
        if (priority < currentPriority-10 && loopAnimation) return; // a looping animation is only replaced by a priority greater or equal to its priority-10





        loopAnimation = false; // during transition from one to next, current animation should be not looped to avoid queue glitches

        // A queued request waits in nextAnimation. Because loopAnimation was just cleared, the
        // current animation ends after its cycle and updateAnimation then switches.
        if (queued)
        {
            nextLoopAnimation = looped;
            nextAnimation = sd.findAnimation(name);
        } else {
            if (sd==null) return;
            // The same animation only takes the new loop flag. Time, blend and priority reset only
            // if it had already finished.
            if ( currentAnimation==sd.findAnimation(name) )
            {
                loopAnimation = looped;

                if (isAnimationFinished())
                {
                    animTime = 0f;
                    alpha = 0f;

                    currentPriority = priority;

                    nextAnimation = null;
                }

                return;
            }

            // A different animation replaces the current one at once, discards any queued one, and
            // fades in from weight 0.
            nextAnimation = null;
            loopAnimation = looped;

            currentAnimation = sd.findAnimation(name);
            if (currentAnimation==null){
                Gdx.app.debug("test", "No such animation:" + name); }

            animTime = 0f;
            alpha = 0f;

            currentPriority = priority;
        }

    }

    /**
     * Also true for a looping animation after its first cycle, because animTime keeps growing.
     */
    public boolean isAnimationFinished()
    {
        if (currentAnimation == null) return true;
        return ( currentAnimation !=null && animTime> currentAnimation.getDuration());

    }

    public Animation getCurrentAnimation()
    {
        return currentAnimation;

    }

    /**
     * Advances by a fixed sixtieth of a second, regardless of real frame time.
     */
    public void update()
    {
        updateAnimation(1f/60f,true);
    }

    public void updateAnimation(float dt, boolean step)
    {
        if (!step) return;
        if (currentAnimation==null) return;

        // The queued animation is promoted only when the current one is not looping and has run
        // past its duration.
        if (nextAnimation!=null && !loopAnimation)
            if (  this.isAnimationFinished()  ) // for non-looped animation advance
            {
                currentAnimation = nextAnimation;
                animTime = 0f;
                alpha = 0f;
                loopAnimation = nextLoopAnimation;
                nextAnimation = null;
            }

        if (alpha==1)
        {
            currentAnimation.apply(skeleton,lastTime,animTime,loopAnimation,null,1,false,false);
        } else
            currentAnimation.apply(skeleton,lastTime,animTime,loopAnimation,null,alpha,false,false);

        lastTime = animTime;
        if (alpha!=1)
        {
            alpha +=mixspeed;
            if (alpha>1) alpha = 1f;
        }

        // Time is advanced after apply, so a new animation is first posed at time 0.
        animTime += dt;
        skeleton.update(dt);
    }

    /**
     * In 'f' mode, the root bone is shifted along the parent's rotated up vector. For rotation 90,
     * not flipped, (0,1) rotates to (-1,0), moving the bone right by the full width and up by half
     * the height. A flipped parent mirrors both the angle and the vector.
     */
    public void updateRotation()
    {
        if (fixedRotation =='c')
        {

            skeleton.getRootBone().setRotation ( parent.getRotation() );

        } else if (fixedRotation =='f')
        {
            if (v==null) v = new Vector2();

            Bone b = skeleton.getRootBone();

            v.x = 0;
            v.y = 1;

            if (parent.fy)
            {
                b.setRotation ( - parent.getRotation() - 360 );
                v.y = -1;
                v.rotate ( - parent.getRotation() - 360 );

            } else
            {
                b.setRotation ( parent.getRotation() );
                v.rotate ( parent.getRotation() );
            }

            b.setY( b.getY() - parent.getHeight()*(v.y-1)*0.5f);
            b.setX( b.getX() - parent.getWidth()*v.x);
        }
    }

    /**
     * Switches to 'c' mode and folds the pivot offset into animShiftX and animShiftY once, instead
     * of every frame. For example, rotation 180 unflipped gives v near (0,-1), adding about the
     * full height to animShiftY. The mode still changes when there is no skeleton.
     */
    public void fixRotation() {
        fixedRotation ='c';

        if (v==null) v = new Vector2();
        if (skeleton==null) return;
        Bone b = skeleton.getRootBone();
        float r = parent.getRotation();


        if (parent.fy)
        {
            parent.setRotation(-parent.getRotation() - 360);
        }

        b.setRotation( r );

        v.x = 0;

        if (parent.fy) v.y = -1;  else v.y = 1;


        v.rotate ( r );

        animShiftX += -parent.getWidth()*v.x;
        animShiftY += -parent.getHeight()*(v.y-1)*0.5f;

    }

    /**
     * Like fixRotation, but with a quarter of the x offset and v.y-0.5 in the y term. At rotation
     * 0 unflipped, animShiftY drops by a quarter of the height.
     */
    public void fixRotationSpecial() {
        fixedRotation ='c';

        if (v==null) v = new Vector2();
        if (skeleton==null) return;
        Bone b = skeleton.getRootBone();
        float r = parent.getRotation();


        if (parent.fy)
        {
            parent.setRotation(-parent.getRotation() - 360);
        }

        b.setRotation( r );

        v.x = 0;

        if (parent.fy) v.y = -1;  else v.y = 1;


        v.rotate ( r );

        animShiftX += -parent.getWidth()*v.x*0.25f;
        animShiftY += -parent.getHeight()*(v.y-0.5f)*0.5f;

    }

    public void actionLoadAnimations(String name, SkeletonBinary bin, SkeletonData sd)
    {

    }



    /**
     * Before each draw, puts the root bone at the parent's position plus the animation shift,
     * negated on a flipped axis. The parent's color is copied per channel, so tints and fades on
     * the image carry over to the skeleton.
     */
    public void actionSetSkeleton()
    {

        if (skeleton==null) return;
        Bone b = skeleton.getRootBone();


        if (skeleton.getFlipX()) b.setX ( - (parent.positionX()+animShiftX) ); else b.setX( parent.positionX() + animShiftX);
        if (skeleton.getFlipY()) b.setY ( - (parent.positionY()+ animShiftY)); else b.setY( parent.positionY()  + animShiftY);
        updateRotation();

        b.setScaleX( animScale );
        b.setScaleY( animScale );
        skeleton.updateWorldTransform();

        Color c = parent.getColor();
        skeleton.getColor().a = c.a;
        skeleton.getColor().r = c.r;
        skeleton.getColor().g = c.g;
        skeleton.getColor().b = c.b;


    }

    /**
     * Returns null without building a skeleton when the .skel file is missing, which leaves draw
     * as a no-op.
     */
    public SkeletonBinary loadAnimations(TextureAtlas ta, String data)
    {
        SkeletonBinary bin;

        if (!Gdx.files.internal("anims/"+data+".skel").exists()) return null;

        bin = new SkeletonBinary(ta);

        if (sdatacache.containsKey(data)) sd = sdatacache.get(data); else
        {
            sd = bin.readSkeletonData(Gdx.files.internal("anims/"+data+".skel"));
            sdatacache.put(data, sd);
        }



        // An overridable hook called with the binary reader and data before the skeleton is built;
        // it is empty here.
        actionLoadAnimations(data, bin, sd);
        skeleton = new Skeleton(sd);
        skeleton.setToSetupPose();
        Bone b = skeleton.getRootBone();

        b.setX(parent.positionX());
        b.setY(parent.positionY());
        updateRotation();
        b.setScaleX(1);
        b.setScaleY(1);
        skeleton.updateWorldTransform();

        return bin;
    }

    /**
     * Jumps animTime past the duration so isAnimationFinished turns true and a queued animation
     * can start. For example, duration 1.2 at time 0.5 becomes 1.7.
     */
    public void finishAnimation()
    {
        if (currentAnimation==null ) return;
        if (currentAnimation !=null && animTime> currentAnimation.getDuration()) { loopAnimation = false; return; }

        animTime+= currentAnimation.getDuration();
        loopAnimation = false;

    }

    public boolean hasAnimation(String name) {
        return (sd.findAnimation(name)!=null);
    }

    /**
     * Returns 0 when no animation is set.
     */
    public float getAnimationLength()
    {
        if (currentAnimation!=null) return currentAnimation.getDuration();
        return 0;
    }
}
