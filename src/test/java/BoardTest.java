import static org.junit.Assert.assertEquals;

import java.util.function.BooleanSupplier;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The room board screen (battleActive 2) reached by Continue: the bag, the board and the pause
 * menu. The save is the one the game writes at its start, with a few slots changed the way
 * SaveManager.storeSave packs them: a session that stands on level 0 in the start room.
 */
public class BoardTest {
    GameHarness game = GameHarness.start();
    GameState2 canvas = game.canvas;


    @Before
    public void continueOnTheBoard() throws Exception {
        game.waitFor(() -> canvas.mainState == 0, 5000);
        // Slot 0 the saved-game key, slot 6 level 0 + 1 and room 0, slot 16 the level's first
        // rooms at 3 bits each: room 0 explored (2), rooms 1 and 3 seen (1). Slot 74 puts a
        // front helper (item 9) in back slot 0.
        GameHarness.changeSave(0, 671289, 6, 1, 16, 2 | 1 << 3 | 1 << 9, 74, 9);
        game.toMainMenu();
        while (canvas.difficulty != 1) {
            game.press(-2);
        }
        game.press(-5);
        game.waitFor(() -> canvas.battleActive == 2, 10000);
        assertEquals(1, canvas.difficulty);
        // The board's first tip holds every key until fire closes it.
        game.waitFor(() -> canvas.attackPower > 3 && canvas.isTextFinished(), 10000);
        game.press(-5);
        assertEquals(4, canvas.bits & 4);
        assertEquals(37, canvas.cursorCell);
    }

    void tap(int key, BooleanSupplier done) {
        game.display().keyPressed(key);
        game.display().keyReleased(key);
        game.waitFor(done, 5000);
    }

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void cursorMovesToTheNextRoomAndFireEntersIt() {
        game.press(-4);
        assertEquals(38, canvas.cursorCell);
        assertEquals(1, canvas.cellCode);
        game.press(-5);
        game.waitFor(() -> canvas.battleActive == 1, 5000);
        assertEquals(1, canvas.stage);
        assertEquals(0, canvas.world);
    }

    @Test
    public void noMoveThroughAWallOfTheRoom() {
        // Room 3 on cell 26 lies above the start room, seen and in range, but the start room's
        // mask has no door upward.
        assertEquals(1, canvas.cellVisible[26]);
        game.press(-1);
        assertEquals(37, canvas.cursorCell);
        assertEquals(0, canvas.cellCode);
    }

    @Test
    public void equipmentFromTheBackSlotSetsUpTheFrontHelper() {
        // The bag's scrolling label restarts animTick3, the harness's frame count, and an open
        // dialog holds it still; so here each key waits for what it changes.
        tap(49, () -> canvas.difficulty == 0);
        tap(-2, () -> canvas.comboCount == 8);
        tap(-2, () -> canvas.comboCount == 18);
        tap(-5, () -> canvas.dialogType == 1);
        assertEquals("要装备'前卫A'吗?", canvas.titleText);
        tap(-5, () -> canvas.equippedSlot == 0);
        assertEquals(1, canvas.comboPhase);
        assertEquals(9, canvas.leftUnitType);
        tap(-5, () -> canvas.dialogType == 1);
        tap(-5, () -> canvas.equippedSlot == -1);
        assertEquals(0, canvas.comboPhase);
    }

    @Test
    public void pauseMenuReturnsToTheTitle() {
        game.press(51);
        assertEquals(2, canvas.difficulty);
        game.press(-1);
        assertEquals(3, canvas.dialogChoice);
        game.press(-5);
        assertEquals(1, canvas.dialogType);
        game.press(-5);
        game.waitFor(() -> canvas.mainState == 3, 5000);
        game.frames(20);
        assertEquals(3, canvas.mainState);
        assertEquals(-1, canvas.battleActive);
        // With the save the title's menu stands on Continue.
        assertEquals(1, canvas.difficulty);
    }
}
