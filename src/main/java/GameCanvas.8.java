import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
   public static int screenWidth;
   public static int screenHeight;
   /**
    * Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
    */
   private static final Font smallFont = Font.getFont(0, 0, 8);
   private Thread gameThread;
   private byte gameState;
   private int startLevel;
   private boolean gameOver = false;
   public Graphics graphics;
   private Image bannerImage2;
   private Image hudImage;
   private int level = 1;
   private Image effectImage;
   private int secondPlayer;
   private Image frameImage;
   private int lives = 3;
   private boolean busy = false;
   private boolean paused2 = false;
   /**
    * Starting value of the game-over timeline run by updateGameOver.
    */
   private int gameOverTicks = -30;
   private Image gameOverImage;
   private int lastPlayerHits;
   private Sprite[] bullets2;
   private boolean running = false;
   private int bossIndex = 0;
   private MidiPlayer backgroundMusic;
   private MidiPlayer gameOverMusic;
   private Sprite player;
   private Sprite[] enemies2;
   private Sprite[] enemies;
   private Sprite[] hazards;
   private Sprite[] boltSprites;
   private Sprite[] chasers;
   private int[][] frameMap;
   private Sprite[] ballSprites2;
   private Sprite[] bossOrbs;
   private Sprite[] bonusItems;
   private Sprite[] ballGroup;
   private Sprite[] ballGroupAlt;
   private int[][] ballOffsets;
   private boolean animated = false;
   private Image bossImage2;
   private Sprite bonus;
   private boolean canFire;
   private int elapsedTime = 0;
   private int ballSpeed = 100;
   private int dropCount = 0;
   private int doneCount2 = 0;
   private int releaseState = 0;
   private int enemyTimer = 0;
   int finishedCount = 0;
   int hitCount = 0;
   private int maxEnergy = 0;
   private int animFrame = 1;
   private boolean bossMode = false;

   /**
    * Both enemy arrays must exist, although only enemies is written.
    */
   private void placeEnemy(int index, int x, int y, int frame, int vx, int vy) {
      if (this.enemies2 != null && this.enemies != null) {
         this.enemies[index].x = x;
         this.enemies[index].y = y;
         this.enemies[index].frame = frame;
         this.enemies[index].vx = vx;
         this.enemies[index].vy = vy;
      }

   }

   private void placeFollower(int index, int x, int y, int vx, int vy) {
      // bonusItems itself must be non-null; only its first entry and the group are tested.
      if (this.bonusItems[0] != null && this.ballGroup != null) {
         this.ballGroup[index].x = x;
         this.ballGroup[index].y = y;
         this.ballGroup[index].vx = vx;
         this.ballGroup[index].vy = vy;
      }

   }

   private void placeSecondary(int index, int x, int y, int vx, int vy) {
      if (this.bonusItems[1] != null && this.ballGroupAlt != null) {
         this.ballGroupAlt[index].x = x;
         this.ballGroupAlt[index].y = y;
         this.ballGroupAlt[index].vx = vx;
         this.ballGroupAlt[index].vy = vy;
      }

   }

   private void layoutFormation() {
      int i;
      if (this.bonusItems[0] != null && this.ballGroup != null) {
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
            if (!this.ballGroup[i].active && this.bonusItems[0].active && this.bonusItems[0].y + this.bonusItems[0].frames[this.bonusItems[0].frame][3] > 8) {
               if (this.animated) {
                  if (this.level == 1) {
                     // At level 1 the members are stacked 6 pixels apart, starting 8 above the
                     // source, with odd indices 10 pixels to the left. For i = 3 that gives x -
                     // 10, y + 10. Member 4 is then moved 9 pixels right.
                     this.placeFollower(i, this.bonusItems[0].x - 10 * (i % 2), this.bonusItems[0].y - 8 + i * 6, this.ballOffsets[i][0], this.ballOffsets[i][1]);
                     this.ballGroup[i].active = true;
                     if (i == 4) {
                        this.ballGroup[i].x += 9;
                     }
                  }

                  if (this.level == 2 && this.ballGroup.length == 3) {
                     int part = 0;
                     // The three parts are laid out in one pass using frame 0 sizes, not the
                     // current frames.
                     this.placeFollower(part, this.bonusItems[0].x - this.ballGroup[part].frames[0][2] + 2, this.bonusItems[0].y + (this.bonusItems[0].frames[0][3] - this.ballGroup[part].frames[0][3]) / 2 + 8, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroup[part].active = true;
                     ++part;
                     this.placeFollower(part, this.bonusItems[0].x - this.ballGroup[part].frames[0][2] + this.bonusItems[0].frames[0][2] / 2 - 5, this.bonusItems[0].y + this.ballGroup[part].frames[0][3] - 4, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroup[part].active = true;
                     ++part;
                     if (part >= 3) {
                        part = 2;
                     }

                     this.placeFollower(part, this.bonusItems[0].x - this.ballGroup[part].frames[0][2] + this.bonusItems[0].frames[0][2] / 2 + 1, this.bonusItems[0].y + this.bonusItems[0].frames[0][3] - this.ballGroup[part].frames[0][3] + 2, this.ballOffsets[part][0], this.ballOffsets[part][1]);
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
                     this.placeFollower(part, this.bonusItems[0].x - this.ballGroup[part].frames[0][2] + 2, this.bonusItems[0].y + (this.bonusItems[0].frames[0][3] - this.ballGroup[part].frames[0][3]) / 2 + 1, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroup[part].active = true;
                     ++part;
                     this.placeFollower(part, this.bonusItems[0].x - this.ballGroup[part].frames[0][2] + this.bonusItems[0].frames[0][2] / 2 + 1, this.bonusItems[0].y + this.ballGroup[part].frames[0][3] - 4, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroup[part].active = true;
                     ++part;
                     if (part >= 3) {
                        part = 2;
                     }

                     this.placeFollower(part, this.bonusItems[0].x - this.ballGroup[part].frames[0][2] + this.bonusItems[0].frames[0][2] / 2 + 1, this.bonusItems[0].y + this.bonusItems[0].frames[0][3] - this.ballGroup[part].frames[0][3] + 2, this.ballOffsets[part][0], this.ballOffsets[part][1]);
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
                     this.placeFollower(part, this.bonusItems[0].x - this.ballGroup[part].frames[0][2] + 5, this.bonusItems[0].y + (this.bonusItems[0].frames[0][3] - this.ballGroup[part].frames[0][3]) / 2 + 7, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroup[part].active = true;
                     ++part;
                     this.placeFollower(part, this.bonusItems[0].x - this.ballGroup[part].frames[0][2] + this.bonusItems[0].frames[0][2] / 2 - 18, this.bonusItems[0].y + this.ballGroup[part].frames[0][3] + 5, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroup[part].active = true;
                     ++part;
                     if (part >= 3) {
                        part = 2;
                     }

                     this.placeFollower(part, this.bonusItems[0].x - this.ballGroup[part].frames[0][2] + this.bonusItems[0].frames[0][2] / 2 + 1, this.bonusItems[0].y + this.bonusItems[0].frames[0][3] - this.ballGroup[part].frames[0][3] + 2, this.ballOffsets[part][0], this.ballOffsets[part][1]);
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
                  this.placeFollower(i, this.bonusItems[0].x + this.bonusItems[0].frames[this.bonusItems[0].frame][2] / 2 - this.ballGroup[i].frames[this.ballGroup[i].frame][2] / 2, this.bonusItems[0].y + this.bonusItems[0].frames[this.bonusItems[0].frame][3] / 2 - this.ballGroup[i].frames[this.ballGroup[i].frame][3] / 2, this.ballOffsets[i][0], this.ballOffsets[i][1]);
                  this.ballGroup[i].active = true;
               }
            }
         }
      }

      if (this.bonusItems[1] != null && this.ballGroupAlt != null) {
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
            if (this.ballGroupAlt[i] != null && this.ballGroupAlt != null && !this.ballGroupAlt[i].active && this.bonusItems[1].active && this.bonusItems[1].y + this.bonusItems[1].frames[this.bonusItems[1].frame][3] > 8) {
               if (this.animated) {
                  if ((this.level == 2 || this.level == 3) && this.ballGroupAlt.length == 3) {
                     int part = 0;
                     this.placeSecondary(part, this.bonusItems[1].x - this.ballGroupAlt[part].frames[0][2] + 2, this.bonusItems[1].y + (this.bonusItems[1].frames[0][3] - this.ballGroupAlt[part].frames[0][3]) / 2 + 1, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroupAlt[part].active = true;
                     ++part;
                     this.placeSecondary(part, this.bonusItems[1].x - this.ballGroupAlt[part].frames[0][2] + this.bonusItems[1].frames[0][2] / 2 + 1, this.bonusItems[1].y + this.ballGroupAlt[part].frames[0][3] - 3, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroupAlt[part].active = true;
                     ++part;
                     if (part >= 3) {
                        part = 2;
                     }

                     this.placeSecondary(part, this.bonusItems[1].x - this.ballGroupAlt[part].frames[0][2] + this.bonusItems[1].frames[0][2] / 2 + 1, this.bonusItems[1].y + this.bonusItems[1].frames[0][3] - this.ballGroupAlt[part].frames[0][3] + 2, this.ballOffsets[part][0], this.ballOffsets[part][1]);
                     this.ballGroupAlt[part].active = true;
                     i = this.ballGroupAlt.length;
                  }
               } else {
                  this.placeSecondary(i, this.bonusItems[1].x + this.bonusItems[1].frames[this.bonusItems[1].frame][2] / 2 - this.ballGroupAlt[i].frames[this.ballGroupAlt[i].frame][2] / 2, this.bonusItems[1].y + this.bonusItems[1].frames[this.bonusItems[1].frame][3] / 2 - this.ballGroupAlt[i].frames[this.ballGroupAlt[i].frame][3] / 2, this.ballOffsets[i][0], this.ballOffsets[i][1]);
                  this.ballGroupAlt[i].active = true;
               }
            }
         }
      }

   }

   /**
    * Uses the same launch rule as the non-animated path of layoutFormation: every idle member is
    * centred on bonusItems[0] and activated, with no per-level layout.
    */
   private void alignFollowers() {
      if (this.bonusItems[0] != null && this.ballGroup != null) {
         for(int i = 0; i < this.ballGroup.length; ++i) {
            if (!this.ballGroup[i].active && this.bonusItems[0].active && this.bonusItems[0].y + this.bonusItems[0].frames[this.bonusItems[0].frame][3] > 8) {
               this.placeFollower(i, this.bonusItems[0].x + this.bonusItems[0].frames[this.bonusItems[0].frame][2] / 2 - this.ballGroup[i].frames[this.ballGroup[i].frame][2] / 2, this.bonusItems[0].y + this.bonusItems[0].frames[this.bonusItems[0].frame][3] / 2 - this.ballGroup[i].frames[this.ballGroup[i].frame][3] / 2, this.ballOffsets[i][0], this.ballOffsets[i][1]);
               this.ballGroup[i].active = true;
            }
         }
      }

   }

   private void updateFollowers() {
      if (this.bonusItems[0] != null && this.ballGroup != null) {
         ++this.enemyTimer;

         int slot;
         for(slot = 0; this.ballGroup != null && slot < this.ballGroup.length; ++slot) {
            if (this.ballGroup[slot].active && this.ballGroup[slot].hits == 0) {
               ++this.doneCount2;
               if (this.ballSpeed >= 50) {
                  // Hits are checked only while ballSpeed is at least 50.
                  this.checkItemHit(this.ballGroup, slot);
               }

               // doneCount2 is not reset per call, so it keeps rising with every active, unhit
               // member. releaseState switches to 1 and bossIndex rises only on the call where the
               // count equals the group length exactly, and the member that reaches that count is
               // not moved on that call.
               if (this.doneCount2 == this.ballGroup.length) {
                  this.releaseState = 1;
                  ++this.bossIndex;
               } else {
                  if (this.releaseState == 1) {
                     if (this.animated && (this.level == 2 || this.level == 3 || this.level == 4)) {
                        this.ballGroup[slot].vx = this.bonusItems[0].vx;
                        this.ballGroup[slot].vy = this.bonusItems[0].vy;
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
                           this.ballGroup[slot].paint(this.graphics);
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
                        this.ballGroup[slot].paint(this.graphics);
                     }
                  }

                  // A member leaves once its next x would be at or past -120, or, for an animated
                  // group, after more than 50 timer ticks. Nulling the array also ends this loop
                  // through its null test. At level 3 the offsets are kept, and the respawn is
                  // left to the check at the end of this method.
                  if (this.ballGroup[slot].x + this.ballGroup[slot].vx <= -120 || this.animated && (this.level == 1 || this.level == 2 || this.level == 3 || this.level == 4) && this.enemyTimer > 50) {
                     if (this.animated) {
                        this.animated = false;
                     }

                     this.ballGroup = null;
                     if (this.level != 3) {
                        this.ballOffsets = null;
                        this.spawnRandom();
                     }

                     this.enemyTimer = 0;
                     this.doneCount2 = 0;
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

      // The second group runs only at level 3 and shares enemyTimer, doneCount2 and releaseState
      // with the first. With both groups alive the timer advances twice per call, so the 50-tick
      // limit is passed after about 26 calls.
      if (this.level == 3 && this.bonusItems[1] != null && this.ballGroupAlt != null) {
         ++this.enemyTimer;

         for(int i = 0; this.ballGroupAlt != null && i < this.ballGroupAlt.length; ++i) {
            if (this.ballGroupAlt[i] != null && this.ballGroupAlt[i].active && this.ballGroupAlt[i].hits == 0) {
               ++this.doneCount2;
               if (this.ballSpeed >= 50) {
                  this.checkItemHit(this.ballGroupAlt, i);
               }

               if (this.doneCount2 == this.ballGroupAlt.length) {
                  this.releaseState = 1;
                  ++this.bossIndex;
               }

               if (this.releaseState == 1) {
                  if (this.animated && this.level == 3) {
                     this.ballGroupAlt[i].vx = this.bonusItems[1].vx;
                     this.ballGroupAlt[i].vy = this.bonusItems[1].vy;
                     this.ballGroupAlt[i].update();
                     if (this.ballGroupAlt[0].animTick >= 4) {
                        this.ballGroupAlt[i].active = true;
                        this.ballGroupAlt[i].paint(this.graphics);
                        if (this.ballGroupAlt[0].animTick == 4 || this.ballGroupAlt[0].animTick == 6) {
                           --this.ballGroupAlt[i].frame;
                        } else if (this.ballGroupAlt[0].animTick == 8 || this.ballGroupAlt[0].animTick == 10) {
                           ++this.ballGroupAlt[i].frame;
                        }
                     }
                  } else {
                     this.ballGroupAlt[i].update();
                     this.ballGroupAlt[i].paint(this.graphics);
                  }
               }

               if (this.ballGroupAlt[i].x + this.ballGroupAlt[i].vx <= -120 || this.animated && (this.level == 2 || this.level == 3 || this.level == 5) && this.enemyTimer > 50) {
                  if (this.animated) {
                     this.animated = false;
                  }

                  this.ballGroupAlt = null;
                  if (this.level != 3) {
                     this.ballOffsets = null;
                     this.spawnRandom();
                  }

                  this.enemyTimer = 0;
                  this.doneCount2 = 0;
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
      if (this.level == 3 && (this.bonusItems[0] != null && this.ballGroup == null || this.bonusItems[1] != null && this.ballGroupAlt == null)) {
         this.ballOffsets = null;
         this.spawnRandom();
      }

   }

   private void placeToken(int index, int x, int y, int vx, int vy) {
      if (this.chasers != null && this.ballSprites2 != null) {
         this.ballSprites2[index].x = x;
         this.ballSprites2[index].y = y;
         this.ballSprites2[index].vx = vx;
         this.ballSprites2[index].vy = vy;
      }

   }

   private void spawnTokens(int mode) {
      if (this.chasers != null && this.ballSprites2 != null && mode == 0) {
         Random random = new Random();

         for(int i = 0; i < this.ballSprites2.length; ++i) {
            // A random chaser is the source. A token is launched only if that chaser is active and
            // its bottom edge is below y = 5; otherwise the slot waits for a later call.
            int source = Math.abs(random.nextInt()) % this.chasers.length;
            if (!this.ballSprites2[i].active && this.chasers[source].active && this.chasers[source].y + this.chasers[source].frames[this.chasers[source].frame][3] > 5) {
               // The velocity comes from row i of frameMap, so frameMap needs at least as many
               // rows as there are tokens.
               this.placeToken(i, this.chasers[source].x + this.chasers[source].frames[this.chasers[source].frame][2] / 2 - this.ballSprites2[i].frames[this.ballSprites2[i].frame][2] / 2, this.chasers[source].y + this.chasers[source].frames[this.chasers[source].frame][3] / 2 - this.ballSprites2[i].frames[this.ballSprites2[i].frame][3] / 2, this.frameMap[i][0], this.frameMap[i][1]);
               this.ballSprites2[i].active = true;
            }
         }
      }

      if (this.level == 3 && mode == 3 && this.chasers != null && this.bossOrbs != null) {
         int source = Math.abs((new Random()).nextInt()) % this.chasers.length;
         // Orbs are launched only as a full set of three, and only when none is in flight. All
         // offsets use orb 0's width. Orb 0 sits one width left of the chaser and 9 down, orbs 1
         // and 2 sit 17 pixels right of that at 0 and 16 down, and all three get vx -8.
         if (!this.bossOrbs[0].active && !this.bossOrbs[1].active && !this.bossOrbs[2].active && this.chasers[source].active && this.chasers[source].y + this.chasers[source].frames[this.chasers[source].frame][3] > 5) {
            this.bossOrbs[0].y = this.chasers[source].y + 9;
            this.bossOrbs[0].x = this.chasers[source].x - this.bossOrbs[0].frames[0][2];
            this.bossOrbs[1].y = this.chasers[source].y;
            this.bossOrbs[1].x = this.chasers[source].x - this.bossOrbs[0].frames[0][2] + 17;
            this.bossOrbs[2].y = this.chasers[source].y + 16;
            this.bossOrbs[2].x = this.chasers[source].x - this.bossOrbs[0].frames[0][2] + 17;
            this.bossOrbs[0].vx = -8;
            this.bossOrbs[1].vx = -8;
            this.bossOrbs[2].vx = -8;
            this.bossOrbs[0].active = true;
            this.bossOrbs[1].active = true;
            this.bossOrbs[2].active = true;
         }
      }

   }

   /**
    * finishedCount and hitCount are shared by the tokens and the boss orbs, and are reset only
    * when a whole set is dropped. Every call recounts, in slot 0's doneCount, the tokens that are
    * active with state 10. When that count equals the array length the tokens are dropped, and the
    * next wave is enemies outside level 3 or boss orbs at level 3.
    */
   private void updateTokens() {
      int i;
      if (this.chasers != null && this.ballSprites2 != null) {
         this.ballSprites2[0].doneCount = 0;

         for(i = 0; this.ballSprites2 != null && i < this.ballSprites2.length; ++i) {
            if (this.ballSprites2[i].active && this.ballSprites2[i].hits == 0) {
               this.checkItemHit(this.ballSprites2, i);
               ++this.finishedCount;
               // The token that brings the count to the array length sets hitCount, and skips
               // moving and the edge test on that call. No token moves while hitCount is 0.
               if (this.finishedCount == this.ballSprites2.length) {
                  this.hitCount = 1;
                  continue;
               }

               if (this.hitCount == 1) {
                  this.ballSprites2[i].update();
                  this.ballSprites2[i].paint(this.graphics);
               }

               // Leaving by any edge marks a token finished. It stays active, so it is still
               // counted by the test below.
               if (this.ballSprites2[i].y < 0 || this.ballSprites2[i].x < 0 || this.ballSprites2[i].x > GameCanvas.screenWidth || this.ballSprites2[i].y > GameCanvas.screenHeight) {
                  this.ballSprites2[i].state = 10;
               }
            }

            if (this.ballSprites2[i].active && this.ballSprites2[i].state == 10) {
               ++this.ballSprites2[0].doneCount;
            }

            if (this.ballSprites2[0].doneCount == this.ballSprites2.length) {
               this.ballSprites2 = null;
               this.finishedCount = 0;
               this.hitCount = 0;
               if (this.level != 3 && this.chasers[0].active) {
                  this.initEnemies();
                  // The array is now null, so the loop must stop here.
                  break;
               }

               if (this.chasers[0].active) {
                  this.spawnTokens(3);
                  break;
               }
            }
         }
      }

      if (this.level == 3 && this.chasers != null && this.bossOrbs != null) {
         this.bossOrbs[0].doneCount = 0;

         for(i = 0; this.bossOrbs != null && i < this.bossOrbs.length; ++i) {
            if (this.bossOrbs[i].active && this.bossOrbs[i].hits == 0) {
               this.checkItemHit(this.bossOrbs, i);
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
                  this.bossOrbs[i].paint(this.graphics);
               }

               // An orb is finished once its next x would put it wholly past the left edge; for an
               // orb 12 wide that is x + vx <= -12.
               if (this.bossOrbs[i].x + this.bossOrbs[i].vx <= -this.bossOrbs[i].frames[0][2]) {
                  this.bossOrbs[i].state = 10;
               }
            }

            if (this.bossOrbs[i].active && this.bossOrbs[i].state == 10) {
               ++this.bossOrbs[0].doneCount;
               if (this.bossOrbs[0].doneCount == this.bossOrbs.length) {
                  this.bossOrbs = null;
                  this.finishedCount = 0;
                  this.hitCount = 0;
                  // If chasers[0] is null, no new enemies are started.
                  if (this.chasers[0] != null) {
                     this.initEnemies();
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

   private void paintTargets() {
      int i;
      if (this.enemies != null) {
         for(i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i].active) {
               // The same index is passed for both arrays, so the enemy and the bolt at position i
               // share one pickup check.
               this.collectPickup(i);
               this.enemies[i].update();
               this.enemies[i].paint(this.graphics);
               // Off-screen sprites are deactivated and stopped but keep their last position.
               if (this.enemies[i].x < 0 || this.enemies[i].x > GameCanvas.screenWidth || this.enemies[i].y < 0 || this.enemies[i].y > GameCanvas.screenHeight) {
                  this.enemies[i].active = false;
                  this.enemies[i].vx = 0;
                  this.enemies[i].vy = 0;
               }
            }
         }
      }

      if (this.boltSprites != null) {
         for(i = 0; i < this.boltSprites.length; ++i) {
            if (this.boltSprites[i].active) {
               this.collectPickup(i);
               this.boltSprites[i].update();
               this.boltSprites[i].paint(this.graphics);
               if (this.boltSprites[i].x < 0 || this.boltSprites[i].x > GameCanvas.screenWidth || this.boltSprites[i].y < 0 || this.boltSprites[i].y > GameCanvas.screenHeight) {
                  this.boltSprites[i].active = false;
                  this.boltSprites[i].vx = 0;
                  this.boltSprites[i].vy = 0;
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
         this.busy = true;
         ++this.gameOverTicks;
         // Values from -20 to -1 are never reached; this jump folds the lead-in straight onto tick
         // 0.
         if (this.gameOverTicks == -20) {
            this.gameOverTicks = 0;
         }

         // Every tick below 2 fires once and clears canFire.
         if (this.gameOverTicks < 2) {
            this.shootFromPlayer();
            this.canFire = false;
         } else if (this.gameOverTicks >= 2 && this.gameOverTicks < 20) {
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

            if (this.gameOverMusic != null && this.gameOverTicks < 20) {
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

         if (this.gameOverTicks == 14) {
            this.saveScores();
         } else if (this.gameOverTicks >= 20 && this.gameOverTicks <= 48) {
            // The banner is released from tick 20 on, so it is loaded again for the next game
            // over.
            this.gameOverImage = null;
            this.drawScoreboard();
         } else if (this.gameOverTicks > 48) {
            // Restarting at -25 rather than -30 gives the next game over a four-call lead-in (-24
            // to -21) before the jump to 0, instead of nine.
            this.gameOverTicks = -25;
            this.resetGame();
            this.gameOver = false;
            this.gameState = 1;
            this.startLevel = 0;
            this.elapsedTime = 0;
         }
      }

   }

   /**
    * Pending drops are turned into enemy shots first. One drop gives a -3 shot after more than 5
    * player hits and a -2 shot otherwise, and two drops give both. The drop count is then cleared.
    */
   private void shootFromPlayer() {
      if (this.bullets2 != null) {
         this.lastPlayerHits = this.player.hits;
         if (this.dropCount == 1) {
            if (this.player.hits > 5) {
               this.spawnEnemyShot(-3);
            } else {
               this.spawnEnemyShot(-2);
            }
         } else if (this.dropCount == 2) {
            this.spawnEnemyShot(-2);
            this.spawnEnemyShot(-3);
         }

         this.dropCount = 0;

         // Slot 0 is skipped because it holds the effect that moveAttachedSprite keeps on an
         // enemy. Only the first idle slot from 1 upward is used, and if every slot is busy
         // nothing is fired.
         for(int i = 1; i < this.bullets2.length; ++i) {
            if (!this.bullets2[i].active) {
               this.bullets2[i].active = true;
               this.bullets2[i].x = this.player.x - 5;
               this.bullets2[i].y = this.player.y - 20;
               this.bullets2[i].frame = 1;
               this.bullets2[i].paint(this.graphics);
               return;
            }
         }

      }
   }

   private void shootFromTarget(int index) {
      if (this.bullets2 != null) {
         for(int i = 1; i < this.bullets2.length; ++i) {
            if (!this.bullets2[i].active) {
               this.bullets2[i].active = true;
               this.bullets2[i].x = this.hazards[index].x - 5;
               this.bullets2[i].y = this.hazards[index].y - 20;
               this.bullets2[i].frame = 1;
               this.bullets2[i].paint(this.graphics);
               return;
            }
         }

      }
   }

   private void shootFromEnemy(int index) {
      if (this.bullets2 != null) {
         for(int i = 1; i < this.bullets2.length; ++i) {
            if (!this.bullets2[i].active) {
               this.bullets2[i].active = true;
               this.bullets2[i].x = this.enemies2[index].x - 5;
               this.bullets2[i].y = this.enemies2[index].y - 20;
               this.bullets2[i].frame = 1;
               this.bullets2[i].paint(this.graphics);
               return;
            }
         }

      }
   }

   private void shootFromSprite(Sprite source) {
      if (this.bullets2 != null) {
         for(int i = 1; i < this.bullets2.length; ++i) {
            if (!this.bullets2[i].active) {
               this.bullets2[i].active = true;
               this.bullets2[i].x = source.x - 5;
               this.bullets2[i].y = source.y - 20;
               this.bullets2[i].frame = 1;
               this.bullets2[i].paint(this.graphics);
               return;
            }
         }

      }
   }

   private void updateBullets() {
      if (this.bullets2 != null) {
         // Index 0 is included, so the attached effect in slot 0 is aged and retired by the same
         // frame-8 rule as ordinary shots.
         for(int i = 0; i < this.bullets2.length; ++i) {
            if (this.bullets2[i].active && this.bullets2[i].frame < 8) {
               this.bullets2[i].paint(this.graphics);
               // The post-increment advances the frame only on odd ticks, so each frame is painted
               // on two calls. A bullet starting at frame 1 with tick 0 reaches frame 8 and is
               // retired after 14 calls.
               this.bullets2[i].frame += this.bullets2[i].animTick++ % 2;
            }

            if (this.bullets2[i].frame >= 8) {
               this.bullets2[i].active = false;
               this.bullets2[i].animTick = 0;
            }
         }
      }

   }

   /**
    * Slot 0 of bullets2 is an effect tied to enemies[index], and frame -1 marks it as off. Its
    * first two calls step the frame up. After that it counts down and wraps from 0 back to 2, so a
    * start at frame 0 gives 1, 2, 1, 0, 2, 1, 0 and so on.
    */
   private void moveAttachedSprite(int index) {
      if (this.bullets2[0].frame != -1) {
         if (this.bullets2[0].animTick < 2) {
            ++this.bullets2[0].frame;
            ++this.bullets2[0].animTick;
         } else if (this.bullets2[0].frame == 0) {
            this.bullets2[0].frame = 2;
         } else {
            --this.bullets2[0].frame;
         }

         // keep the effect centred on the enemy it follows
         this.bullets2[0].x = this.enemies[index].x + this.enemies[index].frames[this.enemies[index].frame][2] / 2 - this.bullets2[0].frames[this.bullets2[0].frame][2] / 2;
         this.bullets2[0].y = this.enemies[index].y + this.enemies[index].frames[this.enemies[index].frame][3] / 2 - this.bullets2[0].frames[this.bullets2[0].frame][3] / 2;
         this.bullets2[0].paint(this.graphics);
      }

   }

}
