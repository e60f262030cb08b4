import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/**
 * A stage's game over leads through the hub back to the map, and the map takes keys; the same
 * after Continue. Only keys and a save written into the record store drive the game.
 */
public class GameOverMapTest {
    GameHarness game = GameHarness.start("memory");
    GameState2 c = game.canvas;

    @After
    public void stop() {
        game.stop();
    }

    /** The hub sets animTick3 back to 0 on keys; it counts its own frames in tickCount. */
    void hubPress(int key) {
        game.display().keyPressed(key);
        int start = c.tickCount;
        game.waitFor(() -> c.battleActive != 4 || c.tickCount - start >= 3, 5000);
        game.display().keyReleased(key);
        game.frames(1);
    }

    /** Moves to a main menu row and fires once the menu takes keys (as SaveTest.choose). */
    void choose(int row) {
        for (int tries = 0; c.mainState == 3 && c.endTimer == -1 && tries < 50; tries++) {
            game.waitFor(() -> c.endTimer != -1 || c.blinkPhase >= 0 && (c.blinkPhase < 20 || c.blinkPhase > 22), 10000);
            game.press(c.difficulty == row ? -5 : c.difficulty < row ? -2 : -1);
        }
    }

    /** On the map, node 0 selected: right selects node 3 and left node 0 again. */
    void arrowsMove() {
        game.waitFor(() -> c.battleActive == 3 && c.animPhase2 == 0, 10000);
        assertEquals(0, c.hitCount);
        game.press(-4);
        assertEquals(3, c.hitCount);
        game.press(-3);
        assertEquals(0, c.hitCount);
    }

    /** Right, then fire shows node 3's intro and fire again enters level 2. */
    void fireEntersNodeThree() {
        game.press(-4);
        game.press(-5);
        game.frames(40);
        assertEquals(13, c.choiceState);
        game.press(-5);
        game.waitFor(() -> c.battleActive == 1, 10000);
        assertEquals(2, c.level);
    }

    @Test
    public void afterAGameOverTheHubLeadsToAMapThatTakesKeysAndSoDoesContinue() throws Exception {
        game.waitFor(() -> c.mainState == 0, 5000);
        // The save a cleared room leaves: the marker, level 0 + 1 and room 1 in slot 6.
        GameHarness.changeSave(0, 671289, 6, 1 | 1 << 8);
        game.toMainMenu();
        choose(1);
        game.waitFor(() -> c.battleActive == 2, 10000);
        for (int i = 0; i < 60 && c.battleActive != 1; i++) {
            game.press(-5);
            game.frames(3);
        }
        assertEquals(1, c.battleActive);
        // The room's enemy beats the idle player; hint panels are closed with fire.
        long end = System.currentTimeMillis() + 90000;
        while (c.dialogType != 4 && System.currentTimeMillis() < end) {
            if (c.menuState != 0) game.press(-5); else game.frames(1);
        }
        assertEquals("要复活吗?", c.titleText);
        game.press(-4);
        game.press(-5);
        game.waitFor(() -> c.battleActive == 4, 15000);
        // Hub: fire through the greeting, -7 leaves the menu, fire on the parting words.
        for (int i = 0; i < 100 && c.battleActive == 4; i++) {
            hubPress(c.phase == 1 ? -7 : -5);
        }
        arrowsMove();
        // Left soft key, Yes: the main menu; Continue loads the save the map's entry wrote.
        game.press(-6);
        game.press(-5);
        game.waitFor(() -> c.mainState == 3, 5000);
        choose(1);
        arrowsMove();
        fireEntersNodeThree();
    }
}
