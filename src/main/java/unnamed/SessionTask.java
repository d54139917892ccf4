package unnamed;

/**
 * Fetches the Facebook profile, saves its id under SESSION_KEY and reports to the callback. A null
 * callback is allowed.
 */
final class SessionTask implements Runnable {
    private ZapakManager target;
    private final SessionCallback callback;

    SessionTask(ZapakManager target, SessionCallback callback) {
        this.target = target;
        this.callback = callback;
    }

    public final void run() {
        SocialProfile store = null;

        try {
            ConnectTask connectTask = ZapakManager.getFacebookSession(target);
            store = connectTask.fetchProfile(ZapakManager.accessToken);
            RmsStorage.getInstance().saveF(UserContext.userId,
                    store.getId());
            // The callback is called on success and from both catch blocks.
            if (callback != null) {
            	callback.onSessionLoaded(store.result);
            }
        }
        catch(CloudException ce) {
            if (callback != null) {
            	callback.onSessionLoaded(store.result);
            }
        }
        catch (Exception e) {
            if (callback != null) {
            	callback.onSessionLoaded(store.result);
            }
        }
    }
}
