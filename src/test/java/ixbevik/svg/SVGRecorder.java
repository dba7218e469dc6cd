package ixbevik.svg;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Test helper: writes down every element a loader gets, one line each, as
 * "kind x y w h rotation {attributes}" (a text adds its colour, a path its points).
 */
public class SVGRecorder extends MaSVGClean {
    public Array<String> lines = new Array<String>();

    static String box(float x, float y, float w, float h, float r) {
        return Math.round(x) + " " + Math.round(y) + " " + Math.round(w) + " " + Math.round(h) + " " + Math.round(r);
    }

    @Override
    public void newImage(float x, float y, float w, float h, float rotation, HashMap<String, String> attr) {
        lines.add("i " + box(x, y, w, h, rotation) + " " + new TreeMap<String, String>(attr));
    }

    @Override
    public void newRect(float x, float y, float w, float h, float rotation, HashMap<String, String> attr) {
        lines.add("r " + box(x, y, w, h, rotation) + " " + new TreeMap<String, String>(attr));
    }

    @Override
    public void newText(float x, float y, float w, float h, float rotation, Color color, HashMap<String, String> attr) {
        lines.add("t " + box(x, y, w, h, rotation) + " " + color + " " + new TreeMap<String, String>(attr));
    }

    @Override
    public void newPath(Array<Vector2> points, HashMap<String, String> attr) {
        lines.add("p " + points + " " + new TreeMap<String, String>(attr));
    }
}
