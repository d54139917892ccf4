package unnamed;

import java.util.Vector;

/**
 * Parses reward data from the "rewards" request.
 */
public final class RewardStore extends SocialParserBase {

    public final FavouriteItem getReward(String accessToken) {
        final JsonObject rewardJSON = fetchObject("rewards", accessToken);
        // Assumes "reward" is a single object. getRewardList also handles the case where it is an
        // array.
        final FavouriteItem newReward = parseReward(rewardJSON.getObject("reward"));
        newReward.setAccessToken(accessToken);
        afterParse(accessToken);
        return newReward;
    }

    /**
     * Copies only the userName, gameName, name and points keys, and ignores any other key. A JSON
     * null becomes the string "null". A points value that is not a number makes the Double
     * constructor throw.
     */
    private FavouriteItem parseReward(JsonObject jsondata) {
        final FavouriteItem reward = new FavouriteItem();

        if (reward instanceof FavouriteItem) {
            FavouriteItem item = (FavouriteItem) reward;
            String keys[] = getKeys(jsondata);
            if (keys != null) {
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    if (key.equals("userName"))
                        item.userName = jsondata.get(key) + "";
                    if (key.equals("gameName"))
                        item.gameName = jsondata.get(key) + "";
                    if (key.equals("name"))
                        item.name = jsondata.get(key) + "";
                    if (key.equals("points"))
                        item.points = new Double(jsondata.get(key) + "");
                }
            }
        }
        return reward;
    }

    public final Vector getRewardList(String accessToken) {
        final JsonObject rewardJSON = fetchObject("rewards", accessToken);
        final Vector rewardVector = new Vector();

        // The service may send one reward object or an array of them. Both forms produce a Vector.
        if (rewardJSON.get("reward") instanceof JsonArray) {
            final JsonArray fl = rewardJSON.getArray("reward");
            for (int i = 0; i < fl.size(); i++) {
                final FavouriteItem item = parseReward(fl.getObject(i));
                item.setAccessToken(accessToken);
                // afterParse runs once for each item here, but only once in getReward.
                afterParse(accessToken);
                rewardVector.addElement(item);
            }
        } else {
            final FavouriteItem item = parseReward(rewardJSON.getObject("reward"));
            item.setAccessToken(accessToken);
            afterParse(accessToken);
            rewardVector.addElement(item);
        }

        return rewardVector;
    }

}
