import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * 遊戲畫面顯示類別
 */
public class GameCanvas extends Canvas implements Runnable {
    public static int screenHeight;
    public static int screenWidth;
    private Image altSprite;
    private Image ballImage;
    private Image bannerImage2;
    private Image bossImage;
    private Sprite[] bullets;
    private Sprite[] bullets2;
    private Sprite[] clouds;
    private Sprite[] enemies;
    private Sprite[] enemies2;
    private Image effectImage;
    private Sprite[] enemySprites;
    private Image gameImage;
    private Image groundImage;
    private Sprite gateSprite;
    private Sprite player;
    private byte gameState;
    private Image hudImage;
    private Image hudImage2;
    private boolean running = false;
    private Image backgroundImage;
    private Image iconImage;
    private Image cloudImage;
    private Image foodImage;
    private Image backgroundImage2;
    private int counter;

    private int[][] ballOffsets;
    private int[][] shapeOffsets;
    private int[][] frameMap;

    private int level = 1;
    /**
     * setupPattern overwrites this with the number of the pattern it builds: 1 to 8, 81 or 82.
     */
    private int stage = 1; // 初始關卡為 1

    private Sprite[] foodSprites; // 食物圖片
    private Sprite[] bonusItems;

    /**
     * 設置敵人出現的樣式
     *
     * @param rabbitPattern 樣式編號
     */
    private void setupPattern(int rabbitPattern) {
        // Every pattern except 3 and 8 returns at once while enemies2 is non-null, so a new set is
        // built only after enemies2 has been set back to null. Any exception is printed and
        // swallowed. One example is groundImage still being null because level matched no branch.
        // In that case enemies2 may stay assigned with null slots, and that also blocks later
        // rebuilds.
        try {
            if (rabbitPattern == 1) {
                if (this.enemies2 != null) {
                    return;
                }
                this.stage = 1;
                // groundImage is loaded only while it is null. The level-based choice therefore
                // applies only to the first pattern built, and every later pattern reuses that
                // image whatever its own branch names.
                if (this.groundImage == null && this.level == 1) {
                    this.groundImage = loadImage("f3_");
                } else if (this.groundImage == null && this.level == 2) {
                    this.groundImage = loadImage("f3_");
                } else if (this.groundImage == null && this.level == 3) {
                    this.groundImage = loadImage("f3_");
                } else if (this.groundImage == null && this.level == 4) {
                    this.groundImage = loadImage("f3_");
                }
                this.enemies2 = new Sprite[5];
                this.enemies2[0] = new Sprite(this.groundImage, 1);
                this.enemies2[0].x = screenWidth;
                // Each enemy starts one image height plus 5 px higher and one width further right
                // than the one before. All of them enter from above the top-right corner, moving
                // left 3 and down 6 per step. With a 20 px high image, y is -20, -45, -70, -95 and
                // -120.
                this.enemies2[0].y = -this.groundImage.getHeight();
                this.enemies2[0].count = 1;
                this.enemies2[0].speed = -3;
                this.enemies2[0].speedY = 6;
                this.enemies2[0].frame = 0;
                this.enemies2[1] = new Sprite(this.groundImage, 1);
                this.enemies2[1].x = screenWidth + this.groundImage.getWidth();
                this.enemies2[1].y = (-(this.groundImage.getHeight() * 2)) - 5;
                this.enemies2[1].count = 1;
                this.enemies2[1].speed = -3;
                this.enemies2[1].speedY = 6;
                this.enemies2[1].frame = 0;
                this.enemies2[2] = new Sprite(this.groundImage, 1);
                this.enemies2[2].x = screenWidth + (this.groundImage.getWidth() * 2);
                this.enemies2[2].y = (-(this.groundImage.getHeight() * 3)) - 10;
                this.enemies2[2].count = 1;
                this.enemies2[2].speed = -3;
                this.enemies2[2].speedY = 6;
                this.enemies2[2].frame = 0;
                this.enemies2[3] = new Sprite(this.groundImage, 1);
                this.enemies2[3].x = screenWidth + (this.groundImage.getWidth() * 3);
                this.enemies2[3].y = (-(this.groundImage.getHeight() * 4)) - 15;
                this.enemies2[3].count = 1;
                this.enemies2[3].speed = -3;
                this.enemies2[3].speedY = 6;
                this.enemies2[3].frame = 0;
                this.enemies2[4] = new Sprite(this.groundImage, 1);
                this.enemies2[4].x = screenWidth + (this.groundImage.getWidth() * 4);
                this.enemies2[4].y = (-(this.groundImage.getHeight() * 5)) - 20;
                this.enemies2[4].count = 1;
                this.enemies2[4].speed = -3;
                this.enemies2[4].speedY = 6;
                this.enemies2[4].frame = 0;
            } else if (rabbitPattern == 2) {
                if (this.enemies2 != null) {
                    return;
                }
                this.stage = 2;
                if (this.groundImage == null && (this.level == 1 || this.level == 3)) {
                    this.groundImage = loadImage("f5_");
                } else if (this.groundImage == null && (this.level == 2 || this.level == 4)) {
                    this.groundImage = loadImage("f7_");
                }
                this.enemies2 = new Sprite[5];
                this.enemies2[0] = new Sprite(this.groundImage, 1);
                this.enemies2[0].x = screenWidth;
                // Rows are placed around the vertical centre (screenHeight - h) / 2. With
                // screenHeight 208 and h 20 the centre is 94, and enemies 0 to 4 land at y 34,
                // 154, 94, 124 and 64. Enemy 2 is one width furthest right, and enemies 3 and 4
                // are half a width back.
                this.enemies2[0].y = ((screenHeight - this.groundImage.getHeight()) / 2) - 20;
                this.enemies2[0].y -= this.groundImage.getHeight() * 2;
                this.enemies2[0].count = 1;
                this.enemies2[0].speed = -4;
                this.enemies2[1] = new Sprite(this.groundImage, 1);
                this.enemies2[1].x = screenWidth;
                this.enemies2[1].y = ((screenHeight - this.groundImage.getHeight()) / 2) + 20;
                this.enemies2[1].y = this.groundImage.getHeight() * 2 + this.enemies2[1].y;
                this.enemies2[1].count = 1;
                this.enemies2[1].speed = -4;
                this.enemies2[2] = new Sprite(this.groundImage, 1);
                this.enemies2[2].x = screenWidth + this.groundImage.getWidth();
                this.enemies2[2].y = (screenHeight - this.groundImage.getHeight()) / 2;
                this.enemies2[2].count = 1;
                this.enemies2[2].speed = -4;
                this.enemies2[3] = new Sprite(this.groundImage, 1);
                this.enemies2[3].x = screenWidth + (this.groundImage.getWidth() / 2);
                this.enemies2[3].y = ((screenHeight - this.groundImage.getHeight()) / 2) + 10;
                this.enemies2[3].y = this.groundImage.getHeight() + this.enemies2[3].y;
                this.enemies2[3].count = 1;
                this.enemies2[3].speed = -4;
                this.enemies2[4] = new Sprite(this.groundImage, 1);
                this.enemies2[4].x = screenWidth + (this.groundImage.getWidth() / 2);
                this.enemies2[4].y = ((screenHeight - this.groundImage.getHeight()) / 2) - 10;
                this.enemies2[4].y -= this.groundImage.getHeight();
                this.enemies2[4].count = 1;
                this.enemies2[4].speed = -4;
            } else if (rabbitPattern == 3) {
                if (this.enemies2 == null) {
                    this.stage = 3;
                    if (this.groundImage == null && this.level == 1) {
                        this.groundImage = loadImage("f5_");
                    } else if (this.groundImage == null && this.level == 2) {
                        this.groundImage = loadImage("f7_");
                    } else if (this.groundImage == null && this.level == 3) {
                        this.groundImage = loadImage("f3_");
                    } else if (this.groundImage == null && this.level == 4) {
                        this.groundImage = loadImage("f9_");
                    }
                }
                // 此樣式每次呼叫都會重新建立敵人
                this.enemies2 = new Sprite[5];
                this.enemies2[0] = new Sprite(this.groundImage, 1);
                this.enemies2[0].x = screenWidth;
                // This pattern keeps a 16 px margin. Enemies 0 and 1 start at the top edge and
                // drift down 4 per step; enemies 2 and 3 start at the bottom edge and drift up. In
                // each pair the second enemy sits half a width further right and one height plus 5
                // px further outside the margin.
                this.enemies2[0].y = 16;
                this.enemies2[0].count = 1;
                this.enemies2[0].speed = -4;
                this.enemies2[0].speedY = 4;
                this.enemies2[1] = new Sprite(this.groundImage, 1);
                this.enemies2[1].x = screenWidth + (this.groundImage.getWidth() / 2);
                this.enemies2[1].y = (16 - this.groundImage.getHeight()) - 5;
                this.enemies2[1].count = 1;
                this.enemies2[1].speed = -4;
                this.enemies2[1].speedY = 4;
                this.enemies2[2] = new Sprite(this.groundImage, 1);
                this.enemies2[2].x = screenWidth;
                this.enemies2[2].y = (screenHeight - 16) - this.groundImage.getHeight();
                this.enemies2[2].count = 1;
                this.enemies2[2].speed = -4;
                this.enemies2[2].speedY = -4;
                this.enemies2[3] = new Sprite(this.groundImage, 1);
                this.enemies2[3].x = screenWidth + (this.groundImage.getWidth() / 2);
                this.enemies2[3].y = (screenHeight - 16) + 5;
                this.enemies2[3].count = 1;
                this.enemies2[3].speed = -4;
                this.enemies2[3].speedY = -4;
                this.enemies2[4] = new Sprite(this.groundImage, 1);
                // Slot 4 holds an inactive sprite, so all five entries are non-null while only
                // four of them move.
                this.enemies2[4].active = false;
            } else if (rabbitPattern == 4) {
                if (this.enemies2 != null) {
                    return;
                }
                this.stage = 4;
                if (this.groundImage == null && this.level == 1) {
                    this.groundImage = loadImage("f3_");
                } else if (this.groundImage == null && (this.level == 2 || this.level == 3)) {
                    this.groundImage = loadImage("f5_");
                } else if (this.groundImage == null && this.level == 4) {
                    this.groundImage = loadImage("f7_");
                }
                this.enemies2 = new Sprite[6];
                this.enemies2[0] = new Sprite(this.groundImage, 1);
                this.enemies2[0].x = screenWidth;
                // Enemies alternate between the quarter line and the three-quarter line, one width
                // apart. The lower ones subtract the image height so their bottom edge sits on
                // that line. With screenHeight 208 and h 20, y is 52 and 136.
                this.enemies2[0].y = screenHeight / 4;
                this.enemies2[0].count = 1;
                this.enemies2[0].speed = -5;
                this.enemies2[1] = new Sprite(this.groundImage, 1);
                this.enemies2[1].x = screenWidth + this.groundImage.getWidth();
                this.enemies2[1].y = (screenHeight / 4) * 3;
                this.enemies2[1].y = this.enemies2[1].y - this.groundImage.getHeight();
                this.enemies2[1].count = 1;
                this.enemies2[1].speed = -5;
                this.enemies2[2] = new Sprite(this.groundImage, 1);
                this.enemies2[2].x = screenWidth + (this.groundImage.getWidth() * 2);
                this.enemies2[2].y = screenHeight / 4;
                this.enemies2[2].count = 1;
                this.enemies2[2].speed = -5;
                this.enemies2[3] = new Sprite(this.groundImage, 1);
                this.enemies2[3].x = screenWidth + (this.groundImage.getWidth() * 3);
                this.enemies2[3].y = (screenHeight / 4) * 3;
                this.enemies2[3].y = this.enemies2[3].y - this.groundImage.getHeight();
                this.enemies2[3].count = 1;
                this.enemies2[3].speed = -5;
                this.enemies2[4] = new Sprite(this.groundImage, 1);
                this.enemies2[4].x = screenWidth + (this.groundImage.getWidth() * 4);
                this.enemies2[4].y = screenHeight / 4;
                this.enemies2[4].count = 1;
                this.enemies2[4].speed = -5;
                this.enemies2[5] = new Sprite(this.groundImage, 1);
                this.enemies2[5].x = screenWidth + (this.groundImage.getWidth() * 5);
                this.enemies2[5].y = (screenHeight / 4) * 3;
                this.enemies2[5].y = this.enemies2[5].y - this.groundImage.getHeight();
                this.enemies2[5].count = 1;
                this.enemies2[5].speed = -5;
            } else if (rabbitPattern == 5) {
                if (this.enemies2 != null) {
                    return;
                }
                this.stage = 5;
                if (this.groundImage == null && this.level == 1) {
                    this.groundImage = loadImage("f5_");
                } else if (this.groundImage == null && this.level == 2) {
                    this.groundImage = loadImage("f3_");
                } else if (this.groundImage == null && this.level == 3) {
                    this.groundImage = loadImage("f7_");
                } else if (this.groundImage == null && this.level == 4) {
                    this.groundImage = loadImage("f5_");
                }
                this.enemies2 = new Sprite[4];
                this.enemies2[0] = new Sprite(this.groundImage, 1);
                this.enemies2[0].x = screenWidth;
                // Four rows are spaced (screenHeight - 32) / 4 apart, each one width further right
                // than the last. With screenHeight 208 the spacing is 44 and y is 30, 62, 106 and
                // 150.
                this.enemies2[0].y = 30;
                this.enemies2[0].count = 1;
                this.enemies2[0].speed = -5;
                this.enemies2[1] = new Sprite(this.groundImage, 1);
                this.enemies2[1].x = screenWidth + this.groundImage.getWidth();
                this.enemies2[1].y = ((screenHeight - 32) / 4) + 18;
                this.enemies2[1].count = 1;
                this.enemies2[1].speed = -5;
                this.enemies2[2] = new Sprite(this.groundImage, 1);
                this.enemies2[2].x = screenWidth + (this.groundImage.getWidth() * 2);
                this.enemies2[2].y = (((screenHeight - 32) / 4) * 2) + 18;
                this.enemies2[2].count = 1;
                this.enemies2[2].speed = -5;
                this.enemies2[3] = new Sprite(this.groundImage, 1);
                this.enemies2[3].x = screenWidth + (this.groundImage.getWidth() * 3);
                this.enemies2[3].y = (((screenHeight - 32) / 4) * 3) + 18;
                this.enemies2[3].count = 1;
                this.enemies2[3].speed = -5;
            } else if (rabbitPattern == 6) {
                if (this.enemies2 != null) {
                    return;
                }
                this.stage = 6;
                if (this.groundImage == null && this.level == 1) {
                    this.groundImage = loadImage("f5_");
                } else if (this.groundImage == null && this.level >= 2) {
                    this.groundImage = loadImage("f9_");
                } else if (this.groundImage == null && this.level == 3) {
                    this.groundImage = loadImage("f3_");
                } else if (this.groundImage == null && this.level == 4) {
                    this.groundImage = loadImage("f7_");
                }
                this.enemies2 = new Sprite[9];
                this.enemies2[0] = new Sprite(this.groundImage, 1);
                this.enemies2[0].x = screenWidth;
                // Nine enemies alternate just above and just below the centre line, each half a
                // width further right. The width is multiplied before halving, so an odd width
                // keeps its fraction: width 15 and k 3 give 45 / 2 = 22 rather than 7 * 3 = 21.
                this.enemies2[0].y = (screenHeight / 2) - this.groundImage.getHeight();
                this.enemies2[0].count = 1;
                this.enemies2[0].speed = -5;
                this.enemies2[1] = new Sprite(this.groundImage, 1);
                this.enemies2[1].x = screenWidth + (this.groundImage.getWidth() / 2);
                this.enemies2[1].y = screenHeight / 2;
                this.enemies2[1].count = 1;
                this.enemies2[1].speed = -5;
                this.enemies2[2] = new Sprite(this.groundImage, 1);
                this.enemies2[2].x = screenWidth + ((this.groundImage.getWidth() * 2) / 2);
                this.enemies2[2].y = (screenHeight / 2) - this.groundImage.getHeight();
                this.enemies2[2].count = 1;
                this.enemies2[2].speed = -5;
                this.enemies2[3] = new Sprite(this.groundImage, 1);
                this.enemies2[3].x = screenWidth + ((this.groundImage.getWidth() * 3) / 2);
                this.enemies2[3].y = screenHeight / 2;
                this.enemies2[3].count = 1;
                this.enemies2[3].speed = -5;
                this.enemies2[4] = new Sprite(this.groundImage, 1);
                this.enemies2[4].x = screenWidth + ((this.groundImage.getWidth() * 4) / 2);
                this.enemies2[4].y = (screenHeight / 2) - this.groundImage.getHeight();
                this.enemies2[4].count = 1;
                this.enemies2[4].speed = -5;
                this.enemies2[5] = new Sprite(this.groundImage, 1);
                this.enemies2[5].x = screenWidth + ((this.groundImage.getWidth() * 5) / 2);
                this.enemies2[5].y = screenHeight / 2;
                this.enemies2[5].count = 1;
                this.enemies2[5].speed = -5;
                this.enemies2[6] = new Sprite(this.groundImage, 1);
                this.enemies2[6].x = screenWidth + ((this.groundImage.getWidth() * 6) / 2);
                this.enemies2[6].y = (screenHeight / 2) - this.groundImage.getHeight();
                this.enemies2[6].count = 1;
                this.enemies2[6].speed = -5;
                this.enemies2[7] = new Sprite(this.groundImage, 1);
                this.enemies2[7].x = screenWidth + ((this.groundImage.getWidth() * 7) / 2);
                this.enemies2[7].y = screenHeight / 2;
                this.enemies2[7].count = 1;
                this.enemies2[7].speed = -5;
                this.enemies2[8] = new Sprite(this.groundImage, 1);
                this.enemies2[8].x = screenWidth + ((this.groundImage.getWidth() * 8) / 2);
                this.enemies2[8].y = (screenHeight / 2) - this.groundImage.getHeight();
                this.enemies2[8].count = 1;
                this.enemies2[8].speed = -5;
            } else if (rabbitPattern == 7) {
                if (this.enemies2 != null) {
                    return;
                }
                this.stage = 7;
                if (this.groundImage == null && this.level == 1) {
                    this.groundImage = loadImage("f3_");
                } else if (this.groundImage == null && this.level >= 2 && this.level <= 4) {
                    this.groundImage = loadImage("f3_");
                }
                this.enemies2 = new Sprite[2];
                this.enemies2[0] = new Sprite(this.groundImage, 1);
                this.enemies2[0].x = screenWidth;
                this.enemies2[0].y = 50;
                this.enemies2[0].count = 1;
                this.enemies2[0].speed = -6;
                // 垂直速度使敵人朝玩家的位置飛去
                this.enemies2[0].speedY = ((this.player.y - this.enemies2[0].y) * 6) / (this.enemies2[0].x - this.player.x);
                this.enemies2[0].frame = 0;
                this.enemies2[1] = new Sprite(this.groundImage, 1);
                this.enemies2[1].x = screenWidth;
                this.enemies2[1].y = screenHeight - 50;
                this.enemies2[1].count = 1;
                this.enemies2[1].speed = -6;
                this.enemies2[1].speedY = ((this.player.y - this.enemies2[1].y) * 6) / (this.enemies2[1].x - this.player.x);
                this.enemies2[1].frame = 0;
            } else if (rabbitPattern == 8) {
                // stage becomes 8 on every call, but the six enemies are built only while enemies2
                // is null. A call made while a set is present changes stage and nothing else.
                this.stage = 8;
                if (this.enemies2 == null) {
                    if (this.groundImage == null && this.level == 1) {
                        this.groundImage = loadImage("f5_");
                    } else if (this.groundImage == null && this.level == 2) {
                        this.groundImage = loadImage("f5_");
                    } else if (this.groundImage == null && this.level == 3) {
                        this.groundImage = loadImage("f3_");
                    } else if (this.groundImage == null && this.level == 4) {
                        this.groundImage = loadImage("enemy9_");
                    }
                    this.enemies2 = new Sprite[6];
                    this.enemies2[0] = new Sprite(this.groundImage, 1);
                    this.enemies2[0].x = screenWidth;
                    // Sizes here come from the sprite's frame 0 entries: index 3 where other
                    // patterns use the image height, and index 2 for the width. Later slots read
                    // enemies2[0] and enemies2[2], so all six share those sizes. For example, with
                    // screenHeight 208 and frame height 20 the centre is 94, and the rows land at
                    // 84, 104, 64, 124, 84 and 104 in three columns spaced width + 20 apart.
                    this.enemies2[0].y = ((screenHeight - this.enemies2[0].frames[0][3]) / 2) - 10;
                    this.enemies2[0].count = 1;
                    this.enemies2[0].speed = -6;
                    this.enemies2[1] = new Sprite(this.groundImage, 1);
                    this.enemies2[1].x = screenWidth;
                    this.enemies2[1].y = ((screenHeight - this.enemies2[1].frames[0][3]) / 2) + 10;
                    this.enemies2[1].count = 1;
                    this.enemies2[1].speed = -6;
                    this.enemies2[2] = new Sprite(this.groundImage, 1);
                    this.enemies2[2].x = screenWidth + this.enemies2[2].frames[0][2] + 20;
                    this.enemies2[2].y = ((screenHeight - this.enemies2[0].frames[0][3]) / 2) - 30;
                    this.enemies2[2].count = 1;
                    this.enemies2[2].speed = -6;
                    this.enemies2[3] = new Sprite(this.groundImage, 1);
                    this.enemies2[3].x = screenWidth + this.enemies2[2].frames[0][2] + 20;
                    this.enemies2[3].y = ((screenHeight - this.enemies2[0].frames[0][3]) / 2) + 30;
                    this.enemies2[3].count = 1;
                    this.enemies2[3].speed = -6;
                    this.enemies2[4] = new Sprite(this.groundImage, 1);
                    this.enemies2[4].x = screenWidth + (this.enemies2[2].frames[0][2] * 2) + 40;
                    this.enemies2[4].y = ((screenHeight - this.enemies2[0].frames[0][3]) / 2) - 10;
                    this.enemies2[4].count = 1;
                    this.enemies2[4].speed = -6;
                    this.enemies2[5] = new Sprite(this.groundImage, 1);
                    this.enemies2[5].x = screenWidth + (this.enemies2[2].frames[0][2] * 2) + 40;
                    this.enemies2[5].y = ((screenHeight - this.enemies2[0].frames[0][3]) / 2) + 10;
                    this.enemies2[5].count = 1;
                    this.enemies2[5].speed = -6;
                }
            } else if (rabbitPattern == 81) {
                if (this.enemies2 != null) {
                    return;
                }
                this.stage = 81;
                if (this.groundImage == null) {
                    this.groundImage = loadImage("f3_");
                }
                this.enemies2 = new Sprite[5];
                this.enemies2[0] = new Sprite(this.groundImage, 1);
                this.enemies2[0].x = screenWidth;
                // The enemies form a chevron spaced 20 px apart in y, from -40 to +40 around the
                // centre, with the middle one 40 px furthest right. No speed is set here, and only
                // slot 4 gets count 3.
                this.enemies2[0].y = ((screenHeight - this.groundImage.getHeight()) / 2) - 40;
                this.enemies2[0].count = 1;
                this.enemies2[0].frame = 0;
                this.enemies2[1] = new Sprite(this.groundImage, 1);
                this.enemies2[1].x = screenWidth + 20;
                this.enemies2[1].y = ((screenHeight - this.groundImage.getHeight()) / 2) - 20;
                this.enemies2[1].count = 1;
                this.enemies2[1].frame = 0;
                this.enemies2[2] = new Sprite(this.groundImage, 1);
                this.enemies2[2].x = screenWidth + 40;
                this.enemies2[2].y = (screenHeight - this.groundImage.getHeight()) / 2;
                this.enemies2[2].count = 1;
                this.enemies2[2].frame = 0;
                this.enemies2[3] = new Sprite(this.groundImage, 1);
                this.enemies2[3].x = screenWidth + 20;
                this.enemies2[3].y = ((screenHeight - this.groundImage.getHeight()) / 2) + 20;
                this.enemies2[3].count = 1;
                this.enemies2[3].frame = 0;
                this.enemies2[4] = new Sprite(this.groundImage, 1);
                this.enemies2[4].x = screenWidth;
                this.enemies2[4].y = ((screenHeight - this.groundImage.getHeight()) / 2) + 40;
                this.enemies2[4].count = 3;
                this.enemies2[4].frame = 0;
            } else if (rabbitPattern == 82) {
                if (this.enemies2 != null) {
                    return;
                }
                this.stage = 82;
                if (this.groundImage == null) {
                    this.groundImage = loadImage("f7_");
                }
                this.enemies2 = new Sprite[5];
                this.enemies2[0] = new Sprite(this.groundImage, 1);
                this.enemies2[0].x = screenWidth;
                // ((screenHeight - h - 32) / 2) + 16 centres the image in the band left after a 16
                // px margin at top and bottom. With screenHeight 208 and h 20 this is 78 + 16 =
                // 94. The first column holds y 94, 54 and 134; the second, two frame widths
                // further right, holds 114 and 74.
                this.enemies2[0].y = (((screenHeight - this.groundImage.getHeight()) - 32) / 2) + 16;
                this.enemies2[0].count = 1;
                this.enemies2[0].frame = 0;
                this.enemies2[1] = new Sprite(this.groundImage, 1);
                this.enemies2[1].x = screenWidth;
                this.enemies2[1].y = (((((screenHeight - this.groundImage.getHeight()) - 32) / 2) + 16) - (this.groundImage.getHeight() * 2)) - 0;
                this.enemies2[1].count = 1;
                this.enemies2[1].frame = 0;
                this.enemies2[2] = new Sprite(this.groundImage, 1);
                this.enemies2[2].x = screenWidth;
                this.enemies2[2].y = (((this.groundImage.getHeight() * 2) + (((screenHeight - this.groundImage.getHeight()) - 32) / 2)) + 16) - 0;
                this.enemies2[2].count = 1;
                this.enemies2[2].frame = 0;
                this.enemies2[3] = new Sprite(this.groundImage, 1);
                this.enemies2[3].x = screenWidth + (this.enemies2[0].frames[0][2] * 2);
                this.enemies2[3].y = (this.groundImage.getHeight() + (((screenHeight - this.groundImage.getHeight()) - 32) / 2)) + 16;
                this.enemies2[3].count = 1;
                this.enemies2[3].frame = 0;
                this.enemies2[4] = new Sprite(this.groundImage, 1);
                this.enemies2[4].x = screenWidth + (this.enemies2[0].frames[0][2] * 2);
                this.enemies2[4].y = (((((screenHeight - this.groundImage.getHeight()) - 32) / 2) + 16) - this.groundImage.getHeight()) - 0;
                this.enemies2[4].count = 1;
                this.enemies2[4].frame = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each image is loaded and each sprite set is built only while its field is null, so repeated
     * calls keep what already exists. bullets2 is the exception: it is refilled on every call.
     * This method requires bonusItems to be allocated, because element 0 is read outside the try.
     */
    public void loadResources() {
        if (this.bonusItems[0] != null) {
        }
        if (this.hudImage == null) {
            this.hudImage = loadImage("_num");
        }
        if (this.backgroundImage2 == null) {
            this.backgroundImage2 = loadImage("tai");
        }
        if (this.iconImage == null) {
            this.iconImage = loadImage("lei");
        }
        if (this.bossImage == null) {
            this.bossImage = loadImage("piclei_");
        }
        if (this.hudImage2 == null) {
            this.hudImage2 = loadImage("zha_");
        }
        if (this.foodImage == null) {
            this.foodImage = loadImage("food");
        }
        if (this.gameImage == null) {
            this.gameImage = loadImage("hero");
        }
        if (this.ballImage == null) {
            this.ballImage = loadImage("iball_");
        }
        if (this.altSprite == null) {
            this.altSprite = loadImage("iball1_");
        }
        if (this.bannerImage2 == null) {
            this.bannerImage2 = loadImage("huohua");
        }
        if (this.gateSprite == null) {
            try {
                // If Sprite construction throws, gateSprite stays null and the next call tries
                // again.
                this.gateSprite = new Sprite(this.bannerImage2, 3);
            } catch (Exception e) {
            }
        }
        if (this.frameMap == null) {
            // Seven (dx, dy) pairs of length about 6, turning from (0, 6) through (-6, 0) to (0,
            // -6). With y growing downward, that runs from straight down, through left, to
            // straight up.
            this.frameMap = new int[7][2];
            this.frameMap[0][0] = 0;
            this.frameMap[0][1] = 6;

            this.frameMap[1][0] = -3;
            this.frameMap[1][1] = 5;

            this.frameMap[2][0] = -5;
            this.frameMap[2][1] = 3;

            this.frameMap[3][0] = -6;
            this.frameMap[3][1] = 0;

            this.frameMap[4][0] = -5;
            this.frameMap[4][1] = -3;

            this.frameMap[5][0] = -3;
            this.frameMap[5][1] = -5;

            this.frameMap[6][0] = 0;
            this.frameMap[6][1] = -6;
        }
        if (this.ballOffsets == null) {
            // Twelve (dx, dy) pairs at a radius of about 7 to 8, stepping round the origin roughly
            // 30 degrees at a time from (8, 0), with y growing downward.
            this.ballOffsets = new int[12][2];
            this.ballOffsets[0][0] = 8;
            this.ballOffsets[0][1] = 0;

            this.ballOffsets[1][0] = 7;
            this.ballOffsets[1][1] = 4;

            this.ballOffsets[2][0] = 4;
            this.ballOffsets[2][1] = 7;

            this.ballOffsets[3][0] = 0;
            this.ballOffsets[3][1] = 8;

            this.ballOffsets[4][0] = -4;
            this.ballOffsets[4][1] = 7;

            this.ballOffsets[5][0] = -7;
            this.ballOffsets[5][1] = 4;

            this.ballOffsets[6][0] = -8;
            this.ballOffsets[6][1] = 0;

            this.ballOffsets[7][0] = -7;
            this.ballOffsets[7][1] = -4;

            this.ballOffsets[8][0] = -4;
            this.ballOffsets[8][1] = -7;

            this.ballOffsets[9][0] = 0;
            this.ballOffsets[9][1] = -8;

            this.ballOffsets[10][0] = 4;
            this.ballOffsets[10][1] = -7;

            this.ballOffsets[11][0] = 6;
            this.ballOffsets[11][1] = -3;
        }
        if (this.shapeOffsets == null) {
            // Four directions of length 7: right, down, left and up, with y growing downward.
            this.shapeOffsets = new int[4][2];
            this.shapeOffsets[0][0] = 7;
            this.shapeOffsets[0][1] = 0;

            this.shapeOffsets[1][0] = 0;
            this.shapeOffsets[1][1] = 7;

            this.shapeOffsets[2][0] = -7;
            this.shapeOffsets[2][1] = 0;

            this.shapeOffsets[3][0] = 0;
            this.shapeOffsets[3][1] = -7;
        }
        try {
            // Only levels 1 to 5 pick a background. For any other level cloudImage stays null, and
            // getHeight in the clouds loop below throws into the catch. That skips the player and
            // every set built after it.
            if (this.cloudImage == null && this.level == 1) {
                this.cloudImage = loadImage("back3");
            } else if (this.level == 2 && this.cloudImage == null) {
                this.cloudImage = loadImage("back2");
            } else if (this.cloudImage == null && this.level == 3) {
                this.cloudImage = loadImage("back3");
            } else if (this.cloudImage == null && this.level == 4) {
                this.cloudImage = loadImage("back2");
            } else if (this.cloudImage == null && this.level == 5) {
                this.cloudImage = loadImage("back2");
            }
            if (this.clouds == null) {
                this.clouds = new Sprite[3];
                for (int i = 0; i < this.clouds.length; i++) {
                    this.clouds[i] = new Sprite(this.cloudImage, 1);
                    this.clouds[i].y = (screenHeight - this.cloudImage.getHeight()) / 2;
                    // Three tiles are laid edge to edge from x 0: i = 0, 1, 2 gives 0, w and 2w.
                    // All of them move left 2 per step.
                    this.clouds[i].x = ((i - 1) * this.cloudImage.getWidth()) + this.cloudImage.getWidth();
                    this.clouds[i].speed = -2;
                }
            }
            if (this.player == null) {
                this.player = new Sprite(this.gameImage, 2);
                this.player.x = 3;
                // The player is centred vertically using frame 0's height, and x 3 keeps a small
                // gap from the left edge.
                this.player.y = (screenHeight - this.player.frames[0][3]) / 2;
                this.player.frame = 1;
                this.player.power = 64;
                this.player.shots = 2;
                this.player.reload = 25;
                this.player.fireDelay = 25;
                // These fields are assigned twice, and the second group is what stays: frame 0,
                // power 12, shots 2, reload 25 and fireDelay 25.
                this.player.frame = 0;
                this.player.power = 12;
                this.player.shots = 2;
                this.player.reload = 25;
                this.player.fireDelay = 25;
            }
            // Levels 1 to 4 build the pattern with the same number, and level 5 builds pattern 6.
            // Because setupPattern returns early while enemies2 is set, this has an effect only
            // when enemies2 is null, except at level 3, which always rebuilds.
            if (this.level == 1) {
                setupPattern(1);
            }
            if (this.level == 2) {
                setupPattern(2);
            }
            if (this.level == 3) {
                setupPattern(3);
            }
            if (this.level == 4) {
                setupPattern(4);
            }
            if (this.level == 5) {
                setupPattern(6);
            }
            if (this.enemies == null) {
                // A pool of 20 two-frame sprites on ballImage, all starting inactive.
                this.enemies = new Sprite[20];
                this.enemies[0] = new Sprite(this.ballImage, 2);
                this.enemies[0].active = false;
                this.enemies[1] = new Sprite(this.ballImage, 2);
                this.enemies[1].active = false;
                this.enemies[2] = new Sprite(this.ballImage, 2);
                this.enemies[2].active = false;
                this.enemies[3] = new Sprite(this.ballImage, 2);
                this.enemies[3].active = false;
                this.enemies[4] = new Sprite(this.ballImage, 2);
                this.enemies[4].active = false;
                this.enemies[5] = new Sprite(this.ballImage, 2);
                this.enemies[5].active = false;
                this.enemies[6] = new Sprite(this.ballImage, 2);
                this.enemies[6].active = false;
                this.enemies[7] = new Sprite(this.ballImage, 2);
                this.enemies[7].active = false;
                this.enemies[8] = new Sprite(this.ballImage, 2);
                this.enemies[8].active = false;
                this.enemies[9] = new Sprite(this.ballImage, 2);
                this.enemies[9].active = false;
                this.enemies[10] = new Sprite(this.ballImage, 2);
                this.enemies[10].active = false;
                this.enemies[11] = new Sprite(this.ballImage, 2);
                this.enemies[11].active = false;
                this.enemies[12] = new Sprite(this.ballImage, 2);
                this.enemies[12].active = false;
                this.enemies[13] = new Sprite(this.ballImage, 2);
                this.enemies[13].active = false;
                this.enemies[14] = new Sprite(this.ballImage, 2);
                this.enemies[14].active = false;
                this.enemies[15] = new Sprite(this.ballImage, 2);
                this.enemies[15].active = false;
                this.enemies[16] = new Sprite(this.ballImage, 2);
                this.enemies[16].active = false;
                this.enemies[17] = new Sprite(this.ballImage, 2);
                this.enemies[17].active = false;
                this.enemies[18] = new Sprite(this.ballImage, 2);
                this.enemies[18].active = false;
                this.enemies[19] = new Sprite(this.ballImage, 2);
                this.enemies[19].active = false;
            }
            if (this.bullets == null) {
                this.bullets = new Sprite[16];
                for (int i = 0; i < this.bullets.length; i++) {
                    this.bullets[i] = new Sprite(this.ballImage, 2);
                    this.bullets[i].frames[1][0] = 8;
                    this.bullets[i].frame = 1;
                    this.bullets[i].active = false;
                }
            }
            if (this.bullets2 == null) {
                this.bullets2 = new Sprite[30];
            }
            // This loop sits outside the null check, so every call replaces all 30 entries with
            // new inactive sprites on hudImage2 showing frame 1.
            for (int i = 0; i < this.bullets2.length; i++) {
                this.bullets2[i] = new Sprite(this.hudImage2, 8);
                this.bullets2[i].frame = 1;
                this.bullets2[i].active = false;
            }
            if (this.foodSprites == null) {
                this.foodSprites = new Sprite[4];
                // One sprite per frame of the four-frame food image, with frame index equal to
                // slot index, all inactive.
                this.foodSprites[0] = new Sprite(this.foodImage, 4);
                this.foodSprites[0].frame = 0;
                this.foodSprites[0].active = false;

                this.foodSprites[1] = new Sprite(this.foodImage, 4);
                this.foodSprites[1].frame = 1;
                this.foodSprites[1].active = false;

                this.foodSprites[2] = new Sprite(this.foodImage, 4);
                this.foodSprites[2].frame = 2;
                this.foodSprites[2].active = false;

                this.foodSprites[3] = new Sprite(this.foodImage, 4);
                this.foodSprites[3].frame = 3;
                this.foodSprites[3].active = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
