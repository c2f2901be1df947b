package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Game engine, canvas and input management class.
 */
public class GameCanvas extends FullCanvas implements Runnable {
	// ---------------------- Macros for keys ---------------------- //

	/** Quick-shortcut to the digit keys. */
	static final int K0 = KEY_NUM0,
		K1 = KEY_NUM1, K2 = KEY_NUM2, K3 = KEY_NUM3, K4 = KEY_NUM4,
		K5 = KEY_NUM5, K6 = KEY_NUM6, K7 = KEY_NUM7, K8 = KEY_NUM8,
		K9 = KEY_NUM9;
	
	/** Device key codes for up, down and select. */
	static final int K_UP = -1, K_DOWN = -2, K_SELECT = -5;
	
	// ---------------------- Access ---------------------- //
	
	/** General STATE that controls the splash, menu & gameplay. */
	public int state = -1;
	/**
	 * State values double as menu indices: openMenu(state) gives the main menu (0) or the pause
	 * menu (1).
	 */
	public static final int
		STATE_PLAYING = 1,
		STATE_MENU = 0, 
		STATE_SPLASH = -1;

	/** Upper limit of the milliseconds passed to one tick. */
	public int maxFrameMs;
	
	public Thread gameThread, loadThread;
	
	/** Reference to the MIDlet class. */
	public static MIDlet midlet;
	
	/** Panel associated to the main menu. */
	public MenuPanel menu;
	
	/** Stores the last millisecond when a tick was executed. */
	public long lastTickTime; 
	
	/** Temporal overlay shown on top of the previously-drawn graphics (used to draw Menu). */
	public Widget overlay = null;
	
	/** Panel updated and drawn while playing. */
	public Widget currentScreen;
	
	/** Cover shown in the menu state. */
	public SpriteImage coverImage;

	/** Splash image shown while loading. */
	public SpriteImage titleImage;
	
	/** Image of menu used as background with a specific background. */
	public SpriteImage menuBackdrop;
	
	/** Loading feedback bar. */
	public int[] barBounds;
	public int[] barColors = new int[] { 0xFCCE09, 0x124691, 0xE40307 };
	public int progress;
	public boolean loading;
	public int[][] barOffsets = new int[][] { 
		{ 0, 0, 0, 0 }, // Frame area.
		{ 1, 1, -2, -2 }, // Background color.
		{ 2, 2, -4, -4 }, // Progress area.
	};

	/** Value handed to the loader thread; -2 until the first load starts. */
	public int pendingCode = -2;
	
	// ----------------------- Basic ----------------------- //
	
	/**
	 * Creates the base game canvas.
	 * @param midlet Main class that will reference all these things.
	 * @param frameTime Upper limit of the milliseconds passed to one tick.
	 */
	public GameCanvas(MIDlet midlet, int frameTime) {
		// Save MIDlet.
		GameCanvas.midlet = midlet;
		this.maxFrameMs = frameTime;
		// Widgets reach the canvas through this static, so create the canvas before them.
		Widget.canvas = this;
	}
	
	/**
	 * Associates the menu panel and the menu and splash images.
	 * @param menu The shared menu panel between all the tracks.
	 * @param coverImage Image shown behind the menu.
	 * @param titleImage Splash image shown while loading.
	 */
	public void initScreens(MenuPanel menu, SpriteImage coverImage, SpriteImage titleImage) {
		// The splash is drawn from its bottom centre.
		this.titleImage = titleImage;
		// Bottom-centre anchor: paint draws it at (48, 65), the bottom middle of the 96 x 65
		// screen.
		this.titleImage.setAnchor(SpriteImage.ANCHOR_CENTERX, SpriteImage.ANCHOR_BOTTOM);

		// Assign completed menu panel.
		this.coverImage = coverImage; this.menuBackdrop = this.coverImage;
		this.menu = menu;
		
		barBounds = new int[] { 8, 50, 80, 7 };
	}
	
	/**
	 * Assigns the screen used while playing.
	 * @param screen
	 */
	public void setScreen(Widget screen) {
		this.currentScreen = screen;
	}
	
	/**
	 * Called if not visible anymore, stops the update loop.
	 */
	public final void hideNotify() {
		gameThread = null; // Will stop the loop.
		if (state == STATE_PLAYING) currentScreen.onHide();
	}
	
	/**
	 * Executed everytime the canvas becomes visible, restarts the update loop.
	 */
	public final void showNotify() {
		// Null only before the first start and after hideNotify, so repeated calls while running
		// add no second loop.
		if (gameThread == null) {
			repaint();
			gameThread = new Thread(this);
			lastTickTime = System.currentTimeMillis();
			// First start: load the game in a background thread.
			if (state == STATE_SPLASH && pendingCode == -2) {
				// Sets pendingCode to -1 and starts the loader thread; the display loop begins
				// only when updateLoading reaches 100.
				navigate(-4, -1, this);
				return;
			}
			// gameThread is never started; callSerially runs its run() on the display thread.
			Display.getDisplay(midlet).callSerially(gameThread);
			if (overlay != null) overlay.show();
			if (state == STATE_PLAYING) // Already playing.
				currentScreen.show();
		}
	}
	
	/**
	 * "Heart" of the game: on the display thread it runs one tick, repaints
	 * and schedules itself again; on the loader thread it starts loading.
	 */
	public void run() {
		// The loader thread takes the else branch once; every other call is a tick.
		if (Thread.currentThread() != loadThread) {
			try {
				// Compute elapsed time.
				long ms = System.currentTimeMillis();
				long dt = ms - lastTickTime;
				lastTickTime = ms;
				
				// Just in case the game was paused & resumed.
				if (dt > maxFrameMs) dt = maxFrameMs;
				tick((int) dt);
			} catch (Throwable ex) {
			}
			
			repaint();
			if (gameThread != null) {
				Display.getDisplay(midlet).callSerially(gameThread);
			}
		} else {
			currentScreen.navigate(-1, pendingCode, this);
		}
	}
	
	// ---------------------- User input ---------------------- //

	public void pointerPressed(int x, int y) { }
	
	public void pointerReleased(int x, int y) { }
	
	public void pointerDragged(int x, int y) { }
	
	/**
	 * Callback when a key is pressed.
	 * @param keyCode Code of the key.
	 */
	public final void keyPressed(int keyCode) {
		try {
			// Pass action directly to the overlay (Menu).
			if (overlay != null) {
				overlay.keyPressed(keyCode);
				return;
			}
			
			// Any key on the cover opens the main menu.
			if (state == STATE_MENU) {
				// Any key on the cover runs the hooks, then opens menu 0, the main menu.
				onBeforePlay();
				onAfterPlay();
				navigate(-3, state, this);
				return;
			}

			if (state == STATE_PLAYING)
				currentScreen.keyPressed(keyCode);
		} catch (Throwable ex) {
		}
	}
	
	public final void keyReleased(int keyCode) {
		try {
			// Pass action directly to the overlay (Menu).
			if (overlay != null) {
				overlay.keyReleased(keyCode);
				return;
			}
		
			if (state == STATE_PLAYING) {
				currentScreen.keyReleased(keyCode);
			}
		} catch (Throwable ex) {
		}
	}
	
	// ---------------------- Load/resume engine ---------------------- //
	
	public void updateLoading(int progress) {
		loading = true;
		this.progress = progress;
		if (this.progress >= 100) {
			if (pendingCode == -1) {
				// Keep the splash on screen for at least 2.5 seconds.
				final int stopTime = 2500;
				// Milliseconds since showNotify: if loading took 1800 ms, the loader thread sleeps
				// 700 ms.
				final int stopTicks = stopTime - (int) (System.currentTimeMillis() - lastTickTime);
				if (stopTicks > 0)
					try {
						repaint();
						Thread.sleep(stopTicks);
					} catch (InterruptedException ex) {
					}
				onProgress(10);
				
				// Show the cover, the splash is no longer needed.
				state = STATE_MENU;
				// The state leaves the splash first, so paint stops drawing titleImage before it
				// is dropped.
				titleImage = null;
				// Reset so the first tick does not count the loading time.
				lastTickTime = System.currentTimeMillis();
				Display.getDisplay(midlet).callSerially(gameThread);
			}
			loading = false;
		}

		repaint();
	}

	/**
	 * Sets the position, size and colors of the loading bar.
	 */
	public void setLoadingBar(int x, int y, int width, int height, int frameColor, int backColor, int barColor) {
		barBounds = new int[] { x, y, width, height };
		barColors = new int[] { frameColor, backColor, barColor };
	}

	// ---------------------- Play ---------------------- //
	
	public void onProgress(int amount) { }
	
	public void onBeforePlay() { }
	
	public void onAfterPlay() { }
	
	/**
	 * Draws the splash, the cover or the game, then the overlay and the loading bar.
	 * @param g Graphics context of this canvas.
	 */	
	public final void paint(Graphics g) {
		// Read before painting, since overlay.paint clears dirty.
		boolean dirtyOverlay = (overlay != null && overlay.dirty);

		switch(state) {
			case STATE_SPLASH: {
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, 96, 65);
				titleImage.draw(g, 48, 65);
				break;
			}
			case STATE_MENU: {
				// As set by initScreens, menuBackdrop is the cover, so the cover is drawn while no
				// overlay is open and beneath the menu when it is repainted.
				if (overlay != null && (overlay != menu || !dirtyOverlay || menuBackdrop == null))
					break;
				coverImage.draw(g, 0, 0);
				break;
			}
			case STATE_PLAYING: {
				try {
					// The screen repaints under a dirty overlay too, so the overlay lands on a
					// fresh frame.
					if (currentScreen.dirty || dirtyOverlay)
						currentScreen.paint(g);
				} catch (Throwable ex) { // Avoid crashing.
				}
				break;
			}
		}
		
		if (dirtyOverlay) {
			overlay.paint(g);
		}
		
		if (loading) drawLoadingBar(g);
	}
	
	/**
	 * Draws the loading bar for the current progress.
	 */
	private void drawLoadingBar(Graphics g) {
		// Set the length of the progress bar.
		barOffsets[2][2] = (progress * barBounds[2]) / 100;
		// Fill width = progress share minus the 2 px inset on each side: width 80 at 50% gives 40
		// - 84 = -44, so 36 px. At 0% the width is negative and nothing is filled.
		barOffsets[2][2] -= barBounds[2] + (barOffsets[2][0] << 1);
		g.setClip(barBounds[0], barBounds[1], barBounds[2], barBounds[3]);
		// Draw the progress bar.
		for (int i = 0; i < 3; i++) {
			g.setColor(barColors[i]);
			g.fillRect(barBounds[0] + barOffsets[i][0], barBounds[1] + barOffsets[i][1], 
					barBounds[2] + barOffsets[i][2], barBounds[3] + barOffsets[i][3]);
		}
	}
	
	/**
	 * Updates the overlay if there is one, otherwise the game screen while playing.
	 * @param dt Milliseconds since the last frame.
	 */
	private final void tick(int dt) {
		// Pass update directly to the overlay (Menu).
		if (overlay != null) {
			overlay.update(dt);
			return;
		}
		
		// Update the game itself.
		if (state == STATE_PLAYING)
			currentScreen.update(dt);
	}

	// ---------------------- Callback ---------------------- //
	
	/**
	 * Callback executed when game messages are required, and allows
	 * to navigate through the game messages.
	 * @param command Message ID to be sent; from the menu, the label index of the item.
	 * @param value Custom user data.
	 * @param panel Caller panel (UI or intermediate stage).
	 */
	public void navigate(int command, int value, Object panel) {
		// Special case: called form the Menu.
		if (panel == menu) {
			// The overlay is cleared first; only help and info set a new one.
			overlay = null;
			
			switch (command) {
				case 3: { // Help.
					overlay = new HelpScreen(0, 0, 96, 65);
					break;
				}
				case 5: { // Exit.
					midlet.notifyDestroyed();
					break;
				}
				case 6: { // Abandon: back to the cover.
					state = STATE_MENU;
					break;
				}
				case 7: { // Info.
					overlay = new CreditsScreen(0, 0, 96, 65);
					break;
				}
				case 8: { // Records.
					break;
				}
				default: {
					state = STATE_PLAYING;
					break;
				}
			}
			
			// The play screen gets every menu command, exit included.
			currentScreen.navigate(command, value, this);
			return;
		}
		
		switch (command) {
			case -4: { // Start loading in a separate thread.
				pendingCode = value;
				loadThread = new Thread(this);
				loadThread.start();
				break;
			}
			case -3: { // Open a menu.
				overlay = menu.openMenu(value);
				return;
			}
			case -2: { // Back to the cover.
				state = STATE_MENU;
				return;
			}
			case -1: {
				// A sub-screen closing returns to the menu of the current state; while playing,
				// the screen is also marked for repaint beneath it.
				if (panel == overlay) { // Return to the menu of the current state.
					overlay = menu.openMenu(state);
					if (state == STATE_PLAYING) {
						currentScreen.show();
						return;
					}
					break;
				}
				overlay = null;
				return;
			}
		}
	}
	
}
