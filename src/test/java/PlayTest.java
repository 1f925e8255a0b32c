/*
 * Each test starts a new game through Phone.play and checks one part of play: the level card and
 * HUD, movement and automatic fire, enemy waves, pickups and their limits, losing a life, the
 * pause menu, and the '#' switch. The checks read game fields by name and back-buffer pixels,
 * after waiting frames for each key.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    private Sprite player;

    @Before
    public void newGame() throws Exception {
        Phone.play();
        player = Phone.sprite("player");
    }

    @Test
    public void newGameShowsTheLevelCardThenPlayWithItsHud() throws Exception {
        // Leaves the game that newGame started through pause entry 3, so that a new game's level
        // card can be seen from its start.
        Phone.press(Phone.SOFT_LEFT);
        Phone.set("pauseMenuIndex", 3);
        Phone.press(Phone.FIRE);
        Phone.set("menuIndex", 0);
        Phone.press(Phone.FIRE);
        assertEquals((byte) 2, Phone.get("gameState"));
        assertEquals(1, Phone.get("level"));
        assertEquals(0x5A5A5A, Phone.pixel(40, 100)); // "gameLevel"
        assertEquals(0xFFFF00, Phone.pixel(38 + 2, 95 + 10)); // the level digit
        while ((Integer) Phone.get("elapsedTime") <= 32) {
            Phone.frames(1);
        }
        Sprite[] clouds = Phone.sprites("backdropTiles");
        int x = clouds[0].x;
        Phone.frames(3);
        // A tile that moved left, or that wrapped past x 170, both count as scrolling.
        assertTrue("the background scrolls", clouds[0].x < x || clouds[0].x > 170);
        assertEquals(0x00DC00, Phone.pixel(5, 210)); // "lif", lives
        assertEquals(0xFF2828, Phone.pixel(36, 214)); // "life", health pips
        // The last of twelve pips spaced 8 px from x 35 is checked at 35 + 96 - 1 = 130.
        assertEquals(0xFF2828, Phone.pixel(35 + 12 * 8 - 1, 214));
        assertEquals(0xFF8C00, Phone.pixel(6 + 2 * 12 + 1, 2)); // "lei", three special attacks
        assertEquals(0xFFFFFF, Phone.pixel(176 - 52 + 1, 7)); // "_num", the score's first digit
    }

    @Test
    public void keysMoveThePlayerWhoFiresByItself() throws Exception {
        int x = player.x, y = player.y;
        // Holding '6' moves the player right; after the release the player stays put.
        Phone.down('6');
        Phone.frames(3);
        assertTrue(player.x > x);
        Phone.up('6');
        x = player.x;
        Phone.frames(2);
        assertEquals(x, player.x);
        Phone.down(Phone.UP);
        Phone.frames(3);
        Phone.up(Phone.UP);
        assertTrue(player.y < y);
        // No fire key was pressed, so an active bullet right of the player shows the automatic
        // fire.
        boolean shot = false;
        for (Sprite b : Phone.sprites("bullets")) {
            shot |= b.active && b.x > player.x;
        }
        assertTrue(shot);
    }

    @Test
    public void wavesFireAndFallToShotsForScoreExplosionsAndPickups() throws Exception {
        assertEquals(1, Phone.get("stage"));
        boolean fired = false, exploded = false, dropped = false, killed = false;
        int score = (Integer) Phone.get("score");
        // Runs until all four sights have been seen and the stage has left 1, or until 400 frames
        // pass.
        for (int i = 0; i < 400 && !(fired && exploded && dropped && killed && !Phone.get("stage").equals(1)); i++) {
            Phone.frames(1);
            for (Sprite s : Phone.sprites("enemyShots")) {
                fired |= s.active;
            }
            for (Sprite s : Phone.sprites("explosions")) {
                exploded |= s.active;
            }
            for (Sprite s : Phone.sprites("foodSprites")) {
                dropped |= s.active;
            }
            killed |= (Integer) Phone.get("score") > score;
        }
        assertTrue("enemies fire", fired);
        assertTrue("shot enemies score", killed);
        assertTrue("and explode", exploded);
        assertTrue("some drop pickups", dropped);
        assertNotEquals("the next stage follows", 1, Phone.get("stage"));
    }

    /**
     * Stops a pickup and lays it on the player; it must be taken within 20 frames. Index 0 gives a
     * life, 1 a weapon level, 2 form 6 with at least 50 points, and 3 a special attack.
     */
    private void take(int item) throws Exception {
        Sprite food = Phone.sprites("foodSprites")[item];
        food.dx = 0;
        food.dy = 0;
        food.state = 0;
        food.x = player.x;
        food.y = player.y;
        food.active = true;
        for (int i = 0; i < 20 && food.active; i++) {
            Phone.frames(1);
        }
        assertFalse(food.active);
    }

    @Test
    public void pickupsGiveLivesWeaponsAndSpecialAttacksUpToTheirLimits() throws Exception {
        Phone.steady();
        Phone.set("lives", 4);
        // Lives stop at 5, and so do special attacks below.
        take(0);
        assertEquals(5, Phone.get("lives"));
        take(0);
        assertEquals(5, Phone.get("lives"));
        take(1);
        assertEquals(1, Phone.get("weaponLevel"));
        int score = (Integer) Phone.get("score");
        take(2);
        assertEquals(6, player.state);
        assertTrue((Integer) Phone.get("score") >= score + 50);
        Phone.set("specialAttacks", 4);
        take(3);
        assertEquals(5, Phone.get("specialAttacks"));
        take(3);
        assertEquals(5, Phone.get("specialAttacks"));
    }

    @Test
    public void hitsCostHealthThenALifeAndThePlayerFliesBackIn() throws Exception {
        Phone.steady();
        // Nine hits plus one ball cost a life: lives drop from 3 to 2, and dying becomes 1.
        player.hits = 9;
        Phone.ballOnPlayer();
        for (int i = 0; i < 20 && player.dying == 0; i++) {
            Phone.frames(1);
        }
        assertEquals(1, player.dying);
        assertEquals(2, Phone.get("lives"));
        boolean away = false;
        // While dying is 1, the player goes off the left edge (x below -100) and flies back in
        // until dying is 0 and x is at least 5.
        for (int i = 0; i < 40 && player.dying == 1; i++) {
            Phone.frames(1);
            away |= player.x < -100;
        }
        assertTrue("respawned off the left edge", away);
        assertEquals(0, player.dying);
        assertTrue(player.x >= 5);
    }

    @Test
    public void inGameMenuResumesSetsSoundShowsHelpAndLeaves() throws Exception {
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(true, Phone.get("dialogOpen"));
        // The pause dialog is drawn over the game, and its tiles' colour shows at (2, 67).
        assertEquals(0xFF69B4, Phone.pixel(2, 110 - 45 + 2)); // "food" tiles over the game
        int frame = (Integer) Phone.get("elapsedTime");
        Phone.frames(3);
        assertEquals("the game waits", frame, Phone.get("elapsedTime"));
        // Pause entry 1 is the sound page: UP toggles the sound, and FIRE closes the page and
        // resumes.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(true, Phone.get("dialogActive"));
        boolean sound = MidiPlayer.enabled;
        Phone.press(Phone.UP);
        assertEquals(!sound, MidiPlayer.enabled);
        Phone.press(Phone.FIRE);
        assertEquals("closing a page resumes", false, Phone.get("dialogOpen"));
        MidiPlayer.enabled = sound;
        Phone.press(Phone.SOFT_LEFT);
        // '8' and '5' act like DOWN and FIRE, so entry 2 opens the help page.
        Phone.press('8');
        assertEquals(2, GameCanvas.pauseMenuIndex);
        Phone.press('5');
        assertEquals(true, Phone.get("dialogActive"));
        assertEquals("the help page replaces the menu", 0, Phone.pixel(2, 110 - 45 + 2));
        assertTrue(Phone.shows(0xFFFFFF, 5, 40, 160, 20));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        // UP and then '2' each step back, from 2 to 0, and FIRE on entry 0 resumes play.
        Phone.press(Phone.UP);
        Phone.press('2');
        assertEquals(0, GameCanvas.pauseMenuIndex);
        Phone.press(Phone.FIRE);
        assertEquals(false, Phone.get("dialogOpen"));
        Phone.frames(2);
        assertTrue((Integer) Phone.get("elapsedTime") > frame);
        // UP from entry 0 wraps to entry 3, which leaves for the main menu.
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals((byte) 1, Phone.get("gameState"));
    }

    @Test
    public void poundSwitchesTheMusicDuringPlay() throws Exception {
        MidiPlayer.enabled = true;
        Phone.frames(2);
        assertNotNull(Phone.get("backgroundMusic"));
        // '#' stops backgroundMusic and clears enabled; a second press brings both back.
        Phone.press('#');
        Phone.frames(2);
        assertFalse(MidiPlayer.enabled);
        assertNull(Phone.get("backgroundMusic"));
        Phone.press('#');
        Phone.frames(2);
        assertTrue(MidiPlayer.enabled);
        assertNotNull(Phone.get("backgroundMusic"));
    }
}
