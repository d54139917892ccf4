package unnamed;

import java.net.URL;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import app.ad.sdk.AdCanvas;

/** With the tracker's zEnCnct=true, the Connect form follows the ad; "continue to game" starts it. */
public class StartConnectTest {

    @Test
    public void connectFormContinuesToTheGame() throws Exception {
        StandIn.start();
        new URL("http://www.gameportal.example/standin/config?connect=true&timeout=1000").openStream().close();
        Emulator.start();
        Canvas ad = (Canvas) Emulator.waitFor(AdCanvas.class, 10000);
        Emulator.waitFor(Form.class, 8000);
        Emulator.key(ad.getKeyCode(Canvas.DOWN));
        Emulator.key(ad.getKeyCode(Canvas.FIRE));
        Emulator.waitFor(AlienHunterCanvas.class, 5000);
    }
}
