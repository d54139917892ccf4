/*
 * Holds a rectangle with a shape code and group number, drawn as an outline rectangle or oval and
 * copied into caller-supplied Collider arrays. paint shifts the stored position by an offset for a
 * single draw and then restores it. isDrawable and fillRects both treat a zero or negative width
 * or height as nothing to draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Collider extends Drawable
{
	public int x;
	public int y;
	public int width;
	public int height;

	// 3 draws a rectangle, 4 an oval
	public int shape = 3;
	public int group;

	static {
		new Collider();
	}

	public final String toString()
	{
		return new StringBuffer().append("x,y:").append(this.x).append(",").append(this.y).append(", WxH:").append(this.width).append(",").append(this.height).toString();
	}

	/**
	 * Adds the offset only for the duration of draw and subtracts it again, so x and y are
	 * unchanged after the call; transform is not used.
	 */
	public final void paint(Graphics graphics, int dx, int dy, int transform)
	{
		this.x += dx;
		this.y += dy;
		draw(graphics);
		this.x -= dx;
		this.y -= dy;
	}

	public final void draw(Graphics graphics)
	{
		if (width > 0 && height > 0) {
			if (this.shape == 4) {
				// One is subtracted because drawArc and drawRect cover width+1 by height+1 pixels,
				// so a 10x4 collider passes 9x3 and covers exactly 10x4.
				graphics.drawArc(x, y, width - 1, height - 1, 0, 360);
				return;
			}

			graphics.drawRect(x, y, width - 1, height - 1);
		}
	}

	public final int getX(int transform){ return this.x; }
	public final int getY(int transform){ return this.y; }

	public final int getWidth(int transform){ return this.width; }
	public final int getHeight(int transform){ return this.height; }

	// Always returns five fresh colliders; the arguments are not used
	public static Collider[] createArray(Collider[] dst, int i)
	{
		int j = Math.max(4, 5);
		Collider[] returnResult = new Collider[j];
		for (int k = 0; k < 5; k++) {
			returnResult[k] = new Collider();
		}

		return returnResult;
	}

	public final int isDrawable()
	{
		return width > 0 && height > 0 ? 1 : 0;
	}

	public final int fillRects(int x, Collider[] dst, int group)
	{
		boolean returnResult;
		// A negative group matches any collider, otherwise only an equal group; dst[0] must
		// already hold a Collider, and a match still returns 1 when dst is empty.
		if ((returnResult = width > 0 && height > 0 && (group < 0 || group == this.group))
				&& dst.length > 0) {
			dst[0].x		= x;
			dst[0].y		= y;
			dst[0].width	= width;
			dst[0].height	= height;
			dst[0].group	= this.group;
			dst[0].shape	= shape;
		}

		return returnResult?1:0;
	}

}
