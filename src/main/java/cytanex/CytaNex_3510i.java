package cytanex;

import unnamed.BitmapFont;
import unnamed.GameCanvas;
import unnamed.MainMidlet;
import unnamed.MenuPanel;
import unnamed.RaceScreen;
import unnamed.SpriteImage;

/**
 * MIDlet for the Nokia 3510i: sets up fonts, menus, colors and the race screen.
 */
public class CytaNex_3510i extends MainMidlet {
	
	/**
	 * Creates the game canvas and global assets.
	 */	
	public CytaNex_3510i() {
		// Create the canvas; the elapsed time per tick is capped at 150 ms.
		mainCanvas = new GameCanvas(this, 150);

		// Load fonts and compute the glyph sizes.
		SpriteImage bmf[] = new SpriteImage[2];
		SpriteImage fontImage = new SpriteImage("/fonts.png");
		// Two font sets stacked in one sheet: set 0 is the top half, set 1 the bottom half.
		bmf[0] = new SpriteImage(fontImage, 0, 0, fontImage.width, fontImage.height >> 1);
		bmf[1] = new SpriteImage(fontImage, 0, fontImage.height >> 1, fontImage.width, fontImage.height >> 1);
		BitmapFont.glyphSheets = bmf;
		BitmapFont.glyphWidths = new int[bmf.length];
		BitmapFont.glyphHeights = new int[bmf.length];
		for (int i = 0; i < bmf.length; i++) {
			// Each set is 32 glyphs wide and 2 rows high, the 64 codes drawChar accepts; a 256 px
			// wide set gives 8 px glyphs.
			BitmapFont.glyphWidths[i] = bmf[i].width / 32;
			BitmapFont.glyphHeights[i] = bmf[i].height / 2;
		}
		
		// Create menu panel. The first two labels are the menu titles.
		final String menuItems[] = {
			"MENU", "PAUSA",
			"Gara Libera", "Aiuto", "Continua", "Esci",
			"Abbandona", "Info", "Record", "Nuovo Mondiale", "Continua Mond."
		};
		
		// One row per menu: the title label first, then the item labels.
		final int menuTable[][] = new int[][] {
			{ 0, 2,9,10, 3,7, 5 }, // Main menu.
			{ 1, 4,3,6 } // Pause menu.
		};
		final MenuPanel menuPanel = new MenuPanel(0xFFFF00, 0x0, 0xD50801);
		menuPanel.setItems(menuItems);
		// Item numbers are label indices and reach GameCanvas.navigate as the command: 3 help, 5
		// exit, 6 abandon, 7 info, others start play.
		menuPanel.setMenuTable(menuTable);		
		
		// Assign panels.
		mainCanvas.initScreens(menuPanel, new SpriteImage("/cover.png"), new SpriteImage("/splash.png"));

		// Create the race screen.
		RaceScreen raceView = new RaceScreen(0, 0, 96, 65);
		mainCanvas.setScreen(raceView);

		// Set game colors.
		backgroundColor = 0xFFFF00;
		frameColor = 0xD50801;
		roadColor = 0xEE0000;
		kerbColor = 0xE3E3E3;
		hudColor = 0x9CEFFF;
		playerRowColor = 0xAAAA00;
		horizonColor = 0x52AA52;
	}
	
}
