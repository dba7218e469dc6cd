// Stand-in for an unavailable post-processing library (bitfirepp), written from the calls in
// ixbevik.newton.NePlatformerGame. It applies no effect: the picture passes through unchanged.
package bitfirepp.effects;

import bitfirepp.filters.CrtScreen;
import bitfirepp.PostProcessorEffect;

public final class CrtMonitor extends PostProcessorEffect {
	public CrtMonitor(int fboWidth, int fboHeight, boolean barrelDistortion, boolean performBlur, CrtScreen.RgbMode mode, int effectsSupport) {
	}

	public void setTint(float r, float g, float b) {
	}
}
