/*
 * Starts the MIDlet and skips the ad, then checks the launch flags and a scoring key sequence. It
 * also pauses and resumes the game through MicroEmulator's MIDlet access.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.ad.sdk.AdCanvas;

/** The start path as a user sees it: the ad, Skip Ad, then the game. */
public class StartTest {

    @Test
    public void adThenSkipStartsTheGameWhichPausesAndResumes() throws Exception {
        Emulator.start();
        Emulator.waitFor(AdCanvas.class, 10000);
        assertEquals("Skip Ad;Go to Ad;", Emulator.commands());
        Emulator.command("Skip Ad");
        AlienHunterCanvas game = (AlienHunterCanvas) Emulator.waitFor(AlienHunterCanvas.class, 5000);
        assertTrue(AdCanvas.gameLaunched);
        assertEquals("stand-in-app", Ben10_AlienHunterMIDlet.appId);
        assertTrue(Ben10_AlienHunterMIDlet.activeDgames);

        // Two presses of 5 and one of 8 together must leave the score at 10.
        Emulator.key(Canvas.KEY_NUM5);
        Emulator.key(Canvas.KEY_NUM5);
        Emulator.key(Canvas.KEY_NUM8);
        assertEquals(10, game.score);

        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(game.paused);
        // Pausing must append the PA code as the last entry of the canvas log.
        assertTrue(AlienHunterCanvas.log.endsWith(":PA:"));
        MIDletBridge.getMIDletAccess().startApp();
        assertTrue(!game.paused);
        // After startApp the game canvas must again be the displayed screen.
        assertEquals(game, Emulator.current());
    }
}
