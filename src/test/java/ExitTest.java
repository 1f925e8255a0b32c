/*
 * Moves from main-menu entry 0 up to the last entry, 5, picks it, and checks that the loop thread
 * ends and the emulator drops the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void lastEntryEndsTheMidlet() throws Exception {
        Phone.menu();
        Phone.press(Phone.UP);
        assertEquals(5, Phone.get("menuIndex"));
        Thread loop = (Thread) Phone.get("gameThread");
        Phone.press(Phone.FIRE);
        loop.join(2000);
        assertFalse(GameCanvas.gameRunning);
        assertFalse(loop.isAlive());
        assertNull("the emulator dropped the MIDlet", MIDletBridge.getMIDletContext(TheMIDlet.instance));
    }
}
