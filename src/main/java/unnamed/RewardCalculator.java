package unnamed;

/**
 * Asks the portal to award a redeemed deal: the custom code named by the JAD property Award-Code
 * gets the user, the deal and the mobile number, and sends the reward code by SMS.
 */
final class RewardCalculator {
	private static RewardCalculator instance;

	static RewardCalculator getInstance() {
		if (instance == null) {
			instance = new RewardCalculator();
		}
		return instance;
	}

	/** True when the portal accepted the award; throws CloudException when it can't be asked. */
	boolean award(String userId, int iszapak, String dealId, String mobile, int points) {
		JsonObject req = new JsonObject();
		req.put("userName", userId);
		req.put("iszapak", iszapak);
		req.put("id", dealId);
		req.put("mobile", mobile);
		req.put("points", points);
		ZapakManager m = ZapakManager.getInstance();
		return "true".equals(String.valueOf(ZapakManager.getCustomCode(m).runJavaCode(m.awardCode, req).get("success")));
	}
}
