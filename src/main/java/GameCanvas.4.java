import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Face 0, style 0 and size 8 are MIDP's system, plain and small.
	 */
	private static final Font smallFont = Font.getFont(0, 0, 8);
	public static final int MODE_FIRST = 0;
	private byte stage;
	public Graphics graphics;
	private Image background;
	private Sprite huohuaSprite;
	private int level = 1;
	private int limitedTime;
	private int centerX;
	private boolean paused2 = false;
	private int counter;
	private boolean running = false;
	private boolean bonusActive = false;
	private Sprite heroSprite;
	private Image ball1Image;
	private Sprite[] patternSprites;
	private Sprite[] ball1Sprites;
	private Sprite[] coins;
	private Sprite[] blocks;
	private Sprite[] bombs;
	private Sprite[] chasers;
	private Sprite[] bonusItems;
	private Image bossImage2;
	private Sprite bonus;
	private boolean canFire;
	/**
	 * Starting at 100 keeps the blink phase in updateHero off until something sets this below 50.
	 */
	private int ballSpeed = 100;
	private int animTick = 0;
	private int dropCount = 0;
	int hitCount = 0;
	private int maxEnergy = 0;
	private int animFrame = 1;
	int frameCount = 0;
	int gravity = 2;
	private boolean bossMode = false;

	private void updateHero() {
		if (heroSprite != null) {
			if (!paused2) {
				// ++animTick binds before %, so the frame advances only on odd ticks and each of
				// frames 0 and 1 shows for two calls: ticks 1,2,3,4 give frames 1,1,0,0.
				heroSprite.frame = (heroSprite.frame + ++animTick % 2) % 2;
			} else {
				heroSprite.frame = 0;
			}

			if (heroSprite.posY + heroSprite.velY <= 10) {
				heroSprite.velY = 0;
			}

			if (heroSprite.posY + heroSprite.frames[0][3] + heroSprite.velY >= screenHeight - 10 && heroSprite.locked == 0) {
				heroSprite.velY = 0;
			}

			if (heroSprite.posX + heroSprite.velX <= -10 && heroSprite.locked == 0) {
				heroSprite.velX = 0;
			}

			if (!paused2 && heroSprite.posX + heroSprite.frames[0][2] + heroSprite.velX >= screenWidth) {
				heroSprite.velX = 0;
			}

			heroSprite.update();
			// ballSpeed counts up once per call from below 50 and stops at 50, so this phase ends
			// by itself; at 50 or above, including the initial 100, the hero is drawn normally.
			if (ballSpeed < 50) {
				canFire = true;
				heroSprite.charge = counter;
				// The ball slots are rebuilt only on the step where ballSpeed equals 3 and the
				// hero holds a charge; the image is loaded once and reused. A slot whose
				// construction throws stays null.
				if (heroSprite.charge != 0 && ballSpeed == 3) {
					if (ball1Image == null) {
						ball1Image = loadImage("iball1_");
					}

					ball1Sprites = null;
					ball1Sprites = new Sprite[16];

					for (int idx = 0; idx < ball1Sprites.length; idx++) {
						try {
							ball1Sprites[idx] = new Sprite(ball1Image, 2);
							ball1Sprites[idx].active = false;
						} catch (Exception e) {
						}
					}
				}

				// blink the hero while it is invulnerable
				heroSprite.delay = -9999;
				// Skipping every third value hides the hero on one frame in three.
				if (ballSpeed % 3 != 0) {
					heroSprite.draw(graphics);
				}

				// The delay set above is cleared on the last step before ballSpeed reaches 50.
				if (ballSpeed == 49) {
					heroSprite.delay = 0;
				}

				ballSpeed++;
			} else if (ballSpeed >= 50) {
				// A nonzero animCount costs one undrawn frame and is then cleared.
				if (heroSprite.animCount == 0) {
					heroSprite.draw(graphics);
				} else {
					heroSprite.animCount = 0;
				}
			}
		}
	}

	private void updateMonsters() {
		if (bonusItems != null && bonusItems[0] != null) {
			if (level != 1 && level != 3) {
				if (level == 2) {
					// Level 2: the item moves right while in the left half, then turns downward
					// once past screenWidth - 70.
					if (bonusItems[0].posX < screenWidth / 2) {
						bonusItems[0].velX = 3;
					}

					if (bonusItems[0].posX > screenWidth - 70 && bonusItems[0].velX == 3) {
						bonusItems[0].velX = 0;
						bonusItems[0].velY = 2;
					}

					// It then bounces between screenHeight/2 - 80 and screenHeight/2 + 30; a
					// height of 320 gives 80 to 190.
					if (bonusItems[0].posY > screenHeight / 2 + 30 && bonusItems[0].velY == 2) {
						bonusItems[0].velY = -2;
					}

					if (bonusItems[0].posY < screenHeight / 2 - 80 && bonusItems[0].velY == -2) {
						bonusItems[0].velY = 2;
					}
				} else if (level == 4) {
					if (bonusItems[0].posX + bonusItems[0].velX <= screenWidth - bossImage2.getWidth() + 20) {
						bonusItems[0].velX = 0;
					}

					// Vertical bouncing starts only once velX is no longer 4, and then bounces
					// between a top of 20 and a half-height point at screenHeight - 50.
					if (bonusItems[0].velX != 4 && bonusItems[0].velY == 0) {
						bonusItems[0].velY = 1;
					}

					if (bonusItems[0].posY + bonusItems[0].frames[bonusItems[0].frame][3] / 2 >= screenHeight - 50) {
						bonusItems[0].velY = -1;
					}

					if (bonusItems[0].posY <= 20 && bonusItems[0].velX != 4) {
						bonusItems[0].velY = 1;
					}
				}
			} else {
				// Levels 1 and 3 drive two items; the second starts upward where the first starts
				// downward.
				if (bonusItems[0].posX + bonusItems[0].velX <= screenWidth - bossImage2.getWidth() - 5) {
					bonusItems[0].velX = 0;
				}

				if (bonusItems[1] != null && bonusItems[1].posX + bonusItems[1].velX <= screenWidth - bossImage2.getWidth() - 5) {
					bonusItems[1].velX = 0;
				}

				if (bonusItems[0].velX != 4 && bonusItems[0].velY == 0) {
					bonusItems[0].velY = 1;
				}

				if (bonusItems[1] != null && bonusItems[1].velX != 4 && bonusItems[1].velY == 0) {
					bonusItems[1].velY = -1;
				}

				if (bonusItems[0].posY + bonusItems[0].frames[bonusItems[0].frame][3] / 2 >= screenHeight - 50) {
					bonusItems[0].velY = -1;
				}

				if (bonusItems[1] != null && bonusItems[1].posY + bonusItems[1].frames[bonusItems[1].frame][3] / 2 >= screenHeight - 50) {
					bonusItems[1].velY = -1;
				}

				if (bonusItems[0].posY <= 20 && bonusItems[0].velX != 4) {
					bonusItems[0].velY = 1;
				}

				if (bonusItems[1] != null && bonusItems[1].posY <= 20 && bonusItems[1].velX != 4) {
					bonusItems[1].velY = 1;
				}
			}

			// The second item is drawn first so the first one overlaps it. An animCount above 3
			// skips one frame and resets.
			if (bonusItems[1] != null && bonusItems[1].active && bonusItems[1].animCount <= 3) {
				bonusItems[1].update();
				bonusItems[1].draw(graphics);
			} else if (bonusItems[1] != null && bonusItems[1].active) {
				bonusItems[1].animCount = 0;
			}

			if (bonusItems[0].animCount <= 3) {
				bonusItems[0].update();
				bonusItems[0].draw(graphics);
			} else {
				bonusItems[0].animCount = 0;
			}
		}
	}

	private void drawSprites() {
		// dropCount picks the weapon (0 balls, 1 blocks, 2 bombs) and charge picks the mode: 0 is
		// normal, above 5 is charged, and 1 to 5 fires none of these, only coins.
		if (heroSprite != null && ball1Sprites != null && dropCount == 0 && heroSprite.charge == 0) {
			int idx = 0;

			// fire a pair of balls from the first free slot pair
			while (idx < ball1Sprites.length - 1) {
				if (ball1Sprites[idx].active || ball1Sprites[idx].delay != 0 || !canFire
						|| frameCount % (gravity + 1) != 0) {
					idx += 2;
					continue;
				}

				// Both balls are centred on the hero; the second sits 7 pixels below the first (-2
				// versus +5).
				ball1Sprites[idx].posX = heroSprite.posX + heroSprite.frames[heroSprite.frame][2] / 2
						- ball1Sprites[idx].frames[ball1Sprites[idx].frame][2] / 2 + 2;
				ball1Sprites[idx].posY = heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2
						- ball1Sprites[idx].frames[ball1Sprites[idx].frame][3] / 2 - 2;
				ball1Sprites[idx].active = true;
				ball1Sprites[idx].velX = 15;
				ball1Sprites[idx + 1].posX = heroSprite.posX + heroSprite.frames[heroSprite.frame][2] / 2
						- ball1Sprites[idx].frames[ball1Sprites[idx].frame][2] / 2 + 2;
				ball1Sprites[idx + 1].posY = heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2
						- ball1Sprites[idx].frames[ball1Sprites[idx].frame][3] / 2 + 5;
				ball1Sprites[idx + 1].active = true;
				ball1Sprites[idx + 1].velX = 15;
				break;
			}

			for (idx = 0; idx < ball1Sprites.length - 1; idx += 2) {
				ball1Sprites[idx].update();
				ball1Sprites[idx].draw(graphics);
				ball1Sprites[idx + 1].update();
				ball1Sprites[idx + 1].draw(graphics);
				if (ball1Sprites[idx].posX < 0 || ball1Sprites[idx].posX > screenWidth
						|| ball1Sprites[idx].posY < 0 || ball1Sprites[idx].posY > screenHeight) {
					ball1Sprites[idx].active = false;
				}

				if (ball1Sprites[idx + 1].posX < 0 || ball1Sprites[idx + 1].posX > screenWidth
						|| ball1Sprites[idx + 1].posY < 0
						|| ball1Sprites[idx + 1].posY > screenHeight) {
					ball1Sprites[idx + 1].active = false;
				}
			}
		}

		if (heroSprite != null && coins != null) {
			int idx = 0;

			while (idx < coins.length) {
				// Coins fire on frames divisible by gravity + 2, every fourth frame at gravity 2,
				// one coin per call.
				if (coins[idx].active || !canFire || coins[idx].delay != 0 || frameCount % (gravity + 2) != 0) {
					++idx;
					continue;
				}

				coins[idx].posX = heroSprite.posX + heroSprite.frames[heroSprite.frame][2] / 2
						- coins[idx].frames[coins[idx].frame][2] / 2;
				coins[idx].posY = heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2
						- coins[idx].frames[coins[idx].frame][3] / 2;
				coins[idx].active = true;
				// Speed comes from the coin's frame width: a width of 16 gives velX 6.
				coins[idx].velX = coins[idx].frames[coins[idx].frame][2] - 10;
				break;
			}

			for (idx = 0; idx < coins.length; idx++) {
				coins[idx].update();
				coins[idx].draw(graphics);
				// Coins may drift 6 pixels past the left edge before they are freed.
				if (coins[idx].posX < -6 || coins[idx].posX > screenWidth
						|| coins[idx].posY < 0 || coins[idx].posY > screenHeight) {
					coins[idx].active = false;
				}
			}
		}

		// blockShots restarts at 0 on every call, so at most two blocks leave per call: the first
		// 11 above centre, the second 13 below.
		int blockShots = 0;
		if (heroSprite != null && blocks != null && dropCount == 1 && blockShots == 0 && heroSprite.charge == 0) {
			int idx;
			// Loops stop at length - 1, so the last block slot is never fired or drawn.
			for (idx = 0; idx < blocks.length - 1; idx++) {
				if (blocks[idx].active || blocks[idx].delay != 0 || !canFire
						|| frameCount % (gravity + 1) != 0) {
					continue;
				}

				if (blockShots == 0) {
					blocks[idx].posX = heroSprite.posX + heroSprite.frames[heroSprite.frame][2] / 2
							- blocks[idx].frames[blocks[idx].frame][2] / 2 + 2;
					blocks[idx].posY = heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2
							- blocks[idx].frames[blocks[idx].frame][3] / 2 - 11;
					blocks[idx].active = true;
					blocks[idx].velX = 15;
					++blockShots;
				} else {
					if (blockShots != 1) {
						break;
					}

					blocks[idx].posX = heroSprite.posX + heroSprite.frames[heroSprite.frame][2] / 2
							- blocks[idx].frames[blocks[idx].frame][2] / 2 + 2;
					blocks[idx].posY = heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2
							- blocks[idx].frames[blocks[idx].frame][3] / 2 + 13;
					blocks[idx].active = true;
					blocks[idx].velX = 15;
					break;
				}
			}

			for (idx = 0; idx < blocks.length - 1; idx++) {
				blocks[idx].update();
				blocks[idx].draw(graphics);
				if (blocks[idx].posX < 0 || blocks[idx].posX > screenWidth
						|| blocks[idx].posY < 0 || blocks[idx].posY > screenHeight) {
					blocks[idx].active = false;
				}
			}

			idx = 0;

			// In block mode one extra ball also fires, and only even ball slots are fired or
			// drawn.
			while (idx < ball1Sprites.length - 1) {
				if (ball1Sprites[idx].active || ball1Sprites[idx].delay != 0 || !canFire
						|| frameCount % (gravity + 1) != 0) {
					idx += 2;
					continue;
				}

				ball1Sprites[idx].posX = heroSprite.posX + heroSprite.frames[heroSprite.frame][2] / 2
						- blocks[idx].frames[blocks[idx].frame][2] / 2 + 2;
				ball1Sprites[idx].posY = heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2
						- blocks[idx].frames[blocks[idx].frame][3] / 2 + 2;
				ball1Sprites[idx].active = true;
				ball1Sprites[idx].velX = 15;
				break;
			}

			for (idx = 0; idx < ball1Sprites.length - 1; idx += 2) {
				ball1Sprites[idx].update();
				ball1Sprites[idx].draw(graphics);
				if (ball1Sprites[idx].posX < 0 || ball1Sprites[idx].posX > screenWidth
						|| ball1Sprites[idx].posY < 0 || ball1Sprites[idx].posY > screenHeight) {
					ball1Sprites[idx].active = false;
				}
			}
		}

		int bombShots = 0;
		if (heroSprite != null && bombs != null && bombShots == 0.0F && dropCount == 2 && heroSprite.charge == 0) {
			int idx;
			// spread of four bombs
			for (idx = 0; idx < bombs.length - 1; idx++) {
				if (bombs[idx].active || !canFire || frameCount % (gravity + 1) != 0) {
					continue;
				}

				if (bombShots == 0) {
					// Bombs start 20 pixels short of the hero's right edge plus one bomb width:
					// hero width 30 and bomb width 10 put them 20 to the right of posX.
					bombs[idx].posX = heroSprite.posX + heroSprite.frames[heroSprite.frame][2]
							+ bombs[idx].frames[bombs[idx].frame][2] - 8 - 12;
					bombs[idx].posY = heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2
							- bombs[idx].frames[bombs[idx].frame][3] / 2 + 2;
					bombs[idx].active = true;
					bombs[idx].velX = 13;
					bombs[idx].velY = 1;
					++bombShots;
				} else if (bombShots == 1) {
					bombs[idx].posX = heroSprite.posX + heroSprite.frames[heroSprite.frame][2]
							+ bombs[idx].frames[bombs[idx].frame][2] - 8 - 12;
					bombs[idx].posY = heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2
							- bombs[idx].frames[bombs[idx].frame][3] / 2 - 2 + 2;
					bombs[idx].active = true;
					bombs[idx].velX = 13;
					bombs[idx].velY = -1;
					++bombShots;
				} else if (bombShots == 2) {
					bombs[idx].posX = heroSprite.posX + heroSprite.frames[heroSprite.frame][2]
							+ bombs[idx].frames[bombs[idx].frame][2] - 8 - 12;
					bombs[idx].posY = heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2
							- bombs[idx].frames[bombs[idx].frame][3] / 2 + 2;
					bombs[idx].active = true;
					bombs[idx].velX = 12;
					bombs[idx].velY = 4;
					++bombShots;
				} else {
					if (bombShots != 3) {
						break;
					}

					bombs[idx].posX = heroSprite.posX + heroSprite.frames[heroSprite.frame][2]
							+ bombs[idx].frames[bombs[idx].frame][2] - 8 - 12;
					bombs[idx].posY = heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2
							- bombs[idx].frames[bombs[idx].frame][3] / 2 - 2 + 2;
					bombs[idx].active = true;
					bombs[idx].velX = 12;
					bombs[idx].velY = -4;
					int resetShots = 0;
					break;
				}
			}

			for (idx = 0; idx < bombs.length - 1; idx++) {
				if (bombs[idx].active) {
					bombs[idx].update();
					bombs[idx].draw(graphics);
					if (bombs[idx].posX < 0 || bombs[idx].posX > screenWidth
							|| bombs[idx].posY < 0 || bombs[idx].posY > screenHeight) {
						bombs[idx].active = false;
						// Velocity is zeroed on leaving the screen, so a reused slot starts from
						// rest.
						bombs[idx].velX = 0;
						bombs[idx].velY = 0;
					}
				}
			}
		}

		// Charged balls fire one at a time and step through every slot, not pairs.
		if (heroSprite != null && ball1Sprites != null && dropCount == 0 && heroSprite.charge > 5) {
			int idx = 0;

			while (idx < ball1Sprites.length - 1) {
				if (ball1Sprites[idx].active || ball1Sprites[idx].delay != 0 || !canFire
						|| frameCount % (gravity + 1) != 0) {
					++idx;
					continue;
				}

				ball1Sprites[idx].posX = heroSprite.posX + heroSprite.frames[heroSprite.frame][2] / 2
						- ball1Sprites[idx].frames[ball1Sprites[idx].frame][2] / 2 + 2;
				ball1Sprites[idx].posY = heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2
						- ball1Sprites[idx].frames[ball1Sprites[idx].frame][3] / 2 + 2;
				ball1Sprites[idx].active = true;
				ball1Sprites[idx].velX = 15;
				break;
			}

			for (idx = 0; idx < ball1Sprites.length - 1; idx++) {
				ball1Sprites[idx].update();
				ball1Sprites[idx].draw(graphics);
				if (ball1Sprites[idx].posX < 0 || ball1Sprites[idx].posX > screenWidth
						|| ball1Sprites[idx].posY < 0
						|| ball1Sprites[idx].posY > screenHeight) {
					ball1Sprites[idx].active = false;
				}
			}
		}

		int chargedBlockShots = 0;
		if (heroSprite != null && blocks != null && dropCount == 1 && chargedBlockShots == 0 && heroSprite.charge > 5) {
			int idx;
			for (idx = 0; idx < blocks.length - 1; idx++) {
				if (blocks[idx].active || blocks[idx].delay != 0 || !canFire
						|| frameCount % (gravity + 1) != 0) {
					continue;
				}

				if (chargedBlockShots == 0) {
					blocks[idx].posX = heroSprite.posX + heroSprite.frames[heroSprite.frame][2] / 2
							- blocks[idx].frames[blocks[idx].frame][2] / 2 + 2;
					// The charged pair sits at -8 and +10 around the hero's centre.
					blocks[idx].posY = heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2
							- blocks[idx].frames[blocks[idx].frame][3] / 2 - 8;
					blocks[idx].active = true;
					blocks[idx].velX = 15;
					++chargedBlockShots;
				} else {
					if (chargedBlockShots != 1) {
						break;
					}

					blocks[idx].posX = heroSprite.posX + heroSprite.frames[heroSprite.frame][2] / 2
							- blocks[idx].frames[blocks[idx].frame][2] / 2 + 2;
					blocks[idx].posY = heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2
							- blocks[idx].frames[blocks[idx].frame][3] / 2 + 10;
					blocks[idx].active = true;
					blocks[idx].velX = 15;
					break;
				}
			}

			for (idx = 0; idx < blocks.length - 1; idx++) {
				blocks[idx].update();
				blocks[idx].draw(graphics);
				if (blocks[idx].posX < 0 || blocks[idx].posX > screenWidth
						|| blocks[idx].posY < 0
						|| blocks[idx].posY > screenHeight) {
					blocks[idx].active = false;
				}
			}
		}

		int chargedBombShots = 0;
		if (heroSprite != null && bombs != null && chargedBombShots == 0.0F && dropCount == 2
				&& heroSprite.charge > 5) {
			int idx;
			for (idx = 0; idx < bombs.length - 1; idx++) {
				if (bombs[idx].active || !canFire || frameCount % (gravity + 1) != 0) {
					continue;
				}

				// Charged bombs fly straight at velX 15. The third starts 10 pixels further right,
				// and the loop breaks at the next free slot once three are out.
				if (chargedBombShots == 0) {
					bombs[idx].posX = heroSprite.posX + heroSprite.frames[heroSprite.frame][2]
							+ bombs[idx].frames[bombs[idx].frame][2] - 8 - 12;
					bombs[idx].posY = heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2
							- bombs[idx].frames[bombs[idx].frame][3] / 2 - 8;
					bombs[idx].active = true;
					bombs[idx].velX = 15;
					++chargedBombShots;
				} else if (chargedBombShots == 1) {
					bombs[idx].posX = heroSprite.posX + heroSprite.frames[heroSprite.frame][2]
							+ bombs[idx].frames[bombs[idx].frame][2] - 8 - 12;
					bombs[idx].posY = heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2
							- bombs[idx].frames[bombs[idx].frame][3] / 2 + 12;
					bombs[idx].active = true;
					bombs[idx].velX = 15;
					++chargedBombShots;
				} else {
					if (chargedBombShots != 2) {
						break;
					}

					bombs[idx].posX = heroSprite.posX + heroSprite.frames[heroSprite.frame][2]
							+ bombs[idx].frames[bombs[idx].frame][2] - 8 - 12 + 10;
					bombs[idx].posY = heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2
							- bombs[idx].frames[bombs[idx].frame][3] / 2 + 2;
					bombs[idx].active = true;
					bombs[idx].velX = 15;
					++chargedBombShots;
				}
			}

			for (idx = 0; idx < bombs.length - 1; idx++) {
				if (bombs[idx].active) {
					bombs[idx].update();
					bombs[idx].draw(graphics);
					if (bombs[idx].posX < 0 || bombs[idx].posX > screenWidth
							|| bombs[idx].posY < 0
							|| bombs[idx].posY > screenHeight) {
						bombs[idx].active = false;
						bombs[idx].velX = 0;
					}
				}
			}
		}
	}

	private void drawAimLine() {
		if (heroSprite != null && patternSprites != null) {
			// One roll per call decides for every target, so all lines show on a frame or none do.
			int roll = Math.abs((new Random()).nextInt());

			for (int idx = 0; idx < patternSprites.length; idx++) {
				// Only targets inside the margins get a line: more than 10 from the left, with a
				// vertical centre below the top and a top above screenHeight - 10.
				if (patternSprites[idx].active && roll % 2 == 0 && patternSprites[idx].posX > 10
						&& patternSprites[idx].posX < screenWidth
						&& patternSprites[idx].posY + patternSprites[idx].frames[patternSprites[idx].frame][3]
								/ 2 > 0
						&& patternSprites[idx].posY < screenHeight - 10) {
					this.graphics.setColor(0, 0, 0);
					// The line runs from the hero's centre to the target's centre.
					this.graphics.drawLine(heroSprite.posX + heroSprite.frames[heroSprite.frame][2] / 2,
							heroSprite.posY + heroSprite.frames[heroSprite.frame][3] / 2,
							patternSprites[idx].posX + patternSprites[idx].frames[patternSprites[idx].frame][2] / 2,
							patternSprites[idx].posY + patternSprites[idx].frames[patternSprites[idx].frame][3] / 2);
				}
			}
		}
	}

	private void drawTail(int x, int y) {
		if (huohuaSprite != null) {
			// Frame restarts at 0 on every call, so the leftover 3 never carries over.
			huohuaSprite.frame = 0;
			huohuaSprite.posX = x + 8;
			huohuaSprite.posY = y;

			// draws the first frames, advancing every 333 iterations
			for (int step = 1; step < 1000; step++) {
				if (step % 333 == 0) {
					huohuaSprite.draw(graphics);
					++huohuaSprite.frame;
				}
			}
		}
	}
}
