package unnamed;

final class RefreshTask extends Thread
{
    private ZapakManager manager;
    
    RefreshTask(final ZapakManager manager) {
        this.manager = manager;
    }
    
    public final void run() {
        try {
            if (UserContext.userName.length() <= 0) {
                throw new ServiceException();
            }
            ZapakManager.getDocumentStore(this.manager).save("ZC1", "Profiles", "UserName", UserContext.userName);
        }
        catch (ServiceException serviceException) {
            // Profile missing: create it along with the user's queues
            final JsonObject obj = new JsonObject();
            try {
                obj.put("UserName", UserContext.userName);
                obj.put("DisplayName", UserContext.displayName);
                obj.put("PicUrl", UserContext.picUrl);
                ZapakManager.getDocumentStore(this.manager).save("ZC1", "Profiles", obj.toString());
                ZapakManager.getInboxStore(this.manager).save("Inbox" + UserContext.userName, "queue for received messages");
                ZapakManager.getInboxStore(this.manager).save("Challenge" + UserContext.userName, "queue for received messages");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
