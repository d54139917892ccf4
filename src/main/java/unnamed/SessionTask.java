/*
 * Runnable that loads the current social profile with SocialManager's session and access token,
 * saves its id under StorageKeys.SESSION_KEY and passes its result to the callback. Any failure
 * reports null instead, and a null callback just skips the report.
 */
package unnamed;

final class SessionTask implements Runnable {
    private SocialManager target;
    private final SessionCallback callback;

    SessionTask(SocialManager target, SessionCallback callback) {
        this.target = target;
        this.callback = callback;
    }

    public final void run() {
        SocialProfile store = null;

        try {
            ConnectTask connectTask = SocialManager.getFacebookSession(target);
            store = connectTask.fetchProfile(SocialManager.accessToken);
            // The save runs before the callback, so a save failure reports null.
            SessionStore.getInstance().saveF(StorageKeys.SESSION_KEY,
                    store.getId());
            if (callback != null) {
            	callback.onSessionLoaded(store.result);
            }
        }
        catch(CloudException ce) {
            if (callback != null) {
            	callback.onSessionLoaded(null);
            }
        }
        catch (Exception e) {
            if (callback != null) {
            	callback.onSessionLoaded(null);
            }
        }
    }
}
