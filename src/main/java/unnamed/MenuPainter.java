/*
 * Draws a scrollable two-column table, names and narrower values, under a header row, and tracks
 * its selection from touch and key input. setup must run before paint, since it supplies the
 * arrays and derives row height, visible rows and the scroll limit. paint then reads the touch
 * point and selection left by the pointer and select methods, and records the highlighted row as
 * pressedIndex. scroll is a pixel offset, kept between -maxScroll and 0, added to every row's y;
 * key selection past either end clears the selection and hands focus back through the
 * ListListener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuPainter
{
  private int firstColumnWidth;
  private int secondColumnWidth;
  private int itemCount;
  private int scrollIndex;
  private int selectedIndex;
  private int pressedIndex;
  private String[] items;
  private String[] values;
  private String[] headers;
  private int y;
  private int width;
  private int height;
  private int endY;
  private int itemGap;
  private int rowHeight;
  private int rowWidth;
  private int bgColor;
  private int contentHeight;
  private int viewHeight;
  private int maxScroll;
  private int contentWidth;
  private int visibleRows;
  private int scroll;
  private int posX;
  private int posY;
  private int dragStartY;
  private int touchX;
  private int touchY;
  private int scrollFriction;
  private ListListener listener;
  private int[] columnWidths;
  private int maxChars;

  /**
   * The value column is just wide enough for the word Points plus 5 pixels and the name column
   * takes the rest of gameWidth; e.g. gameWidth 240 and a 35-pixel Points give 40 and 200, and
   * with an 8-pixel 'A' maxChars is 25.
   */
  public MenuPainter(ListListener listener)
  {
    this.scrollFriction = 20;
    this.contentWidth = 200;
    this.itemGap = 5;
    this.pressedIndex = -1;
    this.columnWidths = new int[2];
    this.columnWidths[0] = 50;
    this.columnWidths[1] = 100;
    this.headers = new String[2];
    this.headers[0] = "Game";
    this.headers[1] = "Points";
    this.maxChars = 0;
    this.selectedIndex = -1;
    this.scrollIndex = -1;
    this.listener = listener;
    this.secondColumnWidth = (Fonts.smallFont.stringWidth("Points") + 5);
    this.firstColumnWidth = (MainCanvas.gameWidth - this.secondColumnWidth);
    this.columnWidths[0] = this.firstColumnWidth;
    this.columnWidths[1] = this.secondColumnWidth;
    this.maxChars = (this.firstColumnWidth / Fonts.smallFont.charWidth('A'));
    this.contentWidth = MainCanvas.gameWidth;
  }

  /**
   * items must be non-null, as its length is read at once, and values is indexed by the same row
   * numbers. Example: 10 items of height 20 give rowHeight 25 and contentHeight 250; top 50 and
   * bottom 200 give viewHeight 150, maxScroll 100 and visibleRows 6. When the rows fit, maxScroll
   * is zero or negative.
   */
  public final void setup(int width, int height, int top, int bottom, int spacing, String[] items, String[] values, int rowWidth, int itemHeight, boolean flag)
  {
    this.width = width;
    this.height = height;
    this.y = top;
    this.posY = top;
    this.endY = bottom;
    this.bgColor = 16777215;
    this.items = items;
    this.values = values;
    this.rowWidth = rowWidth;
    this.rowHeight = (itemHeight + this.itemGap);
    this.viewHeight = (this.endY - this.posY);
    this.contentHeight = (this.items.length * this.rowHeight);
    this.maxScroll = (this.contentHeight - this.viewHeight);
    this.visibleRows = (this.viewHeight / this.rowHeight);
    this.posX = (this.width / 2 - this.contentWidth / 2);
    this.itemCount = items.length;
  }

  public final void setHeaders(String[] headers)
  {
    this.headers = headers;
  }

  public final void paint(Graphics graphics)
  {
    graphics.setFont(Fonts.smallFont);

    graphics.setFont(Fonts.smallFont);
    graphics.setClip(0, 0, this.width, this.height);
    int i = 0;

    // The header row sits one rowHeight above posY, outside the list clip, and each header takes
    // the matching columnWidths entry, so headers may hold at most two strings.
    for (int j = 0; j < this.headers.length; j++) {
      graphics.setColor(16760576);
      graphics.fillRect(this.posX + i, this.posY - this.rowHeight, this.columnWidths[j], this.rowHeight);
      graphics.setColor(16313568);
      graphics.drawRect(this.posX + i, this.posY - this.rowHeight, this.columnWidths[j], this.rowHeight);
      graphics.setColor(0);
      graphics.drawString(this.headers[j], this.posX + i + this.columnWidths[j] / 2, this.posY - this.rowHeight / 2 - Fonts.smallFont.getHeight() / 2, 17);

      i += this.columnWidths[j];
    }
    // Clipping to the list band hides rows scrolled above posY or below the view.
    graphics.setClip(this.posX, this.posY, this.width, this.viewHeight);
    if ((this.items != null) && (this.items.length > 0)) {
      for (int k = 0; k < this.items.length; k++) {
        String str;
        // a row is highlighted when it is selected or currently under the touch point
        if ((this.selectedIndex == k) || ((this.touchX > this.posX) && (this.touchX < this.posX + this.rowWidth) && (this.touchY > this.y + k * this.rowHeight + this.scroll) && (this.touchY < this.y + this.rowHeight + k * this.rowHeight + this.scroll)))
        {
          // getPressedIndex returns this value, so it only reflects a touch after a repaint.
          this.pressedIndex = k;
          graphics.setColor(0);
          graphics.setFont(Fonts.boldFont);
          graphics.setColor(0);
          if ((this.items != null) && (this.items.length > 0)) {
            str = this.items[k];
            // With maxChars 25, a 30-character name is drawn as its first 25 characters plus two
            // dots.
            if (str.length() > this.maxChars) {
              str = str.substring(0, this.maxChars) + "..";
            }
            graphics.drawString(str, this.posX + this.firstColumnWidth / 2, this.y + this.rowHeight * k + this.scroll, 17);
          }

          if ((this.values != null) && (this.values.length > 0)) {
            graphics.drawString(this.values[k], this.posX + this.firstColumnWidth + this.secondColumnWidth / 2, this.y + this.rowHeight * k + this.scroll, 17);
          }
        }
        else
        {
          graphics.setFont(Fonts.smallFont);
          graphics.setColor(this.bgColor);
          graphics.setColor(0);
          if ((this.items != null) && (this.items.length > 0)) {
            str = this.items[k];
            if (str.length() > this.maxChars) {
              str = str.substring(0, this.maxChars) + "..";
            }
            graphics.drawString(str, this.posX + this.firstColumnWidth / 2, this.y + this.rowHeight * k + this.scroll, 17);
          }

          if ((this.values != null) && (this.values.length > 0)) {
            graphics.drawString(this.values[k], this.posX + this.firstColumnWidth + this.secondColumnWidth / 2, this.y + this.rowHeight * k + this.scroll, 17);
          }
        }

        graphics.setColor(0);
        graphics.drawLine(this.posX, this.y + this.rowHeight * k + this.scroll + this.rowHeight - 1, this.posX + this.contentWidth, this.y + this.rowHeight * k + this.scroll + this.rowHeight - 1);
      }
    }
    else
    {
      graphics.setFont(Fonts.boldFont);
      graphics.setColor(16777215);
      graphics.drawString("No Item", this.width / 2 - Fonts.boldFont.stringWidth("No Item") / 2, this.height / 2 - Fonts.smallFont.getHeight() / 2, 20);
    }
  }

  public final void pointerPressed(int pressX, int pressY)
  {
    // Presses outside the list band, including on the header row, are ignored and keep the
    // previous touch point.
    if ((pressY > this.posY) && (pressY < this.endY)) {
      this.touchX = pressX;
      this.dragStartY = pressY;
      this.touchY = pressY;
    }
  }

  public final void pointerDragged(int dragX, int dragY) {
    // A move counts as a drag only once it leaves half a row around the touch point. Moving the
    // touch point to -10 then ends the highlight; the scroll is measured from the press, dragStartY.
    if ((this.items != null) && (this.items.length > 0) && ((dragX < this.touchX - this.rowWidth / 2) || (dragX > this.touchX + this.rowWidth / 2) || (dragY < this.touchY - this.rowHeight / 2) || (dragY > this.touchY + this.rowHeight / 2)))
    {
      this.pressedIndex = -1;

      this.touchX = -10;
      this.touchY = -10;
      if (this.items.length > this.visibleRows) {
        if ((dragY < this.dragStartY - this.rowHeight / 2) || (dragY > this.dragStartY + this.rowHeight / 2)) {
          if (this.dragStartY > dragY) {
            if (Math.abs(this.scroll) < this.maxScroll) {
              // Each drag event adds the whole offset from the press divided by scrollFriction, so
              // holding 60 pixels above the press moves the list 3 pixels per event, stopping at
              // -maxScroll.
              this.scroll = Math.max(this.scroll + (dragY - this.dragStartY) / this.scrollFriction, -this.maxScroll);
            }
          }
          else if (this.scroll < 0) {
            this.scroll = Math.min(this.scroll + (dragY - this.dragStartY) / this.scrollFriction, 0);
          }
        }
      }
    }
  }

  public final void pointerReleased()
  {
    this.touchX = -10;
    this.touchY = -10;
    this.dragStartY = -10;
    this.pressedIndex = -1;
  }

  public final void selectPrevious()
  {
    // With no selection, moving up jumps to the last item; if the list overflows, scroll shows the
    // last visibleRows rows, e.g. 10 items, 6 visible and rowHeight 25 give scroll -100 and
    // scrollIndex 4.
    if (this.selectedIndex == -1) {
      if (this.itemCount > this.visibleRows) {
        this.selectedIndex = (-1 + this.itemCount);
        this.scroll = (-(this.itemCount - this.visibleRows) * this.rowHeight);
        this.scrollIndex = (this.itemCount - this.visibleRows);
      } else {
        this.selectedIndex = (-1 + this.itemCount);
        this.scrollIndex = (this.itemCount - this.visibleRows);
      }
    }
    else {
      this.selectedIndex -= 1;
      // Moving above the first item leaves selectedIndex at -1 and tells the listener the start
      // was reached.
      if (this.selectedIndex < 0) {
        this.scroll = 0;
        this.scrollIndex = 0;
        this.listener.setFocusIndex(0);
        this.listener.resetAtStart(false);
      }

      if ((this.scrollIndex > 0) && (this.selectedIndex < this.itemCount - this.visibleRows)) {
        this.scrollIndex -= 1;
        this.scroll += this.rowHeight;
      }
    }
  }

  public final void selectNext() {
    if (this.selectedIndex == -1) {
      this.scroll = 0;
      this.scrollIndex = 0;
    }

    this.selectedIndex += 1;
    // Scrolls one row each time the selection reaches visibleRows or beyond while rows remain
    // below; with 10 items and 6 visible that happens at indices 6 to 9.
    if ((this.selectedIndex >= this.visibleRows) && (this.scrollIndex < this.itemCount - this.visibleRows)) {
      this.scroll -= this.rowHeight;
      this.scrollIndex += 1;
    }

    // Stepping past the last item wraps to no selection at the top and tells the listener the end
    // was reached.
    if (this.selectedIndex >= this.itemCount) {
      this.selectedIndex = -1;
      this.scroll = 0;
      this.scrollIndex = 0;
      this.listener.setFocusIndex(0);
      this.listener.resetAtEnd(false);
    }
  }

  public final int getPressedIndex() {
    return this.pressedIndex;
  }

  public final int getSelectedIndex() {
    return this.selectedIndex;
  }

  /**
   * Clears the selection whatever index is passed; scroll and scrollIndex stay as they are.
   */
  public final void resetSelection(int index) {
    this.selectedIndex = -1;
  }
}
