/*
 * Checks GemBoard's rules without the screen's loop thread. Each test builds its own board on the
 * running midlet's assets and moves it on by calling update() and onInput() directly. It then
 * reads the score, timer, cursor, phase, waitState or level table. Time-mode tests start from
 * Phone.pattern, and build-mode tests start from the shop.
 */
package app.board;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import game.GameMIDlet;
import game.Phone;

/**
 * GemBoard's rules, on a board of its own that the test updates tick by tick.
 */
public class GemBoardTest {
    
    private static GameMIDlet midlet;
    
    /**
     * newGame replaces this for every board, so the paint loops draw the board made last.
     */
    private static BoardRenderer renderer;
    
    @BeforeClass
    public static void startTheEmulator() {
        midlet = Phone.start();
    }
    
    /** A time-mode board in play, its gems in Phone.pattern, that ticks on every update. */
    private static GemBoard board() {
        GemBoard board = inPlay(newGame(0));
        Phone.pattern(board);
        return board;
    }
    
    private static GemBoard inPlay(GemBoard board) {
        while (board.phase != 2)
            board.update();
        // Phase 2 is play, the phase in which GameScreen.play counts the timer down; with delay 0
        // the cursor ticks on every update.
        board.cursor.delay = 0;
        return board;
    }
    
    private static GemBoard newGame(int variant) {
        GemBoard board = new GemBoard();
        board.engine = midlet.gameScreen.gameAssets;
        renderer = new BoardRenderer(board);
        renderer.loadImages();
        board.setRenderer(renderer);
        board.setMode(variant);
        board.startGame();
        return board;
    }
    
    /** A build-mode game in the shop, as the scroll leaves it. */
    private static GemBoard shop(int score) {
        GemBoard board = newGame(1);
        board.startNextLevel();
        board.score = score;
        return board;
    }
    
    private static void keys(GemBoard board, int... codes) {
        for (int code : codes)
            board.onInput(code);
    }
    
    @Test
    public void runsOfThreeFourAndFiveScore15And20And25AndAdd15ToTheTimer() {
        for (int length = 3; length <= 5; length++) {
            GemBoard board = board();
            for (int y = 0; y < length; y++)
                board.cells[0][y].gem = 7;
            board.update();
            assertEquals(15 + (length - 3) * 5, board.score);
            assertEquals(215, board.timer);
        }
    }
    
    @Test
    public void aSwapOffTheEdgeIsRejected() {
        GemBoard board = board();
        board.onInput(Phone.FIRE);
        assertEquals(1, board.cursor.state);
        // The cursor is on row 0, so swapping up leaves the board, and cursor.state going back to
        // 0 shows that the selection was dropped.
        board.onInput(Phone.UP);
        board.update();
        assertEquals(0, board.cursor.state);
        for (int i = 0; i < 10; i++)
            board.update();
        // After ten more ticks, rows 0 and 7 still hold 7 and 3, so the swap did not wrap to row 7
        // the way the cursor does.
        assertEquals(7, board.cells[0][0].gem);
        assertEquals(3, board.cells[0][7].gem);
    }
    
    @Test
    public void eachKeyMovesTheCursorItsWayAndWrapsAtTheEdge() {
        GemBoard board = board();
        // Each entry is a key, then the expected column and row: from (0,0), UP wraps to row 7, 4
        // wraps to column 7, DOWN wraps to row 0 and 6 wraps to column 0.
        int[][] moves = { { Phone.UP, 0, 7 }, { Phone.KEY_4, 7, 7 }, { Phone.DOWN, 7, 0 }, { Phone.KEY_6, 0, 0 } };
        for (int[] move : moves) {
            board.onInput(move[0]);
            board.update();
            // Clears the held move as keyReleased does, or the next update would repeat it.
            board.pendingMove = 0;
            assertEquals(move[1], board.cursor.col);
            assertEquals(move[2], board.cursor.row);
        }
    }
    
    @Test
    public void at380TheLevelIsWonAndSelectingStops() {
        GemBoard board = board();
        Graphics graphics = Image.createImage(128, 160).getGraphics();
        board.timer = 380;
        board.onInput(Phone.FIRE);
        assertEquals(0, board.cursor.state);
        while (board.level == 1) {
            // Paints through the renderer bound to this board between updates until the level goes
            // up; the new level is in phase 1 with the timer at 200.
            renderer.paint(graphics);
            board.update();
        }
        assertEquals(200, board.timer);
        assertEquals(1, board.phase);
    }
    
    @Test
    public void anItemWithAllItsRowsBoughtIsUnavailable() {
        GemBoard board = shop(100000);
        // Four presses of 6 reach Police Station, and buying it sets row 13 to 4; after
        // startNextLevel the same item reads "Item unavailable" and FIRE spends nothing.
        keys(board, Phone.KEY_6, Phone.KEY_6, Phone.KEY_6, Phone.KEY_6);
        assertEquals("Police Station", board.engine.descriptionLines[0]);
        assertEquals("Buy Now", board.engine.descriptionLines[7]);
        keys(board, Phone.FIRE);
        assertEquals(4, board.levelTable[13][0]);
        board.startNextLevel();
        keys(board, Phone.KEY_6, Phone.KEY_6, Phone.KEY_6, Phone.KEY_6);
        assertEquals("Item unavailable", board.engine.descriptionLines[7]);
        int score = board.score;
        keys(board, Phone.FIRE);
        assertEquals(score, board.score);
    }
    
    @Test
    public void theUpAndDownKeysChooseCloseWhichLeavesTheItemUnbought() {
        GemBoard board = shop(100000);
        keys(board, Phone.KEY_6, Phone.KEY_8);
        assertEquals(1, board.pendingTaps);
        // The 6, 8 left one pending tap; after these keys, row 3 (Trees) is still -1, unbought,
        // and the shop intro is back.
        keys(board, Phone.KEY_4, Phone.KEY_6, Phone.KEY_2, Phone.KEY_8, Phone.FIRE);
        assertEquals(-1, board.levelTable[3][0]);
        assertEquals("Use 4&6 to browse", board.engine.descriptionLines[0]);
    }
    
    @Test
    public void buyingTheLastRowGivesTheBonus() {
        GemBoard board = shop(1500);
        for (int i = 0; i < board.levelTable.length; i++)
            if (i != 3)
                board.levelTable[i][0] = -board.levelTable[i][0];
        board.filledSlots = 25;
        board.columnFill = new int[] { 5, 13, 4, 1, 1, 1 };
        keys(board, Phone.KEY_6, Phone.FIRE);
        assertEquals(25000, board.score);
        assertEquals("Congratulation!!!", board.engine.descriptionLines[0]);
        keys(board, Phone.FIRE);
        assertEquals(-1, board.waitState);
    }
    
    @Test
    public void fiveHundredPointsAdvanceTheBuildLevel() {
        GemBoard board = shop(0);
        keys(board, Phone.FIRE);
        inPlay(board);
        Graphics graphics = Image.createImage(128, 160).getGraphics();
        // FIRE in the shop started play, so 500 points end the level, bring the scroll (-22) back
        // and reset points to 0.
        board.points = 500;
        while (board.level == 1) {
            renderer.paint(graphics);
            board.update();
        }
        assertEquals(-22, board.waitState);
        assertEquals(0, board.points);
    }
    
    @Test
    public void noPossibleMoveEndsTheBuildGame() {
        GemBoard board = shop(0);
        keys(board, Phone.FIRE);
        inPlay(board);
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
                board.cells[x][y].gem = (x + 3 * y) % 7 + 1;
        board.update();
        board.update();
        assertEquals(-1, board.mode);
    }
}
