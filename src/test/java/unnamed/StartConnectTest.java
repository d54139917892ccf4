package unnamed;

import static org.junit.Assert.assertTrue;

import java.net.URL;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import app.ad.sdk.AdCanvas;

/**
 * With the tracker's zEnCnct=true, the Connect form follows the ad; "with friends" opens the
 * tracker's zFriends link, "continue to game" starts the game.
 */
public class StartConnectTest {

    @Test
    public void connectFormOpensTheFriendsLinkAndContinuesToTheGame() throws Exception {
        final StringBuffer requested = new StringBuffer();
        // Collects every emulator message text; the test expects the requested URL at the end of
        // what was appended.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requested.append(text);
            }
        });
        StandIn.start();
        new URL("http://www.gameportal.example/standin/config?connect=true&timeout=1000").openStream().close();
        Emulator.start();
        Canvas ad = (Canvas) Emulator.waitFor(AdCanvas.class, 10000);
        Emulator.waitFor(Form.class, 8000);
        // ad is only used to turn FIRE and DOWN into key codes.
        Emulator.key(ad.getKeyCode(Canvas.FIRE));
        assertTrue(requested.toString(), requested.toString().endsWith("http://www.gameportal.example/friends"));
        // DOWN then FIRE chooses the second item, continue to game.
        Emulator.key(ad.getKeyCode(Canvas.DOWN));
        Emulator.key(ad.getKeyCode(Canvas.FIRE));
        Emulator.waitFor(AlienHunterCanvas.class, 5000);
    }
}
