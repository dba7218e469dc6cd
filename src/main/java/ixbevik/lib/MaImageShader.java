/*
 * Draws like its parent image, but with the given shader set on the batch, which is reset to the
 * default afterwards.
 */
package ixbevik.lib;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class MaImageShader extends MaImage {
    public ShaderProgram shader = null;

    public void draw (Batch g, float parentAlpha) {
    	if (shader != null) g.setShader(shader);
        super.draw (g, parentAlpha);
    	if (shader != null) g.setShader(null);
    }
}
