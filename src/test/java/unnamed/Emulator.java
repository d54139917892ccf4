/*
 * Launches the game MIDlet inside the test JVM with MicroEmulator's headless launcher once the
 * stub server is up. It gives tests static helpers to read the current Displayable, wait for a
 * screen type, press keys and fire soft-key commands. All of these helpers read the display
 * through MIDletBridge's MIDlet access, so they presume start has run.
 */
package unnamed;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Runs the MIDlet in this JVM under MicroEmulator's headless host, behind the stand-in server. */
public final class Emulator {

    static void start() throws Exception {
        StandIn.start();
        // The built JAD in target is preferred, and the source JAD is used when no build has made
        // one.
        String jad = new File("target/game.jad").exists() ? "target/game.jad" : "src/main/jad/game.jad";
        // Record stores are kept in memory, and the MIDlet is loaded by the system class loader.
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--device", "org/microemu/device/large/device.xml",
                "--propertiesjad", jad, Ben10_AlienHunterMIDlet.class.getName()});
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits until the current screen is of the given type and returns it. */
    static Displayable waitFor(Class type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Polls every 50 ms and throws an AssertionError naming the screen it did find once millis
        // have passed.
        while (!type.isInstance(current())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + type.getName() + " on screen, but " + current());
            }
            Thread.sleep(50);
        }
        return current();
    }

    static void key(int code) throws InterruptedException {
        display().keyPressed(code);
        display().keyReleased(code);
        // The pause gives the MIDlet time to handle the key before the test reads the screen.
        Thread.sleep(100);
    }

    /** Invokes the command with this label on the current screen, as the user's soft key does. */
    static void command(String label) throws Exception {
        Displayable d = current();
        // getCommands is not public on Displayable, so it is reached by reflection.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                // Dispatches the command through the display, just as a real soft-key press would.
                display().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** The labels of the current screen's commands. */
    static String commands() throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(current());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < commands.size(); i++) {
            // Each label is followed by ';', trailing one included. For example, Back and Send
            // give "Back;Send;".
            sb.append(((Command) commands.elementAt(i)).getLabel()).append(';');
        }
        return sb.toString();
    }

    private Emulator() {
    }
}
