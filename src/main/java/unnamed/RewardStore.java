package unnamed;

import java.util.Vector;

/**
 * Parses reward data from the "rewards" request.
 */
public final class RewardStore extends SocialParserBase {

    public final FavouriteItem getReward(String json) {
        final JsonObject rewardJSON = getServiceObject("rewards", json);
        // Assumes "reward" is a single object. getRewardList also handles the case where it is an
        // array.
        final FavouriteItem newReward = parseReward(rewardJSON.getJsonObject("reward"));
        newReward.setValue(json);
        processResponse(json);
        return newReward;
    }

    /**
     * Copies only the userName, gameName, name and points keys (into subtitle, title, code and
     * amount), and ignores any other key. A JSON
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
                        item.subtitle = jsondata.get(key) + "";
                    if (key.equals("gameName"))
                        item.title = jsondata.get(key) + "";
                    if (key.equals("name"))
                        item.code = jsondata.get(key) + "";
                    if (key.equals("points"))
                        item.amount = new Double(jsondata.get(key) + "");
                }
            }
        }
        return reward;
    }

    public final Vector getRewardList(String json) {
        final JsonObject rewardJSON = getServiceObject("rewards", json);
        final Vector rewardVector = new Vector();

        // The service may send one reward object or an array of them. Both forms produce a Vector.
        if (rewardJSON.get("reward") instanceof JsonArray) {
            final JsonArray fl = rewardJSON.getJsonArray("reward");
            for (int i = 0; i < fl.length(); i++) {
                final FavouriteItem item = parseReward(fl.getJsonObject(i));
                item.setValue(json);
                // processResponse runs once for each item here, but only once in getReward.
                processResponse(json);
                rewardVector.addElement(item);
            }
        } else {
            final FavouriteItem item = parseReward(rewardJSON.getJsonObject("reward"));
            item.setValue(json);
            processResponse(json);
            rewardVector.addElement(item);
        }

        return rewardVector;
    }

}
