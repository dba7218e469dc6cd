package ixbevik.stoneheart;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.lib.tools.MaLevelMap2;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;

/**
 * StoneGame
 * A class that has StoneMap, StoneState, StoneController, animations etc
 */
public class StoneGame extends Msi {
    // Variables
    public Array<StoneParalax> paralaxed;

    public MaLevelMap2 levelmap;
    public Group grGrid;
    public Group grBlinks;
    public MaImage scroller;

    public StoneState cstate;
    protected StoneMap map;
    public StoneController stonecontroller;

    public long frameScheduledUpdate;
    public long frameScheduledSuccess;
    public long frameScheduledFailure;
    public long frameScheduledNoMoreMoves;

    float fpsAverage;
    long fpsTimes;
    public boolean slowTime;

    /**
     * Returns true when this method has queued the removal animation itself, false when the stone
     * type or current goal is not handled here.
     */
    public boolean animateRemoval(Stone stone, int somethingX, int somethingY, int delay) {
      if (stone.type.isAcorn() && stone.stone != null) {
        if (!cstate.goal.isNut()) return false;
        MaImage goalImage = specialImage("_goalimage");
        // The acorn flies to 12% across and 5% up the goal image; the steps take 10+5+30 = 45
        // after delay, and the shadow follows the same path.
        stone.stone.addSequence(Actions.delay(delay), MaActions.addToGroup(groups.get(0)), Actions.scaleTo(2f,2f,10f), Actions.scaleTo(1.5f,1.5f,5f), Actions.moveTo(goalImage.getX()+ goalImage.getWidth()*0.12f, goalImage.getY()+goalImage.getHeight()*0.05f,30f));
        stone.shadow.addSequence(Actions.delay(delay), Actions.scaleTo(2f,2f,10f), Actions.scaleTo(1.5f,1.5f,5f), Actions.moveTo(goalImage.getX()+ goalImage.getWidth()*0.12f, goalImage.getY()+goalImage.getHeight()*0.05f,30f));
        StoneAnimation.SimpleRemove.animate(stone, delay + 40);
        stone.stone.remove();
        // Re-parented at index 0 of grBlinks so it sits under other blinks until addToGroup moves
        // it into groups.get(0) after the delay.
        grBlinks.addActorAt(0,stone.stone);
        return true;
      } else if  (stone.type==StoneType.MushroomC || stone.type==StoneType.MushroomSmall || stone.type==StoneType.ImmediatelyMushroomCloud) {
        // hide shadow
        if (stone.shadow!=null) {
          // Fields are nulled right after queuing returnToPool so later code cannot touch an image
          // that has gone back to the pool.
          stone.shadow.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(0, 10), Actions.delay(70), MaActions.returnToPool(poolOfImages, stone.shadow), Actions.removeActor()));
          stone.shadow = null;
        }

        animatePoofCircle(stone.stone.getCenterX(), stone.stone.getCenterY(), delay);

        if (stone.stone!=null) {
          stone.stone.addSequence(Actions.delay(delay), Actions.scaleTo(3.5f, 3.5f, 60f, Interpolation.bounce));
          stone.stone.addSequence(Actions.delay(delay), Actions.alpha(0, 60f, Interpolation.bounce));
          // Pooling waits delay + 610, well after the 60-long scale and fade, so the image is not
          // reused mid-animation.
          stone.stone.addAction(Actions.sequence(Actions.delay(delay + 10 + 600), MaActions.returnToPool(poolOfImages, stone.stone), Actions.removeActor()));
          stone.stone = null;
        }
        if (stone.mask != null) {
          stone.mask.addAction(Actions.sequence( Actions.delay(delay), Actions.alpha(1, 5),Actions.alpha(0, 5)
                , Actions.delay(300),Actions.delay(290), MaActions.returnToPool(poolOfImages, stone.mask), Actions.removeActor()));
          stone.mask = null;
        }

        return true;
      } else if (stone.type.isFlower()) {
        if (cstate.goal == StoneGoal.Flowers) {

          MaImage goalImage = specialImage("_goalimage");
          StoneState.getMapCenterX();
          stone.stone.getWidth();
          StoneState.getMapCenterY();
          stone.stone.getHeight();
          stone.stone.addSequence(Actions.delay(delay), MaActions.addToGroup(groups.get(0)), Actions.scaleTo(2f,2f,10f), Actions.scaleTo(1.5f,1.5f,5f), Actions.moveTo(goalImage.getX()+ goalImage.getWidth()*0.12f, goalImage.getY()+goalImage.getHeight()*0.05f,30f));
          stone.shadow.addSequence(Actions.delay(delay), Actions.scaleTo(2f,2f,10f), Actions.scaleTo(1.5f,1.5f,5f), Actions.moveTo(goalImage.getX()+ goalImage.getWidth()*0.12f, goalImage.getY()+goalImage.getHeight()*0.05f,30f));

          StoneAnimation.SimpleRemove.animate(stone, delay + 40);


        } else return false;


      } else if (stone.type.isCoin()) {

      MaImage goalImage = specialImage("_goalimage");
      StoneState.getMapCenterX();
      stone.stone.getWidth();
      StoneState.getMapCenterY();
      stone.stone.getHeight();
      stone.stone.addSequence(Actions.delay(delay), MaActions.addToGroup(groups.get(0)), Actions.scaleTo(2f,2f,10f), Actions.scaleTo(1.5f,1.5f,5f), Actions.moveTo(goalImage.getX()+ goalImage.getWidth()*0.12f, goalImage.getY()+goalImage.getHeight()*0.05f,30f));
      stone.shadow.addSequence(Actions.delay(delay), Actions.scaleTo(2f,2f,10f), Actions.scaleTo(1.5f,1.5f,5f), Actions.moveTo(goalImage.getX()+ goalImage.getWidth()*0.12f, goalImage.getY()+goalImage.getHeight()*0.05f,30f));

      StoneAnimation.SimpleRemove.animate(stone, delay + 40);
      return true;

    } else if (stone.type.isChest()) {
      // openChest1 is the default region; only Chest2 and Chest3 pick their own.
      TextureAtlas.AtlasRegion chestOpen = getRegion("openChest1");
      if (stone.type == StoneType.Chest2) {
        chestOpen = getRegion("openChest2");
      } else if (stone.type == StoneType.Chest3) {
        chestOpen = getRegion("openChest3");
      }
      // Pushes the controller's shared delay back 10 so animations queued after this chest start
      // later.
      stonecontroller.delay+=10;
      stone.stone.remove();
      grLevel.addActor(stone.stone);
      stone.stone.addSequence(Actions.delay(delay), MaActions.swapRegion(chestOpen), Actions.scaleTo(3f,3f,50f));
      StoneAnimation.SimpleRemove.animate(stone,delay+100);

      return true;

    } else if (stone.type.isBee()) {
        // Stops actions already running on the bee so only the flight to the goal applies.
        stone.stone.clearActions();
        MaImage goalImage = specialImage("_goalimage");
        if (stone.shadow!=null) {
          stone.shadow.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(0, 10), Actions.delay(70), MaActions.returnToPool(poolOfImages, stone.shadow), Actions.removeActor()));
          stone.shadow = null;
        }
        // Bees aim at 25% across the goal image's bottom edge rather than the 12%/5% point used
        // for collected items.
        stone.stone.addSequence(Actions.delay(delay), MaActions.addToGroup(groups.get(0)), Actions.moveTo(goalImage.getX() + goalImage.getWidth()*0.25f, goalImage.getY(), 100f));
        stone.stone.addSequence(Actions.delay(delay), Actions.alpha(1f,100f));
        StoneAnimation.SimpleRemove.animate(stone, delay + 100);

        return true;
      }  else return false;
      return true;
    }

    public void showTryExitingLevel() {
      hideDialogs();
      grGrid.setTouchable(Touchable.disabled);
      groups.get(1).clear();
      groups.get(1).getColor().a = 1f;
      loadScreen("interface/exitlevel", groups.get(1));
      curIntGroup = groups.get(1);
      // In episode 'c' the retry button, its text and the moves label are hidden from the exit
      // dialog.
      if (state.episode=='c') {
        specialImage("_retrybutton").hide();
        specialText("_textretry").hide();
        if (specialImage("_moves2")!=null) specialImage("_moves2").hide();
    }
      grGrid.setTouchable(Touchable.disabled);
      afterLoadingDialog();
  }

    MaImage hintstone1, hintstone2;

    public void endHint() {
        if (hintstone1!=null) {
            // Clearing actions stops the RepeatedShine loop started in showHint.
            hintstone1.clearActions();
            hintstone1.hide();
        }
        if (hintstone2!=null) {
            hintstone2.clearActions();
            hintstone2.hide();
        }
        hintstone1 = null;
        hintstone2 = null;
    }

    public boolean insideGridPlusBelow(int row, int column) {
        // Same as insideGrid but the column range also includes the StoneState.below extra rows.
        return (row>=0 && row <StoneState.maxmapx && column>=0 && column <StoneState.maxmapy + StoneState.below);
    }

    public boolean insideGrid(int row, int column) {
        return (row>=0 && row <StoneState.maxmapx && column>=0 && column <StoneState.maxmapy);
    }

    public void showHint() {
        // No hint while animations are still scheduled to run.
        if (stonecontroller.frameToEndAnimations > frame) return;
        Stone[] hints = stonecontroller.tryGettingHint();
        if (hints != null) {
            cstate.lastMoveTime = Mel.getUnixtime();
            hints[0].mask.region = getRegion(hints[0].type.getMaskRegion());
            hints[1].mask.region = getRegion(hints[1].type.getMaskRegion());

            StoneAnimation.RepeatedShine.animate(hints[0], 0);
            StoneAnimation.RepeatedShine.animate(hints[1], 0);

            hintstone1 = hints[0].mask;
            hintstone2 = hints[1].mask;
        }
        // Setting frame - 1 makes the guard above pass on the next call.
        stonecontroller.frameToEndAnimations = frame -1;
    }


    long frameFixPositions;
    int moveFixPositions;
    int wasButterfly;
    MaImage water, waterline, underwater;
    int currentMove;

    @Override
    public void update(long frame, int presses) {

        if (presses==0) {
            averageFPS();

            updateSelector();
        }
        // The controller delay restarts at 0 each update, so animations queued in this frame are
        // not stacked on earlier ones.
        stonecontroller.initDelay(0);

        super.update(frame, presses);

        if (levelmap!=null && levelmap.group!=null && paralaxed.size>0) {
            for (int i=0;i<paralaxed.size;i++) paralaxed.get(i).update(levelmap.group.getX(), 0);
        }


        if (cstate!=null) {
          // After a butterfly raises the grid, each target's map index drops by one to stay
          // aligned with the moved rows.
          if (wasButterfly > 0) { // Butterfly rise the grid

            moveMapUpwards2(wasButterfly);
            for (StoneTarget st : cstate.targets) {
              st.map--;
            }


          }

            // Covers addy and below rows too, wider than insideGrid.
            for (int i = 0; i < StoneState.maxmapx; i++)
                for (int j = 0; j < StoneState.maxmapy + StoneState.addy + StoneState.below; j++) {

                    if (map.map[i][j] != null) {

                        map.map[i][j].update();

                    }
                }
        }


        // scroller

        if (scroller!=null && levelmap!=null) {
          // With width 800, px 0 and a 50-wide scroller, x runs 25 + 700·p, so p = 1 puts the
          // right edge at 775, 25 from the screen edge.
          scroller.setX( 25f+ App.px + levelmap.getXPercentage() * (App.width - 2 * App.px-50-scroller.getWidth()));
        }


        if (frame % 240 == 12) {
            storeUpdate();
        }

        if (cstate.status == MsiStatus.InGame) {

            // Checked every 60 frames; showHint resets lastMoveTime, so a hint repeats only after
            // another 5 elapse.
            if (frame%60==30 && stonecontroller.selected==0 && Mel.getUnixtime() - cstate.lastMoveTime > 5) {
                showHint();

            }

            // fixPositions runs only if no new move has happened since it was scheduled.
            if (frame==frameFixPositions && currentMove==moveFixPositions) {
              stonecontroller.fixPositions();
            }


            if (water!=null) {
              cstate.waterlevelInPixels = Stone.getStoneY(cstate.waterlevel);
              float waterY = cstate.waterlevelInPixels -water.getHeight();
              // frame is a long, so frame/30 is integer division and the sine phase changes once
              // every 30 frames.
              float nextWaterlineY  = cstate.waterlevelInPixels -3 + (float)(Math.sin(frame/30)*2);
              float nextUnderwaterY = cstate.waterlevelInPixels -underwater.getHeight();


              // Water and underwater step 0.3 toward their target every frame with no dead band,
              // so they alternate by 0.3 around it; the waterline stops within ±0.3.
              if (water.getY()>waterY)
                water.setY(water.getY()-0.3f);
              else
                water.setY(water.getY()+0.3f);

              if (waterline.getY()>nextWaterlineY + 0.3f)
                waterline.setY(waterline.getY()-0.3f);
              else if (waterline.getY()<nextWaterlineY - 0.3f)
                waterline.setY(waterline.getY()+0.3f);

              if (underwater.getY()>nextUnderwaterY)
                underwater.setY(underwater.getY()-0.3f);
              else
                underwater.setY(underwater.getY()+0.3f);
            }
          }

        // Scheduled actions fire only on the exact frame, once.
        if (frame == frameScheduledUpdate) {
            updateLevelData(false, true);

        }
        if (frame == frameScheduledSuccess) {
            success();
        }

        if (frame ==frameScheduledFailure) {
            showFailureLevel();
        }

        if (frame==frameScheduledNoMoreMoves) {
            stonecontroller.noMoreMoves();
        }

    }

    public void animateSpark(MaImage img, int delay, boolean alphaless, boolean big) {
        animateSpark(img.getCenterX(), img.getCenterY(), delay, alphaless, big);
    }

    public void animateSpark(float x, float y, int delay, boolean alphaless, boolean big) {

        MaImage spark = addElement(grBlinks,poolOfImages.obtain(),"lightburst",0,0,false);
        spark.setHeight(StoneSetup.stoneHeight*2);
        spark.setWidth(StoneSetup.stoneHeight*2);
        spark.getColor().a = 0f;
        spark.setCenterX(x);
        spark.setCenterY(y);
        spark.setOriginCenter();
        spark.setScaleX(.5f);
        spark.setScaleY(.5f);
        spark.remove();
        // The spark is only animated when grLevel has a first child to insert before; it then
        // draws behind all level actors.
        if (grLevel!=null && grLevel.getChildren().size!=0) {
          grLevel.addActorBefore(grLevel.getChildren().get(0),spark);

          spark.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(x-spark.getWidth()/2,y-spark.getWidth()/2,0), Actions.moveTo(spark.getX(), spark.getY(),10)));

          if (big) {
            // Big sparks grow to scale 5, small ones to 3, over 15 + 25.
            spark.addAction(Actions.sequence( Actions.delay(delay), Actions.scaleTo(2,2, 15), Actions.scaleTo(5,5, 25) ));

          } else {

            spark.addAction(Actions.sequence( Actions.delay(delay), Actions.scaleTo(1,1, 15), Actions.scaleTo(3,3, 25) ));
          }


          if (!alphaless)
            spark.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(0), Actions.alpha(1, 5), Actions.delay(15), Actions.alpha(0, 15), MaActions.returnToPool(poolOfImages, spark), Actions.removeActor()));
          else
            spark.addSequence(Actions.delay(delay), Actions.color(new Color(1f, 0.5f, 0.5f, 1), 25), Actions.color(new Color(1f, 0.5f, 0.5f, 0), 15), MaActions.returnToPool(poolOfImages, spark), Actions.removeActor());

        }
    }

    public void averageFPS() {
        if (frame > 100) {
            // Running mean: average 40 over 4 samples plus a 30 gives (160 + 30) / 5 = 38.
            fpsAverage = (fpsAverage * fpsTimes + App.lastFpsCount) / (fpsTimes + 1);
            fpsTimes ++;

            if (fpsTimes>200) {
                // Resetting the count to 10 weights later samples more, each new one then counting
                // about 1/11.
                fpsTimes = 10;
                if (fpsAverage < 28 && App.MAX_FPS>30) {

                    App.MAX_FPS = 30;
                    // At 30 fps the period is 1000 / 30 = 33 ms with integer division.
                    App.FRAME_PERIOD = 1000 / App.MAX_FPS;
                    Logg.list("SLOW NOW");

                } else if (App.MAX_FPS == 30 && fpsAverage<18) {
                    // slowTime is set only once the cap is already 30 and the average still stays
                    // under 18.
                    slowTime = true;

                }
            }
        }
    }


}
