// Stand-in for an unavailable post-processing library (bitfirepp), written from the calls in
// ixbevik.newton.NePlatformerGame. It applies no effect: the picture passes through unchanged.
package bitfirepp.effects;

import bitfirepp.filters.Blur;
import bitfirepp.PostProcessorEffect;

public final class Bloom extends PostProcessorEffect {
	public Bloom(int fboWidth, int fboHeight) {
	}

	public void setBaseIntesity(float intensity) {
	}

	public void setBaseSaturation(float saturation) {
	}

	public void setBloomIntesity(float intensity) {
	}

	public void setBloomSaturation(float saturation) {
	}

	public void setThreshold(float threshold) {
	}

	public void setBlurType(Blur.BlurType type) {
	}

	public void setBlurPasses(int passes) {
	}

	public void setBlurAmount(float amount) {
	}
}
