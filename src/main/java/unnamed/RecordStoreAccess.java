/*
 * Stores strings as records through ImageRenderer's static read and write calls, and asks the
 * given ImageRenderer instance whether a record is ready.
 */
package unnamed;

public final class RecordStoreAccess
{
    private ImageRenderer store;
    
    public RecordStoreAccess(final ImageRenderer store) {
        this.store = store;
    }
    
    /**
     * Encodes and decodes with the platform default charset.
     */
    public final boolean writeRecord(final int recordId, final String text) {
        return ImageRenderer.writeRecord(recordId, text.getBytes());
    }
    
    public final String readRecord(final int recordId) {
        byte[] record;
        if ((record = ImageRenderer.readRecord(recordId)) != null) {
            return new String(record);
        }
        // A missing record yields the literal text "NULL", not null.
        return "NULL";
    }
    
    public final boolean isStoreReady(final int recordId) {
        return this.store.isReady(recordId);
    }
}
