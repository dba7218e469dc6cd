/*
 * Turns parsed SVG elements and binary pak streams into one set of abstract callbacks for images,
 * rectangles, text and paths, each carrying a string attribute map. The XML-side overrides gather
 * attributes with getAttributes(Element) and forward to the abstract float-based methods, while
 * loadPak reads the same shapes from a byte stream and calls those same abstract methods. In a pak
 * stream, strings are zero-terminated UTF-8, and counts and floats are 4-byte big-endian
 * ByteBuffer values. A repeated value is stored as a backtick plus an index into the values list,
 * which loadPak clears first so that indexes restart at zero for each file.
 */
package ixbevik.svg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;

import ixbevik.lib.MaFileCache;
import ixbevik.libese.Logg;

public abstract class MaSVGClean extends MaSVGCompressed {
    /**
     * Decoded literal strings in the order they were read; a backtick reference picks an entry by
     * index, so this list must grow in exactly the order the writer's own list grew.
     */
    Array<String> values = new Array<String>();

    /**
     * Numbers shapes by their "parenttitle" attribute: the first call for a title gives suffix 0
     * and later calls count up, e.g. "door" yields "door0", then "door1". Returns "" when the key
     * is absent. It shares parenttitlecounter with the String overload, so both overloads number
     * the same titles together until clearTitleCounter empties it.
     */
    public String getNameByGroup(HashMap<String, String> attr) {
        if (!attr.containsKey("parenttitle")) return "";
        if (parenttitlecounter==null) parenttitlecounter=new HashMap<String, Integer>();
        String k=attr.get("parenttitle");
        if (parenttitlecounter.containsKey(k)) {
            parenttitlecounter.put(k,parenttitlecounter.get(k)+1);

        } else {
            parenttitlecounter.put(k,0);
        }
        return k+String.valueOf(parenttitlecounter.get(k));
    }


    @Override
    public void newImage(String label, XmlReader.Element e, float x, float y, float w, float h, float rotation) {
        HashMap<String, String> attr = getAttributes(e);
        // The label goes under "name", which the pak writer shortens to "n" and getKey expands
        // back.
        attr.put("name", label);
        newImage(x, y, w, h, rotation, attr);
    }

    @Override
    public void newRect(String label, XmlReader.Element e, float x, float y, float w, float h, float rotation) {
        HashMap<String, String> attr = getAttributes(e);
        attr.put("name", label);
        // The style is read with inherit false, so only this element's own "style" or short "s"
        // attribute supplies the color.
        attr.put("color", getColor(getAttribute(e, "style", "", false)));
        newRect(x, y, w, h, rotation, attr);
    }

    @Override
    public void newText(String text, XmlReader.Element e, float x, float y, float w, float h, float rotation, Color color) {
        HashMap<String, String> attr = getAttributes(e);
        // The color stays a separate argument rather than an attribute because the pak format
        // writes it as four floats ahead of the attribute block.
        attr.put("text", text);
        newText(x, y, w, h, rotation, color, attr);
    }

    @Override
    public void newPath(Array<Vector2> endPointsRelative, XmlReader.Element e, String text) {
        newPath(endPointsRelative, getAttributes(e));
    }


    /**
     * Both the XML route and loadPak end in these four methods, so an implementation receives
     * shapes the same way from either source.
     */
    public abstract void newImage(float x, float y, float w, float h, float rotation, HashMap<String, String> attr);

    public abstract void newRect(float x, float y, float w, float h, float rotation, HashMap<String, String> attr);

    public abstract void newText(float x, float y, float w, float h, float rotation, Color color, HashMap<String, String> attr);

    public abstract void newPath(Array<Vector2> endPointsRelative, HashMap<String, String> attr);

    /**
     * Returns the default for a null map or a missing key; a key present with a null value returns
     * null, not the default.
     */
    public String getAttribute(HashMap<String, String> atts, String key, String defaultValue) {
        if (atts == null) return defaultValue;
        if (!atts.containsKey(key)) return defaultValue;
        return atts.get(key);
    }


    public HashMap<String, String> getAttributes(XmlReader.Element e) {
        HashMap<String, String> attr = new HashMap<String, String>();
        // getChild has no short alias for "desc", so only a child literally named "desc" supplies
        // a description.
        XmlReader.Element desc = getChild(e, "desc");
        // collect description, title, event handlers, opacity, layer and parent title
        if (desc != null) {
            attr.put("desc", desc.getText().trim());
        }
        // The title is stored even when empty, unlike the entries below, which putIfNotNull drops
        // when they are "".
        attr.put("title", getTitle(e));
        // inherit is true, so each handler may come from the element, its parent or its
        // grandparent (see getAttribute).
        putIfNotNull(attr, "onload", getAttribute(e, "onload", "", true));
        putIfNotNull(attr, "onfocusin", getAttribute(e, "onfocusin", "", true));
        putIfNotNull(attr, "onfocusout", getAttribute(e, "onfocusout", "", true));
        putIfNotNull(attr, "onclick", getAttribute(e, "onclick", "", true));
        putIfNotNull(attr, "onmousemove", getAttribute(e, "onmousemove", "", true));
        putIfNotNull(attr, "onmouseover", getAttribute(e, "onmouseover", "", true));
        putIfNotNull(attr, "onmouseout", getAttribute(e, "onmouseout", "", true));
        putIfNotNull(attr, "onmouseup", getAttribute(e, "onmouseup", "", true));
        putIfNotNull(attr, "onmousedown", getAttribute(e, "onmousedown", "", true));
        putIfNotNull(attr, "onfocusout", getAttribute(e, "onfocusout", "", true));
        putIfNotNull(attr, "onfocusout", getAttribute(e, "onfocusout", "", true));
        // Opacity is taken from the style property and falls back to "1.0" when the property is
        // not found.
        putIfNotNull(attr, "opacity", getAttributeValue(e, "style", "opacity", "1.0"));
        putIfNotNull(attr, "layer", getLayerName(e));
        String parenttitle=getParentTitle(e);
        if (!parenttitle.equals("")) putIfNotNull(attr, "parenttitle",parenttitle);
        return attr;
    }

    /**
     * Despite the name, only empty strings are skipped; value is dereferenced, so it must not be
     * null.
     */
    public void putIfNotNull(HashMap<String, String> inside, String name, String value) {
        if (!value.equals("")) inside.put(name, value);
    }



    /**
     * Lookup order: cached pak, cached svg, packaged pak, then svg as the last resort. For
     * example, open("level1") with nothing cached and no level1.pak packaged ends in
     * super.load("level1.svg").
     */
    public void open(String fileName) {
        if (MaFileCache.has(fileName+".pak")) {
            loadPak(fileName+".pak");
        } else if (MaFileCache.has(fileName+".svg")) {
            super.load(fileName+".svg");
        } else if (Gdx.files.internal(fileName+".pak").exists()) {
            loadPak(fileName+".pak");
        } else {
            super.load(fileName+".svg");
        }
    }


    @Override
    public void load(String fileName) {
        if (Gdx.files.internal(fileName).exists()) {
            super.load(fileName);
        } else {
            // When the SVG file is absent, every ".svg" in the path becomes ".pak", e.g.
            // "maps/a.svg" becomes "maps/a.pak".
            loadPak(fileName.replace(".svg", ".pak"));
        }
    }

    /**
     * Reverses putKey's shortening: "t" becomes "title" and "n" becomes "name"; any other key
     * passes through unchanged.
     */
    public String getKey(InputStream i) {
        String s=getString(i);
        if (s.equals("t")) return "title";
        if (s.equals("n")) return "name";
        return s;
    }

    public String getHashString(InputStream i) {
        String s=getString(i);
        // Any string not starting with a backtick is a literal, including the empty string, and is
        // appended to values. This mirrors hashValue, which writes a literal only on a value's
        // first occurrence. For example, the written sequence "red", "blue", "`0" rebuilds values
        // as ["red","blue"], and the third string resolves to "red".
        if (s=="" || s.length()<=0 || s.charAt(0)!='`') {
            values.add(s);
            return s;
        }
        int choose=getInt(s.substring(1));
        // A reference index past the end of the list yields "" instead of failing.
        if (choose>=values.size) return "";
        return values.get(choose);
    }

    /**
     * Reads a single string from the stream and returns "" for a null stream or on an I/O
     * exception.
     */
    public String getString(InputStream i) {
        if (i == null) return "";
        try {
            Array<Byte> bytes = new Array<Byte>();
            byte[] b=new byte[1];
            while (true) {
                // Reading stops at a zero byte or at end of stream; the terminator is consumed but
                // not kept.
                if (i.read(b) == -1 || b[0] == 0) break;
                bytes.add(b[0]);
            }
            byte[] r = new byte[bytes.size];
            for (int index=0; index<bytes.size; index++) {
                r[index] = bytes.get(index);
            }
            try {
                return new String(r, "UTF-8");
            } catch (Throwable e) {
            }
            // If UTF-8 decoding throws, the bytes are decoded with the platform default charset
            // instead.
            return new String(r);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Layout: a 4-byte count, then that many key/value string pairs. Each key is read before its
     * value, matching putAttributes, because getHashString appends to values in stream order.
     * Returns null for a null stream or on an exception.
     */
    public HashMap<String, String> getAttributes(InputStream i) {
        if (i == null) return null;
        try {
            byte[] b=new byte[4];
            i.read(b);
            int count = ByteBuffer.wrap(b).getInt();
            HashMap<String, String> result = new HashMap<String, String>();
            for (int index=0; index<count; index++) {
                result.put(getKey(i), getHashString(i));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads four floats in r, g, b, a order; a null stream or an exception yields opaque white.
     */
    public Color getColor(InputStream i) {
        if (i == null) return new Color(1, 1, 1, 1);
        try {
            byte[] b=new byte[4];
            i.read(b);
            float r = ByteBuffer.wrap(b).getFloat();
            i.read(b);
            float g = ByteBuffer.wrap(b).getFloat();
            i.read(b);
            float bb = ByteBuffer.wrap(b).getFloat();
            i.read(b);
            float a = ByteBuffer.wrap(b).getFloat();
            return new Color(r, g, bb, a);
        } catch (Exception e) {
            e.printStackTrace();
            return new Color(1, 1, 1, 1);
        }
    }


    /**
     * Reads a 4-byte count followed by that many two-float vectors; returns null for a null stream
     * or on an exception.
     */
    public Array<Vector2> getVector2Array(InputStream i) {
        if (i == null) return null;
        try {
            Array<Vector2> result = new Array<Vector2>();
            byte[] b=new byte[4];
            i.read(b);
            int count = ByteBuffer.wrap(b).getInt();
            for (int index=0; index<count; index++) {
                result.add(getVector2(i));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads x then y as two 4-byte floats; a null stream or an exception gives (0, 0).
     */
    public Vector2 getVector2(InputStream i) {
        if (i == null) return new Vector2(0, 0);
        try {
            Array<Float> floats = new Array<Float>();
            byte[] b=new byte[4];
            i.read(b);
            float result = ByteBuffer.wrap(b).getFloat();

            i.read(b);
            float result2 = ByteBuffer.wrap(b).getFloat();
            return new Vector2(result, result2);
        } catch (Exception e) {
            e.printStackTrace();
            return new Vector2(0, 0);
        }
    }

    public void loadPak(String path) {
        // Back-reference indexes are per file, so the table must be emptied before reading.
        values.clear();
        InputStream stream = null;
        try {
            if (MaFileCache.has(path)) {
                Logg.list("fromBytes",path);
                stream = new ByteArrayInputStream((byte[]) MaFileCache.get(path));
            } else {
                Logg.list("fromFILE",path);
                FileHandle input = Gdx.files.internal(path);
                // A missing file returns here without calling onFinish.
                if (!input.exists()) return;
                stream = input.read();
            }

            byte[] b=new byte[3];
            stream.read(b);
            String s = new String(b);
            // A header other than the three ASCII bytes "pak" also returns before onFinish.
            if (!s.equals("pak")) {
                Logg.list("Corrupted PAK file.");
                return;
            }
            b=new byte[4];
            stream.read(b);
            int version = ByteBuffer.wrap(b).getInt();
            // Version 1 stores the SVG width and height right after the header; version 0 has no
            // dimensions. Any other version reads no records, but the method still reaches
            // onFinish.
            if (version == 1) {
                b=new byte[4];
                stream.read(b);
                SVGWidth = ByteBuffer.wrap(b).getFloat();
                b=new byte[4];
                stream.read(b);
                SVGHeight = ByteBuffer.wrap(b).getFloat();
            }
            if ((version == 0) || (version == 1)) {
                // One tag byte starts each record, and end of stream ends the loop. An
                // unrecognised tag byte is simply skipped, and reading continues with the next
                // byte.
                while (true) {
                    b=new byte[1];
                    if (stream.read(b)==-1) break;
                    char c=(char)b[0];
                    // Image and rect records have the same layout: five floats (x, y, w, h,
                    // rotation) followed by the attribute block.
                    if (c == 'i') {
                        b=new byte[4];
                        stream.read(b);
                        float x = ByteBuffer.wrap(b).getFloat();
                        stream.read(b);
                        float y = ByteBuffer.wrap(b).getFloat();
                        stream.read(b);
                        float w = ByteBuffer.wrap(b).getFloat();
                        stream.read(b);
                        float h = ByteBuffer.wrap(b).getFloat();
                        stream.read(b);
                        float r = ByteBuffer.wrap(b).getFloat();
                        newImage(x, y, w, h, r, getAttributes(stream));

                    } else if (c == 'r') {
                        b=new byte[4];
                        stream.read(b);
                        float x = ByteBuffer.wrap(b).getFloat();
                        stream.read(b);
                        float y = ByteBuffer.wrap(b).getFloat();
                        stream.read(b);
                        float w = ByteBuffer.wrap(b).getFloat();
                        stream.read(b);
                        float h = ByteBuffer.wrap(b).getFloat();
                        stream.read(b);
                        float r = ByteBuffer.wrap(b).getFloat();
                        newRect(x, y, w, h, r, getAttributes(stream));
                    } else if (c == 'p') {
                        // Java evaluates arguments left to right, so the vector list is read
                        // before the attributes, matching the order in which newPath writes them.
                        newPath(getVector2Array(stream), getAttributes(stream));
                    } else if (c == 't') {
                        b=new byte[4];
                        stream.read(b);
                        float x = ByteBuffer.wrap(b).getFloat();
                        stream.read(b);
                        float y = ByteBuffer.wrap(b).getFloat();
                        stream.read(b);
                        float w = ByteBuffer.wrap(b).getFloat();
                        stream.read(b);
                        float h = ByteBuffer.wrap(b).getFloat();
                        stream.read(b);
                        float r = ByteBuffer.wrap(b).getFloat();
                        // Again relies on left-to-right evaluation: the color floats precede the
                        // attribute block in the stream.
                        newText(x, y, w, h, r, getColor(stream), getAttributes(stream));
                    }
                }

            }

            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached after a full read or a caught exception, but not after the early returns above.
        onFinish();

    }


}
