/*
 * Lets SVG lookups accept both standard names and shortened aliases. Element, child, attribute,
 * transform and style lookups each try the long form first and then a short alias, such as "i" for
 * image, "t(" for translate or "fs" for font-size. The class also keeps the per-title counter used
 * to number grouped shapes, and resolves an element's layer by walking up its ancestors.
 */
package ixbevik.svg;

import com.badlogic.gdx.utils.XmlReader;

import java.util.HashMap;

public abstract class MaSVGCompressed extends Sovery {
    /**
     * Created lazily on the first numbering call and stays null until then; both getNameByGroup
     * overloads share it.
     */
    protected HashMap<String, Integer> parenttitlecounter;

    public void clearTitleCounter() {
        if (parenttitlecounter!=null) parenttitlecounter.clear();
    }

    public String getNameByGroup(String parenttitle) {
        // Uses the same numbering as the map-based overload; a null or empty title returns ""
        // without touching the counter.
        if (parenttitle==null || parenttitle.equals("")) return "";
        if (parenttitlecounter==null) parenttitlecounter=new HashMap<String, Integer>();
        String k=parenttitle;
        if (parenttitlecounter.containsKey(k)) {
            parenttitlecounter.put(k,parenttitlecounter.get(k)+1);

        } else {
            parenttitlecounter.put(k,0);
        }
        return k+String.valueOf(parenttitlecounter.get(k));
    }

    /**
     * Starts at the parent, so the element's own label is ignored, and returns the nearest
     * ancestor's non-empty "inkscape:label" or short "il", or "" when none is found.
     */
    public String getLayerName(XmlReader.Element e) {
        if (e == null) return "";
        XmlReader.Element parnt = e.getParent();
        if (parnt == null) return "";
        String result = parnt.getAttribute("inkscape:label", "");
        if ((result == null) || (result.equals(""))) {
            result = parnt.getAttribute("il", "");
        }
        if ((result != null) && (!result.equals(""))) return result;
        return getLayerName(parnt);
    }

    public boolean isImage(String element) {
        return ((element.equals("image")) ||
                (element.equals("i")));
    }

    public boolean isRect(String element) {
        return ((element.equals("rect") ||
                (element.equals("r"))));
    }


    public boolean isText(String element) {
        return element.equals("text") || element.equals("t");
    }

    public String getImageName(String source) {
        // Expands the short forms before delegating, e.g. "@a.p" becomes "a.png" and then
        // "bubble-a.png".
        if (source.endsWith(".p")) source += "ng";
        if (source.startsWith("@")) source = "bubble-" + source.substring(1);
        return super.getImageName(source);
    }

    /**
     * Tries the full child name first; the short alias is consulted only for image, text, tspan
     * and title.
     */
    public XmlReader.Element getChild(XmlReader.Element e, String what) {
        XmlReader.Element result = e.getChildByName(what);
        if (result == null) {
            if (what.equals("image")) what = "i";
            if (what.equals("text")) what = "t";
            if (what.equals("tspan")) what = "s";
            if (what.equals("title")) what = "ti";
            result = e.getChildByName(what);
        }
        return result;
    }

    public boolean isTranslate(String transform) {
        return (transform.contains("translate(") || (transform.contains("t(")));
    }

    public boolean isScale(String transform) {
        return (transform.contains("scale(") || (transform.contains("s(")));
    }

    public boolean isMatrix(String transform) {
        return (transform.contains("matrix(") || (transform.contains("m(")));
    }

    public float[] getScaleFloats(String transform) {
        return transform.contains("scale(") ? getTwoFloats(transform, "scale(") : getTwoFloats(transform, "s(");
    }

    public float getRotationFloat(String transform) {
        return transform.contains("rotate(") ? getOneFloat(transform, "rotate(") : getOneFloat(transform, "r(");
    }

    public float[] getRotationFloats(String transform) {
        return transform.contains("rotate(") ? getThreeFloats(transform, "rotate(") : getThreeFloats(transform, "r(");
    }


    public float[] getTranslateFloats(String transform) {
        return transform.contains("translate(") ? getTwoFloats(transform, "translate(") : getTwoFloats(transform, "t(");
    }

    /**
     * Matches only when the style string starts with the property; font-size, fill and
     * font-opacity also match their aliases "fs", "f" and "fo".
     */
    public boolean isStyle(String style, String property) {
        if (style.startsWith(property + ":")) return true;
        if (property.equals("font-size")) property = "fs";
        if (property.equals("fill")) property = "f";
        if (property.equals("font-opacity")) property = "fo";
        return style.startsWith(property + ":");
    }

    public float[] getMatrixFloats(String transform) {
        return transform.contains("matrix(") ? getSixFloats(transform, "matrix(") : getSixFloats(transform, "m(");
    }

    /**
     * Search order: the long name on the element; if inherit is set, the long name on the parent
     * and then the grandparent; then the short alias on the element; and finally, if inherit is
     * set, the alias on the parent. A value equal to the default counts as missing. For example,
     * "transform" found only as "t" on the parent returns the parent's "t".
     */
    public String getAttribute(XmlReader.Element e, String attribute, String defaultValue, boolean inherit) {
        String r = e.getAttribute(attribute, defaultValue);
        if (!r.equals(defaultValue)) return r;
        if (inherit && e.getParent() != null) r = e.getParent().getAttribute(attribute, defaultValue);

        if ((r.equals(defaultValue)) && inherit && e.getParent() != null && e.getParent().getParent() != null) {
            r = e.getParent().getParent().getAttribute(attribute, defaultValue);
        }
        if (!r.equals(defaultValue)) return r;
        String n = attribute;
        // Only these long names have short aliases; any other attribute is retried under its own
        // name.
        if (attribute.equals("xlink:href")) n = "xf";
        else if (attribute.equals("inkscapelabel")) n = "il";
        else if (attribute.equals("width")) n = "w";
        else if (attribute.equals("title")) n = "ti";
        else if (attribute.equals("height")) n = "h";
        else if (attribute.equals("transform")) n = "t";
        else if (attribute.equals("style")) n = "s";
        r = e.getAttribute(n, defaultValue);
        return (r.equals(defaultValue) && inherit && e.getParent() != null) ? e.getParent().getAttribute(n, defaultValue) : r;
    }

}
