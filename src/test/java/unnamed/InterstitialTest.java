/*
 * Drives the game's post-round interstitial end to end inside the emulator, and decodes hand-built
 * GIFs directly. Setup tees everything printed to the console into a buffer and records every
 * message the emulator shows. Each ad test first sends a query string to the ad server to pick the
 * next answer, then clears the buffer, sets the pending flag and pauses and resumes the MIDlet. It
 * then waits for the ad screen's title, for the logged SDK events or for both, and ends by
 * checking that a key press still adds to the score.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import app.ad.sdk.AdCanvas;

/** The interstitial that shows when the game canvas comes back after a round (adPending set). */
public class InterstitialTest {

    /**
     * Holds console output since the last reset; waitForPrinted searches it for SDK event lines.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Collects the text of every emulator message; the Open test looks here for the click URL
     * handed to the device.
     */
    static final StringBuffer requested = new StringBuffer();
    static AlienHunterCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        // The real stream is kept so output still reaches the console while it is captured.
        final PrintStream console = System.out;
        // Autoflush is on and every byte goes to both streams, so event lines are searchable as
        // soon as they are printed.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true));
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requested.append(text);
            }
        });
        Emulator.start();
        Emulator.waitFor(AdCanvas.class, 10000);
        Emulator.command("Skip Ad");
        game = (AlienHunterCanvas) Emulator.waitFor(AlienHunterCanvas.class, 5000);
    }

    /** Sets the stand-in's interstitial answer, then brings the game back after a round, as a resume does. */
    static void roundOverThenResume(String config) throws Exception {
        // The request only configures what the next ad request is answered with; its body is not
        // read.
        new URL("http://ia.adserver.example/standin/config?" + config).openStream().close();
        // Cleared before the resume, so events from earlier tests can't satisfy this test's waits.
        printed.reset();
        AlienHunterCanvas.adPending = true;
        // Pausing and then starting the MIDlet reproduces a resume, which is when the pending flag
        // makes the game canvas show the interstitial.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
    }

    static AdDisplay waitForAd(String title) throws Exception {
        AdDisplay ad = (AdDisplay) Emulator.waitFor(AdDisplay.class, 5000);
        // Polls up to 100 times at 50 ms, about 5 s, because the title changes after the screen is
        // already current.
        for (int i = 0; i < 100 && !title.equals(ad.getTitle()); i++) {
            Thread.sleep(50);
        }
        assertEquals(title, ad.getTitle());
        return ad;
    }

    static void waitForPrinted(String event) throws Exception {
        // Same 5 s polling budget as waitForAd; the failing assert prints the whole captured log.
        for (int i = 0; i < 100 && printed.toString().indexOf(event) < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(printed.toString(), printed.toString().indexOf(event) >= 0);
    }

    /** The centre row of what the screen paints. */
    static int[] row(AdDisplay ad) {
        // Paints into an off-screen image so pixels can be compared without depending on the
        // emulator's screen.
        Image shot = Image.createImage(ad.getWidth(), ad.getHeight());
        ad.paint(shot.getGraphics());
        int[] rgb = new int[ad.getWidth()];
        // Samples a single full-width row 15 pixels below the vertical middle.
        shot.getRGB(rgb, 0, ad.getWidth(), 0, ad.getHeight() / 2 + 15, ad.getWidth(), 1);
        return rgb;
    }

    static void assertGameUsable() throws Exception {
        Emulator.waitFor(AlienHunterCanvas.class, 5000);
        int score = game.score;
        Emulator.key(Canvas.KEY_NUM5);
        // A game that has its input back scores 10 per KEY_NUM5 press.
        assertEquals(score + 10, game.score);
    }

    @Test
    public void loadingBarMovesThenAdShowsAndCloseReturnsToTheGame() throws Exception {
        roundOverThenResume("ia=png&iadelay=1.5");
        AdDisplay ad = waitForAd("loading...");
        int[] before = row(ad);
        // With a 1.5 s server delay the loading screen stays up, so two snapshots 400 ms apart
        // must differ if the bar animates.
        Thread.sleep(400);
        assertFalse(java.util.Arrays.equals(before, row(ad)));
        waitForAd("Ads by inneractive");
        waitForPrinted("OnReceiveAd event");
        assertEquals("Open;Close;", Emulator.commands());
        assertFalse(AlienHunterCanvas.adPending);
        Emulator.command("Close");
        assertGameUsable();
        waitForPrinted("OnSkipAd event");
        Thread.sleep(300);
        // After closing, no thread may still be inside AdDisplay.run.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            assertFalse("repaint thread left running", java.util.Arrays.toString(stack).indexOf("AdDisplay.run") >= 0);
        }
    }

    @Test
    public void openHandsTheClickUrlToTheDevice() throws Exception {
        roundOverThenResume("ia=png&iadelay=0");
        waitForAd("Ads by inneractive");
        Emulator.command("Open");
        waitForPrinted("OnClickAd event");
        Emulator.waitFor(AlienHunterCanvas.class, 5000);
        Thread.sleep(200);
        assertTrue(requested.toString(), requested.toString().indexOf("http://ia.adserver.example/click/") >= 0);
    }

    @Test
    public void defaultAdIsReportedAsSuch() throws Exception {
        roundOverThenResume("ia=default&iadelay=0");
        waitForAd("Ads by inneractive");
        waitForPrinted("OnReceiveDefaultAd event");
        Emulator.command("Close");
        assertGameUsable();
    }

    @Test
    public void gifAdAnimates() throws Exception {
        roundOverThenResume("ia=gif&iadelay=0");
        AdDisplay ad = waitForAd("Ads by inneractive");
        int[] before = row(ad);
        Thread.sleep(350);
        assertFalse(java.util.Arrays.equals(before, row(ad)));
        Emulator.command("Close");
        assertGameUsable();
    }

    /** A GIF as the ad server may send one, side x side, colour 0 red and 1 blue, LZW codes from 3 bits. */
    static GifDecoder decodeGif(int side, byte[] frames) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("GIF89a".getBytes());
        // The logical screen width and height are each written as one low byte followed by zero,
        // so side must stay below 256.
        out.write(new byte[] {(byte) side, 0, (byte) side, 0, (byte) 0x80, 0, 0, (byte) 255, 0, 0, 0, 0, (byte) 255});
        out.write(frames);
        out.write(0x3B);
        GifDecoder gif = new GifDecoder();
        assertEquals(0, gif.read(new DataInputStream(new ByteArrayInputStream(out.toByteArray()))));
        return gif;
    }

    /** One frame: its graphic control flags (transparent index 1), the whole-image descriptor, then the codes. */
    static byte[] gifFrame(int side, int flags, byte[] lzw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x21, (byte) 0xF9, 4, (byte) flags, 0, 0, 1, 0, 0x2C, 0, 0, 0, 0, (byte) side, 0, (byte) side, 0, 0, 2}, 0, 19);
        // Splits the codes into data sub-blocks of at most 255 bytes, each preceded by its length;
        // a zero-length block ends the image data.
        for (int i = 0; i < lzw.length; i += 255) {
            out.write(Math.min(255, lzw.length - i));
            out.write(lzw, i, Math.min(255, lzw.length - i));
        }
        out.write(0);
        return out.toByteArray();
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void gifCodesPastAFullTableStillDecode() throws Exception {
        ByteArrayOutputStream lzw = new ByteArrayOutputStream();
        // Code width starts at 3 bits and the next free table slot at 6. Each code is written as a
        // literal pixel, so 64 * 64 codes give 4096 pixels.
        int bits = 0, count = 0, size = 3, free = 6;
        for (int i = 0; i < 64 * 64; i++) {
            // Codes are packed least significant bit first at the current width.
            bits |= (i < 4091 ? 0 : 1) << count; // red until the table is full, then blue
            count += size;
            // The first code adds no entry. After that, each code fills one slot: at i = 2 free
            // reaches 8 = 1 << 3 and the width becomes 4. Free reaches 4096 at i = 4090 and then
            // stops growing, and the width stays at 12 instead of going to 13.
            if (i > 0 && free < 4096 && ++free == 1 << size && free < 4096) {
                size++;
            }
            // Emits each complete byte; write keeps only the low 8 bits.
            for (; count >= 8; count -= 8, bits >>>= 8) {
                lzw.write(bits);
            }
        }
        // Flushes the last partial byte.
        lzw.write(bits);
        // The last pixel was coded after the table filled, so it must come out blue (0x0000FF in
        // the low 24 bits).
        assertEquals(0xFF, pixel(decodeGif(64, gifFrame(64, 0, lzw.toByteArray())).getFirstFrame(), 63, 63) & 0xFFFFFF);
    }

    @Test
    public void gifDisposalToBackgroundLeavesTransparentPixelsClear() throws Exception {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        // Both frames set disposal method 2 (restore to background) in bits 2 to 4, plus the
        // transparency flag in bit 0.
        frames.write(gifFrame(1, 2 << 2 | 1, new byte[] {0}));
        frames.write(gifFrame(1, 2 << 2 | 1, new byte[] {1}));
        // Reads the alpha byte of frame 1's only pixel, which must be fully transparent.
        assertEquals(0, pixel(decodeGif(1, frames.toByteArray()).getFrame(1), 0, 0) >>> 24);
    }

    @Test
    public void failedAdRequestLeavesTheGameUsable() throws Exception {
        roundOverThenResume("ia=fail&iadelay=0");
        waitForPrinted("OnFailedToReceiveAd event");
        assertGameUsable();
    }

    @Test
    public void invalidAppIdLeavesTheGameUsable() throws Exception {
        // An empty app id makes the SDK log its invalid-id warning and report a failed ad.
        Ben10_AlienHunterMIDlet.appId = "";
        try {
            roundOverThenResume("ia=png&iadelay=0");
            waitForPrinted("OnFailedToReceiveAd event");
            assertTrue(printed.toString().indexOf("YOUR APP ID IS INVALID!!") >= 0);
            assertGameUsable();
        } finally {
            // Restored in finally so later tests still request ads with a non-empty id.
            Ben10_AlienHunterMIDlet.appId = "stand-in-app";
        }
    }
}
