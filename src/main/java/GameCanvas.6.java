import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas. Each update method moves, paints and tests collisions for one pool of sprites
 * through the shared graphics field, and a sprite's active flag marks its pool slot as in use.
 */
public class GameCanvas extends Canvas implements Runnable {
	private Image hudImage;
	private byte gameState;
	private int counter2;
	public Graphics graphics;
	private int level=1;
	private Image effectImage;
	private int score=0;
	private int lives=3;
	private int animFrames=0;
	private boolean busy=false;
	private boolean paused2=false;
	private boolean exiting=false;
	private int combo=0;
	private int counter;
	private Image hudImage2;
	private Sprite[] bullets2;
	private boolean running=false;
	private boolean bonusActive=false;
	private int bossWaves=3;
	private Sprite[] bosses;
	private Sprite player;

	private Image mBall;
	private Image mBlock;
	private Image mDuck;
	private Image mBackground;
	private Sprite[] fishes;
	private Sprite[] obstacles;
	private Sprite[] eyes;
	private Sprite[] bombs;
	private Sprite[] chasers;
	private Sprite[] items;
	private Sprite[] patterns;
	private Sprite[] blocks;
	private Sprite[] shots;
	private Sprite[] hazards;
	private Sprite[] turrets;
	private int[][] coords;
	private Sprite[] ballSprites2;
	private Sprite[] bonusItems;
	private boolean canFire;
	private int ballSpeed = 100;

	private void fireShot(int i) {
		if(this.bullets2 != null) {
			// The search starts at slot 1, so bullets2[0] is never used here. The shot appears 5
			// pixels left of and 20 above the turret's origin.
			for(int j = 1; j < this.bullets2.length; ++j) {
				if(!this.bullets2[j].active) {
					this.bullets2[j].active = true;
					this.bullets2[j].x = this.turrets[i].x - 5;
					this.bullets2[j].y = this.turrets[i].y - 20;
					this.bullets2[j].frame = 1;
					this.bullets2[j].paint(this.graphics);
					break;
				}
			}

		}
	}

	private void spawnEnemyShot(int i) {
		if(this.items != null && this.player != null) {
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
				// Negative codes spawn at the player with state 4, so updateShots counts down four
				// ticks before the pickup can be collected.
				if(i < 0) {
					if(!this.items[idx].active) {
						this.items[idx].active = true;
						this.items[idx].x = this.player.x + 20;
						this.items[idx].y = this.player.y + 15;
						this.items[idx].dx = (random.nextInt() + 15) % 4;
						this.items[idx].dy = (random.nextInt() + 19) % 4;
						if(this.items[idx].dx == 0) {
							this.items[idx].dx = -4;
						}
						if(this.items[idx].dy == 0) {
							this.items[idx].dy = 2;
						}

						this.items[idx].state = 4;
					}
				} else if((idx != 3 || this.bossWaves < 5) && (idx != 0 || this.lives < 5) && (idx != 1 || this.weaponLevel != 2 || this.player.state != 0) && (idx != 2 || this.weaponLevel != 2 || this.player.state == 0) && !this.items[idx].active) {
					this.items[idx].active = true;
					this.items[idx].x = this.fishes[i].x + this.fishes[i].frames[this.fishes[i].frame][2] / 2;
					this.items[idx].y = this.fishes[i].y + this.fishes[i].frames[this.fishes[i].frame][3] / 2;
					// The remainder keeps the sign of the random value, so each speed lies in -3
					// to 3. Zero is replaced below, so an item never stands still on either axis.
					this.items[idx].dx = (random.nextInt() + 15) % 4;
					this.items[idx].dy = (random.nextInt() + 19) % 4;
					if(this.items[idx].dx == 0) {
						this.items[idx].dx = -4;
					}
					if(this.items[idx].dy == 0) {
						this.items[idx].dy = 2;
					}
				}

			}
		}
	}

	private void updateShots() {
		if(this.items != null) {
			for(int i = 0; i < this.items.length; ++i) {
				// Pausing clears every pickup rather than freezing it.
				if(this.paused2) {
					this.items[i].active = false;
				}
				if(this.items[i].active && !this.paused2) {
					if(this.items[i].x < -8 || this.items[i].x > GameCanvas.screenWidth + 5 || this.items[i].y < 0 || this.items[i].y > GameCanvas.screenHeight) {
						this.items[i].active = false;
						this.items[i].timer = 0;
					}

					// state counts down the pickup delay, and collection is tested only once it
					// reaches 0.
					if(this.items[i].state == 0) {
						this.applyPowerup(i);
					} else {
						--this.items[i].state;
					}

					this.items[i].move();
					this.items[i].paint(this.graphics);
					++this.items[i].timer;
					// Items bounce inside the play area, with the top 17 and the bottom 27 pixels
					// in from the edges, but only for their first 90 ticks. After that they drift
					// out and the bounds test above drops them.
					if(this.items[i].x + this.items[i].dx <= 0 && this.items[i].timer < 90) {
						this.items[i].dx = Math.abs(this.items[i].dx);
					}

					if(this.items[i].x + this.items[i].dx >= GameCanvas.screenWidth - 10 && this.items[i].timer < 90) {
						this.items[i].dx = -Math.abs(this.items[i].dx);
					}

					if(this.items[i].y + this.items[i].dy <= 17 && this.items[i].timer < 90) {
						this.items[i].dy = Math.abs(this.items[i].dy);
					}

					if(this.items[i].y + this.items[i].dy >= GameCanvas.screenHeight - 27 && this.items[i].timer < 90) {
						this.items[i].dy = -Math.abs(this.items[i].dy);
					}
				}
			}

		}
	}

	/**
	 * While dying is 1, combo counts the steps of the death sequence. Step 3 fires shootFromPlayer
	 * and clears boss state. Step 6 respawns the player off the left edge. Steps 7 to 19 stop the
	 * player once x reaches 5. Step 20 ends the sequence and restores direction.
	 */
	private void updateLevelEnd() {
		if(this.player != null) {
			if(this.player.dying == 1) {
				++this.combo;
				this.direction = -1;
				if(this.combo == 3) {
					this.shootFromPlayer();
					this.ballSpeed = 0;
					this.bonusActive = false;
					this.bossDefeated = false;
					this.bosses = null;
					this.bossWaves = 3;
				}
			}

			if(this.combo >= 6 && this.combo < 7) {
				this.direction = -1;
				// Starting at -135 with dx 10, the player needs 14 moves to reach x 5.
				this.player.x = -135;
				this.player.y = (GameCanvas.screenHeight - this.player.frames[this.player.frame][3]) / 2;
				this.player.dx = 10;
				this.player.dy = 0;
				this.player.frame = 1;
				// States 5 and above use the mBlock sprites, and a respawn always returns to form
				// 0.
				if(this.player.state >= 5) {
					this.player.state = 0;
				}

				for(int i = 0; i < this.chasers.length; ++i) {
					try {
						this.chasers[i] = new Sprite(this.mBall, 2);
					} catch(Exception exception) {
					}

					this.chasers[i].frames[1][0] = 8;
					this.chasers[i].frame = 1;
					this.chasers[i].active = false;
				}

				this.shots = null;
				this.blocks = null;
			} else if(this.combo >= 7 && this.combo < 20) {
				if(this.player.x >= 5) {
					this.player.dx = 0;
					this.canFire = true;
				}
			}

			if(this.combo >= 20 && this.player.dying == 1) {
				this.player.dx = 0;
				this.direction = 1;
				this.combo = 0;
				this.player.dying = 0;
			}

		}
	}

	private void collectPickup(int i) {
		if(this.player != null && (this.obstacles != null && this.obstacles[i].active && this.obstacles[i].collidesWith(this.player) || this.hazards != null && this.hazards[i].active && this.hazards[i].collidesWith(this.player)) && this.player.dying == 0) {
			if(this.obstacles != null && this.obstacles[i].collidesWith(this.player)) {
				this.obstacles[i].active = false;
				this.player.counter = this.player.counter + 3;
				this.player.timer = 1;
			}

			if(this.hazards != null && this.hazards[i].collidesWith(this.player)) {
				this.hazards[i].active = false;
				this.player.counter = this.player.counter + 3;
				this.player.timer = 1;
			}

			this.items[2].counter = 0;
			// Each obstacle or hazard adds 3 damage, so the fourth touch (12) costs a life. A
			// death clears the weapon pools and resets boss waves to 3.
			if(this.player.counter >= 11) {
				this.player.counter = 0;
				--this.lives;
				this.player.dying = 1;

				for(int j = 0; j < this.chasers.length; ++j) {
					this.chasers[j].counter = 0;
				}

				this.items[2].counter = 0;
				this.bossWaves = 3;
				this.patterns = null;
				this.blocks = null;
				this.shots = null;
			}

		}
	}

	/**
	 * Item indexes: 0 adds a life up to 5, 1 switches the player to form 0, 2 switches to form 6
	 * and adds 50, and 3 adds a boss wave up to 5 and adds 50. Taking the item that matches the
	 * current form raises weaponLevel one step, up to 2. Taking the other form rebuilds the pools
	 * for the current level without raising it.
	 */
	private void applyPowerup(int i) {
		if(this.items[i].collidesWith(this.player)) {
			this.items[i].timer = 0;
			switch(i) {
			case 0:
				this.items[i].active = false;
				this.items[i].counter = this.items[i].counter + 1;
				if(this.items[i].counter == 1) {
					this.lives = this.lives + 1 > 5 ? 5 : this.lives + 1;
					this.items[i].counter = 0;
				}
				break;
			case 1:
				this.items[i].active = false;
				this.items[i].counter = this.items[i].counter + 1;
				if(this.player.state != 0) {
					// state must change before the pools are rebuilt, because initShields and
					// initParticles choose mBlock over mBall from player.state >= 5.
					this.player.state = 0;
					if(this.items[i].counter >= 1) {
						if(this.weaponLevel == 0) {
							this.chasers = null;
							this.chasers = new Sprite[16];

							for(int j = 0; j < this.chasers.length; ++j) {
								try {
									this.chasers[j] = new Sprite(this.mBall, 2);
								} catch(Exception exception1) {
								}

								this.chasers[j].frames[1][0] = 8;
								this.chasers[j].frame = 1;
								this.chasers[j].active = false;
							}

							this.patterns = null;
							this.shots = null;
						} else if(this.weaponLevel == 1) {
							this.chasers = null;
							this.chasers = new Sprite[16];

							for(int j = 0; j < this.chasers.length; ++j) {
								try {
									this.chasers[j] = new Sprite(this.mBall, 2);
								} catch(Exception exception) {
								}

								this.chasers[j].frames[1][0] = 8;
								this.chasers[j].frame = 1;
								this.chasers[j].active = false;
							}

							this.blocks = null;
							this.initShields();
							this.patterns = null;
							this.shots = null;
						} else if(this.weaponLevel == 2) {
							this.shots = null;
							this.initParticles();

							for(int j = 0; j < this.chasers.length; ++j) {
								this.chasers[j].counter = 1;
							}

							this.patterns = null;
							this.blocks = null;
							this.score += 50;
						}

						this.items[i].counter = 0;
					}

					return;
				}

				if(this.weaponLevel == 0) {
					if(this.items[i].counter >= 1) {
						this.initShields();
						this.patterns = null;
						this.shots = null;
						this.items[i].counter = 0;
						++this.weaponLevel;
					}

					return;
				}

				if(this.weaponLevel == 1) {
					this.initParticles();

					for(int j = 0; j < this.chasers.length; ++j) {
						this.chasers[j].counter = 1;
					}

					this.patterns = null;
					this.blocks = null;
					this.score += 50;
					this.items[i].counter = 0;
					++this.weaponLevel;
				}
				break;
			case 2:
				this.items[i].active = false;
				this.score += 50;
				this.items[i].counter = this.items[i].counter + 1;
				if(this.player.state == 0) {
					// Set before the rebuild so the new shield and particle sprites use mBlock.
					this.player.state = 6;
					if(this.items[i].counter >= 1) {
						if(this.weaponLevel == 0) {
							if(this.mBlock == null) {
								this.mBlock = this.loadImage("iball1_");
							}

							this.chasers = null;
							this.chasers = new Sprite[16];

							for(int j = 0; j < this.chasers.length; ++j) {
								try {
									this.chasers[j] = new Sprite(this.mBlock, 2);
									this.chasers[j].active = false;
								} catch(Exception exception) {
								}
							}

							this.shots = null;
							this.patterns = null;
							this.blocks = null;
						} else if(this.weaponLevel == 1) {
							this.blocks = null;
							this.initShields();
							this.patterns = null;
							this.shots = null;
						} else if(this.weaponLevel == 2) {
							this.shots = null;
							this.initParticles();

							for(int j = 0; j < this.chasers.length; ++j) {
								this.chasers[j].counter = 1;
							}

							this.patterns = null;
							this.blocks = null;
						}

						this.items[i].counter = 0;
					}

					return;
				}

				if(this.weaponLevel == 0) {
					if(this.items[i].counter >= 1) {
						this.initShields();
						this.patterns = null;
						this.shots = null;
						this.items[i].counter = 0;
						++this.weaponLevel;
					}

					return;
				}

				if(this.weaponLevel == 1) {
					this.initParticles();

					for(int j = 0; j < this.chasers.length; ++j) {
						this.chasers[j].counter = 1;
					}

					this.patterns = null;
					this.blocks = null;
					this.items[i].counter = 0;
					++this.weaponLevel;
				}
				break;
			case 3:
				this.items[i].active = false;
				this.items[i].counter = this.items[i].counter + 1;
				this.score += 50;
				if(this.items[i].counter == 1) {
					this.bossWaves = this.bossWaves + 1 > 5 ? 5 : this.bossWaves + 1;
					this.items[i].counter = 0;
				}
				break;
			default:
				break;
			}

		}
	}

	private void initFireballs() {
		if(this.mDuck == null) {
			this.mDuck = this.loadImage("iball3");
		}

		try {
			if(this.patterns == null) {
				this.patterns = new Sprite[10];

				for(int i = 0; i < this.patterns.length; ++i) {
					this.patterns[i] = new Sprite(this.mDuck, 1);
					this.patterns[i].active = false;
				}
			}
		} catch(Exception exception) {
			exception.printStackTrace();
		}

	}

	private void initShields() {
		if(this.mBlock == null) {
			this.mBlock = this.loadImage("iball1_");
		}

		// Pools are built lazily, so setting one to null elsewhere makes the next init call
		// rebuild it with the current form's image.
		if(this.blocks == null) {
			try {
				this.blocks = new Sprite[16];

				for(int i = 0; i < this.blocks.length; ++i) {
					// At player.state 5 and above the sprites use mBlock with default frames.
					// Below that they use mBall shown at frame 1, with that frame's first entry
					// set to 8.
					if(this.player != null && this.player.state >= 5) {
						this.blocks[i] = new Sprite(this.mBlock, 2);
					} else {
						this.blocks[i] = new Sprite(this.mBall, 2);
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

	private void initParticles() {
		if(this.shots == null) {
			try {
				this.shots = new Sprite[64];

				for(int i = 0; i < this.shots.length; ++i) {
					if(this.player != null && this.player.state >= 5) {
						this.shots[i] = new Sprite(this.mBlock, 2);
					} else {
						this.shots[i] = new Sprite(this.mBall, 2);
						this.shots[i].frame = 1;
						this.shots[i].frames[1][0] = 8;
					}

					this.shots[i].active = false;
				}
			} catch(Exception exception) {
				exception.printStackTrace();
			}

		}
	}

	private void checkEnemyHits() {
		if(this.fishes != null) {
			for(int i = 0; i < this.fishes.length; ++i) {
				if(this.fishes[i].active && this.fishes[i].collidesWith(this.player) && this.player.dying == 0) {
					// A hit here costs a life only when busy is false, and it never starts the
					// death sequence.
					if(!this.busy) {
						--this.lives;
					}

					this.fishes[i].active = false;
					this.shootFromEnemy(i);
				}
			}

		}
	}

	private void checkCollisions2() {
		// Contact damage is ignored while ballSpeed is below 50, and updateLevelEnd sets it to 0
		// at step 3 of the death sequence. The threshold is 1, so any single touch here costs a
		// life.
		if(this.fishes != null && this.ballSpeed >= 50) {
			for(int i = 0; i < this.fishes.length; ++i) {
				if(this.fishes[i].active && this.fishes[i].collidesWith(this.player) && this.player.dying == 0) {
					this.player.counter = this.player.counter + 1;
					this.fishes[i].active = false;
					this.items[2].counter = 0;
					this.shootFromEnemy(i);
					if(this.player.counter >= 1) {
						this.player.counter = 0;
						--this.lives;
						this.player.dying = 1;

						for(int j = 0; j < this.chasers.length; ++j) {
							this.chasers[j].counter = 0;
						}

						this.items[2].counter = 0;
						this.bossWaves = 3;
						this.patterns = null;
						this.blocks = null;
						this.shots = null;
					}
				}
			}
		}

		if(this.eyes != null && this.ballSpeed >= 50) {
			for(int i = 0; i < this.eyes.length; ++i) {
				if(this.eyes[i].active && this.eyes[i].collidesWith(this.player) && this.player.dying == 0) {
					this.player.counter = this.player.counter + 1;
					this.eyes[i].active = false;
					this.items[2].counter = 0;
					this.shootFromTarget(i);
					if(this.player.counter >= 1) {
						this.player.counter = 0;
						--this.lives;
						this.player.dying = 1;

						for(int j = 0; j < this.chasers.length; ++j) {
							this.chasers[j].counter = 0;
						}

						this.items[2].counter = 0;
						this.bossWaves = 3;
						this.patterns = null;
						this.blocks = null;
						this.shots = null;
					}
				}
			}
		}

		if(this.bonusItems[0] != null && this.ballSpeed >= 50 && this.bonusItems[0].active && this.bonusItems[0].collidesWith(this.player) && this.player.dying == 0) {
			this.player.counter = this.player.counter + 1;
			this.bonusItems[0].counter = this.bonusItems[0].counter + 20;
			this.items[2].counter = 0;
			if(this.player.counter >= 1) {
				this.player.counter = 0;
				--this.lives;
				this.player.dying = 1;

				for(int i = 0; i < this.chasers.length; ++i) {
					this.chasers[i].counter = 0;
				}

				this.items[2].counter = 0;
				this.bossWaves = 3;
				this.patterns = null;
				this.blocks = null;
				this.shots = null;
			}
		}

		if(this.level == 3 && this.bonusItems[1] != null && this.ballSpeed >= 50 && this.bonusItems[1].active && this.bonusItems[1].collidesWith(this.player) && this.player.dying == 0) {
			this.player.counter = this.player.counter + 1;
			this.bonusItems[1].counter = this.bonusItems[1].counter + 20;
			this.items[2].counter = 0;
			if(this.player.counter >= 1) {
				this.player.counter = 0;
				--this.lives;
				this.player.dying = 1;

				for(int i = 0; i < this.chasers.length; ++i) {
					this.chasers[i].counter = 0;
				}

				this.items[2].counter = 0;
				this.bossWaves = 3;
				this.patterns = null;
				this.blocks = null;
				this.shots = null;
			}
		}

		if(this.turrets != null && this.ballSpeed >= 50 && this.turrets[0].active && this.turrets[0].collidesWith(this.player) && this.player.dying == 0) {
			this.player.counter = this.player.counter + 1;
			this.turrets[0].counter = this.turrets[0].counter + 20;
			this.items[2].counter = 0;
			if(this.player.counter >= 1) {
				this.player.counter = 0;
				--this.lives;
				this.player.dying = 1;

				for(int i = 0; i < this.chasers.length; ++i) {
					this.chasers[i].counter = 0;
				}

				this.items[2].counter = 0;
				this.bossWaves = 3;
				this.patterns = null;
				this.blocks = null;
				this.shots = null;
			}
		}

	}

	private void updateFlyers() {
		Random random = new Random();
		if(this.eyes != null) {
			int i = 0;

			for(int j = 0; j < this.eyes.length; ++j) {
				if(this.eyes[j].x <= -this.eyes[j].frames[0][2]) {
					this.eyes[j].active = false;
				}

				if(this.eyes[j].active) {
					this.eyes[j].move();
					this.eyes[j].paint(this.graphics);
				} else {
					++i;
				}

				// nextInt can be negative, so the remainder ranges from -11 to 11 and only
				// positive values reach 11. That is about one tick in 24 for each live eye on the
				// right half.
				if(this.eyes[j].x > GameCanvas.screenWidth / 2 && this.eyes[j].active && random.nextInt() % 12 == 11 && (this.bombs == null || this.bombs[0].counter == 1)) {
					this.dropBombs(j);
				}
			}

			// Once every eye is inactive, the whole array is released.
			if(i == this.eyes.length) {
				this.eyes = null;
			}
		}

	}

	private void dropBombs(int i) {
		if(this.bombs == null) {
			if(this.mBlock == null) {
				this.mBlock = this.loadImage("iball1_");
			}

			// 21 slots: slot 0 for the flag plus 20 bombs.
			this.bombs = new Sprite[21];

			for(int j = 0; j < this.bombs.length; ++j) {
				try {
					this.bombs[j] = new Sprite(this.mBlock, 2);
					this.bombs[j].frame = 1;
					this.bombs[j].frames[1][0] = 8;
					this.bombs[j].active = false;
					this.bombs[j].dy = 0;
					this.bombs[j].dx = 0;
					this.bombs[j].counter = -1;
				} catch(Exception exception) {
				}
			}
		}

		int count = 0;

		// Slot 0 is never fired. updateBombs uses its counter as a flag that is 1 only when no
		// bomb is still waiting, and updateFlyers drops a new volley only then. A slot is free
		// when its dx and dy are both 0, which the resets in updateBombs and checkBombHit restore.
		for(int k = 1; k < this.bombs.length; ++k) {
			if(this.bombs[k].dx == 0 && this.bombs[k].dy == 0) {
				this.bombs[k].x = this.eyes[i].x + (this.eyes[i].frames[0][2] - this.bombs[k].frames[0][2]) / 2 - 10;
				this.bombs[k].y = this.eyes[i].y - this.bombs[k].frames[0][3] + 5;
				// split a speed of 7 between the axes, aimed towards the player
				double d;
				// If either difference is zero the split is skipped, leaving d at 0 and d1 at 7.
				if(this.player.y - this.eyes[i].y != 0 && this.player.x - this.eyes[i].x != 0) {
					d = Math.sqrt(49 / (1 + Math.abs((this.player.y - this.eyes[i].y) / (this.player.x - this.eyes[i].x) * ((this.player.y - this.eyes[i].y) / (this.player.x - this.eyes[i].x)))));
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
				this.bombs[k].dx = -(int)d - 2;
				this.bombs[k].dy = -(int)d1;
				// Launches are staggered two ticks apart: 0, 2, 4 and so on. A counter of 0 means
				// in flight, above 0 a remaining delay, and -1 idle.
				this.bombs[k].counter = count * 2;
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
		if(this.bombs != null) {
			// Assume idle here; any bomb still counting down below sets the flag back to -1 for
			// this tick.
			this.bombs[0].counter = 1;

			for(int i = 1; i < this.bombs.length; ++i) {
				if(this.bombs[i].counter == 0) {
					if(!this.bombs[i].active) {
						this.bombs[i].active = true;
					}

					this.bombs[i].move();
					this.bombs[i].paint(this.graphics);
					this.checkBombHit(i);
				}

				if(this.bombs[i].counter > 0) {
					this.bombs[0].counter = -1;
					this.bombs[i].counter = this.bombs[i].counter - 1;
				}

				// Leaving the left, right or top edge returns the slot to idle, which makes it
				// free for dropBombs again.
				if(this.bombs[i].x < -5 || this.bombs[i].x > GameCanvas.screenWidth + 5 || this.bombs[i].y < -5) {
					this.bombs[i].active = false;
					this.bombs[i].dx = 0;
					this.bombs[i].dy = 0;
					this.bombs[i].counter = -1;
				}
			}

		}
	}

	private void checkBombHit(int i) {
		if(this.bombs[i].collidesWith(this.player)) {
			this.player.timer = 1;
			// Two bomb hits (6) pass the threshold of 4 and cost a life.
			this.player.counter = this.player.counter + 3;
			this.bombs[i].active = false;
			this.bombs[i].dx = 0;
			this.bombs[i].dy = 0;
			this.bombs[i].counter = -1;
		}

		if(this.player.counter >= 4) {
			this.player.counter = 0;
			--this.lives;
			this.player.dying = 1;

			for(int j = 0; j < this.chasers.length; ++j) {
				this.chasers[j].counter = 0;
			}

			this.bossWaves = 3;
			this.blocks = null;
			this.shots = null;
		}

	}

	private void updateTurrets() {
		try {
			if(this.turrets != null) {
				for(int i = 0; i < this.turrets.length; ++i) {
					if(this.turrets[i].active) {
						// Turrets move left until they are their width plus 20 pixels from the
						// right edge. Then they patrol vertically at speed 3 between y 62 and
						// their height plus 62 pixels above the bottom.
						if(this.turrets[i].x + this.turrets[i].dx <= GameCanvas.screenWidth - this.turrets[i].frames[0][2] - 20) {
							this.turrets[i].dx = 0;
							this.turrets[i].dy = 3;
						} else if(this.turrets[i].y + this.turrets[i].dy <= 64 - 2) {
							this.turrets[i].dy = 3;
						} else if(this.turrets[i].y + this.turrets[i].dy >= GameCanvas.screenHeight - 22 - this.turrets[i].frames[0][3] - 40) {
							this.turrets[i].dy = -3;
						}

						if(this.ballSprites2 != null) {
							this.checkItemHit(this.ballSprites2, i);
						}

						this.turrets[i].move();
						this.turrets[i].paint(this.graphics);
					}
				}
			}
		} catch(Exception exception) {
			exception.printStackTrace();
		}

	}

	private void checkItemHit(Sprite[] spritearray, int i) {
		if(spritearray[i].active && spritearray[i].collidesWith(this.player) && this.player.dying == 0 && spritearray[i].state == 0) {
			// Damage equals animFrames. state 1 marks the sprite as spent so it hurts only once,
			// except at animFrames 5, where it keeps hitting.
			this.player.counter = this.player.counter + this.animFrames;
			this.player.timer = 1;
			spritearray[i].blink = 10;
			if(this.animFrames != 5) {
				spritearray[i].state = 1;
			}

			this.items[2].counter = 0;
			if(this.player.counter >= 11) {
				this.player.counter = 0;
				--this.lives;
				this.player.dying = 1;

				for(int j = 0; j < this.chasers.length; ++j) {
					this.chasers[j].counter = 0;
				}

				this.patterns = null;
				this.blocks = null;
				this.shots = null;
			}
		}

	}

	private int weaponLevel = 0;
	private int tick = 0;
	private int direction = 1;
	private boolean bossDefeated = false;
	/**
	 * Font.getFont(0, 0, 8) is the system face, plain style, small size.
	 */
	private static final Font smallFont = Font.getFont(0, 0, 8);

	public static int screenWidth, screenHeight;
}
