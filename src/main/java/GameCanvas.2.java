import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Game canvas class with logic for game interaction
 * 
 */
public class GameCanvas extends Canvas implements Runnable {

	// Base X position and screen height for main game canvas content
	public static int baseX;
	public static int screenHeight;
	
	private byte gameState;
	
	// Current animation frame count for ball sprites
	private int animFrames = 0;
	
	private Sprite player;									// player sprite
	private boolean ground = false;
	private boolean animated = false;						// flag for ball animation

	// Game sprites that is drawed on screen
	private Sprite[] bonusItems;
	private Sprite[] bossOrbs;								// lizard sprites beside the enemy
	private Sprite[] ballGroupAlt;							// second ball group, used on level 3
	private Sprite[] chasers;								// enemy monster
	private Sprite[] ballSprites2;							// balls placed at the enemy's centre
	private int[][] ballOffsets;							// per-ball offsets of the current attack pattern
	private Sprite[] hazards;								// hazards sprites
	private Sprite[] ballGroup;								// ball group of the current attack pattern

	// Common images for enemy, balls and level parts
	private Image enemyImage;								// enemy monster image
	private Image ballImage;								// "iball_" ball image
	private Image altSprite;								// "iball1_" ball image
	private Image ballImage2;								// "iball" ball image, used on level 4
	private Image bossLizImage;								// lizard image for pattern 6 and the lizard sprites
	private Image bossLiz1Image;							// lizard image for pattern 7 on level 4
	private Image bossLizImage2;							// lizard image for pattern 7 on other levels
	private Image barImage;									// hazards sprites image
	private Image effectImage;
	private Image imgStar;
	
	/**
	 * Only levels 1 to 4 load an enemy image and pick ball images here.
	 */
	private int level = 1;									// current level
	private int tick;
	private int centerX; 
	private int counter;
	private int[][] frameMap;

	
	/**
	 * Creates the ball sprites for the given attack pattern
	 */
	private void initBossAttacks(int pattern) {
		
		// Only create balls when a group is still missing
		if ((ballGroup == null && bonusItems[0] != null) || (level == 3 && bonusItems[1] != null && ballGroupAlt == null))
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
				// The table depends on which side of the player bonusItems[0] is. An equal x takes
				// this 13-ball table.
				if (bonusItems[0].x >= player.x)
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
				if (bonusItems[0].x < player.x)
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
							if (altSprite == null)
								altSprite = loadImage("iball1_");
						}
						
						if (level == 4)
							if (ballImage2 == null)
								ballImage2 = loadImage("iball");
						
						for (int i = 0; i < ballGroup.length; i++)
						{
							if (level != 4)
							{
								ballGroup[i] = new Sprite(altSprite, 2);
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

							ballGroup[i].visible = false;
							
							// ballGroupAlt exists only on level 3 and is filled index for index
							// with ballGroup.
							if (level == 3)
							{
								// altSprite is already loaded here, because level 3 is not level
								// 4.
								ballGroupAlt[i] = new Sprite(altSprite, 2);
								ballGroupAlt[i].frame = 1;
								ballGroupAlt[i].frames[1][0] = 8;
								ballGroupAlt[i].visible = false;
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
							ballGroup[i].visible = false;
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
								ballGroupAlt[i].visible = false;
							}
							
							animated = true;
							animFrames = 5;
						}
						
						ballGroup[i].visible = false;
					}
				}
			}
			catch (Exception ex) { ex.printStackTrace(); }
		}
	}
	
	/**
	 * Creates the enemy sprite, the balls at its centre and, on levels 3 and 4, the lizard sprites beside it
	 */
	private void initEnemy() {
		// Any failure stops the remaining steps. Sprites built before it stay in place.
		try
		{
			// Load the enemy image for the current level
			if (enemyImage == null && level == 1)
				enemyImage = loadImage("enemy9_");
			else
			if (enemyImage == null && level == 2)
				enemyImage = loadImage("enemy9_");
			else
			if (enemyImage == null && level == 3)
				enemyImage = loadImage("enemy9_");
			else
			if (enemyImage == null && level == 4)
				enemyImage = loadImage("boss_");
			
			// Each part is created only once. Later calls keep the existing enemy, balls and
			// lizards.
			if (chasers == null)
			{
				chasers = new Sprite[1];
				chasers[0] = new Sprite(enemyImage, 1);
				// The enemy starts its own width plus 2 px right of baseX and moves 3 px left per
				// step. For example, baseX 176 and width 40 give x = 218.
				chasers[0].x = baseX + chasers[0].frames[chasers[0].frame][2] + 2;
				// Vertically centred. For example, screenHeight 208 and height 50 give y = 79.
				chasers[0].y = (screenHeight - chasers[0].frames[chasers[0].frame][3]) / 2;
				chasers[0].dx = -3;
			}
			
			if (ballSprites2 == null)
			{
				// One centre ball per frameMap row, so frameMap must be set before this call.
				ballSprites2 = new Sprite[frameMap.length];
				
				for (int i = 0; i < ballSprites2.length; i++)
				{
					if (level == 3)
					{
						ballSprites2[i] = new Sprite(ballImage, 2);
						ballSprites2[i].visible = false;
						animFrames = 1;
					}
					else
					if (level == 1 || level == 2 || level == 4)
					{
						if (altSprite == null)
							altSprite = loadImage("iball1_");
						
						ballSprites2[i] = new Sprite(altSprite, 2);
						ballSprites2[i].frame = 1;
						ballSprites2[i].frames[1][0] = 8;
						ballSprites2[i].visible = false;
						animFrames = 3;
					}
					
					// Centre the ball on the enemy
					ballSprites2[i].x = chasers[0].x + chasers[0].frames[chasers[0].frame][2] / 2 - ballSprites2[i].frames[ballSprites2[i].frame][2] / 2;
					// The vertical centring matches the x line above. For example, enemy y 79,
					// height 50 and ball height 8 give 79 + 25 - 4 = 100.
					ballSprites2[i].y = chasers[0].y + chasers[0].frames[chasers[0].frame][3] / 2 - ballSprites2[i].frames[ballSprites2[i].frame][3] / 2;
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
					
					bossOrbs[i].visible = false;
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
	private void initBars() {
		
		// Load image if image was not loaded before
		if (barImage == null)
			barImage = loadImage("f9_");
		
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
				hazards[i2] = new Sprite(barImage, 1);
				// Hazards are spaced image width + 20 px apart, starting at baseX. For example, a
				// width of 30 gives baseX, baseX + 50, baseX + 100 and so on.
				hazards[i2].x = baseX + (barImage.getWidth() + 20) * i2;
				// Each hazard's bottom edge sits 22 px above the bottom of the screen.
				hazards[i2].y = screenHeight - barImage.getHeight() - 22;
				hazards[i2].dy = 0;
				// The array is kept between calls, but its sprites are recreated, so each call
				// resets their positions and movement.
				hazards[i2].dx = -2;
				hazards[i2].visible = true;
			}
			catch (Exception ex) {}
		}
		
	}
	
}
