/*
 * Drives arcade mode end to end in the headless emulator: each test starts the game, uses FIRE
 * twice to reach play, then steers the board by key codes and by setting its fields directly.
 * Board restarts and cursor moves hold the screen's lock so the game thread cannot run alongside
 * them, and waits poll until the board reaches the expected state.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import app.board.GemBoard;

public class TimeModeTest {
    
    private GameMIDlet midlet;
    
    private GameScreen screen;
    
    private GemBoard board;
    
    /**
     * After one FIRE the menu must list ARCADE and BUILD; a second FIRE then enters play, which
     * arcadePutsABoardInPlay checks.
     */
    @Before
    public void arcadeFromTheMenu() {
        this.midlet = Phone.start();
        this.screen = this.midlet.gameScreen;
        this.board = this.screen.board;
        Phone.keys(this.midlet, Phone.FIRE);
        assertArrayEquals(new String[] { "ARCADE", "BUILD" }, this.screen.gameAssets.menuItems);
        Phone.keys(this.midlet, Phone.FIRE);
    }
    
    /** Starts the round again on a board with no run, its gems in a known pattern. */
    private void arrange() {
        synchronized (this.screen) {
            this.board.startGame();
            // Update is stepped by hand until phase 2, so the pattern is written after the board's
            // start-up phases instead of being replaced by them.
            while (this.board.phase != 2)
                this.board.update();
            Phone.pattern(this.board);
        }
    }
    
    private void cursorAt(int col, int row) {
        synchronized (this.screen) {
            this.board.cursor.col = col;
            this.board.cursor.row = row;
        }
    }
    
    /** Selects the gem at col, row and holds key until the swap has begun. */
    private void startSwap(int col, int row, int key) {
        cursorAt(col, row);
        Phone.keys(this.midlet, Phone.FIRE);
        assertEquals(1, this.board.cursor.state);
        // Holding the key until cursor state 2 waits exactly as long as the swap needs, with no
        // fixed sleep.
        Phone.hold(this.midlet, key, () -> this.board.cursor.state == 2);
    }
    
    @Test
    public void arcadePutsABoardInPlay() {
        assertEquals(GameScreen.PLAY, this.screen.screen);
        assertEquals(0, this.board.variant);
        Phone.until(() -> this.board.phase == 2);
        arrange();
        Phone.until(() -> this.board.timer < 200);
    }
    
    @Test
    public void aTapMovesTheCursorOneCell() throws InterruptedException {
        arrange();
        cursorAt(3, 3);
        Phone.keys(this.midlet, Phone.RIGHT);
        // The pause gives a held-key repeat time to show, yet a tap must still move just one
        // column, from 3 to 4.
        Thread.sleep(300);
        assertEquals(4, this.board.cursor.col);
        assertEquals(3, this.board.cursor.row);
    }
    
    @Test
    public void aSwapThatLinesUpThreeScoresAndAddsTime() {
        arrange();
        synchronized (this.screen) {
            this.board.timer = 300;
        }
        long start = System.currentTimeMillis();
        startSwap(2, 1, Phone.UP);
        Phone.until(() -> this.board.score == 15);
        long halves = (System.currentTimeMillis() - start) / 500;
        // Timer 300 plus 15 gives 315, less one tick per half second passed, plus one for
        // rounding; after 1.2 s, halves is 2, so 312 to 315 passes.
        assertTrue(this.board.timer <= 315 && this.board.timer >= 315 - halves - 1);
    }
    
    @Test
    public void aSwapThatLinesUpNothingIsSwappedBack() {
        arrange();
        startSwap(4, 4, Phone.RIGHT);
        Phone.until(() -> this.board.cursor.state == 0);
        // Gems (4+8)%6+1 = 1 and (5+8)%6+1 = 2 being unchanged once the cursor is back to state 0
        // shows the swap was undone.
        assertEquals(1, this.board.cells[4][4].gem);
        assertEquals(2, this.board.cells[5][4].gem);
        assertEquals(0, this.board.score);
    }
    
    @Test
    public void theTimerRunsOutIntoTheGameOverMenuAndBack() {
        arrange();
        this.board.timer = 3;
        Phone.until(() -> this.screen.menuId == 21);
        assertEquals(-1, this.board.mode);
        assertArrayEquals(new String[] { "Main Menu", "Time Mode", "Build Mode" }, this.screen.gameAssets.menuItems);
        Phone.keys(this.midlet, Phone.FIRE);
        assertEquals(0, this.screen.menuId);
    }
    
    @Test
    public void pauseStopsTheBoardUntilContinueAndNewGameStartsAgain() throws InterruptedException {
        arrange();
        Phone.keys(this.midlet, Phone.SOFT_RIGHT);
        assertEquals(-2, this.board.mode);
        // An unchanged timer after 600 ms shows the pause stopped the clock; FIRE then resumes it.
        assertEquals(99, this.screen.menuId);
        int timer = this.board.timer;
        Thread.sleep(600);
        assertEquals(timer, this.board.timer);
        Phone.keys(this.midlet, Phone.FIRE);
        assertEquals(1, this.board.mode);
        Phone.until(() -> this.board.timer < timer);
        this.board.score = 99;
        // The chosen entry must start a fresh round, so score resets from 99 to 0 and timer to
        // 200.
        Phone.keys(this.midlet, Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE);
        assertEquals(GameScreen.PLAY, this.screen.screen);
        assertEquals(0, this.board.score);
        assertEquals(200, this.board.timer);
    }
}
