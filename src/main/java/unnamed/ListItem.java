package unnamed;

import java.util.Vector;

/**
 * List entry pairing an Item2 with its own Vector of entries.
 */
public final class ListItem extends BaseList {

    public Item2 item;
    
    Vector entries;

    {
        entries = new Vector();
    }


}
