package ixbevik.stoneheart;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import ixbevik.lib.MaController;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaStaticImagePool;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.Animage;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiHorizontalOptions;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.lib.simple.SimpleStats;
import ixbevik.lib.simple.Togg;
import ixbevik.libese.Mel;
import ixbevik.newton.NeAnimated;

public class StoneGame extends Msi{

    public static SimpleStats stats;
    public Animage aniitem;

    public MaStaticImagePool poolOfSparks; // need this pool to create whites
    public Group grGrid;
    public Group grBlinks;

    public StoneState cstate;
    protected MaController controller;

    MaImage[] black;
    MaImage[] orange;
    protected MaImage[] booster;

    protected int EPISODE_COUNT;

    public MsiHorizontalOptions options;

    /**
     * Shows the bar, backing and icon of each filled booster slot, dimmed to 0.7 until it charges.
     * Empty slots are left as they are.
     */
    public void updateBoosterVisibility()
    {
        for(int i=0;i<cstate.boosters.length;i++)
        {
            if(cstate.boosters[i] != Booster.None)
            {
                black[i].show();
                orange[i].show();
                // Keeps the bar's full width in type before the bar is zeroed, so updateBoosters
                // can scale against it. The > 0 guard stops a second call from overwriting it with
                // 0.
                if(orange[i].getWidth()>0) orange[i].type = (int) orange[i].getWidth();
                orange[i].setWidth(0);
                booster[i].show();
                booster[i].region = getRegion(cstate.boosters[i].getRegionName());
                // A red channel below 1 marks the booster as not yet charged. updateBoosters
                // blinks only while r != 1.
                booster[i].getColor().r = 0.7f;
                booster[i].getColor().g = 0.7f;
                booster[i].getColor().b = 0.7f;
                booster[i].getColor().a = 0.7f;
            }
        }
    }
    
    public void showStartLevel()
    {
        grGrid.setTouchable(Touchable.disabled);
        groups.get(1).getColor().a=1f;
        groups.get(1).clear();
        // interfacetime is 20 only while this screen loads, then goes back to 40. The other
        // dialogs here do the same.
        interfacetime = 20;
        loadScreen("interface/start",groups.get(1));
        interfacetime = 40;
        
        state.status = MsiStatus.NotStarted;
        curIntGroup = groups.get(1);
        
        state.timeEnd = -1;
        state.timePaused = 0;
        state.timePauseStarted =-1;

        reportStart();

        // Removing both groups and adding them back puts them at the end of the stage in order, so
        // the dialog group 1 draws on top of group 0.
        groups.get(0).remove();
        groups.get(1).remove();
        
        stage.addActor(groups.get(0));
        stage.addActor(groups.get(1));

        // Starting a bonus ('c') level uses up one bonus. The count never goes below zero and is
        // saved at once.
        if(state.episode == 'c') { cstate.bonuses--; if(cstate.bonuses<0) cstate.bonuses = 0; cstate.savePersistent(this);}
        
        MaText st = (MaText) this.specialElements.get("_info"); if(st!= null) st.setText(gl(cstate.goal.getTextGoal()));
        int stars = leveldata.loadLevelStatus(state.episode, state.level);
        
        // Lights _startstar0 to _startstar(stars-1). Star slots with no element are skipped.
        if(stars>0) for(int c=0;c<stars;c++)
        {
            MaImage ie = (MaImage) this.specialElements.get("_startstar"+c);
            if(ie!=null) ie.region = getRegion("normalstar");
        }
        
        // PROCESS BOOSTERS

        for(int i=0;i<cstate.boosters.length;i++)
        {
            black[i] = specialImage("_black"+i);    black[i].finishandhide();
            orange[i] = specialImage("_orange"+i);    orange[i].finishandhide();
            booster[i] = specialImage("_boost" + i);    booster[i].finishandhide();

        }

        // type keeps the icon's layout X before it is moved next to booster 0.
        MaImage iMagnify = specialImage("_magnify"); iMagnify.finishandhide();   iMagnify.type = (int) iMagnify.getX();
        MaText tMagnify = specialText("_magnifycount");     tMagnify.finishandhide();

        iMagnify.setX(booster[0].getX());
        // The counter sits 45% into the icon. With the icon at x=300 and width 80, the text goes
        // at x=336.
        tMagnify.setX(iMagnify.getX()+iMagnify.getWidth()*0.45f);

        // PROCESS ALL BOOSTERS

        for(int i=0;i<cstate.allboosters.length;i++)
        {
            MaImage iBooster = specialImage("_booster"+i);
            iBooster.region = getRegion(cstate.allboosters[i].getRegionName());
            iBooster.clearActions();
            iBooster.getColor().a = 0.5f;
            MaText tBooster = specialText("_boostercount"+i);

            tBooster.setText(""+cstate.allboosterunlocked[i]);

            // A booster is offered only when the level has enough colours: Frog needs 4 or more,
            // Pearl 5, Turtle 6. Otherwise it is hidden and cannot be touched.
            if( (cstate.allboosters[i] == Booster.Frog && cstate.colors<4) ||
                    (cstate.allboosters[i] == Booster.Pearl && cstate.colors<5) ||
                    (cstate.allboosters[i] == Booster.Turtle && cstate.colors<6) )
            {
                specialImage("_tick"+i).hide();
                iBooster.setTouchable(Touchable.disabled);
                iBooster.hide();
                tBooster.hide();
            }
            else
            {
                specialImage("_tick"+i).hide();
            }

            // None entries are always hidden, even when the colour check above let them through.
            if(cstate.allboosters[i] == Booster.None) { iBooster.hide(); specialImage("_tick"+i).hide(); specialText("_boostercount"+i).hide(); }
        }
        
        if(cstate.allboosters[0] == Booster.None) { specialText("_selectboosters").hide(); }

        // A booster already in slot 0 is shown as picked, ticked and locked. If it is not in
        // allboosters, the slot is reset to None.
        if(cstate.boosters[0] != Booster.None)
        {
            boolean isok = false;
            for(int i=0;i<cstate.allboosters.length;i++)
            {
                if(cstate.allboosters[i] == cstate.boosters[0])
                {
                    MaImage iBooster = specialImage("_booster"+i);
                    iBooster.region = getRegion(cstate.boosters[0].getRegionName());
                    booster[0].type = -1;
                    iBooster.getColor().a = 1f;
                    specialImage("_tick"+i).show();
                    iBooster.setTouchable(Touchable.disabled);
                    isok = true;
                }
            }   if(!isok) cstate.boosters[0] = Booster.None;
        }

        afterLoadingDialog();
    }
    
    /**
     * Selection view. All boosters show at full opacity, and None entries are dimmed to 0.3 and
     * cannot be touched.
     */
    public void fillBoosterData()
    {
        initBoosters();

        for(int i=0;i<cstate.allboosters.length;i++)
        {
            MaImage iBooster = specialImage("_booster"+i);
            iBooster.region = getRegion(cstate.allboosters[i].getRegionName());
            iBooster.clearActions();
            iBooster.getColor().a = 1f;
            MaText tBooster = specialText("_boostercount"+i);

            tBooster.setText(""+cstate.allboosterunlocked[i]);

            if(cstate.allboosters[i] == Booster.None) { iBooster.setTouchable(Touchable.disabled); iBooster.getColor().a = 0.3f; specialText("_boostercount"+i).hide(); }
        }
    }
    
    public void animateBlinkBooster(int i)
    {
        // Takes the image from the spark pool, so repeated blinks reuse images instead of making
        // new ones.
        MaImage bl = addElement(grBlinks,poolOfSparks.getNext(),"helpwhite",booster[i].getX(),booster[i].getY(),false);
        bl.clonePosition(booster[i]);
        bl.getColor().a = 0f;
        // The origin is centred so the pulse scales around the middle of the booster.
        bl.setOriginCenter();
        MaAnims.ScalePulseHide.once(bl);
    }

    /**
     * updates current booster levels according to cstate.boosterlevels and boostermax
     */
    public void updateBoosters()
    {
        // The arrays are filled in showStartLevel. Before that, nothing is updated.
        if(orange[0] == null)return;

        int countBoosters = 0;

        for(int i=0;i<cstate.boosters.length;i++)
        {
            if(cstate.boosters[i] != Booster.None)
            {
                countBoosters++;
                if(cstate.boostermax[i] != 0 )
                    orange[i].setWidth( (cstate.boosterlevels[i]/cstate.boostermax[i]) * orange[i].type );
                else
                    orange[i].setWidth(0);

                // A full booster blinks only on the first update that reaches it. After that its
                // colour is 1, so r != 1 is false.
                if(cstate.boosterlevels[i] >= cstate.boostermax[i])
                {
                    orange[i].setWidth(orange[i].type);
                    if(booster[i].getColor().r != 1)
                        animateBlinkBooster(i);

                    booster[i].getColor().r = 1.0f;
                    booster[i].getColor().g = 1.0f;
                    booster[i].getColor().b = 1.0f;
                    booster[i].getColor().a = 1f;
                    MaAnims.FadeOut.once(black[i]);
                    orange[i].setWidth(0);
                }
            }
        }


        MaImage iMagnify = specialImage("_magnify");
        MaText tMagnify = specialText("_magnifycount");
        if(cstate.magnify>0)
        {
            if(iMagnify.getColor().a< 1)
            {
                MaAnims.FadeIn.once(iMagnify);
                MaAnims.FadeIn.once(tMagnify);
            }

            // The magnifier takes the first slot after the used boosters. With 3 or more used, it
            // sits to the left of slot 2, one width plus 15 away.
            if(countBoosters == 2) iMagnify.setX(booster[2].getX());
            else if(countBoosters == 1) iMagnify.setX(booster[1].getX());
            else if(countBoosters == 0) iMagnify.setX(booster[0].getX());
            else iMagnify.setX(booster[2].getX()-booster[2].getWidth()-15);

            tMagnify.setX(iMagnify.getX()+iMagnify.getWidth()*0.45f);
        }
    }
    
    

    public void showSuccess()
    {
        groups.get(1).getColor().a=1f;
        groups.get(1).clear();
        interfacetime = 20;
        loadScreen("interface/finish-found",groups.get(1));
        interfacetime = 40;
        
        state.status = MsiStatus.FinishedSuccess;
        curIntGroup = groups.get(1);
        
        groups.get(0).remove();
        groups.get(1).remove();
        
        stage.addActor(groups.get(0));
        stage.addActor(groups.get(1));

        state.timeEnd = -1;
        state.timePaused = 0;
        state.timePauseStarted =-1;

        MaText st = (MaText) this.specialElements.get("_info"); if(st!= null) st.setText(gl(cstate.goal.getTextCollected()));

        afterLoadingDialog();
        startRestoreCoins();
    }

    /**
     * Walks the cumulative level counts of each episode. With counts 10 and 12, level 15 gives
     * chapter 2. A level past the total gives 1.
     */
    private int getChapterFromLevel(int level)
    {
        int levelcounted = 0;

        for(int i=0;i<EPISODE_COUNT;i++)
        {
            levelcounted += getLevelCount(i+1);
            if(level<=levelcounted) return (i+1);
        }

        return 1;
    }

    public String getLevelName(int id, int episode, boolean fullname)
    {
        return leveldata.getLevelName(state.level, state.episode, true);
    }


    public void afterLoadingDialog()
    {
        MaText iE = (MaText) this.specialElements.get("_levelname"); if(iE!= null) iE.setText(getLevelName(state.level,state.episode,true));

        MaText text = (MaText) this.specialElements.get("_coinunlocked"); if(text!= null) text.hide();

        // Swaps the static _item image for an animated one of the same position and size. The key
        // is then dropped so a later call does not swap it again.
        MaImage item = (MaImage) this.specialElements.get("_item");
        
        if(item!= null)
        {
            String n = "goal-"+cstate.goal.name();
                        
            Group gr = item.getParent();
            if(gr !=null)
            {
                item.remove();
                Animage temp = (Animage)addElement(gr, new Animage() ,n ,(int) item.getX(),(int) item.getY(),false);
                temp.setRotation(0);
                temp.setHeight(item.getHeight());
                temp.setWidth(item.getWidth());
                temp.setOriginCenter();
                temp.animated = new NeAnimated(temp, getAnimationAtlas(n), n);
                temp.animated.animScale = 1.0f;
                temp.animated.animShiftX = item.getWidth() * 0.7f;
                temp.animated.animShiftY = item.getHeight() * 0.1f;

                temp.animated.pushAnimation("idle",false,true);
                gr.addActor(temp);
                // Only one animated goal item exists at a time. The previous one is removed.
                if(this.aniitem!=null) { this.aniitem.remove(); }
                this.aniitem = temp;
                this.specialElements.remove("_item");
            }
        }
        
        MaText et = specialText("_endtext");

        if(et != null) {
            if(state.episode == 'c')
            {
                // Bonus rating by share of goalmax. With goalmax 100, 80 gives "MAGICAL!" and 75
                // gives "SPOOKY!". Below 5% the text is left unchanged.
                if(cstate.goaltotal >= cstate.goalmax) et.setText(gl("ENCHANTING!"));
                else if(cstate.goaltotal >= cstate.goalmax*0.8f) et.setText(gl("MAGICAL!"));
                else if(cstate.goaltotal >= cstate.goalmax*0.75f) et.setText(gl("SPOOKY!"));
                else if(cstate.goaltotal >= cstate.goalmax*0.5f) et.setText(gl("Great!"));
                else if(cstate.goaltotal >= cstate.goalmax*0.3f) et.setText(gl("Nice!"));
                else if(cstate.goaltotal >= cstate.goalmax*0.1f) et.setText(gl("OK"));
                else if(cstate.goaltotal >= cstate.goalmax*0.05f) et.setText(gl("Could be better"));

                actionAnimateTextBonus(et);
            } else {
                actionAnimateText(et);
                // Stars 0 to 3 each get their own text. Any other count shows "OK".
                if(cstate.stars == 0) et.setText(gl("Could be better")); 
                else if(cstate.stars == 1) et.setText(gl("Nice!"));
                else if(cstate.stars == 2) et.setText(gl("Magical!"));
                else if(cstate.stars == 3) et.setText(gl("Enchanting!"));
                else et.setText(gl("OK"));
            }
        }
        
        if(state.episode == 'c')
        {
            MaText cr = specialText("_coinratio");
            if(cr!=null) cr.setText(cstate.goaltotal);
        }

        if(controller != null) {
            controller.selectingGroup = groups.get(1);
            updateSelector();
        }
    }
    
    @Override
    public void updateScore()
    {
        // A score of 0 is always redrawn, so the first value shows even if it matches lastupdated.
        if( (state.lastupdated != state.lastscore || state.lastscore == 0) && specialElements.containsKey("_score"))
        {
            ((MaInText) specialElements.get("_score")).setText(""+String.format("%,d", state.lastscore));    
            state.lastupdated = state.lastscore;
            Togg.log(0, "updateScore"+state.lastscore);
        }
    }

    
    public void showFinishLevel()
    {
        grGrid.setTouchable(Touchable.disabled);
        if(aniitem!=null) aniitem.remove();
        groups.get(1).getColor().a=1f;
        groups.get(1).clear();
        interfacetime = 20;
        if(state.episode == 'c')
        {
            loadScreen("interface/coinlevel",groups.get(1));
        }
        else
        {
            loadScreen("interface/finish",groups.get(1));
            // The bonus button shows only if checkUnlockedCoinLevel raised the bonus count.
            int bn = cstate.bonuses; checkUnlockedCoinLevel(); if(bn >= cstate.bonuses){ this.specialImage("_bonusbutton").hide(); this.specialText("_bonustext").hide();}
        }

        interfacetime = 40;
        curIntGroup = groups.get(1);
        
        state.timeEnd = -1;
        state.timePaused = 0;
        state.timePauseStarted =-1;
        
        MaText tt=null;
        tt = specialText("_scoretext"); if(tt!=null) tt.setText(gl("Score:")+" "+ Mel.addZeroDots(cstate.score));
        tt = specialText("_highscoretext"); if(tt!=null) tt.setText(gl("Highscore:")+" "+ Mel.addZeroDots(leveldata.loadLevelHighscore(state.level,state.episode)));
        afterLoadingDialog();
    }
    
    public void storeRefreshData()
    {
        if(specialText("_amount0") != null)
        {
            coinsGetPrices();

            specialText("_amount0").setText(String.format("%,d",(coinsfor[0])));
            specialText("_amount1").setText(String.format("%,d",(coinsfor[1])));
            specialText("_amount2").setText(String.format("%,d",(coinsfor[2])));

            specialText("_price0").setText("$2");
            specialText("_price1").setText("$5");
            specialText("_price2").setText("$6");
        }
    }

    final int[] coinsfor;

    public void coinsGetPrices()
    {
        // Coin amounts for the three store packs. addCoins takes an index from 0 to 2.
        coinsfor[0] = 2000;
        coinsfor[1] = 20000;
        coinsfor[2] = 22000;
    }

    public void addCoins(int index)
    {
        coinsGetPrices();
        cstate.coins  +=  coinsfor[index];

        cstate.savePersistent(this);
    }

    public void hideStore( boolean withNext){
        if(round.equals("store"))
        {
            back();
        }
        else
        {
            hideDialogs();
            // Without a next step, the failure screen is shown and then switched at once to its
            // retry state.
            if(!withNext)
            {
                showFailureLevel();
                showFailureLevelNext();
            }
            else showFailureLevel();
        }
    }

    /**
     * Buys 5 more moves with coins, or opens the coin store when there are too few.
     */
    public void showFailureLevelAdd5Moves(){
        grGrid.setTouchable(Touchable.disabled);

        if(cstate.coins + 1 < cstate.priceAdd5Moves)
        {
            app.order("billing:store");
            // An answer of 0 after the billing request means in-app purchases are not active. The
            // store is not opened.
            if(app.getIAnswer() == 0)
            {
                app.order(":In-app purchases not active.");
                return;
            }

            hideDialogs();

            groups.get(1).clear();
            loadScreen("interface/coinstore",groups.get(1));
            storeRefreshData();
        }
        else
        {
            cstate.coins -= cstate.priceAdd5Moves;
            // The balance is clamped at 0 before it is saved.
            if(cstate.coins<0) cstate.coins=0;
            cstate.savePersistent(this); //Save change
            // Moves are set to 5, not added to.
            cstate.moves = 5; // then set 5 moves
            // Each purchase raises the price: 10, 20, 30, 50, 100, 200, 500, 1000, 2000, 5000. Any
            // other value becomes 5000, the cap.
            if(cstate.priceAdd5Moves == 10)  cstate.priceAdd5Moves = 20;
            else if(cstate.priceAdd5Moves == 20) cstate.priceAdd5Moves = 30;
            else if(cstate.priceAdd5Moves == 30) cstate.priceAdd5Moves = 50;
            else if(cstate.priceAdd5Moves == 50) cstate.priceAdd5Moves = 100;
            else if(cstate.priceAdd5Moves == 100) cstate.priceAdd5Moves = 200;
            else if(cstate.priceAdd5Moves == 200) cstate.priceAdd5Moves = 500;
            else if(cstate.priceAdd5Moves == 500) cstate.priceAdd5Moves = 1000;
            else if(cstate.priceAdd5Moves == 1000) cstate.priceAdd5Moves = 2000;
            else if(cstate.priceAdd5Moves == 2000) cstate.priceAdd5Moves = 5000;
            else cstate.priceAdd5Moves = 5000;

            // THEN GO BACK
            state.status = MsiStatus.InGame;
            updateLevelData(false, false);     

            hideDialogs();
        }
    }

    public void showFailureLevelNext(){
        grGrid.setTouchable(Touchable.disabled);
        // Fades the retry controls in over 10 seconds and hides the add-moves offer.
        specialText("_bettertime").addAction(Actions.alpha(1.0f,10.0f));
        specialText("_retrytext").addAction(Actions.alpha(1.0f,10.0f));;
        specialImage("_retry").addAction(Actions.alpha(1.0f,10.0f));
        specialImage("_backbutton").addAction(Actions.alpha(1.0f,10.0f));

        specialText("_movestexta").hide();
        specialText("_movestextb").hide();
        specialText("_textyes").hide();
        specialText("_textno").hide();
        specialImage("_moves1").hide();
        specialImage("_buttonyes").hide();
        specialImage("_buttonno").hide();
        // A near miss plays its own sound. With goalmax 20, a goaltotal of 19 counts as close.
        if(cstate.goaltotal > cstate.goalmax-2 )
            {play(StoneSound.DisappointmentClose);}
        else
            {play(StoneSound.Disappointment);}
        stats.intInc("Failure",1);
    }

    public void showFailureLevel()
    {
        grGrid.setTouchable(Touchable.disabled);
        if(aniitem!=null) aniitem.remove();
        groups.get(1).getColor().a=1f;
        groups.get(1).clear();

        reportFailure();

        interfacetime = 20;
        if(state.episode == 'c')
        {
            // Coin levels end here instead of failing, so they get the win sound and the coin
            // level screen.
            play(StoneSound.Win1);
            loadScreen("interface/coinlevel",groups.get(1));
        }
        else
        {
            play(StoneSound.Fail1);
            loadScreen("interface/failure",groups.get(1));
        }
        interfacetime = 40;
        
        groups.get(0).setVisible(false);
        state.status = MsiStatus.NotStarted;
        curIntGroup = groups.get(1);
        
        state.timeEnd = -1;
        state.timePaused = 0;
        state.timePauseStarted =-1;
        
        MaText t = specialText("_bettertime");if(t!=null) t.hide();
        t = specialText("_retrytext");if(t!=null) t.hide();
        MaImage i = specialImage("_retry");if(t!=null) i.hide();
        i = specialImage("_backbutton");if(t!=null) i.hide();
        // The offer button shows the current price, e.g. region "coin20".
        i = specialImage("_moves1"); if(i!=null) i.region = getRegion("coin"+cstate.priceAdd5Moves);
        afterLoadingDialog();

        app.order("billing:store");
        // If billing is inactive and the coins cannot cover the price, the offer is skipped and
        // retry is shown directly.
        if(app.getIAnswer() == 0 && cstate.coins + 1 < cstate.priceAdd5Moves)
        {
            showFailureLevelNext();
        }
    }
    
    
    public void hideDialogs()
    {
        // Only acts in the "level" round. The dialog group fades out over 10 seconds and stops
        // taking touches, and input goes back to group 0.
        if(round.equals("level"))
        {
            groups.get(0).setVisible(true);
            makeGroupUntouchable(groups.get(1));
            groups.get(1).addAction(Actions.alpha(0f,10.0f));
            curIntGroup = groups.get(0);
            if(aniitem!=null) MaAnims.FadeOut.remove(aniitem);
            hideMoveSelector();
            options.hideOptions();
        }
    }
}
