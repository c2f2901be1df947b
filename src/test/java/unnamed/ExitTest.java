/*
 * Opens the main menu, moves up from its first item to the last one, Esci, and checks that
 * choosing it ends the MIDlet's context.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone {

	@Test
	public void esciEndsTheMidlet() throws Exception {
		key(49);
		key(50); // Up from the first item wraps to Esci.
		assertNotNull(MIDletBridge.getMIDletContext(midlet));
		key(53);
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}
