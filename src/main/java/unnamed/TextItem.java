/*
 * Holds one text label's text, colors, font, position and size, exposed through getters. The size
 * is set when the item is built: the first constructor uses the text width plus 4 and the font
 * height, plus 2 when outlined, so "OK" at 20 pixels wide in a 12-pixel font gives 24 by 14 when
 * outlined. The second constructor sets kind 1, fixed colors and no outline. setImage and setSize
 * replace the size later, and setText leaves it unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class TextItem {

    private String text;
    private int textColor;
    private int focusedTextColor;
    private int color;
    private int backColor;
    private Font font;
    private int width;
    private int height;
    private int x;
    private int y;
    private boolean outlined = false;
    private Image image;
    private boolean hasImage = false;
    /**
     * 0 for items from the first constructor, 1 for items from the second.
     */
    private byte kind = 0;

    public TextItem(String text, int textColor, int focusedTextColor, int color, int bgColor, Font font, int x, int y, boolean outlined) {

        this.text = text;
        this.textColor = textColor;
        this.focusedTextColor = focusedTextColor;
        this.color = color;
        this.backColor = bgColor;
        this.font = font;
        this.x = x;
        this.y = y;
        this.outlined = outlined;
        this.width = font.stringWidth(text) + 4;

        this.height = outlined
                ? font.getHeight() + 2
                : font.getHeight();
    }

    /**
     * Always sets kind to 1, color and back color to 16757530 and outlined to false, and takes the
     * size from the font alone, without the outline padding.
     */
    public TextItem(String text, int textColor, int focusedTextColor, int w, int h, Font font, int x, int y, boolean outlined, byte tag) {

        this.text = text;
        this.textColor = textColor;
        this.focusedTextColor = focusedTextColor;
        this.color = 16757530;
        this.backColor = 16757530;

        this.font = font;
        this.x = x;
        this.y = y;
        this.outlined = false;
        kind = 1;

        width = font.stringWidth(text) + 4;
        height = font.getHeight();
    }

    public final String getText() {
        return text;
    }

    /**
     * Width and height keep their earlier values, so the new text is not measured here.
     */
    public final void setText(String text) {
        this.text = text;
    }

    public final int getTextColor() {
        return textColor;
    }

    public final int getFocusedTextColor() {
        return focusedTextColor;
    }

    public final int getColor() {
        return color;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final int getBackColor() {
        return backColor;
    }

    public final void setBackColor(int color) {
        this.backColor = color;
    }

    public final Font getFont() {
        return font;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final boolean isOutlined() {
        return outlined;
    }

    public final boolean hasImage() {
        return hasImage;
    }

    public final Image getImage() {
        return image;
    }

    public final byte getKind() {
        return kind;
    }

    /**
     * hasImage stays true from here on, and the item takes the first image's dimensions as its
     * size.
     */
    public final void setImage(Image image, Image image2) {
        hasImage = true;
        this.image = image;
        width = image.getWidth();
        height = image.getHeight();
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
