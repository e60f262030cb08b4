import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** New game from the main menu: the restart dialog, the tutorial's steps, on to the map. */
public class TutorialTest {
    GameHarness game = GameHarness.start();

    @Before
    public void toMenu() {
        game.toMainMenu();
    }

    @After
    public void stop() {
        game.stop();
    }

    static byte[] savedRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("boltman.sav", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }


    /** Row 0 of the main menu; with no save there is no dialog and the tutorial starts. */
    void newGame() {
        game.waitFor(() -> game.canvas.difficulty == 0, 2000);
        game.press(-5);
        game.waitFor(() -> game.canvas.mainState == 13 && game.canvas.battleActive == 0, 5000);
    }

    /** The key each step asks for: ←, →, ↓ at 40, 42, 45; '3', '1', '7' at 51, 52, 54; else fire. */
    static int keyFor(int step) {
        switch (step) {
            case 40: return -3;
            case 42: return -4;
            case 45: return -2;
            case 51: return 51;
            case 52: return 49;
            case 54: return 55;
            default: return -5;
        }
    }

    /** Presses the step's key until the tutorial leaves the step (step 57: holds fire). */
    void playStep() {
        int step = game.canvas.sceneState;
        long end = System.currentTimeMillis() + 20000;
        while (game.canvas.sceneState == step && game.canvas.battleActive == 0) {
            assertTrue("stuck at tutorial step " + step, System.currentTimeMillis() < end);
            if (step == 57) {
                game.display().keyPressed(-5);
                game.frames(30);
                game.display().keyReleased(-5);
            } else {
                game.press(keyFor(step));
            }
            game.frames(2);
        }
    }

    void playTo(int target) {
        while (game.canvas.sceneState != target) {
            playStep();
        }
    }

    @Test
    public void newGameRunsTheTutorialThroughToTheMap() throws Exception {
        // Speed set to fast on the settings page; the new game keeps it.
        for (int i = 0; i < 3; i++) {
            game.press(-2);
        }
        game.press(-5);
        game.waitFor(() -> game.canvas.mainState == 7, 5000);
        game.press(-2);
        while (game.canvas.speedLevel != 2) {
            game.press(-4);
        }
        game.press(-7);
        game.waitFor(() -> game.canvas.mainState == 3, 5000);
        for (int i = 0; i < 3; i++) {
            game.press(-1);
        }

        newGame();
        assertEquals(0, game.canvas.sceneState);
        assertEquals(2, game.canvas.speedLevel);
        assertEquals(2, GameHarness.savedInt(5));
        // The new game's values are in the store: health and maxHp 700, no game to continue yet.
        assertEquals(700 | 700 << 16, GameHarness.savedInt(10));
        assertEquals(24789, GameHarness.savedInt(0));

        List<Integer> steps = new ArrayList<>();
        while (game.canvas.battleActive == 0) {
            int step = game.canvas.sceneState;
            int x = game.canvas.attackChance;
            int y = game.canvas.attackRight;
            steps.add(step);
            if (step == 57) {
                // A short press on fire does not charge the release.
                game.waitFor(() -> game.canvas.moveLeftFlag == 1 && game.canvas.flashTimer2 == 0, 5000);
                game.press(-5);
                game.frames(30);
                assertEquals(57, game.canvas.sceneState);
            }
            playStep();
            // The character walks left and right and drops down a lane as the steps show.
            if (step == 40) {
                assertEquals(x - 30, game.canvas.attackChance);
            } else if (step == 42) {
                assertEquals(x + 30, game.canvas.attackChance);
            } else if (step == 45) {
                assertEquals(y + 35, game.canvas.attackRight);
            }
        }
        assertTrue(steps.toString(), steps.containsAll(Arrays.asList(0, 10, 11, 35, 40, 42, 45, 49, 51, 52, 54, 57, 59)));
        assertEquals(38, (int) steps.get(steps.size() - 1));

        game.frames(5);
        assertEquals(3, game.canvas.battleActive);
        assertEquals(671289, game.canvas.saveKey);
        assertEquals(671289, GameHarness.savedInt(0));
        assertEquals(2, GameHarness.savedInt(5));
    }

    @Test
    public void aWrongKeyDoesNotMoveAStepThatWaitsForAnother() {
        newGame();
        playTo(40);
        game.frames(10);
        int x = game.canvas.attackChance;
        game.press(-4);
        game.press(-5);
        game.press(-2);
        game.press(51);
        game.frames(10);
        assertEquals(40, game.canvas.sceneState);
        assertEquals(x, game.canvas.attackChance);
        game.press(-3);
        game.waitFor(() -> game.canvas.sceneState == 41, 5000);

        // '#' leaves the tutorial from any step, on to the map, which stores the save.
        game.press(35);
        game.frames(3);
        assertEquals(3, game.canvas.battleActive);
        assertEquals(671289, game.canvas.saveKey);
    }

    @Test
    public void noInTheRestartDialogKeepsTheSaveAndYesWipesIt() throws Exception {
        // A save as the map writes it (initSession): reaching it by keys takes a tutorial and
        // there is no way back to the menu without restarting the MIDlet.
        game.canvas.saveKey = 671289;
        game.canvas.game.storeSave();
        byte[] save = savedRecord();

        game.press(-5);
        game.waitFor(() -> game.canvas.mainState == 4, 5000);
        // The cursor starts on "no"; right and left move it, fire answers.
        assertEquals(1, game.canvas.dialogChoice);
        game.press(-4);
        assertEquals(0, game.canvas.dialogChoice);
        game.press(-3);
        assertEquals(1, game.canvas.dialogChoice);
        game.press(-5);
        game.waitFor(() -> game.canvas.mainState == 3, 5000);
        assertArrayEquals(save, savedRecord());

        // -7 cancels too, even with the cursor on "yes".
        game.press(-5);
        game.waitFor(() -> game.canvas.mainState == 4, 5000);
        game.press(-4);
        game.press(-7);
        game.waitFor(() -> game.canvas.mainState == 3, 5000);
        assertArrayEquals(save, savedRecord());
        assertEquals(671289, game.canvas.saveKey);

        // "Yes" wipes it for the new game.
        game.press(-5);
        game.waitFor(() -> game.canvas.mainState == 4, 5000);
        game.press(-4);
        game.press(-5);
        game.waitFor(() -> game.canvas.mainState == 13 && game.canvas.battleActive == 0, 5000);
        assertEquals(24789, GameHarness.savedInt(0));
        assertEquals(700 | 700 << 16, GameHarness.savedInt(10));
    }
}
