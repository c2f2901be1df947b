/*
 * Shows /help.txt wrapped to the panel width under an "AIUTO" title and scrolls it a page at a
 * time; the select keys hand control back to the canvas through navigate.
 */
package unnamed;

/**
 * The help screen.
 */
public class HelpScreen extends ScrollPanel {
	
	/** Scroll distance in pixels for one page. */
	public int pageStep;
	
	public HelpScreen(int x, int y, int width, int height) {
		super(x, y, width, height);
		int fontIndex = 0, lineHeight = BitmapFont.glyphHeights[fontIndex];
		// A page is the lines visible below the title minus one, and never less than one line;
		// with height 65 and 8-pixel lines, ((65-8-3)/8 - 1) * 8 = 40.
		this.pageStep = Math.max((((height - lineHeight - 3) / lineHeight) - 1), 1) * lineHeight;
		configure(MenuPanel.backColor, 0, fontIndex, true, 0);
		setLines(ScrollPanel.loadWrapped("/help.txt", width - 2, fontIndex));
		setTitle("AIUTO", fontIndex);
	}
	
	public void keyPressed(int key) {
		switch (key) {
			case GameCanvas.K_UP:
			case (GameCanvas.K2): { // Numeric equivalent.
				scrollBy(-pageStep);
				break;
			}
			case GameCanvas.K_DOWN:
			case (GameCanvas.K8): { // Numeric equivalent.
				scrollBy(pageStep);
				break;
			}
			case -50:
			case GameCanvas.K_SELECT:
			case (GameCanvas.K5): { // Numeric equivalent.
				// The canvas treats -1 from its current overlay as a request to reopen the menu
				// for its state.
				canvas.navigate(-1, 0, this);
			}
		}
	}
	
}
