/*
 * Background thread that posts either a plain message or a score challenge to another user's queue
 * and reports the outcome through the manager to a MessageCallback. When inbox is true the text
 * goes to the recipient's "Inbox" queue. Otherwise the user's highest score for the current game
 * becomes a challenge sentence, which is sent to the recipient's "Challenge" queue and logged.
 * Both kinds carry a sender object built from UserContext. Status 0 follows a send that went
 * through, 4 follows a storage error other than the missing-queue case, and 3 follows any other
 * exception.
 */
package unnamed;

final class AsyncFetchTask extends Thread
{
    private ZapakManager owner;
    private final String text;
    private final String recipient;
    private final boolean inbox;
    private final MessageCallback listener;
    
    AsyncFetchTask(final ZapakManager owner, final boolean inbox, final String text, final String recipient, final MessageCallback listener) {
        this.owner = owner;
        this.inbox = inbox;
        this.text = text;
        this.recipient = recipient;
        this.listener = listener;
    }
    
    public final void run() {
        final JsonObject obj = new JsonObject();
        try {
            if (this.inbox) {
                obj.put("message", this.text);
            }
            else {
                // Takes the first item of the highest-score result. An empty result throws from
                // elementAt, which the generic catch turns into status 3.
                final ScoreEntry entry = (ScoreEntry)ZapakManager.getRankingQueries(this.owner).getHighest(DisplayHolder.gameName, UserContext.userId).items.elementAt(0);
                String value;
                // Cuts the value at its first '.' (character 46), so a value that prints as
                // "1250.0" becomes "1250".
                if ((value = String.valueOf(entry.value)).indexOf(46) != -1) {
                    value = value.substring(0, value.indexOf(46));
                }
                obj.put("challenge", "Can you beat my score of " + value + " in " + DisplayHolder.gameName + "?");
            }
            obj.put("sender", ZapakManager.buildUserParams(this.owner, UserContext.userId, UserContext.displayName, UserContext.picUrl));
            if (this.inbox) {
                ZapakManager.getInboxStore(this.owner).sendMessage("Inbox" + this.recipient, obj.toString(), -1L);
            }
            else {
                ZapakManager.getInboxStore(this.owner).sendMessage("Challenge" + this.recipient, obj.toString(), -1L);
                this.owner.logChallengesSent(this.recipient);
            }
            ZapakManager.notifySent(this.owner, this.listener, 0);
        }
        catch (StorageException ex) {
            ex.printStackTrace();
            // 2400: the recipient's queue does not exist yet, so create it and retry
            if (ex.getErrorCode() == 2400 && this.inbox) {
                // obj was filled before the failing send, so the same payload is sent again once
                // the queue exists.
                ZapakManager.getInboxStore(this.owner).createQueue("Inbox" + this.recipient, "queue for received messages");
                ZapakManager.getInboxStore(this.owner).sendMessage("Inbox" + this.recipient, obj.toString(), -1L);
                ZapakManager.notifySent(this.owner, this.listener, 0);
            }
            else if (ex.getErrorCode() == 2400 && !this.inbox) {
                ZapakManager.getInboxStore(this.owner).createQueue("Challenge" + this.recipient, "queue for received challenges");
                ZapakManager.getInboxStore(this.owner).sendMessage("Challenge" + this.recipient, obj.toString(), -1L);
                ZapakManager.notifySent(this.owner, this.listener, 0);
            }
            else {
                ZapakManager.notifySent(this.owner, this.listener, 4);
            }
        }
        catch (Exception ex) {
            ZapakManager.notifySent(this.owner, this.listener, 3);
        }
    }
}
