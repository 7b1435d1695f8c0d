/*
 * Drives a running game through the Phone test harness and checks what the player sees happen.
 * Before each test it starts a new game, plays the first stage, and keeps four things: the
 * StageScreen, its input handler cast to DragonFight, and that handler's first item as the
 * dragon's body. Tests press, hold or touch keys, then poll with Phone.waitFor until a condition
 * holds, because the game advances in frames on its own. From the assertions, state 5 is play, 6
 * is pause and 1 is the menu. After each test the phone is closed.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.DragonFight;
import unnamed.Sprite;
import unnamed.TileMap;

public class StageTest {

    private Phone phone;
    private StageScreen game;
    private DragonFight dragon;
    private Sprite body;

    /**
     * The order matters here: the game must exist after newGame and play before its screen,
     * handler and body can be read.
     */
    @Before
    public void playTheFirstStage() {
        phone = new Phone();
        phone.newGame();
        phone.play();
        game = phone.game;
        dragon = (DragonFight) game.inputHandler;
        body = dragon.items[0];
    }

    @After
    public void stop() {
        phone.close();
    }

    private int ground() {
        TileMap map = game.layout;
        // This is one tile up from the map's bottom edge plus a third of a tile: with pixelH 240
        // and tileH 24 it gives 240 - 24 + 8 = 224.
        return map.pixelH - map.tileH + map.tileH / 3; // where the dragon stands on the bottom row
    }

    /**
     * Every drop slot is scanned, and a slot counts as active when its third value is nonzero.
     */
    private boolean shooting() {
        for (int i = 0; i < dragon.drops.length; i++) {
            if (dragon.drops[i][2] != 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theDragonWalksWithTheViewRisesOnFireShootsOnGameAAndTheClockRuns() {
        Phone.waitFor("the dragon to land", () -> body.posY == ground());
        int x = body.posX;
        int time = game.timeLimit;
        // One second of holding must carry the dragon more than 30 pixels and scroll the map with
        // it.
        phone.hold(phone.key(Canvas.RIGHT), 1000);
        assertTrue(body.posX > x + 30);
        assertTrue(game.layout.scrollX > 0);
        x = body.posX;
        phone.hold(phone.key(Canvas.LEFT), 300);
        assertTrue(body.posX < x);

        phone.press(phone.key(Canvas.FIRE));
        // Rising means more than a full tile above standing height, not just a frame or two of
        // bobbing.
        Phone.waitFor("the dragon to rise", () -> body.posY < ground() - game.layout.tileH);
        Phone.waitFor("the dragon to land again", () -> body.posY == ground());

        // The key stays down through keys() with no release so that GAME_A is still held when the
        // shot is polled.
        Phone.keys().keyPressed(phone.key(Canvas.GAME_A));
        Phone.waitFor("a shot", this::shooting); // a shot lands within a few frames
        Phone.keys().keyReleased(phone.key(Canvas.GAME_A));
        Phone.waitFor("the clock", () -> game.timeLimit < time);
    }

    @Test
    public void fireWithADirectionRisesWhileMoving() {
        Phone.waitFor("the dragon to land", () -> body.posY == ground());
        int x = body.posX;
        Phone.keys().keyPressed(phone.key(Canvas.RIGHT)); // both in one frame
        Phone.keys().keyPressed(phone.key(Canvas.FIRE));
        Phone.waitFor("the dragon to rise", () -> body.posY < ground() - game.layout.tileH);
        Phone.keys().keyReleased(phone.key(Canvas.RIGHT));
        Phone.keys().keyReleased(phone.key(Canvas.FIRE));
        assertTrue(body.posX > x);
    }

    @Test
    public void theClockLosesOneEverySixtySixFramesOfThirtyMilliseconds() {
        int time = game.timeLimit;
        // The first wait lines up with a clock tick, so the next wait measures one whole interval:
        // 66 frames of 30 ms is 1980 ms, checked against 1900 for slack.
        Phone.waitFor("the clock", () -> game.timeLimit < time);
        long start = System.currentTimeMillis();
        Phone.waitFor("the clock again", () -> game.timeLimit < time - 1);
        assertTrue(System.currentTimeMillis() - start > 1900);
    }

    @Test
    public void shotsAtTheSpawnTilesHitTheEnemiesThereAndCountThem() {
        // Pausing first keeps the game from moving the drops while they are placed by hand.
        phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the pause", () -> game.state == 6);
        TileMap map = game.layout;
        int shot = 0;
        for (int c = 0; c < map.mapWidth; c++) {
            for (int r = 0; r < map.mapHeight; r++) {
                if (map.tileAt(c * map.tileW, r * map.tileH) == game.spawnTile) {
                    // Each drop is set at the spawn tile's horizontal centre, 4 pixels above the
                    // bottom of that tile, with slots filled in order.
                    dragon.drops[shot++] = new int[] {c * map.tileW + map.tileW / 2, (r + 1) * map.tileH - 4, 1, 1, 0};
                }
            }
        }
        assertEquals(3, shot);
        phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("a hit", () -> game.score > 0);
        // Every starting enemy must be either scored or still counted, so no hit is lost or
        // counted twice.
        assertEquals(game.startEnemies, game.score + game.enemyCount);
    }

    @Test
    public void twoOfFoamysDropsOnOneEnemyCountOnlyTheEnemiesTheyHit() {
        MainMenu.dragType = 2; // as choosing Foamy does: the enemies hit fly off
        phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the pause", () -> game.state == 6);
        int[][] enemies = (int[][]) phone.enemyField("enemies");
        for (int i = 0; i < 2; i++) {
            // Both drops land on enemy 0's spot, so two drops strike a single enemy.
            dragon.drops[i] = new int[] {enemies[0][0], enemies[0][1] - 4, 1, 1, 0};
        }
        phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("a hit", () -> game.score > 0);
        // After the game settles, enemies in state 3 or 0 count as hit, and the score must match
        // that count and not the number of drops.
        phone.settle();
        int hit = 0;
        for (int i = 0; i < game.startEnemies; i++) {
            if (enemies[i][2] == 3 || enemies[i][2] == 0) {
                hit++;
            }
        }
        assertEquals(hit, game.score);
    }

    @Test
    public void theShotsOfALiveEnemyCountWhateverSlotTheyFlyIn() {
        phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the pause", () -> game.state == 6);
        int[][] shots = (int[][]) phone.enemyField("projectiles");
        for (int i = 8; i < 10; i++) { // enemy 0's, in slots whose enemies stage 1 doesn't have
            shots[i] = new int[] {body.posX, body.posY, 1, 1, 1, 0};
        }
        phone.press(Phone.SOFT_LEFT);
        assertEquals(2, phone.enemyField("hitCount")); // on the dragon in the first frame; a third would cost a hit
    }

    @Test
    public void walkingIntoTheEnemiesCostsTheDragonAHit() {
        Phone.keys().keyPressed(phone.key(Canvas.RIGHT));
        // The dragon blinks after a hit, so its body going invisible shows the hit.
        Phone.waitFor("a hit", () -> !body.visible); // a hit dragon blinks
        Phone.keys().keyReleased(phone.key(Canvas.RIGHT));
    }

    @Test
    public void theLeftSoftKeyOrThePhoneHidingTheGamePausesItAndTheRightSoftKeyGoesBackToTheMenu() {
        phone.press(Phone.SOFT_LEFT);
        assertEquals(6, game.state);
        assertTrue(game.paused);
        int time = game.timeLimit;
        // 2.5 seconds is longer than one clock tick, so a clock still running would have dropped.
        Phone.pause(2500);
        assertEquals(time, game.timeLimit);
        phone.press(Phone.SOFT_LEFT);
        assertEquals(5, game.state);

        // The phone hiding the app goes through the MIDlet's own pauseApp, and startApp resumes
        // play; startApp's checked exception is rethrown as a test failure.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(6, game.state);
        try {
            MIDletBridge.getMIDletAccess().startApp();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Phone.waitFor("the game again", () -> game.state == 5);

        phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the menu", () -> game.state == 1);
        phone.shows("the menu", 2, 2, Phone.MENU);
    }

    @Test
    public void pressesOnTheTouchPadActAsKeys() {
        Phone.waitFor("the dragon to land", () -> body.posY == ground());
        int x = body.posX;
        phone.touch(160, 180, 800); // the right arrow
        assertTrue(body.posX > x);
        // The pointer stays down until the shot is seen, just as a held GAME_A key would.
        Phone.keys().pointerPressed(43, 176); // the game A button
        Phone.waitFor("a shot", this::shooting);
        Phone.keys().pointerReleased(43, 176);
    }
}
