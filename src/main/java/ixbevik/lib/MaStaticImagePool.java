package ixbevik.lib;

/**
 * Fixed ring of images made once and handed out in turn; the oldest one is reset and reused.
 */
public class MaStaticImagePool {
	MaImage[] images;
	int next = 0;

	public MaStaticImagePool(int size) {
		images = new MaImage[size];
		for (int i = 0; i < size; i++) {
			images[i] = new MaImage();
		}
	}

	public MaImage getNext() {
		MaImage image = images[next];
		next = (next + 1) % images.length;
		image.reset();
		return image;
	}
}
