package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class of the screens and panels drawn on the game canvas,
 * repainted only when flagged dirty.
 */
public class Widget {

	/** Dimensions and position. */
	public int width, height, x, y;

	/** Flag to notify content's re-drawage. */
	public boolean dirty; 
	
	/** The game canvas. */
	public static GameCanvas canvas;
	
	// ---------------------- Basic interfaces ---------------------- //

	/**
	 * Creates a new basic window for any purpose with any (x,y) location
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public Widget(int x, int y, int width, int height) {
		// MenuPanel starts at zero size and sets its real bounds later in measure.
		setBounds(x, y, width, height);
	}
	
	/**
	 * Only stores the values; nothing is redrawn.
	 */
	public void setBounds(int minx, int miny, int width, int height) {
		this.width = width;
		this.height = height;
		this.x = minx;
		this.y = miny;
	}
	
	/**
	 * Marks this widget to be repainted when it becomes visible again.
	 */
	public void show() {
		// The canvas paints the play screen and overlays only while dirty is set; their paint
		// methods clear it.
		dirty = true;
	}
	
	/**
	 * Renders this screen or window.
	 */
	public void paint(Graphics g) { }
	
	/**
	 * Executed every tick, for animation or game-management reasons.
	 * @param dt Milliseconds elapsed since the last tick call.
	 */
	public void update(int dt) { }
	
	/**
	 * Called when the canvas is hidden.
	 */
	public void onHide() { }

	// ---------------------- User input ---------------------- //
	
	public void keyPressed(int key) { }
	
	public void keyReleased(int key) { }
	
	public void pointerPressed(int x, int y) { }
	
	public void pointerReleased(int x, int y) { }
	
	public void pointerDragged(int x, int y) { }
	
	// ---------------------- Message transmission ---------------------- //      
	
	/**
	 * Called when a pre-defined event occurs, and custom data is transfered
	 * from a panel or the main class.
	 * @param command Code of the event.
	 * @param value Value associated to the code.
	 * @param panel Sender of the event.
	 */
	public void navigate(int command, int value, Object panel) { }
}
