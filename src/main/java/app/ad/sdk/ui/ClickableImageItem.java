package app.ad.sdk.ui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

/**
 * An image on a Form that can be clicked: selecting it (FIRE) marks it clicked and notifies
 * the Form's ItemStateListener.
 */
public final class ClickableImageItem extends ChoiceGroup {

	public ClickableImageItem(Image image) {
		super(null, Choice.MULTIPLE, new String[] {""}, new Image[] {image});
	}

	public boolean isClicked() {
		return isSelected(0);
	}
}
