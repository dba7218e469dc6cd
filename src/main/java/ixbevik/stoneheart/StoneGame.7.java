package ixbevik.stoneheart;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import ixbevik.lib.MaController;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaScreen;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiHorizontalOptions;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.lib.tools.MaLevelMap2;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;

public class StoneGame extends Msi {

    public StoneState cstate;
    public StoneController stonecontroller;

    protected MaController controller;
    public Group grGrid;

    public MaLevelMap2 levelmap;

    public int successState;
    public long frameScheduledSuccess;

    Array<MaImage> cornline;

    boolean selectorreset;
    MaImage selector;
    Vector2 selectorTarget;
    public MsiHorizontalOptions options;

    public int boosterWaiting;

    @Override
    public void action(Object actor, String action, int touched) {
        if (action.startsWith("stone_")) {
            stonecontroller.action(action, actor);
        } else if (action.startsWith("afterflip")) {
            app.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            app.order("app:restart");
        } else if (action.equals("hideOptions")) {
            if (controller == null) {
                return;
            }
            if (grGrid == null) {
                return;
            }
            // Hiding options gives input back to the grid's children; showing them disables the
            // grid entirely.
            grGrid.setTouchable(Touchable.childrenOnly);
            hideMoveSelector();
        } else if (action.equals("showOptions")) {
            if (controller == null) {
                return;
            }
            if (grGrid == null) {
                return;
            }
            grGrid.setTouchable(Touchable.disabled);
            addToDo("select", this.getSpecialInImage("_showoptions"));
        } else if (action.equals("deselect")) {
            if (controller == null) {
                return;
            }

            ((MaInImage) actor).selected = false;
            this.updateSelector();

        } else if (action.equals("select")) {
            if (controller == null) {
                return;
            }

            ((MaInImage) actor).selected = true;
            // The previous selection's flag is cleared so only one item stays marked as selected.
            if (controller.selected != null) {
                ((MaInImage) controller.selected).selected = false;
            }
            controller.selected = (MaInImage) actor;
            // Forces updateSelector to snap and reparent the selector instead of easing toward the
            // old target.
            selectorreset = true;
            updateSelector();
        } else if (action.startsWith("flipscreen")) {

            if (App.width > App.height) {
                // vert is stored as 1 when the screen is currently landscape (width > height) and
                // as 0 otherwise.
                Preferences prefs = Gdx.app.getPreferences(App.prefix + "prefs");
                prefs.putInteger("vert", 1);
                prefs.flush();
                app.order("device:flipvertical");
                app.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                // The restart is delayed 10 ticks so the orientation change can take effect before
                // afterflip resizes again.
                addToDo("delay:" + 10 + ":" + "afterflip");
            } else {
                Preferences prefs = Gdx.app.getPreferences(App.prefix + "prefs");
                prefs.putInteger("vert", 0);
                prefs.flush();
                app.order("device:fliphorizontal");
                app.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                addToDo("delay:" + 10 + ":" + "afterflip");
            }

            return;
        } else if (action.startsWith("facebook")) {
            app.openUrl("https://www.facebook.com/pages/ExampleStudio/000000000000000");
            unTouch();
            Preferences prefs = cstate.getPrefs();
            // Facebook and Twitter share the fgo flag, so the 100-coin reward is paid once across
            // both.
            if (prefs.getInteger("fgo", 0) == 0) {
                prefs.putInteger("fgo", -100);
                prefs.flush();
                cstate.coins += 100;
                cstate.savePersistent(this);
            }
        } else if (action.startsWith("twitter")) {
            app.openUrl("https://twitter.com/ExampleStudio");
            unTouch();
            Preferences prefs = cstate.getPrefs();
            if (prefs.getInteger("fgo", 0) == 0) {
                prefs.putInteger("fgo", -100);
                prefs.flush();
                cstate.coins += 100;
                cstate.savePersistent(this);
            }
        } else if (action.equals("notonmap")) {
            ((Actor) actor).remove();
            // Reparents the actor from its current group into group 0.
            groups.get(0).addActor((Actor) actor);

        } else if (action.equals("updateMoves")) {
            updateMoves((Integer) actor);

        } else if (action.equals("magnify")) {
            doMagnify();
        } else if (action.equals("closedialogs")) {
            hideDialogs();
        } else if (action.equals("skip")) {
            // Fast-forwards a running success sequence by 100 stage units and pulls the scheduled
            // frame 100 earlier, but never to fewer than 5 frames from now.
            if (successState == 3) {
                stage.act(100);
                frameScheduledSuccess -= 100;
                if (frameScheduledSuccess <= frame) {
                    frameScheduledSuccess = frame + 5;
                }
            }
        } else if (action.equals("removeAcorn")) {
            Stone stone = (Stone) actor;
            // This local shadows the cstate field and holds the stone's lives before they are
            // overwritten with -1000.
            int cstate = stone.lives;
            stone.lives = -1000;
            // The removal batch is sized from the pre-removal lives + 1, so the value must be read
            // before lives is overwritten.
            stonecontroller.toremoveInit(cstate + 1);
            stonecontroller.removeStone(stone, cstate);
            stonecontroller.toremoveRefresh();
            stonecontroller.reactToMove();
            stonecontroller.delay += 10;
            stonecontroller.checkPossibleMoves(true);
            updateLevelData(false, false);
        } else if (action.equals("cornline")) {
            this.cornline.add((MaImage) actor);
        } else if (action.equals("clearonload")) {
            if (actor instanceof MaInImage) {
                ((MaInImage) actor).load = "";
            }
        } else if (action.equals("rateit-rate")) {
            Logg.list("RATEIT", action);
            cstate.nextreviewtime = -1;
            cstate.savePersistent(this);
            openScreen("mainscreen");
            //open market link
            app.openUrl(App.getMarketUrlStart() + "com.example.magicpotion");
            unTouch();
        } else if (action.equals("rateit-normal")) {
            cstate.nextreviewtime = -1;
            cstate.savePersistent(this);
            //open market link
            app.openUrl(App.getMarketUrlStart() + "com.example.magicpotion");
            unTouch();
        } else if (action.equals("rateit-asklater")) {
            Logg.list("RATEIT", action);
            // Ask again 24 hours later (86400 seconds from now). Rate and never store -1 instead.
            cstate.nextreviewtime = (long) Mel.getUnixtime() + 60 * 60 * 24;
            cstate.savePersistent(this);
            openScreen("mainscreen");
        } else if (action.equals("rateit-never")) {
            Logg.list("RATEIT", action);
            cstate.nextreviewtime = -1;
            cstate.savePersistent(this);
            openScreen("mainscreen");
        } else if (action.equals("spacebubbles")) {
            app.openUrl(App.getMarketUrlStart() + "com.example.spacebubbles");
            Logg.list(App.getMarketUrlStart() + "com.example.spacebubbles");
            unTouch();
        } else if (action.equals("brikextreme")) {
            app.openUrl(App.getMarketUrlStart() + "com.example.brickextreme");
            Logg.list(App.getMarketUrlStart() + "com.example.brickextreme");
            unTouch();
        } else if (action.equals("brik")) {
            app.openUrl(App.getMarketUrlStart() + "com.example.brik");
            Logg.list(App.getMarketUrlStart() + "com.example.brik");
            unTouch();
        } else if (action.startsWith("lockifunlocked")) {
            // Action format is "name|level". A status below -1 disables the actor; hideifunlocked
            // uses the complementary test, >= -1.
            String[] split = action.split("\\|");
            int x = this.getInt(split[1]);
            if (leveldata.loadLevelStatus('l', x) < -1) {
                MaInImage i = ((MaInImage) actor);
                i.click = "";
                i.setTouchable(Touchable.disabled);
            }
        } else if (action.startsWith("blockiflocked")) {
            String[] split = action.split("\\|");
            int x = this.getInt(split[1]);
            if (leveldata.loadLevelStatus('l', x) < -1) {
                ((MaImage) actor).setTouchable(Touchable.disabled);
            }
        } else if (action.startsWith("hideifunlocked")) {
            String[] split = action.split("\\|");
            int x = this.getInt(split[1]);
            if (leveldata.loadLevelStatus('l', x) >= -1) {
                MaImage i = ((MaImage) actor);
                i.clearActions();
                i.getColor().a = 0;
            }

        } else if (action.equals("exitlevel")) {
            this.exitLevel();
        } else if (action.equals("exitandretry")) {
            app.order("ads:interstitial:show");
            openLevel(state.episode, state.level);
        } else if (action.equals("coinlevel")) {
            if (cstate.bonuses <= 0) {
                MaText c = this.specialText("_information");
                c.act(1000);
                c.addSequence(Actions.alpha(1, 20), Actions.delay(10 * 60), Actions.alpha(0, 20));
                // The message assumes the counter runs up to 6; a counter of 4 gives "Solve 2 more
                // levels".
                c.setText(gl("Solve ") + (6 - cstate.bonusLevelCounter) + gl(" more levels to unlock bonus!"));
            } else {
                int maxcolors = 3;
                // Tiers need level 30 above -1, then take the first level in the list still at or
                // below -1. If none remain, the tier is 24.
                if (leveldata.loadLevelStatus('l', 30) > -1) {
                    if (leveldata.loadLevelStatus('l', 60) <= -1) {
                        maxcolors = 5;
                    } else if (leveldata.loadLevelStatus('l', 94) <= -1) {
                        maxcolors = 14;
                    } else if (leveldata.loadLevelStatus('l', 301) <= -1) {
                        maxcolors = 15;
                    } else if (leveldata.loadLevelStatus('l', 361) <= -1) {
                        maxcolors = 18;
                    } else if (leveldata.loadLevelStatus('l', 371) <= -1) {
                        maxcolors = 22;
                    } else {
                        maxcolors = 24;
                    }
                }
                Logg.list("MAXCOINLEVEL", maxcolors);

                // The bonus level number is drawn from 1..24 inclusive.
                this.openLevel('c', Mel.rand(1, 24));
            }
        } else if (action.equals("play")) {
            play((StoneSound) actor);
        } else if (action.startsWith("buybooster")) {
            // Action format is "buybooster|type|price|amount", as built in buyBooster.
            String[] split = action.split("\\|");
            int btype = this.getInt(split[1]);
            int cprice = this.getInt(split[2]);
            int camount = this.getInt(split[3]);
            // Coins are deducted only when the balance covers the price; an equal balance is
            // enough.
            if (cprice <= cstate.coins) {
                cstate.coins -= cprice;
                cstate.allboosterunlocked[btype] += camount;
                cstate.savePersistent(this);
                cstate.saveBoosters(this);
                addToDo("retrylevel");
            } else {
                specialText("_notenoughcoins0").finishandhide();
                specialText("_notenoughcoins0").addSequence(Actions.alpha(1, 10), Actions.delay(120), Actions.alpha(0, 10));
                App.playSound("bzz.ogg");
            }
        } else if (action.startsWith("buycoins")) {
            // Unlike the pipe-separated actions, buycoins uses "-", as in "buycoins-N".
            String[] split = action.split("\\-");
            int howmuch = this.getInt(split[1]);
            storeBuy(howmuch);
        } else if (action.equals("topgroup")) {
            if (actor instanceof Actor) {
                ((Actor) actor).remove();
                groups.get(0).addActor((Actor) actor);
            }
        } else if (action.equals("backfromstorebought")) {
            hideStore(true);
        } else if (action.equals("backfromstore")) {
            // Inside the store round, leaving the store means going back a screen instead of
            // closing an overlay.
            if (round.equals("store")) {
                back();
            } else {
                hideStore(false);
            }
        } else if (action.equals("booster0")) {
            selectBooster(0);
        } else if (action.equals("booster1")) {
            selectBooster(1);
        } else if (action.equals("booster2")) {
            selectBooster(2);
        } else if (action.equals("booster3")) {
            selectBooster(3);
        } else if (action.equals("booster4")) {
            selectBooster(4);
        } else if (action.equals("boost0")) {
            tapOnBoost(0);
        } else if (action.equals("boost1")) {
            tapOnBoost(1);
        } else if (action.equals("boost2")) {
            tapOnBoost(2);
        } else if (action.equals("retrylevel")) {
            app.order("ads:interstitial:show");
            if (round.equals("store")) {
                this.openScreen("store");
            } else {
                openLevel(state.episode, state.level);
            }
        } else if (action.equals("nextlevel")) {
            app.order("ads:interstitial:show");
            // The level advances before it opens, so state.level already names the new level.
            state.level++;
            openLevel(state.episode, state.level);

        } else if (action.equals("selectlevel")) {
            int chapter = getChapterFromLevel(state.level);
            Logg.list("map-" + chapter);
            addToDo("map-" + chapter);
        } else if (action.equals("realstart")) {
            hideStartLevel(true);
        } else if (action.equals("start")) {
            startRemoveCoins();
            // When no help screen is shown, the level starts right away; otherwise the help leads
            // to "realstart".
            if (!showStartLevelHelp()) {
                hideStartLevel(true);
            }
        } else if (action.equals("movesno")) {
            app.order("ads:interstitial:show");
            // Coins taken at start are returned before the failure screen appears.
            startRestoreCoins();
            showFailureLevelNext();
            if (controller != null) {
                addToDo("select", getSpecialInImage("_retry"));
            }
        } else if (action.equals("add5moves")) {
            showFailureLevelAdd5Moves();
        } else {
            MaScreen.actionDefault(action, actor);
        }
    }

    private void selectBooster(int i) {
        if (cstate.allboosterunlocked[i] > 0) {
            // A second tap on an equipped booster unequips it; otherwise it takes the first empty
            // slot. If no slot is empty, nothing changes.
            boolean removing = false;
            for (int j = 0; j < cstate.boosters.length; j++) {
                if (cstate.boosters[j] == cstate.allboosters[i]) {
                    cstate.boosters[j] = Booster.None;
                    removing = true;
                    specialImage("_booster" + i).getColor().a = 0.5f;
                }
            }
            if (removing == false) {
                for (int j = 0; j < cstate.boosters.length; j++) {
                    if (cstate.boosters[j] == Booster.None) {

                        cstate.boosters[j] = cstate.allboosters[i];
                        cstate.boostermax[j] = cstate.allboostermax[i];

                        if (cstate.boostermax[j] <= 1) {
                            // Derived charge target when the booster defines none above 1: 2 *
                            // moves / colors, clamped to 5..20. For example, 30 moves and 4 colors
                            // give 15; 10 moves and 5 colors give 4, raised to 5.
                            cstate.boostermax[j] = (int) (2 * cstate.moves / (float) cstate.colors);
                            if (cstate.boostermax[j] < 5) {
                                cstate.boostermax[j] = 5;
                            }
                            if (cstate.boostermax[j] > 20) {
                                cstate.boostermax[j] = 20;
                            }
                        }

                        specialImage("_booster" + i).getColor().a = 1.0f;
                        break;
                    }
                }
            } else {
                // close the gaps left by the removed booster
                for (int j = 0; j < 2; j++) {
                    int previous = -1;
                    for (int k = 0; k < cstate.boosters.length; k++) {
                        // Here previous is always k - 1, so a booster only moves into the slot
                        // directly before it.
                        if (cstate.boosters[k] != Booster.None && previous != -1
                                && cstate.boosters[previous] == Booster.None) {
                            //move booster to the empty slot before it
                            cstate.boosters[previous] = cstate.boosters[k];
                            cstate.boosters[k] = Booster.None;
                            break;
                        }
                        previous = k;
                    }
                }
            }
        } else {
            this.buyBooster(i);
        }
    }

    public void buyBooster(int which) {
        this.hideDialogs();
        groups.get(1).clear();
        loadScreen("interface/buybooster", groups.get(1));

        // Opened from the store screen, the store layer is hidden so the booster dialog stands
        // alone.
        if (round.equals("store")) {
            groups.get(0).setVisible(false);
            specialImage("_store1").remove();
            specialImage("_store3").remove();
        }

        specialText("_dialogtitle").setText(gl(cstate.allboosters[which].getName()));
        specialText("_dialogtext").setText(gl(cstate.allboosters[which].getDescription()));

        specialImage("_dialogprice0").region = getRegion("coin" + cstate.allboosters[which].price(5));
        specialImage("_dialogprice1").region = getRegion("coin" + cstate.allboosters[which].price(10));
        specialImage("_dialogprice2").region = getRegion("coin" + cstate.allboosters[which].price(25));

        specialImage("_dialogimage").region = getRegion("booster-" + cstate.allboosters[which].name());

        // Each button carries its own bundle size (5, 10 or 25) and the matching price in its
        // click action.
        this.getSpecialInImage("_buy0").click = "buybooster|" + which + "|" + cstate.allboosters[which].price(5) + "|5";
        this.getSpecialInImage("_buy1").click = "buybooster|" + which + "|" + cstate.allboosters[which].price(10) + "|10";
        this.getSpecialInImage("_buy2").click = "buybooster|" + which + "|" + cstate.allboosters[which].price(25) + "|25";

        specialText("_coincount").setText("" + cstate.coins);
    }

    public void showDialog(String a, String b, String c, String actions, String text, String c2,
            TextureAtlas.AtlasRegion ar, TextureAtlas.AtlasRegion ar2) {
        grGrid.setTouchable(Touchable.disabled);
        specialText("_dialogtitle").setText(a);
        specialText("_dialogtext").setText(c2);

        MaImage img = specialImage("_dialogimage");
        MaImage price = specialImage("_dialogprice");
        if (ar != null) {
            price.region = ar;
        } else {
            // A null region hides the matching image instead of keeping the old one.
            price.hide();
        }
        if (ar2 != null) {
            img.region = ar2;
            img.setProportionalWidth(img.getWidth());
        } else {
            img.hide();
        }

        specialText("_dialogyes").setText(b);
        specialText("_dialogno").setText(c);
        // Both buttons fire the same action string.
        getSpecialInImage("_dialogyesf").click = actions;
        getSpecialInImage("_dialognof").click = actions;

    }

    private void tapOnBoost(int boostid) {

        // A booster fires only when none is pending, the slot is filled, its charge has reached
        // its max, and the game is in play; anything else just buzzes.
        if (boosterWaiting != -1 || //is waiting
                cstate.boosters[boostid] == Booster.None
                || //is none
                !(cstate.boosterlevels[boostid] >= cstate.boostermax[boostid])
                || //is not full 
                !(cstate.status == MsiStatus.InGame) //is not ingame
                ) {
            App.playSound("bzz.ogg");
            return;
        }
        stonecontroller.unselectAll();
        // Set before actionBooster runs, so the guard above rejects further taps until
        // boosterWaiting returns to -1.
        boosterWaiting = boostid;
        cstate.boosterlevels[boostid] = 0;
        animateBlinkBooster(boostid);

        actionBooster(boostid);

        updateBoosterVisibility();
        updateBoosters();
    }

    public void updateSelector() {
        if (controller != null && controller.selected != null) {

            // A hidden, untouchable or fully transparent selection cannot be used, so focus jumps
            // to the closest item.
            if (!controller.selected.isVisible() || !controller.selected.isTouchable() || controller.selected.getColor().a == 0) {
                this.controller.selectClosest2(frame, 0, 0);
            }
            if (selectorreset) {
                selector.clearActions();
                selector.getColor().a = 1;
                selector.setScale(1f, 1f);
                selector.setVisible(true);
                selector.setRotation(90);
                // Detached first so it can be added to whichever parent is chosen below.
                selector.remove();
                // During play, with options closed and the grid accepting input, the selector
                // lives in group 0. Otherwise it joins the selected item's parent, or the stage if
                // there is none.
                if (round.startsWith("level") && state.status == MsiStatus.InGame && !options.visible() && grGrid.getTouchable() == Touchable.childrenOnly) {
                    Logg.list("INGAME");
                    groups.get(0).addActor(selector);
                    controller.selectingGroup = groups.get(0);
                } else {
                    if (controller.selected.getParent() != null) {
                        controller.selected.getParent().addActor(selector);
                    } else {
                        stage.addActor(selector);
                    }
                }
                if (selector.region == null) {
                    selector.region = getRegion("touch");
                }
                // Offsets from the selected item's center. For a 100x100 selector over a center of
                // (300, 400), the target is (259, 280).
                selectorTarget.x = ((MaImage) controller.selected).getCenterX() + selector.getWidth() * 0.09f - selector.getWidth() / 2f;
                selectorTarget.y = ((MaImage) controller.selected).getCenterY() - selector.getHeight() * 0.7f - selector.getHeight() / 2f;

                if (levelmap != null && levelmap.group != null) {
                    levelmap.moveMapToCenter(selector);
                }

                selectorreset = false;
            } else {

                // Moves halfway to the target on each call. From x=100 toward 200 it goes 150,
                // 175, 187.5, and so on.
                selector.setX((selector.getX() + selectorTarget.x) / 2f);
                selector.setY((selector.getY() + selectorTarget.y) / 2f);

                // The eased selector is not allowed below y=0.
                if (selector.getY() < 0) {
                    selector.setY(0);
                }
                if (levelmap != null && levelmap.group != null) {
                    levelmap.moveMapToCenter(selector);
                }

            }
        }
    }
}
