package font;

import game.TextRenderer;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A fixed-width font for the printable ASCII characters, space (32) to tilde (126). The .fnt file
 * holds one byte of cell width (at most 8) and one of cell height, then, for each of the 95
 * characters in order, one byte per pixel row with the leftmost pixel in the high bit.
 */
public final class BitmapFont {
    
    private final Image[] styleImages;
    
    private final int cellWidth;
    
    private int style;
    
    private BitmapFont(Image[] styleImages, int cellWidth) {
        this.styleImages = styleImages;
        this.cellWidth = cellWidth;
    }
    
    /**
     * Builds one glyph sheet per palette row, its glyphs in that row's first colour, so style N
     * draws in palette[N][0].
     */
    public static BitmapFont load(String path, int[][] palette) throws IOException {
        DataInputStream in = new DataInputStream(BitmapFont.class.getResourceAsStream(path));
        int width = in.readUnsignedByte();
        int height = in.readUnsignedByte();
        byte[] rows = new byte[TextRenderer.CHAR_COUNT * height];
        in.readFully(rows);
        in.close();
        int[] argb = new int[TextRenderer.CHAR_COUNT * width * height];
        Image[] images = new Image[palette.length];
        for (int s = 0; s < palette.length; s++) {
            for (int c = 0; c < TextRenderer.CHAR_COUNT; c++)
                for (int y = 0; y < height; y++)
                    for (int x = 0; x < width; x++)
                        argb[(y * TextRenderer.CHAR_COUNT + c) * width + x] = ((rows[c * height + y] << x) & 0x80) != 0 
                                ? 0xff000000 | palette[s][0] : 0;
            images[s] = Image.createRGBImage(argb, TextRenderer.CHAR_COUNT * width, height, true);
        }
        return new BitmapFont(images, width);
    }
    
    public void setStyle(int style) {
        this.style = style;
    }
    
    /**
     * y is the top of the text; x is its centre when anchor holds HCENTER, else its left edge.
     */
    public void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) == 0)
            x += text.length() * this.cellWidth / 2;
        TextRenderer.drawText(graphics, text, x, y, this.styleImages[this.style]);
    }
}
