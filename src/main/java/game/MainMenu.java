/*
 * Drives the screens before play. Page 1 is the title with blinking press-start text, page 2 the
 * main menu, page 3 the sound, music and vibration options, and page 4 a choice between two
 * dragons. select reads page 2 from pages[1] and page 3 from pages[2], and moves between pages
 * with begin. On page 4, handleKey and render keep the chooser sprite and the fire and bubble
 * particle effects in step. Progress and the chosen dragon are read from and written to
 * StageScreen.saveData.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.BaseGameCanvas;
import unnamed.InputState;
import unnamed.MathUtil;
import unnamed.ParticleSystem;
import unnamed.SoundPlayer;
import unnamed.Sprite;
import unnamed.WipeEffect;

public final class MainMenu extends WipeEffect
{
  /**
   * The fire effect belongs to the first dragon and is started in the constructor. The bubble
   * effect stays idle until right is pressed on page 4.
   */
  private ParticleSystem fireEffect;
  private ParticleSystem bubbleEffect;

  /**
   * transitionDelay is passed to every begin call. fontSize is recomputed on each render.
   */
  private int transitionDelay = 4, fontSize;
  /**
   * Frame counter for the press-start blink on page 1.
   */
  private int blinkTimer = 0;
  /**
   * Set to 1 or 2 by the dragon choice, or loaded from "DragType" when continuing. It is static,
   * so it outlives this menu instance.
   */
  public static int dragType;
  
  private Sprite chooser;

  public MainMenu(BaseGameCanvas xid)
  {
    super(xid);
    this.pages[2][0] = xid.soundEnabled ? "SOUND ON" : "SOUND OFF"; // the options as they stand when the menu comes back after a game
    this.pages[2][1] = xid.musicEnabled ? "MUSIC ON" : "MUSIC OFF";
    this.pages[2][2] = xid.vibrationEnabled ? "VIBRA ON" : "VIBRA OFF";
    // On a 240-wide screen the fire starts at x=60 on the bottom edge and the bubbles at x=120 on
    // the top edge.
    fireEffect = new ParticleSystem(xid, xid.width / 4, xid.height, "sprites/fireEffect.sif", null, 0, 2, 1, 10);
    bubbleEffect = new ParticleSystem(xid, xid.width / 2, 0, "sprites/bubble.sif", null, 1, 3, 1, 10);
    fireEffect.start(false);
    chooser = new Sprite(xid, "sprites/Choosing.sif", 0, 0, 0, 0, 0, 0);
    chooser.addFrameSet(new int[]{0, 1}, 0, true);
    chooser.selectSequence(1, 1);
    chooser.setFrame(0);
  }
  
  public final void render(BaseGameCanvas xid, Graphics graphics)
  {
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, xid.width, xid.height);
    // The second font passed to drawLines is fontSize-2: 1 on screens wider than 230, else 2.
    if (xid.width > 230)
      fontSize = 3;
    else
      fontSize = 4;
    if (this.pageIndex == 1)
    {
      graphics.drawImage(xid.loadImage("menu/jarbull.png"), xid.width / 2, xid.height / 2, 3);
      // Text shows while the counter is below 20 and is hidden from 20 to 40. At 41 the counter
      // resets to 0 and the increment makes it 1, so each later cycle shows 19 frames and hides
      // 21.
      if (this.blinkTimer < 20)
        ((StageScreen)xid).drawText(graphics, xid.width / 2, 5 * xid.height / 6, "pressstart", null, 2, 1);
      else if (this.blinkTimer > 40)
        this.blinkTimer = 0;
      this.blinkTimer += 1;
    }
    else if ((this.pageIndex < 4) && (this.pageIndex > 1))
      graphics.drawImage(xid.loadImage("menu/menu.png"), xid.width / 2, xid.height / 2, 3);
    else {
      graphics.drawImage(xid.loadImage("backgrounds/Choose.png"), xid.width / 2, xid.height / 2, 3);      
      // On a 240x308 canvas the chooser sits at x=150, three quarters of its frame height above
      // the bottom.
      chooser.posX =(5* xid.width/8) ;
      chooser.posY =xid.height - 3 * chooser.getFrameHeight() / 4 ;
      chooser.paint(xid, graphics);
      fireEffect.render(xid, graphics);
      bubbleEffect.render(xid, graphics);
    }
    // The layout is picked by width and by height+12 matched against the listed sizes. Small
    // screens are caught first, then exact sizes, then the default.
    if ((xid.width <= 240) && (xid.height + 12 <= 240)) {
      // 128x116 starts the text at 15/50 of the height, so 34.
      if ((xid.width == 128) && (xid.height + 12 == 128))
        this.drawLines(xid, graphics, 0, 15 * xid.height / 50, 4, xid.height / 8, fontSize, fontSize - 2, 0);
      else
        this.drawLines(xid, graphics, 0, 35 * xid.height / 100, 4, xid.height / 8, fontSize, fontSize - 2, 0);
    }
    else if ((xid.width == 208) && (xid.height + 12 == 320)) {
      this.drawLines(xid, graphics, xid.width / 2, 25 * xid.height / 40, 1, xid.height / 14, fontSize, fontSize - 2, 0);
    }
    else if ((xid.width == 240) && (xid.height + 12 == 260)) {
      this.drawLines(xid, graphics, 0, 2 * xid.height / 5, 4, xid.height / 9, fontSize, fontSize - 2, 0);
    }
    else if ((xid.width == 320) && (xid.height + 12 == 240)) {
      this.drawLines(xid, graphics, 0, 2 * xid.height / 5, 4, 15 * (xid.height) / 140, fontSize, fontSize - 2, 0);

    }

    else if ((xid.width == 360) && (xid.height + 12 == 640)) {
      this.drawLines(xid, graphics, xid.width / 2, 21 * xid.height / 30, 1, xid.height / 18, fontSize, fontSize - 2, 0);
    }
    else if ((xid.width == 480) && (xid.height + 12 == 360)) {
      this.drawLines(xid, graphics, 70 , 4 * xid.height /9, 4, xid.height / 12, fontSize, fontSize - 2, 0);
    }
    else if ((xid.width == 640) && (xid.height + 12 == 320)) {
      this.drawLines(xid, graphics, 90 , 4 * xid.height /9, 4, xid.height / 12, fontSize, fontSize - 2, 0);
    }
    else this.drawLines(xid, graphics, 0, (xid.height << 1) / 5, 4, xid.height / 12, fontSize, fontSize - 2, 0);
    super.render(xid, graphics);
  }

  public final String[][] buildPages()
  {
    String savedStage = StageScreen.saveData.load("stage");
    // A missing or first-stage save hides CONTINUE. The menu length, 4 or 5, then tells select
    // which layout is shown.
    if ((savedStage.equals("")) || (savedStage.equals("1")))
    {
      return new String[][]{new String[0], { "NEW GAME", "OPTIONS", "MORE GAMES", "QUIT" }, 
        { "SOUND OFF", "MUSIC OFF", "VIBRA OFF", "BACK" },
          { "Sparky","Foamy"}
      };
     
    }

    return new String[][]{new String[0], { "CONTINUE", "NEW GAME", "OPTIONS", "MORE GAMES", "QUIT" }, 
      { "SOUND OFF", "MUSIC OFF", "VIBRA OFF", "BACK" },
    	
        { "Sparky","Foamy"}
    };
   
  }

  public final void update(BaseGameCanvas xid, int tick) {
    super.update(xid, tick);
    // Both effects keep updating on every page, though render draws them only from page 4 onward.
    fireEffect.update(xid, tick);
    bubbleEffect.update(xid, tick);
  }

  public final void select(BaseGameCanvas xid, int option)
  {
    switch (this.pageIndex)
    {
    case 1:
      begin(2, this.transitionDelay);
      break;
    case 2:
      switch (option)
      {
      case 1:
        // With CONTINUE present every entry shifts down one. Option 2 is NEW GAME here, but
        // OPTIONS in the four-entry menu.
        if (this.pages[1].length == 5)
        {
          // Continue restores level, score and dragon from the save, then calls begin(0).
          xid.level = Integer.parseInt(StageScreen.saveData.load("stage"));

   	    	  ((StageScreen) xid).score = Integer.parseInt(StageScreen.saveData.load("score"));
   	    	  dragType=Integer.parseInt(StageScreen.saveData.load("DragType"));
   	    	 
          begin(0, this.transitionDelay);
        }
        else {
          ((StageScreen) xid).score=0;          
          // With no save, a new game resets the score and goes to the dragon choice.
          begin(4, this.transitionDelay);
        }

        break;
      case 2:
        if (this.pages[1].length == 5)
        {
          xid.level = 1;
          // Writing "1" means buildPages drops CONTINUE the next time the menu is built.
          StageScreen.saveData.save("stage", String.valueOf(xid.level));
          
          ((StageScreen) xid).score =0;
          
          
          begin(4, this.transitionDelay);
        }
        else
          begin(3, this.transitionDelay);
        break;
      case 3:
        if (this.pages[1].length == 5)
        {
          begin(3, this.transitionDelay);
        }
        else
        {
          // Sound, music and vibration are all switched off before the more-games page is opened.
          xid.musicEnabled = false;
          xid.soundEnabled = false;
          xid.vibrationEnabled = false;
          MathUtil.openUrl(xid.starter, "http://moregames.example/?partner=PARTNER_ID");
        }
        break;
      case 4:
        if (this.pages[1].length == 5)
        {
          xid.musicEnabled = false;
          xid.soundEnabled = false;
          xid.vibrationEnabled = false;
          MathUtil.openUrl(xid.starter, "http://moregames.example/?partner=PARTNER_ID");
        }
        else
        {
          xid.musicEnabled = false;
          xid.soundEnabled = false;
          xid.vibrationEnabled = false;
          // QUIT mutes everything and calls begin(-1). The same thing happens in case 5, the QUIT
          // entry of the five-entry menu.
          begin(-1, this.transitionDelay);
        }
        break;
      case 5:
        xid.musicEnabled = false;
        xid.soundEnabled = false;
        xid.vibrationEnabled = false;
        begin(-1, this.transitionDelay);
        break;
      }
      break;
    case 3:
      switch (option)
      {
      case 1:
        // Each option toggles its flag. The labels are rebuilt after the switch.
        xid.soundEnabled = (!xid.soundEnabled);
        break;
      case 2:
        xid.musicEnabled = (!xid.musicEnabled);
        if (xid.musicEnabled) {
          // Failures to load or play the menu track are ignored. This break skips the stop code
          // below.
          try { xid.loadTrack("menu");
          xid.playTrack("menu");
          } catch (Exception localException1) {
          }
          break;
        }

        try
        {  SoundPlayer.requestStop("menu");
          System.gc();
        }
        catch (Exception localException2)
        {
        }
        break;
      case 3:
        xid.vibrationEnabled = (!xid.vibrationEnabled);
        break;
      case 4:
        begin(2, this.transitionDelay);
      }

      // The labels are rewritten from the flags, so they match the settings after any option, BACK
      // included.
      if (xid.soundEnabled)
        this.pages[2][0] = "SOUND ON";
      else {
        this.pages[2][0] = "SOUND OFF";
      }

      if (xid.musicEnabled)
        this.pages[2][1] = "MUSIC ON";
      else {
        this.pages[2][1] = "MUSIC OFF";
      }

      if (xid.vibrationEnabled)
        this.pages[2][2] = "VIBRA ON";
      else this.pages[2][2] = "VIBRA OFF";
      break;
      
      
    case 4:
    	switch (option)
        {
        case 1:
        	// Option 1 picks dragon 1 and chooser frame 0. Option 2 picks dragon 2 and frame 1.
        	dragType=1;
            this.chooser.setFrame(0);
        	break;
        case 2:
        	dragType=2;
            this.chooser.setFrame(1);
        	break;
        }
    	// DragType is saved and the game begins even for other options, keeping the previous
    	// dragType.
    	StageScreen.saveData.save("DragType",String.valueOf(dragType) );
        begin(0, this.transitionDelay);
        break;

      
      
    }
  }

  public final void activate(BaseGameCanvas xid)
  {
    // Sets the canvas state to 3 whenever this menu is activated.
    xid.state = 3;
  }

  public final void handleKey(BaseGameCanvas xid, InputState keystate, int activekey) {
    super.handleKey(xid, keystate, activekey);
    
    // The shared handling in super runs first. Only page 4 adds behaviour here.
    switch (this.pageIndex) {
    case 4:
      // dragon selection page: switch between the two dragons' effects
      if (keystate.right) { 
            chooser.setFrame(1);
        	fireEffect.stop();
        	bubbleEffect.originX = xid.width / 4;
        	bubbleEffect.originY = 0;
        	bubbleEffect.start(false);}
      	if (keystate.left) 
      	{
            chooser.setFrame(0);
            bubbleEffect.stop();
            // Left restores frame 0 and the fire, placed at x=width/4 and half a chooser frame
            // above the bottom.
            fireEffect.originX = xid.width / 4;
            fireEffect.originY = xid.height -chooser.getFrameHeight()/2;
            fireEffect.start(false);
      	}
        if (keystate.fire)
        {       
          // Fire starts the game with begin(0) without changing dragType itself.
          begin(0, this.transitionDelay);
        }
      
    }
    
  }
}
