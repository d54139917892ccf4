package unnamed;

import java.util.Vector;

/**
 * Result holding a label, a link and a list of entries.
 */
public final class QueryResult extends BaseList {
  public String label;
  public String link;
  public Vector entries = new Vector();
}
