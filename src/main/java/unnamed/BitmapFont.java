package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A simple font-rendering engine based on 2D glyph sprites. */
public class BitmapFont {
	/** Font images: each one contains all the characters at the same scale. */
	public static SpriteImage[] glyphSheets;
	
	/** Horizontal width of each glyph with the same index as glyphSheets image. */
	public static int[] glyphWidths;
	
	/** Height of each glyph with the same index as glyphSheets image. */
	public static int[] glyphHeights;
	
	/**
	 * Loads a text file and returns its lines as array
	 * of Strings.
	 * @param fileName Text file to be loaded.
	 */
	public static String[] loadLines(String fileName) {
		// A missing resource yields a null stream; its read then fails inside loadLines, which
		// returns an empty array.
		return loadLines(Runtime.getRuntime().getClass().getResourceAsStream(fileName));
	}

	/**
	 * Loads a text file and returns its lines as array
	 * of Strings. Carriage returns are ignored and lines
	 * starting with '#' are skipped.
	 * @param is The InputStream previously opened with
	 * fileName.
	 */	
	public static String[] loadLines(InputStream is) {
		// Each byte becomes one char. Only lines ending in LF are stored; text after the last LF
		// is dropped.
		Vector v = new Vector();
		char current = ' ';
		String line = "";
		try {
			int ai = -1;
			while ((ai = is.read()) != -1) {
				current = (char) ai;
				switch (current) {
					// CR is skipped, so CRLF and LF files give the same lines.
					case 13:
						break;
					case 10:
					{
						if (line.startsWith("#") == false) // Comment.
							v.addElement(line);
						line = "";
						break;
					}
					default:
						line += current;
						break;
				}
			}
			is.close();
		} catch (Exception e) { }

		// A read error stops the loop; the lines stored so far are still returned.
		return toArray(v);
	}

	/**
	 * Stores the elements of a vector into an array of strings.
	 * @param v The Vector to be copied.
	 */
	public final static String[] toArray(Vector v) {
		String[] s = new String[v.size()];
		v.copyInto(s);
		return s;
	}

	// ------------------------- Font-drawing routines -------------------------

	/**
	 * Draws a single character using a particular font set.
	 * @param g Graphics to be drawn.
	 * @param c Character to be rendered.
	 * @param setIndex Index of the font set.
	 * @param x Horizontal position of the character.
	 * @param y Vertical position of the character.
	 * @param clipHeight Rows skipped at the top of the glyph, if positive,
	 * or number of rows to draw, if negative.
	 */
	public final static void drawChar(Graphics g, char c, int setIndex, int x, int y, int clipHeight) {
		// c is an unsigned char, so codes below '!', such as space, wrap high and draw nothing,
		// though drawString still advances past them.
		c -= 0x21; // Glyphs start at '!'.
		if (c >= 0 && c < 64) {
			// 'A' gives c = 32: column 0, row 1.
			final int xFrame = (c % 32) * glyphWidths[setIndex], yFrame = (c / 32) * glyphHeights[setIndex];
			// The destination moves back by the cell offset and the clip forward by it, so only
			// this cell shows, at (x, y).
			glyphSheets[setIndex].drawPart(g, x - xFrame, y - yFrame, xFrame,
					yFrame + Math.max(clipHeight, 0), glyphWidths[setIndex], clipHeight < 0 ? -clipHeight
							: glyphHeights[setIndex] - clipHeight);
		}
	}

	/**
	 * Draws a single character using a particular font set.
	 * @param g Graphics to be drawn.
	 * @param c Character to be rendered.
	 * @param setIndex Index of the font set.
	 * @param x Horizontal position of the character.
	 * @param y Vertical position of the character.
	 */
	public final static void drawChar(Graphics g, char c, int setIndex, int x, int y) {
		drawChar(g, c, setIndex, x, y, 0);
	}	

	/**
	 * Render the font-set.
	 * @param g Graphics to be drawn.
	 * @param s String to be rendered.
	 * @param setIndex Index of the font set.
	 * @param x Horizontal position of the STRING.
	 * @param y Vertical position of the STRING.
	 * @param xAlign Half string widths moved to the left: 0 = starts at x, 1 = centered on x.
	 * @param clipHeight Rows skipped at the top of each glyph, if positive,
	 * or number of rows to draw, if negative.
	 */
	public final static void drawString(Graphics g, String s, int setIndex, int x, int y,
                                        int xAlign, int clipHeight) {
		final int len = s.length();
		// E.g. 6 glyphs of 8 px with xAlign 1 start 24 px left of x.
		x -= xAlign * len * glyphWidths[setIndex] / 2;
		
		for (int i = 0; i < len; i++)
			drawChar(g, s.charAt(i), setIndex, x + i * glyphWidths[setIndex], y, clipHeight);
	}

	/**
	 * Render the font-set.
	 * @param g Graphics to be drawn.
	 * @param s String to be rendered.
	 * @param setIndex Index of the font set.
	 * @param x Horizontal position of the STRING.
	 * @param y Vertical position of the STRING.
	 * @param xAlign Half string widths moved to the left: 0 = starts at x, 1 = centered on x.
	 */	
	public final static void drawString(Graphics g, String s, int setIndex, int x, int y, int xAlign) {
		drawString(g, s, setIndex, x, y, xAlign, 0);
	}

	/**
	 * Render a number using the font-set.
	 * @param g Graphics to be drawn.
	 * @param number Number to be rendered.
	 * @param digits Number of digits to print.
	 * @param setIndex Index of the font set.
	 * @param x Horizontal position of the STRING.
	 * @param y Vertical position of the STRING.
	 * @param xAlign Half string widths moved to the left: 0 = starts at x, 1 = centered on x.
	 */
	public final static void drawNumber(Graphics g, int number, int digits, int setIndex, int x, int y, int xAlign) {
		x -= xAlign * digits * glyphWidths[setIndex] / 2;
		// Starts at the right edge and draws the lowest digit first; short numbers get leading
		// zeros, extra high digits are dropped.
		x += digits * glyphWidths[setIndex];

		final int numberDiv = 10;
		for (int i = digits - 1; i >= 0; i--) {
			x -= glyphWidths[setIndex]; // Move to left.
			// Frame 15 is '0' ('0' minus '!'); number must not be negative, as a negative
			// remainder picks a frame below 15.
			int frame = (0xF) + (number % numberDiv); glyphSheets[setIndex].drawPart(g, x - (frame * glyphWidths[setIndex]), y, frame * glyphWidths[setIndex], 0,
                    glyphWidths[setIndex], glyphHeights[setIndex]);
			  number /= numberDiv;
		}
	}

}
