// Stand-in for an unavailable post-processing library (bitfirepp), written from the calls in
// ixbevik.newton.NePlatformerGame. It applies no effect: the picture passes through unchanged.
package bitfirepp.effects;

import bitfirepp.PostProcessorEffect;

public final class Curvature extends PostProcessorEffect {
	public Curvature() {
	}
}
