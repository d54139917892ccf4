package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Iterator;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.ad.sdk.AdCanvas;

/** The social hub as a user drives it with keys and taps: each test starts from a round's end in the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HubTest {
    static MainCanvas hub;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
        Host.browser(0);
        Emulator.waitFor(AdCanvas.class, 10000);
        Emulator.command("Skip Ad");
    }

    // ---- a user's hands and eyes ----

    /** Plays a round worth the score and ends it: the hub opens on the reward screen. */
    static void openHub(int tens) throws Exception {
        Emulator.waitFor(AlienHunterCanvas.class, 10000);
        for (int i = 0; i < tens; i++) {
            Emulator.key(Canvas.KEY_NUM5);
        }
        Emulator.key(Canvas.KEY_POUND);
        hub = (MainCanvas) Emulator.waitFor(MainCanvas.class, 5000);
        idle(17);
    }

    static Object get(Object o, String name) throws Exception {
        for (Class c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) {
                    throw e;
                }
            }
        }
    }

    static int state() throws Exception {
        return ((Byte) get(hub, "state")).intValue();
    }

    /** Waits until the hub is on screen in this state and no longer fetching. */
    static void idle(int state) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            if (Emulator.current() == hub && state() == state && !((Boolean) get(hub, "fetching")).booleanValue()) {
                Thread.sleep(200);
                return;
            }
            assertTrue("state " + state() + " on " + Emulator.current() + ", not " + state, System.currentTimeMillis() < end);
        }
    }

    static Object screen() throws Exception {
        int s = state();
        return get(hub, "screen" + (s == 8 ? 7 : s == 13 ? 12 : s));
    }

    /** The item with this key in the named menu of the current screen (null: the first menu holding it). */
    static TextItem item(String menu, String key) throws Exception {
        Object scr = screen();
        Field[] fs = scr.getClass().getDeclaredFields();
        for (int i = 0; i < fs.length; i++) {
            if (fs[i].getType() == ListListener.class && (menu == null || menu.equals(fs[i].getName()))) {
                Object l = get(scr, fs[i].getName());
                String[] labels = (String[]) get(l, "labels");
                for (int j = 0; j < labels.length; j++) {
                    if (labels[j].equals(key)) {
                        return ((TextItem[]) get(l, "items"))[j];
                    }
                }
            }
        }
        throw new AssertionError("no " + key + " on " + scr);
    }

    static String text(String menu, String key) throws Exception {
        return item(menu, key).getText();
    }

    /** Waits until the item shows this text. */
    static void shows(String menu, String key, String text) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !text.equals(text(menu, key)) && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertEquals(text, text(menu, key));
    }

    static void tap(int x, int y) throws Exception {
        drag(x, y, 0);
    }

    /** Presses, moves the finger dy pixels (if any) and lifts it. */
    static void drag(int x, int y, int dy) throws Exception {
        Emulator.display().pointerPressed(x, y);
        Thread.sleep(150);
        Emulator.display().serviceRepaints();
        if (dy != 0) {
            Emulator.display().pointerDragged(x, y + dy);
            Thread.sleep(150);
        }
        Emulator.display().pointerReleased(x, y + dy);
        Thread.sleep(200);
    }

    /** Taps the middle of a menu item. */
    static void tap(String key) throws Exception {
        TextItem t = item(null, key);
        tap(t.getX() + (t.getKind() == 1 ? t.getWidth() / 2 : 0), t.getY());
    }

    /** Taps row n of the current screen's list. */
    static void tapRow(int n) throws Exception {
        dragRow(n, 0);
    }

    /** Presses row n of the current screen's list and drags dy pixels from there. */
    static void dragRow(int n, int dy) throws Exception {
        Object scr = screen();
        Field[] fs = scr.getClass().getDeclaredFields();
        for (int i = 0; i < fs.length; i++) {
            Class t = fs[i].getType();
            if (t == MenuList.class || t == ItemListView.class || t == MenuPainter.class) {
                Object l = get(scr, fs[i].getName());
                boolean p = t == MenuPainter.class;
                int x = ((Integer) get(l, p ? "posX" : "originX")).intValue();
                int y = ((Integer) get(l, p ? "y" : "originY")).intValue();
                int h = ((Integer) get(l, t == MenuList.class ? "cellHeight" : "rowHeight")).intValue();
                drag(x + 20, y + h * n + h / 2, dy);
                return;
            }
        }
    }

    static Alert alert(String text) throws Exception {
        Alert a = (Alert) Emulator.waitFor(Alert.class, 30000);
        assertTrue(a.getString(), a.getString().indexOf(text) >= 0);
        return a;
    }

    /** Reads the note and dismisses it, back to the hub. */
    static void note(String text) throws Exception {
        alert(text);
        Emulator.command("OK");
        Emulator.waitFor(MainCanvas.class, 5000);
    }

    /** Types on the keypad form by tapping its keys, then taps Ok. */
    static void keypad(String digits) throws Exception {
        MessageForm f = (MessageForm) Emulator.waitFor(MessageForm.class, 5000);
        Object k = get(f, "keypad");
        int x0 = ((Integer) get(k, "startX")).intValue(), y0 = ((Integer) get(k, "startY")).intValue();
        int w = ((Integer) get(k, "cellWidth")).intValue(), h = ((Integer) get(k, "cellHeight")).intValue();
        for (int i = 0; i < digits.length(); i++) {
            int cell = digits.charAt(i) == '0' ? 10 : digits.charAt(i) - '1';
            tap(x0 + cell % 3 * w + w / 2, y0 + cell / 3 * h + h / 2);
        }
        tap(5, f.getHeight() - 3);
    }

    /** Whether a keypad form's blink thread still runs. */
    static boolean formRuns() {
        for (Iterator i = Thread.getAllStackTraces().values().iterator(); i.hasNext(); ) {
            if (Arrays.toString((Object[]) i.next()).indexOf("MessageForm.run") >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Walks back through the hub's Go Back and Close buttons to the game. */
    static void backToGame() throws Exception {
        for (int i = 0; i < 8 && Emulator.current() == hub; i++) {
            int s = state();
            tap(s == 7 && ((Boolean) get(hub.screen7, "mainMode")).booleanValue() ? "myreward" : "close");
        }
        inGame();
    }

    /** Back in the game after a round, the interstitial ad shows first: close it. */
    static void inGame() throws Exception {
        Emulator.waitFor(AdDisplay.class, 5000);
        for (long end = System.currentTimeMillis() + 10000; Emulator.commands().indexOf("Close;") < 0; Thread.sleep(100)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        Emulator.command("Close");
        Emulator.waitFor(AlienHunterCanvas.class, 5000);
    }

    /** Each job ends back in the game, so the next starts with a round's end. */
    @After
    public void leave() throws Exception {
        if (Emulator.current() instanceof Alert) {
            Emulator.command(Emulator.commands().indexOf("Back;") >= 0 ? "Back" : "OK");
        }
        Emulator.waitFor(Canvas.class, 15000);
        if (Emulator.current() == hub) {
            backToGame();
        }
    }

    // ---- the jobs ----

    @Test
    public void a_roundEndOpensTheRewardScreenAndCloseReturnsToTheGame() throws Exception {
        openHub(2);
        assertEquals("You Scored: 20", text("mainMenu", "score"));
        tap("close");
        inGame();
    }

    @Test
    public void b_signInShowsScoreAndRank() throws Exception {
        openHub(3);
        tap("fb");
        shows("accountMenu", "rank", "Rank: 1");
        assertEquals("Score: 30", text("accountMenu", "score"));
        assertEquals("700001", UserContext.userId);
    }

    @Test
    public void c_pointsRewardsAndMyAccount() throws Exception {
        // 10 from the sign-in and 5 from elsewhere: the 15-point deal, and no other, is in reach.
        ZapakManager.getZapperStore(ZapakManager.getInstance()).earnReward("ZapakConnect", "700001", "ZapperPoints", 5);
        openHub(1);
        tap("redeem");
        idle(7);
        assertEquals("15", text("mainMenu", "score"));
        assertEquals("You are eligible for 1 deal", text("mainMenu", "eligible"));
        tap("myreward");
        idle(8);
        assertEquals("There are 3 more exciting", text("rewardMenu", "therer"));
        tap("close");
        idle(2);
        assertEquals("Check High Score & Win", text(null, "leader_board"));
        tap("close");
        inGame();
    }

    @Test
    public void d_catalogueRedeemMobileNumberCongratulations() throws Exception {
        openHub(1);
        tap("redeem");
        idle(7);
        tap("checkall");
        idle(16);
        tapRow(0);
        alert("Points:40");
        assertEquals("Back;", Emulator.commands());
        Emulator.command("Back");
        idle(16);
        tapRow(2);
        alert("Points:15");
        Emulator.command("Redeem");
        idle(3);
        assertTrue(text(null, "str1").startsWith("You are redeeming "));
        assertEquals("after redemption would be " + (UserContext.points - 15), text(null, "deduct"));
        tap("redeen_now");
        idle(4);
        tap("confirm");
        note("Please enter valid mobile number.");
        tap("number");
        keypad("9876543210");
        idle(4);
        assertEquals("9876543210", text(null, "number"));
        tap("confirm");
        note("Request completed successfully");
        idle(5);
        assertEquals("Congratulation", text(null, "congrats"));
    }

    @Test
    public void d_dragScrollsTheCatalogueByTheDragDistance() throws Exception {
        // 4 deals in a view of 3 rows; 40 pixels up move the rows 2 up (distance / 20).
        openHub(1);
        tap("redeem");
        idle(7);
        tap("checkall");
        idle(16);
        dragRow(2, -40);
        assertEquals(new Integer(-2), get(get(hub.screen16, "menuRenderer"), "scrollOffset"));
    }

    @Test
    public void e_friendProfileChallengeMessageAndDetails() throws Exception {
        // Alex has played a game whose name, in wide letters, is cut to fit the rewards panel.
        String wide = "mmmmmmmmmmmmmmmmmmmmmmmm";
        ZapakManager.getZapperStore(ZapakManager.getInstance()).earnReward(wide, "700002", "ZapperPoints", 5);
        openHub(1);
        tap("friends");
        idle(11);
        tapRow(0);
        alert("Name:\nAlex Moreno");
        Emulator.command("Details");
        idle(12);
        assertEquals("Alex Moreno's profile", text("challengePanel", "profilename"));
        tap("sendchl");
        note("Sent Successfully");
        tap("sendmsg");
        Emulator.waitFor(MessageForm.class, 5000);
        Emulator.key(Canvas.KEY_NUM4);
        Emulator.key(Canvas.KEY_NUM4);
        Emulator.key(Canvas.KEY_NUM2);
        assertEquals("ha", get(Emulator.current(), "text"));
        Emulator.key(-6);
        note("Sent Successfully");
        assertFalse(formRuns());
        tap("detail");
        assertEquals(Boolean.FALSE, get(hub.screen12, "useChallengePanel"));
        assertTrue(wide.startsWith(text("rewardsPanel", "fav1")));
        tap("close");
        idle(11);
        // Kim has played nothing: none of Alex's games show on hers.
        tapRow(1);
        alert("Name:\nKim Osei");
        Emulator.command("Details");
        idle(12);
        assertEquals("", text("rewardsPanel", "fav1"));
    }

    @Test
    public void f_messagesFromTheInboxAndDelete() throws Exception {
        openHub(1);
        // A message to oneself, sent from one's own row in the friends' history.
        tap("redeem");
        idle(7);
        tap("myreward");
        idle(8);
        tap("myhistory");
        idle(9);
        tap("friends");
        idle(10);
        tapRow(0);
        alert("User: Sam Rivers");
        Emulator.command("Profile");
        idle(12);
        tap("sendmsg");
        Emulator.waitFor(MessageForm.class, 5000);
        Emulator.key(Canvas.KEY_NUM2);
        Emulator.key(-6);
        note("Sent Successfully");
        backToGame();
        openHub(1);
        tap("friends");
        idle(11);
        tap("inbox");
        idle(14);
        tapRow(0);
        alert("Name:\nSam Rivers\nMessage:a");
        Emulator.command("Delete");
        idle(14);
        assertEquals(null, get(hub.screen14, "senderNames"));
    }

    @Test
    public void g_logoutForgetsTheSignIn() throws Exception {
        openHub(1);
        tap("logout");
        alert("You will be redirected to facebook for logout.");
        Emulator.command("Yes");
        Emulator.waitFor(MainCanvas.class, 5000);
        assertEquals("", RmsStorage.getInstance().token);
        backToGame();
        openHub(1);
        assertEquals(Boolean.TRUE, get(hub.screen17, "signInRequired"));
    }

    @Test
    public void h_unreachableCloudOnEnteringTheHubShowsTheNoteAndTheGameComesBack() throws Exception {
        // A token stored but no profile yet, as after a sign-in whose profile read failed.
        RmsStorage.getInstance().saveToken(CloudTest.TOKEN);
        ZapakManager.accessToken = CloudTest.TOKEN;
        String port = System.getProperty("https.proxyPort");
        ServerSocket dead = new ServerSocket(0);
        System.setProperty("https.proxyPort", String.valueOf(dead.getLocalPort()));
        dead.close();
        try {
            Emulator.waitFor(AlienHunterCanvas.class, 10000);
            Emulator.key(Canvas.KEY_POUND);
            alert("Connection Error");
            Emulator.command("OK");
            inGame();
            assertEquals(Boolean.FALSE, Boolean.valueOf(DisplayHolder.online));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }
}
