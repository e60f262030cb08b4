import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The record store "boltman.sav" kept between two starts of the MIDlet; Continue on the main menu. */
public class SaveTest {
    GameHarness game;

    @Before
    public void emptyStore() {
        GameHarness.freshFileStore();
        game = GameHarness.start("file");
        game.toMainMenu();
        assertNotEquals(671289, game.canvas.saveKey);
    }

    @After
    public void stop() {
        game.stop();
    }

    /** Moves to a main menu row and fires, once the menu takes keys (see handleMenuKey). */
    void choose(int row) {
        GameState2 c = game.canvas;
        for (int tries = 0; c.mainState == 3 && c.endTimer == -1 && tries < 50; tries++) {
            game.waitFor(() -> c.endTimer != -1 || c.blinkPhase >= 0 && (c.blinkPhase < 20 || c.blinkPhase > 22), 10000);
            game.press(c.difficulty == row ? -5 : c.difficulty < row ? -2 : -1);
        }
    }

    /**
     * Run 1 changes the speed, starts a new game, leaves the tutorial with '#' for the map (which
     * saves), and stands as at the end of a stage; the stage's own save is made by the same
     * storeSave the stage end calls (playing a stage to its end by keys would take minutes). Run 2
     * loads it all and Continue resumes on the room board of that level and room.
     */
    @Test
    public void savedValuesAreLoadedByTheNextStartAndContinueResumes() {
        choose(3);
        game.waitFor(() -> game.canvas.mainState == 7, 5000);
        game.press(-2);
        game.press(-4);
        int speed = game.canvas.speedLevel;
        game.press(-7);
        game.waitFor(() -> game.canvas.mainState == 3, 5000);
        choose(0);
        game.waitFor(() -> game.canvas.mainState == 13 && game.canvas.battleActive == 0 && game.canvas.nextState == -1
                && game.canvas.animPhase2 == 0, 10000);
        game.press(35);
        game.waitFor(() -> game.canvas.battleActive == 3, 10000);
        assertEquals(671289, game.canvas.saveKey);
        assertEquals(700, game.canvas.maxHp);

        GameState2 c = game.canvas;
        c.level = 1;
        c.cellCode = 2;
        c.hitCount = 2;
        c.coins = 345;
        c.coins2 = 2;
        c.health = 456;
        c.armorLevel = 600;
        c.boostBar = 120;
        c.experience = 77;
        c.bagSlots[3] = 6;
        c.slotKinds[1] = 13;
        c.score = 1;
        c.collected[0] = 1;
        c.cellFlags[1][2] = 4;
        c.cellFlags[1][1] = 1;
        c.flags[2] = 1;
        c.game.storeSave();
        game.stop();

        game = GameHarness.start("file");
        c = game.canvas;
        game.waitFor(() -> game.canvas.mainState == 0, 5000);
        assertEquals(671289, c.saveKey);
        assertEquals(speed, c.speedLevel);
        assertEquals(1, c.level);
        assertEquals(2, c.hitCount);
        assertEquals(345, c.coins);
        assertEquals(2, c.coins2);
        assertEquals(700, c.maxHp);
        assertEquals(456, c.health);
        assertEquals(600, c.armorLevel);
        assertEquals(120, c.boostBar);
        assertEquals(77, c.experience);
        assertEquals(2, c.gridHeight[0]);
        assertEquals(10, c.counts[3]);
        assertEquals(6, c.bagSlots[3]);
        assertEquals(9, c.slotKinds[0]);
        assertEquals(13, c.slotKinds[1]);
        assertEquals(1, c.score);
        assertEquals(1, c.rearHelperActive);
        assertEquals(1, c.collected[0]);
        assertEquals(4, c.cellFlags[1][2]);
        assertEquals(1, c.cellFlags[1][1]);
        assertEquals(1, c.flags[2]);

        game.toMainMenu();
        assertEquals(1, c.difficulty);
        game.press(-5);
        game.waitFor(() -> game.canvas.mainState == 13, 10000);
        game.frames(3);
        assertEquals(2, c.battleActive);
        assertEquals(1, c.level);
        assertEquals(2, c.cellCode);
        assertEquals(1, c.difficulty);
    }

    /** With no save, Continue asks whether to start a new game; yes starts the tutorial. */
    @Test
    public void continueWithoutASaveOffersANewGame() {
        choose(1);
        game.waitFor(() -> game.canvas.mainState == 5, 5000);
        game.frames(10);
        assertEquals(5, game.canvas.mainState);
        assertEquals(0, game.canvas.dialogChoice);
        game.press(-5);
        game.waitFor(() -> game.canvas.mainState == 13, 10000);
        game.frames(3);
        assertEquals(0, game.canvas.battleActive);
    }
}
