/*
 * Attaches libGDX scene2d action chains to image actors to play named visual effects: each enum
 * constant picks one static helper through the a() dispatcher, and the helpers can also be called
 * directly. A helper only queues actions with addAction, so the effect plays later as the actor's
 * act calls advance them. Separate addAction calls run side by side, which lets the scale, move
 * and alpha tracks overlap in time. Absolute moveTo targets read the actor's position when the
 * helper is called, so they do not follow later moves. Where a helper reads speed, speed divides
 * durations, and delay holds back the start.
 */
package ixbevik.newton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;

import ixbevik.lib.MaImage;

/**
 * Effect names accepted by a(); each constant except None maps to exactly one case of the switch
 * there.
 */
public enum NeCommonAnimations {
    /**
     * None, like a null constant, makes a() return without queuing any action.
     */
    None,
    AlphaPulse,
    AlphaPulseLight,
    AlphaPulseSingle,
    AlphaPulseSingleShort,
    AlphaPulseSingleLarge,
    Collect,
    CollectDrop,
    CollectRise,
    FastBorn,
    Breaking,
    RotateX,
    ForeverSimplePulse,
    ForeverRotatePulse,
    HalfPulse,
    ScalePulse,
    ShowUnfold,
    HideCollapse,
    FastHide,
    LargeBlinkAndHide,
    Explode,
    ExplodeLarge,
    DropHide,
    ShortShake,
    RiseShow,
    HalfExplode,
    DisableNucleus,
    EnableNucleus,
    BounceCenter,
    BounceUpDown,
    BounceUpDownForever,
    Appear,
    SimpleAppear,
    Disappear,
    SimpleDisappear;


    /**
     * Dispatches anim to its helper and passes speed and delay through only to helpers that take
     * them. Collect, CollectDrop and CollectRise resolve to the MaImage overloads because actor is
     * declared as MaImage here. ScalePulse always runs at speed 1. Speed must be nonzero in the
     * helpers that divide by it: a float division by zero gives an infinite duration, so the
     * effect would never progress.
     */
    public static void a(NeCommonAnimations anim, MaImage actor, float speed, int delay){
        // The null test is needed because a switch on a null enum throws NullPointerException.
        // Comparing to None first is harmless since == does not dereference.
        if(anim==None || anim==null) return;


        switch(anim){
            case AlphaPulse: alphapulse(actor, speed, delay); break;
            // AlphaPulseLight passes the actor's current alpha as the pulse ceiling. For example,
            // a current alpha of 0.5 pulses between 0.5 and 0.3 instead of between 1 and 0.6.
            case AlphaPulseLight: alphapulse(actor, speed, delay, actor.getColor().a); break;
            // The single and short pulses end at the alpha passed in, so passing the current alpha
            // returns the actor to where it started.
            case AlphaPulseSingle: alphapulsesingle(actor, speed, delay, actor.getColor().a); break;
            case AlphaPulseSingleShort: alphapulsesingleshort(actor, speed, delay, actor.getColor().a); break;
            case AlphaPulseSingleLarge: alphapulsesinglelarge(actor, speed, delay, actor.getColor().a); break;
            case Appear: appear(actor, speed, delay); break;
            case SimpleAppear: simpleappear(actor, speed, delay); break;
            case Disappear: disappear(actor, speed, delay); break;
            case SimpleDisappear: simpledisappear(actor, speed, delay); break;
            case Collect: collect(actor); break;
            case CollectDrop: collectdrop(actor); break;
            case CollectRise: collectrise(actor); break;
            case ShortShake: shortshake(actor, speed, delay); break;
            case FastBorn: fastborn(actor); break;
            case Breaking: breaking(actor); break;
            case RotateX: rotatex(actor); break;
            case HalfPulse: halfpulse(actor); break;
            case ScalePulse: scalepulse(actor); break;
            case ShowUnfold: showunfold(actor); break;
            case HideCollapse: hidecollapse(actor); break;
            case Explode: explode(actor); break;
            case ExplodeLarge: explodelarge(actor); break;
            case HalfExplode: halfexplode(actor); break;
            case ForeverRotatePulse: foreverrotatepulse(actor, speed, delay); break;
            case ForeverSimplePulse: foreversimplepulse(actor, speed, delay); break;
            case DropHide: drophide(actor, speed, delay); break;
            case RiseShow: riseshow(actor, speed, delay); break;
            case DisableNucleus: disablenucleus(actor, speed, delay); break;
            case EnableNucleus: enablenucleus(actor, speed, delay); break;
            case FastHide: fasthide(actor, speed, delay); break;
            case LargeBlinkAndHide: largeblinkandhide(actor, speed, delay); break;
            case BounceCenter: bouncecenter(actor, speed, delay); break;
            case BounceUpDown: bounceupdown(actor, speed, delay); break;
            case BounceUpDownForever: bounceupdownforever(actor, speed, delay);
        }

    }

    /**
     * Convenience form with speed 1 and no delay.
     */
    public static void a(NeCommonAnimations anim, MaImage actor){
        a(anim, actor, 1, 0);
    }



    /**
     * Squashes to 0.70 while dropping by 30% of its height, then springs to 1.1 with a bounceOut
     * ease while rising back, and then settles to scale 1. At speed 1 the scale track takes 5 + 15
     * + 5 = 25 and the move track takes 5 + 15 = 20. The delay argument is not read.
     */
    public static void bounceupdown(Actor actor, float speed, int delay){
        float bigmod = 1.1f;
        float smallmod = 0.70f;
        float step = 5/speed;
        ScaleToAction smaller = Actions.scaleTo(smallmod, smallmod, step);
        ScaleToAction bigger = Actions.scaleTo(bigmod, bigmod, 15/speed, Interpolation.bounceOut);
        ScaleToAction normal = Actions.scaleTo(1, 1, step);
        actor.addAction(Actions.sequence(smaller, bigger, normal));
        // Targets are absolute. Up returns to the position the actor had when this method ran, not
        // to wherever it is when the move starts.
        MoveToAction down = Actions.moveTo(actor.getX(), actor.getY()-actor.getHeight()*0.3f, step);
        MoveToAction up = Actions.moveTo(actor.getX(), actor.getY(), 15/speed);
        actor.addAction(Actions.sequence(down, up));

    }
    /**
     * Repeats bounceupdown endlessly. After each cycle there is a fixed pause of 20 that speed
     * does not scale. The scale loop lasts 25/speed + 20 and the move loop lasts 20/speed + 20, so
     * at speed 1 the two tracks drift apart by 5 per cycle.
     */
    public static void bounceupdownforever(Actor actor, float speed, int delay){
        float bigmod = 1.1f;
        float smallmod = 0.70f;
        float step = 5/speed;
        ScaleToAction smaller = Actions.scaleTo(smallmod, smallmod, step);
        ScaleToAction bigger = Actions.scaleTo(bigmod, bigmod, 15/speed, Interpolation.bounceOut);
        ScaleToAction normal = Actions.scaleTo(1, 1, step);
        actor.addAction(Actions.forever(Actions.sequence(smaller, bigger, normal, Actions.delay(20))));

        // Each pass of the loop moves to the same absolute coordinates captured here.
        MoveToAction down = Actions.moveTo(actor.getX(), actor.getY()-actor.getHeight()*0.3f, step);
        MoveToAction up = Actions.moveTo(actor.getX(), actor.getY(), 15/speed);
        actor.addAction(Actions.forever(Actions.sequence(down, up, Actions.delay(20))));
    }

    /**
     * The scale half of bounceupdown without the vertical move.
     */
    public static void bouncecenter(Actor actor, float speed, int delay){
        float bigmod = 1.1f;
        float smallmod = 0.70f;
        float step = 5/speed;
        ScaleToAction smaller = Actions.scaleTo(smallmod, smallmod, step);
        ScaleToAction bigger = Actions.scaleTo(bigmod, bigmod, 15/speed, Interpolation.bounceOut);
        ScaleToAction normal = Actions.scaleTo(1, 1, step);
        actor.addAction(Actions.sequence(smaller, bigger, normal));

    }

    /**
     * Hops up 5 and back twice, 40 in total, while scaling 1.4, 1.0, 1.7, 1.0 over 35. The origin
     * is not set here, so scaling pivots on whatever origin the actor already has. The actor stays
     * on stage and opaque afterwards.
     */
    public static void halfexplode(Actor actor){
        // Only down is initialised to null; both variables are assigned before use on the next
        // lines.
        MoveToAction up, down = null;
        up = Actions.moveTo(actor.getX(), actor.getY()+5, 10);
        down = Actions.moveTo(actor.getX(), actor.getY(), 10);
        actor.addAction(Actions.sequence(up, down,
                Actions.moveTo(actor.getX(), actor.getY()+5, 10),
                Actions.moveTo(actor.getX(), actor.getY(), 10)));

        actor.addAction(Actions.sequence(
                Actions.scaleTo(1.4f, 1.4f, 10),
                Actions.scaleTo(1.0f, 1.0f, 5),
                Actions.scaleTo(1.7f, 1.7f, 10),
                Actions.scaleTo(1.0f, 1.0f, 10)
        ));
    }

    /**
     * Plays the halfexplode motion and, in parallel, a third track that first runs
     * NeActions.removeBody(). It then holds alpha at 1 for 10 + 5 and fades to 0 over 20, so the
     * fade ends at 35, together with the scale track. The actor is made invisible but is not
     * removed from the stage.
     */
    public static void explode(Actor actor){
        MoveToAction up, down = null;
        up = Actions.moveTo(actor.getX(), actor.getY()+5, 10);
        down = Actions.moveTo(actor.getX(), actor.getY(), 10);
        actor.addAction(Actions.sequence(up, down,
                Actions.moveTo(actor.getX(), actor.getY()+5, 10),
                Actions.moveTo(actor.getX(), actor.getY(), 10)));

        actor.addAction(Actions.sequence(
                Actions.scaleTo(1.4f, 1.4f, 10),
                Actions.scaleTo(1.0f, 1.0f, 5),
                Actions.scaleTo(1.7f, 1.7f, 10),
                Actions.scaleTo(1.0f, 1.0f, 10)
        ));
        // removeBody comes first in the sequence, so it runs on the first act, before any visible
        // change.
        actor.addAction(Actions.sequence(
                NeActions.removeBody(),
                Actions.alpha(1, 10),
                Actions.alpha(1, 5),
                Actions.alpha(0, 20)
        ));
    }

    /**
     * Same tracks as explode, with scale peaks raised by one whole unit (2.4, 2.0, 2.7, 2.0). The
     * actor therefore ends at twice its size, not at 1.
     */
    public static void explodelarge(Actor actor){
        // Centring the origin makes the scale grow around the middle instead of around the current
        // origin.
        actor.setOriginX(actor.getWidth()/2);
        actor.setOriginY(actor.getHeight()/2);
        MoveToAction up, down = null;
        up = Actions.moveTo(actor.getX(), actor.getY()+5, 10);
        down = Actions.moveTo(actor.getX(), actor.getY(), 10);
        actor.addAction(Actions.sequence(up, down,
                Actions.moveTo(actor.getX(), actor.getY()+5, 10),
                Actions.moveTo(actor.getX(), actor.getY(), 10)));

        actor.addAction(Actions.sequence(
                Actions.scaleTo(2.4f, 2.4f, 10),
                Actions.scaleTo(2.0f, 2.0f, 5),
                Actions.scaleTo(2.7f, 2.7f, 10),
                Actions.scaleTo(2.0f, 2.0f, 10)
        ));
        actor.addAction(Actions.sequence(
                NeActions.removeBody(),
                Actions.alpha(1, 10),
                Actions.alpha(1, 5),
                Actions.alpha(0, 20)
        ));
    }


    /**
     * Defaults to speed 1 and no delay.
     */
    public static void appear(Actor actor){
        appear(actor, 1, 0);
    }

    /**
     * After delay, bounces the scale 1.4, 1.0, 1.7, 1.0 over 35 while fading alpha to 1 over 15.
     * Speed is not read, so durations are fixed.
     */
    public static void appear(Actor actor, float speed, int delay){
        actor.addAction(Actions.sequence(Actions.delay(delay),
                Actions.scaleTo(1.4f, 1.4f, 10),
                Actions.scaleTo(1.0f, 1.0f, 5),
                Actions.scaleTo(1.7f, 1.7f, 10),
                Actions.scaleTo(1.0f, 1.0f, 10)
        ));
        actor.addAction(Actions.sequence(Actions.delay(delay),
                Actions.alpha(1, 15)));
    }

    /**
     * Full-strength pulse between alpha 1 and 0.6.
     */
    public static void alphapulse(Actor actor, float speed, int delay){
        alphapulse(actor, speed, delay, 1);
    }

    /**
     * Loops forever: wait delay, fade to alpha, fade to 0.6 × alpha, each step lasting 32/speed.
     * Because the delay sits inside the loop, it is repeated on every cycle. At speed 2 with delay
     * 0, one cycle lasts 32.
     */
    public static void alphapulse(Actor actor, float speed, int delay, float alpha){
        actor.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.delay(delay),
                                Actions.alpha(1 * alpha, 32/speed),
                                Actions.alpha(0.6f * alpha, 32/speed)
                        )))
        );
    }

    /**
     * Dims to 0.2 × alpha, waits delay, holds at 0.2 × alpha for one more step (a fade to the same
     * value), flickers to 0.6, 0.2 and 0.6, then returns to alpha. That is six steps of 32/speed
     * each plus delay. At speed 1 with delay 0 the effect lasts 192.
     */
    public static void alphapulsesingle(Actor actor, float speed, int delay, float alpha){
        actor.addAction(Actions.sequence(
                Actions.alpha(0.2f*alpha, 32/speed),
                Actions.delay(delay),
                Actions.alpha(0.2f*alpha, 32/speed),
                Actions.alpha(0.6f*alpha, 32/speed),
                Actions.alpha(0.2f*alpha, 32/speed),
                Actions.alpha(0.6f*alpha, 32/speed),
                Actions.alpha(1.0f*alpha, 32/speed)

        ));
    }

    /**
     * Dims to 0.2 × alpha, then brightens through 0.4 to the full alpha, in three steps of
     * 16/speed. The delay argument is not read.
     */
    public static void alphapulsesingleshort(Actor actor, float speed, int delay, float alpha){
        actor.addAction(Actions.sequence(
                Actions.alpha(0.2f*alpha, 16/speed),
                Actions.alpha(0.4f*alpha, 16/speed),
                Actions.alpha(1.0f*alpha, 16/speed)

        ));
    }
    /**
     * Uses Actions.color, so RGB changes as well as alpha. It tints toward black at 0.2 and 0.4 of
     * alpha, then ends fully white at alpha. Any earlier tint is therefore replaced by white.
     */
    public static void alphapulsesinglelarge(Actor actor, float speed, int delay, float alpha){
        actor.addAction(Actions.sequence(
                Actions.color(new Color(0,0,0,0.2f*alpha), 16/speed),
                Actions.color(new Color(0,0,0,0.4f*alpha), 16/speed),
                Actions.color(new Color(1,1,1,1.0f*alpha), 16/speed)

        ));
    }

    /**
     * Defaults to speed 1 and no delay.
     */
    public static void disappear(Actor actor){
        disappear(actor, 1, 0);
    }

    /**
     * Mirror of appear. After delay it bounces the scale 1.7, 1.0, 1.4, 1.0 over 35 while fading
     * to alpha 0 over 20. The actor remains on stage.
     */
    public static void disappear(Actor actor, float speed, int delay){
        actor.addAction(Actions.sequence(Actions.delay(delay),
                Actions.scaleTo(1.7f, 1.7f, 10),
                Actions.scaleTo(1.0f, 1.0f, 5),
                Actions.scaleTo(1.4f, 1.4f, 10),
                Actions.scaleTo(1.0f, 1.0f, 10)
        ));
        actor.addAction(Actions.sequence(Actions.delay(delay),
                Actions.alpha(0, 20)));
    }

    /**
     * Delegates to appear rather than to simpleappear, so this form uses the 1.4/1.7 scale peaks.
     */
    public static void simpleappear(Actor actor){
        appear(actor, 1, 0);
    }

    /**
     * Gentler appear: both scale peaks are 1.3. Speed is not read.
     */
    public static void simpleappear(Actor actor, float speed, int delay){
        actor.addAction(Actions.sequence(Actions.delay(delay),
                Actions.scaleTo(1.3f, 1.3f, 10),
                Actions.scaleTo(1.0f, 1.0f, 5),
                Actions.scaleTo(1.3f, 1.3f, 10),
                Actions.scaleTo(1.0f, 1.0f, 10)
        ));
        actor.addAction(Actions.sequence(Actions.delay(delay),
                Actions.alpha(1, 15)));
    }

    /**
     * Delegates to disappear rather than to simpledisappear.
     */
    public static void simpledisappear(Actor actor){
        disappear(actor, 1, 0);
    }

    /**
     * Gentler disappear with both scale peaks at 1.3, then a fade to 0 over 20. Speed is not read.
     */
    public static void simpledisappear(Actor actor, float speed, int delay){
        actor.addAction(Actions.sequence(Actions.delay(delay),
                Actions.scaleTo(1.3f, 1.3f, 10),
                Actions.scaleTo(1.0f, 1.0f, 5),
                Actions.scaleTo(1.3f, 1.3f, 10),
                Actions.scaleTo(1.0f, 1.0f, 10)
        ));
        actor.addAction(Actions.sequence(Actions.delay(delay),
                Actions.alpha(0, 20)));
    }

    /**
     * Grows the actor to 2.5 over 15, shrinks it to 0 over 30, and fades it over 45 before
     * removing it. The scale and fade tracks both end at 45. The nucleus body is removed on the
     * first act. A coin's rotator gets the same scale and fade and is removed with it. This
     * overload is not reached from a(), which always passes a MaImage.
     */
    public static void collect(NeActor actor){
        actor.addAction(Actions.sequence(
                Actions.scaleTo(2.5f, 2.5f, 15),
                Actions.scaleTo(0.0f, 0.0f, 30)));
        actor.addAction(Actions.sequence(
                NeActions.removeBody(actor.nucleus),
                Actions.alpha(0.0f, 45),
                Actions.removeActor()));
        if(actor instanceof NeCoin){
            NeCoin t = (NeCoin) actor;
            t.rotator.addAction(Actions.sequence(
                    Actions.scaleTo(2.5f, 2.5f, 15),
                    Actions.scaleTo(0.0f, 0.0f, 30)));
            t.rotator.addAction(Actions.sequence(
                    Actions.alpha(0.0f, 45),
                    Actions.removeActor()));

        }
    }

    /**
     * Same scale and fade-then-remove as the NeActor overload. The body removal is queued as a
     * separate action only when the actor is an NeActor. A coin's rotator is removed at once
     * instead of animating.
     */
    public static void collect(MaImage actor){
        actor.addAction(Actions.sequence(
                Actions.scaleTo(2.5f, 2.5f, 15),
                Actions.scaleTo(0.0f, 0.0f, 30)));
        actor.addAction(Actions.sequence(
                        Actions.alpha(0.0f, 45),
                        Actions.removeActor()));
        if(actor instanceof NeActor) {
            actor.addAction(NeActions.removeBody(((NeActor)actor).nucleus));

            if(actor instanceof NeCoin){
                NeCoin t = (NeCoin) actor;
                // remove() detaches the rotator immediately, before any of the queued actions run.
                t.rotator.remove();
            }
        }
    }

    /**
     * Scales to 1.5 and then to 0 over 45 in total. It rises one height over 10, then falls ten
     * heights over 100. The alpha track holds at 1 for 15, fades over 25, and removes the actor at
     * 40.
     */
    public static void collectdrop(MaImage actor){
        actor.addAction(Actions.sequence(
                Actions.scaleTo(1.5f, 1.5f, 15),
                Actions.scaleTo(0.0f, 0.0f, 30)));
        actor.addAction(Actions.sequence(
                Actions.moveBy(0, 1 * actor.getHeight(), 10),
                Actions.moveBy(0, -10 * actor.getHeight(), 100)
        ));

        actor.addAction(Actions.sequence(
                Actions.alpha(1, 15),
                Actions.alpha(0.0f, 25),
                Actions.removeActor()));
        if(actor instanceof NeActor) {
            // Queued as its own action, so the body is dropped on the next act, while the visual
            // tracks keep running.
            actor.addAction(NeActions.removeBody(((NeActor)actor).nucleus));

            if(actor instanceof NeCoin){
                NeCoin t = (NeCoin) actor;
                t.rotator.remove();
            }
        }
    }

    /**
     * Like collectdrop but with only the one-height rise over 10. The fade-and-remove takes 15 +
     * 25 = 40.
     */
    public static void collectrise(MaImage actor){
        actor.addAction(Actions.sequence(
                Actions.scaleTo(1.5f, 1.5f, 15),
                Actions.scaleTo(0.0f, 0.0f, 30)));
        actor.addAction(Actions.sequence(
                Actions.moveBy(0, 1 * actor.getHeight(), 10)
        ));

        actor.addAction(Actions.sequence(
                Actions.alpha(1, 15),
                Actions.alpha(0.0f, 25),
                Actions.removeActor()));
        if(actor instanceof NeActor) {
            actor.addAction(NeActions.removeBody(((NeActor)actor).nucleus));

            if(actor instanceof NeCoin){
                NeCoin t = (NeCoin) actor;
                t.rotator.remove();
            }
        }
    }

    /**
     * Dips 10 below the captured position and returns, 15 each way. In parallel it rotates +5 over
     * 25 and then −10 over 45, so the actor ends turned 5 degrees the other way. Neither speed nor
     * delay is read.
     */
    public static void shortshake(MaImage actor, float speed, float delay){
        MoveToAction up, down;
        up = Actions.moveTo(actor.getX(), actor.getY() - 10, 15);
        down = Actions.moveTo(actor.getX(), actor.getY(), 15);
        actor.addAction(Actions.sequence(
                up, down
        ));
        actor.addAction(Actions.sequence(
                Actions.rotateBy(5, 25),
                Actions.rotateBy(-10, 45)));
    }

    /**
     * Shrinks to half size, jitters by four moves that cancel out: (−10,−10) + (10,10) + (−10,10)
     * + (10,−10) = (0,0). It then grows back to 1. The whole scale track lasts 50, while alpha
     * snaps to 0 and fades in over 35.
     */
    public static void fastborn(MaImage actor){
        actor.addAction(Actions.sequence(
                Actions.scaleTo(0.5f, 0.5f, 15),
                Actions.moveBy(-10, -10, 5),
                Actions.moveBy(10, 10, 5),
                Actions.moveBy(-10, 10, 5),
                Actions.moveBy(10, -10, 5),
                Actions.scaleTo(1.0f, 1.0f, 15)
        ));
        actor.addAction(Actions.sequence(
                Actions.alpha(0,1),
                Actions.alpha(1.0f, 35)));
        // Advancing the actions by 1 right away completes the one-unit alpha(0) step, so the actor
        // is already transparent before it is first drawn. It also moves the first scale step 1/15
        // of the way toward 0.5.
        actor.act(1);
    }

    /**
     * Centres the origin, jitters with moves that sum to zero (20 in total), then balloons to 4.5
     * and collapses to 0 over 55. Alpha rises to 1 over 10, fades over 55, and the actor is
     * removed at 65.
     */
    public static void breaking(MaImage actor){
        actor.setOriginCenter();
        actor.addAction(Actions.sequence(
                Actions.moveBy(-10, -10, 5),
                Actions.moveBy(10, 10, 5),
                Actions.moveBy(-10, 10, 5),
                Actions.moveBy(10, -10, 5),
                Actions.scaleTo(4.5f, 4.5f, 25),
                Actions.scaleTo(0.0f, 0.0f, 30)
        ));
        actor.addAction(Actions.sequence(
                Actions.alpha(1.0f, 10),
                Actions.alpha(0, 55),
                Actions.removeActor()));
    }

    /**
     * Endless wobble made of three identical blocks, followed by a vertical flatten to height 0
     * and back. Each block squashes and stretches over 30, then rocks by +20, −40, +20 twice, with
     * a net rotation of 0. One block lasts 30 + 48 = 78, so a full cycle lasts 3 × 78 + 30 = 264.
     */
    public static void rotatex(MaImage actor){
        actor.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.scaleTo(1.1f,0.8f, 10),
                                Actions.scaleTo(0.8f,1.1f, 10),
                                Actions.scaleTo(1.1f,1.1f, 10),
                                Actions.rotateBy(20, 8),
                                Actions.rotateBy(-40, 8),
                                Actions.rotateBy(20, 8),
                                Actions.rotateBy(20, 8),
                                Actions.rotateBy(-40, 8),
                                Actions.rotateBy(20, 8),

                                Actions.scaleTo(1.1f,0.8f, 10),
                                Actions.scaleTo(0.8f,1.1f, 10),
                                Actions.scaleTo(1.1f,1.1f, 10),
                                Actions.rotateBy(20, 8),
                                Actions.rotateBy(-40, 8),
                                Actions.rotateBy(20, 8),
                                Actions.rotateBy(20, 8),
                                Actions.rotateBy(-40, 8),
                                Actions.rotateBy(20, 8),



                                Actions.scaleTo(1.1f,0.8f, 10),
                                Actions.scaleTo(0.8f,1.1f, 10),
                                Actions.scaleTo(1.1f,1.1f, 10),
                                Actions.rotateBy(20, 8),
                                Actions.rotateBy(-40, 8),
                                Actions.rotateBy(20, 8),
                                Actions.rotateBy(20, 8),
                                Actions.rotateBy(-40, 8),
                                Actions.rotateBy(20, 8),

                                Actions.scaleTo(1,0, 15),
                                Actions.scaleTo(1,1, 15)
                        ))
        ));
    }

    /**
     * Three endless parallel loops with fixed durations. Alpha swings between 0.5 and 0.3, scale
     * swings between 1.2 and 1.5, and the actor spins a full turn clockwise every 60. The actor
     * never returns to scale 1 or full alpha.
     */
    public static void halfpulse(MaImage actor){
        actor.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.alpha(0.5f, 16),
                                Actions.alpha(0.3f, 16)
                        ))));
        actor.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.scaleTo(1.2f, 1.2f, 16),
                                Actions.scaleTo(1.5f, 1.5f, 16)
                        ))));

        actor.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.rotateBy(-360, 4*15)
                        ))));

    }

    /**
     * Endless faint breathing. Alpha moves between 0.3 and 0.4 every 16/speed, and scale moves by
     * ±2% around 1 in a four-step loop lasting 64/speed. The delay argument is not read.
     */
    public static void foreversimplepulse(MaImage actor, float speed, float delay){
        actor.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.alpha(0.3f, 16/speed),
                                Actions.alpha(0.4f, 16/speed)
                        ))));
        actor.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.scaleTo(1.02f, 1.02f, 16/speed),
                                Actions.scaleTo(0.98f, 0.98f, 16/speed),
                                Actions.scaleTo(1.02f, 1.02f, 16/speed),
                                Actions.scaleTo(0.98f, 0.98f, 16/speed)
                        ))));
    }

    /**
     * Endless alpha swing between 0.5 and 0.8. The scale loop's last step shrinks to 0.5, so every
     * cycle regrows from half size to 1.05. Rotation swings to absolute angles +20 and −20, so any
     * starting rotation is overwritten on the first step.
     */
    public static void foreverrotatepulse(MaImage actor, float speed, float delay){
        actor.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.alpha(0.5f, 16/speed),
                                Actions.alpha(0.8f, 16/speed)
                        ))));
        actor.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.scaleTo(1.05f, 1.05f, 16/speed),
                                Actions.scaleTo(0.95f, 0.95f, 16/speed),
                                Actions.scaleTo(1.05f, 1.05f, 16/speed),
                                Actions.scaleTo(0.5f, 0.5f, 16/speed)
                        ))));

        actor.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.rotateTo(20, 16/speed),
                                Actions.rotateTo(-20, 16/speed)
                        ))));

    }

    /**
     * Endless mild pulse. Alpha moves between 0.9 and 1, and scale moves between 1.05 and 0.95,
     * both with steps of 16/speed.
     */
    public static void scalepulse(MaImage actor, float speed){
        actor.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.alpha(0.9f, 16/speed),
                                Actions.alpha(1.0f, 16/speed)
                        ))));
        actor.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.scaleTo(1.05f, 1.05f, 16/speed),
                                Actions.scaleTo(0.95f, 0.95f, 16/speed)
                        ))));
    }

    /**
     * Speed 1; this is the form that a() uses for ScalePulse.
     */
    public static void scalepulse(MaImage actor){
        scalepulse(actor, 1);
    }

    /**
     * Endless wobble that changes width and height out of phase, stepping 16/speed each. It is not
     * reachable from a().
     */
    public static void simplepulse(MaImage actor, float speed){
        actor.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.scaleTo(1.1f, 1.0f, 16/speed),
                                Actions.scaleTo(1.0f, 0.9f, 16/speed),
                                Actions.scaleTo(0.9f, 0.9f, 16/speed),
                                Actions.scaleTo(1.0f, 1.1f, 16/speed)
                        ))));
    }

    public static void simplepulselr(MaImage actor){
        simplepulselr(actor, 1);
    }

    /**
     * Stretches only horizontally to 1.1 and then to 0.9, resting at 1 for twice as long after
     * each stretch: a 96/speed loop at speed 1. Alpha pulses between 0.9 and 1 alongside it.
     */
    public static void simplepulselr(MaImage actor, float speed){
        actor.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.scaleTo(1.1f, 1.0f, 16/speed),
                                Actions.scaleTo(1.0f, 1.0f, 32/speed),
                                Actions.scaleTo(0.9f, 1.0f, 16/speed),
                                Actions.scaleTo(1.0f, 1.0f, 32/speed)
                        ))));
        actor.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.alpha(0.9f, 16/speed),
                                Actions.alpha(1.0f, 16/speed)
                        ))));
    }

    /**
     * Uniform endless pulse between 1.1 and 0.9, each step lasting 32/speed.
     */
    public static void aspectpulse(MaImage actor, float speed){
        actor.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.scaleTo(1.1f, 1.1f, 32/speed),
                                Actions.scaleTo(0.9f, 0.9f, 32/speed)
                        ))));

    }

    public static void simplepulse(MaImage actor){
        simplepulse(actor, 1);
    }

    public static void aspectpulse(MaImage actor){
        aspectpulse(actor, 1);
    }

    /**
     * Fades to 0 and shrinks to 0 together over 16. The nested single-element sequences behave the
     * same as the bare actions. The actor is not removed.
     */
    public static void hidecollapse(MaImage actor){
        actor.addAction(Actions.sequence(Actions.sequence(Actions.sequence(Actions.alpha(0.0f, 16)))));
        actor.addAction(Actions.sequence(Actions.sequence(Actions.sequence(Actions.scaleTo(0.0f,0.0f,16)))));
    }

    /**
     * Reverse of hidecollapse: fades and grows back to 1 over 16.
     */
    public static void showunfold(MaImage actor){
        actor.addAction(Actions.sequence(Actions.sequence(Actions.sequence(Actions.alpha(1.0f, 16)))));
        actor.addAction(Actions.sequence(Actions.sequence(Actions.sequence(Actions.scaleTo(1.0f,1.0f,16)))));
    }

    public static void drophide(MaImage actor, float speed, int delay){
        // After delay, fades out over 16/speed while sliding down half a height. It then snaps
        // back with a zero-length moveTo, so the hidden actor sits at its original place.
        actor.addAction(Actions.sequence(Actions.delay(delay), Actions.sequence(Actions.sequence(Actions.alpha(0.0f, 16/speed)))));
        actor.addAction(Actions.sequence(Actions.delay(delay), Actions.sequence(Actions.sequence(Actions.moveTo(actor.getX(),actor.getY()-actor.getHeight()/2,16/speed),Actions.moveTo(actor.getX(),actor.getY(),0)))));
    }

    public static void riseshow(MaImage actor, float speed, int delay){
        actor.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(1.0f, 16/speed)));
        // Snaps down half a height, then rises to the position captured at call time while fading
        // in, both over 16/speed after delay. This pairs with drophide.
        actor.addAction(Actions.sequence(Actions.delay(delay), Actions.sequence(Actions.moveTo(actor.getX(),actor.getY()-actor.getHeight()/2,0),Actions.moveTo(actor.getX(),actor.getY(),16/speed))));
    }

    public static void enablenucleus(MaImage actor, float speed, int delay){
        // Precondition: the actor must be an NeActor, or the cast throws ClassCastException when
        // this method runs, not when the action fires. The nucleus is enabled once delay has
        // passed.
        actor.addAction(Actions.sequence(Actions.delay(delay), NeActions.enableNucleus(((NeActor) actor).nucleus)));
    }

    public static void disablenucleus(MaImage actor, float speed, int delay){
        // Same cast precondition as enablenucleus; the nucleus is disabled after delay.
        actor.addAction(Actions.sequence(Actions.delay(delay), NeActions.disableNucleus(((NeActor) actor).nucleus)));
    }

    /**
     * Hides the actor after delay without any fade. Speed is not read.
     */
    public static void fasthide(MaImage actor, float speed, int delay){
        actor.addAction(Actions.sequence(Actions.delay(delay), Actions.visible(false)));
    }

    public static void largeblinkandhide(MaImage actor, float speed, int delay){
        // Added first, so in the act where the delay ends, it resets visibility, alpha and scale
        // before the other two tracks take their first step.
        actor.addAction(Actions.sequence(Actions.delay(delay), Actions.visible(true),Actions.alpha(0.0f),Actions.scaleTo(1.0f, 1.0f, 0.0f)));
        // Flashes alpha up to 1 over 16/speed, back to 0 over 8/speed, then hides the actor.
        actor.addAction(Actions.sequence(Actions.delay(delay),Actions.sequence(Actions.sequence(Actions.alpha(1.0f, 16/speed),Actions.alpha(0.0f, 8/speed), Actions.visible(false)))));
        // Grows to 3 while flashing in, then shrinks to 0.5 over the fade-out. The two tracks have
        // equal durations, so they end together.
        actor.addAction(Actions.sequence(Actions.delay(delay),Actions.sequence(Actions.sequence(Actions.scaleTo(3f,3f,16/speed), Actions.scaleTo(0.5f,0.5f, 8/speed)))));
    }

}
