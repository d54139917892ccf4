/*
 * Final BaseItem subclass whose constructors only forward to BaseItem.
 */
package unnamed;

public final class LabelItem extends BaseItem {
    public LabelItem() {
    }

    public LabelItem(String item, int offset, int length) {
        super(item, offset, length);
    }
}
