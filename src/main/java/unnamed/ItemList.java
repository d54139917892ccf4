package unnamed;

import java.util.Vector;

/**
 * A scoreboard reply: the game's name and its ScoreEntry items, in a Vector that starts empty
 * and is created with the list.
 */
public final class ItemList extends BaseList {

	public String name;
	public Vector items;

	public ItemList() {
		items = new Vector();
	}
}
