package grid;

/**
 * One square of the board, or the cursor. GemBoard keeps the values and BoardRenderer draws
 * from them.
 */
public class Cell {
    public int col;
    
    public int row;
    
    // 1..7 for a gem, negative for a cleared cell.
    public int gem;
    
    // 1 marks the hint or the selected cell, which is then animated.
    public int state;
    
    // Animation frame, 0..3.
    public int frame;
    
    // Repaints counted toward the next frame, 0..3.
    public int tick;
    
    // 10 while the cell is part of a matched run.
    public int marked;
    
    // -1 until the cell has dropped in, then 1.
    public int fallMark;
    
    // Milliseconds between two ticks of the cursor.
    public int delay;
    
    public long timestamp;
}
