/*
 * Drives the main menu. Before each test, toMenu returns to the top level with entry 0 selected;
 * open steps down to an entry and picks it. The tests check how entries wrap, the sound switch,
 * the score board read from win10, and the scrolling help and about pages. titled compares the
 * title rows of the screen with a reference drawing of the text.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    private GameCanvas game;

    @Before
    public void toMenu() throws Exception {
        game = Phone.menu();
        // FIRE is pressed until submenu is 0, which closes any page a previous test left open.
        while (!Phone.get("submenu").equals(0)) {
            Phone.press(Phone.FIRE);
        }
        Phone.set("menuIndex", 0);
    }

    private void open(int entry) throws Exception {
        while (!Phone.get("menuIndex").equals(entry)) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.frames(2);
        assertEquals(entry, Phone.get("submenu"));
    }

    /** Whether the page's title, at the top of the screen, reads the given text. */
    private static boolean titled(String text) throws Exception {
        Font font = Font.getFont(0, 0, 8);
        // The reference text is drawn on black in colour (100, 100, 255), centred on x 88 with its
        // top at y 8.
        Image expected = Image.createImage(176, 8 + font.getHeight());
        Graphics g = expected.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 8 + font.getHeight());
        g.setFont(font);
        g.setColor(100, 100, 255);
        g.drawString(text, 88 - font.stringWidth(text) / 2, 8, 0);
        int[] want = new int[176 * font.getHeight()];
        // Only the rows from y 8, one font height tall, are compared, at the same offset in the
        // 176-wide screen array. The alpha of the reference is masked, because Phone.screen strips
        // it from the screen.
        expected.getRGB(want, 0, 176, 0, 8, 176, font.getHeight());
        int[] screen = Phone.screen();
        for (int i = 0; i < want.length; i++) {
            if ((want[i] & 0xFFFFFF) != screen[8 * 176 + i]) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void entriesCycleBothWays() throws Exception {
        int[] keys = {Phone.DOWN, '8', Phone.RIGHT, '6', Phone.DOWN, Phone.DOWN, Phone.UP, '2', Phone.LEFT, '4'};
        // From entry 0, DOWN, '8', RIGHT and '6' step +1 and UP, '2', LEFT and '4' step -1,
        // wrapping from 5 to 0 and from 0 to 5.
        int[] seen = {1, 2, 3, 4, 5, 0, 5, 4, 3, 2};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
            assertEquals(seen[i], Phone.get("menuIndex"));
        }
    }

    @Test
    public void soundSettingSwitchesTheMenuMusic() throws Exception {
        MidiPlayer.enabled = true;
        Phone.frames(2);
        assertNotNull(Phone.get("menuMusic"));
        open(1);
        // On the sound page, DOWN turns sound off and UP turns it on, and menuMusic follows each
        // switch.
        Phone.press(Phone.DOWN);
        Phone.frames(2);
        assertFalse(MidiPlayer.enabled);
        assertNull(Phone.get("menuMusic"));
        Phone.press(Phone.UP);
        Phone.frames(2);
        assertTrue(MidiPlayer.enabled);
        assertNotNull(Phone.get("menuMusic"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, Phone.get("submenu"));
    }

    @Test
    public void scoreBoardShowsTheStoredBestThree() throws Exception {
        RecordStore store = RecordStore.openRecordStore("win10", true);
        int[] scores = {900, 450, 120};
        for (int i = 0; i < 3; i++) {
            byte[] b = game.intToBytes(scores[i]);
            // The first three adds create records 1 to 3; after that, the records are overwritten
            // in place.
            if (store.getNumRecords() < 3) {
                store.addRecord(b, 0, 4);
            } else {
                store.setRecord(i + 1, b, 0, 4);
            }
        }
        open(2);
        assertArrayEquals(scores, (int[]) Phone.get("topScores"));
    }

    /** Opens a text page: its title, and its text wrapped to the screen. */
    private String[] page(int entry, String title, String text) throws Exception {
        open(entry);
        assertTrue(titled(title));
        String[] lines = (String[]) Phone.get("textLines");
        StringBuilder all = new StringBuilder();
        for (String line : lines) {
            // Each wrapped line must be at most 166 px wide in the small font.
            assertTrue(line, Font.getFont(0, 0, 8).stringWidth(line) <= 166);
            all.append(line);
        }
        assertTrue(all.toString().contains(text));
        return lines;
    }

    @Test
    public void helpTextIsWrappedAndScrollsWithinBounds() throws Exception {
        String[] lines = page(3, "帮助信息", "决战最前线");
        assertTrue(lines.length > 12);
        // UP on the first line keeps scrollPos at 0.
        Phone.press(Phone.UP);
        Phone.frames(2);
        assertEquals(0, Phone.get("scrollPos"));
        scrollsToFourLinesBeforeTheEnd(lines, '8');
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.get("submenu"));
        assertNull(Phone.get("textLines"));
    }

    @Test
    public void aboutTextScrollsTheSameWay() throws Exception {
        scrollsToFourLinesBeforeTheEnd(page(4, "关于信息", "support@games.example"), Phone.DOWN);
    }

    private static void scrollsToFourLinesBeforeTheEnd(String[] lines, int key) throws Exception {
        // With 20 lines, 25 presses still leave scrollPos at 16.
        for (int i = 0; i < lines.length + 5; i++) {
            Phone.press(key);
        }
        Phone.frames(2);
        assertEquals(lines.length - 4, Phone.get("scrollPos"));
    }
}
