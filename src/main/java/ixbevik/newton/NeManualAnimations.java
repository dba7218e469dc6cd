/*
 * Attaches hand-built scene2d action loops to an actor, one recipe per constant. animate compares
 * this against each constant in an if/else chain; Static and Leaves match no branch and add
 * nothing. Many branches add several forever loops that run side by side, and some also animate
 * each MaImage in the actor's images list, which needs the actor to be an NeObject. frameNumber
 * gives 4 only for Frames4Normal, matching the four regions that branch reads from the actor's
 * variables. The helper vector is scratch space, and each constant keeps its own single copy
 * across calls.
 */
package ixbevik.newton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.Iterator;

import ixbevik.lib.ActionMoveCircular;
import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.libese.Mel;

/** Animations that are set manually in code.
 */
public enum NeManualAnimations {
    
    // NO ANIMATION
    Static,
    
    // COLLECTION
    Collect,
    DiamondRotate, // NeCommonAnimations:rotatex + MaImage[0].halfpulse()
    
    // SQUEEZE
    Squeeze, // both height and width are scaled up and down
    SqueezeLeft,
    SqueezeRight,
    
    HorizontalSqueeze,
    HorizontalSqueezeWithSwirl,
    
    // PULSE & SCALE
    ScalePulse, // NeCommonAnimations:collect + scalepulse on each part
    
    // FLIP
    SwirlRotate,
    
    //
    VaporWithBubbles,
    FireWithBubbles,
    
    // SIMPLE MOVEMENTS
    SimpleBush, // a movement for bushes
    SimpleRound, // a movement & rotation for round, rolling objects
    SimpleRound2, // a rotation for round, rolling objects, version 2
    SimpleGrass, // a grass movement - pivot point at the bottom
    SimpleSway, // a swaying movement for objects
    
    SimplePulse,
    SimplePulseLR,
    
    SimpleLamp, // a swaying movement for hanging lamps
    
    // LIGHTS
    PulsingLight,
    ForeverPulse,
    RandomFlashes,
    AlphaPulse,
    AspectPulse,
    
    //
    SimpleButterfly,
    SimpleFish,
    
    Leaves,
    
    Frames4Normal,
    
    RotateFast,
    MaterialWindUpDown,
    CloudMovement,
    StarPulse;
    
    /**
     * Scratch vector for VaporWithBubbles. Each constant has one instance, so every call on that
     * constant reuses this vector, and it is set again for each image before use.
     */
    Vector2 helper=new Vector2(0,0);
    
    // HOW MANY FRAMES?
    public int frameNumber(){ // define how many animations frames this animation has
        // Every other constant returns 0, including those that animate without swapping frames.
        if (this==Frames4Normal) return 4;
        return 0;
    }
    
    // ANIMATE
    public void animate(NeActorPlus a){
        if (this==Frames4Normal){ // cycles through 4 frames
            // Each actor gets a random start delay, so actors set up together do not change frames
            // in step.
            float randomDelay=Mel.rand(1, 30);
            float timeBetweenFrames=8;
            // The four regions are looked up once, when the actions are built, so later changes to
            // region0..region3 in the variables map are not picked up. After the delay each region
            // stays for 8, giving a 32-long cycle.
            a.addAction(Actions.sequence(Actions.sequence(Actions.delay(randomDelay,Actions.forever(
                    Actions.sequence(
                            MaActions.swapRegion((TextureRegion)a.variables.get("region0")),Actions.delay(timeBetweenFrames),
                            MaActions.swapRegion((TextureRegion)a.variables.get("region1")),Actions.delay(timeBetweenFrames),
                            MaActions.swapRegion((TextureRegion)a.variables.get("region2")),Actions.delay(timeBetweenFrames),
                            MaActions.swapRegion((TextureRegion)a.variables.get("region3")),Actions.delay(timeBetweenFrames)
                    )
            )))));
        } else
        if (this==MaterialWindUpDown){
            a.setOriginY(a.getHeight()); // scale from the top edge
            // Width stays at 1 while height goes from 1 to 1.1 and back, so the bottom edge moves
            // down and up. Each leg takes 64, for a 128-long loop.
            a.addAction(Actions.sequence
            (   Actions.forever(
                    Actions.sequence(
                        Actions.scaleTo(1,1,64),
                        Actions.scaleTo(1,1.1f,64)
                                )
            )
            ));
        }
        else
        if (this==RotateFast){
            // A full turn every 180, repeated with no pause.
            a.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.rotateBy(-360, 180))))); // full turn clockwise
            a.followPhysicsRotation=false;
        }
        else
        if (this==PulsingLight){
            // The alpha loop (0.1 to 0.25) and the scale loop below (1 to 1.2) run side by side.
            // Both use 64 per leg and start together, so the light is most opaque when it is
            // largest.
            a.addAction(Actions.sequence(Actions.forever(Actions.sequence
            (
                    Actions.alpha(0.1f,64),
                    Actions.alpha(0.25f,64)
             )
            )));
            a.addAction(Actions.sequence(Actions.forever(Actions.sequence
            (
                    Actions.scaleTo(1,1,64),
                    Actions.scaleTo(1.2f,1.2f,64)
             )
            )));
        }
        else
        if (this==RandomFlashes){
            // The five Mel.rand delays are drawn once, when the sequence is built, so an actor
            // repeats the same gap pattern every loop. Each flash rises to alpha 1 and falls to 0
            // over 5 each.
            a.addAction(Actions.sequence(Actions.forever(Actions.sequence
            (
                    Actions.alpha(0),
                    Actions.delay(Mel.rand(50, 200)),
                    Actions.alpha(1,5),Actions.alpha(0,5),
                    Actions.delay(Mel.rand(50, 200)),
                    Actions.alpha(1,5),Actions.alpha(0,5),
                    Actions.delay(Mel.rand(50, 200)),
                    Actions.alpha(1,5),Actions.alpha(0,5),
                    Actions.delay(Mel.rand(50, 200)),
                    Actions.alpha(1,5),Actions.alpha(0,5),
                    Actions.delay(Mel.rand(50, 200)),
                    Actions.alpha(1,5),Actions.alpha(0,5)
             )
            )));
            // Steps the actor once so the instant alpha(0) at the head of the sequence takes
            // effect right away and the actor starts hidden. This also advances any other actions
            // on the actor by 1.
            a.act(1);
        }
        else
        if (this==CloudMovement){
            // The shrink leg gets a random extra 0 to 50 added to 164, once per actor, while the
            // grow leg stays at 164. Both the period and the alpha loop's different period make
            // scale and fade drift apart over time.
            float cloudAnimationTime=164;
            a.addAction(Actions.sequence
            (   Actions.forever(
                    Actions.sequence(
                        Actions.scaleTo(1,1,cloudAnimationTime+Mel.rand(0,50)),
                        Actions.scaleTo(1.2f,1.2f,cloudAnimationTime)
                                )
            )
            ));
            // Alpha goes to 1 over 50 to 100, falls to 0.9 over 400, then to 0.95 over 50, so the
            // cloud mostly stays slightly faded.
            a.addAction(Actions.sequence
            (   Actions.forever(
                    Actions.sequence(
                        Actions.alpha(1f,50+Mel.rand(0,50)),
                        Actions.alpha(0.9f,400),
                        Actions.alpha(0.95f,50)
                                )
            )
            ));
        }
        else
        if (this==SimpleLamp){
            // Putting the origin at the top edge makes the rotation swing the lamp around the
            // point it hangs from.
            a.setOriginY(a.getHeight());
            float animationSpeed=0.65f;
            // 80 / 0.65 ≈ 123 per swing.
            float animationTime=80/animationSpeed;
            // The rotateTo targets come from the rotation at setup time, so a lamp at 10 degrees
            // swings between 6 and 14 and never drifts. The pow2Out easing slows the lamp as it
            // reaches each end.
            a.addAction(Actions.sequence(Actions.sequence
            (
                Actions.delay(Mel.rand(1, 30),Actions.forever(Actions.sequence(  
                    Actions.rotateTo(a.getRotation()-4, animationTime, Interpolation.pow2Out),
                    Actions.rotateTo(a.getRotation()+4, animationTime, Interpolation.pow2Out)
                    
                ))) 
            )));
        } 
        else 
        if (this==AlphaPulse){
             NeCommonAnimations.alphapulse(a, 1, 0);
        }
        else 
        if (this==Collect) {
            NeCommonAnimations.collect(a);
            // The cast needs an NeObject. The same collect animation runs on the actor and on
            // every part.
            for (MaImage m:((NeObject)a).images){ // also for each part!
                NeCommonAnimations.collect(m);
            }
        }
        else 
        if (this==DiamondRotate) {
            NeCommonAnimations.rotatex(a);
            // Counts the parts so only index 0 is used. With an empty images list, no part pulses.
            int i=0;
            for (MaImage m:((NeObject)a).images){ // only the first part pulses
                if (i==0) NeCommonAnimations.halfpulse(m);
                i++;
            }
        }
        else
        if (this==StarPulse){
           float animationSpeed=0.5f;
           // 0.5 × 60 = 30 per scale leg. The actor shrinks and grows between 0.7 and 0.95 every
           // 60, and turns once every 120.
           float animationTime=animationSpeed*60;
           a.addAction(Actions.sequence(Actions.forever(Actions.sequence(
                   Actions.scaleTo(0.7f,0.7f,animationTime),
                   Actions.scaleTo(0.95f,0.95f,animationTime)
           ))));
           
           a.addAction(Actions.sequence(Actions.forever(Actions.sequence(
                   Actions.rotateBy(-360,240*animationSpeed)
           ))));
           
           // Every part flickers between alpha 0.2 and 0.1 every 32 and scales 0.6 to 1.5. The
           // scale uses the same 30-long legs as the actor, so parts and actor pulse in step.
           for (MaImage m:((NeObject)a).images){
               m.addAction(Actions.sequence(Actions.forever(Actions.sequence(
                      Actions.alpha(0.2f,16),
                      Actions.alpha(0.1f,16)
              ))));
              m.addAction(Actions.sequence(Actions.forever(Actions.sequence(
                   Actions.scaleTo(0.6f,0.6f,animationTime),
                   Actions.scaleTo(1.5f,1.5f,animationTime)
              ))));
           }
        }
        else
        if (this==ForeverPulse){ // steady smooth pulsation in both scale and alpha
            // An origin at y 0 makes the scale pulse grow from the bottom edge. Scale 0.95 to 1.05
            // and alpha 0.3 to 0.5 both use 30-long legs, so they stay in phase.
            float animationSpeed=0.5f; a.setOriginY(0);
            float animationTime=animationSpeed*60;
            a.addSequence(Actions.forever(Actions.sequence(
                    Actions.scaleTo(0.95f,0.95f,animationTime),
                    Actions.scaleTo(1.05f,1.05f,animationTime)
             )
            ));
            a.addSequence(Actions.forever(Actions.sequence(
                    Actions.alpha(0.3f,animationTime),
                    Actions.alpha(0.5f,animationTime)
             )
            ));
        }
        else
        if (this==ScalePulse) {
            // The actor gets collect, and each part gets scalepulse. The parts are not checked for
            // null here.
            NeCommonAnimations.collect(a);
            for (MaImage m:((NeObject)a).images){
                NeCommonAnimations.scalepulse(m);
            }
        }
        else
        if (this==SimplePulse) {
            NeCommonAnimations.simplepulse(a);
        }
            else
        if (this==SimplePulseLR) {
            NeCommonAnimations.simplepulselr(a);
        }
        else
        if (this==AspectPulse) {
            NeCommonAnimations.aspectpulse(a);
        }
        else
        if (this==SwirlRotate) { 
            // The actor pulses its scale, and each non-null part gets halfpulse. Null entries in
            // images are skipped.
            NeCommonAnimations.scalepulse(a);
            
            for (MaImage m:((NeObject)a).images){
                if (m!=null) NeCommonAnimations.halfpulse(m);
            }
        } else 
        if (this==VaporWithBubbles){ // used for hot vapor that goes from some grids
            NeObject no=(NeObject)a;
            no.positionAccordingly=false;
            // The actor flickers in alpha (0.9 to 0.5, period 52) and swells in height while
            // thinning in width (period 112). These run independently of the parts.
            a.addAction(Actions.sequence(Actions.forever(Actions.sequence(
                    Actions.alpha(0.9f,26),
                    Actions.alpha(0.5f,26)
            ))));
            a.addAction(Actions.sequence(Actions.forever(Actions.sequence(
                    Actions.scaleTo(1,1.15f,56),
                    Actions.scaleTo(0.95f,0.85f,56)
            ))));
            
            // upper part goes up and rotate in correct angle :)
            for (MaImage m:no.images){
                if (m!=null){
                    // A random delay for each part staggers the bubbles. The same delay is passed
                    // to that part's move, scale and alpha loops so all three start together.
                    int timeBetweenFrames=Mel.rand(20, 400);
                    // Alpha is zeroed so the part stays invisible until its delayed alpha loop
                    // starts.
                    m.getColor().a=0;
                    // Only an exact rotation of 0 takes the straight-up path. Any other angle,
                    // however small, goes through the rotated branch.
                    if (a.getRotation()==0 ) // no rotation - normal vapor behaviour
                        m.addAction(Actions.sequence(Actions.delay(timeBetweenFrames),Actions.forever(Actions.sequence(
                                Actions.moveTo(m.getX(),m.getY(),0),
                                Actions.moveTo(m.getX(),m.getY()+a.getHeight()*0.8f,160)
                        ))));
                    else {
                        // go up but rotated :)
                        helper.set(m.getCenterX()-a.getCenterX(), m.getCenterY()-a.getCenterY()); // subtract center of the object (static position)
                        // Turns the part's offset from the actor's center counterclockwise by the
                        // actor's rotation. For example, an offset of (0, 10) at 90 degrees
                        // becomes (-10, 0).
                        helper.rotate(a.getRotation()); // now I have new position shifted by rotate
                        // Places the part at the rotated offset, so it sits where it would if it
                        // had turned with the actor.
                        m.setCenterX(helper.x+a.getCenterX());
                        m.setCenterY(helper.y+a.getCenterY());
                        
                        helper.set(0,a.getHeight()*0.8f); // move up...
                        // The rise vector turns the same way. With height 50 and rotation 90, (0,
                        // 40) becomes (-40, 0), so the bubble travels left.
                        helper.rotate(a.getRotation()); // ...but rotated
                        // The end points are computed now, so helper can be overwritten for the
                        // next part. Each cycle snaps back to the start in 0 time and then glides
                        // over 160.
                        m.addAction(Actions.sequence(Actions.delay(timeBetweenFrames),Actions.forever(Actions.sequence(
                                Actions.moveTo(m.getX(),m.getY(),0),
                                Actions.moveTo(m.getX()+helper.x,m.getY()+helper.y,160)
                        ))));
                    }
                    
                    // Scale grows from 0 over 40, holds for 120, and shrinks over 40, a 200-long
                    // cycle. The move and alpha loops last 160, so the three drift out of phase
                    // after the first pass.
                    m.addAction(Actions.sequence(Actions.delay(timeBetweenFrames),Actions.forever(Actions.sequence(
                            Actions.scaleTo(0,0,0),
                            Actions.scaleTo(1,1,40),
                            Actions.scaleTo(1,1,120),
                            Actions.scaleTo(0,0,40)
                    ))));
                    // Fades between 0.9 and 0.4, 80 each way, matching the 160 travel time.
                    m.addAction(Actions.sequence(Actions.delay(timeBetweenFrames),Actions.forever(Actions.sequence(
                            Actions.alpha(0.9f,80),
                            Actions.alpha(0.4f,80)
                    ))));
                }
            }
            
        }
        else if (this==FireWithBubbles){ // fire with bubbles rising above it
            NeObject no=(NeObject)a;
            no.positionAccordingly=false;
            // The tint swings from semi-transparent red to opaque white over 56 each way. The
            // squash loop below uses the same 56-long legs.
            a.addAction(Actions.sequence(Actions.forever(Actions.sequence(
                    Actions.color(new Color(1,0,0,0.9f),56),
                    Actions.color(new Color(1,1,1,1),56)
            ))));
            a.addAction(Actions.sequence(Actions.forever(Actions.sequence(
                    Actions.scaleTo(1,1.15f,56),
                    Actions.scaleTo(0.95f,0.85f,56)
            ))));
            
            // parts start above the fire and go up
            for (MaImage m:no.images){
                if (m!=null){
                    int timeBetweenFrames=Mel.rand(20, 400);
                    m.getColor().a=0;
                      // Unlike the vapor, the parts ignore the actor's rotation. Each cycle jumps
                      // to one actor height above the part's start and rises another 0.8 height
                      // over 160.
                      m.addAction(Actions.sequence(Actions.delay(timeBetweenFrames),Actions.forever(Actions.sequence(
                                Actions.moveTo(m.getX(),m.getY()+a.getHeight(),0),
                                Actions.moveTo(m.getX(),m.getY()+a.getHeight()*1.8f,160)
                            ))));
                    
                    m.addAction(Actions.sequence(Actions.delay(timeBetweenFrames),Actions.forever(Actions.sequence(
                            Actions.scaleTo(0,0,0),
                            Actions.scaleTo(1,1,40),
                            Actions.scaleTo(1,1,120),
                            Actions.scaleTo(0,0,40)
                    ))));
                    // Bubbles fade between 0.1 and 0.6. They start at 0.1, the opposite of the
                    // vapor's 0.9 start.
                    m.addAction(Actions.sequence(Actions.delay(timeBetweenFrames),Actions.forever(Actions.sequence(
                            Actions.alpha(0.1f,80),
                            Actions.alpha(0.6f,80)
                    ))));
                }
            }
            
        }
        else if (this==SimpleBush){ // a simple soft movement of a bush
            float animationSpeed=0.66f;
            // 32 / 0.66 ≈ 48.5 per leg, breathing between 1.05 and 0.95 with no start delay.
            float animationTime=32/animationSpeed;
            a.addAction(Actions.sequence(Actions.forever(Actions.sequence(
                    Actions.scaleTo(1.05f,1.05f,animationTime),
                    Actions.scaleTo(0.95f,0.95f,animationTime)
            ))));
        } 
        else if (this==SimpleRound){ // a simple soft movement of a round object
            // Despite its name, this value is used as the duration of each leg, 32 / 0.66 ≈ 48.5.
            float animationSpeed=32/0.66f;
            a.addAction(Actions.sequence(Actions.forever(Actions.sequence(
                    Actions.scaleTo(1.05f,1.05f,animationSpeed),
                    Actions.scaleTo(0.85f,0.85f,animationSpeed)
            ))));
            // Only the rock loop waits for a random delay, so it starts out of step with the scale
            // loop above. It rocks ±10 degrees around the rotation at setup.
            a.addAction(Actions.sequence(Actions.sequence(
            Actions.delay(Mel.rand(1, 30),Actions.forever(Actions.sequence(
                    Actions.rotateTo(a.getRotation()-10f, animationSpeed, Interpolation.pow2Out),
                    Actions.rotateTo(a.getRotation()+10f, animationSpeed, Interpolation.pow2Out)
            ))) 
            )));
        }
        else if (this==SimpleRound2){ // a simple soft rotation of a round object
            // The same rocking as SimpleRound, ±10 degrees at ≈ 48.5 per leg, but with no scale
            // loop.
            float animationSpeed=32/0.66f;
            a.addAction(Actions.sequence(Actions.sequence
(
Actions.delay(Mel.rand(1, 30),Actions.forever(Actions.sequence(
                    Actions.rotateTo(a.getRotation()-10f, animationSpeed, Interpolation.pow2Out),
                    Actions.rotateTo(a.getRotation()+10f, animationSpeed, Interpolation.pow2Out)
            ))) 
            )));
        }
        else if (this==SimpleGrass){ // a simple soft movement of grass
            // 32 / 0.46 ≈ 69.6 per sway, slower than the round objects.
            float animationSpeed=32/0.46f;
            a.setOriginY(0); // important for good rotation
            // With the origin at the bottom, the ±10 degree rock bends the tip while the base
            // stays put.
            a.addAction(Actions.sequence(Actions.sequence
(
Actions.delay(Mel.rand(1, 30),Actions.forever(Actions.sequence(
                    Actions.rotateTo(a.getRotation()-10f, animationSpeed, Interpolation.pow2Out),
                    Actions.rotateTo(a.getRotation()+10f, animationSpeed, Interpolation.pow2Out)
            ))) 
            )));
        }
        else if (this==SimpleSway){ // a simple soft sway of an object
            float animationSpeed=0.65f;
            // The same timing as SimpleLamp, 80 / 0.65 ≈ 123 per leg and ±4 degrees, but around
            // the existing origin.
            float animationTime=80/animationSpeed;
            a.addAction(Actions.sequence(Actions.sequence
(
Actions.delay(Mel.rand(1, 30),Actions.forever(Actions.sequence(
                    Actions.rotateTo(a.getRotation()-4f, animationTime,Interpolation.pow2Out),
                    Actions.rotateTo(a.getRotation()+4f, animationTime,Interpolation.pow2Out)
                ))) 

            )));
        }
        
        else if (this==SimpleButterfly){ // a simple butterfly :)
            // 16 / 0.63 ≈ 25.4 per wing beat. Halving only the width gives a flapping look.
            float animationSpeed=16/0.63f;
            float animationCircleSpeed=1;
            
            a.addAction(Actions.sequence(Actions.delay(Mel.rand(1, 30),Actions.forever
            (
                  Actions.sequence
                  (
                      Actions.scaleTo(0.5f,1f,animationSpeed,Interpolation.pow2Out),
                      Actions.scaleTo(1f,1f,animationSpeed,Interpolation.pow2Out)
                  )
            )) 

            ));
            
            // This loop has its own random delay, so circling and flapping start independently.
            // actionCircle receives the actor's center at setup time and 0.6 of its width.
            a.addAction(Actions.sequence(Actions.delay(Mel.rand(1, 30),Actions.forever
            (
                  ActionMoveCircular.actionCircle(a.getCenterX(), a.getCenterY(), a.getWidth()*0.6f, animationCircleSpeed, false, 360) 
             
                  )) 

            ));
        }
        else if (this==SimpleFish){ // a simple fish movement
            // 32 / 0.46 ≈ 69.6 per leg. Only the height squeezes to 0.8, after a random delay.
            float animationSpeed=32/0.46f;
            a.addAction(Actions.sequence(Actions.sequence
(
Actions.delay(Mel.rand(1, 30),Actions.forever
            (
                  Actions.sequence
                  (
                      Actions.scaleTo(1f,0.8f,animationSpeed,Interpolation.pow2Out),
                      Actions.scaleTo(1f,1f,animationSpeed,Interpolation.pow2Out)
                  )
            )
             
            ) 

            )));
        }
        else if (this==HorizontalSqueeze){ // horizontal squeezing
            // 16 / 0.9 ≈ 17.8 per leg. Width narrows to 0.6 and returns, and height is untouched.
            float animationSpeed=16/0.9f;
            a.addAction(Actions.sequence
(
Actions.forever(Actions.sequence(
                    Actions.scaleTo(0.6f,1,animationSpeed),
                    Actions.scaleTo(1,1,animationSpeed)
            )
            )));
        }
        else if (this==HorizontalSqueezeWithSwirl){ // horizontal squeezing, parts pulse
            
            // Runs the HorizontalSqueeze branch on the same actor, so both recipes share one set
            // of timings. Each non-null part then gets halfpulse.
            HorizontalSqueeze.animate(a);
            for (MaImage m:((NeObject)a).images){
                if (m!=null) NeCommonAnimations.halfpulse(m);
            }
        }
        else if (this==Squeeze){ // squeezing in both directions
            // Both axes swing between 0.8 and 1.1 at ≈ 17.8 per leg.
            float animationSpeed=16/0.9f;
            a.addAction(Actions.sequence
(
  Actions.forever(Actions.sequence(
                    Actions.scaleTo(0.8f,0.8f,animationSpeed),
                    Actions.scaleTo(1.1f,1.1f,animationSpeed)
            )
            )));
        }
        else if (this==SqueezeLeft){ // the squeezing is towards left
            // When fx is true the origin goes to the right edge, otherwise to the left edge. This
            // fixed edge is what makes the width change lean one way.
            if (a.fx) a.setOriginX(a.getWidth()); else a.setOriginX(0);
            float animationSpeed=16/0.9f;
            a.addAction(Actions.sequence
(
  Actions.forever(Actions.sequence(
                    Actions.scaleTo(0.7f,1f,animationSpeed),
                    Actions.scaleTo(1.2f,1,animationSpeed)
            )
            )));
        }
        else if (this==SqueezeRight){ // the squeezing is towards right
            // The mirror of SqueezeLeft: the right edge when fx is false, otherwise the left.
            // Width swings between 0.7 and 1.2.
            if (!a.fx) a.setOriginX(a.getWidth()); else a.setOriginX(0);
            float animationSpeed=16/0.9f;
            a.addAction(Actions.sequence
(
Actions.forever(Actions.sequence(
                    Actions.scaleTo(0.7f,1,animationSpeed),
                    Actions.scaleTo(1.2f,1,animationSpeed)
            )
            )));
        }
        
        
    }
}
