package game;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.SoundPlayer;

// Plays into the null sound device of stubs/alsa.conf (ALSA_CONFIG_PATH, set by the build for the tests)
public class MusicTest {

    /**
     * JUnit makes a new instance for each test, so each test starts its own run of the game.
     */
    private Phone phone = new Phone();

    // A home with no soundbank in it, as on a machine whose Java has not played MIDI yet: the first
    // track waits seconds while Java makes one
    @BeforeClass
    public static void newHome() throws IOException {
        // Each run gets a new home directory under target.
        System.setProperty("user.home", Files.createTempDirectory(Paths.get("target"), "home").toString());
    }

    @After
    public void stop() {
        phone.close();
    }

    // The state of the player that SoundPlayer keeps for a track, or 0 if it has none
    private static int track(String name) {
        try {
            Field players = SoundPlayer.class.getDeclaredField("players");
            Field player = SoundPlayer.class.getDeclaredField("player");
            players.setAccessible(true);
            player.setAccessible(true);
            Object sound = ((Hashtable) players.get(null)).get(name);
            // SoundPlayer keeps a static Hashtable of tracks by name, and each entry's player
            // field holds its Player.
            return sound == null ? 0 : ((Player) player.get(sound)).getState();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theMenuAndStageTracksPlayLoopedWhileMusicIsOnAndStopWhenItIsTurnedOff() {
        int fire = phone.key(Canvas.FIRE);
        int down = phone.key(Canvas.DOWN);
        phone.openOptions();
        // MUSIC is the second options line.
        phone.press(down);

        phone.press(fire);
        Phone.waitFor("the menu track", () -> track("menu") == Player.STARTED);
        Phone.pause(2500); // longer than the track: it plays on from the start
        assertEquals(Player.STARTED, track("menu"));
        phone.press(fire);
        // A stopped Player goes back to PREFETCHED, not CLOSED, so the track is kept for playing
        // again.
        Phone.waitFor("the menu track to stop", () -> track("menu") == Player.PREFETCHED);

        // Turns music back on, then moves down past VIBRATION to the line that returns to the
        // menu.
        phone.press(fire);
        phone.press(down);
        phone.press(down);
        phone.turnPage(fire, Phone.MENU);
        phone.turnPage(fire, Phone.CHOOSE);
        phone.press(fire);
        Phone.waitFor("the loaded stage", () -> phone.game.state == 4);
        phone.play();
        // The stage track is looked for only once play has started.
        Phone.waitFor("the stage track", () -> track("game") == Player.STARTED);
    }
}
