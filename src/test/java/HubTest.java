import static org.junit.Assert.assertEquals;


import org.junit.After;
import org.junit.Test;

/**
 * The hub and its shop, reached the way the game goes: Continue with a save on the map (level -1),
 * then fire on the map's node 0. The save is record 1 of boltman.sav as SaveManager writes it (88
 * little-endian ints); the test only sets the slots it needs in the record the start wrote.
 */
public class HubTest {
    GameHarness game = GameHarness.start("memory");

    @After
    public void stop() {
        game.stop();
    }



    /** The hub's own frame count; the hub sets animTick3 (the harness's count) back to 0 on keys. */
    void hubFrames(int n) {
        int start = game.canvas.tickCount;
        game.waitFor(() -> game.canvas.tickCount - start >= n, 5000 + n * 200L);
    }

    void hubPress(int key) {
        game.display().keyPressed(key);
        hubFrames(1);
        game.display().keyReleased(key);
        hubFrames(2);
    }

    /** Saves a game on the map (slot 0 the save key, slot 6 level -1 at node 0) plus the given slots. */
    void toHub(int... slotValues) throws Exception {
        game.toMainMenu();
        GameHarness.changeSave(0, 671289, 6, 0);
        GameHarness.changeSave(slotValues);
        game.press(-2);
        game.press(-5);
        game.waitFor(() -> game.canvas.battleActive == 3 && game.canvas.hitCount == 0 && game.canvas.animPhase2 == 0, 10000);
        game.press(-5);
        game.waitFor(() -> game.canvas.battleActive == 4 && game.canvas.phase == 1 && game.canvas.animPhase2 == 0, 10000);
    }

    @Test
    public void buyingACountLowersTheCoinsRaisesTheRowAndIsSaved() throws Exception {
        // 500 coins; row 1 already holds the one token its next level needs (slot 8, byte 1).
        toHub(13, 500, 8, 1 | 1 << 8);
        hubPress(-1);
        assertEquals(0, game.canvas.difficulty);
        hubPress(-5);
        assertEquals(2, game.canvas.phase);
        hubFrames(10);
        hubPress(-5);
        hubPress(-2);
        assertEquals(1, game.canvas.comboCount);
        game.waitFor(() -> game.canvas.barOffsets[1] == -39, 5000);
        hubPress(-5);
        assertEquals(400, game.canvas.coins);
        assertEquals(1, game.canvas.counts[1]);
        assertEquals(1, game.canvas.gridHeight[1]);
        assertEquals(400, GameHarness.savedInt(13));
        assertEquals(1, GameHarness.savedInt(9) >> 8 & 255);
        assertEquals(1, GameHarness.savedInt(7) >> 8 & 255);
        // -7 closes the panel, -7 again leaves with a save, and fire on the parting words goes
        // back to the map.
        hubPress(-7);
        assertEquals(1, game.canvas.phase);
        hubPress(-7);
        assertEquals(-1, game.canvas.phase);
        game.press(-5);
        game.waitFor(() -> game.canvas.battleActive == 3, 5000);
        assertEquals(400, GameHarness.savedInt(13));
    }

    @Test
    public void anUpgradeCostingMoreThanTheCoinsChangesNothing() throws Exception {
        // 150 coins and 1 bolt; the first +100 of max health costs 1 bolt and 200 coins.
        toHub(13, 150, 12, 1);
        hubPress(-4);
        assertEquals(2, game.canvas.difficulty);
        hubPress(-5);
        hubPress(-5);
        assertEquals(2, game.canvas.dialogType);
        assertEquals("金币不足.", game.canvas.titleText);
        hubPress(-5);
        hubFrames(5);
        assertEquals(0, game.canvas.dialogType);
        assertEquals(150, game.canvas.coins);
        assertEquals(1, game.canvas.coins2);
        assertEquals(500, game.canvas.maxHp);
        assertEquals(150, GameHarness.savedInt(13));
        assertEquals(500, GameHarness.savedInt(10) >> 16);
    }

    @Test
    public void aBackSlotItemBoughtWithBoltsIsEquippedAndSaved() throws Exception {
        // 20 bolts; goods 3 of the bolt shop is item kind 9 for 10 bolts, a front helper.
        toHub(12, 20);
        hubPress(-2);
        assertEquals(3, game.canvas.difficulty);
        hubPress(-5);
        for (int i = 0; i < 3; i++) {
            hubPress(-4);
        }
        hubPress(-5);
        assertEquals(6, game.canvas.pendingSlot);
        assertEquals(0, game.canvas.comboCount);
        hubPress(-5);
        assertEquals(1, game.canvas.dialogType);
        hubPress(-5);
        hubFrames(2);
        assertEquals(9, game.canvas.slotKinds[0]);
        assertEquals(0, game.canvas.equippedSlot);
        assertEquals(1, game.canvas.comboPhase);
        assertEquals(10, game.canvas.coins2);
        assertEquals(-1, game.canvas.pendingSlot);
        assertEquals(9, GameHarness.savedInt(74));
        assertEquals(0, GameHarness.savedInt(83));
        assertEquals(10, GameHarness.savedInt(12));
    }

    @Test
    public void placingWithTooFewBoltsLeftReturnsTheCursorToTheGoodsRow() throws Exception {
        // 10 bolts, just enough for goods 3; unlocking back slot 1 (17) then costs 1 of them.
        toHub(12, 10);
        hubPress(-2);
        hubPress(-5);
        for (int i = 0; i < 3; i++) {
            hubPress(-4);
        }
        hubPress(-5);
        assertEquals(6, game.canvas.pendingSlot);
        hubPress(-4);
        assertEquals(17, game.canvas.slotKinds[1]);
        hubPress(-5);
        hubPress(-5);
        hubFrames(2);
        assertEquals(-1, game.canvas.slotKinds[1]);
        assertEquals(9, game.canvas.coins2);
        hubPress(-5);
        assertEquals("螺栓不足.", game.canvas.titleText);
        assertEquals(3, game.canvas.comboCount);
        assertEquals(-1, game.canvas.pendingSlot);
    }
}
