import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {
    public static int screenWidth;
    public static int screenHeight;
    private static int keyUp;
    private static int keyDown;
    private static int keyLeft;
    private static int keyRight;
    private static int keyFire;
    private static int dirUpCode;
    private static int dirDownCode;
    private final static byte STATE_INIT = 0x00;
    private final static byte STATE_MENU = 0x01;
    private final static byte STATE_PLAY = 0x02;
    private final static byte STATE_PAUSE = 0x03;
    private final static byte STATE_OVER = 0x04;
    private final static byte STATE_WIN = 0x05;
    private final static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int fontHeight = smallFont.getHeight();
    private int menuIndex = 0;
    public static final int MODE_FIRST = 0x00;
    public static final int MODE_SECOND = 0x01;
    public static final int MODE_THIRD = 0x02;
    public static final int MODE_FOURTH = 0x03;
    public static int gameScore = 0;
    private Image flashImage;
    private Image imgSplash;
    private Image imgMenu;
    private Image imgLogo;
    private Image imgCursor;
    private Image bossImage2;
    private Image imgNest;
    private Image foodImage;
    private Thread gameThread;
    private boolean running;
    private String[] menuLabels;
    private byte gameState;
    private int flashTimer;
    private int counter2;
    private int scrollPos;
    private boolean paused = false;
    private boolean dialogOpen = false;
    private boolean busy = false;
    public Graphics graphics;
    private int currentRepeat = 0;
    private Image backBuffer;
    private Image bulletImage;
    private Image barImage;
    private Image imgPlayer;
    private Image imgKey;
    private Sprite heroSprite;
    private Sprite heroSprite2;
    private Image imgHalo;
    private Image imgWall;
    private Sprite[] clouds;
    private Image hudImage;
    private Sprite treeSprite;
    private Image ball1Image2;
    private Sprite ball1Sprite;
    private Sprite[] heroSprites;
    private Image bulletImage2;
    private int level = 1;
    private Image extraImage;
    private Image bossImage;
    private int score = 0;
    private int centerX;
    private int tick;
    private Image imgArrow;
    private Image backgroundImage;
    private Image background;
    private Image backgroundImage2;
    private Image bossLiz1Image;
    private Image bossLiz2Image;
    private int lives = 0x03;
    private int pendingCount = 0;
    private int combo2 = 0;
    private boolean flagFinished = false;
    private boolean flagBeam = false;
    private boolean paused2 = false;
    private int cloudX = -30;
    private int enemyYOffset = -30;
    private Image enemyImage;
    private Image cloudImage;
    private Image sunImage;
    private Sprite sunSprite;
    private int cloudAnimTick = 0;
    private int dirSign;
    private Image cursorImage;
    private Sprite[] heroSprites2;
    private boolean unlocked = false;
    private Sprite cursorSprite;
    private Sprite[] ballSprites;
    private int stage = 1;
    private int bossIndex = 0;
    private Image treeImage;
    private Image treeImage2;
    private boolean exiting = false;
    private int bossWaves = 3;
    private Sprite[] cloudSprites;
    private Sprite[] cloudSprites2;
    private int doneCount = 0;
    private Image pauseImage;
    private MidiPlayer menuHelp;
    private MidiPlayer menuOptions;
    private MidiPlayer menuMusic;
    private MidiPlayer backgroundMusic;
    private String[] pauseLabels = {"\u7ee7      \u7eed", "\u9000      \u51fa"};
    public static boolean gameRunning = true;
    private Image frameImage;
    private Sprite bossSprite;
    private Image ballImage;
    private Image ball1Image;
    private Image ballImage2;
    private Image shadowImage;
    private Image iconImage;
    private Image explosionImage;
    private Image panelImage;
    private Image titleImage;
    private Sprite[] explosionSprites;
    private Image effectImage;
    private Sprite[] bulletSprites;
    private Sprite[] bulletSprites2;
    private Sprite[] enemySprites;
    private Sprite[] enemySprites2;
    private Image tileImage;
    private Image tileImage2;
    private Image tileImage3;
    private Image starImage;
    private Sprite[] starSprites;
    private Sprite[] itemSprites;
    private Sprite[] itemSprites2;
    private Sprite[] bossSprites;
    private Sprite[] bossSprites2;
    private Image lifeImage;
    private int currentCycle = 0;
    private Sprite[] pathSprites;
    private int[][] pathPoints;
    private Sprite[] nodeSprites;
    private Sprite[] edgeSprites;
    private Sprite[] markerSprites;
    private Sprite[] spawnSprites;
    private Sprite[] ballGroup;
    private Sprite[] ballGroupAlt;
    private int[][] octOffsets;
    private int[][] branchPoints;
    private int startNodeIndex = 0;
    private boolean flagExitReady = false;
    private Image mapImage;
    private int mapCenterY = 0;
    private boolean bossMode = false;
    private Image markerImage;
    private Sprite playerSprite;
    private boolean canFire;
    private int ballRadius;
    private int elapsedTime = 0;
    private int[] hpBars;
    private int[] levelRepeats;
    private int gridRows;
    private int[][] branchPoints2;
    private int ballSpeed = 0x64;
    private int dropCount = 0x00;
    private int combo = 0x00;
    private int energy = 0;
    private boolean active = true;
    private Image endImage;
    private int counter = 0;
    private int cameraX = 0;
    private int cloudAnimTick2 = 0;
    int finishedCount = 0;
    int hitCount = 0;
    private boolean dialogActive = false;
    private int spawnCounter = 0;
    private int spawnDir = 0;
    private int currentRepeat2 = 0;
    private Sprite[] cursorSprites;
    private int cloudAnimTick3 = 0;
    private int lastDir = 1;
    int waveCount = 0;
    int waveStep = 2;
    private Image winImage;
    private int xOffset = 0;
    int notifyCount = 0;
    private boolean waiting = false;
    private boolean finished = false;
    private Image loseImage;

    public GameCanvas() {
        try {
            // These dimensions are fixed here rather than read from the canvas.
            setFullScreenMode(true);
            screenWidth = 176;
            screenHeight = 220;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            // These are raw key codes, not results of getKeyCode.
            dirUpCode = -6;
            dirDownCode = -7;
            // The back buffer is sized from screenWidth and screenHeight at this point. Changing
            // them later does not resize it.
            backBuffer = Image.createImage(screenWidth, screenHeight);
            graphics = backBuffer.getGraphics();
            hpBars = new int[3];
            hpBars[0] = 0;
            hpBars[1] = 0;
            hpBars[2] = 0;
            // This must run after screenHeight is set, because resetState derives centerX from it:
            // 220 / 2 = 110.
            initGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initGame() {
        // -1 matches none of the STATE_ constants (0 to 5), so no state is active until one is
        // assigned.
        gameState = -1;
        flashTimer = 0;
        counter2 = 0;
        scrollPos = 0;
        resetState();
        // Reset runs first, so running is false and the counters are zeroed before the thread
        // starts.
        startLoop();
    }

    // 按 SettingName 属性中的机型设置屏幕尺寸与按键码
    private void applyDeviceSettings() {
        String s = "";
        String s1 = "SettingName";
        String s2 = ((MIDlet) TheMIDlet.instance).getAppProperty(s1);
        // Each recognised name sets all seven values. An unrecognised name leaves the current
        // values, which are the constructor defaults.
        if (s2.equals("MotoC650")) {
            screenWidth = 128;
            screenHeight = 116;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            dirUpCode = -6;
            dirDownCode = -7;
        } else if (s2.equals("K506")) {
            screenWidth = 128;
            screenHeight = 160;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            dirUpCode = -6;
            dirDownCode = -7;
        } else if (s2.equals("MotoV600")) {
            screenWidth = 176;
            screenHeight = 208;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            // The raw up/down codes differ between branches, both in sign and in value (±6/7,
            // ±22/21, 42/35), so each branch keeps its own pair.
            dirUpCode = 22;
            dirDownCode = 21;
        } else if (s2.equals("MotoE398")) {
            screenWidth = 176;
            screenHeight = 204;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            dirUpCode = -22;
            dirDownCode = -21;
        } else if (s2.equals("MotoE375")) {
            screenWidth = 176;
            screenHeight = 208;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            dirUpCode = -22;
            dirDownCode = -21;
        } else if (s2.equals("MotoV303")) {
            screenWidth = 176;
            screenHeight = 208;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            dirUpCode = 22;
            dirDownCode = 21;
        } else if (s2.equals("MotoV3")) {
            screenWidth = 176;
            screenHeight = 220;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            dirUpCode = -22;
            dirDownCode = -21;
        } else if (s2.equals("SEK700C")) {
            screenWidth = 176;
            screenHeight = 220;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            dirUpCode = -6;
            dirDownCode = -7;
        } else if (s2.equals("PanasonicX800")) {
            screenWidth = 176;
            screenHeight = 208;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            // This branch uses the raw code -5 for fire instead of asking the canvas with
            // getKeyCode(FIRE).
            keyFire = -5;
            dirUpCode = -6;
            dirDownCode = -7;
        } else if (s2.equals("SamSungD508")) {
            screenWidth = 176;
            screenHeight = 220;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            dirUpCode = 42;
            dirDownCode = 35;
        }
    }

    private void resetState() {
        // Five entries, indices 0 to 4, rebuilt on every reset.
        levelRepeats = new int[5];
        levelRepeats[0] = 10;
        levelRepeats[1] = 10;
        levelRepeats[2] = 9;
        levelRepeats[3] = 10;
        levelRepeats[4] = 6;
        // gameRunning and gameScore are static, so resetting them affects every instance.
        gameRunning = true;
        running = false;
        flashTimer = 0;
        elapsedTime = 0;
        level = 1;
        bossWaves = 3;
        stage = 1;
        // centerX is taken from the height, not the width.
        centerX = screenHeight / 2;
        tick = 0;
        score = 0;
        canFire = true;
        doneCount = 0;
        active = true;
        dialogOpen = false;
        gameScore = 0;
        // Both slots start null, so spawnRandom cannot build a ring until one is filled.
        spawnSprites = new Sprite[2];
    }

    public void startLoop() {
        // Only the first call starts a thread. Later calls do nothing while gameThread is set.
        if (null == gameThread) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    // 随机选择一种编队；满足条件时改用 6 号或 7 号编队。0 号为环形球阵，其余交给 buildFormation。
    private void spawnRandom() {
        try {
            Random rand = new Random();
            // Yields a pattern from 0 to 5. Patterns 6 and 7 never come from here; only the
            // override below can choose them.
            int pattern = Math.abs(rand.nextInt()) % 6;
            // The override is checked only while no ring exists, or on level 3 while the second
            // ring is missing. Otherwise the random pattern stands.
            if (ballGroup == null || (level == 3 && ballGroupAlt == null)) {
                // On level 1 a bossIndex that is a multiple of 3, including 0, forces pattern 6
                // and resets the index. So the first spawn on a fresh level 1 is always pattern 6.
                if (level == 1 && bossIndex % 3 == 0) {
                    pattern = 6;
                    bossIndex = 0;
                }
                // Levels 2 to 4 force pattern 7 when bossIndex % 4 == 3, for example at 3, 7 or
                // 11. This cannot clash with the level 1 rule above, and the index goes back to 0.
                if ((level == 2 || level == 3 || level == 4) && bossIndex % 4 == 3) {
                    pattern = 7;
                    bossIndex = 0;
                }
            }
            switch (pattern) {
            case 0:
                // A ring is built only when the matching spawnSprites slot is filled: slot 0 for
                // the main ring, slot 1 for the level 3 ring. If neither holds, case 0 spawns
                // nothing.
                if ((ballGroup == null && spawnSprites[0] != null) ||
                    (level == 3 && ballGroupAlt == null && spawnSprites[1] != null)) {
                    // 半径约为 8 的 12 个环形偏移点
                    if (octOffsets == null) {
                        octOffsets = new int[12][2];
                        octOffsets[0][0] = 8;   octOffsets[0][1] = 0;
                        octOffsets[1][0] = 7;   octOffsets[1][1] = 4;
                        octOffsets[2][0] = 4;   octOffsets[2][1] = 7;
                        octOffsets[3][0] = 0;   octOffsets[3][1] = 8;
                        octOffsets[4][0] = -4;  octOffsets[4][1] = 7;
                        octOffsets[5][0] = -7;  octOffsets[5][1] = 4;
                        octOffsets[6][0] = -8;  octOffsets[6][1] = 0;
                        octOffsets[7][0] = -7;  octOffsets[7][1] = -4;
                        octOffsets[8][0] = -4;  octOffsets[8][1] = -7;
                        octOffsets[9][0] = 0;   octOffsets[9][1] = -8;
                        octOffsets[10][0] = 4;   octOffsets[10][1] = -7;
                        octOffsets[11][0] = 7;   octOffsets[11][1] = -4;
                    }
                    // Both ring arrays take their length from octOffsets, so index i in one
                    // matches index i in the other.
                    ballGroup = new Sprite[octOffsets.length];
                    if (level == 3) ballGroupAlt = new Sprite[octOffsets.length];
                    // Only level 1 can take this branch, on about half of the spawns. It sets
                    // pendingCount to 1, while the other branch sets 3.
                    if (Math.abs(rand.nextInt()) % 2 == 0 && level == 1) {
                        if (ballImage == null) ballImage = loadImage("iball_");
                        for (int i = 0; i < ballGroup.length; i++) {
                            ballGroup[i] = new Sprite(ballImage, 2);
                            ballGroup[i].solid = false;
                        }
                        pendingCount = 1;
                    } else {
                        if (ball1Image == null) ball1Image = loadImage("iball1_");
                        // Level 4 uses its own image and writes all four values of both frames
                        // directly. The other levels change only frameData[1][0].
                        if (ballImage2 == null && (level == 4)) ballImage2 = loadImage("iball");
                        for (int i = 0; i < ballGroup.length; i++) {
                            if (level != 4) {
                                ballGroup[i] = new Sprite(ball1Image, 2);
                                ballGroup[i].moveType = 1;
                                ballGroup[i].frameData[1][0] = 8;
                            } else {
                                ballGroup[i] = new Sprite(ballImage2, 2);
                                ballGroup[i].frameData[0][0] = 0;
                                ballGroup[i].frameData[0][1] = 0;
                                ballGroup[i].frameData[0][2] = 12;
                                ballGroup[i].frameData[0][3] = 5;
                                ballGroup[i].frameData[1][0] = 0;
                                ballGroup[i].frameData[1][1] = 0;
                                ballGroup[i].frameData[1][2] = 18;
                                ballGroup[i].frameData[1][3] = 5;
                            }
                            ballGroup[i].solid = false;
                            // On level 3 every slot of the main ring gets a partner sprite in
                            // ballGroupAlt, built with the same settings as the non-level-4 main
                            // sprite.
                            if (level == 3) {
                                ballGroupAlt[i] = new Sprite(ball1Image, 2);
                                ballGroupAlt[i].moveType = 1;
                                ballGroupAlt[i].frameData[1][0] = 8;
                                ballGroupAlt[i].solid = false;
                            }
                        }
                        pendingCount = 3;
                    }
                }
                break;
            // Every pattern except 0 is handed straight to buildFormation. Returning here has the
            // same effect as the break in case 0.
            case 1: buildFormation(1); return;
            case 2: buildFormation(2); return;
            case 3: buildFormation(3); return;
            case 4: buildFormation(4); return;
            case 5: buildFormation(5); return;
            case 6: buildFormation(6); return;
            case 7: buildFormation(7); return;
            default: return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
