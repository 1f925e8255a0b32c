/*
 * Checks the chaser enemy: it comes with balls that fly and take the player's shots, and on level
 * 3 it has three lizards. Key 5 sends a special wave that clears a ball. chaserWithBalls waits up
 * to 600 frames until both the chasers and chaserBalls arrays exist.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChaserTest {
    /** Plays the level's waves until the chaser comes with its balls. */
    private Sprite[] chaserWithBalls() throws Exception {
        for (int i = 0; i < 600 && (Phone.get("chasers") == null || Phone.get("chaserBalls") == null); i++) {
            Phone.frames(1);
        }
        Sprite[] balls = Phone.sprites("chaserBalls");
        assertNotNull("the chaser fires its balls", balls);
        assertTrue(Phone.sprites("chasers")[0].active);
        return balls;
    }

    @Test
    public void chaserComesFiresBallsAndTakesHitsWithLizardsOnLevelThree() throws Exception {
        Phone.play();
        Phone.set("lives", 50);
        Phone.set("level", 3);
        Sprite[] orbs = null;
        for (int i = 0; i < 600 && orbs == null; i++) {
            Phone.frames(1);
            orbs = Phone.sprites("bossOrbs");
        }
        assertNotNull("lizards beside the chaser", orbs);
        assertEquals(3, orbs.length);
        Sprite[] balls = chaserWithBalls();
        Sprite chaser = Phone.sprites("chasers")[0];
        // The position and hit count are kept so that movement and new hits show against them.
        int x = balls[0].x, y = balls[0].y, hits = chaser.hits;
        for (int i = 0; i < 100 && chaser.hits == hits; i++) {
            Phone.frames(1);
        }
        assertTrue("the balls fly", balls[0].x != x || balls[0].y != y);
        assertTrue("shots hit the chaser", chaser.hits > hits);
    }

    @Test
    public void keyFiveSendsTheSpecialAttackThatSweepsBallsAway() throws Exception {
        Phone.play();
        Phone.set("lives", 50);
        Sprite ball = chaserWithBalls()[0];
        Sprite player = Phone.sprite("player");
        int waves = (Integer) Phone.get("specialAttacks");
        // The ball is stopped, reset to state and status 0, and placed 100 px right of the player
        // on its line, so only the wave can move it.
        ball.dx = 0;
        ball.dy = 0;
        ball.state = 0;
        ball.status = 0;
        ball.x = player.x + 100;
        ball.y = player.y;
        ball.active = true;
        Phone.press('5');
        Phone.frames(1);
        assertEquals(waves - 1, Phone.get("specialAttacks"));
        Sprite wave = Phone.sprites("specialWave")[0];
        // A swept ball is parked at screenHeight + 1000, so while y is below 1000 it has not been
        // swept yet.
        for (int i = 0; i < 20 && ball.y < 1000; i++) {
            Phone.frames(1);
        }
        assertTrue("the wave flies from the player", wave.x > player.x + 20);
        assertEquals("swept off the screen", GameCanvas.screenHeight + 1000, ball.y);
    }
}
