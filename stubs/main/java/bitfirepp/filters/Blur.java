// Stand-in for an unavailable post-processing library (bitfirepp), written from the calls in
// ixbevik.newton.NePlatformerGame. It applies no effect: the picture passes through unchanged.
package bitfirepp.filters;

public final class Blur {
	public enum BlurType {
		Gaussian3x3, Gaussian3x3b
	}
}
