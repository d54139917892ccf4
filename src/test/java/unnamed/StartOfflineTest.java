/*
 * Makes HTTP requests fail by pointing the proxy at a port just closed. The test then checks the
 * "Connecting..." form, and that the game follows it more than 2.5 s later.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** With the ad servers out of reach the wrapper shows the error, then starts the game. */
public class StartOfflineTest {

    @Test
    public void gameStartsAfterTheErrorTimeout() throws Exception {
        StandIn.start();
        ServerSocket closed = new ServerSocket(0);
        // Overrides the port StandIn.start set; because the socket closes next, connections to
        // that port are refused.
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        Emulator.start();
        Form error = (Form) Emulator.waitFor(Form.class, 5000);
        assertEquals("Connecting...", error.getTitle());
        long shown = System.currentTimeMillis();
        Emulator.waitFor(AlienHunterCanvas.class, 8000);
        assertTrue(System.currentTimeMillis() - shown > 2500);
    }
}
