/*
 * Calls single game routines through reflection, so each call sees only the state the test set.
 * loneEnemy leaves one active enemy at (100, 100) with the other targets cleared, and hit lays a
 * shot on it and runs checkCollisions once. The tests cover wrapping, score bytes and ranking,
 * scroll bounds, enemy strength, a mine's course, bolts, the second boss's explosions, ball damage
 * and Sprite frames.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on a game whose loop is held still (paused) after it started play. */
public class RulesTest {
    private static GameCanvas game;

    @BeforeClass
    public static void holdAGameStill() throws Exception {
        game = Phone.play();
        // The 300 ms sleep gives a frame in progress time to end before the tests change fields.
        Phone.set("paused", true);
        Thread.sleep(300);
    }

    @Test
    public void wrapTextBreaksAtNewlinesAndAtTheWidth() throws Exception {
        Font font = Font.getFont(0, 0, 8);
        int w = font.stringWidth("a");
        // Five 'a's at a width of two give aa, aa, a. The empty line between two newlines is kept,
        // a trailing newline adds no line, and empty text gives one empty line.
        assertArrayEquals(new String[] {"aa", "aa", "a"}, game.wrapText("aaaaa", 2 * w, font));
        assertArrayEquals(new String[] {"ab", "", "c"}, game.wrapText("ab\n\nc", 10 * w, font));
        assertArrayEquals(new String[] {"ab"}, game.wrapText("ab\n", 10 * w, font));
        assertArrayEquals(new String[] {""}, game.wrapText("", 10 * w, font));
    }

    @Test
    public void scoresRoundTripThroughFourBigEndianBytes() throws Exception {
        // 258 is 0x00000102, stored high byte first; input of any length other than four reads as
        // 0.
        assertArrayEquals(new byte[] {0, 0, 1, 2}, game.intToBytes(258));
        for (int x : new int[] {0, 99999, -1, Integer.MIN_VALUE}) {
            assertEquals(x, game.bytesToInt(game.intToBytes(x)));
        }
        assertEquals("a record of another length", 0, game.bytesToInt(new byte[] {1, 2, 3}));
    }

    /**
     * Sets the score, runs saveScores, and reads records 1 to 3 back from win10.
     */
    private static int[] save(int score) throws Exception {
        Phone.set("score", score);
        Phone.call("saveScores");
        RecordStore store = RecordStore.openRecordStore("win10", false);
        int[] best = new int[3];
        for (int i = 0; i < 3; i++) {
            best[i] = game.bytesToInt(store.getRecord(i + 1));
        }
        return best;
    }

    @Test
    public void aScoreTakesItsPlaceInTheBestThree() throws Exception {
        // Each score is placed in order and the lowest is dropped: 400 goes between 500 and 300,
        // and 100 is below all three, so nothing changes.
        save(0);
        assertArrayEquals(new int[] {300, 0, 0}, save(300));
        assertArrayEquals(new int[] {500, 300, 0}, save(500));
        assertArrayEquals(new int[] {500, 400, 300}, save(400));
        assertArrayEquals(new int[] {500, 400, 350}, save(350));
        assertArrayEquals(new int[] {500, 400, 350}, save(100));
    }

    @Test
    public void scrollTextStaysBetweenTheTopAndFourLinesBeforeTheEnd() throws Exception {
        String[] ten = new String[10];
        java.util.Arrays.fill(ten, "x");
        Font font = Font.getFont(0, 0, 8);
        // For ten lines the position is held between 0 and 10 - 4 = 6: -3 becomes 0, 3 stays, and
        // 7 becomes 6.
        assertEquals(0, Phone.call("drawScrollText", ten, 40, 9, -3, font, true));
        assertEquals(3, Phone.call("drawScrollText", ten, 40, 9, 3, font, true));
        assertEquals(6, Phone.call("drawScrollText", ten, 40, 9, 7, font, true));
    }

    /** One shot on a lone enemy of the given level and stage; returns whether it fell. */
    private static boolean shoot(Sprite enemy, int level, int stage, int state) throws Exception {
        Phone.set("bombs", null);
        return hit(enemy, level, stage, state, Phone.sprites("bullets")[0]);
    }

    private static boolean hit(Sprite enemy, int level, int stage, int state, Sprite shot) throws Exception {
        Phone.set("level", level);
        Phone.set("stage", stage);
        // With coins and blocks cleared, the outcome comes from this one shot alone.
        Phone.set("coins", null);
        Phone.set("blocks", null);
        // The player's state sets the shot's strength; in state 6, an enemy falls in fewer hits.
        Phone.sprite("player").state = state;
        shot.x = enemy.x;
        shot.y = enemy.y;
        shot.active = true;
        Phone.call("checkCollisions");
        // A shot that hits is used up, so each call must end with the shot inactive.
        assertFalse(shot.active);
        return !enemy.active;
    }

    private static Sprite loneEnemy() throws Exception {
        Sprite[] enemies = Phone.sprites("enemies");
        for (Sprite e : enemies) {
            e.active = false;
        }
        for (Sprite s : Phone.sprites("bullets")) {
            s.active = false;
        }
        // The boss slots, door, hazards and chasers are cleared so that only enemies[0] can take
        // the shot.
        Phone.sprites("bosses")[0] = null;
        Phone.sprites("bosses")[1] = null;
        Phone.set("doorSprite", null);
        Phone.set("hazards", null);
        Phone.set("chasers", null);
        Sprite enemy = enemies[0];
        enemy.x = 100;
        enemy.y = 100;
        enemy.hits = 0;
        enemy.active = true;
        return enemy;
    }

    @Test
    public void enemiesFallAfterTheirStagesHitCount() throws Exception {
        Sprite enemy = loneEnemy();
        int score = (Integer) Phone.get("score");
        // On level 1, stage 1, a plain shot fells an enemy on the third hit for 10 points; state 6
        // takes two hits, and stage 2 takes two. Level 4 takes five on stages 1 and 2 for 20
        // points, and its bombs take six.
        assertFalse(shoot(enemy, 1, 1, 0));
        assertFalse(shoot(enemy, 1, 1, 0));
        assertTrue("three plain hits", shoot(enemy, 1, 1, 0));
        assertEquals(score + 10, Phone.get("score"));
        enemy = loneEnemy();
        assertFalse(shoot(enemy, 1, 1, 6));
        assertTrue("two charged hits", shoot(enemy, 1, 1, 6));
        enemy = loneEnemy();
        assertFalse(shoot(enemy, 1, 2, 0));
        assertTrue("two on stage 2", shoot(enemy, 1, 2, 0));
        enemy = loneEnemy();
        score = (Integer) Phone.get("score");
        for (int i = 0; i < 4; i++) {
            assertFalse(shoot(enemy, 4, 1, 0));
        }
        assertTrue("five on level 4", shoot(enemy, 4, 1, 0));
        assertEquals(score + 20, Phone.get("score"));
        enemy = loneEnemy();
        for (int i = 0; i < 4; i++) {
            assertFalse("five on level 4, stage 2 too", shoot(enemy, 4, 2, 0));
        }
        assertTrue(shoot(enemy, 4, 2, 0));
        enemy = loneEnemy();
        Sprite bomb = new Sprite(Image.createImage(8, 8), 1);
        for (int i = 0; i < 5; i++) {
            Phone.set("bombs", new Sprite[] {bomb});
            assertFalse("six bombs on level 4, stage 2", hit(enemy, 4, 2, 0, bomb));
        }
        assertTrue(hit(enemy, 4, 2, 0, bomb));
    }

    @Test
    public void aMineStraightAboveThePlayerKeepsItsCourse() throws Exception {
        Sprite mine = loneEnemy();
        Sprite player = Phone.sprite("player");
        Phone.set("stage", 6);
        player.active = true;
        mine.x = player.x;
        // The mine is straight above the player, 22 px from the bottom, moving left and down.
        // After one update it is 5 px left of the player, so dx stays -5.
        mine.y = GameCanvas.screenHeight - 22;
        mine.dx = -5;
        mine.dy = 5;
        Phone.call("updateEnemies");
        assertEquals(player.x - 5, mine.x);
    }

    @Test
    public void boltsLeaveOneAtATimeFromTheShooterOnTheirStagesOnly() throws Exception {
        Sprite shooter = loneEnemy();
        Phone.set("level", 4);
        // On level 4, stage 3 fires one bolt within 300 calls, 2 px left of and 11 px below the
        // shooter; stage 1 fires none.
        for (int stage : new int[] {3, 1}) {
            Phone.set("stage", stage);
            Phone.set("boltSprites", null);
            int fired = 0;
            // The loop ends at the first call that has an active bolt, so fired counts the bolts
            // active on that call.
            for (int i = 0; i < 300 && fired == 0; i++) {
                Phone.call("spawnEnemyShots");
                for (Sprite bolt : Phone.sprites("boltSprites")) {
                    if (bolt.active) {
                        fired++;
                        assertEquals(shooter.x - 2, bolt.x);
                        assertEquals(shooter.y + 11, bolt.y);
                    }
                }
            }
            assertEquals("stage " + stage, stage == 3 ? 1 : 0, fired);
        }
    }

    @Test
    public void theSecondBossReleasesItsExplosionsFromItsOwnCounter() throws Exception {
        loneEnemy();
        Phone.set("level", 3);
        Phone.set("specialWave", null);
        Phone.set("blocks", null);
        Phone.set("bombs", null);
        // countdown differs from secondBossCountdown, so the releases show that they follow the
        // second boss's own counter, expected at -30 and -25 over six calls.
        Phone.set("countdown", -20);
        Phone.set("secondBossCountdown", -30);
        Phone.set("flagbeam", true);
        Sprite boss = new Sprite(Image.createImage(20, 20), 1);
        boss.dying = 1;
        Phone.sprites("bosses")[1] = boss;
        Sprite[] beam = Phone.sprites("explosions");
        for (Sprite b : beam) {
            b.active = false;
        }
        for (int i = 0; i < 6; i++) {
            Phone.call("checkCollisions");
        }
        int released = 0;
        for (Sprite b : beam) {
            released += b.active ? 1 : 0;
        }
        assertEquals("at -30 and -25", 2, released);
        Phone.sprites("bosses")[1] = null;
        Phone.set("flagbeam", false);
    }

    @Test
    public void theFourthEnemyBallCostsALife() throws Exception {
        Sprite player = Phone.sprite("player");
        Sprite ball = Phone.sprites("enemyShots")[0];
        player.hits = 0;
        player.dying = 0;
        Phone.set("lives", 3);
        // Each ball adds 3 hits while lives stay at 3. The fourth finds 9 hits: hits reset to 0,
        // lives drop to 2, and dying becomes 1.
        for (int touch = 1; touch <= 4; touch++) {
            ball.x = player.x;
            ball.y = player.y;
            ball.active = true;
            Phone.call("checkShotHit", 0);
            assertFalse(ball.active);
            assertEquals(touch < 4 ? 3 * touch : 0, player.hits);
            assertEquals(touch < 4 ? 3 : 2, Phone.get("lives"));
        }
        assertEquals(1, player.dying);
        ball.x = player.x;
        ball.y = player.y;
        ball.active = true;
        Phone.call("checkShotHit", 0);
        assertTrue("no hits while dying", ball.active);
    }

    @Test
    public void spritesCutTheirImageIntoEqualFramesAndCollideByTheCurrentFrame() throws Exception {
        Image strip = Image.createImage(20, 10);
        Graphics g = strip.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 10, 10);
        g.setColor(0x0000FF);
        g.fillRect(10, 0, 10, 10);
        Sprite a = new Sprite(strip, 2);
        // A 20 x 10 strip in two frames gives two 10 px frames, at x 0 and x 10.
        assertArrayEquals(new int[][] {{0, 0, 10, 10}, {10, 0, 10, 10}}, a.frames);
        assertTrue(a.active);

        Image screen = Image.createImage(30, 10);
        Graphics s = screen.getGraphics();
        s.setColor(0xFFFFFF);
        s.fillRect(0, 0, 30, 10);
        a.frame = 1;
        a.x = 5;
        // At x 5, frame 1 (blue) fills only x 5 to 14, and the clip goes back to the full 30 px
        // afterwards.
        a.draw(s);
        int[] row = new int[30];
        screen.getRGB(row, 0, 30, 0, 5, 30, 1);
        assertEquals(0xFFFFFF, row[4] & 0xFFFFFF);
        assertEquals("frame 1 is the right half", 0x0000FF, row[5] & 0xFFFFFF);
        assertEquals(0x0000FF, row[14] & 0xFFFFFF);
        assertEquals("clipped to the frame", 0xFFFFFF, row[15] & 0xFFFFFF);
        assertEquals("the clip is restored", 30, s.getClipWidth());
        a.active = false;
        a.frame = 0;
        a.draw(s);
        screen.getRGB(row, 0, 30, 0, 5, 30, 1);
        assertEquals("nothing while inactive", 0x0000FF, row[5] & 0xFFFFFF);

        Sprite b = new Sprite(strip, 1);
        a.active = true;
        a.x = 0;
        b.x = 9;
        // Overlap uses half-open ranges: with a 10 px wide at x 0, b overlaps at x 9 and only
        // touches at x 10. b's single frame is 20 px wide, so at -19 it reaches x 0.
        assertTrue(a.collidesWith(b));
        b.x = 10;
        assertFalse("edges that touch", a.collidesWith(b));
        b.x = -19;
        assertTrue("by b's 20 px frame", a.collidesWith(b));
        b.y = 10;
        assertFalse(a.collidesWith(b));
        b.y = 9;
        b.active = false;
        assertFalse(a.collidesWith(b));
    }
}
