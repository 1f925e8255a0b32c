import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {

    public static int screenWidth;

    public static int screenHeight;

    private static int keyCode;
    private static final Font smallFont = Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_PLAIN,
	    javax.microedition.lcdui.Font.SIZE_SMALL);
    public static final int DEFAULT_MODE = 0;
    public static int flurryScore = 0;
    private Thread thread;
    private byte state;
    private boolean isInterface = false;
    private boolean quited = false;
    public Graphics paint;
    private Image buffer;
    private Image frameImage;
    private Image panelImage;
    private Image titleImage;
    private Image iconImage;
    private int level = 1;
    private Image mapImage;
    private int score = 0;
    private Image itemImage;
    private int lifeValue = 3;
    private boolean busy = false;
    private boolean pause = false;
    private boolean end = false;
    private Image imgGreen;
    private Image imgBlue;
    private Sprite levelDigits;
    private int counter;
    private Image leans;
    private Sprite[] effects;
    private boolean enabled = false;
    private int monsterLevel = 1;
    private Image bag;
    private boolean getBonusItem = false;
    private int barrelCnt = 3;
    private Sprite[] barrels;
    private int bossBlood = 0;
    private Sprite hero;
    private Sprite[] shots;
    private Sprite[] enemies;
    private Sprite[] obstacles;
    private Sprite[] extraEnemies;
    private Sprite[] bosses;
    private Sprite[] bossShots;
    private Sprite[] bossShots2;
    private Image overlayImage;
    private Sprite hintSprite;
    private boolean shoot;
    private int introTicks = 0;
    private int[] topScores;
    private int tick = 0;
    int hitCount = 0;
    private int shootLevel = 0;
    private int runCnt = 0;
    private boolean waveDone = false;
    private boolean flag = false;

    private void updateBosses() {
	if (getBonusItem) {
	    try {
		if (barrels == null && barrelCnt > 0) {
		    // two launch patterns, chosen by the hero's mode
		    if (hero.mode < 5) {
			barrels = new Sprite[9];
			for (int i = 0; i < barrels.length; i++) {
			    barrels[i] = new Sprite(bag, 4);
			    barrels[i].frame = 0;
			    barrels[i].x = hero.x + 20;
			    barrels[i].y = hero.y - (barrels[0].frames[0][3] - hero.frames[0][3]) / 2 - 15;
			    barrels[i].animStep = 1;
			    barrels[i].speed = 10;
			    barrels[i].visible = false;
			}
			barrels[0].visible = true;
			flag = true;
		    } else {
			flag = false;
			barrels = new Sprite[13];
			for (int i = 0; i < barrels.length; i++) {
			    barrels[i] = new Sprite(bag, 4);
			    barrels[i].frame = 0;
			    barrels[i].x = -30;
			    barrels[i].animStep = 1;
			    barrels[i].mode = 1;
			    barrels[i].direction = 1;
			    barrels[i].visible = true;
			    barrels[i].speed = 10;
			}
			// Thirteen barrels form an arrow entering from the left. Each pair sits 20 px further
			// back and 10 px further above and below, e.g. barrels 1 and 2 at x -20, y 90 and 110.
			barrels[0].y = 100;
			barrels[0].x = 0;
			barrels[1].y = 90;
			barrels[1].x = -20;
			barrels[2].y = 110;
			barrels[2].x = -20;
			barrels[3].y = 80;
			barrels[3].x = -40;
			barrels[4].y = 120;
			barrels[4].x = -40;
			barrels[5].y = 70;
			barrels[5].x = -60;
			barrels[6].y = 130;
			barrels[6].x = -60;
			barrels[7].y = 60;
			barrels[7].x = -80;
			barrels[8].y = 140;
			barrels[8].x = -80;
			barrels[9].y = 50;
			barrels[9].x = -100;
			barrels[10].y = 150;
			barrels[10].x = -100;
			barrels[11].y = 40;
			barrels[11].x = -120;
			barrels[12].y = 160;
			barrels[12].x = -120;
		    }
		    // Each bonus pickup spends one launch. With barrelCnt at 0, no new wave is built.
		    barrelCnt--;
		    bossBlood = 0;
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    // Runs while a wave exists. bossBlood is reset to 0 at each launch and serves as the
	    // wave's tick counter.
	    if (barrelCnt >= 0 && barrels != null) {
		bossBlood++;
		for (int i = 0; i < barrels.length; i++) {
		    if (barrels[i].visible) {
			if (flag) {
			    // The animation advances through four frames, one step every second tick.
			    if (bossBlood % 2 == 0) {
				if (barrels[i].frame == 3) {
				    barrels[i].frame = 0;
				} else {
				    barrels[i].frame++;
				}
			    }
			    barrels[i].update();
			    barrels[i].draw(paint);
			    // With one release every four ticks, the last barrel appears at tick 31, before
			    // the wave closes after tick 45.
			    if (bossBlood > 45) {
				waveDone = true;
			    }
			    // release the next one every fourth tick
			    if (bossBlood % 4 == 3 && i + 1 < barrels.length && !barrels[i + 1].visible) {
				barrels[i + 1].x = hero.x + 20;
				// Even-numbered barrels launch 20 px higher than odd ones, giving two alternating
				// lanes.
				if ((i + 1) % 2 == 0) {
				    barrels[i + 1].y = hero.y - (barrels[0].frames[0][3] - hero.frames[0][3]) / 2 - 15;
				} else {
				    barrels[i + 1].y = hero.y - (barrels[0].frames[0][3] - hero.frames[0][3]) / 2 + 5;
				}
				barrels[i + 1].visible = true;
				// Returning here ends the whole tick, so barrels after i skip update, drawing and
				// collisions this frame. At most one barrel is released per tick.
				return;
			    }
			} else {
			    if (bossBlood % 2 == 0) {
				if (barrels[i].frame == 3) {
				    barrels[i].frame = 0;
				} else {
				    barrels[i].frame++;
				}
			    }
			    barrels[i].update();
			    barrels[i].draw(paint);
			    if (bossBlood > 40) {
				waveDone = true;
			    }
			}
			// Barrels absorb the hero's shots they touch.
			for (int j = 0; shots != null && j < shots.length; j++) {
			    if (barrels[i].collidesWith(shots[j])) {
				if (shots[j].visible) {
				    shots[j].visible = false;
				}
			    }
			}
			for (int j = 0; obstacles != null && j < obstacles.length; j++) {
			    if (obstacles[j].visible) {
				if (barrels[i].collidesWith(obstacles[j])) {
				    obstacles[j].status = 2;
				    // Obstacles and boss shots hit by a barrel get status 2 and move 1000 px below
				    // the screen rather than leaving their arrays.
				    obstacles[j].y = screenHeight + 1000;
				}
			    }
			}
			// Extra enemies are moved to x -50 only on level 3.
			for (int j = 0; level == 3 && extraEnemies != null && j < extraEnemies.length; j++) {
			    if (extraEnemies[j].visible) {
				if (barrels[i].collidesWith(extraEnemies[j])) {
				    extraEnemies[j].x = -50;
				}
			    }
			}
			if (bosses[0] != null && bosses[0].visible) {
			    for (int j = 0; bossShots != null && j < bossShots.length; j++) {
				// Only boss shots in mode 0 can be cleared by barrels.
				if (bossShots[j].visible && bossShots[j].mode == 0) {
				    if (barrels[i].collidesWith(bossShots[j])) {
					bossShots[j].status = 2;
					bossShots[j].y = screenHeight + 1000;
				    }
				}
			    }
			}
			if (bosses[1] != null && bosses[1].visible) {
			    for (int j = 0; bossShots2 != null && j < bossShots2.length; j++) {
				if (bosses[1].visible) {
				    if (bossShots2 != null && bossShots2[j].visible) {
					if (barrels[i].collidesWith(bossShots2[j])) {
					    bossShots2[j].status = 2;
					    bossShots2[j].y = screenHeight + 1000;
					}
				    }
				}
			    }
			}
			// Ending the wave clears the bonus, drops the barrels so the next pickup builds a new
			// wave, and sets shoot again.
			if (waveDone) {
			    waveDone = false;
			    getBonusItem = false;
			    barrels = null;
			    shoot = true;
			    return;
			}
		    }
		}
	    }
	}
    }

    private void alignPlayerToObstacle(int i) {
	// A frame of -1 means the effect is off. The frame climbs while animStep is below 2, then
	// counts down and wraps from 0 to 2.
	if (effects[0].frame != -1) {
	    if (effects[0].animStep < 2) {
		effects[0].frame++;
		effects[0].animStep++;
	    } else {
		if (effects[0].frame == 0) {
		    effects[0].frame = 2;
		} else {
		    effects[0].frame--;
		}
	    }
	    // Centres the effect on the obstacle, using frames[f][2] and [3] as width and height.
	    // Obstacle x 100 and width 20 with effect width 10 give x 105.
	    effects[0].x = obstacles[i].x + obstacles[i].frames[obstacles[i].frame][2] / 2 - effects[0].frames[effects[0].frame][2] / 2;
	    effects[0].y = obstacles[i].y + obstacles[i].frames[obstacles[i].frame][3] / 2 - effects[0].frames[effects[0].frame][3] / 2;
	    effects[0].draw(paint);
	}
    }

    private void alignPlayerToBossShot(int i) {
	if (effects[0].frame != -1) {
	    if (effects[0].animStep < 2) {
		effects[0].frame++;
		effects[0].animStep++;
	    } else {
		if (effects[0].frame == 0) {
		    effects[0].frame = 2;
		} else {
		    effects[0].frame--;
		}
	    }
	    // Same centring, on the boss shot.
	    effects[0].x = bossShots[i].x + bossShots[i].frames[bossShots[i].frame][2] / 2 - effects[0].frames[effects[0].frame][2] / 2;
	    effects[0].y = bossShots[i].y + bossShots[i].frames[bossShots[i].frame][3] / 2 - effects[0].frames[effects[0].frame][3] / 2;
	    effects[0].draw(paint);
	}
    }

    private void drawFrame(Graphics var_paint) {
	// introTicks only counts outside the menu. Game logic waits until it passes 30 so the level
	// card shows first.
	resetResources();
	if (!isInterface) {
	    introTicks++;
	}
	if (!isInterface && !busy && this.introTicks > 30 && !end) {
	    drawBackdrop();
	    spawnEnemyShots();
	    updateMonsters();
	    updateTurrets();
	    spawnTokens(0);
	    updateBosses();
	    updateEnemies();
	    updateHero();
	    updateLevelEnd();
	    spawnRandom();
	    layoutFormation();
	    // While paused, drawing and follower, target and token updates stop, but collisions, shots
	    // and the HUD still run.
	    if (!pause) {
		drawSprites();
		updateFollowers();
		paintTargets();
		updateTokens();
	    }

	    checkCollisions();
	    checkCollisions2();
	    updateShots();
	    updateBullets();
	    drawHud();
	    drawScore();
	    updateGame();
	}
	// level intro screen for the first 30 ticks
	if (this.introTicks <= 30) {
	    this.paint.setColor(0, 0, 0);
	    this.paint.fillRect(0, 0, screenWidth, screenHeight);
	    // Intro images load on the first intro frame and are dropped at tick 31 so they are not
	    // held during play.
	    if (imgGreen == null) {
		imgGreen = loadImage("gameLevel");
		imgBlue = loadImage("l_num");
		try {
		    levelDigits = new Sprite(imgBlue, 10);
		} catch (Exception e) {

		}
	    }
	    this.paint.setFont(smallFont);
	    this.paint.setColor(255, 255, 255);
	    if (imgGreen != null) {
		this.paint.drawImage(imgGreen, (screenWidth - imgGreen.getWidth()) / 2, (screenHeight - imgGreen.getHeight()) / 2, 0);
		// The level number selects the digit frame, so it must be a valid frame index of l_num.
		levelDigits.frame = this.level;
		levelDigits.x = (screenWidth - imgGreen.getWidth()) / 2 + 10;
		levelDigits.y = (screenHeight - imgGreen.getHeight()) / 2 + 8;
		levelDigits.draw(this.paint);
	    }
	} else if (this.introTicks > 30 && this.introTicks < 40) {
	    if (imgGreen != null && this.introTicks == 31) {
		imgGreen = null;
		imgBlue = null;
		levelDigits = null;
	    }
	}
	if (end) {
	    updateWin();
	}
	if (!isInterface) {
	    updateGameOver();
	}
	if (isInterface) {
	    if (!quited) {
		drawMainMenu();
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
	int y = 0;
	// Records of any other length read as 0.
	if (rc.length != 4) {
	    return 0;
	}
	ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(rc, 0, rc.length);
	DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
	try {
	    y = dataInputStream.readInt();
	} catch (Exception e) {

	}
	return y;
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
	this.paint.setColor(0, 0, 0);
	this.paint.fillRect(0, 0, screenWidth, screenHeight);
	Font font = Font.getDefaultFont();
	this.paint.setColor(255, 255, 255);
	this.paint.drawString("" + "" + "积分排行榜", screenWidth / 2 - font.stringWidth("积分排行榜") / 2, (screenHeight / 2) - (3 * font.getHeight()), 0);
	// Rows share one x, offset from the width of a sample string, so the numbers line up. They sit
	// one line above, at, and below centre, with the title three lines above.
	this.paint.drawString("" + "" + "(1)    " + String.valueOf(topScores[0]) + " 分", screenWidth / 2 - font.stringWidth("30关") / 2 - 20, (screenHeight / 2) - font.getHeight(), 0);
	this.paint.drawString("" + "" + "(2)    " + String.valueOf(topScores[1]) + " 分", screenWidth / 2 - font.stringWidth("30关") / 2 - 20, screenHeight / 2, 0);
	this.paint.drawString("" + "" + "(3)    " + String.valueOf(topScores[2]) + " 分", screenWidth / 2 - font.stringWidth("30关") / 2 - 20, (screenHeight / 2) + font.getHeight(), 0);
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

    private void drawMessage(String var_curlevel, String value) {
	this.paint.setFont(smallFont);
	this.paint.setColor(187, 171, 93);
	// A 3 px stripe at y 84 tops a grey panel filling the rest of the screen. The two strings sit
	// at y 90 and 105.
	this.paint.fillRect(0, 84, screenWidth, 3);
	this.paint.setColor(103, 102, 100);
	this.paint.fillRect(0, 87, screenWidth, screenHeight - 87);
	this.paint.setColor(255, 255, 255);
	this.paint.drawString(var_curlevel, 2, 90, 0);
	this.paint.drawString(value, 2, 105, 0);
    }

    /**
     * Splits src into lines at most i pixels wide, measured one character at a time. A newline
     * ends a line and is dropped, and the character that overflows starts the next line. An empty
     * src gives one empty line, and a trailing newline adds none.
     */
    public String[] wrapText(String src, int i, Font font) {
	char[] tmp = null;
	Vector<String> vector = new Vector<String>();
	int num = 0;
	int len = src.length();
	int pos = 0;
	int startpos = 0;
	int lineWidth;
	boolean flag;
	do {
	    lineWidth = 0;
	    flag = false;
	    int startPos = pos;
	    while (pos < len) {
		char tempChar = src.charAt(pos);
		if (tempChar == '\n') {
		    flag = true;
		    pos++;
		    break;
		}
		lineWidth += font.stringWidth("" + src.charAt(pos));
		if (lineWidth > i) {
		    break;
		}

		pos++;
	    }
	    num++;
	    if (flag) {
		vector.addElement(src.substring(startPos, pos - 1));
	    } else {
		vector.addElement(src.substring(startPos, pos));
	    }
	} while (pos < len);
	String[] str = new String[num];
	vector.copyInto(str);
	return str;
    }
}
