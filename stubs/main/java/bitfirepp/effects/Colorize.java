// Stand-in for an unavailable post-processing library (bitfirepp), written from the calls in
// ixbevik.newton.NePlatformerGame. It applies no effect: the picture passes through unchanged.
package bitfirepp.effects;

import com.badlogic.gdx.graphics.Color;
import bitfirepp.PostProcessorEffect;

public final class Colorize extends PostProcessorEffect {
	public Colorize(Color dark, Color mid, Color light) {
	}
}
