/*
 * Drives the main menu through the harness. Before each test the harness brings the game to the
 * menu (mainState 3). A test moves down rows with key -2, fires with -5, then waits on mainState
 * for the screen it expects: 7 settings, 8 help, 9999 exit. Settings changes are read back from
 * record 1 of "boltman.sav" by slot. The tests also check that help pages wrap, that exit clears
 * the canvas thread, and that back leaves the menu as it was.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The main menu's screens: settings, help and about pages, exit. */
public class MenuTest {
    GameHarness game = GameHarness.start();

    @Before
    public void toMenu() {
        game.toMainMenu();
    }

    @After
    public void stop() {
        game.stop();
    }

    /**
     * Presses down row times and then fires; the row reached counts from wherever the cursor
     * already stands.
     */
    void choose(int row) {
        for (int i = 0; i < row; i++) {
            game.press(-2);
        }
        game.press(-5);
    }


    /**
     * Opens the existing store without creating it and returns the byte size of record 1, closing
     * the store before returning.
     */
    static int recordSize() throws Exception {
        RecordStore store = RecordStore.openRecordStore("boltman.sav", false);
        int size = store.getRecordSize(1);
        store.closeRecordStore();
        return size;
    }

    @Test
    public void speedChangeReachesTheRecordStore() throws Exception {
        choose(3);
        game.waitFor(() -> game.canvas.mainState == 7, 5000);
        int before = game.canvas.speedLevel;
        // Down moves to the speed row and right steps its value.
        game.press(-2);
        game.press(-4);
        // The speed cycles through 0 to 2, so 2 steps to 0.
        assertEquals((before + 1) % 3, game.canvas.speedLevel);
        assertEquals(game.canvas.speedLevel, GameHarness.savedInt(5));
        // 88 ints of 4 bytes each give 352 bytes, so the record keeps its full size.
        assertEquals(88 * 4, recordSize());
        game.press(-7);
        game.waitFor(() -> game.canvas.mainState == 3, 5000);
    }

    @Test
    public void soundOnStartsTrackOneAndOffStopsIt() throws Exception {
        choose(3);
        game.waitFor(() -> game.canvas.mainState == 7, 5000);
        game.press(-4);
        assertEquals(1, game.canvas.soundOn);
        assertEquals(1, game.canvas.soundPlayer.currentTrack);
        assertEquals(1, GameHarness.savedInt(3));
        game.press(-4);
        assertEquals(0, game.canvas.soundOn);
        assertEquals(0, GameHarness.savedInt(3));
    }

    @Test
    public void helpPagesMoveAndWrap() {
        choose(4);
        game.waitFor(() -> game.canvas.mainState == 8, 5000);
        int first = game.canvas.currentPage;
        // Left from the first page wraps to page 15, and two rights pass back over the first page
        // to the one after it.
        game.press(-3);
        assertEquals(15, game.canvas.currentPage);
        game.press(-4);
        game.press(-4);
        assertEquals(first + 1, game.canvas.currentPage);
    }

    @Test
    public void exitEndsTheMidlet() {
        choose(6);
        game.waitFor(() -> game.canvas.mainState == 9999, 5000);
        // The exit screen takes -7 twice, and the second is a bare press with no release.
        game.press(-7);
        game.display().keyPressed(-7);
        game.waitFor(() -> game.canvas.thread == null, 5000);
    }

    @Test
    public void backKeyOnTheMenuChangesNothing() {
        int row = game.canvas.difficulty;
        game.press(-7);
        game.frames(5);
        assertEquals(3, game.canvas.mainState);
        assertEquals(row, game.canvas.difficulty);
    }
}
