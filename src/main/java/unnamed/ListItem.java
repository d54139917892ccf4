package unnamed;

import java.util.Vector;

/**
 * List entry pairing a SocialUser with its own Vector of entries.
 */
public final class ListItem extends BaseList {

    public SocialUser item;
    
    Vector entries;

    {
        entries = new Vector();
    }


}
