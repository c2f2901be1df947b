package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable text drawn into an offscreen buffer. Text, scroll position, buffer and font are
 * static, so each configured panel replaces those of any earlier one.
 */
public class ScrollPanel extends Widget {
	/** Scrollbar image, can be displayed at the right margin of the panel. */
	public static SpriteImage scrollbar = new SpriteImage("/sb0.png");

	public static int scrollOffset; // Offset of the scroll.

	public static String lines[]; // Lines of text shown.

	public static Graphics bufferGraphics;

	public static SpriteImage buffer;

	public int centered; // Align.

	public int viewHeight; // Excludes title.

	public static int fontIndex; // Font / size.
	
	public static int lineHeight; // Shortcut to font height.
	
	public static int maxScroll;

	public static int contentHeight;

	public static int backColor;
	
	public boolean scrollable;
	
	public int textX; // X converted according to align.

	public String title = null;

	public int titleFont;

	public int titleHeight;

	static {
		// With a top-right anchor, drawing at x = width - 1 puts the bar's right edge there.
		scrollbar.setAnchor(SpriteImage.ANCHOR_RIGHT, SpriteImage.ANCHOR_TOP);
	}

	/**
	 * Creates a scroll-able area of text.
	 * @param x Left position.
	 * @param y Top position.
	 * @param width
	 * @param height
	 */
	public ScrollPanel(int x, int y, int width, int height) {
		super(x, y, width, height);
	}
	
	/**
	 * Must run before setLines and setTitle, which redraw into the buffer and use lineHeight set
	 * here.
	 */
	public void configure(int backColor, int scrollBarWidth, int fontIndex, boolean scrollable, int centered) {
		ScrollPanel.backColor = backColor; // Setup background, font and width.
		ScrollPanel.fontIndex = fontIndex;
		this.scrollable = scrollable;
		ScrollPanel.lineHeight = BitmapFont.glyphHeights[fontIndex];
		this.centered = centered;
		// centered is also passed as xAlign, so it should be 0 or 1.
		this.textX = centered != 0 ? (width - 2) / 2 : 0; // Center automatically.
		
		// Setup viewable area.
		this.titleHeight = 1;
		this.viewHeight = height - 2; // Leave space to draw a frame.
		
		// Create drawing buffer.
		createBuffer();
	}
	
	private void createBuffer() {
		buffer = new SpriteImage(Image.createImage(width, height), 0, 0, width, height);
		bufferGraphics = buffer.image.getGraphics();
	}
	
	/**
	 * Sets the title displayed on the top of the area. The contents must
	 * be configured before calling this method !
	 * @param title Text to display on the top.
	 */
	public void setTitle(String title, int fontIndex) {
		this.title = title;
		int titleHeight = 0;
		if (title != null) {
			this.titleFont = fontIndex;
			// E.g. 8 px glyphs: title strip 9 px, titleHeight 10 with the top frame row,
			// viewHeight = height - 11.
			titleHeight += 1 + BitmapFont.glyphHeights[fontIndex];
		}
		this.viewHeight = height - 2 - titleHeight; // Re-compute the viewheight, leave space to draw the title.
		this.titleHeight = 1 + titleHeight;
		// Uses contentHeight, so call this after setLines.
		ScrollPanel.maxScroll = ScrollPanel.contentHeight - viewHeight;
		
		// Re-paint final result...
		redraw();
	}

	/**
	 * Set the text to be displayed.
	 * @param lines Text.
	 */	
	public void setLines(String[] lines) {
		ScrollPanel.lines = lines;
		scrollOffset = 0;
		// One extra line of height is counted: 20 lines of 8 px give 168.
		contentHeight = ScrollPanel.lineHeight * (lines.length + 1);
		ScrollPanel.maxScroll = ScrollPanel.contentHeight - height;
		
		// Re-paint final result...
		redraw();
	}

	/**
	 * Draws the contents of the scrolling text on the buffer.
	 */
	private void redraw() {
		dirty = true;
		bufferGraphics.setClip(0, 0, width, height);
		bufferGraphics.setColor(backColor);
		bufferGraphics.fillRect(0, 0, width, height);

		// Draw text.
		final int firstLine = scrollOffset / ScrollPanel.lineHeight;
		// Only lines in view are drawn; the + 1 covers a partly visible last line.
		final int lastLine = firstLine + (viewHeight / ScrollPanel.lineHeight) + 1;
		for (int i = firstLine, maxLine = (lastLine < lines.length ? lastLine : lines.length); i < maxLine; i++) {
			String str = lines[i];
			if (str != null)
				BitmapFont.drawString(bufferGraphics, str, fontIndex, 1 + textX, 
					titleHeight - scrollOffset + (i * ScrollPanel.lineHeight), centered);
		}

		// Draw title strip.
		if (title != null) {
			// The strip is filled with the background color over any text scrolled under it, so
			// the title must be drawn after the text.
			bufferGraphics.setClip(0, 0, width, titleHeight);
			bufferGraphics.fillRect(1, 1, width - 2, titleHeight - 1);
			BitmapFont.drawString(bufferGraphics, title, titleFont, width / 2, 1, 1);
		}
		
		// Draw a vertical scroll bar.
		if (maxScroll > 0 && scrollable) {
			// maxScroll > 0 guards the division; at the end the bar stands at the bottom of the view.
			int yBar = scrollOffset * (viewHeight - scrollbar.height) / maxScroll;
			scrollbar.draw(bufferGraphics, width - 1, titleHeight + yBar - 1);
		}
	}

	public void paint(Graphics g) {
		buffer.draw(g, x, y);
		dirty = false;
	}
	
	public void scrollBy(int spaces) {
		// Offset is clamped to 0..maxScroll; nothing moves when all text fits.
		if (contentHeight > viewHeight) {	
			scrollOffset += spaces;
			if (scrollOffset < 0)
				scrollOffset = 0;
			else if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			
			redraw();
		}
	}
	
	public boolean isAtEnd() {
		if (scrollOffset >= maxScroll) return (true);
		return (false);
	}
	
    public static String[] loadWrapped(String fileName, int width, int fontIndex) {
        return wrapLines(BitmapFont.loadLines(fileName), width, fontIndex);
    }    
    
    private static String[] wrapLines(String[] text, int width, int fontIndex) {
        Vector data = new Vector();
        for (int ii = 0, end = text.length, space; ii < end; ii++) {
            while (text[ii].length() > (width / BitmapFont.glyphWidths[fontIndex])) {
                // A space at index 0 counts as none; splitting there would leave the line
                // unchanged and loop forever.
                space = text[ii].lastIndexOf(' ',(width / BitmapFont.glyphWidths[fontIndex]) - 1);
                // No usable space: cut the line at full width.
                if (space <= 0) space = (width / BitmapFont.glyphWidths[fontIndex]);
                data.addElement(text[ii].substring(0, space).trim());
                // The caller's array is changed in place; the leading space of the rest is trimmed
                // when it is stored.
                text[ii] = text[ii].substring(space);
            }
            if (text[ii].length() <= (width / BitmapFont.glyphWidths[fontIndex])) {
                data.addElement(text[ii].trim());
            }
        }
        
        return BitmapFont.toArray(data);
    }    

}
