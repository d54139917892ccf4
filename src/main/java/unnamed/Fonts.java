/*
 * Creates the shared system fonts once, when the class loads, and keeps the small plain, medium
 * plain, small italic and small bold ones in static fields for drawing code to reuse.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts {
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font italicFont;
    public static final Font boldFont;
    public static final String[] loadingDots;

    static {
        // Fonts requested without keeping the result
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        italicFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // Index i holds i + 1 dots, so stepping an index from 0 to 4 grows the text from one dot
        // to five.
        loadingDots = new String[] {
            ".", "..", "...", "....", "....."
        };
    }

}
