package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaButton;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaOption;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaText;

public class SBGame extends MaPhysScreen
{
    MaImage bExit, bSoundOn,bMusicOn,bSoundOff,bMusicOff,optionsButton,bReplay,logo,backToSelectLevel,
    next,prev,nextLevel,shareResult,rateResult,yes,no,skipLevel,restartLevel,planet,video,
    goldstar,e0,e1,e2,e3,e4,e5,e6,e7,e8,e9,e10,em1,em2,earena,erandom,ebrik,emini,earcade,echallenge,startLevel;
    public MaImage hand;
    MaImage[] selectPowerUp;
    MaButton[] buttons;
    MaOption[] optionbuttons;
	static float ballScale = 0.5f;

    SBApp ap;

    int page, countStopped;
    SBBubble first;
    SBState state;
    Array <SBBubble> bubbles;
    Array <SBBubbleMovable> movable;
    Array <String> scheduleAction;
    Group grLevel;
    public MaText t1,t2,t3;
    boolean challengemode;
    Array<MaImage> powerupsTypes;
    boolean touched;
    long frameShotLost;
    Array<SBBubble> toRemoveDuring;
    boolean touchToShoot;
    int endRow, countChanged;
    String askDialogType;
    Vector2 oldtouch;
    Vector2 veryoldtouch;
    long oldframe;
    boolean areOptionsShown;
    Array<SBLight> lights;
    String videoUrl;
    boolean touchingNeon;
    int fireballcount;
    SBBubble bubbleHit;
    SBBubble bubbleShot;
    boolean shotHit;

    /**
     * Runs once per frame: it handles taps on UI, aiming and shooting, scrolling the episode list,
     * landing of the shot ball and scheduled ball actions. touched marks input already used by a
     * UI element this frame so it does not also scroll.
     */
    public void touch()
    {
        touched=false;

        // count frames in which the shot ball hardly moves vertically
        if (first!=null && first.body!=null && first.body.getLinearVelocity().y<0.1f && first.body.getLinearVelocity().y>-0.1f) countStopped++;
        else countStopped=0;

        // arena: the ball bounces off every edge of the screen
        if (state.episode==-3 && first!=null && first.body!=null)
        {
            // Reflection only happens while the velocity still points outward, so a ball that
            // stays past an edge for several frames is not flipped back and forth. The bounds are
            // the 800x1280 stage.
            if (first.getY()>1280f-first.getHeight() && first.body.getLinearVelocity().y>0f)
                first.body.setLinearVelocity(first.body.getLinearVelocity().x, -first.body.getLinearVelocity().y);
            if (first.getY()<0f && first.body.getLinearVelocity().y<0f)
                first.body.setLinearVelocity(first.body.getLinearVelocity().x, -first.body.getLinearVelocity().y);
            if (first.getX()>800f-first.getWidth() && first.body.getLinearVelocity().x>0f)
                first.body.setLinearVelocity(-first.body.getLinearVelocity().x, first.body.getLinearVelocity().y);
            if (first.getX()<0f && first.body.getLinearVelocity().x<0f)
                first.body.setLinearVelocity(-first.body.getLinearVelocity().x, first.body.getLinearVelocity().y);
        }

        if (Gdx.input.justTouched())
        {
            // tutorial texts fade out one after another
            if (state.started)
            {
                if (hand!=null) hand.addAction(Actions.sequence(Actions.alpha(0f,40f),Actions.removeActor()));
                if (t1!=null)
                {
                    t1.addAction(Actions.sequence(Actions.alpha(0f,40f),Actions.removeActor()));
                    if (t2!=null) t2.addAction(Actions.alpha(1f,40f));
                    t1=null;
                }
                else if (t2!=null)
                {
                    t2.addAction(Actions.sequence(Actions.alpha(0f,40f),Actions.removeActor()));
                    if (t3!=null) t3.addAction(Actions.alpha(1f,40f));
                    t2=null;
                }
                else if (t3!=null)
                {
                    t3.addAction(Actions.sequence(Actions.alpha(0f,40f),Actions.removeActor()));
                    t3=null;
                }
            }

            touch.set(Gdx.input.getX(),Gdx.input.getY());
            stage.screenToStageCoordinates(touch);
            Actor a=stage.hit(touch.x,touch.y,true);
            if (a!=null)
            {
                MaApp.playSound("pong.ogg");
                // The loop does not stop after a power-up hit, so the same actor is still tested
                // against the chain below.
                for(int i=0;i<powerupsTypes.size;i++)
                {
                    if (a==powerupsTypes.get(i)) hitPowerUp(i);
                }

                if (a instanceof MaInImage)
                {
                    // Continuous buttons are not run on a single tap here.
                    if (!((MaInImage)a).continuousButton) execute((MaInImage)a,((MaInImage)a).click,0);
                }
                else if (a==ebrik) openBrick();
                else if (a==emini) openMini();
                else if (a==logo)
                {
                    drawSelectEpisode();
                    touched=true;
                }
                else if (a==echallenge)
                {
                    challengemode=!challengemode;
                    animateClicking(echallenge);
                    drawSelectEpisode();
                    touched=true;
                }
                else if (a==earcade)
                {
                    // In challenge mode the arcade button switches back to the normal list instead
                    // of opening episode -5.
                    if (challengemode)
                    {
                        challengemode=!challengemode;
                        animateClicking(earcade);
                        drawSelectEpisode();
                        touched=true;
                    }
                    else
                    {
                        state.episode=-5;
                        drawSelectLevel();
                    }
                }
                else if (a==startLevel)
                {
                    if (t1!=null) t1.addAction(Actions.alpha(1f,40f));
                    removeLevelMenu();
                    state.mayShoot=true;
                    state.started=true;
                    touched=true;
                }
                else if (a==selectPowerUp[0] || a==selectPowerUp[1] || a==selectPowerUp[2])
                {
                    drawPowerUpsScreen(false);
                    setCurrentSlot(0);
                    touched=true;
                }
                else if (a==video)
                {
                    ap.openUrl(videoUrl);
                    // Both pointers are released on the stage after leaving for the URL, so no
                    // press stays held on return.
                    stage.touchUp(0,0,1,1);
                    stage.touchUp(0,0,0,0);
                }
                else if (a==yes) responseToAskDialog(true);
                else if (a==no) responseToAskDialog(false);
                else if (a==goldstar)
                {
                    drawStore();
                    touched=true;
                }
                else if (a==rateResult)
                {
                    ap.openUrl(MaApp.getMarketUrlStart()+"ixbevik.spacebubbles");
                    stage.touchUp(0,0,1,1);
                    stage.touchUp(0,0,0,0);
                }
                else if (a==shareResult)
                {
                    ap.order("@|Space Bubble Shooter|"+ap.gl("I've just finished ")+getLevelName()+"-"
                            +SBHelper.getEpisodeLetter(state.episode)
                            +ap.gl(" level in Space Bubble Shooter for #android with ")+state.points
                            +ap.gl(" points and ")+state.stars+ap.gl(" stars."));
                    touched=true;
                }
                else if (a==next)
                {
                    page++;
                    drawSelectLevel();
                }
                else if (a==prev)
                {
                    page--;
                    drawSelectLevel();
                }
                else if (a==skipLevel) doSkipLevel();
                else if (a==nextLevel)
                {
                    removeLevelMenu();
                    // The random episode (-4) gets a new seed instead of a higher level number.
                    if (state.episode==-4) resetSeed();
                    else state.level++;

                    // Within episodes 1 to 24, going past the last level moves on to level 1 of
                    // the next episode, except levels 51 to 55, which are still drawn in place.
                    if (state.level>getOfLevels(state.episode) && state.episode<25 && state.episode>0)
                    {
                        if (state.level>50 && state.level<=55) drawLevel(true);
                        else
                        {
                            state.level=1;
                            state.episode++;
                            drawLevel(true);
                        }
                    }
                    else if (state.level>getOfLevels(state.episode))
                    {
                        ap.order(":"+ap.gl("More levels soon!"));
                        drawSelectEpisode();
                    }
                    else if (state.episode<=10) drawLevel(true);
                    else
                    {
                        ap.order(":"+ap.gl("More levels soon!"));
                        drawSelectEpisode();
                    }
                    touched=true;
                }
                else if (a==planet)
                {
                    switchNexts();
                    touched=true;
                }
                else if (a==restartLevel || (a==bReplay && round.equals("game")))
                {
                    ap.order("ads:interstitial:show");
                    removeLevelMenu();
                    // Replaying a random level first asks whether to randomize a new one.
                    if (a==bReplay && state.episode==-4)
                    {
                        askDialogType="replay";
                        drawAskDialog("Randomize new level?",5,true);
                    }
                    else drawLevel(true);
                    touched=true;
                }
                else if (a==bReplay && round.equals("selectlevel"))
                {
                    removeLevelMenu();
                    drawSelectEpisode();
                    touched=true;
                }
                else if (a==bReplay)
                {
                    ap.order("ads:interstitial:show");
                    removeLevelMenu();
                    drawMainScreen();
                    touched=true;
                }
                else if (a==bExit)
                {
                    removeLevelMenu();
                    back();
                    touched=true;
                }
                else if (a==backToSelectLevel)
                {
                    ap.order("ads:interstitial:show");
                    removeLevelMenu();
                    drawSelectLevel();
                    touched=true;
                }
                else if (a==optionsButton)
                {
                    optionsButton.clearActions();
                    // The rotation direction is picked from the state before toggleOptions changes
                    // it.
                    if (areOptionsShown()) optionsButton.addAction(Actions.rotateBy(90f,50f));
                    else optionsButton.addAction(Actions.rotateBy(-90f,50f));
                    toggleOptions();
                    touched=true;
                }
                else if (a==bSoundOn)
                {
                    // The preference is flushed before reloadDefaultPrefs so the reload sees the
                    // new value.
                    Preferences p=Gdx.app.getPreferences(MaApp.prefix+"pref");
                    p.putBoolean("soundOn",false);
                    p.flush();
                    ap.reloadDefaultPrefs();
                    toggleMusicSoundButton();
                    touched=true;
                }
                else if (a==bSoundOff)
                {
                    Preferences p=Gdx.app.getPreferences(MaApp.prefix+"pref");
                    p.putBoolean("soundOn",true);
                    p.flush();
                    ap.reloadDefaultPrefs();
                    toggleMusicSoundButton();
                    touched=true;
                }
                else if (a==bMusicOn)
                {
                    Preferences p=Gdx.app.getPreferences(MaApp.prefix+"pref");
                    p.putBoolean("musicOn",false);
                    p.flush();
                    ap.reloadDefaultPrefs();
                    toggleMusicSoundButton();
                    touched=true;
                }
                else if (a==bMusicOff)
                {
                    Preferences p=Gdx.app.getPreferences(MaApp.prefix+"pref");
                    p.putBoolean("musicOn",true);
                    p.flush();
                    ap.reloadDefaultPrefs();
                    toggleMusicSoundButton();
                    touched=true;
                }

                // Generic buttons and options are checked after the chain, independently of it.
                if (buttons!=null)
                {
                    for(MaButton b: buttons)
                    {
                        if (a==b)
                        {
                            hitButton(b);
                            touched=true;
                        }
                    }
                }
                if (optionbuttons!=null)
                {
                    for(MaOption b: optionbuttons)
                    {
                        if (a==b)
                        {
                            hitOption(b);
                            ap.reloadDefaultPrefs();
                            touched=true;
                        }
                    }
                }
            }
            else if (!shotHit)
            {
                // A shot may start only when shooting is allowed and the next ball is still
                // waiting, with no body and no running actions; a tap while the flying ball has
                // barely moved vertically for over 15 frames removes it instead.
                if (state.mayShoot && first!=null && first.body==null && first.getActions().size==0) touchToShoot=true;
                else if (first!=null && first.body!=null && countStopped>15)
                {
                    // the shot ball got stuck, remove it and give the next one
                    MaPhys.destroyBody(first.body);
                    removeSimple(first);
                    drawNextBalls();
                    findLooseAndRemove(0,0);
                }
            }
        }

        // While held, the aim line is drawn; on release the last pointer position becomes the shot
        // target.
        if (Gdx.input.isTouched() && touchToShoot) drawTouchLine();
        if (!Gdx.input.isTouched() && touchToShoot)
        {
            touch.set(Gdx.input.getX(),Gdx.input.getY());
            stage.screenToStageCoordinates(touch);
            touchToShoot=false;
            doShoot();
        }

        if (Gdx.input.isTouched() && !touched)
        {
            // dragging scrolls the episode list
            if (round.equals("selectepisode"))
            {
                touch.set(Gdx.input.getX(),Gdx.input.getY());
                stage.screenToStageCoordinates(touch);
                // -10000 marks that there is no earlier drag point, so the first frame of a drag
                // does not jump the list.
                if (oldtouch.x!=-10000f)
                {
                    grLevel.setX(grLevel.getX()+(touch.x-oldtouch.x));
                    if (challengemode)
                    {
                        // The episode strip scrolls between -2550 and 0, or only between -100 and
                        // 0 in challenge mode.
                        if (grLevel.getX()<-100f) grLevel.setX(-100f);
                        else if (grLevel.getX()>0f) grLevel.setX(0f);
                    }
                    else if (grLevel.getX()<-2550f) grLevel.setX(-2550f);
                    else if (grLevel.getX()>0f) grLevel.setX(0f);
                }
                oldtouch.set(touch.x,touch.y);
                if (Gdx.input.justTouched())
                {
                    veryoldtouch.set(touch.x,touch.y);
                    // Records the press point and opens a 60-frame window in which a release may
                    // still count as a tap.
                    oldframe=frame+60L;
                }
            }
            else if (veryoldtouch.x!=-10000f) veryoldtouch.x=-10000f;
        }
        else if (oldtouch.x!=-10000f)
        {
            // a short tap without much dragging selects an episode
            if (round.equals("selectepisode") && veryoldtouch.x!=-1000f && oldframe>frame
                    && veryoldtouch.dst(touch)>-50f && veryoldtouch.dst(touch)<50f)
            {
                touch.set(Gdx.input.getX(),Gdx.input.getY());
                stage.screenToStageCoordinates(touch);
                Actor a=stage.hit(touch.x,touch.y,true);
                if (a!=null)
                {
                    MaApp.playSound("pong.ogg");
                    page=0;
                    if (a==e1) { state.episode=1; drawSelectLevel(); }
                    else if (a==e2) { state.episode=2; drawSelectLevel(); }
                    else if (a==e3) { state.episode=3; drawSelectLevel(); }
                    else if (a==e4) { state.episode=4; drawSelectLevel(); }
                    else if (a==e5) { state.episode=5; drawSelectLevel(); }
                    else if (a==e6) { state.episode=6; drawSelectLevel(); }
                    else if (a==e7) { state.episode=7; drawSelectLevel(); }
                    else if (a==e8) { state.episode=8; drawSelectLevel(); }
                    else if (a==e9) { state.episode=9; drawSelectLevel(); }
                    else if (a==e10) { state.episode=10; drawSelectLevel(); }
                    else if (a==e0) { state.episode=0; drawSelectLevel(); }
                    else if (a==em1) { state.episode=-1; drawSelectLevel(); }
                    else if (a==em2) { state.episode=-2; drawSelectLevel(); }
                    else if (a==earena) { state.episode=-3; drawSelectLevel(); }
                    else if (a==erandom) { state.episode=-4; drawSelectLevel(); }
                }
            }
            // Both sentinels are reset on release so the next drag starts fresh.
            oldtouch.x=-10000f;
            veryoldtouch.x=-10000f;
        }

        // bubblesBefore and pointsBefore are taken before anything changes so the number removed
        // and the score gain can be measured after tryRemovingBubbles.
        if (shotHit)
        {
            fireballcount=0;
            int bubblesBefore=countActiveBubbles();
            int pointsBefore=state.points;
            state.noMagneticsForRound=false;
            SBBubble b=bubbleShot;
            if (bubbleShot!=null)
            {
                // Hitting an Arena bubble ends the level as a success; that bubble is taken out of
                // the list and its body deactivated before it plays its fade-out.
                if (bubbleHit!=null && bubbleHit.btype==SBType.Arena)
                {
                    state.finished=true;
                    state.succeed=true;
                    state.failurereason=-1;
                    drawEndLevel();
                    bubbles.removeValue(bubbleHit,false);
                    if (bubbleHit.body!=null) bubbleHit.body.setActive(false);
                    bubbleHit.clearActions();
                    bubbleHit.addAction(Actions.sequence(Actions.scaleTo(3f,3f,60f)));
                    bubbleHit.addAction(Actions.sequence(Actions.alpha(0f,60f)));
                }

                // the shot ball sticks to the field
                removeLight(b,360);
                b.body.setLinearVelocity(0f,0f);
                b.body.setBullet(false);
                b.body.setGravityScale(1f);
                b.body.setUserData(new SBPUData(1,b));
                // Only mines are made static; other landed balls stay dynamic but are heavily
                // damped.
                phys.setStatic(b.body,b.btype==SBType.Mine);
                b.body.setAngularDamping(2f);
                b.body.setLinearDamping(10f);
                for(Fixture f: b.body.getFixtureList())
                {
                    // Dividing by ballScale (0.5) doubles each fixture radius, e.g. 12 becomes 24,
                    // so the ball lands at full size after flying at half size; this must run once
                    // per landing or the radius keeps doubling.
                    f.getShape().setRadius(f.getShape().getRadius()/ballScale);
                }
                bubbles.add(b);
                saveForUndo(b,true);
                if (b.btype==SBType.Fireball)
                {
                    extremeAnim(b);
                    // A fireball is queued to be removed further down in this same call, not right
                    // away.
                    toRemoveDuring.add(b);
                }
            }
            // Cleared before removal runs so this landing is processed only once.
            shotHit=false;
            tryRemovingBubbles();
            if (isInsideField(bubbleShot)) removeBubble(bubbleShot,1,0,100,20);
            drawNext();
            reshuffleChanglings(true);
            if (!state.finished && state.bubbles==0) askForContinueWhenNoBubbles();
            // growSpiders receives true when this shot gained no points.
            if (challengemode) growSpiders(pointsBefore>=state.points);

            // Counts bubbles removed by this landing from the snapshot taken before it; a value
            // below zero falls through to the plain state.speed branch of restoreLine.
            int c=bubblesBefore-countActiveBubbles();
            if (!challengemode && state.episode!=-3)
            {
                // the more bubbles removed, the bigger the light of the shot ball
                if (c>9)
                {
                    for(SBLight l: lights) if (l.actor==bubbleShot) l.toDist=50f;
                }
                else if (c>6)
                {
                    for(SBLight l: lights) if (l.actor==bubbleShot) l.toDist=45f;
                }
                else if (c>3)
                {
                    for(SBLight l: lights) if (l.actor==bubbleShot) l.toDist=35f;
                }
                else if (c>1)
                {
                    for(SBLight l: lights) if (l.actor==bubbleShot) l.toDist=30f;
                }
                else
                {
                    for(SBLight l: lights) if (l.actor==bubbleShot) l.toDist=25f;
                }

                // Half of countChanged, truncated, adds to the removed count; with c=4 and
                // countChanged=5 this gives 6, so endRow grows by one. A count of exactly 3 leaves
                // a non-negative endRow unchanged and anything lower resets the streak.
                c+=(int)(countChanged/2f);
                if (c>9) endRow++;
                if (c>6) endRow++;
                if (c>3) endRow++;
                else if (c>2) endRow=(int)(endRow+0.5f);
                else endRow=0;

                // A streak passing 4 earns a star, e.g. two shots that each clear ten or more
                // bubbles (3+3=6).
                if (endRow>4)
                {
                    putStarOnLevel();
                    endRow=0;
                }
                countChanged=0;
            }

            // The line is restored in proportion to what was cleared: with speed 1 and c=3 it
            // moves by 240, with nothing cleared by 30.
            if (c>0) restoreLine(false,state.speed*80f*c);
            else if (c==0) restoreLine(false,state.speed*30f);
            else restoreLine(false,state.speed);

            if (state.spawning>0 && !state.finished)
            {
                for(int i=0;i<state.spawning;i++) doLevelSpawn(i);
            }
            touchingNeon=false;
        }
        else if (first!=null && first.body!=null && frameShotLost!=0L && frame>frameShotLost)
        {
            removeBubble(first,0,0,0,30);
            frameShotLost=0L;
            drawNext();
            if (!state.finished && state.bubbles==0) askForContinueWhenNoBubbles();
        }

        // Queued bubbles are removed after the loop and the list is cleared so none is removed
        // twice; mines are recalculated afterwards.
        if (toRemoveDuring.size>0)
        {
            for(SBBubble b: toRemoveDuring) removeBubble(b,1,0,0,20);
            toRemoveDuring.clear();
            recalculateMines();
        }

        // Scheduled actions apply only to a ball in flight; without a body they are skipped, and
        // the queue is still cleared every frame.
        if (scheduleAction.size>0)
        {
            for(String action: scheduleAction)
            {
                if (first==null || first.body==null) continue;

                if (action.equals("bounce"))
                {
                    first.body.setLinearVelocity(-first.body.getLinearVelocity().x,first.body.getLinearVelocity().y);
                }
                else if (action.equals("up"))
                {
                    // Halves the sideways speed and raises the vertical speed by half.
                    first.body.setLinearVelocity(first.body.getLinearVelocity().x/2f,first.body.getLinearVelocity().y*1.5f);
                }
                else if (action.equals("teleport"))
                {
                    // move the ball from the nearest portal to the second nearest one
                    Gdx.app.log("test","teleporting");
                    SBBubbleMovable closest=null;
                    SBBubbleMovable secondclosest=null;
                    float mindist=1E06f;
                    for(SBBubbleMovable b: movable)
                    {
                        if (b.body!=null && b.type==13)
                        {
                            float newdist=first.dstc(b);
                            if (newdist<=mindist)
                            {
                                mindist=newdist;
                                closest=b;
                                Gdx.app.log("test","found1");
                            }
                        }
                    }
                    mindist=1E06f;
                    for(SBBubbleMovable b: movable)
                    {
                        // The second search skips the entry portal, so the exit is always a
                        // different portal with a body.
                        if (b.body!=null && b.type==13 && b!=closest)
                        {
                            float newdist=first.dstc(b);
                            if (newdist<=mindist)
                            {
                                mindist=newdist;
                                secondclosest=b;
                                Gdx.app.log("test","found2");
                            }
                        }
                        else
                        {
                            Gdx.app.log("test","notfound"+b.type);
                            if (b.body==null) Gdx.app.log("test","BECAUSENULL");
                            if (b==closest) Gdx.app.log("test","BECAUSE CLOSEST");
                        }
                    }
                    animatePortal(closest);
                    animatePortal(secondclosest);
                    removeCloseToUFO(secondclosest,first);
                    if (closest!=null) closest.getColor().a=0.97f;
                    // The exit portal loses one life per use; the ball appears 10 units off its
                    // corner with its velocity reversed.
                    if (secondclosest!=null)
                    {
                        secondclosest.getColor().a=0.97f;
                        secondclosest.life-=1f;
                        first.setX(secondclosest.getX()+10f);
                        first.setY(secondclosest.getY()+10f);
                        first.body.setLinearVelocity(-first.body.getLinearVelocity().x,-first.body.getLinearVelocity().y);
                        first.physPredate(MaPhys.multiplier);
                    }
                }
            }
            scheduleAction.clear();
        }
    }
}
