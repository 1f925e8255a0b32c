import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite waves follow a fixed stage order from STAGE_FLIGHT to STAGE_BOSS_RADAR, then start again
 * at STAGE_FLIGHT until the level's entry in levelRepeats is reached.
 */
public class GameCanvas extends Canvas implements Runnable {
    public Graphics graphics;
    public static int screenWidth;
    public static int screenHeight;
    private final static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Image backgroundImage2; // HUD 背景图片
    private Image backBuffer;
    private Sprite player; // 主角
    private Sprite[] enemies2; // 敌人精灵数组
    private Sprite[] enemies; // 子弹
    private Sprite[] chasers;
    private Sprite[] boltSprites; // 子弹数组
    private Sprite bonus;

    private Image altSprite; // 关卡 4、5 子弹图片
    private Image bossLizImage;

    private Image bannerImage2;
    private Image effectImage;

    private Image hudImage; // HUD 数字图片
    private Sprite bossSprite; // HUD 对象的数字精灵

    private Image imgArrow;
    private Image bannerImage;
    private Image iconImage;
    private Image groundImage;

    private byte gameState;

    private int lives = 3;          // 命数
    private int score = 0;          // 得分
    private int counter;
    private int tick;

    private boolean running = false;
    private boolean paused2 = false;
    int hitCount = 0;
    private int stage = 1;
    private int bossWaves = 3;
    private int level = 1; // 1~5

    private static final int STAGE_FLIGHT = 1;
    private static final int STAGE_BOTTOM = 2;
    private static final int STAGE_SPRING = 3;
    private static final int STAGE_DRILL = 4;
    private static final int STAGE_PATROL = 5;
    private static final int STAGE_MINES = 6;
    private static final int STAGE_REFLECT = 7;
    private static final int STAGE_BOSS_RADAR = 8;
    private static final int STAGE_MORE_BOSS = 81;
    private static final int STAGE_BOSS_SNAKE = 82;

    /**
     * Sum of the done flags in the boss stages. It is reset to 0 when a wave ends.
     */
    private int doneCount = 0;


    /**
     * Counts how many times STAGE_BOSS_RADAR has finished in this level. updateEnemies compares it
     * with levelRepeats.
     */
    private int cycleCount;
    /**
     * Holds the limit for cycleCount for each level, indexed by level - 1.
     */
    private int[] levelRepeats;

    // 更新敌人
    private void updateEnemies() {
        // When a wave is finished enemies2 is null, and nothing is updated or drawn until the next
        // wave is set up.
        if (enemies2 == null) {
            return;
        }
        if (stage == STAGE_FLIGHT) {
            int i = 0;
            for (int j = 0; j < enemies2.length; j++) {
                if (enemies2[j].active) {
                    // Sprites bounce between 22 px margins. Reaching the bottom margin turns a
                    // sprite up-left at (-3, -6). Reaching the top margin while rising turns it
                    // down at dy 6, and dx stays -3.
                    if (enemies2[j].y + enemies2[j].dy >= screenHeight - enemies2[j].frames[enemies2[j].frame][3] - 22) {
                        enemies2[j].dx = -3;
                        enemies2[j].dy = -6;
                    }
                    if (enemies2[j].dy < 0 && enemies2[j].y + enemies2[j].dy <= 22) {
                        enemies2[j].dy = 6;
                    }
                    enemies2[j].update();
                    enemies2[j].draw(graphics);
                    // && binds tighter than ||. A sprite is dropped when it is fully past the left
                    // edge, or when it is left of the right edge and fully above the top.
                    if (enemies2[j].x <= -enemies2[j].frames[enemies2[j].frame][2] || enemies2[j].x < screenWidth && enemies2[j].y <= -enemies2[j].frames[enemies2[j].frame][3]) {
                        enemies2[j].active = false;
                    }
                }
                // i counts the inactive sprites seen so far. It can only equal the length on the
                // last index, and only when every sprite is inactive. The break is required
                // because enemies2 is null from here on.
                if (!enemies2[j].active) {
                    i++;
                    if (i == enemies2.length) {
                        enemies2 = null;
                        groundImage = null;
                        doneCount = 0;
                        nextStage(STAGE_BOTTOM);
                        break;
                    }
                }
            }
        } else if (stage == STAGE_BOTTOM) {

            int i = 0;
            for (int j = 0; j < enemies2.length; j++) {
                if (enemies2[j].active) {
                    // As soon as any active sprite reaches the middle, the sprites at indices 0 to
                    // 4 all turn right in a fan, so this stage needs at least five sprites. Index
                    // 2 flies straight at 6, indices 1 and 3 rise, and indices 0 and 4 fall.
                    if (enemies2[j].x <= screenWidth / 2) {
                        enemies2[0].dx = +4;
                        enemies2[0].dy = +4;
                        enemies2[1].dx = +4;
                        enemies2[1].dy = -4;
                        enemies2[2].dx = +6;
                        enemies2[2].dy = 0;
                        enemies2[3].dx = +4;
                        enemies2[3].dy = -4;
                        enemies2[4].dx = +4;
                        enemies2[4].dy = +4;
                    }

                    // This test reads groundImage, so it must be loaded for this stage. The right
                    // bound lets a sprite that turned right travel its own width plus 5 px past
                    // the edge.
                    if (enemies2[j].x >= screenWidth + enemies2[j].frames[enemies2[j].frame][2] + (0x5)
                            || enemies2[j].x <= -(10) || enemies2[j].y >= screenHeight
                            || enemies2[j].y <= -groundImage.getHeight()) {
                        enemies2[j].active = false;
                    }
                    enemies2[j].update();
                    enemies2[j].draw(graphics);
                }
                if (!enemies2[j].active) {
                    i++;
                    if (i != enemies2.length) continue;
                    enemies2 = null;
                    groundImage = null;
                    int dX = 0;
                    nextStage(STAGE_SPRING);
                    // Chaser setup runs after nextStage, so the spring stage starts with them.
                    // Only inactive chasers are reset; active ones keep their course.
                    if (chasers == null) {
                        initEnemies();
                    }
                    if (chasers != null) {
                        for (int k = 0; k < chasers.length; k++) {
                            if (!chasers[k].active) {
                                // frame is reset first so the size reads below use frame 0.
                                chasers[k].frame = 0;
                                chasers[k].active = true;

                                // The chaser starts one sprite width plus 2 px past the right
                                // edge, fully off screen.
                                chasers[k].x = screenWidth + chasers[k].frames[chasers[k].frame][2] + 2;
                                // The chaser is centred on half its height and then lifted 12 px.
                                // With a height of 20 on a 208 px screen this gives (208 - 10) / 2
                                // - 12 = 87.
                                chasers[k].y = (screenHeight - chasers[k].frames[chasers[k].frame][3] / 2) / 2 - 12;
                                chasers[k].dy = -3;
                                chasers[k].dx = -(2);
                            }
                        }
                        initEnemies();
                    }
                    break;
                }
            }
        } else if (stage == STAGE_SPRING) {

            int i = 0;
            for (int j = 0; j < enemies2.length; j++) {
                if (enemies2[j].active) {

                    // Spring sprites bounce between the 22 px margins at dx -2 and dy ±4.
                    if (enemies2[j].y + enemies2[j].dy <= 22) {
                        enemies2[j].dx = -2;
                        enemies2[j].dy = 4;
                    }
                    if (enemies2[j].y + enemies2[j].dy >= screenHeight - enemies2[j].frames[enemies2[j].frame][3] - 22) {
                        enemies2[j].dx = -(2);
                        enemies2[j].dy = -(4);

                    }

                    if (enemies2[j].x <= -(enemies2[j].frames[enemies2[j].frame][2])) {
                        enemies2[j].active = false;
                    }
                    enemies2[j].update();
                    enemies2[j].draw(graphics);
                }
                if (!enemies2[j].active) {
                    i++;
                    if (i != enemies2.length) continue;
                    enemies2 = null;
                    groundImage = null;
                    int dX = 0;
                    nextStage(STAGE_DRILL);
                    break;
                }
            }
        } else if (stage == STAGE_DRILL) {
            int i = 0;
            for (int j = 0; j < enemies2.length; j++) {
                if (enemies2[j].active) {
                    if (enemies2[j].x <= -10) {
                        enemies2[j].active = false;
                    }
                    enemies2[j].update();
                    enemies2[j].draw(graphics);
                }
                if (!enemies2[j].active) {
                    i++;
                    if (i != enemies2.length) {
                        continue;
                    }
                    enemies2 = null;
                    groundImage = null;
                    doneCount = 0;
                    nextStage(STAGE_PATROL);
                    break;
                }
            }
        } else if (stage == STAGE_PATROL) {
            int i = 0;
            for (int j = 0; j < enemies2.length; j++) {
                if (enemies2[j].active) {
                    if (enemies2[j].x <= -10) {
                        enemies2[j].active = false;
                    }
                    enemies2[j].update();
                    enemies2[j].draw(graphics);
                }
                if (!enemies2[j].active) {
                    i++;
                    if (i != enemies2.length) {
                        continue;
                    }
                    enemies2 = null;
                    groundImage = null;
                    doneCount = 0;
                    nextStage(STAGE_MINES);
                    break;
                }
            }
        } else if (stage == STAGE_MINES) {
            int i = 0;
            for (int j = 0; j < enemies2.length; j++) {
                if (enemies2[j].active) {
                    // The dy == 0 test makes this happen once per sprite: the first dive sets dy
                    // to 5, so the test never passes again.
                    if (enemies2[j].x < screenWidth - 20 && enemies2[j].dy == 0) {
                        enemies2[j].dx = -2;
                        enemies2[j].dy = 5;
                    }

                    // Near the floor the sprite heads for the player at dx -5, with dy scaled to
                    // the slope. An enemy at (100, 180) and a player at (20, 100) give (100 - 180)
                    // * 5 / (100 - 20) = -5. This test uses the height of frame 0, not the current
                    // frame.
                    if (enemies2[j].y + enemies2[j].dy > screenHeight - 22 - enemies2[j].frames[0][3] && player.active) {
                        enemies2[j].dx = -5;
                        enemies2[j].dy = (player.y - enemies2[j].y) * 5 / (enemies2[j].x - player.x);
                        // Upward speed is capped at 8; downward dy has no cap.
                        if (enemies2[j].dy <= -8) {
                            enemies2[j].dy = -8;
                        }
                    }

                    if (enemies2[j].x <= -enemies2[j].frames[enemies2[j].frame][2]) {
                        enemies2[j].active = false;
                    }
                    enemies2[j].update();
                    enemies2[j].draw(graphics);
                }
                if (!enemies2[j].active) {
                    i++;
                    if (i != enemies2.length) continue;
                    enemies2 = null;
                    groundImage = null;
                    int kx = 0;
                    nextStage(STAGE_REFLECT);
                    break;
                }
            }
        } else if (stage == STAGE_REFLECT) {
            int i = 0;
            for (int j = 0; j < enemies2.length; j++) {
                if (enemies2[j].active) {
                    if (enemies2[j].x < 0) {
                        enemies2[j].active = false;
                    }
                    enemies2[j].update();
                    enemies2[j].draw(graphics);
                }
                if (!enemies2[j].active) {
                    i++;
                    if (i != enemies2.length) continue;
                    enemies2 = null;
                    groundImage = null;
                    nextStage(STAGE_BOSS_RADAR);
                    break;
                }
            }
        } else if (stage == STAGE_BOSS_RADAR) {
            int i = 0;
            for (int j = 0; j < enemies2.length; j++) {
                if (enemies2[j].active) {
                    // The wave ends only when its sprites are 30 px past the left edge.
                    if (enemies2[j].x <= -(30)) {
                        enemies2[j].active = false;
                    }

                    enemies2[j].update();
                    enemies2[j].draw(graphics);
                }
                if (!enemies2[j].active) {
                    i++;
                    if (i != enemies2.length) continue;
                    enemies2 = null;
                    groundImage = null;
                    cycleCount++;
                    // levelRepeats is indexed by level - 1, so level must stay within 1 to
                    // levelRepeats.length. Once cycleCount reaches the limit no next stage is set.
                    // enemies2 then stays null and later calls return at the top.
                    if (cycleCount < levelRepeats[level - 1]) {
                        nextStage(STAGE_FLIGHT);
                    }
                    break;
                }

            }
        } else if (stage == STAGE_MORE_BOSS) {
            if (enemies2 == null) {
                return;
            }
            for (int j = 0; j < enemies2.length; j++) {
                if (enemies2[j].active) {
                    // dx is forced to -8 every frame, overriding any speed set elsewhere.
                    enemies2[j].dx = -8;
                    enemies2[j].update();
                    enemies2[j].draw(graphics);
                    if (enemies2[j].x <= -20) {
                        enemies2[j].active = false;
                    }
                }
                if (!enemies2[j].active) {
                    enemies2[j].done = 1;
                }
            }
            // The sum reads exactly indices 0 to 4, so the boss arrays must hold five sprites for
            // doneCount to reach the length. done is set to 1 and is not cleared here, so a sprite
            // stays counted once it goes inactive.
            doneCount = enemies2[0].done + enemies2[1].done
                    + enemies2[2].done + enemies2[3].done
                    + enemies2[4].done;
            if (doneCount == enemies2.length) {
                enemies2 = null;
                groundImage = null;
                doneCount = 0;
            }
        } else if (stage == STAGE_BOSS_SNAKE) {
            if (enemies2 == null) {
                return;
            }
            for (int j = 0; j < enemies2.length; j++) {
                if (enemies2[j].active) {
                    // A sprite moves at -4 while in the right half of the screen, then at -7 once
                    // past the middle.
                    if (enemies2[j].x + enemies2[j].dx >= screenWidth / 2) {
                        enemies2[j].dx = -4;
                    }
                    if (enemies2[j].x + enemies2[j].dx < screenWidth / 2) {
                        enemies2[j].dx = -7;
                    }
                    enemies2[j].update();
                    enemies2[j].draw(graphics);
                    if (enemies2[j].x < 0) {
                        enemies2[j].active = false;
                    }

                }
                if (!enemies2[j].active) {
                    enemies2[j].done = 1;
                }
            }
            doneCount = enemies2[0].done + enemies2[1].done
                    + enemies2[2].done + enemies2[3].done
                    + enemies2[4].done;
            if (doneCount == enemies2.length) {
                enemies2 = null;
                groundImage = null;
                doneCount = 0;
            }
        }
    }

    private void drawScore() {
        if (paused2) {
            return;
        }
        // The digit sprite is built once. If construction throws, bossSprite stays null, the score
        // is skipped, and the build is tried again on the next call.
        if (bossSprite == null) {
            try {
                bossSprite = new Sprite(hudImage, 10);
                for (int i = 0; i < 10; i++) {
                    // Digit n starts at x = 5n + 1 in the strip and is 5 px wide, so digit 7
                    // starts at 36.
                    bossSprite.frames[i][0] = i * (5) + 1; // x 偏移
                    bossSprite.frames[i][2] = 5;// 单帧宽度
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 采用五位数字显示
        if (bossSprite != null && score >= 0) {
            // Only the last five digits are shown, so 123456 draws 2 3 4 5 6. Leading zeros are
            // drawn, and a negative score draws nothing.
            int digit1 = score / 10000 % 10;
            int digit0 = score / 1000 % 10;

            int hundreds = score / 100 % 10;
            int tens = score / 10 % 10;
            int ones = score % 10;

            if (digit1 >= 0) {
                bossSprite.frame = digit1;
                // Digits start 52 px from the right edge and are spaced 8 px apart.
                bossSprite.x = screenWidth - 60 + 8;
                bossSprite.y = 6;
                bossSprite.draw(graphics);
            }
            if (digit0 >= 0) {
                bossSprite.frame = digit0;
                bossSprite.x = screenWidth - 60 + 16;
                bossSprite.y = 6;
                bossSprite.draw(graphics);
            }

            if (hundreds >= 0) {
                bossSprite.frame = hundreds;
                bossSprite.x = screenWidth - 60 + 24;
                bossSprite.y = 6;
                bossSprite.draw(graphics);
            }
            if (tens >= 0) {
                bossSprite.frame = tens;
                bossSprite.x = screenWidth - 60 + 32;
                bossSprite.y = 6;
                bossSprite.draw(graphics);
            }
            if (ones >= 0) {
                bossSprite.frame = ones;
                bossSprite.x = screenWidth - 60 + 40;
                bossSprite.y = 6;
                bossSprite.draw(graphics);
            }
        }

    }

    private void drawHud() {
        if (paused2) {
            return;
        }
        //绘制 HUD
        graphics.drawImage(backgroundImage2, 0,
                (screenHeight - backgroundImage2.getHeight()) / 2, 0);

        if (imgArrow == null) {
            imgArrow = loadImage("life");
        }
        if (bannerImage == null) {
            bannerImage = loadImage("lif");
        }
        if (bannerImage != null) {
            graphics.setColor(0xFF, 0xFF, 0xFF);
            graphics.drawImage(bannerImage, 4, screenHeight
                    - bannerImage.getHeight() - 2, 0);
            // A lives value of -1 is shown as 0.
            if (lives == -1) {
                graphics.drawString(String.valueOf(lives + 1), 25, screenHeight
                        - smallFont.getHeight(), 0);
            } else {
                graphics.drawString(String.valueOf(lives), 25, screenHeight
                        - smallFont.getHeight(), 0);
            }
            graphics.setColor(0xEB, 0xF1, 0x8D);
            //画乘号
            graphics.drawLine(16, screenHeight - smallFont.getHeight() + 4, 22,
                    screenHeight - 4);
            graphics.drawLine(16, screenHeight - 4, 22, screenHeight
                    - smallFont.getHeight() + 4);
        }

        int drawHits = 0;

        if (imgArrow != null) {
            int index = 0;
            // Each hit removes one of 12 life icons. With no player, or with negative hits, no
            // icon is drawn. At 12 or more hits the loop also draws none.
            if (player != null && player.hits >= 0) {
                index = player.hits;
            } else {
                index = 0xC;
            }
            // 绘制生命值
            for (int i = 0; i < (0xC) - index; i++) {
                graphics.drawImage(imgArrow, 35 + i * imgArrow.getWidth(),
                        screenHeight - imgArrow.getHeight() - 2, 0);
            }

        }

        if (player != null && iconImage != null) {
            for (int i = 0; i < bossWaves; i++) {
                // bossWaves icons are drawn in a row from x 6, each one icon width plus 2 px
                // apart. With a 10 px icon they sit at x = 6, 18 and 30.
                graphics.drawImage(iconImage,
                        6 + i * iconImage.getWidth() + i * 2, 1, 0);
            }
        }

    }

    private void placeShot(int i, int j, int j1, int k) {
        if (enemies2 != null && enemies != null) {
            // The shot's right edge is placed at j, so the shot starts just left of the given
            // point. Nothing moves unless both enemies2 and enemies exist.
            enemies[i].x = j
                    - enemies[i].frames[enemies[i].frame][2];
            enemies[i].y = j1;
        }
    }

    private void spawnEnemyShots() {
        Random random = new Random();
        // Without sprites or a shot pool, only levels 4 and 5 carry on, to the bolt section below.
        if (enemies2 == null || enemies == null) {
            if (level != 4 && level != 5) {
                return;
            }
        } else {
            if (stage == 1
                    && (level == 2 || level == 3 || level == 4 || level == 5)) {
                // The last two shot slots are never filled here. At most one shot fires per call:
                // each free slot gets a 1 in 30 roll against a random enemy, and the loop breaks
                // after the first shot.
                for (int k = 0; k < enemies.length - 2; k++) {
                    int rand = Math.abs(random.nextInt()) % enemies2.length;
                    // The shooting sprite must be fully on screen.
                    if (enemies2[rand].active && !enemies[k].active
                            && (enemies2[rand].x >= 0)
                            && (enemies2[rand].x <= screenWidth
                            - enemies2[rand].frames[enemies2[rand].frame][2])
                            && (enemies2[rand].y >= 0)
                            && (enemies2[rand].y <= screenHeight
                            - enemies2[rand].frames[enemies2[rand].frame][3])) {
                        if (0 != Math.abs(random.nextInt()) % 30) {
                            continue;
                        }
                        if (level == 2) {
                            placeShot(k, enemies2[rand].x - 0x2,
                                    enemies2[rand].y + 0x2,
                                    enemies2[rand].fireDelay);
                            enemies[k].dx = -0x8;
                        } else if (level == 3) {
                            placeShot(k, enemies2[rand].x - 0x2,
                                    enemies2[rand].y + 0xC,
                                    enemies2[rand].fireDelay);
                            enemies[k].dx = -0x8;
                        } else if (level == 4 || level == 5) {
                            placeShot(k, enemies2[rand].x - 2,
                                    enemies2[rand].y + 2,
                                    enemies2[rand].fireDelay);
                            if (player.active) {
                                double dby = 0;

                                // If the player is level with the enemy or straight above or below
                                // it, dby stays 0 and the shot goes horizontally at 8 toward the
                                // player's side.
                                if (player.y - enemies2[rand].y != 0
                                        && player.x - enemies2[rand].x != 0) {
                                    // Aim splits a speed of about 8 between the axes using the
                                    // integer slope m = (player.y - y) / (player.x - x), with
                                    // integer division inside: dby = sqrt(8 / (1 + m*m)) and dbx =
                                    // sqrt(64 - dby*dby). For m = 0 the division gives 8, so dby
                                    // is 2.83 and dbx is 7.48, cast to 2 and 7. For m = 1 it gives
                                    // 4, so dby is 2 and dbx is 7. For m = 2 it gives 1, so dby is
                                    // 1 and dbx is 7. For |m| >= 3 it gives 0, so dby is 0 and dbx
                                    // is 8.
                                    dby = (Math
                                            .sqrt(

                                                    8
                                                            / (1 + Math
                                                            .abs((player.y - enemies2[rand].y)
                                                                    / (player.x
                                                                    - enemies2[rand].x)
                                                                    * ((player.y - enemies2[rand].y) / (player.x - enemies2[rand].x)))

                                            )));
                                }
                                double dbx = Math.sqrt(64 - dby * dby);

                                // Both magnitudes are never negative, so the direction comes only
                                // from these position tests.
                                if (player.x < enemies2[rand].x) {
                                    enemies[k].dx = -(int) dbx;
                                } else {
                                    enemies[k].dx = (int) dbx;
                                }
                                if (player.y < enemies2[rand].y) {
                                    enemies[k].dy = -(int) dby;
                                } else {
                                    enemies[k].dy = (int) dby;
                                }
                            } else {
                                enemies[k].dx = -0x8;
                            }
                        }

                        enemies[k].active = true;
                        break;
                    }
                }
            }

            if (stage == STAGE_SPRING || stage == STAGE_BOTTOM
                    || stage == STAGE_PATROL) {
                for (int k = 0; k < enemies.length - 2; k++) {
                    int rand = Math.abs(random.nextInt()) % enemies2.length;
                    if (!enemies2[rand].active
                            || enemies[k].active
                            || enemies2[rand].x < 0
                            || enemies2[rand].x > screenWidth
                            - enemies2[rand].frames[enemies2[rand].frame][2]
                            || enemies2[rand].y < 0
                            || enemies2[rand].y > screenHeight
                            - enemies2[rand].frames[enemies2[rand].frame][3]) {
                        continue;
                    }
                    if (0 == Math.abs(random.nextInt()) % 30) {
                        if ((level == 1 && stage == 2) || (level == 3 && stage == 3)
                                || (level == 2 && stage == STAGE_PATROL)) {
                            placeShot(k, enemies2[rand].x - 0x2,
                                    enemies2[rand].y + 0x2,
                                    enemies2[rand].fireDelay);
                            enemies[k].dx = -0x8;
                        } else if (level == 1
                                && (stage == STAGE_SPRING || stage == STAGE_PATROL)
                                || stage == STAGE_BOTTOM && level != 1) {
                            placeShot(k, enemies2[rand].x - 0x2,
                                    enemies2[rand].y + 0x2,
                                    enemies2[rand].fireDelay);
                            enemies[k].dx = -0x8;
                        } else if (stage == STAGE_SPRING && level == 2) {
                            placeShot(k, enemies2[rand].x - 0x2,
                                    enemies2[rand].y + 0x3,
                                    enemies2[rand].fireDelay);
                            enemies[k].dx = -0x8;
                        } else if (stage == STAGE_PATROL && level == 3) {
                            placeShot(k, enemies2[rand].x - 0x2,
                                    enemies2[rand].y + 0xC,
                                    enemies2[rand].fireDelay);
                            enemies[k].dx = -0x8;
                        }

                        // This block runs after the chain above, not instead of it. At level 5,
                        // and in STAGE_SPRING at any level, it re-places the shot and overwrites
                        // the dx set there.
                        if ((level == 4 && (stage == 2 || stage == STAGE_PATROL)) || level == 5 || stage == STAGE_SPRING) {
                            placeShot(k, enemies2[rand].x - 2,
                                    enemies2[rand].y + 2,
                                    enemies2[rand].fireDelay);
                            if (player.active && enemies2[rand].active) {
                                int bby = 0;
                                if (player.y - enemies2[rand].y != 0
                                        && player.x - enemies2[rand].x != 0) {
                                    // This is the same aim, but bby is truncated before bbx is
                                    // worked out. For m = 0 that gives bby 2 and bbx sqrt(60),
                                    // cast to 7.
                                    bby = (int) Math
                                            .sqrt(

                                                    8
                                                            / (1 + Math
                                                            .abs((player.y - enemies2[rand].y)
                                                                    / (player.x
                                                                    - enemies2[rand].x)
                                                                    * ((player.y - enemies2[rand].y) / (player.x - enemies2[rand].x)))

                                            ));
                                }
                                int bbx = (int) Math.sqrt(64 - (bby * bby));


                                if (player.x < enemies2[rand].x) {
                                    enemies[k].dx = -bbx;
                                } else {
                                    enemies[k].dx = bbx;
                                }
                                if (player.y < enemies2[rand].y) {
                                    enemies[k].dy = -bby;
                                } else {
                                    enemies[k].dy = bby;
                                }
                            } else {
                                enemies[k].dx = -0x8;
                            }
                        }

                        // This runs last, so at level 5 in STAGE_BOTTOM it overrides the block
                        // above and starts the shot 11 px lower.
                        if (level == 5 && stage == 2) {
                            placeShot(k, enemies2[rand].x - 2,
                                    enemies2[rand].y + 11,
                                    enemies2[rand].fireDelay);
                            if (player.active) {
                                double bby = 0;
                                if (player.y - enemies2[rand].y != 0
                                        && player.x - enemies2[rand].x != 0) {
                                    bby = (Math
                                            .sqrt(

                                                    8
                                                            / (1 + Math
                                                            .abs((player.y - enemies2[rand].y)
                                                                    / (player.x
                                                                    - enemies2[rand].x)
                                                                    * ((player.y - enemies2[rand].y) / (player.x - enemies2[rand].x)))

                                            )));
                                }
                                double bbx = Math.sqrt(64 - (bby * bby));


                                if (player.x < enemies2[rand].x) {
                                    enemies[k].dx = -(int) bbx;
                                } else {
                                    enemies[k].dx = (int) bbx;
                                }
                                if (player.y < enemies2[rand].y) {
                                    enemies[k].dy = -(int) bby;
                                } else {
                                    enemies[k].dy = (int) bby;
                                }
                            } else {
                                enemies[k].dx = -0x8;
                            }
                        }

                        enemies[k].active = true;
                        break;
                    }
                }

            }
            if (stage == STAGE_DRILL || stage == STAGE_REFLECT
                    || stage == STAGE_BOSS_RADAR) {
                // One random enemy that is fully on screen has a 1 in 10 chance per call to fire a
                // fan of three. The fan goes into the first three free slots: straight left,
                // up-left and down-left.
                int rand = Math.abs(random.nextInt()) % enemies2.length;
                if (enemies2[rand].active
                        && enemies2[rand].x >= 0
                        && enemies2[rand].x <= screenWidth
                        - enemies2[rand].frames[enemies2[rand].frame][2]
                        && enemies2[rand].y >= 0
                        && enemies2[rand].y <= screenHeight
                        - enemies2[rand].frames[enemies2[rand].frame][3]
                        && 0 == Math.abs(random.nextInt()) % 10) {
                    for (int count = 0, k = 0; k < enemies.length - 2; k++) {
                        if (!enemies[k].active) {
                            if ((level != 5 && stage == STAGE_DRILL)
                                    || (stage == STAGE_REFLECT && level == 4)
                                    || (stage == STAGE_BOSS_RADAR && level == 5)) {

                                placeShot(k, enemies2[rand].x - 2,
                                        enemies2[rand].y + 2,
                                        enemies2[rand].fireDelay);
                            } else if ((stage == STAGE_DRILL && level == 5)
                                    || (level == 5 && stage == STAGE_REFLECT)) {
                                placeShot(k, enemies2[rand].x - 2,
                                        enemies2[rand].y + 0xC,
                                        enemies2[rand].fireDelay);
                            }
                            if (count == 0) {
                                enemies[k].dx = -0x8;
                                enemies[k].dy = 0;
                            } else if (count == 1) {
                                enemies[k].dx = -6;
                                enemies[k].dy = -5;
                            } else if (count == 2) {
                                enemies[k].dx = -6;
                                enemies[k].dy = 5;
                            }
                            enemies[k].active = true;
                            count++;
                        }
                        if (count >= 3) {
                            break;
                        }
                    }
                }
            }

        }

        // Bolts are used only at levels 4 and 5. The pool of 20 bolts and its image are created on
        // first use.
        if (level == 4 || level == 5) {
            if (boltSprites == null) {
                if (altSprite == null) {
                    altSprite = loadImage("iball1_");
                }
                boltSprites = new Sprite[20];
                for (int k = 0; k < boltSprites.length; k++) {
                    try {
                        boltSprites[k] = new Sprite(altSprite, 2);
                        boltSprites[k].frame = 1;
                        boltSprites[k].frames[1][0] = 8;
                    } catch (Exception e) {
                    }
                }
            }

            if (enemies2 == null || boltSprites == null) {
                return;
            }
            int rand = Math.abs(random.nextInt()) % enemies2.length;
            if (!enemies2[rand].active || enemies2[rand].x < 0
                    || enemies2[rand].x > screenWidth
                    - enemies2[rand].frames[enemies2[rand].frame][2]
                    || enemies2[rand].y < 0
                    || enemies2[rand].y > screenHeight
                    - enemies2[rand].frames[enemies2[rand].frame][3]) {
                return;
            }

            if (0 == Math.abs(random.nextInt()) % 10) {
                // Only level 4 in STAGE_BOSS_RADAR fires the three-bolt fan here.
                for (int count = 0, k = 0; k < boltSprites.length - 2; k++) {
                    if (!boltSprites[k].active) {
                        if (level == 4 && stage == 8) {
                            boltSprites[k].x = enemies2[rand].x - 2;
                            boltSprites[k].y = enemies2[rand].y + 11;
                            if (count == 0) {
                                boltSprites[k].dx = -0x8;
                                boltSprites[k].dy = 0;
                            } else if (count == 1) {
                                boltSprites[k].dx = -6;
                                boltSprites[k].dy = -5;
                            } else if (count == 2) {
                                boltSprites[k].dx = -6;
                                boltSprites[k].dy = 5;
                            }
                            boltSprites[k].active = true;
                            count++;
                        }
                    }

                    if (count >= 3) {
                        break;
                    }
                }
                // This loop has no count limit, so every free bolt in the first 18 slots is
                // launched and aimed in the same call. Only the listed level and stage pairs move
                // the bolt to the shooter first.
                for (int k = 0; k < boltSprites.length - 2; k++) {
                    if (!boltSprites[k].active) {
                        if ((level == 4 && stage == STAGE_SPRING)
                                || (level == 5 && stage == 1)
                                || (level == 5 && stage == STAGE_PATROL)) {
                            boltSprites[k].x = enemies2[rand].x - 0x2;
                            boltSprites[k].y = enemies2[rand].y + 0xB;
                        }
                        if (player.active) {
                            double dby = 0;
                            if (player.y - enemies2[rand].y != 0
                                    && player.x - enemies2[rand].x != 0) {
                                dby = Math
                                        .sqrt(

                                                8
                                                        / (1 + Math
                                                        .abs((player.y - enemies2[rand].y)
                                                                / (player.x - enemies2[rand].x)
                                                                * ((player.y - enemies2[rand].y) / (player.x - enemies2[rand].x)))

                                        ));
                            }
                            double dbx = Math.sqrt(64 - dby * dby);

                            if (player.x < enemies2[rand].x) {
                                boltSprites[k].dx = -(int) dbx;
                            } else {
                                boltSprites[k].dx = (int) dbx;
                            }
                            if (player.y < enemies2[rand].y) {
                                boltSprites[k].dy = -(int) dby;
                            } else {
                                boltSprites[k].dy = (int) dby;
                            }
                        } else {
                            boltSprites[k].dx = -0x8;
                        }
                        boltSprites[k].active = true;
                    }
                }
            }
        }
    }
}
