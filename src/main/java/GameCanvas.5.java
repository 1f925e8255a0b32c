import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas that also runs as a Runnable. The static screen size is used to centre images on the
 * display.
 */
public class GameCanvas extends Canvas
        implements Runnable {
    public static int screenWidth;
    public static int screenHeight;
    private byte currentState;
    private Image image;
    private int counter;

    private boolean running = false;
    private boolean paused = false;
    private boolean exiting = false;

    private int level = 1;
    private int score = 0;
    /**
     * Counts up from -30 during the second item's beam sequence. The item is hidden once it passes
     * 15.
     */
    private int bonus = -30;
    private boolean bonusActive = false;
    /**
     * Starts at -30, the first release point of the first item's beam sequence.
     */
    private int countdown = -30;
    private int stage = 1;
    private Sprite player;
    private Sprite bullets[];
    private Sprite bullets2[];
    private Sprite enemies2[];
    private Sprite chasers[];
    private Sprite hazards[];
    private Sprite bosses[];
    private Sprite coins[];
    private Sprite blocks[];
    private Sprite bombs[];
    private Sprite bossOrbs[];
    private Sprite bonusItems[];
    private Sprite ballGroup[];
    private Sprite ballGroupAlt[];
    private Sprite doorSprite;
    private Sprite gateSprite;
    public Graphics graphics;
    private int beamTimer = 0;
    private boolean flagbeam = false;
    /**
     * Boss contacts with chasers, hazards and bonus items count only while this is 0 or more.
     */
    private int bossWaves = 3;
    private Image imgOrb;
    private int spawnCounter = 0;

    // Resolves hits of shots, bosses, blocks and bombs against enemies, chasers, hazards,
    // the bonus items and the door, and runs the sequences that follow their destruction.
    private void checkCollisions() {
        // The player must exist because the value of each hit depends on player.mode.
        if (player != null && enemies2 != null) {
            int deathDelay = 0;

            for (int i = 0; i < enemies2.length; ++i) {
                if (!enemies2[i].active) continue;
                ++deathDelay;

                int j;
                for (j = 0; j < bullets.length; ++j) {
                    if (bullets[j].active && enemies2[i].active && bullets[j].collidesWith(enemies2[i])) {
                        // Mode 0 adds one per hit and any other mode adds two. A threshold of 3
                        // therefore takes three hits in mode 0 and two otherwise.
                        if (player.mode == 0) enemies2[i].hitCount++;
                        else
                            enemies2[i].hitCount += 2;

                        bullets[j].active = false;

                        // Any int modulo 1 is 0, so the effect is drawn on every hit. Index 2 of a
                        // frame is used as a width and index 3 as a height. The x places the
                        // effect left of the projectile by the gate frame width plus the
                        // projectile frame width. The y centres the gate-sized effect on the
                        // projectile: y 100, gate height 20 and projectile height 6 give 100 - 7 =
                        // 93.
                        if (enemies2[i].hitCount % 1 == 0)
                            drawTail((bullets[j].x - gateSprite.frames[0][2]) - bullets[j].frames[bullets[j].frame][2],
                                    (bullets[j].y - ((gateSprite.frames[0][3] - bullets[j].frames[bullets[j].frame][3]) / 2)));

                        // A kill resets hitCount, scores, fires the enemy's shots and deactivates
                        // it. Every later test checks enemies2[i].active, so further projectiles
                        // in the same call pass through a destroyed enemy.
                        if ((stage == 2 || stage == 4 || stage == 7) && level != 5 && enemies2[i].hitCount >= 2) {
                            enemies2[i].hitCount = 0;
                            score += 10;

                            shootFromEnemy(i);
                            spawnEnemyShot(i);

                            enemies2[i].active = false;
                        }

                        // Stages 81 and 82 follow the same three-hit rule as the single-digit
                        // stages listed here.
                        if (level != 4 && (stage == 1 || stage == 3 || stage == 5 || stage == 6 || stage == 8 || stage == 81
                                || stage == 82) && enemies2[i].hitCount >= 3) {
                            enemies2[i].hitCount = 0;
                            score += 10;

                            shootFromEnemy(i);
                            spawnEnemyShot(i);

                            enemies2[i].active = false;
                        }

                        // In level 4 the threshold rises to 5 hits. Stages 1 and 5 score 20 per
                        // kill, the other stages 15.
                        if (level == 4 && enemies2[i].hitCount >= 5
                                && (stage == 3 || stage == 6 || stage == 8 || stage == 81 || stage == 82)) {
                            enemies2[i].hitCount = 0;
                            score += 15;

                            shootFromEnemy(i);
                            spawnEnemyShot(i);

                            enemies2[i].active = false;
                        }

                        if (level == 4 && enemies2[i].hitCount >= 5 && (stage == 2 || stage == 4 || stage == 7)) {
                            enemies2[i].hitCount = 0;
                            score += 15;

                            shootFromEnemy(i);
                            spawnEnemyShot(i);

                            enemies2[i].active = false;
                        }

                        if (level == 4 && enemies2[i].hitCount >= 5 && (stage == 1 || stage == 5)) {
                            enemies2[i].hitCount = 0;
                            score += 20;

                            shootFromEnemy(i);
                            spawnEnemyShot(i);

                            enemies2[i].active = false;
                        }
                    }
                }

                // Coins add one per hit whatever the player mode, and two hits destroy an enemy.
                if (coins != null) {
                    for (j = 0; j < coins.length; ++j) {
                        if (coins[j].active && enemies2[i].active) {
                            if (coins[j].collidesWith(enemies2[i])) {
                                enemies2[i].hitCount++;
                                coins[j].active = false;

                                if (enemies2[i].hitCount % 1 == 0) {
                                }
                            }

                            if (enemies2[i].hitCount >= 2) {
                                enemies2[i].hitCount = 0;
                                enemies2[i].active = false;
                                score += 10;

                                shootFromEnemy(i);
                                spawnEnemyShot(i);
                            }
                        }
                    }
                }

                if (bosses != null) {
                    for (j = 0; j < bosses.length; ++j) {
                        // A single boss touch destroys an enemy at once, whatever its hit count,
                        // and leaves its hitCount unchanged.
                        if (bosses[j].active && bosses[j].collidesWith(enemies2[i]) && enemies2[i].active) {
                            enemies2[i].active = false;
                            score += 10;

                            shootFromEnemy(i);
                            spawnEnemyShot(i);
                        }
                    }
                }

                if (blocks != null) {
                    for (j = 0; j < blocks.length; ++j) {
                        if (blocks[j].active && enemies2[i].active && blocks[j].collidesWith(enemies2[i])) {
                            if (player.mode == 0) enemies2[i].hitCount++;
                            else
                                enemies2[i].hitCount += 2;

                            blocks[j].active = false;

                            if (enemies2[i].hitCount % 1 == 0)
                                drawTail(blocks[j].x - gateSprite.frames[0][2] - blocks[j].frames[blocks[j].frame][2],
                                        (blocks[j].y
                                                - ((gateSprite.frames[0][3] - blocks[j].frames[blocks[j].frame][3]) / 2)));

                            // Outside level 4, blocks destroy an enemy above 3 hits: on the fourth
                            // hit in mode 0, on the second otherwise. In level 4, stages 1 and 5
                            // keep the above-3 rule and score 20. Other stages need 5 hits and
                            // score 15.
                            if (level != 4 && enemies2[i].hitCount > 3) {
                                enemies2[i].hitCount = 0;
                                enemies2[i].active = false;
                                score += 10;

                                shootFromEnemy(i);
                                spawnEnemyShot(i);
                            }

                            if (level == 4 && enemies2[i].hitCount > 3 && (stage == 1 || stage == 5)) {
                                enemies2[i].hitCount = 0;
                                enemies2[i].active = false;
                                score += 20;

                                shootFromEnemy(i);
                                spawnEnemyShot(i);
                            } else if (level == 4 && enemies2[i].hitCount >= 5) {
                                enemies2[i].hitCount = 0;
                                enemies2[i].active = false;
                                score += 15;

                                shootFromEnemy(i);
                                spawnEnemyShot(i);
                            }
                        }
                    }
                }

                if (bombs != null) {
                    for (j = 0; j < bombs.length; ++j) {
                        if (bombs[j].active && enemies2[i].active && bombs[j].collidesWith(enemies2[i])) {
                            if (player.mode == 0) enemies2[i].hitCount++;
                            else
                                enemies2[i].hitCount += 2;

                            // maxEnergy and ballSpeed are zeroed together with deactivation, so a
                            // spent bomb keeps no energy or speed.
                            bombs[j].active = false;

                            bombs[j].maxEnergy = 0;
                            bombs[j].ballSpeed = 0;

                            if (enemies2[i].hitCount % 1 == 0)
                                drawTail(bombs[j].x - gateSprite.frames[0][2] - bombs[j].frames[bombs[j].frame][2],
                                        (bombs[j].y
                                                - ((gateSprite.frames[0][3] - bombs[j].frames[bombs[j].frame][3]) / 2)));

                            // Outside level 5, an enemy hit by bombs is destroyed above 3 hits and
                            // scores 10.
                            if (level != 5 && enemies2[i].hitCount > 3) {
                                enemies2[i].hitCount = 0;
                                enemies2[i].active = false;
                                score += 10;

                                shootFromEnemy(i);
                                spawnEnemyShot(i);
                            }

                            if (level == 4 && enemies2[i].hitCount > 5 && (stage == 1 || stage == 5)) {
                                enemies2[i].hitCount = 0;
                                enemies2[i].active = false;
                                score += 10;

                                shootFromEnemy(i);
                                spawnEnemyShot(i);
                            } else if (level == 4 && enemies2[i].hitCount >= 6) {
                                enemies2[i].hitCount = 0;
                                enemies2[i].active = false;
                                score += 15;

                                shootFromEnemy(i);
                                spawnEnemyShot(i);
                            }
                        }
                    }
                }
            }
        }

        if (player != null && chasers != null) {
            for (int i = 0; i < chasers.length; ++i) {
                for (int j = 0; j < bullets.length; ++j) {
                    if (bullets[j].active && chasers[i].active && bullets[j].collidesWith(chasers[i])) {
                        bullets[j].active = false;

                        if (player.mode == 0) chasers[i].hitCount++;
                        else
                            chasers[i].hitCount += 2;

                        // Chasers show the hit effect on every hit, with no modulo test.
                        drawTail((bullets[j].x - gateSprite.frames[0][2]) - bullets[j].frames[bullets[j].frame][2],
                                (bullets[j].y
                                        - ((gateSprite.frames[0][3] - bullets[j].frames[bullets[j].frame][3]) / 2)));

                        // Chaser kill thresholds are 30, 40, 80, 100 and 80 for levels 1 to 5. At
                        // level 1 that is 30 bullet hits in mode 0 or 15 in other modes. A kill
                        // also clears bossOrbs.
                        if ((level == 1 && chasers[i].hitCount >= 30) || (level == 2 && chasers[i].hitCount >= 40)
                                || (level == 3 && chasers[i].hitCount >= 80) || (level == 4 && chasers[i].hitCount >= 100)
                                || (level == 5 && chasers[i].hitCount >= 80)) {
                            fireShot(i);
                            score += 50;
                            chasers[i].hitCount = 0;
                            chasers[i].active = false;
                            bossOrbs = null;
                        }
                    }
                }

                if (bosses != null) {
                    // Boss contact counts only while bossWaves is 0 or more. It adds 20 on every
                    // call while the sprites overlap, so at level 1 two overlapping calls reach 40
                    // and pass the threshold of 30.
                    if (bossWaves >= 0)
                        for (int j = 0; j < bosses.length; ++j) {
                            if (bosses[j].collidesWith(chasers[i])) {
                                chasers[i].hitCount += 20;

                                if ((chasers[i].hitCount >= 30 && level == 1) || (chasers[i].hitCount >= 40 && level == 2)
                                        || (chasers[i].hitCount >= 80 && level == 3)
                                        || (chasers[i].hitCount >= 100 && level == 4)
                                        || (chasers[i].hitCount >= 80 && level == 5)) {
                                    fireShot(i);
                                    score += 50;
                                    chasers[i].hitCount = 0;
                                    chasers[i].active = false;
                                    bossOrbs = null;
                                }
                            }
                        }
                }

                if (blocks != null) {
                    for (int j = 0; j < blocks.length; ++j) {
                        if (blocks[j].active && chasers[i].active && blocks[j].collidesWith(chasers[i])) {
                            blocks[j].active = false;

                            if (player.mode == 0) chasers[i].hitCount++;
                            else
                                chasers[i].hitCount += 2;

                            drawTail(blocks[j].x - gateSprite.frames[0][2] - blocks[j].frames[blocks[j].frame][2],
                                    (blocks[j].y
                                            - ((gateSprite.frames[0][3] - blocks[j].frames[blocks[j].frame][3]) / 2)));

                            if ((level == 1 && chasers[i].hitCount >= 30) || (level == 2 && chasers[i].hitCount >= 40)
                                    || (level == 3 && chasers[i].hitCount >= 80) || (level == 4 && chasers[i].hitCount >= 100)
                                    || (level == 5 && chasers[i].hitCount >= 80)) {
                                chasers[i].hitCount = 0;
                                chasers[i].active = false;
                                bossOrbs = null;

                                fireShot(i);
                                score += 50;
                            }
                        }
                    }
                }

                if (bombs != null) {
                    for (int j = 0; j < bombs.length; ++j) {
                        if (bombs[j].active && chasers[i].active && bombs[j].collidesWith(chasers[i])) {
                            bombs[j].active = false;

                            bombs[j].maxEnergy = 0;
                            bombs[j].ballSpeed = 0;

                            if (player.mode == 0) chasers[i].hitCount++;
                            else
                                chasers[i].hitCount += 2;

                            drawTail(bombs[j].x - gateSprite.frames[0][2] - bombs[j].frames[bombs[j].frame][2],
                                    (bombs[j].y
                                            - ((gateSprite.frames[0][3] - bombs[j].frames[bombs[j].frame][3]) / 2)));

                            if ((level == 1 && chasers[i].hitCount >= 30) || (level == 2 && chasers[i].hitCount >= 40)
                                    || (level == 3 && chasers[i].hitCount >= 80) || (level == 4 && chasers[i].hitCount >= 100)
                                    || (level == 5 && chasers[i].hitCount >= 80)) {
                                fireShot(i);
                                // A chaser destroyed by a bomb scores 200, against 50 for the
                                // other sources.
                                score += 200;
                                chasers[i].hitCount = 0;
                                chasers[i].active = false;
                                bossOrbs = null;
                            }
                        }
                    }
                }
            }
        }

        if (player != null && hazards != null) {
            for (int i = 0; i < hazards.length; ++i) {
                for (int j = 0; j < bullets.length; ++j) {
                    if (bullets[j].active && hazards[i].active && bullets[j].collidesWith(hazards[i])) {
                        bullets[j].active = false;
                        // Hazards take one per bullet regardless of player mode, blocks add 2 and
                        // bombs add 3. At level 2, with a threshold of 15, that is 15 bullets, 8
                        // blocks or 5 bombs.
                        hazards[i].hitCount++;

                        drawTail(bullets[j].x - gateSprite.frames[0][2] - bullets[j].frames[bullets[j].frame][2],
                                (bullets[j].y
                                        - ((gateSprite.frames[0][3] - bullets[j].frames[bullets[j].frame][3]) / 2)));

                        // Hazard thresholds are 10, 15, 20, 25 and 30 for levels 1 to 5.
                        if ((level == 1 && hazards[i].hitCount >= 10) || (level == 2 && hazards[i].hitCount >= 15)
                                || (level == 3 && hazards[i].hitCount >= 20) || (level == 4 && hazards[i].hitCount >= 25)
                                || (level == 5 && hazards[i].hitCount >= 30)) {
                            shootFromTarget(i);
                            score += 50;
                            hazards[i].hitCount = 0;
                            hazards[i].active = false;
                        }
                    }
                }
                if (bosses != null) {
                    if (bossWaves >= 0)
                        for (int j = 0; j < bosses.length; ++j) {
                            if (bosses[j].collidesWith(hazards[i])) {
                                hazards[i].hitCount += 20;

                                if ((hazards[i].hitCount >= 10 && level == 1) || (hazards[i].hitCount >= 15 && level == 2)
                                        || (hazards[i].hitCount >= 20 && level == 3)
                                        || (hazards[i].hitCount >= 25 && level == 4)
                                        || (hazards[i].hitCount >= 30 && level == 5)) {
                                    shootFromTarget(i);
                                    score += 50;
                                    hazards[i].hitCount = 0;
                                    hazards[i].active = false;
                                }
                            }
                        }
                }

                if (blocks != null) {
                    for (int j = 0; j < blocks.length; ++j) {
                        if (blocks[j].active && hazards[i].active && blocks[j].collidesWith(hazards[i])) {
                            blocks[j].active = false;
                            hazards[i].hitCount += 2;

                            drawTail(blocks[j].x - gateSprite.frames[0][2] - blocks[j].frames[blocks[j].frame][2],
                                    (blocks[j].y
                                            - ((gateSprite.frames[0][3] - blocks[j].frames[blocks[j].frame][3]) / 2)));

                            if ((level == 1 && hazards[i].hitCount >= 10) || (level == 2 && hazards[i].hitCount >= 15)
                                    || (level == 3 && hazards[i].hitCount >= 20) || (level == 4 && hazards[i].hitCount >= 25)
                                    || (level == 5 && hazards[i].hitCount >= 30)) {
                                hazards[i].hitCount = 0;
                                hazards[i].active = false;

                                shootFromTarget(i);
                                score += 50;
                            }
                        }
                    }
                }

                if (bombs != null) {
                    for (int j = 0; j < bombs.length; ++j) {
                        if (bombs[j].active && hazards[i].active && bombs[j].collidesWith(hazards[i])) {
                            bombs[j].active = false;

                            bombs[j].maxEnergy = 0;
                            bombs[j].ballSpeed = 0;

                            hazards[i].hitCount += 3;

                            drawTail(bombs[j].x - gateSprite.frames[0][2] - bombs[j].frames[bombs[j].frame][2],
                                    (bombs[j].y
                                            - ((gateSprite.frames[0][3] - bombs[j].frames[bombs[j].frame][3]) / 2)));

                            if ((level == 1 && hazards[i].hitCount >= 10) || (level == 2 && hazards[i].hitCount >= 15)
                                    || (level == 3 && hazards[i].hitCount >= 20) || (level == 4 && hazards[i].hitCount >= 25)
                                    || (level == 5 && hazards[i].hitCount >= 30)) {
                                shootFromTarget(i);
                                score += 50;
                                hazards[i].hitCount = 0;
                                hazards[i].active = false;
                            }
                        }
                    }
                }
            }
        }

        if (player != null && bonusItems[0] != null) {
            if (bullets != null) {
                for (int i = 0; i < bullets.length; ++i) {
                    if (bullets[i].active && bonusItems[0].active && bullets[i].collidesWith(bonusItems[0])) {
                        if (player.mode == 0) bonusItems[0].hitCount++;
                        else
                            bonusItems[0].hitCount += 2;

                        bullets[i].active = false;
                        bonusItems[0].animFrame++;

                        // Levels 1 and 3 shift the effect 3 pixels right of the usual position;
                        // other levels shift it 18.
                        if (level == 1 || level == 3)
                            drawTail(bullets[i].x - gateSprite.frames[0][2] - bullets[i].frames[bullets[i].frame][2] + 3,
                                    (bullets[i].y
                                            - ((gateSprite.frames[0][3] - bullets[i].frames[bullets[i].frame][3]) / 2)));
                        else
                            drawTail(bullets[i].x - gateSprite.frames[0][2] - bullets[i].frames[bullets[i].frame][2] + 18,
                                    (bullets[i].y
                                            - ((gateSprite.frames[0][3] - bullets[i].frames[bullets[i].frame][3]) / 2)));

                        // For non-negative counts this is true at 0 and 1 modulo 30. With +1 steps
                        // the sound plays at both 30 and 31. With +2 steps from an even count it
                        // plays only at 30, 60 and so on. A +20 jump can pass a window without
                        // sounding.
                        if (bonusItems[0].hitCount % 30 >= 0 && bonusItems[0].hitCount % 30 <= 1)
                            playSound(81);

                        if ((level == 1 && bonusItems[0].hitCount >= 350) || (level == 2 && bonusItems[0].hitCount >= 450)
                                || (level == 3 && bonusItems[0].hitCount >= 400)
                                || (level == 4 && bonusItems[0].hitCount >= 1000)
                                || (level == 5 && bonusItems[0].hitCount >= 1000)) {
                            // cleared = 1 together with flagbeam starts the beam sequence handled
                            // further down, with beamTimer restarted at 1.
                            bonusItems[0].cleared = 1;
                            flagbeam = true;
                            beamTimer = 1;
                            // Clearing returns at once, so this call skips the remaining collision
                            // passes, including the second bonus item and the door. The beam
                            // sequence below starts on the next call.
                            return;
                        }
                    }
                }
            }

            if (bosses != null) {
                if (bossWaves >= 0) {
                    if (bonusItems[0].active)
                        for (int i = 0; i < bosses.length; ++i) {
                            if (bosses[i].collidesWith(bonusItems[0])) {
                                // A boss hitCount of exactly 1 acts as a one-shot charge: it adds
                                // 20 to the item and is used up by resetting it to 0. The charge
                                // and the animation counter always belong to bosses[0], whichever
                                // boss overlaps.
                                if (bosses[0].hitCount == 1) {
                                    bonusItems[0].hitCount += 20;
                                    bonusItems[0].animFrame++;
                                    bosses[0].hitCount = 0;

                                    shootFromSprite(bonusItems[0]);
                                }

                                bosses[0].animFrame++;

                                // animFrame rises once per overlapping boss per call, so this
                                // extra burst fires when the counter reaches 16, 36, 56 and so on.
                                if (bosses[0].animFrame % 20 == 16)
                                    shootFromSprite(bonusItems[0]);

                                if (bonusItems[0].hitCount % 30 >= 0 && bonusItems[0].hitCount % 30 <= 1)
                                    playSound(81);

                                if ((level == 1 && bonusItems[0].hitCount >= 350)
                                        || (level == 2 && bonusItems[0].hitCount >= 450)
                                        || (level == 3 && bonusItems[0].hitCount >= 400)
                                        || (level == 4 && bonusItems[0].hitCount >= 1000)
                                        || (level == 5 && bonusItems[0].hitCount >= 800)) {
                                    bonusItems[0].cleared = 1;
                                    flagbeam = true;
                                    beamTimer = 1;
                                    return;
                                }
                            }
                        }
                }
            }

            if (blocks != null) {
                for (int i = 0; i < blocks.length; ++i) {
                    if (blocks[i].active && bonusItems[0].active && blocks[i].collidesWith(bonusItems[0])) {
                        if (player.mode == 0) bonusItems[0].hitCount++;
                        else
                            bonusItems[0].hitCount += 2;

                        bonusItems[0].animFrame++;
                        blocks[i].active = false;

                        if (level == 1 || level == 3)
                            drawTail(blocks[i].x - gateSprite.frames[0][2] - blocks[i].frames[blocks[i].frame][2] + 3,
                                    (blocks[i].y
                                            - ((gateSprite.frames[0][3] - blocks[i].frames[blocks[i].frame][3]) / 2)));
                        else
                            drawTail(blocks[i].x - gateSprite.frames[0][2] - blocks[i].frames[blocks[i].frame][2] + 18,
                                    (blocks[i].y
                                            - ((gateSprite.frames[0][3] - blocks[i].frames[blocks[i].frame][3]) / 2)));

                        if (bonusItems[0].hitCount % 30 >= 0 && bonusItems[0].hitCount % 30 <= 1)
                            playSound(81);

                        if ((level == 1 && bonusItems[0].hitCount >= 350) || (level == 2 && bonusItems[0].hitCount >= 450)
                                || (level == 3 && bonusItems[0].hitCount >= 400)
                                || (level == 4 && bonusItems[0].hitCount >= 1000)
                                || (level == 5 && bonusItems[0].hitCount >= 800)) {
                            bonusItems[0].cleared = 1;
                            flagbeam = true;
                            beamTimer = 1;
                            return;
                        }
                    }
                }
            }

            if (bombs != null) {
                for (int i = 0; i < bombs.length; ++i) {
                    if (bombs[i].active && bonusItems[0].active && bombs[i].collidesWith(bonusItems[0])) {
                        if (player.mode == 0) bonusItems[0].hitCount++;
                        else
                            bonusItems[0].hitCount += 2;

                        bonusItems[0].animFrame++;
                        bombs[i].active = false;

                        bombs[i].maxEnergy = 0;
                        bombs[i].ballSpeed = 0;

                        if (level == 1 || level == 3)
                            drawTail(bombs[i].x - gateSprite.frames[0][2] - bombs[i].frames[bombs[i].frame][2] + 3,
                                    (bombs[i].y
                                            - ((gateSprite.frames[0][3] - bombs[i].frames[bombs[i].frame][3]) / 2)));
                        else
                            drawTail(bombs[i].x - gateSprite.frames[0][2] - bombs[i].frames[bombs[i].frame][2] + 18,
                                    (bombs[i].y
                                            - ((gateSprite.frames[0][3] - bombs[i].frames[bombs[i].frame][3]) / 2)));

                        if (bonusItems[0].hitCount % 30 >= 0 && bonusItems[0].hitCount % 30 <= 1)
                            playSound(81);

                        if ((level == 1 && bonusItems[0].hitCount >= 350) || (level == 2 && bonusItems[0].hitCount >= 450)
                                || (level == 3 && bonusItems[0].hitCount >= 400)
                                || (level == 4 && bonusItems[0].hitCount >= 1000)
                                || (level == 5 && bonusItems[0].hitCount >= 800)) {
                            bonusItems[0].cleared = 1;
                            flagbeam = true;
                            beamTimer = 1;
                            return;
                        }
                    }
                }
            }

            // region flag
            if (flagbeam && bonusItems[0].cleared == 1) {
                if (bullets2 != null) {
                    // A projectile is released only on these listed countdown values, one per
                    // value. It goes into the first inactive slot from index 1 up, so index 0 is
                    // never used here. If every slot is active, nothing is released.
                    if (countdown == -30 || countdown == -25 || countdown == -20 || countdown == -12 ||
                            countdown == -6 || countdown == 0 || countdown == 8 || countdown == 14)
                        for (int i = 1; i < bullets2.length; ++i)
                            if (!bullets2[i].active) {
                                bullets2[i].active = true;

                                // The parity of spawnCounter alternates the release point between
                                // the item's left edge and its horizontal middle, both 10 pixels
                                // further left. Item x 100 and width 40 give 90, then 110.
                                if (spawnCounter++ % 2 == 0)
                                    bullets2[i].x = bonusItems[0].x - 10;
                                else
                                    bullets2[i].x = (bonusItems[0].x + (bonusItems[0].frames[0][2] / 2)) - 10;

                                bullets2[i].y = bonusItems[0].y - 15;

                                bullets2[i].frame = 1;
                                // It is drawn at once with the shared Graphics, so the new
                                // projectile shows in the same frame it is released.
                                bullets2[i].draw(graphics);
                                break;
                            }
                }

                // countdown advances once per call while the beam sequence runs. From the initial
                // -30 it takes 46 calls to pass 15, which hides the item, and 51 to pass 20, which
                // closes the sequence.
                countdown++;

                // The image is loaded at most once, in level 4, while countdown lies in [-1, 40).
                // imgOrb stays set afterwards.
                if (level == 4 && imgOrb == null && countdown >= -1 && countdown < 40)
                    imgOrb = loadImage("gamepass");

                if (level == 4 && imgOrb != null && countdown >= -1 && countdown < 70) {
                }

                // Every collision test requires active, so from here the item takes no more hits.
                // This happens five calls before the sequence closes.
                if (countdown > 15)
                    bonusItems[0].active = false;

                // Levels 1, 2 and 4 close the first item's sequence here. Level 3 instead waits
                // until the second bonus item is no longer active.
                if (countdown > 20 && level != 3) {
                    score += 100;
                    bonusItems[0].cleared = 0;
                    flagbeam = false;
                    ballGroup = null;
                    running = false;
                    bonusActive = false;
                    bosses = null;

                    // Levels below 4 pause and return. Level 4 sets exiting and falls through to
                    // the remaining passes in this call.
                    if (level < 4) {
                        paused = true;
                        // Restarting from -20 rather than -30 leaves the -30 and -25 release
                        // points behind the counter for the next sequence.
                        countdown = -20;
                        return;
                    } else if (level == 4) {
                        exiting = true;
                        countdown = -20;
                    }
                } else if (level == 3 && countdown > 20 && !bonusItems[1].active) {
                    score += 100;
                    bonusItems[0].cleared = 0;

                    // Dropping the reference ends this block's guard on later calls. The second
                    // item's close waits for this one to be inactive in the same way.
                    bonusItems[0] = null;

                    flagbeam = false;
                    ballGroup = null;
                    ballGroupAlt = null;
                    running = false;
                    bonusActive = false;
                    bosses = null;

                    paused = true;
                    countdown = -20;
                    return;
                }
            }
        }

        // region bonus
        if (level == 3 && player != null && bonusItems[1] != null) {
            if (bullets != null) {
                for (int i = 0; i < bullets.length; ++i) {
                    if (bullets[i].active && bonusItems[1].active && bullets[i].collidesWith(bonusItems[1])) {
                        if (player.mode == 0) bonusItems[1].hitCount += 2;
                        else
                            bonusItems[1].hitCount += 3;

                        bullets[i].active = false;
                        bonusItems[1].animFrame++;

                        drawTail(bullets[i].x - gateSprite.frames[0][2] - bullets[i].frames[bullets[i].frame][2] + 3,
                                (bullets[i].y
                                        - ((gateSprite.frames[0][3] - bullets[i].frames[bullets[i].frame][3]) / 2)));

                        if (bonusItems[1].hitCount % 30 >= 0 && bonusItems[1].hitCount % 30 <= 1)
                            playSound(81);

                        if ((level == 1 && bonusItems[1].hitCount >= 200) || (level == 2 && bonusItems[1].hitCount >= 350)
                                || (level == 3 && bonusItems[1].hitCount >= 400) || (level == 4
                                && bonusItems[1].hitCount >= 700)
                                || (level == 5 && bonusItems[1].hitCount >= 1000)) {
                            bonusItems[1].cleared = 1;
                            flagbeam = true;
                            beamTimer = 1;
                            return;
                        }
                    }
                }
            }

            if (bosses != null) {
                if (bossWaves >= 0) {
                    if (bonusItems[1].active)
                        for (int i = 0; i < bosses.length; ++i) {
                            if (bosses[i].collidesWith(bonusItems[1])) {
                                if (bosses[0].hitCount == 1) {
                                    bonusItems[1].hitCount += 20;
                                    bonusItems[1].animFrame++;

                                    shootFromSprite(bonusItems[1]);
                                    bosses[0].hitCount = 0;
                                }

                                bosses[0].animFrame++;

                                if (bosses[0].animFrame % 20 == 16)
                                    shootFromSprite(bonusItems[1]);

                                if (bonusItems[1].hitCount % 30 >= 0 && bonusItems[1].hitCount % 30 <= 1)
                                    playSound(81);

                                if ((level == 1 && bonusItems[1].hitCount >= 100)
                                        || (level == 2 && bonusItems[1].hitCount >= 150)
                                        || (level == 3 && bonusItems[1].hitCount >= 400)
                                        || (level == 4 && bonusItems[1].hitCount >= 500)
                                        || (level == 5 && bonusItems[1].hitCount >= 800)) {
                                    bonusItems[1].cleared = 1;
                                    flagbeam = true;
                                    beamTimer = 1;
                                    return;
                                }
                            }
                        }
                }
            }

            if (blocks != null) {
                for (int i = 0; i < blocks.length; ++i) {
                    if (blocks[i].active && bonusItems[1].active && blocks[i].collidesWith(bonusItems[1])) {
                        if (player.mode == 0) bonusItems[1].hitCount += 2;
                        else
                            bonusItems[1].hitCount += 3;

                        bonusItems[1].animFrame++;
                        blocks[i].active = false;

                        drawTail(blocks[i].x - gateSprite.frames[0][2] - blocks[i].frames[blocks[i].frame][2] + 3,
                                (blocks[i].y
                                        - ((gateSprite.frames[0][3] - blocks[i].frames[blocks[i].frame][3]) / 2)));

                        if (bonusItems[1].hitCount % 30 >= 0 && bonusItems[1].hitCount % 30 <= 1)
                            playSound(81);

                        if ((level == 1 && bonusItems[1].hitCount >= 100) || (level == 2 && bonusItems[1].hitCount >= 150)
                                || (level == 3 && bonusItems[1].hitCount >= 400)
                                || (level == 4 && bonusItems[1].hitCount >= 500)
                                || (level == 5 && bonusItems[1].hitCount >= 800)) {
                            bonusItems[1].cleared = 1;
                            flagbeam = true;
                            beamTimer = 1;
                            return;
                        }
                    }
                }
            }

            if (bombs != null) {
                for (int i = 0; i < bombs.length; ++i) {
                    if (bombs[i].active && bonusItems[1].active && bombs[i].collidesWith(bonusItems[1])) {
                        if (player.mode == 0) bonusItems[1].hitCount += 2;
                        else
                            bonusItems[1].hitCount += 3;

                        bonusItems[1].animFrame++;
                        bombs[i].active = false;

                        bombs[i].maxEnergy = 0;
                        bombs[i].ballSpeed = 0;

                        drawTail(bombs[i].x - gateSprite.frames[0][2] - bombs[i].frames[bombs[i].frame][2] + 3,
                                (bombs[i].y
                                        - ((gateSprite.frames[0][3] - bombs[i].frames[bombs[i].frame][3]) / 2)));

                        if (bonusItems[1].hitCount % 30 >= 0 && bonusItems[1].hitCount % 30 <= 1)
                            playSound(81);

                        if ((level == 1 && bonusItems[1].hitCount >= 100) || (level == 2 && bonusItems[1].hitCount >= 150)
                                || (level == 3 && bonusItems[1].hitCount >= 400)
                                || (level == 4 && bonusItems[1].hitCount >= 500)
                                || (level == 5 && bonusItems[1].hitCount >= 800)) {
                            bonusItems[1].cleared = 1;
                            flagbeam = true;
                            beamTimer = 1;
                            return;
                        }
                    }
                }
            }

            if (flagbeam && bonusItems[1].cleared == 1) {
                if (bullets2 != null) {
                    if (countdown == -30 || bonus == -20 || bonus == -20 || bonus == -12 || bonus == -6
                            || bonus == 0 || bonus == 8 || bonus == 14)
                        for (int i = 1; i < bullets2.length; ++i)
                            if (!bullets2[i].active) {
                                bullets2[i].active = true;

                                if (spawnCounter++ % 2 == 0)
                                    bullets2[i].x = bonusItems[1].x - 10;
                                else
                                    bullets2[i].x = (bonusItems[1].x + (bonusItems[1].frames[0][2] / 2)) - 10;

                                bullets2[i].y = bonusItems[1].y - 15;

                                bullets2[i].frame = 1;
                                bullets2[i].draw(graphics);
                                break;
                            }
                }

                // Unlike the first item, the hide test here runs before the counter is
                // incremented.
                if (bonus > 15)
                    bonusItems[1].active = false;

                bonus++;

                if (level == 4 && imgOrb == null && bonus >= -1 && bonus < 40)
                    imgOrb = loadImage("gamepass");

                if (level == 4 && imgOrb != null && bonus >= -1 && bonus < 70) {
                    graphics.drawImage(imgOrb, (screenWidth - imgOrb.getWidth()) / 2,
                            (screenHeight - imgOrb.getHeight()) / 2, 0);
                }

                // Level 3 closes only once bonus has passed 15 and the first item is inactive.
                if (level == 3 && bonus > 15 && !bonusItems[0].active) {
                    score += 100;

                    bonusItems[1] = null;

                    flagbeam = false;
                    ballGroup = null;
                    ballGroupAlt = null;
                    running = false;
                    bonusActive = false;
                    bosses = null;

                    paused = true;
                    countdown = -20;
                    return;
                }
            }
        }

        // region door
        if (player != null && doorSprite != null) {
            for (int i = 0; i < bullets.length; ++i) {
                // Door hits use their own overlap box instead of collidesWith. The projectile's
                // horizontal middle must be at or past the door's left edge, and its left edge at
                // or before the door's right edge. Its top must be at or below the door's top, and
                // the point a quarter of its height down must be at or above the door's vertical
                // middle. Door y 50, door height 40 and projectile height 8 accept projectile y
                // from 50 to 68.
                if (bullets[i].active && doorSprite.active
                        && bullets[i].x + (bullets[i].frames[bullets[i].frame][2] / 2) >= doorSprite.x
                        && bullets[i].x <= doorSprite.x + doorSprite.frames[doorSprite.frame][2]
                        && bullets[i].y + (bullets[i].frames[bullets[i].frame][3] / 4) <= doorSprite.y
                        + (doorSprite.frames[doorSprite.frame][3] / 2)
                        && bullets[i].y >= doorSprite.y) {
                    bullets[i].active = false;
                    doorSprite.hitCount++;

                    // The door needs 1000 hits, one each regardless of player mode.
                    if (doorSprite.hitCount >= 1000) {
                        doorSprite.cleared = 1;
                        flagbeam = true;
                    }
                }
            }

            if (coins != null) {
                for (int i = 0; i < coins.length; ++i) {
                    // Coins use the sprites' own collidesWith test rather than the door's custom
                    // box.
                    if (coins[i].active && doorSprite.active && coins[i].collidesWith(doorSprite)) {
                        coins[i].active = false;
                        doorSprite.hitCount++;

                        if (doorSprite.hitCount >= 1000) {
                            doorSprite.cleared = 1;
                            flagbeam = true;
                        }
                    }
                }
            }

            if (blocks != null) {
                for (int i = 0; i < blocks.length; ++i) {
                    if (blocks[i].active && doorSprite.active
                            && blocks[i].x + (blocks[i].frames[blocks[i].frame][2] / 2) >= doorSprite.x
                            && blocks[i].x <= doorSprite.x + doorSprite.frames[doorSprite.frame][2] && blocks[i].y
                            + (blocks[i].frames[blocks[i].frame][3] / 4) <= doorSprite.y + (doorSprite.frames[doorSprite.frame][3]
                            / 2) && blocks[i].y >= doorSprite.y) {
                        blocks[i].active = false;
                        doorSprite.hitCount++;

                        if (doorSprite.hitCount >= 1000)
                            doorSprite.cleared = 1;
                    }
                }
            }

            if (bombs != null) {
                for (int i = 0; i < bombs.length; ++i) {
                    if (bombs[i].active && doorSprite.active
                            && bombs[i].x + (bombs[i].frames[bombs[i].frame][2] / 2) >= doorSprite.x
                            && bombs[i].x <= doorSprite.x + doorSprite.frames[doorSprite.frame][2] && bombs[i].y
                            + (bombs[i].frames[bombs[i].frame][3] / 4) <= doorSprite.y + (doorSprite.frames[doorSprite.frame][3]
                            / 2) && bombs[i].y >= doorSprite.y) {
                        bombs[i].active = false;

                        bombs[i].maxEnergy = 0;
                        bombs[i].ballSpeed = 0;

                        doorSprite.hitCount++;

                        if (doorSprite.hitCount >= 1000) {
                            flagbeam = true;
                            doorSprite.cleared = 1;
                        }
                    }
                }
            }

            // The fade runs only once the door is cleared, still active, and flagbeam is set.
            if (flagbeam && doorSprite.active && doorSprite.cleared == 1)
                updateDeathFade();
        }
    }

}
