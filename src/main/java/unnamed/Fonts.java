package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts {
    /**
     * Font.getFont takes face, style and size: face 0 is system; style 0 is plain, 1 bold, 2
     * italic; size 0 is medium, 8 small, 16 large.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static final Font defaultFont = Font.getFont(0, 0, 0);
    public static final Font italicFont;
    public static final Font boldFont;
    public static final String[] loadingDots;

    static {
        // Fonts requested without keeping the result
        Font.getFont(0, 0, 16);
        italicFont = Font.getFont(0, 2, 8);
        Font.getFont(0, 2, 0);
        boldFont = Font.getFont(0, 1, 8);
        Font.getFont(0, 1, 0);
        // Entry i holds i+1 dots.
        loadingDots = new String[] {
            ".", "..", "...", "....", "....."
        };
    }

}
