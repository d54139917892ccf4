/*
 * Drives the hub through HubTest's static helpers. startGame runs once for the class, and leave
 * runs after each test. Each test opens the hub, taps through screens, waits with idle for a
 * screen number, and reads a widget's string arrays with get. The method names fix the run order,
 * so the high-score test runs before the earn-history test on the same running game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The hub's high scores (6) and earn history (9), driven as a user does (HubTest's hands and eyes),
 * on what the stand-in holds (stubs/cloud_users.json) and what the user earns in the run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresScreensTest {

    @BeforeClass
    public static void startGame() throws Exception {
        HubTest.startGame();
    }

    @After
    public void leave() throws Exception {
        new HubTest().leave();
    }

    /**
     * Reads a widget's String[] field through HubTest.get and formats it as list text such as "[1,
     * 2, 3]"; the cast fails if the field is not a String[].
     */
    static String column(Object widget, String name) throws Exception {
        return Arrays.asList((String[]) HubTest.get(widget, name)).toString();
    }

    @Test
    public void a_highScoresShowThePlayersInRankOrderAndGoBack() throws Exception {
        HubTest.openHub(3);
        HubTest.tap("fb");
        HubTest.shows("accountMenu", "rank", "Rank: 1");
        HubTest.tap("leader_board");
        HubTest.idle(6);
        Object table = HubTest.get(HubTest.hub.screen6, "table");
        // The three columns are compared as one string, so a failure shows ranks, names and points
        // side by side; rows must come in the expected rank order, here with points 30, 25, 10.
        assertEquals("[1, 2, 3] [Sam Rivers, Alex Moreno, Kim Osei] [30, 25, 10]",
                column(table, "items") + " " + column(table, "names") + " " + column(table, "points"));
        // Closing the leader board goes back to screen 2, and idle waits for it before leave runs.
        HubTest.tap("close");
        HubTest.idle(2);
    }

    @Test
    public void b_earnHistoryShowsPointsPerGameAndLeadsToTheFriendsHistory() throws Exception {
        HubTest.openHub(1);
        // Points earned in another game; the hub's own sign-in bonus is no game and stays out.
        ZapakManager.getZapperStore(ZapakManager.getInstance()).earnReward("Puzzle", "700001", "ZapperPoints", 5);
        HubTest.tap("redeem");
        HubTest.idle(7);
        HubTest.tap("myreward");
        HubTest.idle(8);
        HubTest.tap("myhistory");
        HubTest.idle(9);
        Object list = HubTest.get(HubTest.hub.screen9, "list");
        // items and values are parallel arrays: games[i] is shown with points[i].
        String[] games = (String[]) HubTest.get(list, "items"), points = (String[]) HubTest.get(list, "values");
        String[] rows = new String[games.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = games[i] + "=" + points[i];
        }
        // Sorting the "game=points" rows makes the check independent of the order the screen lists
        // games in.
        Arrays.sort(rows);
        assertEquals("[Puzzle=20, Racer=40]", Arrays.asList(rows).toString());
        // The friends' history is screen 10; each close steps back one screen, 10 to 9 and then 9
        // to 8.
        HubTest.tap("friends");
        HubTest.idle(10);
        HubTest.tap("close");
        HubTest.idle(9);
        HubTest.tap("close");
        HubTest.idle(8);
    }
}
