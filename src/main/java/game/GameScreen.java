package game;

import app.board.BoardRenderer;
import app.board.GemBoard;
import assets.GameAssets;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The game's one Canvas: the menus, the board and the country picker. A loop thread repaints it
 * every GameAssets.defaultSpeed milliseconds.
 */
public final class GameScreen extends Canvas implements Runnable {
    
    // What the screen shows: a menu of gameAssets.menuItems.
    static final int MENU = 0;
    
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
    
    // The loadMenu id of the menu shown.
    int menuId;
    
    int selected;
    
    public GameScreen(GameMIDlet midlet, GameAssets gameAssets) {
        this.midlet = midlet;
        this.gameAssets = gameAssets;
        this.board = new GemBoard();
        this.board.engine = gameAssets;
        this.renderer = new BoardRenderer(this.board);
        this.renderer.loadImages();
        this.board.setTicker(this.renderer);
        this.picker = new CountryPicker(this);
        showMenu(0);
        new Thread(this).start();
    }
    
    public void run() {
        while (true) {
            repaint();
            try {
                Thread.sleep(GameAssets.defaultSpeed);
            } catch (InterruptedException e) {}
        }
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
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
        int centre = GameAssets.screenWidth / 2;
        TextRenderer.drawText(g, GameAssets.gameName, centre, 8, GameAssets.whiteFontImage);
        for (int i = 0; i < this.gameAssets.menuItems.length; i++)
            TextRenderer.drawText(g, this.gameAssets.menuItems[i], centre, 30 + i * 10, 
                    (i == this.selected) ? this.gameAssets.blackFontImage : GameAssets.whiteFontImage);
    }
    
    protected synchronized void keyPressed(int key) {
        GameAssets a = this.gameAssets;
        int count = a.menuItems.length;
        if (key == a.softKeyRightX || key == a.softKeyRightY) {
            this.selected = (this.selected + count - 1) % count;
        } else if (key == a.softKeyCenterX || key == a.softKeyCenterY) {
            this.selected = (this.selected + 1) % count;
        } else if (key == a.softKeyLeftX || key == a.softKeyLeftY) {
            if (a.menuItems[this.selected].equals("Exit"))
                this.midlet.exitGame();
        }
    }
}
