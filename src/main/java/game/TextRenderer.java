package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from a glyph sheet: one row of equal cells for the printable ASCII characters, space
 * (32) to tilde (126), so a cell is the sheet's width / 95 wide and its full height tall.
 */
public final class TextRenderer {
    
    private static final int FIRST_CHAR = 32;
    
    public static final int CHAR_COUNT = 95;
    
    /**
     * GameAssets.configureDevice builds one for the chosen screen. The glyph cells do not depend
     * on the screen, so drawing needs no instance.
     */
    public TextRenderer(int screenWidth, int screenHeight) {}
    
    /**
     * x is the centre of the text and y its top. Characters outside the sheet leave a blank cell,
     * and a null font draws nothing.
     */
    public static void drawText(Graphics graphics, String text, int x, int y, Image font) {
        if (font == null)
            return;
        int cellWidth = font.getWidth() / CHAR_COUNT;
        int left = x - text.length() * cellWidth / 2;
        for (int i = 0; i < text.length(); i++) {
            int glyph = text.charAt(i) - FIRST_CHAR;
            if (glyph > 0 && glyph < CHAR_COUNT)
                graphics.drawRegion(font, glyph * cellWidth, 0, cellWidth, font.getHeight(), 0, 
                        left + i * cellWidth, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
