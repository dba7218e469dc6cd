/*
 * Base libGDX screen that queues assets, shows a logo and progress bar while they load, then
 * builds interface screens from cached PAK files or SVG files and routes string actions. Each
 * render polls the asset manager. Once the queue is empty, finishLoading copies atlases, textures
 * and the font into fields and the subclass hook finishedLoading runs. After that, render draws
 * the background, game stage, foreground and interface stage in that order. Each update runs
 * queued actions, tap detection, score sync, actor animation and back-key handling. Actions
 * handled by execute open screens, levels, links or dialogs; anything it does not recognise goes
 * to the subclass action method.
 */
package ixbevik.lib.simple;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.HashMap;

import ixbevik.hermes.Hermes;
import ixbevik.lib.MaFileCache;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaScreen;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;
import ixbevik.svg.MaSVGClean;
import ixbevik.svg.MaSVGInterfaceLoader2;

public abstract class Msi extends MaScreen {

    /**
     * Static copy of the frame number, set on each unpaused update, so code without a screen
     * reference can read it.
     */
    public static long currentFrame;
    /**
     * Rebuilt by finishLoading in the same order as atlasNames; getAnimationAtlas relies on the
     * two arrays sharing indices.
     */
    public Array<TextureAtlas> atlases = new Array<TextureAtlas>();
    /**
     * Two interface groups. preOpenScreen swaps them so index 0 holds the screen being built and
     * index 1 the previous one, which it then clears.
     */
    public Array<Group> groups = new Array<Group>();
    public MsiState state;


    /**
     * Frame of the first back press on the main screen, or 0 when none is pending; preOpenScreen
     * resets it.
     */
    public long lastBack;
    /**
     * Optional separate stage for level content; when null, the level group sits inside the
     * interface group and the interface stage's camera is used.
     */
    public Stage stGame;
    protected MsiLevelData leveldata;
    protected MaSVGClean levelloader;
    public Hermes hermes;
    /**
     * At most one dialog group at a time, attached to the current interface group.
     */
    Group dialog;
    /**
     * Full "gfx/..." paths in the order loadAtlas queued them.
     */
    protected Array<String> atlasNames = new Array<String>();
    /**
     * Keys are file names without the "gfx/" prefix; a null value marks a texture that is queued
     * but not yet fetched from the manager.
     */
    public HashMap<String, Texture> textures = new HashMap<String, Texture>();
    /**
     * Empty means no font was queued, and finishLoading then sets font to null.
     */
    public String fontName = "";
    protected Texture loadingBar;
    /**
     * Starts with room for 64 images and keeps at most 300 free ones.
     */
    public Pool<MaImage> poolOfImages = new Pool<MaImage>(64, 300) {
        @Override
        protected MaImage newObject() {
            return new MaImage();
        }
    };
    protected long backpressedFrame = 0;
    /**
     * Created on first use and shared by every screen, since it is static.
     */
    private static GlyphLayout glyphLayout;

    public boolean wasTouched = false;
    public boolean justUntouched = false;
    public Vector2 firsttouch = new Vector2(0, 0);
    /**
     * -1 turns off the distance check; otherwise it is the largest stage-unit distance between
     * press and release that still counts as a tap.
     */
    public float allowedTouchDistance = -1;

    protected MaImage loadingLogo, loadingBarImage;

    /**
     * Any positive value stops render right after clearing and skips update entirely.
     */
    public int pause = 0;
    /**
     * Makes the post-loading block in render run only once.
     */
    protected boolean loadingHandled = false;
    public Group grLevel = new Group();
    /**
     * Static pool shared by all screens, starting with room for 16 vectors and keeping at most 100
     * free ones.
     */
    public static Pool<Vector2> poolOfVectors = new Pool<Vector2>(16, 100) {
        @Override
        protected Vector2 newObject() {
            return new Vector2();
        }
    };

    /**
     * Creates both interface groups up front so the first preOpenScreen swap has two indices to
     * exchange; Hermes is created only when it reports itself present.
     */
    public Msi(App app) {
        super(app);
        clearArrays();
        app.loadSounds();
        if (Hermes.isPresent()) {
            hermes = new Hermes();
            hermes.init();
        }
        groups.add(new Group());
        groups.add(new Group());

    }

    /**
     * Caches the three interface folders, then marks the interface as cached so doOpenScreen and
     * showDialog take the PAK path instead of SVG.
     */
    public void cacheFolders() {
        MaFileCache.loadFolder("interface/");
        MaFileCache.loadFolder("interface-vertical/");
        MaFileCache.loadFolder("interface-horizontal/");
        App.setInterfaceCached();
    }

    /**
     * Caching must come before opening the main screen so that screen already loads from PAK; font
     * must be non-null here, which needs a font queued before finishLoading.
     */
    public void defaultFinishLoading() {
        cacheFolders();
        openScreen("mainscreen");
        this.font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.font.setUseIntegerPositions(true);
        App.setDontDuplicateSounds();
    }

    /**
     * Picks at most one platform suffix, then tries an orientation folder for the result. For
     * example, "interface/level" on iOS with "interface/level-ios.pak" cached becomes
     * "interface/level-ios". In landscape it then becomes "interface-horizontal/level-ios" if that
     * PAK exists. An orientation file therefore needs the same suffix to be found.
     */
    public void loadPAK(String filename, Group gr) {
        MaSVGInterfaceLoader2 loader = new MaSVGInterfaceLoader2(this, gr, 0);

        if (App.system == MaSystem.iOS && (MaFileCache.has(filename + "-ios.pak")))
            filename = filename + "-ios";
        else if (App.subsystem == MaSystem.Desktop && (MaFileCache.has(filename + "-desktop.pak")))
            filename = filename + "-desktop";
        else if (App.subsystem == MaSystem.TV && (MaFileCache.has(filename + "-tv.pak")))
            filename = filename + "-tv";

        // prefer an orientation-specific interface when one is cached
        if (App.width > App.height) {
            // Width equal to height takes the vertical branch; names without "interface/" pass
            // unchanged because replace finds nothing.
            if (MaFileCache.has(filename.replace("interface/", "interface-horizontal/") + ".pak"))
                filename = filename.replace("interface/", "interface-horizontal/");
        } else if (MaFileCache.has(filename.replace("interface/", "interface-vertical/") + ".pak"))
            filename = filename.replace("interface/", "interface-vertical/");


        loader.loadPak(filename + ".pak");

        // Runs after every PAK load, including dialogs, so the loading images are removed and
        // level data is hooked up.
        afterLoading(gr);
    }

    /**
     * Finds the position of "gfx/" plus the mapped name in atlasNames. With atlasNames
     * [gfx/a.atlas, gfx/interface.atlas] this returns atlases.get(1). If the name is absent, cur
     * ends at atlasNames.size and the first atlas is returned instead.
     */
    public TextureAtlas getAnimationAtlas(String atlasName) {
        String n = getAnimationAtlasName(atlasName);
        int cur = 0;
        for (String name : atlasNames) {
            if (name.equals("gfx/" + n))
                break;
            cur++;
        }
        if (atlases.size > cur)
            return atlases.get(cur);
        else
            return atlases.get(0);
    }

    /**
     * Passes text through Hermes when it exists; otherwise returns the input unchanged.
     */
    public String gl(String in) {
        if (hermes != null)
            in = hermes.gl(in);
        return in;
    }

    protected void checkBackKey() {
        // Back fires on release, not press: holding BACK, or holding ESC while finishIn is -1,
        // only arms the flag.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) || (Gdx.input.isKeyPressed(111) && this.finishIn == -1)) {  //111 = ESCAPE
            backpressed = true;
        } else {
            // A key still held, such as ESC while finishIn is not -1, leaves the flag unchanged so
            // nothing fires mid-press.
            if (Gdx.input.isKeyPressed(Input.Keys.BACK) || Gdx.input.isKeyPressed(111)) {

            } else {
                if (backpressed) back();
                backpressed = false;
            }
        }
    }

    /**
     * Acts only on screens whose round starts with "mainscreen". The first press records the frame
     * and shows a hint; a press on any later frame exits. On TV and desktop the first press exits
     * at once.
     */
    public void back() {
        if (round.startsWith("mainscreen")) {
            if (lastBack != 0 && lastBack != frame) {
                app.order("isend");
                Gdx.app.exit();
            } else {
                if (App.isSystem(MaSystem.TV) || App.isSystem(MaSystem.Desktop)) {
                    app.order("isend");
                    Gdx.app.exit();
                }
                lastBack = frame;
                app.order(":" + app.gl("Push back again to exit."));
            }
        }
    }

    /**
     * The null entry tells finishLoading and finishLoadingTextures to fetch this texture once
     * loaded.
     */
    public void loadTexture(String file) {
        manager.load("gfx/" + file, Texture.class);
        textures.put(file, null);
    }

    public void loadAtlas(String file) {
        // Skips atlases the manager already holds, so they are not added to atlasNames a second
        // time.
        if (manager.isLoaded("gfx/" + file))
            return;
        manager.load("gfx/" + file, TextureAtlas.class);
        atlasNames.add("gfx/" + file);
    }

    /**
     * The atlases array keeps its old entries until the next finishLoading rebuilds it from
     * atlasNames.
     */
    public void unloadAtlas(String file) {
        if (manager.isLoaded("gfx/" + file))
            manager.unload("gfx/" + file);
        if (atlasNames.contains("gfx/" + file, false))
            atlasNames.removeValue("gfx/" + file, false);
    }

    /**
     * Only one font is tracked; a later call replaces fontName.
     */
    public void loadFont(String file) {
        manager.load("fonts/" + file, BitmapFont.class);
        fontName = "fonts/" + file;
    }

    /**
     * The font must already be loaded, and every call sets linear filtering on its texture again.
     */
    public BitmapFont getFont(String font) {
        BitmapFont ret = manager.get(font, BitmapFont.class);
        ret.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return ret;
    }

    /**
     * Fills only entries that are still null, so textures fetched earlier are left as they are.
     */
    public void finishLoadingTextures() {
        for (String file : textures.keySet()) {
            if (textures.get(file) == null) {
                textures.put(file, manager.get("gfx/" + file, Texture.class));
                textures.get(file).setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
        }
    }

    /**
     * Blocks until any remaining queued assets load, then frees the loading logo and bar textures.
     */
    public void finishLoading() {
        if (!manager.update())
            manager.finishLoading();
        if (loading != null) {
            loading.dispose();
            loading = null;
        }
        if (loadingBar != null) {
            loadingBar.dispose();
            loadingBar = null;
        }
        // Clears every actor on the interface stage, including the loading logo and bar added by
        // updateProgress.
        stage.clear();
        atlases.clear();
        // Rebuilds atlases in atlasNames order, keeping the index match that getAnimationAtlas
        // depends on.
        for (String name : atlasNames)
            atlases.add(manager.get(name, TextureAtlas.class));
        // Refetches every texture, not just the null ones, and sets linear filtering on each.
        for (String file : textures.keySet()) {
            textures.put(file, manager.get("gfx/" + file, Texture.class));
            textures.get(file).setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        if (!fontName.equals("")) {
            this.font = manager.get(fontName, BitmapFont.class);
            this.font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        } else
            this.font = null;
    }

    /**
     * Empties the queued-action list so actions from one screen do not run on the next.
     */
    public void clearArrays() {
        this.todo.clear();
    }

    /**
     * Atlases are searched in order and the first match wins. Otherwise a loose "name.png", then
     * "name.jpg", is wrapped as a full-size region; for example, "bg" with only "bg.jpg" queued
     * returns the whole jpg. Null when nothing matches.
     */
    public TextureAtlas.AtlasRegion getRegion(String name) {
        for (int i = 0; i < atlases.size; i++) {
            TextureAtlas.AtlasRegion ret = atlases.get(i).findRegion(name);
            if (ret != null) {
                return ret;
            }
        }
        if (textures.containsKey(name + ".png")) {
            Texture t = textures.get(name + ".png");
            return new TextureAtlas.AtlasRegion(t, 0, 0, t.getWidth(), t.getHeight());
        } else if (textures.containsKey(name + ".jpg")) {
            Texture t = textures.get(name + ".jpg");
            return new TextureAtlas.AtlasRegion(t, 0, 0, t.getWidth(), t.getHeight());
        }
        return null;
    }

    public abstract void finishedLoading();

    public void updateProgress() {
        // Bar and logo width: 700 in landscape or square, 550 in portrait.
        int w = 550;
        if (App.width >= App.height) w = 700;

        if (loading == null) {

            // The first call builds the loading display from the logo plus either a bar or a line
            // image. Without either pair it calls finishLoading, which blocks until loading ends.
            if (Gdx.files.internal("gfx/loading-logo.png").exists() && Gdx.files.internal("gfx/loading-bar.png").exists()) {
                /* initialize the rendering assets */
                loading = new Texture(Gdx.files.internal("gfx/loading-logo.png"));
                loading.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                loadingBar = new Texture(Gdx.files.internal("gfx/loading-bar.png"));

                loadingLogo = new MaImage(loading);
                loadingBarImage = new MaImage(loadingBar);

                // Keeps the original width, because setWidth changes it before the height is
                // scaled. A 350x100 logo at w 700 becomes 700x200.
                float sw = loadingLogo.getWidth();
                loadingLogo.setWidth(w);
                loadingLogo.setHeight(loadingLogo.getHeight() * (loadingLogo.getWidth() / sw));

                loadingLogo.posToXCenter();
                loadingLogo.posToYCenter();

                loadingBarImage.setY(loadingLogo.getY());
                loadingBarImage.setX(loadingLogo.getX());
                loadingBarImage.setHeight(15);
                // Bar length follows progress, so 0.5 progress at w 700 gives 350.
                loadingBarImage.setWidth(manager.getProgress() * w);


                stage.addActor(loadingLogo);
                stage.addActor(loadingBarImage);
            } else if (Gdx.files.internal("gfx/loading-logo.png").exists() && Gdx.files.internal("gfx/loading-line.png").exists()) {
                /* initialize the rendering assets */
                loading = new Texture(Gdx.files.internal("gfx/loading-logo.png"));
                loading.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                loadingBar = new Texture(Gdx.files.internal("gfx/loading-line.png"));

                loadingLogo = new MaImage(loading);
                loadingBarImage = new MaImage(loadingBar);

                float sw = loadingLogo.getWidth();

                loadingLogo.setWidth(w);
                loadingLogo.setHeight(loadingLogo.getHeight() * (loadingLogo.getWidth() / sw));

                loadingLogo.posToXCenter();
                loadingLogo.posToYCenter();
                // In this layout the line sits 40 units below the logo and is 20 high, instead of
                // a 15-high bar level with the logo.
                loadingBarImage.setY(loadingLogo.getY() - 40);
                loadingBarImage.setX(loadingLogo.getX());
                loadingBarImage.setHeight(20);
                loadingBarImage.setWidth(manager.getProgress() * w);


                stage.addActor(loadingLogo);
                stage.addActor(loadingBarImage);

            } else {
                finishLoading();
            }

        } else {
            // Later calls only stretch the bar and draw the stage, unless the screen is paused.
            loadingBarImage.setWidth(manager.getProgress() * w);
            if (pause > 0) return;
            stage.draw();

        }
    }

    /**
     * Returns the laid-out width of the text in the given font.
     */
    public static float getFontBoundsWidth(BitmapFont font, String text) {
        if (glyphLayout == null) {
            glyphLayout = new GlyphLayout();
        }
        glyphLayout.setText(font, text);
        return glyphLayout.width;
    }


    /**
     * Drawn each frame after loading, beneath the game stage and the interface stage.
     */
    public abstract void drawBackground();

    public void drawForeground() {
    }

    public void unloadScreen() {
    }

    public void exit() {
        app.order("isend");
        Gdx.app.exit();
    }


    @Override
    public void render() {
        renderClear();

        if (pause > 0) return;

        // While manager.update() reports unfinished work, only the progress display is drawn.
        if (!manager.update()) {
            updateProgress();
        } else {
            // This block runs once after the queue empties; loadingHandled records that it ran.
            // Without a queued font, font stays null.
            if (font == null && !loadingHandled) {
                loadingHandled = true;
                updateProgress();
                finishLoading();
                finishedLoading();
            }

            // Draw order sets layering: background, game stage, foreground, then interface stage
            // on top.
            drawBackground();
            if (stGame != null)
                stGame.draw();
            drawForeground();
            stage.draw();
        }
    }

    /**
     * Records the press in stage coordinates and decides on release whether it was a tap. With
     * allowedTouchDistance 20, a press at (100,100) and release at (110,115) is about 18 apart and
     * reacts; a release at (130,100) is 30 apart and returns null.
     */
    public Actor interfaceTouched() {
        if (Gdx.input.justTouched()) {
            wasTouched = true;
            justUntouched = false;
            firsttouch.set(Gdx.input.getX(), Gdx.input.getY());
            stage.screenToStageCoordinates(firsttouch);
        } else {
            if (wasTouched && !Gdx.input.isTouched()) {
                touch.set(Gdx.input.getX(), Gdx.input.getY());
                stage.screenToStageCoordinates(touch);
                wasTouched = false;
                // True only on the release frame; the next frame without a touch sets it back to
                // false.
                justUntouched = true;
                if (allowedTouchDistance == -1 || firsttouch.dst(touch) <= allowedTouchDistance) {
                    return interfaceTouchedReact();
                } else return null;
            } else
                justUntouched = false;
        }
        // Reached on frames with no release; clears the touch flags whenever the screen is not
        // touched.
        if (!Gdx.input.isTouched()) {
            justTouched = false;
            wasTouched = false;
        }
        return null;
    }

    public Camera getLevelCamera() {
        if (stGame == null) return stage.getCamera();
        return stGame.getCamera();
    }

    /**
     * Called on every unpaused update; a subclass can override it to change touch handling.
     */
    public void touch() {
        interfaceTouched();
    }

    /**
     * Writes state.lastscore into the "_score" text element when the screen has one.
     */
    public void updateScore() {
        if (specialElements.containsKey("_score"))
            ((MaInText) specialElements.get("_score")).setText("" + state.lastscore);
    }

    /**
     * Refreshes the text only when state.updateScore returns true.
     */
    public void synchroniseScore() {
        if (state.updateScore())
            updateScore();
    }

    @Override
    public void update(long frame, int tick) {
        // Pausing also freezes frame and currentFrame, because they are assigned after this check.
        if (pause > 0) return;
        this.frame = frame;
        currentFrame = frame;
        // Queued actions run before touch handling in the same frame.
        todo.update(this);
        touch();
        long p = frame % 61;

        synchroniseScore();

        // A paused game status stops actor animation and Hermes updates, but back and menu keys
        // are still checked.
        if (state.status != MsiStatus.Paused) {
            if (stGame != null)
                stGame.act(1f);
            // Each update advances actors by a fixed delta of 1, so action durations count update
            // ticks rather than seconds.
            stage.act(1f);
            if (hermes != null)
                hermes.update();
        }

        checkBackKey();
        checkMenuKey();
    }

    /**
     * Draws the region twice across the play width (App.width minus both px margins), scrolled by
     * repeat plus state. With width 800, px 0 and repeat+state 850, x is 50: the first copy starts
     * at -50 and the second at -50 + 800*back. Both copies are scaled by move.
     */
    public void drawParalax(String file, float repeat, float ray, float state, float move, float back) {
        TextureAtlas.AtlasRegion ret = this.getRegion(file);
        float x = (repeat + state) % ((App.width - (App.px * 2f)));
        spriteBatch.draw(this.getRegion(file), App.px - x, ray, ret.getRegionWidth() * move, ret.getRegionHeight() * move);
        spriteBatch.draw(this.getRegion(file), (App.px - x) + ((App.width - (App.px * 2f)) * back), ray, ret.getRegionWidth() * move, ret.getRegionHeight() * move);
    }

    /**
     * Skips drawing when the region is unknown. toFit stretches both copies over the play area,
     * making the first 2 wider to cover the seam. Otherwise height keeps the aspect ratio: a
     * 400x200 region at play width 800 is drawn 400 high.
     */
    public void drawParalax(String file, float ray, float state, boolean toFit) {
        TextureAtlas.AtlasRegion ret = this.getRegion(file);
        if (ret == null) return;
        float x = state % ((App.width - (App.px * 2f)));
        if (toFit) {
            spriteBatch.draw(this.getRegion(file), App.px - x, ray, (App.width - (App.px * 2f)) + 2, App.height - (App.py * 2f));
            spriteBatch.draw(this.getRegion(file), (App.px - x) + ((App.width - (App.px * 2f))), ray, (App.width - (App.px * 2f)), App.height - (App.py * 2f));
        } else {
            spriteBatch.draw(this.getRegion(file), App.px - x, ray, (App.width - (App.px * 2f)), ret.getRegionHeight() * (App.width - (App.px * 2f)) / ret.getRegionWidth());
            spriteBatch.draw(this.getRegion(file), (App.px - x) + ((App.width - (App.px * 2f))), ray, (App.width - (App.px * 2f)), ret.getRegionHeight() * (App.width - (App.px * 2f)) / ret.getRegionWidth());
        }
    }

    /**
     * Receives every action string that execute does not handle itself.
     */
    public abstract void action(Object sender, String action, int tag);

    public boolean hasOptions() {
        return false;
    }

    public boolean isScrollable() {
        return false;
    }

    /**
     * Convenience form with tag 0.
     */
    public void action(Actor sender, String action) {
        action(sender, action, 0);
    }

    /**
     * Sender is null here, so the hideif actions in execute must not arrive through this form.
     */
    public void action(String action) {
        action(null, action, 0);
    }

    /**
     * Hides and disables touch for children of the current interface group that lie strictly
     * inside the named zone; an unknown zone does nothing.
     */
    public void hideZone(String section) {
        if (specialZones.containsKey(section)) {
            MsiBorder b = specialZones.get(section);
            for (Actor e : curIntGroup.getChildren()) {
                if (b.hasInsideStrict(e)) {
                    e.setVisible(false);
                    e.setTouchable(Touchable.disabled);
                }
            }
        }
    }

    public void preOpenScreen(String what) {
        lastBack = 0;
        clearArrays();
        // The "end:" action sees the old round and the "start:" action the new one, because round
        // is reassigned between them.
        action("end:" + round);
        roundprevious = round;
        round = what;
        action("start:" + round);
        // After the swap, the previous screen's group is at index 1 and is cleared, while the
        // reused group at index 0 is brought to front and made fully visible.
        groups.swap(0, 1);
        clearToFront(groups.get(0));
        clearGroup(groups.get(1));

        curIntGroup = groups.get(0);
        curIntGroup.setVisible(true);
        curIntGroup.getColor().a = 1;

    }

    /**
     * One act pass lets new actors apply their first actions before the "loaded:" action fires.
     */
    public void postOpenScreen(String what) {
        stage.act(1f);
        action("loaded:" + round);

    }

    public void doOpenScreen(String what) {
        if (App.interfaceCached) {
            // Both branches build into groups[0], the group preOpenScreen just prepared.
            loadPAK("interface/" + what, groups.get(0));
        } else
            loadSVGScreen("interface/" + what + ".svg", groups.get(0));

    }

    /**
     * The three steps must run in this order: prepare the groups, load the file, then act and
     * announce.
     */
    public void openScreen(String what) {
        preOpenScreen(what);
        doOpenScreen(what);
        postOpenScreen(what);

    }

    /**
     * Returning true stops execute from opening the screen or level itself.
     */
    public boolean loadingShow(String to) {
        return false;
    }

    public void actionBeforeLevelLoaded() {
    }

    public void actionAfterLevelLoaded() {
    }

    /**
     * Opens the "level" interface, then attaches grLevel behind it at index 0, or into a cleared
     * stGame. Episode and level are stored before the level file loads so the loaders can read
     * them; "levels/" plus the level code plus ".svg" is loaded between the two hooks.
     */
    public void openLevel(char episode, int level) {
        clearGroup(grLevel);
        openScreen("level");
        if (stGame == null)
            groups.get(0).addActorAt(0, grLevel);
        else {
            stGame.clear();
            stGame.addActor(grLevel);
        }
        state.level = level;
        state.episode = episode;

        action("start:loadingLevel");

        String svg = leveldata.getLevelCode(episode, level) + ".svg";
        actionBeforeLevelLoaded();
        levelloader.load("levels/" + svg);
        actionAfterLevelLoaded();

    }

    /**
     * Empty actions are ignored. The branches are tested in order, so url|, game, hideif* and
     * delay: prefixes take the whole string, including any semicolons. Only later actions are
     * split on ';'. Each "game ixbevik.brickextreme" case must stay ahead of the generic "game
     * ixbevik." branch.
     */
    @Override
    public void execute(Object sender, String action, int tag) {
        // Accumulates the rebuilt delay string.
        String cur = "";
        if (action.equals("")) return;

        if (action.startsWith("url|")) {
            String[] parts = action.split("\\|");
            app.openUrl("http://" + parts[1]);
            unTouch();
        } else if (action.equals("game ixbevik.brickextreme") && App.isSystem(MaSystem.Amazon)) {
            addToDo("game ixbevik.briktv");
        } else if (action.equals("game ixbevik.brickextreme") && App.isSystem(MaSystem.AndroidTV)) {
            app.order(":Search for BRIK Extreme on Google Play!");
        } else if (action.startsWith("game ixbevik.")) {
            // substring(5) drops "game ", so "game ixbevik.briktv" becomes "ixbevik.briktv".
            if (App.isSystem(MaSystem.AndroidTV))
                app.openUrl("market://details?id=" + action.substring(5));
            else
                app.openUrl(App.getMarketUrlStart() + action.substring(5));
            unTouch();
        } else if (action.startsWith("hideiftv")) {
            // Hide actions remove the sending actor and its running actions when their condition
            // holds; the sender must be an Actor.
            if (App.isSystem(MaSystem.TV)) {
                ((Actor) sender).clearActions();
                ((Actor) sender).remove();
            }
        } else if (action.startsWith("hideifnothack")) {
            ((Actor) sender).clearActions();
            ((Actor) sender).remove();
        } else if (action.startsWith("hideifpremium")) {
            if (App.premium) {
                ((Actor) sender).clearActions();
                ((Actor) sender).remove();
            }
        } else if (action.startsWith("hideifnotpremium")) {
            if (!App.premium) {
                ((Actor) sender).clearActions();
                ((Actor) sender).remove();
            }
        } else if (action.startsWith("hideifdesktop")) {
            if (App.isSystem(MaSystem.Desktop)) {
                ((Actor) sender).clearActions();
                ((Actor) sender).remove();
            }
        } else if (action.startsWith("hideifnotgoogleplay")) {
            if (!App.isSystem(MaSystem.GooglePlay)) {
                ((Actor) sender).clearActions();
                ((Actor) sender).remove();
            }
        } else if (action.startsWith("delay:")) {
            // Counts down once per pass through the queue. "delay:3:screen-menu" re-queues
            // "delay:2:screen-menu"; "delay:1:screen-menu" queues "screen-menu". Colons inside the
            // target survive because the parts are rejoined with ':'. Fewer than three parts does
            // nothing.
            String[] parts = action.split("\\:");
            if (parts != null)
                if (parts.length > 2) {
                    int d = Mel.getInt(parts[1]);
                    d--;
                    if (d <= 0) {
                        for (int i = 2; i < parts.length; i++)
                            cur += parts[i] + ":";
                        addToDo(cur.substring(0, cur.length() - 1), sender);
                    } else {
                        parts[1] = "" + d;
                        for (int i = 0; i < parts.length; i++)
                            cur += parts[i] + ":";
                        addToDo(cur.substring(0, cur.length() - 1), sender);
                    }
                }
        } else if (action.contains(";")) {
            // Each piece runs recursively with the same sender and tag; empty pieces stop at the
            // empty check.
            String[] parts = action.split("\\;");
            for (int i = 0; i < parts.length; i++)
                execute(sender, parts[i], tag);
        } else if (action.equals("exit")) {
            exit();
        } else if (action.startsWith("screen-")) {
            if (loadingShow(action)) return;
            // Only the text up to the next hyphen is used, so "screen-options" opens "options".
            String[] parts = action.split("\\-");
            if (parts != null)
                if (parts.length > 1)
                    if (parts[0].equals("screen"))
                        openScreen(parts[1]);
        } else if (action.startsWith("level-")) {
            if (loadingShow(action)) return;
            // "level-a12" gives episode 'a' and level 12.
            String[] parts = action.split("\\-");
            if (parts != null)
                if (parts.length > 1)
                    if (parts[0].equals("level"))
                        openLevel(parts[1].charAt(0), getInt(parts[1].substring(1)));
        } else if (action.startsWith("delayedscreen-")) {
            // Same as "screen-" but bypasses the loadingShow hook.
            String[] parts = action.split("\\-");
            if (parts != null)
                if (parts.length > 1)
                    if (parts[0].equals("delayedscreen"))
                        openScreen(parts[1]);
        } else if (action.startsWith("delayedlevel-")) {
            // Same as "level-" but bypasses the loadingShow hook.
            String[] parts = action.split("\\-");
            if (parts != null)
                if (parts.length > 1)
                    if (parts[0].equals("delayedlevel"))
                        openLevel(parts[1].charAt(0), getInt(parts[1].substring(1)));
        } else
            action(sender, action, tag);
    }

    /**
     * Replaces any open dialog. Because the dialog sits inside the current interface group, it is
     * cleared along with that group when a later screen swap clears it.
     */
    public void showDialog(String svg) {
        if (dialog != null)
            dialog.remove();
        dialog = new Group();
        curIntGroup.addActor(dialog);

        if (App.interfaceCached) loadPAK("interface/" + svg, dialog);
        else loadSVGScreen("interface/" + svg + ".svg", dialog);
    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.remove();
            dialog = null;
        }
    }

    /**
     * Removes any loading images, passes the group to level data unless that data is paused, and
     * blanks the "_fps" text.
     */
    @Override
    public void afterLoading(Group group) {
        if (loadingLogo != null)
            loadingLogo.remove();
        if (loadingBarImage != null)
            loadingBarImage.remove();
        if (leveldata != null && leveldata.paused == false)
            leveldata.afterLoading(this, group);
        if (specialElements.containsKey("_fps"))
            ((MaInText) specialElements.get("_fps")).setText("");
    }

    /**
     * Physics contact hooks do nothing by default; subclasses override the ones they need.
     */
    public void newtonContactBegin(Contact contact) {
    }

    public void newtonContactEnd(Contact contact) {
    }

    public void newtonPreSolve(Contact contact, Manifold oldManifold) {
    }

    public void newtonPostSolve(Contact contact, ContactImpulse impulse) {
    }

    /**
     * Default mapping, so getAnimationAtlas looks up "gfx/interface.atlas".
     */
    public String getAnimationAtlasName(String atlasName) {
        return "interface.atlas";
    }

    /**
     * Resets the image (as for a pooled one) and sets its region by name, position, rotation d,
     * size and a centre origin so rotation pivots on the middle. The region is null for an unknown
     * name.
     */
    public MaImage addImage(MaImage ret, String what, float x, float y, float d, float desiredW, float desiredH) {

        ret.reset();
        ret.setName(what);
        ret.region = getRegion(what);
        ret.setX(x);
        ret.setY(y);
        ret.setRotation(d);
        ret.setWidth(desiredW);
        ret.setHeight(desiredH);
        ret.setOriginX(ret.getWidth() / 2);
        ret.setOriginY(ret.getHeight() / 2);
        ret.setVisible(true);

        return ret;
    }

    /**
     * Takes the region directly and skips reset, so any state not set here carries over from
     * earlier use.
     */
    public static MaImage addImage(MaImage ret,String name, TextureRegion region, float x, float y, float d, float desiredW, float desiredH) {

        ret.setName(name);
        ret.region = region;
        ret.setX(x);
        ret.setY(y);
        ret.setRotation(d);
        ret.setWidth(desiredW);
        ret.setHeight(desiredH);
        ret.setOriginX(ret.getWidth() / 2);
        ret.setOriginY(ret.getHeight() / 2);
        ret.setVisible(true);

        return ret;
    }
}
