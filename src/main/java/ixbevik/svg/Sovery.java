package ixbevik.svg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixbevik.libese.Logg;

/**
 * Walks an SVG document with the transforms of its groups and hands every image, rect, text and
 * path to the subclass. Positions come out with a bottom-left origin: x, y is the corner of an
 * element of size w, h that is turned by r degrees around its centre. Elements and attributes are
 * read through the overridable helpers below, so MaSVGCompressed can accept its short forms.
 */
public abstract class Sovery {
    /**
     * When set, image names keep their ".png".
     */
    public static boolean saveExtension = false;

    public float SVGWidth, SVGHeight;

    static final Pattern PATH_TOKEN = Pattern.compile("[A-Za-z]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    public void load(String fileName) {
        load(Gdx.files.internal(fileName));
    }

    /**
     * A file that does not parse leaves an empty root, so nothing is emitted and onFinish still
     * runs.
     */
    public void load(FileHandle file) {
        XmlReader.Element root = new XmlReader.Element("a", null);
        try {
            root = new XmlReader().parse(file);
        } catch (Exception e) {
            Logg.log("Error loading " + file);
        }
        loadFromString(root);
    }

    public void loadFromString(XmlReader.Element root) {
        SVGWidth = getFloat(getAttribute(root, "width", "0", false).replace("px", ""));
        SVGHeight = getFloat(getAttribute(root, "height", "0", false).replace("px", ""));
        loadElement(root, new Affine2());
        onFinish();
    }

    //override it
    public void onFinish() {
    }

    /**
     * Groups and the root are walked into; shapes are not. Definitions are skipped.
     */
    public void loadElement(XmlReader.Element e, Affine2 parent) {
        String name = e.getName();
        if (name.equals("defs")) return;
        Affine2 m = getTransform(e, parent);
        if (isImage(name)) {
            float[] b = getBox(e, m);
            newImage(getImageName(getAttribute(e, "xlink:href", "", false)), e, b[0], b[1], b[2], b[3], b[4]);
        } else if (isRect(name)) {
            float[] b = getBox(e, m);
            newRect(getTitle(e), e, b[0], b[1], b[2], b[3], b[4]);
        } else if (isText(name)) {
            loadText(e, m);
        } else if (name.equals("path")) {
            newPath(getPath(getAttribute(e, "d", "", false), m), e, getTitle(e));
        } else {
            for (int i = 0; i < e.getChildCount(); i++) loadElement(e.getChild(i), m);
        }
    }

    /**
     * The transform functions apply in the order they are written, after the parent's.
     */
    public Affine2 getTransform(XmlReader.Element e, Affine2 parent) {
        Affine2 m = new Affine2(parent);
        String[] parts = getAttribute(e, "transform", "", false).split("\\)");
        for (String part : parts) {
            if (!part.contains("(")) continue;
            part = part.trim() + ")";
            if (isTranslate(part)) {
                float[] t = getTranslateFloats(part);
                m.translate(t[0], t[1]);
            } else if (isMatrix(part)) {
                float[] v = getMatrixFloats(part);
                Affine2 t = new Affine2();
                t.m00 = v[0];
                t.m10 = v[1];
                t.m01 = v[2];
                t.m11 = v[3];
                t.m02 = v[4];
                t.m12 = v[5];
                m.mul(t);
            } else if (isScale(part)) {
                // scale(s) is scale(s,s)
                float[] s = getScaleFloats(part);
                m.scale(s[0], s[1] == 0 ? s[0] : s[1]);
            } else {
                // rotate(a) or rotate(a,cx,cy)
                float[] r = getRotationFloats(part);
                m.translate(r[1], r[2]).rotate(r[0]).translate(-r[1], -r[2]);
            }
        }
        return m;
    }

    /**
     * x, y, w, h and rotation of a box element. A mirroring transform gives a negative height.
     */
    public float[] getBox(XmlReader.Element e, Affine2 m) {
        float x = getFloat(getAttribute(e, "x", "0", false));
        float y = getFloat(getAttribute(e, "y", "0", false));
        float w = getFloat(getAttribute(e, "width", "0", false));
        float h = getFloat(getAttribute(e, "height", "0", false));
        Vector2 centre = new Vector2(x + w / 2, y + h / 2);
        m.applyTo(centre);
        float scaleX = (float) Math.sqrt(m.m00 * m.m00 + m.m10 * m.m10);
        float scaleY = scaleX == 0 ? 0 : m.det() / scaleX;
        w *= scaleX;
        h *= scaleY;
        return new float[]{centre.x - w / 2, SVGHeight - centre.y - h / 2, w, h, getRotation(m)};
    }

    /**
     * SVG turns clockwise with y down; flipping y makes it counterclockwise, so the sign changes.
     */
    public float getRotation(Affine2 m) {
        return -(float) Math.toDegrees(Math.atan2(m.m10, m.m00));
    }

    /**
     * The text of all lines of a text element, joined by new lines. y is the baseline and h the
     * font size. The fill comes from the first line's style, then from the text's, black when
     * neither sets one.
     */
    public void loadText(XmlReader.Element e, Affine2 m) {
        XmlReader.Element span = getChild(e, "tspan");
        String text = e.getText();
        XmlReader.Element at = e;
        String style = getAttribute(e, "style", "", false);
        if (span != null) {
            text = "";
            for (int i = 0; i < e.getChildCount(); i++) {
                XmlReader.Element line = e.getChild(i);
                if (!line.getName().equals(span.getName())) continue;
                if (!text.equals("")) text += "\n";
                if (line.getText() != null) text += line.getText();
            }
            if (!getAttribute(span, "x", "", false).equals("")) at = span;
            style = getAttribute(span, "style", "", false) + ";" + style;
        }
        if (text == null) text = "";
        Vector2 base = new Vector2(getFloat(getAttribute(at, "x", "0", false)), getFloat(getAttribute(at, "y", "0", false)));
        m.applyTo(base);
        float scaleY = (float) Math.sqrt(m.m01 * m.m01 + m.m11 * m.m11);
        float h = getFloat(getStyle(style, "font-size", "0").replace("px", "")) * scaleY;
        String fill = getColor(style);
        Color color = fill.startsWith("#") ? Color.valueOf(fill) : new Color(0, 0, 0, 1);
        newText(text, e, base.x, SVGHeight - base.y, 0, h, getRotation(m), color);
    }

    /**
     * The end point of every segment of a path "d", in the order drawn, relative moves resolved.
     */
    public Array<Vector2> getPath(String d, Affine2 m) {
        Array<String> tokens = new Array<String>();
        Matcher matcher = PATH_TOKEN.matcher(d);
        while (matcher.find()) tokens.add(matcher.group());
        Array<Vector2> points = new Array<Vector2>();
        float cx = 0, cy = 0, startX = 0, startY = 0;
        char command = 'M';
        int i = 0;
        while (i < tokens.size) {
            if (Character.isLetter(tokens.get(i).charAt(0))) {
                command = tokens.get(i++).charAt(0);
                if (command == 'Z' || command == 'z') {
                    cx = startX;
                    cy = startY;
                }
                continue;
            }
            char c = Character.toUpperCase(command);
            boolean relative = c != command;
            int n = (c == 'H' || c == 'V') ? 1 : (c == 'C') ? 6 : (c == 'S' || c == 'Q') ? 4 : (c == 'A') ? 7 : 2;
            if (i + n > tokens.size) break;
            float[] v = new float[n];
            for (int k = 0; k < n; k++) v[k] = getFloat(tokens.get(i + k));
            i += n;
            if (c == 'H') cx = relative ? cx + v[0] : v[0];
            else if (c == 'V') cy = relative ? cy + v[0] : v[0];
            else {
                cx = relative ? cx + v[n - 2] : v[n - 2];
                cy = relative ? cy + v[n - 1] : v[n - 1];
            }
            if (c == 'M') {
                startX = cx;
                startY = cy;
                // further pairs after a move are lines
                command = relative ? 'l' : 'L';
            }
            Vector2 p = new Vector2(cx, cy);
            m.applyTo(p);
            p.y = SVGHeight - p.y;
            points.add(p);
        }
        return points;
    }

    public boolean isImage(String element) {
        return element.equals("image");
    }

    public boolean isRect(String element) {
        return element.equals("rect");
    }

    public boolean isText(String element) {
        return element.equals("text");
    }

    public XmlReader.Element getChild(XmlReader.Element e, String what) {
        return e.getChildByName(what);
    }

    public boolean isTranslate(String transform) {
        return transform.contains("translate(");
    }

    public boolean isScale(String transform) {
        return transform.contains("scale(");
    }

    public boolean isMatrix(String transform) {
        return transform.contains("matrix(");
    }

    public float[] getTranslateFloats(String transform) {
        return getTwoFloats(transform, "translate(");
    }

    public float[] getScaleFloats(String transform) {
        return getTwoFloats(transform, "scale(");
    }

    public float[] getRotationFloats(String transform) {
        return getThreeFloats(transform, "rotate(");
    }

    public float[] getMatrixFloats(String transform) {
        return getSixFloats(transform, "matrix(");
    }

    /**
     * Checks one style declaration, e.g. "fill:#ff0000" for "fill".
     */
    public boolean isStyle(String style, String property) {
        return style.startsWith(property + ":");
    }

    /**
     * With inherit, the parent's value stands in for a missing one.
     */
    public String getAttribute(XmlReader.Element e, String attribute, String defaultValue, boolean inherit) {
        String r = e.getAttribute(attribute, defaultValue);
        if (inherit && r.equals(defaultValue) && e.getParent() != null) r = e.getParent().getAttribute(attribute, defaultValue);
        return r;
    }

    /**
     * One property of a style-like attribute: getAttributeValue(e, "style", "opacity", "1") gives
     * "0.5" for style="fill:#ffffff;opacity:0.5".
     */
    public String getAttributeValue(XmlReader.Element e, String attribute, String property, String defaultValue) {
        return getStyle(getAttribute(e, attribute, "", false), property, defaultValue);
    }

    public String getStyle(String style, String property, String defaultValue) {
        for (String part : style.split(";")) {
            part = part.trim();
            if (isStyle(part, property)) return part.substring(part.indexOf(':') + 1).trim();
        }
        return defaultValue;
    }

    /**
     * The fill of a style as written, "#rrggbb" in an editor's files; "none" when it has none.
     */
    public String getColor(String style) {
        return getStyle(style, "fill", "none");
    }

    public float getOpacity(XmlReader.Element e) {
        return getFloat(getAttributeValue(e, "style", "opacity", "1"));
    }

    /**
     * "gfx/hero.png" gives "hero" ("hero.png" with saveExtension).
     */
    public String getImageName(String source) {
        String name = source.substring(Math.max(source.lastIndexOf('/'), source.lastIndexOf('\\')) + 1);
        if (!saveExtension && name.endsWith(".png")) name = name.substring(0, name.length() - 4);
        return name;
    }

    public String getTitle(XmlReader.Element e) {
        XmlReader.Element title = getChild(e, "title");
        if (title == null) return getAttribute(e, "title", "", false);
        return title.getText() == null ? "" : title.getText();
    }

    public String getParentTitle(XmlReader.Element e) {
        return e.getParent() == null ? "" : getTitle(e.getParent());
    }

    /**
     * The numbers after prefix up to ")", split by commas or spaces; missing ones stay 0.
     */
    public float[] getFloats(String text, String prefix, int count) {
        float[] val = new float[count];
        int start = text.indexOf(prefix);
        if (start == -1) return val;
        int end = text.indexOf(')', start);
        if (end == -1) end = text.length();
        String[] parts = text.substring(start + prefix.length(), end).trim().split("[,\\s]+");
        for (int i = 0; i < count && i < parts.length; i++) val[i] = getFloat(parts[i]);
        return val;
    }

    public float getOneFloat(String text, String prefix) {
        return getFloats(text, prefix, 1)[0];
    }

    public float[] getTwoFloats(String text, String prefix) {
        return getFloats(text, prefix, 2);
    }

    public float[] getThreeFloats(String text, String prefix) {
        return getFloats(text, prefix, 3);
    }

    public float[] getSixFloats(String text, String prefix) {
        return getFloats(text, prefix, 6);
    }

    /**
     * Skips the length of id, not its text, so getInt("item12","item") gives 12.
     */
    public int getInt(String name, String id) {
        return getInt(name.substring(id.length()));
    }

    /**
     * Text that is not a number gives 0.
     */
    public int getInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public float getFloat(String name, String id) {
        return getFloat(name.substring(id.length()));
    }

    public float getFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public abstract void newImage(String label, XmlReader.Element e, float x, float y, float w, float h, float rotation);

    public abstract void newRect(String label, XmlReader.Element e, float x, float y, float w, float h, float rotation);

    public abstract void newText(String text, XmlReader.Element e, float x, float y, float w, float h, float rotation, Color color);

    public abstract void newPath(Array<Vector2> endPointsRelative, XmlReader.Element e, String title);
}
