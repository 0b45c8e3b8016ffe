/*
 * Starts the emulated phone and checks the main menu: its items, how the selection moves and
 * wraps, that Exit ends the midlet, and that a larger model's menu still loads without music.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

import assets.GameAssets;

public class MainMenuTest {
    
    @Test
    public void startShowsTheMainMenuAndDownMovesTheSelection() {
        GameMIDlet midlet = Phone.start();
        assertArrayEquals(new String[] { "Start Game", "Instructions", "Top Score", "Global Scorecard", 
            "About Acme Games", "Exit" }, midlet.gameScreen.gameAssets.menuItems);
        Phone.keys(midlet, Phone.DOWN);
        assertEquals(1, midlet.gameScreen.selected);
        // 8 moves down to 2, then UP moves back to 1.
        Phone.keys(midlet, Phone.KEY_8, Phone.UP);
        assertEquals(1, midlet.gameScreen.selected);
    }
    
    @Test
    public void exitEndsTheMidlet() {
        GameMIDlet midlet = Phone.start();
        // UP from item 0 wraps to item 5, Exit.
        Phone.keys(midlet, Phone.UP, Phone.FIRE);
        Phone.until(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
    
    @Test
    public void aLargerModelsMainMenuLoadsWhenItsMusicCannotPlay() {
        GameAssets assets = new GameAssets();
        GameAssets.deviceModel = "N60";
        try {
            assets.loadMenu(0); // no /s/bg.mid is shipped, so no music player can be built
        } finally {
            // deviceModel is static, so the finally block puts it back for the tests that follow.
            GameAssets.deviceModel = "SE1";
        }
        assertEquals("Top Score", assets.menuItems[3]);
    }
}
