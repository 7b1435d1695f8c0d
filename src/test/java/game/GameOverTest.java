package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.EnemyLayer;
import unnamed.Sprite;

// The three ways to lose a stage, on stage 20: ten enemies, and every shot of theirs that lands is a hit
public class GameOverTest {

    private Phone phone;
    private StageScreen game;
    private EnemyLayer layer;

    @Before
    public void playTheLastStageAndPause() {
        phone = new Phone();
        phone.game.level = 20; // NEW GAME with no save keeps the level it finds
        phone.newGame();
        phone.play();
        game = phone.game;
        layer = phone.enemyLayer();
        phone.press(Phone.SOFT_LEFT);
        // State 6 is the pause, so the tests can place enemies and shots before any frame of play
        // uses them.
        Phone.waitFor("the pause", () -> game.state == 6);
    }

    @After
    public void stop() {
        phone.close();
    }

    // Resumes play, which has to end on the game over screen, from where game A goes back to the menu
    private void resumeUntilTheGameIsOver() {
        phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("game over", () -> game.state == 9);
        // Black at (2, 2) marks the game over screen.
        phone.shows("the game over screen", 2, 2, 0);
        phone.press(phone.key(Canvas.GAME_A));
        Phone.waitFor("the menu", () -> game.state == 1);
        phone.shows("the menu", 2, 2, Phone.MENU);
    }

    @Test
    public void whenTheClockRunsOutTheGameIsOver() {
        // With one unit left, the clock runs out at its first tick after play resumes.
        game.timeLimit = 1;
        resumeUntilTheGameIsOver();
        assertEquals(0, game.timeLimit);
    }

    @Test
    public void allTheEnemiesAtTheEggsTakeThemAndTheGameIsOver() {
        Sprite eggs = layer.items[5];
        int[][] enemies = (int[][]) phone.enemyField("enemies");
        for (int i = 0; i < enemies.length; i++) { // five touches take the eggs, and the other five go on touching
            enemies[i][0] = eggs.posX;
            // This is the map's bottom row.
            enemies[i][1] = game.layout.pixelH - game.layout.tileH;
        }
        resumeUntilTheGameIsOver();
        assertTrue(game.eggsTaken);
    }

    @Test
    public void theSixthHitEndsTheGameWithAnotherShotOnItsWay() {
        Sprite dragon = game.inputHandler.items[0];
        int[][] shots = (int[][]) phone.enemyField("projectiles");
        for (int i = 0; i < 7; i++) {
            // Seven shots land on the dragon: the sixth hit ends the game while the seventh is
            // still in the table.
            shots[i] = new int[] {dragon.posX, dragon.posY, 1, 1, 1, 0};
        }
        resumeUntilTheGameIsOver();
    }
}
