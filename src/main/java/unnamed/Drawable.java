package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Drawable
{
	protected Drawable() {
	}
	
	/**
	 * Draws at the origin with transform 0.
	 */
	public void draw(final Graphics graphics) {
		this.paint(graphics, 0, 0, 0);
	}
	
	public abstract void paint(final Graphics p0, final int p1, final int p2, final int p3);
	
	public abstract int getX(final int p0);
	
	public abstract int getY(final int p0);
	
	public abstract int getWidth(final int p0);
	
	public abstract int getHeight(final int p0);
	
	/**
	 * The default adds no collision boxes and returns a count of 0.
	 */
	public int fillRects(final int n, final Collider[] array, final int n2) {
		return 0;
	}
	
	public int isDrawable() {
		return 0;
	}
}
