/*
 * Checks the start sequence on a running game harness: a soft key then fire reaches the main menu
 * (mainState 3) with soundOn 0, while fire alone keeps mainState at 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The start: the splash's sound prompt, the title, the main menu. */
public class StartTest {
    GameHarness game = GameHarness.start();

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void softKeyThenFireReachesTheMainMenu() {
        game.toMainMenu();
        assertEquals(3, game.canvas.mainState);
        assertEquals(0, game.canvas.soundOn);
    }

    @Test
    public void fireBeforeASoftKeyLeavesTheSplash() {
        // Waits for mainState 0 first, so the fire press lands on the splash.
        game.waitFor(() -> game.canvas.mainState == 0, 5000);
        game.press(-5);
        game.frames(20);
        assertEquals(0, game.canvas.mainState);
    }
}
