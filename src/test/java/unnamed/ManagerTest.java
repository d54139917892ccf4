/*
 * Calls the cloud manager directly, covering sign-in, logout during sign-in, a refused gift and
 * connection failures. An in-memory device supplies app properties and record storage, and one
 * object implements every screen callback. Each callback stores its answer under a name, and the
 * test blocks on that name, so each asynchronous call is checked in the order it was made. Sign-in
 * runs once and is shared by later tests through static fields.
 */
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

/** The manager's branches the hub tests do not reach, called as the hub screens call them, against the stand-in. */
public class ManagerTest {
    static final String GAME = "AlienHunter";
    static ZapakManager m;
    static String me, friend;

    /** Device side: JAD properties and memory RMS (Host.browser adds the browser). */
    static final class Device implements MicroEmulator {
        /**
         * Read back through getAppProperty; setUp fills in the keys and codes the manager asks
         * for.
         */
        final Hashtable props = new Hashtable();
        final RecordStoreManager rms = new MemoryRecordStoreManager();
        public RecordStoreManager getRecordStoreManager() { return rms; }
        public Launcher getLauncher() { return null; }
        public String getAppProperty(String k) { return (String) props.get(k); }
        public InputStream getResourceAsStream(String n) { return getClass().getResourceAsStream(n); }
        public void notifyDestroyed(MIDletContext c) { }
        public void destroyMIDletContext(MIDletContext c) { }
        /**
         * Grants every permission, so no call is stopped by a permission prompt.
         */
        public int checkPermission(String p) { return 1; }
        /**
         * Volatile because platformRequest can run on the login thread while the test thread reads
         * the URL.
         */
        volatile String opened;
        /**
         * Records the URL and returns false, so nothing is opened.
         */
        public boolean platformRequest(String url) { opened = url; return false; }
    }

    /** The screen callbacks these cases use; answers are kept by name until a test takes them. */
    static final class Screen implements ResultCallback, ResponseListener, SessionCallback, MessageCallback,
            VectorCallback, StatusListener, GiftCallback {
        private final Hashtable got = new Hashtable();
        /**
         * Hashtable rejects null values, so a null answer is stored as the table itself and take
         * turns it back into null. notifyAll wakes a test waiting in take.
         */
        private synchronized void put(String k, Object v) { got.put(k, v == null ? (Object) got : v); notifyAll(); }
        synchronized Object take(String k) throws InterruptedException {
            // Waits in 200 ms steps, up to 90 s, releasing the monitor so callbacks can call put
            // meanwhile.
            for (long end = System.currentTimeMillis() + 90000; !got.containsKey(k) && System.currentTimeMillis() < end; ) {
                wait(200);
            }
            assertTrue("no " + k, got.containsKey(k));
            // Removing the answer lets the same name be awaited again by a later call.
            Object v = got.remove(k);
            return v == got ? null : v;
        }
        public void onResult(String token) { put("login", token); }
        public void onResponse(ListItem p) { put("profile", p); }
        public void setFriends(Vector v) { put("friends", v); }
        public void onSent(int status) { put("sent", new Integer(status)); }
        public void onMessages(Vector v) { put("messages", v); }
        public void onChallenges(Vector v) { }
        public void onChallengeCount(int n) { }
        public void onMessageCount(int n) { }
        public void onResponse(Vector v) { put("deals", v); }
        public void onResponse(int status) { put("saved", new Integer(status)); }
        public void onResult(boolean awarded) { put("awarded", Boolean.valueOf(awarded)); }
        public void onListLoaded(Vector v) { put("gifts", v); }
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
        DisplayHolder.gameName = GAME;
        m = ZapakManager.getInstance();
        m.setMidlet(midlet);
    }

    /** Signs in once, as RewardScreen does: loginAsync, then fetchProfile stores the profile. */
    static synchronized Screen signIn() throws Exception {
        Screen s = new Screen();
        if (me == null) {
            m.loginAsync(s);
            String token = (String) s.take("login");
            assertTrue(token != null && token.length() > 0);
            // The token must be both the manager's current one and the one saved in RMS.
            assertEquals(token, ZapakManager.accessToken);
            assertEquals(token, RmsStorage.getInstance().token);
            m.fetchProfile(s);
            ListItem p = (ListItem) s.take("profile");
            UserContext.userId = me = p.item.id;
            UserContext.displayName = p.item.name;
            UserContext.picUrl = p.item.picture;
            m.fetchFriends(s);
            friend = ((ListEntry) ((Vector) s.take("friends")).elementAt(0)).id;
        }
        UserContext.userId = me;
        return s;
    }

    @Test
    public void signInGivesTokenAndProfile() throws Exception {
        signIn();
        assertTrue(me.length() > 0);
        assertTrue(UserContext.displayName.length() > 0);
    }

    @Test
    public void signInOpensTheDialogOverHttpsAndLogoutStopsIt() throws Exception {
        MicroEmulator browser = MIDletBridge.getMicroEmulator();
        // Without the browser helper nothing ever supplies a token, so login stays in its poll
        // until logout ends it.
        Device d = new Device();                     // no browser: the poll waits for a token
        MIDletBridge.setMicroEmulator(d);
        try {
            Screen s = new Screen();
            m.loginAsync(s);
            Thread.sleep(1000);
            // The platform request must be the OAuth dialog on an https URL.
            assertTrue(d.opened, d.opened.startsWith("https://m.facebook.com/dialog/oauth/"));
            // Logout runs on a daemon thread joined for at most 20 s, so a logout that never
            // returns fails the test instead of hanging the run.
            Thread logout = new Thread() { public void run() { m.logout(); } };
            logout.setDaemon(true);
            logout.start();
            logout.join(20000);
            assertFalse("logout still waits", logout.isAlive());
            // An abandoned sign-in reports a null token.
            assertNull(s.take("login"));
        } finally {
            MIDletBridge.setMicroEmulator(browser);
        }
    }

    @Test
    public void giftThePortalRefusesIsNeitherSavedNorReportedDone() throws Exception {
        Screen s = signIn();
        m.fetchCatalogue(s);
        ProfileData deal = (ProfileData) ((Vector) s.take("deals")).elementAt(0);
        // One point short of the deal's price, so the portal refuses; the gift must then report
        // false and the gift list come back null.
        UserContext.points = deal.getCount() - 1;
        m.sendGiftAsync(FilterBuilder.dealToJson(deal), "9876543210", s);
        assertEquals(Boolean.FALSE, s.take("awarded"));
        m.fetchGifts(me, s);
        assertNull(s.take("gifts"));
    }

    @Test
    public void connectionFailureReachesErrorPaths() throws Exception {
        Screen s = signIn();
        String port = System.getProperty("https.proxyPort");
        // Binds a free port and closes it, so https connections through that proxy port are
        // refused.
        java.net.ServerSocket dead = new java.net.ServerSocket(0);
        System.setProperty("https.proxyPort", String.valueOf(dead.getLocalPort()));
        dead.close();
        try {
            m.submitScore(me, 5L, GAME, s);
            // Each failing call still answers: the score save with a status other than 0, the
            // reads with null, and the send with status 3.
            assertFalse(new Integer(0).equals(s.take("saved")));
            m.fetchCatalogue(s);
            assertNull(s.take("deals"));
            m.fetchMessages(s);
            assertNull(s.take("messages"));
            m.sendAsync(friend, "hi", true, s);
            assertEquals(new Integer(3), s.take("sent"));
        } finally {
            // Restores the proxy port so later tests reach the server again.
            System.setProperty("https.proxyPort", port);
        }
    }
}
