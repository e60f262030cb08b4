import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * A boss fight: Continue with a save on level 0 at room 34, the level's last room, then fire on
 * the board enters it. Its walk-in dialogue (script 165000) is read with fire, then the boss
 * (type 33) is struck until it falls and the room's end script (170000) runs.
 */
public class BossTest {
    GameHarness game = GameHarness.start("memory");
    GameState2 c = game.canvas;

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void theLastRoomsBossTakesStrikesAndItsFallRunsTheEndScript() {
        game.waitFor(() -> c.mainState == 0, 5000);
        c.saveKey = 671289;
        c.level = 0;
        c.hitCount = 34;
        c.game.storeSave();
        game.toMainMenu();
        game.press(-5);
        game.waitFor(() -> c.battleActive == 2, 10000);
        for (int i = 0; i < 60 && c.battleActive != 1; i++) {
            game.press(-5);
            game.frames(3);
        }
        assertEquals(34, c.cellCode);
        assertEquals(33, c.cellTypes[0]);
        int hp = c.currentValues[0];
        long end = System.currentTimeMillis() + 60000;
        while (c.stageCode != 170000 && System.currentTimeMillis() < end) {
            // The boss's hits would open the low-health panel, which holds the stage.
            c.health = c.maxHp;
            if (c.flagDone == 0 && c.ys[0] != c.playerLane) {
                game.press(c.ys[0] < c.playerLane ? -1 : -2);
            } else if (c.flagDone == 0 && c.spriteX2[0] - c.playerX > 40) {
                game.press(-4);
            } else {
                game.press(-5);
            }
            game.frames(2);
        }
        assertEquals(170000, c.stageCode);
        assertTrue(c.currentValues[0] < hp);
    }
}
