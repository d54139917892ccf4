package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps a set of {@link TextItem}s, paints them and tracks which one is
 * highlighted by key or pointer input.
 */
public final class ListListener {

  private Vector pendingIds;
  private Vector pendingLabels;
  private Vector pendingItems;
  private int[] itemIds;
  private String[] labels;
  private TextItem[] items;
  private int pointerX = -10;
  private int pointerY = -10;
  private int focusIndex = 0;
  private String selectedLabel = "";
  private int lastIndex = 0;

  private boolean atStart = false;
  private boolean atEnd = false;

  private boolean stopsAtEnds = false;

  public ListListener() {
    pendingIds = new Vector();
    pendingLabels = new Vector();
    pendingItems = new Vector();
  }

  /**
   * Adds a {@link TextItem} to the listener.
   * 
   * @param id
   *          The id of the TextItem
   * @param label
   *          The label of the TextItem.
   * @param item
   *          The TextItem to add to the listener.
   */
  public final void addItem(int id, String label, TextItem item) {
    if (id >= 0) {
      lastIndex = id;
    }
    pendingIds.addElement(id + "");
    pendingLabels.addElement(label);
    pendingItems.addElement(item);
  }

  /**
   * Sets the images for an item in the listener.
   * 
   * @param label
   *          The label for the item to set images on.
   * @param selected
   *          The first image.
   * @param notSelected
   *          The second image.
   */
  public final void setItemImages(String label, Image selected, Image notSelected) {
    for (int i = 0; i < labels.length; i++) {
      if (labels[i].equals(label)) {
        items[i].setImage(selected, notSelected);
        return;
      }
    }
  }

  /**
   * Sets the label for an item in the listener
   * 
   * @param label
   *          The label for the item to set the label on.
   * @param text
   *          The label text.
   */
  public final void setItemText(String label, String text) {
    for (int i = 0; i < labels.length; i++) {
      if (labels[i].equals(label)) {
        items[i].setText(text);
        return;
      }
    }
  }

  /**
   * Sets the colors for a label in the listener
   * 
   * @param label
   *          The label for the item to set the colors on.
   * @param focusedColor
   *          The background color of the item while it is highlighted.
   * @param backColor
   *          The background color of the item.
   */
  public final void setItemColors(String label, int focusedColor, int backColor) {
    for (int i = 0; i < labels.length; i++) {
      if (labels[i].equals(label)) {
        items[i].setColor(focusedColor);
        items[i].setBackColor(backColor);
        return;
      }
    }
  }

  /**
   * Sets the size of every item with the given label.
   * 
   * @param label
   *          The label of the items to resize.
   * @param width
   *          The first size value.
   * @param height
   *          The second size value.
   */
  public final void setItemSize(String label, int width, int height) {
    for (int i = 0; i < labels.length; i++) {
      if (labels[i].equals(label)) {
        items[i].setSize(width, height);
      }
    }
  }

  /**
   * Commits all items added to the listener since the last commit, replacing
   * the previously committed ones.
   */
  public final void commitItems() {
    int size = pendingIds.size();
    itemIds = new int[size];
    labels = new String[size];
    items = new TextItem[size];

    for (int i = 0; i < pendingIds.size(); i++) {
      itemIds[i] = Integer.parseInt(pendingIds.elementAt(i).toString());
      labels[i] = pendingLabels.elementAt(i).toString();
      items[i] = (TextItem) pendingItems.elementAt(i);
    }

    pointerX = -10;
    pointerY = -10;

    pendingIds.removeAllElements();
    pendingLabels.removeAllElements();
    pendingItems.removeAllElements();
  }

  public final void paint(Graphics g) {
    // paint all the buttons; kind 0 items are centred on their anchor,
    // kind 1 items start at it
    for (int i = 0; i < itemIds.length; i++) 
    { 
      if (focusIndex == itemIds[i] || 
          (items[i].getKind() == 0 && (pointerX > items[i].getX() - 
              items[i].getWidth() / 2 && pointerX < items[i].getX() + items[i].getWidth() / 2 && 
              pointerY > items[i].getY() - items[i].getHeight() / 2 && pointerY < items[i].getY()
                  + items[i].getHeight() / 2)) || (items[i].getKind() == 1 &&
                      (pointerX > items[i].getX() && pointerX < items[i].getX() + items[i].getWidth() && pointerY > items[i].getY() - items[i].getHeight() / 2 && pointerY < items[i].getY() + items[i].getHeight() / 2)))
      {
        // apply the focus
        selectedLabel = labels[i];

        // paint alternate BG
        g.setColor(0x000000);
        if(items[i].getKind() == 0)
        {
          if(items[i].hasImage())
            g.drawRoundRect(items[i].getX() - items[i].getWidth() / 2 - 2, items[i].getY() - 
                items[i].getHeight() / 2 - 2, items[i].getWidth() + 2, items[i].getHeight() + 2, 5, 5);
          else
            g.drawRoundRect(items[i].getX() - items[i].getWidth() / 2 - 2, items[i].getY() - 
                items[i].getHeight() / 2, items[i].getWidth() + 2, items[i].getHeight(), 5, 5);

        } else if(items[i].getKind() == 1)
        {
          g.drawRoundRect(items[i].getX(), items[i].getY() - items[i].getHeight() / 2,
              items[i].getWidth(), items[i].getHeight(), 5, 5);
        }
        if (items[i].isOutlined()) {
          g.setColor(items[i].getColor());
          g.fillRoundRect(items[i].getX() - items[i].getWidth() / 2, items[i].getY()
              - items[i].getHeight() / 2, items[i].getWidth(), items[i].getHeight(), 5, 5);
        }

        if (items[i].hasImage()) {
          if (items[i].getKind() == 0)
            ImageRenderer.drawImage(g, items[i].getImage(), items[i].getX(), items[i].getY(),
                Graphics.HCENTER | Graphics.VCENTER);
          else
            ImageRenderer.drawImage(g, items[i].getImage(), items[i].getX(), items[i].getY(),
                Graphics.LEFT | Graphics.VCENTER);
        }
        g.setColor(items[i].getFocusedTextColor());

      } else {
        if (items[i].isOutlined()) {
          g.setColor(items[i].getBackColor());
          g.fillRoundRect(items[i].getX() - items[i].getWidth() / 2, items[i].getY()
              - items[i].getHeight() / 2, items[i].getWidth(), items[i].getHeight(), 5, 5);
        }

        if (items[i].hasImage() && items[i].hasImage()) {
          if (items[i].getKind() == 0)
            ImageRenderer.drawImage(g, items[i].getImage(), items[i].getX(), items[i].getY(),
                Graphics.HCENTER | Graphics.VCENTER);
          else
            ImageRenderer.drawImage(g, items[i].getImage(), items[i].getX(), items[i].getY(),
                Graphics.LEFT | Graphics.VCENTER);
        }
        g.setColor(items[i].getTextColor());
      }
      g.setFont(items[i].getFont());

      if (items[i].getKind() == 0)
        g.drawString(items[i].getText(), items[i].getX(), items[i].getY()
            - items[i].getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
      else
        g.drawString(items[i].getText(), items[i].getX(), items[i].getY()
            - items[i].getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Sets the current position of the user's pointer over the listener. This
   * should be used to track touch screen devices and highlight labels as the
   * user drags the pointer over them.
   * 
   * @param x
   *          The x position of the pointer.
   * @param y
   *          The y position of the pointer.
   */
  public final void setPointer(int x, int y) {
    focusIndex = -1;
    selectedLabel = "";
    pointerX = x;
    pointerY = y;
  }

  /**
   * Clears the pointer.
   */
  public final void clearPointer() {
    pointerX = -10;
    pointerY = -10;
    selectedLabel = "";
  }

  /**
   * Gets the currently highlighted label.
   * 
   * @return The label of the highlighted item.
   */
  public final String getSelectedLabel() {
    return selectedLabel;
  }

  /**
   * Used to notify the listener of key input.
   * 
   * @param keyCode
   *          The code of the key that was pressed or released.
   */
  public final void handleKey(int keyCode) {
    switch (keyCode) {
    case -1:
    case 50:
      focusPrevious();
      break;
    case -2:
    case 56:
      focusNext();
      break;
    default:
      break;
    }
  }

  /**
   * Moves the highlight up one item in the list.
   */
  public final void focusPrevious() {
    if (stopsAtEnds) {
      if (!atStart) {
        focusIndex--;
        if (focusIndex < 0) {
          selectedLabel = "";
          atStart = true;
          focusIndex = -1;
        }
      }
    } else {
      focusIndex--;

      if (focusIndex < 0) {
        focusIndex = lastIndex;
      }
    }
  }

  /**
   * Moves the highlight down one item in the list.
   */
  public final void focusNext() {
    if (stopsAtEnds) {
      if (!atEnd) {
        focusIndex++;
        if (focusIndex > lastIndex) {
          selectedLabel = "";
          atEnd = true;
          focusIndex = -1;
        }
      }
    } else {
      focusIndex++;

      if (focusIndex > lastIndex) {
        focusIndex = 0;
      }
    }
  }

  /**
   * Called to know if the highlight has moved past the end of the list.
   * 
   * @return True once the highlight has moved past the last element.
   */
  public final boolean isAtEnd() {
    return atEnd;
  }

  /**
   * Called to know if the highlight has moved past the start of the list.
   * 
   * @return True once the highlight has moved before the first element.
   */
  public final boolean isAtStart() {
    return atStart;
  }

  /**
   * Clears the end-of-list flag.
   * 
   * @param atEnd
   *          Ignored.
   */
  public final void resetAtEnd(boolean atEnd) {
    this.atEnd = false;
  }

  /**
   * Clears the start-of-list flag.
   * 
   * @param atStart
   *          Ignored.
   */
  public final void resetAtStart(boolean atStart) {
    this.atStart = false;
  }

  /**
   * Makes the highlight stop at the ends of the list and set the start or
   * end flag instead of jumping to the other end.
   * 
   * @param enable
   *          Ignored.
   */
  public final void stopAtEnds(boolean enable) {
    stopsAtEnds = true;
  }
  
  /**
   * Used to set the currently highlighted element of the list.
   * 
   * @param focusIndex
   *          The index of the new highlighted element.
   */
  public final void setFocusIndex(int focusIndex)
  {
    this.focusIndex = focusIndex;
  }
}
