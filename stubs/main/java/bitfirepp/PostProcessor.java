// Stand-in for an unavailable post-processing library (bitfirepp), written from the calls in
// ixbevik.newton.NePlatformerGame. It applies no effect: the picture passes through unchanged.
package bitfirepp;

/**
 * capture() and render() draw nothing, so what the game draws between them goes straight to the
 * screen, unchanged.
 */
public final class PostProcessor {
	public PostProcessor(boolean useDepth, boolean useAlphaChannel, boolean use32Bits) {
	}

	public void addEffect(PostProcessorEffect effect) {
	}

	/** Starts capturing the frame; the stand-in leaves drawing on the screen. */
	public void capture() {
	}

	/** Ends the capture and shows the frame; with no capture there is nothing to show. */
	public void render() {
	}

	/** Rebinds the frame buffers after a context loss; the stand-in has none. */
	public void rebind() {
	}

	public void dispose() {
	}
}
