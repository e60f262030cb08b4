import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The map (battleActive 3). By keys it is reached only through the whole tutorial, so each test
 * reaches it through Continue instead: before the menu, the record store gets a save that stands
 * on the map (saveKey 671289, slot 6 = 0, i.e. level -1), written as SaveManager.storeSave writes
 * it; Continue then loads it and enterState's resume branch requests state 3.
 */
public class MapTest {
    GameHarness game = GameHarness.start();

    @Before
    public void toMap() throws Exception {
        game.waitFor(() -> game.canvas.mainState == 0, 5000);
        GameHarness.changeSave(0, 671289, 6, 0);
        game.toMainMenu();
        while (game.canvas.difficulty != 1) {
            game.press(-2);
        }
        game.press(-5);
        game.waitFor(() -> game.canvas.battleActive == 3 && game.canvas.animPhase2 == 0, 10000);
        assertEquals(0, game.canvas.hitCount);
    }

    @After
    public void stop() {
        game.stop();
    }


    @Test
    public void unvisitedNodeShowsItsIntroThenEntersItsLevelAndStaysVisited() {
        game.press(-4);
        assertEquals(3, game.canvas.hitCount);
        game.press(-5);
        // The intro holds the sequence at step 13 until the text is done and fire comes.
        game.frames(40);
        assertEquals(3, game.canvas.battleActive);
        assertEquals(13, game.canvas.choiceState);
        assertEquals(0, game.canvas.pendingCount & 8);
        game.press(-5);
        game.waitFor(() -> game.canvas.battleActive == 1, 5000);
        assertEquals(2, game.canvas.level);
        game.frames(5);
        assertTrue("node 3 stays visited after the stage is set up", (game.canvas.pendingCount & 8) != 0);
    }

    @Test
    public void nodeZeroLeadsToTheHub() {
        game.press(-5);
        game.waitFor(() -> game.canvas.battleActive == 4, 5000);
        assertEquals(-1, game.canvas.level);
    }

    @Test
    public void backKeyThenNoStaysOnTheMap() {
        game.press(-6);
        assertEquals(1, game.canvas.dialogType);
        game.press(-4);
        game.press(-5);
        game.frames(5);
        assertEquals(0, game.canvas.dialogType);
        assertEquals(13, game.canvas.mainState);
        assertEquals(3, game.canvas.battleActive);
        game.press(-4);
        assertEquals(3, game.canvas.hitCount);
    }
}
