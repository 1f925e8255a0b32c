import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas class with logic for game interaction
 *
 * 遊戲畫面顯示類別
 *
 * A Canvas that also runs as a Runnable. The static screen size is used to centre images on the
 * display.
 *
 * Game canvas. Each update method moves, paints and tests collisions for one pool of sprites
 * through the shared graphics field, and a sprite's active flag marks its pool slot as in use.
 *
 * Sprite waves follow a fixed stage order from STAGE_FLIGHT to STAGE_BOSS_RADAR, then start again
 * at STAGE_FLIGHT until the level's entry in levelRepeats is reached.
 *
 * Full-screen canvas that runs its own frame loop on a thread and handles keys for the main menu,
 * the in-game menu and the player. State is kept in fields shared by the key handlers and the
 * loop; screen size and key codes are static.
 */
public class GameCanvas extends Canvas implements Runnable {
    /** Screen width in pixels */
    public static int screenWidth;
    /** Screen height in pixels */
    public static int screenHeight;
    /** Key code for UP direction */
    private static int keyUp;
    /** Key code for DOWN direction */
    private static int keyDown;
    /** Key code for LEFT direction */
    private static int keyLeft;
    /** Key code for RIGHT direction */
    private static int keyRight;
    /** Key code for confirm/select */
    private static int keyFire;
    /** Key code that opens the in-game menu */
    private static int keyMenu;
    /** Second key code for confirm/select */
    private static int keySelect;
    private final static byte STATE_INIT = 0x00;
    private final static byte STATE_MENU = 0x01;
    private final static byte STATE_PLAY = 0x02;
    private final static byte STATE_PAUSE = 0x03;
    private final static byte STATE_OVER = 0x04;
    private final static byte STATE_WIN = 0x05;
    /**
     * Face 0, style 0 and size 8 are MIDP's system, plain and small.
     */
    private final static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int fontHeight = smallFont.getHeight();
    /** Current menu selection index */
    private int menuIndex = 0;
    public static final int MODE_FIRST = 0x00;
    public static final int MODE_SECOND = 0x01;
    public static final int MODE_THIRD = 0x02;
    public static final int MODE_FOURTH = 0x03;
    /** Selected entry of the in-game menu */
    public static int pauseMenuIndex = 0;
    /** Flash effect image */
    private Image flashImage;
    /** Splash screen image */
    private Image imgSplash;
    private Image imgMenu;
    private Image hudFrame; // HUD 背景图片
    private Image imgCursor;
    /** Down scroll arrow image */
    private Image arrowDownImage;
    /** Up scroll arrow image */
    private Image arrowUpImage;
    private Image lifeImage;
    private Thread gameThread;
    /** Pause flag - while set, the game loop does not repaint */
    private boolean paused;
    /** Wrapped text lines of the current info screen */
    private String[] textLines;
    /** Current game state (1 = main menu, 2 = playing) */
    private byte gameState;
    /** Flash animation timer */
    private int flashTimer;
    /** Submenu open on the main menu (0 = none) */
    private int submenu;
    /** Scroll position for text displays */
    private int scrollPos;
    /** Set once a frame has been painted; keys are ignored until then */
    private boolean framePainted = false;
    /** True while the in-game menu is open */
    private boolean dialogOpen = false;
    /** True while a page of the in-game menu is shown */
    private boolean dialogActive = false;
    /** Graphics context for drawing */
    public Graphics graphics;
    private int currentRepeat = 0;
    private Image backBuffer;
    private Image imgPlayer;
    private Image backgroundImage;
    private Image bossLizImage; // lizard image for pattern 6 and the lizard sprites
    private Image bossLizImage2; // lizard image for pattern 7 on other levels
    private Sprite playerSprite;
    private Sprite enemySprite;
    private Image background;
    private Image backdropImage;
    private Sprite[] backdropTiles;
    private Image sparkImage;
    private Sprite spark;
    /** Sprite sheet of the menu item sprite */
    private Image menuItemImage;
    private Sprite scoreDigit; // HUD 对象的数字精灵
    private Sprite[] ballSprites;
    private Image scoreDigitsImage; // HUD 数字图片
    /**
     * Only levels 1 to 4 load an enemy image and pick ball images here.
     */
    private int level = 1; // current level
    private Image effectImage;
    private Image mapImage;
    private int score = 0; // 得分
    /** Height of the top bar of the wipe transition */
    private int wipeHeight;
    /** Grows as the wipe transition opens */
    private int wipeOpening;
    /** Logo image */
    private Image imgLogo;
    /** Arrow image beside the main menu entry */
    private Image imgMenuArrows;
    private Image extraImage;
    private Image imgStar;
    private Image frameImage;
    private Image bossLiz1Image; // lizard image for pattern 7 on level 4
    private int lives = 3; // 命数
    // Current animation frame count for ball sprites
    private int animFrames = 0;
    private int combo2 = 0;
    /**
     * Set while the game-over sequence runs. While set, the in-game menu cannot be opened and the
     * special attack is refused.
     */
    private boolean losing = false;
    /**
     * Set while the level changes. While set, player movement and the special attack are ignored.
     */
    private boolean levelChanging = false;
    /**
     * Set while the win sequence runs. While set, the in-game menu cannot be opened.
     */
    private boolean winning = false;
    /**
     * Starts at -30, the first release point of the first boss's beam sequence.
     * Starting value of the game-over timeline run by updateGameOver.
     * The first death fade starts further back, at -30, than later rounds, which restart at -25.
     */
    private int countdown = -30;
    /**
     * Counts up from -30 during the second boss's beam sequence. The boss is hidden once it passes
     * 15.
     */
    private int secondBossCountdown = -30;
    private Image gameOverImage;
    private Image levelCardImage;
    private Image levelDigitsImage;
    private Sprite levelDigit;
    private int deathStep = 0;
    private int savedPlayerState;
    private Image explosionImage;
    private Sprite[] explosions;
    private boolean bossDue = false;
    private Sprite doorSprite;
    private Sprite[] coinSprites;
    /**
     * setupPattern overwrites this with the number of the pattern it builds: 1 to 8, 81 or 82.
     */
    private int stage = STAGE_FLIGHT; // 初始關卡為 1
    private int formationCount = 0;
    private Image specialAttackIcon;
    private Image specialWaveImage;
    /** Set when the special attack is triggered */
    private boolean specialAttackOn = false;
    /**
     * Remaining special attacks. Special-wave contacts with chasers, hazards and bosses count only
     * while this is 0 or more.
     */
    private int specialAttacks = 3;
    private Sprite[] specialWave;
    private Sprite[] cloudSprites2;
    private int specialWaveTicks = 0;
    private Image pauseImage;
    private MidiPlayer backgroundMusic;
    private MidiPlayer gameOverMusic;
    /** Menu music player */
    private MidiPlayer menuMusic;
    private MidiPlayer winMusic;
    private String[] pauseLabels = {"\u7ee7      \u7eed", "\u9000      \u51fa"};
    /** Game running flag - static for thread control */
    public static boolean gameRunning = true;
    private Image heroImage;
    /** Player sprite (main character) */
    private Sprite player; // player sprite
    private Image ballImage; // "iball_" ball image
    private Image altBallImage; // "iball1_" ball image
    private Image ballImage2; // "iball" ball image, used on level 4
    private Image coinImage;
    private Image hazardImage; // hazards sprites image
    private Image imgRope;
    private Image waveImage;
    private Image titleImage;
    private Sprite[] enemies; // 敌人精灵数组
    private Image imgShield;
    private Sprite[] enemyShots; // 子弹
    private Sprite[] hazards; // hazards sprites
    private Sprite[] bombSprites;
    private Sprite[] bullets;
    private Image foodImage;
    private Image tileImage2;
    private Image tileImage3;
    private Image starImage;
    private Sprite[] foodSprites; // 食物圖片
    private Sprite[] coins;
    private Sprite[] blocks;
    private Sprite[] bombs;
    private Sprite[] boltSprites; // 子弹数组
    private Image chaserImage; // enemy monster image
    private int currentCycle = 0;
    private Sprite[] chasers; // enemy monster
    private int[][] chaserBallDirections;
    private Sprite[] chaserBalls; // balls placed at the enemy's centre
    private Sprite[] bossOrbs; // lizard sprites beside the enemy
    private Sprite[] markerSprites;
    private Sprite[] bosses;
    private Sprite[] ballGroup; // ball group of the current attack pattern
    private Sprite[] ballGroupAlt; // second ball group, used on level 3
    private int[][] ballOffsets; // per-ball offsets of the current attack pattern
    private int[][] shapeOffsets;
    /** Blinking effect timer */
    private int blinkTimer = 0;
    private boolean animated = false; // flag for ball animation
    private Image bossImage;
    private int beamTimer = 0;
    private boolean flagbeam = false;
    private Image winImage;
    /** Menu item sprite */
    private Sprite menuItem;
    private boolean canFire;
    private int ballRadius;
    /** Elapsed game time counter */
    private int elapsedTime = 0;
    /** Top three scores */
    private int[] topScores;
    /**
     * Holds the limit for cycleCount for each level, indexed by level - 1.
     */
    private int[] levelRepeats;
    /**
     * Counts how many times STAGE_BOSS_RADAR has finished in this level. updateEnemies compares it
     * with levelRepeats.
     */
    private int cycleCount;
    private int[][] branchPoints2;
    /**
     * Starting at 100 keeps the blink phase in updateHero off until something sets this below 50.
     */
    private int respawnTicks = 100;
    private int weaponLevel = 0;
    private int animTick = 0;
    /**
     * Sum of the done flags in the boss stages. It is reset to 0 when a wave ends.
     */
    private int doneCount = 0;
    private boolean active = true;
    private Image livesIcon;
    private int releaseState = 0;
    private int ballGroupTimer = 0;
    private int cloudAnimTick2 = 0;
    int finishedCount = 0;
    int hitCount = 0;
    private boolean shaking = false;
    private int spawnCounter = 0;
    private int shakeTimer = 0;
    private int maxEnergy = 0;
    private Sprite[] menuSprites;
    private int bonusScore = 0;
    /** Player animation frame number */
    private int animFrame = 1;
    /** General frame counter */
    int frameCount = 0;
    int shotInterval = 2;
    private Image imgHalo;
    /** Animation counter for the main menu arrows */
    private int menuArrowTick = 0;
    int notifyCount = 0;
    private boolean specialWaveDone = false;
    private boolean staggeredWave = false;
    private Image loseImage;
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
    private int limitedTime;
    private boolean ground = false;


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
            keyMenu = -6;
            keySelect = -7;
            // The back buffer is sized from screenWidth and screenHeight at this point. Changing
            // them later does not resize it.
            backBuffer = Image.createImage(screenWidth, screenHeight);
            graphics = backBuffer.getGraphics();
            topScores = new int[3];
            topScores[0] = 0;
            topScores[1] = 0;
            topScores[2] = 0;
            // This must run after screenHeight is set, because resetState derives wipeHeight from
            // it: 220 / 2 = 110.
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
        submenu = 0;
        scrollPos = 0;
        resetState();
        // Reset runs first, so paused is false and the counters are zeroed before the thread
        // starts.
        startLoop();
    }


    // 按 SettingName 属性中的机型设置屏幕尺寸与按键码
    private void applyDeviceSettings() {
        String settingName = TheMIDlet.instance.getAppProperty("SettingName");
        // Each recognised name sets all seven values. An unrecognised name leaves the current
        // values, which are the constructor defaults.
        if (settingName.equals("MotoC650")) {
            screenWidth = 128;
            screenHeight = 116;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            keyMenu = -6;
            keySelect = -7;
        } else if (settingName.equals("K506")) {
            screenWidth = 128;
            screenHeight = 160;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            keyMenu = -6;
            keySelect = -7;
        } else if (settingName.equals("MotoV600")) {
            screenWidth = 176;
            screenHeight = 208;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            // The raw up/down codes differ between branches, both in sign and in value (±6/7,
            // ±22/21, 42/35), so each branch keeps its own pair.
            keyMenu = 22;
            keySelect = 21;
        } else if (settingName.equals("MotoE398")) {
            screenWidth = 176;
            screenHeight = 204;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            keyMenu = -22;
            keySelect = -21;
        } else if (settingName.equals("MotoE375")) {
            screenWidth = 176;
            screenHeight = 208;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            keyMenu = -22;
            keySelect = -21;
        } else if (settingName.equals("MotoV303")) {
            screenWidth = 176;
            screenHeight = 208;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            keyMenu = 22;
            keySelect = 21;
        } else if (settingName.equals("MotoV3")) {
            screenWidth = 176;
            screenHeight = 220;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            keyMenu = -22;
            keySelect = -21;
        } else if (settingName.equals("SEK700C")) {
            screenWidth = 176;
            screenHeight = 220;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            keyMenu = -6;
            keySelect = -7;
        } else if (settingName.equals("PanasonicX800")) {
            screenWidth = 176;
            screenHeight = 208;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            // This branch uses the raw code -5 for fire instead of asking the canvas with
            // getKeyCode(FIRE).
            keyFire = -5;
            keyMenu = -6;
            keySelect = -7;
        } else if (settingName.equals("SamSungD508")) {
            screenWidth = 176;
            screenHeight = 220;
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyFire = getKeyCode(FIRE);
            keyMenu = 42;
            keySelect = 35;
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
        // gameRunning and pauseMenuIndex are static, so resetting them affects every instance.
        gameRunning = true;
        paused = false;
        flashTimer = 0;
        elapsedTime = 0;
        level = 1;
        specialAttacks = 3;
        stage = STAGE_FLIGHT;
        // wipeHeight is taken from the height, not the width.
        wipeHeight = screenHeight / 2;
        wipeOpening = 0;
        score = 0;
        canFire = true;
        specialWaveTicks = 0;
        active = true;
        dialogOpen = false;
        pauseMenuIndex = 0;
        // Both slots start null, so spawnRandom cannot build a ring until one is filled.
        bosses = new Sprite[2];
    }


    public void startLoop() {
        // Only the first call starts a thread. Later calls do nothing while gameThread is set.
        if (null == gameThread) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }


    // 随机选择一种编队；满足条件时改用 6 号或 7 号编队。0 号为环形球阵，其余交给 initBossAttacks。
    private void spawnRandom() {
        try {
            Random rand = new Random();
            // Yields a pattern from 0 to 5. Patterns 6 and 7 never come from here; only the
            // override below can choose them.
            int pattern = Math.abs(rand.nextInt()) % 6;
            // The override is checked only while no ring exists, or on level 3 while the second
            // ring is missing. Otherwise the random pattern stands.
            if (ballGroup == null || (level == 3 && ballGroupAlt == null)) {
                // On level 1 a formationCount that is a multiple of 3, including 0, forces pattern
                // 6 and resets the index. So the first spawn on a fresh level 1 is always pattern
                // 6.
                if (level == 1 && formationCount % 3 == 0) {
                    pattern = 6;
                    formationCount = 0;
                }
                // Levels 2 to 4 force pattern 7 when formationCount % 4 == 3, for example at 3, 7
                // or 11. This cannot clash with the level 1 rule above, and the index goes back to
                // 0.
                if ((level == 2 || level == 3 || level == 4) && formationCount % 4 == 3) {
                    pattern = 7;
                    formationCount = 0;
                }
            }
            switch (pattern) {
            case 0:
                // A ring is built only when the matching bosses slot is filled: slot 0 for
                // the main ring, slot 1 for the level 3 ring. If neither holds, case 0 spawns
                // nothing.
                if ((ballGroup == null && bosses[0] != null) ||
                    (level == 3 && ballGroupAlt == null && bosses[1] != null)) {
                    // 半径约为 8 的 12 个环形偏移点
                    if (ballOffsets == null) {
                        ballOffsets = new int[12][2];
                        ballOffsets[0][0] = 8;   ballOffsets[0][1] = 0;
                        ballOffsets[1][0] = 7;   ballOffsets[1][1] = 4;
                        ballOffsets[2][0] = 4;   ballOffsets[2][1] = 7;
                        ballOffsets[3][0] = 0;   ballOffsets[3][1] = 8;
                        ballOffsets[4][0] = -4;  ballOffsets[4][1] = 7;
                        ballOffsets[5][0] = -7;  ballOffsets[5][1] = 4;
                        ballOffsets[6][0] = -8;  ballOffsets[6][1] = 0;
                        ballOffsets[7][0] = -7;  ballOffsets[7][1] = -4;
                        ballOffsets[8][0] = -4;  ballOffsets[8][1] = -7;
                        ballOffsets[9][0] = 0;   ballOffsets[9][1] = -8;
                        ballOffsets[10][0] = 4;   ballOffsets[10][1] = -7;
                        ballOffsets[11][0] = 7;   ballOffsets[11][1] = -4;
                    }
                    // Both ring arrays take their length from ballOffsets, so index i in one
                    // matches index i in the other.
                    ballGroup = new Sprite[ballOffsets.length];
                    if (level == 3) ballGroupAlt = new Sprite[ballOffsets.length];
                    // Only level 1 can take this branch, on about half of the spawns. It sets
                    // animFrames to 1, while the other branch sets 3.
                    if (Math.abs(rand.nextInt()) % 2 == 0 && level == 1) {
                        if (ballImage == null) ballImage = loadImage("iball_");
                        for (int i = 0; i < ballGroup.length; i++) {
                            ballGroup[i] = new Sprite(ballImage, 2);
                            ballGroup[i].active = false;
                        }
                        animFrames = 1;
                    } else {
                        if (altBallImage == null) altBallImage = loadImage("iball1_");
                        // Level 4 uses its own image and writes all four values of both frames
                        // directly. The other levels change only frames[1][0].
                        if (ballImage2 == null && (level == 4)) ballImage2 = loadImage("iball");
                        for (int i = 0; i < ballGroup.length; i++) {
                            if (level != 4) {
                                ballGroup[i] = new Sprite(altBallImage, 2);
                                ballGroup[i].frame = 1;
                                ballGroup[i].frames[1][0] = 8;
                            } else {
                                ballGroup[i] = new Sprite(ballImage2, 2);
                                ballGroup[i].frames[0][0] = 0;
                                ballGroup[i].frames[0][1] = 0;
                                ballGroup[i].frames[0][2] = 12;
                                ballGroup[i].frames[0][3] = 5;
                                ballGroup[i].frames[1][0] = 0;
                                ballGroup[i].frames[1][1] = 0;
                                ballGroup[i].frames[1][2] = 18;
                                ballGroup[i].frames[1][3] = 5;
                            }
                            ballGroup[i].active = false;
                            // On level 3 every slot of the main ring gets a partner sprite in
                            // ballGroupAlt, built with the same settings as the non-level-4 main
                            // sprite.
                            if (level == 3) {
                                ballGroupAlt[i] = new Sprite(altBallImage, 2);
                                ballGroupAlt[i].frame = 1;
                                ballGroupAlt[i].frames[1][0] = 8;
                                ballGroupAlt[i].active = false;
                            }
                        }
                        animFrames = 3;
                    }
                }
                break;
            // Every pattern except 0 is handed straight to initBossAttacks. Returning here has the
            // same effect as the break in case 0.
            case 1: initBossAttacks(1); return;
            case 2: initBossAttacks(2); return;
            case 3: initBossAttacks(3); return;
            case 4: initBossAttacks(4); return;
            case 5: initBossAttacks(5); return;
            case 6: initBossAttacks(6); return;
            case 7: initBossAttacks(7); return;
            default: return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	
	/**
	 * Creates the ball sprites for the given attack pattern
	 */
	private void initBossAttacks(int pattern) {
		
		// Only create balls when a group is still missing
		if ((ballGroup == null && bosses[0] != null) || (level == 3 && bosses[1] != null && ballGroupAlt == null))
		{
			// Offsets of the balls for this pattern
			if (ballOffsets == null && pattern == 1)
			{
				// Each pattern's offsets are built only while ballOffsets is null. Once set, a
				// later call with another pattern reuses the old table, and so the old ball count.
				ballOffsets = new int[24][2];
				
				ballOffsets[0][0] = 0; ballOffsets[0][1] = 10;
				ballOffsets[1][0] = 0; ballOffsets[1][1] = 10;
				ballOffsets[2][0] = 0; ballOffsets[2][1] = 10;
				ballOffsets[3][0] = -5; ballOffsets[3][1] = 5;
				ballOffsets[4][0] = -10; ballOffsets[4][1] = 7;
				ballOffsets[5][0] = -5; ballOffsets[5][1] = -5;
				ballOffsets[6][0] = -10;ballOffsets[6][1] = 0;
				ballOffsets[7][0] = 0; ballOffsets[7][1] = -8;
				ballOffsets[8][0] = 0; ballOffsets[8][1] = -8;
				ballOffsets[9][0] = 0; ballOffsets[9][1] = 8;
				ballOffsets[10][0] = -8; ballOffsets[10][1] = 0;
				ballOffsets[11][0] = 0; ballOffsets[11][1] = -8;
				ballOffsets[12][0] = 0; ballOffsets[12][1] = -8;
				ballOffsets[13][0] = 0; ballOffsets[13][1] = -8;
				ballOffsets[14][0] = 0; ballOffsets[14][1] = -8;
				ballOffsets[15][0] = 0; ballOffsets[15][1] = 8;
				ballOffsets[16][0] = -4; ballOffsets[16][1] = 7;
				ballOffsets[17][0] = -7; ballOffsets[17][1] = 4;
				ballOffsets[18][0] = -8; ballOffsets[18][1] = 0;
				ballOffsets[19][0] = -7; ballOffsets[19][1] = -4;
				ballOffsets[20][0] = -4; ballOffsets[20][1] = -7;
				ballOffsets[21][0] = 0; ballOffsets[21][1] = -8;
				ballOffsets[22][0] = 0; ballOffsets[22][1] = -8;
				ballOffsets[23][0] = 0; ballOffsets[23][1] = -8;
			}
			else
			if (ballOffsets == null && pattern == 2)
			{
				ballOffsets = new int[28][2];
				
				ballOffsets[0][0] = 0; ballOffsets[0][1] = -8;
				ballOffsets[1][0] = 0; ballOffsets[1][1] = 5;
				ballOffsets[2][0] = -5; ballOffsets[2][1] = 0;
				ballOffsets[3][0] = 0; ballOffsets[3][1] = -5;
				ballOffsets[4][0] = 0; ballOffsets[4][1] = -8;
				ballOffsets[5][0] = 0; ballOffsets[5][1] = 7;
				ballOffsets[6][0] = -7; ballOffsets[6][1] = 0;
				ballOffsets[7][0] = 0; ballOffsets[7][1] = -7;
				ballOffsets[8][0] = 0; ballOffsets[8][1] = -8;
				ballOffsets[9][0] = 0; ballOffsets[9][1] = 9;
				ballOffsets[10][0] = -9; ballOffsets[10][1] = 0;
				ballOffsets[11][0] = 0; ballOffsets[11][1] = -9;
				ballOffsets[12][0] = 0; ballOffsets[12][1] = -8;
				ballOffsets[13][0] = 0; ballOffsets[13][1] = 11;
				ballOffsets[14][0] = -11; ballOffsets[14][1] = 0;
				ballOffsets[15][0] = 0; ballOffsets[15][1] = -11;
				ballOffsets[16][0] = 0; ballOffsets[16][1] = -8;
				ballOffsets[17][0] = 0; ballOffsets[17][1] = -8;
				ballOffsets[18][0] = 0; ballOffsets[18][1] = -8;
				ballOffsets[19][0] = 0; ballOffsets[19][1] = 8;
				ballOffsets[20][0] = -4; ballOffsets[20][1] = 7;
				ballOffsets[21][0] = -7; ballOffsets[21][1] = 4;
				ballOffsets[22][0] = -8; ballOffsets[22][1] = 0;
				ballOffsets[23][0] = -7; ballOffsets[23][1] = -4;
				ballOffsets[24][0] = -4; ballOffsets[24][1] = -7;
				ballOffsets[25][0] = 0; ballOffsets[25][1] = -8;
				ballOffsets[26][0] = 0; ballOffsets[26][1] = -8;
				ballOffsets[27][0] = 0; ballOffsets[27][1] = -8;
			}
			else
			if (ballOffsets == null && pattern == 3)
			{
				// The table depends on which side of the player bosses[0] is. An equal x takes
				// this 13-ball table.
				if (bosses[0].x >= player.x)
				{
					ballOffsets = new int[13][2];
					
					ballOffsets[0][0] = -5; ballOffsets[0][1] = -6;
					ballOffsets[1][0] = -8; ballOffsets[1][1] = -5;
					ballOffsets[2][0] = -5; ballOffsets[2][1] = -4;
					ballOffsets[3][0] = -8; ballOffsets[3][1] = -3;
					ballOffsets[4][0] = -5; ballOffsets[4][1] = -2;
					ballOffsets[5][0] = -8; ballOffsets[5][1] = -1;
					ballOffsets[6][0] = -5; ballOffsets[6][1] = 0;
					ballOffsets[7][0] = -8; ballOffsets[7][1] = 1;
					ballOffsets[8][0] = -5; ballOffsets[8][1] = 2;
					ballOffsets[9][0] = -8; ballOffsets[9][1] = 3;
					ballOffsets[10][0] = -5; ballOffsets[10][1] = 4;
					ballOffsets[11][0] = -8; ballOffsets[11][1] = 5;
					ballOffsets[12][0] = -5; ballOffsets[12][1] = 6;
				}
				else
				if (bosses[0].x < player.x)
				{
					ballOffsets = new int[19][2];
					
					ballOffsets[0][0] = -4; ballOffsets[0][1] = 4;
					ballOffsets[1][0] = -5; ballOffsets[1][1] = 5;
					ballOffsets[2][0] = -6; ballOffsets[2][1] = 6;
					ballOffsets[3][0] = -7; ballOffsets[3][1] = 7;
					ballOffsets[4][0] = -4; ballOffsets[4][1] = -4;
					ballOffsets[5][0] = -5; ballOffsets[5][1] = -5;
					ballOffsets[6][0] = -6; ballOffsets[6][1] = -6;
					ballOffsets[7][0] = -7; ballOffsets[7][1] = -7;
					ballOffsets[8][0] = -5; ballOffsets[8][1] = 0;
					ballOffsets[9][0] = -6; ballOffsets[9][1] = 0;
					ballOffsets[10][0] = -7; ballOffsets[10][1] = 0;
					ballOffsets[11][0] = -4; ballOffsets[11][1] = 5;
					ballOffsets[12][0] = -5; ballOffsets[12][1] = 6;
					ballOffsets[13][0] = -6; ballOffsets[13][1] = 7;
					ballOffsets[14][0] = -7; ballOffsets[14][1] = 8;
					ballOffsets[15][0] = -4; ballOffsets[15][1] = -5;
					ballOffsets[16][0] = -5; ballOffsets[16][1] = -6;
					ballOffsets[17][0] = -6; ballOffsets[17][1] = -7;
					ballOffsets[18][0] = -7; ballOffsets[18][1] = -8;
				}
			}
			else
			if (ballOffsets == null && pattern == 4)
			{
				ballOffsets = new int[11][2];

				ballOffsets[0][0] = 0; ballOffsets[0][1] = 4;
				ballOffsets[1][0] = -1; ballOffsets[1][1] = 4;
				ballOffsets[2][0] = -2; ballOffsets[2][1] = 3;
				ballOffsets[3][0] = -3; ballOffsets[3][1] = 2;
				ballOffsets[4][0] = -4; ballOffsets[4][1] = 1;
				ballOffsets[5][0] = -4; ballOffsets[5][1] = 0;
				ballOffsets[6][0] = -4; ballOffsets[6][1] = -1;
				ballOffsets[7][0] = -3; ballOffsets[7][1] = -2;
				ballOffsets[8][0] = -2; ballOffsets[8][1] = -3;
				ballOffsets[9][0] = -1; ballOffsets[9][1] = -4;
				ballOffsets[10][0] = 0; ballOffsets[10][1] = -4;
			}
			else
			if (ballOffsets == null && pattern == 5)
			{
				ballOffsets = new int[11][2];

				ballOffsets[0][0] = 0; ballOffsets[0][1] = 8;
				ballOffsets[1][0] = -4; ballOffsets[1][1] = 7;
				ballOffsets[2][0] = -7; ballOffsets[2][1] = 4;
				ballOffsets[3][0] = -8; ballOffsets[3][1] = 0;
				ballOffsets[4][0] = -7; ballOffsets[4][1] = -4;
				ballOffsets[5][0] = -4; ballOffsets[5][1] = -7;
				ballOffsets[6][0] = 0; ballOffsets[6][1] = -8;
				ballOffsets[7][0] = -6; ballOffsets[7][1] = 6;
				ballOffsets[8][0] = -3; ballOffsets[8][1] = 7;
				ballOffsets[9][0] = -6; ballOffsets[9][1] = -6;
				ballOffsets[10][0] = -3; ballOffsets[10][1] = -7;
			}
			else
			if (ballOffsets == null && pattern == 6)
			{
				ballOffsets = new int[5][2];
				
				ballOffsets[0][0] = -9; ballOffsets[0][1] = 0;
				ballOffsets[1][0] = -9; ballOffsets[1][1] = 0;
				ballOffsets[2][0] = -9; ballOffsets[2][1] = 0;
				ballOffsets[3][0] = -9; ballOffsets[3][1] = 0;
				ballOffsets[4][0] = -9; ballOffsets[4][1] = 0;
			}
			else
			if (ballOffsets == null && pattern == 7)
			{
				ballOffsets = new int[3][2];
				
				ballOffsets[0][0] = 0; ballOffsets[0][1] = 0;
				ballOffsets[1][0] = 0; ballOffsets[1][1] = 0;
				ballOffsets[2][0] = 0; ballOffsets[2][1] = 0;
			}
			
			try
			{
				Random rand = new Random();
				// One ball sprite per offset row, for example 13 or 19 for pattern 3. ballOffsets
				// must be set by now, and only patterns 1 to 7 set it.
				ballGroup = new Sprite[ballOffsets.length];
				
				if (level == 3)
					ballGroupAlt = new Sprite[ballOffsets.length];
				
				// Pattern 7 always uses three sprites
				if (pattern == 7)
				{
					// Pattern 7 always has three sprites, the same count as its offset table.
					ballGroup = new Sprite[3];
					
					if (level == 3)
						ballGroupAlt = new Sprite[3];
				}
				
				if (pattern != 6 && pattern != 7)
				{
					// Pick the ball image at random on level 1 and by level otherwise
					if (((Math.abs(rand.nextInt()) % 2) != 0 && level != 1) ||
					level == 2 || level == 3 || level == 4)
					{
						// Every level from 2 to 4 takes this branch whatever the random draw, and
						// level 1 always takes the "iball_" branch below. The draw only decides
						// for other levels.
						if (level != 4)
						{
							if (altBallImage == null)
								altBallImage = loadImage("iball1_");
						}
						
						if (level == 4)
							if (ballImage2 == null)
								ballImage2 = loadImage("iball");
						
						for (int i = 0; i < ballGroup.length; i++)
						{
							if (level != 4)
							{
								ballGroup[i] = new Sprite(altBallImage, 2);
								ballGroup[i].frame = 1;
								// The second frame of the "iball1_" image starts at source x 8,
								// and the sprite shows that frame.
								ballGroup[i].frames[1][0] = 8;
							}
							else
							{
								ballGroup[i] = new Sprite(ballImage2, 2);
								// On level 4, frame 0 is 12x5 and frame 1 is 18x5, both taken from
								// source x 0.
								ballGroup[i].frames[0][0] = 0;
								ballGroup[i].frames[0][1] = 0;
								ballGroup[i].frames[0][2] = 12;
								ballGroup[i].frames[0][3] = 5;
								
								ballGroup[i].frames[1][0] = 0;
								ballGroup[i].frames[1][1] = 0;
								ballGroup[i].frames[1][2] = 18;
								ballGroup[i].frames[1][3] = 5;
							}

							ballGroup[i].active = false;
							
							// ballGroupAlt exists only on level 3 and is filled index for index
							// with ballGroup.
							if (level == 3)
							{
								// altBallImage is already loaded here, because level 3 is not level
								// 4.
								ballGroupAlt[i] = new Sprite(altBallImage, 2);
								ballGroupAlt[i].frame = 1;
								ballGroupAlt[i].frames[1][0] = 8;
								ballGroupAlt[i].active = false;
							}
						}
					}
					else
					{
						if (ballImage == null)
							ballImage = loadImage("iball_");
						
						for (int i = 0; i < ballGroup.length; i++)
						{
							ballGroup[i] = new Sprite(ballImage, 2);
							ballGroup[i].active = false;
						}
					}
				}
				else
				{
					// Lizard images for patterns 6 and 7
					if (pattern == 6)
						if (bossLizImage == null)
							bossLizImage = loadImage("bossliz");
						
					// Patterns 6 and 7 load the same "bossliz" image into separate fields. Level 4
					// uses "bossliz1" for pattern 7 instead.
					if (pattern == 7)
						if (bossLizImage2 == null && level != 4)
							bossLizImage2 = loadImage("bossliz");
					
					if (level == 4 && pattern == 7)
						if (bossLiz1Image == null)
							bossLiz1Image = loadImage("bossliz1");
					
					for (int i = 0; i < ballGroup.length; i++)
					{
						if (pattern == 6)
						{
							ballGroup[i] = new Sprite(bossLizImage, 3);
							ballGroup[i].frame = 0;
							ballGroup[i].frames[0][0] = 0;
							// The three lizard frames are 26 px wide and start at source x 0, 180
							// and 360. The frame index ends on 2.
							ballGroup[i].frames[0][2] = 26;
							
							ballGroup[i].frame = 1;
							ballGroup[i].frames[1][0] = 180;
							ballGroup[i].frames[1][2] = 26;
							
							ballGroup[i].frame = 2;
							ballGroup[i].frames[2][0] = 360;
							ballGroup[i].frames[2][2] = 26;
							
							// The animated flag and frame count are class-wide, so the last
							// pattern built sets them for every group.
							animated = true;
							animFrames = 3;
						}
						
						if (pattern == 7)
						{
							if (level != 4)
							{
								ballGroup[i] = new Sprite(bossLizImage2, 3);
								ballGroup[i].frame = 2;
							}
							
							if (level == 4)
							{
								ballGroup[i] = new Sprite(bossLiz1Image, 3);
								ballGroup[i].frame = 2;
							}
							
							if (level == 3)
							{
								// bossLizImage2 is loaded above for every level except 4, so it is
								// set on level 3.
								ballGroupAlt[i] = new Sprite(bossLizImage2, 3);
								ballGroupAlt[i].frame = 2;
								ballGroupAlt[i].active = false;
							}
							
							animated = true;
							animFrames = 5;
						}
						
						ballGroup[i].active = false;
					}
				}
			}
			catch (Exception ex) { ex.printStackTrace(); }
		}
	}

	
	/**
	 * Creates the enemy sprite, the balls at its centre and, on levels 3 and 4, the lizard sprites beside it
	 */
	private void initChaser() {
		// Any failure stops the remaining steps. Sprites built before it stay in place.
		try
		{
			// Load the enemy image for the current level
			if (chaserImage == null && level == 1)
				chaserImage = loadImage("enemy9_");
			else
			if (chaserImage == null && level == 2)
				chaserImage = loadImage("enemy9_");
			else
			if (chaserImage == null && level == 3)
				chaserImage = loadImage("enemy9_");
			else
			if (chaserImage == null && level == 4)
				chaserImage = loadImage("boss_");
			
			// Each part is created only once. Later calls keep the existing enemy, balls and
			// lizards.
			if (chasers == null)
			{
				chasers = new Sprite[1];
				chasers[0] = new Sprite(chaserImage, 1);
				// The enemy starts its own width plus 2 px right of screenWidth and moves 3 px left per
				// step. For example, screenWidth 176 and width 40 give x = 218.
				chasers[0].x = screenWidth + chasers[0].frames[chasers[0].frame][2] + 2;
				// Vertically centred. For example, screenHeight 208 and height 50 give y = 79.
				chasers[0].y = (screenHeight - chasers[0].frames[chasers[0].frame][3]) / 2;
				chasers[0].dx = -3;
			}
			
			if (chaserBalls == null)
			{
				// One centre ball per chaserBallDirections row, so chaserBallDirections must be set
				// before this call.
				chaserBalls = new Sprite[chaserBallDirections.length];
				
				for (int i = 0; i < chaserBalls.length; i++)
				{
					if (level == 3)
					{
						chaserBalls[i] = new Sprite(ballImage, 2);
						chaserBalls[i].active = false;
						animFrames = 1;
					}
					else
					if (level == 1 || level == 2 || level == 4)
					{
						if (altBallImage == null)
							altBallImage = loadImage("iball1_");
						
						chaserBalls[i] = new Sprite(altBallImage, 2);
						chaserBalls[i].frame = 1;
						chaserBalls[i].frames[1][0] = 8;
						chaserBalls[i].active = false;
						animFrames = 3;
					}
					
					// Centre the ball on the enemy
					chaserBalls[i].x = chasers[0].x + chasers[0].frames[chasers[0].frame][2] / 2 - chaserBalls[i].frames[chaserBalls[i].frame][2] / 2;
					// The vertical centring matches the x line above. For example, enemy y 79,
					// height 50 and ball height 8 give 79 + 25 - 4 = 100.
					chaserBalls[i].y = chasers[0].y + chasers[0].frames[chasers[0].frame][3] / 2 - chaserBalls[i].frames[chaserBalls[i].frame][3] / 2;
				}
			}
			
			if ((level == 3 || level == 4) && bossOrbs == null)
			{
				if (bossLizImage == null)
					bossLizImage = loadImage("bossliz");
				
				bossOrbs = new Sprite[3];
				
				for (int i = 0; i < bossOrbs.length; i++)
				{
					bossOrbs[i] = new Sprite(bossLizImage, 3);
					bossOrbs[i].frame = 0;
					bossOrbs[i].frames[0][0] = 0;
					bossOrbs[i].frames[0][2] = 26;
					
					bossOrbs[i].frame = 1;
					bossOrbs[i].frames[1][0] = 180;
					bossOrbs[i].frames[1][2] = 26;
					
					bossOrbs[i].frame = 2;
					bossOrbs[i].frames[2][0] = 360;
					bossOrbs[i].frames[2][2] = 26;
					
					bossOrbs[i].active = false;
				}
				
				// This runs after the centre-ball loop, so on levels 3 and 4 the value 3 replaces
				// the 1 set for level 3 balls.
				animFrames = 3;
				
				// Place the lizard sprites to the left of the enemy
				bossOrbs[0].y = chasers[0].y + 9;
				// frames[0][2] is 26, so orb 0 sits 26 px left of the enemy and 9 px down. Orbs 1
				// and 2 sit 9 px left (-26 + 17), at the enemy's top and 16 px down.
				bossOrbs[0].x = chasers[0].x - bossOrbs[0].frames[0][2];
				bossOrbs[1].y = chasers[0].y;
				bossOrbs[1].x = chasers[0].x - bossOrbs[0].frames[0][2] + 17;
				bossOrbs[2].y = chasers[0].y + 16;
				bossOrbs[2].x = chasers[0].x - bossOrbs[0].frames[0][2] + 17;
			}
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	
	/**
	 * Method initializes hazards in game process
	 */
	private void initHazards() {
		
		// Load image if image was not loaded before
		if (hazardImage == null)
			hazardImage = loadImage("f9_");
		
		// Create objects and initialize them
		if (hazards == null)
			hazards = new Sprite[5];
		
		// Create sprites and place them in a row near the bottom of the screen
		for (int i2 = 0; i2 < hazards.length; i2++)
		{
			// A failure skips only this hazard, and the loop goes on with the next one.
			try
			{
				// Initialization of hazards
				hazards[i2] = new Sprite(hazardImage, 1);
				// Hazards are spaced image width + 20 px apart, starting at screenWidth. For example, a
				// width of 30 gives screenWidth, screenWidth + 50, screenWidth + 100 and so on.
				hazards[i2].x = screenWidth + (hazardImage.getWidth() + 20) * i2;
				// Each hazard's bottom edge sits 22 px above the bottom of the screen.
				hazards[i2].y = screenHeight - hazardImage.getHeight() - 22;
				hazards[i2].dy = 0;
				// The array is kept between calls, but its sprites are recreated, so each call
				// resets their positions and movement.
				hazards[i2].dx = -2;
				hazards[i2].active = true;
			}
			catch (Exception ex) {}
		}
		
	}


    /**
     * 設置敵人出現的樣式
     *
     * @param pattern 樣式編號
     */
    private void setupPattern(int pattern) {
        // Every pattern except 3 and 8 returns at once while enemies is non-null, so a new set is
        // built only after enemies has been set back to null. Any exception is printed and
        // swallowed. One example is waveImage still being null because level matched no branch.
        // In that case enemies may stay assigned with null slots, and that also blocks later
        // rebuilds.
        try {
            if (pattern == STAGE_FLIGHT) {
                if (this.enemies != null) {
                    return;
                }
                this.stage = STAGE_FLIGHT;
                // waveImage is loaded only while it is null. The level-based choice therefore
                // applies only to the first pattern built, and every later pattern reuses that
                // image whatever its own branch names.
                if (this.waveImage == null && this.level == 1) {
                    this.waveImage = loadImage("f3_");
                } else if (this.waveImage == null && this.level == 2) {
                    this.waveImage = loadImage("f3_");
                } else if (this.waveImage == null && this.level == 3) {
                    this.waveImage = loadImage("f3_");
                } else if (this.waveImage == null && this.level == 4) {
                    this.waveImage = loadImage("f3_");
                }
                this.enemies = new Sprite[5];
                this.enemies[0] = new Sprite(this.waveImage, 1);
                this.enemies[0].x = screenWidth;
                // Each enemy starts one image height plus 5 px higher and one width further right
                // than the one before. All of them enter from above the top-right corner, moving
                // left 3 and down 6 per step. With a 20 px high image, y is -20, -45, -70, -95 and
                // -120.
                this.enemies[0].y = -this.waveImage.getHeight();
                this.enemies[0].count = 1;
                this.enemies[0].dx = -3;
                this.enemies[0].dy = 6;
                this.enemies[0].frame = 0;
                this.enemies[1] = new Sprite(this.waveImage, 1);
                this.enemies[1].x = screenWidth + this.waveImage.getWidth();
                this.enemies[1].y = (-(this.waveImage.getHeight() * 2)) - 5;
                this.enemies[1].count = 1;
                this.enemies[1].dx = -3;
                this.enemies[1].dy = 6;
                this.enemies[1].frame = 0;
                this.enemies[2] = new Sprite(this.waveImage, 1);
                this.enemies[2].x = screenWidth + (this.waveImage.getWidth() * 2);
                this.enemies[2].y = (-(this.waveImage.getHeight() * 3)) - 10;
                this.enemies[2].count = 1;
                this.enemies[2].dx = -3;
                this.enemies[2].dy = 6;
                this.enemies[2].frame = 0;
                this.enemies[3] = new Sprite(this.waveImage, 1);
                this.enemies[3].x = screenWidth + (this.waveImage.getWidth() * 3);
                this.enemies[3].y = (-(this.waveImage.getHeight() * 4)) - 15;
                this.enemies[3].count = 1;
                this.enemies[3].dx = -3;
                this.enemies[3].dy = 6;
                this.enemies[3].frame = 0;
                this.enemies[4] = new Sprite(this.waveImage, 1);
                this.enemies[4].x = screenWidth + (this.waveImage.getWidth() * 4);
                this.enemies[4].y = (-(this.waveImage.getHeight() * 5)) - 20;
                this.enemies[4].count = 1;
                this.enemies[4].dx = -3;
                this.enemies[4].dy = 6;
                this.enemies[4].frame = 0;
            } else if (pattern == STAGE_BOTTOM) {
                if (this.enemies != null) {
                    return;
                }
                this.stage = STAGE_BOTTOM;
                if (this.waveImage == null && (this.level == 1 || this.level == 3)) {
                    this.waveImage = loadImage("f5_");
                } else if (this.waveImage == null && (this.level == 2 || this.level == 4)) {
                    this.waveImage = loadImage("f7_");
                }
                this.enemies = new Sprite[5];
                this.enemies[0] = new Sprite(this.waveImage, 1);
                this.enemies[0].x = screenWidth;
                // Rows are placed around the vertical centre (screenHeight - h) / 2. With
                // screenHeight 208 and h 20 the centre is 94, and enemies 0 to 4 land at y 34,
                // 154, 94, 124 and 64. Enemy 2 is one width furthest right, and enemies 3 and 4
                // are half a width back.
                this.enemies[0].y = ((screenHeight - this.waveImage.getHeight()) / 2) - 20;
                this.enemies[0].y -= this.waveImage.getHeight() * 2;
                this.enemies[0].count = 1;
                this.enemies[0].dx = -4;
                this.enemies[1] = new Sprite(this.waveImage, 1);
                this.enemies[1].x = screenWidth;
                this.enemies[1].y = ((screenHeight - this.waveImage.getHeight()) / 2) + 20;
                this.enemies[1].y = this.waveImage.getHeight() * 2 + this.enemies[1].y;
                this.enemies[1].count = 1;
                this.enemies[1].dx = -4;
                this.enemies[2] = new Sprite(this.waveImage, 1);
                this.enemies[2].x = screenWidth + this.waveImage.getWidth();
                this.enemies[2].y = (screenHeight - this.waveImage.getHeight()) / 2;
                this.enemies[2].count = 1;
                this.enemies[2].dx = -4;
                this.enemies[3] = new Sprite(this.waveImage, 1);
                this.enemies[3].x = screenWidth + (this.waveImage.getWidth() / 2);
                this.enemies[3].y = ((screenHeight - this.waveImage.getHeight()) / 2) + 10;
                this.enemies[3].y = this.waveImage.getHeight() + this.enemies[3].y;
                this.enemies[3].count = 1;
                this.enemies[3].dx = -4;
                this.enemies[4] = new Sprite(this.waveImage, 1);
                this.enemies[4].x = screenWidth + (this.waveImage.getWidth() / 2);
                this.enemies[4].y = ((screenHeight - this.waveImage.getHeight()) / 2) - 10;
                this.enemies[4].y -= this.waveImage.getHeight();
                this.enemies[4].count = 1;
                this.enemies[4].dx = -4;
            } else if (pattern == STAGE_SPRING) {
                if (this.enemies == null) {
                    this.stage = STAGE_SPRING;
                    if (this.waveImage == null && this.level == 1) {
                        this.waveImage = loadImage("f5_");
                    } else if (this.waveImage == null && this.level == 2) {
                        this.waveImage = loadImage("f7_");
                    } else if (this.waveImage == null && this.level == 3) {
                        this.waveImage = loadImage("f3_");
                    } else if (this.waveImage == null && this.level == 4) {
                        this.waveImage = loadImage("f9_");
                    }
                }
                // 此樣式每次呼叫都會重新建立敵人
                this.enemies = new Sprite[5];
                this.enemies[0] = new Sprite(this.waveImage, 1);
                this.enemies[0].x = screenWidth;
                // This pattern keeps a 16 px margin. Enemies 0 and 1 start at the top edge and
                // drift down 4 per step; enemies 2 and 3 start at the bottom edge and drift up. In
                // each pair the second enemy sits half a width further right and one height plus 5
                // px further outside the margin.
                this.enemies[0].y = 16;
                this.enemies[0].count = 1;
                this.enemies[0].dx = -4;
                this.enemies[0].dy = 4;
                this.enemies[1] = new Sprite(this.waveImage, 1);
                this.enemies[1].x = screenWidth + (this.waveImage.getWidth() / 2);
                this.enemies[1].y = (16 - this.waveImage.getHeight()) - 5;
                this.enemies[1].count = 1;
                this.enemies[1].dx = -4;
                this.enemies[1].dy = 4;
                this.enemies[2] = new Sprite(this.waveImage, 1);
                this.enemies[2].x = screenWidth;
                this.enemies[2].y = (screenHeight - 16) - this.waveImage.getHeight();
                this.enemies[2].count = 1;
                this.enemies[2].dx = -4;
                this.enemies[2].dy = -4;
                this.enemies[3] = new Sprite(this.waveImage, 1);
                this.enemies[3].x = screenWidth + (this.waveImage.getWidth() / 2);
                this.enemies[3].y = (screenHeight - 16) + 5;
                this.enemies[3].count = 1;
                this.enemies[3].dx = -4;
                this.enemies[3].dy = -4;
                this.enemies[4] = new Sprite(this.waveImage, 1);
                // Slot 4 holds an inactive sprite, so all five entries are non-null while only
                // four of them move.
                this.enemies[4].active = false;
            } else if (pattern == STAGE_DRILL) {
                if (this.enemies != null) {
                    return;
                }
                this.stage = STAGE_DRILL;
                if (this.waveImage == null && this.level == 1) {
                    this.waveImage = loadImage("f3_");
                } else if (this.waveImage == null && (this.level == 2 || this.level == 3)) {
                    this.waveImage = loadImage("f5_");
                } else if (this.waveImage == null && this.level == 4) {
                    this.waveImage = loadImage("f7_");
                }
                this.enemies = new Sprite[6];
                this.enemies[0] = new Sprite(this.waveImage, 1);
                this.enemies[0].x = screenWidth;
                // Enemies alternate between the quarter line and the three-quarter line, one width
                // apart. The lower ones subtract the image height so their bottom edge sits on
                // that line. With screenHeight 208 and h 20, y is 52 and 136.
                this.enemies[0].y = screenHeight / 4;
                this.enemies[0].count = 1;
                this.enemies[0].dx = -5;
                this.enemies[1] = new Sprite(this.waveImage, 1);
                this.enemies[1].x = screenWidth + this.waveImage.getWidth();
                this.enemies[1].y = (screenHeight / 4) * 3;
                this.enemies[1].y = this.enemies[1].y - this.waveImage.getHeight();
                this.enemies[1].count = 1;
                this.enemies[1].dx = -5;
                this.enemies[2] = new Sprite(this.waveImage, 1);
                this.enemies[2].x = screenWidth + (this.waveImage.getWidth() * 2);
                this.enemies[2].y = screenHeight / 4;
                this.enemies[2].count = 1;
                this.enemies[2].dx = -5;
                this.enemies[3] = new Sprite(this.waveImage, 1);
                this.enemies[3].x = screenWidth + (this.waveImage.getWidth() * 3);
                this.enemies[3].y = (screenHeight / 4) * 3;
                this.enemies[3].y = this.enemies[3].y - this.waveImage.getHeight();
                this.enemies[3].count = 1;
                this.enemies[3].dx = -5;
                this.enemies[4] = new Sprite(this.waveImage, 1);
                this.enemies[4].x = screenWidth + (this.waveImage.getWidth() * 4);
                this.enemies[4].y = screenHeight / 4;
                this.enemies[4].count = 1;
                this.enemies[4].dx = -5;
                this.enemies[5] = new Sprite(this.waveImage, 1);
                this.enemies[5].x = screenWidth + (this.waveImage.getWidth() * 5);
                this.enemies[5].y = (screenHeight / 4) * 3;
                this.enemies[5].y = this.enemies[5].y - this.waveImage.getHeight();
                this.enemies[5].count = 1;
                this.enemies[5].dx = -5;
            } else if (pattern == STAGE_PATROL) {
                if (this.enemies != null) {
                    return;
                }
                this.stage = STAGE_PATROL;
                if (this.waveImage == null && this.level == 1) {
                    this.waveImage = loadImage("f5_");
                } else if (this.waveImage == null && this.level == 2) {
                    this.waveImage = loadImage("f3_");
                } else if (this.waveImage == null && this.level == 3) {
                    this.waveImage = loadImage("f7_");
                } else if (this.waveImage == null && this.level == 4) {
                    this.waveImage = loadImage("f5_");
                }
                this.enemies = new Sprite[4];
                this.enemies[0] = new Sprite(this.waveImage, 1);
                this.enemies[0].x = screenWidth;
                // Four rows are spaced (screenHeight - 32) / 4 apart, each one width further right
                // than the last. With screenHeight 208 the spacing is 44 and y is 30, 62, 106 and
                // 150.
                this.enemies[0].y = 30;
                this.enemies[0].count = 1;
                this.enemies[0].dx = -5;
                this.enemies[1] = new Sprite(this.waveImage, 1);
                this.enemies[1].x = screenWidth + this.waveImage.getWidth();
                this.enemies[1].y = ((screenHeight - 32) / 4) + 18;
                this.enemies[1].count = 1;
                this.enemies[1].dx = -5;
                this.enemies[2] = new Sprite(this.waveImage, 1);
                this.enemies[2].x = screenWidth + (this.waveImage.getWidth() * 2);
                this.enemies[2].y = (((screenHeight - 32) / 4) * 2) + 18;
                this.enemies[2].count = 1;
                this.enemies[2].dx = -5;
                this.enemies[3] = new Sprite(this.waveImage, 1);
                this.enemies[3].x = screenWidth + (this.waveImage.getWidth() * 3);
                this.enemies[3].y = (((screenHeight - 32) / 4) * 3) + 18;
                this.enemies[3].count = 1;
                this.enemies[3].dx = -5;
            } else if (pattern == STAGE_MINES) {
                if (this.enemies != null) {
                    return;
                }
                this.stage = STAGE_MINES;
                if (this.waveImage == null && this.level == 1) {
                    this.waveImage = loadImage("f5_");
                } else if (this.waveImage == null && this.level >= 2) {
                    this.waveImage = loadImage("f9_");
                } else if (this.waveImage == null && this.level == 3) {
                    this.waveImage = loadImage("f3_");
                } else if (this.waveImage == null && this.level == 4) {
                    this.waveImage = loadImage("f7_");
                }
                this.enemies = new Sprite[9];
                this.enemies[0] = new Sprite(this.waveImage, 1);
                this.enemies[0].x = screenWidth;
                // Nine enemies alternate just above and just below the centre line, each half a
                // width further right. The width is multiplied before halving, so an odd width
                // keeps its fraction: width 15 and k 3 give 45 / 2 = 22 rather than 7 * 3 = 21.
                this.enemies[0].y = (screenHeight / 2) - this.waveImage.getHeight();
                this.enemies[0].count = 1;
                this.enemies[0].dx = -5;
                this.enemies[1] = new Sprite(this.waveImage, 1);
                this.enemies[1].x = screenWidth + (this.waveImage.getWidth() / 2);
                this.enemies[1].y = screenHeight / 2;
                this.enemies[1].count = 1;
                this.enemies[1].dx = -5;
                this.enemies[2] = new Sprite(this.waveImage, 1);
                this.enemies[2].x = screenWidth + ((this.waveImage.getWidth() * 2) / 2);
                this.enemies[2].y = (screenHeight / 2) - this.waveImage.getHeight();
                this.enemies[2].count = 1;
                this.enemies[2].dx = -5;
                this.enemies[3] = new Sprite(this.waveImage, 1);
                this.enemies[3].x = screenWidth + ((this.waveImage.getWidth() * 3) / 2);
                this.enemies[3].y = screenHeight / 2;
                this.enemies[3].count = 1;
                this.enemies[3].dx = -5;
                this.enemies[4] = new Sprite(this.waveImage, 1);
                this.enemies[4].x = screenWidth + ((this.waveImage.getWidth() * 4) / 2);
                this.enemies[4].y = (screenHeight / 2) - this.waveImage.getHeight();
                this.enemies[4].count = 1;
                this.enemies[4].dx = -5;
                this.enemies[5] = new Sprite(this.waveImage, 1);
                this.enemies[5].x = screenWidth + ((this.waveImage.getWidth() * 5) / 2);
                this.enemies[5].y = screenHeight / 2;
                this.enemies[5].count = 1;
                this.enemies[5].dx = -5;
                this.enemies[6] = new Sprite(this.waveImage, 1);
                this.enemies[6].x = screenWidth + ((this.waveImage.getWidth() * 6) / 2);
                this.enemies[6].y = (screenHeight / 2) - this.waveImage.getHeight();
                this.enemies[6].count = 1;
                this.enemies[6].dx = -5;
                this.enemies[7] = new Sprite(this.waveImage, 1);
                this.enemies[7].x = screenWidth + ((this.waveImage.getWidth() * 7) / 2);
                this.enemies[7].y = screenHeight / 2;
                this.enemies[7].count = 1;
                this.enemies[7].dx = -5;
                this.enemies[8] = new Sprite(this.waveImage, 1);
                this.enemies[8].x = screenWidth + ((this.waveImage.getWidth() * 8) / 2);
                this.enemies[8].y = (screenHeight / 2) - this.waveImage.getHeight();
                this.enemies[8].count = 1;
                this.enemies[8].dx = -5;
            } else if (pattern == STAGE_REFLECT) {
                if (this.enemies != null) {
                    return;
                }
                this.stage = STAGE_REFLECT;
                if (this.waveImage == null && this.level == 1) {
                    this.waveImage = loadImage("f3_");
                } else if (this.waveImage == null && this.level >= 2 && this.level <= 4) {
                    this.waveImage = loadImage("f3_");
                }
                this.enemies = new Sprite[2];
                this.enemies[0] = new Sprite(this.waveImage, 1);
                this.enemies[0].x = screenWidth;
                this.enemies[0].y = 50;
                this.enemies[0].count = 1;
                this.enemies[0].dx = -6;
                // 垂直速度使敵人朝玩家的位置飛去
                this.enemies[0].dy = ((this.player.y - this.enemies[0].y) * 6) / (this.enemies[0].x - this.player.x);
                this.enemies[0].frame = 0;
                this.enemies[1] = new Sprite(this.waveImage, 1);
                this.enemies[1].x = screenWidth;
                this.enemies[1].y = screenHeight - 50;
                this.enemies[1].count = 1;
                this.enemies[1].dx = -6;
                this.enemies[1].dy = ((this.player.y - this.enemies[1].y) * 6) / (this.enemies[1].x - this.player.x);
                this.enemies[1].frame = 0;
            } else if (pattern == STAGE_BOSS_RADAR) {
                // stage becomes 8 on every call, but the six enemies are built only while enemies
                // is null. A call made while a set is present changes stage and nothing else.
                this.stage = STAGE_BOSS_RADAR;
                if (this.enemies == null) {
                    if (this.waveImage == null && this.level == 1) {
                        this.waveImage = loadImage("f5_");
                    } else if (this.waveImage == null && this.level == 2) {
                        this.waveImage = loadImage("f5_");
                    } else if (this.waveImage == null && this.level == 3) {
                        this.waveImage = loadImage("f3_");
                    } else if (this.waveImage == null && this.level == 4) {
                        this.waveImage = loadImage("enemy9_");
                    }
                    this.enemies = new Sprite[6];
                    this.enemies[0] = new Sprite(this.waveImage, 1);
                    this.enemies[0].x = screenWidth;
                    // Sizes here come from the sprite's frame 0 entries: index 3 where other
                    // patterns use the image height, and index 2 for the width. Later slots read
                    // enemies[0] and enemies[2], so all six share those sizes. For example, with
                    // screenHeight 208 and frame height 20 the centre is 94, and the rows land at
                    // 84, 104, 64, 124, 84 and 104 in three columns spaced width + 20 apart.
                    this.enemies[0].y = ((screenHeight - this.enemies[0].frames[0][3]) / 2) - 10;
                    this.enemies[0].count = 1;
                    this.enemies[0].dx = -6;
                    this.enemies[1] = new Sprite(this.waveImage, 1);
                    this.enemies[1].x = screenWidth;
                    this.enemies[1].y = ((screenHeight - this.enemies[1].frames[0][3]) / 2) + 10;
                    this.enemies[1].count = 1;
                    this.enemies[1].dx = -6;
                    this.enemies[2] = new Sprite(this.waveImage, 1);
                    this.enemies[2].x = screenWidth + this.enemies[2].frames[0][2] + 20;
                    this.enemies[2].y = ((screenHeight - this.enemies[0].frames[0][3]) / 2) - 30;
                    this.enemies[2].count = 1;
                    this.enemies[2].dx = -6;
                    this.enemies[3] = new Sprite(this.waveImage, 1);
                    this.enemies[3].x = screenWidth + this.enemies[2].frames[0][2] + 20;
                    this.enemies[3].y = ((screenHeight - this.enemies[0].frames[0][3]) / 2) + 30;
                    this.enemies[3].count = 1;
                    this.enemies[3].dx = -6;
                    this.enemies[4] = new Sprite(this.waveImage, 1);
                    this.enemies[4].x = screenWidth + (this.enemies[2].frames[0][2] * 2) + 40;
                    this.enemies[4].y = ((screenHeight - this.enemies[0].frames[0][3]) / 2) - 10;
                    this.enemies[4].count = 1;
                    this.enemies[4].dx = -6;
                    this.enemies[5] = new Sprite(this.waveImage, 1);
                    this.enemies[5].x = screenWidth + (this.enemies[2].frames[0][2] * 2) + 40;
                    this.enemies[5].y = ((screenHeight - this.enemies[0].frames[0][3]) / 2) + 10;
                    this.enemies[5].count = 1;
                    this.enemies[5].dx = -6;
                }
            } else if (pattern == STAGE_MORE_BOSS) {
                if (this.enemies != null) {
                    return;
                }
                this.stage = STAGE_MORE_BOSS;
                if (this.waveImage == null) {
                    this.waveImage = loadImage("f3_");
                }
                this.enemies = new Sprite[5];
                this.enemies[0] = new Sprite(this.waveImage, 1);
                this.enemies[0].x = screenWidth;
                // The enemies form a chevron spaced 20 px apart in y, from -40 to +40 around the
                // centre, with the middle one 40 px furthest right. No speed is set here, and only
                // slot 4 gets count 3.
                this.enemies[0].y = ((screenHeight - this.waveImage.getHeight()) / 2) - 40;
                this.enemies[0].count = 1;
                this.enemies[0].frame = 0;
                this.enemies[1] = new Sprite(this.waveImage, 1);
                this.enemies[1].x = screenWidth + 20;
                this.enemies[1].y = ((screenHeight - this.waveImage.getHeight()) / 2) - 20;
                this.enemies[1].count = 1;
                this.enemies[1].frame = 0;
                this.enemies[2] = new Sprite(this.waveImage, 1);
                this.enemies[2].x = screenWidth + 40;
                this.enemies[2].y = (screenHeight - this.waveImage.getHeight()) / 2;
                this.enemies[2].count = 1;
                this.enemies[2].frame = 0;
                this.enemies[3] = new Sprite(this.waveImage, 1);
                this.enemies[3].x = screenWidth + 20;
                this.enemies[3].y = ((screenHeight - this.waveImage.getHeight()) / 2) + 20;
                this.enemies[3].count = 1;
                this.enemies[3].frame = 0;
                this.enemies[4] = new Sprite(this.waveImage, 1);
                this.enemies[4].x = screenWidth;
                this.enemies[4].y = ((screenHeight - this.waveImage.getHeight()) / 2) + 40;
                this.enemies[4].count = 3;
                this.enemies[4].frame = 0;
            } else if (pattern == STAGE_BOSS_SNAKE) {
                if (this.enemies != null) {
                    return;
                }
                this.stage = STAGE_BOSS_SNAKE;
                if (this.waveImage == null) {
                    this.waveImage = loadImage("f7_");
                }
                this.enemies = new Sprite[5];
                this.enemies[0] = new Sprite(this.waveImage, 1);
                this.enemies[0].x = screenWidth;
                // ((screenHeight - h - 32) / 2) + 16 centres the image in the band left after a 16
                // px margin at top and bottom. With screenHeight 208 and h 20 this is 78 + 16 =
                // 94. The first column holds y 94, 54 and 134; the second, two frame widths
                // further right, holds 114 and 74.
                this.enemies[0].y = (((screenHeight - this.waveImage.getHeight()) - 32) / 2) + 16;
                this.enemies[0].count = 1;
                this.enemies[0].frame = 0;
                this.enemies[1] = new Sprite(this.waveImage, 1);
                this.enemies[1].x = screenWidth;
                this.enemies[1].y = (((((screenHeight - this.waveImage.getHeight()) - 32) / 2) + 16) - (this.waveImage.getHeight() * 2));
                this.enemies[1].count = 1;
                this.enemies[1].frame = 0;
                this.enemies[2] = new Sprite(this.waveImage, 1);
                this.enemies[2].x = screenWidth;
                this.enemies[2].y = (((this.waveImage.getHeight() * 2) + (((screenHeight - this.waveImage.getHeight()) - 32) / 2)) + 16);
                this.enemies[2].count = 1;
                this.enemies[2].frame = 0;
                this.enemies[3] = new Sprite(this.waveImage, 1);
                this.enemies[3].x = screenWidth + (this.enemies[0].frames[0][2] * 2);
                this.enemies[3].y = (this.waveImage.getHeight() + (((screenHeight - this.waveImage.getHeight()) - 32) / 2)) + 16;
                this.enemies[3].count = 1;
                this.enemies[3].frame = 0;
                this.enemies[4] = new Sprite(this.waveImage, 1);
                this.enemies[4].x = screenWidth + (this.enemies[0].frames[0][2] * 2);
                this.enemies[4].y = (((((screenHeight - this.waveImage.getHeight()) - 32) / 2) + 16) - this.waveImage.getHeight());
                this.enemies[4].count = 1;
                this.enemies[4].frame = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each image is loaded and each sprite set is built only while its field is null, so repeated
     * calls keep what already exists. explosions is the exception: it is refilled on every call.
     */
    public void loadResources() {
        if (this.scoreDigitsImage == null) {
            this.scoreDigitsImage = loadImage("_num");
        }
        if (this.hudFrame == null) {
            this.hudFrame = loadImage("tai");
        }
        if (this.specialAttackIcon == null) {
            this.specialAttackIcon = loadImage("lei");
        }
        if (this.specialWaveImage == null) {
            this.specialWaveImage = loadImage("piclei_");
        }
        if (this.explosionImage == null) {
            this.explosionImage = loadImage("zha_");
        }
        if (this.foodImage == null) {
            this.foodImage = loadImage("food");
        }
        if (this.heroImage == null) {
            this.heroImage = loadImage("hero");
        }
        if (this.ballImage == null) {
            this.ballImage = loadImage("iball_");
        }
        if (this.altBallImage == null) {
            this.altBallImage = loadImage("iball1_");
        }
        if (this.sparkImage == null) {
            this.sparkImage = loadImage("huohua");
        }
        if (this.spark == null) {
            try {
                // If Sprite construction throws, spark stays null and the next call tries
                // again.
                this.spark = new Sprite(this.sparkImage, 3);
            } catch (Exception e) {
            }
        }
        if (this.chaserBallDirections == null) {
            // Seven (dx, dy) pairs of length about 6, turning from (0, 6) through (-6, 0) to (0,
            // -6). With y growing downward, that runs from straight down, through left, to
            // straight up.
            this.chaserBallDirections = new int[7][2];
            this.chaserBallDirections[0][0] = 0;
            this.chaserBallDirections[0][1] = 6;

            this.chaserBallDirections[1][0] = -3;
            this.chaserBallDirections[1][1] = 5;

            this.chaserBallDirections[2][0] = -5;
            this.chaserBallDirections[2][1] = 3;

            this.chaserBallDirections[3][0] = -6;
            this.chaserBallDirections[3][1] = 0;

            this.chaserBallDirections[4][0] = -5;
            this.chaserBallDirections[4][1] = -3;

            this.chaserBallDirections[5][0] = -3;
            this.chaserBallDirections[5][1] = -5;

            this.chaserBallDirections[6][0] = 0;
            this.chaserBallDirections[6][1] = -6;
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

            this.ballOffsets[11][0] = 7;
            this.ballOffsets[11][1] = -4;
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
            // Only levels 1 to 5 pick a background. For any other level backdropImage stays null,
            // and getHeight in the backdropTiles loop below throws into the catch. That skips the
            // player and every set built after it.
            if (this.backdropImage == null && this.level == 1) {
                this.backdropImage = loadImage("back3");
            } else if (this.level == 2 && this.backdropImage == null) {
                this.backdropImage = loadImage("back2");
            } else if (this.backdropImage == null && this.level == 3) {
                this.backdropImage = loadImage("back3");
            } else if (this.backdropImage == null && this.level == 4) {
                this.backdropImage = loadImage("back2");
            } else if (this.backdropImage == null && this.level == 5) {
                this.backdropImage = loadImage("back2");
            }
            if (this.backdropTiles == null) {
                this.backdropTiles = new Sprite[3];
                for (int i = 0; i < this.backdropTiles.length; i++) {
                    this.backdropTiles[i] = new Sprite(this.backdropImage, 1);
                    this.backdropTiles[i].y = (screenHeight - this.backdropImage.getHeight()) / 2;
                    // Three tiles are laid edge to edge from x 0: i = 0, 1, 2 gives 0, w and 2w.
                    // All of them move left 2 per step.
                    this.backdropTiles[i].x = ((i - 1) * this.backdropImage.getWidth()) + this.backdropImage.getWidth();
                    this.backdropTiles[i].dx = -2;
                }
            }
            if (this.player == null) {
                this.player = new Sprite(this.heroImage, 2);
                this.player.x = 3;
                // The player is centred vertically using frame 0's height, and x 3 keeps a small
                // gap from the left edge.
                this.player.y = (screenHeight - this.player.frames[0][3]) / 2;
                this.player.frame = 0;
                this.player.power = 12;
                this.player.shots = 2;
                this.player.reload = 25;
                this.player.fireDelay = 25;
            }
            // Levels 1 to 4 build the pattern with the same number, and level 5 builds pattern 6.
            // Because setupPattern returns early while enemies is set, this has an effect only
            // when enemies is null, except at level 3, which always rebuilds.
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
            if (this.enemyShots == null) {
                // A pool of 20 two-frame sprites on ballImage, all starting inactive.
                this.enemyShots = new Sprite[20];
                this.enemyShots[0] = new Sprite(this.ballImage, 2);
                this.enemyShots[0].active = false;
                this.enemyShots[1] = new Sprite(this.ballImage, 2);
                this.enemyShots[1].active = false;
                this.enemyShots[2] = new Sprite(this.ballImage, 2);
                this.enemyShots[2].active = false;
                this.enemyShots[3] = new Sprite(this.ballImage, 2);
                this.enemyShots[3].active = false;
                this.enemyShots[4] = new Sprite(this.ballImage, 2);
                this.enemyShots[4].active = false;
                this.enemyShots[5] = new Sprite(this.ballImage, 2);
                this.enemyShots[5].active = false;
                this.enemyShots[6] = new Sprite(this.ballImage, 2);
                this.enemyShots[6].active = false;
                this.enemyShots[7] = new Sprite(this.ballImage, 2);
                this.enemyShots[7].active = false;
                this.enemyShots[8] = new Sprite(this.ballImage, 2);
                this.enemyShots[8].active = false;
                this.enemyShots[9] = new Sprite(this.ballImage, 2);
                this.enemyShots[9].active = false;
                this.enemyShots[10] = new Sprite(this.ballImage, 2);
                this.enemyShots[10].active = false;
                this.enemyShots[11] = new Sprite(this.ballImage, 2);
                this.enemyShots[11].active = false;
                this.enemyShots[12] = new Sprite(this.ballImage, 2);
                this.enemyShots[12].active = false;
                this.enemyShots[13] = new Sprite(this.ballImage, 2);
                this.enemyShots[13].active = false;
                this.enemyShots[14] = new Sprite(this.ballImage, 2);
                this.enemyShots[14].active = false;
                this.enemyShots[15] = new Sprite(this.ballImage, 2);
                this.enemyShots[15].active = false;
                this.enemyShots[16] = new Sprite(this.ballImage, 2);
                this.enemyShots[16].active = false;
                this.enemyShots[17] = new Sprite(this.ballImage, 2);
                this.enemyShots[17].active = false;
                this.enemyShots[18] = new Sprite(this.ballImage, 2);
                this.enemyShots[18].active = false;
                this.enemyShots[19] = new Sprite(this.ballImage, 2);
                this.enemyShots[19].active = false;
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
            if (this.explosions == null) {
                this.explosions = new Sprite[30];
            }
            // This loop sits outside the null check, so every call replaces all 30 entries with
            // new inactive sprites on explosionImage showing frame 1.
            for (int i = 0; i < this.explosions.length; i++) {
                this.explosions[i] = new Sprite(this.explosionImage, 8);
                this.explosions[i].frame = 1;
                this.explosions[i].active = false;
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


	private void updateHero() {
		if (player != null) {
			if (!levelChanging) {
				// ++animTick binds before %, so the frame advances only on odd ticks and each of
				// frames 0 and 1 shows for two calls: ticks 1,2,3,4 give frames 1,1,0,0.
				player.frame = (player.frame + ++animTick % 2) % 2;
			} else {
				player.frame = 0;
			}

			if (player.y + player.dy <= 10) {
				player.dy = 0;
			}

			if (player.y + player.frames[0][3] + player.dy >= screenHeight - 10 && player.dying == 0) {
				player.dy = 0;
			}

			if (player.x + player.dx <= -10 && player.dying == 0) {
				player.dx = 0;
			}

			if (!levelChanging && player.x + player.frames[0][2] + player.dx >= screenWidth) {
				player.dx = 0;
			}

			player.update();
			// respawnTicks counts up once per call from below 50 and stops at 50, so this phase
			// ends by itself; at 50 or above, including the initial 100, the hero is drawn
			// normally.
			if (respawnTicks < 50) {
				canFire = true;
				player.state = savedPlayerState;
				// The ball slots are rebuilt only on the step where respawnTicks equals 3 and the
				// hero holds a charge; the image is loaded once and reused. A slot whose
				// construction throws stays null.
				if (player.state != 0 && respawnTicks == 3) {
					if (altBallImage == null) {
						altBallImage = loadImage("iball1_");
					}

					bullets = new Sprite[16];

					for (int idx = 0; idx < bullets.length; idx++) {
						try {
							bullets[idx] = new Sprite(altBallImage, 2);
							bullets[idx].active = false;
						} catch (Exception e) {
						}
					}
				}

				// blink the hero while it is invulnerable
				player.hits = -9999;
				// Skipping every third value hides the hero on one frame in three.
				if (respawnTicks % 3 != 0) {
					player.draw(graphics);
				}

				// The delay set above is cleared on the last step before respawnTicks reaches 50.
				if (respawnTicks == 49) {
					player.hits = 0;
				}

				respawnTicks++;
			} else if (respawnTicks >= 50) {
				// A nonzero timer costs one undrawn frame and is then cleared.
				if (player.timer == 0) {
					player.draw(graphics);
				} else {
					player.timer = 0;
				}
			}
		}
	}


	private void updateBosses() {
		if (bosses != null && bosses[0] != null) {
			if (level != 1 && level != 3) {
				if (level == 2) {
					// Level 2: the boss moves right while in the left half, then turns downward
					// once past screenWidth - 70.
					if (bosses[0].x < screenWidth / 2) {
						bosses[0].dx = 3;
					}

					if (bosses[0].x > screenWidth - 70 && bosses[0].dx == 3) {
						bosses[0].dx = 0;
						bosses[0].dy = 2;
					}

					// It then bounces between screenHeight/2 - 80 and screenHeight/2 + 30; a
					// height of 320 gives 80 to 190.
					if (bosses[0].y > screenHeight / 2 + 30 && bosses[0].dy == 2) {
						bosses[0].dy = -2;
					}

					if (bosses[0].y < screenHeight / 2 - 80 && bosses[0].dy == -2) {
						bosses[0].dy = 2;
					}
				} else if (level == 4) {
					if (bosses[0].x + bosses[0].dx <= screenWidth - bossImage.getWidth() + 20) {
						bosses[0].dx = 0;
					}

					// Vertical bouncing starts only once dx is no longer 4, and then bounces
					// between a top of 20 and a half-height point at screenHeight - 50.
					if (bosses[0].dx != 4 && bosses[0].dy == 0) {
						bosses[0].dy = 1;
					}

					if (bosses[0].y + bosses[0].frames[bosses[0].frame][3] / 2 >= screenHeight - 50) {
						bosses[0].dy = -1;
					}

					if (bosses[0].y <= 20 && bosses[0].dx != 4) {
						bosses[0].dy = 1;
					}
				}
			} else {
				// Levels 1 and 3 drive two bosses; the second starts upward where the first starts
				// downward.
				if (bosses[0].x + bosses[0].dx <= screenWidth - bossImage.getWidth() - 5) {
					bosses[0].dx = 0;
				}

				if (bosses[1] != null && bosses[1].x + bosses[1].dx <= screenWidth - bossImage.getWidth() - 5) {
					bosses[1].dx = 0;
				}

				if (bosses[0].dx != 4 && bosses[0].dy == 0) {
					bosses[0].dy = 1;
				}

				if (bosses[1] != null && bosses[1].dx != 4 && bosses[1].dy == 0) {
					bosses[1].dy = -1;
				}

				if (bosses[0].y + bosses[0].frames[bosses[0].frame][3] / 2 >= screenHeight - 50) {
					bosses[0].dy = -1;
				}

				if (bosses[1] != null && bosses[1].y + bosses[1].frames[bosses[1].frame][3] / 2 >= screenHeight - 50) {
					bosses[1].dy = -1;
				}

				if (bosses[0].y <= 20 && bosses[0].dx != 4) {
					bosses[0].dy = 1;
				}

				if (bosses[1] != null && bosses[1].y <= 20 && bosses[1].dx != 4) {
					bosses[1].dy = 1;
				}
			}

			// The second boss is drawn first so the first one overlaps it. A timer above 3
			// skips one frame and resets.
			if (bosses[1] != null && bosses[1].active && bosses[1].timer <= 3) {
				bosses[1].update();
				bosses[1].draw(graphics);
			} else if (bosses[1] != null && bosses[1].active) {
				bosses[1].timer = 0;
			}

			if (bosses[0].timer <= 3) {
				bosses[0].update();
				bosses[0].draw(graphics);
			} else {
				bosses[0].timer = 0;
			}
		}
	}


	private void updatePlayerShots() {
		// weaponLevel picks the weapon (0 balls, 1 blocks, 2 bombs) and state picks the mode: 0 is
		// normal, above 5 is charged, and 1 to 5 fires none of these, only coins.
		if (player != null && bullets != null && weaponLevel == 0 && player.state == 0) {
			int idx = 0;

			// fire a pair of balls from the first free slot pair
			while (idx < bullets.length - 1) {
				if (bullets[idx].active || bullets[idx].hits != 0 || !canFire
						|| frameCount % (shotInterval + 1) != 0) {
					idx += 2;
					continue;
				}

				// Both balls are centred on the hero; the second sits 7 pixels below the first (-2
				// versus +5).
				bullets[idx].x = player.x + player.frames[player.frame][2] / 2
						- bullets[idx].frames[bullets[idx].frame][2] / 2 + 2;
				bullets[idx].y = player.y + player.frames[player.frame][3] / 2
						- bullets[idx].frames[bullets[idx].frame][3] / 2 - 2;
				bullets[idx].active = true;
				bullets[idx].dx = 15;
				bullets[idx + 1].x = player.x + player.frames[player.frame][2] / 2
						- bullets[idx].frames[bullets[idx].frame][2] / 2 + 2;
				bullets[idx + 1].y = player.y + player.frames[player.frame][3] / 2
						- bullets[idx].frames[bullets[idx].frame][3] / 2 + 5;
				bullets[idx + 1].active = true;
				bullets[idx + 1].dx = 15;
				break;
			}

			for (idx = 0; idx < bullets.length - 1; idx += 2) {
				bullets[idx].update();
				bullets[idx].draw(graphics);
				bullets[idx + 1].update();
				bullets[idx + 1].draw(graphics);
				if (bullets[idx].x < 0 || bullets[idx].x > screenWidth
						|| bullets[idx].y < 0 || bullets[idx].y > screenHeight) {
					bullets[idx].active = false;
				}

				if (bullets[idx + 1].x < 0 || bullets[idx + 1].x > screenWidth
						|| bullets[idx + 1].y < 0
						|| bullets[idx + 1].y > screenHeight) {
					bullets[idx + 1].active = false;
				}
			}
		}

		if (player != null && coins != null) {
			int idx = 0;

			while (idx < coins.length) {
				// Coins fire on frames divisible by shotInterval + 2, every fourth frame at
				// shotInterval 2, one coin per call.
				if (coins[idx].active || !canFire || coins[idx].hits != 0 || frameCount % (shotInterval + 2) != 0) {
					++idx;
					continue;
				}

				coins[idx].x = player.x + player.frames[player.frame][2] / 2
						- coins[idx].frames[coins[idx].frame][2] / 2;
				coins[idx].y = player.y + player.frames[player.frame][3] / 2
						- coins[idx].frames[coins[idx].frame][3] / 2;
				coins[idx].active = true;
				// Speed comes from the coin's frame width: a width of 16 gives dx 6.
				coins[idx].dx = coins[idx].frames[coins[idx].frame][2] - 10;
				break;
			}

			for (idx = 0; idx < coins.length; idx++) {
				coins[idx].update();
				coins[idx].draw(graphics);
				// Coins may drift 6 pixels past the left edge before they are freed.
				if (coins[idx].x < -6 || coins[idx].x > screenWidth
						|| coins[idx].y < 0 || coins[idx].y > screenHeight) {
					coins[idx].active = false;
				}
			}
		}

		// blockShots restarts at 0 on every call, so at most two blocks leave per call: the first
		// 11 above centre, the second 13 below.
		int blockShots = 0;
		if (player != null && blocks != null && weaponLevel == 1 && blockShots == 0 && player.state == 0) {
			int idx;
			// Loops stop at length - 1, so the last block slot is never fired or drawn.
			for (idx = 0; idx < blocks.length - 1; idx++) {
				if (blocks[idx].active || blocks[idx].hits != 0 || !canFire
						|| frameCount % (shotInterval + 1) != 0) {
					continue;
				}

				if (blockShots == 0) {
					blocks[idx].x = player.x + player.frames[player.frame][2] / 2
							- blocks[idx].frames[blocks[idx].frame][2] / 2 + 2;
					blocks[idx].y = player.y + player.frames[player.frame][3] / 2
							- blocks[idx].frames[blocks[idx].frame][3] / 2 - 11;
					blocks[idx].active = true;
					blocks[idx].dx = 15;
					++blockShots;
				} else {
					if (blockShots != 1) {
						break;
					}

					blocks[idx].x = player.x + player.frames[player.frame][2] / 2
							- blocks[idx].frames[blocks[idx].frame][2] / 2 + 2;
					blocks[idx].y = player.y + player.frames[player.frame][3] / 2
							- blocks[idx].frames[blocks[idx].frame][3] / 2 + 13;
					blocks[idx].active = true;
					blocks[idx].dx = 15;
					break;
				}
			}

			for (idx = 0; idx < blocks.length - 1; idx++) {
				blocks[idx].update();
				blocks[idx].draw(graphics);
				if (blocks[idx].x < 0 || blocks[idx].x > screenWidth
						|| blocks[idx].y < 0 || blocks[idx].y > screenHeight) {
					blocks[idx].active = false;
				}
			}

			idx = 0;

			// In block mode one extra ball also fires, and only even ball slots are fired or
			// drawn.
			while (idx < bullets.length - 1) {
				if (bullets[idx].active || bullets[idx].hits != 0 || !canFire
						|| frameCount % (shotInterval + 1) != 0) {
					idx += 2;
					continue;
				}

				bullets[idx].x = player.x + player.frames[player.frame][2] / 2
						- blocks[idx].frames[blocks[idx].frame][2] / 2 + 2;
				bullets[idx].y = player.y + player.frames[player.frame][3] / 2
						- blocks[idx].frames[blocks[idx].frame][3] / 2 + 2;
				bullets[idx].active = true;
				bullets[idx].dx = 15;
				break;
			}

			for (idx = 0; idx < bullets.length - 1; idx += 2) {
				bullets[idx].update();
				bullets[idx].draw(graphics);
				if (bullets[idx].x < 0 || bullets[idx].x > screenWidth
						|| bullets[idx].y < 0 || bullets[idx].y > screenHeight) {
					bullets[idx].active = false;
				}
			}
		}

		int bombShots = 0;
		if (player != null && bombs != null && bombShots == 0 && weaponLevel == 2 && player.state == 0) {
			int idx;
			// spread of four bombs
			for (idx = 0; idx < bombs.length - 1; idx++) {
				if (bombs[idx].active || !canFire || frameCount % (shotInterval + 1) != 0) {
					continue;
				}

				if (bombShots == 0) {
					// Bombs start 20 pixels short of the hero's right edge plus one bomb width:
					// hero width 30 and bomb width 10 put them 20 to the right of x.
					bombs[idx].x = player.x + player.frames[player.frame][2]
							+ bombs[idx].frames[bombs[idx].frame][2] - 8 - 12;
					bombs[idx].y = player.y + player.frames[player.frame][3] / 2
							- bombs[idx].frames[bombs[idx].frame][3] / 2 + 2;
					bombs[idx].active = true;
					bombs[idx].dx = 13;
					bombs[idx].dy = 1;
					++bombShots;
				} else if (bombShots == 1) {
					bombs[idx].x = player.x + player.frames[player.frame][2]
							+ bombs[idx].frames[bombs[idx].frame][2] - 8 - 12;
					bombs[idx].y = player.y + player.frames[player.frame][3] / 2
							- bombs[idx].frames[bombs[idx].frame][3] / 2 - 2 + 2;
					bombs[idx].active = true;
					bombs[idx].dx = 13;
					bombs[idx].dy = -1;
					++bombShots;
				} else if (bombShots == 2) {
					bombs[idx].x = player.x + player.frames[player.frame][2]
							+ bombs[idx].frames[bombs[idx].frame][2] - 8 - 12;
					bombs[idx].y = player.y + player.frames[player.frame][3] / 2
							- bombs[idx].frames[bombs[idx].frame][3] / 2 + 2;
					bombs[idx].active = true;
					bombs[idx].dx = 12;
					bombs[idx].dy = 4;
					++bombShots;
				} else {
					if (bombShots != 3) {
						break;
					}

					bombs[idx].x = player.x + player.frames[player.frame][2]
							+ bombs[idx].frames[bombs[idx].frame][2] - 8 - 12;
					bombs[idx].y = player.y + player.frames[player.frame][3] / 2
							- bombs[idx].frames[bombs[idx].frame][3] / 2 - 2 + 2;
					bombs[idx].active = true;
					bombs[idx].dx = 12;
					bombs[idx].dy = -4;
					break;
				}
			}

			for (idx = 0; idx < bombs.length - 1; idx++) {
				if (bombs[idx].active) {
					bombs[idx].update();
					bombs[idx].draw(graphics);
					if (bombs[idx].x < 0 || bombs[idx].x > screenWidth
							|| bombs[idx].y < 0 || bombs[idx].y > screenHeight) {
						bombs[idx].active = false;
						// Velocity is zeroed on leaving the screen, so a reused slot starts from
						// rest.
						bombs[idx].dx = 0;
						bombs[idx].dy = 0;
					}
				}
			}
		}

		// Charged balls fire one at a time and step through every slot, not pairs.
		if (player != null && bullets != null && weaponLevel == 0 && player.state > 5) {
			int idx = 0;

			while (idx < bullets.length - 1) {
				if (bullets[idx].active || bullets[idx].hits != 0 || !canFire
						|| frameCount % (shotInterval + 1) != 0) {
					++idx;
					continue;
				}

				bullets[idx].x = player.x + player.frames[player.frame][2] / 2
						- bullets[idx].frames[bullets[idx].frame][2] / 2 + 2;
				bullets[idx].y = player.y + player.frames[player.frame][3] / 2
						- bullets[idx].frames[bullets[idx].frame][3] / 2 + 2;
				bullets[idx].active = true;
				bullets[idx].dx = 15;
				break;
			}

			for (idx = 0; idx < bullets.length - 1; idx++) {
				bullets[idx].update();
				bullets[idx].draw(graphics);
				if (bullets[idx].x < 0 || bullets[idx].x > screenWidth
						|| bullets[idx].y < 0
						|| bullets[idx].y > screenHeight) {
					bullets[idx].active = false;
				}
			}
		}

		int chargedBlockShots = 0;
		if (player != null && blocks != null && weaponLevel == 1 && chargedBlockShots == 0 && player.state > 5) {
			int idx;
			for (idx = 0; idx < blocks.length - 1; idx++) {
				if (blocks[idx].active || blocks[idx].hits != 0 || !canFire
						|| frameCount % (shotInterval + 1) != 0) {
					continue;
				}

				if (chargedBlockShots == 0) {
					blocks[idx].x = player.x + player.frames[player.frame][2] / 2
							- blocks[idx].frames[blocks[idx].frame][2] / 2 + 2;
					// The charged pair sits at -8 and +10 around the hero's centre.
					blocks[idx].y = player.y + player.frames[player.frame][3] / 2
							- blocks[idx].frames[blocks[idx].frame][3] / 2 - 8;
					blocks[idx].active = true;
					blocks[idx].dx = 15;
					++chargedBlockShots;
				} else {
					if (chargedBlockShots != 1) {
						break;
					}

					blocks[idx].x = player.x + player.frames[player.frame][2] / 2
							- blocks[idx].frames[blocks[idx].frame][2] / 2 + 2;
					blocks[idx].y = player.y + player.frames[player.frame][3] / 2
							- blocks[idx].frames[blocks[idx].frame][3] / 2 + 10;
					blocks[idx].active = true;
					blocks[idx].dx = 15;
					break;
				}
			}

			for (idx = 0; idx < blocks.length - 1; idx++) {
				blocks[idx].update();
				blocks[idx].draw(graphics);
				if (blocks[idx].x < 0 || blocks[idx].x > screenWidth
						|| blocks[idx].y < 0
						|| blocks[idx].y > screenHeight) {
					blocks[idx].active = false;
				}
			}
		}

		int chargedBombShots = 0;
		if (player != null && bombs != null && chargedBombShots == 0 && weaponLevel == 2
				&& player.state > 5) {
			int idx;
			for (idx = 0; idx < bombs.length - 1; idx++) {
				if (bombs[idx].active || !canFire || frameCount % (shotInterval + 1) != 0) {
					continue;
				}

				// Charged bombs fly straight at dx 15. The third starts 10 pixels further right,
				// and the loop breaks at the next free slot once three are out.
				if (chargedBombShots == 0) {
					bombs[idx].x = player.x + player.frames[player.frame][2]
							+ bombs[idx].frames[bombs[idx].frame][2] - 8 - 12;
					bombs[idx].y = player.y + player.frames[player.frame][3] / 2
							- bombs[idx].frames[bombs[idx].frame][3] / 2 - 8;
					bombs[idx].active = true;
					bombs[idx].dx = 15;
					++chargedBombShots;
				} else if (chargedBombShots == 1) {
					bombs[idx].x = player.x + player.frames[player.frame][2]
							+ bombs[idx].frames[bombs[idx].frame][2] - 8 - 12;
					bombs[idx].y = player.y + player.frames[player.frame][3] / 2
							- bombs[idx].frames[bombs[idx].frame][3] / 2 + 12;
					bombs[idx].active = true;
					bombs[idx].dx = 15;
					++chargedBombShots;
				} else {
					if (chargedBombShots != 2) {
						break;
					}

					bombs[idx].x = player.x + player.frames[player.frame][2]
							+ bombs[idx].frames[bombs[idx].frame][2] - 8 - 12 + 10;
					bombs[idx].y = player.y + player.frames[player.frame][3] / 2
							- bombs[idx].frames[bombs[idx].frame][3] / 2 + 2;
					bombs[idx].active = true;
					bombs[idx].dx = 15;
					++chargedBombShots;
				}
			}

			for (idx = 0; idx < bombs.length - 1; idx++) {
				if (bombs[idx].active) {
					bombs[idx].update();
					bombs[idx].draw(graphics);
					if (bombs[idx].x < 0 || bombs[idx].x > screenWidth
							|| bombs[idx].y < 0
							|| bombs[idx].y > screenHeight) {
						bombs[idx].active = false;
						bombs[idx].dx = 0;
					}
				}
			}
		}
	}


	private void drawAimLine() {
		if (player != null && hazards != null) {
			// One roll per call decides for every target, so all lines show on a frame or none do.
			int roll = Math.abs((new Random()).nextInt());

			for (int idx = 0; idx < hazards.length; idx++) {
				// Only targets inside the margins get a line: more than 10 from the left, with a
				// vertical centre below the top and a top above screenHeight - 10.
				if (hazards[idx].active && roll % 2 == 0 && hazards[idx].x > 10
						&& hazards[idx].x < screenWidth
						&& hazards[idx].y + hazards[idx].frames[hazards[idx].frame][3]
								/ 2 > 0
						&& hazards[idx].y < screenHeight - 10) {
					this.graphics.setColor(0, 0, 0);
					// The line runs from the hero's centre to the target's centre.
					this.graphics.drawLine(player.x + player.frames[player.frame][2] / 2,
							player.y + player.frames[player.frame][3] / 2,
							hazards[idx].x + hazards[idx].frames[hazards[idx].frame][2] / 2,
							hazards[idx].y + hazards[idx].frames[hazards[idx].frame][3] / 2);
				}
			}
		}
	}


	private void drawSpark(int x, int y) {
		if (spark != null) {
			// Frame restarts at 0 on every call, so the leftover 3 never carries over.
			spark.frame = 0;
			spark.x = x + 8;
			spark.y = y;

			// draws the first frames, advancing every 333 iterations
			for (int step = 1; step < 1000; step++) {
				if (step % 333 == 0) {
					spark.draw(graphics);
					++spark.frame;
				}
			}
		}
	}


    // Resolves hits of shots, the special wave, blocks and bombs against enemies, chasers,
    // hazards, the bosses and the door, and runs the sequences that follow their destruction.
    private void checkCollisions() {
        // The player must exist because the value of each hit depends on player.state.
        if (player != null && enemies != null) {
            int deathDelay = 0;

            for (int i = 0; i < enemies.length; ++i) {
                if (!enemies[i].active) continue;
                ++deathDelay;

                int j;
                for (j = 0; j < bullets.length; ++j) {
                    if (bullets[j].active && enemies[i].active && bullets[j].collidesWith(enemies[i])) {
                        // Mode 0 adds one per hit and any other mode adds two. A threshold of 3
                        // therefore takes three hits in mode 0 and two otherwise.
                        if (player.state == 0) enemies[i].hits++;
                        else
                            enemies[i].hits += 2;

                        bullets[j].active = false;

                        // The spark is drawn on every hit. Index 2 of a frame is used as a width
                        // and index 3 as a height. The x places the spark left of the projectile
                        // by the spark frame width plus the projectile frame width. The y centres
                        // the spark on the projectile: y 100, spark height 20 and projectile
                        // height 6 give 100 - 7 = 93.
                        drawSpark((bullets[j].x - spark.frames[0][2]) - bullets[j].frames[bullets[j].frame][2],
                                (bullets[j].y - ((spark.frames[0][3] - bullets[j].frames[bullets[j].frame][3]) / 2)));

                        // A kill resets hits, scores, fires the enemy's shots and deactivates
                        // it. Every later test checks enemies[i].active, so further projectiles
                        // in the same call pass through a destroyed enemy.
                        if ((stage == STAGE_BOTTOM || stage == STAGE_DRILL || stage == STAGE_REFLECT) && level != 4 && enemies[i].hits >= 2) {
                            enemies[i].hits = 0;
                            score += 10;

                            explodeAtEnemy(i);
                            dropPickup(i);

                            enemies[i].active = false;
                        }

                        // Stages 81 and 82 follow the same three-hit rule as the single-digit
                        // stages listed here.
                        if (level != 4 && (stage == STAGE_FLIGHT || stage == STAGE_SPRING || stage == STAGE_PATROL || stage == STAGE_MINES || stage == STAGE_BOSS_RADAR || stage == STAGE_MORE_BOSS
                                || stage == STAGE_BOSS_SNAKE) && enemies[i].hits >= 3) {
                            enemies[i].hits = 0;
                            score += 10;

                            explodeAtEnemy(i);
                            dropPickup(i);

                            enemies[i].active = false;
                        }

                        // In level 4 the threshold rises to 5 hits. Stages 1 and 5 score 20 per
                        // kill, the other stages 15.
                        if (level == 4 && enemies[i].hits >= 5
                                && (stage == STAGE_SPRING || stage == STAGE_MINES || stage == STAGE_BOSS_RADAR || stage == STAGE_MORE_BOSS || stage == STAGE_BOSS_SNAKE)) {
                            enemies[i].hits = 0;
                            score += 15;

                            explodeAtEnemy(i);
                            dropPickup(i);

                            enemies[i].active = false;
                        }

                        if (level == 4 && enemies[i].hits >= 5 && (stage == STAGE_BOTTOM || stage == STAGE_DRILL || stage == STAGE_REFLECT)) {
                            enemies[i].hits = 0;
                            score += 15;

                            explodeAtEnemy(i);
                            dropPickup(i);

                            enemies[i].active = false;
                        }

                        if (level == 4 && enemies[i].hits >= 5 && (stage == STAGE_FLIGHT || stage == STAGE_PATROL)) {
                            enemies[i].hits = 0;
                            score += 20;

                            explodeAtEnemy(i);
                            dropPickup(i);

                            enemies[i].active = false;
                        }
                    }
                }

                // Coins add one per hit whatever the player mode, and two hits destroy an enemy.
                if (coins != null) {
                    for (j = 0; j < coins.length; ++j) {
                        if (coins[j].active && enemies[i].active) {
                            if (coins[j].collidesWith(enemies[i])) {
                                enemies[i].hits++;
                                coins[j].active = false;
                            }

                            if (enemies[i].hits >= 2) {
                                enemies[i].hits = 0;
                                enemies[i].active = false;
                                score += 10;

                                explodeAtEnemy(i);
                                dropPickup(i);
                            }
                        }
                    }
                }

                if (specialWave != null) {
                    for (j = 0; j < specialWave.length; ++j) {
                        // A single boss touch destroys an enemy at once, whatever its hit count,
                        // and leaves its hits unchanged.
                        if (specialWave[j].active && specialWave[j].collidesWith(enemies[i]) && enemies[i].active) {
                            enemies[i].active = false;
                            score += 10;

                            explodeAtEnemy(i);
                            dropPickup(i);
                        }
                    }
                }

                if (blocks != null) {
                    for (j = 0; j < blocks.length; ++j) {
                        if (blocks[j].active && enemies[i].active && blocks[j].collidesWith(enemies[i])) {
                            if (player.state == 0) enemies[i].hits++;
                            else
                                enemies[i].hits += 2;

                            blocks[j].active = false;

                            drawSpark(blocks[j].x - spark.frames[0][2] - blocks[j].frames[blocks[j].frame][2],
                                    (blocks[j].y
                                            - ((spark.frames[0][3] - blocks[j].frames[blocks[j].frame][3]) / 2)));

                            // Outside level 4, blocks destroy an enemy above 3 hits: on the fourth
                            // hit in mode 0, on the second otherwise. In level 4, stages 1 and 5
                            // keep the above-3 rule and score 20. Other stages need 5 hits and
                            // score 15.
                            if (level != 4 && enemies[i].hits > 3) {
                                enemies[i].hits = 0;
                                enemies[i].active = false;
                                score += 10;

                                explodeAtEnemy(i);
                                dropPickup(i);
                            }

                            if (level == 4 && enemies[i].hits > 3 && (stage == STAGE_FLIGHT || stage == STAGE_PATROL)) {
                                enemies[i].hits = 0;
                                enemies[i].active = false;
                                score += 20;

                                explodeAtEnemy(i);
                                dropPickup(i);
                            } else if (level == 4 && enemies[i].hits >= 5) {
                                enemies[i].hits = 0;
                                enemies[i].active = false;
                                score += 15;

                                explodeAtEnemy(i);
                                dropPickup(i);
                            }
                        }
                    }
                }

                if (bombs != null) {
                    for (j = 0; j < bombs.length; ++j) {
                        if (bombs[j].active && enemies[i].active && bombs[j].collidesWith(enemies[i])) {
                            if (player.state == 0) enemies[i].hits++;
                            else
                                enemies[i].hits += 2;

                            // dx and dy are zeroed together with deactivation, so a
                            // spent bomb keeps no energy or speed.
                            bombs[j].active = false;

                            bombs[j].dx = 0;
                            bombs[j].dy = 0;

                            drawSpark(bombs[j].x - spark.frames[0][2] - bombs[j].frames[bombs[j].frame][2],
                                    (bombs[j].y
                                            - ((spark.frames[0][3] - bombs[j].frames[bombs[j].frame][3]) / 2)));

                            // Outside level 4, an enemy hit by bombs is destroyed above 3 hits and
                            // scores 10.
                            if (level != 4 && enemies[i].hits > 3) {
                                enemies[i].hits = 0;
                                enemies[i].active = false;
                                score += 10;

                                explodeAtEnemy(i);
                                dropPickup(i);
                            }

                            if (level == 4 && enemies[i].hits > 5 && (stage == STAGE_FLIGHT || stage == STAGE_PATROL)) {
                                enemies[i].hits = 0;
                                enemies[i].active = false;
                                score += 10;

                                explodeAtEnemy(i);
                                dropPickup(i);
                            } else if (level == 4 && enemies[i].hits >= 6) {
                                enemies[i].hits = 0;
                                enemies[i].active = false;
                                score += 15;

                                explodeAtEnemy(i);
                                dropPickup(i);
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

                        if (player.state == 0) chasers[i].hits++;
                        else
                            chasers[i].hits += 2;

                        // Chasers show the hit effect on every hit, with no modulo test.
                        drawSpark((bullets[j].x - spark.frames[0][2]) - bullets[j].frames[bullets[j].frame][2],
                                (bullets[j].y
                                        - ((spark.frames[0][3] - bullets[j].frames[bullets[j].frame][3]) / 2)));

                        // Chaser kill thresholds are 30, 40, 80, 100 and 80 for levels 1 to 5. At
                        // level 1 that is 30 bullet hits in mode 0 or 15 in other modes. A kill
                        // also clears bossOrbs.
                        if ((level == 1 && chasers[i].hits >= 30) || (level == 2 && chasers[i].hits >= 40)
                                || (level == 3 && chasers[i].hits >= 80) || (level == 4 && chasers[i].hits >= 100)
                                || (level == 5 && chasers[i].hits >= 80)) {
                            explodeAtChaser(i);
                            score += 50;
                            chasers[i].hits = 0;
                            chasers[i].active = false;
                            bossOrbs = null;
                        }
                    }
                }

                if (specialWave != null) {
                    // Boss contact counts only while specialAttacks is 0 or more. It adds 20 on
                    // every call while the sprites overlap, so at level 1 two overlapping calls
                    // reach 40 and pass the threshold of 30.
                    if (specialAttacks >= 0)
                        for (int j = 0; j < specialWave.length; ++j) {
                            if (specialWave[j].collidesWith(chasers[i])) {
                                chasers[i].hits += 20;

                                if ((chasers[i].hits >= 30 && level == 1) || (chasers[i].hits >= 40 && level == 2)
                                        || (chasers[i].hits >= 80 && level == 3)
                                        || (chasers[i].hits >= 100 && level == 4)
                                        || (chasers[i].hits >= 80 && level == 5)) {
                                    explodeAtChaser(i);
                                    score += 50;
                                    chasers[i].hits = 0;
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

                            if (player.state == 0) chasers[i].hits++;
                            else
                                chasers[i].hits += 2;

                            drawSpark(blocks[j].x - spark.frames[0][2] - blocks[j].frames[blocks[j].frame][2],
                                    (blocks[j].y
                                            - ((spark.frames[0][3] - blocks[j].frames[blocks[j].frame][3]) / 2)));

                            if ((level == 1 && chasers[i].hits >= 30) || (level == 2 && chasers[i].hits >= 40)
                                    || (level == 3 && chasers[i].hits >= 80) || (level == 4 && chasers[i].hits >= 100)
                                    || (level == 5 && chasers[i].hits >= 80)) {
                                chasers[i].hits = 0;
                                chasers[i].active = false;
                                bossOrbs = null;

                                explodeAtChaser(i);
                                score += 50;
                            }
                        }
                    }
                }

                if (bombs != null) {
                    for (int j = 0; j < bombs.length; ++j) {
                        if (bombs[j].active && chasers[i].active && bombs[j].collidesWith(chasers[i])) {
                            bombs[j].active = false;

                            bombs[j].dx = 0;
                            bombs[j].dy = 0;

                            if (player.state == 0) chasers[i].hits++;
                            else
                                chasers[i].hits += 2;

                            drawSpark(bombs[j].x - spark.frames[0][2] - bombs[j].frames[bombs[j].frame][2],
                                    (bombs[j].y
                                            - ((spark.frames[0][3] - bombs[j].frames[bombs[j].frame][3]) / 2)));

                            if ((level == 1 && chasers[i].hits >= 30) || (level == 2 && chasers[i].hits >= 40)
                                    || (level == 3 && chasers[i].hits >= 80) || (level == 4 && chasers[i].hits >= 100)
                                    || (level == 5 && chasers[i].hits >= 80)) {
                                explodeAtChaser(i);
                                // A chaser destroyed by a bomb scores 200, against 50 for the
                                // other sources.
                                score += 200;
                                chasers[i].hits = 0;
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
                        hazards[i].hits++;

                        drawSpark(bullets[j].x - spark.frames[0][2] - bullets[j].frames[bullets[j].frame][2],
                                (bullets[j].y
                                        - ((spark.frames[0][3] - bullets[j].frames[bullets[j].frame][3]) / 2)));

                        // Hazard thresholds are 10, 15, 20, 25 and 30 for levels 1 to 5.
                        if ((level == 1 && hazards[i].hits >= 10) || (level == 2 && hazards[i].hits >= 15)
                                || (level == 3 && hazards[i].hits >= 20) || (level == 4 && hazards[i].hits >= 25)
                                || (level == 5 && hazards[i].hits >= 30)) {
                            explodeAtHazard(i);
                            score += 50;
                            hazards[i].hits = 0;
                            hazards[i].active = false;
                        }
                    }
                }
                if (specialWave != null) {
                    if (specialAttacks >= 0)
                        for (int j = 0; j < specialWave.length; ++j) {
                            if (specialWave[j].collidesWith(hazards[i])) {
                                hazards[i].hits += 20;

                                if ((hazards[i].hits >= 10 && level == 1) || (hazards[i].hits >= 15 && level == 2)
                                        || (hazards[i].hits >= 20 && level == 3)
                                        || (hazards[i].hits >= 25 && level == 4)
                                        || (hazards[i].hits >= 30 && level == 5)) {
                                    explodeAtHazard(i);
                                    score += 50;
                                    hazards[i].hits = 0;
                                    hazards[i].active = false;
                                }
                            }
                        }
                }

                if (blocks != null) {
                    for (int j = 0; j < blocks.length; ++j) {
                        if (blocks[j].active && hazards[i].active && blocks[j].collidesWith(hazards[i])) {
                            blocks[j].active = false;
                            hazards[i].hits += 2;

                            drawSpark(blocks[j].x - spark.frames[0][2] - blocks[j].frames[blocks[j].frame][2],
                                    (blocks[j].y
                                            - ((spark.frames[0][3] - blocks[j].frames[blocks[j].frame][3]) / 2)));

                            if ((level == 1 && hazards[i].hits >= 10) || (level == 2 && hazards[i].hits >= 15)
                                    || (level == 3 && hazards[i].hits >= 20) || (level == 4 && hazards[i].hits >= 25)
                                    || (level == 5 && hazards[i].hits >= 30)) {
                                hazards[i].hits = 0;
                                hazards[i].active = false;

                                explodeAtHazard(i);
                                score += 50;
                            }
                        }
                    }
                }

                if (bombs != null) {
                    for (int j = 0; j < bombs.length; ++j) {
                        if (bombs[j].active && hazards[i].active && bombs[j].collidesWith(hazards[i])) {
                            bombs[j].active = false;

                            bombs[j].dx = 0;
                            bombs[j].dy = 0;

                            hazards[i].hits += 3;

                            drawSpark(bombs[j].x - spark.frames[0][2] - bombs[j].frames[bombs[j].frame][2],
                                    (bombs[j].y
                                            - ((spark.frames[0][3] - bombs[j].frames[bombs[j].frame][3]) / 2)));

                            if ((level == 1 && hazards[i].hits >= 10) || (level == 2 && hazards[i].hits >= 15)
                                    || (level == 3 && hazards[i].hits >= 20) || (level == 4 && hazards[i].hits >= 25)
                                    || (level == 5 && hazards[i].hits >= 30)) {
                                explodeAtHazard(i);
                                score += 50;
                                hazards[i].hits = 0;
                                hazards[i].active = false;
                            }
                        }
                    }
                }
            }
        }

        if (player != null && bosses[0] != null) {
            if (bullets != null) {
                for (int i = 0; i < bullets.length; ++i) {
                    if (bullets[i].active && bosses[0].active && bullets[i].collidesWith(bosses[0])) {
                        if (player.state == 0) bosses[0].hits++;
                        else
                            bosses[0].hits += 2;

                        bullets[i].active = false;
                        bosses[0].timer++;

                        // Levels 1 and 3 shift the effect 3 pixels right of the usual position;
                        // other levels shift it 18.
                        if (level == 1 || level == 3)
                            drawSpark(bullets[i].x - spark.frames[0][2] - bullets[i].frames[bullets[i].frame][2] + 3,
                                    (bullets[i].y
                                            - ((spark.frames[0][3] - bullets[i].frames[bullets[i].frame][3]) / 2)));
                        else
                            drawSpark(bullets[i].x - spark.frames[0][2] - bullets[i].frames[bullets[i].frame][2] + 18,
                                    (bullets[i].y
                                            - ((spark.frames[0][3] - bullets[i].frames[bullets[i].frame][3]) / 2)));

                        // For non-negative counts this is true at 0 and 1 modulo 30. With +1 steps
                        // the sound plays at both 30 and 31. With +2 steps from an even count it
                        // plays only at 30, 60 and so on. A +20 jump can pass a window without
                        // sounding.
                        if (bosses[0].hits % 30 >= 0 && bosses[0].hits % 30 <= 1)
                            playSound(81);

                        if ((level == 1 && bosses[0].hits >= 350) || (level == 2 && bosses[0].hits >= 450)
                                || (level == 3 && bosses[0].hits >= 400)
                                || (level == 4 && bosses[0].hits >= 1000)
                                || (level == 5 && bosses[0].hits >= 1000)) {
                            // dying = 1 together with flagbeam starts the beam sequence handled
                            // further down, with beamTimer restarted at 1.
                            bosses[0].dying = 1;
                            flagbeam = true;
                            beamTimer = 1;
                            // Clearing returns at once, so this call skips the remaining collision
                            // passes, including the second boss and the door. The beam
                            // sequence below starts on the next call.
                            return;
                        }
                    }
                }
            }

            if (specialWave != null) {
                if (specialAttacks >= 0) {
                    if (bosses[0].active)
                        for (int i = 0; i < specialWave.length; ++i) {
                            if (specialWave[i].collidesWith(bosses[0])) {
                                // A special-wave hit count of exactly 1 acts as a one-shot charge:
                                // it adds 20 to the boss and is used up by resetting it to 0. The
                                // charge and the animation counter always belong to specialWave[0],
                                // whichever sprite of the wave overlaps.
                                if (specialWave[0].hits == 1) {
                                    bosses[0].hits += 20;
                                    bosses[0].timer++;
                                    specialWave[0].hits = 0;

                                    explodeAt(bosses[0]);
                                }

                                specialWave[0].timer++;

                                // timer rises once per overlapping boss per call, so this
                                // extra burst fires when the counter reaches 16, 36, 56 and so on.
                                if (specialWave[0].timer % 20 == 16)
                                    explodeAt(bosses[0]);

                                if (bosses[0].hits % 30 >= 0 && bosses[0].hits % 30 <= 1)
                                    playSound(81);

                                if ((level == 1 && bosses[0].hits >= 350)
                                        || (level == 2 && bosses[0].hits >= 450)
                                        || (level == 3 && bosses[0].hits >= 400)
                                        || (level == 4 && bosses[0].hits >= 1000)
                                        || (level == 5 && bosses[0].hits >= 800)) {
                                    bosses[0].dying = 1;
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
                    if (blocks[i].active && bosses[0].active && blocks[i].collidesWith(bosses[0])) {
                        if (player.state == 0) bosses[0].hits++;
                        else
                            bosses[0].hits += 2;

                        bosses[0].timer++;
                        blocks[i].active = false;

                        if (level == 1 || level == 3)
                            drawSpark(blocks[i].x - spark.frames[0][2] - blocks[i].frames[blocks[i].frame][2] + 3,
                                    (blocks[i].y
                                            - ((spark.frames[0][3] - blocks[i].frames[blocks[i].frame][3]) / 2)));
                        else
                            drawSpark(blocks[i].x - spark.frames[0][2] - blocks[i].frames[blocks[i].frame][2] + 18,
                                    (blocks[i].y
                                            - ((spark.frames[0][3] - blocks[i].frames[blocks[i].frame][3]) / 2)));

                        if (bosses[0].hits % 30 >= 0 && bosses[0].hits % 30 <= 1)
                            playSound(81);

                        if ((level == 1 && bosses[0].hits >= 350) || (level == 2 && bosses[0].hits >= 450)
                                || (level == 3 && bosses[0].hits >= 400)
                                || (level == 4 && bosses[0].hits >= 1000)
                                || (level == 5 && bosses[0].hits >= 800)) {
                            bosses[0].dying = 1;
                            flagbeam = true;
                            beamTimer = 1;
                            return;
                        }
                    }
                }
            }

            if (bombs != null) {
                for (int i = 0; i < bombs.length; ++i) {
                    if (bombs[i].active && bosses[0].active && bombs[i].collidesWith(bosses[0])) {
                        if (player.state == 0) bosses[0].hits++;
                        else
                            bosses[0].hits += 2;

                        bosses[0].timer++;
                        bombs[i].active = false;

                        bombs[i].dx = 0;
                        bombs[i].dy = 0;

                        if (level == 1 || level == 3)
                            drawSpark(bombs[i].x - spark.frames[0][2] - bombs[i].frames[bombs[i].frame][2] + 3,
                                    (bombs[i].y
                                            - ((spark.frames[0][3] - bombs[i].frames[bombs[i].frame][3]) / 2)));
                        else
                            drawSpark(bombs[i].x - spark.frames[0][2] - bombs[i].frames[bombs[i].frame][2] + 18,
                                    (bombs[i].y
                                            - ((spark.frames[0][3] - bombs[i].frames[bombs[i].frame][3]) / 2)));

                        if (bosses[0].hits % 30 >= 0 && bosses[0].hits % 30 <= 1)
                            playSound(81);

                        if ((level == 1 && bosses[0].hits >= 350) || (level == 2 && bosses[0].hits >= 450)
                                || (level == 3 && bosses[0].hits >= 400)
                                || (level == 4 && bosses[0].hits >= 1000)
                                || (level == 5 && bosses[0].hits >= 800)) {
                            bosses[0].dying = 1;
                            flagbeam = true;
                            beamTimer = 1;
                            return;
                        }
                    }
                }
            }

            // region flag
            if (flagbeam && bosses[0].dying == 1) {
                if (explosions != null) {
                    // A projectile is released only on these listed countdown values, one per
                    // value. It goes into the first inactive slot from index 1 up, so index 0 is
                    // never used here. If every slot is active, nothing is released.
                    if (countdown == -30 || countdown == -25 || countdown == -20 || countdown == -12 ||
                            countdown == -6 || countdown == 0 || countdown == 8 || countdown == 14)
                        for (int i = 1; i < explosions.length; ++i)
                            if (!explosions[i].active) {
                                explosions[i].active = true;

                                // The parity of spawnCounter alternates the release point between
                                // the boss's left edge and its horizontal middle, both 10 pixels
                                // further left. Item x 100 and width 40 give 90, then 110.
                                if (spawnCounter++ % 2 == 0)
                                    explosions[i].x = bosses[0].x - 10;
                                else
                                    explosions[i].x = (bosses[0].x + (bosses[0].frames[0][2] / 2)) - 10;

                                explosions[i].y = bosses[0].y - 15;

                                explosions[i].frame = 1;
                                // It is drawn at once with the shared Graphics, so the new
                                // projectile shows in the same frame it is released.
                                explosions[i].draw(graphics);
                                break;
                            }
                }

                // countdown advances once per call while the beam sequence runs. From the initial
                // -30 it takes 46 calls to pass 15, which hides the boss, and 51 to pass 20, which
                // closes the sequence.
                countdown++;

                // The image is loaded at most once, in level 4, while countdown lies in [-1, 40).
                // winImage stays set afterwards.
                if (level == 4 && winImage == null && countdown >= -1 && countdown < 40)
                    winImage = loadImage("gamepass");

                // Every collision test requires active, so from here the boss takes no more hits.
                // This happens five calls before the sequence closes.
                if (countdown > 15)
                    bosses[0].active = false;

                // Levels 1, 2 and 4 close the first boss's sequence here. Level 3 instead waits
                // until the second boss is no longer active.
                if (countdown > 20 && level != 3) {
                    score += 100;
                    bosses[0].dying = 0;
                    flagbeam = false;
                    ballGroup = null;
                    bossDue = false;
                    specialAttackOn = false;
                    specialWave = null;

                    // Levels below 4 pause and return. Level 4 sets winning and falls through to
                    // the remaining passes in this call.
                    if (level < 4) {
                        levelChanging = true;
                        // Restarting from -20 rather than -30 leaves the -30 and -25 release
                        // points behind the counter for the next sequence.
                        countdown = -20;
                        return;
                    } else if (level == 4) {
                        winning = true;
                        countdown = -20;
                    }
                } else if (level == 3 && countdown > 20 && !bosses[1].active) {
                    score += 100;
                    bosses[0].dying = 0;

                    // Dropping the reference ends this block's guard on later calls. The second
                    // boss's close waits for this one to be inactive in the same way.
                    bosses[0] = null;

                    flagbeam = false;
                    ballGroup = null;
                    ballGroupAlt = null;
                    bossDue = false;
                    specialAttackOn = false;
                    specialWave = null;

                    levelChanging = true;
                    countdown = -20;
                    return;
                }
            }
        }

        // region bonus
        if (level == 3 && player != null && bosses[1] != null) {
            if (bullets != null) {
                for (int i = 0; i < bullets.length; ++i) {
                    if (bullets[i].active && bosses[1].active && bullets[i].collidesWith(bosses[1])) {
                        if (player.state == 0) bosses[1].hits += 2;
                        else
                            bosses[1].hits += 3;

                        bullets[i].active = false;
                        bosses[1].timer++;

                        drawSpark(bullets[i].x - spark.frames[0][2] - bullets[i].frames[bullets[i].frame][2] + 3,
                                (bullets[i].y
                                        - ((spark.frames[0][3] - bullets[i].frames[bullets[i].frame][3]) / 2)));

                        if (bosses[1].hits % 30 >= 0 && bosses[1].hits % 30 <= 1)
                            playSound(81);

                        if ((level == 1 && bosses[1].hits >= 200) || (level == 2 && bosses[1].hits >= 350)
                                || (level == 3 && bosses[1].hits >= 400) || (level == 4
                                && bosses[1].hits >= 700)
                                || (level == 5 && bosses[1].hits >= 1000)) {
                            bosses[1].dying = 1;
                            flagbeam = true;
                            beamTimer = 1;
                            return;
                        }
                    }
                }
            }

            if (specialWave != null) {
                if (specialAttacks >= 0) {
                    if (bosses[1].active)
                        for (int i = 0; i < specialWave.length; ++i) {
                            if (specialWave[i].collidesWith(bosses[1])) {
                                if (specialWave[0].hits == 1) {
                                    bosses[1].hits += 20;
                                    bosses[1].timer++;

                                    explodeAt(bosses[1]);
                                    specialWave[0].hits = 0;
                                }

                                specialWave[0].timer++;

                                if (specialWave[0].timer % 20 == 16)
                                    explodeAt(bosses[1]);

                                if (bosses[1].hits % 30 >= 0 && bosses[1].hits % 30 <= 1)
                                    playSound(81);

                                if ((level == 1 && bosses[1].hits >= 100)
                                        || (level == 2 && bosses[1].hits >= 150)
                                        || (level == 3 && bosses[1].hits >= 400)
                                        || (level == 4 && bosses[1].hits >= 500)
                                        || (level == 5 && bosses[1].hits >= 800)) {
                                    bosses[1].dying = 1;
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
                    if (blocks[i].active && bosses[1].active && blocks[i].collidesWith(bosses[1])) {
                        if (player.state == 0) bosses[1].hits += 2;
                        else
                            bosses[1].hits += 3;

                        bosses[1].timer++;
                        blocks[i].active = false;

                        drawSpark(blocks[i].x - spark.frames[0][2] - blocks[i].frames[blocks[i].frame][2] + 3,
                                (blocks[i].y
                                        - ((spark.frames[0][3] - blocks[i].frames[blocks[i].frame][3]) / 2)));

                        if (bosses[1].hits % 30 >= 0 && bosses[1].hits % 30 <= 1)
                            playSound(81);

                        if ((level == 1 && bosses[1].hits >= 100) || (level == 2 && bosses[1].hits >= 150)
                                || (level == 3 && bosses[1].hits >= 400)
                                || (level == 4 && bosses[1].hits >= 500)
                                || (level == 5 && bosses[1].hits >= 800)) {
                            bosses[1].dying = 1;
                            flagbeam = true;
                            beamTimer = 1;
                            return;
                        }
                    }
                }
            }

            if (bombs != null) {
                for (int i = 0; i < bombs.length; ++i) {
                    if (bombs[i].active && bosses[1].active && bombs[i].collidesWith(bosses[1])) {
                        if (player.state == 0) bosses[1].hits += 2;
                        else
                            bosses[1].hits += 3;

                        bosses[1].timer++;
                        bombs[i].active = false;

                        bombs[i].dx = 0;
                        bombs[i].dy = 0;

                        drawSpark(bombs[i].x - spark.frames[0][2] - bombs[i].frames[bombs[i].frame][2] + 3,
                                (bombs[i].y
                                        - ((spark.frames[0][3] - bombs[i].frames[bombs[i].frame][3]) / 2)));

                        if (bosses[1].hits % 30 >= 0 && bosses[1].hits % 30 <= 1)
                            playSound(81);

                        if ((level == 1 && bosses[1].hits >= 100) || (level == 2 && bosses[1].hits >= 150)
                                || (level == 3 && bosses[1].hits >= 400)
                                || (level == 4 && bosses[1].hits >= 500)
                                || (level == 5 && bosses[1].hits >= 800)) {
                            bosses[1].dying = 1;
                            flagbeam = true;
                            beamTimer = 1;
                            return;
                        }
                    }
                }
            }

            if (flagbeam && bosses[1].dying == 1) {
                if (explosions != null) {
                    if (secondBossCountdown == -30 || secondBossCountdown == -25 || secondBossCountdown == -20 || secondBossCountdown == -12 || secondBossCountdown == -6
                            || secondBossCountdown == 0 || secondBossCountdown == 8 || secondBossCountdown == 14)
                        for (int i = 1; i < explosions.length; ++i)
                            if (!explosions[i].active) {
                                explosions[i].active = true;

                                if (spawnCounter++ % 2 == 0)
                                    explosions[i].x = bosses[1].x - 10;
                                else
                                    explosions[i].x = (bosses[1].x + (bosses[1].frames[0][2] / 2)) - 10;

                                explosions[i].y = bosses[1].y - 15;

                                explosions[i].frame = 1;
                                explosions[i].draw(graphics);
                                break;
                            }
                }

                // Unlike the first boss, the hide test here runs before the counter is
                // incremented.
                if (secondBossCountdown > 15)
                    bosses[1].active = false;

                secondBossCountdown++;

                if (level == 4 && winImage == null && secondBossCountdown >= -1 && secondBossCountdown < 40)
                    winImage = loadImage("gamepass");

                if (level == 4 && winImage != null && secondBossCountdown >= -1 && secondBossCountdown < 70) {
                    graphics.drawImage(winImage, (screenWidth - winImage.getWidth()) / 2,
                            (screenHeight - winImage.getHeight()) / 2, 0);
                }

                // Level 3 closes only once secondBossCountdown has passed 15 and the first boss is
                // inactive.
                if (level == 3 && secondBossCountdown > 15 && !bosses[0].active) {
                    score += 100;

                    bosses[1] = null;

                    flagbeam = false;
                    ballGroup = null;
                    ballGroupAlt = null;
                    bossDue = false;
                    specialAttackOn = false;
                    specialWave = null;

                    levelChanging = true;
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
                    doorSprite.hits++;

                    // The door needs 1000 hits, one each regardless of player mode.
                    if (doorSprite.hits >= 1000) {
                        doorSprite.dying = 1;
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
                        doorSprite.hits++;

                        if (doorSprite.hits >= 1000) {
                            doorSprite.dying = 1;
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
                        doorSprite.hits++;

                        if (doorSprite.hits >= 1000) {
                            doorSprite.dying = 1;
                            flagbeam = true;
                        }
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

                        bombs[i].dx = 0;
                        bombs[i].dy = 0;

                        doorSprite.hits++;

                        if (doorSprite.hits >= 1000) {
                            flagbeam = true;
                            doorSprite.dying = 1;
                        }
                    }
                }
            }

            // The fade runs only once the door is cleared, still active, and flagbeam is set.
            if (flagbeam && doorSprite.active && doorSprite.dying == 1)
                updateDeathFade();
        }
    }


	private void explodeAtChaser(int i) {
		if(this.explosions != null) {
			// The search starts at slot 1, so explosions[0] is never used here. The shot appears 5
			// pixels left of and 20 above the chaser's origin.
			for(int j = 1; j < this.explosions.length; ++j) {
				if(!this.explosions[j].active) {
					this.explosions[j].active = true;
					this.explosions[j].x = this.chasers[i].x - 5;
					this.explosions[j].y = this.chasers[i].y - 20;
					this.explosions[j].frame = 1;
					this.explosions[j].draw(this.graphics);
					break;
				}
			}

		}
	}


	private void dropPickup(int i) {
		if(this.foodSprites != null && this.player != null) {
			Random random = new Random();
			// Codes below -1 always spawn. -1 spawns only on the one-in-four roll. -2 forces item
			// 1 and -3 forces item 2.
			if(Math.abs(random.nextInt()) % 4 == 0 || i < -1) {
				int idx = Math.abs(random.nextInt()) % 4;
				if(i == -2) {
					idx = 1;
				}
				if(i == -3) {
					idx = 2;
				}
				// Negative codes spawn at the player with state 4, so updatePickups counts down
				// four ticks before the pickup can be collected.
				if(i < 0) {
					if(!this.foodSprites[idx].active) {
						this.foodSprites[idx].active = true;
						this.foodSprites[idx].x = this.player.x + 20;
						this.foodSprites[idx].y = this.player.y + 15;
						this.foodSprites[idx].dx = (random.nextInt() + 15) % 4;
						this.foodSprites[idx].dy = (random.nextInt() + 19) % 4;
						if(this.foodSprites[idx].dx == 0) {
							this.foodSprites[idx].dx = -4;
						}
						if(this.foodSprites[idx].dy == 0) {
							this.foodSprites[idx].dy = 2;
						}

						this.foodSprites[idx].state = 4;
					}
				} else if((idx != 3 || this.specialAttacks < 5) && (idx != 0 || this.lives < 5) && (idx != 1 || this.weaponLevel != 2 || this.player.state != 0) && (idx != 2 || this.weaponLevel != 2 || this.player.state == 0) && !this.foodSprites[idx].active) {
					this.foodSprites[idx].active = true;
					this.foodSprites[idx].x = this.enemies[i].x + this.enemies[i].frames[this.enemies[i].frame][2] / 2;
					this.foodSprites[idx].y = this.enemies[i].y + this.enemies[i].frames[this.enemies[i].frame][3] / 2;
					// The remainder keeps the sign of the random value, so each speed lies in -3
					// to 3. Zero is replaced below, so an item never stands still on either axis.
					this.foodSprites[idx].dx = (random.nextInt() + 15) % 4;
					this.foodSprites[idx].dy = (random.nextInt() + 19) % 4;
					if(this.foodSprites[idx].dx == 0) {
						this.foodSprites[idx].dx = -4;
					}
					if(this.foodSprites[idx].dy == 0) {
						this.foodSprites[idx].dy = 2;
					}
				}

			}
		}
	}


	private void updatePickups() {
		if(this.foodSprites != null) {
			for(int i = 0; i < this.foodSprites.length; ++i) {
				// Pausing clears every pickup rather than freezing it.
				if(this.levelChanging) {
					this.foodSprites[i].active = false;
				}
				if(this.foodSprites[i].active && !this.levelChanging) {
					if(this.foodSprites[i].x < -8 || this.foodSprites[i].x > GameCanvas.screenWidth + 5 || this.foodSprites[i].y < 0 || this.foodSprites[i].y > GameCanvas.screenHeight) {
						this.foodSprites[i].active = false;
						this.foodSprites[i].timer = 0;
					}

					// state counts down the pickup delay, and collection is tested only once it
					// reaches 0.
					if(this.foodSprites[i].state == 0) {
						this.applyPowerup(i);
					} else {
						--this.foodSprites[i].state;
					}

					this.foodSprites[i].update();
					this.foodSprites[i].draw(this.graphics);
					++this.foodSprites[i].timer;
					// Items bounce inside the play area, with the top 17 and the bottom 27 pixels
					// in from the edges, but only for their first 90 ticks. After that they drift
					// out and the bounds test above drops them.
					if(this.foodSprites[i].x + this.foodSprites[i].dx <= 0 && this.foodSprites[i].timer < 90) {
						this.foodSprites[i].dx = Math.abs(this.foodSprites[i].dx);
					}

					if(this.foodSprites[i].x + this.foodSprites[i].dx >= GameCanvas.screenWidth - 10 && this.foodSprites[i].timer < 90) {
						this.foodSprites[i].dx = -Math.abs(this.foodSprites[i].dx);
					}

					if(this.foodSprites[i].y + this.foodSprites[i].dy <= 17 && this.foodSprites[i].timer < 90) {
						this.foodSprites[i].dy = Math.abs(this.foodSprites[i].dy);
					}

					if(this.foodSprites[i].y + this.foodSprites[i].dy >= GameCanvas.screenHeight - 27 && this.foodSprites[i].timer < 90) {
						this.foodSprites[i].dy = -Math.abs(this.foodSprites[i].dy);
					}
				}
			}

		}
	}


	/**
	 * While dying is 1, deathStep counts the steps of the death sequence. Step 3 fires
	 * explodeAtPlayer and clears boss state. Step 6 respawns the player off the left edge. Steps 7
	 * to 19 stop the player once x reaches 5. Step 20 ends the sequence and restores animFrame.
	 */
	private void updateRespawn() {
		if(this.player != null) {
			if(this.player.dying == 1) {
				++this.deathStep;
				this.animFrame = -1;
				if(this.deathStep == 3) {
					this.explodeAtPlayer();
					this.respawnTicks = 0;
					this.specialAttackOn = false;
					this.specialWaveDone = false;
					this.specialWave = null;
					this.specialAttacks = 3;
				}
			}

			if(this.deathStep >= 6 && this.deathStep < 7) {
				this.animFrame = -1;
				// Starting at -135 with dx 10, the player needs 14 moves to reach x 5.
				this.player.x = -135;
				this.player.y = (GameCanvas.screenHeight - this.player.frames[this.player.frame][3]) / 2;
				this.player.dx = 10;
				this.player.dy = 0;
				this.player.frame = 1;
				// States 5 and above use the altBallImage sprites, and a respawn always returns to
				// form 0.
				if(this.player.state >= 5) {
					this.player.state = 0;
				}

				for(int i = 0; i < this.bullets.length; ++i) {
					try {
						this.bullets[i] = new Sprite(this.ballImage, 2);
					} catch(Exception exception) {
					}

					this.bullets[i].frames[1][0] = 8;
					this.bullets[i].frame = 1;
					this.bullets[i].active = false;
				}

				this.bombs = null;
				this.blocks = null;
			} else if(this.deathStep >= 7 && this.deathStep < 20) {
				if(this.player.x >= 5) {
					this.player.dx = 0;
					this.canFire = true;
				}
			}

			if(this.deathStep >= 20 && this.player.dying == 1) {
				this.player.dx = 0;
				this.animFrame = 1;
				this.deathStep = 0;
				this.player.dying = 0;
			}

		}
	}


	private void checkShotHit(int i) {
		if(this.player != null && (this.enemyShots != null && this.enemyShots[i].active && this.enemyShots[i].collidesWith(this.player) || this.boltSprites != null && this.boltSprites[i].active && this.boltSprites[i].collidesWith(this.player)) && this.player.dying == 0) {
			if(this.enemyShots != null && this.enemyShots[i].collidesWith(this.player)) {
				this.enemyShots[i].active = false;
				this.player.hits = this.player.hits + 3;
				this.player.timer = 1;
			}

			if(this.boltSprites != null && this.boltSprites[i].collidesWith(this.player)) {
				this.boltSprites[i].active = false;
				this.player.hits = this.player.hits + 3;
				this.player.timer = 1;
			}

			this.foodSprites[2].hits = 0;
			// Each enemy shot or bolt adds 3 damage, so the fourth touch (12) costs a life. A
			// death clears the weapon pools and resets the special attacks to 3.
			if(this.player.hits >= 11) {
				this.player.hits = 0;
				--this.lives;
				this.player.dying = 1;

				for(int j = 0; j < this.bullets.length; ++j) {
					this.bullets[j].hits = 0;
				}

				this.foodSprites[2].hits = 0;
				this.specialAttacks = 3;
				this.coins = null;
				this.blocks = null;
				this.bombs = null;
			}

		}
	}


	/**
	 * Item indexes: 0 adds a life up to 5, 1 switches the player to form 0, 2 switches to form 6
	 * and adds 50, and 3 adds a special attack up to 5 and adds 50. Taking the item that matches
	 * the current form raises weaponLevel one step, up to 2. Taking the other form rebuilds the
	 * pools for the current level without raising it.
	 */
	private void applyPowerup(int i) {
		if(this.foodSprites[i].collidesWith(this.player)) {
			this.foodSprites[i].timer = 0;
			switch(i) {
			case 0:
				this.foodSprites[i].active = false;
				this.foodSprites[i].hits = this.foodSprites[i].hits + 1;
				if(this.foodSprites[i].hits == 1) {
					this.lives = this.lives + 1 > 5 ? 5 : this.lives + 1;
					this.foodSprites[i].hits = 0;
				}
				break;
			case 1:
				this.foodSprites[i].active = false;
				this.foodSprites[i].hits = this.foodSprites[i].hits + 1;
				if(this.player.state != 0) {
					// state must change before the pools are rebuilt, because initBlocks and
					// initBombs choose altBallImage over ballImage from player.state >= 5.
					this.player.state = 0;
					if(this.foodSprites[i].hits >= 1) {
						if(this.weaponLevel == 0) {
							this.bullets = new Sprite[16];

							for(int j = 0; j < this.bullets.length; ++j) {
								try {
									this.bullets[j] = new Sprite(this.ballImage, 2);
								} catch(Exception exception1) {
								}

								this.bullets[j].frames[1][0] = 8;
								this.bullets[j].frame = 1;
								this.bullets[j].active = false;
							}

							this.coins = null;
							this.bombs = null;
						} else if(this.weaponLevel == 1) {
							this.bullets = new Sprite[16];

							for(int j = 0; j < this.bullets.length; ++j) {
								try {
									this.bullets[j] = new Sprite(this.ballImage, 2);
								} catch(Exception exception) {
								}

								this.bullets[j].frames[1][0] = 8;
								this.bullets[j].frame = 1;
								this.bullets[j].active = false;
							}

							this.blocks = null;
							this.initBlocks();
							this.coins = null;
							this.bombs = null;
						} else if(this.weaponLevel == 2) {
							this.bombs = null;
							this.initBombs();

							for(int j = 0; j < this.bullets.length; ++j) {
								this.bullets[j].hits = 1;
							}

							this.coins = null;
							this.blocks = null;
							this.score += 50;
						}

						this.foodSprites[i].hits = 0;
					}

					return;
				}

				if(this.weaponLevel == 0) {
					if(this.foodSprites[i].hits >= 1) {
						this.initBlocks();
						this.coins = null;
						this.bombs = null;
						this.foodSprites[i].hits = 0;
						++this.weaponLevel;
					}

					return;
				}

				if(this.weaponLevel == 1) {
					this.initBombs();

					for(int j = 0; j < this.bullets.length; ++j) {
						this.bullets[j].hits = 1;
					}

					this.coins = null;
					this.blocks = null;
					this.score += 50;
					this.foodSprites[i].hits = 0;
					++this.weaponLevel;
				}
				break;
			case 2:
				this.foodSprites[i].active = false;
				this.score += 50;
				this.foodSprites[i].hits = this.foodSprites[i].hits + 1;
				if(this.player.state == 0) {
					// Set before the rebuild so the new block and bomb sprites use altBallImage.
					this.player.state = 6;
					if(this.foodSprites[i].hits >= 1) {
						if(this.weaponLevel == 0) {
							if(this.altBallImage == null) {
								this.altBallImage = this.loadImage("iball1_");
							}

							this.bullets = new Sprite[16];

							for(int j = 0; j < this.bullets.length; ++j) {
								try {
									this.bullets[j] = new Sprite(this.altBallImage, 2);
									this.bullets[j].active = false;
								} catch(Exception exception) {
								}
							}

							this.bombs = null;
							this.coins = null;
							this.blocks = null;
						} else if(this.weaponLevel == 1) {
							this.blocks = null;
							this.initBlocks();
							this.coins = null;
							this.bombs = null;
						} else if(this.weaponLevel == 2) {
							this.bombs = null;
							this.initBombs();

							for(int j = 0; j < this.bullets.length; ++j) {
								this.bullets[j].hits = 1;
							}

							this.coins = null;
							this.blocks = null;
						}

						this.foodSprites[i].hits = 0;
					}

					return;
				}

				if(this.weaponLevel == 0) {
					if(this.foodSprites[i].hits >= 1) {
						this.initBlocks();
						this.coins = null;
						this.bombs = null;
						this.foodSprites[i].hits = 0;
						++this.weaponLevel;
					}

					return;
				}

				if(this.weaponLevel == 1) {
					this.initBombs();

					for(int j = 0; j < this.bullets.length; ++j) {
						this.bullets[j].hits = 1;
					}

					this.coins = null;
					this.blocks = null;
					this.foodSprites[i].hits = 0;
					++this.weaponLevel;
				}
				break;
			case 3:
				this.foodSprites[i].active = false;
				this.foodSprites[i].hits = this.foodSprites[i].hits + 1;
				this.score += 50;
				if(this.foodSprites[i].hits == 1) {
					this.specialAttacks = this.specialAttacks + 1 > 5 ? 5 : this.specialAttacks + 1;
					this.foodSprites[i].hits = 0;
				}
				break;
			default:
				break;
			}

		}
	}


	private void initCoins() {
		if(this.coinImage == null) {
			this.coinImage = this.loadImage("iball3");
		}

		try {
			if(this.coins == null) {
				this.coins = new Sprite[10];

				for(int i = 0; i < this.coins.length; ++i) {
					this.coins[i] = new Sprite(this.coinImage, 1);
					this.coins[i].active = false;
				}
			}
		} catch(Exception exception) {
			exception.printStackTrace();
		}

	}


	private void initBlocks() {
		if(this.altBallImage == null) {
			this.altBallImage = this.loadImage("iball1_");
		}

		// Pools are built lazily, so setting one to null elsewhere makes the next init call
		// rebuild it with the current form's image.
		if(this.blocks == null) {
			try {
				this.blocks = new Sprite[16];

				for(int i = 0; i < this.blocks.length; ++i) {
					// At player.state 5 and above the sprites use altBallImage with default frames.
					// Below that they use ballImage shown at frame 1, with that frame's first entry
					// set to 8.
					if(this.player != null && this.player.state >= 5) {
						this.blocks[i] = new Sprite(this.altBallImage, 2);
					} else {
						this.blocks[i] = new Sprite(this.ballImage, 2);
						this.blocks[i].frame = 1;
						this.blocks[i].frames[1][0] = 8;
					}

					this.blocks[i].active = false;
				}
			} catch(Exception exception) {
				exception.printStackTrace();
			}

		}
	}


	private void initBombs() {
		if(this.bombs == null) {
			try {
				this.bombs = new Sprite[64];

				for(int i = 0; i < this.bombs.length; ++i) {
					if(this.player != null && this.player.state >= 5) {
						this.bombs[i] = new Sprite(this.altBallImage, 2);
					} else {
						this.bombs[i] = new Sprite(this.ballImage, 2);
						this.bombs[i].frame = 1;
						this.bombs[i].frames[1][0] = 8;
					}

					this.bombs[i].active = false;
				}
			} catch(Exception exception) {
				exception.printStackTrace();
			}

		}
	}


	private void checkEnemyHits() {
		if(this.enemies != null) {
			for(int i = 0; i < this.enemies.length; ++i) {
				if(this.enemies[i].active && this.enemies[i].collidesWith(this.player) && this.player.dying == 0) {
					// A hit here costs a life only when losing is false, and it never starts the
					// death sequence.
					if(!this.losing) {
						--this.lives;
					}

					this.enemies[i].active = false;
					this.explodeAtEnemy(i);
				}
			}

		}
	}


	private void checkContacts() {
		// Contact damage is ignored while respawnTicks is below 50, and updateRespawn sets it to 0
		// at step 3 of the death sequence. The threshold is 1, so any single touch here costs a
		// life.
		if(this.enemies != null && this.respawnTicks >= 50) {
			for(int i = 0; i < this.enemies.length; ++i) {
				if(this.enemies[i].active && this.enemies[i].collidesWith(this.player) && this.player.dying == 0) {
					this.player.hits = this.player.hits + 1;
					this.enemies[i].active = false;
					this.foodSprites[2].hits = 0;
					this.explodeAtEnemy(i);
					if(this.player.hits >= 1) {
						this.player.hits = 0;
						--this.lives;
						this.player.dying = 1;

						for(int j = 0; j < this.bullets.length; ++j) {
							this.bullets[j].hits = 0;
						}

						this.foodSprites[2].hits = 0;
						this.specialAttacks = 3;
						this.coins = null;
						this.blocks = null;
						this.bombs = null;
					}
				}
			}
		}

		if(this.hazards != null && this.respawnTicks >= 50) {
			for(int i = 0; i < this.hazards.length; ++i) {
				if(this.hazards[i].active && this.hazards[i].collidesWith(this.player) && this.player.dying == 0) {
					this.player.hits = this.player.hits + 1;
					this.hazards[i].active = false;
					this.foodSprites[2].hits = 0;
					this.explodeAtHazard(i);
					if(this.player.hits >= 1) {
						this.player.hits = 0;
						--this.lives;
						this.player.dying = 1;

						for(int j = 0; j < this.bullets.length; ++j) {
							this.bullets[j].hits = 0;
						}

						this.foodSprites[2].hits = 0;
						this.specialAttacks = 3;
						this.coins = null;
						this.blocks = null;
						this.bombs = null;
					}
				}
			}
		}

		if(this.bosses[0] != null && this.respawnTicks >= 50 && this.bosses[0].active && this.bosses[0].collidesWith(this.player) && this.player.dying == 0) {
			this.player.hits = this.player.hits + 1;
			this.bosses[0].hits = this.bosses[0].hits + 20;
			this.foodSprites[2].hits = 0;
			if(this.player.hits >= 1) {
				this.player.hits = 0;
				--this.lives;
				this.player.dying = 1;

				for(int i = 0; i < this.bullets.length; ++i) {
					this.bullets[i].hits = 0;
				}

				this.foodSprites[2].hits = 0;
				this.specialAttacks = 3;
				this.coins = null;
				this.blocks = null;
				this.bombs = null;
			}
		}

		if(this.level == 3 && this.bosses[1] != null && this.respawnTicks >= 50 && this.bosses[1].active && this.bosses[1].collidesWith(this.player) && this.player.dying == 0) {
			this.player.hits = this.player.hits + 1;
			this.bosses[1].hits = this.bosses[1].hits + 20;
			this.foodSprites[2].hits = 0;
			if(this.player.hits >= 1) {
				this.player.hits = 0;
				--this.lives;
				this.player.dying = 1;

				for(int i = 0; i < this.bullets.length; ++i) {
					this.bullets[i].hits = 0;
				}

				this.foodSprites[2].hits = 0;
				this.specialAttacks = 3;
				this.coins = null;
				this.blocks = null;
				this.bombs = null;
			}
		}

		if(this.chasers != null && this.respawnTicks >= 50 && this.chasers[0].active && this.chasers[0].collidesWith(this.player) && this.player.dying == 0) {
			this.player.hits = this.player.hits + 1;
			this.chasers[0].hits = this.chasers[0].hits + 20;
			this.foodSprites[2].hits = 0;
			if(this.player.hits >= 1) {
				this.player.hits = 0;
				--this.lives;
				this.player.dying = 1;

				for(int i = 0; i < this.bullets.length; ++i) {
					this.bullets[i].hits = 0;
				}

				this.foodSprites[2].hits = 0;
				this.specialAttacks = 3;
				this.coins = null;
				this.blocks = null;
				this.bombs = null;
			}
		}

	}


	private void updateHazards() {
		Random random = new Random();
		if(this.hazards != null) {
			int i = 0;

			for(int j = 0; j < this.hazards.length; ++j) {
				if(this.hazards[j].x <= -this.hazards[j].frames[0][2]) {
					this.hazards[j].active = false;
				}

				if(this.hazards[j].active) {
					this.hazards[j].update();
					this.hazards[j].draw(this.graphics);
				} else {
					++i;
				}

				// nextInt can be negative, so the remainder ranges from -11 to 11 and only positive
				// values reach 11. That is about one tick in 24 for each live hazard on the right
				// half.
				if(this.hazards[j].x > GameCanvas.screenWidth / 2 && this.hazards[j].active && random.nextInt() % 12 == 11 && (this.bombSprites == null || this.bombSprites[0].hits == 1)) {
					this.dropBombs(j);
				}
			}

			// Once every hazard is inactive, the whole array is released.
			if(i == this.hazards.length) {
				this.hazards = null;
			}
		}

	}


	private void dropBombs(int i) {
		if(this.bombSprites == null) {
			if(this.altBallImage == null) {
				this.altBallImage = this.loadImage("iball1_");
			}

			// 21 slots: slot 0 for the flag plus 20 bombs.
			this.bombSprites = new Sprite[21];

			for(int j = 0; j < this.bombSprites.length; ++j) {
				try {
					this.bombSprites[j] = new Sprite(this.altBallImage, 2);
					this.bombSprites[j].frame = 1;
					this.bombSprites[j].frames[1][0] = 8;
					this.bombSprites[j].active = false;
					this.bombSprites[j].dy = 0;
					this.bombSprites[j].dx = 0;
					this.bombSprites[j].hits = -1;
				} catch(Exception exception) {
				}
			}
		}

		int count = 0;

		// Slot 0 is never fired. updateBombs uses its counter as a flag that is 1 only when no
		// bomb is still waiting, and updateHazards drops a new volley only then. A slot is free
		// when its dx and dy are both 0, which the resets in updateBombs and checkBombHit restore.
		for(int k = 1; k < this.bombSprites.length; ++k) {
			if(this.bombSprites[k].dx == 0 && this.bombSprites[k].dy == 0) {
				this.bombSprites[k].x = this.hazards[i].x + (this.hazards[i].frames[0][2] - this.bombSprites[k].frames[0][2]) / 2 - 10;
				this.bombSprites[k].y = this.hazards[i].y - this.bombSprites[k].frames[0][3] + 5;
				// split a speed of 7 between the axes, aimed towards the player
				double d;
				// If either difference is zero the split is skipped, leaving d at 0 and d1 at 7.
				if(this.player.y - this.hazards[i].y != 0 && this.player.x - this.hazards[i].x != 0) {
					d = Math.sqrt(49 / (1 + Math.abs((this.player.y - this.hazards[i].y) / (this.player.x - this.hazards[i].x) * ((this.player.y - this.hazards[i].y) / (this.player.x - this.hazards[i].x)))));
				} else {
					d = 0.0D;
				}

				// Example: with d at 7, d1 is 0, so the bomb moves with dx -9 and dy 0, or dy -2
				// when the player is more than 62 pixels above the bottom. With d at 0 the result
				// is dx -2, dy -7.
				double d1 = Math.sqrt(49.0D - d * d);
				if(d1 == 0.0D && this.player.y < GameCanvas.screenHeight - 22 - 40) {
					d1 += 2.0D;
				}

				// dx is always at most -2 and dy never positive, so bombs travel left and upward
				// or level.
				this.bombSprites[k].dx = -(int)d - 2;
				this.bombSprites[k].dy = -(int)d1;
				// Launches are staggered two ticks apart: 0, 2, 4 and so on. A counter of 0 means
				// in flight, above 0 a remaining delay, and -1 idle.
				this.bombSprites[k].hits = count * 2;
				// A volley holds max(1, level - 1) bombs, fewer if free slots run out: level 3
				// gives two, levels 1 and 2 give one.
				if(count >= this.level - 2) {
					break;
				}
				++count;
			}
		}

	}


	private void updateBombs() {
		if(this.bombSprites != null) {
			// Assume idle here; any bomb still counting down below sets the flag back to -1 for
			// this tick.
			this.bombSprites[0].hits = 1;

			for(int i = 1; i < this.bombSprites.length; ++i) {
				if(this.bombSprites[i].hits == 0) {
					if(!this.bombSprites[i].active) {
						this.bombSprites[i].active = true;
					}

					this.bombSprites[i].update();
					this.bombSprites[i].draw(this.graphics);
					this.checkBombHit(i);
				}

				if(this.bombSprites[i].hits > 0) {
					this.bombSprites[0].hits = -1;
					this.bombSprites[i].hits = this.bombSprites[i].hits - 1;
				}

				// Leaving the left, right or top edge returns the slot to idle, which makes it
				// free for dropBombs again.
				if(this.bombSprites[i].x < -5 || this.bombSprites[i].x > GameCanvas.screenWidth + 5 || this.bombSprites[i].y < -5) {
					this.bombSprites[i].active = false;
					this.bombSprites[i].dx = 0;
					this.bombSprites[i].dy = 0;
					this.bombSprites[i].hits = -1;
				}
			}

		}
	}


	private void checkBombHit(int i) {
		if(this.bombSprites[i].collidesWith(this.player)) {
			this.player.timer = 1;
			// Two bomb hits (6) pass the threshold of 4 and cost a life.
			this.player.hits = this.player.hits + 3;
			this.bombSprites[i].active = false;
			this.bombSprites[i].dx = 0;
			this.bombSprites[i].dy = 0;
			this.bombSprites[i].hits = -1;
		}

		if(this.player.hits >= 4) {
			this.player.hits = 0;
			--this.lives;
			this.player.dying = 1;

			for(int j = 0; j < this.bullets.length; ++j) {
				this.bullets[j].hits = 0;
			}

			this.specialAttacks = 3;
			this.blocks = null;
			this.bombs = null;
		}

	}


	private void updateChasers() {
		try {
			if(this.chasers != null) {
				for(int i = 0; i < this.chasers.length; ++i) {
					if(this.chasers[i].active) {
						// Chasers move left until they are their width plus 20 pixels from the
						// right edge. Then they patrol vertically at speed 3 between y 62 and
						// their height plus 62 pixels above the bottom.
						if(this.chasers[i].x + this.chasers[i].dx <= GameCanvas.screenWidth - this.chasers[i].frames[0][2] - 20) {
							this.chasers[i].dx = 0;
							this.chasers[i].dy = 3;
						} else if(this.chasers[i].y + this.chasers[i].dy <= 64 - 2) {
							this.chasers[i].dy = 3;
						} else if(this.chasers[i].y + this.chasers[i].dy >= GameCanvas.screenHeight - 22 - this.chasers[i].frames[0][3] - 40) {
							this.chasers[i].dy = -3;
						}

						if(this.chaserBalls != null) {
							this.checkBallHit(this.chaserBalls, i);
						}

						this.chasers[i].update();
						this.chasers[i].draw(this.graphics);
					}
				}
			}
		} catch(Exception exception) {
			exception.printStackTrace();
		}

	}


	private void checkBallHit(Sprite[] sprites, int i) {
		if(sprites[i].active && sprites[i].collidesWith(this.player) && this.player.dying == 0 && sprites[i].state == 0) {
			// Damage equals animFrames. state 1 marks the sprite as spent so it hurts only once,
			// except at animFrames 5, where it keeps hitting.
			this.player.hits = this.player.hits + this.animFrames;
			this.player.timer = 1;
			sprites[i].status = 10;
			if(this.animFrames != 5) {
				sprites[i].state = 1;
			}

			this.foodSprites[2].hits = 0;
			if(this.player.hits >= 11) {
				this.player.hits = 0;
				--this.lives;
				this.player.dying = 1;

				for(int j = 0; j < this.bullets.length; ++j) {
					this.bullets[j].hits = 0;
				}

				this.coins = null;
				this.blocks = null;
				this.bombs = null;
			}
		}

	}


    // 更新敌人
    private void updateEnemies() {
        // When a wave is finished enemies is null, and nothing is updated or drawn until the next
        // wave is set up.
        if (enemies == null) {
            return;
        }
        if (stage == STAGE_FLIGHT) {
            int i = 0;
            for (int j = 0; j < enemies.length; j++) {
                if (enemies[j].active) {
                    // Sprites bounce between 22 px margins. Reaching the bottom margin turns a
                    // sprite up-left at (-3, -6). Reaching the top margin while rising turns it
                    // down at dy 6, and dx stays -3.
                    if (enemies[j].y + enemies[j].dy >= screenHeight - enemies[j].frames[enemies[j].frame][3] - 22) {
                        enemies[j].dx = -3;
                        enemies[j].dy = -6;
                    }
                    if (enemies[j].dy < 0 && enemies[j].y + enemies[j].dy <= 22) {
                        enemies[j].dy = 6;
                    }
                    enemies[j].update();
                    enemies[j].draw(graphics);
                    // && binds tighter than ||. A sprite is dropped when it is fully past the left
                    // edge, or when it is left of the right edge and fully above the top.
                    if (enemies[j].x <= -enemies[j].frames[enemies[j].frame][2] || enemies[j].x < screenWidth && enemies[j].y <= -enemies[j].frames[enemies[j].frame][3]) {
                        enemies[j].active = false;
                    }
                }
                // i counts the inactive sprites seen so far. It can only equal the length on the
                // last index, and only when every sprite is inactive. The break is required
                // because enemies is null from here on.
                if (!enemies[j].active) {
                    i++;
                    if (i == enemies.length) {
                        enemies = null;
                        waveImage = null;
                        doneCount = 0;
                        setupPattern(STAGE_BOTTOM);
                        break;
                    }
                }
            }
        } else if (stage == STAGE_BOTTOM) {

            int i = 0;
            for (int j = 0; j < enemies.length; j++) {
                if (enemies[j].active) {
                    // As soon as any active sprite reaches the middle, the sprites at indices 0 to
                    // 4 all turn right in a fan, so this stage needs at least five sprites. Index
                    // 2 flies straight at 6, indices 1 and 3 rise, and indices 0 and 4 fall.
                    if (enemies[j].x <= screenWidth / 2) {
                        enemies[0].dx = +4;
                        enemies[0].dy = +4;
                        enemies[1].dx = +4;
                        enemies[1].dy = -4;
                        enemies[2].dx = +6;
                        enemies[2].dy = 0;
                        enemies[3].dx = +4;
                        enemies[3].dy = -4;
                        enemies[4].dx = +4;
                        enemies[4].dy = +4;
                    }

                    // This test reads waveImage, so it must be loaded for this stage. The right
                    // bound lets a sprite that turned right travel its own width plus 5 px past
                    // the edge.
                    if (enemies[j].x >= screenWidth + enemies[j].frames[enemies[j].frame][2] + 5
                            || enemies[j].x <= -10 || enemies[j].y >= screenHeight
                            || enemies[j].y <= -waveImage.getHeight()) {
                        enemies[j].active = false;
                    }
                    enemies[j].update();
                    enemies[j].draw(graphics);
                }
                if (!enemies[j].active) {
                    i++;
                    if (i != enemies.length) continue;
                    enemies = null;
                    waveImage = null;
                    setupPattern(STAGE_SPRING);
                    // Chaser setup runs after setupPattern, so the spring stage starts with them.
                    // Only inactive chasers are reset; active ones keep their course.
                    if (chasers == null) {
                        initChaser();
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
                                chasers[k].dx = -2;
                            }
                        }
                        initChaser();
                    }
                    break;
                }
            }
        } else if (stage == STAGE_SPRING) {

            int i = 0;
            for (int j = 0; j < enemies.length; j++) {
                if (enemies[j].active) {

                    // Spring sprites bounce between the 22 px margins at dx -2 and dy ±4.
                    if (enemies[j].y + enemies[j].dy <= 22) {
                        enemies[j].dx = -2;
                        enemies[j].dy = 4;
                    }
                    if (enemies[j].y + enemies[j].dy >= screenHeight - enemies[j].frames[enemies[j].frame][3] - 22) {
                        enemies[j].dx = -2;
                        enemies[j].dy = -4;

                    }

                    if (enemies[j].x <= -(enemies[j].frames[enemies[j].frame][2])) {
                        enemies[j].active = false;
                    }
                    enemies[j].update();
                    enemies[j].draw(graphics);
                }
                if (!enemies[j].active) {
                    i++;
                    if (i != enemies.length) continue;
                    enemies = null;
                    waveImage = null;
                    setupPattern(STAGE_DRILL);
                    break;
                }
            }
        } else if (stage == STAGE_DRILL) {
            int i = 0;
            for (int j = 0; j < enemies.length; j++) {
                if (enemies[j].active) {
                    if (enemies[j].x <= -10) {
                        enemies[j].active = false;
                    }
                    enemies[j].update();
                    enemies[j].draw(graphics);
                }
                if (!enemies[j].active) {
                    i++;
                    if (i != enemies.length) {
                        continue;
                    }
                    enemies = null;
                    waveImage = null;
                    doneCount = 0;
                    setupPattern(STAGE_PATROL);
                    break;
                }
            }
        } else if (stage == STAGE_PATROL) {
            int i = 0;
            for (int j = 0; j < enemies.length; j++) {
                if (enemies[j].active) {
                    if (enemies[j].x <= -10) {
                        enemies[j].active = false;
                    }
                    enemies[j].update();
                    enemies[j].draw(graphics);
                }
                if (!enemies[j].active) {
                    i++;
                    if (i != enemies.length) {
                        continue;
                    }
                    enemies = null;
                    waveImage = null;
                    doneCount = 0;
                    setupPattern(STAGE_MINES);
                    break;
                }
            }
        } else if (stage == STAGE_MINES) {
            int i = 0;
            for (int j = 0; j < enemies.length; j++) {
                if (enemies[j].active) {
                    // The dy == 0 test makes this happen once per sprite: the first dive sets dy
                    // to 5, so the test never passes again.
                    if (enemies[j].x < screenWidth - 20 && enemies[j].dy == 0) {
                        enemies[j].dx = -2;
                        enemies[j].dy = 5;
                    }

                    // Near the floor the sprite heads for the player at dx -5, with dy scaled to
                    // the slope. An enemy at (100, 180) and a player at (20, 100) give (100 - 180)
                    // * 5 / (100 - 20) = -5. This test uses the height of frame 0, not the current
                    // frame. Straight above or below the player the slope has no value, and the
                    // sprite keeps its speed.
                    if (enemies[j].y + enemies[j].dy > screenHeight - 22 - enemies[j].frames[0][3] && player.active
                            && enemies[j].x != player.x) {
                        enemies[j].dx = -5;
                        enemies[j].dy = (player.y - enemies[j].y) * 5 / (enemies[j].x - player.x);
                        // Upward speed is capped at 8; downward dy has no cap.
                        if (enemies[j].dy <= -8) {
                            enemies[j].dy = -8;
                        }
                    }

                    if (enemies[j].x <= -enemies[j].frames[enemies[j].frame][2]) {
                        enemies[j].active = false;
                    }
                    enemies[j].update();
                    enemies[j].draw(graphics);
                }
                if (!enemies[j].active) {
                    i++;
                    if (i != enemies.length) continue;
                    enemies = null;
                    waveImage = null;
                    setupPattern(STAGE_REFLECT);
                    break;
                }
            }
        } else if (stage == STAGE_REFLECT) {
            int i = 0;
            for (int j = 0; j < enemies.length; j++) {
                if (enemies[j].active) {
                    if (enemies[j].x < 0) {
                        enemies[j].active = false;
                    }
                    enemies[j].update();
                    enemies[j].draw(graphics);
                }
                if (!enemies[j].active) {
                    i++;
                    if (i != enemies.length) continue;
                    enemies = null;
                    waveImage = null;
                    setupPattern(STAGE_BOSS_RADAR);
                    break;
                }
            }
        } else if (stage == STAGE_BOSS_RADAR) {
            int i = 0;
            for (int j = 0; j < enemies.length; j++) {
                if (enemies[j].active) {
                    // The wave ends only when its sprites are 30 px past the left edge.
                    if (enemies[j].x <= -30) {
                        enemies[j].active = false;
                    }

                    enemies[j].update();
                    enemies[j].draw(graphics);
                }
                if (!enemies[j].active) {
                    i++;
                    if (i != enemies.length) continue;
                    enemies = null;
                    waveImage = null;
                    cycleCount++;
                    // levelRepeats is indexed by level - 1, so level must stay within 1 to
                    // levelRepeats.length. Once cycleCount reaches the limit no next stage is set.
                    // enemies then stays null and later calls return at the top.
                    if (cycleCount < levelRepeats[level - 1]) {
                        setupPattern(STAGE_FLIGHT);
                    }
                    break;
                }

            }
        } else if (stage == STAGE_MORE_BOSS) {
            if (enemies == null) {
                return;
            }
            for (int j = 0; j < enemies.length; j++) {
                if (enemies[j].active) {
                    // dx is forced to -8 every frame, overriding any speed set elsewhere.
                    enemies[j].dx = -8;
                    enemies[j].update();
                    enemies[j].draw(graphics);
                    if (enemies[j].x <= -20) {
                        enemies[j].active = false;
                    }
                }
                if (!enemies[j].active) {
                    enemies[j].done = 1;
                }
            }
            // The sum reads exactly indices 0 to 4, so the boss arrays must hold five sprites for
            // doneCount to reach the length. done is set to 1 and is not cleared here, so a sprite
            // stays counted once it goes inactive.
            doneCount = enemies[0].done + enemies[1].done
                    + enemies[2].done + enemies[3].done
                    + enemies[4].done;
            if (doneCount == enemies.length) {
                enemies = null;
                waveImage = null;
                doneCount = 0;
            }
        } else if (stage == STAGE_BOSS_SNAKE) {
            if (enemies == null) {
                return;
            }
            for (int j = 0; j < enemies.length; j++) {
                if (enemies[j].active) {
                    // A sprite moves at -4 while in the right half of the screen, then at -7 once
                    // past the middle.
                    if (enemies[j].x + enemies[j].dx >= screenWidth / 2) {
                        enemies[j].dx = -4;
                    }
                    if (enemies[j].x + enemies[j].dx < screenWidth / 2) {
                        enemies[j].dx = -7;
                    }
                    enemies[j].update();
                    enemies[j].draw(graphics);
                    if (enemies[j].x < 0) {
                        enemies[j].active = false;
                    }

                }
                if (!enemies[j].active) {
                    enemies[j].done = 1;
                }
            }
            doneCount = enemies[0].done + enemies[1].done
                    + enemies[2].done + enemies[3].done
                    + enemies[4].done;
            if (doneCount == enemies.length) {
                enemies = null;
                waveImage = null;
                doneCount = 0;
            }
        }
    }


    private void drawScore() {
        if (levelChanging) {
            return;
        }
        // The digit sprite is built once. If construction throws, scoreDigit stays null, the score
        // is skipped, and the build is tried again on the next call.
        if (scoreDigit == null) {
            try {
                scoreDigit = new Sprite(scoreDigitsImage, 10);
                for (int i = 0; i < 10; i++) {
                    // Digit n starts at x = 5n + 1 in the strip and is 5 px wide, so digit 7
                    // starts at 36.
                    scoreDigit.frames[i][0] = i * 5 + 1; // x 偏移
                    scoreDigit.frames[i][2] = 5;// 单帧宽度
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 采用五位数字显示
        if (scoreDigit != null && score >= 0) {
            // Only the last five digits are shown, so 123456 draws 2 3 4 5 6. Leading zeros are
            // drawn, and a negative score draws nothing.
            int tenThousands = score / 10000 % 10;
            int thousands = score / 1000 % 10;

            int hundreds = score / 100 % 10;
            int tens = score / 10 % 10;
            int ones = score % 10;

            if (tenThousands >= 0) {
                scoreDigit.frame = tenThousands;
                // Digits start 52 px from the right edge and are spaced 8 px apart.
                scoreDigit.x = screenWidth - 60 + 8;
                scoreDigit.y = 6;
                scoreDigit.draw(graphics);
            }
            if (thousands >= 0) {
                scoreDigit.frame = thousands;
                scoreDigit.x = screenWidth - 60 + 16;
                scoreDigit.y = 6;
                scoreDigit.draw(graphics);
            }

            if (hundreds >= 0) {
                scoreDigit.frame = hundreds;
                scoreDigit.x = screenWidth - 60 + 24;
                scoreDigit.y = 6;
                scoreDigit.draw(graphics);
            }
            if (tens >= 0) {
                scoreDigit.frame = tens;
                scoreDigit.x = screenWidth - 60 + 32;
                scoreDigit.y = 6;
                scoreDigit.draw(graphics);
            }
            if (ones >= 0) {
                scoreDigit.frame = ones;
                scoreDigit.x = screenWidth - 60 + 40;
                scoreDigit.y = 6;
                scoreDigit.draw(graphics);
            }
        }

    }


    private void drawHud() {
        if (levelChanging) {
            return;
        }
        //绘制 HUD
        graphics.drawImage(hudFrame, 0,
                (screenHeight - hudFrame.getHeight()) / 2, 0);

        if (lifeImage == null) {
            lifeImage = loadImage("life");
        }
        if (livesIcon == null) {
            livesIcon = loadImage("lif");
        }
        if (livesIcon != null) {
            graphics.setColor(0xFF, 0xFF, 0xFF);
            graphics.drawImage(livesIcon, 4, screenHeight
                    - livesIcon.getHeight() - 2, 0);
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

        if (lifeImage != null) {
            int index = 0;
            // Each hit removes one of 12 life icons. With no player, or with negative hits, no
            // icon is drawn. At 12 or more hits the loop also draws none.
            if (player != null && player.hits >= 0) {
                index = player.hits;
            } else {
                index = 12;
            }
            // 绘制生命值
            for (int i = 0; i < 12 - index; i++) {
                graphics.drawImage(lifeImage, 35 + i * lifeImage.getWidth(),
                        screenHeight - lifeImage.getHeight() - 2, 0);
            }

        }

        if (player != null && specialAttackIcon != null) {
            for (int i = 0; i < specialAttacks; i++) {
                // specialAttacks icons are drawn in a row from x 6, each one icon width plus 2 px
                // apart. With a 10 px icon they sit at x = 6, 18 and 30.
                graphics.drawImage(specialAttackIcon,
                        6 + i * specialAttackIcon.getWidth() + i * 2, 1, 0);
            }
        }

    }


    private void placeShot(int index, int x, int y, int delay) {
        if (enemies != null && enemyShots != null) {
            // The shot's right edge is placed at x, so the shot starts just left of the given
            // point. Nothing moves unless both enemies and enemyShots exist.
            enemyShots[index].x = x
                    - enemyShots[index].frames[enemyShots[index].frame][2];
            enemyShots[index].y = y;
        }
    }


    private void spawnEnemyShots() {
        Random random = new Random();
        // Without sprites or a shot pool, only levels 4 and 5 carry on, to the bolt section below.
        if (enemies == null || enemyShots == null) {
            if (level != 4 && level != 5) {
                return;
            }
        } else {
            if (stage == STAGE_FLIGHT
                    && (level == 2 || level == 3 || level == 4 || level == 5)) {
                // The last two shot slots are never filled here. At most one shot fires per call:
                // each free slot gets a 1 in 30 roll against a random enemy, and the loop breaks
                // after the first shot.
                for (int k = 0; k < enemyShots.length - 2; k++) {
                    int rand = Math.abs(random.nextInt()) % enemies.length;
                    // The shooting sprite must be fully on screen.
                    if (enemies[rand].active && !enemyShots[k].active
                            && (enemies[rand].x >= 0)
                            && (enemies[rand].x <= screenWidth
                            - enemies[rand].frames[enemies[rand].frame][2])
                            && (enemies[rand].y >= 0)
                            && (enemies[rand].y <= screenHeight
                            - enemies[rand].frames[enemies[rand].frame][3])) {
                        if (0 != Math.abs(random.nextInt()) % 30) {
                            continue;
                        }
                        // A slot can keep the speed of its last shot, so a straight shot clears dy.
                        enemyShots[k].dy = 0;
                        if (level == 2) {
                            placeShot(k, enemies[rand].x - 2,
                                    enemies[rand].y + 2,
                                    enemies[rand].fireDelay);
                            enemyShots[k].dx = -8;
                        } else if (level == 3) {
                            placeShot(k, enemies[rand].x - 2,
                                    enemies[rand].y + 12,
                                    enemies[rand].fireDelay);
                            enemyShots[k].dx = -8;
                        } else if (level == 4 || level == 5) {
                            placeShot(k, enemies[rand].x - 2,
                                    enemies[rand].y + 2,
                                    enemies[rand].fireDelay);
                            if (player.active) {
                                double dby = 0;

                                // If the player is level with the enemy or straight above or below
                                // it, dby stays 0 and the shot goes horizontally at 8 toward the
                                // player's side.
                                if (player.y - enemies[rand].y != 0
                                        && player.x - enemies[rand].x != 0) {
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
                                                            .abs((player.y - enemies[rand].y)
                                                                    / (player.x
                                                                    - enemies[rand].x)
                                                                    * ((player.y - enemies[rand].y) / (player.x - enemies[rand].x)))

                                            )));
                                }
                                double dbx = Math.sqrt(64 - dby * dby);

                                // Both magnitudes are never negative, so the direction comes only
                                // from these position tests.
                                if (player.x < enemies[rand].x) {
                                    enemyShots[k].dx = -(int) dbx;
                                } else {
                                    enemyShots[k].dx = (int) dbx;
                                }
                                if (player.y < enemies[rand].y) {
                                    enemyShots[k].dy = -(int) dby;
                                } else {
                                    enemyShots[k].dy = (int) dby;
                                }
                            } else {
                                enemyShots[k].dx = -8;
                            }
                        }

                        enemyShots[k].active = true;
                        break;
                    }
                }
            }

            if (stage == STAGE_SPRING || stage == STAGE_BOTTOM
                    || stage == STAGE_PATROL) {
                for (int k = 0; k < enemyShots.length - 2; k++) {
                    int rand = Math.abs(random.nextInt()) % enemies.length;
                    if (!enemies[rand].active
                            || enemyShots[k].active
                            || enemies[rand].x < 0
                            || enemies[rand].x > screenWidth
                            - enemies[rand].frames[enemies[rand].frame][2]
                            || enemies[rand].y < 0
                            || enemies[rand].y > screenHeight
                            - enemies[rand].frames[enemies[rand].frame][3]) {
                        continue;
                    }
                    if (0 == Math.abs(random.nextInt()) % 30) {
                        enemyShots[k].dy = 0;
                        if ((level == 1 && stage == STAGE_BOTTOM) || (level == 3 && stage == STAGE_SPRING)
                                || (level == 2 && stage == STAGE_PATROL)) {
                            placeShot(k, enemies[rand].x - 2,
                                    enemies[rand].y + 2,
                                    enemies[rand].fireDelay);
                            enemyShots[k].dx = -8;
                        } else if (level == 1
                                && (stage == STAGE_SPRING || stage == STAGE_PATROL)
                                || stage == STAGE_BOTTOM && level != 1) {
                            placeShot(k, enemies[rand].x - 2,
                                    enemies[rand].y + 2,
                                    enemies[rand].fireDelay);
                            enemyShots[k].dx = -8;
                        } else if (stage == STAGE_SPRING && level == 2) {
                            placeShot(k, enemies[rand].x - 2,
                                    enemies[rand].y + 3,
                                    enemies[rand].fireDelay);
                            enemyShots[k].dx = -8;
                        } else if (stage == STAGE_PATROL && level == 3) {
                            placeShot(k, enemies[rand].x - 2,
                                    enemies[rand].y + 12,
                                    enemies[rand].fireDelay);
                            enemyShots[k].dx = -8;
                        }

                        // This block runs after the chain above, not instead of it. At level 5,
                        // and in STAGE_SPRING at any level, it re-places the shot and overwrites
                        // the dx set there.
                        if ((level == 4 && (stage == STAGE_BOTTOM || stage == STAGE_PATROL)) || level == 5 || stage == STAGE_SPRING) {
                            placeShot(k, enemies[rand].x - 2,
                                    enemies[rand].y + 2,
                                    enemies[rand].fireDelay);
                            if (player.active && enemies[rand].active) {
                                int bby = 0;
                                if (player.y - enemies[rand].y != 0
                                        && player.x - enemies[rand].x != 0) {
                                    // This is the same aim, but bby is truncated before bbx is
                                    // worked out. For m = 0 that gives bby 2 and bbx sqrt(60),
                                    // cast to 7.
                                    bby = (int) Math
                                            .sqrt(

                                                    8
                                                            / (1 + Math
                                                            .abs((player.y - enemies[rand].y)
                                                                    / (player.x
                                                                    - enemies[rand].x)
                                                                    * ((player.y - enemies[rand].y) / (player.x - enemies[rand].x)))

                                            ));
                                }
                                int bbx = (int) Math.sqrt(64 - (bby * bby));


                                if (player.x < enemies[rand].x) {
                                    enemyShots[k].dx = -bbx;
                                } else {
                                    enemyShots[k].dx = bbx;
                                }
                                if (player.y < enemies[rand].y) {
                                    enemyShots[k].dy = -bby;
                                } else {
                                    enemyShots[k].dy = bby;
                                }
                            } else {
                                enemyShots[k].dx = -8;
                            }
                        }

                        // This runs last, so at level 5 in STAGE_BOTTOM it overrides the block
                        // above and starts the shot 11 px lower.
                        if (level == 5 && stage == STAGE_BOTTOM) {
                            placeShot(k, enemies[rand].x - 2,
                                    enemies[rand].y + 11,
                                    enemies[rand].fireDelay);
                            if (player.active) {
                                double bby = 0;
                                if (player.y - enemies[rand].y != 0
                                        && player.x - enemies[rand].x != 0) {
                                    bby = (Math
                                            .sqrt(

                                                    8
                                                            / (1 + Math
                                                            .abs((player.y - enemies[rand].y)
                                                                    / (player.x
                                                                    - enemies[rand].x)
                                                                    * ((player.y - enemies[rand].y) / (player.x - enemies[rand].x)))

                                            )));
                                }
                                double bbx = Math.sqrt(64 - (bby * bby));


                                if (player.x < enemies[rand].x) {
                                    enemyShots[k].dx = -(int) bbx;
                                } else {
                                    enemyShots[k].dx = (int) bbx;
                                }
                                if (player.y < enemies[rand].y) {
                                    enemyShots[k].dy = -(int) bby;
                                } else {
                                    enemyShots[k].dy = (int) bby;
                                }
                            } else {
                                enemyShots[k].dx = -8;
                            }
                        }

                        enemyShots[k].active = true;
                        break;
                    }
                }

            }
            if (stage == STAGE_DRILL || stage == STAGE_REFLECT
                    || stage == STAGE_BOSS_RADAR) {
                // One random enemy that is fully on screen has a 1 in 10 chance per call to fire a
                // fan of three. The fan goes into the first three free slots: straight left,
                // up-left and down-left.
                int rand = Math.abs(random.nextInt()) % enemies.length;
                if (enemies[rand].active
                        && enemies[rand].x >= 0
                        && enemies[rand].x <= screenWidth
                        - enemies[rand].frames[enemies[rand].frame][2]
                        && enemies[rand].y >= 0
                        && enemies[rand].y <= screenHeight
                        - enemies[rand].frames[enemies[rand].frame][3]
                        && 0 == Math.abs(random.nextInt()) % 10) {
                    for (int count = 0, k = 0; k < enemyShots.length - 2; k++) {
                        if (!enemyShots[k].active) {
                            if ((level != 5 && stage == STAGE_DRILL)
                                    || (stage == STAGE_REFLECT && level != 5)
                                    || stage == STAGE_BOSS_RADAR) {

                                placeShot(k, enemies[rand].x - 2,
                                        enemies[rand].y + 2,
                                        enemies[rand].fireDelay);
                            } else if ((stage == STAGE_DRILL && level == 5)
                                    || (level == 5 && stage == STAGE_REFLECT)) {
                                placeShot(k, enemies[rand].x - 2,
                                        enemies[rand].y + 12,
                                        enemies[rand].fireDelay);
                            }
                            if (count == 0) {
                                enemyShots[k].dx = -8;
                                enemyShots[k].dy = 0;
                            } else if (count == 1) {
                                enemyShots[k].dx = -6;
                                enemyShots[k].dy = -5;
                            } else if (count == 2) {
                                enemyShots[k].dx = -6;
                                enemyShots[k].dy = 5;
                            }
                            enemyShots[k].active = true;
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
                if (altBallImage == null) {
                    altBallImage = loadImage("iball1_");
                }
                boltSprites = new Sprite[20];
                for (int k = 0; k < boltSprites.length; k++) {
                    try {
                        boltSprites[k] = new Sprite(altBallImage, 2);
                        boltSprites[k].frame = 1;
                        boltSprites[k].frames[1][0] = 8;
                        boltSprites[k].active = false;
                    } catch (Exception e) {
                    }
                }
            }

            if (enemies == null || boltSprites == null) {
                return;
            }
            int rand = Math.abs(random.nextInt()) % enemies.length;
            if (!enemies[rand].active || enemies[rand].x < 0
                    || enemies[rand].x > screenWidth
                    - enemies[rand].frames[enemies[rand].frame][2]
                    || enemies[rand].y < 0
                    || enemies[rand].y > screenHeight
                    - enemies[rand].frames[enemies[rand].frame][3]) {
                return;
            }

            if (0 == Math.abs(random.nextInt()) % 10) {
                // Only level 4 in STAGE_BOSS_RADAR fires the three-bolt fan here.
                for (int count = 0, k = 0; k < boltSprites.length - 2; k++) {
                    if (!boltSprites[k].active) {
                        if (level == 4 && stage == STAGE_BOSS_RADAR) {
                            boltSprites[k].x = enemies[rand].x - 2;
                            boltSprites[k].y = enemies[rand].y + 11;
                            if (count == 0) {
                                boltSprites[k].dx = -8;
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
                // Only the listed level and stage pairs fire an aimed bolt: the first free bolt in
                // the first 18 slots is moved to the shooter, aimed and launched.
                for (int k = 0; k < boltSprites.length - 2; k++) {
                    if (!boltSprites[k].active) {
                        if ((level == 4 && stage == STAGE_SPRING)
                                || (level == 5 && stage == STAGE_FLIGHT)
                                || (level == 5 && stage == STAGE_PATROL)) {
                            boltSprites[k].x = enemies[rand].x - 2;
                            boltSprites[k].y = enemies[rand].y + 11;
                        } else {
                            break;
                        }
                        if (player.active) {
                            double dby = 0;
                            if (player.y - enemies[rand].y != 0
                                    && player.x - enemies[rand].x != 0) {
                                dby = Math
                                        .sqrt(

                                                8
                                                        / (1 + Math
                                                        .abs((player.y - enemies[rand].y)
                                                                / (player.x - enemies[rand].x)
                                                                * ((player.y - enemies[rand].y) / (player.x - enemies[rand].x)))

                                        ));
                            }
                            double dbx = Math.sqrt(64 - dby * dby);

                            if (player.x < enemies[rand].x) {
                                boltSprites[k].dx = -(int) dbx;
                            } else {
                                boltSprites[k].dx = (int) dbx;
                            }
                            if (player.y < enemies[rand].y) {
                                boltSprites[k].dy = -(int) dby;
                            } else {
                                boltSprites[k].dy = (int) dby;
                            }
                        } else {
                            boltSprites[k].dx = -8;
                        }
                        boltSprites[k].active = true;
                        break;
                    }
                }
            }
        }
    }


   /**
    * Both enemy arrays must exist, although only enemyShots is written.
    */
   private void placeEnemy(int index, int x, int y, int frame, int vx, int vy) {
      if (this.enemies != null && this.enemyShots != null) {
         this.enemyShots[index].x = x;
         this.enemyShots[index].y = y;
         this.enemyShots[index].frame = frame;
         this.enemyShots[index].dx = vx;
         this.enemyShots[index].dy = vy;
      }

   }


   private void placeFollower(int index, int x, int y, int vx, int vy) {
      // bosses itself must be non-null; only its first entry and the group are tested.
      if (this.bosses[0] != null && this.ballGroup != null) {
         this.ballGroup[index].x = x;
         this.ballGroup[index].y = y;
         this.ballGroup[index].dx = vx;
         this.ballGroup[index].dy = vy;
      }

   }


   private void placeSecondary(int index, int x, int y, int vx, int vy) {
      if (this.bosses[1] != null && this.ballGroupAlt != null) {
         this.ballGroupAlt[index].x = x;
         this.ballGroupAlt[index].y = y;
         this.ballGroupAlt[index].dx = vx;
         this.ballGroupAlt[index].dy = vy;
      }

   }


   private void layoutFormation() {
      int i;
      if (this.bosses[0] != null && this.ballGroup != null) {
         // A three-member group is replaced whenever it is not animated, and always at level 1.
         // spawnRandom must leave ballGroup non-null, because the loop below reads its length
         // straight away.
         if (this.ballGroup.length == 3 && !this.animated || this.level == 1 && this.ballGroup.length == 3) {
            this.ballGroup = null;
            this.ballOffsets = null;
            this.ballGroupAlt = null;
            this.spawnRandom();
         }

         for(i = 0; i < this.ballGroup.length; ++i) {
            // Members are launched only while the source's bottom edge is below y = 8, that is,
            // once the source has come partly into view.
            if (!this.ballGroup[i].active && this.bosses[0].active && this.bosses[0].y + this.bosses[0].frames[this.bosses[0].frame][3] > 8) {
               if (this.animated) {
                  if (this.level == 1) {
                     // At level 1 the members are stacked 6 pixels apart, starting 8 above the
                     // source, with odd indices 10 pixels to the left. For i = 3 that gives x -
                     // 10, y + 10. Member 4 is then moved 9 pixels right.
                     this.placeFollower(i, this.bosses[0].x - 10 * (i % 2), this.bosses[0].y - 8 + i * 6, this.ballOffsets[i][0], this.ballOffsets[i][1]);
                     this.ballGroup[i].active = true;
                     if (i == 4) {
                        this.ballGroup[i].x += 9;
                     }
                  }

                  if (this.level == 2 && this.ballGroup.length == 3) {
                     int part = 0;
                     // The three parts are laid out in one pass using frame 0 sizes, not the
                     // current frames.
                     this.placeFollower(part, this.bosses[0].x - this.ballGroup[part].frames[0][2] + 2, this.bosses[0].y + (this.bosses[0].frames[0][3] - this.ballGroup[part].frames[0][3]) / 2 + 8, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroup[part].active = true;
                     ++part;
                     this.placeFollower(part, this.bosses[0].x - this.ballGroup[part].frames[0][2] + this.bosses[0].frames[0][2] / 2 - 5, this.bosses[0].y + this.ballGroup[part].frames[0][3] - 4, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroup[part].active = true;
                     ++part;
                     if (part >= 3) {
                        part = 2;
                     }

                     this.placeFollower(part, this.bosses[0].x - this.ballGroup[part].frames[0][2] + this.bosses[0].frames[0][2] / 2 + 1, this.bosses[0].y + this.bosses[0].frames[0][3] - this.ballGroup[part].frames[0][3] + 2, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     // At level 2 this leaves the third part placed but inactive.
                     if (this.level != 2 && this.level != 4) {
                        this.ballGroup[part].active = true;
                     } else {
                        this.ballGroup[part].active = false;
                     }

                     // Setting i to the length ends the outer loop, since all three parts were
                     // placed together.
                     i = this.ballGroup.length;
                     if (this.level == 4) {
                        this.ballGroup[1].x -= 7;
                        this.ballGroup[1].y -= 3;
                        // At level 4, part 1 is moved 7 left and 3 up, and part 2 is set 5 pixels
                        // left of it.
                        this.ballGroup[2].x = this.ballGroup[1].x - 5;
                     }
                  }

                  if (this.level == 3 && this.ballGroup.length == 3) {
                     int part = 0;
                     this.placeFollower(part, this.bosses[0].x - this.ballGroup[part].frames[0][2] + 2, this.bosses[0].y + (this.bosses[0].frames[0][3] - this.ballGroup[part].frames[0][3]) / 2 + 1, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroup[part].active = true;
                     ++part;
                     this.placeFollower(part, this.bosses[0].x - this.ballGroup[part].frames[0][2] + this.bosses[0].frames[0][2] / 2 + 1, this.bosses[0].y + this.ballGroup[part].frames[0][3] - 4, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroup[part].active = true;
                     ++part;
                     if (part >= 3) {
                        part = 2;
                     }

                     this.placeFollower(part, this.bosses[0].x - this.ballGroup[part].frames[0][2] + this.bosses[0].frames[0][2] / 2 + 1, this.bosses[0].y + this.bosses[0].frames[0][3] - this.ballGroup[part].frames[0][3] + 2, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     if (this.level != 2 && this.level != 4) {
                        this.ballGroup[part].active = true;
                     } else {
                        this.ballGroup[part].active = false;
                     }

                     i = this.ballGroup.length;
                     if (this.level == 4) {
                        this.ballGroup[1].x -= 7;
                        this.ballGroup[1].y -= 3;
                        this.ballGroup[2].x = this.ballGroup[1].x - 5;
                     }
                  }

                  if (this.level == 4 && this.ballGroup.length == 3) {
                     int part = 0;
                     this.placeFollower(part, this.bosses[0].x - this.ballGroup[part].frames[0][2] + 5, this.bosses[0].y + (this.bosses[0].frames[0][3] - this.ballGroup[part].frames[0][3]) / 2 + 7, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroup[part].active = true;
                     ++part;
                     this.placeFollower(part, this.bosses[0].x - this.ballGroup[part].frames[0][2] + this.bosses[0].frames[0][2] / 2 - 18, this.bosses[0].y + this.ballGroup[part].frames[0][3] + 5, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroup[part].active = true;
                     ++part;
                     if (part >= 3) {
                        part = 2;
                     }

                     this.placeFollower(part, this.bosses[0].x - this.ballGroup[part].frames[0][2] + this.bosses[0].frames[0][2] / 2 + 1, this.bosses[0].y + this.bosses[0].frames[0][3] - this.ballGroup[part].frames[0][3] + 2, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     if (this.level != 2 && this.level != 4) {
                        this.ballGroup[part].active = true;
                     } else {
                        this.ballGroup[part].active = false;
                     }

                     i = this.ballGroup.length;
                     if (this.level == 4) {
                        this.ballGroup[1].x -= 7;
                        this.ballGroup[1].y -= 3;
                        this.ballGroup[2].x = this.ballGroup[1].x - 5;
                     }
                  }
               } else {
                  // Centres the member on the source. For a source 20 wide at x = 100 and a member
                  // 6 wide, x = 100 + 10 - 3 = 107; y is worked out the same way.
                  this.placeFollower(i, this.bosses[0].x + this.bosses[0].frames[this.bosses[0].frame][2] / 2 - this.ballGroup[i].frames[this.ballGroup[i].frame][2] / 2, this.bosses[0].y + this.bosses[0].frames[this.bosses[0].frame][3] / 2 - this.ballGroup[i].frames[this.ballGroup[i].frame][3] / 2, this.ballOffsets[i][0], this.ballOffsets[i][1]);
                  this.ballGroup[i].active = true;
               }
            }
         }
      }

      if (this.bosses[1] != null && this.ballGroupAlt != null) {
         // This reads ballGroup.length, so ballGroup must be non-null whenever the second source
         // exists.
         if ((this.level == 1 || this.level == 2 || this.level == 3) && this.ballGroup.length == 3 && !this.animated || this.level == 4 && this.ballGroup.length == 3 || this.level == 1 && this.ballGroup.length == 3) {
            this.ballGroup = null;
            this.ballGroupAlt = null;
            this.ballOffsets = null;
            this.spawnRandom();
         }

         for(i = 0; i < this.ballGroupAlt.length; ++i) {
            // Slots in this group are tested for null, unlike those in the first group.
            if (this.ballGroupAlt[i] != null && this.ballGroupAlt != null && !this.ballGroupAlt[i].active && this.bosses[1].active && this.bosses[1].y + this.bosses[1].frames[this.bosses[1].frame][3] > 8) {
               if (this.animated) {
                  if ((this.level == 2 || this.level == 3) && this.ballGroupAlt.length == 3) {
                     int part = 0;
                     this.placeSecondary(part, this.bosses[1].x - this.ballGroupAlt[part].frames[0][2] + 2, this.bosses[1].y + (this.bosses[1].frames[0][3] - this.ballGroupAlt[part].frames[0][3]) / 2 + 1, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroupAlt[part].active = true;
                     ++part;
                     this.placeSecondary(part, this.bosses[1].x - this.ballGroupAlt[part].frames[0][2] + this.bosses[1].frames[0][2] / 2 + 1, this.bosses[1].y + this.ballGroupAlt[part].frames[0][3] - 3, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroupAlt[part].active = true;
                     ++part;
                     if (part >= 3) {
                        part = 2;
                     }

                     this.placeSecondary(part, this.bosses[1].x - this.ballGroupAlt[part].frames[0][2] + this.bosses[1].frames[0][2] / 2 + 1, this.bosses[1].y + this.bosses[1].frames[0][3] - this.ballGroupAlt[part].frames[0][3] + 2, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroupAlt[part].active = true;
                     i = this.ballGroupAlt.length;
                  }
               } else {
                  this.placeSecondary(i, this.bosses[1].x + this.bosses[1].frames[this.bosses[1].frame][2] / 2 - this.ballGroupAlt[i].frames[this.ballGroupAlt[i].frame][2] / 2, this.bosses[1].y + this.bosses[1].frames[this.bosses[1].frame][3] / 2 - this.ballGroupAlt[i].frames[this.ballGroupAlt[i].frame][3] / 2, this.ballOffsets[i][0], this.ballOffsets[i][1]);
                  this.ballGroupAlt[i].active = true;
               }
            }
         }
      }

   }


   /**
    * Uses the same launch rule as the non-animated path of layoutFormation: every idle member is
    * centred on bosses[0] and activated, with no per-level layout.
    */
   private void alignFollowers() {
      if (this.bosses[0] != null && this.ballGroup != null) {
         for(int i = 0; i < this.ballGroup.length; ++i) {
            if (!this.ballGroup[i].active && this.bosses[0].active && this.bosses[0].y + this.bosses[0].frames[this.bosses[0].frame][3] > 8) {
               this.placeFollower(i, this.bosses[0].x + this.bosses[0].frames[this.bosses[0].frame][2] / 2 - this.ballGroup[i].frames[this.ballGroup[i].frame][2] / 2, this.bosses[0].y + this.bosses[0].frames[this.bosses[0].frame][3] / 2 - this.ballGroup[i].frames[this.ballGroup[i].frame][3] / 2, this.ballOffsets[i][0], this.ballOffsets[i][1]);
               this.ballGroup[i].active = true;
            }
         }
      }

   }


   private void updateFollowers() {
      if (this.bosses[0] != null && this.ballGroup != null) {
         ++this.ballGroupTimer;

         int slot;
         for(slot = 0; this.ballGroup != null && slot < this.ballGroup.length; ++slot) {
            if (this.ballGroup[slot].active && this.ballGroup[slot].state == 0) {
               ++this.doneCount;
               if (this.respawnTicks >= 50) {
                  // Hits are checked only while respawnTicks is at least 50.
                  this.checkBallHit(this.ballGroup, slot);
               }

               // doneCount is not reset per call, so it keeps rising with every active, unhit
               // member. releaseState switches to 1 and formationCount rises only on the call where
               // the count equals the group length exactly, and the member that reaches that count
               // is not moved on that call.
               if (this.doneCount == this.ballGroup.length) {
                  this.releaseState = 1;
                  ++this.formationCount;
               } else {
                  if (this.releaseState == 1) {
                     if (this.animated && (this.level == 2 || this.level == 3 || this.level == 4)) {
                        this.ballGroup[slot].dx = this.bosses[0].dx;
                        this.ballGroup[slot].dy = this.bosses[0].dy;
                        this.ballGroup[slot].update();
                        // ballGroup[0].animTick is the clock for the whole group, kept in 0..11 by
                        // the wrap at the end of this method. Frames step down at ticks 4 and 6
                        // and up at ticks 8 and 10, so each 12-tick cycle ends on the frame it
                        // started from.
                        if (this.ballGroup[0].animTick >= 4) {
                           if (slot >= this.ballGroup.length) {
                              break;
                           }

                           this.ballGroup[slot].active = true;
                           this.ballGroup[slot].draw(this.graphics);
                           if (this.ballGroup[0].animTick != 4 && this.ballGroup[0].animTick != 6) {
                              if (this.ballGroup[0].animTick == 8 || this.ballGroup[0].animTick == 10) {
                                 ++this.ballGroup[slot].frame;
                              }
                           } else {
                              --this.ballGroup[slot].frame;
                           }
                        }
                     } else {
                        // Precedence makes this (animated and level 1) or level 4, so level 4
                        // swaps frames whether or not the group is animated. With tick % 4, frame
                        // 0 shows on ticks 0 to 2 and frame 1 on tick 3.
                        if (this.animated && this.level == 1 || this.level == 4) {
                           if (this.ballGroup[0].animTick % 4 <= 2) {
                              this.ballGroup[slot].frame = 0;
                           } else {
                              this.ballGroup[slot].frame = 1;
                           }
                        }

                        this.ballGroup[slot].update();
                        this.ballGroup[slot].draw(this.graphics);
                     }
                  }

                  // A member leaves once its next x would be at or past -120, or, for an animated
                  // group, after more than 50 timer ticks. Nulling the array also ends this loop
                  // through its null test. At level 3 the offsets are kept, and the respawn is
                  // left to the check at the end of this method.
                  if (this.ballGroup[slot].x + this.ballGroup[slot].dx <= -120 || this.animated && (this.level == 1 || this.level == 2 || this.level == 3 || this.level == 4) && this.ballGroupTimer > 50) {
                     if (this.animated) {
                        this.animated = false;
                     }

                     this.ballGroup = null;
                     if (this.level != 3) {
                        this.ballOffsets = null;
                        this.spawnRandom();
                     }

                     this.ballGroupTimer = 0;
                     this.doneCount = 0;
                     this.releaseState = 0;
                  }
               }
            }
         }

         // The group may have been discarded in the loop above, so the clock is advanced only if
         // the group still exists.
         if (this.ballGroup != null) {
            ++this.ballGroup[0].animTick;
            this.ballGroup[0].animTick %= 12;
         }
      }

      // The second group runs only at level 3 and shares ballGroupTimer, doneCount and releaseState
      // with the first. With both groups alive the timer advances twice per call, so the 50-tick
      // limit is passed after about 26 calls.
      if (this.level == 3 && this.bosses[1] != null && this.ballGroupAlt != null) {
         ++this.ballGroupTimer;

         for(int i = 0; this.ballGroupAlt != null && i < this.ballGroupAlt.length; ++i) {
            if (this.ballGroupAlt[i] != null && this.ballGroupAlt[i].active && this.ballGroupAlt[i].state == 0) {
               ++this.doneCount;
               if (this.respawnTicks >= 50) {
                  this.checkBallHit(this.ballGroupAlt, i);
               }

               if (this.doneCount == this.ballGroupAlt.length) {
                  this.releaseState = 1;
                  ++this.formationCount;
               }

               if (this.releaseState == 1) {
                  if (this.animated && this.level == 3) {
                     this.ballGroupAlt[i].dx = this.bosses[1].dx;
                     this.ballGroupAlt[i].dy = this.bosses[1].dy;
                     this.ballGroupAlt[i].update();
                     if (this.ballGroupAlt[0].animTick >= 4) {
                        this.ballGroupAlt[i].active = true;
                        this.ballGroupAlt[i].draw(this.graphics);
                        if (this.ballGroupAlt[0].animTick == 4 || this.ballGroupAlt[0].animTick == 6) {
                           --this.ballGroupAlt[i].frame;
                        } else if (this.ballGroupAlt[0].animTick == 8 || this.ballGroupAlt[0].animTick == 10) {
                           ++this.ballGroupAlt[i].frame;
                        }
                     }
                  } else {
                     this.ballGroupAlt[i].update();
                     this.ballGroupAlt[i].draw(this.graphics);
                  }
               }

               if (this.ballGroupAlt[i].x + this.ballGroupAlt[i].dx <= -120 || this.animated && (this.level == 2 || this.level == 3 || this.level == 5) && this.ballGroupTimer > 50) {
                  if (this.animated) {
                     this.animated = false;
                  }

                  this.ballGroupAlt = null;
                  if (this.level != 3) {
                     this.ballOffsets = null;
                     this.spawnRandom();
                  }

                  this.ballGroupTimer = 0;
                  this.doneCount = 0;
                  this.releaseState = 0;
               }
            }
         }

         if (this.ballGroupAlt != null && this.ballGroupAlt[0] != null) {
            ++this.ballGroupAlt[0].animTick;
            this.ballGroupAlt[0].animTick %= 12;
         }
      }

      // At level 3 the groups are not respawned when they are discarded above. A new set is
      // spawned here as soon as either group whose source exists has been dropped.
      if (this.level == 3 && (this.bosses[0] != null && this.ballGroup == null || this.bosses[1] != null && this.ballGroupAlt == null)) {
         this.ballOffsets = null;
         this.spawnRandom();
      }

   }


   private void placeChaserBall(int index, int x, int y, int vx, int vy) {
      if (this.chasers != null && this.chaserBalls != null) {
         this.chaserBalls[index].x = x;
         this.chaserBalls[index].y = y;
         this.chaserBalls[index].dx = vx;
         this.chaserBalls[index].dy = vy;
      }

   }


   private void spawnChaserBalls(int mode) {
      if (this.chasers != null && this.chaserBalls != null && mode == 0) {
         Random random = new Random();

         for(int i = 0; i < this.chaserBalls.length; ++i) {
            // A random chaser is the source. A ball is launched only if that chaser is active and
            // its bottom edge is below y = 5; otherwise the slot waits for a later call.
            int source = Math.abs(random.nextInt()) % this.chasers.length;
            if (!this.chaserBalls[i].active && this.chasers[source].active && this.chasers[source].y + this.chasers[source].frames[this.chasers[source].frame][3] > 5) {
               // The velocity comes from row i of chaserBallDirections, so chaserBallDirections
               // needs at least as many rows as there are balls.
               this.placeChaserBall(i, this.chasers[source].x + this.chasers[source].frames[this.chasers[source].frame][2] / 2 - this.chaserBalls[i].frames[this.chaserBalls[i].frame][2] / 2, this.chasers[source].y + this.chasers[source].frames[this.chasers[source].frame][3] / 2 - this.chaserBalls[i].frames[this.chaserBalls[i].frame][3] / 2, this.chaserBallDirections[i][0], this.chaserBallDirections[i][1]);
               this.chaserBalls[i].active = true;
            }
         }
      }

      if (this.level == 3 && mode == 3 && this.chasers != null && this.bossOrbs != null) {
         int source = Math.abs((new Random()).nextInt()) % this.chasers.length;
         // Orbs are launched only as a full set of three, and only when none is in flight. All
         // offsets use orb 0's width. Orb 0 sits one width left of the chaser and 9 down, orbs 1
         // and 2 sit 17 pixels right of that at 0 and 16 down, and all three get dx -8.
         if (!this.bossOrbs[0].active && !this.bossOrbs[1].active && !this.bossOrbs[2].active && this.chasers[source].active && this.chasers[source].y + this.chasers[source].frames[this.chasers[source].frame][3] > 5) {
            this.bossOrbs[0].y = this.chasers[source].y + 9;
            this.bossOrbs[0].x = this.chasers[source].x - this.bossOrbs[0].frames[0][2];
            this.bossOrbs[1].y = this.chasers[source].y;
            this.bossOrbs[1].x = this.chasers[source].x - this.bossOrbs[0].frames[0][2] + 17;
            this.bossOrbs[2].y = this.chasers[source].y + 16;
            this.bossOrbs[2].x = this.chasers[source].x - this.bossOrbs[0].frames[0][2] + 17;
            this.bossOrbs[0].dx = -8;
            this.bossOrbs[1].dx = -8;
            this.bossOrbs[2].dx = -8;
            this.bossOrbs[0].active = true;
            this.bossOrbs[1].active = true;
            this.bossOrbs[2].active = true;
         }
      }

   }


   /**
    * finishedCount and hitCount are shared by the chaser balls and the boss orbs, and are reset
    * only when a whole set is dropped. Every call recounts, in slot 0's done, the balls that are
    * active with status 10. When that count equals the array length the balls are dropped, and the
    * next wave is enemies outside level 3 or boss orbs at level 3.
    */
   private void updateChaserBalls() {
      int i;
      if (this.chasers != null && this.chaserBalls != null) {
         this.chaserBalls[0].done = 0;

         for(i = 0; this.chaserBalls != null && i < this.chaserBalls.length; ++i) {
            if (this.chaserBalls[i].active && this.chaserBalls[i].state == 0) {
               this.checkBallHit(this.chaserBalls, i);
               ++this.finishedCount;
               // The ball that brings the count to the array length sets hitCount, and skips
               // moving and the edge test on that call. No ball moves while hitCount is 0.
               if (this.finishedCount == this.chaserBalls.length) {
                  this.hitCount = 1;
                  continue;
               }

               if (this.hitCount == 1) {
                  this.chaserBalls[i].update();
                  this.chaserBalls[i].draw(this.graphics);
               }

               // Leaving by any edge marks a ball finished. It stays active, so it is still
               // counted by the test below.
               if (this.chaserBalls[i].y < 0 || this.chaserBalls[i].x < 0 || this.chaserBalls[i].x > GameCanvas.screenWidth || this.chaserBalls[i].y > GameCanvas.screenHeight) {
                  this.chaserBalls[i].status = 10;
               }
            }

            if (this.chaserBalls[i].active && this.chaserBalls[i].status == 10) {
               ++this.chaserBalls[0].done;
            }

            if (this.chaserBalls[0].done == this.chaserBalls.length) {
               this.chaserBalls = null;
               this.finishedCount = 0;
               this.hitCount = 0;
               if (this.level != 3 && this.chasers[0].active) {
                  this.initChaser();
                  // The array is now null, so the loop must stop here.
                  break;
               }

               if (this.chasers[0].active) {
                  this.spawnChaserBalls(3);
                  break;
               }
            }
         }
      }

      if (this.level == 3 && this.chasers != null && this.bossOrbs != null) {
         this.bossOrbs[0].done = 0;

         for(i = 0; this.bossOrbs != null && i < this.bossOrbs.length; ++i) {
            if (this.bossOrbs[i].active && this.bossOrbs[i].state == 0) {
               this.checkBallHit(this.bossOrbs, i);
               ++this.finishedCount;
               if (this.finishedCount == this.bossOrbs.length) {
                  this.hitCount = 1;
                  continue;
               }

               if (this.hitCount == 1) {
                  if (this.bossOrbs[0].animTick % 4 <= 2) {
                     this.bossOrbs[i].frame = 0;
                  } else {
                     this.bossOrbs[i].frame = 1;
                  }

                  this.bossOrbs[i].update();
                  this.bossOrbs[i].draw(this.graphics);
               }

               // An orb is finished once its next x would put it wholly past the left edge; for an
               // orb 12 wide that is x + dx <= -12.
               if (this.bossOrbs[i].x + this.bossOrbs[i].dx <= -this.bossOrbs[i].frames[0][2]) {
                  this.bossOrbs[i].status = 10;
               }
            }

            if (this.bossOrbs[i].active && this.bossOrbs[i].status == 10) {
               ++this.bossOrbs[0].done;
               if (this.bossOrbs[0].done == this.bossOrbs.length) {
                  this.bossOrbs = null;
                  this.finishedCount = 0;
                  this.hitCount = 0;
                  // If chasers[0] is null, no new enemies are started.
                  if (this.chasers[0] != null) {
                     this.initChaser();
                  }
               }
            }

            // The clock lives on orb 0 but is advanced inside the per-orb loop, so it moves once
            // per orb on each call: three steps with three orbs.
            if (this.bossOrbs != null) {
               ++this.bossOrbs[0].animTick;
               this.bossOrbs[0].animTick %= 12;
            }
         }
      }

   }


   private void updateEnemyShots() {
      int i;
      if (this.enemyShots != null) {
         for(i = 0; i < this.enemyShots.length; ++i) {
            if (this.enemyShots[i].active) {
               // The same index is passed for both arrays, so the enemy and the bolt at position i
               // share one pickup check.
               this.checkShotHit(i);
               this.enemyShots[i].update();
               this.enemyShots[i].draw(this.graphics);
               // Off-screen sprites are deactivated and stopped but keep their last position.
               if (this.enemyShots[i].x < 0 || this.enemyShots[i].x > GameCanvas.screenWidth || this.enemyShots[i].y < 0 || this.enemyShots[i].y > GameCanvas.screenHeight) {
                  this.enemyShots[i].active = false;
                  this.enemyShots[i].dx = 0;
                  this.enemyShots[i].dy = 0;
               }
            }
         }
      }

      if (this.boltSprites != null) {
         for(i = 0; i < this.boltSprites.length; ++i) {
            if (this.boltSprites[i].active) {
               this.checkShotHit(i);
               this.boltSprites[i].update();
               this.boltSprites[i].draw(this.graphics);
               if (this.boltSprites[i].x < 0 || this.boltSprites[i].x > GameCanvas.screenWidth || this.boltSprites[i].y < 0 || this.boltSprites[i].y > GameCanvas.screenHeight) {
                  this.boltSprites[i].active = false;
                  this.boltSprites[i].dx = 0;
                  this.boltSprites[i].dy = 0;
               }
            }
         }
      }

   }


   /**
    * Drives the game-over sequence, one tick per call, once lives drop below zero. From -30 the
    * ticks run -29 to -21 and then jump from -20 to 0. Every tick below 2 fires from the player,
    * which is eleven calls on the first run. Ticks 2 to 19 play the game-over music and show the
    * banner, tick 14 also saves scores, and ticks 20 to 48 show the scoreboard. The call that
    * reaches 49 resets the game.
    */
   private void updateGameOver() {
      if (this.lives < 0) {
         this.losing = true;
         ++this.countdown;
         // Values from -20 to -1 are never reached; this jump folds the lead-in straight onto tick
         // 0.
         if (this.countdown == -20) {
            this.countdown = 0;
         }

         // Every tick below 2 fires once and clears canFire.
         if (this.countdown < 2) {
            this.explodeAtPlayer();
            this.canFire = false;
         } else if (this.countdown >= 2 && this.countdown < 20) {
            // Background music is stopped and released once. gameOverMusic is created lazily; if
            // loading fails the exception is swallowed and the sequence continues without sound.
            if (this.backgroundMusic != null && MidiPlayer.enabled) {
               this.backgroundMusic.stop();
               this.backgroundMusic = null;
            }

            if (this.gameOverMusic == null && MidiPlayer.enabled) {
               try {
                  this.gameOverMusic = new MidiPlayer("/oversound.mid");
               } catch (Exception e) {
               }
            }

            if (this.gameOverMusic != null && this.countdown < 20) {
               // If music is switched off while the banner shows, the game-over player is stopped
               // and released.
               if (!MidiPlayer.enabled) {
                  this.gameOverMusic.stop();
                  this.gameOverMusic = null;
               } else {
                  this.gameOverMusic.play();
               }
            }

            if (this.gameOverImage == null) {
               this.gameOverImage = this.loadImage("gameover");
            }

            if (this.gameOverImage != null) {
               // An anchor of 0 is treated as top-left, so this centres the banner on the screen.
               this.graphics.drawImage(this.gameOverImage, (GameCanvas.screenWidth - this.gameOverImage.getWidth()) / 2, (GameCanvas.screenHeight - this.gameOverImage.getHeight()) / 2, 0);
            }
         }

         if (this.countdown == 14) {
            this.saveScores();
         } else if (this.countdown >= 20 && this.countdown <= 48) {
            // The banner is released from tick 20 on, so it is loaded again for the next game
            // over.
            this.gameOverImage = null;
            this.drawScoreboard();
         } else if (this.countdown > 48) {
            // Restarting at -25 rather than -30 gives the next game over a four-call lead-in (-24
            // to -21) before the jump to 0, instead of nine.
            this.countdown = -25;
            this.resetGame();
            this.framePainted = false;
            this.gameState = STATE_MENU;
            this.submenu = 0;
            this.elapsedTime = 0;
         }
      }

   }


   /**
    * Pending drops are turned into enemy shots first. One drop gives a -3 shot when the
    * player's state is above 5 and a -2 shot otherwise, and two drops give both. The drop count is then cleared.
    */
   private void explodeAtPlayer() {
      if (this.explosions != null) {
         this.savedPlayerState = this.player.state;
         if (this.weaponLevel == 1) {
            if (this.player.state > 5) {
               this.dropPickup(-3);
            } else {
               this.dropPickup(-2);
            }
         } else if (this.weaponLevel == 2) {
            this.dropPickup(-2);
            this.dropPickup(-3);
         }

         this.weaponLevel = 0;

         // Slot 0 is skipped because it holds the effect that moveAttachedSprite keeps on an
         // enemy. Only the first idle slot from 1 upward is used, and if every slot is busy
         // nothing is fired.
         for(int i = 1; i < this.explosions.length; ++i) {
            if (!this.explosions[i].active) {
               this.explosions[i].active = true;
               this.explosions[i].x = this.player.x - 5;
               this.explosions[i].y = this.player.y - 20;
               this.explosions[i].frame = 1;
               this.explosions[i].draw(this.graphics);
               return;
            }
         }

      }
   }


   private void explodeAtHazard(int index) {
      if (this.explosions != null) {
         for(int i = 1; i < this.explosions.length; ++i) {
            if (!this.explosions[i].active) {
               this.explosions[i].active = true;
               this.explosions[i].x = this.hazards[index].x - 5;
               this.explosions[i].y = this.hazards[index].y - 20;
               this.explosions[i].frame = 1;
               this.explosions[i].draw(this.graphics);
               return;
            }
         }

      }
   }


   private void explodeAtEnemy(int index) {
      if (this.explosions != null) {
         for(int i = 1; i < this.explosions.length; ++i) {
            if (!this.explosions[i].active) {
               this.explosions[i].active = true;
               this.explosions[i].x = this.enemies[index].x - 5;
               this.explosions[i].y = this.enemies[index].y - 20;
               this.explosions[i].frame = 1;
               this.explosions[i].draw(this.graphics);
               return;
            }
         }

      }
   }


   private void explodeAt(Sprite source) {
      if (this.explosions != null) {
         for(int i = 1; i < this.explosions.length; ++i) {
            if (!this.explosions[i].active) {
               this.explosions[i].active = true;
               this.explosions[i].x = source.x - 5;
               this.explosions[i].y = source.y - 20;
               this.explosions[i].frame = 1;
               this.explosions[i].draw(this.graphics);
               return;
            }
         }

      }
   }


   private void updateExplosions() {
      if (this.explosions != null) {
         // Index 0 is included, so the attached effect in slot 0 is aged and retired by the same
         // frame-8 rule as ordinary shots.
         for(int i = 0; i < this.explosions.length; ++i) {
            if (this.explosions[i].active && this.explosions[i].frame < 8) {
               this.explosions[i].draw(this.graphics);
               // The post-increment advances the frame only on odd ticks, so each frame is painted
               // on two calls. A bullet starting at frame 1 with tick 0 reaches frame 8 and is
               // retired after 14 calls.
               this.explosions[i].frame += this.explosions[i].animTick++ % 2;
            }

            if (this.explosions[i].frame >= 8) {
               this.explosions[i].active = false;
               this.explosions[i].animTick = 0;
            }
         }
      }

   }


   /**
    * Slot 0 of explosions is an effect tied to enemyShots[index], and frame -1 marks it as off. Its
    * first two calls step the frame up. After that it counts down and wraps from 0 back to 2, so a
    * start at frame 0 gives 1, 2, 1, 0, 2, 1, 0 and so on.
    */
   private void moveAttachedSprite(int index) {
      if (this.explosions[0].frame != -1) {
         if (this.explosions[0].animTick < 2) {
            ++this.explosions[0].frame;
            ++this.explosions[0].animTick;
         } else if (this.explosions[0].frame == 0) {
            this.explosions[0].frame = 2;
         } else {
            --this.explosions[0].frame;
         }

         // keep the effect centred on the enemy it follows
         this.explosions[0].x = this.enemyShots[index].x + this.enemyShots[index].frames[this.enemyShots[index].frame][2] / 2 - this.explosions[0].frames[this.explosions[0].frame][2] / 2;
         this.explosions[0].y = this.enemyShots[index].y + this.enemyShots[index].frames[this.enemyShots[index].frame][3] / 2 - this.explosions[0].frames[this.explosions[0].frame][3] / 2;
         this.explosions[0].draw(this.graphics);
      }

   }


    private void updateDeathFade() {
        // Each time countdown reaches 20 the carrier is hidden and one round is counted. On the
        // third round bossDue is cleared and 500 points are added.
        countdown++;
        if (countdown >= 20) {
            doorSprite.hits = 0;
            doorSprite.active = false;
            beamTimer++;
            countdown = -25;
            flagbeam = false;
            if (beamTimer == 3) {
                bossDue = false;
                score += 500;
            }
        }
    }


    private void clearSprites(Sprite[] sprites) {
    }


    /**
     * bosses keeps its array, and only its two slots are cleared, because updateGame indexes
     * into it without a null check.
     */
    private void clearImages() {
        backdropImage = null;
        backdropTiles = null;
        enemies = null;
        enemyShots = null;
        boltSprites = null;
        hazardImage = null;
        hazards = null;
        bombSprites = null;
        imgRope = null;
        waveImage = null;
        imgShield = null;
        bossImage = null;
        bossOrbs = null;
        bosses[0] = null;
        bosses[1] = null;
        ballGroup = null;
        animated = false;
        bossLizImage2 = null;
        ballImage = null;
        altBallImage = null;
        livesIcon = null;
    }


    private void updateGame() {
        // levelRepeats must have at least as many entries as the highest level. Level is capped at
        // 5 below.
        if (cycleCount == levelRepeats[level - 1]) {
            if (enemies != null) {
                chasers = null;
                chaserBalls = null;
            }
            bossDue = true;
        }
        // While this holds, bossDue stays false and shaking is set for 30 calls. drawBackdrop
        // uses that flag to shake the cloud row between y 4 and y 8.
        if (bossDue && shakeTimer <= 30) {
            spawnCounter = 0;
            shakeTimer++;
            shaking = true;
            bossDue = false;
            if (shakeTimer == 30) {
                shaking = false;
                bossDue = true;
            }
        }
        if (bossDue && (level == 1 || level == 3 || level == 5) && beamTimer == 0) {
            shakeTimer++;
            bossDue = false;
            chasers = null;
            chaserBalls = null;
            try {
                if (bossImage == null && level == 1) {
                    bossImage = loadImage("boss_");
                }
                if (bossImage == null && level == 3) {
                    bossImage = loadImage("boss_");
                }
                if (bossImage == null && level == 5) {
                    bossImage = loadImage("boss5_");
                }
                if (bosses[0] == null) {
                    bosses[0] = new Sprite(bossImage, 1);
                    formationCount = 0;
                    // The boss starts two of its own widths beyond the right edge, vertically
                    // centred. For example, with screenWidth 176 and a 40 px image, x is 256 and
                    // it moves left 4 px per update.
                    bosses[0].x = screenWidth + 2 * bossImage.getWidth();
                    bosses[0].y = (screenHeight - bossImage.getHeight()) / 2;
                    bosses[0].dx = -4;
                    bosses[0].frame = 0;
                }
                // Level 3 adds a second copy in bosses[1]. It uses the same image and start
                // point.
                if (level == 3 && bosses[1] == null) {
                    bosses[1] = new Sprite(bossImage, 1);
                    formationCount = 0;
                    bosses[1].x = screenWidth + 2 * bossImage.getWidth();
                    bosses[1].y = (screenHeight - bossImage.getHeight()) / 2;
                    bosses[1].dx = -4;
                    bosses[1].frame = 0;
                }
                initBossAttacks(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bossDue && (level == 2 || level == 4) && beamTimer == 0) {
            shakeTimer++;
            chasers = null;
            chaserBalls = null;
            bossDue = false;
            try {
                if (bossImage == null && level == 2) {
                    bossImage = loadImage("boss2_");
                }
                if (bossImage == null && level == 4) {
                    bossImage = loadImage("boss4_");
                }
                if (bosses[0] == null) {
                    bosses[0] = new Sprite(bossImage, 1);
                    // On levels 2 and 4 the boss starts three widths off-screen and moves faster,
                    // at -5 px per update.
                    bosses[0].x = screenWidth + 3 * bossImage.getWidth();
                    bosses[0].y = screenHeight / 2 - bossImage.getHeight() / 2;
                    bosses[0].dx = -5;
                    bosses[0].frame = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (levelChanging) {
            clearImages();
            if (bombs != null) {
                for (int idx = 0; idx < bombs.length; idx++) {
                    bombs[idx].active = false;
                }
            } else {
                if (blocks != null) {
                    for (int idx = 0; idx < blocks.length; idx++) {
                        blocks[idx].active = false;
                    }
                }
                for (int idx = 0; idx < bullets.length; idx++) {
                    bullets[idx].active = false;
                }
            }
            canFire = false;
            active = true;
            // levelCardImage being null marks the first frame of the level transition. Level is
            // advanced once here, and the player's state is parked in levelDigit.state until the
            // transition ends.
            if (levelCardImage == null) {
                levelCardImage = loadImage("gameLevel");
                levelDigitsImage = loadImage("l_num");
                try {
                    levelDigit = new Sprite(levelDigitsImage, 10);
                } catch (Exception e) {
                }
                levelDigit.state = player.state;
                player.state = 6;
                specialAttacks++;
                if (level < 5) {
                    level++;
                }
            }
            graphics.setFont(smallFont);
            if (levelCardImage != null && !winning) {
                graphics.drawImage(levelCardImage, (screenWidth - levelCardImage.getWidth()) / 2, (screenHeight - levelCardImage.getHeight()) / 2, 0);
                // The level digit sprite has 10 frames, and level 1 to 5 is used directly as the
                // frame index.
                levelDigit.frame = level;
                levelDigit.x = (screenWidth - levelCardImage.getWidth()) / 2 + 10;
                levelDigit.y = (screenHeight - levelCardImage.getHeight()) / 2 + 8;
                levelDigit.draw(graphics);
            }
            countdown++;
            player.dx = 6;
            // The transition lasts until countdown passes 30. After that, level-specific sprites
            // are dropped and the player is placed at the left edge, vertically centred, before
            // loadResources.
            if (countdown > 30) {
                levelChanging = false;
                player.state = levelDigit.state;
                levelCardImage = null;
                levelDigitsImage = null;
                levelDigit = null;
                player.x = 0;
                player.y = (screenHeight - player.frames[0][3]) / 2;
                player.dx = 0;
                bosses[0] = null;
                bosses[1] = null;
                flagbeam = false;
                ballGroup = null;
                bossDue = false;
                ballSprites = null;
                doorSprite = null;
                coinSprites = null;
                hazardImage = null;
                hazards = null;
                bombSprites = null;
                bossImage = null;
                canFire = true;
                chaserImage = null;
                shakeTimer = 0;
                beamTimer = 0;
                // countdown restarts at -25, the same value updateDeathFade uses. From -25 to 20
                // is 45 updates per fade round.
                countdown = -25;
                cycleCount = 0;
                loadResources();
            }
        }
    }


    private void updateFormation() {
        if (doorSprite != null && coinSprites != null) {
            // The carrier falls until its next step would put it at or below y 0, then switches to
            // slow horizontal drift.
            if (doorSprite.y + doorSprite.dy >= 0) {
                doorSprite.dy = 0;
                doorSprite.dx = 1;
            }
            // frames[n][2] is treated as the frame width and frames[n][3] as its height. The
            // carrier bounces between 5 px margins on each side.
            if (doorSprite.dx + doorSprite.x + doorSprite.frames[doorSprite.frame][2] >= screenWidth - 5) {
                doorSprite.dx = -1;
            } else if (doorSprite.dx + doorSprite.x <= 5) {
                doorSprite.dx = 1;
            }
            doorSprite.update();
            doorSprite.draw(graphics);
            for (int idx = 0; idx < coinSprites.length; idx++) {
                // once a column has fallen off screen, re-stack the pieces below the carrier in pairs
                if (coinSprites[0].y > screenHeight + 150 && doorSprite.dying == 0 || coinSprites[6].y > screenHeight + 150 && doorSprite.dying == 0 || coinSprites[12].y > screenHeight + 150 && doorSprite.dying == 0) {
                    // Pieces go in pairs: 0-1 centred, 2-3 shifted 8 px left, 4-5 shifted 8 px
                    // right, 6-7 centred, 8-9 left, 10-11 right, and 12 alone 20 px lower.
                    // coinSprites must therefore hold at least 13 entries.
                    if (idx != 0 && idx != 1 || doorSprite.dying != 0) {
                        if (idx != 2 && idx != 3 || doorSprite.dying != 0) {
                            if (idx != 4 && idx != 5 || doorSprite.dying != 0) {
                                if (idx != 6 && idx != 7 || doorSprite.dying != 0) {
                                    if (idx != 8 && idx != 9 || doorSprite.dying != 0) {
                                        if (idx != 10 && idx != 11 || doorSprite.dying != 0) {
                                            if (idx == 12 && doorSprite.dying == 0) {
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
        if (player != null && doorSprite != null && coinSprites != null && coinSprites[index].collidesWith(player) && player.dying == 0) {
            // Moving the piece just below the screen takes it out of play. It also makes it a
            // candidate for re-stacking once it passes screenHeight + 150.
            coinSprites[index].y = screenHeight + 5;
            // While losing, hits do not count. Every third counted hit costs one life and sets the
            // player's dying, and after that further contact is ignored.
            if (!losing) {
                player.hits++;
                if (player.hits >= 3) {
                    lives--;
                    player.dying = 1;
                    player.hits = 0;
                }
            }
        }
    }


    private void updateWin() {
        if (winning) {
            if (backgroundMusic != null && MidiPlayer.enabled) {
                backgroundMusic.stop();
                backgroundMusic = null;
            }
            try {
                if (winMusic == null && MidiPlayer.enabled) {
                    winMusic = new MidiPlayer("/winnersound.mid");
                }
            } catch (Exception e) {
            }
            updateExplosions();
            // countdown drives the win sequence in stages. Music plays below 14, a shot fires
            // every 7 ticks below 40, and the banner is loaded from 14 and drawn until 70. Scores
            // are saved at 30, the scoreboard shows from 71 to 90, and the menu returns after 90.
            countdown++;
            if (winMusic != null && countdown < 14) {
                if (!MidiPlayer.enabled) {
                    winMusic.stop();
                    winMusic = null;
                } else {
                    winMusic.play();
                }
            }
            if (countdown % 7 == 0 && countdown < 40) {
                explodeAt(bosses[0]);
            }
            if (winImage == null && countdown >= 14 && countdown < 40) {
                winImage = loadImage("gamepass");
            }
            // The draw window starts at 13, but the image is only loaded from 14, so nothing
            // appears at 13.
            if (winImage != null && countdown >= 13 && countdown < 70) {
                graphics.drawImage(winImage, (screenWidth - winImage.getWidth()) / 2, (screenHeight - winImage.getHeight()) / 2, 0);
            }
            if (countdown == 30) {
                saveScores();
            }
            if (countdown > 70 && countdown <= 90) {
                drawScoreboard();
            }
            if (countdown > 90) {
                countdown = 0;
                winImage = null;
                resetGame();
                framePainted = false;
                gameState = STATE_MENU;
                submenu = 0;
                elapsedTime = 0;
                wipeHeight = screenHeight / 2;
                wipeOpening = 0;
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
                    menuSprites[idx].dx = 2;
                }
                for (int k = 5; k < 10; k++) {
                    menuSprites[k] = new Sprite(foodImage, 1);
                    menuSprites[k].x = (k - 5) * foodImage.getWidth();
                    menuSprites[k].y = screenHeight / 2 + 60;
                    menuSprites[k].dx = -2;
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
        // pauseMenuIndex is used here as the selected menu row, 0 to 3. The highlighted label is
        // redrawn in gold over its white copy, with the frame-3 food sprite as a marker 15 px to
        // its left.
        if (GameCanvas.pauseMenuIndex == 0) {
            graphics.setColor(212, 178, 43);
            menuSprites[10].x = (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2 - 15;
            menuSprites[10].y = screenHeight / 3 + 11 + 2;
            menuSprites[10].draw(graphics);
            graphics.drawString(" \u7ee7\u7eed\u6e38\u620f ", (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2, screenHeight / 3 + 13, 0);
        } else if (GameCanvas.pauseMenuIndex == 3) {
            graphics.setColor(212, 178, 43);
            menuSprites[10].x = (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2 - 15;
            menuSprites[10].y = screenHeight / 3 + 11 + 19 + 1 + 19 + 19 + 2;
            menuSprites[10].draw(graphics);
            graphics.drawString(" \u56de\u4e3b\u83dc\u5355 ", (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2, screenHeight / 3 + 13 + 19 + 19 + 19, 0);
        } else if (GameCanvas.pauseMenuIndex == 1) {
            menuSprites[10].x = (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2 - 15;
            menuSprites[10].y = screenHeight / 3 + 13 + 19 + 2;
            menuSprites[10].draw(graphics);
            graphics.setColor(212, 178, 43);
            graphics.drawString(" \u6e38\u620f\u8bbe\u7f6e ", (screenWidth - smallFont.stringWidth(" \u7ee7\u7eed\u6e38\u620f ")) / 2, screenHeight / 3 + 13 + 19, 0);
        } else if (GameCanvas.pauseMenuIndex == 2) {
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
        backdropImage = null;
        backdropTiles = null;
        shakeTimer = 0;
        cycleCount = 0;
        bullets = null;
        ballImage = null;
        ballImage2 = null;
        coinImage = null;
        menuSprites = null;
        enemies = null;
        imgShield = null;
        enemyShots = null;
        hazardImage = null;
        hazards = null;
        bombSprites = null;
        imgRope = null;
        waveImage = null;
        chaserImage = null;
        gameOverImage = null;
        foodSprites = null;
        foodImage = null;
        lives = 3;
        level = 1;
        score = 0;
        weaponLevel = 0;
        scoreDigitsImage = null;
        scoreDigit = null;
        explosionImage = null;
        explosions = null;
        losing = false;
        canFire = true;
        coins = null;
        blocks = null;
        bombs = null;
        chasers = null;
        chaserBalls = null;
        stage = STAGE_SPRING;
        chaserImage = null;
        bosses[0] = null;
        bosses[1] = null;
        ballGroup = null;
        bossImage = null;
        doorSprite = null;
        coinSprites = null;
        beamTimer = 0;
        winning = false;
        levelChanging = false;
        specialAttackOn = false;
        specialWave = null;
        specialWaveImage = null;
        bonusScore = 0;
        bossDue = false;
    }


    /**
     * Drops the player and its images as well. bosses and the special-attack state that
     * resetGame clears are left as they are.
     */
    private void resetLevel() {
        imgPlayer = null;
        playerSprite = null;
        backgroundImage = null;
        enemySprite = null;
        backdropImage = null;
        backdropTiles = null;
        shakeTimer = 0;
        player = null;
        heroImage = null;
        bullets = null;
        ballImage = null;
        ballImage2 = null;
        coinImage = null;
        enemies = null;
        imgShield = null;
        enemyShots = null;
        hazardImage = null;
        hazards = null;
        bombSprites = null;
        imgRope = null;
        waveImage = null;
        gameOverImage = null;
        foodSprites = null;
        foodImage = null;
        lives = 3;
        level = 1;
        score = 0;
        scoreDigitsImage = null;
        scoreDigit = null;
        explosionImage = null;
        explosions = null;
        losing = false;
        canFire = true;
        coins = null;
        blocks = null;
        bombs = null;
        chasers = null;
        chaserBalls = null;
        stage = STAGE_SPRING;
        chaserImage = null;
        bossImage = null;
        doorSprite = null;
        coinSprites = null;
        beamTimer = 0;
        winning = false;
        levelChanging = false;
        bonusScore = 0;
    }


    public void paint(Graphics graphics) {
        try {
            // screens draw into the off-screen buffer, which is then copied to the display
            switch (gameState) {
                case -1:
                    drawSplash(this.graphics);
                    break;
                case STATE_INIT:
                    drawLogoScreen(this.graphics);
                    break;
                case STATE_MENU:
                    drawMainMenu(this.graphics);
                    break;
                case STATE_PLAY:
                    drawFrame(this.graphics);
                    break;
                default:
                    break;
            }
            // keyPressed acts only while this is true, so keys are ignored until a frame has been
            // painted after updateWin clears it.
            framePainted = true;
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
        if (menuMusic != null && MidiPlayer.enabled) {
            menuMusic.stop();
            menuMusic = null;
        }
        // Music follows the MidiPlayer.enabled switch on every frame. Turning it off stops and drops
        // the player, and turning it back on creates a new one.
        if (backgroundMusic == null && MidiPlayer.enabled) {
            backgroundMusic = new MidiPlayer("/backsound.mid");
        }
        if (backgroundMusic != null) {
            if (!MidiPlayer.enabled) {
                backgroundMusic.stop();
                backgroundMusic = null;
            } else {
                backgroundMusic.play();
            }
        }
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (backdropImage != null && backdropTiles != null) {
            for (int idx = 0; idx < backdropTiles.length; idx++) {
                if (shaking) {
                    if (backdropTiles[idx].y <= 6) {
                        backdropTiles[idx].y = 8;
                    } else {
                        backdropTiles[idx].y = 4;
                    }
                } else {
                    backdropTiles[idx].y = 6;
                }
                // A cloud tile that has fully left the left edge jumps to two widths right, so the
                // tiles cycle as a continuous strip. Tiles outside the screen are updated but not
                // drawn.
                if (backdropTiles[idx].x <= -backdropImage.getWidth()) {
                    backdropTiles[idx].x = 2 * backdropImage.getWidth();
                }
                backdropTiles[idx].update();
                if (backdropTiles[idx].x <= screenWidth && backdropTiles[idx].x >= -backdropImage.getWidth()) {
                    backdropTiles[idx].draw(graphics);
                }
            }
            // backdropTiles[0].hits is used as a 0 to 6 frame counter rather than a hit count.
            backdropTiles[0].hits = ++backdropTiles[0].hits % 7;
        }
        if (!levelChanging) {
            graphics.drawImage(hudFrame, 0, (screenHeight - hudFrame.getHeight()) / 2, 0);
        }
    }


    public void keyPressed(int keyCode) {
        try {
            if (framePainted) {
                // Any key advances from the splash to the logo screen and from the logo to the
                // main menu. After that, keys go to the menu or in-game handlers.
                switch (gameState) {
                    case -1:
                        flashTimer = 0;
                        flashImage = null;
                        imgSplash = null;
                        gameState = STATE_INIT;
                        break;
                    case STATE_INIT:
                        resetResources();
                        imgHalo = null;
                        gameState = STATE_MENU;
                        break;
                    case STATE_MENU:
                        handleMenuKey(keyCode);
                        break;
                    case STATE_PLAY:
                        handleGameKey(keyCode);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //  Input handling, drawing and painting
    
    /**
     * Handles key presses on the main menu.
     * 
     * @param keyCode the key code that was pressed
     */
    private void handleMenuKey(int keyCode) {
    	if (keyCode == keyUp || keyCode == '2' || keyCode == keyLeft || keyCode == '4') 
        {
        	// Scrolls the help or about text; the bound is applied when drawScrollText next
        	// redraws.
        	if(submenu == 3 || submenu == 4)
        	{        		
        		scrollPos--;
        	}
        	else if(submenu ==1)
        	{
        		// Either direction flips the sound setting, since it has only two values.
        		MidiPlayer.enabled = !MidiPlayer.enabled;
        	}
        }
    	
    	if((keyCode == keyDown || keyCode == '8'|| keyCode == keyRight || keyCode == '6')&&submenu==0) {
    		// Wraps over the six entries: from 5 the next entry is 0.
    		menuIndex = (menuIndex+1) % 6;
    	}
    	
    	if (keyCode == keyDown || keyCode == '8' || keyCode == keyRight || keyCode == '6') 
        {
        	if(submenu == 3 || submenu == 4)
        	{        		
        		scrollPos++;
        	}
        	else if(submenu ==1)
        	{
        		MidiPlayer.enabled = !MidiPlayer.enabled;
        	}
        }
    	
    
    	if ((keyCode == keyUp || keyCode == '2' || keyCode == keyLeft || keyCode == '4'))
    	{
    		if(submenu ==0)
    		{
    			menuIndex--;
    			// Going up from entry 0 wraps to 5.
    			if (menuIndex < 0) menuIndex = 5;
    		}
    	}
    		
    	if(keyCode == keyFire || keyCode==keySelect) {
    		if(menuIndex==0) {
    			framePainted = false;
    			gameState = STATE_PLAY;
    			// Cached images and sprites are released before resetState and loadResources
    			// run. Calling it after them would discard anything they store in the fields
    			// cleared there.
    			resetResources();
    			resetState();
    		    loadResources();
    		}
    		else if(menuIndex==2) {
    			// menuIndex does not change while a submenu is open, so the next fire press comes
    			// back to this branch and closes it.
    			if(submenu==0) {
    				submenu=2;
    			}else {
    				submenu=0;
    			}
    			 // Help and about text share textLines. It is cleared on closing so the next
    			 // submenu wraps its own text instead of showing the previous one. scrollPos
    			 // restarts at 0 either way.
    			 if(submenu == 0) {
    		        	textLines = null;	        
    		    	}
    		    	scrollPos = 0;
    		}
    		else if(menuIndex==4) {
    			if(submenu==0) {
    				submenu=4;
    			}else {
    				submenu=0;
    			}
    			 if(submenu == 0) {
    		        	textLines = null;	        
    		    	}
    		    	scrollPos = 0;
    		}
    		else if(menuIndex==1) {
    			if(submenu==0) {
    				submenu=1;
    			}else {
    				submenu=0;
    			}
    			 if(submenu == 0) {
    		        	textLines = null;	        
    		    	}
    		    	scrollPos = 0;
    		}
    		else if(menuIndex==3) {
    			if(submenu==0) {
    				submenu=3;
    			}else {
    				submenu=0;
    			}
    			 if(submenu == 0) {
    		        	textLines = null;	        
    		    	}
    		    	scrollPos = 0;
    		}
    		else if(menuIndex==5) {
    			TheMIDlet.quit();
    		}
    	}
    	
    	
    }


   
    /**
     * Handles key presses while playing, including the in-game menu.
     * 
     * @param keyCode the key code that was pressed
     */
    private void handleGameKey(int keyCode)
    {

        // Open the in-game menu
        if (keyCode == keyMenu && !dialogOpen && !losing && !winning)
        {
            dialogOpen = true;
            // The press that opened the menu is replaced by a code that none of the checks below
            // compare against (unless a key is mapped to 1119). This stops it from also selecting
            // an entry, moving the player or firing the special attack.
            keyCode = 1119;
        }
        
        // Navigate in active dialog
        if (dialogOpen && dialogActive)
        {
            if (keyCode == keySelect || keyCode == keyFire)
            {
                dialogActive = false;
                dialogOpen = false;
                // Leaving a page replaces the key again, so the same press does not fall through
                // to the action block below and reopen an entry or move the player.
                keyCode = 1118;
            }

            if(keyCode == keyUp || keyCode == '2')
            	if(pauseMenuIndex==2) {
            		 scrollPos--;           	 
            	     drawHelpScreen(graphics);
            	}
            	else if(pauseMenuIndex ==1)
            	{
            		MidiPlayer.enabled = !MidiPlayer.enabled;
            		drawSoundMenu(graphics);
            	}
            if(keyCode == keyDown || keyCode == '8'){
            	if(pauseMenuIndex==2) {
           		 scrollPos++;           	 
            		drawHelpScreen(graphics);
            	}
            	else if(pauseMenuIndex ==1)
            	{
            		MidiPlayer.enabled = !MidiPlayer.enabled;
            		drawSoundMenu(graphics);
            	}
            }            
        }
        
        // Process dialog action buttons
        if (dialogOpen && !dialogActive)
        {
            if (keyCode == keySelect || keyCode == keyFire || keyCode == '5')
            {
                // Consuming the key here keeps '5' from also reaching the special attack check. It
                // also stops the fire key from moving the player once Resume clears dialogOpen.
                keyCode = 1118;

                switch (pauseMenuIndex)
                {
                    case 0: // Resume
                        dialogOpen = false;
                        break;

                    case 3: // Back to the main menu
                        resetGame();
                        framePainted = false;
                      
                        gameState = STATE_MENU;  // Back to main menu
                        submenu = 0;   // Close submenu
                        elapsedTime = 0;
                        // Restarts the wipe. run() shrinks wipeHeight and grows wipeOpening by 2
                        // per frame while flashTimer is 0. With a 320-pixel screen the top bar
                        // closes after 80 frames, about 5.6 s at 70 ms each.
                        wipeHeight = screenHeight / 2;
                        wipeOpening = 0;
                        break;

                    case 1: // Sound settings
                        drawSoundMenu(graphics);
                        dialogActive = true;
                        break;

                    case 2: // Help
                        drawHelpScreen(graphics);
                        dialogActive = true;
                        break;
                }
            }
        }
        
        // Navigate dialog action menu
        if (dialogOpen && !dialogActive)
        {
            // Entries wrap within 0..3: 0 resume, 1 sound, 2 help, 3 main menu.
            if(keyCode == keyUp || keyCode == '2') {
            	pauseMenuIndex--;
            	if(pauseMenuIndex<0)
            		pauseMenuIndex=3;
            }
            if(keyCode == keyDown || keyCode == '8'){
            	pauseMenuIndex++;
            	if(pauseMenuIndex>3)
            		pauseMenuIndex=0;
            }
        }
        
        // Player movement
        if (!dialogOpen && player != null && player.dying == 0 && !levelChanging)
        {
            if (keyCode == keyLeft || keyCode == '4') {
            	animFrame=0;
            	player.dx = -6;
            }            
            if (keyCode == keyRight || keyCode == '6') {
            	animFrame=2;
            	player.dx = 5;
            }
            if (keyCode == keyUp || keyCode == '2') {
            	animFrame=1;
            	player.dy = -5;
            }
            if (keyCode == keyDown || keyCode == '8') {
            	animFrame=1;
            	player.dy = 5;
            }
        }

        // Special key (music toggle)
        if (keyCode == '#')
        {
            // Toggles sound in any state, including while the in-game menu is open.
            MidiPlayer.enabled = !MidiPlayer.enabled;
        }
        

        // Special attack
        if (!levelChanging && player != null && keyCode == '5' && elapsedTime > 12 && !losing && specialAttacks > 0 && player.dying != 1 && !dialogOpen)
        {
            // Needs elapsedTime above 12 and a remaining special attack. This only sets the flag;
            // specialAttacks is not lowered here.
            specialAttackOn = true;
        }

    }


    /**
     * Handles key release event.
     * Stops player movement.
     * 
     * @param keyCode the key code that was released
     */
    public void keyReleased(int keyCode) {
        // Only while playing
        if (gameState == STATE_PLAY && player != null) {
        	
            // Releasing a key stops the player only while dying is 0; in other states dx and dy
            // keep their values.
            if (player.dying == 0) {
            	if (keyCode == keyLeft || keyCode == '4') {
            		animFrame=1;
            		player.dx=0;
            	}            
	            if (keyCode == keyRight || keyCode == '6') {
	            	animFrame=1;
	            	player.dx=0;
	            }
	            if (keyCode == keyUp || keyCode == '2') {
	            	animFrame=1;
	            	player.dy=0;
	            }
	            if (keyCode == keyDown || keyCode == '8') {
	            	animFrame=1;
	            	player.dy=0;
	            }
                
            }
        }
    }


    
    public void run(){
    	long now = 0;
        long diff;
        
        while (gameRunning){
        	now=System.currentTimeMillis();
           
	           if(!paused){
	        	   // The wipe advances only after the splash sequence has reset flashTimer to 0.
	        	   if (wipeHeight > 0 && flashTimer == 0){
	                   wipeHeight -= 2;
	                   wipeOpening += 2;
	               }	           
	               frameCount++;	           
	               repaint();
	               // Waits for paint to finish so the time measured below includes drawing.
	               serviceRepaints();
	           }	          
	           diff = System.currentTimeMillis(); 
	           
	           try{
               	// Sleeps for the rest of a 70 ms frame. If updating and painting took 25 ms it
               	// sleeps 45 ms; at 70 ms or more it does not sleep. The loop still sleeps while
               	// paused, so a paused game does not spin.
               	Thread.sleep((70L-(diff-now))>0?70L-(diff-now):0);
               }catch (Exception e) {
        			e.printStackTrace();
        		}
           
        }
    }


    //  Graphics and image loading
    
    /**
     * Loads an image from the resources folder.
     * 
     * @param name the name of the image file (without .png extension)
     * @return the loaded Image object, or null if loading failed
     */
    private Image loadImage(String name) {
        try {
            // Any exception, including a missing resource, yields null instead of propagating.
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            return null;
        }
    }


 
    /**
     * Draws the splash screens, then moves on to the next game state.
     * 
     * @param graphics the graphics context to draw on
     */
    private void drawSplash(Graphics graphics){
    	if(null==flashImage) {
    		flashImage = loadImage("flash");
    	}
    		
        if(null==imgSplash)
        	imgSplash = loadImage("m");

        flashTimer++;
        
        if (flashTimer < 30){
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(imgSplash, (screenWidth - imgSplash.getWidth()) / 2, (screenHeight - imgSplash.getHeight()) / 2, 0);
        }
        else if (flashTimer < 60){
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(flashImage, (screenWidth - flashImage.getWidth()) / 2, (screenHeight - flashImage.getHeight()) / 2, 0);
        }
        else{
            // Resetting flashTimer also lets run() start moving the wipe. The counter rises before
            // the tests, so the first image shows for 29 frames and the second for 30, about 2 s
            // each. Both images are dropped because they are not drawn again.
            flashTimer = 0;
            flashImage = null;
            imgSplash  = null;
            gameState++;
        }
        
    }


    /**
     * Draws the logo screen with a blinking prompt.
     * 
     * @param graphics the graphics context to draw on
     */
    private void drawLogoScreen(Graphics graphics)
    {

        // Play menu music
    	if( menuMusic==null){
    		menuMusic = new MidiPlayer("/menusound.mid");
    	}
       	if(menuMusic !=null){
       		menuMusic.play();
       	}
    	
        if (imgLogo == null)
        	imgLogo = loadImage("LOGO");

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(imgLogo, (screenWidth - imgLogo.getWidth()) / 2, (screenHeight - imgLogo.getHeight()) / 2, 0);

        // "Press any key to continue" text
        this.graphics.setColor(255, 255, 255);
        this.graphics.setFont(smallFont);

        // Increment timer and prevent overflow
        blinkTimer++;
        if (blinkTimer == Integer.MAX_VALUE)
            blinkTimer = 0;

        // Only display text for 4 frames out of 8 for flashing effect
        if (blinkTimer / 4 % 2 == 0)
        {
            this.graphics.drawString("任意键继续", 
            		(screenWidth - smallFont.stringWidth("任意键继续")) / 2, screenHeight - smallFont.getHeight() - 12, 0);
        }
    }



    /**
     * Draws the main menu, or the submenu that is open.
     * 
     * @param graphics the graphics context to draw on
     */
	private void drawMainMenu(Graphics graphics) {
		resetLevel();
		
		// Other players are stopped only while sound is on; with sound off they are left as they
		// are.
		if (winMusic != null && MidiPlayer.enabled)
        {
            winMusic.stop();
            winMusic = null;            	
        }

        if (backgroundMusic != null && MidiPlayer.enabled)
        {
            backgroundMusic.stop();
            backgroundMusic = null;
        }

        if (gameOverMusic != null && MidiPlayer.enabled)
        {         
            gameOverMusic.stop();
            gameOverMusic = null;          
        }

        // Play menu music
        if( menuMusic==null && MidiPlayer.enabled){
    		menuMusic = new MidiPlayer("/menusound.mid");
    	}
       	if(menuMusic !=null){        
       		// With sound off the menu player is stopped and dropped, and it is created again once
       		// sound is turned back on.
       		if(!MidiPlayer.enabled){
       			menuMusic.stop();
       			menuMusic = null;
       		}else{
       			menuMusic.play();
       		}
       	}
    	
        if(imgLogo==null)
        	imgLogo = loadImage("LOGO");

        if(imgMenuArrows == null ){
        	imgMenuArrows = loadImage("menu_");
        }        
        int x =0;
        // menuArrowTick counts 0..5. Frames 0 to 2 keep the arrows in place, 3 and 4 move each
        // arrow 3 pixels outward, and 5 leaves x at 0.
        if(menuArrowTick < 3){
        	x = 0;
        }else if(menuArrowTick < 5){
        	x = 3 ;
        	
        }
        
        //GAME LOGO
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(imgLogo, (screenWidth - imgLogo.getWidth()) / 2,(screenHeight - imgLogo.getHeight()) / 2, 0);      
        // Each arrow is a 5-by-9 clip of imgMenuArrows; the left one shows the image's first 5
        // columns.
        graphics.setClip((screenWidth - smallFont.stringWidth("游戏开始")) / 2-5 -3 - x, screenHeight - smallFont.getHeight() - 8, 5, 9);
        graphics.drawImage(imgMenuArrows, (screenWidth - smallFont.stringWidth("游戏开始")) / 2-5-3 - x, screenHeight - smallFont.getHeight() - 8, 0);       
        graphics.setClip((screenWidth - smallFont.stringWidth("游戏开始")) / 2+smallFont.stringWidth("游戏开始") + 2 + x, screenHeight - smallFont.getHeight() - 8, 5, 9);
        // The image is drawn 42 pixels left of its clip, so this clip shows columns 42 to 46 of
        // the strip.
        graphics.drawImage(imgMenuArrows, (screenWidth - smallFont.stringWidth("游戏开始")) / 2+smallFont.stringWidth("游戏开始") -42+2 + x, screenHeight - smallFont.getHeight() - 8, 0);       
        // Restores the full clip so later drawing is not cut to the arrow window.
        graphics.setClip(0,0,screenWidth, screenHeight);
        menuArrowTick = ++menuArrowTick % 6 ;
        if(submenu==0)
        {
        	this.graphics.setFont(smallFont);
        	this.graphics.setColor(155, 237, 97);
        	switch(menuIndex)
        	{
        		case 0:
        			this.graphics.drawString("游戏开始", 
	            		(screenWidth - smallFont.stringWidth("游戏开始")) / 2, screenHeight - smallFont.getHeight() - 12, 0);
        			break;
        		case 1:
        			this.graphics.drawString("游戏设置", 
    	            		(screenWidth - smallFont.stringWidth("游戏设置")) / 2, screenHeight - smallFont.getHeight() - 12, 0);
        			break;
        		case 2:
        			this.graphics.drawString("分数排行", 
    	            		(screenWidth - smallFont.stringWidth("分数排行")) / 2, screenHeight - smallFont.getHeight() - 12, 0);
        			break;
        		case 3:
        			this.graphics.drawString("游戏帮助", 
    	            		(screenWidth - smallFont.stringWidth("游戏帮助")) / 2, screenHeight - smallFont.getHeight() - 12, 0);
        			break;
        		case 4:
        			this.graphics.drawString("游戏关于", 
    	            		(screenWidth - smallFont.stringWidth("游戏帮助")) / 2, screenHeight - smallFont.getHeight() - 12, 0);
        			break;
        		case 5:
        			this.graphics.drawString("游戏退出", 
    	            		(screenWidth - smallFont.stringWidth("游戏退出")) / 2, screenHeight - smallFont.getHeight() - 12, 0);
        			break;
        	}
        	
        }
       
       
        else if(submenu==1) {
        	drawSoundMenu(graphics);
        }else if(submenu==2) {
        	drawScoreScreen(graphics);
        }else if(submenu==3) {
        	drawHelpScreen(graphics);
        }else if(submenu==4) {
        	drawAboutScreen(graphics);
        }
        
		
	}

	
	/**
	 * Creates the menu item sprite with its five frames.
	 */
	private void initMenuItem(){
		// Built only once. resetResources clears both menuItem and menuItemImage, so the next call
		// rebuilds it from a fresh sheet.
		if (menuItem == null)
        {			
				try {
					menuItem = new Sprite(menuItemImage, 5);				            
		            // The five frames differ only in the second entry (1, 21, 42, 63, 84); the
		            // other entries are 0, 55 and 18 throughout.
		            menuItem.frames[0][0] = 0;
		            menuItem.frames[0][1] = 1;
		            menuItem.frames[0][2] = 55;
		            menuItem.frames[0][3] = 18;
		            
		            menuItem.frames[1][0] = 0;
		            menuItem.frames[1][1] = 21;
		            menuItem.frames[1][2] = 55;
		            menuItem.frames[1][3] = 18;
		            
		            menuItem.frames[2][0] = 0;
		            menuItem.frames[2][1] = 42;
		            menuItem.frames[2][2] = 55;
		            menuItem.frames[2][3] = 18;
		            
		            menuItem.frames[3][0] = 0;
		            menuItem.frames[3][1] = 63;
		            menuItem.frames[3][2] = 55;
		            menuItem.frames[3][3] = 18;
		            
		            menuItem.frames[4][0] = 0;
		            menuItem.frames[4][1] = 84;
		            menuItem.frames[4][2] = 55;
		            menuItem.frames[4][3] = 18;
				} catch (Exception e) {
					e.printStackTrace();
				}
		            
		            
        }
	}

	
	
	

    /**
     * Draws the sound settings menu.
     * Shows Sound On/Off options.
     * 
     * @param graphics the graphics context to draw on
     */
    private void drawSoundMenu(Graphics graphics)
    {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        if (MidiPlayer.enabled)
        {
            this.graphics.setColor(255, 255, 255);
            // Both labels and the marker are placed using the width of the first label so they
            // line up. The selected label is white, the other grey.
            this.graphics.drawString("打开声音", (screenWidth - smallFont.stringWidth("打开声音")) / 2, screenHeight / 2 - 15, 0);
            this.graphics.drawString("*", 
            		(screenWidth - smallFont.stringWidth("打开声音")) / 2 - 8, screenHeight / 2 - 13, 0);
            this.graphics.setColor(200, 200, 200);
            this.graphics.drawString("关闭声音", (screenWidth - smallFont.stringWidth("打开声音")) / 2, screenHeight / 2 + 5, 0);
        }
        else
        {
            this.graphics.setColor(200, 200, 200);
            this.graphics.drawString("打开声音", 
            		(screenWidth - smallFont.stringWidth("打开声音")) / 2, screenHeight / 2 - 15, 0);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("关闭声音", (screenWidth - smallFont.stringWidth("打开声音")) / 2, screenHeight / 2 + 5, 0);
            this.graphics.drawString("*", 
            		(screenWidth - smallFont.stringWidth("打开声音")) / 2 - 8, screenHeight / 2 + 7, 0);
        }
    }


    /**
     * Draws the help/instructions screen.
     * Shows game story, rules and controls.
     * 
     * @param graphics the graphics context to draw on
     */
    private void drawHelpScreen(Graphics graphics)
    {

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        try
        {
            // Wrapped once and cached in textLines until something clears it.
            if (textLines == null)
            {
                String sectionTitle1 = "[游戏名称]\n决战最前线\n"; //[Game Name]
                String sectionTitle2 = "[游戏介绍]\n ";  //[Game Intro]
                String gameStory = "邪恶的恐怖分子正在秘密研制3种危险的武器，企图对邻国实行恐怖军事行动。邻国通过间谍卫星侦测到了他们的阴谋，决定采用军事行动去消灭恐怖分子。身为空中特种部队的精英，你必须驾驶着战机，冲破重重障碍，去执行这项危险的任务。";  //Evil terrorists secretly developing 3 dangerous weapons...
                String sectionTitle3 = "\n[基本规则]\n";  //[Basic Rules]
                String rule1 = "1.通过方向键移动主人公飞行.";  //1. Use directional keys to move.
                String rule2 = "\n2.打掉敌机后会得到相应奖励.";  //2. Destroying enemy planes rewards you.
                String sectionTitle4 = "\n[操作指南]\n";  //[Control Guide]
                String operation1 = "1.数字键4(左):向左移动";  //1. Number 4(left): Move left
                String operation2 = "\n2.数字键6(右):向右移动";  //2. Number 6(right): Move right
                String operation3 = "\n3.数字键2(上):向上移动";  //3. Number 2(up): Move up
                String operation4 = "\n4.数字键8(下):向下移动";  //4. Number 8(down): Move down
                String operation5 = "\n5.数字键5:必杀";  //5. Number 5: Special attack
                String fullHelpText = sectionTitle1 
                					+ sectionTitle2 
                					+ gameStory
                					+ sectionTitle3 
                					+ rule1
                					+ rule2                					
                					+ sectionTitle4
                					+ operation1
                					+ operation2
                					+ operation3
                					+ operation4
                					+ operation5;

                // The wrap width leaves 5 pixels on each side, matching the x of 5 used in
                // drawScrollText.
                textLines = wrapText(fullHelpText, screenWidth - 10, smallFont);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        this.graphics.setFont(smallFont);
        this.graphics.setColor(100, 100, 255);
        this.graphics.drawString("帮助信息", //Help Info
                screenWidth / 2 - smallFont.stringWidth("帮助信息") / 2, 8, 0);
        this.graphics.drawString("____________", //underline
                screenWidth / 2 - smallFont.stringWidth("____________") / 2, 15, 0);
        scrollPos = drawScrollText(textLines, 40, 9, scrollPos, smallFont, true);
    }

    
    /**
     * Draws the about screen with customer service information.
     * 
     * @param graphics the graphics context to draw on
     */
    private void drawAboutScreen(Graphics graphics)
    {

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        try
        {
            if (textLines == null)
            {
                String serviceTitle = "\n[客服信息]\n"; //[Customer Service Info]
                String studio = "\n示例游戏工作室";
                String serviceHeader = serviceTitle + studio;
                String phoneLine = "\n客户服务电话：000-00000000";  //Customer Service Phone: 
                
                String fullAboutText = serviceHeader + phoneLine + "\n客服联系人邮件：support@games.example";  //Customer Service Email: 

                textLines = wrapText(fullAboutText, screenWidth - 10, smallFont);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        this.graphics.setFont(smallFont);
        this.graphics.setColor(100, 100, 255);
        this.graphics.drawString("关于信息", 
                screenWidth / 2 - smallFont.stringWidth("帮助信息") / 2, 8, 0);
        this.graphics.drawString("____________", 
                screenWidth / 2 - smallFont.stringWidth("____________") / 2, 15, 0);
        scrollPos = drawScrollText(textLines, 40, 9, scrollPos, smallFont, true);
    }


    /**
     * Draws the high score screen with top 3 scores.
     * 
     * @param graphics the graphics context to draw on
     */
    private void drawScoreScreen(Graphics graphics)
    {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        
        loadScores();
        // The score layout is measured with the default font.
        Font font = Font.getDefaultFont();        
        
        this.graphics.setColor(255, 255, 255);
        this.graphics.drawString("积 分 排 行 榜",
        		screenWidth / 2
        		- font.stringWidth("积 分 排 行 榜") / 2, screenHeight / 2 - 3 * font.getHeight(), 0);
        // topScores must hold at least three entries after loadScores. The rows sit one font height
        // apart around the middle of the screen.
        this.graphics.drawString("(1)    " + topScores[0] +"  分", 
        		screenWidth / 2 - font.stringWidth("30秒") / 2 - 20, screenHeight / 2 - font.getHeight(), 0);
        this.graphics.drawString("(2)    " + topScores[1] +"  分",
        		screenWidth / 2 - font.stringWidth("30秒") / 2 - 20, screenHeight / 2, 0);
        this.graphics.drawString("(3)    " + topScores[2] +"  分", 
        		screenWidth / 2 - font.stringWidth("30秒") / 2 - 20, screenHeight / 2 + font.getHeight(), 0);
        
    }


    /**
     * Draws scrolling text content.
     * 
     * @param labels the array of text lines to draw
     * @param startY the Y position to start drawing
     * @param visibleLines the number of lines visible at once
     * @param scrollOffset the current scroll position
     * @param textFont the font to use for drawing
     * @param showArrows whether to show scroll arrows
     * @return the updated scroll offset
     */
    private int drawScrollText(String[] labels, int startY, int visibleLines,
                                   int scrollOffset, Font textFont, boolean showArrows)
    {

        // The offset is clamped to 0 .. labels.length - 4 and callers store the result back,
        // because the key handlers change scrollPos without bounds. With 20 lines the largest
        // offset is 16, leaving lines 16 to 19 on screen.
        int newOffset = scrollOffset;
        int lineSpacing = 2;

        graphics.setFont(textFont);

        // Check upper boundary
        if (newOffset <= 0)
            newOffset = 0;
        else if (showArrows)
        {
            if (arrowUpImage == null)
                arrowUpImage = loadImage("up");

            graphics.drawImage(arrowUpImage, screenWidth - 15, 40, 0);
        }

        // Check lower boundary
        if (newOffset >= labels.length - 1 - 3)
            newOffset = labels.length - 1 - 3;
        else if (showArrows)
        {
            if (arrowDownImage == null)
                arrowDownImage = loadImage("down");

            graphics.drawImage(arrowDownImage, screenWidth - 15, screenHeight - 20, 0);
        }

        graphics.setColor(255, 255, 255);

        // Draw scrollable text
        for (int i = 0; i < visibleLines; i++)
        {
            // Stops at the end of the text when fewer than visibleLines lines remain below the
            // offset.
            if (i + newOffset < labels.length)
                graphics.drawString(labels[i + newOffset], 5, startY + i * (smallFont.getHeight() + lineSpacing), 0);
            else
                break;
        }

        return newOffset;
    }


    /**
     * Releases cached text, images and sprites.
     */
    public void resetResources() {
        // The draw methods shown reload the logo, menu arrows and scroll arrows when they find
        // them null.
        textLines = null;            
        arrowDownImage = null;
        arrowUpImage = null;
        imgMenu = null;
        imgCursor = null;
        menuItem = null;
        menuItemImage = null;
        imgLogo = null;
        imgMenuArrows = null;
        extraImage = null;
        imgStar = null;
        background = null;
        backgroundImage = null;
        enemySprite = null;
    }

    
    /**
     * Draws the sprite frame for the selected menu item.
     * 
     * @param graphics the graphics context to draw on
     */
    private void drawMenuItem(Graphics graphics){	
    	this.graphics.setFont(smallFont);
    	this.graphics.setColor(100, 0, 0);
    	
    	// Entry 4 has no case and draws nothing; frame 4 is used for entry 5. menuItem must already
    	// exist, see initMenuItem.
    	switch(menuIndex) {
    	case 0:
    		menuItem.frame = 0;
    		 menuItem.x = 35;
	         menuItem.y = 110;
	         menuItem.draw(this.graphics);
	         break;
    	case 1:
    		menuItem.frame = 1;
    		 menuItem.x = 35;
	         menuItem.y = 110;
	         menuItem.draw(this.graphics);
	         break;
    	case 2:
    		menuItem.frame = 2;
    		 menuItem.x = 35;
	         menuItem.y = 110;
	         menuItem.draw(this.graphics);
	         break;
    	case 3:
    		menuItem.frame = 3;
    		 menuItem.x = 35;
	         menuItem.y = 110;
	         menuItem.draw(this.graphics);
	         break;           	
    	case 5:
    		 menuItem.frame = 4;
    		 menuItem.x = 35;
	         menuItem.y = 110;
	         menuItem.draw(this.graphics);
	         break;
		
    	}
       
    }

    
    // Wipe transition effect rectangles
    private void drawWipe(){
        graphics.setColor(0, 0, 0);
        // Top bar of height wipeHeight; nothing is drawn once it reaches 0.
        if (wipeHeight != 0)
            graphics.fillRect(0, 0, screenWidth, wipeHeight);
        
        // Bottom bar: at wipeOpening 0 it covers y 80 to 160, at 62 y 142 to 160, and from 64
        // it is no longer drawn.
        if (wipeOpening < 64)
            graphics.fillRect(0, 80 + wipeOpening, screenWidth, 80 - wipeOpening);
    }


    private void updateSpecialWave() {
	if (specialAttackOn) {
	    try {
		if (specialWave == null && specialAttacks > 0) {
		    // two launch patterns, chosen by the player's state
		    if (player.state < 5) {
			specialWave = new Sprite[9];
			for (int i = 0; i < specialWave.length; i++) {
			    specialWave[i] = new Sprite(specialWaveImage, 4);
			    specialWave[i].frame = 0;
			    specialWave[i].x = player.x + 20;
			    specialWave[i].y = player.y - (specialWave[0].frames[0][3] - player.frames[0][3]) / 2 - 15;
			    specialWave[i].animTick = 1;
			    specialWave[i].dx = 10;
			    specialWave[i].active = false;
			}
			specialWave[0].active = true;
			staggeredWave = true;
		    } else {
			staggeredWave = false;
			specialWave = new Sprite[13];
			for (int i = 0; i < specialWave.length; i++) {
			    specialWave[i] = new Sprite(specialWaveImage, 4);
			    specialWave[i].frame = 0;
			    specialWave[i].x = -30;
			    specialWave[i].animTick = 1;
			    specialWave[i].state = 1;
			    specialWave[i].direction = 1;
			    specialWave[i].active = true;
			    specialWave[i].dx = 10;
			}
			// Thirteen barrels form an arrow entering from the left. Each pair sits 20 px further
			// back and 10 px further above and below, e.g. barrels 1 and 2 at x -20, y 90 and 110.
			specialWave[0].y = 100;
			specialWave[0].x = 0;
			specialWave[1].y = 90;
			specialWave[1].x = -20;
			specialWave[2].y = 110;
			specialWave[2].x = -20;
			specialWave[3].y = 80;
			specialWave[3].x = -40;
			specialWave[4].y = 120;
			specialWave[4].x = -40;
			specialWave[5].y = 70;
			specialWave[5].x = -60;
			specialWave[6].y = 130;
			specialWave[6].x = -60;
			specialWave[7].y = 60;
			specialWave[7].x = -80;
			specialWave[8].y = 140;
			specialWave[8].x = -80;
			specialWave[9].y = 50;
			specialWave[9].x = -100;
			specialWave[10].y = 150;
			specialWave[10].x = -100;
			specialWave[11].y = 40;
			specialWave[11].x = -120;
			specialWave[12].y = 160;
			specialWave[12].x = -120;
		    }
		    // Each special attack spends one launch. With specialAttacks at 0, no new wave is
		    // built.
		    specialAttacks--;
		    specialWaveTicks = 0;
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    // Runs while a wave exists. specialWaveTicks is reset to 0 at each launch and serves as the
	    // wave's tick counter.
	    if (specialAttacks >= 0 && specialWave != null) {
		specialWaveTicks++;
		for (int i = 0; i < specialWave.length; i++) {
		    if (specialWave[i].active) {
			if (staggeredWave) {
			    // The animation advances through four frames, one step every second tick.
			    if (specialWaveTicks % 2 == 0) {
				if (specialWave[i].frame == 3) {
				    specialWave[i].frame = 0;
				} else {
				    specialWave[i].frame++;
				}
			    }
			    specialWave[i].update();
			    specialWave[i].draw(graphics);
			    // With one release every four ticks, the last barrel appears at tick 31, before
			    // the wave closes after tick 45.
			    if (specialWaveTicks > 45) {
				specialWaveDone = true;
			    }
			    // release the next one every fourth tick
			    if (specialWaveTicks % 4 == 3 && i + 1 < specialWave.length && !specialWave[i + 1].active) {
				specialWave[i + 1].x = player.x + 20;
				// Even-numbered barrels launch 20 px higher than odd ones, giving two alternating
				// lanes.
				if ((i + 1) % 2 == 0) {
				    specialWave[i + 1].y = player.y - (specialWave[0].frames[0][3] - player.frames[0][3]) / 2 - 15;
				} else {
				    specialWave[i + 1].y = player.y - (specialWave[0].frames[0][3] - player.frames[0][3]) / 2 + 5;
				}
				specialWave[i + 1].active = true;
				// Returning here ends the whole tick, so barrels after i skip update, drawing and
				// collisions this frame. At most one barrel is released per tick.
				return;
			    }
			} else {
			    if (specialWaveTicks % 2 == 0) {
				if (specialWave[i].frame == 3) {
				    specialWave[i].frame = 0;
				} else {
				    specialWave[i].frame++;
				}
			    }
			    specialWave[i].update();
			    specialWave[i].draw(graphics);
			    if (specialWaveTicks > 40) {
				specialWaveDone = true;
			    }
			}
			// Barrels absorb the hero's shots they touch.
			for (int j = 0; bullets != null && j < bullets.length; j++) {
			    if (specialWave[i].collidesWith(bullets[j])) {
				if (bullets[j].active) {
				    bullets[j].active = false;
				}
			    }
			}
			for (int j = 0; chaserBalls != null && j < chaserBalls.length; j++) {
			    if (chaserBalls[j].active) {
				if (specialWave[i].collidesWith(chaserBalls[j])) {
				    chaserBalls[j].status = 2;
				    // Chaser balls and boss shots hit by a barrel get status 2 and move 1000 px
				    // below the screen rather than leaving their arrays.
				    chaserBalls[j].y = screenHeight + 1000;
				}
			    }
			}
			// Extra enemies are moved to x -50 only on level 3.
			for (int j = 0; level == 3 && bossOrbs != null && j < bossOrbs.length; j++) {
			    if (bossOrbs[j].active) {
				if (specialWave[i].collidesWith(bossOrbs[j])) {
				    bossOrbs[j].x = -50;
				}
			    }
			}
			if (bosses[0] != null && bosses[0].active) {
			    for (int j = 0; ballGroup != null && j < ballGroup.length; j++) {
				// Only boss shots in state 0 can be cleared by barrels.
				if (ballGroup[j].active && ballGroup[j].state == 0) {
				    if (specialWave[i].collidesWith(ballGroup[j])) {
					ballGroup[j].status = 2;
					ballGroup[j].y = screenHeight + 1000;
				    }
				}
			    }
			}
			if (bosses[1] != null && bosses[1].active) {
			    for (int j = 0; ballGroupAlt != null && j < ballGroupAlt.length; j++) {
				if (bosses[1].active) {
				    if (ballGroupAlt != null && ballGroupAlt[j].active) {
					if (specialWave[i].collidesWith(ballGroupAlt[j])) {
					    ballGroupAlt[j].status = 2;
					    ballGroupAlt[j].y = screenHeight + 1000;
					}
				    }
				}
			    }
			}
			// Ending the wave clears specialAttackOn, drops the barrels so the next special attack
			// builds a new wave, and sets canFire again.
			if (specialWaveDone) {
			    specialWaveDone = false;
			    specialAttackOn = false;
			    specialWave = null;
			    canFire = true;
			    return;
			}
		    }
		}
	    }
	}
    }


    private void moveEffectOntoChaserBall(int i) {
	// A frame of -1 means the effect is off. The frame climbs while animTick is below 2, then
	// counts down and wraps from 0 to 2.
	if (explosions[0].frame != -1) {
	    if (explosions[0].animTick < 2) {
		explosions[0].frame++;
		explosions[0].animTick++;
	    } else {
		if (explosions[0].frame == 0) {
		    explosions[0].frame = 2;
		} else {
		    explosions[0].frame--;
		}
	    }
	    // Centres the effect on the chaser ball, using frames[f][2] and [3] as width and height.
	    // Ball x 100 and width 20 with effect width 10 give x 105.
	    explosions[0].x = chaserBalls[i].x + chaserBalls[i].frames[chaserBalls[i].frame][2] / 2 - explosions[0].frames[explosions[0].frame][2] / 2;
	    explosions[0].y = chaserBalls[i].y + chaserBalls[i].frames[chaserBalls[i].frame][3] / 2 - explosions[0].frames[explosions[0].frame][3] / 2;
	    explosions[0].draw(graphics);
	}
    }


    private void moveEffectOntoBossBall(int i) {
	if (explosions[0].frame != -1) {
	    if (explosions[0].animTick < 2) {
		explosions[0].frame++;
		explosions[0].animTick++;
	    } else {
		if (explosions[0].frame == 0) {
		    explosions[0].frame = 2;
		} else {
		    explosions[0].frame--;
		}
	    }
	    // Same centring, on the boss shot.
	    explosions[0].x = ballGroup[i].x + ballGroup[i].frames[ballGroup[i].frame][2] / 2 - explosions[0].frames[explosions[0].frame][2] / 2;
	    explosions[0].y = ballGroup[i].y + ballGroup[i].frames[ballGroup[i].frame][3] / 2 - explosions[0].frames[explosions[0].frame][3] / 2;
	    explosions[0].draw(graphics);
	}
    }


    private void drawFrame(Graphics g) {
	// elapsedTime only counts outside the menu. Game logic waits until it passes 30 so the level
	// card shows first.
	resetResources();
	if (!dialogOpen) {
	    elapsedTime++;
	}
	if (!dialogOpen && !losing && this.elapsedTime > 30 && !winning) {
	    drawBackdrop();
	    spawnEnemyShots();
	    updateBosses();
	    updateChasers();
	    spawnChaserBalls(0);
	    updateSpecialWave();
	    updateEnemies();
	    updateHero();
	    updateRespawn();
	    spawnRandom();
	    layoutFormation();
	    // While the level changes, drawing and follower, enemy-shot and chaser-ball updates stop,
	    // but collisions, shots and the HUD still run.
	    if (!levelChanging) {
		updatePlayerShots();
		updateFollowers();
		updateEnemyShots();
		updateChaserBalls();
	    }

	    checkCollisions();
	    checkContacts();
	    updatePickups();
	    updateExplosions();
	    drawHud();
	    drawScore();
	    updateGame();
	}
	// level intro screen for the first 30 ticks
	if (this.elapsedTime <= 30) {
	    this.graphics.setColor(0, 0, 0);
	    this.graphics.fillRect(0, 0, screenWidth, screenHeight);
	    // Intro images load on the first intro frame and are dropped at tick 31 so they are not
	    // held during play.
	    if (levelCardImage == null) {
		levelCardImage = loadImage("gameLevel");
		levelDigitsImage = loadImage("l_num");
		try {
		    levelDigit = new Sprite(levelDigitsImage, 10);
		} catch (Exception e) {

		}
	    }
	    this.graphics.setFont(smallFont);
	    this.graphics.setColor(255, 255, 255);
	    if (levelCardImage != null) {
		this.graphics.drawImage(levelCardImage, (screenWidth - levelCardImage.getWidth()) / 2, (screenHeight - levelCardImage.getHeight()) / 2, 0);
		// The level number selects the digit frame, so it must be a valid frame index of l_num.
		levelDigit.frame = this.level;
		levelDigit.x = (screenWidth - levelCardImage.getWidth()) / 2 + 10;
		levelDigit.y = (screenHeight - levelCardImage.getHeight()) / 2 + 8;
		levelDigit.draw(this.graphics);
	    }
	} else if (this.elapsedTime > 30 && this.elapsedTime < 40) {
	    if (levelCardImage != null && this.elapsedTime == 31) {
		levelCardImage = null;
		levelDigitsImage = null;
		levelDigit = null;
	    }
	}
	if (winning) {
	    updateWin();
	}
	if (!dialogOpen) {
	    updateGameOver();
	}
	if (dialogOpen) {
	    if (!dialogActive) {
		drawPauseMenu();
	    }
	}
    }


    private void saveScores() {
	try {

	    // Scores live in record store "win10" as three 4-byte records with ids 1 to 3, since RMS
	    // ids start at 1.
	    RecordStore recordStore = RecordStore.openRecordStore("win10", true);
	    // A new store gets three zero records, and topScores keeps its in-memory values. Any
	    // exception leaves the score unsaved.
	    if (recordStore.getNumRecords() == 0) {
		for (int i = 0; i < 3; i++) {
		    recordStore.addRecord(intToBytes(0), 0, 4);
		}
	    } else {
		for (int i = 0; i < 3; i++) {
		    topScores[i] = bytesToInt(recordStore.getRecord(i + 1));
		}
	    }

	    // insert the current score into the top three
	    if (topScores[0] < score) {
		topScores[2] = topScores[1];
		topScores[1] = topScores[0];
		topScores[0] = score;
	    } else if (topScores[1] < score) {
		topScores[2] = topScores[1];
		topScores[1] = score;
	    } else if (topScores[2] < score) {
		topScores[2] = score;
	    }
	    for (int i = 0; i < 3; i++) {
		recordStore.setRecord(i + 1, intToBytes(topScores[i]), 0, 4);
	    }
	} catch (Exception e) {

	}
    }


    public int bytesToInt(byte[] rc) {
	int value = 0;
	// Records of any other length read as 0.
	if (rc.length != 4) {
	    return 0;
	}
	ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(rc, 0, rc.length);
	DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
	try {
	    value = dataInputStream.readInt();
	} catch (Exception e) {

	}
	return value;
    }


    public byte[] intToBytes(int x) {
	byte byteArray[] = new byte[4];

	ByteArrayOutputStream bos = new ByteArrayOutputStream(4);
	DataOutputStream dos = new DataOutputStream(bos);
	try {
	    // writeInt is big-endian, so 258 becomes {0, 0, 1, 2}. The initial array is returned only
	    // if writing fails.
	    dos.writeInt(x);
	    byteArray = bos.toByteArray();
	} catch (Exception e) {

	}
	return byteArray;
    }


    private void drawScoreboard() {
	this.graphics.setColor(0, 0, 0);
	this.graphics.fillRect(0, 0, screenWidth, screenHeight);
	Font font = Font.getDefaultFont();
	this.graphics.setColor(255, 255, 255);
	this.graphics.drawString("积分排行榜", screenWidth / 2 - font.stringWidth("积分排行榜") / 2, (screenHeight / 2) - (3 * font.getHeight()), 0);
	// Rows share one x, offset from the width of a sample string, so the numbers line up. They sit
	// one line above, at, and below centre, with the title three lines above.
	this.graphics.drawString("(1)    " + String.valueOf(topScores[0]) + " 分", screenWidth / 2 - font.stringWidth("30关") / 2 - 20, (screenHeight / 2) - font.getHeight(), 0);
	this.graphics.drawString("(2)    " + String.valueOf(topScores[1]) + " 分", screenWidth / 2 - font.stringWidth("30关") / 2 - 20, screenHeight / 2, 0);
	this.graphics.drawString("(3)    " + String.valueOf(topScores[2]) + " 分", screenWidth / 2 - font.stringWidth("30关") / 2 - 20, (screenHeight / 2) + font.getHeight(), 0);
    }


    private void loadScores() {
	try {
	    RecordStore recordStore = RecordStore.openRecordStore("win10", true);
	    if (recordStore.getNumRecords() == 0) {
		for (int i = 0; i < 3; i++) {
		    recordStore.addRecord(intToBytes(0), 0, 4);
		}
	    } else {
		for (int i = 0; i < 3; i++) {
		    topScores[i] = bytesToInt(recordStore.getRecord(i + 1));
		}
	    }
	} catch (Exception e) {

	}
    }


    private void drawMessage(String title, String value) {
	this.graphics.setFont(smallFont);
	this.graphics.setColor(187, 171, 93);
	// A 3 px stripe at y 84 tops a grey panel filling the rest of the screen. The two strings sit
	// at y 90 and 105.
	this.graphics.fillRect(0, 84, screenWidth, 3);
	this.graphics.setColor(103, 102, 100);
	this.graphics.fillRect(0, 87, screenWidth, screenHeight - 87);
	this.graphics.setColor(255, 255, 255);
	this.graphics.drawString(title, 2, 90, 0);
	this.graphics.drawString(value, 2, 105, 0);
    }


    /**
     * Splits src into lines at most maxWidth pixels wide, measured one character at a time. A
     * newline ends a line and is dropped, and the character that overflows starts the next line. An
     * empty src gives one empty line, and a trailing newline adds none.
     */
    public String[] wrapText(String src, int maxWidth, Font font) {
	Vector<String> vector = new Vector<String>();
	int lineCount = 0;
	int len = src.length();
	int pos = 0;
	int lineWidth;
	boolean newline;
	do {
	    lineWidth = 0;
	    newline = false;
	    int startPos = pos;
	    while (pos < len) {
		char c = src.charAt(pos);
		if (c == '\n') {
		    newline = true;
		    pos++;
		    break;
		}
		lineWidth += font.stringWidth("" + src.charAt(pos));
		if (lineWidth > maxWidth) {
		    break;
		}

		pos++;
	    }
	    lineCount++;
	    if (newline) {
		vector.addElement(src.substring(startPos, pos - 1));
	    } else {
		vector.addElement(src.substring(startPos, pos));
	    }
	} while (pos < len);
	String[] lines = new String[lineCount];
	vector.copyInto(lines);
	return lines;
    }

    // A short tone of the given note, only while the sound is on.
    private void playSound(int note) {
        if (MidiPlayer.enabled) {
            try {
                Manager.playTone(note, 100, 100);
            } catch (Exception e) {
            }
        }
    }
}
