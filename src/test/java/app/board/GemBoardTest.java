package app.board;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import game.GameMIDlet;
import game.Phone;

/**
 * GemBoard's time-mode rules, on a board of its own that the test updates tick by tick.
 */
public class GemBoardTest {
    
    private static GameMIDlet midlet;
    
    private static BoardRenderer renderer;
    
    @BeforeClass
    public static void startTheEmulator() {
        midlet = Phone.start();
    }
    
    private static GemBoard board() {
        GemBoard board = new GemBoard();
        board.engine = midlet.gameScreen.gameAssets;
        renderer = new BoardRenderer(board);
        renderer.loadImages();
        board.setTicker(renderer);
        board.setMode(0);
        board.startGame();
        while (board.phase != 2)
            board.update();
        board.cursor.delay = 0;
        Phone.pattern(board);
        return board;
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
        board.onInput(Phone.UP);
        board.update();
        assertEquals(0, board.cursor.state);
        for (int i = 0; i < 10; i++)
            board.update();
        assertEquals(1, board.cells[0][0].gem);
        assertEquals(3, board.cells[0][7].gem);
    }
    
    @Test
    public void eachKeyMovesTheCursorItsWayAndWrapsAtTheEdge() {
        GemBoard board = board();
        int[][] moves = { { Phone.UP, 0, 7 }, { Phone.KEY_4, 7, 7 }, { Phone.DOWN, 7, 0 }, { Phone.KEY_6, 0, 0 } };
        for (int[] move : moves) {
            board.onInput(move[0]);
            board.update();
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
            renderer.paint(graphics);
            board.update();
        }
        assertEquals(200, board.timer);
        assertEquals(1, board.phase);
    }
}
