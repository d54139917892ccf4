/*
 * Sends reward requests to the server: earning and redeeming rewards by POST, and reading a user's
 * rewards, a user's points or a group's points by GET. Each method checks its arguments, puts
 * apiKey, version and a UTC timestamp into the signature params, merges them into the headers,
 * adds its own values, signs with the secret key and hands the reply to RewardStore. A
 * CloudException passes through unchanged, and any other exception is wrapped in one.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles reward-related requests
 */
public final class UploadRequest {

    /**
     * Sent as a signed value and also used as the first path segment, giving paths such as
     * "1.0/game/reward/earn".
     */
    private String version = "1.0";
    private String resourcePath = "game/reward";
    private String apiKey;
    private String secretKey;

    /**
     * Constructor for the UploadRequest class
     * @param apiKey The API Key
     * @param secretKey The Secret Key
     */
    public UploadRequest(String apiKey, String secretKey, String baseUrl) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }
    /**
     * Method to earn a reward for a user
     * @param gameName Game name
     * @param userName User name
     * @param rewardName Reward name
     */
    public final FavouriteItem earnReward(String gameName, String userName, String rewardName, double pointValue) {
        FavouriteItem store = null;

        // These checks run before the try, so whatever they throw is not wrapped in
        // CloudException.
        FilterBuilder.requireNotEmpty(gameName, "Game Name");
        FilterBuilder.requireNotEmpty(userName, "User Name");
        FilterBuilder.requireNotEmpty(rewardName, "Reward Name");

        try {
            Hashtable signatureParams = new Hashtable();
            Hashtable httpHeaders = new Hashtable();
            signatureParams.put("apiKey", apiKey);
            signatureParams.put("version", version);
            signatureParams.put("timeStamp", FilterBuilder.getUtcTimestamp());

            // The merge comes before the body is added, so the body enters only the signature
            // params after this point.
            httpHeaders = Utils.mergeTables(httpHeaders, signatureParams);
            JsonObject json = new JsonObject();

            json.put("gameName", gameName);
            json.put("userName", userName);
            json.put("name", rewardName);
            // Points go as text, so 10 becomes "10.0".
            json.put("points", pointValue + "");
            StringBuffer jsonrequest = new StringBuffer();
            // The reward object is wrapped three objects deep, under fixed keys, to form the
            // request body.
            jsonrequest.append("{\"app42\":{\"rewards\":{\"reward\":");
            jsonrequest.append(json.toString());
            jsonrequest.append("}}}");

            // Signing the exact body string ties the signature to it; the same string is then
            // posted.
            signatureParams.put("body", jsonrequest.toString());
            String urlString = FilterBuilder.buildSignature(secretKey, signatureParams);

            String resource = version + "/" + resourcePath + "/earn";

            // Posted through the shared ApiClient with the merged headers and the body string.
            String jsonResponse = ApiClient.getInstance().post(urlString, resource, httpHeaders, jsonrequest.toString());

            RewardStore rewardStore = new RewardStore();
            store = rewardStore.getReward(jsonResponse);
        } catch (CloudException cloudEx) {
            throw cloudEx;
        } catch (Exception e) {
            throw new CloudException(e);
        }
        // Reached only when both the request and the parsing succeed, returning RewardStore's
        // result.
        return store;
    }

    /**
     * Method to redeem a user reward
     * @param gameName Game name
     * @param userName User name
     * @param rewardName Reward name
     */
    public final FavouriteItem redeemReward(String gameName, String userName, String rewardName, double pointValue) {
        FavouriteItem store = null;

        FilterBuilder.requireNotEmpty(gameName, "Game Name");
        FilterBuilder.requireNotEmpty(userName, "User Name");
        FilterBuilder.requireNotEmpty(rewardName, "Reward Name");

        try {
            Hashtable signatureParams = new Hashtable();
            Hashtable httpHeaders = new Hashtable();
            signatureParams.put("apiKey", apiKey);
            signatureParams.put("version", version);
            signatureParams.put("timeStamp", FilterBuilder.getUtcTimestamp());

            httpHeaders = Utils.mergeTables(httpHeaders, signatureParams);
            JsonObject json = new JsonObject();

            json.put("gameName", gameName);
            json.put("userName", userName);
            json.put("name", rewardName);
            json.put("points", pointValue + "");
            StringBuffer jsonrequest = new StringBuffer();
            jsonrequest.append("{\"app42\":{\"rewards\":{\"reward\":");
            jsonrequest.append(json.toString());
            jsonrequest.append("}}}");

            signatureParams.put("body", jsonrequest.toString());
            String urlString = FilterBuilder.buildSignature(secretKey, signatureParams);

            // Same as earnReward apart from the redeem path segment.
            String resource = version + "/" + resourcePath + "/redeem";

            String jsonResponse = ApiClient.getInstance().post(urlString, resource, httpHeaders, jsonrequest.toString());

            RewardStore rewardStore = new RewardStore();
            store = rewardStore.getReward(jsonResponse);
        } catch (CloudException cloudEx) {
            throw cloudEx;
        } catch (Exception e) {
            throw new CloudException(e);
        }
        return store;
    }

    /**
     * Method to get user rewards
     * @param gameName Game Name
     * @param userName User Name
     * @return Vector of rewards
     */
    public final Vector getUserRewards(String gameName, String userName) {
        Vector getvec = null;

        FilterBuilder.requireNotEmpty(gameName, "Game Name");
        FilterBuilder.requireNotEmpty(userName, "User Name");

        try {
            Hashtable signatureParams = new Hashtable();
            Hashtable httpHeaders = new Hashtable();

            signatureParams.put("apiKey", apiKey);
            signatureParams.put("version", version);
            signatureParams.put("timeStamp", FilterBuilder.getUtcTimestamp());

            httpHeaders = Utils.mergeTables(httpHeaders, signatureParams);

            // gameName and userName are signed after the merge and also sent as path segments.
            signatureParams.put("gameName", gameName);
            signatureParams.put("userName", userName);
            String urlString = FilterBuilder.buildSignature(secretKey, signatureParams);

            // Game "g1" and user "u1" give "1.0/game/reward/g1/u1".
            String resource = version + "/" + resourcePath + "/" + gameName + "/" + userName;

            // Read by GET with the merged headers and no body.
            String jsonResponse = ApiClient.getInstance().get(urlString, resource, httpHeaders);

            RewardStore rewardStore = new RewardStore();
            getvec = rewardStore.getRewardList(jsonResponse);
        } catch (CloudException cloudEx) {
            throw cloudEx;
        } catch (Exception e) {
            throw new CloudException(e);
        }
        return getvec;
    }

    /**
     * Method to fetch rewards points for a user
     * @param userName User Name
     * @param rewardName Reward Name
     * @return Vector of rewards
     */
    public final Vector getUserPoints(String userName, String rewardName) {
        Vector ptsvec = null;

        FilterBuilder.requireNotEmpty(userName, "User Name");
        FilterBuilder.requireNotEmpty(rewardName, "Reward Name");

        try {
            Hashtable signatureParams = new Hashtable();
            Hashtable httpHeaders = new Hashtable();
            signatureParams.put("apiKey", apiKey);
            signatureParams.put("version", version);
            signatureParams.put("timeStamp", FilterBuilder.getUtcTimestamp());

            httpHeaders = Utils.mergeTables(httpHeaders, signatureParams);

            // Signed after the merge; the path puts the user before "points" and the reward name
            // after it.
            signatureParams.put("userName", userName);
            signatureParams.put("rewardName", rewardName);
            String urlString = FilterBuilder.buildSignature(secretKey, signatureParams);

            // User "u1" and reward "r1" give "1.0/game/reward/u1/points/r1".
            String resource = version + "/" + resourcePath + "/" + userName + "/points/" + rewardName;

            String jsonResponse = ApiClient.getInstance().get(urlString, resource, httpHeaders);

            RewardStore rewardStore = new RewardStore();

            // The points reply is parsed with the same list parser as getUserRewards.
            ptsvec = rewardStore.getRewardList(jsonResponse);
        } catch (CloudException cloudEx) {
            throw cloudEx;
        } catch (Exception e) {
            throw new CloudException(e);
        }
        return ptsvec;
    }

    /**
     * Returns the points earned for a user group
     * @param gameName Game Name
     * @param rewardName Reward Name
     * @param userList UserList
     * @return Vector of rewards
     */
    public final Vector getGroupPoints(String gameName, String rewardName, Vector userList) {
        Vector ptsvec = null;
        FilterBuilder.requireNotEmpty(gameName, "Game Name");
        FilterBuilder.requireNotEmpty(rewardName, "Reward Name");
        FilterBuilder.requireNotEmpty(userList, "UserList");
        try {
            Hashtable signatureParams = new Hashtable();
            Hashtable httpHeaders = new Hashtable();
            signatureParams.put("apiKey", apiKey);
            signatureParams.put("version", version);
            signatureParams.put("timeStamp", FilterBuilder.getUtcTimestamp());

            // The list is signed as its toString text. Here the merge below comes after all values
            // are added, so userList, gameName and rewardName are passed to it as well, unlike in
            // the other methods.
            signatureParams.put("userList", userList.toString());
            signatureParams.put("gameName", gameName);
            signatureParams.put("rewardName", rewardName);
            httpHeaders = Utils.mergeTables(httpHeaders, signatureParams);

            String urlString = FilterBuilder.buildSignature(secretKey, signatureParams);

            // Game "g1" and reward "r1" give "1.0/game/reward/g1/r1/group/points".
            String resource = version + "/" + resourcePath + "/" + gameName + "/" + rewardName + "/group/points";
            String jsonResponse = ApiClient.getInstance().get(urlString, resource, httpHeaders);

            RewardStore rewardStore = new RewardStore();

            ptsvec = rewardStore.getRewardList(jsonResponse);
        } catch (CloudException cloudEx) {
            throw cloudEx;
        } catch (Exception e) {
            throw new CloudException(e);
        }
        return ptsvec;
    }
}
