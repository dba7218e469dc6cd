/*
 * Writes the pak format that loadPak reads. save writes the header, then loads the source SVG so
 * that the inherited XML handling calls the overridden newImage, newRect, newText and newPath,
 * each of which appends a tag byte, floats and an attribute block. The first record written
 * triggers start, which puts the SVG width and height right after the header, as version 1
 * requires. An SVG yielding no shapes therefore produces only the 7-byte header. Repeated
 * attribute values are written as backtick references through the inherited values list, and every
 * write method does nothing while bos is null.
 */
package ixbevik.svg;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class MaSVGCompress extends MaSVGClean {
    BufferedOutputStream bos;
    File writer;
    /**
     * Written into the header; loadPak expects the width and height floats to follow only when
     * this is 1.
     */
    int version = 1;
    /**
     * Ensures the dimensions are written once per save, before the first record.
     */
    boolean started = false;

    public void start() {
        if (started) return;
        putFloat(SVGWidth);
        putFloat(SVGHeight);
        started = true;
    }

    /**
     * Resets started and the values table so each output file gets its own header sequence and
     * reference indexes, and replaces any existing output file.
     */
    public void save(String svgPath, String output) {
        try {
            started = false;
            values.clear();
            writer = new FileHandle(output).file();
            if (writer.isFile()) {
                writer.delete();
            }
            writer.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(writer));
            // 7 bytes: ASCII "pak", then the version as a big-endian int.
            bos.write(ByteBuffer.allocate(7).put((byte) 'p').put((byte) 'a').put((byte) 'k').putInt(version).array());
            load(new FileHandle(svgPath));
            bos.flush();
            bos.close();
            // The source SVG is deleted only after the output was written and closed; an exception
            // before this point leaves it in place.
            new FileHandle(svgPath).delete();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void putFloat(float value) {
        if (bos == null) return;
        try {
            bos.write(ByteBuffer.allocate(4).putFloat(value).array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putVector2(Vector2 vector) {
        if (bos == null) return;
        try {
            bos.write(ByteBuffer.allocate(4).putFloat(vector.x).array());
            bos.write(ByteBuffer.allocate(4).putFloat(vector.y).array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putColor(Color color) {
        if (bos == null) return;
        try {
            bos.write(ByteBuffer.allocate(4).putFloat(color.r).array());
            bos.write(ByteBuffer.allocate(4).putFloat(color.g).array());
            bos.write(ByteBuffer.allocate(4).putFloat(color.b).array());
            bos.write(ByteBuffer.allocate(4).putFloat(color.a).array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putVector2Array(Array<Vector2> arrayFloat) {
        if (bos == null) return;
        try {
            bos.write(ByteBuffer.allocate(4).putInt(arrayFloat.size).array());
            for (int index=0; index<arrayFloat.size; index++) {
                putVector2(arrayFloat.get(index));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shortens "title" to "t" and "name" to "n"; getKey performs the reverse mapping when reading.
     */
    public void putKey(String key) {
        if (key.equals("title")) putString("t"); else
        if (key.equals("name")) putString("n");
        else putString(key);
    }

    /**
     * Writes UTF-8 bytes followed by a single 0 byte, which getString treats as the terminator.
     */
    public void putString(String text) {
        if (bos == null) return;

        try {
            bos.write(text.getBytes("utf-8"));
            bos.write(ByteBuffer.allocate(1).put((byte) 0).array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value itself on its first occurrence and records it; later occurrences return a
     * backtick plus its index. For example, "red", "blue", "red" are written as "red", "blue",
     * "`0". Matching uses equals, not identity.
     */
    public String hashValue(String value) {
        if (!values.contains(value,false)) {
            values.add(value);
            return value;
        } else {
            return "`"+values.indexOf(value,false)+"";
        }
    }

    public void putAttributes(HashMap<String, String> attr) {
        if (bos == null) return;
        try {
            // The count is the number of keys. Pairs follow in the map's iteration order, and the
            // reader rebuilds its values list in the same stream order.
            bos.write(ByteBuffer.allocate(4).putInt(attr.keySet().size()).array());
            for (String key : attr.keySet()) {
                putKey(key);
                putString(hashValue(attr.get(key)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void newImage(float x, float y, float w, float h, float r, HashMap<String, String> attr) {
        if (bos == null) return;
        start();
        try {
            // Image record: tag 'i', then x, y, w, h and rotation as floats, then attributes; rect
            // and text records follow the same pattern.
            bos.write(ByteBuffer.allocate(1).put((byte) 'i').array());
            bos.write(ByteBuffer.allocate(4).putFloat(x).array());
            bos.write(ByteBuffer.allocate(4).putFloat(y).array());
            bos.write(ByteBuffer.allocate(4).putFloat(w).array());
            bos.write(ByteBuffer.allocate(4).putFloat(h).array());
            bos.write(ByteBuffer.allocate(4).putFloat(r).array());
            putAttributes(attr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void newRect(float x, float y, float w, float h, float r, HashMap<String, String> attr) {
        if (bos == null) return;
        start();
        try {
            bos.write(ByteBuffer.allocate(1).put((byte) 'r').array());
            bos.write(ByteBuffer.allocate(4).putFloat(x).array());
            bos.write(ByteBuffer.allocate(4).putFloat(y).array());
            bos.write(ByteBuffer.allocate(4).putFloat(w).array());
            bos.write(ByteBuffer.allocate(4).putFloat(h).array());
            bos.write(ByteBuffer.allocate(4).putFloat(r).array());
            putAttributes(attr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void newText(float x, float y, float w, float h, float r, Color color, HashMap<String, String> attr) {
        if (bos == null) return;
        start();
        try {
            bos.write(ByteBuffer.allocate(1).put((byte) 't').array());
            bos.write(ByteBuffer.allocate(4).putFloat(x).array());
            bos.write(ByteBuffer.allocate(4).putFloat(y).array());
            bos.write(ByteBuffer.allocate(4).putFloat(w).array());
            bos.write(ByteBuffer.allocate(4).putFloat(h).array());
            bos.write(ByteBuffer.allocate(4).putFloat(r).array());
            // Text records put the four color floats between the geometry and the attributes, in
            // the order getColor reads them.
            putColor(color);
            putAttributes(attr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void newPath(Array<Vector2> endpoints, HashMap<String, String> attr) {
        if (bos == null) return;
        start();
        try {
            // Path record: tag 'p', the vector count, the x/y pairs, then attributes; there is no
            // geometry block.
            bos.write(ByteBuffer.allocate(1).put((byte) 'p').array());


            putVector2Array(endpoints);
            putAttributes(attr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
