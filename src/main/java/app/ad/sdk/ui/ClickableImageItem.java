package app.ad.sdk.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image on a Form that can be clicked: a tap or FIRE marks it clicked and notifies the
 * Form's ItemStateListener.
 */
public final class ClickableImageItem extends CustomItem {

	private final Image image;
	private boolean clicked;

	public ClickableImageItem(Image image) {
		super(null);
		this.image = image;
	}

	public boolean isClicked() {
		return clicked;
	}

	protected int getMinContentWidth() {
		return image.getWidth();
	}

	protected int getMinContentHeight() {
		return image.getHeight();
	}

	protected int getPrefContentWidth(int height) {
		return image.getWidth();
	}

	protected int getPrefContentHeight(int width) {
		return image.getHeight();
	}

	protected void paint(Graphics g, int w, int h) {
		g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyPressed(int keyCode) {
		if (getGameAction(keyCode) == Canvas.FIRE) {
			click();
		}
	}

	protected void pointerReleased(int x, int y) {
		click();
	}

	private void click() {
		clicked = true;
		notifyStateChanged();
	}
}
