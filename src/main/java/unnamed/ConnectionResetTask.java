/*
 * Runnable that shows AlienHunterCanvas's interstitial ad and then clears its static adPending
 * flag; any exception or error is printed rather than propagated, and in that case adPending stays
 * set.
 */
package unnamed;

final class ConnectionResetTask
implements Runnable {
    private AlienHunterCanvas owner;

    ConnectionResetTask(AlienHunterCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            AlienHunterCanvas.showInterstitialAd();
            AlienHunterCanvas.adPending = false;
        }
        catch (Exception e) {
            System.out.println(String.valueOf(e));
        }
        catch (Throwable t) {
            System.out.println(String.valueOf(t));
        }
    }
}
