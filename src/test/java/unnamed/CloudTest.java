package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The cloud services, their signing, parsing and error replies, against stubs/cloud.py. */
public class CloudTest {
    static final String KEY = "standin-api-key", SECRET = "standin-secret-key", TOKEN = "fbtoken-700001";
    static final String BASE = "https://api.shephertz.com/cloud/";
    static final String RUN = "-" + System.currentTimeMillis();

    @BeforeClass
    public static void start() throws Exception {
        StandIn.start();
    }

    @Test
    public void signatureIsHmacSha1OfSortedPairs() {
        Hashtable t = new Hashtable();
        t.put("The quick brown fox jumps over the lazy do", "g");
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=", FilterBuilder.buildSignature("key", t));
        t = new Hashtable();
        t.put("zeta", "\u00e9");
        t.put("version", "1.0");
        t.put("apiKey", "A");
        String longKey = "kkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkk";
        assertEquals("9iA7hByFSim1lGcGTJBG13dELgA=", FilterBuilder.buildSignature(longKey, t));
    }

    @Test
    public void badSignatureIsRefused() {
        try {
            new QueueService(KEY, "not-the-secret").fetchPendingMessages("Inbox700001");
            fail();
        } catch (AuthException e) {
            assertEquals(1401, e.getErrorCode());
        }
    }

    @Test
    public void jsonReadsAndWritesBack() {
        JsonObject o = new JsonObject("{'a':[1,2.5,true,null,{\"b\":\"x\\\"\\u00e9\\n\"}],\"n\":-3}");
        JsonArray a = o.getJsonArray("a");
        assertEquals(5, a.length());
        assertEquals(new Long(1), a.get(0));
        assertEquals(new Double(2.5), a.get(1));
        assertEquals(Boolean.TRUE, a.get(2));
        assertEquals(JsonObject.NULL, a.get(3));
        assertEquals("x\"\u00e9\n", a.getJsonObject(4).getString("b"));
        assertEquals(-3, o.getInt("n"));
        JsonObject again = new JsonObject(o.toString());
        assertEquals("x\"\u00e9\n", again.getJsonArray("a").getJsonObject(4).getString("b"));
        Vector saved = new Vector();
        saved.addElement(new JsonObject().put("k", "v"));
        saved.addElement(new JsonObject().put("k", 7));
        assertEquals(7, new JsonArray(saved.toString()).getJsonObject(1).getInt("k"));
        for (String bad : new String[] {"{\"a\":1", "{\"a\" 1}", "[1,2]", "{\"a\":1}x", "{\"a\":\"b}"}) {
            try {
                new JsonObject(bad);
                fail(bad);
            } catch (ParseException e) {
                // expected
            }
        }
        try {
            o.get("missing");
            fail();
        } catch (ParseException e) {
            // expected
        }
    }

    @Test
    public void storageInsertsAndFinds() {
        DocumentStore store = new DocumentStore(KEY, SECRET);
        String user = "u" + RUN;
        try {
            store.findDocByKeyValue("ZC1", "Profiles", "UserName", user);
            fail();
        } catch (StorageException e) {
            assertEquals(404, e.getHttpErrorCode());
        }
        store.insertJsonString("ZC1", "Profiles", "{\"UserName\":\"" + user + "\",\"DisplayName\":\"Sam\"}");
        QueryResult found = store.findDocByKeyValue("ZC1", "Profiles", "UserName", user);
        assertEquals("ZC1", found.label);
        assertEquals(1, found.entries.size());
        KeyValue doc = (KeyValue) found.entries.elementAt(0);
        assertEquals("Sam", new JsonObject(doc.value).getString("DisplayName"));
        assertEquals(24, doc.label.length());
        store.insertDocument("ZC1", "Gifts" + RUN, new JsonObject().put("price", 30));
        store.insertDocument("ZC1", "Gifts" + RUN, new JsonObject().put("price", 80));
        QueryResult cheap = store.findDocsByQuery("ZC1", "Gifts" + RUN,
                FilterBuilder.createCondition("price", new Long(50), "$lt"));
        assertEquals(1, cheap.entries.size());
    }

    @Test
    public void queueCreatesSendsCountsAndReceives() {
        QueueService queue = new QueueService(KEY, SECRET);
        String name = "Inbox" + RUN;
        try {
            queue.sendMessage(name, "{\"message\":\"hi\"}", -1L);
            fail();
        } catch (StorageException e) {
            assertEquals(2400, e.getErrorCode());
        }
        assertEquals(name, queue.createQueue(name, "queue for received messages").queueName);
        try {
            queue.createQueue(name, "again");
            fail();
        } catch (TextElement e) {
            assertEquals(2401, e.getErrorCode());
        }
        queue.sendMessage(name, "{\"message\":\"hi\"}", -1L);
        queue.sendMessage(name, "{\"message\":\"ho\"}", -1L);
        assertEquals(2, queue.fetchPendingMessages(name).messages.size());
        Vector got = queue.receiveMessages(name, 1000L).messages;
        assertEquals("ho", new JsonObject(((MessageEnvelope) got.elementAt(1)).payLoad).getString("message"));
        assertEquals(0, queue.fetchPendingMessages(name).messages.size());
    }

    @Test
    public void scoreboardReads() throws Exception {
        String game = "G" + RUN;
        saveScore(game, "a", 50);
        saveScore(game, "b", 90);
        saveScore(game, "a", 70);
        saveScore(game, "c", 10);
        QueryRequest scores = new QueryRequest(KEY, SECRET, BASE);
        ScoreEntry best = (ScoreEntry) scores.getHighest(game, "a").items.elementAt(0);
        assertEquals(new Double(70), best.value);
        assertEquals("2", ((ScoreEntry) scores.getRanking(game, "a").items.elementAt(0)).rank);
        ItemList last = scores.getLastGame("c");
        assertEquals(game, last.name);
        assertTrue(System.currentTimeMillis() - ((ScoreEntry) last.items.elementAt(0)).createdOn.getTime() < 60000);
        ItemList top = scores.getRankers(game, new Integer(2));
        assertEquals(2, top.items.size());
        assertEquals("b", ((ScoreEntry) top.items.elementAt(0)).userName);
        Vector group = new Vector();
        group.addElement("a");
        group.addElement("c");
        assertEquals("c", ((ScoreEntry) scores.getRankersGroup(game, group).items.elementAt(1)).userName);
    }

    /** A score saved the way the manager saves one. */
    static void saveScore(String game, String user, long value) {
        Hashtable params = new Hashtable();
        params.put("apiKey", KEY);
        params.put("version", "1.0");
        params.put("timeStamp", FilterBuilder.getUtcTimestamp());
        Hashtable headers = Utils.mergeTables(new Hashtable(), params);
        String body = "{\"app42\":{\"game\":{\"name\":\"" + game + "\",\"scores\":{\"score\":{\"userName\":\"" + user
                + "\",\"value\":" + value + "}}}}}";
        params.put("body", body);
        ApiClient.getInstance().post(FilterBuilder.buildSignature(SECRET, params), "1.0/game/scoreboard", headers, body);
    }

    @Test
    public void rewardsEarnRedeemAndSum() {
        UploadRequest rewards = new UploadRequest(KEY, SECRET, BASE);
        String user = "u" + RUN;
        assertEquals(new Double(10), rewards.earnReward("ZapakConnect", user, "ZapperPoints", 10).amount);
        rewards.earnReward("Racer", user, "ZapperPoints", 5);
        FavouriteItem left = rewards.redeemReward("ZapakConnect", user, "ZapperPoints", 4);
        assertEquals(user, left.subtitle);
        assertEquals(new Double(6), left.amount);
        FavouriteItem own = (FavouriteItem) rewards.getUserRewards("ZapakConnect", user).elementAt(0);
        assertEquals("ZapakConnect", own.title);
        assertEquals("ZapperPoints", own.code);
        assertEquals(2, rewards.getUserPoints(user, "ZapperPoints").size());
        Vector users = new Vector();
        users.addElement(user);
        users.addElement("nobody");
        assertEquals(1, rewards.getGroupPoints("Racer", "ZapperPoints", users).size());
        try {
            rewards.getUserRewards("ZapakConnect", "nobody");
            fail();
        } catch (StorageException e) {
            assertEquals(2802, e.getErrorCode());
        }
    }

    @Test
    public void socialSignInProfileAndFriends() throws Exception {
        MicroEmulator before = MIDletBridge.getMicroEmulator();
        Host.browser(6000);
        FacebookSession fb = new FacebookSession(KEY, SECRET, BASE);
        String token;
        try {
            token = fb.startOAuth(new MIDlet() {
                protected void startApp() {
                }

                protected void pauseApp() {
                }

                protected void destroyApp(boolean unconditional) {
                }
            }, "100000000000042", null);
        } finally {
            MIDletBridge.setMicroEmulator(before);
        }
        assertEquals(TOKEN, token);
        ListItem me = fb.fetchProfile(token);
        assertEquals("700001", me.item.id);
        assertEquals("Sam Rivers", me.item.name);
        Vector friends = fb.fetchFriends(token).entries;
        assertEquals(3, friends.size());
        ListEntry friend = (ListEntry) friends.elementAt(0);
        assertEquals("700002", friend.imageUrl);
        assertEquals("Alex Moreno", friend.title);
        assertTrue(friend.enabled);
        assertFalse(((ListEntry) friends.elementAt(2)).enabled);
        assertEquals(1, ApiClient.fetchUrl(friend.subtitle).indexOf("PNG"));
        try {
            fb.fetchProfile("stale-token");
            fail();
        } catch (AuthException e) {
            assertEquals(3401, e.getErrorCode());
        }
    }

    @Test
    public void customCodeUnknownNameIsNotFound() {
        try {
            new PingRequest(KEY, SECRET).uploadFile("NoSuchCode", null);
            fail();
        } catch (StorageException e) {
            assertEquals(1404, e.getErrorCode());
        }
    }
}
