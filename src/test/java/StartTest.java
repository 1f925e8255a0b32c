/*
 * Steps the game frame by frame from start through splash and logo, checking state fields and
 * screen pixels, then checks that pressing 7 moves gameState from 0 to 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenLogoWithMusicAndBlinkingPromptThenMenu() throws Exception {
        GameCanvas game = Phone.start();
        assertEquals((byte) -1, Phone.get("gameState"));
        assertEquals(0x2850C8, Phone.pixel(88, 110)); // "m"
        // Advances one frame at a time until flashTimer reaches 35.
        while ((Integer) Phone.get("flashTimer") < 35) {
            Phone.frames(1);
        }
        assertEquals(0xE67814, Phone.pixel(88, 110)); // "flash"
        while (!Phone.get("gameState").equals((byte) 0)) {
            Phone.frames(1);
        }
        Phone.frames(2);
        assertEquals(0x7828A0, Phone.pixel(88, 110)); // "LOGO"
        assertNotNull(Phone.get("menuMusic"));
        boolean lit = false, dark = false;
        // Over ten frames the white prompt area must be seen both drawn and not drawn.
        for (int i = 0; i < 10; i++) {
            boolean text = Phone.shows(0xFFFFFF, 40, 190, 96, 20);
            lit |= text;
            dark |= !text;
            Phone.frames(1);
        }
        assertTrue("the prompt shows", lit);
        assertTrue("the prompt blinks", dark);
        Phone.press('7');
        assertEquals((byte) 1, Phone.get("gameState"));
    }
}
