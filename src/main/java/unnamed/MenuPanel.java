package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a menu-panel with a title and items. Items can be selected
 * using the up/down keys and activated with the select keys.
 */
public class MenuPanel extends Widget {
	/** All menu string labels. */
	public static String items[]; // Warning: it will also include the menu title.

	/** Table of items in every menu. Rows = Menu index, Columns = Item index per menu. */
	public int menuTable[][] = null;
	
	/** Current menu. */
	public int selectedMenu = 0; // 0 = Main Menu

	/** Selected menu item. */
	public int selectedItem;

	/** Colors: parameters. */
	public int borderColor, highlightColor;
	public static int backColor;
	
	/** Plain & Bold fonts to draw menu lines. */
	public Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	
	/** Height of characters in the font. */
	public static int fontHeight;
	
	/**
	 * Creates a new Menu panel, whose coordinates and measures will be
	 * calculated once the menu-items are specified.
	 * @param backColor Background color.
	 * @param borderColor Border and text color.
	 * @param highlightColor Color of the selection strip.
	 */
	public MenuPanel(int backColor, int borderColor, int highlightColor) {
		super(0, 0, 0, 0);
		MenuPanel.backColor = backColor;
		this.borderColor = borderColor;
		this.highlightColor = highlightColor;
		fontHeight = plainFont.getHeight();
		// One top row, four rows of fontHeight + 1 (title and three items) and two more;
		// fontHeight 10 gives 47.
		height = 1 + 4 * (fontHeight + 1) + 2; // Title and three visible items.
	}
	
	/**
	 * Validates this menu. It determines the size and center it.
	 */
	private void measure() {
		int maxWidth = 0, minx, miny;
		// Width comes from the widest label of every menu, so it stays fixed when switching menus.
		for (int ii = 0, temp; ii < items.length; ii++) {
			Font fontToUse = (ii == 0)? boldFont : plainFont;
			if ((temp = fontToUse.stringWidth(items[ii])) >= maxWidth)
				maxWidth = temp;
		}
		
		width = 2 + maxWidth + 3; // width = border * 2 + padding.
		// Centred on the 96 x 65 screen; width 60 gives minx 18.
		minx = (96 - width) >> 1;
		miny = (65 - height) >> 1;
		setBounds(minx, miny, width, height);
	}

	/**
	 * Setups this menu panel child components and elements.
	 */
	public final void setMenuTable(int[][] menuTable) {
		this.menuTable = menuTable;
		// measure reads items, so setItems must come first.
		measure();
	}
	
	/**
	 * Assigns a String array to all the labels which will be shown
	 * in the items of the menu-table.
	 * @param items Labels of all menus and items.
	 */
	public final void setItems(String[] items) {
		MenuPanel.items = items;
	}
	
	public void paint(Graphics g) {
		// Preserve drawing window.
		g.setClip(x, y, width, height);
		
		// Draw a border / drop-shadow.
		g.setColor(borderColor);
		// Filled one pixel down-right; the background drawn next leaves it visible as a shadow on
		// the right and bottom.
		g.fillRect(x + 1, y + 1, width, height);
		
		// Draw the background and border of the window.
		g.setColor(backColor);
		g.fillRect(x, y, width - 1, height - 1);
		g.setColor(borderColor);
		g.drawRect(x, y, width - 1, height - 1);
		
		// Divide title from first menu item.
		int drawX, drawY;
		drawY = y;
		g.drawLine(x, (drawY += fontHeight + 2), x + width, drawY);

		// Draw a highlighted low-cost border.
		g.setColor(highlightColor);
		// Strip on the second item row: the selection is always drawn in the middle.
		g.fillRect(x, drawY + fontHeight + 1, width, fontHeight + 1);
		
		// Draw the software font menu list.
		drawY = y + 2; drawX = x + 3;
		g.setFont(boldFont);
		g.drawString(items[menuTable[selectedMenu][0]], drawX, drawY, Graphics.TOP | Graphics.LEFT);
		
		// Start one item before the selection; index 0 is the title, so items run 1..length - 1
		// and wrap both ways.
		int ii = selectedItem - 1;
		for (int shown = 0; shown < 3; shown++) {
			drawY += fontHeight + 1;
			if (ii < 1) ii = menuTable[selectedMenu].length - 1; // Loop over the first item.
			else if (ii == menuTable[selectedMenu].length) ii = 1; // Loop over last item.
			if (ii == selectedItem) {
				g.setFont(boldFont);
				g.setColor(backColor);
			} else {
				g.setFont(plainFont);
				g.setColor(borderColor);
			}
			g.setFont(plainFont);
			g.drawString(items[menuTable[selectedMenu][ii]], drawX, drawY, Graphics.TOP | Graphics.LEFT);
			ii++;
		}
		
		dirty = false;
	}
	
	/**
	 * Opens a menu with its first item selected.
	 * @param menuIndex Index of the menu to be opened.
	 * @return This panel, or null if there is no such menu.
	 */
	public MenuPanel openMenu(int menuIndex) {
		// GameCanvas stores the result as its overlay, so an invalid index means no menu is shown.
		if (menuIndex < 0 || menuIndex >= menuTable.length) return null;
		selectedMenu = menuIndex;
		
		// Resets the menu to the first item, that is, 1.
		selectedItem = 1;
		
		// Repaint & show.
		dirty = true;
		return this;
	}
	
	/**
	 * Reports the selected item to the canvas.
	 */
	private void activateItem() {
		// Command is the label index of the item; value is the menu index.
		canvas.navigate(menuTable[selectedMenu][selectedItem], selectedMenu, this);
	}
	
	public void keyPressed(int key) {
		switch (key) {
			case GameCanvas.K_UP:
			case (GameCanvas.K2): // Numeric equivalent.
			{
				selectedItem--;
				if (selectedItem < 1)
					selectedItem = menuTable[selectedMenu].length - 1;
				dirty = true;
				break;
			}
			case GameCanvas.K_DOWN:
			case (GameCanvas.K8): // Numeric equivalent.
			{
				selectedItem++;
				if (selectedItem == menuTable[selectedMenu].length) // Last item.
					selectedItem = 1; // Cycle back to the FIRST item.
				dirty = true;
				break;
			}
			case -80:
			case -50:
			case -8:
			case GameCanvas.K_SELECT:
			case (GameCanvas.K5): // Numeric equivalent.
			{
				activateItem();
				break;
			}
		}
	}	
}
