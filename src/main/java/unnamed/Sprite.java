/*
 * Describes one image region with an origin, a collision box and a one-bit flag. A sprite can be
 * painted, or can fill a Collider, under a transform whose bits mirror or swap the axes. setData
 * loads the fields from a packed short array, and setImage gives a group of sprites one loaded
 * image. copyAll replaces each sprite with a SpriteCopy unless the first sprite reports itself
 * empty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Drawable
{
	public short originX;
	public short originY;
	public short regionWidth;
	public short regionHeight;
	public short offsetX;
	public short offsetY;
	public short boundWidth;
	public short boundHeight;
	public byte transform;
	short regionX;
	short regionY;
	Image image;
	
	static {
		// Unused table.
		final short[] array = new short[4];
		array[1] = 16384;
		array[2] = 8192;
		array[3] = 24576;
	}
	
	/**
	 * With bit 0x2 set, the left edge is mirrored about 0: originX 3 and regionWidth 10 give -13.
	 */
	public final int getX(final int transform) {
		if ((transform & 0x2) == 0x0) {
			return this.originX;
		}
		return -(this.originX + this.regionWidth);
	}
	
	/**
	 * With bit 0x1 set, the top edge is mirrored the same way about 0.
	 */
	public final int getY(final int transform) {
		if ((transform & 0x1) == 0x0) {
			return this.originY;
		}
		return -(this.originY + this.regionHeight);
	}
	
	/**
	 * Width and height are reported unrotated, whatever the transform.
	 */
	public final int getWidth(final int transform) {
		return this.regionWidth;
	}
	
	public final int getHeight(final int transform) {
		return this.regionHeight;
	}
	
	/**
	 * Fills at most one collider, and only when the box has a positive size; returns the number
	 * filled.
	 */
	public final int fillRects(final int transform, final Collider[] colliders, final int group) {
		final int count;
		if ((count = ((this.boundWidth > 0 && this.boundHeight > 0) ? 1 : 0)) != 0) {
			fillRect(transform, 0, colliders, 0, this);
		}
		return count;
	}
	
	/**
	 * Writes the box into the first array slot, shifted by n2 and n3; an empty array is left as
	 * is. Example: originX 2, offsetX 1 and boundWidth 4 with n 2 give x -7. With bit 0x4 the axes
	 * swap, so x comes from the y values with bit 0x1 mirroring it, and width and height trade
	 * places.
	 */
	static void fillRect(final int n, final int n2, final Collider[] array, final int n3, final Sprite sprite) {
		Collider collider;
		if (array.length > 0) {
			collider = array[0];
		}
		else {
			return;
		}
		if (n == 0) {
			collider.x = sprite.originX + sprite.offsetX;
			collider.y = sprite.originY + sprite.offsetY;
			collider.width = sprite.boundWidth;
			collider.height = sprite.boundHeight;
		}
		else if ((n & 0x4) == 0x0) {
			collider.x = (((n & 0x2) == 0x0) ? (sprite.originX + sprite.offsetX) : (-(sprite.originX + sprite.offsetX + sprite.boundWidth)));
			collider.y = (((n & 0x1) == 0x0) ? (sprite.originY + sprite.offsetY) : (-(sprite.originY + sprite.offsetY + sprite.boundHeight)));
			collider.width = sprite.boundWidth;
			collider.height = sprite.boundHeight;
		}
		else {
			collider.x = (((n & 0x1) == 0x0) ? (sprite.originY + sprite.offsetY) : (-(sprite.originY + sprite.offsetY + sprite.boundHeight)));
			collider.y = (((n & 0x2) == 0x0) ? (sprite.originX + sprite.offsetX) : (-(sprite.originX + sprite.offsetX + sprite.boundWidth)));
			collider.width = sprite.boundHeight;
			collider.height = sprite.boundWidth;
		}
		collider.group = -1;
		collider.shape = ((sprite.transform == 0) ? 3 : 4);
		collider.x = collider.x + n2;
		collider.y = collider.y + n3;
	}
	
	public final int isDrawable() {
		return (this.boundWidth > 0 && this.boundHeight > 0) ? 1 : 0;
	}
	
	public void paint(final Graphics graphics, final int x, final int y, final int transform) {
		// With bit 0x4 set the axes swap, as in fillRect.
		final int drawX = x + (((transform & 0x4) == 0x0) ? this.getX(transform) : this.getY(transform));
		final int drawY = y + (((transform & 0x4) == 0x0) ? this.getY(transform) : this.getX(transform));
		final short regionWidth = this.regionWidth;
		final short regionHeight = this.regionHeight;
		final short regionX = this.regionX;
		final short regionY = this.regionY;
		// A region with zero or negative size is not drawn.
		if (regionWidth > 0 && regionHeight > 0) {
			// Anchor 20 is Graphics.TOP | Graphics.LEFT, so drawX, drawY is the top-left corner of
			// the transformed region.
			graphics.drawRegion(this.image, regionX, regionY, regionWidth, regionHeight, transform, drawX, drawY, 20);
		}
	}
	
	static void setImage(final Sprite[] sprites, final int imageId, final byte[] palette) {
		final Image image = ResourceLoader.loadImage(imageId, palette);
		for (int i = 0; i < sprites.length; ++i) {
			sprites[i].image = image;
		}
	}
	
	final void setData(final short[] array) {
		this.originX = array[0];
		this.originY = array[1];
		this.regionX = array[2];
		this.regionY = array[3];
		this.regionWidth = array[4];
		this.regionHeight = array[5];
		this.offsetX = array[6];
		this.offsetY = array[7];
		// The top bit of array[8] holds the flag and the low 15 bits hold the box width: 0x8005
		// gives boundWidth 5 and transform 1.
		this.boundWidth = (short)(array[8] & 0x7FFF);
		this.boundHeight = array[9];
		this.transform = (byte)((array[8] & 0xFFFF) >>> 15);
	}
	
	public Sprite copy() {
		ResourceLoader.release();
		return new SpriteCopy(this);
	}
	
	public boolean isEmpty() {
		return false;
	}
	
	public void update(final int n) {
	}
	
	public static void copyAll(final Sprite[] array) {
		// The first element decides for the whole array, and each entry is replaced in place.
		if (array.length > 0 && !array[0].isEmpty()) {
			for (int i = 0; i < array.length; ++i) {
				array[i] = array[i].copy();
			}
		}
	}
	
	Sprite() {
	}
}
