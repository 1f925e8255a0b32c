/*
 * Loses the last life and follows the game through the game-over banner and music to the score
 * board, then back to the menu, where 1234 must be record 1 of win10.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void losingTheLastLifeEndsTheGameSavesTheScoreAndReturnsToTheMenu() throws Exception {
        Phone.play();
        Sprite player = Phone.sprite("player");
        Phone.steady();
        Phone.set("lives", 0);
        Phone.set("score", 1234);
        // Nine hits is three balls' worth, so the next ball costs a life; with lives at 0, that
        // ends the game.
        player.hits = 9;
        Phone.ballOnPlayer();
        boolean lost = false, banner = false, music = false, board = false;
        // The loop runs while gameState is 2 (play); each flag keeps any frame in which its sight
        // was seen.
        for (int i = 0; i < 200 && Phone.get("gameState").equals((byte) 2); i++) {
            Phone.frames(1);
            lost |= Phone.get("lives").equals(-1);
            banner |= Phone.pixel(88, 110) == 0xC80000; // "gameover"
            music |= Phone.get("gameOverMusic") != null;
            board |= ((int[]) Phone.get("topScores"))[0] == 1234 && Phone.pixel(88, 110) == 0;
        }
        assertTrue("the last life is lost", lost);
        assertTrue("the game-over banner shows", banner);
        assertTrue("with its music", music);
        assertTrue("then the score board", board);
        assertEquals((byte) 1, Phone.get("gameState"));
        RecordStore store = RecordStore.openRecordStore("win10", false);
        assertEquals(1234, Phone.game.bytesToInt(store.getRecord(1)));
    }
}
