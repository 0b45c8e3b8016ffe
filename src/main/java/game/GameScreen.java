package game;

import app.board.BoardRenderer;
import app.board.GemBoard;
import assets.GameAssets;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The game's one Canvas: the menus, the text pages, the board and the country picker. A loop
 * thread updates the board in play and repaints every GameAssets.defaultSpeed milliseconds. It
 * also listens to the commands of the scorecard form.
 */
public final class GameScreen extends Canvas implements Runnable, CommandListener {
    
    // What the screen shows: a menu of gameAssets.menuItems, a text page, the board in play or the
    // country picker.
    static final int MENU = 0;
    
    static final int TEXT = 1;
    
    static final int PLAY = 2;
    
    static final int PICKER = 3;
    
    // Menus and pages share one background, on which the white and the black font both read.
    private static final int BACKGROUND = 0x808080;
    
    public GameMIDlet midlet;
    
    public GameAssets gameAssets;
    
    // The scorecard form, which the country picker returns to.
    public Displayable returnScreen;
    
    public GemBoard board;
    
    public BoardRenderer renderer;
    
    CountryPicker picker;
    
    int screen;
    
    // The loadMenu id of the menu shown, or of the one over the board while paused.
    int menuId;
    
    int selected;
    
    String[] textLines;
    
    // When the time-mode timer last went down.
    private long timerTick;
    
    // The score that the scorecard's Save enters into the table, or -1.
    private int newScore = -1;
    
    private TextField nameField;
    
    private StringItem countryItem;
    
    private TextField messageField;
    
    Command countryCommand = new Command("Country", Command.SCREEN, 1);
    
    Command saveCommand = new Command("Save", Command.OK, 1);
    
    Command backCommand = new Command("Back", Command.BACK, 1);
    
    public GameScreen(GameMIDlet midlet, GameAssets gameAssets) {
        this.midlet = midlet;
        this.gameAssets = gameAssets;
        this.board = new GemBoard();
        this.board.engine = gameAssets;
        this.renderer = new BoardRenderer(this.board);
        this.renderer.loadImages();
        this.renderer.overlayImage = GameAssets.loadImage("/ov");
        this.board.setRenderer(this.renderer);
        this.picker = new CountryPicker(this);
        Form form = new Form("Global Scorecard");
        this.nameField = new TextField("Name", null, 32, TextField.ANY);
        this.countryItem = new StringItem("Country", null);
        this.messageField = new TextField("Message", null, 64, TextField.ANY);
        form.append(this.nameField);
        form.append(this.countryItem);
        form.append(this.messageField);
        form.addCommand(this.countryCommand);
        form.addCommand(this.saveCommand);
        form.addCommand(this.backCommand);
        form.setCommandListener(this);
        this.returnScreen = form;
        showMenu(0);
        new Thread(this).start();
    }
    
    public void run() {
        while (true) {
            synchronized (this) {
                if (this.screen == PLAY) {
                    if (this.board.mode == -1)
                        gameOver();
                    else
                        play();
                }
            }
            repaint();
            try {
                Thread.sleep(GameAssets.defaultSpeed);
            } catch (InterruptedException e) {}
        }
    }
    
    /**
     * In time mode the timer goes down by one every 500 ms while the board is in play (phase 2).
     * At 380 the level is won and update() counts down to the next one, so it holds there.
     */
    private void play() {
        this.board.update();
        long now = System.currentTimeMillis();
        if (this.board.variant != 0 || this.board.phase != 2 || this.board.timer >= 380) {
            this.timerTick = now;
        } else if (now - this.timerTick >= 500) {
            this.board.timer--;
            this.timerTick = now;
        } 
    }
    
    private void startGame(int variant) {
        this.board.setMode(variant);
        this.board.startGame();
        this.screen = PLAY;
    }
    
    /**
     * A score above the lowest of the table opens the scorecard first, whose Save enters it.
     */
    private void gameOver() {
        this.renderer.loadResultImage();
        showMenu(21);
        if (this.board.score > this.midlet.playerScores[4]) {
            this.newScore = this.board.score;
            showScorecard();
        } 
    }
    
    private void showScorecard() {
        this.nameField.setString(SaveStore.text(this.midlet.playerName));
        this.countryItem.setText(SaveStore.text(this.midlet.playerCountry));
        this.messageField.setString(SaveStore.text(this.midlet.playerMessage));
        this.midlet.display.setCurrent(this.returnScreen);
    }
    
    /**
     * Country shows the picker; Save keeps the fields, enters a new score at its rank (the table is
     * kept highest first, so the lowest drops out) and writes the record; Save and Back go back to
     * the menu that opened the form.
     */
    public synchronized void commandAction(Command command, Displayable displayable) {
        if (command == this.countryCommand) {
            this.screen = PICKER;
        } else {
            if (command == this.saveCommand) {
                this.midlet.playerName = this.nameField.getString();
                this.midlet.playerMessage = this.messageField.getString();
                if (this.newScore >= 0) {
                    int rank = 4;
                    for (; rank > 0 && this.newScore > this.midlet.playerScores[rank - 1]; rank--) {
                        this.midlet.playerNames[rank] = this.midlet.playerNames[rank - 1];
                        this.midlet.playerScores[rank] = this.midlet.playerScores[rank - 1];
                    } 
                    this.midlet.playerNames[rank] = this.midlet.playerName;
                    this.midlet.playerScores[rank] = this.newScore;
                } 
                SaveStore.save(this.midlet);
            } 
            this.newScore = -1;
            this.screen = MENU;
        } 
        this.midlet.display.setCurrent(this);
    }
    
    private void showText(String[] lines) {
        this.textLines = lines;
        this.screen = TEXT;
    }
    
    private void showMenu(int id) {
        this.gameAssets.loadMenu(id);
        this.menuId = id;
        this.selected = 0;
        this.screen = MENU;
    }
    
    protected synchronized void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        int centre = GameAssets.screenWidth / 2;
        int top = 30;
        if (this.screen == PLAY || this.menuId == 99) {
            this.renderer.paint(g);
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, getWidth(), getHeight());
            top = 45;
        } else {
            g.setColor(BACKGROUND);
            g.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
        } 
        if (this.screen == PICKER) {
            this.picker.paint(g);
        } else if (this.screen == TEXT) {
            for (int i = 0; i < this.textLines.length; i++)
                TextRenderer.drawText(g, this.textLines[i], centre, 4 + i * 10, GameAssets.whiteFontImage);
        } 
        if (this.screen != MENU)
            return;
        if (this.menuId == 0) {
            TextRenderer.drawText(g, GameAssets.gameName, centre, 8, GameAssets.whiteFontImage);
        } else if (this.menuId == 21) {
            g.drawImage(this.renderer.resultImage, centre, 4, Graphics.TOP | Graphics.HCENTER);
            BoardRenderer.paintNumber(g, this.renderer.digitImages, centre, 48, this.board.score, Graphics.TOP | Graphics.RIGHT, 18);
            top = 70;
        } 
        for (int i = 0; i < this.gameAssets.menuItems.length; i++)
            TextRenderer.drawText(g, this.gameAssets.menuItems[i], centre, top + i * 10, 
                    (i == this.selected) ? this.gameAssets.blackFontImage : GameAssets.whiteFontImage);
    }
    
    /**
     * In play the soft keys pause and every other key goes to the board; a text page goes back to
     * the main menu on 5/select or a soft key; in a menu 2/up and 8/down move the selection and
     * 5/select chooses.
     */
    protected synchronized void keyPressed(int key) {
        GameAssets a = this.gameAssets;
        int count = a.menuItems.length;
        boolean softKey = key == a.starKey || key == a.leftSoftKey || key == a.poundKey || key == a.rightSoftKey;
        if (this.screen == PLAY) {
            if (softKey) {
                this.board.mode = -2;
                showMenu(99);
            } else {
                this.board.onInput(key);
                // The board takes its tick now, so a tap let go within cursor.delay still acts.
                this.board.cursor.timestamp = 0;
                this.board.update();
            } 
        } else if (this.screen == PICKER) {
            this.picker.handleKey(key);
            this.countryItem.setText(SaveStore.text(this.midlet.playerCountry));
        } else if (this.screen == TEXT) {
            if (softKey || key == a.num5Key || key == a.fireKey)
                showMenu(0);
        } else if (key == a.num2Key || key == a.upKey) {
            this.selected = (this.selected + count - 1) % count;
        } else if (key == a.num8Key || key == a.downKey) {
            this.selected = (this.selected + 1) % count;
        } else if (key == a.num5Key || key == a.fireKey) {
            choose(a.menuItems[this.selected]);
        } 
    }
    
    // moveCursor repeats pendingMove every tick while a key is held.
    protected synchronized void keyReleased(int key) {
        this.board.pendingMove = 0;
    }
    
    private void choose(String item) {
        if (item.equals("Start Game")) {
            showMenu(10);
        } else if (item.equals("Instructions")) {
            showText(new String[] { "HOW TO PLAY", "Line up 3 or more gems.", "2 4 6 8: move the cursor", 
                "5: pick a gem; 2 4 6 8", "then swap it that way.", "ARCADE: each line adds", 
                "time; fill the time bar.", "BUILD: 500 points win a", "level; buy buildings.", 
                "Use 4&6 to browse, 2&8", "to choose, 5 to buy.", "* or #: pause" });
        } else if (item.equals("Top Score")) {
            String[] lines = new String[6];
            lines[0] = "TOP SCORE";
            for (int i = 0; i < 5; i++)
                lines[i + 1] = (i + 1) + ". " + this.midlet.playerNames[i] + " " + this.midlet.playerScores[i];
            showText(lines);
        } else if (item.equals("Global Scorecard")) {
            showScorecard();
        } else if (item.equals("About Acme Games")) {
            showText(new String[] { GameAssets.gameName, "by Acme Games" });
        } else if (item.equals("ARCADE") || item.equals("Time Mode")) {
            startGame(0);
        } else if (item.equals("BUILD") || item.equals("Build Mode")) {
            startGame(1);
        } else if (item.equals("Continue")) {
            this.board.mode = 1;
            this.screen = PLAY;
        } else if (item.equals("New Game")) {
            startGame(this.board.variant);
        } else if (item.equals("Main Menu")) {
            showMenu(0);
        } else if (item.equals("Exit")) {
            this.midlet.exitGame();
        } 
    }
}
