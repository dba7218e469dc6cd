/*
 * Draws an actor either as a plain texture region or, once loadAnimations has read a Spine
 * skeleton, as that skeleton placed at the actor. Skeleton data is read once per name and shared
 * through a static cache. pushAnimation sets or queues animations. updateAnimation advances time,
 * switches to the queued animation when the current one ends, and fades the applied pose in by
 * mixspeed per call. draw moves the root bone to the actor before rendering but does not advance
 * time, so the owner must call updateAnimation each frame.
 */
package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.HashMap;

public class MaPhysAnimated extends MaPhysImage {
    public SkeletonData sd;
    /**
     * Shared by all instances and keyed by animation name; the data stays bound to the atlas used
     * on the first load of that name.
     */
    static HashMap<String, SkeletonData> sdatacache = new HashMap<String, SkeletonData>();

    public Skeleton skeleton=null;

    /**
     * The current and the queued animation each have their own loop flag; pushAnimation fills them
     * and updateAnimation promotes next to current.
     */
    protected Animation currentAnimation = null;
    protected Animation nextAnimation = null;
    SkeletonRenderer sr = new SkeletonRenderer();

    protected boolean loopAnimation = false;
    protected boolean nextLoopAnimation = false;
    public float animScale=1;
    public float animShiftX = 0;
    public float animShiftY = 0;
    public float animTime = 0;
    /**
     * Blend weight of the current animation's pose, reset to 0 on each switch and raised by
     * mixspeed per update up to 1.
     */
    public float alpha = 0;
    public float mixspeed = 0.1f;
    /**
     * Time reached by the previous apply, passed to the next apply as its start.
     */
    float lastTime = 0;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if(skeleton == null) {
            // An image has always some region data
            if (region.getTexture() != null) {

                Color c = getColor();
                batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

                // Fast path without origin, scale or rotation when none of them applies.
                if (getScaleX() == 1f && getScaleY() == 1f && getRotation() == 0) {
                    batch.draw(region, getX(), getY(), getWidth(), getHeight());
                } else {
                    batch.draw(region, getX(), getY(),
                            getOriginX(), getOriginY(),
                            getWidth(), getHeight(),
                            getScaleX(), getScaleY(),
                            getRotation());
                }
            }
        }else{
            // The root bone follows the actor before every draw, so actor movement shows without
            // another update.
            actionSetSkeleton();
            // The batch must really be a SpriteBatch, or this cast throws.
            sr.draw((SpriteBatch) batch, skeleton);
        }
    }

    public void pushAnimation(String newAnimationName, boolean insertCurrent, boolean forceLoop){
        if(newAnimationName == null){
            return;
        }

        // Cleared first so a looping current animation can end and let a queued one take over.
        loopAnimation = false;

        if(!isAnimationFinished()) {
            // Queues the new animation to start when the current one finishes, replacing any
            // animation queued earlier.
            if (insertCurrent) {
                nextLoopAnimation = forceLoop;
                nextAnimation = sd.findAnimation(newAnimationName);
                return;
            }
        }

        if(sd == null){
            // not loaded yet
            return;
        }

        // The same animation keeps its time and blend; only the loop flag changes.
        if(currentAnimation == sd.findAnimation(newAnimationName)){
            // same animation, no need to restart it - set only loop
            loopAnimation = forceLoop;
            return;
        }

        nextAnimation = null;
        loopAnimation = forceLoop;
        currentAnimation = sd.findAnimation(newAnimationName);
        if(currentAnimation == null){
            Gdx.app.log("test","No such animation:"+newAnimationName);
        }
        // Restarting from time 0 with blend 0 fades the new pose in over the next updates.
        animTime = 0;
        alpha = 0;
    }

    public boolean isAnimationFinished(){
        if(currentAnimation == null){
            return true;
        }
        if(currentAnimation != null){
            // Time is never wrapped, so a looping animation also counts as finished once animTime
            // passes its duration.
            if(animTime > currentAnimation.getDuration()){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    public Animation getCurrentAnimation(){
        return currentAnimation;
    }

    public void updateAnimation(float delta, boolean shouldAlive){
        if(shouldAlive) {
            if(currentAnimation != null) {
                // Switches only when a queued animation exists, looping is off and the current
                // animation has run past its end.
                if (nextAnimation != null && !loopAnimation && isAnimationFinished()) {
                    currentAnimation = nextAnimation;
                    animTime = 0;
                    alpha = 0;
                    loopAnimation = nextLoopAnimation;
                    nextAnimation = null;
                }
                if (alpha == 1) {
                    currentAnimation.apply(skeleton, lastTime, (animTime), loopAnimation, null, 1, false, false);
                } else {
                    currentAnimation.apply(skeleton, lastTime, (animTime), loopAnimation, null, alpha, false, false);
                }
                lastTime = animTime;
                if (alpha != 1) {
                    // With mixspeed 0.1 the weight goes 0, 0.1, 0.2 and so on, and is clamped at 1
                    // after about ten calls.
                    alpha += mixspeed;
                    if (alpha > 1) {
                        alpha = 1;
                    }
                }
                animTime += delta;
                skeleton.update(delta);
            }
        }
    }

    public void actionSetSkeleton(){
        if(skeleton == null){
            return;
        }
        Bone bone = skeleton.getRootBone();
        // When the skeleton is flipped horizontally, the x position is negated.
        if(skeleton.getFlipX()){
            bone.setX(-(getX()+animShiftX));
        }else{
            bone.setX(getX()+animShiftX);
        }
        bone.setY(getY()+animShiftY);
        bone.setScaleX(animScale);
        bone.setScaleY(animScale);

        skeleton.updateWorldTransform();
        Color c = getColor();
        // The actor tint, including alpha, is copied to the skeleton on each draw.
        skeleton.getColor().a = c.a;
        skeleton.getColor().r = c.r;
        skeleton.getColor().g = c.g;
        skeleton.getColor().b = c.b;
    }

    public SkeletonBinary loadAnimations(TextureAtlas atlas, String animationName) {
        // A missing anims/<name>.skel file returns null and leaves sd and skeleton unchanged.
        if (Gdx.files.internal("anims/" + animationName + ".skel").exists()) {
            // A new SkeletonBinary is built from the atlas even when the data is cached, and it is
            // what the caller gets back.
            SkeletonBinary sb = new SkeletonBinary(atlas);

            if(sdatacache.containsKey(animationName)){
                // 0. find cached version
                sd = sdatacache.get(animationName);
            }else {
                // 1. read data file
                sd = sb.readSkeletonData(Gdx.files.internal("anims/" + animationName + ".skel"));
                sdatacache.put(animationName, sd);
            }

            // 2. let subclasses load their animations
            actionLoadAnimations(animationName, sb, sd);

            // 3. create the skeleton at the actor's position
            skeleton = new Skeleton(sd);

            // Setup pose and unit scale at the actor's position give the skeleton a defined start
            // before any animation is applied.
            skeleton.setToSetupPose();

            Bone bone = skeleton.getRootBone();
            bone.setX(getX());
            bone.setY(getY());
            bone.setScaleX(1);
            bone.setScaleY(1);
            skeleton.updateWorldTransform();
            return sb;
        } else {
            return null;
        }
    }

    /**
     * Empty hook, called by loadAnimations after the data is available and before the skeleton is
     * built.
     */
    public void actionLoadAnimations(String animationName, SkeletonBinary sb, SkeletonData sd){
    }

}
