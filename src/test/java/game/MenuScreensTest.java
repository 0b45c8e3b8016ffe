/*
 * Walks the menu screens through the emulated phone: the text pages, the scorecard form and its
 * commands, and the country picker. It also checks the score table and record that Save writes, a
 * record read back after a restart, and a record cut short.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuScreensTest {
    
    private static void command(GameMIDlet midlet, Command command) {
        // Sends the command through the display as the form would, then calls Phone.keys with no
        // keys before the caller checks anything.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(command, midlet.gameScreen.returnScreen);
        Phone.keys(midlet);
    }
    
    @Test
    public void eachMenuItemOpensItsScreenAndReturns() {
        GameMIDlet midlet = Phone.start();
        GameScreen screen = midlet.gameScreen;
        // DOWN then FIRE opens Instructions; FIRE on a text page goes back to menu 0, with the
        // selection reset to 0.
        Phone.keys(midlet, Phone.DOWN, Phone.FIRE);
        assertEquals("HOW TO PLAY", screen.textLines[0]);
        Phone.keys(midlet, Phone.FIRE);
        assertEquals(GameScreen.MENU, screen.screen);
        Phone.keys(midlet, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("1. A 0", screen.textLines[1]);
        // A soft key leaves the table; UP twice from 0 wraps to 5, then 4 (About); after the next
        // soft key, UP three times lands on 3 (Global Scorecard).
        Phone.keys(midlet, Phone.SOFT_LEFT, Phone.UP, Phone.UP, Phone.FIRE);
        assertArrayEquals(new String[] { "Paradisencity", "by Acme Games" }, screen.textLines);
        Phone.keys(midlet, Phone.SOFT_RIGHT, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        Phone.until(() -> midlet.display.getCurrent() == screen.returnScreen);
        command(midlet, screen.backCommand);
        Phone.until(() -> midlet.display.getCurrent() == screen);
        assertEquals(GameScreen.MENU, screen.screen);
    }
    
    @Test
    public void aCountryPickedWithWrappingIsSavedAsThePlayersCountry() {
        GameMIDlet midlet = Phone.start();
        GameScreen screen = midlet.gameScreen;
        Phone.keys(midlet, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        Phone.until(() -> midlet.display.getCurrent() == screen.returnScreen);
        command(midlet, screen.countryCommand);
        assertEquals(GameScreen.PICKER, screen.screen);
        Phone.until(() -> midlet.display.getCurrent() == screen);
        Phone.keys(midlet, Phone.LEFT, Phone.UP, Phone.FIRE);
        Phone.until(() -> midlet.display.getCurrent() == screen.returnScreen);
        assertEquals("other", midlet.playerCountry);
        command(midlet, screen.saveCommand);
        SaveStore.load();
        // The record pairs each default name and its score 0 with two markers, then adds the unset
        // and so empty player name, '&', the country, '$', the empty message and '+'.
        assertEquals("A@0/B*0~C^0(D)0!E#0%&other$+", SaveStore.savedData);
    }
    
    @Test
    public void aGameOverWithAHighScoreEntersItAtItsRank() {
        GameMIDlet midlet = Phone.start();
        GameScreen screen = midlet.gameScreen;
        midlet.playerScores = new int[] { 100, 40, 30, 20, 10 };
        midlet.playerName = "Ann";
        Phone.keys(midlet, Phone.FIRE, Phone.FIRE);
        // The loop thread reads the board under the screen's lock, so it sees both fields change
        // together.
        synchronized (screen) {
            screen.board.score = 50;
            screen.board.mode = -1;
        }
        Phone.until(() -> midlet.display.getCurrent() == screen.returnScreen);
        // 50 beats playerScores[4], which is 10, so the form opens; Save moves rank down from 4,
        // shifting 20, 30 and 40 down one place, and stops at 100, so Ann enters at rank 1.
        command(midlet, screen.saveCommand);
        assertArrayEquals(new int[] { 100, 50, 40, 30, 20 }, midlet.playerScores);
        assertArrayEquals(new String[] { "A", "Ann", "B", "C", "D" }, midlet.playerNames);
        Phone.until(() -> midlet.display.getCurrent() == screen);
        assertEquals(21, screen.menuId);
    }
    
    @Test
    public void aSavedRecordIsRestoredAfterARestart() {
        // Both starts take the same --rms file arguments, and the second must read back what the
        // first saved.
        GameMIDlet first = Phone.start("--rms", "file");
        first.playerScores[0] = 70;
        first.playerCountry = "Peru";
        first.playerMessage = "hi";
        Phone.keys(first, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        Phone.until(() -> first.display.getCurrent() == first.gameScreen.returnScreen);
        command(first, first.gameScreen.saveCommand);
        GameMIDlet second = Phone.start("--rms", "file");
        assertEquals(70, second.playerScores[0]);
        assertEquals("Peru", second.playerCountry);
        assertEquals("hi", second.playerMessage);
    }
    
    @Test
    public void aRecordCutShortKeepsTheDefaultsForTheFieldsNotRead() throws Exception {
        GameMIDlet midlet = Phone.start();
        RecordStore store = RecordStore.openRecordStore("save", true);
        byte[] record = "X@5/Y*".getBytes("UTF-8");
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
        // startApp parses again the record just added: X gets 5, Y keeps 0 because the record ends
        // after its '*', and the fields not read keep their values, with playerName null.
        midlet.startApp();
        assertArrayEquals(new String[] { "X", "Y", "C", "D", "E" }, midlet.playerNames);
        assertArrayEquals(new int[] { 5, 0, 0, 0, 0 }, midlet.playerScores);
        assertTrue(midlet.playerName == null);
    }
}
