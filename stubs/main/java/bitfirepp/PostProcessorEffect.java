// Stand-in for an unavailable post-processing library (bitfirepp), written from the calls in
// ixbevik.newton.NePlatformerGame. It applies no effect: the picture passes through unchanged.
package bitfirepp;

/** An effect that a PostProcessor holds; the stand-in draws nothing for it. */
public abstract class PostProcessorEffect {
}
