/*
 * Base for items that are painted at an offset under a transform value and report their position
 * and size for that transform. draw paints at 0,0 with transform 0, and fillRects and isDrawable
 * both return 0 here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Drawable
{
	protected Drawable() {
	}
	
	public void draw(final Graphics graphics) {
		this.paint(graphics, 0, 0, 0);
	}
	
	public abstract void paint(final Graphics graphics, final int x, final int y, final int transform);
	
	public abstract int getX(final int transform);
	
	public abstract int getY(final int transform);
	
	public abstract int getWidth(final int transform);
	
	public abstract int getHeight(final int transform);
	
	public int fillRects(final int transform, final Collider[] colliders, final int group) {
		return 0;
	}
	
	public int isDrawable() {
		return 0;
	}
}
