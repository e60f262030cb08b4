import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The ending cutscene (battleActive 5), reached by Continue from a save standing at the last room
 * of the last level (level 4, room 32).
 */
public class EndingTest {
    GameHarness game = GameHarness.start();
    GameState2 c = game.canvas;

    /**
     * Writes the save into record 1 as storeSave lays it out (slot 0 the save marker, slot 6 level
     * + 1 and the room) and chooses Continue, which reloads it. Playing every level to its last room
     * by keys would take far too long.
     */
    @Before
    public void continueFromTheLastRoom() throws Exception {
        game.toMainMenu();
        GameHarness.changeSave(0, 671289, 6, 5 | 32 << 8);
        for (int tries = 0; c.mainState == 3 && c.endTimer == -1 && tries < 50; tries++) {
            game.waitFor(() -> c.endTimer != -1 || c.blinkPhase >= 0 && (c.blinkPhase < 20 || c.blinkPhase > 22), 10000);
            game.press(c.difficulty == 1 ? -5 : c.difficulty < 1 ? -2 : -1);
        }
        game.waitFor(() -> c.mainState == 13 && c.battleActive == 5, 10000);
        assertEquals(4, c.level);
        assertEquals(32, c.cellCode);
    }


    @After
    public void stop() {
        game.stop();
    }

    /** Every stage draws without an exception (paint prints and swallows them). */
    @Test
    public void playsThroughAndFireTurnsThePagesToTheEnd() {
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(errors, true));
        try {
            playThrough();
        } finally {
            System.setErr(err);
        }
        assertEquals("", errors.toString());
        game.press(-5);
        game.waitFor(() -> c.mainState == 2, 5000);
    }

    void playThrough() {
        game.waitFor(() -> c.blinkPhase >= 36, 30000);
        game.waitFor(() -> c.cellCount2 > 10, 10000);
        game.waitFor(() -> c.blinkPhase >= 112, 20000);
        game.waitFor(() -> c.blinkPhase > 131, 20000);
        int pages = 0;
        boolean turnedWithinAnEntry = false;
        while (c.endingTimer == 0 && pages < 40) {
            game.waitFor(() -> c.attackPower > 3, 5000);
            int entry = c.dialogueIndex;
            int start = c.cursor;
            game.press(-5);
            pages++;
            if (c.dialogueIndex == entry) {
                assertTrue(c.cursor > start);
                turnedWithinAnEntry = true;
            } else {
                assertEquals(entry + 1, c.dialogueIndex);
                assertEquals(0, c.cursor);
            }
        }
        assertTrue(turnedWithinAnEntry);
        assertEquals(3, c.dialogueIndex);
        assertTrue(c.endingTimer > 0);
        game.frames(3);
        assertEquals(13, c.mainState);
    }

    @Test
    public void fireBeforeThePageIsShownDoesNotTurnIt() {
        game.waitFor(() -> c.blinkPhase >= 131 && c.attackPower <= 1, 60000);
        game.display().keyPressed(-5);
        game.display().keyReleased(-5);
        assertEquals(0, c.dialogueIndex);
        assertEquals(0, c.cursor);
        game.waitFor(() -> c.attackPower > 3, 5000);
        game.press(-5);
        assertTrue(c.cursor > 0 || c.dialogueIndex == 1);
    }
}
