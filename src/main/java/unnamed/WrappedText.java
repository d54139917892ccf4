/*
 * Breaks a string into lines that fit a pixel width with a Font2, storing each line as a start and
 * length pair. It paints the lines centred on that width and skips lines outside the clip. layout
 * must run before paint, since paint relies on the font and bounds that layout sets. The alpha
 * from setAlpha is applied at paint time, and only to tinted fonts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WrappedText {
   /**
    * Characters a line may be broken at when it overflows.
    */
   private static final char[] SPACING_CHARS = new char[]{' ', '@', '-'};
   private int padding;
   private String text;
   /**
    * Start and length pairs, so the length is twice the line count.
    */
   private short[] lineBounds;
   private char[] breakChars;
   private int width;
   private Font2 font;
   private int lineHeight;
   private int alpha;

   public WrappedText(Engine engine) {
      this.alpha = 255;
      this.text = null;
      this.padding = 0;
      this.lineHeight = 0;
      this.width = 0;
      this.font = null;
      this.lineBounds = new short[0];
      this.breakChars = SPACING_CHARS;
   }

   public final void paint(Graphics g, int x, int y, int anchor) {
      if (this.text != null) {
         // For a tinted font with alpha other than 255, its tiles are reset and each is given the
         // alpha before drawing.
         if (this.font.isTinted() && this.alpha != 255) {
            Tile[] paletteTiles = this.font.getTiles();
            int alpha = this.alpha;
            Tile[] tileList = paletteTiles;
            Tile.reset(paletteTiles);

            for(int i = 0; i < tileList.length; ++i) {
               tileList[i].setAlpha(alpha);
            }
         }

         int lineY = y;
         // Moves x to the middle of the width; anchor 17 is MIDP's top and horizontal centre.
         x += this.width >> 1;
         int clipTop = g.getClipY();
         int clipHeight = g.getClipHeight();
         int lineStep = this.getLineHeight();
         int clipBottom = clipTop + clipHeight;
         int startLine = 0;
         // Skips lines wholly above the clip, e.g. y 10, clip top 50 and line step 12 give
         // startLine 3 and a first lineY of 46.
         if (y < clipTop) {
            startLine = (clipTop - y) / lineStep;
            lineY = y + startLine * lineStep;
         }

         int lineIndex = startLine << 1;
         int boundsLength = this.lineBounds.length;

         while(lineIndex < boundsLength && lineY <= clipBottom) {
            short lineStart = this.lineBounds[lineIndex];
            short lineLength;
            // Zero-length lines, such as blank ones, advance the position without drawing.
            if ((lineLength = this.lineBounds[lineIndex + 1]) > 0) {
               this.font.drawText(g, this.text, lineStart, lineLength, x, lineY, 17);
            }

            lineY += lineStep;
            lineIndex += 2;
         }
      }

   }

   public final int layout(Font2 font, String text, int width) {
      this.text = text;
      this.width = width;
      int length = text.length();
      this.font = font;
      this.lineHeight = this.font.getHeight();
      short[] bounds = null;

      // first pass counts the lines, second pass fills the bounds
      for(int pass = 0; pass < 2; ++pass) {
         int idx = 0;
         int end;
         boolean singleBreak;
         int breakLen;

         // After a line break or a space break, the next line starts past the break characters;
         // otherwise it starts at end.
         for(int i = 0; i < length; i = end + (singleBreak ? breakLen : 0)) {
            end = i;
            singleBreak = false;
            breakLen = 1;
            int charWidth;

            // w sums the widths drawn so far; the loop leaves end just past the last character
            // that fits.
            for(int w = 0; w <= width && end < length; w += charWidth, end++) {
               char c = text.charAt(end);
               // A leading space on a line is dropped by moving the start forward.
               if (i == end && c == ' ') {
                  ++i;
                  if (++end >= length) {
                     break;
                  }

                  c = text.charAt(end);
               }

               // A line break ends the line; a \r\n pair counts as one break of two characters.
               if (c == '\n' || c == '\r') {
                  breakLen = 1;
                  if (c == '\r' && end + 1 < length && text.charAt(end + 1) == '\n') {
                     breakLen = 2;
                  }
                  singleBreak = true;
                  break;
               }

               charWidth = this.font.charWidth(c);
               // The character that would overflow the width is left for the next line, unless it
               // is the line's first.
               if (w + charWidth > width && end > i) {
                  break;
               }
            }

            // When the width ran out before the text did, the line is cut back to the last space,
            // '@' or '-' that Text.lastIndexOf finds between i + 1 and end. A '-' followed by a
            // digit is passed over, so '-5' stays whole. A space break drops the space; the other
            // break characters stay on the line.
            if (!singleBreak && end < length) {
               int bestPos = -1;

               for(int j = 0; j < this.breakChars.length; ++j) {
                  char ch = this.breakChars[j];
                  int pos = Text.lastIndexOf(text, ch, i + 1, end);
                  if (bestPos < pos && (ch != '-' || pos + 1 >= length || !Character.isDigit(text.charAt(pos + 1)))) {
                     bestPos = pos;
                  }
               }

               if (bestPos != -1 && bestPos > i && bestPos < end) {
                  end = bestPos;
                  if (text.charAt(bestPos) == ' ') {
                     singleBreak = true;
                  } else {
                     ++end;
                     singleBreak = false;
                  }
               }
            }

            // On the first pass bounds is null, so only idx advances, reaching twice the line
            // count; the second pass fills the array.
            if (bounds != null) {
               // Stored as short, so offsets and lengths must stay within 32767.
               bounds[idx] = (short)i;
               bounds[idx + 1] = (short)(end - i);
            }

            idx += 2;
         }

         if (bounds == null) {
            bounds = new short[idx];
         }
      }

      this.lineBounds = bounds;
      int result = this.lineBounds.length;
      result >>= 1;
      return result;
   }

   public final void setAlpha(int alpha) {
      this.alpha = alpha;
   }

   public final int getLineCount() {
      int result = this.lineBounds.length;
      result >>= 1;
      return result;
   }

   /**
    * Font height plus padding; paint uses it as the step between lines.
    */
   public final int getLineHeight() {
      return this.lineHeight + this.padding;
   }
}
