/*
 * An abstract MIDP game canvas that runs a game as a state machine driven by two polling loops
 * that share fields. runUpdateLoop reads keys, or turns touches into key bits, then passes input
 * and a tick to the scene that matches state, and sets renderReady to 1. runRenderLoop waits for
 * that flag, draws the same scene plus an on-screen touch pad, flushes, and clears the flag.
 * Scenes are built lazily by the subclass factory methods, but only after a frame has been flushed
 * and dispose has released sounds, the tile map and cached images. Subclasses supply resource
 * names, stage loading, and the drawing, update and key handling for play.
 */
package unnamed;

import bbs.framework.starter.BBSStarter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public abstract class BaseGameCanvas extends GameCanvas implements Disposable {

    /**
     * Codes stored in state. Any value without its own branch in the loops, including STATE_PLAY
     * and STATE_PAUSED, goes to the subclass drawState, updateState and handleKeys.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_MENU = 1;
    public static final int STATE_DIALOG = 2;
    public static final int STATE_LEVEL_START = 3;
    public static final int STATE_LEVEL_END = 4;
    public static final int STATE_PLAY = 5;
    public static final int STATE_PAUSED = 6;
    public static final int STATE_EXIT = 10;
    public boolean vibrationEnabled = false;

    public boolean musicEnabled = false;
    public boolean soundEnabled = false;
    /**
     * True when the previous update frame had no key bits set. Menu, dialog and loading scenes get
     * input only then, so a held key acts once; it also drives freshPress and double-tap
     * detection.
     */
    private boolean inputIdle = true;
    private boolean pointerDown = false;
    private boolean pointerWasDown = false;

    private boolean hintVisible = false;
    public int level = 1;
    /**
     * Handoff flag between the loops: 1 after an update frame, 0 after the render loop flushes.
     * Scene replacement waits for 0.
     */
    public int renderReady = 0;
    public int width;
    public int height;
    public int state = 0;
    /**
     * Set only when pausing from STATE_PLAY, so calling pause twice cannot overwrite it with
     * STATE_PAUSED.
     */
    private int savedState = 0;
    /**
     * Bitmask using the GameCanvas *_PRESSED values, taken from getKeyStates or built from the
     * touch position.
     */
    private int keyStates = 0;
    private int pointerX = 0;
    private int pointerY = 0;

    /**
     * Sampled once per update frame. Pointer and tap timestamps copy it, so they have frame
     * resolution rather than clock resolution.
     */
    public long lastFrameTime = System.currentTimeMillis();
    /**
     * Time of the latest touch event; the touch pad is drawn until 5000 ms after it.
     */
    private long pointerPressTime = 0;
    private long lastTapTime = 0;

    public String[] resourceNames;
    /**
     * Keyed by resource name. It holds Image values from loadImage and SpriteFont values from
     * drawText, and dispose empties it.
     */
    public Hashtable imageCache = new Hashtable();
    private InputState keyState = new InputState();
    public TileMap layout;
    private TextPage mainScene; 
    protected LoadTask loadingScene;
    private Screen dialogScene;
    private Graphics graphics;
    public BBSStarter starter;

    private Vector threads = new Vector();
    /**
     * Page given to the next menu scene the update loop creates, then reset to 1.
     */
    private int nextMenuPage = 1;
    private PurchaseMenu transition;
    private LoadingScreen popupManager;

    public BaseGameCanvas(BBSStarter owner) {
        // Passing true suppresses key events for game actions, so those are read through
        // getKeyStates, while keyPressed still sees soft keys.
        super(true);
        starter = owner;
        transition = new PurchaseMenu(this);
        popupManager = new LoadingScreen();
    }

    public final void initialize() {
        resourceNames = loadResourceNames();
        // Runs before the loops can start, so width, height and graphics are already set. width
        // starts at 0, so the first real size gets past the early return.
        sizeChanged(getWidth(), getHeight());
        threads.addElement(new WorkerThread(this, WorkerThread.MODE_UPDATE));
        threads.addElement(new WorkerThread(this, WorkerThread.MODE_RENDER));
        threads.addElement(new WorkerThread(this, WorkerThread.MODE_SOUND));
        state = STATE_MENU;
    }

    protected final void sizeChanged(int newWidth, int newHeight) {
        if (width == newWidth && height == newHeight) {
            return;
        }
        width = newWidth;
        height = newHeight;
        if (layout != null) {
            layout.resize(this);
        }
        if (graphics == null) {
            // Fetched once. It draws into the GameCanvas off-screen buffer, which flushGraphics
            // copies to the screen.
            graphics = getGraphics();
        }
    }

    public final void loadTrack(String name) {
        if (musicEnabled) {
            SoundPlayer.load(this, name, true);
        }
    }

    public final void playTrack(String name) {
        if (musicEnabled) {
            SoundPlayer.requestPlay(this, name);
        }
    }

    /**
     * Loads from /res/ on a cache miss. A failed load returns null and stores nothing, so the next
     * call tries again.
     */
    public final Image loadImage(String name) {
        Image img = null;
        if (imageCache.containsKey(name)) {
            img = (Image) imageCache.get(name);
        }
        if (img == null) {
            try {
                img = Image.createImage("/res/" + name);
                imageCache.put(name, img);

                System.gc();
            } catch (Exception e) {
            }
        }
        return img;
    }

    /**
     * fontId is 1-based into resourceNames. If both text and chars are given, chars wins for both
     * the length and the characters. Characters missing from the font's charSet are skipped with
     * no advance.
     */
    public final void drawText(Graphics g, int x, int y, String text,
            char[] chars, int fontId, int anchor) {
        if (!imageCache.containsKey(resourceNames[fontId - 1])) {
            imageCache.put(resourceNames[fontId - 1],
                    new SpriteFont(this, resourceNames[fontId - 1]));
        }
        SpriteFont font = (SpriteFont) imageCache.get(resourceNames[fontId - 1]);
        if (font.fontImage != null) {
            int len = 0;
            char ch = 0;
            if (text != null) {
                len = text.length();
            }
            if (chars != null) {
                len = chars.length;
            }
            if (len > 0) {
                int totalWidth = 0;
                int idx;
                for (int i = 1; i <= len; i++) {
                    if (text != null) {
                        ch = text.charAt(i - 1);
                    }
                    if (chars != null) {
                        ch = chars[i - 1];
                    }
                    if ((idx = font.charSet.indexOf(ch)) != -1) {
                        // The advance is 70% of the glyph width, truncated. For example, three
                        // glyphs 10 px wide add 7 each, for 21; HCENTER then moves x left by 10.
                        totalWidth += 7 * font.glyphs[idx][2] / 10;
                    }
                }
                switch (anchor) {
                    case Graphics.RIGHT: {
                        x -= totalWidth;
                        break;
                    }
                    case Graphics.HCENTER: {
                        x -= (totalWidth / 2);
                        break;
                    }
                }
                for (int i = 1; i <= len; i++) {
                    if (text != null) {
                        ch = text.charAt(i - 1);
                    }
                    if (chars != null) {
                        ch = chars[i - 1];
                    }
                    if ((idx = font.charSet.indexOf(ch)) != -1) {
                        int[] glyph = font.glyphs[idx];
                        // Glyphs lying more than their own size outside the screen are not drawn,
                        // but x still advances so later glyphs stay in place.
                        if (x > -glyph[2]
                                && x < width + glyph[2]
                                && y > -glyph[3]
                                && y < height + glyph[3]) {
                            g.drawRegion(font.fontImage, glyph[0], glyph[1],
                                    glyph[2], glyph[3],
                                    Sprite.TRANS_NONE, x, y, 0);
                        }
                        // next char position
                        x += 7 * glyph[2] / 10;
                    }
                }
            }
        }
    }

    // Switches back to the menu, opening it on page 2
    public final void returnToMenu(int unused) {
        // Takes effect only when the update loop builds a new menu scene, that is, while mainScene
        // is null.
        nextMenuPage = 2;
        state = STATE_MENU;
    }

    public final void vibrate(int duration) {
        if (vibrationEnabled) {
            try {
                Display.getDisplay(starter).vibrate(duration);
            } catch (Exception e) {
            }
        }
    }

    public final void hideNotify() {
        // Hiding the canvas pauses play, and showing it again restores the saved state.
        pause();
    }

    public final void showNotify() {
        resume();
    }

    public final void pause() {
        if (state == STATE_PLAY) {
            savedState = state;
            state = STATE_PAUSED;
        }
    }

    public final void resume() {
        if (state == STATE_PAUSED) {
            state = savedState;
        }
    }

    public final void exit() {
        // Both loops stop once they see STATE_EXIT. The 300 ms wait gives them time to leave their
        // current frame before dispose frees the resources they use.
        state = STATE_EXIT;
        sleep(300);
        dispose();
        starter.quitApp();
        starter = null;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    protected final void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDown = true;
        // hintVisible is only ever set to true in this class, so after the first touch the pad
        // reappears for 5 seconds after every touch event.
        hintVisible = true;
        pointerPressTime = lastFrameTime;
    }

    protected final void pointerReleased(int x, int y) {
        pointerDown = false;
        pointerPressTime = lastFrameTime;
    }

    protected final void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerPressTime = lastFrameTime;
    }

    public final void runRenderLoop() {
        Graphics g;
 BaseGameCanvas m;

 // Polls rather than blocking: it draws only when renderReady is 1 and otherwise sleeps 5 ms.
 // Transition and popup drawing take priority over the state's scene.
 while (state!=STATE_EXIT) {
 if (renderReady==1) {
 g = graphics;
 m = this;
 if (transition.isActive()) {
 m.transition.render(m,g);
 } else
 if (m.popupManager.isReady()) {
 m.popupManager.draw(m,g);
 } else
 if (m.state==STATE_INIT) {
 // загрузка

 } else
 if (m.state==STATE_MENU) {
 // текстовая страница
 if (m.mainScene!=null) m.mainScene.render(m,g);
 } else
 if (m.state==STATE_DIALOG) {
 // диалог
 if (m.dialogScene!=null) m.dialogScene.render(m,g);
 } else
 if (m.state==STATE_LEVEL_START || m.state==STATE_LEVEL_END) {
 // stage loading
 if (m.loadingScene!=null) m.loadingScene.draw(m,g,m.level);
 } else {
 m.drawState(g);
 }

  // touch keys
  int n;
 if (hintVisible) {
 if (m.lastFrameTime-pointerPressTime<5000) {
 // Pad size n is a sixth of the smaller side. On 240x320, n is 40, so game A is the square at x
 // 40..80, y 240..280. The four triangles point up, left, down and right around the fire area at x
 // 140..180, y 240..280.
 n = Math.min(m.width/6,m.height/6);
 g.setColor(200,200,100);
 g.drawRect(n,m.height-(n<<1),n,n);
 g.drawRect(n+2,m.height-(n<<1)+2,n-4,n-4);
 g.fillTriangle(m.width-n*5/2,m.height-(n<<1),
 m.width-n*3/2,m.height-(n<<1),
 m.width-(n<<1),m.height-(n<<1)-n/4);
 g.fillTriangle(m.width-n*5/2,m.height-(n<<1),
 m.width-n*5/2,m.height-n,
 m.width-n*5/2-n/4,m.height-n*3/2);
 g.fillTriangle(m.width-n*5/2,m.height-n,
 m.width-n*3/2,m.height-n,
 m.width-(n<<1),m.height-n+n/4);
 g.fillTriangle(m.width-n*3/2,m.height-(n<<1),
 m.width-n*3/2,m.height-n,
 m.width-n*3/2+n/4,m.height-n*3/2);
 }
 }

  flushGraphics();
  // Cleared only after flushing, which tells the update loop the frame is on screen and a scene
  // may be replaced.
  renderReady = 0;
 }

 try { Thread.sleep(5); } catch (Exception ignore) {}
 }
    }
    public final void runUpdateLoop() {
        long timer = lastFrameTime;
        int tick = 0;
        BaseGameCanvas m;
        BaseGameCanvas t;
        long delay;
        int k, n, w, h, x, y;

        while (state != STATE_EXIT) {
            keyStates = getKeyStates();
            // A touch replaces the real key bits for the whole frame. The regions overlap, so a
            // corner can set two bits: on 240x320, a touch at (200,300) gives right plus down,
            // which is 96.
            if (pointerDown) {
                m = this;
                w = m.width;
                h = m.height;
                x = m.pointerX;
                y = m.pointerY;
                n = Math.min(w / 6, h / 6);
                k = 0;
                if (x >= w - n * 3 / 2 && y > h - n * 7 / 2) {
                    k += 32; // right
                }
                if (x <= w - n * 5 / 2 && x > w - n * 4 && y > h - n * 7 / 2) {
                    k += 4; // left
                }
                if (x > w - n * 4 && y >= h - n) {
                    k += 64; // down
                }
                if (x > w - n * 4 && y <= h - (n << 1) && y > h - n * 7 / 2) {
                    k += 2; // up
                }
                if (x > w - n * 5 / 2 && x < w - n * 3 / 2 && y > h - (n << 1) && y < h - n) {
                    k += 256; // fire
                }
                if (x > n && x < n << 1 && y > h - (n << 1) && y < h - n) {
                    k += 512; // game A
                }
                keyStates = k;
            } else {
                pointerWasDown = false;
            }
            // When no bit is set, the flags keep their old values and no handler is called this
            // frame.
            if (keyStates != 0) {
                keyState.up = false;
                keyState.down = false;
                keyState.left = false;
                keyState.right = false;
                keyState.fire = false;
                keyState.doubleFire = false;
                keyState.gameA = false;
                keyState.gameB = false;
                if ((keyStates & 4) != 0) {
                    keyState.left = true;
                }
                if ((keyStates & 32) != 0) {
                    keyState.right = true;
                }
                if ((keyStates & 2) != 0) {
                    keyState.up = true;
                }
                if ((keyStates & 64) != 0) {
                    keyState.down = true;
                }
                if ((keyStates & 256) != 0) {
                    keyState.fire = true;
                }
                if ((keyStates & 512) != 0) {
                    keyState.gameA = true;
                }
                if ((keyStates & 1024) != 0) {
                    keyState.gameB = true;                }
                if (keyState.fire) {
                    // A fire press that starts after idle frames within 240 ms of the last fire
                    // frame becomes doubleFire instead of fire. For example, a tap at 1000
                    // followed by a new press at 1180 gives a double. A held fire updates
                    // lastTapTime every frame but never doubles.
                    if (inputIdle && lastFrameTime - lastTapTime < 240) {
                        keyState.doubleFire = true;
                        keyState.fire = false;
                    }
                    lastTapTime = lastFrameTime;
                }
                keyState.freshPress = inputIdle;
                w = tick;
                t = this;
                // A transition takes all input and an active popup swallows it. Scenes get input
                // on fresh presses only, while play gets it every frame.
                if (t.transition.isActive()) {
                    t.transition.handleInput(t.keyState);
                } else
                if (t.popupManager.isReady()) {
                } else
                if (t.state==STATE_INIT) {
                } else
                if (t.state==STATE_MENU) {
                    if (t.mainScene!=null) {
                        if (t.inputIdle) t.mainScene.handleKey(t,t.keyState,w);
                    }
                } else
                if (t.state==STATE_DIALOG) {
                    if (t.dialogScene!=null) {
                        if (t.inputIdle) t.dialogScene.handleInput(t,t.keyState);
                    }
                } else
                if (t.state==STATE_LEVEL_START || t.state==STATE_LEVEL_END) {
                    if (t.loadingScene!=null) {
                        if (t.inputIdle) t.loadingScene.handleInput(t,t.keyState);
                    }
                } else {
                    t.handleKeys(t.keyState,w);
                }
            }

            w = tick;
            t = this;
            if (t.transition.isActive()) {
                t.transition.exitIfDone(t);
            } else
            if (t.popupManager.isReady()) {
                t.popupManager.checkTimeout(t);
            } else
            if (t.state==STATE_INIT) {

            } else
            if (t.state==STATE_MENU) {
                // Scenes are created only when renderReady is 0, after dispose frees the previous
                // scene's resources.
                if (t.mainScene!=null) {
                    t.mainScene.update(t,w);
                } else if (t.renderReady==0) {
                    t.dispose();
                    t.mainScene = t.createMainScene();
                    t.mainScene.pageIndex = t.nextMenuPage;
                    t.nextMenuPage = 1;
                }
            } else
            if (t.state==STATE_DIALOG) {
                if (t.dialogScene!=null) {
                    t.dialogScene.update(t);
                } else if (t.renderReady==0) {
                    t.mainScene = null;
                    t.dispose();
                    t.dialogScene = t.createDialogScene();
                }
            } else
            if (t.state==STATE_LEVEL_START || t.state==STATE_LEVEL_END) {
                if (t.loadingScene!=null){
                    t.loadingScene.setTick(w);
                } else if (t.renderReady==0) {
                    t.mainScene = null;
                    t.dialogScene = null;
                    t.dispose();
                    t.loadingScene = t.createLoadingScene();
                    // The loading scene is created before loadStage runs, so it exists to be drawn
                    // while the stage loads.
                    t.loadStage();
                }
            } else {
                // Once play begins, the scenes left from the menu, dialog and loading states are
                // dropped.
                if (t.loadingScene!=null) {
                    t.mainScene = null;
                    t.dialogScene = null;
                    t.loadingScene = null;
                }
                t.updateState(w);
            }
            renderReady = 1;
            if (keyStates == 0) {
                inputIdle = true;
            } else {
                inputIdle = false;
            }

            // A nominal millisecond counter of 30 per frame that wraps to 0 after passing 120000,
            // giving handlers a value in 0..120000.
            tick += 30;
            if (tick > 120000) {
                tick = 0;
            }
            // Targets a 30 ms frame. With timer 1000 and the frame ending at 1012, delay is 18 and
            // timer becomes 1030. A frame ending at 1045 gives delay 0, with no catch-up.
            delay = Math.max(30 - ((lastFrameTime = System.currentTimeMillis()) - timer), 0);
            timer = lastFrameTime + delay; // the next frame counts from the end of this one's sleep
            if (delay>0) try { Thread.sleep(delay); } catch (Exception ignore) {}
        }
    }

    public abstract String[] loadResourceNames();

    public void drawLayer(Graphics g, int x, int y) {

    }

    public void drawOverlay(Graphics g, int x) {

    }

    protected void onSoftKey(int id) {

    }
    
    protected void keyPressed(int keyCode) {
        // A key name starting with "soft" maps its last digit to the id, so "soft1" gives 1.
        // Otherwise a fixed set of raw codes maps to soft key 1 or 2, and any other key is
        // ignored.
        String keyName = getKeyName(keyCode).toLowerCase();
        if (keyName.startsWith("soft")) {
            onSoftKey(keyName.charAt(keyName.length()-1)-'0');
        } else {
            switch (keyCode) {
                case -202:
                case -21:
                case -6:
                case -11:
                case 21:
                case 105: { onSoftKey(1); break; }
                case -203:
                case -22:
                case -7:
                case -12:
                case 22:
                case 106: { onSoftKey(2); break; }
            }
        }
    }

    public abstract TextPage createMainScene();
    public abstract LoadTask createLoadingScene();
    public abstract Screen createDialogScene();
    public abstract void loadStage();
    public abstract void releaseResources();
    public abstract void drawState(Graphics g);
    public abstract void updateState(int t);
    public abstract void handleKeys(InputState input, int t);

    public void dispose() {
        // Called before each scene replacement and on exit. Cached entries that implement
        // Disposable are disposed, and the cache is emptied, so later loadImage and drawText calls
        // load afresh.
        SoundPlayer.releaseAll();
        if (layout!=null) {
            layout.unload();
            layout = null;
        }
        for (Enumeration i = imageCache.elements(); i.hasMoreElements();) {
            Object image = i.nextElement();
            if (image instanceof Disposable) {
                ((Disposable) image).dispose();
            }
        }
        imageCache.clear();
        System.gc();
    }
}
