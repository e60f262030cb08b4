import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A stage: Continue with a save on level 0, room 1, then fire on the board enters the room.
 * StageMaps gives room 1 three lanes and one enemy of type 0.
 */
public class StageTest {
    GameHarness game = GameHarness.start("memory");
    GameState2 c = game.canvas;

    @Before
    public void enterRoomOne() {
        game.waitFor(() -> c.mainState == 0, 5000);
        // The save a cleared room leaves (beginStep): the marker and the room in hitCount,
        // written by SaveManager.
        c.saveKey = 671289;
        c.level = 0;
        c.hitCount = 1;
        c.game.storeSave();
        game.toMainMenu();
        assertEquals(1, c.difficulty);
        game.press(-5);
        game.waitFor(() -> c.battleActive == 2, 10000);
        for (int i = 0; i < 60 && c.battleActive != 1; i++) {
            game.press(-5);
            game.frames(3);
        }
        assertEquals(1, c.battleActive);
        assertEquals(1, c.cellCode);
    }

    @After
    public void stop() {
        game.stop();
    }

    /** Waits until the player stands idle (state 0) after the walk-in. */
    void waitIdle() {
        game.waitFor(() -> c.state == 0, 10000);
    }

    /**
     * Lets frames run until the enemy in slot 0 stands on the player's lane within a jab's reach
     * ahead: 30 from the player plus the enemy's extent of 20.
     */
    void waitForEnemyInReach() {
        long end = System.currentTimeMillis() + 30000;
        while (!(c.blockedLanes[0] == 0 && c.ys[0] == c.playerLane
                && c.spriteX2[0] - c.playerX > 0 && c.spriteX2[0] - c.playerX < 45)) {
            assertTrue(System.currentTimeMillis() < end);
            // Hits on the way would open the low-health panel (62), which stops the stage.
            c.health = c.maxHp;
            game.frames(1);
        }
    }

    @Test
    public void enteringSpawnsTheLayoutsEnemyAndKeysMoveThePlayer() {
        assertEquals(0, c.cellTypes[0]);
        assertEquals(100, c.currentValues[0]);
        assertEquals(-1, c.blockedLanes[1]);
        assertEquals(1, c.killCount);
        waitIdle();
        assertEquals(c.laneMid, c.playerLane);
        game.press(-1);
        game.waitFor(() -> c.state == 0, 5000);
        assertEquals(c.laneTop, c.playerLane);
        game.press(56);
        game.waitFor(() -> c.state == 0, 5000);
        game.press(56);
        game.waitFor(() -> c.state == 0, 5000);
        assertEquals(c.laneBottom, c.playerLane);
        int x = c.playerX;
        game.press(-4);
        game.waitFor(() -> c.state == 0, 5000);
        assertTrue(c.playerX > x);
        x = c.playerX;
        game.press(52);
        game.waitFor(() -> c.state == 0, 5000);
        assertTrue(c.playerX < x);
    }

    @Test
    public void jabsThatReachTheEnemyDamageAndKillIt() {
        waitIdle();
        waitForEnemyInReach();
        game.press(-5);
        game.waitFor(() -> c.currentValues[0] < 100, 2000);
        for (int i = 0; i < 30 && c.blockedLanes[0] != 23; i++) {
            c.health = c.maxHp;
            game.press(53);
            game.frames(2);
        }
        assertTrue(c.currentValues[0] <= 0);
        assertEquals(23, c.blockedLanes[0]);
        assertEquals(0, c.missCount);
    }

    @Test
    public void theEnemysHitLowersHealth() {
        waitIdle();
        int hp = c.health;
        game.waitFor(() -> c.health < hp, 30000);
        game.waitFor(() -> c.state == 26, 2000);
    }

    @Test
    public void grabbingTheFallenEnemyDropsCoinsThatAreCollected() {
        waitIdle();
        waitForEnemyInReach();
        for (int i = 0; i < 30 && c.blockedLanes[0] != 23; i++) {
            // The enemy may have stepped away between jabs.
            if (c.blockedLanes[0] == 0) {
                waitForEnemyInReach();
            }
            c.health = c.maxHp;
            game.press(-5);
            game.frames(2);
        }
        // The first kill raises the hint panel 59, which holds the stage until fire closes it.
        game.waitFor(() -> c.menuState == 59, 2000);
        game.press(-5);
        assertEquals(0, c.menuState);
        assertEquals(8, c.bits & 8);
        // Grab reach: 22 ahead of the player plus the corpse's extent of 20.
        for (int i = 0; i < 5 && c.spriteX2[0] - c.playerX > 35; i++) {
            game.press(-4);
            game.frames(3);
        }
        // A grab starts from standing (state 0); a press during the walk (32) only stops it.
        if (c.state == 32) {
            game.press(57);
        }
        game.waitFor(() -> c.state == 0, 2000);
        int coins = c.coins;
        game.press(57);
        // The grab drops a coin (kinds 2 to 4) 21 ahead; the player collects it by touching it,
        // then it flies to the counter and is credited.
        game.waitFor(() -> c.state == 0, 3000);
        for (int i = 0; i < 8 && c.coins == coins; i++) {
            int coin = -1;
            for (int k = 0; k < 25; k++) {
                if (c.active[k] != -1 && c.enemyKinds[k] >= 2 && c.enemyKinds[k] <= 4 && c.delays[k] < 1000) {
                    coin = k;
                }
            }
            if (coin == -1) {
                game.frames(2);
            } else if (c.cellX[coin] > c.playerX + 17) {
                game.press(-4);
            } else if (c.cellX[coin] < c.playerX - 4) {
                game.press(-3);
            } else {
                game.frames(2);
            }
        }
        game.waitFor(() -> c.coins > coins, 5000);
    }

    @Test
    public void theTransformedFormLastsWhileItsBarDoes() {
        waitIdle();
        // A full bar, as a cleared room's resetLevel leaves it for the next room.
        c.boostBar = c.armorLevel;
        // The first full bar raises hint panel 60; fire closes it once its text is shown.
        game.waitFor(() -> c.menuState == 60, 2000);
        game.waitFor(() -> c.isTextFinished(), 10000);
        game.press(-5);
        assertEquals(0, c.menuState);
        // Holding fire: the hold timer runs out and asks for request 36, the change of form.
        game.display().keyPressed(-5);
        game.waitFor(() -> c.themeId == 8357571, 5000);
        game.display().keyReleased(-5);
        int bar = c.boostBar;
        waitForEnemyInReach();
        for (int i = 0; i < 30 && c.blockedLanes[0] != 23; i++) {
            game.press(-5);
            game.frames(2);
        }
        assertEquals(23, c.blockedLanes[0]);
        // The strike that landed kept the bar within armorLevel: the form stays, and the bar is
        // lower by what the form spent.
        game.waitFor(() -> c.menuState == 59, 2000);
        game.waitFor(() -> c.isTextFinished(), 10000);
        game.press(-5);
        game.frames(5);
        assertEquals(8357571, c.themeId);
        assertTrue(c.boostBar > 0 && c.boostBar < bar);
    }

    @Test
    public void starPlaysTheSpecialOnlyWith125BoostAndSpendsIt() {
        waitIdle();
        // Hint 60 (the first full bar) counts as seen, so its panel does not hold the keys.
        c.bits |= 16;
        c.boostBar = 124;
        game.press(42);
        game.frames(3);
        assertTrue(c.state != 14);
        assertEquals(124, c.boostBar);
        c.boostBar = 130;
        game.press(42);
        game.waitFor(() -> c.state == 14, 2000);
        assertEquals(5, c.boostBar);
    }

    @Test
    public void theHomingSpecialStrikesTheEnemyInViewAndWindsDown() {
        waitIdle();
        c.bits |= 16;
        c.activeUnit = 2;
        c.gridHeight[2] = 1;
        c.boostBar = 130;
        waitForEnemyInReach();
        game.press(42);
        game.waitFor(() -> c.state == 16, 2000);
        // Step 15 aims once; the strike and the drain follow, and step 26 ends the special.
        game.waitFor(() -> c.subState >= 26, 5000);
        assertEquals(0, c.currentValues[0]);
    }

    /** As BoardTest's: the bag's label restarts animTick3, so each key waits for its effect. */
    void tap(int key, java.util.function.BooleanSupplier done) {
        game.display().keyPressed(key);
        game.display().keyReleased(key);
        game.waitFor(done, 5000);
    }

    @Test
    public void theLeftSoftKeyOpensTheBagOverTheStageAndTheRightOneReturnsToIt() {
        waitIdle();
        c.bits |= 2 | 8 | 16 | 32 | 64 | 128;
        int x = c.playerX;
        int lane = c.playerLane;
        int enemyHp = c.currentValues[0];
        c.health = 100;
        tap(-6, () -> c.battleActive == 2 && c.animPhase2 == 0);
        assertEquals(3, c.battleMode);
        assertEquals(0, c.difficulty);
        // Item kind 6 heals 250.
        c.bagSlots[c.comboCount] = 6;
        tap(-5, () -> c.dialogType == 1);
        tap(-5, () -> c.health == 350);
        assertEquals(-1, c.bagSlots[c.comboCount]);
        tap(-7, () -> c.battleActive == 1 && c.animPhase2 == 0);
        assertEquals(1, c.cellCode);
        assertEquals(x, c.playerX);
        assertEquals(lane, c.playerLane);
        assertEquals(enemyHp, c.currentValues[0]);
        game.press(-1);
        game.waitFor(() -> c.playerLane == c.laneTop, 5000);
    }

    @Test
    public void overTheStageTheMapIsRefusedAndTheMenusFirstRowReturns() {
        waitIdle();
        c.bits |= 2 | 8 | 16 | 32 | 64 | 128;
        int x = c.playerX;
        tap(-6, () -> c.battleActive == 2 && c.animPhase2 == 0);
        c.bagSlots[c.comboCount] = 8;
        tap(-5, () -> c.dialogType == 1);
        tap(-5, () -> c.dialogType == 2);
        assertEquals("战斗中不能使用.", c.titleText);
        assertEquals(8, c.bagSlots[c.comboCount]);
        tap(-5, () -> c.dialogType == 0);
        tap(49, () -> c.difficulty == 2);
        tap(-5, () -> c.battleActive == 1 && c.animPhase2 == 0);
        assertEquals(1, c.cellCode);
        assertEquals(x, c.playerX);
    }
}
