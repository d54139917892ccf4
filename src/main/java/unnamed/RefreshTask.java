/*
 * Background thread that makes sure the signed-in user has a profile. It looks up the user's
 * document in "Profiles". When that lookup throws a StorageException, it inserts a profile built
 * from UserContext and creates the user's Inbox and Challenge queues. Errors during that creation
 * are only printed.
 */
package unnamed;

final class RefreshTask extends Thread
{
    private ZapakManager manager;
    
    RefreshTask(final ZapakManager manager) {
        this.manager = manager;
    }
    
    public final void run() {
        try {
            // Does nothing while no user id is set.
            if (UserContext.userId.length() <= 0) {
                return;
            }
            ZapakManager.getDocumentStore(this.manager).findDocByKeyValue("ZC1", "Profiles", "UserName", UserContext.userId);
        }
        catch (StorageException serviceException) {
            // Profile missing: create it along with the user's queues
            final JsonObject obj = new JsonObject();
            try {
                obj.put("UserName", UserContext.userId);
                obj.put("DisplayName", UserContext.displayName);
                obj.put("PicUrl", UserContext.picUrl);
                ZapakManager.getDocumentStore(this.manager).insertJsonString("ZC1", "Profiles", obj.toString());
                ZapakManager.getInboxStore(this.manager).createQueue("Inbox" + UserContext.userId, "queue for received messages");
                ZapakManager.getInboxStore(this.manager).createQueue("Challenge" + UserContext.userId, "queue for received messages");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
