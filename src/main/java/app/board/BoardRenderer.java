/*
 * Draws a gem-swap board and a second room screen with a bonus selector onto an MIDP Graphics,
 * reading nearly all state from a GemBoard. paint chooses a path from board.variant and
 * board.waitState. Some paths also write back to the board: cell animation ticks and frames, the
 * room scroll offsets, the sparkle counter in scanStart and the pendingTaps countdown, so the
 * repaint rate sets animation speed. Images come in groups: loadImages for the grid,
 * loadRoomImages and releaseRoomImages for the room screen, and loadResultImage. The board-taking
 * constructor loads only the font, so loadImages must run before the first paint.
 */
package app.board;

import font.BitmapFont;
import assets.GameAssets;
import game.TextRenderer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing uses 16-pixel cells in an 8x8 grid and MIDP anchor flags throughout: 20 is TOP|LEFT, 17
 * TOP|HCENTER, 24 TOP|RIGHT, 36 BOTTOM|LEFT, 40 BOTTOM|RIGHT and 3 VCENTER|HCENTER.
 */
public final class BoardRenderer {

    /**
     * Sole source of drawn state, set only by the one-argument constructor; paint dereferences it
     * on every path, so it must be non-null before painting.
     */
    private GemBoard board;
    /**
     * Cell pitch used only for placing the cursor images; paintCell and the hint arrow multiply by
     * 16 with shifts, so changing these moves only the cursor.
     */
    private int cellWidth = 16;
    private int cellHeight = 16;
    /**
     * Stays null if BitmapFont.load throws, because the constructor only prints the exception; the
     * room popups draw all their text through it.
     */
    public BitmapFont font;
    /**
     * Passed with the font path to BitmapFont.load; two pairs of 24-bit RGB values.
     */
    private static final int[][] palette = { { 0xffffff, 0xffffff }, { 0x0, 0x0 } };
    /**
     * Scratch counters kept in fields and reused by loadImages, paintRoomObjects, paintBoard and
     * the bonus loop in paint, where innerIndex doubles as icon spacing. A method looping on one
     * of them must not call another method that also uses it.
     */
    private int loopIndex;
    private int innerIndex;
    /**
     * Grid origin written by paintBoard and read by paintCell and the cursor code; the bonus popup
     * reuses both as the sparkle position, so paintCell is correct only after paintBoard has set
     * them in the same repaint.
     */
    private int drawX;
    private int drawY;
    /**
     * Cycles through 0 to 5 across repaints to choose the next sparkle spot around the selected
     * slot.
     */
    private int sparkleIndex;
    /**
     * Public and not loaded here; drawn centred over the grid when board.mode is -2.
     */
    public Image overlayImage;
    public Image iconImage;
    private Image gridRowImage;
    private Image[] gemType1Frames;
    private Image[] gemType2Frames;
    private Image[] gemType3Frames;
    private Image[] gemType4Frames;
    private Image[] gemType5Frames;
    private Image[] gemType6Frames;
    private Image warningImage;
    private Image popupImage;
    private Image cursorImage;
    private Image cursorSelectedImage;
    private Image cursorVerticalImage;
    private Image cursorHorizontalImage;
    private Image timeBarBackground;
    private Image timeBarFill;
    private Image arrowImage;
    private Image bonusPanelImage;
    private Image bonusSlotImage;
    private Image bonusSlotSelectedImage;
    private Image bonusMarkImage;
    private Image tileImage;
    private Image roomObject2SmallImage;
    private Image roomObject2Image;
    private Image roomObject6Image;
    private Image roomObject4Image;
    private Image roomObject5Image;
    private Image roomBackground;
    private Image roomObject3Image;
    private Image leftArrowImage;
    private Image rightArrowImage;
    private Image[] bonusIcons;
    private Image[] sparkleImages;
    private Image[] roomT0Frames;
    private Image[] roomT1Frames;
    private Image[] roomSFrames;
    private Image[] roomWFrames;
    /**
     * Ten images loaded from /c/0 to /c/9 by loadImages and indexed by digit value, the layout
     * paintNumber expects.
     */
    public Image[] digitImages;
    private Image[] smallDigitImages;
    private Image[] gemType7Frames;
    /**
     * Makes repeat calls to loadRoomImages no-ops and lets releaseRoomImages run only after a
     * load.
     */
    private boolean roomImagesLoaded;
    public Image resultImage;

    /**
     * Stores the board and loads the font; a failed load leaves font null without rethrowing. No
     * images are loaded here, so loadImages, and loadRoomImages for the room states, must be
     * called before paint.
     */
    public BoardRenderer(GemBoard _board) {
        this.board = _board;
        try {
            this.font = BitmapFont.load("/t/text_N60.fnt", BoardRenderer.palette);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the grid images only, leaving board and font null.
     */
    public BoardRenderer() {
        this.loadImages();
    }

    /**
     * Repaints one frame. It clears a fixed 128x160 area and sets the clip before any translation,
     * so the clip keeps its device position while later translate calls move the drawing.
     */
    public final void paint(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        graphics.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
        // With the cursor in rows 4 to 7, all later drawing moves up 30 pixels; Graphics.translate
        // adds to the current offset, so the room scroll translation below stacks on top of this
        // shift.
        if (this.board.cursor.row >= 4) {
            graphics.translate(0, -30);
        } else {
            graphics.translate(0, 0);
        }
        // Variant 0 always draws the grid and HUD; variant 1 dispatches on waitState, and
        // waitStates not listed there draw nothing beyond the cleared area.
        switch (this.board.variant) {
            case 0: {
                paintBoard(graphics);
                paintHud(graphics);
                return;
            }
            case 1: {
                switch (this.board.waitState) {
                    case -22: {
                        // scroll the room view between levels
                        // Camera scroll between levels, advanced one step per repaint. Phase 0
                        // pans left, phase 1 pans down, phase 2 pans right and phase 3 pans down
                        // again, then back to phase 0. matchRun is the x offset, scanStart the y
                        // offset and lastChain a step counter. With a 128x160 screen the limits
                        // are -52 and -80.
                        switch (this.board.chainCount) {

                            // Each repaint in phase 0 moves matchRun 4 pixels left; on a 128-wide
                            // screen 13 repaints take it from 0 to -52, and the next repaint only
                            // switches to phase 1.
                            case 0: {
                                if (this.board.matchRun > -(180 - GameAssets.screenWidth)) {
                                    this.board.matchRun -= 4;

                                } else {
                                    this.board.chainCount = 1;
                                }
                                break;
                            }
                            // With a 128x160 screen the phases run 0, 1, 2, 3, 0 and then 1 again,
                            // which finds scanStart already at -80 and matchRun at -52 and so goes
                            // straight to the closing wait and startNextLevel.
                            case 1: {

                                // Phases 1 and 3 move down in bursts: lastChain drops by 3 and
                                // scanStart by 2 per repaint, so 20 repaints take lastChain from 0
                                // to -60 and scanStart down 40 before lastChain resets and the
                                // phase changes. The inner test checks only lastChain, so a
                                // started burst always runs its full 40 pixels.
                                if (this.board.scanStart > -(240 - GameAssets.screenHeight)) {
                                    if (this.board.lastChain > -60) {
                                        this.board.lastChain -= 3;
                                        this.board.scanStart -= 2;
                                    } else {
                                        this.board.lastChain = 0;
                                        this.board.chainCount = 2;
                                    }
                                } else if (this.board.matchRun > -(180 - GameAssets.screenWidth)) {
                                    // Once scanStart is at the vertical limit the view finishes
                                    // panning left, then waits five repaints while lastChain
                                    // counts up to 4, then resets scanStart and calls
                                    // startNextLevel.
                                    this.board.matchRun -= 4;
                                } else if (this.board.lastChain < 4) {
                                    this.board.lastChain++;
                                } else {
                                    this.board.lastChain = 0;
                                    this.board.scanStart = 0;
                                    this.board.startNextLevel();
                                }
                                break;
                            }
                            // Pans back right 4 pixels per repaint until matchRun reaches 0; from
                            // -52 that takes 13 repaints.
                            case 2: {
                                if (this.board.matchRun < 0) {
                                    this.board.matchRun += 4;
                                } else {
                                    this.board.chainCount = 3;
                                }
                                break;
                            }
                            // Same steps as phase 1, except a finished burst returns to phase 0.
                            // On a 160-tall screen phase 1 takes scanStart to -40 and this phase
                            // takes it to -80.
                            case 3: {
                                if (this.board.scanStart > -(240 - GameAssets.screenHeight)) {
                                    if (this.board.lastChain > -60) {
                                        this.board.lastChain -= 3;
                                        this.board.scanStart -= 2;
                                    } else {
                                        this.board.lastChain = 0;
                                        this.board.chainCount = 0;
                                    }
                                } else if (this.board.matchRun > -(180 - GameAssets.screenWidth)) {
                                    this.board.matchRun -= 4;
                                } else if (this.board.lastChain < 4) {
                                    this.board.lastChain++;
                                } else {
                                    this.board.lastChain = 0;
                                    this.board.scanStart = 0;
                                    this.board.startNextLevel();
                                }
                                break;
                            }
                        }
                        // Resets the clip, then shifts by the scroll offsets, so the room
                        // background and objects, drawn in room coordinates, appear panned.
                        graphics.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
                        graphics.translate(this.board.matchRun, this.board.scanStart);
                        paintRoomBackground(graphics);
                        paintRoomObjects(graphics);
                        return;
                    }
                    // Room screen with a three-slot bonus strip along the bottom and a popup whose
                    // content depends on filledSlots and waitState.
                    case -3:
                    case -2:
                    case 1:
                    case 2: {
                        paintRoomBackground(graphics);

                        this.paintRoomObjects(graphics);
                        graphics.drawImage(this.bonusPanelImage, 0, GameAssets.screenHeight - 5, 36);
                        // Slot pitch is the slot width plus 5 pixels; slots, the mark and the
                        // selected-slot image all use it, which keeps them lined up.
                        int w0 = 3 + this.bonusSlotImage.getWidth() + 2;
                        int ny = 0;
                        // Shows three of the six bonuses, starting at pendingBonus. pendingBonus
                        // must stay within 0 to 3 so that loopIndex stays inside the six
                        // bonusIcons and columnFill entries; for example, pendingBonus 2 shows
                        // bonuses 2, 3 and 4 in slot positions 0, 1 and 2.
                        for (this.loopIndex = this.board.pendingBonus; this.loopIndex < this.board.pendingBonus + 3; ++this.loopIndex) {
                            graphics.drawImage(this.bonusSlotImage, 19 + (this.loopIndex - this.board.pendingBonus) * w0, GameAssets.screenHeight, 36);
                            // per-icon spacing and vertical offset
                            switch (this.loopIndex) {
                                case 0: {
                                    this.innerIndex = 5;
                                    ny = 3;
                                    break;
                                }
                                case 1: {
                                    this.innerIndex = 4;
                                    ny = 2;
                                    break;
                                }
                                case 2: {
                                    this.innerIndex = 5;
                                    ny = 0;
                                    break;
                                }
                                case 3: {
                                    this.innerIndex = 4;
                                    ny = 2;
                                    break;
                                }
                                case 4: {
                                    this.innerIndex = 4;
                                    ny = 1;
                                    break;
                                }
                                case 5: {
                                    this.innerIndex = 1;
                                    ny = 3;
                                    break;
                                }
                            }
                            // Icon x uses the current icon's own spacing: 20 + position * (2 +
                            // innerIndex + width of icon 0). For pendingBonus 0 and loopIndex 1
                            // (innerIndex 4) that gives 26 + icon width, while the slot behind it
                            // sits at 19 + slot width + 5.
                            graphics.drawImage(this.bonusIcons[this.loopIndex], 20 + (this.loopIndex - this.board.pendingBonus) * (2 + this.innerIndex + this.bonusIcons[0].getWidth()), GameAssets.screenHeight - 5 + ny, 36);
                            // The mark appears when this bonus's column fill equals the target
                            // returned by GemBoard.bonusFor.
                            if (this.board.columnFill[this.loopIndex] == GemBoard.bonusFor(this.loopIndex)) {
                                graphics.drawImage(this.bonusMarkImage, this.bonusSlotImage.getWidth() + (this.loopIndex - this.board.pendingBonus) * w0 - 3, GameAssets.screenHeight - this.bonusSlotImage.getHeight() + 10, 36);
                            }
                        }
                        // Arrows show where more bonuses lie: at 0 only right, at 3 only left, in
                        // between both. The right arrow is drawn TOP|RIGHT at screenWidth - 1 and
                        // the left one TOP|LEFT at 1.
                        if (this.board.pendingBonus == 0) {
                            graphics.drawImage(this.rightArrowImage, GameAssets.screenWidth - 1, GameAssets.screenHeight - 20, 24);
                        } else if (this.board.pendingBonus == 3) {
                            graphics.drawImage(this.leftArrowImage, 1, GameAssets.screenHeight - 20, 20);
                        } else {
                            graphics.drawImage(this.leftArrowImage, 1, GameAssets.screenHeight - 20, 20);
                            graphics.drawImage(this.rightArrowImage, GameAssets.screenWidth - 1, GameAssets.screenHeight - 20, 24);
                        }
                        if (this.board.filledSlots == 30) {
                            graphics.drawImage(this.popupImage, GameAssets.screenWidth / 2, 0, 17);
                            for (int i = 0; i < this.board.engine.descriptionLines.length; ++i) {
                                if (i == 0) {
                                    this.font.setStyle(1);
                                    this.font.drawString(graphics, this.board.engine.descriptionLines[i], GameAssets.screenWidth / 2, 100 + i * 9 - 75 - 20, 17);
                                } else if (i == this.board.engine.descriptionLines.length - 1) {
                                    this.font.setStyle(1);
                                    this.font.drawString(graphics, this.board.engine.descriptionLines[i], GameAssets.screenWidth / 2, 110 + i * 9 - 75 - 20 - 2, 17);
                                } else {
                                    this.font.setStyle(0);
                                    this.font.drawString(graphics, this.board.engine.descriptionLines[i], GameAssets.screenWidth / 2, 105 + i * 9 - 75 - 20, 17);
                                }
                            }
                        } else if (this.board.filledSlots < this.board.levelTable.length) {
                            graphics.drawImage(this.popupImage, GameAssets.screenWidth / 2, 0, 17);
                            // Equals w0 - 2, so numSize + 2 below gives the same pitch as the slot
                            // loop.
                            final int numSize = 3 + this.bonusSlotImage.getWidth();
                            // Only waitStates -2 and -3 add content here; 1 and 2 show the bare
                            // popup image.
                            switch (this.board.waitState) {

                                case -2: {

                                    // In this state matchRun holds the selected bonus index, not a
                                    // scroll offset. A negative value skips this whole block and
                                    // falls through to the -3 case, which prints the plain
                                    // description lines instead.
                                    if (this.board.matchRun >= 0) {
                                        graphics.setColor(16711680);
                                        // A red rectangle and a black one 2 pixels inside it form
                                        // a 2-pixel frame 13 pixels high. Its top is at 75 + 10 *
                                        // pendingTaps (e.g. 85 for pendingTaps 1), and it spans
                                        // lineSpacing pixels to either side of the screen centre.
                                        graphics.fillRect(GameAssets.screenWidth / 2 - this.board.engine.lineSpacing, 60 + (-2 + this.board.pendingTaps) * 10 + 59 - 20 - 2 - 2, 2 * this.board.engine.lineSpacing, 13);
                                        graphics.setColor(0);

                                        graphics.fillRect(GameAssets.screenWidth / 2 + 2 - this.board.engine.lineSpacing, 60 + (-2 + this.board.pendingTaps) * 10 + 2 + 59 - 22 - 2, 2 * this.board.engine.lineSpacing - 4, 9);
                                        for (int i = this.board.engine.descriptionLines.length - 1; i >= 0; --i) {
                                            if (i >= this.board.engine.descriptionLines.length - 2) {
                                                this.font.setStyle(0);
                                                this.font.drawString(graphics, this.board.engine.descriptionLines[i], GameAssets.screenWidth / 2, 160 + (i - this.board.engine.descriptionLines.length) * 11 + 30 - 65 - 25, 17);
                                            } else if (i == this.board.engine.descriptionLines.length - 3) {
                                                this.font.setStyle(1);
                                                this.font.drawString(graphics, this.board.engine.descriptionLines[i], GameAssets.screenWidth / 2, 68, 17);
                                            } else if (i == 0) {
                                                this.font.setStyle(1);
                                                this.font.drawString(graphics, this.board.engine.descriptionLines[i], GameAssets.screenWidth / 2, 3, 17);
                                            } else {
                                                this.font.setStyle(0);
                                                this.font.drawString(graphics, this.board.engine.descriptionLines[i], GameAssets.screenWidth / 2, 85 + i * 9 - 57 - 25 + 2, 17);
                                            }
                                        }
                                        // The selected-slot image lands exactly on slot matchRun,
                                        // because numSize + 2 equals the slot pitch used for the
                                        // slots.
                                        graphics.drawImage(this.bonusSlotSelectedImage, 19 + (this.board.matchRun - this.board.pendingBonus) * (numSize + 2), GameAssets.screenHeight, 36);
                                        // scanStart is reused as a sparkle counter and runs 1 to 9
                                        // after the increment. The sparkle is hidden at 1 to 4, a
                                        // new spot is chosen at 5, it shows from 5 to 9, and at 9
                                        // the counter resets to 0, so it appears on five of every
                                        // nine repaints.
                                        this.board.scanStart++;
                                        if (this.board.scanStart >= 5) {
                                            if (this.board.scanStart == 5) {
                                                // pick the next of six sparkle positions around the selected slot
                                                this.sparkleIndex = ((this.sparkleIndex + 1 >= 6) ? 0 : (this.sparkleIndex + 1));
                                                // Each spot is measured from the selected slot's
                                                // offset (matchRun - pendingBonus) * numSize, at one
                                                // of three heights: 25 pixels above the bottom, 13
                                                // above, or the bottom edge itself.
                                                switch (this.sparkleIndex) {
                                                    case 0: {
                                                        this.drawX = 3 + (this.board.matchRun - this.board.pendingBonus) * numSize + numSize / 2;
                                                        this.drawY = GameAssets.screenHeight - 25;
                                                        break;
                                                    }
                                                    case 1: {
                                                        this.drawX = 3 + (this.board.matchRun - this.board.pendingBonus) * numSize + 18;
                                                        this.drawY = GameAssets.screenHeight;
                                                        break;
                                                    }
                                                    case 2: {
                                                        this.drawX = (this.board.matchRun - this.board.pendingBonus) * numSize + numSize + 13;
                                                        this.drawY = GameAssets.screenHeight - 13;
                                                        break;
                                                    }
                                                    case 3: {
                                                        this.drawX = 3 + (this.board.matchRun - this.board.pendingBonus) * numSize + 20;
                                                        this.drawY = GameAssets.screenHeight - 25;
                                                        break;
                                                    }
                                                    case 4: {
                                                        this.drawX = (this.board.matchRun - this.board.pendingBonus) * numSize + numSize + 8;
                                                        this.drawY = GameAssets.screenHeight;
                                                        break;
                                                    }
                                                    case 5: {
                                                        this.drawX = 3 + (this.board.matchRun - this.board.pendingBonus) * numSize + 18;
                                                        this.drawY = GameAssets.screenHeight - 13;
                                                        break;
                                                    }
                                                }
                                            }
                                            // The sparkle array has two entries, so randomOneTo(2)
                                            // has to return 1 or 2 for this index to be valid.
                                            graphics.drawImage(this.sparkleImages[GemBoard.randomOneTo(2) - 1], this.drawX, this.drawY, 36);
                                            if (this.board.scanStart > 8) {
                                                this.board.scanStart = 0;
                                                break;
                                            }
                                            break;
                                        }
                                        break;
                                    }
                                    /* fall through */
                                }
                                case -3: {
                                    // Reached directly for -3, and by fall-through from -2 when
                                    // matchRun is negative.
                                    this.paintLines(graphics);
                                }
                            }
                            return;
                        }
                        break;
                    }
                    // Grid play inside variant 1 uses the same drawing as variant 0.
                    case -1: {
                        paintBoard(graphics);
                        paintHud(graphics);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Plain description text, all in style 0 and centred, at y = 13 + 10i.
     */
    private void paintLines(final Graphics graphics) {
        this.font.setStyle(0);
        for (int i = 0; i < this.board.engine.descriptionLines.length; ++i) {
            this.font.drawString(graphics, this.board.engine.descriptionLines[i], GameAssets.screenWidth / 2, 95 + i * 10 - 82, 17);
        }
    }

    /**
     * Level and score are drawn as decimal text built by string concatenation at fixed x
     * positions; the TIME label appears only in variant 0.
     */
    private void paintHud(final Graphics graphics) {
        TextRenderer.drawText(graphics, "LEVEL", 15, 1, GameAssets.whiteFontImage);
        TextRenderer.drawText(graphics, this.board.level + "", 40, 1, GameAssets.whiteFontImage);
        TextRenderer.drawText(graphics, "SCORE", 70, 1, GameAssets.whiteFontImage);
        TextRenderer.drawText(graphics, this.board.score + "", 105, 1, GameAssets.whiteFontImage);
        if (this.board.variant == 0) {
            TextRenderer.drawText(graphics, "TIME", 12, GameAssets.screenHeight - 11 + 32, GameAssets.whiteFontImage);
        }
        switch (this.board.variant) {
            case 0: {
                // The fill is shown through a clip whose width grows with the value: timer / 4
                // pixels, e.g. 50 for timer 200 and 95 at the 380 warning level. setClip replaces
                // the frame clip and is not restored, so nothing may be drawn after paintHud
                // without resetting the clip.
                graphics.drawImage(this.timeBarBackground, GameAssets.screenWidth, 160, 40);
                graphics.setClip(30, 149, this.board.timer / 4, 8);
                graphics.drawImage(this.timeBarFill, 32, 150, 20);
                break;
            }
            case 1: {
                graphics.drawImage(this.timeBarBackground, GameAssets.screenWidth - 15, 160, 40);
                // Variant 1 uses points / 5 pixels from x 15, so the 500 warning level gives a
                // 100-pixel fill.
                graphics.setClip(15, 149, this.board.points / 5, 8);
                graphics.drawImage(this.timeBarFill, 15, 150, 20);
                break;
            }
        }
    }

    /**
     * Drawn at the origin of the current translation, so any scroll offset applied earlier moves
     * it.
     */
    private void paintRoomBackground(final Graphics graphics) {
        graphics.drawImage(this.roomBackground, 0, 0, 20);
    }

    /**
     * Each levelTable row is read as {kind, x, y}. Kind 1 draws tile rows only for rows 3, 4, 9,
     * 14, 16 and 23; kinds 3 to 6 draw one image each; other kinds draw nothing. The row index
     * itself selects several layouts, so reordering levelTable changes what is drawn.
     */
    private void paintRoomObjects(final Graphics graphics) {
        this.loopIndex = 0;
        while (this.loopIndex < this.board.levelTable.length) {
            switch (this.board.levelTable[this.loopIndex][0]) {
                case 1: {
                    if (this.loopIndex == 3) {
                        // Row 3 draws five tiles going right and down, then tiles 2 to 10 going
                        // left from a point 24 to the right and 12 down.
                        this.drawTileRowRight(graphics, this.board.levelTable[this.loopIndex][1], this.board.levelTable[this.loopIndex][2], 0, 5);
                        this.drawTileRowLeft(graphics, this.board.levelTable[this.loopIndex][1] + 24, this.board.levelTable[this.loopIndex][2] + 12, 2, 11);
                        break;
                    }
                    if (this.loopIndex == 4) {
                        this.drawTileRowRight(graphics, this.board.levelTable[this.loopIndex][1], this.board.levelTable[this.loopIndex][2], 0, 8);
                        break;
                    }
                    if (this.loopIndex == 9) {
                        this.drawTileRowRight(graphics, this.board.levelTable[this.loopIndex][1] + 4, this.board.levelTable[this.loopIndex][2], 0, 10);
                        break;
                    }
                    if (this.loopIndex == 14) {
                        this.drawTileRowLeft(graphics, this.board.levelTable[this.loopIndex][1], this.board.levelTable[this.loopIndex][2], 0, 10);
                        // Row 14 adds a right run 4 pixels over starting at tile 1, and a third
                        // run 60 pixels left and 30 down.
                        this.drawTileRowRight(graphics, this.board.levelTable[this.loopIndex][1] + 4, this.board.levelTable[this.loopIndex][2], 1, 10);
                        this.drawTileRowRight(graphics, this.board.levelTable[this.loopIndex][1] - 60, this.board.levelTable[this.loopIndex][2] + 30, 0, 10);
                        break;
                    }
                    if (this.loopIndex == 16) {
                        this.drawTileRowRight(graphics, this.board.levelTable[this.loopIndex][1], this.board.levelTable[this.loopIndex][2], 0, 5);
                        break;
                    }
                    if (this.loopIndex == 23) {
                        this.drawTileRowRight(graphics, this.board.levelTable[this.loopIndex][1], this.board.levelTable[this.loopIndex][2], 0, 8);
                        break;
                    }
                    break;
                }
                case 2: {
                    // For kind 2, rows 1, 12 and 24 draw one large image, rows 2, 6, 8, 19, 21 and
                    // 25 draw a 2x2 block, and any other row draws two small images.
                    if (this.loopIndex != 1 && this.loopIndex != 12 && this.loopIndex != 24) {
                        final int baseX = this.board.levelTable[this.loopIndex][1];
                        final int baseY = this.board.levelTable[this.loopIndex][2];
                        if ((this.loopIndex == 2 || this.loopIndex == 6 || this.loopIndex == 8 || this.loopIndex == 21 || this.loopIndex == 19 || this.loopIndex == 25)) {
                            // 2x2 block of objects
                            for (int row = 0; row < 2; ++row) {
                                for (int col = 0; col < 2; ++col) {
                                    // Offsets (col - row) * 10 and (row + col) * 6 give (0,0),
                                    // (10,6), (-10,6) and (0,12), a diamond drawn top first, so
                                    // lower images overlap upper ones.
                                    graphics.drawImage(this.roomObject2Image, baseX + (col - row) * 10, baseY + row * 6 + col * 6, 20);
                                }
                            }

                        } else {
                            for (int n = 0; n < 2; ++n) {
                                // Two small images, the second one 12 pixels left and 5 down.
                                graphics.drawImage(this.roomObject2SmallImage, baseX + -n * 12, baseY + n * 5, 20);
                            }
                        }
                        break;
                    }
                    graphics.drawImage(this.roomObject2Image, this.board.levelTable[this.loopIndex][1], this.board.levelTable[this.loopIndex][2], 20);
                    break;
                }
                case 3: {
                    graphics.drawImage(this.roomObject3Image, this.board.levelTable[this.loopIndex][1], this.board.levelTable[this.loopIndex][2], 20);
                    break;
                }
                case 4: {
                    graphics.drawImage(this.roomObject4Image, this.board.levelTable[this.loopIndex][1], this.board.levelTable[this.loopIndex][2], 20);
                    break;
                }
                case 5: {
                    graphics.drawImage(this.roomObject5Image, this.board.levelTable[this.loopIndex][1], this.board.levelTable[this.loopIndex][2], 20);
                    break;
                }
                case 6: {
                    graphics.drawImage(this.roomObject6Image, this.board.levelTable[this.loopIndex][1], this.board.levelTable[this.loopIndex][2], 20);
                    break;
                }
            }
            ++this.loopIndex;
        }
    }

    /**
     * Draws tiles n3 through n4 - 1 on a diagonal going right and down, 6 across and 3 down per
     * tile from the base point. An n3 above zero starts partway along the run, and n3 >= n4 draws
     * nothing; e.g. base (10, 20) with 0 to 2 gives (10,20) and (16,23).
     */
    private void drawTileRowRight(final Graphics graphics, final int n, int n2, final int n3, final int n4) {
        for (int i = n3; i < n4; ++i) {
            graphics.drawImage(this.tileImage, n + i * 6, n2 + i * 3, 20);
        }
    }

    /**
     * Mirror of drawTileRowRight going left, with every tile 2 pixels higher; e.g. base (10, 20)
     * with 0 to 2 gives (10,18) and (4,21).
     */
    private void drawTileRowLeft(final Graphics graphics, final int n, int n2, final int n3, final int n4) {
        for (int i = n3; i < n4; ++i) {
            graphics.drawImage(this.tileImage, n - i * 6, n2 + i * 3 - 2, 20);
        }
    }

    /**
     * Clears the screen, centres the grid horizontally at y 10 and draws eight row strips, then
     * the gems by board.phase, the cursor, the warning and the overlay. Cells are indexed
     * cells[col][row]. Phase 1 draws only cells with fallMark 1, phase 2 draws the whole board
     * with the swap animation, and other phases show the empty grid.
     */
    private void paintBoard(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
        this.drawX = (GameAssets.screenWidth - this.gridRowImage.getWidth()) / 2;
        this.drawY = 10;
        for (this.loopIndex = 0; this.loopIndex < 8; ++this.loopIndex) {
            graphics.drawImage(this.gridRowImage, this.drawX, this.drawY + this.loopIndex * this.gridRowImage.getHeight(), 20);
        }
        switch (this.board.phase) {
            case 1: {
                switch (this.board.stage) {
                    case 2: {
                        // Stage 2 walks row by row and stages 1 and 3 column by column; only the
                        // overlap order of the drawn gems differs.
                        for (int y = 0; y < 8; ++y) {
                            for (int x = 0; x < 8; ++x) {
                                if (this.board.cells[x][y].fallMark == 1) {
                                    this.paintCell(graphics, x, y, 0, 0, 0);
                                }
                            }
                        }
                        break;
                    }
                    case 1:
                    case 3: {
                        for (int x = 0; x < 8; ++x) {
                            for (int y = 0; y < 8; ++y) {
                                if (this.board.cells[x][y].fallMark == 1) {
                                    this.paintCell(graphics, x, y, 0, 0, 0);
                                }
                            }
                        }
                        break;
                    }

                }
                break;
            }
            case 2: {
                int nx = -1;
                int ny = -1;
                // end becomes 1 while a swap is moving, which turns on the skip test in the loop
                // below.
                int end = 0;
                if (this.board.moveDir > 0) {
                    end = 1;
                }
                // the two swapping cells are drawn with an offset and skipped below
                switch (this.board.moveDir) {
                    case 1: {
                        // For moveDir 1 the cursor gem slides down by fallProgress and its partner
                        // below slides up by the same amount. Directions 2 to 4 mirror this for
                        // up, right and left.
                        this.paintCell(graphics, this.board.cursor.col, this.board.cursor.row, 0, 0, this.board.fallProgress);
                        this.paintCell(graphics, this.board.swapCol, this.board.swapRow, 0, 0, -this.board.fallProgress);
                        nx = this.board.cursor.col;
                        ny = this.board.cursor.row + 1;
                        break;
                    }
                    case 2: {
                        this.paintCell(graphics, this.board.cursor.col, this.board.cursor.row, 0, 0, -this.board.fallProgress);
                        this.paintCell(graphics, this.board.swapCol, this.board.swapRow, 0, 0, this.board.fallProgress);
                        nx = this.board.cursor.col;
                        ny = this.board.cursor.row - 1;
                        break;
                    }
                    case 3: {
                        this.paintCell(graphics, this.board.cursor.col, this.board.cursor.row, 0, this.board.fallProgress, 0);
                        this.paintCell(graphics, this.board.swapCol, this.board.swapRow, 0, -this.board.fallProgress, 0);
                        nx = this.board.cursor.col + 1;
                        ny = this.board.cursor.row;
                        break;
                    }
                    case 4: {
                        this.paintCell(graphics, this.board.cursor.col, this.board.cursor.row, 0, -this.board.fallProgress, 0);
                        this.paintCell(graphics, this.board.swapCol, this.board.swapRow, 0, this.board.fallProgress, 0);
                        nx = this.board.cursor.col - 1;
                        ny = this.board.cursor.row;
                        break;
                    }
                }
                for (this.loopIndex = 0; this.loopIndex < 8; ++this.loopIndex) {
                    for (this.innerIndex = 0; this.innerIndex < 8; ++this.innerIndex) {
                        // While a swap is moving (moveDir > 0), the cursor cell and its neighbour
                        // (nx, ny) are skipped here because they were already drawn offset above.
                        // swapCol and swapRow must name that same neighbour, or the partner is
                        // drawn twice.
                        if (end == 0 || (this.loopIndex != this.board.cursor.col || this.innerIndex != this.board.cursor.row) && (this.loopIndex != nx || this.innerIndex != ny)) {
                            // Only cells in state 1 animate: tick counts 0 to 3 and every fourth
                            // repaint bumps frame. Frames map to images 0, 1, 2 and 1, and frame 4
                            // is drawn as image 0 and reset, so a cell shows each of four images
                            // for four repaints, a 16-repaint loop. Cells skipped as the moving
                            // pair do not advance.
                            if (this.board.cells[this.loopIndex][this.innerIndex].state == 1) {
                                // advance the animation frame every fourth tick
                                if (this.board.cells[this.loopIndex][this.innerIndex].tick < 3) {
                                    ++this.board.cells[this.loopIndex][this.innerIndex].tick;
                                } else {
                                    ++this.board.cells[this.loopIndex][this.innerIndex].frame;
                                    this.board.cells[this.loopIndex][this.innerIndex].tick = 0;
                                }
                                // The hint arrow shows in variant 0 at the hint cell unless the
                                // cursor state is 1. It sits 20 pixels above the cell top and
                                // rises by tick, so it bobs through 0 to 3 pixels.
                                if (this.board.variant == 0 && this.loopIndex == this.board.hintCol && this.innerIndex == this.board.hintRow && this.board.cursor.state != 1) {
                                    graphics.drawImage(this.arrowImage, this.drawX + (this.loopIndex << 4) + 7, this.drawY + (this.innerIndex << 4) - 20 - this.board.cells[this.loopIndex][this.innerIndex].tick, 17);
                                }
                            }
                            // A frame value outside 0 to 4 draws nothing for that cell.
                            switch (this.board.cells[this.loopIndex][this.innerIndex].frame) {
                                case 0: {
                                    this.paintCell(graphics, this.loopIndex, this.innerIndex, 0, 0, 0);
                                    break;
                                }
                                case 1:
                                case 3: {
                                    this.paintCell(graphics, this.loopIndex, this.innerIndex, 1, 0, 0);
                                    break;
                                }
                                case 2: {
                                    this.paintCell(graphics, this.loopIndex, this.innerIndex, 2, 0, 0);
                                    break;
                                }
                                case 4: {
                                    this.board.cells[this.loopIndex][this.innerIndex].frame = 0;
                                    this.paintCell(graphics, this.loopIndex, this.innerIndex, 0, 0, 0);
                                    break;
                                }

                            }

                        }
                    }
                }
                break;
            }
        }
        // Cursor images sit 2 pixels up and left of the cell; cursor states other than 0 to 3 draw
        // no cursor.
        switch (this.board.cursor.state) {
            case 0: {
                graphics.drawImage(this.cursorImage, this.drawX + this.board.cursor.col * this.cellWidth - 2, this.drawY + this.board.cursor.row * this.cellHeight - 2, 20);
                break;
            }
            case 1: {
                graphics.drawImage(this.cursorSelectedImage, this.drawX + this.board.cursor.col * this.cellWidth - 2, this.drawY + this.board.cursor.row * this.cellHeight - 2, 20);
                break;
            }
            case 2:
            case 3: {
                // The swap cursor image is always placed at the upper or left cell of the pair.
                // That is the cursor cell for moves up (1) and left (3), and the swap cell for
                // moves down (2) and right (4).
                switch (this.board.moveDir) {
                    case 1: {
                        graphics.drawImage(this.cursorVerticalImage, this.drawX + this.board.cursor.col * this.cellWidth - 2, this.drawY + this.board.cursor.row * this.cellHeight - 2, 20);
                        break;
                    }
                    case 2: {
                        graphics.drawImage(this.cursorVerticalImage, this.drawX + this.board.swapCol * this.cellWidth - 2, this.drawY + this.board.swapRow * this.cellHeight - 2, 20);
                        break;
                    }
                    case 3: {
                        graphics.drawImage(this.cursorHorizontalImage, this.drawX + this.board.cursor.col * this.cellWidth - 2, this.drawY + this.board.cursor.row * this.cellHeight - 2, 20);
                        break;
                    }
                    case 4: {
                        graphics.drawImage(this.cursorHorizontalImage, this.drawX + this.board.swapCol * this.cellWidth - 2, this.drawY + this.board.swapRow * this.cellHeight - 2, 20);
                        break;
                    }
                }
                break;
            }

        }
        // The warning starts once the bar value reaches its threshold: timer 380 in variant 0,
        // points 500 in variant 1.
        switch (this.board.variant) {
            case 0: {
                if (this.board.timer >= 380) {
                    this.paintWarning(graphics);
                    break;
                }
                break;
            }
            case 1: {
                if (this.board.points >= 500) {
                    this.paintWarning(graphics);
                    break;
                }
                break;
            }
        }
        // Drawn last, so the overlay covers the grid, cursor and warning.
        if (this.board.mode == -2) {
            graphics.drawImage(this.overlayImage, GameAssets.screenWidth / 2, GameAssets.screenHeight / 2, 3);
        }
    }

    /**
     * pendingTaps works as a countdown: each call while it is above -60 draws the warning and
     * lowers it by 1. From 0 the warning shows for 60 repaints and then stays hidden until
     * pendingTaps is raised again; the same field places the red frame in the bonus popup.
     */
    private void paintWarning(final Graphics graphics) {
        if (this.board.pendingTaps > -60) {
            graphics.drawImage(this.warningImage, GameAssets.screenWidth / 2, GameAssets.screenHeight / 2 - 10, 3);
            --this.board.pendingTaps;
        }
    }

    /**
     * Draws the gem of cell (i, j) with frame k, shifted l pixels across and m down. x = drawX +
     * 16i + 8 + l is the cell centre for the TOP|HCENTER anchor, and y = drawY + 16j + m is its
     * top; e.g. cell (2, 3) at rest goes to drawX + 40, drawY + 48. Gem values 1 to 7 pick an
     * image set, any other value draws nothing, and k must be 0 to 2.
     */
    private void paintCell(final Graphics graphics, final int i, final int j, final int k, final int l, final int m) {
        final int n = l + (this.drawX + (i << 4) + 8);
        final int n2 = m + (this.drawY + (j << 4));
        switch (this.board.cells[i][j].gem) {
            case 1: {
                graphics.drawImage(this.gemType1Frames[k], n, n2, 17);
                break;
            }
            case 2: {
                graphics.drawImage(this.gemType2Frames[k], n, n2, 17);
                break;
            }
            case 3: {
                graphics.drawImage(this.gemType3Frames[k], n, n2, 17);
                break;
            }
            case 4: {
                graphics.drawImage(this.gemType4Frames[k], n, n2, 17);
                break;
            }
            case 5: {
                graphics.drawImage(this.gemType5Frames[k], n, n2, 17);
                break;
            }
            case 6: {
                graphics.drawImage(this.gemType6Frames[k], n, n2, 17);
                break;
            }
            case 7: {
                graphics.drawImage(this.gemType7Frames[k], n, n2, 17);
                break;
            }

        }
    }

    /**
     * Counts the decimal digits, then draws them left to right, each placed by its right edge with
     * TOP|RIGHT. Zero draws a single digit at x + 9; a negative value yields no digits and draws
     * nothing.
     */
    public static void paintNumber(final Graphics graphics, final Image[] digits, final int x, final int y, final int value, final int anchor, final int spacing) {
        int digitCount = 0;
        int remaining = value;
        if (value != 0) {
            while (remaining > 0) {
                remaining /= 10;
                ++digitCount;
            }
            // x of the right edge of the number
            int rightX = x + (digitCount / 2 << 1) * 9 + (digitCount & 1) * 9;
            int rest = value;
            int divisor = 1;
            // Each digit's divisor is rebuilt as 10 to the power of the number of digits after it,
            // and each digit sits 18 pixels left of the next. For 305, rightX = x + 27 and the
            // digits go to x - 9, x + 9 and x + 27; with 18-pixel digit images the number is
            // centred on x.
            for (int pos = 1; pos <= digitCount; ++pos) {
                for (int n = 1; n < digitCount - (pos - 1); ++n) {
                    divisor *= 10;
                }
                graphics.drawImage(digits[rest / divisor], rightX + (pos - digitCount << 1) * 9, y, 24);
                rest %= divisor;
                divisor = 1;
            }
            return;
        }
        graphics.drawImage(digits[0], x + 9, y, 24);
    }

    /**
     * Loads the grid-screen images. The set for gem value g (1 to 7) comes from "/" + (g - 1) +
     * frame for frames 0 to 2, e.g. /30 to /32 for gem 4; digits come from /c/0 to /c/9 and /p/0
     * to /p/9. It uses loopIndex, so it must not run while a paint loop is using that field.
     */
    public final void loadImages() {
        this.warningImage = GameAssets.loadImage("/cr");
        this.timeBarFill = GameAssets.loadImage("/p/tm");
        GameAssets.loadImage("/c/+");
        this.timeBarBackground = GameAssets.loadImage("/p/pbg");
        this.gridRowImage = GameAssets.loadImage("/gd");
        this.gemType1Frames = new Image[3];
        for (this.loopIndex = 0; this.loopIndex < this.gemType1Frames.length; ++this.loopIndex) {
            this.gemType1Frames[this.loopIndex] = GameAssets.loadImage(new StringBuffer().append("/0").append(this.loopIndex).toString());
        }
        this.gemType2Frames = new Image[3];
        for (this.loopIndex = 0; this.loopIndex < this.gemType2Frames.length; ++this.loopIndex) {
            this.gemType2Frames[this.loopIndex] = GameAssets.loadImage(new StringBuffer().append("/1").append(this.loopIndex).toString());
        }
        this.gemType3Frames = new Image[3];
        for (this.loopIndex = 0; this.loopIndex < this.gemType3Frames.length; ++this.loopIndex) {
            this.gemType3Frames[this.loopIndex] = GameAssets.loadImage(new StringBuffer().append("/2").append(this.loopIndex).toString());
        }
        this.gemType4Frames = new Image[3];
        for (this.loopIndex = 0; this.loopIndex < this.gemType4Frames.length; ++this.loopIndex) {
            this.gemType4Frames[this.loopIndex] = GameAssets.loadImage(new StringBuffer().append("/3").append(this.loopIndex).toString());
        }
        this.gemType5Frames = new Image[3];
        for (this.loopIndex = 0; this.loopIndex < this.gemType5Frames.length; ++this.loopIndex) {
            this.gemType5Frames[this.loopIndex] = GameAssets.loadImage(new StringBuffer().append("/4").append(this.loopIndex).toString());
        }
        this.gemType6Frames = new Image[3];
        for (this.loopIndex = 0; this.loopIndex < this.gemType6Frames.length; ++this.loopIndex) {
            this.gemType6Frames[this.loopIndex] = GameAssets.loadImage(new StringBuffer().append("/5").append(this.loopIndex).toString());
        }
        this.gemType7Frames = new Image[3];
        for (this.loopIndex = 0; this.loopIndex < this.gemType7Frames.length; ++this.loopIndex) {
            this.gemType7Frames[this.loopIndex] = GameAssets.loadImage(new StringBuffer().append("/6").append(this.loopIndex).toString());
        }
        this.digitImages = new Image[10];
        for (this.loopIndex = 0; this.loopIndex < this.digitImages.length; ++this.loopIndex) {
            this.digitImages[this.loopIndex] = GameAssets.loadImage(new StringBuffer().append("/c/").append(this.loopIndex).toString());
        }
        this.smallDigitImages = new Image[10];
        for (this.loopIndex = 0; this.loopIndex < this.smallDigitImages.length; ++this.loopIndex) {
            this.smallDigitImages[this.loopIndex] = GameAssets.loadImage(new StringBuffer().append("/p/").append(this.loopIndex).toString());
        }
        this.cursorImage = GameAssets.loadImage("/c0");
        this.cursorSelectedImage = GameAssets.loadImage("/c1");
        this.cursorVerticalImage = GameAssets.loadImage("/c2");
        this.cursorHorizontalImage = GameAssets.loadImage("/c3");
        this.arrowImage = GameAssets.loadImage("/a");
    }

    /**
     * Loads the room-screen images once, then sets the flag so repeat calls do nothing until
     * releaseRoomImages clears it. The room states in paint draw these images without null checks,
     * so this must run before them.
     */
    public final void loadRoomImages() {
        if (!this.roomImagesLoaded) {
            System.out.println("create room Image");
            this.roomBackground = GameAssets.loadImage("/b/r_up");
            this.bonusPanelImage = GameAssets.loadImage("/b/p/pl");
            this.bonusSlotImage = GameAssets.loadImage("/b/p/b0");
            this.bonusSlotSelectedImage = GameAssets.loadImage("/b/p/b1");
            this.bonusMarkImage = GameAssets.loadImage("/b/p/lk");
            this.popupImage = GameAssets.loadImage("/b/pop");
            this.roomWFrames = new Image[3];
            for (this.loopIndex = 0; this.loopIndex < this.roomWFrames.length; ++this.loopIndex) {
                this.roomWFrames[this.loopIndex] = GameAssets.loadImage(new StringBuffer().append("/b/w").append(this.loopIndex).toString());
            }
            this.bonusIcons = new Image[6];
            for (this.loopIndex = 0; this.loopIndex < this.bonusIcons.length; ++this.loopIndex) {
                this.bonusIcons[this.loopIndex] = GameAssets.loadImage(new StringBuffer().append("/b/p/").append(this.loopIndex).toString());
            }
            this.sparkleImages = new Image[2];
            for (this.loopIndex = 0; this.loopIndex < this.sparkleImages.length; ++this.loopIndex) {
                this.sparkleImages[this.loopIndex] = GameAssets.loadImage(new StringBuffer().append("/b/p/s").append(this.loopIndex).toString());
            }
            this.roomObject2SmallImage = GameAssets.loadImage("/b/1a");
            this.roomObject2Image = GameAssets.loadImage("/b/1");
            GameAssets.loadImage("/b/w");
            this.roomObject3Image = GameAssets.loadImage("/b/2");
            this.roomObject4Image = GameAssets.loadImage("/b/3");
            this.roomObject5Image = GameAssets.loadImage("/b/4");
            this.roomObject6Image = GameAssets.loadImage("/b/5");
            this.tileImage = GameAssets.loadImage("/b/0");
            this.roomSFrames = new Image[2];
            for (this.loopIndex = 0; this.loopIndex < this.roomSFrames.length; ++this.loopIndex) {
                this.roomSFrames[this.loopIndex] = GameAssets.loadImage(new StringBuffer().append("/b/s").append(this.loopIndex).toString());
            }
            this.roomT0Frames = new Image[2];
            for (this.loopIndex = 0; this.loopIndex < this.roomT0Frames.length; ++this.loopIndex) {
                this.roomT0Frames[this.loopIndex] = GameAssets.loadImage(new StringBuffer().append("/b/t0").append(this.loopIndex).toString());
            }
            this.roomT1Frames = new Image[2];
            for (this.loopIndex = 0; this.loopIndex < this.roomT1Frames.length; ++this.loopIndex) {
                this.roomT1Frames[this.loopIndex] = GameAssets.loadImage(new StringBuffer().append("/b/t1").append(this.loopIndex).toString());
            }
            this.leftArrowImage = GameAssets.loadImage("/al");
            this.rightArrowImage = GameAssets.loadImage("/ar");
            this.roomImagesLoaded = true;
        }
    }

    /**
     * Drops the room image references so they can be reclaimed, and clears the flag so the next
     * loadRoomImages loads them again. Room states must not be painted between this call and the
     * next load.
     */
    public final void releaseRoomImages() {
        if (this.roomImagesLoaded) {
            this.tileImage = null;
            this.roomObject5Image = null;
            this.roomObject4Image = null;
            this.roomObject6Image = null;
            this.popupImage = null;
            this.bonusMarkImage = null;
            this.bonusSlotSelectedImage = null;
            this.bonusSlotImage = null;
            this.bonusPanelImage = null;
            this.roomBackground = null;
            this.sparkleImages = null;
            this.bonusIcons = null;
            this.roomWFrames = null;
            this.roomObject3Image = null;
            this.roomObject2Image = null;
            this.roomObject2SmallImage = null;
            this.roomT1Frames = null;
            this.roomT0Frames = null;
            this.roomSFrames = null;
            this.rightArrowImage = null;
            this.leftArrowImage = null;
            this.roomImagesLoaded = false;
        }
    }

    /**
     * Reloads /r7 on every call; unlike the room images, no flag prevents a repeat load.
     */
    public final void loadResultImage() {
        this.resultImage = GameAssets.loadImage("/r7");
    }
}
