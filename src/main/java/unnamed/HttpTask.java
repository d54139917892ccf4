/*
 * Performs one HTTP GET or POST through the MIDP Connector on its own thread and hands the result
 * back through the Engine. run opens the connection, sets the method and headers, writes any body
 * and reads the status. It reopens the connection while a 3xx code comes back and redirects
 * remain. It then reads the body up to a known length or chunk by chunk through Reader, posts a
 * Callback to the engine and closes the streams. cancel only sets a volatile flag that run checks
 * between steps. Failures are swallowed, leaving body null, or partial after a cancel.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpTask implements Runnable {
    private String url;
    private Session session;
    private final ResponseHandler listener;
    private final int transactionId;
    /**
     * Response header names and values in alternating entries, filled by readHeaders.
     */
    private Vector headers = new Vector();
    /**
     * Alternating name and value entries, the layout that setHeader maintains.
     */
    private final Vector requestHeaders;
    private byte[] body;
    private byte[] postBody;
    private final Engine engine = Engine.instance;
    private volatile HttpConnection connection;
    private volatile InputStream input;
    private volatile OutputStream output;
    private volatile boolean cancelled;
    /**
     * Stays -1 until known; a value of 0 or less after readContentLength sends run down the Reader
     * path.
     */
    private volatile int contentLength = -1;
    private volatile int received;
    private volatile int sent;
    private volatile int redirects = -1;
    private int responseCode;
    /**
     * Redirect budget; each 3xx that is followed uses one.
     */
    private int redirectsLeft;

    HttpTask(Session session, String url, Vector requestHeaders, byte[] postBody, ResponseHandler listener, int transactionId, int maxRedirects) {
        this.session = session;
        this.url = url;
        // A null list becomes an empty one, so later loops need no null checks.
        this.requestHeaders = (requestHeaders == null) ? new Vector(0) : requestHeaders;
        this.postBody = postBody;
        this.listener = listener;
        this.transactionId = transactionId;
        this.redirectsLeft = maxRedirects;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final byte[] getBody() {
        return body;
    }

    public final void run() {
        boolean retry = false;

        try {
            do {
                if (cancelled) {
                    throw new Exception("CANCELLED");
                }

                // READ_WRITE is used for a POST and READ for a GET, with timeouts requested.
                connection = (HttpConnection)Connector.open(url, postBody == null ? Connector.READ : Connector.READ_WRITE, true);
                Request request = new Request(url);
                configureRequest(request);
                if (cancelled) {
                    throw new Exception("CANCELLED");
                }

                if (postBody != null) {
                    writePostBody();
                }
                // A failure here is treated as 200, so the body read still goes ahead.
                readStatusCode();

                if (session.isDebug()) {
                    Log.logResponse(request, connection);
                }

                int code = responseCode;
                if (redirectsLeft > 0 && code >= 300 && code <= 399) {
                    // Clears any remaining body for redirect codes other than 300, 301 and 305.
                    if (code != 300 && code != 301 && code != 305) {
                        postBody = null;
                    }

                    // The location header becomes the next url; the old connection is closed and
                    // nulled before the loop reopens.
                    url = connection.getHeaderField("location");
                    connection.close();
                    connection = null;
                    --redirectsLeft;
                    retry = true;
                } else {
                    retry = false;
                }
            } while (retry);

            input = connection.openInputStream();
            readContentLength();
            readHeaders();
            if (cancelled) {
                throw new Exception("CANCELLED");
            }

            if (contentLength > 0) {
                // The starting capacity is capped at 1024; the buffer grows as bytes arrive.
                ByteArrayOutputStream lengthBuffer = new ByteArrayOutputStream(Math.min(contentLength, 1024));
                byte[] chunk = new byte[1024];

                while(!cancelled && received < contentLength) {
                    // Each read is capped at both the chunk size and available(), so it never asks
                    // for more than the bytes still expected.
                    int count = input.read(chunk, 0, Math.min(chunk.length, available()));
                    // End of stream stops early, and body keeps whatever arrived.
                    if (count == -1) {
                        break;
                    }

                    lengthBuffer.write(chunk, 0, count);
                    received += count;
                    Engine.pause(25);
                }

                body = lengthBuffer.toByteArray();
            } else {
                // With no positive length, Reader.readChunk fills the buffer until it returns -1;
                // received is then set to the buffer's real size.
                received = 0;
                Reader reader = new Reader(input);
                ByteArrayOutputStream streamBuffer = new ByteArrayOutputStream(1024);
                int chunkCount = 0;

                while(!cancelled && (chunkCount = reader.readChunk(streamBuffer)) != -1) {
                    received += chunkCount;
                    Engine.pause(25);
                }

                received = streamBuffer.size();
                body = streamBuffer.toByteArray();
            }
        } catch (Throwable t) {
            ;
        }

        try {
            // Posted whether the transfer succeeded, failed or was cancelled; closeStreams runs
            // afterwards.
            engine.post(new Callback(this));
        } catch (Throwable t) {
            ;
        }

        closeStreams();
    }

    /**
     * Returns the stream's available count, or 1024 when that is zero, negative or unreadable,
     * capped by the bytes still expected. E.g. available 0, contentLength 3000 and received 2500
     * give min(1024, 500) = 500.
     */
    private int available() {
        int count = 0;

        try {
            count = input.available();
        } catch (Exception e) {
            count = 0;
        }

        if (count <= 0) {
            count = 1024;
        }

        count = Math.min(count, contentLength - received);
        return count;
    }

    /**
     * A non-blank value from getEncoding leaves the length at -1, forcing the Reader path.
     * Otherwise it tries getHeaderFieldInt, then parses the raw header text, then getLength, and
     * keeps the first value that is not negative.
     */
    private void readContentLength() throws IOException {
        boolean override = false;
        contentLength = -1;

        try {
            String encoding = connection.getEncoding();

            if (encoding != null) {
                override = encoding.trim().length() != 0;
            }
        } catch (Throwable e) {
            ;
        }

        if (!override) {
            try {
                contentLength = connection.getHeaderFieldInt("Content-Length", -1);
            } catch (Exception e) {
                ;
            }

            String lengthText;
            if (contentLength < 0) {
                lengthText = connection.getHeaderField("Content-Length");

                try {
                    if (lengthText != null) {
                        contentLength = Integer.parseInt(lengthText.trim());
                    }
                } catch (Throwable e) {
                    ;
                }
            }

            if (contentLength < 0) {
                try {
                    contentLength = (int)connection.getLength();
                } catch (Exception e) {
                    ;
                }
            }
        }
    }

    /**
     * Probes header indexes 0 to 49; a null key or an exception at one index just skips it, so
     * gaps don't end the scan.
     */
    private void readHeaders() {
        headers.removeAllElements();

        for(int i = 0; i < 50; ++i) {
            try {
                String key;
                if ((key = connection.getHeaderFieldKey(i)) != null) {
                    headers.addElement(key);
                    headers.addElement(connection.getHeaderField(i));
                }
            } catch (Throwable e) {
                ;
            }
        }
    }

    private void readStatusCode() {
        try {
            responseCode = connection.getResponseCode();
        } catch (Throwable e) {
            responseCode = HttpConnection.HTTP_OK;
        }
    }

    /**
     * Writes in slices of at most 1024 bytes, counting them in sent, then drops postBody, so a
     * later reopen sends no body.
     */
    private void writePostBody() throws IOException {
        output = connection.openOutputStream();

        while(!cancelled && sent < postBody.length) {
            int count = Math.min(1024, postBody.length - sent);
            output.write(postBody, sent, count);
            sent += count;
            Engine.pause(25);
        }

        postBody = null;
    }

    /**
     * For a POST, Content-Type is added only if absent, and Content-Length is set to the body
     * length, replacing any earlier value. For a GET, entries whose key Text.matches
     * Content-Length are not applied to the connection.
     */
    private void configureRequest(Request request) throws IOException {
        connection.setRequestMethod(postBody == null ? "GET" : "POST");
        if (postBody != null) {
            setHeader(requestHeaders, "Content-Type", "application/octet-stream", false);
            setHeader(requestHeaders, "Content-Length", Integer.toString(postBody.length), true);
        }

        if (session.isDebug()) {
            Log.logRequest(request, requestHeaders);
        }

        for(int i = 0; i < requestHeaders.size(); i += 2) {
            String key = requestHeaders.elementAt(i).toString();
            String value = requestHeaders.elementAt(i + 1).toString();
            if (postBody != null || !Text.matches(key, "Content-Length")) {
                connection.setRequestProperty(key, value);
            }
        }
    }

    /**
     * Pairs sit at even (name) and odd (value) indexes. If Text.matches finds the trimmed name,
     * the value is replaced only when overwrite is set; otherwise name and trimmed value are
     * appended. E.g. Content-Length 12 with overwrite replaces an existing entry; without
     * overwrite the old value stays.
     */
    static void setHeader(Vector headers, String name, String value, boolean overwrite) {
        String key = name.trim();
        String trimmedValue = value.trim();
        int i = 0;

        for(int n = headers.size(); i < n; i += 2) {
            if (Text.matches((String)headers.elementAt(i), key)) {
                if (overwrite) {
                    headers.setElementAt(trimmedValue, i + 1);
                }

                return;
            }
        }

        headers.addElement(key);
        headers.addElement(trimmedValue);
    }

    /**
     * Closes output, input and connection in that order, each in its own try so one failure
     * doesn't stop the others.
     */
    private synchronized void closeStreams() {
        try {
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (Throwable e) {
            ;
        }

        try {
            if (input != null) {
                input.close();
                input = null;
            }
        } catch (Throwable e) {
            ;
        }

        try {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (Throwable e) {
            ;
        }

    }

    /**
     * Only raises the flag; run notices it at its next check and closes everything at the end.
     */
    public final synchronized void cancel() {
        cancelled = true;
    }

    public final String toString() {
        return (new StringBuffer("session:")).append(session.getId()).append(", transaction:").append(transactionId).toString();
    }

    static ResponseHandler getListener(HttpTask task) {
        return task.listener;
    }
}
