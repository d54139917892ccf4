/*
 * A Drawable outline, a rectangle or an ellipse, with position, size, a shape code and a kind tag.
 * paint shifts the box by the origin, draws it, then shifts it back, so the stored coordinates
 * stay relative. copyTo copies into the first slot of a target array when the box has positive
 * size and passes the kind filter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Box extends Drawable {
    static {
        new Box();
    }

    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * Shape 4 draws an ellipse; any other value, including the default 3, draws a rectangle.
     */
    public int shape;
    public int kind;

    public Box() {
        shape = 3;
    }

    public final String toString() {
        return (new StringBuffer("x,y:")).append(x).append(",").append(y).append(", WxH:").append(width).append(",")
                .append(height).toString();
    }

    public final void paint(Graphics graphics, int originX, int originY, int transform) {
        x += originX;
        y += originY;
        paintShape(graphics);
        x -= originX;
        y -= originY;
    }

    public final void paintShape(Graphics graphics) {
        if (width > 0 && height > 0) {
            if (shape == 4) {
                // Width and height are reduced by one because MIDP outlines cover one pixel more
                // than the given size.
                graphics.drawArc(x, y, width - 1, height - 1, 0, 360);
            } else {
                graphics.drawRect(x, y, width - 1, height - 1);
            }
        }
    }

    /**
     * The frame argument is ignored; a Box has one fixed geometry.
     */
    public final int getX(int frame) {
        return x;
    }

    public final int getY(int frame) {
        return y;
    }

    public final int getWidth(int frame) {
        return width;
    }

    public final int getHeight(int frame) {
        return height;
    }

    /**
     * Returns a new array of five default boxes.
     */
    public static Box[] createBoxes(Box[] existing, int targetSize) {
        Box[] array = new Box[Math.max(4, 5)];
        for (int i = 0; i < 5; i++) {
            array[i] = new Box();
        }

        return array;
    }

    public final int isVisible() {
        return (width > 0 && height > 0) ? 1 : 0;
    }

    public final int copyTo(int mode, Box[] targetArray, int targetIndex) {
        // A negative targetIndex accepts any kind; otherwise it must equal kind. E.g. a visible
        // box of kind 2 gives 1 for targetIndex 2 or -1, and 0 for targetIndex 0.
        int result = (width > 0 && height > 0 &&
                (targetIndex < 0 || targetIndex == kind)) ? 1 : 0;
        // Only element 0 receives the copy; an empty array still gets the match result back.
        if (result == 1 && targetArray.length > 0) {
            Box target = targetArray[0];
            Box source = this;
            target.x = source.x;
            target.y = source.y;
            target.width = source.width;
            target.height = source.height;
            target.kind = source.kind;
            target.shape = source.shape;
        }

        return result;
    }
}
