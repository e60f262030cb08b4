import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

/**
 * Boss fights: Continue with a save on a level opens its board, which enters the level's last
 * room. The walk-in dialogue (script 165000) is read with fire, then the boss is struck
 * until it falls and the room's end script runs.
 */
public class BossTest {
    GameHarness game = GameHarness.start("memory");
    GameState2 c = game.canvas;

    @After
    public void stop() {
        game.stop();
    }

    /** Continue with a save on the level at the room, to the level's board. */
    void board(int level, int room) {
        game.waitFor(() -> c.mainState == 0, 5000);
        c.saveKey = 671289;
        c.level = level;
        c.hitCount = room;
        c.game.storeSave();
        game.toMainMenu();
        game.press(-5);
        game.waitFor(() -> c.battleActive == 2, 10000);
    }

    /** True while a dialogue box (effect 44) is open. */
    boolean talking() {
        for (int k = 0; k < 25; k++) {
            if (c.active[k] != -1 && c.enemyKinds[k] == 44) return true;
        }
        return false;
    }

    /** Strikes slot 0, and reads dialogue and panels with fire, until done or the time runs out. */
    void fight(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The boss's hits would open the low-health panel, which holds the stage.
            c.health = c.maxHp;
            if (c.menuState != 0 || talking()) {
                game.press(-5);
            } else if (c.flagDone == 0 && c.ys[0] != c.playerLane
                    && (c.ys[0] == c.laneTop || c.ys[0] == c.laneMid || c.ys[0] == c.laneBottom)) {
                game.press(c.ys[0] < c.playerLane ? -1 : -2);
            } else if (c.flagDone == 0 && c.spriteX2[0] - c.playerX > 40) {
                game.press(-4);
            } else {
                game.press(-5);
            }
            game.frames(2);
        }
    }

    /** Level 3's boss takes hits through fireWeapon, not through the hit states. */
    @Test
    public void theLevel3BossTakesStrikesAndItsFallRunsTheEndScript() {
        board(3, 18);
        for (int i = 0; i < 60 && c.battleActive != 1; i++) {
            game.press(-5);
            game.frames(3);
        }
        assertEquals(18, c.cellCode);
        assertEquals(36, c.cellTypes[0]);
        int hp = c.currentValues[0];
        fight(() -> c.stageCode == 170000, 60000);
        assertEquals(170000, c.stageCode);
        assertTrue(c.currentValues[0] < hp);
    }

    /** Level 1's boss lays the sweep of its attack 10 in the hero's lane, the top one too. */
    @Test
    public void theLevel1BossSweepsTheTopLane() {
        board(1, 40);
        for (int i = 0; i < 60 && (c.battleActive != 1 || talking() || c.menuState != 0); i++) {
            game.press(-5);
            game.frames(3);
        }
        assertEquals(34, c.cellTypes[0]);
        for (int i = 0; i < 10 && c.playerLane != c.laneTop; i++) {
            game.press(-1);
            game.frames(5);
        }
        assertEquals(c.laneTop, c.playerLane);
        c.iconIndices[4] = 0;
        c.attackTicks[0] = 0;
        c.cellValues[0] = 10;
        game.waitFor(() -> c.attackTicks[0] >= 8, 5000);
        assertEquals(c.laneTop, c.iconIndices[4]);
    }

    @Test
    public void level4sBossLeadsThroughRooms31And32ToTheEnding() {
        // A save on room 30 resumes in room 31, so the board's entry into room 30 is made by its
        // fields, as its fire sets them.
        board(4, 1);
        game.frames(5);
        c.cellCode = 30;
        c.battleMode = 6;
        c.nextState = 1;
        game.waitFor(() -> c.battleActive == 1, 10000);
        assertEquals(39, c.cellTypes[0]);
        // A hit drops the boss's attack; back on its feet it takes the attack up again.
        fight(() -> c.currentValues[0] < 100, 60000);
        game.waitFor(() -> c.cellValues[0] == c.iconIndices[6], 5000);
        fight(() -> c.stageCode == 170000, 90000);
        assertEquals(170000, c.stageCode);
        fight(() -> c.cellCode == 31, 60000);
        assertEquals(31, c.cellCode);
        fight(() -> c.cellCode == 32, 90000);
        assertEquals(32, c.cellCode);
        fight(() -> c.battleActive == 5, 90000);
        assertEquals(5, c.battleActive);
    }
}
