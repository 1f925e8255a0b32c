import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    public static int screenWidth;
    public static int screenHeight;
    private static int sessionId;
    /**
     * Font.getFont(0, 0, 8) is the system face, plain style, small size.
     */
    private static final Font smallFont = Font.getFont(0, 0, 8);

    private int fontHeight = smallFont.getHeight();
    public static int gameScore = 0;
    private Image flashImage;
    private Image imgSplash;
    private Image backgroundImage2;
    private boolean paused;
    private byte gameState;
    private int flashTimer;
    private int counter2;
    private boolean gameOver = false;
    public Graphics graphics;
    private Image backBuffer;
    private Image imgPlayer;
    private Image backgroundImage;
    private Image bossLizImage2;
    private Sprite playerSprite;
    private Sprite enemySprite;
    private Image backImage;
    private Sprite[] clouds;
    private Sprite bossSprite;
    private Sprite[] ballSprites;
    private Image hudImage;
    private int level = 1;
    private Image effectImage;
    private int score = 0;
    private int centerX;
    private int tick;
    private int lives = 3;
    private boolean busy = false;
    private boolean paused2 = false;
    private boolean exiting = false;
    /**
     * The first death fade starts further back, at -30, than later rounds, which restart at -25.
     */
    private int countdown = -30;
    private Image gameOverImage;
    private Image imgGreen;
    private Image imgBlue;
    private Sprite cursorSprite;
    private int counter;
    private Image hudImage2;
    private Sprite[] bullets2;
    private boolean running = false;
    private Sprite doorSprite;
    private Sprite[] coinSprites;
    private int stage = 1;
    private int bossIndex = 0;
    private Image helpImage;
    private Image bossImage;
    private boolean bonusActive = false;
    private int bossWaves = 3;
    private Sprite[] items;
    private MidiPlayer backgroundMusic;
    private MidiPlayer menuMusic;
    private MidiPlayer menuHelp;
    private Image gameImage;
    private Sprite player;
    private Image ballImage;
    private Image altSprite;
    private Image ballImage2;
    private Image bulletImage;
    private Image barImage;
    private Image imgRope;
    private Image groundImage;
    private Sprite[] enemies2;
    private Image imgShield;
    private Sprite[] enemies;
    private Sprite[] hazards;
    private Sprite[] bombSprites;
    private Sprite[] bullets;
    private Image foodImage;
    private Sprite[] foodSprites;
    private Sprite[] coins;
    private Sprite[] blocks;
    private Sprite[] bombs;
    private Sprite[] boltSprites;
    private Image enemyImage;
    private Sprite[] chasers;
    private Sprite[] ballSprites2;
    private Sprite[] bossOrbs;
    private Sprite[] bonusItems;
    private Sprite[] ballGroup;
    private boolean animated = false;
    private Image bossImage2;
    private int beamTimer = 0;
    private boolean flagBeam = false;
    private Image imgOrb;
    private boolean canFire;
    private int elapsedTime = 0;
    private int[] levelRepeats;
    private int cycleCount;
    private int spawnCounter = 0;
    private int dropCount = 0;
    private boolean active = true;
    private Image bannerImage;
    private boolean flagGameOver = false;
    private int bulletTimer = 0;
    private Sprite[] menuSprites;
    private int bonusScore = 0;
    private Image imgHalo;
    private boolean bossMode = false;

    private void updateDeathFade() {
        // Each time countdown reaches 20 the carrier is hidden and one round is counted. On the
        // third round running stops and 500 points are added.
        countdown++;
        if (countdown >= 20) {
            doorSprite.hits = 0;
            doorSprite.visible = false;
            beamTimer++;
            countdown = -25;
            flagBeam = false;
            if (beamTimer == 3) {
                running = false;
                score += 500;
            }
        }
    }

    private void clearSprites(Sprite[] sprites) {
    }

    /**
     * bonusItems keeps its array, and only its two slots are cleared, because updateGame indexes
     * into it without a null check.
     */
    private void clearImages() {
        backImage = null;
        clouds = null;
        enemies2 = null;
        enemies = null;
        boltSprites = null;
        barImage = null;
        hazards = null;
        bombSprites = null;
        imgRope = null;
        groundImage = null;
        imgShield = null;
        bossImage2 = null;
        bossOrbs = null;
        bonusItems[0] = null;
        bonusItems[1] = null;
        ballGroup = null;
        animated = false;
        bossLizImage2 = null;
        ballImage = null;
        altSprite = null;
        bannerImage = null;
    }

    private void updateGame() {
        // levelRepeats must have at least as many entries as the highest level. Level is capped at
        // 5 below.
        if (cycleCount == levelRepeats[level - 1]) {
            if (enemies2 != null) {
                chasers = null;
                ballSprites2 = null;
            }
            running = true;
        }
        // While this holds, running stays false and flagGameOver is set for 30 calls. drawBackdrop
        // uses that flag to shake the cloud row between y 4 and y 8.
        if (running && bulletTimer <= 30) {
            spawnCounter = 0;
            bulletTimer++;
            flagGameOver = true;
            running = false;
            if (bulletTimer == 30) {
                flagGameOver = false;
                running = true;
            }
        }
        if (running && (level == 1 || level == 3 || level == 5) && beamTimer == 0) {
            bulletTimer++;
            running = false;
            chasers = null;
            ballSprites2 = null;
            try {
                if (bossImage2 == null && level == 1) {
                    bossImage2 = loadImage("boss_");
                }
                if (bossImage2 == null && level == 3) {
                    bossImage2 = loadImage("boss_");
                }
                if (bossImage2 == null && level == 5) {
                    bossImage2 = loadImage("boss5_");
                }
                if (bonusItems[0] == null) {
                    bonusItems[0] = new Sprite(bossImage2, 1);
                    bossIndex = 0;
                    // The boss starts two of its own widths beyond the right edge, vertically
                    // centred. For example, with screenWidth 176 and a 40 px image, x is 256 and
                    // it moves left 4 px per update.
                    bonusItems[0].x = screenWidth + 2 * bossImage2.getWidth();
                    bonusItems[0].y = (screenHeight - bossImage2.getHeight()) / 2;
                    bonusItems[0].velX = -4;
                    bonusItems[0].frame = 0;
                }
                // Level 3 adds a second copy in bonusItems[1]. It uses the same image and start
                // point.
                if (level == 3 && bonusItems[1] == null) {
                    bonusItems[1] = new Sprite(bossImage2, 1);
                    bossIndex = 0;
                    bonusItems[1].x = screenWidth + 2 * bossImage2.getWidth();
                    bonusItems[1].y = (screenHeight - bossImage2.getHeight()) / 2;
                    bonusItems[1].velX = -4;
                    bonusItems[1].frame = 0;
                }
                buildFormation(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (running && (level == 2 || level == 4) && beamTimer == 0) {
            bulletTimer++;
            chasers = null;
            ballSprites2 = null;
            running = false;
            try {
                if (bossImage2 == null && level == 2) {
                    bossImage2 = loadImage("boss2_");
                }
                if (bossImage2 == null && level == 4) {
                    bossImage2 = loadImage("boss4_");
                }
                if (bonusItems[0] == null) {
                    bonusItems[0] = new Sprite(bossImage2, 1);
                    // On levels 2 and 4 the boss starts three widths off-screen and moves faster,
                    // at -5 px per update.
                    bonusItems[0].x = screenWidth + 3 * bossImage2.getWidth();
                    bonusItems[0].y = screenHeight / 2 - bossImage2.getHeight() / 2;
                    bonusItems[0].velX = -5;
                    bonusItems[0].frame = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (paused2) {
            clearImages();
            if (bombs != null) {
                for (int idx = 0; idx < bombs.length; idx++) {
                    bombs[idx].visible = false;
                }
            } else {
                if (blocks != null) {
                    for (int idx = 0; idx < blocks.length; idx++) {
                        blocks[idx].visible = false;
                    }
                }
                for (int idx = 0; idx < bullets.length; idx++) {
                    bullets[idx].visible = false;
                }
            }
            canFire = false;
            active = true;
            // imgGreen being null marks the first frame of the level transition. Level is advanced
            // once here, and the player's state is parked in cursorSprite.state until the
            // transition ends.
            if (imgGreen == null) {
                imgGreen = loadImage("gameLevel");
                imgBlue = loadImage("l_num");
                try {
                    cursorSprite = new Sprite(imgBlue, 10);
                } catch (Exception e) {
                }
                cursorSprite.state = player.state;
                player.state = 6;
                bossWaves++;
                if (level < 5) {
                    level++;
                }
            }
            graphics.setFont(smallFont);
            if (imgGreen != null && !exiting) {
                graphics.drawImage(imgGreen, (screenWidth - imgGreen.getWidth()) / 2, (screenHeight - imgGreen.getHeight()) / 2, 0);
                // The level digit sprite has 10 frames, and level 1 to 5 is used directly as the
                // frame index.
                cursorSprite.frame = level;
                cursorSprite.x = (screenWidth - imgGreen.getWidth()) / 2 + 10;
                cursorSprite.y = (screenHeight - imgGreen.getHeight()) / 2 + 8;
                cursorSprite.draw(graphics);
            }
            countdown++;
            player.velX = 6;
            // The transition lasts until countdown passes 30. After that, level-specific sprites
            // are dropped and the player is placed at the left edge, vertically centred, before
            // initLevel.
            if (countdown > 30) {
                paused2 = false;
                player.state = cursorSprite.state;
                imgGreen = null;
                imgBlue = null;
                cursorSprite = null;
                player.x = 0;
                player.y = (screenHeight - player.frames[0][3]) / 2;
                player.velX = 0;
                bonusItems[0] = null;
                bonusItems[1] = null;
                flagBeam = false;
                ballGroup = null;
                running = false;
                ballSprites = null;
                doorSprite = null;
                coinSprites = null;
                barImage = null;
                hazards = null;
                bombSprites = null;
                bossImage2 = null;
                canFire = true;
                enemyImage = null;
                bulletTimer = 0;
                beamTimer = 0;
                // countdown restarts at -25, the same value updateDeathFade uses. From -25 to 20
                // is 45 updates per fade round.
                countdown = -25;
                cycleCount = 0;
                initLevel();
            }
        }
    }

    private void updateFormation() {
        if (doorSprite != null && coinSprites != null) {
            // The carrier falls until its next step would put it at or below y 0, then switches to
            // slow horizontal drift.
            if (doorSprite.y + doorSprite.velY >= 0) {
                doorSprite.velY = 0;
                doorSprite.velX = 1;
            }
            // frames[n][2] is treated as the frame width and frames[n][3] as its height. The
            // carrier bounces between 5 px margins on each side.
            if (doorSprite.velX + doorSprite.x + doorSprite.frames[doorSprite.frame][2] >= screenWidth - 5) {
                doorSprite.velX = -1;
            } else if (doorSprite.velX + doorSprite.x <= 5) {
                doorSprite.velX = 1;
            }
            doorSprite.update();
            doorSprite.draw(graphics);
            for (int idx = 0; idx < coinSprites.length; idx++) {
                // once a column has fallen off screen, re-stack the pieces below the carrier in pairs
                if (coinSprites[0].y > screenHeight + 150 && doorSprite.hitFlag == 0 || coinSprites[6].y > screenHeight + 150 && doorSprite.hitFlag == 0 || coinSprites[12].y > screenHeight + 150 && doorSprite.hitFlag == 0) {
                    // Pieces go in pairs: 0-1 centred, 2-3 shifted 8 px left, 4-5 shifted 8 px
                    // right, 6-7 centred, 8-9 left, 10-11 right, and 12 alone 20 px lower.
                    // coinSprites must therefore hold at least 13 entries.
                    if (idx != 0 && idx != 1 || doorSprite.hitFlag != 0) {
                        if (idx != 2 && idx != 3 || doorSprite.hitFlag != 0) {
                            if (idx != 4 && idx != 5 || doorSprite.hitFlag != 0) {
                                if (idx != 6 && idx != 7 || doorSprite.hitFlag != 0) {
                                    if (idx != 8 && idx != 9 || doorSprite.hitFlag != 0) {
                                        if (idx != 10 && idx != 11 || doorSprite.hitFlag != 0) {
                                            if (idx == 12 && doorSprite.hitFlag == 0) {
                                                coinSprites[idx].x = doorSprite.x + doorSprite.frames[doorSprite.frame][2] / 2 - coinSprites[idx].frames[coinSprites[idx].frame][2] / 2;
                                                coinSprites[idx].y = doorSprite.y + doorSprite.frames[doorSprite.frame][3] / 2 - coinSprites[idx].frames[coinSprites[idx].frame][3] / 2 + 20;
                                            }
                                        } else {
                                            coinSprites[idx].x = doorSprite.x + doorSprite.frames[doorSprite.frame][2] / 2 - coinSprites[idx].frames[coinSprites[idx].frame][2] / 2 + 8;
                                            // In each pair the lower index sits one piece height
                                            // below the carrier's centre and the higher index sits
                                            // at the centre. For example, with idx 10, (11 - 10)
                                            // gives 1 height, and idx 11 gives 0.
                                            coinSprites[idx].y = doorSprite.y + doorSprite.frames[doorSprite.frame][3] / 2 - coinSprites[idx].frames[coinSprites[idx].frame][3] / 2 + (11 - idx) * coinSprites[idx].frames[coinSprites[idx].frame][3];
                                        }
                                    } else {
                                        coinSprites[idx].x = doorSprite.x + doorSprite.frames[doorSprite.frame][2] / 2 - coinSprites[idx].frames[coinSprites[idx].frame][2] / 2 - 8;
                                        coinSprites[idx].y = doorSprite.y + doorSprite.frames[doorSprite.frame][3] / 2 - coinSprites[idx].frames[coinSprites[idx].frame][3] / 2 + (9 - idx) * coinSprites[idx].frames[coinSprites[idx].frame][3];
                                    }
                                } else {
                                    coinSprites[idx].x = doorSprite.x + doorSprite.frames[doorSprite.frame][2] / 2 - coinSprites[idx].frames[coinSprites[idx].frame][2] / 2;
                                    coinSprites[idx].y = doorSprite.y + doorSprite.frames[doorSprite.frame][3] / 2 - coinSprites[idx].frames[coinSprites[idx].frame][3] / 2 + (7 - idx) * coinSprites[idx].frames[coinSprites[idx].frame][3];
                                }
                            } else {
                                coinSprites[idx].x = doorSprite.x + doorSprite.frames[doorSprite.frame][2] / 2 - coinSprites[idx].frames[coinSprites[idx].frame][2] / 2 + 8;
                                coinSprites[idx].y = doorSprite.y + doorSprite.frames[doorSprite.frame][3] / 2 - coinSprites[idx].frames[coinSprites[idx].frame][3] / 2 + (5 - idx) * coinSprites[idx].frames[coinSprites[idx].frame][3];
                            }
                        } else {
                            coinSprites[idx].x = doorSprite.x + doorSprite.frames[doorSprite.frame][2] / 2 - coinSprites[idx].frames[coinSprites[idx].frame][2] / 2 - 8;
                            coinSprites[idx].y = doorSprite.y + doorSprite.frames[doorSprite.frame][3] / 2 - coinSprites[idx].frames[coinSprites[idx].frame][3] / 2 + (3 - idx) * coinSprites[idx].frames[coinSprites[idx].frame][3];
                        }
                    } else {
                        coinSprites[idx].x = doorSprite.x + doorSprite.frames[doorSprite.frame][2] / 2 - coinSprites[idx].frames[coinSprites[idx].frame][2] / 2;
                        coinSprites[idx].y = doorSprite.y + doorSprite.frames[doorSprite.frame][3] / 2 - coinSprites[idx].frames[coinSprites[idx].frame][3] / 2 + idx * coinSprites[idx].frames[coinSprites[idx].frame][3];
                    }
                }
                checkEnemyHit(idx);
                coinSprites[idx].update();
                coinSprites[idx].draw(graphics);
            }
        }
    }

    private void checkEnemyHit(int index) {
        if (player != null && doorSprite != null && coinSprites != null && coinSprites[index].collidesWith(player) && player.hitFlag == 0) {
            // Moving the piece just below the screen takes it out of play. It also makes it a
            // candidate for re-stacking once it passes screenHeight + 150.
            coinSprites[index].y = screenHeight + 5;
            // While busy, hits do not count. Every third counted hit costs one life and sets the
            // player's hitFlag, and after that further contact is ignored.
            if (!busy) {
                player.hits++;
                if (player.hits >= 3) {
                    lives--;
                    player.hitFlag = 1;
                    player.hits = 0;
                }
            }
        }
    }

    private void updateWin() {
        if (exiting) {
            if (backgroundMusic != null && MidiPlayer.level) {
                backgroundMusic.stop();
                backgroundMusic = null;
            }
            try {
                if (menuHelp == null && MidiPlayer.level) {
                    menuHelp = new MidiPlayer("/winnersound.mid");
                }
            } catch (Exception e) {
            }
            updateBullets();
            // countdown drives the win sequence in stages. Music plays below 14, a shot fires
            // every 7 ticks below 40, and the banner is loaded from 14 and drawn until 70. Scores
            // are saved at 30, the scoreboard shows from 71 to 90, and the menu returns after 90.
            countdown++;
            if (menuHelp != null && countdown < 14) {
                if (!MidiPlayer.level) {
                    menuHelp.stop();
                    menuHelp = null;
                } else {
                    menuHelp.play();
                }
            }
            if (countdown % 7 == 0 && countdown < 40) {
                shootFromSprite(bonusItems[0]);
            }
            if (imgOrb == null && countdown >= 14 && countdown < 40) {
                imgOrb = loadImage("gamepass");
            }
            // The draw window starts at 13, but the image is only loaded from 14, so nothing
            // appears at 13.
            if (imgOrb != null && countdown >= 13 && countdown < 70) {
                graphics.drawImage(imgOrb, (screenWidth - imgOrb.getWidth()) / 2, (screenHeight - imgOrb.getHeight()) / 2, 0);
            }
            if (countdown == 30) {
                saveScores();
            }
            if (countdown > 70 && countdown <= 90) {
                drawScoreboard();
            }
            if (countdown > 90) {
                countdown = 0;
                imgOrb = null;
                resetGame();
                gameOver = false;
                gameState = 1;
                counter2 = 0;
                elapsedTime = 0;
                centerX = screenHeight / 2;
                tick = 0;
            }
        }
    }

    private void handleIdle(int key) {
    }

    private void handleSoftKey(int key) {
    }

    private void idleUpdate() {
    }

    public void drawPauseMenu() {
        if (backgroundMusic != null) {
            backgroundMusic.stop();
            backgroundMusic = null;
        }
        if (foodImage == null) {
            foodImage = loadImage("food");
        }
        if (menuSprites == null) {
            menuSprites = new Sprite[11];
            int idx = 0;
            try {
                // Two rows of five tiles scroll in opposite directions. The top row starts one
                // tile off the left edge, and index 10 is a separate 4-frame sprite used as the
                // menu marker.
                for (; idx < 5; idx++) {
                    menuSprites[idx] = new Sprite(foodImage, 1);
                    menuSprites[idx].x = idx * foodImage.getWidth() - foodImage.getWidth();
                    menuSprites[idx].y = screenHeight / 2 - 45;
                    menuSprites[idx].velX = 2;
                }
                for (int k = 5; k < 10; k++) {
                    menuSprites[k] = new Sprite(foodImage, 1);
                    menuSprites[k].x = (k - 5) * foodImage.getWidth();
                    menuSprites[k].y = screenHeight / 2 + 60;
                    menuSprites[k].velX = -2;
                }
                menuSprites[10] = new Sprite(foodImage, 4);
                menuSprites[10].frame = 3;
            } catch (Exception e) {
            }
        }
        if (menuSprites != null) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, screenHeight / 2 - 45, screenWidth, 120);
            for (int idx = 0; idx < 5; idx++) {
                // A tile that reaches four widths from the left wraps back to one width
                // off-screen. The lower row wraps the opposite way, so each row keeps its five
                // tiles evenly spaced.
                if (menuSprites[idx].x >= 4 * foodImage.getWidth()) {
                    menuSprites[idx].x = -foodImage.getWidth();
                }
                menuSprites[idx].update();
                menuSprites[idx].draw(graphics);
            }
            for (int idx = 5; idx < 10; idx++) {
                if (menuSprites[idx].x <= -foodImage.getWidth()) {
                    menuSprites[idx].x = 4 * foodImage.getWidth();
                }
                menuSprites[idx].update();
                menuSprites[idx].draw(graphics);
            }
        }
        graphics.setColor(255, 255, 255);
        // Every label's x is computed from the width of the first label, so all rows share one
        // left edge. Rows are 19 px apart.
        graphics.drawString(" \u7ee7\u7eed\u6e38\u620f ", (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2, screenHeight / 3 + 13, 0);
        graphics.drawString(" \u6e38\u620f\u8bbe\u7f6e ", (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2, screenHeight / 3 + 13 + 19, 0);
        graphics.drawString(" \u6e38\u620f\u5e2e\u52a9 ", (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2, screenHeight / 3 + 13 + 19 + 19, 0);
        graphics.drawString(" \u56de\u4e3b\u83dc\u5355 ", (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2, screenHeight / 3 + 13 + 19 + 19 + 19, 0);
        // gameScore is used here as the selected menu row, 0 to 3. The highlighted label is
        // redrawn in gold over its white copy, with the frame-3 food sprite as a marker 15 px to
        // its left.
        if (GameCanvas.gameScore == 0) {
            graphics.setColor(212, 178, 43);
            menuSprites[10].x = (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2 - 15;
            menuSprites[10].y = screenHeight / 3 + 11 + 2;
            menuSprites[10].draw(graphics);
            graphics.drawString(" \u7ee7\u7eed\u6e38\u620f ", (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2, screenHeight / 3 + 13, 0);
        } else if (GameCanvas.gameScore == 3) {
            graphics.setColor(212, 178, 43);
            menuSprites[10].x = (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2 - 15;
            menuSprites[10].y = screenHeight / 3 + 11 + 19 + 1 + 19 + 19 + 2;
            menuSprites[10].draw(graphics);
            graphics.drawString(" \u56de\u4e3b\u83dc\u5355 ", (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2, screenHeight / 3 + 13 + 19 + 19 + 19, 0);
        } else if (GameCanvas.gameScore == 1) {
            menuSprites[10].x = (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2 - 15;
            menuSprites[10].y = screenHeight / 3 + 13 + 19 + 2;
            menuSprites[10].draw(graphics);
            graphics.setColor(212, 178, 43);
            graphics.drawString(" \u6e38\u620f\u8bbe\u7f6e ", (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2, screenHeight / 3 + 13 + 19, 0);
        } else if (GameCanvas.gameScore == 2) {
            graphics.setColor(212, 178, 43);
            menuSprites[10].x = (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2 - 15;
            menuSprites[10].y = screenHeight / 3 + 13 + 19 + 19 + 2;
            menuSprites[10].draw(graphics);
            graphics.drawString(" \u6e38\u620f\u5e2e\u52a9 ", (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2, screenHeight / 3 + 13 + 19 + 19, 0);
        }
    }

    /**
     * Returns to a new game from the main menu. Player sprites and images are kept, unlike
     * resetLevel, and stage restarts at 3.
     */
    public void resetGame() {
        backImage = null;
        clouds = null;
        bulletTimer = 0;
        cycleCount = 0;
        bullets = null;
        ballImage = null;
        ballImage2 = null;
        bulletImage = null;
        menuSprites = null;
        enemies2 = null;
        imgShield = null;
        enemies = null;
        barImage = null;
        hazards = null;
        bombSprites = null;
        imgRope = null;
        groundImage = null;
        enemyImage = null;
        gameOverImage = null;
        foodSprites = null;
        foodImage = null;
        lives = 3;
        level = 1;
        score = 0;
        dropCount = 0;
        hudImage = null;
        bossSprite = null;
        hudImage2 = null;
        bullets2 = null;
        busy = false;
        canFire = true;
        coins = null;
        blocks = null;
        bombs = null;
        chasers = null;
        ballSprites2 = null;
        stage = 3;
        enemyImage = null;
        bonusItems[0] = null;
        bonusItems[1] = null;
        ballGroup = null;
        bossImage2 = null;
        doorSprite = null;
        coinSprites = null;
        beamTimer = 0;
        exiting = false;
        paused2 = false;
        bonusActive = false;
        items = null;
        bossImage = null;
        bonusScore = 0;
        running = false;
    }

    /**
     * Drops the player and its images as well. bonusItems and the bonus and item state that
     * resetGame clears are left as they are.
     */
    private void resetLevel() {
        imgPlayer = null;
        playerSprite = null;
        backgroundImage = null;
        enemySprite = null;
        backImage = null;
        clouds = null;
        bulletTimer = 0;
        player = null;
        gameImage = null;
        bullets = null;
        ballImage = null;
        ballImage2 = null;
        bulletImage = null;
        enemies2 = null;
        imgShield = null;
        enemies = null;
        barImage = null;
        hazards = null;
        bombSprites = null;
        imgRope = null;
        groundImage = null;
        gameOverImage = null;
        foodSprites = null;
        foodImage = null;
        lives = 3;
        level = 1;
        score = 0;
        hudImage = null;
        bossSprite = null;
        hudImage2 = null;
        bullets2 = null;
        busy = false;
        canFire = true;
        coins = null;
        blocks = null;
        bombs = null;
        chasers = null;
        ballSprites2 = null;
        stage = 3;
        enemyImage = null;
        bossImage2 = null;
        doorSprite = null;
        coinSprites = null;
        beamTimer = 0;
        exiting = false;
        paused2 = false;
        bonusScore = 0;
    }

    public void paint(Graphics graphics) {
        try {
            // screens draw into the off-screen buffer, which is then copied to the display
            switch (gameState) {
                case -1:
                    drawSplash(this.graphics);
                    break;
                case 0:
                    drawLogoScreen(this.graphics);
                    break;
                case 1:
                    drawMainMenu(this.graphics);
                    break;
                case 2:
                    drawFrame(this.graphics);
                    break;
                default:
                    break;
            }
            // keyPressed acts only while this is true, so keys are ignored until a frame has been
            // painted after updateWin clears it.
            gameOver = true;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(backBuffer, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawLoading() {
        if (elapsedTime < 10) {
            int y = screenHeight / 2 + 20;
            graphics.setColor(0, 0, 0);
            // Anchor 17 is HCENTER | TOP, so the text is centred on screenWidth / 2.
            graphics.drawString("\u52a0\u8f7d\u4e2d", screenWidth / 2, y, 17);
            int barY = y + (fontHeight + 4);
            graphics.setColor(16777215);
            graphics.fillRect(23, barY, screenWidth - 46, 7);
            graphics.setColor(29372);
            // The bar fills in ten steps as elapsedTime goes from 0 to 9. For example, with
            // screenWidth 176 the track is 130 px, and at elapsedTime 5 the fill is 65 px.
            graphics.fillRect(24, barY, elapsedTime * (screenWidth - 46) / 10, 7);
            graphics.setColor(0);
            graphics.drawRect(23, barY - 1, screenWidth - 46, 8);
        }
    }

    private void drawBackdrop() {
        if (menuMusic != null && MidiPlayer.level) {
            menuMusic.stop();
            menuMusic = null;
        }
        // Music follows the MidiPlayer.level switch on every frame. Turning it off stops and drops
        // the player, and turning it back on creates a new one.
        if (backgroundMusic == null && MidiPlayer.level) {
            backgroundMusic = new MidiPlayer("/backsound.mid");
        }
        if (backgroundMusic != null) {
            if (!MidiPlayer.level) {
                backgroundMusic.stop();
                backgroundMusic = null;
            } else {
                backgroundMusic.play();
            }
        }
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (backImage != null && clouds != null) {
            for (int idx = 0; idx < clouds.length; idx++) {
                if (flagGameOver) {
                    if (clouds[idx].y <= 6) {
                        clouds[idx].y = 8;
                    } else {
                        clouds[idx].y = 4;
                    }
                } else {
                    clouds[idx].y = 6;
                }
                // A cloud tile that has fully left the left edge jumps to two widths right, so the
                // tiles cycle as a continuous strip. Tiles outside the screen are updated but not
                // drawn.
                if (clouds[idx].x <= -backImage.getWidth()) {
                    clouds[idx].x = 2 * backImage.getWidth();
                }
                clouds[idx].update();
                if (clouds[idx].x <= screenWidth && clouds[idx].x >= -backImage.getWidth()) {
                    clouds[idx].draw(graphics);
                }
            }
            // clouds[0].hits is used as a 0 to 6 frame counter rather than a hit count.
            clouds[0].hits = ++clouds[0].hits % 7;
        }
        if (!paused2) {
            graphics.drawImage(backgroundImage2, 0, (screenHeight - backgroundImage2.getHeight()) / 2, 0);
        }
    }

    public void keyPressed(int keyCode) {
        try {
            if (gameOver) {
                // Any key advances from the splash to the logo screen and from the logo to the
                // main menu. After that, keys go to the menu or in-game handlers.
                switch (gameState) {
                    case -1:
                        flashTimer = 0;
                        flashImage = null;
                        imgSplash = null;
                        gameState = 0;
                        break;
                    case 0:
                        resetResources();
                        imgHalo = null;
                        gameState = 1;
                        break;
                    case 1:
                        handleKeyPress(keyCode);
                        break;
                    case 2:
                        handleDialogKey(keyCode);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
