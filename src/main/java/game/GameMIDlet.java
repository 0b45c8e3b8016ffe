/*
 * Starts the game. The constructor configures a GameAssets for the fixed model "SE1", which gives
 * a 128 by 128 screen and the first key set, and builds a full-screen GameScreen. startApp
 * restores the saved score table and player details, then shows that screen. The five name and
 * score pairs start as the letters A to E with score 0 and keep those values when nothing is
 * saved. exitGame ends the MIDlet.
 */
package game;

import assets.GameAssets;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    
    public GameScreen gameScreen;
    
    String[] playerNames = {"A", "B", "C", "D", "E"};
    
    int[] playerScores = {0, 0, 0, 0, 0};
    
    String playerName;
    
    String playerCountry;
    
    String playerMessage;
    
    public Display display;
    
    public GameMIDlet() {
        GameAssets gameAssets = new GameAssets();
        gameAssets.setGameName("Paradisencity");
        gameAssets.configureDevice("SE1");
        this.display = Display.getDisplay(this);
        this.gameScreen = new GameScreen(this, gameAssets);
        this.gameScreen.setFullScreenMode(true);
    }
    
    public void startApp() {
        SaveStore.load();
        // The saved record holds the score table and player fields, split by marker characters.
        if (SaveStore.savedData != null && !SaveStore.savedData.equals(""))
            try {
                // Record layout: name0 @ score0 / name1 * score1 ~ name2 ^ score2 ( name3 ) score3
                // ! name4 # score4 % playerName & playerCountry $ playerMessage +. Each cut uses
                // the first occurrence of its marker, so a saved value containing a marker
                // character shifts every later field. Example: a record starting "Ann@120/" gives
                // playerNames[0] = "Ann" and playerScores[0] = 120.
                this.playerNames[0] = SaveStore.savedData.substring(0, SaveStore.savedData.indexOf('@'));
                this.playerScores[0] = Integer.parseInt(SaveStore.savedData.substring(SaveStore.savedData.indexOf('@') + 1, SaveStore.savedData.indexOf('/')));
                this.playerNames[1] = SaveStore.savedData.substring(SaveStore.savedData.indexOf('/') + 1, SaveStore.savedData.indexOf('*'));
                this.playerScores[1] = Integer.parseInt(SaveStore.savedData.substring(SaveStore.savedData.indexOf('*') + 1, SaveStore.savedData.indexOf('~')));
                this.playerNames[2] = SaveStore.savedData.substring(SaveStore.savedData.indexOf('~') + 1, SaveStore.savedData.indexOf('^'));
                this.playerScores[2] = Integer.parseInt(SaveStore.savedData.substring(SaveStore.savedData.indexOf('^') + 1, SaveStore.savedData.indexOf('(')));
                this.playerNames[3] = SaveStore.savedData.substring(SaveStore.savedData.indexOf('(') + 1, SaveStore.savedData.indexOf(')'));
                this.playerScores[3] = Integer.parseInt(SaveStore.savedData.substring(SaveStore.savedData.indexOf(')') + 1, SaveStore.savedData.indexOf('!')));
                this.playerNames[4] = SaveStore.savedData.substring(SaveStore.savedData.indexOf('!') + 1, SaveStore.savedData.indexOf('#'));
                this.playerScores[4] = Integer.parseInt(SaveStore.savedData.substring(SaveStore.savedData.indexOf('#') + 1, SaveStore.savedData.indexOf('%')));
                this.playerName = SaveStore.savedData.substring(SaveStore.savedData.indexOf('%') + 1, SaveStore.savedData.indexOf('&'));
                this.playerCountry = SaveStore.savedData.substring(SaveStore.savedData.indexOf('&') + 1, SaveStore.savedData.indexOf('$'));
                this.playerMessage = SaveStore.savedData.substring(SaveStore.savedData.indexOf('$') + 1, SaveStore.savedData.indexOf('+'));
            } catch (Exception e) {
                // A missing marker or a non-numeric score throws partway through. Fields assigned
                // before the failure keep their new values, and the rest keep what they held.
                System.out.println(e);
                System.out.println("xxxxxxxxxxxx");
            }
        // startApp also runs on resume after a pause, and the record is parsed again each time.
        // The screen is set only when nothing is current yet.
        if (this.display.getCurrent() == null)
            this.display.setCurrent(this.gameScreen);
    }
    
    public void pauseApp() {}
    
    public void destroyApp(boolean unconditional) {}
    
    public final void exitGame() {
        try {
            destroyApp(false);
            // notifyDestroyed tells the application manager the MIDlet has ended. The manager does
            // not call destroyApp after this, so it is called first here.
            notifyDestroyed();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
