package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import unnamed.Layer;

public class SavedGameTest {

    private Phone phone;

    @After
    public void stop() {
        phone.close();
    }

    // Starts the game with this saved stage, score and dragon, as a later run finds them
    private void startWithSave(String stage, String score, String dragon) {
        Phone first = new Phone(); // the game opens its store when it starts
        // saveData is static, so the second run's game reads what the first one wrote.
        StageScreen.saveData.save("stage", stage);
        StageScreen.saveData.save("score", score);
        StageScreen.saveData.save("DragType", dragon);
        first.close();
        phone = new Phone();
    }

    // Plays the loaded stage with no enemies in it, so that it ends in its first frame; a key
    // still held then would go on past the end of the stage, so the one that starts it is tapped
    private void clearTheLoadedStage() {
        phone.game.startEnemies = 0;
        phone.tap(phone.key(Canvas.FIRE));
        // State 7 is the cleared stage.
        Phone.waitFor("the stage cleared", () -> phone.game.state == 7);
    }

    @Test
    public void aClearedStageIsSavedAndAKeyLoadsTheNext() {
        startWithSave("", "", "");
        phone.newGame();
        clearTheLoadedStage();
        phone.press(phone.key(Canvas.FIRE));
        // Level 2 loads only after a key on the cleared screen.
        Phone.waitFor("the next stage", () -> phone.game.level == 2 && phone.game.state == 4);
        assertEquals("2", StageScreen.saveData.load("stage"));
        // Stage 1 cleared with no enemies scores nothing, so the saved score is 0.
        assertEquals("0", StageScreen.saveData.load("score"));
    }

    @Test
    public void continueLoadsTheSavedStageWithItsScoreAndDragon() {
        startWithSave("5", "12", "2");
        phone.turnPage(phone.key(Canvas.FIRE), Phone.MENU);
        // With a save, the main menu's first line is CONTINUE.
        phone.press(phone.key(Canvas.FIRE)); // CONTINUE
        phone.loaded();
        assertEquals(5, phone.game.level);
        assertEquals(12, phone.game.score);
        Layer dragon = phone.game.inputHandler;
        // Dragon "2" must use the very WaterDragon sheet held in the cache.
        assertSame(phone.game.imageCache.get("sprites/WaterDragon.sif"), dragon.items[0].sheet);
    }

    @Test
    public void afterTheLastStageTheEndScreenLeadsBackToTheMenu() {
        startWithSave("20", "40", "1");
        phone.turnPage(phone.key(Canvas.FIRE), Phone.MENU);
        phone.press(phone.key(Canvas.FIRE));
        phone.loaded();
        clearTheLoadedStage();
        // Black at (2, 2) after stage 20 is the end screen.
        phone.shows("the end screen", 2, 2, 0);
        phone.press(phone.key(Canvas.FIRE));
        Phone.waitFor("the menu", () -> phone.game.state == 1);
        phone.shows("the menu", 2, 2, Phone.MENU);
    }
}
