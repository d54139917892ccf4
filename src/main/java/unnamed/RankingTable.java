/*
 * Draws a three-column ranking list of rank, name and points under a header row, scrolls it, and
 * tracks both touch and key selection. setData must run before paint or any input method, because
 * it fixes the row height, the viewport and the scroll limits. A press stores a point that paint
 * hit-tests to highlight a row, and a drag past half a row scrolls the list. selectNext and
 * selectPrevious step a keyed selection one row at a time and hand focus back to the ListListener
 * when stepping off either end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RankingTable  {
    
    private int backgroundColor;
    private String[] items;
    private String[] names;
    private String[] points;
    
    private int left;
    private int top;
    private int touchX;
    private int touchY;
    /**
     * Vertical shift applied to every row. It stays between -maxScroll and 0, and a more negative
     * value moves content up.
     */
    private int scrollOffset;
    private int dragDivisor = 20;
    private int width;
    private int viewWidth = 200;
    private int height;
    private int clipTop;
    private int clipBottom;
    private int padding = 5;
    private int highlightedIndex = -1;
    private int selectedIndex = -1;
    /**
     * Number of rows scrolled off the top during key navigation. It is kept in step with
     * scrollOffset, one rowHeight per row.
     */
    private int overflowRows = -1;
    private int contentHeight;
    private int viewportHeight;
    private int maxScroll;
    private int selectionWidth;
    private int rowHeight;
    private int visibleRows;
    private int rowCount;
    private int pressY;
    
    private int[] columnWidths = {
            50, 100, 50
    };
    private String[] columnTitles = {
            "Rank", "Name", "Points"
    };
    private int rankWidth;
    private int nameWidth;
    private int pointsWidth;
    private int maxNameChars = 0;
    
    private ListListener listener;
    
    public RankingTable(ListListener listener) {
        this.listener = listener;
        rankWidth = Fonts.smallFont.stringWidth("Rank") + 5;
        pointsWidth = Fonts.smallFont.stringWidth("Points") + 5;
        // The name column takes whatever width remains. For example, a 240-pixel screen with rank
        // 30 and points 40 leaves 170 pixels.
        nameWidth = MainCanvas.gameWidth - (rankWidth + pointsWidth);
        columnWidths[0] = rankWidth;
        columnWidths[1] = nameWidth;
        columnWidths[2] = pointsWidth;
        // Approximate capacity of the name column. With a 170-pixel column and a 7-pixel 'A',
        // names longer than 24 characters get truncated.
        maxNameChars = nameWidth / Fonts.smallFont.charWidth('A');
        viewWidth = MainCanvas.gameWidth;
    }
    
    
    public final void setData(int width, int height, int top, int clipBottom, int clipTop,
            String[] items, String[] names, String[] points, int selectionWidth,
            int rowHeightPadding) {
        this.width = width;
        this.height = height;
        this.top = top;
        // The list area runs from top down to clipBottom, and paint draws the header one row above
        // top.
        this.clipTop = this.top;
        this.clipBottom = clipBottom;
        this.backgroundColor = 0xFFFFFF;
        
        this.items = items;
        this.names = names;
        this.points = points;
        this.selectionWidth = selectionWidth;
        this.rowHeight = padding + rowHeightPadding;
        
        viewportHeight = this.clipBottom - this.clipTop;
        contentHeight = this.items.length * rowHeight;
        // With 10 items, rowHeight 20 and a 120-pixel viewport, contentHeight is 200, maxScroll is
        // 80 and visibleRows is 6. When the content fits, maxScroll is zero or negative.
        maxScroll = contentHeight - viewportHeight;
        visibleRows = viewportHeight / rowHeight;
        left = (this.width / 2) - (this.viewWidth / 2);
        rowCount = this.items.length;
    }
    
    
    public final void paint(Graphics g) {
        g.setFont(Fonts.smallFont);
        g.setFont(Fonts.smallFont);
        int hOffset = 0;
        // The header is drawn with the full-screen clip, and the clip is then narrowed so that
        // scrolled rows cannot spill over it.
        g.setClip(0, 0, width, height);
        for (int i = 0; i < columnTitles.length; i++) {
            g.setColor(0xFFBF00);
            g.fillRect(left + hOffset, clipTop - rowHeight, columnWidths[i], rowHeight);
            g.setColor(0xF8ECE0);
            g.drawRect(left + hOffset, clipTop - rowHeight, columnWidths[i], rowHeight);
            g.setColor(0x000000);
            g.drawString(columnTitles[i], left + hOffset + columnWidths[i] / 2,
                    (clipTop - rowHeight / 2 - Fonts.smallFont.getHeight() / 2), Graphics.HCENTER
                            | Graphics.TOP);
            hOffset += columnWidths[i];
        }
        g.setClip(left, clipTop, width, viewportHeight);
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                // A row is drawn plain unless it is the keyed selection or the stored touch point
                // lies strictly inside its box, which is selectionWidth wide and shifted by
                // scrollOffset.
                if (selectedIndex != i
                        && (touchX <= left || touchX >= left + selectionWidth
                                || touchY <= top + i * rowHeight + scrollOffset || touchY >= top
                                + rowHeight + i * rowHeight + scrollOffset)) {
                    g.setFont(Fonts.smallFont);
                    g.setColor(backgroundColor);
                    g.setColor(0x000000);
                    g.drawString(items[i], left + rankWidth / 2, top + i * rowHeight + scrollOffset,
                            Graphics.HCENTER | Graphics.TOP);
                    // names and points are indexed by the item index, so when they are non-empty
                    // they must be at least as long as items.
                    if (names != null && names.length > 0) {
                        String name = names[i];
                        if (name.length() > maxNameChars) {
                            name = name.substring(0, maxNameChars) + "..";
                        }
                        g.drawString(name, left + rankWidth + nameWidth / 2, top + i * rowHeight
                                + scrollOffset, Graphics.HCENTER | Graphics.TOP);
                    }
                    if (points != null && points.length > 0)
                        g.drawString(points[i], left + rankWidth + nameWidth + pointsWidth / 2, top
                                + i * rowHeight + scrollOffset, Graphics.HCENTER | Graphics.TOP);
                    
                    
                } else {
                    // paint is the only place that sets highlightedIndex to a row, and it does not
                    // clear it when no row is hit.
                    highlightedIndex = i;
                    g.setColor(0);
                    g.setFont(Fonts.boldFont);
                    g.setColor(0x000000);
                    g.drawString(items[i], left + rankWidth / 2, top + i * rowHeight + scrollOffset,
                            Graphics.HCENTER | Graphics.TOP);
                    if (names != null && names.length > 0) {
                        String name = names[i];
                        if (name.length() > maxNameChars) {
                            name = name.substring(0, maxNameChars) + "..";
                        }
                        g.drawString(name, left + rankWidth + nameWidth / 2, top + i * rowHeight
                                + scrollOffset, Graphics.HCENTER | Graphics.TOP);
                    }
                    if (points != null && points.length > 0)
                        g.drawString(points[i], left + rankWidth + nameWidth + pointsWidth / 2, top
                                + i * rowHeight + scrollOffset, Graphics.HCENTER | Graphics.TOP);
                    
                }
                g.setColor(0x000000);
                g.drawLine(left, top + i * rowHeight + scrollOffset + rowHeight - 1, left
                        + viewWidth, top + i * rowHeight + scrollOffset + rowHeight - 1);
            }
        } else {
            // The box is filled in black, the last colour set by the header loop, so the white
            // text shows on it.
            g.fillRoundRect(50, height / 2 - 20, width - 100, 40, 10, 10);
            g.setFont(Fonts.boldFont);
            g.setColor(0xffffff);
            g.drawString("No Item", width / 2 - Fonts.boldFont.stringWidth("No Item") / 2, height
                    / 2 - Fonts.smallFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Pressing clears the keyed selection. Only presses strictly inside the list band update the
     * point, and pressY becomes the drag origin.
     */
    public final void onPress(int x, int y) {
        selectedIndex = -1;
        if (y > clipTop && y < clipBottom) {
            touchX = x;
            pressY = touchY = y;
        }
        
    }
    
    public final void onDrag(int x, int y) {
        selectedIndex = -1;
        if (items != null && items.length > 0) {
            // Movement beyond half a selection width or half a row cancels the highlight. Moving
            // the touch point to -10 means every later drag event also passes this test, so
            // scrolling continues from pressY.
            if (x < touchX - selectionWidth / 2 || x > touchX + selectionWidth / 2
                    || y < touchY - rowHeight / 2 || y > touchY + rowHeight / 2) {
                highlightedIndex = -1;
                touchX = touchY = -10;
                
                if (items.length > visibleRows) {
                    if ((y < pressY - rowHeight / 2 || y > pressY + rowHeight / 2)) {
                        if (pressY > y) {
                            if (Math.abs(scrollOffset) < maxScroll) {
                                // Each drag event adds (y - pressY) / dragDivisor to the offset.
                                // Pressing at 200 and dragging to 140 adds -3 per event. A
                                // 15-pixel drag adds 0, because integer division truncates.
                                scrollOffset = Math.max(scrollOffset + (y - pressY) / dragDivisor, -maxScroll);
                            }
                        } else {
                            if (scrollOffset < 0) {
                                scrollOffset = Math.min(scrollOffset + (y - pressY) / dragDivisor, 0);
                            }
                        }
                    }
                }
            }
        }
    }
    
    
    /**
     * Sets the touch coordinates to -10, which in the usual layout lies outside every row.
     */
    public final void resetTouch() {
        touchX = touchY = -10;
        selectedIndex = -1;
        highlightedIndex = -1;
        pressY = -10;
    }
    
    /**
     * From no selection it jumps to the last row. With 10 rows, 6 visible and rowHeight 20, the
     * offset becomes -80 and overflowRows becomes 4. When the list fits, overflowRows is zero or
     * negative and nothing scrolls.
     */
    public final void selectPrevious() {
        if (selectedIndex == -1) {
            if (rowCount > visibleRows) {
                selectedIndex = rowCount - 1;
                scrollOffset = -(rowCount - visibleRows) * rowHeight;
                overflowRows = rowCount - visibleRows;
            } else {
                selectedIndex = rowCount - 1;
                overflowRows = rowCount - visibleRows;
            }
        } else {
            selectedIndex--;
            // Stepping above row 0 leaves selectedIndex at -1, resets scrolling and returns focus
            // to the listener. The next call then jumps to the last row again.
            if (selectedIndex < 0) {
                scrollOffset = 0;
                overflowRows = 0;
                listener.setFocusIndex(0);
                listener.resetAtStart(false);
            }
            if (overflowRows > 0) {
                // With 10 rows and 6 visible, moving from row 4 to row 3 scrolls back one row. The
                // offset goes to -60, so row 3 sits at the top.
                if (selectedIndex < rowCount - visibleRows) {
                    overflowRows--;
                    scrollOffset = scrollOffset + rowHeight;
                }
            }
        }
    }
    
    public final void selectNext() {
        if (selectedIndex == -1) {
            scrollOffset = 0;
            overflowRows = 0;
            
        }
        // From -1 the first step lands on row 0 with scrolling reset.
        selectedIndex++;
        
        // Reaching row 6 of 10 with 6 visible sets the offset to -20. Row 6 is then drawn at top +
        // 100, the last visible slot.
        if (selectedIndex >= visibleRows) {
            if (overflowRows < rowCount - visibleRows) {
                scrollOffset = scrollOffset - rowHeight;
                overflowRows++;
            }
        }
        // Stepping past the last row wraps to no selection, resets scrolling and hands focus to
        // the listener.
        if (selectedIndex >= rowCount) {
            selectedIndex = -1;
            scrollOffset = 0;
            overflowRows = 0;
            listener.setFocusIndex(0);
            listener.resetAtEnd(false);
        }
    }
    
    /**
     * Returns the row highlighted by the last paint. It is cleared only by a drag or by
     * resetTouch.
     */
    public final int getHighlightedIndex() {
        return highlightedIndex;
    }
    
    public final int getSelectedIndex() {
        return selectedIndex;
        
    }
    
    
    public final void deselect(int index) {
        selectedIndex = -1;
    }
    
}
