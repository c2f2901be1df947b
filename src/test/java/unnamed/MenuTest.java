/*
 * Tests the main menu and the help and info screens it opens over the cover, all by key presses
 * and ticks. Each test starts with the menu open. It reads the selection through menuTable, which
 * maps each menu's item positions to labels in items.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The main menu and what it opens without leaving the cover: help and info. */
public class MenuTest extends Phone {

	Object menu;

	@Before
	public void openMainMenu() throws Exception {
		menu = get(canvas, "menu");
		key(49);
		assertSame(menu, get(canvas, "overlay"));
	}

	/** Moves the selection to the item with this label, through the menu's own keys. */
	void select(String label) throws Exception {
		// Stops after six down presses; if the label has still not been reached, the assertion
		// below fails.
		for (int i = 0; i < 6 && !label.equals(selectedLabel()); i++) key(56);
		assertEquals(label, selectedLabel());
	}

	String selectedLabel() throws Exception {
		int[] row = ((int[][]) get(menu, "menuTable"))[(Integer) get(menu, "selectedMenu")];
		return ((String[]) get(menu, "items"))[row[(Integer) get(menu, "selectedItem")]];
	}

	@Test
	public void selectionWrapsAtBothEnds() throws Exception {
		assertEquals("Gara Libera", selectedLabel());
		key(50);
		assertEquals("Esci", selectedLabel());
		// Key -2 moves down and -1 moves up, with the same wrapping as 56 and 50.
		key(-2);
		assertEquals("Gara Libera", selectedLabel());
		key(-2);
		assertEquals("Nuovo Mondiale", selectedLabel());
		key(-1);
		assertEquals("Gara Libera", selectedLabel());
	}

	@Test
	public void helpScrollsByPagesWithinItsEndsAndClosesToTheMenu() throws Exception {
		select("Aiuto");
		key(53);
		Object help = get(canvas, "overlay");
		assertEquals("HelpScreen", help.getClass().getSimpleName());
		assertEquals("AIUTO", get(help, "title"));
		int page = (Integer) get(help, "pageStep"), end = (Integer) get(help, "maxScroll");
		assertEquals(true, end > page);
		// Pressing up at the top keeps the offset at 0.
		key(50);
		assertEquals(0, get(help, "scrollOffset"));
		key(56);
		assertEquals(page, get(help, "scrollOffset"));
		key(-2);
		key(56);
		assertEquals(end, get(help, "scrollOffset"));
		// At the end the scroll bar stands at the bottom of the text, inside the panel.
		assertEquals(0x404040, rgb((Image) get(get(help, "buffer"), "image"), 93, 60));
		// Key -1 scrolls back one page from the end.
		key(-1);
		assertEquals(end - page, get(help, "scrollOffset"));
		key(53);
		assertSame(menu, get(canvas, "overlay"));
		assertEquals(0, get(menu, "selectedMenu"));
		// The reopened menu stands on the cover again, not on what help left.
		Image screen = Image.createImage(96, 65);
		call(canvas, "paint", screen.getGraphics());
		assertEquals(0x3060C0, rgb(screen, 0, 0));
	}

	static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		// getRGB returns ARGB, so the mask drops the alpha byte before the comparison with 24-bit
		// colours.
		return pixel[0] & 0xFFFFFF;
	}

	@Test
	public void creditsScrollAPixelEachFiftyMillisecondsLoopAndClose() throws Exception {
		select("Info");
		// Here key -5 chooses the item, as 53 does elsewhere.
		key(-5);
		Object credits = get(canvas, "overlay");
		assertEquals("CreditsScreen", credits.getClass().getSimpleName());
		assertEquals("INFO", get(credits, "title"));
		tick(30);
		assertEquals(0, get(credits, "scrollOffset"));
		// The two 30 ms ticks add up to 60 ms, past one 50 ms step, so the offset becomes 1.
		tick(30);
		assertEquals(1, get(credits, "scrollOffset"));
		int end = (Integer) get(credits, "maxScroll");
		for (int i = 1; i < end; i++) tick(50);
		assertEquals(end, get(credits, "scrollOffset"));
		// Past maxScroll the text loops back to offset 1, not 0.
		tick(50);
		assertEquals(1, get(credits, "scrollOffset"));
		key(53);
		assertSame(menu, get(canvas, "overlay"));
		assertEquals(0, get(menu, "selectedMenu"));
	}
}
