/*
 * Forwards a finished HttpTask's response code and body to the owning DownloadTask.
 */
package unnamed;

public class ResponseHandler {
    final DownloadTask owner;

    public void onResponse(HttpTask task) {
        owner.onComplete(task.getResponseCode(), task.getBody());
    }

    ResponseHandler(DownloadTask owner) {
        this.owner = owner;
    }
}
