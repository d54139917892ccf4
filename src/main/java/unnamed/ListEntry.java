/*
 * Row data for one list entry; constructing one appends it to the item's entries.
 */
package unnamed;

public final class ListEntry
{
  public String name;
  public String picture;
  public String id;
  public boolean installed;

  public ListEntry(ListItem item)
  {
    item.entries.addElement(this);
  }
}
