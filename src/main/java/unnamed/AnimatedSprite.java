package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite split into frames, loaded from a .png image and a
 * data file with the same name that describes every frame.
 */
public class AnimatedSprite {
	/** All the animation frames. */
	public SpriteImage[] frames;
	
	/** Draw offset of every frame. */
	public int[][] frameOffsets;
	
	/** 
	 * Name of this sprite without extension.
	 */
	public String spriteName;
	
	/** Number of columns. */
	public int columns;
	
	/** Number of rows. */
	public int rows;
	
	/** Reference size used when aligning the frames. */
	public int boxWidth, boxHeight;
	
	/**
	 * Creates a new sprite from an original .png,
	 * supports transparent areas.
	 * 
	 * @param spriteName Sprite to be loaded.
	 */
	public AnimatedSprite(String spriteName) {
		try {
			this.spriteName = spriteName;

			// Open imageInfo and image, split them into frames.
			SpriteImage sprite = new SpriteImage("/" + spriteName + ".png");
			// Data file: one byte each for columns, rows, box width, box height, then x, y, w, h and
			// two offsets per frame, so values lie in 0..255, or -1 past the end. A missing file
			// leaves is null, and that NullPointerException is not caught here.
			InputStream is = Runtime.getRuntime().getClass()
					.getResourceAsStream("/" + spriteName);
			columns = is.read();
			rows = is.read();
			frames = new SpriteImage[columns * rows];
			frameOffsets = new int[columns * rows][2];
			boxWidth = is.read(); boxHeight = is.read();
			// Frames are numbered row by row, matching setFrameAt: index = column + row * columns.
			for (int ii = 0, ic = 0; ii < rows; ii++)
				for (int jj = 0; jj < columns; jj++, ic++) {
					int x = is.read(), y = is.read(), w = is.read(), h = is.read();
					frameOffsets[ic][0] = is.read(); frameOffsets[ic][1] = is.read();
					frames[ic] = new SpriteImage(sprite, x, y, w, h);
				}

			is.close();
		} catch (IOException ex) {
			// On an IOException the fields keep what was read so far.
		}
	}
	
	/**
	 * Creates a sprite sharing the frames of another one.
	 */
	public AnimatedSprite(AnimatedSprite a) {
		a.copyTo(this);
	}

	/**
	 * Copies this object into another sprite.
	 * 
	 * @param a
	 *            AnimatedSprite to store this class into.
	 */
	public void copyTo(AnimatedSprite a) {
		// Arrays are shared, not copied, so setAnchor on either sprite moves the frames of both.
		a.frames = this.frames; // Directly "link" images.
		a.spriteName = this.spriteName;
		a.frameOffsets = frameOffsets;
		a.columns = columns;
		a.rows = rows;
		a.boxWidth = boxWidth;
		a.boxHeight = boxHeight;
	}

	/**
	 * Sets the alignment of every frame, from which it will draw.
	 */
	public void setAnchor(int alignX, int alignY) {
		// Each frame is aligned within the boxWidth by boxHeight box, shifted by its own offset, so
		// all frames line up on one point.
		for (int i = 0; i < frames.length; i++)
			frames[i].alignAnchor(alignX, alignY, boxWidth, boxHeight,
					frameOffsets[i][0], frameOffsets[i][1]);
	}

	/**
	 * Selects a frame of the sprite to be shown by the next call
	 * of draw().
	 * 
	 * @param frameIndex Index of the frame.
	 */
	public void setFrame(int frameIndex) {
		// No range check; draw and getFrameWidth fail on an index outside frames.
		selectedFrame = frameIndex;
	}

	/**
	 * Selects a frame of the sprite by its column and row.
	 * 
	 * @param frameX
	 *            Column of the frame.
	 * @param frameY
	 *            Row of the frame.
	 */
	public void setFrameAt(int frameX, int frameY) {
		selectedFrame = frameX + frameY * columns;
	}

	/**
	 * Draws an animated sprite frame using a specified x,y location.
	 * 
	 * @param g Graphics instance used to draw the frame.
	 * @param x X location of the frame.
	 * @param y Y location of the frame.
	 */
	public void draw(Graphics g, int x, int y) {
		frames[selectedFrame].draw(g, x, y);
	}

	/** Index of the selected frame. */
	public int selectedFrame;

	/** Returns the width of the selected frame. */
	public int getFrameWidth() {
		return frames[selectedFrame].width;
	}


}
