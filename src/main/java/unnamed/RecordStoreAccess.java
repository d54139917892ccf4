package unnamed;

public final class RecordStoreAccess
{
    private ImageRenderer store;
    
    public RecordStoreAccess(final ImageRenderer store) {
        this.store = store;
    }
    
    public final boolean writeRecord(final int n, final String s) {
        return ImageRenderer.writeRecord(n, s.getBytes());
    }
    
    public final String readRecord(final int n) {
        byte[] record;
        if ((record = ImageRenderer.readRecord(n)) != null) {
            return new String(record);
        }
        return "NULL";
    }
    
    public final boolean isStoreReady(final int n) {
        return this.store.isReady(n);
    }
}
