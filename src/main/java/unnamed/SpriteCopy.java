/*
 * Sprite that keeps its own ARGB copy of the source region and draws it with drawRGB, so it can be
 * mirrored and faded without going back to the source image. Mirroring happens in place: paint
 * compares the requested transform with the one already applied and flips rows, columns or both.
 * Global alpha set by update is applied lazily during paint. Images with partial alpha get a saved
 * alpha mask that is scaled. Images whose pixels are only fully opaque or fully transparent get
 * the alpha byte of non-key pixels toggled instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SpriteCopy extends Sprite
{
    /**
     * Region pixels in row-major order with regionWidth per row; paint changes them in place.
     */
    private int[] pixels;
    /**
     * Original per-pixel alpha, created only when some pixel has partial alpha; flipped together
     * with pixels.
     */
    private byte[] alphaMask;
    /**
     * Requested global alpha as a signed byte: -1 stands for 255 (opaque), and 0 skips drawing.
     */
    private byte alpha = -1;
    /**
     * Transform the pixel array currently reflects, starting at 0.
     */
    private byte appliedTransform;
    /**
     * Alpha last baked into pixels; 0 means the pixels still hold the untouched source data.
     */
    private byte appliedAlpha;

    /**
     * Copies geometry and transform from the source, then reads its region into pixels using
     * regionWidth as the scan length.
     */
    SpriteCopy(final Sprite sprite) {
        this.originX = sprite.originX;
        this.originY = sprite.originY;
        this.regionWidth = sprite.regionWidth;
        this.regionHeight = sprite.regionHeight;
        this.offsetX = sprite.offsetX;
        this.offsetY = sprite.offsetY;
        this.boundWidth = sprite.boundWidth;
        this.boundHeight = sprite.boundHeight;
        this.transform = sprite.transform;
        ResourceLoader.release();
        this.pixels = new int[this.regionWidth * this.regionHeight];
        sprite.image.getRGB(this.pixels, 0, this.regionWidth, sprite.regionX, sprite.regionY, this.regionWidth, this.regionHeight);
    }
    
    private SpriteCopy() {
    }
    
    public final void update(final int alpha) {
        this.alpha = (byte)alpha;
    }
    
    public final void paint(final Graphics graphics, final int x, final int y, final int transform) {
        if (this.alpha == 0) {
            return;
        }
        final int x2 = x + this.getX(transform);
        final int y2 = y + this.getY(transform);
        // Mirror the pixel data (and alpha mask) from the current transform to the requested one
        if (this.appliedTransform != transform) {
            final int[] pixels = this.pixels;
            final short regionWidth = this.regionWidth;
            final short regionHeight = this.regionHeight;
            // The XOR of the old and new transform says which flips are needed: bit 2 mirrors each
            // row, bit 1 mirrors each column, and 3 is done as one full reversal. For example,
            // applied 2 and requested 3 give XOR 1, so only the columns flip.
            final int n = this.appliedTransform ^ transform;
            final short n2 = regionHeight;
            final short n3 = regionWidth;
            if (n == 3) {
                final int[] array = pixels;
                // Reversing the whole array turns the image by 180 degrees, which is the same as
                // mirroring both rows and columns.
                for (int n4 = 0, n5 = array.length - 1; n4 < n5; ++n4, --n5) {
                    final int n6 = array[n4];
                    array[n4] = array[n5];
                    array[n5] = n6;
                }
            }
            else {
                if ((n & 0x2) != 0x0) {
                    final short n7 = n2;
                    final short n8 = n3;
                    final int[] array3 = pixels;
                    int n9 = 0;
                    for (int i = 0; i < n7; ++i) {
                        // Swaps the two ends of each row inward for half its width; a middle pixel
                        // in an odd-width row stays put.
                        for (int j = n9, n10 = n9 + n8 - 1, n11 = n8 >>> 1, k = 0; k < n11; ++k) {
                            final int n12 = array3[j];
                            array3[j] = array3[n10];
                            array3[n10] = n12;
                            ++j;
                            --n10;
                        }
                        n9 += n8;
                    }
                }
                if ((n & 0x1) != 0x0) {
                    final short n13 = n2;
                    final short n14 = n3;
                    final int[] array4 = pixels;
                    for (int l = 0; l < n14; ++l) {
                        int n15 = l;
                        // n16 starts at the same column in the last row, and both indices walk
                        // toward the middle one row at a time.
                        int n16 = l + n14 * (n13 - 1);
                        for (int n17 = n13 >>> 1, n18 = 0; n18 < n17; ++n18) {
                            final int n19 = array4[n15];
                            array4[n15] = array4[n16];
                            array4[n16] = n19;
                            n15 += n14;
                            n16 -= n14;
                        }
                    }
                }
            }
            // The mask gets the same flip as the pixels so that each alpha value stays with its
            // pixel.
            if (this.alphaMask != null) {
                final byte[] array5 = this.alphaMask;
                final short regionWidth2 = this.regionWidth;
                final short regionHeight2 = this.regionHeight;
                final int n20 = this.appliedTransform ^ transform;
                final short n21 = regionHeight2;
                final short n22 = regionWidth2;
                if (n20 == 3) {
                    final byte[] array7 = array5;
                    for (int n23 = 0, n24 = array7.length - 1; n23 < n24; ++n23, --n24) {
                        final byte b = array7[n23];
                        array7[n23] = array7[n24];
                        array7[n24] = b;
                    }
                }
                else {
                    if ((n20 & 0x2) != 0x0) {
                        final short n25 = n21;
                        final short n26 = n22;
                        final byte[] array8 = array5;
                        int n27 = 0;
                        for (int n28 = 0; n28 < n25; ++n28) {
                            for (int n29 = n27, n30 = n27 + n26 - 1, n31 = n26 >>> 1, n32 = 0; n32 < n31; ++n32) {
                                final byte b2 = array8[n29];
                                array8[n29] = array8[n30];
                                array8[n30] = b2;
                                ++n29;
                                --n30;
                            }
                            n27 += n26;
                        }
                    }
                    if ((n20 & 0x1) != 0x0) {
                        final short n33 = n21;
                        final short n34 = n22;
                        final byte[] array9 = array5;
                        for (int n35 = 0; n35 < n34; ++n35) {
                            int n36 = n35;
                            int n37 = n35 + n34 * (n33 - 1);
                            for (int n38 = n33 >>> 1, n39 = 0; n39 < n38; ++n39) {
                                final byte b3 = array9[n36];
                                array9[n36] = array9[n37];
                                array9[n37] = b3;
                                n36 += n34;
                                n37 -= n34;
                            }
                        }
                    }
                }
            }
            this.appliedTransform = (byte)transform;
        }
        // Alpha work runs only when the requested value differs from the one already baked in.
        if (this.alpha != this.appliedAlpha && this.alpha != 0) {
            // First fade: chooses the alpha handling once, because appliedAlpha is never set back
            // to 0 after this.
            if (this.appliedAlpha == 0) {
                // A fully opaque request on untouched pixels draws the source data as it is,
                // leaving appliedAlpha at 0 so this check runs again next time.
                if ((this.alpha & 0xFF) == 0xFF) {
                    graphics.drawRGB(this.pixels, 0, this.regionWidth, x2, y2, this.regionWidth, this.regionHeight, true);
                    return;
                }
                boolean b4 = false;
                // Looks for any pixel whose alpha is neither 0 nor 255.
                for (int n40 = this.pixels.length - 1; n40 >= 0; --n40) {
                    final int n41 = this.pixels[n40] >>> 24;
                    if (n41 != 0 && n41 != 255) {
                        b4 = true;
                        break;
                    }
                }
                if (b4) {
                    // Keep the original per-pixel alpha so it can be scaled later
                    this.alphaMask = new byte[this.pixels.length];
                    for (int n42 = this.pixels.length - 1; n42 >= 0; --n42) {
                        this.alphaMask[n42] = (byte)(this.pixels[n42] >> 24);
                    }
                }
                else {
                    // No partial alpha: make visible pixels opaque and mark transparent ones with a key colour
                    for (int n43 = this.pixels.length - 1; n43 >= 0; --n43) {
                        final int n44 = this.pixels[n43];
                        if ((n44 & 0xFF000000) != 0x0) {
                            this.pixels[n43] = (0xFF000000 | (n44 & 0xFFFFFF));
                        }
                        else {
                            this.pixels[n43] = 16711935;
                        }
                    }
                }
                // Marks the pixels as holding full alpha, so the scaling step below starts from
                // opaque.
                this.appliedAlpha = -1;
            }
            if (this.alphaMask != null) {
                // Fixed-point scaling by (alpha+1)/256: the top byte of mask * ((alpha+1) << 16)
                // is the new alpha. For example, alpha 128 and mask 255 give 255 * 129 = 32895,
                // whose top byte after the shift is 128.
                final int n45 = (this.alpha & 0xFF) + 1 << 16;
                for (int n46 = this.pixels.length - 1; n46 >= 0; --n46) {
                    this.pixels[n46] = (((this.alphaMask[n46] & 0xFF) * n45 & 0xFF000000) | (this.pixels[n46] & 0xFFFFFF));
                }
            }
            else {
                // Without a mask, each non-key pixel carries alpha appliedAlpha, so XOR with
                // (alpha ^ appliedAlpha) in the top byte swaps it to alpha. For example, going
                // from 0xFF to 0x80 uses XOR 0x7F.
                final int n47 = (this.alpha ^ this.appliedAlpha) << 24;
                for (int n48 = this.pixels.length - 1; n48 >= 0; --n48) {
                    // Key-coloured pixels keep alpha 0 and stay invisible.
                    if (this.pixels[n48] != 16711935) {
                        final int[] pixels2 = this.pixels;
                        final int n49 = n48;
                        pixels2[n49] ^= n47;
                    }
                }
            }
            this.appliedAlpha = this.alpha;
        }
        graphics.drawRGB(this.pixels, 0, this.regionWidth, x2, y2, this.regionWidth, this.regionHeight, true);
    }
    
    public final boolean isEmpty() {
        return true;
    }
    
    /**
     * Returns this same instance, not a new copy.
     */
    public final Sprite copy() {
        return this;
    }
}
