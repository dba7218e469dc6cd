// Stand-in for an unavailable post-processing library (bitfireutils), written from the calls in
// ixbevik.newton.NePlatformerGame. No shader is loaded; only the base path is kept.
package bitfireutils;

public final class ShaderLoader {
	/** Folder the shaders would be loaded from. */
	public static String BasePath = "";
}
