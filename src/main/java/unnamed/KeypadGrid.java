/*
 * Lays out a touch keypad of images in rows of three, centred horizontally and anchored near the
 * bottom of the screen, and turns a touch into a key code. setTouchPoint stores the point, paint
 * hit-tests it against each cell while drawing and records the hit cell, and getKeyCode maps that
 * recorded cell. A paint must therefore run between setTouchPoint and getKeyCode, and reset clears
 * both the point and the recorded cell.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class KeypadGrid {

    private int cellWidth;
    private int cellHeight;
    private int startY;
    private int startX;
    private Font font;
    private int touchX;
    private int touchY;
    private int cellX;
    private int cellY;
    /**
     * Index of the cell hit during the last paint, or -1. paint only sets it and never clears it,
     * so an old hit remains until reset.
     */
    private int selectedCell = -1;

    public KeypadGrid(int width, int height) {
        cellWidth = 42;
        cellHeight = 42;


        font = Font.getDefaultFont();
        // The first key image replaces the 42-pixel defaults, and every other key is laid out at
        // that size.
        cellWidth = Images.keyImages[0].getWidth();
        cellHeight = Images.keyImages[0].getHeight();
        // Centres three columns: with width 240 and 42-pixel cells, startX is 120 - 63 = 57.
        // startY leaves room for four rows plus one font line and 2 pixels.
        cellX = startX = width / 2 - (3 * (cellWidth) / 2);
        cellY = startY = height - (4 * (cellHeight) + (font.getHeight() + 2));

    }


    public final void paint(Graphics g) {
        cellX = startX;
        cellY = startY;
        for (int i = 0; i < Images.keyImages.length; i++) {

            // Strict comparisons mean a touch exactly on a border selects neither neighbouring
            // cell.
            if (touchX > cellX && touchX < cellX + cellWidth && touchY > cellY
                    && touchY < cellY + cellHeight) {
                selectedCell = i;
                g.setColor(0xFFB222);
                ImageRenderer.drawImage(g, Images.keyImages[i], cellX + cellWidth / 2, cellY
                        + (cellHeight) / 2 - font.getHeight() / 2 - 2, Graphics.HCENTER
                        | Graphics.TOP);
                g.drawRect(cellX - 1, cellY + cellHeight / 2 - 10, cellWidth - 2, cellHeight - 1);
                g.drawRect(cellX - 2, cellY + cellHeight / 2 - 11, cellWidth - 2, cellHeight - 1);
            } else {
                ImageRenderer.drawImage(g, Images.keyImages[i], cellX + cellWidth / 2, cellY
                        + (cellHeight) / 2 - font.getHeight() / 2 - 2, Graphics.HCENTER
                        | Graphics.TOP);
            }


            cellX += cellWidth;

            // three cells per row
            if (i == 2 || i == 5 || i == 8) {
                // Wrapping after indices 2, 5 and 8 puts cells 9 to 11 on the fourth row.
                cellX = startX;
                cellY += cellHeight;
            }
        }
    }

    public final void setTouchPoint(int x, int y) {

        touchX = x;
        touchY = y;

    }

    /**
     * Cells 0 to 11, in row order, map to 49 through 57, then 42, 48 and 35. A value of -1 or any
     * other index returns -2.
     */
    public final int getKeyCode() {
        int code = -2;
        switch (selectedCell) {
            case 0:
                code = 49;
                break;
            case 1:
                code = 50;
                break;
            case 2:
                code = 51;
                break;
            case 3:
                code = 52;
                break;
            case 4:
                code = 53;
                break;
            case 5:
                code = 54;
                break;
            case 6:
                code = 55;
                break;
            case 7:
                code = 56;
                break;
            case 8:
                code = 57;
                break;
            case 9:
                code = 42;
                break;
            case 10:
                code = 48;
                break;
            case 11:
                code = 35;
                break;
            default:
                break;
        }
        return code;

    }


    public final void reset() {
        // Parking the point at -10 keeps it off any cell placed at non-negative coordinates.
        touchX = -10;
        touchY = -10;
        selectedCell = -1;
    }
}
