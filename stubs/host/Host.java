/*
 * Sends every http and https URL in the JVM through Host, which wraps a connection made by the
 * built-in handler kept in the http and https context URLs, created before the factory is set. It
 * also swaps the emulator for a proxy whose platformRequest fetches the page and its refresh link
 * on a background thread.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * HOST STAND-IN: makes MicroEmulator do two things the game needs as a phone does them, for the
 * tests and for ./run (main starts MicroEmulator's window with both).
 * - The body of an HTTP error reply comes through getInputStream, as MIDP phones hand it out:
 *   MicroEmulator's HttpConnection reads through the JVM's HttpURLConnection, which throws there.
 * - platformRequest opens the URL as the phone's browser would: a GET through the JVM's proxy
 *   that follows the page's refresh link, after the given delay.
 */
final class Host extends HttpsURLConnection {
    private static boolean installed;
    private final HttpURLConnection c;

    public static void main(String[] args) throws Exception {
        install();
        org.microemu.app.Main.main(args);
        while (MIDletBridge.getMicroEmulator() == null) {
            Thread.sleep(100);
        }
        browser(0);
    }

    /** From now on platformRequest opens its URL in the stand-in browser, delay ms after the call. */
    static void browser(final long delay) {
        final MicroEmulator device = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Host.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, final Object[] args) throws Exception {
                        if (method.getName().equals("platformRequest")) {
                            new Thread() {
                                public void run() {
                                    try {
                                        Thread.sleep(delay);
                                        String page = new String(read(new URL((String) args[0]).openStream()), "UTF-8");
                                        String next = page.replaceAll("(?s).*url=([^\"]*)\".*", "$1");
                                        if (!next.equals(page)) {
                                            read(new URL(next).openStream());
                                        }
                                    } catch (Exception e) {
                                        System.out.println("browser: " + e);
                                    }
                                }
                            }.start();
                            return Boolean.FALSE;
                        }
                        return device == null ? null : method.invoke(device, args);
                    }
                }));
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static synchronized void install() throws IOException {
        if (installed) {
            return;
        }
        final URL http = new URL("http://localhost/"), https = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            public URLStreamHandler createURLStreamHandler(String protocol) {
                final URL jvm = protocol.equals("http") ? http : protocol.equals("https") ? https : null;
                return jvm == null ? null : new URLStreamHandler() {
                    protected URLConnection openConnection(URL u) throws IOException {
                        return new Host((HttpURLConnection) new URL(jvm, u.toString()).openConnection());
                    }
                };
            }
        });
        installed = true;
    }

    /**
     * Only the methods overridden below reach the wrapped connection. setConnectTimeout,
     * setReadTimeout and getHeaderFields act on this object alone: timeouts never reach c, and
     * getHeaderFields gives URLConnection's empty map rather than the reply's headers as
     * HttpURLConnection would.
     */
    private Host(HttpURLConnection c) {
        super(c.getURL());
        this.c = c;
    }

    public InputStream getInputStream() throws IOException {
        return c.getResponseCode() >= 400 && c.getErrorStream() != null ? c.getErrorStream() : c.getInputStream();
    }

    public void connect() throws IOException {
        c.connect();
    }

    public void disconnect() {
        c.disconnect();
    }

    public boolean usingProxy() {
        return c.usingProxy();
    }

    public OutputStream getOutputStream() throws IOException {
        return c.getOutputStream();
    }

    public void setDoOutput(boolean on) {
        c.setDoOutput(on);
    }

    public void setRequestMethod(String method) throws java.net.ProtocolException {
        c.setRequestMethod(method);
    }

    public String getRequestMethod() {
        return c.getRequestMethod();
    }

    public void setInstanceFollowRedirects(boolean on) {
        c.setInstanceFollowRedirects(on);
    }

    public void setRequestProperty(String key, String value) {
        c.setRequestProperty(key, value);
    }

    public String getRequestProperty(String key) {
        return c.getRequestProperty(key);
    }

    public int getResponseCode() throws IOException {
        return c.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        return c.getResponseMessage();
    }

    public String getHeaderField(String name) {
        return c.getHeaderField(name);
    }

    public String getHeaderField(int n) {
        return c.getHeaderField(n);
    }

    public String getHeaderFieldKey(int n) {
        return c.getHeaderFieldKey(n);
    }

    public long getHeaderFieldDate(String name, long otherwise) {
        return c.getHeaderFieldDate(name, otherwise);
    }

    public int getHeaderFieldInt(String name, int otherwise) {
        return c.getHeaderFieldInt(name, otherwise);
    }

    public long getDate() {
        return c.getDate();
    }

    public long getExpiration() {
        return c.getExpiration();
    }

    public long getLastModified() {
        return c.getLastModified();
    }

    public String getCipherSuite() {
        return ((HttpsURLConnection) c).getCipherSuite();
    }

    public Certificate[] getLocalCertificates() {
        return ((HttpsURLConnection) c).getLocalCertificates();
    }

    public Certificate[] getServerCertificates() throws javax.net.ssl.SSLPeerUnverifiedException {
        return ((HttpsURLConnection) c).getServerCertificates();
    }
}
