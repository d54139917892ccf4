/*
 * Draws a three-column table (Point, Reward, and an unlabelled column that shows one shared label
 * on every row) in a clipped, scrollable area, with a header row drawn above it. setItems supplies
 * the rows, the geometry and the scroll limits that the other methods use. Touch input highlights
 * a row by position, and dragging scrolls by a damped offset; key input moves selectedRow and
 * scrolls one row at a time. When key selection runs past either end, it clears itself and hands
 * focus back to the owning ListListener through setFocusIndex and resetAtStart or resetAtEnd.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemListView {
    private String[] leftColumn;
    private String[] middleColumn;
    private String rightLabel;
    /**
     * Left x of every row, which centres the full-width row in viewWidth.
     */
    private int originX;
    private int originY;
    /**
     * Last press point; -10 marks no touch, so no row matches it.
     */
    private int touchX;
    private int touchY;
    /**
     * Vertical scroll in pixels: 0 at the top and negative when scrolled down, kept between
     * -maxScroll and 0 by onDrag.
     */
    private int scrollOffset;
    /**
     * Divides the drag distance into scroll steps; a 100-pixel drag adds 5 pixels per drag event.
     */
    private int dragDamping = 20;
    private int viewWidth;
    private int rowWidth = 200;
    private int viewHeight;
    private int viewTop;
    private int viewBottom;
    private int padding = 5;
    /**
     * Row drawn highlighted on the last paint, or -1; paint sets it, so getHighlightedIndex
     * reflects the last frame drawn.
     */
    private int highlightedRow = -1;
    private int contentHeight;
    private int visibleHeight;
    /**
     * contentHeight minus visibleHeight; zero or negative when all rows fit.
     */
    private int maxScroll;
    private int itemWidth;
    private int rowHeight;
    /**
     * Number of whole rows that fit in the visible height.
     */
    private int visibleRows;
    /**
     * Y of the press that began the drag; scrolling is measured from this point, not from the
     * previous drag event.
     */
    private int dragStartY;
    private int[] columnWidths = new int[]{50, 100, 50};
    private String[] headers = new String[]{"Point", "Reward", ""};
    private int firstColumnWidth;
    private int secondColumnWidth;
    private int thirdColumnWidth;
    /**
     * Number of middle-column characters shown before the text is cut and ".." is appended.
     */
    private int maxChars = 0;
    /**
     * Row selected by keys, or -1 when none; touch input clears it.
     */
    private int selectedRow = -1;
    /**
     * Number of rows scrolled by key selection, tracked separately from scrollOffset.
     */
    private int scrollRows = -1;
    private int itemCount;
    private ListListener listener;

    /**
     * Sizes the Point and action columns to their text plus padding and gives the rest of
     * gameWidth to the middle column. For example, with gameWidth 240, a "Point" width of 30, a
     * "redeem" width of 36 and an 'A' width of 6, the columns are 35, 164 and 41 wide and maxChars
     * is 27.
     */
    public ItemListView(ListListener listener) {
        this.listener = listener;
        this.firstColumnWidth = Fonts.smallFont.stringWidth(this.headers[0]) + this.padding;
        this.thirdColumnWidth = Fonts.smallFont.stringWidth("redeem") + this.padding;
        this.secondColumnWidth = MainCanvas.gameWidth - (this.firstColumnWidth + this.thirdColumnWidth);
        this.columnWidths[0] = this.firstColumnWidth;
        this.columnWidths[1] = this.secondColumnWidth;
        this.columnWidths[2] = this.thirdColumnWidth;
        this.maxChars = this.secondColumnWidth / Fonts.smallFont.charWidth('A');
        this.rowWidth = MainCanvas.gameWidth;
    }

    /**
     * rowHeight has the padding added. For example, 10 rows of height 20 with viewTop 60 and
     * viewBottom 210 give rowHeight 25, visibleHeight 150, contentHeight 250, maxScroll 100 and
     * visibleRows 6. A non-empty middleNames must be at least as long as leftNames, because paint
     * indexes it by row.
     */
    public final void setItems(int screenWidth, int screenHeight, int viewTop, int viewBottom, int viewHeight, String[] leftNames, String[] middleNames, String rightText, int itemWidth, int rowHeight, boolean includeExtra) {
        this.viewWidth = screenWidth;
        this.viewHeight = screenHeight;
        this.originY = viewTop;
        this.viewTop = viewTop;
        this.viewBottom = viewBottom;
        this.leftColumn = leftNames;
        this.middleColumn = middleNames;
        this.rightLabel = rightText;
        this.itemWidth = itemWidth;
        this.rowHeight = rowHeight + this.padding;
        this.visibleHeight = this.viewBottom - this.viewTop;
        this.contentHeight = this.leftColumn.length * this.rowHeight;
        this.maxScroll = this.contentHeight - this.visibleHeight;
        this.visibleRows = this.visibleHeight / this.rowHeight;
        this.originX = this.viewWidth / 2 - this.rowWidth / 2;
        this.itemCount = leftNames.length;
    }

    /**
     * Header cells are drawn one row above viewTop while the clip covers the whole view; the clip
     * then narrows to the list area so that scrolled rows cannot draw over the header. Anchor 17
     * is HCENTER | TOP.
     */
    public final void paint(Graphics g) {
        String colText2;
        g.setFont(Fonts.smallFont);
        g.setFont(Fonts.smallFont);
        g.setClip(0, 0, this.viewWidth, this.viewHeight);
        int offsetX = 0;
        for (int i = 0; i < this.headers.length; ++i) {
            g.setColor(0xFFBF00);
            g.fillRect(this.originX + offsetX, this.viewTop - this.rowHeight, this.columnWidths[i], this.rowHeight);
            g.setColor(0xF8ECE0);
            g.drawRect(this.originX + offsetX, this.viewTop - this.rowHeight, this.columnWidths[i], this.rowHeight);
            g.setColor(0);
            g.drawString(this.headers[i], this.originX + offsetX + this.columnWidths[i] / 2, this.viewTop - this.rowHeight / 2 - Fonts.smallFont.getHeight() / 2, 17);
            offsetX += this.columnWidths[i];
        }
        g.setClip(this.originX, this.viewTop, this.viewWidth, this.visibleHeight);
        if (this.leftColumn == null || this.leftColumn.length <= 0) {
            // The fill colour is still black from the header loop, so this draws a black box with
            // white "No Item" text.
            g.fillRoundRect(50, this.viewHeight / 2 - 20, this.viewWidth - 100, 40, 10, 10);
            g.setFont(Fonts.boldFont);
            g.setColor(0xFFFFFF);
            g.drawString("No Item", this.viewWidth / 2 - Fonts.boldFont.stringWidth("No Item") / 2, this.viewHeight / 2 - Fonts.smallFont.getHeight() / 2, 20);
            return;
        }
        for (int i = 0; i < this.leftColumn.length; ++i) {
            // A row is highlighted when it is key-selected or when the touch point lies inside its
            // scrolled bounds, with x within itemWidth of originX; highlighted rows are drawn in
            // bold.
            if (this.selectedRow == i || this.touchX > this.originX && this.touchX < this.originX + this.itemWidth && this.touchY > this.originY + i * this.rowHeight + this.scrollOffset && this.touchY < this.originY + this.rowHeight + i * this.rowHeight + this.scrollOffset) {
                this.highlightedRow = i;
                g.setColor(0);
                g.setFont(Fonts.boldFont);
                g.setColor(0);
                g.drawString(this.leftColumn[i], this.originX + this.firstColumnWidth / 2, this.originY + this.rowHeight * i + this.scrollOffset, 17);
                if (this.middleColumn != null && this.middleColumn.length > 0) {
                    colText2 = this.middleColumn[i];
                    // For example, with maxChars 27 a 30-character name is drawn as its first 27
                    // characters followed by "..".
                    if (colText2.length() > this.maxChars) {
                        colText2 = new StringBuffer(String.valueOf(colText2.substring(0, this.maxChars))).append("..").toString();
                    }
                    g.drawString(colText2, this.originX + this.firstColumnWidth + this.secondColumnWidth / 2, this.originY + this.rowHeight * i + this.scrollOffset, 17);
                }
                if (this.rightLabel != null) {
                    g.setColor(0xCF3A26);
                    g.drawString(this.rightLabel, this.originX + this.firstColumnWidth + this.secondColumnWidth + this.thirdColumnWidth / 2, this.originY + this.rowHeight * i + this.scrollOffset, 17);
                }
            } else {
                g.setFont(Fonts.smallFont);
                g.setColor(0);
                g.drawString(this.leftColumn[i], this.originX + this.firstColumnWidth / 2, this.originY + this.rowHeight * i + this.scrollOffset, 17);
                if (this.middleColumn != null && this.middleColumn.length > 0) {
                    colText2 = this.middleColumn[i];
                    if (colText2.length() > this.maxChars) {
                        colText2 = new StringBuffer(String.valueOf(colText2.substring(0, this.maxChars))).append("..").toString();
                    }
                    g.drawString(colText2, this.originX + this.firstColumnWidth + this.secondColumnWidth / 2, this.originY + this.rowHeight * i + this.scrollOffset, 17);
                }
                if (this.rightLabel != null) {
                    g.setColor(0xCF3A26);
                    g.drawString(this.rightLabel, this.originX + this.firstColumnWidth + this.secondColumnWidth + this.thirdColumnWidth / 2, this.originY + this.rowHeight * i + this.scrollOffset, 17);
                }
            }
            g.setColor(0);
            // Divider drawn along the bottom pixel line of each row.
            g.drawLine(this.originX, this.originY + this.rowHeight * i + this.scrollOffset + this.rowHeight - 1, this.originX + this.rowWidth, this.originY + this.rowHeight * i + this.scrollOffset + this.rowHeight - 1);
        }
    }

    /**
     * Only presses strictly between viewTop and viewBottom are recorded; other presses keep the
     * previous touch point, but the key selection is still cleared.
     */
    public final void onPress(int x, int y) {
        this.selectedRow = -1;
        if (y > this.viewTop && y < this.viewBottom) {
            this.touchX = x;
            this.dragStartY = y;
            this.touchY = y;
        }
    }

    public final void onDrag(int x, int y) {
        this.selectedRow = -1;
        if (this.leftColumn == null || this.leftColumn.length <= 0) {
            return;
        }
        // Moving more than half an item or row from the press ends the tap highlight (touchX and
        // touchY are set to -10); the scroll is measured from the press point, dragStartY.
        if (x < this.touchX - this.itemWidth / 2 || x > this.touchX + this.itemWidth / 2 || y < this.touchY - this.rowHeight / 2 || y > this.touchY + this.rowHeight / 2) {
            this.highlightedRow = -1;
            this.touchX = -10;
            this.touchY = -10;
            // Scrolls only when there are more rows than fit and the pointer is more than half a
            // row from the press. Each event adds (y - dragStartY) / dragDamping; dragging 60
            // pixels up with damping 20 adds -3 per event, clamped at -maxScroll, while dragging
            // down moves the offset back toward 0.
            if (this.leftColumn.length > this.visibleRows && (y < this.dragStartY - this.rowHeight / 2 || y > this.dragStartY + this.rowHeight / 2)) {
                if (this.dragStartY > y) {
                    // Stops scrolling up once the offset has reached the limit.
                    if (Math.abs(this.scrollOffset) < this.maxScroll) {
                        this.scrollOffset = Math.max(this.scrollOffset + (y - this.dragStartY) / this.dragDamping, -this.maxScroll);
                    }
                } else if (this.scrollOffset < 0) {
                    this.scrollOffset = Math.min(this.scrollOffset + (y - this.dragStartY) / this.dragDamping, 0);
                }
            }
        }
    }

    /**
     * Returns touch, drag and both selection indices to their no-value states; the scroll position
     * is kept.
     */
    public final void clearTouch() {
        this.touchX = -10;
        this.touchY = -10;
        this.selectedRow = -1;
        this.highlightedRow = -1;
        this.dragStartY = -10;
    }

    /**
     * From no selection, jumps to the last row and scrolls so it sits at the bottom of the view.
     * For example, with 10 rows, 6 visible and rowHeight 25, selectedRow becomes 9, scrollOffset
     * -100 and scrollRows 4.
     */
    public final void selectPrevious() {
        if (this.selectedRow == -1) {
            if (this.itemCount > this.visibleRows) {
                this.selectedRow = this.itemCount - 1;
                this.scrollOffset = -(this.itemCount - this.visibleRows) * this.rowHeight;
                this.scrollRows = this.itemCount - this.visibleRows;
            } else {
                this.selectedRow = this.itemCount - 1;
                this.scrollRows = this.itemCount - this.visibleRows;
            }
        } else {
            --this.selectedRow;
            // Moving above row 0 leaves selectedRow at -1, resets the scroll and returns focus to
            // the listener through resetAtStart.
            if (this.selectedRow < 0) {
                this.scrollOffset = 0;
                this.scrollRows = 0;
                this.listener.setFocusIndex(0);
                this.listener.resetAtStart(false);
            }
            // Scrolls back one row once the selection moves above the last page; in the example
            // above, moving from row 4 to row 3 sets scrollRows to 3 and scrollOffset to -75.
            if (this.scrollRows > 0 && this.selectedRow < this.itemCount - this.visibleRows) {
                --this.scrollRows;
                this.scrollOffset += this.rowHeight;
            }
        }
    }

    /**
     * From no selection, starts at row 0 with the view at the top.
     */
    public final void selectNext() {
        if (this.selectedRow == -1) {
            this.scrollOffset = 0;
            this.scrollRows = 0;
        }
        ++this.selectedRow;
        // Scrolls one row each time the selection moves past the visible rows, up to itemCount -
        // visibleRows rows. For example, with 10 rows, 6 visible and rowHeight 25, row 6 gives
        // scrollOffset -25 and row 9 gives -100.
        if (this.selectedRow >= this.visibleRows && this.scrollRows < this.itemCount - this.visibleRows) {
            this.scrollOffset -= this.rowHeight;
            ++this.scrollRows;
        }
        // Moving past the last row clears the selection and the scroll and hands focus back
        // through resetAtEnd.
        if (this.selectedRow >= this.itemCount) {
            this.selectedRow = -1;
            this.scrollOffset = 0;
            this.scrollRows = 0;
            this.listener.setFocusIndex(0);
            this.listener.resetAtEnd(false);
        }
    }

    public final int getHighlightedIndex() {
        return this.highlightedRow;
    }

    public final int getSelectedRow() {
        return this.selectedRow;
    }

    /**
     * Clears the key selection whatever index is passed.
     */
    public final void clearSelection(int index) {
        this.selectedRow = -1;
    }
}
