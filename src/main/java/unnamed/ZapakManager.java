package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The one manager behind the hub screens: sign-in, profile, friends, points, scores, messages,
 * the deals catalogue and gifts, on the cloud services. Members that take a callback run on the
 * caller's thread and answer through the callback; the *Async members and addPoints start a task
 * thread. The keys and the custom-code names come from the JAD properties read in setMidlet:
 * Cloud-API-Key, Cloud-Secret-Key, Facebook-App-Id, Catalogue-Code and Award-Code.
 */
public final class ZapakManager {
	private static final String GAME = "ZapakConnect";
	private static final String REWARD = "ZapperPoints";
	private static ZapakManager instance;

	/** The social network token; empty while signed out. */
	public static String accessToken = "";

	private MIDlet midlet;
	private String apiKey;
	private String secretKey;
	private String fbAppId;
	String awardCode;
	private String catalogueCode;
	private FacebookSession fb;
	private DocumentStore storage;
	private QueueService queue;
	private UploadRequest reward;
	private QueryRequest scores;
	private PingRequest customCode;

	private ZapakManager() {
		accessToken = RmsStorage.getInstance().token;
	}

	public static ZapakManager getInstance() {
		if (instance == null) {
			instance = new ZapakManager();
		}
		return instance;
	}

	/**
	 * Reads the settings from the MIDlet's properties and builds the services with them.
	 */
	public final void setMidlet(MIDlet midlet) {
		this.midlet = midlet;
		apiKey = midlet.getAppProperty("Cloud-API-Key");
		secretKey = midlet.getAppProperty("Cloud-Secret-Key");
		fbAppId = midlet.getAppProperty("Facebook-App-Id");
		catalogueCode = midlet.getAppProperty("Catalogue-Code");
		awardCode = midlet.getAppProperty("Award-Code");
		String baseUrl = ApiConfig.getInstance().getBaseUrl();
		fb = new FacebookSession(apiKey, secretKey, baseUrl);
		storage = new DocumentStore(apiKey, secretKey);
		queue = new QueueService(apiKey, secretKey);
		reward = new UploadRequest(apiKey, secretKey, baseUrl);
		scores = new QueryRequest(apiKey, secretKey, baseUrl);
		customCode = new PingRequest(apiKey, secretKey);
	}

	/** Stops a sign-in that is still waiting for its token. */
	public final void logout() {
		FacebookSession.cancelPolling();
	}

	public final void loginAsync(ResultCallback cb) {
		new Thread(new LoginTask(this, cb)).start();
	}

	/**
	 * Signs in through the browser and keeps the token in RMS; the callback gets the token, or
	 * null when sign-in failed or was cancelled.
	 */
	final void loginWithFacebook(ResultCallback cb) {
		String token = null;
		try {
			token = fb.startOAuth(midlet, fbAppId, null);
			if (token != null) {
				RmsStorage.getInstance().saveToken(token);
				accessToken = token;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cb.onResult(token);
	}

	/** The user's profile; throws AuthException or CloudException on failure. */
	public final void fetchProfile(ResponseListener cb) {
		cb.onResponse(fb.fetchProfile(accessToken));
	}

	/** The user's friends; throws CloudException on failure. */
	public final void fetchFriends(SessionCallback cb) {
		cb.setFriends(fb.fetchFriends(accessToken).entries);
	}

	/** The friends' points (rows of FavouriteItem); an empty list on failure. */
	public final void fetchFriendScores(Event cb, Vector ids) {
		Vector rows = new Vector();
		try {
			rows = reward.getGroupPoints(GAME, REWARD, ids);
		} catch (Exception e) {
			e.printStackTrace();
		}
		cb.addEntries(rows);
	}

	public final void sendAsync(String toUser, String text, boolean isMessage, MessageCallback cb) {
		new AsyncFetchTask(this, isMessage, text, toUser, cb).start();
	}

	/** The gifts the user redeemed (KeyValue docs); null on failure or when there are none. */
	public final void fetchGifts(String id, GiftCallback cb) {
		Vector gifts = null;
		try {
			gifts = storage.findDocByKeyValue("ZC1", "Gifts", "UserName", id).entries;
		} catch (Exception e) {
			e.printStackTrace();
		}
		cb.onListLoaded(gifts);
	}

	/** The user's points in each game (rows of FavouriteItem); an empty list on failure. */
	public final void fetchZapperPoints(String id, Event cb) {
		Vector rows = new Vector();
		try {
			rows = reward.getUserPoints(id, REWARD);
		} catch (Exception e) {
			e.printStackTrace();
		}
		cb.setEntries(rows);
	}

	/** The user's point balance; 0 when the user has none yet or on failure. */
	public final void loadPoints(String id, Event cb) {
		int points = 0;
		try {
			Vector rows = reward.getUserRewards(GAME, id);
			for (int i = 0; i < rows.size(); i++) {
				points += ((FavouriteItem) rows.elementAt(i)).amount.intValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cb.onBalance(points);
	}

	/**
	 * The game, score and time of the user's last game, with the caller's index; empty texts when
	 * there is none or on failure.
	 */
	public final void fetchLastScore(int index, String id, CookieSink cb) {
		String game = "", score = "", time = "";
		try {
			ItemList last = scores.getLastGame(id);
			ScoreEntry entry = (ScoreEntry) last.items.elementAt(0);
			game = last.name;
			score = String.valueOf(entry.value);
			time = String.valueOf(entry.createdOn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		cb.onLastScore(game, score, time, index);
	}

	public final void refreshAsync() {
		new RefreshTask(this).start();
	}

	public final void addPoints(int points) {
		new AddPointsTask(this, points).start();
	}

	/**
	 * Saves the score on the game's scoreboard; the callback gets 0 when saved, 1 on failure.
	 */
	public final void submitScore(String id, long score, String game, StatusListener cb) {
		int status = 0;
		try {
			Hashtable params = new Hashtable();
			params.put("apiKey", apiKey);
			params.put("version", "1.0");
			params.put("timeStamp", FilterBuilder.getUtcTimestamp());
			Hashtable headers = Utils.mergeTables(new Hashtable(), params);
			JsonObject entry = new JsonObject();
			entry.put("userName", id);
			entry.put("value", score);
			JsonObject list = new JsonObject();
			list.put("score", entry);
			JsonObject board = new JsonObject();
			board.put("name", game);
			board.put("scores", list);
			String body = "{\"app42\":{\"game\":" + board + "}}";
			params.put("body", body);
			ApiClient.getInstance().post(FilterBuilder.buildSignature(secretKey, params), "1.0/game/scoreboard",
					headers, body);
		} catch (Exception e) {
			e.printStackTrace();
			status = 1;
		}
		cb.onResponse(status);
	}

	/** The user's rank on this game's scoreboard; 0 on failure. */
	public final void fetchRankOf(String id, CookieSink cb) {
		int rank = 0;
		try {
			ScoreEntry entry = (ScoreEntry) scores.getRanking(DisplayHolder.gameName, id).items.elementAt(0);
			rank = Integer.parseInt(entry.rank);
		} catch (Exception e) {
			e.printStackTrace();
		}
		cb.onRank(rank);
	}

	/** This game's top ten players (ScoreEntry, best first); null on failure. */
	public final void fetchRankers(Event cb) {
		Vector top = null;
		try {
			top = scores.getRankers(DisplayHolder.gameName, new Integer(10)).items;
		} catch (Exception e) {
			e.printStackTrace();
		}
		cb.setEntries(top);
	}

	/** Messages waiting in the user's Inbox queue; 0 on failure. */
	public final void fetchInboxCount(MessageCallback cb) {
		cb.onMessageCount(countPending("Inbox"));
	}

	/** Challenges waiting in the user's Challenge queue; 0 on failure. */
	public final void fetchChallengeCount(MessageCallback cb) {
		cb.onChallengeCount(countPending("Challenge"));
	}

	private int countPending(String queueName) {
		try {
			return queue.fetchPendingMessages(queueName + UserContext.userId).messages.size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** Takes the messages out of the user's Inbox queue (JsonObjects); null on failure. */
	public final void fetchMessages(MessageCallback cb) {
		cb.onMessages(receive("Inbox"));
	}

	/** Takes the challenges out of the user's Challenge queue (JsonObjects); null on failure. */
	public final void fetchChallenges(MessageCallback cb) {
		cb.onChallenges(receive("Challenge"));
	}

	private Vector receive(String queueName) {
		try {
			Vector messages = queue.receiveMessages(queueName + UserContext.userId, 1000L).messages;
			Vector items = new Vector();
			for (int i = 0; i < messages.size(); i++) {
				items.addElement(new JsonObject(((MessageEnvelope) messages.elementAt(i)).payLoad));
			}
			return items;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The deals (ProfileData: name = id, thumbnail = name, subtitle = description, count = price,
	 * score = iszapak), from the custom code named by Catalogue-Code; null on failure.
	 */
	public final void fetchCatalogue(VectorCallback cb) {
		Vector deals = null;
		try {
			JsonArray list = customCode.runJavaCode(catalogueCode, null).getJsonArray("deals");
			deals = new Vector();
			for (int i = 0; i < list.length(); i++) {
				JsonObject o = list.getJsonObject(i);
				ProfileData deal = new ProfileData();
				deal.setName(o.getString("id"));
				deal.setThumbnail(o.getString("name"));
				deal.setSubtitle(o.getString("description"));
				deal.setCount(o.getInt("price"));
				deal.setScore(o.getInt("iszapak"));
				deals.addElement(deal);
			}
		} catch (Exception e) {
			e.printStackTrace();
			deals = null;
		}
		cb.onResponse(deals);
	}

	public final void sendGiftAsync(String giftJson, String mobile, GiftCallback cb) {
		new SendGiftTask(this, giftJson, mobile, cb).start();
	}

	// Usage statistics: the tree has no service to send them to, so each event is logged.
	public final void logStatsLogin() {
		System.out.println("stats: login " + UserContext.userId);
	}

	public final void logInvitesSent(String friend) {
		System.out.println("stats: invite sent " + friend);
	}

	public final void logPointsEarned(int points) {
		System.out.println("stats: points earned " + points);
	}

	public final void logChallengesSent(String friend) {
		System.out.println("stats: challenge sent " + friend);
	}

	public final void logPointsRedeemed(int points) {
		System.out.println("stats: points redeemed " + points);
	}

	static UploadRequest getZapperStore(ZapakManager m) {
		return m.reward;
	}

	static QueryRequest getRankingQueries(ZapakManager m) {
		return m.scores;
	}

	static QueueService getInboxStore(ZapakManager m) {
		return m.queue;
	}

	static DocumentStore getDocumentStore(ZapakManager m) {
		return m.storage;
	}

	static FacebookSession getFacebookSession(ZapakManager m) {
		return m.fb;
	}

	static PingRequest getCustomCode(ZapakManager m) {
		return m.customCode;
	}

	/** The sender part of a message: the keys MessageInboxScreen reads, plus the sender's id. */
	static JsonObject buildUserParams(ZapakManager m, String userId, String displayName, String picUrl) {
		JsonObject o = new JsonObject();
		o.put("userName", userId);
		o.put("displayName", displayName);
		o.put("picUrl", picUrl);
		return o;
	}

	/** Tells the sender how a message went: 0 sent, 3 failed, 4 refused by the service. */
	static void notifySent(ZapakManager m, MessageCallback cb, int status) {
		cb.onSent(status);
	}
}
