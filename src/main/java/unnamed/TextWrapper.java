/*
 * Breaks a string into lines that fit a pixel width and draws them centred, one line below
 * another. wrapText must run first, because it stores the text and font and builds lineOffsets.
 * paint then walks lineOffsets and skips the lines outside the clip. getLineHeight, the font
 * height plus spacing, is the vertical step between lines.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextWrapper {

    /**
     * Characters where a too-long line may be split. A space is dropped at the split, while the
     * others stay at the end of the earlier line.
     */
    private static final char[] defaultBreaks = new char[]{' ', '@', '-'};
    private int alpha;
    private int lineHeight;
    private int maxWidth;
    private String text;
    private TextFont font;
    /**
     * Two entries per line: the start index in text, then the character count. They are stored as
     * short, so they are limited to the short range.
     */
    private short[] lineOffsets;
    private int spacing;
    private char[] breakChars;

    public TextWrapper(GameCanvas parent) {
        this.alpha = 255;
        this.text = null;
        this.spacing = 0;
        this.lineHeight = 0;
        this.maxWidth = 0;
        this.font = null;
        this.lineOffsets = new short[0];
        this.breakChars = defaultBreaks;
    }

    /**
     * Draws only the lines that meet the clip rectangle, starting at py. Before wrapText has run,
     * text is null and nothing is drawn.
     */
    public final void paint(Graphics g, int px, int py, int lat) {
        if (this.text == null) {
            return;
        }
        int lineY = py;
        // With a sprite font and partial alpha, every glyph sprite is updated to the current alpha
        // before any line is drawn.
        if (this.font.hasSprites() && this.alpha != 255) {
            Sprite[] sprites = this.font.getSprites();
            int spriteAlpha = this.alpha;
            Sprite.prepare(sprites);
            for (int k = 0; k < sprites.length; ++k) {
                sprites[k].update(spriteAlpha);
            }
        }
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so px moves to the middle of the wrap
        // width and each line is centred there.
        px += this.maxWidth >> 1;
        int cy = g.getClipY();
        int ch = g.getClipHeight();
        int step = this.getLineHeight();
        int cy1 = cy + ch;
        int i = 0;
        // skip the lines above the clip area
        if (py < cy) {
            // For example, with py 0, clip top 50 and step 12, four lines are skipped (i = 4) and
            // drawing starts at y 48, so the partly visible line is still drawn.
            i = (cy - py) / step;
            lineY += i * step;
        }
        // Turns the line number into an array index, since each line takes two shorts.
        i <<= 1;
        int end = this.lineOffsets.length;
        // Stops once the next line would start below the clip bottom.
        while (i < end && lineY <= cy1) {
            int start = this.lineOffsets[i];
            int length;
            // Empty lines, such as two line breaks in a row, still take vertical space but draw
            // nothing.
            if ((length = this.lineOffsets[i + 1]) > 0) {
                this.font.paint(g, this.text, start, length, px, lineY, 17);
            }
            lineY += step;
            i += 2;
        }
    }

    /**
     * Returns the number of lines. For example, take "abc defgh" with 6 px characters and maxWidth
     * 30: the scan overflows at 'e' (index 5) and the last space before it is at 3. The first line
     * is therefore (0, 3), and the next line starts at 4, after the space.
     */
    public final int wrapText(TextFont font, String text, int maxWidth) {
        int end, newline, skip;
        this.text = text;
        this.maxWidth = maxWidth;
        int len = text.length();
        this.font = font;
        this.lineHeight = this.font.getLineHeight();
        short[] offsets = null;
        // first pass counts the lines, second pass fills the offsets
        int j = 0;
        while (j < 2) {
            int count = 0;
            int start = 0;
            while (start < len) {
                end = start;
                newline = 0;
                skip = 1;
                // Adds character widths until the total passes maxWidth. end then points at the
                // first character that did not fit; a line's first character is always taken.
                for (int w = 0; w <= maxWidth && end < len; ++end) {
                    char c = text.charAt(end);
                    // Spaces at the start of a line are consumed and not counted toward its width.
                    if (start == end && c == ' ') {
                        ++start;
                        if (++end >= len) break;
                        c = text.charAt(end);
                    }
                    // A line break ends the line. "\r\n" is skipped as a pair, so it does not
                    // produce an extra empty line.
                    if (c == '\n' || c == '\r') {
                        skip = 1;
                        if (c == '\r' && end + 1 < len && text.charAt(end + 1) == '\n') {
                            skip = 2;
                        }
                        newline = 1;
                        break;
                    }
                    w += this.font.charWidth(c);
                    if (w <= maxWidth || end == start) continue;
                    break;
                }
                // Only a line cut by width looks for a break point. A line ended by a line break
                // or by the end of the text is kept as it is.
                if (newline == 0 && end < len) {
                    int best = -1;
                    int i = 0;
                    while (i < this.breakChars.length) {
                        char c = this.breakChars[i];
                        int found = FilterBuilder.lastIndexOf(text, c, start + 1, end);
                        // Keeps the break character found furthest right. A hyphen directly before
                        // a digit is not used, so text like "-5" stays together.
                        if (best < found && (c != '-' || found + 1 >= len || !Character.isDigit(text.charAt(found + 1)))) {
                            best = found;
                        }
                        ++i;
                    }
                    // When no usable break point is found, the line is cut mid-word at the
                    // overflow.
                    if (best != -1 && best > start && best < end) {
                        end = best;
                        if (text.charAt(best) == ' ') {
                            newline = 1;
                        } else {
                            ++end;
                            newline = 0;
                        }
                    }
                }
                // offsets is null only during the counting pass.
                if (offsets != null) {
                    offsets[count] = (short) start;
                    offsets[count + 1] = (short) (end - start);
                }
                count += 2;
                // Moves past the line, plus the dropped space or line-break characters.
                start = end + (newline != 0 ? skip : 0);
            }
            if (offsets == null) {
                offsets = new short[count];
            }
            ++j;
        }
        this.lineOffsets = offsets;
        return this.lineOffsets.length >> 1;
    }

    public final void setSpacing(int n) {
        this.spacing = n;
    }

    public final int getLineCount() {
        return lineOffsets.length >> 1;
    }

    public final int getLineHeight() {
        return lineHeight + spacing;
    }
}
