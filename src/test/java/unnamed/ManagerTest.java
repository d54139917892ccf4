package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/** The manager's jobs, called as the hub screens call them, against the stand-in. */
public class ManagerTest {
    static final String GAME = "AlienHunter";
    static ZapakManager m;
    static String me, friend;

    /** Device side: JAD properties and memory RMS (Host.browser adds the browser). */
    static final class Device implements MicroEmulator {
        final Hashtable props = new Hashtable();
        final RecordStoreManager rms = new MemoryRecordStoreManager();
        public RecordStoreManager getRecordStoreManager() { return rms; }
        public Launcher getLauncher() { return null; }
        public String getAppProperty(String k) { return (String) props.get(k); }
        public InputStream getResourceAsStream(String n) { return getClass().getResourceAsStream(n); }
        public void notifyDestroyed(MIDletContext c) { }
        public void destroyMIDletContext(MIDletContext c) { }
        public int checkPermission(String p) { return 1; }
        public boolean platformRequest(String url) { return false; }
    }

    /** Every screen callback; answers are kept by name until a test takes them. */
    static final class Screen implements ResultCallback, ResponseListener, SessionCallback, Event, CookieSink,
            MessageCallback, GiftCallback, VectorCallback, ResponseListener2 {
        private final Hashtable got = new Hashtable();
        private synchronized void put(String k, Object v) { got.put(k, v == null ? (Object) got : v); notifyAll(); }
        synchronized Object take(String k) throws InterruptedException {
            for (long end = System.currentTimeMillis() + 90000; !got.containsKey(k) && System.currentTimeMillis() < end; ) {
                wait(200);
            }
            assertTrue("no " + k, got.containsKey(k));
            Object v = got.remove(k);
            return v == got ? null : v;
        }
        public void onResult(String token) { put("login", token); }
        public void onResponse(ListItem p) { put("profile", p); }
        public void setFriends(Vector v) { put("friends", v); }
        public void selectIndex(int points) { put("points", new Integer(points)); }
        public void setEntries(Vector v) { put("games", v); }
        public void addEntries(Vector v) { put("scores", v); }
        public void addHeaders(Vector v) { }
        public void addCookie(String game, String score, String time, int i) { put("last", new String[] {game, score, time, "" + i}); }
        public void removeHeaders(Vector v) { }
        public void setStatus(int rank) { put("rank", new Integer(rank)); }
        public void onKeyPress(int status) { put("sent", new Integer(status)); }
        public void onItemsLoaded(Vector v) { put("messages", v); }
        public void onItemsUpdated(Vector v) { put("challenges", v); }
        public void onCommand(int n) { put("challengeCount", new Integer(n)); }
        public void onSelect(int n) { put("messageCount", new Integer(n)); }
        public void onResult(boolean ok) { put("gift", Boolean.valueOf(ok)); }
        public void onListLoaded(Vector v) { put("gifts", v); }
        public void onResponse(Vector v) { put("deals", v); }
        public void onResponse(int status) { put("saved", new Integer(status)); }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        StandIn.start();
        Device d = new Device();
        d.props.put("Cloud-API-Key", "standin-api-key");
        d.props.put("Cloud-Secret-Key", "standin-secret-key");
        d.props.put("Facebook-App-Id", "100000000000042");
        d.props.put("Catalogue-Code", "Deals");
        d.props.put("Award-Code", "Award");
        MIDletBridge.setMicroEmulator(d);
        Host.browser(6000);                          // the user takes a while: the first poll waits
        MIDlet midlet = new MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean b) { }
        };
        DisplayHolder.message = GAME;
        m = ZapakManager.getInstance();
        m.setMidlet(midlet);
    }

    /** Signs in once, as RewardScreen does: loginAsync, then fetchSessionData stores the profile. */
    static synchronized Screen signIn() throws Exception {
        Screen s = new Screen();
        if (me == null) {
            m.loginAsync(s);
            String token = (String) s.take("login");
            assertTrue(token != null && token.length() > 0);
            assertEquals(token, ZapakManager.accessToken);
            assertEquals(token, RmsStorage.getInstance().token);
            m.fetchSessionData(s);
            ListItem p = (ListItem) s.take("profile");
            UserContext.userId = me = p.item.id;
            UserContext.displayName = p.item.name;
            UserContext.picUrl = p.item.picture;
            m.loadSessionData(s);
            friend = ((ListEntry) ((Vector) s.take("friends")).elementAt(0)).imageUrl;
        }
        UserContext.userId = me;
        return s;
    }

    static int balance(Screen s, String id) throws Exception {
        m.loadPoints(id, s);
        return ((Integer) s.take("points")).intValue();
    }

    /** addPoints runs on its own thread: waits until the balance shows it. */
    static int earn(Screen s, int points) throws Exception {
        int before = balance(s, UserContext.userId);
        m.addPoints(points);
        for (int i = 0; i < 100 && balance(s, UserContext.userId) != before + points; i++) {
            Thread.sleep(100);
        }
        int after = balance(s, UserContext.userId);
        assertEquals(before + points, after);
        return after;
    }

    static ProfileData cheapestDeal(Screen s) throws Exception {
        m.fetchCatalogue(s);
        Vector deals = (Vector) s.take("deals");
        ProfileData cheapest = (ProfileData) deals.elementAt(0);
        for (int i = 1; i < deals.size(); i++) {
            if (((ProfileData) deals.elementAt(i)).getCount() < cheapest.getCount()) {
                cheapest = (ProfileData) deals.elementAt(i);
            }
        }
        return cheapest;
    }

    @Test
    public void signInGivesTokenAndProfile() throws Exception {
        signIn();
        assertTrue(me.length() > 0);
        assertTrue(UserContext.displayName.length() > 0);
    }

    @Test
    public void catalogueComesBack() throws Exception {
        Screen s = signIn();
        m.fetchCatalogue(s);
        Vector deals = (Vector) s.take("deals");
        assertTrue(deals.size() > 0);
        ProfileData d = (ProfileData) deals.elementAt(0);
        assertTrue(d.getName().length() > 0 && d.getThumbnail().length() > 0 && d.getCount() > 0);
    }

    @Test
    public void pointsLoadAreEarnedAndRedeemed() throws Exception {
        Screen s = signIn();
        ProfileData deal = cheapestDeal(s);
        UserContext.points = earn(s, deal.getCount());
        m.sendGiftAsync(FilterBuilder.dealToJson(deal), "9876543210", s);
        assertEquals(Boolean.TRUE, s.take("gift"));
        assertEquals(UserContext.points, balance(s, me));
    }

    @Test
    public void scoreIsSavedAndRanked() throws Exception {
        Screen s = signIn();
        m.submitScore(me, 1000000L, GAME, s);
        assertEquals(new Integer(0), s.take("saved"));
        m.fetchRankOf(me, s);
        assertEquals(new Integer(1), s.take("rank"));
    }

    @Test
    public void messageAndChallengeLandInFriendsQueues() throws Exception {
        Screen s = signIn();
        m.submitScore(me, 4321L, GAME, s);
        s.take("saved");
        m.fetchAsync(friend, "hello there", true, s);
        assertEquals(new Integer(0), s.take("sent"));
        m.fetchAsync(friend, "", false, s);
        assertEquals(new Integer(0), s.take("sent"));

        UserContext.userId = friend;
        m.fetchInboxCount(s);
        m.fetchChallengeCount(s);
        assertTrue(((Integer) s.take("messageCount")).intValue() >= 1);
        assertTrue(((Integer) s.take("challengeCount")).intValue() >= 1);
        m.fetchMessages(s);
        m.fetchChallenges(s);
        JsonObject msg = (JsonObject) last((Vector) s.take("messages"));
        JsonObject challenge = (JsonObject) last((Vector) s.take("challenges"));
        assertEquals("hello there", msg.getString("message"));
        assertEquals(UserContext.displayName, msg.getJsonObject("sender").getString("displayName"));
        assertTrue(challenge.getString("challenge").indexOf(" in " + GAME + "?") > 0);
        m.fetchInboxCount(s);
        assertEquals(new Integer(0), s.take("messageCount"));
    }

    private static Object last(Vector v) {
        return v.elementAt(v.size() - 1);
    }

    @Test
    public void friendsAndTheirScoresPointsAndGiftsComeBack() throws Exception {
        Screen s = signIn();
        ProfileData deal = cheapestDeal(s);
        UserContext.userId = friend;                  // the friend plays, earns and redeems
        m.submitScore(friend, 777L, GAME, s);
        s.take("saved");
        UserContext.points = earn(s, deal.getCount() + 3);
        m.sendGiftAsync(FilterBuilder.dealToJson(deal), "9876543210", s);
        s.take("gift");
        int friendPoints = balance(s, friend);
        UserContext.userId = me;

        m.fetchLastScore(2, friend, s);
        String[] last = (String[]) s.take("last");
        assertEquals(GAME, last[0]);
        assertEquals(777.0, Double.parseDouble(last[1]), 0);
        assertEquals("2", last[3]);
        Vector ids = new Vector();
        ids.addElement(friend);
        ids.addElement(me);
        m.fetchFriendScores(s, ids);
        Vector rows = (Vector) s.take("scores");
        boolean seen = false;
        for (int i = 0; i < rows.size(); i++) {
            FavouriteItem row = (FavouriteItem) rows.elementAt(i);
            seen |= row.subtitle.equals(friend) && row.amount.intValue() == friendPoints;
        }
        assertTrue(seen);
        m.fetchZapperPoints(friend, s);
        assertTrue(((Vector) s.take("games")).size() > 0);
        m.fetchGifts(friend, s);
        KeyValue gift = (KeyValue) last((Vector) s.take("gifts"));
        assertEquals(deal.getThumbnail(), new JsonObject(gift.value).getString("name"));
    }

    @Test
    public void connectionFailureReachesErrorPaths() throws Exception {
        Screen s = signIn();
        String port = System.getProperty("https.proxyPort");
        java.net.ServerSocket dead = new java.net.ServerSocket(0);
        System.setProperty("https.proxyPort", String.valueOf(dead.getLocalPort()));
        dead.close();
        try {
            try {
                m.fetchSessionData(s);
                fail("no error");
            } catch (CloudException expected) {
            }
            m.submitScore(me, 5L, GAME, s);
            assertFalse(new Integer(0).equals(s.take("saved")));
            m.fetchCatalogue(s);
            assertNull(s.take("deals"));
            m.fetchMessages(s);
            assertNull(s.take("messages"));
            m.fetchAsync(friend, "hi", true, s);
            assertEquals(new Integer(3), s.take("sent"));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }
}
