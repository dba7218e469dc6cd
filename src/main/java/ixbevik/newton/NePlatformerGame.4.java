package ixbevik.newton;

import box2dLight.Light;
import box2dLight.RayHandler;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import java.util.HashSet;
import java.util.Set;

import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerMapping;
import ixbevik.lib.MaControllerSetting;
import ixbevik.lib.MaControllerType;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;
import ixbevik.libese.TimeLogger;

public abstract class NePlatformerGame extends Msi implements NeIActorReaction {

    static public NeSettings settings = new NeSettings();
    public MaController controller;
    public NePlatformerElements elements = new NePlatformerElements();
    public int multiplayer = 1;
    public int help = 0;
    public RayHandler rayHandler;
    protected NePostProcessing postprocessing;
    public boolean prefOnScreen = false; // preference - onscreen

    @Override
    public void render() {

        // While paused, only the screen clear runs; nothing else is drawn or logged.
        if (pause > 0) {
            renderClear();
            return;
        }



        TimeLogger.timeLog("beforeRender");
        // A level with post-processing is drawn entirely by renderPP and returns early, so
        // super.render, elements.draw and the light pass below never run on that path.
        if (round.equals("level") && postprocessing != NePostProcessing.None) {
            renderPP();
            TimeLogger.timeLog("afterRender");
            return;
        }

        super.render();
        if (elements != null) {
            elements.draw();
        }

        // Lights are neither updated nor drawn while the game status is Paused; restartLevel
        // relies on this while the level reopens.
        if (rayHandler != null && state.status != MsiStatus.Paused) {
            // Matrix4.scale changes the camera's combined matrix in place, converting it to
            // physics units by MaPhys.multiplier before the lights render.
            rayHandler.setCombinedMatrix(stGame.getCamera().combined.scale(MaPhys.multiplier, MaPhys.multiplier, 1));
            rayHandler.updateAndRender();

        }

        TimeLogger.timeLog("afterRender");

    }

    /**
     * Gives each Auto player (type -1) a free mapping index, so no index goes to two players.
     * Players with custom maps (type 0) reserve their non-on-screen controller numbers first.
     * Every other player is reset to -1, so Auto players are reassigned on each call.
     */
    public void autoControllerNumbers() {
        Set<Integer> numbers = new HashSet<>();
        //How many used?
        for (int i = 0; i < multiplayer; i++) {
            // Map entries of type 0 reserve nothing, and indices beyond controller.mappings are
            // ignored.
            if (players[i].type == 0) {
                for (int kx = 0; kx < players[i].map.size; kx++)
                    if (players[i].map.get(kx).type != 0)
                        if (controller.mappings.size > players[i].map.get(kx).controllerNumber)
                            if (controller.mappings.get(players[i].map.get(kx).controllerNumber).type != MaControllerType.OnScreen)
                                numbers.add(players[i].map.get(kx).controllerNumber);
            } else
                players[i].controllerNumber = -1;
        }

        //Check auto - gamepads
        for (int i = 0; i < multiplayer; i++) {
            // First pass: gamepads only, excluding keyboard, on-screen and TV remotes.
            if (players[i].type == -1 && players[i].controllerNumber == -1) {
                for (int j = 0; j < controller.mappings.size; j++) {
                    MaControllerMapping mcm = controller.mappings.get(j);
                    if (mcm.type != MaControllerType.OnScreen &&
                            mcm.type != MaControllerType.Keyboard &&
                            mcm.type != MaControllerType.AndroidTVRemote &&
                            mcm.type != MaControllerType.FireTVRemote
                    ) {
                        if (!numbers.contains(j)) {

                            numbers.add(j);
                            players[i].controllerNumber = j;
                            break;
                        }
                    }
                }
            }
        }

        //Check auto - keyboard, onscreen
        for (int i = 0; i < multiplayer; i++) {
            // Second pass: keyboard counts only on Desktop and on-screen only on PhoneTablet.
            if (players[i].type == -1 && players[i].controllerNumber == -1) {
                for (int j = 0; j < controller.mappings.size; j++) {
                    MaControllerMapping mcm = controller.mappings.get(j);
                    if (
                            (mcm.type != MaControllerType.Keyboard || App.subsystem == MaSystem.Desktop) &&
                                    (mcm.type != MaControllerType.OnScreen || App.subsystem == MaSystem.PhoneTablet)
                    )
                        if (!numbers.contains(j)) {
                            numbers.add(j);
                            players[i].controllerNumber = j;
                            break;
                        }
                }
            }
        }

        //Check auto -  any
        for (int i = 0; i < multiplayer; i++) {
            // Last pass takes any free index. Players left over when mappings run out stay at -1.
            if (players[i].type == -1 && players[i].controllerNumber == -1) {
                for (int j = 0; j < controller.mappings.size; j++) {
                    MaControllerMapping mcm = controller.mappings.get(j);
                    if (!numbers.contains(j)) {
                        numbers.add(j);
                        players[i].controllerNumber = j;
                        break;
                    }
                }
            }
        }

        //Check auto -  any, again
        for (int i = 0; i < multiplayer; i++) {
            if (players[i].type == -1 && players[i].controllerNumber == -1) {
                for (int j = 0; j < controller.mappings.size; j++) {
                    MaControllerMapping mcm = controller.mappings.get(j);
                    if (!numbers.contains(j)) {
                        numbers.add(j);
                        players[i].controllerNumber = j;
                        break;
                    }
                }
            }
        }

        //Check auto -  any, again
        for (int i = 0; i < multiplayer; i++) {
            if (players[i].type == -1 && players[i].controllerNumber == -1) {
                for (int j = 0; j < controller.mappings.size; j++) {
                    MaControllerMapping mcm = controller.mappings.get(j);
                    if (!numbers.contains(j)) {
                        numbers.add(j);
                        players[i].controllerNumber = j;
                        break;
                    }
                }
            }
        }

    }

    public void initOptions() {

        // Assignment has to run before the "_autocontroller" labels below read controllerNumber.
        autoControllerNumbers();

        //Who plays?
        if (multiplayer == 1) {
            hideZone("zone2");
            hideZone("zone3");
            hideZone("zone4");
        } else if (multiplayer == 2) {
            hideZone("zone3");
            hideZone("zone4");
        } else if (multiplayer == 3) {
            hideZone("zone4");
        }


        for (int i = 0; i < multiplayer; i++) {
            if (specialElements.containsKey("_autocontroller" + (i + 1))) {
                if (players[i].controllerNumber == -1)
                    ((MaText) specialElements.get("_autocontroller" + (i + 1))).setText("controller: --");
                else
                    ((MaText) specialElements.get("_autocontroller" + (i + 1))).setText("controller: " + (1 + players[i].controllerNumber));

                // The label is cleared for any player that is not Auto.
                if (players[i].type != -1)
                    ((MaText) specialElements.get("_autocontroller" + (i + 1))).setText("");
            }
        }


        //Toggle music on/off
        MaImage im = (MaImage) specialElements.get("_musictoggle");
        // When "_musictoggle" exists, "_soundtoggle" and "_onscreentoggle" are expected to exist
        // as well, since they are used without a null check.
        if (im != null) {
            MaImage is = (MaImage) specialElements.get("_soundtoggle");
            MaImage ios = (MaImage) specialElements.get("_onscreentoggle");
            MaImage ifs = (MaImage) specialElements.get("_fullscreentoggle");

            if (App.isMusicOn)
                im.region = getRegion(settings.toggleOn);
            else
                im.region = getRegion(settings.toggleOff);

            if (App.isSoundOn)
                is.region = getRegion(settings.toggleOn);
            else
                is.region = getRegion(settings.toggleOff);

            if (prefOnScreen)
                ios.region = getRegion(settings.toggleOn);
            else
                ios.region = getRegion(settings.toggleOff);


            // The full-screen state comes back as an answer to this order; 1 means on.
            app.order("getfullscreen");
            if (ifs != null) {
                if (app.getIAnswer() == 1)
                    ifs.region = getRegion(settings.toggleOn);
                else
                    ifs.region = getRegion(settings.toggleOff);
            }
        }


        // On iOS, neither the controller list nor the per-player mapping texts are filled.
        if (App.system == MaSystem.iOS) return;

        //Check controllers

        MaText con1 = (MaText) specialElements.get("_con1");
        // If "_con1" exists, "_con2" to "_con4" are used without a check; "_con5" and "_con6" are
        // optional.
        if (con1 != null) {
            if (controller == null || controller.mappings == null || controller.mappings.size == 0)
                con1.setText("No connected controllers.");
            else if (controller.mappings.size > 0)
                con1.setText("1:" + controller.mappings.get(0).type.toString());
            else
                con1.setText("");

            MaText con2 = (MaText) specialElements.get("_con2");
            if (controller == null || controller.mappings == null || controller.mappings.size == 0)
                con2.setText("");
            else if (controller.mappings.size > 1)
                con2.setText("2:" + controller.mappings.get(1).type.toString());
            else
                con2.setText("");

            MaText con3 = (MaText) specialElements.get("_con3");
            if (controller == null || controller.mappings == null || controller.mappings.size == 0)
                con3.setText("");
            else if (controller.mappings.size > 2)
                con3.setText("3:" + controller.mappings.get(2).type.toString());
            else
                con3.setText("");

            MaText con4 = (MaText) specialElements.get("_con4");
            if (controller == null || controller.mappings == null || controller.mappings.size == 0)
                con4.setText("");
            else if (controller.mappings.size > 3)
                con4.setText("4:" + controller.mappings.get(3).type.toString());
            else
                con4.setText("");


            if (specialElements.containsKey("_con5")) {
                MaText con5 = (MaText) specialElements.get("_con5");
                if (controller == null || controller.mappings == null || controller.mappings.size == 0)
                    con5.setText("");
                else if (controller.mappings.size > 4)
                    con5.setText("5:" + controller.mappings.get(4).type.toString());
                else
                    con5.setText("");
            }
            if (specialElements.containsKey("_con6")) {
                MaText con6 = (MaText) specialElements.get("_con6");
                if (controller == null || controller.mappings == null || controller.mappings.size == 0)
                    con6.setText("");
                else if (controller.mappings.size > 5)
                    con6.setText("6:" + controller.mappings.get(5).type.toString());
                else
                    con6.setText("");
            }
        }

        //CUSTOM CONTROLLER text

        for (int i = 0; i < players.length; i++) {
            MaText pt = (MaText) specialElements.get("_p" + (i + 1) + "type");

            // A missing "_pNtype" element ends the whole method, so later players are skipped as
            // well.
            if (!specialElements.containsKey("_p" + (i + 1) + "type")) return;

            if (players[i].type == -2)
                pt.setText("Off");
            else if (players[i].type == -1)
                pt.setText("Auto");
            else {
                pt.setText("Custom");
                // Entries 0 to 5 of the map are read below, so the map has to hold at least six
                // entries.
                players[i].create(7);
                MaText a = (MaText) specialElements.get("_p" + (i + 1) + "0");
                if (!specialElements.containsKey("_p" + (i + 1) + "0")) return;
                a.setText(players[i].map.get(0).getKeyNameFull());
                ((MaText) specialElements.get("_p" + (i + 1) + "1")).setText(players[i].map.get(1).getKeyNameFull());
                ((MaText) specialElements.get("_p" + (i + 1) + "2")).setText(players[i].map.get(2).getKeyNameFull());
                ((MaText) specialElements.get("_p" + (i + 1) + "3")).setText(players[i].map.get(3).getKeyNameFull());
                ((MaText) specialElements.get("_p" + (i + 1) + "4")).setText(players[i].map.get(4).getKeyNameFull());
                ((MaText) specialElements.get("_p" + (i + 1) + "5")).setText(players[i].map.get(5).getKeyNameFull());
            }
        }
    }

    public int waitingForButton = 0;
    public int waitingForButtonPlayer = 0;
    public int waitingForButtonNr = 0;
    public int waitingForButtonCounter = 0;

    public MaControllerSetting[] players;

    /**
     * waitingForButton is reset before chaining, because controllerInitSetup returns early while
     * it is above zero. Settings are saved and the screen reopened, then the next button (up to 5)
     * is requested. This walks the six labels one by one.
     */
    public void controllerInitSetupFound() {
        waitingForButtonCounter = 0;
        waitingForButton = 0;
        for (int mps = 0; mps < players.length; mps++)
            players[mps].save(mps);
        openScreen(round);

        if (waitingForButtonNr < 5)
            controllerInitSetup(waitingForButtonPlayer, waitingForButtonNr + 1);
    }

    public void controllerInitSetup(int player, int number) {
        // Only one button request can be pending at a time.
        if (waitingForButton > 0) return;
        waitingForButton = 6;
        waitingForButtonPlayer = player;
        waitingForButtonNr = number;
        String butt = "_p" + player + number + "b";
        MaImage im = (MaImage) specialElements.get(butt);
        im.region = getRegion(settings.controllerSelectedOn);
        MaText text = (MaText) specialElements.get("_p" + player + number);
        text.setText("--- ---");
    }

    public void restartLevel() {
        // Paused stops the light pass in render while the level reloads.
        state.status = MsiStatus.Paused;
        openLevel(state.episode, state.level);
    }

    /**
     * Durations are 120 / time; time 60 gives 2. A time of 0 gives an infinite float duration
     * instead of an exception.
     */
    public void moveElement(Object ac, float x, float y, float time) {
        if (ac instanceof NeActor && ((NeActor) ac).nucleus != null) {
            NeActor zn = (NeActor) ac;
            // For a physics actor, following physics is switched off and its body is made static
            // while moveWithNucleus drives it.
            zn.followPhysics = false;
            zn.addAction(Actions.sequence(
                    NeActions.moveWithNucleus(zn.getX() + x, zn.getY() + y, 120 / time)
            ));
            if (zn.nucleus != null) zn.nucleus.setStatic();
        } else {

            if (ac instanceof Actor) {
                Actor zn = (Actor) ac;
                zn.addAction(Actions.sequence(
                        Actions.moveTo(zn.getX() + x, zn.getY() + y, 120 / time)
                ));
            } else {
                if (ac instanceof NeWall) {
                    NeWall zn = (NeWall) ac;

                    // a helper actor drives the wall's physics body
                    NeActor act = new NeActor();
                    stage.addActor(act);
                    act.nucleus = zn.nucleus;
                    act.addAction(Actions.sequence(
                            NeActions.moveWithNucleus(zn.x + x, zn.y + y, 120 / time)
                    ));
                }
            }
        }


        // A coin's rotator is hidden whichever branch moved it.
        if (ac instanceof NeCoin) {
            NeCoin nc = (NeCoin) ac;
            nc.rotator.setVisible(false);
        }
    }

    public void tiltElement(Object ac, float deg, float time, int anchor) {
        if (ac instanceof NeActor && ((NeActor) ac).nucleus != null) {

            NeActor zn = (NeActor) ac;
            zn.followPhysics = false;
            // With a known anchor, the origin is placed on the anchor's centre so the rotation
            // pivots there; otherwise the current origin is kept.
            if (elements.anchors.containsKey("anchor" + anchor)) {
                MaImage mi = elements.anchors.get("anchor" + anchor);
                zn.setOriginX(-zn.getCenterX() + mi.getCenterX());
                zn.setOriginY(-zn.getCenterY() + mi.getCenterY());
            }

            zn.addAction(Actions.sequence(
                    Actions.rotateBy(deg, 120 / time)
            ));
            if (zn.nucleus != null) zn.nucleus.setStatic();
        } else {

            if (ac instanceof Actor) {
                Actor zn = (Actor) ac;
                if (elements.anchors.containsKey("anchor" + anchor)) {
                    MaImage mi = elements.anchors.get("anchor" + anchor);
                    zn.setOriginX(-zn.getX() + zn.getWidth() / 2 + mi.getCenterX());
                    zn.setOriginY(-zn.getY() + zn.getHeight() / 2 + mi.getCenterY());
                }

                zn.addAction(Actions.sequence(
                        Actions.rotateBy(deg, 120 / time)
                ));
            }
        }

        if (ac instanceof NeCoin) {
            NeCoin nc = (NeCoin) ac;
            nc.rotator.setVisible(false);
        }
    }

    /**
     * Retries once when the first call leaves app.music null.
     */
    public void playMusic(String s) {
        app.musicPlay("music/" + s + ".ogg");
        if (app.music == null)
            app.musicPlay("music/" + s + ".ogg");
    }


    public void showHelp(int img, Object ob) {
        if (help > 0) return;
        // 180 calls of updateHelp() pass before hideHelp runs. A second showHelp while help is
        // showing is ignored.
        help = 180;
    }

    public void updateHelp(int amount) {
        if (help > 0) {
            help += amount;
            if (help <= 0) hideHelp(null);
        }
    }

    public void updateHelp() {
        updateHelp(-1);
    }



    public void addPoof(NeCharacter ch) {
        // poof 0 means nothing was requested. 2 emits on every call; 1 emits only on frames where
        // frame % poofFrequency == 2. With poofFrequency of 2 or less, that remainder never
        // occurs.
        if (ch.poof == 0) return;

        if (ch.idata!=null && (ch.idata.touchedEarth >= -2 || ch.idata.inFlight > 0 || ch.idata.inWater > 0 || ch.idata.jumpsCount == 2 || ch.idata.state == NeActorState.Hitting2 || ch.idata.state == NeActorState.Hitting)) {
            if (ch.poof == 2 || (frame % settings.poofFrequency == 2 && ch.poof == 1))
                addPoofSingle(ch, Mel.randF(0, 10) - 5, Mel.randF(0, 10) - 5, Mel.randF(0.4f, 1f));
        }
        // The request is consumed, so it must be set again each frame.
        ch.poof = 0;
    }

    public void addPoofSingle(NeCharacter ch, float xo, float yo, float scale) {
        MaImage im;
        if (ch.idata.inFlight > 0 || ch.idata.jumpsCount == 2) {
            im = addImage(poolOfImages.obtain(), settings.elementFlyingPoof, ch.getX() + xo, ch.getY() + settings.poofY, 0, settings.poofSize * scale, settings.poofSize * scale);
        } else if (ch.idata.inWater > 0) {
            im = addImage(poolOfImages.obtain(), settings.elementSwimmingPoof, ch.getX(), ch.getY() + settings.poofY, 0, settings.poofSize * scale, settings.poofSize * scale);
        } else {
            im = addImage(poolOfImages.obtain(), settings.elementPoof, ch.getX(), ch.getY() + settings.poofY, 0, settings.poofSize * scale, settings.poofSize * scale);
        }
        if (settings.poofAnim == 0) {
            // The image goes back to the pool before removal; the fade runs in parallel for the
            // same 20.
            im.addAction(Actions.sequence(Actions.scaleTo(0, 0, 20), NeActions.returnToPool(poolOfImages), Actions.removeActor()));
            im.addAction(Actions.alpha(0, 20));
        } else {
            im.setScale(0.5f);
            im.addAction(Actions.sequence(Actions.scaleTo(2, 2, 30), NeActions.returnToPool(poolOfImages), Actions.removeActor()));
            im.addAction(Actions.alpha(0, 30));
        }
        // The facing direction decides which side of the character the poof starts on and which
        // way it drifts.
        if (ch.animated != null && ch.animated.skeleton.getFlipX()) {
            if (ch.idata.inFlight > 0) {
                im.setX(im.getX() + ch.getRealWidth() * 1.3f);
                im.setRotation(Mel.rand(0, 360));
                im.addAction(Actions.rotateBy(360, 360));
            } else if (ch.idata.inWater > 0) {
                im.setX(im.getX() + Mel.randF(0, ch.getRealWidth()));
                im.setY(im.getY() + Mel.randF(0, ch.getRealHeight()));
            } else {
                im.setX(im.getX() + ch.getRealWidth() * 0.9f);
            }
            im.addAction(Actions.moveBy(20, yo, 20));
        } else {
            if (ch.idata.inFlight > 0) {
                im.setX(im.getX() - ch.getRealWidth() * 0.3f);
                im.setRotation(Mel.rand(0, 360));
                im.addAction(Actions.rotateBy(360, 360));
            } else if (ch.idata.inWater > 0) {
                im.setX(im.getX() + Mel.randF(0, ch.getRealWidth()));
                im.setY(im.getY() + Mel.randF(0, ch.getRealHeight()));
            }
            im.addAction(Actions.moveBy(-20, yo, 20));
        }
        im.addAction(Actions.rotateBy(-90, 20));
        grLevel.addActor(im);
    }

    public void actionAddBubble(Object ob) {
        // The caller must pass an NeMonster; other types fail this cast.
        NeMonster zn = (NeMonster) ob;
        if (zn.nucleus != null) {
            zn.nucleus.setKinematic();
            zn.followPhysics = true;


            // The light-bubble rise happens only when the first character is not in flight.
            if (elements.characters.get(0).idata.inFlight <= 0) {
                if (zn.lightBubble) {
                    zn.addAction(
                            Actions.sequence(
                                    NeActions.kinematicMove(0, 2.5f, 175),
                                    NeActions.kinematicMove(0, 3f, 175)
                            )
                    );
                }
            }
            // The fade (350) ends together with the bubble's pop: a delay of 300, then 40, then
            // 10.
            zn.addAction(
                    Actions.sequence(
                            Actions.alpha(0, 350),
                            NeActions.removeBody(),
                            Actions.removeActor()
                    )
            );
        }
        float w = zn.getWidth();
        float h = zn.getHeight();
        // The bubble is square and centred on the monster; w 40, h 60 gives mx 60, shiftX -10 and
        // shiftY 0.
        float mx = (w + h) * 0.6f;
        NeFollower addi = (NeFollower) addImage(new NeFollower(zn, 0, 0), settings.monstersBubble, 0, 0, 0, mx, mx);
        addi.shiftX = (zn.getWidth() - mx) * 0.5f;
        addi.shiftY = (zn.getHeight() - mx) * 0.5f;
        addi.addAction(Actions.sequence(
                Actions.delay(300),
                Actions.scaleTo(0.7f, 0.7f, 40),
                Actions.scaleTo(2.5f, 2.5f, 10),
                Actions.removeActor()
        ));
        addi.setOriginCenter();
        addi.addAction(Actions.repeat(6, Actions.sequence(
                Actions.scaleTo(0.9f, 0.9f, 50),
                Actions.scaleTo(1.1f, 1.1f, 50)
        )));
        addi.act(1);

        grLevel.addActor(addi);

        // The bubble is kept on the monster as its additional image.
        zn.additional = addi;

    }



    public void openNextLevel() {
        state.level++;
        openLevel(state.episode, state.level);
    }



    public void removeRayHandler() {
        if (rayHandler != null) {
            Array<Light> tmp = new Array<>();
            // Deactivating a box2dLight light takes it out of lightList, so the loop runs over a
            // copy to avoid changing the list mid-iteration.
            for (Light l : rayHandler.lightList)
                tmp.add(l);
            for (Light l : tmp)
                l.setActive(false);
            rayHandler.dispose();
            rayHandler = null;
        }
    }

    /**
     * 75430 ms gives minutes 1, sec 15 and one digit of tenths 4, so "1'15''4". In short form,
     * zero parts are dropped: 15000 gives "15''" rather than "15''0".
     */
    public String formatTime(int timeInMsec, boolean short3) {
        int minutes = timeInMsec / 60000;

        timeInMsec -= minutes * 60000;
        int sec = timeInMsec / 1000;
        int hsec = (timeInMsec - sec * 1000) / 100;
        if (short3) {
            if (minutes != 0 && hsec != 0)
                return minutes + "'" + sec + "''" + hsec;
            else if (minutes != 0)
                return minutes + "'" + sec + "''";
            else if (hsec != 0)
                return sec + "''" + hsec;
            else
                return sec + "''";
        }

        if (minutes != 0)
            return minutes + "'" + sec + "''" + hsec;
        else
            return sec + "''" + hsec;
    }

}
