import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;

/**
 * Runs the real Boltman MIDlet in MicroEmulator (headless, 240x320 device) inside the test JVM,
 * hands it key codes the way the emulator does, lets frames run and reads the canvas.
 */
class GameHarness {
    Boltman midlet;
    GameState2 canvas;

    static GameHarness start(String... rms) {
        System.setProperty("java.awt.headless", "true");
        String[] args = { "--rms", rms.length > 0 ? rms[0] : "memory", "--device", "device/boltman.xml",
                "--appclassloader", "system", "Boltman" };
        Headless.main(args);
        GameHarness h = new GameHarness();
        h.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Boltman
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameState2, 10000);
        h.midlet = (Boltman) MIDletBridge.getCurrentMIDlet();
        h.canvas = (GameState2) Display.getDisplay(h.midlet).getCurrent();
        return h;
    }

    /**
     * Empties the record stores that `start("file")` keeps between MIDlet starts. MicroEmulator
     * keeps them under user.home/.microemulator, read once per JVM; that is pointed at a temp
     * folder here, so the tests never touch the real home.
     */
    static void freshFileStore() {
        if (System.getProperty("boltman.test.home") == null) {
            String home = System.getProperty("user.home");
            try {
                System.setProperty("boltman.test.home", Files.createTempDirectory("boltman-home").toString());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("user.home", System.getProperty("boltman.test.home"));
            File folder = new File(System.getProperty("boltman.test.home"));
            Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(folder)));
            Config.getConfigPath();
            System.setProperty("user.home", home);
        }
        File dir = Config.getConfigPath();
        if (!dir.getPath().startsWith(System.getProperty("boltman.test.home"))) {
            throw new AssertionError("record stores outside the test folder: " + dir);
        }
        delete(dir);
    }

    static void delete(File f) {
        File[] inside = f.listFiles();
        if (inside != null) {
            for (File g : inside) {
                delete(g);
            }
        }
        f.delete();
    }

    /** Slot n of record 1 of boltman.sav: four bytes, low byte first, as SaveManager lays it out. */
    static int savedInt(int n) throws Exception {
        RecordStore store = RecordStore.openRecordStore("boltman.sav", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        int i = n * 4;
        return (data[i] & 255) | (data[i + 1] & 255) << 8 | (data[i + 2] & 255) << 16 | (data[i + 3] & 255) << 24;
    }

    /** Writes slot, value pairs over record 1 of boltman.sav, as SaveManager lays them out. */
    static void changeSave(int... slotValues) throws Exception {
        RecordStore store = RecordStore.openRecordStore("boltman.sav", false);
        byte[] data = store.getRecord(1);
        for (int k = 0; k < slotValues.length; k += 2) {
            for (int b = 0; b < 4; b++) {
                data[slotValues[k] * 4 + b] = (byte) (slotValues[k + 1] >> 8 * b);
            }
        }
        store.setRecord(1, data, 0, data.length);
        store.closeRecordStore();
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key, with a frame in between so the game sees it held. */
    void press(int key) {
        display().keyPressed(key);
        frames(1);
        display().keyReleased(key);
        frames(1);
    }

    void frames(int n) {
        int start = canvas.animTick3;
        waitFor(() -> canvas.animTick3 - start >= n, 5000 + n * 200L);
    }

    void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** From the splash, with the right soft key (sound off), to the main menu. */
    void toMainMenu() {
        waitFor(() -> canvas.mainState == 0, 5000);
        press(-7);
        waitFor(() -> canvas.mainState == 2, 10000);
        waitFor(() -> canvas.blinkPhase > 110, 20000);
        press(-5);
        waitFor(() -> canvas.mainState == 3, 10000);
    }

    void stop() {
        midlet.destroyApp(true);
    }
}
