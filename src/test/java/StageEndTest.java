import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The end of a stage: clearing it (beginStep, the board) and dying in it (state 34, the revive
 * dialog, the game over that leads to the hub).
 *
 * The stage is reached by setting the fields the game's own code sets: Continue with a save on
 * level 0 (dialogMode 1, endTimer 13) opens the board, and the board's fire on room 1 sets
 * cellCode, battleMode 6 and nextState 1. Walking there by keys from a new game takes minutes.
 */
public class StageEndTest {
    GameHarness game = GameHarness.start();
    GameState2 c = game.canvas;

    @Before
    public void enterRoomOne() {
        game.toMainMenu();
        c.level = 0;
        c.dialogMode = 1;
        c.endTimer = 13;
        game.waitFor(() -> c.battleActive == 2, 10000);
        game.frames(5);
        c.cellCode = 1;
        c.battleMode = 6;
        c.nextState = 1;
        game.waitFor(() -> c.battleActive == 1, 10000);
        // The hero walks in (state 33) and stands (state 0).
        game.waitFor(() -> c.state == 0, 10000);
        closeHints();
    }

    @After
    public void stop() {
        game.stop();
    }

    /** Fire closes an open hint panel, as a player does; the stage stands still meanwhile. */
    void closeHints() {
        for (int i = 0; i < 20 && c.menuState != 0; i++) {
            game.press(-5);
        }
    }

    /**
     * Health is brought to 0 the way an enemy's hit does it, and the hurt states' request for the
     * death sequence (nextState2 34) is made; the low-health hint that opens is closed with fire.
     */
    void die() {
        c.health = 0;
        c.nextState2 = 34;
        for (int i = 0; i < 60 && c.dialogType != 4; i++) {
            if (c.menuState != 0) {
                game.press(-5);
            } else {
                game.frames(1);
            }
        }
        assertEquals(34, c.state);
        assertEquals(4, c.dialogType);
        assertEquals("要复活吗?", c.titleText);
    }

    @Test
    public void defeatingTheStagesEnemyMarksTheCellRaisesExperienceSavesAndReturnsToTheBoard() throws Exception {
        int experience = c.experience;
        // The one enemy of the room is brought to 1 hit point and stands just ahead of the hero on
        // the same lane; fire strikes it.
        game.waitFor(() -> c.blockedLanes[0] == 0, 5000);
        c.currentValues[0] = 1;
        c.spriteX2[0] = c.playerX + 15;
        c.ys[0] = c.playerLane;
        game.press(-5);
        game.waitFor(() -> c.actionCounter >= 1, 5000);
        assertEquals(1, c.stepCount);
        assertEquals(671289, c.saveKey);
        assertTrue(c.experience > experience + 10);
        assertTrue(c.cellFlags[0][1] >= 2);
        // Room 1's mask (left and right) opens room 0 and the level's last room, 34.
        assertEquals(1, c.cellFlags[0][0]);
        assertEquals(1, c.cellFlags[0][34]);
        assertEquals(671289, GameHarness.savedInt(0));
        assertEquals(c.experience, GameHarness.savedInt(14));
        // The default script's frame 61 returns to the board.
        for (int i = 0; i < 100 && c.battleActive != 2; i++) {
            closeHints();
            game.frames(2);
        }
        assertEquals(2, c.battleActive);
        assertEquals(13, c.mainState);
    }

    @Test
    public void dyingWithRevivesLeftAndAnsweringYesRestoresHealthAndCoins() throws Exception {
        int coins = c.coins;
        assertEquals(3, c.arrowFrame);
        die();
        assertEquals(coins * 4 / 5, c.coins);
        assertEquals(coins * 4 / 5, GameHarness.savedInt(13));
        game.press(-5);
        game.waitFor(() -> c.state == 17, 5000);
        assertEquals(c.maxHp, c.health);
        assertEquals(coins, c.coins);
        assertEquals(2, c.arrowFrame);
        assertEquals(coins, GameHarness.savedInt(13));
        assertEquals(1, c.battleActive);
    }

    @Test
    public void answeringNoEndsTheGameAndLeadsToTheHub() throws Exception {
        int coins = c.coins;
        die();
        game.press(-4);
        game.press(-5);
        game.waitFor(() -> c.stageCode == 80000, 5000);
        game.waitFor(() -> c.battleActive == 4, 10000);
        assertEquals(13, c.mainState);
        assertEquals(3, c.arrowFrame);
        assertEquals(coins * 4 / 5, c.coins);
        assertEquals(coins * 4 / 5, GameHarness.savedInt(13));
    }
}
