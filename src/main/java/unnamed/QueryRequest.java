/*
 * Builds signed GET requests for a scoreboard service and parses each reply into an ItemList. Each
 * public method checks its arguments, then fills a params table with apiKey, version, a UTC
 * timestamp and the query fields. It copies that table into headers with Utils.mergeTables and
 * signs params with the secret key through FilterBuilder.buildSignature. The signature, a
 * versioned resource path and the headers go to the shared ApiClient, and the response string goes
 * to a new ScoreParser. A CloudException thrown inside the try block passes through unchanged, and
 * any other exception there is wrapped in one.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class QueryRequest {

    /**
     * Sent as the version parameter and also used as the first segment of every resource path.
     */
    private String version = "1.0";
    private String basePath = "game/scoreboard";
    private String apiKey;
    private String secretKey;

    /**
     * The third argument is not stored or used.
     */
    public QueryRequest(String apiKey, String secretKey, String ignored) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;

    }

    public final ItemList getHighest(String gameName, String userName) {
        FilterBuilder.requireNotEmpty(gameName, "Game Name");
        FilterBuilder.requireNotEmpty(userName, "User Name");
        try {
            // Hashtable rejects null values, so a null apiKey or secret fails at put and reaches
            // the caller wrapped in a CloudException.
            Hashtable params = new Hashtable();
            Hashtable headers = new Hashtable();
            params.put("apiKey", apiKey);
            params.put("version", version);
            params.put("timeStamp", FilterBuilder.getUtcTimestamp());
            params.put("name", gameName);
            params.put("userName", userName);
            // headers starts empty, so the merge leaves it holding a copy of every param added so
            // far.
            headers = Utils.mergeTables(headers, params);
            String signature = FilterBuilder.buildSignature(secretKey, params);
            // For gameName "chess" and userName "u1" this gives
            // "1.0/game/scoreboard/chess/u1/highest".
            String resourceUrl = (new StringBuffer()).append(version).append("/").append(basePath).append("/").append(gameName)
                    .append("/").append(userName).append("/").append("highest").toString();

            String response = ApiClient.getInstance().get(signature, resourceUrl, headers);
            ScoreParser gameparser = new ScoreParser();
            return gameparser.parseGame(response);
        } catch (CloudException cloudexception) {
            throw cloudexception;
        } catch (Exception e) {
            throw new CloudException(e);
        }
    }

    public final ItemList getRanking(String gameName, String userName) {
        FilterBuilder.requireNotEmpty(gameName, "Game Name");
        FilterBuilder.requireNotEmpty(userName, "User Name");
        try {
            Hashtable params = new Hashtable();
            Hashtable headers = new Hashtable();
            params.put("apiKey", apiKey);
            params.put("version", version);
            params.put("timeStamp", FilterBuilder.getUtcTimestamp());
            // The merge runs before name and userName are added, so the headers carry only apiKey,
            // version and timeStamp, while the signature covers all five params.
            headers = Utils.mergeTables(headers, params);
            params.put("name", gameName);
            params.put("userName", userName);
            String signature = FilterBuilder.buildSignature(secretKey, params);
            String resourceUrl = (new StringBuffer()).append(version).append("/").append(basePath).append("/").append(gameName)
                    .append("/").append(userName).append("/").append("ranking").toString();
            String response = ApiClient.getInstance().get(signature, resourceUrl, headers);
            ScoreParser gameparser = new ScoreParser();
            return gameparser.parseGame(response);
        } catch (CloudException cloudexception) {
            throw cloudexception;
        } catch (Exception e) {
            throw new CloudException(e);
        }
    }

    public final ItemList getLastGame(String userName) {
        FilterBuilder.requireNotEmpty(userName, "UserName");
        try {
            Hashtable params = new Hashtable();
            Hashtable headers = new Hashtable();
            params.put("apiKey", apiKey);
            params.put("version", version);
            params.put("timeStamp", FilterBuilder.getUtcTimestamp());
            params.put("userName", userName);
            headers = Utils.mergeTables(headers, params);
            String signature = FilterBuilder.buildSignature(secretKey, params);
            // The path has no game segment: for userName "u1" it is
            // "1.0/game/scoreboard/u1/lastgame".
            String resourceUrl = (new StringBuffer()).append(version).append("/").append(basePath).append("/").append(userName)
                    .append("/").append("lastgame").toString();
            String response = ApiClient.getInstance().get(signature, resourceUrl, headers);
            ScoreParser gameparser = new ScoreParser();
            return gameparser.parseGame(response);
        } catch (CloudException cloudexception) {
            throw cloudexception;
        } catch (Exception e) {
            throw new CloudException(e);
        }
    }

    public final ItemList getRankers(String gameName, Integer max) {
        FilterBuilder.requireNotEmpty(gameName, "Game Name");
        FilterBuilder.requireNotEmpty(max, "Max");
        // A zero or negative max throws before any request is built; a null max is rejected by the
        // check above.
        if (max.intValue() <= 0) {
            throw new CloudException("Max must be greater than Zero.");
        }
        try {
            Hashtable params = new Hashtable();
            Hashtable headers = new Hashtable();
            params.put("apiKey", apiKey);
            params.put("version", version);
            params.put("timeStamp", FilterBuilder.getUtcTimestamp());
            params.put("name", gameName);
            // max goes into the signed params as a decimal string and also ends the path, so max
            // 10 for "chess" gives "1.0/game/scoreboard/chess/rankers/10".
            params.put("max", (new StringBuffer()).append(max).toString());
            headers = Utils.mergeTables(headers, params);
            String signature = FilterBuilder.buildSignature(secretKey, params);
            String resourceUrl = (new StringBuffer()).append(version).append("/").append(basePath).append("/").append(gameName)
                    .append("/").append("rankers").append("/").append(max).toString();
            String response = ApiClient.getInstance().get(signature, resourceUrl, headers);
            ScoreParser gameparser = new ScoreParser();
            return gameparser.parseGame(response);
        } catch (CloudException cloudexception) {
            throw cloudexception;
        } catch (Exception e) {
            throw new CloudException(e);
        }
    }

    public final ItemList getRankersGroup(String gameName, Vector userList) {
        FilterBuilder.requireNotEmpty(gameName, "Game Name");
        FilterBuilder.requireNotEmpty(userList, "UserList");
        try {
            Hashtable params = new Hashtable();
            Hashtable headers = new Hashtable();
            params.put("apiKey", apiKey);
            params.put("version", version);
            params.put("timeStamp", FilterBuilder.getUtcTimestamp());
            // The list is sent as Vector.toString output, the bracketed comma-separated form such
            // as "[a, b]"; it does not appear in the path.
            params.put("userList", userList.toString());
            params.put("name", gameName);
            headers = Utils.mergeTables(headers, params);
            String signature = FilterBuilder.buildSignature(secretKey, params);
            String resourceUrl = (new StringBuffer()).append(version).append("/").append(basePath).append("/").append(gameName)
                    .append("/").append("rankers").append("/").append("group").toString();
            String response = ApiClient.getInstance().get(signature, resourceUrl, headers);
            ScoreParser gameparser = new ScoreParser();
            return gameparser.parseGame(response);
        } catch (CloudException cloudexception) {
            throw cloudexception;
        } catch (Exception e) {
            throw new CloudException(e);
        }
    }
}
