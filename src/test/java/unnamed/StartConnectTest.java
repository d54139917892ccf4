package unnamed;

import java.lang.reflect.Method;
import java.net.URL;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import app.ad.sdk.AdCanvas;
import app.ad.sdk.ui.ClickableImageItem;

/** With the tracker's zEnCnct=true, the Connect form follows the ad; "continue to game" starts it. */
public class StartConnectTest {

    @Test
    public void connectFormContinuesToTheGame() throws Exception {
        StandIn.start();
        new URL("http://www.gameportal.example/standin/config?connect=true&timeout=1000").openStream().close();
        Emulator.start();
        Emulator.waitFor(AdCanvas.class, 10000);
        Form connect = (Form) Emulator.waitFor(Form.class, 8000);
        ClickableImageItem continueItem = (ClickableImageItem) connect.get(3);
        Method release = ClickableImageItem.class.getDeclaredMethod("pointerReleased", new Class[] {int.class, int.class});
        release.setAccessible(true);
        release.invoke(continueItem, new Object[] {Integer.valueOf(1), Integer.valueOf(1)});
        Emulator.waitFor(AlienHunterCanvas.class, 5000);
    }
}
