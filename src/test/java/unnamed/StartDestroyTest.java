package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.ad.sdk.AdCanvas;

/** The device may end the MIDlet while the start-up ad shows, before the game screen exists. */
public class StartDestroyTest {

    @Test
    public void destroyedWhileTheAdShows() throws Exception {
        Emulator.start();
        Emulator.waitFor(AdCanvas.class, 10000);
        MIDletBridge.getMIDletAccess().destroyApp(true);
    }
}
