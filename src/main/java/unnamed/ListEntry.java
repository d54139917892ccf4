package unnamed;

public final class ListEntry
{
  public String title;
  public String subtitle;
  public String imageUrl;
  public boolean enabled;

  public ListEntry(ListItem item)
  {
    // Every new entry adds itself to its item's entries, so item must not be null.
    item.entries.addElement(this);
  }
}
