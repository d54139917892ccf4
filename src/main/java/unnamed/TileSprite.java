/*
 * Wraps one tile of a SpriteBank. Painting and collider collection go to the bank along with this
 * tile's index. The offset and size come from pos, and the offset is adjusted for the transform
 * bits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drawable for one tile of a SpriteBank, with its offset and size taken from pos.
 */
public final class TileSprite extends Drawable
{
  private final SpriteBank bank;
  private final short tileIndex;
  public final short originX;
  private short originY;
  public final short width;
  public final short height;

  TileSprite(SpriteBank bank, int num, int[] pos)
  {
    this.bank = bank;
    this.tileIndex = ((short)num);
    this.originX = ((short)pos[0]);
    this.originY = ((short)pos[1]);
    this.width = ((short)pos[2]);
    this.height = ((short)pos[3]);
  }

  /**
   * Bit 0x2 mirrors the box about x = 0. For example, originX 3 and width 10 give -13, so the tile
   * spans -13 to -3, the mirror of 3 to 13.
   */
  public final int getX(int transform) {
    if ((transform & 0x2) == 0) {
      return this.originX;
    }
    return -(this.originX + this.width);
  }

  /**
   * Bit 0x1 mirrors the box about y = 0 in the same way, giving -(originY + height).
   */
  public final int getY(int transform) {
    if ((transform & 0x1) == 0) {
      return this.originY;
    }
    return -(this.originY + this.height);
  }

  public final int getWidth(int transform) {
    return this.width;
  }

  public final int getHeight(int transform) {
    return this.height;
  }

  public final void paint(Graphics g, int x, int y, int transform) {
    this.bank.paint(g, this.tileIndex, x, y, transform);
  }

  public final int fillRects(int transform, Collider[] colliders, int group) {
    return this.bank.collectParts(this.tileIndex, transform, colliders, group);
  }

  /**
   * A negative tile index yields 0; otherwise the bank's group count for this tile is returned.
   */
  public final int isDrawable() {
    if (this.tileIndex < 0) {
      return 0;
    }
    return this.bank.getGroupCount(this.tileIndex);
  }
}
