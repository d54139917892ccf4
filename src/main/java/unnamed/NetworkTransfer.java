/*
 * Runs one request over a Connection2. start resets the connection, sets the URL and body, clears
 * the result, and installs a TransferListener. onTransferComplete marks the transfer complete,
 * stores the response text, and calls notifyComplete on the ImageRenderer. Callers read getResult
 * once complete is true or the listener has been notified.
 */
package unnamed;

public final class NetworkTransfer {

    private ImageRenderer listener;
    public boolean complete = false;

    private String result = "";
    private int state = 0;
    private Connection2 connection = new Connection2();

    public NetworkTransfer( ImageRenderer listener) {
        this.listener = listener;
    }

    public final String getResult() {
        return result;
    }

    public final void start(String url, byte[] body, int requestMethod) {


        state = 0;

        connection.reset();

        connection.setUrl(url);
        // The requestMethod argument is not passed on.
        connection.setBody(body);


        complete = false;
        result = "";
        connection.setListener(new TransferListener(this));
    }

    public final void onTransferComplete(int responseCode, byte[] responseBody) {
        System.out.println("NETWORK-TRANSFER-COMPLETE()");
        complete = true;
        if (responseBody != null) {
            // Only the first 1024 bytes are kept, decoded with the platform default charset. A
            // null body leaves the result as the empty string that start set.
            int len = Math.min(1024, responseBody.length);
            // state is only ever set to 0 here, so this case is always the one taken.
            switch (state) {

                case 0:
                    result = new String(responseBody, 0, len);
                    break;
            }
        }
        listener.notifyComplete();

        // The reset comes after notifyComplete, so the listener runs before the connection is
        // cleared.
        connection.reset();
    }
}
