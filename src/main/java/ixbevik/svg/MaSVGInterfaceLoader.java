/*
 * Builds scene2d actors on an MaScreen from parsed SVG elements, overriding the loader callbacks
 * for images, text, rectangles and paths (paths are ignored). Each created actor is added to the
 * shared group and then reads its handler attributes (onload, onclick, onfocusin, onfocusout); its
 * onload code runs through the screen with the shared wait value. Images can become nine-patches
 * or rows of tiles, chosen by the onmousemove attribute, and text styling comes from keywords in
 * onclick. Titles or texts starting with an underscore are registered in the screen's
 * specialElements, and non-text rectangles become borders in specialZones.
 */
package ixbevik.svg;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import ixbevik.lib.MaInDrawable;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaScreen;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiBorder;
import ixbevik.libese.Mel;

/**
 * This is a specific loader to load svg files to screen.
 */
public class MaSVGInterfaceLoader extends MaSVGCompressed {
    /**
     * Screen that creates every actor and runs the action code; all actors go into group.
     */
    protected MaScreen game;
    protected Group group;
    /**
     * Passed unchanged to every executed action code.
     */
    int wait;
    /**
     * When true, image alpha is left as created instead of taken from the element's opacity.
     */
    public boolean ignoreOpacity = false;
    /**
     * Text height divided by this gives the font scale, so h = 35 gives 0.5.
     */
    public float fontHeight = 70;    // bitmap font real height
    /**
     * Set by newText and not cleared afterwards; putText's "center" keyword recomputes the width
     * only once this is non-null.
     */
    String originaltext;

    public MaSVGInterfaceLoader(MaScreen screen, Group group, int wait) {
        super();
        game = screen;
        this.group = group;
        this.wait = wait;
    }

    public void execute(Actor a, String code, int wait) {
        game.executeAction(a, code, wait);
    }

    @Override
    public void newImage(String name, XmlReader.Element element, float x, float y, float w, float h, float rotation) {
        MaInImage img = null;
        boolean vis = true;
        // Holds a layout mode ("9patch…" or "repeater…") rather than a mouse handler.
        String onmousemove = element.getAttribute("onmousemove", "");

        if (onmousemove.startsWith("9patch")) {
            img = (MaInImage) game.addElement(group, new MaInDrawable(), name, (int) x, (int) y, false);
            img.setRotation(rotation);
            img.setWidth(w);
            img.setHeight(h);
            img.setOriginX(img.getWidth() / 2);
            img.setOriginY(img.getHeight() / 2);

            TextureAtlas.AtlasRegion r = game.getRegion(name);

            int vert;
            // Patch insets default to 20% of the region width plus one on both axes, so a 50 px
            // wide region gives 11.
            int horiz = (int) (r.getRegionWidth() * 0.2f + 1);

            // "9patch33" uses a third of each side: a 90x60 region gives horiz 30, vert 20.
            if (onmousemove.equals("9patch33")) {
                horiz = (int) (r.getRegionWidth() * 0.33f + 1);
                vert = (int) (r.getRegionHeight() * 0.33f + 1);
            } else if (onmousemove.equals("9patch1")) {
                horiz = (int) (r.getRegionWidth() * 0.1f + 1);
                vert = (int) (r.getRegionHeight() * 0.1f + 1);
            } else if (onmousemove.startsWith("9patch,")) {
                String array[] = onmousemove.split("\\,");
                horiz = (int) (r.getRegionWidth() * (Mel.getInt(array[1]) / 100f) + 1);
                vert = (int) (r.getRegionHeight() * (Mel.getInt(array[2]) / 100f) + 1);
            } else vert = horiz;

            // Left and right insets use horiz, top and bottom use vert.
            NinePatch n9patch = new NinePatch(r, horiz, horiz, vert, vert);
            Image spatch = new Image(n9patch);
            // Only the patch image gets positive sizes; the actor above keeps the signed w and h.
            if (w < 0) w = -w;
            if (h < 0) h = -h;

            spatch.setWidth(w);
            spatch.setHeight(h);
            spatch.setOrigin(spatch.getWidth() / 2, spatch.getHeight() / 2);
            spatch.setPosition(x, y);

            ((MaInDrawable) img).drawable = spatch.getDrawable();
        } else if (onmousemove.startsWith("repeater")) {
            // Expects "repeater,x" or "repeater,y", optionally followed by ",auto"; without "auto"
            // a single tile is made.
            String a[] = onmousemove.split(",");

            int rx = 1;
            int ry = 1;
            if (a[1].equals("x")) {
                if (a.length > 2 && a[2].equals("auto")) {
                    // With w = 300 and a 100 px region: (3.0 + 0.5) truncates to 3, plus 2 gives 5
                    // tiles of width 75, placed at x, x+75 … x+300.
                    rx = (int) (w / game.getRegion(name).getRegionWidth() + 0.5f) + 2;
                    w = w / (rx - 1);
                }
            } else if (a[1].equals("y")) {
                if (a.length > 2 && a[2].equals("auto")) {
                    ry = (int) (h / game.getRegion(name).getRegionHeight() + 0.5f) + 2;
                    h = h / (ry - 1);
                }
            }
            int counter = 0;
            for (int x1 = 0; x1 < rx; x1++)
                for (int y1 = 0; y1 < ry; y1++) {
                    img = (MaInImage) game.addElement(group, new MaInImage(), name, (int) (x + x1 * w), (int) (y + y1 * h), false);
                    img.setRotation(rotation);
                    img.setWidth(w);
                    img.setHeight(h);
                    img.setOriginX(img.getWidth() / 2);
                    img.setOriginY(img.getHeight() / 2);
                    // Each tile gets its index as value and, through getElementData, as a title
                    // suffix.
                    img.value = counter;
                    getElementData(element, img, counter++);
                }
            // img now points at the last tile, which below is hidden and gets its data a second
            // time without a suffix.
            vis = false;
        }

        if (img == null) {
            img = (MaInImage) game.addElement(group, new MaInImage(), name, (int) x, (int) y, false);
            img.setRotation(rotation);
            img.setWidth(w);
            img.setHeight(h);
            img.setOriginX(img.getWidth() / 2);
            img.setOriginY(img.getHeight() / 2);
        }

        if (!vis) img.setVisible(false);

        if (!ignoreOpacity) img.getColor().a = getOpacity(element);


        // Every branch ends here, so load code runs for the final img.
        getElementData(element, img, -1);
    }

    @Override
    public void newPath(Array<Vector2> vector2s, XmlReader.Element element, String style) {

    }

    public void getElementData(XmlReader.Element element, MaInImage img, int i) {
        XmlReader.Element title = getChild(element, "title");

        String titl = "";
        if (title != null) titl = title.getText();

        // Repeated tiles get distinct titles such as "row0", "row1".
        if (i >= 0) titl += i;
        // An empty title falls back to a name derived from the parent's title.
        if (titl.equals("") && element.getParent() != null) titl = getNameByGroup(getParentTitle(element));

        if (titl.startsWith("_")) {
            img.title = titl;
            game.specialElements.put(titl, img);
        } else img.title = titl;

        img.load = element.getAttribute("onload", "");
        img.focusin = element.getAttribute("onfocusin", "");
        img.focusout = element.getAttribute("onfocusout", "");
        img.click = element.getAttribute("onclick", "");

        // Only an onclick handler makes the image touchable.
        if (!img.click.equals("")) img.setTouchable(Touchable.enabled);

        // Empty handlers inherit from the direct parent element only, not from further ancestors.
        if (img.load.equals("") && element.getParent() != null) img.load = element.getParent().getAttribute("onload", "");
        if (img.focusin.equals("") && element.getParent() != null) img.focusin = element.getParent().getAttribute("onfocusin", "");
        if (img.focusout.equals("") && element.getParent() != null)
            img.focusout = element.getParent().getAttribute("onfocusout", "");

        // "initial" marks the image as preselected and runs "select" on it at load.
        if (element.getAttribute("onmouseover", "").equals("initial")) {
            img.selected = true;
            execute(img, "select", wait);
        }

        // These action names mark the image as a continuous button.
        if (img.click.equals("jump") || img.click.equals("use") || img.click.equals("switch")
                || img.click.equals("click") || img.click.equals("left") || img.click.equals("right")
                || img.click.equals("up") || img.click.equals("down") || img.click.equals("a") || img.click.equals("b")
        ) img.continuousButton = true;
        else img.continuousButton = false;

        execute(img, img.load, wait);

    }

    @Override
    public void newText(String txt, XmlReader.Element element, float x, float y, float w, float h, float rotation, Color fillColor) {
        // Null text creates no actor.
        if (txt == null) return;
        // The untranslated text is kept; "center" measures the displayed string, as the width
        // passed here does.
        originaltext = txt;
        txt = game.app.gl(txt);
        // Width is estimated from the font bounds scaled by h / fontHeight: 140 px text at h = 35
        // gives 70.
        putText(element, txt, x, y, Msi.getFontBoundsWidth(game.font, txt) * (h / fontHeight), h, rotation, fillColor);
    }

    public void putText(XmlReader.Element element, String txt, float x, float y, float w, float h, float rotation, Color fillColor) {

        // Created left-aligned; keywords below may change alignment, scale and width.
        MaInText text = (MaInText) game.addText(group, new MaInText(txt, game.font), (int) x, (int) y, (int) w, (int) h, 1, 1, Align.left, false);
        text.setRotation(rotation);
        text.label.setColor(fillColor);
        // Text content starting with an underscore is registered too, independently of the title.
        if (txt.startsWith("_")) game.specialElements.put(txt, text);

        XmlReader.Element title = getChild(element, "title");

        String titl = "";
        if (title != null) titl = title.getText();

        if (titl.startsWith("_")) {
            text.title = titl;
            game.specialElements.put(titl, text);
        } else text.title = titl;

        boolean sizeChanged = false;

        // onclick holds comma-separated style keywords, applied in order.
        String array[] = element.getAttribute("onclick", "").split(",");

        // A zero height falls back to fontHeight, giving scale 1.
        if (h == 0) h = fontHeight;

        for (int i = 0; i < array.length; i++) {
            String key = array[i];
            if (key.equals("black")) text.label.setColor(0, 0, 0, 1);
            else if (key.equals("addadheight")) {
                game.app.order("ads:height");
                float f = game.app.getIAnswer();
                text.setY(text.getY() + f);
            } else if (key.equals("yellow")) {
                text.label.setColor(0.95686275f, 0.7882353f, 0.42745098f, 1);
            } else if (key.equals("center")) {
                if (originaltext != null) {
                    // Recomputes the width from the displayed string, since width given by newRect
                    // may differ.
                    w = Msi.getFontBoundsWidth(game.font, txt) * (h / fontHeight);
                    text.label.setWidth(w);
                }

                text.label.setAlignment(Align.center);
            } else if (key.equals("right")) {
                text.label.setAlignment(Align.right);
            } else if (key.equals("small") || key.equals("0.5")) {
                // Fixed scales replace the height-based one; w is divided in place, so w = 100
                // becomes a label width of 200 and later keywords see 200.
                text.label.setFontScale(0.5f, 0.5f);
                text.label.setWidth(w /= 0.5f);
                sizeChanged = true;
            } else if (key.equals("verysmall") || key.equals("0.4")) {
                text.label.setFontScale(0.4f, 0.4f);
                text.label.setWidth(w /= 0.4f);
                sizeChanged = true;
            } else if (key.equals("0.7")) {
                text.label.setFontScale(0.7f, 0.7f);
                text.label.setWidth(w /= 0.7f);
                sizeChanged = true;
            } else if (key.equals("1")) sizeChanged = true;
            else if (key.equals("wrap")) {
                text.label.setWrap(true);
            }
        }

        if (!sizeChanged) {
            // Default scale follows the element height, e.g. h = 35 gives 0.5.
            text.label.setFontScale(h / fontHeight, h / fontHeight);
        }
        // Focus handlers are stored, but onclick is used only as keywords and gives no click
        // action.
        text.load = element.getAttribute("onload", "");
        text.focusin = element.getAttribute("onfocusin", "");
        text.focusout = element.getAttribute("onfocusout", "");
        execute(text, text.load, wait);
    }

    @Override
    public void newRect(String id, XmlReader.Element element, float x, float y, float w, float h, float radius) {
        // A rect with id "text" becomes a white label from its desc child; radius is passed in the
        // rotation slot.
        if (id.equals("text")) {
            XmlReader.Element desc = element.getChildByName("desc");
            String txt = "";
            if (desc != null) txt = desc.getText().trim();

            putText(element, txt, x, y, w, h, radius, new Color(1, 1, 1, 1));
        } else {
            getColor(getAttribute(element, "style", "", false));

            // Any other rect becomes a border zone keyed by id, replacing nothing else in the
            // scene.
            MsiBorder border = new MsiBorder(x, y, w, h);
            border.r = radius;
            game.specialZones.put(id, border);
            getBorderData(element, border, 0);
        }
    }

    public void getBorderData(XmlReader.Element element, MsiBorder border, int i) {
        // Border handlers live in its variables map under short keys.
        border.variables.put("load", element.getAttribute("onload", ""));
        border.variables.put("focusin", element.getAttribute("onfocusin", ""));
        border.variables.put("focusout", element.getAttribute("onfocusout", ""));
        border.variables.put("click", element.getAttribute("onclick", ""));

        // Load code runs only when non-empty, unlike images and texts.
        if (!border.variables.getString("load", "").equals(""))
            game.execute(border, border.variables.getString("load", ""), wait);


    }

}
