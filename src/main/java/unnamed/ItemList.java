package unnamed;

import java.util.Vector;

/**
 * Holds its entries in a Vector that starts empty and is created with the list.
 */
public final class ItemList extends BaseList {

	public Vector items;

	public ItemList() {
		items = new Vector();
	}
}
