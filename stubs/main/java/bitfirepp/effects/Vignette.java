// Stand-in for an unavailable post-processing library (bitfirepp), written from the calls in
// ixbevik.newton.NePlatformerGame. It applies no effect: the picture passes through unchanged.
package bitfirepp.effects;

import com.badlogic.gdx.graphics.Texture;
import bitfirepp.PostProcessorEffect;

public final class Vignette extends PostProcessorEffect {
	public Vignette(int viewportWidth, int viewportHeight, boolean controlSaturation) {
	}

	public void setIntensity(float intensity) {
	}

	public void setSaturation(float saturation) {
	}

	public void setLutTexture(Texture texture) {
	}

	public void setLutIndexVal(int index, int value) {
	}
}
