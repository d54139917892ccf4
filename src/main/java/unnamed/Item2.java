package unnamed;

public final class Item2 {

    public  String status;
    public  String message;
    public  String body;
    /**
     * Registers itself as listitem.item, so listitem must not be null, and the latest construction
     * replaces any earlier value.
     */
    public Item2(ListItem listitem) {
        listitem.item = this;
    }
}
