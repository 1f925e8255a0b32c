/*
 * Plays a started game through to its boss fights. The boss helper skips the current level's
 * waves. Each test then raises the boss's hit count, waits on the game's flags, and checks the
 * screen and the stored scores. The first test goes from level 1 to level 2; the second starts on
 * level 4, where beating the boss wins the game.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class BossTest {
    /** Skips the level's wave cycles, so the boss comes, and returns it once it is on screen. */
    static Sprite boss() throws Exception {
        // Fifty lives keep stray hits from ending the game while the loop waits.
        Phone.set("lives", 50);
        int level = (Integer) Phone.get("level");
        // levelRepeats is indexed from 0 and levels from 1, so level 1 reads entry 0; this count
        // marks the level's waves as done.
        Phone.set("cycleCount", ((int[]) Phone.get("levelRepeats"))[level - 1]);
        Sprite boss = null;
        // The boss counts as arrived once its x is 150 or less, within 300 frames.
        for (int i = 0; i < 300 && (boss == null || boss.x > 150); i++) {
            Phone.frames(1);
            boss = Phone.sprites("bosses")[0];
        }
        assertNotNull("the boss comes", boss);
        return boss;
    }

    @Test
    public void bossAttacksAndBeatingItBringsTheNextLevel() throws Exception {
        Phone.play();
        Sprite boss = boss();
        assertTrue(Phone.shows(0x960000, 150, 0, 26, 220)); // "boss_"
        boolean attack = false;
        for (int i = 0; i < 100 && !attack; i++) {
            Phone.frames(1);
            Sprite[] group = Phone.sprites("ballGroup");
            for (int j = 0; group != null && j < group.length; j++) {
                attack |= group[j].active;
            }
        }
        assertTrue("the boss's attack formation flies", attack);
        // A high preset count, so that the fight ends within the 300-frame wait below.
        boss.hits = 349;
        for (int i = 0; i < 300 && !Boolean.TRUE.equals(Phone.get("levelChanging")); i++) {
            Phone.frames(1);
        }
        // Two more frames, so the level card is painted before its pixel is read.
        Phone.frames(2);
        assertEquals(2, Phone.get("level"));
        assertEquals(0x5A5A5A, Phone.pixel(40, 100)); // the level card
        for (int i = 0; i < 100 && Boolean.TRUE.equals(Phone.get("levelChanging")); i++) {
            Phone.frames(1);
        }
        assertEquals(false, Phone.get("levelChanging"));
        // The next level starts with boss slot 0 empty.
        assertNull(Phone.sprites("bosses")[0]);
        Phone.frames(2);
        assertTrue("level 2's backdrop", Phone.shows(0x0A143C, 0, 20, 176, 180));
    }

    @Test
    public void beatingTheLevelFourBossWinsSavesTheScoreAndReturnsToTheMenu() throws Exception {
        Phone.play();
        Phone.set("level", 4);
        Sprite boss = boss();
        boss.hits = 999;
        for (int i = 0; i < 300 && !Boolean.TRUE.equals(Phone.get("winning")); i++) {
            Phone.frames(1);
        }
        int score = (Integer) Phone.get("score");
        boolean banner = false, board = false;
        for (int i = 0; i < 150 && Phone.get("gameState").equals((byte) 2); i++) {
            Phone.frames(1);
            banner |= Phone.pixel(88, 110) == 0xDCB400; // "gamepass"
            board |= Phone.get("winMusic") != null && ((int[]) Phone.get("topScores"))[0] == score && Phone.pixel(88, 5) == 0;
        }
        assertTrue("the win banner shows", banner);
        assertTrue("then the score board", board);
        assertEquals((byte) 1, Phone.get("gameState"));
        RecordStore store = RecordStore.openRecordStore("win10", false);
        assertEquals(score, Phone.game.bytesToInt(store.getRecord(1)));
    }
}
