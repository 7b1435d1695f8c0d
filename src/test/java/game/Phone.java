package game;

import static org.junit.Assert.fail;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import unnamed.EnemyLayer;

/**
 * The phone the tests play on: MicroEmulator's default device set up as its headless launcher
 * (org.microemu.app.Headless) sets it up, with no display, running the game.Starter MIDlet.
 */
final class Phone {

    /**
     * These are the key codes the game reads as the soft keys.
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    // The placeholder art's colours
    static final int TITLE = 0x781414;
    static final int MENU = 0x28143c;
    static final int CHOOSE = 0x143c3c;
    static final int LOADING = 0x00ff00;

    final Vector requests = new Vector(); // addresses the game asked the phone to open
    final StageScreen game;
    private static StageScreen last; // the game of the run before, which can still be current for a moment

    Phone() {
        EmulatorContext context = new EmulatorContext() {
            private DisplayComponent displayComponent = new NoUiDisplayComponent();
            private InputMethod inputMethod = new J2SEInputMethod();
            private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources load through the running MIDlet's class.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                requests.addElement(url);
                // Returning false tells the MIDlet it need not exit before the request is handled.
                return false;
            }
        };
        Common emulator = new Common(context);
        // Record stores are kept in memory, and the system class loader loads game.Starter from
        // the test classpath.
        emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--appclassloader", "system", "game.Starter"})),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        // Display.getDisplay() is not asked for here: called beside the game's own first call, it can make a second display
        waitFor("the game on the display", () -> MIDletBridge.getCurrentMIDlet() instanceof Starter
                && MIDletBridge.getMIDletAccess().getDisplayAccess() != null && keys().getCurrent() instanceof StageScreen
                && keys().getCurrent() != last);
        game = (StageScreen) keys().getCurrent();
        last = game;
        // State 1 with the title colour at (88, 110) means the title page has been drawn, not only
        // that the canvas is shown.
        waitFor("the title page", () -> game.state == 1 && pixel(88, 110) == TITLE);
    }

    static DisplayAccess keys() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // Presses a key and lets go of it, each for a few frames, as a player does
    void press(int keyCode) {
        // At about 30 ms a frame, 100 ms spans some three frames.
        hold(keyCode, 100);
    }

    // Presses and lets go of a key at once: the game still sees it in its next frame
    void tap(int keyCode) {
        keys().keyPressed(keyCode);
        keys().keyReleased(keyCode);
        settle();
    }

    void hold(int keyCode, int millis) {
        keys().keyPressed(keyCode);
        pause(millis);
        keys().keyReleased(keyCode);
        settle();
    }

    // Waits until the game's loop has run on past what was just done, then a little more
    void settle() {
        long now = System.currentTimeMillis();
        // A frame begun more than 60 ms after this call means the input has been through at least
        // one whole frame.
        waitFor("the game's next frames", () -> game.lastFrameTime > now + 60);
        pause(200);
    }

    // Presses a key that turns the menu's page and waits out the wipe, which takes about a second and a quarter
    void turnPage(int keyCode, int background) {
        press(keyCode);
        pause(1300);
        // Two opposite corners are checked, so the wipe has crossed the whole screen and not just
        // begun.
        shows("the page", 2, 2, background);
        shows("the page", 173, 217, background);
    }

    // From the title: the main menu, then its second line, OPTIONS
    void openOptions() {
        turnPage(key(Canvas.FIRE), MENU);
        press(key(Canvas.DOWN));
        turnPage(key(Canvas.FIRE), MENU);
    }

    // From the title: new game and the first dragon, until the first stage has loaded
    void newGame() {
        turnPage(key(Canvas.FIRE), MENU);
        turnPage(key(Canvas.FIRE), CHOOSE);
        press(key(Canvas.FIRE));
        loaded();
        shows("the loading screen", 2, 2, LOADING);
    }

    // Waits for the loading screen's end: state 4 comes a little before the load returns, so a frame more
    void loaded() {
        waitFor("the loaded stage", () -> game.state == 4);
        settle();
    }

    void play() {
        press(key(Canvas.FIRE));
        // State 5 is play.
        waitFor("play", () -> game.state == 5);
    }

    EnemyLayer enemyLayer() {
        for (int i = 0; i < game.layers.length; i++) {
            if (game.layers[i] instanceof EnemyLayer) {
                return (EnemyLayer) game.layers[i];
            }
        }
        throw new AssertionError("no enemies");
    }

    // A field that the stage's EnemyLayer keeps to itself, such as its "enemies" table or its "hitCount"
    Object enemyField(String name) {
        try {
            Field field = EnemyLayer.class.getDeclaredField(name);
            field.setAccessible(true);
            // This returns the layer's own object, so tests can change its arrays in place.
            return field.get(enemyLayer());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    int key(int gameAction) {
        return game.getKeyCode(gameAction);
    }

    void touch(int x, int y, int millis) {
        keys().pointerPressed(x, y);
        pause(millis);
        keys().pointerReleased(x, y);
        settle();
    }

    // Waits until a pixel shows the colour: the game draws while it is read, so one look can catch half a frame
    void shows(String what, int x, int y, int colour) {
        waitFor(what, () -> pixel(x, y) == colour);
    }

    // The colour of a pixel of what the game shows
    int pixel(int x, int y) {
        // The game is painted into an offscreen image, as this phone has no display to read.
        Image shot = Image.createImage(game.getWidth(), game.getHeight());
        game.paint(shot.getGraphics());
        int[] rgb = new int[1];
        shot.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is dropped so colours compare with the 0xRRGGBB constants.
        return rgb[0] & 0xffffff;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Every wait fails after 15 seconds, naming what it waited for.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // Ends this run of the game so that the next test starts a new one
    void close() {
        // State 10 ends the game; the pause gives its loop time to see it before the next Phone
        // starts.
        game.state = 10;
        pause(100);
    }
}
