/*
 * Runs one stage of a tile-based game as a Scene. loadStage reads the current level's .lev file,
 * sets per-level background and tile constants, and feeds each parsed line to the handler from
 * createHandler while advancing the loading overlay. drawState paints the background, the tile
 * layout and a HUD whose placement depends on screen width, plus full overlays in states 9 and 7.
 * handleKeys sends input by state: state 9 goes back to the menu, state 7 advances the level and
 * writes stage and score to saveData, and any other state passes input to inputHandler.
 * setupStageDifficulty maps the level onto a difficulty tier.
 */
package game;

import bbs.framework.starter.BBSStarter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.InputState;
import unnamed.Layer;
import unnamed.LoadTask;
import unnamed.MathUtil;
import unnamed.MenuHandler;
import unnamed.RecordStoreHelper;
import unnamed.Scene;
import unnamed.Screen;
import unnamed.SoundPlayer;
import unnamed.TextPage;
import unnamed.TileMap;

public final class StageScreen extends Scene {

   /**
    * Six character slots for formatScore, most significant digit first; the same array is returned
    * on every call.
    */
   private char[] digitBuffer = new char[6];
   /**
    * Kept in step with pause() and resume() so drawState can choose between the "pause" and
    * "resume" labels; state 6 is the state the code treats as paused.
    */
   public boolean paused = false;
   public Layer inputHandler;
   private int fontIndex;
   private int hudY;
   /**
    * Set per level in loadStage and drawn at the top or bottom centre of the HUD through
    * formatScore.
    */
   public int timeLimit = 0;
   public int score = 0;
   /**
    * Static, so one store under the name "Dragon" is shared by every StageScreen; handleKeys
    * writes the keys "stage" and "score" to it.
    */
   public static RecordStoreHelper saveData = new RecordStoreHelper("Dragon");
   public int startEnemies;
   private String stageText;
   private String scoreText;
   public boolean promptShown = false;
   public int shotsPerHit;
   public int maxShots;
   public int maxEnemySpeed;
   public int attackLevel;
   public boolean stageCleared;
   public boolean gameOver;
   public boolean eggsTaken = false;
   public int eggsX; 
   public int eggsY; 
   public int groundTile = 0;   
   public int spawnTile = 0;  
   private Image background;
   
   /**
    * Live enemy count shown in the HUD; loadStage resets it from startEnemies after every level
    * line has been handled.
    */
   public int enemyCount=0;

   public StageScreen(BBSStarter app) {
      super(app);
      
   }

   protected final MenuHandler createHandler() {
      return new LevelObjectLoader();
   }

   /**
    * Names in the order the framework receives them.
    */
   public final String[] loadResourceNames() {
      return new String[]{"red19", "red12", "pasfontBoldRed19", "pasfontBoldRed12", "red8"};
   }

   public final TextPage createMainScene() {
      return new MainMenu(this);
   }

   public final LoadTask createLoadingScene() {
      return new FadeOverlay(this, 4);
   }

   public final Screen createDialogScene() {
      return new NullOptionsMenu(this);
   }

   /**
    * Rebuilds all per-stage state from scratch. The level number selects both the resource
    * "objects/stageN.lev" (for example level 7 reads objects/stage7.lev) and the case below.
    */
   public final void loadStage() {
      layout = new TileMap();
      gameOver = false;
      stageCleared = false;
      promptShown = false;
      paused = false;
      // The file is split on CRLF, so each line ends up as one element of modeData.
      byte[] lev = MathUtil.readResource(this, "objects/" + "stage" + String.valueOf(level) + ".lev");

      String[] modeData = MathUtil.split(new String(lev), "\r\n");
      String[][] lineSplit = new String[modeData.length][];

      // Each line becomes an array of comma-separated fields; lineSplit[i] is later passed to the
      // handler with i as its index.
      for (int i = 0; i < modeData.length; ++i) {
         lineSplit[i] = MathUtil.split(modeData[i], ",");
      }



      gameOver = false;
      eggsTaken = false;
      // Cleared first so that a level with no case below leaves background null instead of keeping
      // the previous stage's image; timeLimit, groundTile and spawnTile are not reset and keep
      // their earlier values in that case.
      background = null;
      switch(level) {
        case 1: background = loadImage("backgrounds/Backgr1.png"); timeLimit = 35;  
                groundTile = 11;    
                spawnTile = 6; 
            break;
        case 2: background = loadImage("backgrounds/Backgr1.png"); timeLimit = 40;  
                groundTile = 11;    
                spawnTile = 6; 
            break;
        case 3: background = loadImage("backgrounds/Backgr2.png");   
                groundTile = 5;    
                spawnTile = 6;  timeLimit = 40; 
            break;   
        case 4: background = loadImage("backgrounds/Backgr2.png");  timeLimit = 40; 
            groundTile = 5;   
                spawnTile = 6; 
            break;  
        case 5: background = loadImage("backgrounds/Backgr3.png"); 
                groundTile = 6;    
                spawnTile = 12; timeLimit = 40; 
            break;  
        case 6: background = loadImage("backgrounds/Backgr3.png"); 
                groundTile = 6;    
                spawnTile = 12; timeLimit = 40; 
            break;  
        case 7: background = loadImage("backgrounds/Backgr4.png"); 
                groundTile = 6;    
                spawnTile = 12; timeLimit = 40; 
            break;  
        case 8: background = loadImage("backgrounds/Backgr4.png"); 
                groundTile = 6;    
                spawnTile = 12; timeLimit = 40; 
            break;  
        case 9: background = loadImage("backgrounds/Backgr5.png");   
                groundTile = 5;    
                spawnTile = 14; timeLimit = 35; 
            break;   
        
        case 10: background = loadImage("backgrounds/Backgr5.png");   
                groundTile = 5;    
                spawnTile = 14; timeLimit = 35; 
                break;      
        case 11: background = loadImage("backgrounds/Backgr3.png");   
                groundTile = 11;   timeLimit = 40; 
                spawnTile = 6;                
            break;
        case 12: background = loadImage("backgrounds/Backgr3.png");   
                groundTile = 11;   timeLimit = 40; 
                spawnTile = 6;                
            break;
        case 13: background = loadImage("backgrounds/Backgr4.png");   
                groundTile = 5;    
                spawnTile = 6;    timeLimit = 40; 
            break;   
        case 14: background = loadImage("backgrounds/Backgr4.png");  timeLimit = 40; 
            groundTile = 5;   
                spawnTile = 6;
            break;  
        case 15: background = loadImage("backgrounds/Backgr1.png");   
                groundTile = 6;    
                spawnTile = 12; timeLimit = 40; 
            break;     
        case 16: background = loadImage("backgrounds/Backgr1.png");   
                groundTile = 6;   timeLimit = 40; 
                spawnTile = 12; 
            break;  
        case 17: background = loadImage("backgrounds/Backgr2.png");   
                groundTile = 6;    
                spawnTile = 12; timeLimit = 40; 
            break;  
        case 18: background = loadImage("backgrounds/Backgr2.png");   
                groundTile = 6;    
                spawnTile = 12; timeLimit = 40; 
            break;  
        case 19: background = loadImage("backgrounds/Backgr5.png");   
                groundTile = 5;    
                spawnTile = 14; timeLimit = 40; 
            break;   
        case 20: background = loadImage("backgrounds/Backgr5.png");   
                groundTile = 5;    
                spawnTile = 14; timeLimit = 35; 
            break;  
        }   

      // The overlay's total is the number of level lines.
      loadingScene.total = lineSplit.length;
      layout.load(this, this.level, 2, 0, 0, 1, true);
      loadingScene.advance(this);

      for (int i = 0; i < lineSplit.length; ++i) {
         // Lines are handled strictly in file order, and their index i is passed along with them.
         handler.onCommand(this, lineSplit[i], i);
         loadingScene.advance(this);
      }

      // Runs only after every line has been handled.
      this.commitLayers();
      
      
      // Reads startEnemies only once every line has been processed, so the counter starts from
      // whatever value startEnemies holds at that point.
      this.enemyCount = this.startEnemies;
      loadingScene.advance(this);
   }

   public final void releaseResources() {
      // Music is touched only when the layout's tile height is above 16. With music on, the "game"
      // track is loaded and played, and any exception is swallowed. With music off, a stop is
      // requested. At a tile height of 16 or less, neither happens.
      if(musicEnabled && this.layout.tileH > 16) {
         try {
                     loadTrack("game");
               playTrack("game");
         } catch (Exception ignored) {
              }
      } else if(this.layout.tileH > 16) {
         SoundPlayer.requestStop("game");
      }

   }

   /**
    * Key 1 toggles pause, using state 6 as the paused test; key 2 returns to the menu with
    * argument 2. handleKeys repeats the same logic for the soft keys.
    */
   protected final void onSoftKey(int key) {
      switch (key) {
         case 1:
            if (this.state != 6) {
               this.pause();
               this.paused = true;
            } else {
               this.resume();
               this.paused = false;
            }
            break;
         case 2:
            this.returnToMenu(2);
      }

   }

   public final void drawState(Graphics g) {

        g.drawImage(background, width / 2, height / 2,
                Graphics.HCENTER | Graphics.VCENTER);

      this.layout.draw(this, g);
      // The HUD has two layouts: width 221 and above uses font 2 with hudY 3; narrower screens use
      // font 5 with hudY 1. The condition below is the exact complement of this one.
      if (width > 220) {
          fontIndex = 2;
          hudY=3;
      } else {
          fontIndex = 5;
          hudY=1;
      }

      if (width < 221) { 

          // On narrow screens the timer, the pause/resume label and "back" sit 15 pixels above the
          // bottom edge, and score and enemy count stack at the top right.
          drawText(g, width / 2, height - 15, null, formatScore(timeLimit), fontIndex, 1);
          

          if (!paused) {
              drawText(g, 0, height - 15, "pause", null, fontIndex, 4);
          } else {
              drawText(g, 0, height - 15, "resume", null, fontIndex, 4);
          }

          drawText(g, width - 2, height - 15, "back", null, fontIndex, 8);
          
          
          drawText(g, (6*width)/7, hudY-3, "score: ", null, fontIndex, 8);
          // The score digits are drawn straight away, because the next formatScore call overwrites
          // the same buffer.
          drawText(g, ((7*width)/8)+(width/20), hudY-3, null, formatScore(score), fontIndex, 8);
          
          drawText(g, (6*width)/7, width/16, "Enemy: ", null, fontIndex, 8);
          drawText(g, ((7*width)/8)+(width/18), width/15, null, formatScore(enemyCount), fontIndex, 8);
          
      } else { 
          
          drawText(g, (width / 2), hudY-6, null, formatScore(timeLimit), fontIndex, 1);

          if (!paused) {
              // The bottom labels sit at 15/16 of the height when width is exactly 360, and at
              // 11/12 otherwise; for example, height 640 gives y = 600 at width 360.
              if(width ==360)
              drawText(g, 0, (15*height)/16, "pause", null, fontIndex, 4);
              else
              drawText(g, 0, (11*height)/12, "pause", null, fontIndex, 4);
          } else {
              if(width == 360)
              drawText(g, 0, (15*height)/16, "resume", null, fontIndex, 4);
              else
              drawText(g, 0, (11*height)/12, "resume", null, fontIndex, 4);
          }

          if(width == 360)
          drawText(g, width - 2, (15*height)/16, "back", null, fontIndex, 8);
          else
          drawText(g, width - 2, (11*height)/12, "back", null, fontIndex, 8);
          
          
          drawText(g, ((6*width)/7)-2, hudY-6, "score: ", null, fontIndex, 8);
          drawText(g, ((7*width)/8)-2, hudY-6, null, formatScore(score), fontIndex, 4);
          
          drawText(g, ((6*width)/7)-2, hudY+10, "enemy: ", null, fontIndex, 8);
          drawText(g, ((7*width)/8)-2, hudY+10, null, formatScore(enemyCount), fontIndex, 4);
              
      }
     // State 9 blacks out the whole screen, shows "gameover" and sets gameOver. Pressing gameA in
     // handleKeys leaves this state.
     if(state==9)
     {
        gameOver=true;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        drawText(g, width/2, height/2, "gameover", null, fontIndex, 1);
     }
      // State 7 draws a full black completion screen after level 20 and only a centred prompt over
      // the stage otherwise. In both cases promptShown is set on each frame drawn in this state.
      if (state == 7) {
          if(level==20)
          {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, width, height);
                    drawText(g, width/2, height/2, "wellDone", null, fontIndex, 1);
                    drawText(g, width/2, 5*height/8, "completed", null, fontIndex, 1);
          }else
          {
          drawText(g, width/2, height/2, "press any key", null, fontIndex, 1);
          }
        this.promptShown = true;
      }
   }

   /**
    * Input goes to exactly one of three branches. The soft keys are then checked separately, so
    * they still act after the level has advanced or the menu has been reached.
    */
   public final void handleKeys(InputState in, int mode) {
      if (in.gameA && state == 9) {
         this.returnToMenu(2);
      } else if (this.state == 7) {
          if(level<20)
          {
              level++;
              stageText = Integer.toString(level);
              scoreText=Integer.toString(score);
              saveData.save("stage", stageText);
               saveData.save("score", scoreText);
              this.state = 3;
          }else
          {
              this.returnToMenu(2);
          }
      } else {
         // In every state other than 7, and in state 9 when gameA is not pressed, input is
         // forwarded to inputHandler.
         this.inputHandler.onInput(this, in);
      }

      if (in.leftSoftKey) {
         if (this.state != 6) {
            this.pause();
            this.paused = true;
         } else {
            this.resume();
            this.paused = false;
         }
      }

      if (in.rightSoftKey) {
         this.returnToMenu(2);
      }

   }

   /**
    * Splits number into six decimal digits and writes them into digitBuffer right-aligned, with
    * '\0' in each leading position above the number's magnitude. For 305: h=3, te=0, units=5, and
    * num >= 100, so the buffer becomes '\0','\0','\0','3','0','5'. Each call overwrites the array
    * returned by the previous call.
    */
   private char[] formatScore(int number) {
      int num = number;
      int lakh = number / 100000;
      number %= 100000;
      int th = number / 10000;
      number %= 10000;
      int t = number / 1000;
      number %= 1000;
      int h = number / 100;
      number %= 100;
      int te = number / 10;
      number %= 10;

      // The units digit is always written, so 0 becomes a single '0'. Adding 48 turns a digit
      // value into its ASCII character.
      this.digitBuffer[5] = (char)(number + 48);
      if (num >= 10) {
         this.digitBuffer[4] = (char)(te + 48);
      } else {
         this.digitBuffer[4] = '\0';
      }

      if (num >= 100) {
         this.digitBuffer[3] = (char)(h + 48);
      } else {
         this.digitBuffer[3] = '\0';
      }

      if (num >= 1000) {
         this.digitBuffer[2] = (char)(t + 48);
      } else {
         this.digitBuffer[2] = '\0';
      }

      if (num >= 10000) {
         this.digitBuffer[1] = (char)(th + 48);
      } else {
         this.digitBuffer[1] = '\0';
      }

      if (num >= 100000) {
         this.digitBuffer[0] = (char)(lakh + 48);
      } else {
         this.digitBuffer[0] = '\0';
      }

      return digitBuffer;
   }

   // Stage based difficulty settings
   
   private void applyStageSettings(int mode) {
      // Sets four difficulty fields per mode from 1 to 10. Any other mode leaves the fields
      // unchanged.
      switch (mode) {
        case 1: this.shotsPerHit = 3; maxShots = 2; maxEnemySpeed = 1; attackLevel = 20;
            return;
        case 2: this.shotsPerHit = 3; maxShots = 2; maxEnemySpeed = 1; attackLevel = 20;
            return;
        case 3: this.shotsPerHit = 3; maxShots = 3; maxEnemySpeed = 1; attackLevel = 20;
            return;
        case 4: this.shotsPerHit = 2; maxShots = 4; maxEnemySpeed = 2; attackLevel = 20;
            return;
        case 5: this.shotsPerHit = 2; maxShots = 4; maxEnemySpeed = 2; attackLevel = 40;
            return;
        case 6: this.shotsPerHit = 2; maxShots = 4; maxEnemySpeed = 2; attackLevel = 40;
            return;
        case 7: this.shotsPerHit = 2; maxShots = 5; maxEnemySpeed = 2; attackLevel = 40;
            return;
        case 8: this.shotsPerHit = 1; maxShots = 5; maxEnemySpeed = 2; attackLevel = 40;
            return;
        case 9: this.shotsPerHit = 1; maxShots = 5; maxEnemySpeed = 3; attackLevel = 40;
            return;
        case 10: this.shotsPerHit = 1; maxShots = 5; maxEnemySpeed = 3; attackLevel = 60;
       }
   }

   public final void setupStageDifficulty() {
      // Groups the levels into tiers 3 to 10; modes 1 and 2 are never selected here. For example,
      // level 11 falls in the 10–13 group, so mode 6 gives shotsPerHit 2, maxShots 4,
      // maxEnemySpeed 2 and attackLevel 40. Levels outside 1–20 change nothing.
      switch (level) {
          case 1:
          case 2:
          case 3: applyStageSettings(3); return;
          case 4:
          case 5:
          case 6: applyStageSettings(4); return;
          case 7:
          case 8:
          case 9: applyStageSettings(5); return;
          case 10:
          case 11:
          case 12:
          case 13: applyStageSettings(6); return;
          case 14:
          case 15:
          case 16: applyStageSettings(7); return;
          case 17:
          case 18: applyStageSettings(8); return;
          case 19:applyStageSettings(9);  return;
          case 20: applyStageSettings(10);
      }
   }

}
