/*
 * Adds string fields to a text label; construction passes straight to its parent.
 */
package ixbevik.lib;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class MaInText extends MaText {

    public String title = "", click, focusin, focusout, load;


    public MaInText(String text, BitmapFont font) {
        super(text, font);
    }
}
