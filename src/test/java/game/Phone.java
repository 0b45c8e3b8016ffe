package game;

import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.midlet.MIDlet;

import app.board.GemBoard;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, headless and in this JVM, and drives it by key codes.
 */
public final class Phone {
    
    // The SE1 key codes, as MicroEmulator's default device sends them.
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    
    public static final int KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;
    
    public static GameMIDlet start(String... rms) {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        String[] args = new String[rms.length + 3];
        System.arraycopy(rms, 0, args, 0, rms.length);
        args[rms.length] = "--appclassloader";
        args[rms.length + 1] = "system";
        args[rms.length + 2] = "game.GameMIDlet";
        Headless.main(args);
        until(() -> MIDletBridge.getCurrentMIDlet() != before && MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
        GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        until(() -> midlet.display.getCurrent() == midlet.gameScreen);
        return midlet;
    }
    
    /** Presses and releases each key, and returns once the game has handled them. */
    public static void keys(GameMIDlet midlet, int... codes) {
        for (int code : codes) {
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
        }
        CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(done::countDown);
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
    
    /** Holds a key down until the game has done what it should, then lets it go. */
    public static void hold(GameMIDlet midlet, int code, Condition done) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
        until(done);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
    }
    
    /**
     * Fills the board with no run of three, gem (x + 2y) % 6 + 1, so neighbours always differ,
     * but for one possible move, which keeps the board from reshuffling: swapping cell (2,1) up
     * lines up the 7s at (0,0), (1,0) and (2,1). Clears the marks and highlights.
     */
    public static void pattern(GemBoard board) {
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++) {
                board.cells[x][y].gem = (x + 2 * y) % 6 + 1;
                board.cells[x][y].marked = board.cells[x][y].state = board.cells[x][y].frame = 0;
            }
        board.cells[0][0].gem = board.cells[1][0].gem = board.cells[2][1].gem = 7;
    }
    
    public interface Condition {
        boolean holds();
    }
    
    public static void until(Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
