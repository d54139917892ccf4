package unnamed;

public final class Item2 {

    public  String id;
    public  String name;
    public  String picture;
    /**
     * Registers itself as listitem.item, so listitem must not be null, and the latest construction
     * replaces any earlier value.
     */
    public Item2(ListItem listitem) {
        listitem.item = this;
    }
}
