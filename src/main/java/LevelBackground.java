import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level's background picture, painted first into the cached background. The resource is an
 * image; a missing resource leaves the background black.
 */
class LevelBackground {
	private static Image picture;

	public static void reset() {
		picture = null;
	}

	/** The one plain picture a scene has needs neither the variant nor the chapter. */
	public static void setup(int backgroundVariant, int chapterIndex) {
	}

	public static void load(int resourceId) {
		byte[] bytes = ResourceLoader.loadBytes(resourceId);
		// With no bytes, any earlier picture stays. Call reset() first to get a black background.
		if (bytes != null) {
			picture = Image.createImage(bytes, 0, bytes.length);
		}
	}

	public static void paint(Graphics g) {
		if (picture != null) {
			g.drawImage(picture, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}
}
