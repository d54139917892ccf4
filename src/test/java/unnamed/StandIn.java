/*
 * Launches the stub script once per test JVM on a free local port and waits for it to print
 * "ready". It then keeps reading its output, destroys it at JVM shutdown, routes HTTP and HTTPS
 * through it via the proxy properties and points the SSL trust store at a file in its directory.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/** Starts stubs/standin.py once for the test JVM and points the JVM's proxy and trust settings at it. */
public final class StandIn {
    static int port;
    private static Process process;

    /**
     * Synchronized with the null check, so a second caller returns at once instead of starting
     * another process.
     */
    static synchronized void start() throws Exception {
        if (process != null) {
            return;
        }
        // Binding port 0 lets the OS pick a free port; the socket is closed so the script can bind
        // it.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        File dir = new File("target/standin");
        process = new ProcessBuilder("python3", "stubs/standin.py", "--port", String.valueOf(port),
                "--dir", dir.getPath()).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = out.readLine();
        // A null line, meaning the output ended, also fails here.
        if (!"ready".equals(line)) {
            throw new IllegalStateException("stand-in did not start: " + line);
        }
        // Reading on keeps the child from blocking once its output pipe fills; as a daemon it
        // never holds the JVM open.
        Thread drain = new Thread() {
            public void run() {
                try {
                    while (out.readLine() != null) {
                    }
                } catch (Exception e) {
                }
            }
        };
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                process.destroy();
            }
        });
        String p = String.valueOf(port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", p);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", p);
        System.setProperty("javax.net.ssl.trustStore", new File(dir, "trust.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        Host.install();
    }

    private StandIn() {
    }
}
