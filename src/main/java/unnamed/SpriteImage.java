package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite or image with different coordinates and advanced drawing features,
 * that can be stored in memory.
 */
public class SpriteImage {
	
	/** Size, offset in the source image and anchor offset. */
	public int width, height, srcX, srcY, anchorX, anchorY;

	/** Loaded image pointer. */
	public Image image;
	
	/**
	 * If the file cannot load, this is the shared 1 x 1 blank image.
	 */
	public SpriteImage(String fileName) {
		image = loadImage(fileName);
		this.srcX = 0;
		this.srcY = 0;
		this.width = image.getWidth();
		this.height = image.getHeight();
	}

	/** Returned when an image cannot be loaded. */
    public static Image blankImage = Image.createImage(1, 1);
	
	public static Image loadImage(String fileName) {
		// Any failure returns the shared blank image, so the result is never null.
		Image image = blankImage;
		try {
			image = Image.createImage(fileName);
		} catch (Throwable ex) {
		}
		return image;
	}
	
	/**
	 * Creates a new sprite referencing a region of an image.
	 * @param image Image to refer this sprite to.
	 * @param srcX Horizontal position corresponding to the source image.
	 * @param srcY Vertical position of image to be rendered.
	 * @param width Width of sprite to be drawn.
	 * @param height Height of sprite to be drawn.
	 */
	public SpriteImage(Image image, int srcX, int srcY, int width, int height) {
		this.image = image;
		this.srcX = srcX;
		this.srcY = srcY;
		this.width = width;
		this.height = height;
	}

	/**
	 * Creates a new sprite referencing another image instance.
	 * @param spr Sprite to refer this image to.
	 * @param srcX Horizontal position corresponding to the source image.
	 * @param srcY Vertical position of image to be rendered.
	 * @param width Width of sprite to be drawn.
	 * @param height Height of sprite to be drawn.
	 */
	public SpriteImage(SpriteImage spr, int srcX, int srcY, int width, int height) {
		// srcX and srcY are taken in the underlying image, not relative to spr's own region.
		this(spr.image, srcX, srcY, width, height);
	}

	public void setAnchor(int alignX, int alignY) {
		alignAnchor(alignX, alignY, width, height, 0, 0);
	}

	/**
	 * Values matching no case leave that axis unchanged. ANCHOR_RIGHT with width 5 and origin 0
	 * gives anchorX 5, so x marks the right edge.
	 */
	public void alignAnchor(int alignX, int alignY, int width, int height, int originX, int originY) {
		switch (alignX) {
			case ANCHOR_CENTERX: anchorX = -originX + width / 2; break;
			case ANCHOR_LEFT: anchorX = -originX; break;
			case ANCHOR_RIGHT: anchorX = -originX + width; break;
		}
		switch (alignY) {
			case ANCHOR_CENTERY: anchorY = -originY + height / 2; break;
			case ANCHOR_TOP: anchorY = -originY; break;
			case ANCHOR_BOTTOM: anchorY = -originY + height; break;
		}
	}
	
	public static final int ANCHOR_LEFT = Graphics.LEFT;
	
	public static final int ANCHOR_RIGHT = Graphics.RIGHT;
	
	public static final int ANCHOR_CENTERX = Graphics.HCENTER;
	
	public static final int ANCHOR_TOP = Graphics.TOP;
	
	public static final int ANCHOR_BOTTOM = Graphics.BOTTOM;
	
	public static final int ANCHOR_CENTERY = Graphics.VCENTER;

	/**
	 * Draws the sprite with the current alignment set.
	 * 
	 * @param g Graphics to drawn the sprite into.
	 * @param x X point of drawing.
	 * @param y Y point of drawing.
	 */
	public final void draw(Graphics g, int x, int y) {
		drawClipped(g, srcX, srcY, x, y, 0, 0, width, height);
	}

	/** Main routine, used to set clipping & offsets. */
	private final void drawClipped(Graphics g, int srcX, int srcY, int dstX,
			int dstY, int clipX, int clipY, int clipW, int clipH) {
		// The clip replaces the caller's and stays set afterwards. E.g. srcX 16, dstX 10, no
		// anchor: image at -6, clip from 10, so only the region shows.
		g.setClip(dstX - anchorX + clipX, dstY - anchorY + clipY, clipW, clipH);
		g.drawImage(image, dstX - srcX - anchorX, dstY - srcY - anchorY, Graphics.TOP | Graphics.LEFT);
	}
	
	/** Explicitly draws only certain part of an sprite. */
	public final void drawPart(Graphics g, int dstX, int dstY, int clipX,
			int clipY, int clipW, int clipH) {
		drawClipped(g, srcX, srcY, dstX, dstY, clipX, clipY, clipW, clipH);
	}	

}
