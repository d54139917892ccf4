/*
 * Wraps one login call as a Runnable; run passes the stored callback to the target manager's login
 * method, so any thread can perform it.
 */
package unnamed;

final class LoginTask implements Runnable {

    private ZapakManager target;
    private final ResultCallback payload;

    LoginTask(ZapakManager target, ResultCallback payload) {
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        target.loginWithFacebook(payload);
    }
}
