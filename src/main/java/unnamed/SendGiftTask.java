/*
 * Background thread that buys a gift for the current user. Points are charged only if
 * RewardCalculator approves the award. On approval the gift JSON, tagged with UserName, is stored
 * in "Gifts", the price is redeemed remotely and subtracted from the local balance, and the
 * redemption is logged. The callback receives the award result, or false on any exception.
 */
package unnamed;

final class SendGiftTask extends Thread
{
    private ZapakManager manager;
    private final String giftData;
    private final String giftName;
    private final GiftCallback callback;
    
    SendGiftTask(final ZapakManager manager, final String profileJson, final String targetUser, final GiftCallback callback) {
        this.manager = manager;
        this.giftData = profileJson;
        this.giftName = targetUser;
        this.callback = callback;
    }
    
    public final void run() {
        try {
            final JsonObject obj;
            // price is read before UserName is added; any failure while parsing, awarding or
            // storing goes to the catch and reports false.
            final int int1 = (obj = new JsonObject(this.giftData)).getInt("price");
            obj.put("UserName", UserContext.userId);
            final boolean award;
            if (award = RewardCalculator.getInstance().award(UserContext.userId, obj.getInt("iszapak"), obj.getString("id"), this.giftName, UserContext.points)) {
                ZapakManager.getDocumentStore(this.manager).insertJsonString("ZC1", "Gifts", obj.toString());
                ZapakManager.getZapperStore(this.manager).redeemReward("ZapakConnect", UserContext.userId, "ZapperPoints", int1);
                // The local balance drops only after the remote redeem has returned without
                // throwing.
                UserContext.points -= int1;
                this.manager.logPointsRedeemed(int1);
            }
            this.callback.onResult(award);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.callback.onResult(false);
        }
    }
}
