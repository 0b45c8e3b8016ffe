package game;

import app.board.BoardRenderer;
import app.board.GemBoard;
import assets.GameAssets;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The game's one Canvas: the menus, the board and the country picker. A loop thread updates the
 * board in play and repaints every GameAssets.defaultSpeed milliseconds.
 */
public final class GameScreen extends Canvas implements Runnable {
    
    // What the screen shows: a menu of gameAssets.menuItems, or the board in play.
    static final int MENU = 0;
    
    static final int PLAY = 2;
    
    // Menus share one background, on which the white and the black font both read.
    private static final int BACKGROUND = 0x808080;
    
    public GameMIDlet midlet;
    
    public GameAssets gameAssets;
    
    // The screen that the country picker returns to.
    public Displayable returnScreen;
    
    public GemBoard board;
    
    public BoardRenderer renderer;
    
    CountryPicker picker;
    
    int screen;
    
    // The loadMenu id of the menu shown, or of the one over the board while paused.
    int menuId;
    
    int selected;
    
    // When the time-mode timer last went down.
    private long timerTick;
    
    public GameScreen(GameMIDlet midlet, GameAssets gameAssets) {
        this.midlet = midlet;
        this.gameAssets = gameAssets;
        this.board = new GemBoard();
        this.board.engine = gameAssets;
        this.renderer = new BoardRenderer(this.board);
        this.renderer.loadImages();
        this.renderer.overlayImage = GameAssets.loadImage("/ov");
        this.board.setTicker(this.renderer);
        this.picker = new CountryPicker(this);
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
     * In time mode the timer goes down by one every 100 ms while the board is in play (phase 2).
     * At 380 the level is won and update() counts down to the next one, so it holds there.
     */
    private void play() {
        this.board.update();
        long now = System.currentTimeMillis();
        if (this.board.variant != 0 || this.board.phase != 2 || this.board.timer >= 380) {
            this.timerTick = now;
        } else if (now - this.timerTick >= 100) {
            this.board.timer--;
            this.timerTick = now;
        } 
    }
    
    private void startGame(int variant) {
        this.board.setMode(variant);
        this.board.startGame();
        this.screen = PLAY;
    }
    
    private void gameOver() {
        this.renderer.loadResultImage();
        showMenu(21);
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
        if (this.screen != MENU)
            return;
        if (this.menuId == 0) {
            TextRenderer.drawText(g, GameAssets.gameName, centre, 8, GameAssets.whiteFontImage);
        } else if (this.menuId == 21) {
            g.drawImage(this.renderer.resultImage, centre, 4, Graphics.TOP | Graphics.HCENTER);
            BoardRenderer.paintNumber(g, this.renderer.digitImages, centre, 48, this.board.score, 0, 0);
            top = 70;
        } 
        for (int i = 0; i < this.gameAssets.menuItems.length; i++)
            TextRenderer.drawText(g, this.gameAssets.menuItems[i], centre, top + i * 10, 
                    (i == this.selected) ? this.gameAssets.blackFontImage : GameAssets.whiteFontImage);
    }
    
    /**
     * In play the soft keys pause and every other key goes to the board; in a menu 2/up and 8/down
     * move the selection and 5/select chooses.
     */
    protected synchronized void keyPressed(int key) {
        GameAssets a = this.gameAssets;
        int count = a.menuItems.length;
        if (this.screen == PLAY) {
            if (key == a.moneyX || key == a.moneyY || key == a.timerX || key == a.timerY) {
                this.board.mode = -2;
                showMenu(99);
            } else {
                this.board.onInput(key);
            } 
        } else if (key == a.softKeyRightX || key == a.softKeyRightY) {
            this.selected = (this.selected + count - 1) % count;
        } else if (key == a.softKeyCenterX || key == a.softKeyCenterY) {
            this.selected = (this.selected + 1) % count;
        } else if (key == a.softKeyLeftX || key == a.softKeyLeftY) {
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
