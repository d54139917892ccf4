package unnamed;

import java.util.Date;

/** One score of a scoreboard reply; adds itself to the ranking's items. */
public final class ScoreEntry {
	public String userName;
	public String rank;
	public Double value;
	public Date createdOn;

	public ScoreEntry(ItemList ranking) {
		ranking.items.addElement(this);
	}
}
