/*
 * Exercises the document store, queue, scoreboard, reward and social services against the stub
 * server that StandIn starts. It checks both parsed results and the error codes carried by the
 * thrown exceptions. Storage, queue and reward tests write under names made unique by RUN. The
 * scoreboard and social tests rely on users, games and scores the stub already holds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The cloud services, their parsing and error replies, against stubs/cloud.py. */
public class CloudTest {
    static final String KEY = "standin-api-key", SECRET = "standin-secret-key", TOKEN = "fbtoken-700001";
    static final String BASE = "https://api.shephertz.com/cloud/";
    /**
     * The current-millis suffix gives each run fresh user and queue names, so inserts, queue
     * creation and reward totals never meet data left by an earlier run.
     */
    static final String RUN = "-" + System.currentTimeMillis();

    /**
     * Runs once before all tests, so every test talks to the same stub server.
     */
    @BeforeClass
    public static void start() throws Exception {
        StandIn.start();
    }

    @Test
    public void storageInsertsAndFinds() {
        DocumentStore store = new DocumentStore(KEY, SECRET);
        String user = "u" + RUN;
        try {
            // A lookup before any insert must fail with 2601 rather than return an empty result.
            store.findDocByKeyValue("ZC1", "Profiles", "UserName", user);
            fail();
        } catch (StorageException e) {
            assertEquals(2601, e.getErrorCode());
        }
        store.insertJsonString("ZC1", "Profiles", "{\"UserName\":\"" + user + "\",\"DisplayName\":\"Sam\"}");
        QueryResult found = store.findDocByKeyValue("ZC1", "Profiles", "UserName", user);
        // ResponseParser copies dbName into label, so the database name comes back here.
        assertEquals("ZC1", found.label);
        assertEquals(1, found.entries.size());
        KeyValue doc = (KeyValue) found.entries.elementAt(0);
        assertEquals("Sam", new JsonObject(doc.value).getString("DisplayName"));
        // The label is the document's _id $oid; only its length of 24 characters is checked.
        assertEquals(24, doc.label.length());
    }

    @Test
    public void queueCreatesSendsCountsAndReceives() {
        QueueService queue = new QueueService(KEY, SECRET);
        String name = "Inbox" + RUN;
        try {
            // Sending to a queue that has not been created yet fails with 2400.
            queue.sendMessage(name, "{\"message\":\"hi\"}", -1L);
            fail();
        } catch (StorageException e) {
            assertEquals(2400, e.getErrorCode());
        }
        assertEquals(name, queue.createQueue(name, "queue for received messages").queueName);
        try {
            // Creating the same queue twice fails with 2401.
            queue.createQueue(name, "again");
            fail();
        } catch (TextElement e) {
            assertEquals(2401, e.getErrorCode());
        }
        queue.sendMessage(name, "{\"message\":\"hi\"}", -1L);
        queue.sendMessage(name, "{\"message\":\"ho\"}", -1L);
        // Both sent messages count as pending until they are received.
        assertEquals(2, queue.fetchPendingMessages(name).messages.size());
        Vector got = queue.receiveMessages(name, 1000L).messages;
        // Receiving returns the messages in send order, so "ho" is the second, and it drains the
        // queue to 0 pending.
        assertEquals("ho", new JsonObject(((MessageEnvelope) got.elementAt(1)).payLoad).getString("message"));
        assertEquals(0, queue.fetchPendingMessages(name).messages.size());
    }

    @Test
    public void scoreboardReads() {
        QueryRequest scores = new QueryRequest(KEY, SECRET, BASE);
        // User 700002 holds the best score of 25 on "Game" in the stub's data.
        ScoreEntry best = (ScoreEntry) scores.getHighest("Game", "700002").items.elementAt(0);
        assertEquals(new Double(25), best.value);
        assertEquals("2", ((ScoreEntry) scores.getRanking("Game", "700003").items.elementAt(0)).rank);
        ItemList last = scores.getLastGame("700003");
        assertEquals("Game", last.name);
        // The last game must have been stamped within 600000 ms, which is ten minutes before now.
        assertTrue(System.currentTimeMillis() - ((ScoreEntry) last.items.elementAt(0)).createdOn.getTime() < 600000);
        ItemList top = scores.getRankers("Game", new Integer(1));
        assertEquals(1, top.items.size());
        assertEquals("700002", ((ScoreEntry) top.items.elementAt(0)).userName);
    }

    @Test
    public void rewardsEarnRedeemAndSum() {
        UploadRequest rewards = new UploadRequest(KEY, SECRET, BASE);
        String user = "u" + RUN;
        assertEquals(new Double(10), rewards.earnReward("ZapakConnect", user, "ZapperPoints", 10).amount);
        rewards.earnReward("Racer", user, "ZapperPoints", 5);
        FavouriteItem left = rewards.redeemReward("ZapakConnect", user, "ZapperPoints", 4);
        assertEquals(user, left.subtitle);
        // Earning 10 and redeeming 4 in ZapakConnect leaves 10 - 4 = 6. The Racer points are kept
        // apart.
        assertEquals(new Double(6), left.amount);
        FavouriteItem own = (FavouriteItem) rewards.getUserRewards("ZapakConnect", user).elementAt(0);
        assertEquals("ZapakConnect", own.title);
        assertEquals("ZapperPoints", own.code);
        // Points are counted per game, so ZapakConnect and Racer give 2 rows.
        assertEquals(2, rewards.getUserPoints(user, "ZapperPoints").size());
        Vector users = new Vector();
        users.addElement(user);
        users.addElement("nobody");
        // "nobody" has no Racer points and adds no row, so only the one user's row comes back.
        assertEquals(1, rewards.getGroupPoints("Racer", "ZapperPoints", users).size());
        try {
            // A user with no rewards makes getUserRewards throw 2802. This is why loadPoints
            // catches the exception and reports 0.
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
            // Restored in finally, so the bridge's emulator is put back even when startOAuth
            // throws.
            MIDletBridge.setMicroEmulator(before);
        }
        assertEquals(TOKEN, token);
        ListItem me = fb.fetchProfile(token);
        assertEquals("700001", me.item.id);
        assertEquals("Sam Rivers", me.item.name);
        Vector friends = fb.fetchFriends(token).entries;
        assertEquals(3, friends.size());
        ListEntry friend = (ListEntry) friends.elementAt(0);
        assertEquals("700002", friend.id);
        assertEquals("Alex Moreno", friend.name);
        assertTrue(friend.installed);
        // The third friend has installed the game's app, unlike the first, so installed is false.
        assertFalse(((ListEntry) friends.elementAt(2)).installed);
        try {
            // A token the stub does not know fails with AuthException 3401.
            fb.fetchProfile("stale-token");
            fail();
        } catch (AuthException e) {
            assertEquals(3401, e.getErrorCode());
        }
    }
}
