/*
 * Runs an 8x8 match-three gem board through two entry points: onInput turns keys into a pending
 * cursor move, a selection toggle or, in variant 1, buy-menu choices, and update advances the game
 * one step per call. While phase is 1, update plays a one-cell-per-call shuffle. In phase 2 it
 * hands the cursor cell to processTick, which every cursor.delay milliseconds moves the cursor,
 * animates a swap and steps the subState cycle: scan with findMatches, fade marked gems, drop gems
 * into the gaps, then rescan. These paths share the cells, cursor, timer and points, and the menu
 * reuses matchRun and pendingTaps. Call setRenderer before startGame when variant is 0 or 1,
 * because resetBoard uses the renderer; set engine before setMode(1), onInput or update.
 */
package app.board;

import assets.GameAssets;
import grid.Cell;

public final class GemBoard
{
  /**
   * Direction 1..4 of the swap in progress, copied from pendingMove by moveCursor while a cell is
   * selected; 0 when no swap is running.
   */
  int moveDir;
  /**
   * Swap animation offset: it rises by 7 per tick to 21 before the gems trade places, and falls
   * back to 0 if the swap made no match.
   */
  int fallProgress;
  /**
   * Holds 26 rows of three values and is filled only for variant 1. Column 0 holds -n for an
   * unbought row of item n and is set to +n once bought.
   */
  int[][] levelTable;
  public Cell cursor;
  public int timer;
  public int score;
  /**
   * -1 lets findMatches search for a hint move; selectCell sets it to 1, so the first hint found
   * is kept until the next rescan.
   */
  private int swapState;
  /**
   * Step of the cycle run by processTick: 2 scan, 1 fade marked gems, 11 drop gems, 3 no match
   * found, 4 refill a cleared column.
   */
  private int subState;
  /**
   * Counts update calls without a selection; above 100 the saved hint cell is highlighted.
   */
  private int idleTicks;
  public int swapCol;
  public int swapRow;
  private int targetCol;
  public int pendingMove;
  public Cell[][] cells;
  private int lastBonus;
  public GameAssets engine;
  public int level;
  public int phase;
  private BoardRenderer renderer;
  public int stage;
  public int waitState;
  int pendingBonus;
  int scanStart;
  /**
   * In findMatches this counts the equal gems after scanStart, so 2 means a run of three. In the
   * variant 1 menu it is reused as the selected item index, -1 to 5.
   */
  int matchRun;
  /**
   * Used as the menu's 0/1 choice, and update also waits for it to reach -50 or below before
   * advancing a level.
   */
  int pendingTaps;
  /**
   * Number of bought levelTable rows per item, indexed by item number minus one.
   */
  int[] columnFill;
  /**
   * Count of bought levelTable rows. It is set to 30 after all 26 are bought, and to 100 by
   * startNextLevel when nothing is left.
   */
  int filledSlots;
  public int points;
  int lastChain;
  int chainCount;
  public int hintCol;
  public int hintRow;
  public int variant;
  public int mode;

  /**
   * Fills every cell with a random gem and nudges it away from three equal gems in a line, then
   * resets the cursor, the scan cycle and the per-variant state. Cells in rows 0 and 1 are
   * compared with the two cells to their left; lower rows are compared only with the two cells
   * above.
   */
  private void resetBoard()
  {
    for (int y = 0; y < 8; y++) {
      for (int x = 0; x < 8; x++) {
        cells[x][y].frame = 0;
        initCell(x, y);
        if (y >= 2) bumpIfMatch(x, x, y - 1, y - 2, x, y);
        else if (x >= 2) bumpIfMatch(x - 1, x - 2, y, y, x, y);
        // -1 flags the cell for the phase-1 shuffle in update, which sets it to 1 once the cell is
        // handled.
        cells[x][y].fallMark = -1;
      }
    }

    phase = 1;
    cursor.state = 0;
    // A cursor gem of -1 selects the case processTick handles, and delay sets 100 ms between
    // handled ticks.
    cursor.gem = -1;
    cursor.delay = 100;
    cursor.col = (cursor.row = 0);
    swapState = -1;
    subState = 2;
    stage = randomOneTo(3);
    stage = 2;
    if (variant == 0) {
      timer = 200;
      renderer.releaseRoomImages();
    }
    // Phase -1 makes update do nothing until finishRound sets phase 1 after the menu.
    if (variant == 1) {
      renderer.loadRoomImages();
      phase = -1;
    }
    this.pendingTaps = 0;
    this.points = 0;
  }

  static int randomOneTo(int limit)
  {
    // Masking the sign bit keeps the remainder non-negative, so the result lies in 1..limit; for a
    // limit of 8 it is 1..8.
    return 1 + (GameAssets.random.nextInt() & 0x7FFFFFFF) % limit;
  }

  private void initCell(int col, int row)
  {
    cells[col][row].col = col;
    cells[col][row].row = row;
    clearCell(col, row, 0);
    // Gem values are 1..7. Negative values elsewhere mark gems that have been cleared.
    cells[col][row].gem = (1 + (GameAssets.random.nextInt() & 0x7FFFFFFF) % 7);
  }

  private void clearCell(int col, int row, int state)
  {
    // State 1 highlights a cell, either as the selection or as the hint; 0 is plain.
    cells[col][row].state = state;
    cells[col][row].frame = 0;
    cells[col][row].tick = 0;
    cells[col][row].marked = 0;
  }

  /**
   * When both reference cells equal the target, the target gem steps up by one and wraps 7 to 1.
   * Two 3s above a new 3 turn it into 4, and two 7s turn a 7 into 1. Only one step is taken, and
   * the new value is not checked again.
   */
  private boolean bumpIfMatch(int c1, int c2, int r1, int r2, int c3, int r3)
  {
    if ((cells[c1][r1].gem == cells[c3][r3].gem) && (cells[c2][r2].gem == cells[c3][r3].gem))
    {
      cells[c3][r3].gem = (cells[c3][r3].gem + 1); 
      cells[c3][r3].gem = (
        (cells[c3][r3].gem > 7) ? 1 : cells[c3][r3].gem);
      return true;
    }
    return false;
  }

  public final void update()
  {
    // Phase 1 shows the board shuffle and phase 2 runs play. Any other value, such as the -1 that
    // resetBoard sets in variant 1, does nothing.
    switch (this.phase)
    {
    case 1:
      int y = 0;
      switch (this.stage)
      {
      case 1:
      {
        int x;
        for (x = 0; x < 8; x++) {
          for (y = 0; y < 8; y++) {
            if (this.swapCol <= 5) {
              this.swapCol += 1;
              return;
            }
            for (int i = y; i >= 0; i--) {
              if (this.cells[x][i].fallMark < 0) {
                this.cells[x][i].fallMark = 1;
              }
              if (i == 0) {
                this.cells[x][i].gem = this.cells[x][(7 - y)].gem;
                this.swapCol = 0;
              } else {
                this.cells[x][i].gem = this.cells[x][(i - 1)].gem;
              }
              this.swapCol = 0;
            }
          }
        }

        if ((x == 8) && (y == 8)) {
          this.phase = 2;
          this.swapCol = 0;
          return;
        }
        break;
      }
      // Finds the first cell still flagged -1, flags it 1, and rotates its column from that row up
      // to row 0 by adjacent swaps, ending with a swap of rows 0 and 7-y. Each call handles one
      // cell, so 64 calls pass before a later call sets phase 2.
      case 2:
      {
        int x;
        for (x = 0; x < 8; x++) {
          for (y = 0; y < 8; y++) {
            if (this.cells[x][y].fallMark < 0) {
              this.cells[x][y].fallMark = 1;
              for (int i = y; i >= 0; i--) {
                if (i == 0)
                  swapCells(x, i, x, 7 - y);
                else {
                  swapCells(x, i, x, i - 1);
                }
              }
              return;
            }
          }

        }

        // Reached only when no flagged cell remains; both loop counters then end at 8.
        if ((x == 8) && (y == 8)) {
          this.phase = 2;
        }
        break;
      }
      }
      break;
    case 2:
      switch (this.variant) {
      case 0:
        processTick(this.cursor);

        if (this.timer <= 0) {
          this.mode = -1;
          return;
        }

        // At 380 or more the level target is reached. handleKey stops selection, and update waits
        // for pendingTaps to drop to -50 or below before the next level.
        if (this.timer >= 380) {
          if (this.pendingTaps <= -50) {
            this.level += 1;
            this.phase = 1;
            resetBoard();
          }
          return;
        }
        // After more than 100 idle calls the hint cell is highlighted. This branch returns before
        // the increment, so idleTicks stops growing.
        if ((this.idleTicks > 100) && (this.cursor.state != 1)) {
          if (this.cells[this.hintCol][this.hintRow].state == 0) {
            clearCell(this.hintCol, this.hintRow, 1);
          }

          return;
        }
        // The column refill in subState 4 does not count as idle time.
        if ((this.cursor.state != 1) && (this.subState != 4)) {
          this.idleTicks += 1;
          return;
        }
        this.idleTicks = 0;
        break;
      case 1:
        // Play runs only while waitState is -1, which finishRound sets when the menu is left.
        if (this.waitState == -1) {
          processTick(this.cursor);

          // Points count only this level's matches. Once they reach 500 and pendingTaps is -50 or
          // below, the level advances, and resetChain leaves waitState at -22.
          if ((this.points >= 500) && (this.pendingTaps <= -50)) {
            this.waitState = 1;
            this.level += 1;
            this.scanStart = 0;
            this.phase = 1;
            resetBoard();
            resetChain();
          }
        }
        break;
      }
      break;
    }
  }

  /**
   * Opens the menu with no item selected (matchRun -1) while unbought rows remain. Otherwise it
   * only sets filledSlots to 100, so the next select key calls finishRound.
   */
  final void startNextLevel()
  {
    this.pendingTaps = 0;
    this.waitState = -2;
    if (this.filledSlots < this.levelTable.length) {
      sendState(-2);
      this.matchRun = -1;
    } else {
      this.filledSlots = 100;
    }

    this.pendingBonus = 0;
  }

  private void selectCell(int col, int row)
  {
    this.hintRow = row;
    this.hintCol = col;
    this.swapState = 1;
    this.idleTicks = 0;
  }

  /**
   * Marks cells scanStart..scanStart+matchRun of column x. With scanStart 2 and matchRun 2, rows
   * 2, 3 and 4 get marked 10 and the run scores 15.
   */
  private boolean markRowMatch(int x)
  {
    if (this.matchRun >= 2) {
      for (int y = this.scanStart; y <= this.scanStart + this.matchRun; y++) {
        this.cells[x][y].marked = 10;
      }
      awardScore(this.matchRun);
      return true;
    }
    return false;
  }

  private boolean markColumnMatch(int y)
  {
    if (this.matchRun >= 2) {
      for (int x = this.scanStart; x <= this.scanStart + this.matchRun; x++) {
        if (this.cells[x][y].marked != 10) {
          this.cells[x][y].marked = 10;
        }
      }
      awardScore(this.matchRun);
      return true;
    }
    return false;
  }

  private void awardScore(int count)
  {
    // The bonus is 15 for a run of three (count 2), 20 for four and 25 for five. It is added to
    // both the level points and the total score, and every run adds 15 to timer.
    this.lastBonus = (15 + (count - 2) * 5);
    this.points += this.lastBonus;
    this.score += this.lastBonus;
    this.timer += 15;
  }

  // Scans rows, then columns, marking runs of three or more; while no hint is set it also looks for a possible move.
  private boolean findMatches()
  {
    // Each call marks at most one run. Once found is true, the next run break or column end
    // returns before any other mark, so cascades resolve one run per scan cycle.
    boolean found = false;
    for (int x = 0; x < 8; x++) {
      int matchGem = this.cells[x][0].gem;
      clearScanState();

      for (int y = 1; y < 8; y++) {
        // Equality and a sum of zero both continue a run, so a gem and its negated copy count as
        // the same gem.
        if ((matchGem == this.cells[x][y].gem) || (
          matchGem + this.cells[x][y].gem == 0))
        {
          this.matchRun += 1;
        } else {
          // Runs only while swapState is -1. A single gem (matchRun 0) or a pair (matchRun 1)
          // ending just before y is tested for an equal gem one swap away, and selectCell keeps
          // the first hit.
          if (this.swapState == -1)
          {
            if (this.matchRun == 0) {
              if ((y + 1 < 8) && (this.cells[x][(y + 1)].gem == matchGem)) {
                if ((y + 2 < 8) && (this.cells[x][(y + 2)].gem == matchGem)) {
                  selectCell(x, y);
                }
                else if ((x - 1 >= 0) && (this.cells[(x - 1)][y].gem == matchGem)) {
                  selectCell(x - 1, y);
                }
                else if ((x + 1 < 8) && (this.cells[(x + 1)][y].gem == matchGem)) {
                  selectCell(x + 1, y);
                }
              }
            }
            else if (this.matchRun == 1) {
              if ((x - 1 >= 0) && (y - 3 >= 0) && (this.cells[(x - 1)][(y - 3)].gem == matchGem)) {
                selectCell(x - 1, y - 3);
              }
              else if ((x - 1 >= 0) && (this.cells[(x - 1)][y].gem == matchGem)) {
                selectCell(x - 1, y);
              }
              else if ((y - 4 >= 0) && (this.cells[x][(y - 4)].gem == matchGem)) {
                selectCell(x, y - 4);
              }
              else if ((y + 1 < 8) && (this.cells[x][(y + 1)].gem == matchGem)) {
                selectCell(x, y + 1);
              }
              else if ((x + 1 < 8) && (y - 3 >= 0) && (this.cells[(x + 1)][(y - 3)].gem == matchGem)) {
                selectCell(x + 1, y - 3);
              }
              else if ((x + 1 < 8) && (this.cells[(x + 1)][y].gem == matchGem)) {
                selectCell(x + 1, y);
              }
            }
          }
          if (found) {
            return found;
          }

          if (markRowMatch(x)) {
            found = true;
          }

          // The next run starts at y with the new gem.
          matchGem = this.cells[x][y].gem;
          this.scanStart = y;
          this.matchRun = 0;
        }
      }

      if (found) {
        return found;
      }

      // A run that reaches the last row has no break after it, so it is checked here.
      if (markRowMatch(x)) {
        found = true;
      }
    }
    // Horizontal pass, reached only if no vertical run was marked; it follows the same rules with
    // x and y exchanged.
    for (int y = 0; y < 8; y++) {
      int matchGem = this.cells[0][y].gem;
      clearScanState();

      for (int x = 1; x < 8; x++) {
        if ((matchGem == this.cells[x][y].gem) || (
          matchGem + this.cells[x][y].gem == 0))
        {
          this.matchRun += 1;
        } else {
          if (this.swapState == -1)
          {
            if (this.matchRun == 0) {
              if ((x + 1 < 8) && (this.cells[(x + 1)][y].gem == matchGem)) {
                if ((x + 2 < 8) && (this.cells[(x + 2)][y].gem == matchGem)) {
                  selectCell(x - 1, y);
                }
                else if ((y - 1 >= 0) && (x + 1 < 8) && (this.cells[x][(y - 1)].gem == matchGem)) {
                  selectCell(x, y - 1);
                }
                else if ((y + 1 < 8) && (x + 1 < 8) && (this.cells[x][(y + 1)].gem == matchGem))
                  selectCell(x, y + 1);
              }
            }
            else if (this.matchRun == 1) {
              if ((x - 4 >= 0) && (this.cells[(x - 4)][y].gem == matchGem))
                selectCell(x - 4, y);
              else if ((x + 1 < 8) && (this.cells[(x + 1)][y].gem == matchGem))
                selectCell(x + 1, y);
              else if ((y + 1 < 8) && (this.cells[x][(y + 1)].gem == matchGem))
                selectCell(x, y + 1);
              else if ((y + 1 < 8) && (x - 3 >= 0) && (this.cells[(x - 3)][(y + 1)].gem == matchGem))
                selectCell(x - 3, y + 1);
              else if ((y - 1 >= 0) && (this.cells[x][(y - 1)].gem == matchGem))
                selectCell(x, y - 1);
              else if ((y - 1 >= 0) && (x - 3 >= 0) && (this.cells[(x - 3)][(y - 1)].gem == matchGem))
                selectCell(x - 3, y - 1);
            }
          }
          if (found) {
            return found;
          }

          if (markColumnMatch(y)) {
            found = true;
          }

          matchGem = this.cells[x][y].gem;
          this.scanStart = x;
          this.matchRun = 0;
        }
      }

      if (found) {
        return found;
      }

      if (markColumnMatch(y)) {
        found = true;
      }
    }
    return found;
  }

  private void clearScanState()
  {
    this.scanStart = 0;
    this.matchRun = 0;
  }

  private void processTick(Cell tickCell)
  {
    // Acts only when cursor.delay milliseconds have passed since the last handled tick. Cursor
    // state 0 runs the subState cycle, 1 waits for a move from a selected cell, 2 animates the
    // swap forward and 3 animates it back.
    if (System.currentTimeMillis() - tickCell.timestamp >= tickCell.delay) {
      tick:
      switch (tickCell.gem)
      {
      case -1:
        if (tickCell.state == 0)
        {
          moveCursor();

          switch (this.subState)
          {
          case 2:
            // A match starts the fade. With no match the cycle moves to 3, where a swapState of -1
            // means no hint move was found either.
            if (findMatches()) {
              this.subState = 1;

              this.engine.playEffectSound();
            } else {
              this.subState = 3;
            }
            break;
          case 1:
          {
            // Each marked cell advances frame 0..3 over four ticks, then its gem is negated. Once
            // no cell is marked, the drop step starts.
            int allIdle = 1;
            for (int x = 0; x < 8; x++) {
              for (int y = 0; y < 8; y++) {
                if (this.cells[x][y].marked == 10) {
                  if (this.cells[x][y].frame < 3) {
                    this.cells[x][y].frame += 1;
                  } else {
                    this.cells[x][y].marked = 0;
                    this.cells[x][y].gem = -this.cells[x][y].gem;
                    this.cells[x][y].frame = 0;
                  }
                  allIdle = 0;
                }
              }
            }
            if (allIdle != 0) this.subState = 11;

            break;
          }
          case 11:
          {
            // Handles the first negative gem per tick: every gem above it moves down one row and
            // row 0 gets a new random gem, so a vertical run of three takes three ticks. When none
            // is left, scanning resumes and the hint search is enabled again.
            int x;
            int y = 0;
            for (x = 0; x < 8; x++) {
              for (y = 0; y < 8; y++) {
                if (this.cells[x][y].gem < 0) {
                  for (int i = y; i >= 0; i--) {
                    if (i == 0)
                      initCell(x, 0);
                    else {
                      this.cells[x][i].gem = this.cells[x][(i - 1)].gem;
                    }
                  }
                  if (this.cells[x][y].state == 1) {
                    this.cells[x][y].state = 0;
                    this.cells[x][y].frame = 0;
                  }
                  break tick;
                }
                if (this.cells[x][y].state == 1) {
                  this.cells[x][y].state = 0;
                  this.cells[x][y].frame = 0;
                }
              }
            }

            if ((x == 8) && (y == 8)) {
              this.subState = 2;
              if (this.swapState == 1)
                this.swapState = -1;
            }
            break;
          }
          case 4:
          case 3:
            // Acts only when the last scan found neither a match nor a hint move.
            if (this.swapState == -1)
              switch (this.variant)
              {
              case 0:
                if (this.timer >= 0) {
                  if (this.subState == 3)
                  {
                    // No match was found, so variant 0 clears one random column by
                    // setting all its gems to -1. Each later tick refills one cell until none is
                    // negative.
                    this.subState = 4;
                    this.targetCol = (randomOneTo(8) - 1);
                    for (int i = 0; i < 8; i++) {
                      this.cells[this.targetCol][i].gem = -1;
                    }

                  }
                  else if (this.subState == 4) {
                    // Each tick bubbles the first negative gem of targetCol up to row 0 by swaps
                    // and replaces it there. A column that is all -1 takes eight ticks to fill,
                    // and the ninth finds it settled.
                    boolean settled = true;
                    scan:
                    for (int i = 0; i < 8; i++) {
                      if (this.cells[this.targetCol][i].gem < 0) {
                        for (int y = i; y >= 0; y--) {
                          if (y == 0) {
                            initCell(this.targetCol, y);
                            settled = false;
                            break scan;
                          }
                          swapCells(this.targetCol, y, this.targetCol, y - 1);
                        }
                      }
                    }
                    if (settled)
                      this.subState = 2;
                  }
                }
                break;
              case 1:
                // In variant 1 a board with no move left sets mode -1.
                this.mode = -1;
                break;
              }
            break;
          }
        }
        else if (tickCell.state == 1)
        {
          if (this.pendingMove > 0) {
            // subState 1 forces a full fade, drop and rescan after the swap, and swapState -1
            // drops the saved hint.
            this.subState = 1;

            this.swapState = -1;
            this.swapCol = this.cursor.col;
            this.swapRow = this.cursor.row;

            moveCursor();

            // swapRow and swapCol hold the cursor position from before moveCursor, which wraps
            // around the board. A move off the edge is rejected so it can't become a swap with the
            // far side.
            boolean result = true;
            switch (this.moveDir) {
            case 1:
              if (this.swapRow == 0) result = false; break;
            case 2:
              if (this.swapRow == 7) result = false; break;
            case 3:
              if (this.swapCol == 0) result = false; break;
            case 4:
              if (this.swapCol == 7) {
                result = false;
              }
            }
            if (result)
              tickCell.state = 2;
            else {
              this.pendingMove = 0;
              tickCell.state = 0;
              this.moveDir = 0;
            }
          }
        }
        else if (tickCell.state == 2)
        {
          // Three steps of +7 reach 21 (0, 7, 14, 21) before the gems trade places. If no match
          // results, state 3 runs the same steps back and swaps them again.
          if (this.fallProgress >= 21) {
            swapCells(this.cursor.col, this.cursor.row, this.swapCol, this.swapRow);

            if (!findMatches()) {
              tickCell.state = 3;
            } else {
              this.pendingMove = 0;
              tickCell.state = 0;
              this.moveDir = 0;
              this.fallProgress = 0;

              this.engine.playEffectSound();
            }
          }
          else
          {
            this.fallProgress += 7;
          }
        } else if (tickCell.state == 3)
        {
          // When the offset is back at 0, the gems return to their places and the cursor is
          // released.
          if (this.fallProgress <= 0) {
            swapCells(this.swapCol, this.swapRow, this.cursor.col, this.cursor.row);

            this.pendingMove = 0;
            tickCell.state = 0;
            this.moveDir = 0;
          }
          else
          {
            this.fallProgress -= 7;
          }
        }
        break;
      }

      tickCell.timestamp = System.currentTimeMillis();
    }
  }

  /**
   * The variant should be set through setMode first, because levelTable is filled only for variant
   * 1.
   */
  public final void startGame() {
    this.score = 0;
    this.level = 1;
    this.mode = 1;

    this.cells = new Cell[8][8];

    for (int y = 0; y < 8; y++)
      for (int x = 0; x < 8; x++)
        this.cells[x][y] = new Cell();
    this.cursor = new Cell();

    this.columnFill = new int[6];

    this.levelTable = new int[26][3];

    resetBoard();

    resetBoard();

    // Column 0 of each row is minus the item number (1..6) that owns it. The rows split 6, 13, 4,
    // 1, 1, 1 across items 1 to 6, matching bonusFor and totalling 26.
    if (this.variant == 1) {
      for (int x = 0; x < this.levelTable.length; x++) {
        int d = 0; int d1 = 0; int d2 = 0;
        switch (x)
        {
        case 0:
        case 10:
        case 15:
        case 18:
          d = -3;
          if (x == 0) {
            d1 = 64; d2 = 51;
          }
          else if (x == 10) {
            d1 = 92; d2 = 95;
          }
          else if (x == 15) {
            d1 = 34; d2 = 154;
          }
          else if (x == 18) {
            d1 = 122; d2 = 139;
          }

          break;
        case 1:
          d = -2;
          d1 = 43; d2 = 67;
          break;
        case 2:
          d = -2;
          d1 = 17; d2 = 77;
          break;
        case 3:
          d = -1;
          d1 = 53; d2 = 60;
          break;
        case 4:
          d = -1;
          d1 = 108; d2 = 58;
          break;
        case 5:
          d = -2;
          d1 = 106; d2 = 52;
          break;
        case 6:
          d = -2;
          d1 = 72; d2 = 77;
          break;
        case 7:
          d = -2;
          d1 = 48; d2 = 81;
          break;
        case 8:
          d = -2;
          d1 = 132; d2 = 77;
          break;
        case 9:
          d = -1;
          d1 = 111; d2 = 90;
          break;
        case 11:
          d = -5;
          d1 = 28; d2 = 115;
          break;
        case 12:
          d = -2;
          d1 = 160; d2 = 92;
          break;
        case 13:
          d = -4;
          d1 = 124; d2 = 104;
          break;
        case 14:
          d = -1;
          d1 = 80; d2 = 102;
          break;
        case 16:
          d = -1;
          d1 = 24; d2 = 160;
          break;
        case 17:
          d = -2;
          d1 = 168; d2 = 112;
          break;
        case 19:
          d = -2;
          d1 = 104; d2 = 150;
          break;
        case 20:
          d = -6;
          d1 = 0; d2 = 173;
          break;
        case 21:
          d = -2;
          d1 = 161; d2 = 149;
          break;
        case 22:
          d = -2;
          d1 = 139; d2 = 155;
          break;
        case 23:
          d = -1;
          d1 = 112; d2 = 176;
          break;
        case 24:
          d = -2;
          d1 = 160; d2 = 188;
          break;
        case 25:
          d = -2;
          d1 = 134; d2 = 194;
        }

        this.levelTable[x][0] = d;
        this.levelTable[x][1] = d1;
        this.levelTable[x][2] = d2;
      }
      this.filledSlots = 0;
    }
  }

  private void swapCells(int c1, int r1, int c2, int r2)
  {
    // Only gem values move; state, frame and marks stay with their positions.
    int gem = this.cells[c1][r1].gem;
    this.cells[c1][r1].gem = this.cells[c2][r2].gem;
    this.cells[c2][r2].gem = gem;
  }

  private void moveCursor()
  {
    // Applies pendingMove 1..4 as up, down, left and right, wrapping at the edges: moving up from
    // row 0 lands on row 7. pendingMove is not cleared here.
    switch (this.pendingMove)
    {
    case 1:
      this.cursor.row -= 1;
      this.cursor.row = (
        (this.cursor.row < 0) ? 7 : this.cursor.row);
      break;
    case 2:
      this.cursor.row += 1;
      this.cursor.row = (
        (this.cursor.row > 7) ? 0 : this.cursor.row);
      break;
    case 3:
      this.cursor.col -= 1;
      this.cursor.col = (
        (this.cursor.col < 0) ? 7 : this.cursor.col);
      break;
    case 4:
      this.cursor.col += 1;
      this.cursor.col = (
        (this.cursor.col > 7) ? 0 : this.cursor.col);
    }
    // While a cell is selected, this removes the highlight from the new cursor cell and from
    // swapCol/swapRow, and records the direction for the edge check in processTick.
    if (this.cursor.state == 1) {
      clearCell(this.cursor.col, this.cursor.row, 0);
      clearCell(this.swapCol, this.swapRow, 0);

      this.moveDir = this.pendingMove;
    }
  }

  public final void setMode(int variant)
  {
    this.variant = variant;
    // Variant 1 begins in waitState -3, where the select key calls resetChain.
    if (variant == 1) {
      this.waitState = -3;
      sendState(-3);
    }
  }

  private void sendState(int state)
  {
    // Passes the state and the current score to the engine, and resets the menu choice to 0.
    this.engine.loadItemInfo(state, this.score);
    this.pendingTaps = 0;
  }

  private void resetChain()
  {
    this.lastChain = 0;
    this.chainCount = 0;
    this.waitState = -22;

    // Clearing matchRun also resets the menu selection to index 0.
    this.scanStart = (this.matchRun = 0);
  }

  public final void onInput(int key) {
    // Variant 0 always plays. Variant 1 dispatches on waitState: -2 is the buy menu, -1 is play
    // and -3 waits for select.
    switch (this.variant)
    {
    case 0:
      handleKey(key);
      break;
    case 1:
      switch (this.waitState)
      {
      case -2:
        if ((key == this.engine.num5Key) || (key == this.engine.fireKey))
        {
          // A selection of -1 means no item is selected, so 5/select leaves the menu.
          if (this.matchRun == -1) {
            finishRound();
          }
          else {
            if (this.filledSlots <= this.levelTable.length) {
              if (this.pendingTaps == 0) {
                if (this.engine.canBuy) {
                  // value is the item number 1..6, and the first row still holding -value is
                  // claimed. The price is 1500 plus 500 per index, so index 2 costs 2500.
                  int value = this.matchRun + 1;

                  for (int i = 0; i < this.levelTable.length; i++) {
                    if (this.levelTable[i][0] + value == 0) {
                      this.levelTable[i][0] = value;
                      this.columnFill[value - 1] += 1;
                      this.filledSlots += 1;
                      System.out.println("set pos isfull = " + this.filledSlots);
                      break;
                    }
                  }

                  this.score -= (1500 + this.matchRun * 500);

                  // Buying the last of the 26 rows adds 25000 and sets filledSlots to 30.
                  // resetChain is then skipped, so waitState stays -2 and the next select calls
                  // finishRound.
                  if (this.filledSlots == this.levelTable.length) {
                    this.score += 25000;

                    this.engine.loadItemInfo(10, -1);
                    this.filledSlots = 30;
                  }
                }
                if (this.filledSlots != 30) resetChain();
              } else if (this.pendingTaps == 1)
              {
                startNextLevel();
              } } else { finishRound(); }
          }
        }
        else if ((key == this.engine.num4Key) || (key == this.engine.leftKey)) {
          if (this.matchRun > -1) {
            this.matchRun -= 1;
            if (this.matchRun == -1) {
              this.waitState = -2;
              sendState(-2);
            }
            else {
              sendState(this.matchRun);

              // When all of an item's rows are bought, hasRoom is false and the engine is called
              // with -1 in place of the score.
              if (!hasRoom(bonusFor(this.matchRun), this.matchRun)) {
                this.engine.loadItemInfo(this.matchRun, -1);
              }
            }
          }
          if ((this.matchRun <= 2) && (this.matchRun >= 0))
            this.pendingBonus = this.matchRun;
        }
        else if ((key == this.engine.num6Key) || (key == this.engine.rightKey)) {
          if ((this.filledSlots <= this.levelTable.length) && (this.matchRun < 5))
          {
            this.matchRun += 1;
            sendState(this.matchRun);

            if (!hasRoom(bonusFor(this.matchRun), this.matchRun)) {
              this.engine.loadItemInfo(this.matchRun, -1);
            }
          }

          // pendingBonus follows the selection: index 0..2 going left, index minus 2 at index 2 or
          // above going right.
          if (this.matchRun >= 2)
            this.pendingBonus = (this.matchRun - 2);
        }
        else if ((key == this.engine.num2Key) || (key == this.engine.upKey))
        {
          // pendingTaps acts as a two-way choice limited to 0..1: 2/up lowers it toward "Buy Now"
          // and 8/down raises it toward "Close". A value of 0 buys and 1 goes to startNextLevel.
          if (this.pendingTaps > 0) {
            this.pendingTaps -= 1;
            return;
          }
        } else if ((key == this.engine.num8Key) || (key == this.engine.downKey))
        {
          if (this.pendingTaps < 1) {
            this.pendingTaps += 1;
            return;
          }

        }

        break;
      case -1:
        handleKey(key);
        break;
      case -3:
        if ((key == this.engine.num5Key) || (key == this.engine.fireKey))
          resetChain();
        break;
      }
      break;
    }
  }

  private void finishRound() {
    this.pendingTaps = 0;
    // waitState -1 lets update run processTick again, and phase 1 runs the shuffle for any cells
    // resetBoard still has flagged before phase 2 starts.
    this.waitState = -1;

    this.engine.descriptionLines = null;

    this.matchRun = 0;

    this.phase = 1;
  }

  static int bonusFor(int i) {
    // Maps item index 0..5 to the number of levelTable rows that item owns: 6, 13, 4, then 1 each
    // for indexes 3, 4 and 5. Any other index gives 0.
    int d = 0;
    switch (i + 1)
    {
    case 1:
      d = 6;
      break;
    case 2:
      d = 13;
      break;
    case 3:
      d = 4;
      break;
    case 4:
    case 5:
    case 6:
      d = 1;
    }

    return d;
  }

  private boolean hasRoom(int need, int slot)
  {
    // True while the item at slot still has unbought rows, since need is the number of rows it
    // owns.
    return this.columnFill[slot] < need;
  }

  /**
   * 2/up, 8/down, 4/left and 6/right set pendingMove 1..4, which moveCursor applies as up, down,
   * left and right. Only 5/select selects, and only before the level target is reached.
   */
  private void handleKey(int key) {
    if ((key == this.engine.num2Key) || (key == this.engine.upKey))
      this.pendingMove = 1;
    else if ((key == this.engine.num8Key) || (key == this.engine.downKey))
      this.pendingMove = 2;
    else if ((key == this.engine.num4Key) || (key == this.engine.leftKey))
      this.pendingMove = 3;
    else if ((key == this.engine.num6Key) || (key == this.engine.rightKey))
      this.pendingMove = 4;
    else if ((key == this.engine.num5Key) || (key == this.engine.fireKey))
      if (this.variant == 1) {
        if (this.points < 500) toggleSelect();
      } else if (this.timer < 380) toggleSelect();
  }

  private void toggleSelect()
  {
    // Selecting removes any hint highlight, resets the idle count, stops a pending move and
    // highlights the cursor cell; selecting again only removes that highlight.
    if (this.cursor.state == 0) {
      this.cursor.state = 1;
      this.pendingMove = 0;
      if (this.cells[this.hintCol][this.hintRow].state == 1) {
        clearCell(this.hintCol, this.hintRow, 0);
        this.idleTicks = 0;
      }
      clearCell(this.cursor.col, this.cursor.row, 1);
    } else if (this.cursor.state == 1) {
      this.cursor.state = 0;
      clearCell(this.cursor.col, this.cursor.row, 0);
    }
  }

  public final void setRenderer(BoardRenderer renderer)
  {
    this.renderer = renderer;
  }
}
