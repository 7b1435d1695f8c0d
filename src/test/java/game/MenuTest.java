/*
 * Tests of the main menu, each on a new run of the game that the shared Phone starts at the title
 * page and ends afterwards. They press keys, then check either the game's fields or pixels of a
 * frame the test paints itself, and find menu lines by the font colour drawn at a fixed point of
 * each line.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    private static final int HIGHLIGHT = 0xffdc00; // the font of the chosen line
    private static final int LINE = 0xf0f0f0;      // the font of the others

    private Phone phone;

    @Before
    public void start() {
        phone = new Phone(); // waits for the title page
    }

    @After
    public void stop() {
        phone.close();
    }

    // Waits until the n-th line of the menu is drawn in the font
    private void line(int n, int font) {
        phone.shows("line " + n, 1, 77 + 27 * (n - 1) + 6, font);
    }

    @Test
    public void fireLeavesTheTitleForTheMenuWhoseHighlightMovesWithUpAndDown() {
        phone.turnPage(phone.key(Canvas.FIRE), Phone.MENU);
        line(1, HIGHLIGHT);
        line(2, LINE);

        phone.press(phone.key(Canvas.DOWN));
        line(1, LINE);
        line(2, HIGHLIGHT);

        phone.press(phone.key(Canvas.UP));
        line(1, HIGHLIGHT);
    }

    @Test
    public void optionsToggleSoundMusicAndVibrationWhichAGameKeepsAndTheMenuShowsAfterIt() {
        int fire = phone.key(Canvas.FIRE);
        int down = phone.key(Canvas.DOWN);
        phone.openOptions();

        phone.press(fire);
        assertTrue(phone.game.soundEnabled);
        phone.press(down);
        phone.press(fire);
        assertTrue(phone.game.musicEnabled);
        phone.press(down);
        phone.press(fire);
        assertTrue(phone.game.vibrationEnabled);
        // A second fire on the same line turns vibration back off, so each line toggles.
        phone.press(fire);
        assertFalse(phone.game.vibrationEnabled);

        phone.press(down);
        // The line below VIBRATION turns the page back to the main menu.
        phone.turnPage(fire, Phone.MENU);
        phone.turnPage(fire, Phone.CHOOSE); // the first line is NEW GAME again
        phone.press(fire);
        phone.loaded();
        // Choosing a dragon and loading the stage must leave the sound setting as the options left
        // it.
        assertTrue(phone.game.soundEnabled); // the dragon's choice keeps SOUND ON

        phone.play();
        // The right soft key leaves play for the menu, where the second line reopens the options
        // page.
        phone.press(Phone.SOFT_RIGHT);
        phone.shows("the menu", 2, 2, Phone.MENU);
        phone.press(down);
        phone.turnPage(fire, Phone.MENU);
        line(1, HIGHLIGHT);
        line(2, LINE);
        phone.settle();
        assertEquals(Phone.MENU, phone.pixel(34, 83)); // SOUND ON: no ninth letter, as SOUND OFF has
        assertEquals(Phone.MENU, phone.pixel(34, 110)); // MUSIC ON
    }

    @Test
    public void moreGamesAsksThePhoneToOpenThePartnerAddress() {
        phone.turnPage(phone.key(Canvas.FIRE), Phone.MENU);
        phone.press(phone.key(Canvas.DOWN));
        phone.press(phone.key(Canvas.DOWN));
        phone.press(phone.key(Canvas.FIRE));
        // The Phone's platformRequest records each address instead of opening it, and waitFor
        // fails after 15 seconds.
        Phone.waitFor("the request", () -> phone.requests.contains("http://moregames.example/?partner=PARTNER_ID"));
    }

    @Test
    public void quitWipesTheScreenAndEndsTheMidlet() {
        phone.turnPage(phone.key(Canvas.FIRE), Phone.MENU);
        // Three presses of down move the highlight from NEW GAME to the fourth line, which quits.
        for (int i = 0; i < 3; i++) {
            phone.press(phone.key(Canvas.DOWN));
        }
        phone.press(phone.key(Canvas.FIRE));
        phone.shows("the wipe", 2, 2, 0);
        Phone.waitFor("the end", () -> phone.game.state == 10 && !(MIDletBridge.getCurrentMIDlet() instanceof Starter));
    }
}
