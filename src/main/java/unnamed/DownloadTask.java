/*
 * Runs one network request through a reused Session and keeps a short text result. start resets
 * the task, gives the session its url and body, and attaches a ResponseHandler bound to this task.
 * That handler calls onComplete, which records the outcome, notifies the owning Engine and clears
 * the session.
 */
package unnamed;

public final class DownloadTask {
    private Engine owner;
    public boolean done = false;
    private int state = 0;
    private String text = "";
    private Session session = new Session();

    public DownloadTask(Engine engine) {
        owner = engine;
    }

    public final String getText() {
        return text;
    }

    public final void start(String url, byte[] body, int type) {
        state = 0;
        session.clear();
        session.setUrl(url);
        session.setBody(body);
        // Cleared here, so done turns true again only through onComplete.
        done = false;
        text = "";
        session.setListener(new ResponseHandler(this));
    }

    /**
     * Sets done and text, then notifies the owner. Only state 0 keeps text, cut to at most 1024
     * bytes.
     */
    public final void onComplete(int statusCode, byte[] data) {
        System.out.println("NETWORK-TRANSFER-COMPLETE()");
        done = true;
        if (data != null) {
            int limit = Math.min(1024, data.length);
            switch (state) {
                case 0:
                    // Uses the platform default encoding, and limit counts bytes, so multi-byte
                    // text can be cut mid-character.
                    text = new String(data, 0, limit);
                    break;
                default:
                    break;
            }
        }
        owner.notifyComplete();

        // The session is cleared only after the owner has been notified.
        session.clear();
    }
}
