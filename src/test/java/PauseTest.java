/*
 * Pauses the MIDlet on the main menu by calling pauseApp through MicroEmulator's MIDletBridge,
 * which must set the canvas's paused flag. Keys then go straight to the display as press and
 * release pairs. Fire clears the flag and leaves the menu screen (mainState 3) showing. Down and
 * back leave the flag, the menu row and the screen unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Pausing the MIDlet: the resume prompt, only fire resumes. */
public class PauseTest {
    GameHarness game = GameHarness.start();

    @Before
    public void pauseOnTheMenu() {
        game.toMainMenu();
        MIDletBridge.getMIDletAccess(game.midlet).pauseApp();
        assertTrue(game.canvas.paused);
    }

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void fireResumesTheScreenThatWasShown() {
        game.display().keyPressed(-5);
        game.display().keyReleased(-5);
        // Two frames let the resume reach the canvas before its fields are read.
        game.frames(2);
        assertFalse(game.canvas.paused);
        assertEquals(3, game.canvas.mainState);
    }

    @Test
    public void otherKeysWhilePausedChangeNothing() {
        int row = game.canvas.difficulty;
        game.display().keyPressed(-2);
        game.display().keyReleased(-2);
        game.display().keyPressed(-7);
        game.display().keyReleased(-7);
        assertTrue(game.canvas.paused);
        assertEquals(row, game.canvas.difficulty);
        assertEquals(3, game.canvas.mainState);
    }
}
