/*
 * Draws and drives a vertically scrolling list of rows, each with an icon, a title and a subtitle.
 * setup must run before paint, since it fixes row height, visible area, scroll limit and text
 * cut-off. Touch goes press, drag, clearTouch: press records a point, paint highlights the row
 * under it and stores it in selectedIndex, and drag cancels that highlight or scrolls. Keys go
 * through moveUp and moveDown, which move focusIndex a row at a time and tell the listener when
 * focus wraps past either end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuList{

    private MainCanvas parent;
    private int width;
    private int originX;
    private int originY;
    private int top;
    private int bottom;
    private int height;
    /**
     * Vertical shift applied to every row; 0 shows the first row at the top and negative values
     * move rows up. Dragging keeps it between -maxScroll and 0.
     */
    private int scrollOffset;
    /**
     * How much taller the content is than the visible area; zero or negative when all rows fit.
     */
    private int maxScroll;
    private int lineWidth;
    private int cellWidth;
    private int cellHeight;
    private int padding;
    /**
     * Y of the last press inside the list; drag measures its scroll distance from here, and the
     * value is not moved during a drag.
     */
    private int dragStartY;
    private int viewHeight;
    private int contentHeight;
    private int dragFactor;
    private int selectedColor;
    private int backgroundColor;
    private int pressX;
    private int pressY;
    /**
     * Row highlighted by the last paint, or -1; only paint sets it to a row.
     */
    private int selectedIndex;
    private String[] titles;
    private String[] subtitles;
    private Image[] icons;
    private int visibleCount;
    private int itemCount;
    private int focusIndex;
    /**
     * Whole rows scrolled by key navigation, kept in step with scrollOffset.
     */
    private int scrollSteps;
    private int maxChars;
    private ListListener callback;

    public MenuList(ListListener callback, MainCanvas parent) {
        this.dragFactor = 20;
        this.lineWidth = 200;
        this.padding = 5;
        this.selectedIndex = -1;
        this.focusIndex = -1;
        this.scrollSteps = -1;
        this.parent = parent;
        this.callback = callback;
    }

    public final void setup(int width, int height, int originY,  int bottom, int marginX, int cellHeight,
    		Image[] icons, String[] titles, String[] subtitles, int cellWidth, int option){
        this.width = width;
        this.height = height;
        this.originY = originY;
        this.top = originY;
        this.bottom = bottom;
        this.selectedColor = 0xE1E1E1;
        this.backgroundColor = 0xFFFFFF;
        this.icons = icons;
        this.subtitles = subtitles;
        this.titles = titles;
        this.cellWidth = cellWidth;
        // Row height is fixed at 50 plus padding, 55 with padding 5.
        this.cellHeight = 50 + padding;
        this.lineWidth = MainCanvas.gameWidth;

        if(this.titles != null && this.titles.length > 0) {
            // Example: top 40, bottom 315 and 10 titles give viewHeight 275, contentHeight 550,
            // maxScroll 275 and visibleCount 5 (275 / 55, rounded down). With null or empty titles
            // these keep their old values.
            this.viewHeight = this.bottom - this.top;
            this.contentHeight = this.titles.length * this.cellHeight;
            this.maxScroll = this.contentHeight - this.viewHeight;
            this.visibleCount = this.viewHeight / this.cellHeight;

            // Centres a lineWidth-wide column in width; when width equals the game width, originX
            // is 0.
            this.originX = this.width / 2 - this.lineWidth / 2;

        }

         // Cut-off is the game width less 60 pixels, counted in widths of 'A'; 240 pixels with
         // 6-pixel glyphs gives 30 characters.
         this.maxChars = (MainCanvas.gameWidth - 60) / Fonts.smallFont.charWidth('A');
		 // Key navigation counts rows from icons, not titles, so icons must be as long as titles
		 // for moveUp and moveDown to reach every row.
		 this.itemCount = (this.icons != null) ? this.icons.length : 0;
    }


    public final void setSubtitle(int index, String value){
        this.subtitles[index] = value;
    }

    public final void setIcon(Image icon, int index){
        if(icon != null){
            this.icons[index] = icon;
            this.parent.refresh();
        }
    }

    public final void paint(Graphics g) {
    	 String subtitle;
    	 String title;

    	g.setFont(Fonts.smallFont);
        // Clipping to the list area cuts off rows scrolled above top or below bottom.
        g.setClip(this.originX, this.top, this.width, this.viewHeight);

        if(this.titles != null && this.titles.length > 0) {
            for(int p = 0; p < this.titles.length; ++p) {
            	 // A row is drawn plain unless it has key focus or the press point lies strictly
            	 // inside it; row p spans one cellHeight from originY + p*cellHeight +
            	 // scrollOffset. Example: originY 40, offset -55 and press y 120 fall in row 2,
            	 // which spans 95 to 150.
            	 if ((this.focusIndex != p) && ((this.pressX <= this.originX) || (this.pressX >= this.originX + this.cellWidth) || (this.pressY <= this.originY + (p * this.cellHeight) + this.scrollOffset) || (this.pressY >= this.originY + this.cellHeight + (p * this.cellHeight) + this.scrollOffset))) {
                    g.setColor(this.backgroundColor);
                    g.fillRect(this.originX, this.originY + this.cellHeight * p + this.scrollOffset, this.cellWidth, this.cellHeight);
                    g.setFont(Fonts.smallFont);
                    title = this.titles[p];
                    subtitle = this.subtitles[p];
                    // A 40-character title with maxChars 30 shows its first 30 characters plus
                    // "..".
                    if (this.titles[p].length() > this.maxChars) {
                        title = title.substring(0, this.maxChars) +"..";
                    }
                    if (this.subtitles[p].length() > this.maxChars) {
                        subtitle = this.subtitles[p].substring(0, this.maxChars) +"..";
                    }
                    g.setColor(0x000000);
                    // A row whose subtitle is "invite" shows only its title, centred on the row;
                    // other rows show the title above the row's middle and the subtitle below it.
                    // Rows without an icon get no text.
                    if (!this.subtitles[p].equals("invite")) {
                        if (this.icons[p] != null) {
                            // Anchor 6 is VCENTER|LEFT, centring the icon on the row's middle at
                            // the left edge; text anchor 20 is TOP|LEFT, 5 pixels right of the
                            // icon.
                            ImageRenderer.drawImage(g, this.icons[p], this.originX, this.originY + this.cellHeight * p + this.scrollOffset + (this.cellHeight / 2), 6);
                            g.drawString(title, this.originX + this.icons[p].getWidth() + 5, this.originY + this.cellHeight * p + this.scrollOffset + (this.cellHeight / 2) - (Fonts.smallFont.getHeight()), 20);
                            g.drawString(subtitle, this.originX + this.icons[p].getWidth() + 5, this.originY + this.cellHeight * p + this.scrollOffset + (this.cellHeight / 2), 20);
                        }
                    }
                    else {
                        if (this.icons[p] != null) {
                            ImageRenderer.drawImage(g, this.icons[p], this.originX, this.originY + this.cellHeight * p + this.scrollOffset + (this.cellHeight / 2), 6);
                            g.drawString(title, this.originX + this.icons[p].getWidth() + 5, this.originY + this.cellHeight * p + this.scrollOffset + (this.cellHeight / 2) - (Fonts.smallFont.getHeight() / 2), 20);
                            g.setFont(Fonts.boldFont);
                            g.setColor(0xCF3A26);
                        }
                    }
                }
                else {
                    // Recording the highlighted row here makes getSelectedIndex report what the
                    // last paint showed.
                    this.selectedIndex = p;
                    g.setColor(this.selectedColor);
                    g.fillRect(this.originX, this.originY + this.cellHeight * p + this.scrollOffset, this.cellWidth, this.cellHeight);
                    g.setColor(0x000000);
                    title = this.titles[p];
                    if (this.titles[p].length() > this.maxChars) {
                        title = title.substring(0, this.maxChars) + "..";
                    }
                    g.setFont(Fonts.boldFont);
                    subtitle = this.subtitles[p];
                    if (subtitle.length() > this.maxChars) {
                        subtitle = this.subtitles[p].substring(0, this.maxChars) + "..";
                    }
                    if (!this.subtitles[p].equals("invite")) {
                        if (this.icons[p] != null) {
                            ImageRenderer.drawImage(g, this.icons[p], this.originX, this.originY + this.cellHeight * p + this.scrollOffset + (this.cellHeight / 2), 6);
                            g.drawString(title, this.originX + this.icons[p].getWidth() + 5, this.originY + this.cellHeight * p + this.scrollOffset + (this.cellHeight / 2) - (Fonts.smallFont.getHeight()), 20);
                            g.drawString(subtitle, this.originX + this.icons[p].getWidth() + 5, this.originY + this.cellHeight * p + this.scrollOffset + (this.cellHeight / 2), 20);
                        }
                    }
                    else {
                        if (this.icons[p] != null) {
                            ImageRenderer.drawImage(g, this.icons[p], this.originX, this.originY + this.cellHeight * p + this.scrollOffset + (this.cellHeight / 2), 6);
                            g.drawString(title, this.originX + this.icons[p].getWidth() + 5, this.originY + this.cellHeight * p + this.scrollOffset + (this.cellHeight / 2) - (Fonts.smallFont.getHeight() / 2), 20);
                            g.setFont(Fonts.boldFont);
                            g.setColor(0xCF3A26);
                        }
                    }
                }
                g.setColor(0x000000);
                // Separator on the row's last pixel line, lineWidth long from originX.
                g.drawLine(this.originX, this.originY + this.cellHeight * p + this.scrollOffset + this.cellHeight - 1, this.originX + this.lineWidth, this.originY + this.cellHeight * p + this.scrollOffset + this.cellHeight - 1);
            }
        }
        else {
            g.setFont(Fonts.smallFont);
            g.setColor(0x000000);
            // With no rows the clip widens to the whole width and height so the centred "No Item"
            // text shows.
            g.setClip(0, 0, this.width, this.height);
            g.drawString("No Item", this.width / 2 - (Fonts.smallFont.stringWidth("No Item") / 2), this.height / 2 - (Fonts.smallFont.getHeight() / 2), 20);
        }
    }

    public final void press(int x, int y) {
        this.selectedIndex = -1;
        this.focusIndex = -1;
        // A press outside the open band between top and bottom still clears selection and focus
        // but leaves the old press point.
        if (y > this.top && y < this.bottom) {
            this.pressX = x;
            this.dragStartY = y;
            this.pressY = y;
        }

    }

    public final void drag(int x, int y) {
        if (this.titles != null) {
            if(this.titles.length > 0) {
                // Moving more than half a cell from the press point cancels the selection. The
                // press point is moved to -10, off every row; dragStartY keeps it for the scroll.
                if ((x < this.pressX - this.cellWidth / 2) || (x > this.pressX + this.cellWidth / 2) || y < this.pressY - this.cellHeight / 2 || y > this.pressY + this.cellHeight / 2) {
                    this.selectedIndex = -1;
                    this.pressX = -10;
                    this.pressY = -10;
                    // Scrolling needs more titles than fit and a move of over half a row from
                    // dragStartY. Each drag event adds (y - dragStartY) / dragFactor, measured
                    // from the press, not the last event: press at 200 and finger at 100 give -5
                    // per event, stopped at -maxScroll.
                    if (this.titles.length > this.visibleCount && (y < this.dragStartY - this.cellHeight / 2 || y > this.dragStartY + this.cellHeight / 2)) {
                        if (this.dragStartY > y) {
                            if (Math.abs(this.scrollOffset) < this.maxScroll) {
                                this.scrollOffset = Math.max(this.scrollOffset + (y - this.dragStartY) / this.dragFactor, -this.maxScroll);
                            }
                        }
                        else {
                            // Dragging down only scrolls back while rows are shifted, and never
                            // past 0.
                            if (this.scrollOffset < 0) {
                                this.scrollOffset = Math.min(this.scrollOffset + (y - this.dragStartY) / this.dragFactor, 0);
                            }
                        }
                    }
                }
            }
        }
        else {
            return;
        }
    }

    public final void clearTouch() {
        // A press point of -10 lies outside every row, so the next paint highlights only a focused
        // row.
        this.pressX = -10;
        this.pressY = -10;
        this.dragStartY = -10;
        this.selectedIndex = -1;
    }

    public final void moveUp(){
        if(this.focusIndex == -1){
            // From no focus, focus jumps to the last row. With 10 rows, 5 visible and 55-pixel
            // rows, the offset becomes -5 * 55 = -275 so the last five show, and scrollSteps
            // becomes 5.
            if(this.itemCount > this.visibleCount){
                this.focusIndex =  this.itemCount - 1;
                this.scrollOffset = -(this.itemCount - this.visibleCount) * this.cellHeight;
                this.scrollSteps = -this.scrollOffset / this.cellHeight;
            }
            else{
                this.focusIndex = this.itemCount - 1;
                this.scrollSteps = this.itemCount - this.visibleCount;
            }
        }
        else{
            this.focusIndex--;
            // Stepping above the first row drops focus to -1, unscrolls the list and hands focus
            // back to the listener at the start edge.
            if(this.focusIndex < 0){
                this.scrollOffset = 0;
                this.scrollSteps = -this.scrollOffset / this.cellHeight;
                this.callback.setFocusIndex(0);
                this.callback.resetAtStart(false);
            }

            // Scroll back one row once focus moves above the last visibleCount rows: with 10 rows
            // and 5 visible, going from row 5 to 4 moves the offset from -275 to -220 and
            // scrollSteps from 5 to 4.
            if((this.scrollSteps > 0) && (this.focusIndex < (this.itemCount - this.visibleCount))){
                this.scrollOffset += this.cellHeight;
                this.scrollSteps--;
            }
        }
    }

    public final void moveDown(){
        if(this.focusIndex == -1){
            this.scrollOffset = 0;
            this.scrollSteps = -this.scrollOffset / this.cellHeight;
        }
        this.focusIndex++;

        // Focus below the visible rows scrolls down one row: with 10 rows and 5 visible, row 5
        // gives offset -55 and row 9 gives -275, where scrollSteps reaches its limit of 5.
        if(this.focusIndex >= this.visibleCount){
            if(this.scrollSteps  < (this.itemCount - this.visibleCount)){
                this.scrollOffset -= this.cellHeight;
                this.scrollSteps++;
            }
        }

        // Moving past the last row wraps focus to -1, unscrolls and passes focus to the listener
        // at the end edge.
        if(this.focusIndex >= this.itemCount){
            this.focusIndex = -1;
            this.scrollOffset = 0;
            this.scrollSteps = -this.scrollOffset / this.cellHeight;
            this.callback.setFocusIndex(0);
            this.callback.resetAtEnd(false);
        }
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final int getFocusIndex() {
        return this.focusIndex;
    }

    public final void resetFocus(int index){
        this.focusIndex = -1;
    }

}
