package unnamed;

import java.util.Vector;

interface GiftCallback
{
    void onResult(final boolean p0);
    
    void onListLoaded(final Vector p0);
}
