import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that runs its own frame loop on a thread and handles keys for the main menu,
 * the in-game menu and the player. State is kept in fields shared by the key handlers and the
 * loop; screen size and key codes are static.
 */
public class GameCanvas extends Canvas implements Runnable {
    
    // System settings
   
    /** Screen width in pixels */
    public static int screenWidth = 0;
    
    /** Screen height in pixels */
    public static int screenHeight = 0;
    
    // Input key codes
    
    /** Key code for UP direction */
    private static int keyUp = 0;
    
    /** Key code for DOWN direction */
    private static int keyDown = 0;
    
    /** Key code for LEFT direction */
    private static int keyLeft = 0;
    
    /** Key code for RIGHT direction */
    private static int keyRight = 0;
    
    /** Key code for confirm/select */
    private static int keyFire = 0;
    
    /** Key code that opens the in-game menu */
    private static int dirUpCode = 0;
    
    /** Second key code for confirm/select */
    private static int dirDownCode = 0;

    //  Graphics resources
    
    /** Small system font for text display */
    private static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    
    /** Current menu selection index */
    private int menuIndex = 0;
    
    /** Selected entry of the in-game menu */
    public static int gameScore = 0;
    
    /** Flash effect image */
    private Image flashImage = null;
    
    /** Splash screen image */
    private Image imgSplash = null;
    
    private Image imgMenu = null;
    
    private Image imgCursor = null;
    
    /** Down scroll arrow image */
    private Image arrowDownImage = null;
    
    /** Up scroll arrow image */
    private Image arrowUpImage = null;
    
    // Game state variables
    
    /** Pause flag - while set, the game loop does not repaint */
    private boolean paused;
    
    /** Wrapped text lines of the current info screen */
    private String[] menuLabels = null;
    
    /** Current game state (1 = main menu, 2 = playing) */
    private byte gameState = 0;
    
    /** Flash animation timer */
    private int flashTimer = 0;
    
    /** Submenu open on the main menu (0 = none) */
    private int counter2 = 0;
    
    /** Scroll position for text displays */
    private int scrollPos = 0;
    
    /** Game over flag */
    private boolean gameOver = false;
    
    /** True while the in-game menu is open */
    private boolean dialogOpen = false;
    
    /** True while a page of the in-game menu is shown */
    private boolean dialogActive = false;
    
    /** Graphics context for drawing */
    public Graphics graphics = null;
    
    // Additional game resources
    
    private Image backgroundImage = null;
    
    private Image bossLizImage;
    
    private Sprite enemySprite = null;
    
    private Image background = null;
    
    /** Sprite sheet of the menu item sprite */
    private Image imgSpike = null;
    
    private int level = 1;
    
    private Image effectImage = null;
    
    /** Height of the top bar of the wipe transition */
    private int centerX;
    
    /** Grows as the wipe transition opens */
    private int tick;
    
    /** Logo image */
    private Image imgLogo = null;
    
    /** Arrow image beside the main menu entry */
    private Image imgMenuArrows = null;
    
    private Image extraImage = null;
    
    private Image imgStar = null;
    
    /**
     * While set, the in-game menu cannot be opened and the special attack is refused.
     */
    private boolean busy = false;
    
    /**
     * While set, player movement and the special attack are ignored.
     */
    private boolean paused2 = false;
    
    /**
     * While set, the in-game menu cannot be opened.
     */
    private boolean exiting = false;
    
    private int counter;
    
    private boolean running = false;
    
    /** Set when the special attack is triggered */
    private boolean bonusActive = false;
    
    /** Remaining special attacks */
    private int bossWaves = 3;
    
    // Music/sound players
    
    private MidiPlayer backgroundMusic = null;
    
    private MidiPlayer menuOptions = null;
    
    /** Menu music player */
    private MidiPlayer menuMusic = null;
    
    private MidiPlayer menuHelp = null;
    
    /** Game running flag - static for thread control */
    public static boolean gameRunning = true;
    
    // Game entity sprites
    
    /** Player sprite (main character) */
    private Sprite player = null;
    
    private Sprite[] bossOrbs = null;
    
    /** Blinking effect timer */
    private int blinkTimer = 0;
    
    /** Menu item sprite */
    private Sprite bonus = null;
    
    /** Elapsed game time counter */
    private int elapsedTime = 0;
    
    /** Top three scores */
    private int[] hpBars = null;
    
    /** Player animation frame number */
    private int animFrame = 1;
    
    /** General frame counter */
    int frameCount = 0;
    
    /** Animation counter for the main menu arrows */
    private int lastDir = 0;

    //  Input handling, drawing and painting
    
    /**
     * Handles key presses on the main menu.
     * 
     * @param keyCode the key code that was pressed
     */
    private void handleKeyPress(int keyCode) {
    	if (keyCode == keyUp || keyCode == '2' || keyCode == keyLeft || keyCode == '4') 
        {
        	// Scrolls the help or about text; the bound is applied when drawScrollText next
        	// redraws.
        	if(counter2 == 3 || counter2 == 4)
        	{        		
        		scrollPos--;
        	}
        	else if(counter2 ==1)
        	{
        		// Either direction flips the sound setting, since it has only two values.
        		MidiPlayer.level = !MidiPlayer.level;
        	}
        }
    	
    	if((keyCode == keyDown || keyCode == '8'|| keyCode == keyRight || keyCode == '6')&&counter2==0) {
    		// Wraps over the six entries: from 5 the next entry is 0.
    		menuIndex = (menuIndex+1) % 6;
    	}
    	
    	if (keyCode == keyDown || keyCode == '8' || keyCode == keyRight || keyCode == '6') 
        {
        	if(counter2 == 3 || counter2 == 4)
        	{        		
        		scrollPos++;
        	}
        	else if(counter2 ==1)
        	{
        		MidiPlayer.level = !MidiPlayer.level;
        	}
        }
    	
    
    	if ((keyCode == keyUp || keyCode == '2' || keyCode == keyLeft || keyCode == '4'))
    	{
    		if(counter2 ==0)
    		{
    			menuIndex--;
    			// Going up from entry 0 wraps to 5.
    			if (menuIndex < 0) menuIndex = 5;
    		}
    	}
    		
    	if(keyCode == keyFire || keyCode==dirDownCode) {
    		if(menuIndex==0) {
    			gameOver = false;
    			gameState = 2;
    			// Cached images and sprites are released before resetState and initExtraSprites
    			// run. Calling it after them would discard anything they store in the fields
    			// cleared there.
    			resetResources();
    			resetState();
    		    initExtraSprites();
    		}
    		else if(menuIndex==2) {
    			// menuIndex does not change while a submenu is open, so the next fire press comes
    			// back to this branch and closes it.
    			if(counter2==0) {
    				counter2=2;
    			}else {
    				counter2=0;
    			}
    			 // Help and about text share menuLabels. It is cleared on closing so the next
    			 // submenu wraps its own text instead of showing the previous one. scrollPos
    			 // restarts at 0 either way.
    			 if(counter2 == 0) {
    		        	menuLabels = null;	        
    		    	}
    		    	scrollPos = 0;
    		}
    		else if(menuIndex==4) {
    			if(counter2==0) {
    				counter2=4;
    			}else {
    				counter2=0;
    			}
    			 if(counter2 == 0) {
    		        	menuLabels = null;	        
    		    	}
    		    	scrollPos = 0;
    		}
    		else if(menuIndex==1) {
    			if(counter2==0) {
    				counter2=1;
    			}else {
    				counter2=0;
    			}
    			 if(counter2 == 0) {
    		        	menuLabels = null;	        
    		    	}
    		    	scrollPos = 0;
    		}
    		else if(menuIndex==3) {
    			if(counter2==0) {
    				counter2=3;
    			}else {
    				counter2=0;
    			}
    			 if(counter2 == 0) {
    		        	menuLabels = null;	        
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
    private void handleDialogKey(int keyCode)
    {

        // Open the in-game menu
        if (keyCode == dirUpCode && dialogOpen != true && busy != true && exiting != true)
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
            if (keyCode == dirDownCode || keyCode == keyFire)
            {
                dialogActive = false;
                dialogOpen = false;
                // Leaving a page replaces the key again, so the same press does not fall through
                // to the action block below and reopen an entry or move the player.
                keyCode = 1118;
            }

            if(keyCode == keyUp || keyCode == '2')
            	if(gameScore==2) {
            		 scrollPos--;           	 
            	     drawHelpScreen(graphics);
            	}
            	else if(gameScore ==1)
            	{
            		MidiPlayer.level = !MidiPlayer.level;
            		drawSoundMenu(graphics);
            	}
            if(keyCode == keyDown || keyCode == '8'){
            	if(gameScore==2) {
           		 scrollPos++;           	 
            		drawHelpScreen(graphics);
            	}
            	else if(gameScore ==1)
            	{
            		MidiPlayer.level = !MidiPlayer.level;
            		drawSoundMenu(graphics);
            	}
            }            
        }
        
        // Process dialog action buttons
        if (dialogOpen && !dialogActive)
        {
            if (keyCode == dirDownCode || keyCode == keyFire || keyCode == '5')
            {
                // Consuming the key here keeps '5' from also reaching the special attack check. It
                // also stops the fire key from moving the player once Resume clears dialogOpen.
                keyCode = 1118;

                switch (gameScore)
                {
                    case 0: // Resume
                        dialogOpen = false;
                        break;

                    case 3: // Back to the main menu
                        resetGame();
                        gameOver = false;
                      
                        gameState = 1;  // Back to main menu
                        counter2 = 0;   // Close submenu
                        elapsedTime = 0;
                        // Restarts the wipe. run() shrinks centerX and grows tick by 2 per frame
                        // while flashTimer is 0. With a 320-pixel screen the top bar closes after
                        // 80 frames, about 5.6 s at 70 ms each.
                        centerX = screenHeight / 2;
                        tick = 0;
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
            	gameScore--;
            	if(gameScore<0)
            		gameScore=3;
            }
            if(keyCode == keyDown || keyCode == '8'){
            	gameScore++;
            	if(gameScore>3)
            		gameScore=0;
            }
        }
        
        // Player movement
        if (!dialogOpen && player != null && player.state == 0 && !paused2)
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
            MidiPlayer.level = !MidiPlayer.level;
        }
        

        // Special attack
        if (!paused2 && player != null && keyCode == '5' && elapsedTime > 12 && !busy && bossWaves > 0 && player.state != 1 && !dialogOpen)
        {
            // Needs elapsedTime above 12 and a remaining special attack. This only sets the flag;
            // bossWaves is not lowered here.
            bonusActive = true;
        }

    }

    /**
     * Handles key release event.
     * Stops player movement.
     * 
     * @param keyCode the key code that was released
     */
    public void keyReleased(int keyCode) {
        if (!gameOver) {
        }

        // Only while playing
        if (gameState == 2 && player != null) {
        	
            // Releasing a key stops the player only while state is 0; in other states dx and dy
            // keep their values.
            if (player.state == 0) {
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
	        	   if (centerX > 0 && flashTimer == 0){
	                   centerX -= 2;
	                   tick += 2;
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
		if (menuHelp != null && MidiPlayer.level)
        {
            menuHelp.stop();
            menuHelp = null;            	
        }

        if (backgroundMusic != null && MidiPlayer.level)
        {
            backgroundMusic.stop();
            backgroundMusic = null;
        }

        if (menuOptions != null && MidiPlayer.level)
        {         
            menuOptions.stop();
            menuOptions = null;          
        }

        // Play menu music
        if( menuMusic==null && MidiPlayer.level){
    		menuMusic = new MidiPlayer("/menusound.mid");
    	}
       	if(menuMusic !=null){        
       		// With sound off the menu player is stopped and dropped, and it is created again once
       		// sound is turned back on.
       		if(!MidiPlayer.level){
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
        // lastDir counts 0..5. Frames 0 to 2 keep the arrows in place, 3 and 4 move each arrow 3
        // pixels outward, and 5 leaves x at 0.
        if(lastDir < 3){
        	x = 0;
        }else if(lastDir < 5){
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
        lastDir = ++lastDir % 6 ;
        if(counter2==0)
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
       
       
        else if(counter2==1) {
        	drawSoundMenu(graphics);
        }else if(counter2==2) {
        	drawScoreScreen(graphics);
        }else if(counter2==3) {
        	drawHelpScreen(graphics);
        }else if(counter2==4) {
        	drawAboutScreen(graphics);
        }
        
		
	}
	
	/**
	 * Creates the menu item sprite with its five frames.
	 */
	private void initMapSprite(){
		// Built only once. resetResources clears both bonus and imgSpike, so the next call
		// rebuilds it from a fresh sheet.
		if (bonus == null)
        {			
				try {
					bonus = new Sprite(imgSpike, 5);				            
		            // The five frames differ only in the second entry (1, 21, 42, 63, 84); the
		            // other entries are 0, 55 and 18 throughout.
		            bonus.frames[0][0] = 0;
		            bonus.frames[0][1] = 1;
		            bonus.frames[0][2] = 55;
		            bonus.frames[0][3] = 18;
		            
		            bonus.frames[1][0] = 0;
		            bonus.frames[1][1] = 21;
		            bonus.frames[1][2] = 55;
		            bonus.frames[1][3] = 18;
		            
		            bonus.frames[2][0] = 0;
		            bonus.frames[2][1] = 42;
		            bonus.frames[2][2] = 55;
		            bonus.frames[2][3] = 18;
		            
		            bonus.frames[3][0] = 0;
		            bonus.frames[3][1] = 63;
		            bonus.frames[3][2] = 55;
		            bonus.frames[3][3] = 18;
		            
		            bonus.frames[4][0] = 0;
		            bonus.frames[4][1] = 84;
		            bonus.frames[4][2] = 55;
		            bonus.frames[4][3] = 18;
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

        if (MidiPlayer.level)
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
            // Wrapped once and cached in menuLabels until something clears it.
            if (menuLabels == null)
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
                menuLabels = wrapText(fullHelpText, screenWidth - 10, smallFont);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        this.graphics.setFont(smallFont);
        this.graphics.setColor(100, 100, 255);
        this.graphics.drawString("关于信息", //About Info
                screenWidth / 2 - smallFont.stringWidth("帮助信息") / 2, 8, 0);  //Help Info
        this.graphics.drawString("____________", //underline
                screenWidth / 2 - smallFont.stringWidth("____________") / 2, 15, 0);
        scrollPos = drawScrollText(menuLabels, 40, 9, scrollPos, smallFont, true);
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
            if (menuLabels == null)
            {
                String phoneTitle = "\n[客服信息]\n"; //[Customer Service Info]
                String phone = "\n示例游戏工作室";
                String phoneDisplay = phoneTitle + phone;
                String phoneText = "\n客户服务电话：000-00000000";  //Customer Service Phone: 
                
                String fullAboutText = phoneDisplay + phoneText + "\n客服联系人邮件：support@games.example";  //Customer Service Email: 

                menuLabels = wrapText(fullAboutText, screenWidth - 10, smallFont);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        this.graphics.setFont(smallFont);
        this.graphics.setColor(100, 100, 255);
        this.graphics.drawString("帮助信息", 
                screenWidth / 2 - smallFont.stringWidth("帮助信息") / 2, 8, 0);
        this.graphics.drawString("____________", 
                screenWidth / 2 - smallFont.stringWidth("____________") / 2, 15, 0);
        scrollPos = drawScrollText(menuLabels, 40, 9, scrollPos, smallFont, true);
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
        // This local font shadows the field, so the score layout is measured with the default
        // font.
        Font smallFont = Font.getDefaultFont();        
        
        this.graphics.setColor(255, 255, 255);
        this.graphics.drawString("积 分 排 行 榜",
        		screenWidth / 2
        		- smallFont.stringWidth("积 分 排 行 榜") / 2, screenHeight / 2 - 3 * smallFont.getHeight(), 0);
        // hpBars must hold at least three entries after loadScores. The rows sit one font height
        // apart around the middle of the screen.
        this.graphics.drawString("(1)    " + hpBars[0] +"  分", 
        		screenWidth / 2 - smallFont.stringWidth("30秒") / 2 - 20, screenHeight / 2 - smallFont.getHeight(), 0);
        this.graphics.drawString("(2)    " + hpBars[1] +"  分",
        		screenWidth / 2 - smallFont.stringWidth("30秒") / 2 - 20, screenHeight / 2, 0);
        this.graphics.drawString("(3)    " + hpBars[2] +"  分", 
        		screenWidth / 2 - smallFont.stringWidth("30秒") / 2 - 20, screenHeight / 2 + smallFont.getHeight(), 0);
        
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

            // The arrow images are loaded whenever the text can scroll, but drawn only when
            // counter2 is 2.
            if (counter2 == 2)
                graphics.drawImage(arrowUpImage, screenWidth - 15, 40, 0);
        }

        // Check lower boundary
        if (newOffset >= labels.length - 1 - 3)
            newOffset = labels.length - 1 - 3;
        else if (showArrows)
        {
            if (arrowDownImage == null)
                arrowDownImage = loadImage("down");

            if (counter2 == 2)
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
        menuLabels = null;            
        arrowDownImage = null;
        arrowUpImage = null;
        imgMenu = null;
        imgCursor = null;
        bonus = null;
        imgSpike = null;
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
    private void drawMapSprite(Graphics graphics){	
    	this.graphics.setFont(smallFont);
    	this.graphics.setColor(100, 0, 0);
    	
    	// Entry 4 has no case and draws nothing; frame 4 is used for entry 5. bonus must already
    	// exist, see initMapSprite.
    	switch(menuIndex) {
    	case 0:
    		bonus.frame = 0;
    		 bonus.x = 35;
	         bonus.y = 110;
	         bonus.draw(this.graphics);
	         break;
    	case 1:
    		bonus.frame = 1;
    		 bonus.x = 35;
	         bonus.y = 110;
	         bonus.draw(this.graphics);
	         break;
    	case 2:
    		bonus.frame = 2;
    		 bonus.x = 35;
	         bonus.y = 110;
	         bonus.draw(this.graphics);
	         break;
    	case 3:
    		bonus.frame = 3;
    		 bonus.x = 35;
	         bonus.y = 110;
	         bonus.draw(this.graphics);
	         break;           	
    	case 5:
    		 bonus.frame = 4;
    		 bonus.x = 35;
	         bonus.y = 110;
	         bonus.draw(this.graphics);
	         break;
		
    	}
       
    }
    
    // Wipe transition effect rectangles
    private void drawWipe(){
        graphics.setColor(0, 0, 0);
        // Top bar of height centerX; nothing is drawn once it reaches 0.
        if (centerX != 0)
            graphics.fillRect(0, 0, screenWidth, centerX);
        
        // Bottom bar: at tick 0 it covers y 80 to 160, at tick 62 y 142 to 160, and from tick 64
        // it is no longer drawn.
        if (tick < 64)
            graphics.fillRect(0, 80 + tick, screenWidth, 80 - tick);
    }
}
