/*
 * Checks that the game loads to the cover, state 0, with loading finished, and that key 49 opens
 * the main menu at its first menu, 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest extends Phone {

	@Test
	public void loadsToTheCoverAndAKeyOpensTheMainMenu() throws Exception {
		assertEquals(0, get(canvas, "state"));
		assertFalse((Boolean) get(canvas, "loading"));
		key(49);
		Object menu = get(canvas, "menu");
		assertSame(menu, get(canvas, "overlay"));
		assertEquals(0, get(menu, "selectedMenu"));
	}
}
