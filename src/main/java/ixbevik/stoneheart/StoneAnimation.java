/*
 * Queues stone animations: each constant names an effect, and animate switches on the constant to
 * add timed actions to the stone's stone image, shadow and mask. The one-stone animate covers
 * removal, hiding, dancing, dropping, shining and moving to a cell. The two-stone animate covers
 * showing, popping up, finishing and swapping, and hands SimpleRemove and Drop to the one-stone
 * form. Targets come from Stone.getStoneX/Y and getShadowX/Y applied to posx and posy, so those
 * must already name the destination cell. Constants a switch does not list do nothing in that
 * form.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.simple.MaAnims;
import ixbevik.libese.Logg;

public enum StoneAnimation{

    PopUp,
    FadeIn,
    SwapTry,
    SwapReal,
    SwapRealFinish,
    FinishAll,
    SimpleRemove,
    Drop,
    Dancing,
    DancingSquish,
    Shine,
    SlowShine,
    RepeatedShine,
    MoveToPositionSimple,
    MoveToPositionTransportHorizontal,
    MoveToPositionTransportVertical,
    MoveToPosition,
    SimpleHide,
    JustShow;
    /**
     * Returns at once on a null stone; most steps are chained after Actions.delay(delay).
     */
    public void animate(Stone stone,int delay){
        if(stone==null)return;
        switch(this){
            case SimpleRemove:
                // The mask's act(1000) runs before the null checks, so the mask is stepped even
                // when stone or shadow is missing; shadow and stone then get the same delayed
                // fade-out.
                if(stone.mask!=null)stone.mask.act(1000);
                if(stone.shadow==null)return;
                if(stone.stone==null)return;
                MaAnims.FadeOut.once(stone.shadow,delay);
                MaAnims.FadeOut.once(stone.stone,delay);
                break;

            // Same steps as SimpleRemove, but the two-stone animate does not forward this
            // constant.
            case SimpleHide:
                if(stone.mask!=null)stone.mask.act(1000);
                if(stone.shadow==null)return;
                if(stone.stone==null)return;
                MaAnims.FadeOut.once(stone.shadow,delay);
                MaAnims.FadeOut.once(stone.stone,delay);
                break;

            case Dancing:
                // Swings between +10 and -10 degrees, 100 per half swing, repeating forever after
                // the delay.
                stone.stone.addAction(Actions.sequence(
                        Actions.delay(delay),
                        Actions.forever(
                                Actions.sequence(
                                        Actions.rotateTo(+10,100),
                                        Actions.rotateTo(-10,100)
                                )
                        )
                ));
                // A second forever action runs alongside the rotation, pulsing scale between 1 and
                // 0.95 at the same 100 step.
                stone.stone.addAction(Actions.sequence(Actions.delay(delay),Actions.forever(Actions.sequence(Actions.scaleTo(1f,1f,100),Actions.scaleTo(0.95f,0.95f,100)))));

                break;

            case DancingSquish:
                stone.stone.addAction(Actions.sequence(
                        Actions.delay(delay),
                        Actions.forever(
                                Actions.sequence(
                                        Actions.rotateTo(+10,100),
                                        Actions.rotateTo(-10,100)
                                )
                        )
                ));
                // Unlike Dancing, the squish shrinks height more than width: 0.95 wide by 0.85
                // high, then back to 1.
                stone.stone.addAction(Actions.sequence(Actions.delay(delay),Actions.forever(Actions.sequence(Actions.scaleTo(1f,1f,100),Actions.scaleTo(0.95f,0.85f,100)))));
                break;

            case Drop:
                // Slides stone and shadow from where they stand to the cell at posx, posy over 20;
                // the Vector2 only holds the stone's target.
                Vector2 stonepos = new Vector2(Stone.getStoneX(stone.posx),Stone.getStoneY(stone.posy));
                stone.stone.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(stonepos.x,stonepos.y,20)));
                stone.shadow.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(Stone.getShadowX(stone.posx),Stone.getShadowY(stone.posy),20)));
                break;

            case Shine:
                // speed(2.0f) and restore() enclose the one Blink call, so it is the only call
                // made while the speed is changed.
                MaAnims.speed(2.0f);
                MaAnims.Blink.once(stone.mask,delay);
                MaAnims.restore();
                break;
            // RepeatedShine and SlowShine blink 5 and 3 times at speeds 0.8 and 0.3; neither
            // passes the delay, so both start at once.
            case  RepeatedShine:
                MaAnims.speed(0.8f);
                MaAnims.Blink.repeat(stone.mask,5);
                MaAnims.restore();
                break;
            case SlowShine:
                MaAnims.speed(0.3f);
                MaAnims.Blink.repeat(stone.mask,3);
                MaAnims.restore();
                break;

            case MoveToPosition:
                // A missing stone image logs "wrong" and returns before anything is queued.
                if(stone.stone==null){Logg.list("wrong");return;}
                // Pulses scale and blinks the mask at double speed, then moves stone and shadow
                // onto their cell over 10; MoveToPositionSimple is the same without the blink.
                MaAnims.ScalePulse.once(stone.stone, delay);
                MaAnims.speed(2.0f);
                MaAnims.Blink.once(stone.mask,delay);
                MaAnims.restore();
                stone.stone.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(Stone.getStoneX(stone.posx),Stone.getStoneY(stone.posy),10)));
                stone.shadow.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(Stone.getShadowX(stone.posx),Stone.getShadowY(stone.posy),10)));
                break;

            case MoveToPositionSimple:
                if(stone.stone==null){Logg.list("wrong");return;}
                MaAnims.ScalePulse.once(stone.stone, delay);
                stone.stone.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(Stone.getStoneX(stone.posx),Stone.getStoneY(stone.posy),10)));
                stone.shadow.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(Stone.getShadowX(stone.posx),Stone.getShadowY(stone.posy),10)));
                break;

            // Transport leaves on one side and re-enters from the other: slide 83 away from the
            // target, jump with duration 0 to 83 beyond it, slide 83 onto it.
            case MoveToPositionTransportHorizontal:
                if(stone.stone==null){Logg.list("wrong");return;}
                MaAnims.ScalePulse.once(stone.stone, delay);
                // With the stone at X 100 and target X 400, it slides to 17, jumps to 483, then
                // slides to 400, so both visible moves go left; Y is the target row throughout.
                if(Stone.getStoneX(stone.posx)>stone.stone.getX()){
                    Logg.list("left");
                    stone.stone.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.moveTo(stone.stone.getX()-83,Stone.getStoneY(stone.posy),10),
                            Actions.moveTo(Stone.getStoneX(stone.posx)+83,Stone.getStoneY(stone.posy),0),
                            Actions.moveTo(Stone.getStoneX(stone.posx),Stone.getStoneY(stone.posy),10)));
                    // The alpha dip to 0.5 and back runs in parallel with the move, 10 plus 10
                    // matching its two timed steps; the shadow repeats the path from its own X.
                    stone.stone.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.alpha(0.5f,10),
                            Actions.alpha(1f,10)));
                    stone.shadow.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.moveTo(stone.shadow.getX()-83,Stone.getShadowY(stone.posy),10),
                            Actions.moveTo(Stone.getShadowX(stone.posx)+83,Stone.getShadowY(stone.posy),0),
                            Actions.moveTo(Stone.getShadowX(stone.posx),Stone.getShadowY(stone.posy),10)));
                }else{
                    // Target at or left of the current X, equal included: the mirror path, sliding
                    // right 83, jumping to 83 left of the target, sliding right onto it.
                    stone.stone.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.moveTo(stone.stone.getX()+83,Stone.getStoneY(stone.posy),10),
                            Actions.moveTo(Stone.getStoneX(stone.posx)-83,Stone.getStoneY(stone.posy),0),
                            Actions.moveTo(Stone.getStoneX(stone.posx),Stone.getStoneY(stone.posy),10)));
                    stone.stone.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.alpha(0.5f,10),
                            Actions.alpha(1f,10)));
                    stone.shadow.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.moveTo(stone.shadow.getX()+83,Stone.getShadowY(stone.posy),10),
                            Actions.moveTo(Stone.getShadowX(stone.posx)-83,Stone.getShadowY(stone.posy),0),
                            Actions.moveTo(Stone.getShadowX(stone.posx),Stone.getShadowY(stone.posy),10)));
                }
                break;

            case MoveToPositionTransportVertical:
                if(stone.stone==null){Logg.list("wrong");return;}
                MaAnims.ScalePulse.once(stone.stone, delay);
                // Same path on Y: a larger target Y makes the stone slide down 83, jump to 83
                // above the target and slide down onto it; otherwise it moves up. X is the target
                // column on every step.
                if(Stone.getStoneY(stone.posy)>stone.stone.getY()){
                    stone.stone.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.moveTo(Stone.getStoneX(stone.posx),stone.stone.getY()-83,10),
                            Actions.moveTo(Stone.getStoneX(stone.posx),Stone.getStoneY(stone.posy)+83,0),
                            Actions.moveTo(Stone.getStoneX(stone.posx),Stone.getStoneY(stone.posy),10)));
                    stone.stone.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.alpha(0.5f,10),
                            Actions.alpha(1f,10)));
                    stone.shadow.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.moveTo(Stone.getShadowX(stone.posx),stone.shadow.getY()-83,10),
                            Actions.moveTo(Stone.getShadowX(stone.posx),Stone.getShadowY(stone.posy)+83,0),
                            Actions.moveTo(Stone.getShadowX(stone.posx),Stone.getShadowY(stone.posy),10)));
                }else{
                    stone.stone.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.moveTo(Stone.getStoneX(stone.posx),stone.stone.getY()+83,10),
                            Actions.moveTo(Stone.getStoneX(stone.posx),Stone.getStoneY(stone.posy)-83,0),
                            Actions.moveTo(Stone.getStoneX(stone.posx),Stone.getStoneY(stone.posy),10)));
                    stone.stone.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.alpha(0.5f,10),
                            Actions.alpha(1f,10)));
                    stone.shadow.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.moveTo(Stone.getShadowX(stone.posx),stone.shadow.getY()+83,10),
                            Actions.moveTo(Stone.getShadowX(stone.posx),Stone.getShadowY(stone.posy)-83,0),
                            Actions.moveTo(Stone.getShadowX(stone.posx),Stone.getShadowY(stone.posy),10)));
                }
                break;
        }
    }

    public void animate(Stone stone, Stone stone2){
        animate(stone,stone2,0);
    }
    /**
     * stone2 is read only by the swap cases, which return when it is null; SimpleRemove and Drop
     * reuse the one-stone animate with the same delay.
     */
    public void animate(Stone stone, Stone stone2,int delay){
        if(stone==null)return;
        switch(this){

            case PopUp:
                // Stone and shadow are hidden before the pop-up and fade-in are queued on them.
                stone.stone.hide();
                stone.shadow.hide();
                MaAnims.PopUp.once(stone.stone,delay);
                MaAnims.FadeIn.once(stone.shadow,delay);
                MaAnims.speed(2.0f);
                // Blink waits delay + 20 + mask Y / 20, cut by the int cast: delay 0 and Y 410
                // give 40.5, so 40; a larger Y blinks later.
                MaAnims.Blink.once(stone.mask,(int)(delay+20+stone.mask.getY()/20));
                MaAnims.restore();
                break;

            case JustShow:
                stone.stone.hide();
                stone.shadow.hide();
                // JustShow also hides the mask and fades in only stone and shadow, so the mask
                // stays hidden; FadeIn leaves the mask untouched.
                stone.mask.hide();
                MaAnims.FadeIn.once(stone.stone, delay);
                MaAnims.FadeIn.once(stone.shadow, delay);
                break;

            case FadeIn:
                stone.stone.hide();
                stone.shadow.hide();
                MaAnims.FadeIn.once(stone.stone, delay);
                MaAnims.FadeIn.once(stone.shadow, delay);
                break;

            case FinishAll:
                MaAnims.Finish.once(stone.stone);
                MaAnims.Finish.once(stone.mask);
                MaAnims.Finish.once(stone.shadow);
                break;
            case SimpleRemove:
            case Drop:
                animate(stone,delay);
                break;
            case SwapTry:

                if(stone2==null)return;

                // Both stones pulse and both masks blink, stone2's blink 12 later than stone's.
                MaAnims.ScalePulse.once(stone.stone, delay);
                MaAnims.ScalePulse.once(stone2.stone, delay);

                MaAnims.speed(2.0f);
                MaAnims.Blink.once(stone.mask,delay);
                MaAnims.Blink.once(stone2.mask,delay+12);
                MaAnims.restore();


                // Every coordinate is read while the actions are built, before any runs, so each
                // stone goes to the other's start over 10, waits 10 and returns to its own start
                // over 10: 30 in all.
                stone.stone.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(stone2.stone.getX(), stone2.stone.getY(), 10),Actions.delay(10),Actions.moveTo(stone.stone.getX(), stone.stone.getY(), 10)));
                stone2.stone.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(stone.stone.getX(), stone.stone.getY(), 10),Actions.delay(10),Actions.moveTo(stone2.stone.getX(), stone2.stone.getY(), 10)));
                stone.shadow.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(stone2.shadow.getX(), stone2.shadow.getY(), 10),Actions.delay(10),Actions.moveTo(stone.shadow.getX(), stone.shadow.getY(), 10)));
                stone2.shadow.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(stone.shadow.getX(), stone.shadow.getY(), 10),Actions.delay(10),Actions.moveTo(stone2.shadow.getX(), stone2.shadow.getY(), 10)));

                break;

            case SwapReal:

                if(stone2==null)return;
                MaAnims.ScalePulse.once(stone.stone, delay);
                MaAnims.ScalePulse.once(stone2.stone, delay);

                MaAnims.speed(2.0f);
                MaAnims.Blink.once(stone.mask,delay);
                MaAnims.Blink.once(stone2.mask,delay+12);
                MaAnims.restore();

                // A one-way exchange: stones and shadows trade starting spots over 10 and stay
                // there.
                stone.stone.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(stone2.stone.getX(), stone2.stone.getY(), 10)));
                stone2.stone.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(stone.stone.getX(), stone.stone.getY(), 10)));
                stone.shadow.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(stone2.shadow.getX(), stone2.shadow.getY(), 10)));
                stone2.shadow.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(stone.shadow.getX(), stone.shadow.getY(), 10)));
                break;

            case SwapRealFinish:
                if(stone2==null)return;

                MaAnims.ScalePulse.once(stone.stone, delay);
                MaAnims.ScalePulse.once(stone2.stone, delay);

                MaAnims.speed(2.0f);
                MaAnims.Blink.once(stone.mask,delay);
                MaAnims.Blink.once(stone2.mask,delay+12);
                MaAnims.restore();

                // Each stone and shadow heads to the cell from its own posx and posy, not to the
                // other's current spot, so the end spots follow the cells the stones hold at call
                // time.
                stone.stone.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(Stone.getStoneX(stone.posx),Stone.getStoneY(stone.posy),10)));
                stone2.stone.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(Stone.getStoneX(stone2.posx),Stone.getStoneY(stone2.posy),10)));
                stone.shadow.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(Stone.getShadowX(stone.posx),Stone.getShadowY(stone.posy),10)));
                stone2.shadow.addAction(Actions.sequence(Actions.delay(delay),Actions.moveTo(Stone.getShadowX(stone2.posx),Stone.getShadowY(stone2.posy),10)));
                break;
        }


    }
}
