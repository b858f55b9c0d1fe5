import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite image stores an image resource for painting.
 */
public class SpriteImage {
	
	/** The image */
	public Image image;
	
	/** Packed width (bits 0-11), height (bits 12-23) and frame flags */
	private int packedSize;
	
	/** Retrieves the pixel width of this image */
	public int getWidth() {
		return packedSize & 0xFFF;
	}
	
	/** Retrieves the pixel height of this image */
	public int getHeight() {
		return (packedSize & 0xFFF000) >>> 12;
	}
	
	/**
	 * Width and height must each stay below 4096 or they spill into the next field. For example,
	 * 240x320 packs to 240 | 320 << 12 = 1310960. This also clears the frame flags.
	 */
	private void setSize(int width, int height) {
		packedSize = (width | (height << 12));
	}
	
	private void setFrameFlag(int index) {
		onFrameLoad(index);

		// Frame indices 0-3 use bits 24-27.
		packedSize |= (1 << (24 + index));
	}
	
	private int getOffsetX() {
		return 0;
	}
	
	private int getOffsetY() {
		return 0;
	}
	
	/** Default constructor does nothing. */
	protected SpriteImage() {
	}
	
	/**
	 * Creates a new image from the specified image data.
	 */
	protected SpriteImage(byte[] data) {
		loadImage(data, 0);
	}
	
	protected SpriteImage(byte[] data, int flags) {
		// Each set bit 0-3 loads the same data, highest index first. Only the first load creates
		// the image, and later ones only set their frame flag.
		for(int i = 3; i >= 0; i--)
			if((flags & (1 << i)) != 0) {
				onFrameLoad(i);
				loadImage(data, i);
			}
	}
	
	protected SpriteImage(SpriteImage source, int x, int y, int width, int height) {
		setSize(width, height);
		setFrameFlag(0);
		
		// getWidth() equals width here and serves as the scan length. The new image keeps alpha.
		int[] pixels = new int[width * height];
		source.image.getRGB(pixels, 0, getWidth(), x, y, width, height);
		image = Image.createRGBImage(pixels, width, height, true);
	}
	
	
	/**
	 * Loads the image into this sprite image
	 * from the specified byte-array.
	 */
	public void loadImage(byte[] data, int index) {
		onFrameLoad(index);
		
		// The image is decoded once, and later loads leave the image and size as they are.
		if(image == null) {
			image = Image.createImage(data, 0, data.length);
			setSize(image.getWidth(), image.getHeight());
		}

		setFrameFlag(index);
	}
	
	public void draw(Graphics g, int x, int y) {
		drawTransformed(g, x, y, Graphics.TOP | Graphics.LEFT, 0);
	}
	
	/**
	 * Draws this Sprite at the specified coordinate using the specified anchor.
	 * @param x the X position at which an anchor point of this SpriteImage is to be painted.
	 * @param y the Y position at which an anchor point of this SpriteImage is to be painted.
	 * @param anchor the anchor point
	 */
	public void drawWithAnchor(Graphics g, int x, int y, int anchor) {
		drawTransformed(g, x, y, anchor, 0);
	}
	
	/**
	 * Draws this Sprite at the specified coordinate using the specified anchor.
	 * @param x the X position at which an anchor point of this SpriteImage is to be painted.
	 * @param y the Y position at which an anchor point of this SpriteImage is to be painted.
	 * @param anchor the anchor point
	 * @param transform the transforms
	 */
	public void drawTransformed(Graphics g, int x, int y, int anchor, int transform) {
		onDrawStart(transform);
		
		// A transform draws the whole image through drawRegion, while no transform uses drawImage.
		if(transform != 0) {
			g.drawRegion(image, getOffsetX(), getOffsetY(), getWidth(),
					getHeight(), transform, x, y, anchor);
		} else {
			g.drawImage(image, x, y, anchor);
		}
	}
	
	private void onFrameLoad(int i) {
	}

	private void onDrawStart(int i) {
	}
}
