// Stand-in for an unavailable post-processing library (bitfirepp), written from the calls in
// ixbevik.newton.NePlatformerGame. It applies no effect: the picture passes through unchanged.
package bitfirepp.filters;

public final class CrtScreen {
	public enum RgbMode {
		ChromaticAberrations
	}

	/** Parts of the CRT look; v is the bit used in the options mask. */
	public enum Effect {
		TweakContrast, Vignette, Tint, Scanlines, PhosphorVibrance, ScanDistortion;

		public final int v = 1 << ordinal();
	}
}
