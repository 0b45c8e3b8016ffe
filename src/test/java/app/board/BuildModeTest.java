/*
 * Drives a build-mode game through the emulated phone from the main menu. Each test starts with
 * the intro showing (waitState -3). The tests check how FIRE steps waitState through the scroll
 * (-22) to the shop (-2) and into play (-1), and how a purchase changes the level table and the
 * score.
 */
package app.board;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import game.GameMIDlet;
import game.Phone;

public class BuildModeTest {
    
    private GameMIDlet midlet;
    
    private GemBoard board;
    
    @Before
    public void buildFromTheMenuShowsTheIntro() {
        this.midlet = Phone.start();
        this.board = this.midlet.gameScreen.board;
        // Start Game, item 0, opens menu 10, and its second item starts variant 1.
        Phone.keys(this.midlet, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(1, this.board.variant);
        assertEquals(-3, this.board.waitState);
        assertEquals("You begin with a bare", this.board.engine.descriptionLines[0]);
    }
    
    @Test
    public void fireLeadsThroughTheScrollToTheShop() {
        Phone.keys(this.midlet, Phone.FIRE);
        assertEquals(-22, this.board.waitState);
        Phone.until(() -> this.board.waitState == -2);
        assertEquals("Use 4&6 to browse", this.board.engine.descriptionLines[0]);
        Phone.keys(this.midlet, Phone.FIRE);
        assertEquals(-1, this.board.waitState);
    }
    
    @Test
    public void buyingTreesMarksARowAndLowersTheScore() {
        Phone.keys(this.midlet, Phone.FIRE);
        Phone.until(() -> this.board.waitState == -2);
        this.board.score = 2000;
        Phone.keys(this.midlet, Phone.KEY_6);
        assertEquals("Trees", this.board.engine.descriptionLines[0]);
        assertEquals("Buy Now", this.board.engine.descriptionLines[8]);
        Phone.keys(this.midlet, Phone.FIRE);
        assertEquals(1, this.board.levelTable[3][0]);
        // 2000 less 500 gives Trees a price of 1500; once it is bought, the scroll comes back.
        assertEquals(500, this.board.score);
        assertEquals(-22, this.board.waitState);
    }
}
