/*
 * requestAd only starts an InitThread and returns at once. The results arrive later in state,
 * clickUrl, image and animation, and in AdDisplay's static flags, followed by
 * AdDisplay.notifyLoaded. runRequest makes two downloads through get: first the ad answer, then
 * the image that answer names. The static helpers let other package code change requestType and
 * state, or read the callback, from outside the instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Fetches one ad for AdDisplay. The request goes to the ad server named by the JAD property
 * IA-X-adServer: GET server?aid=appId&w=width&h=height&t=requestType plus the meta entries. The
 * answer holds &lt;image&gt;, &lt;click&gt; and &lt;type&gt; (default for a default ad); the
 * image is PNG, or GIF (frames in animation). State: 0 ad received, 1 failed, 2 loading,
 * 3 default ad, 4 invalid app id.
 */
final class AdEngine {

	static String openLabel = "Open";
	static String closeLabel = "Close";

	private final MIDlet midlet;
	private final String appId;
	private final int width;
	private final int height;
	private final Hashtable meta;
	/**
	 * runRequest itself sets only 0 or 3, and only after both downloads succeed. Any other change
	 * comes from the constructor or from setState.
	 */
	private int state = 2;
	private int requestType;
	private AdCallback callback;
	private String clickUrl;
	private Image image;
	GifDecoder animation;

	/** The callback is the MIDlet until one is set, when the MIDlet is one. */
	AdEngine(MIDlet midlet, String appId, int width, int height, Hashtable meta) {
		this.midlet = midlet;
		this.appId = appId;
		this.width = width;
		this.height = height;
		this.meta = meta;
		// The callback stays null when the MIDlet does not implement AdCallback, until setCallback
		// is called.
		if (midlet instanceof AdCallback) {
			callback = (AdCallback) midlet;
		}
		// An id of only blanks, such as "  ", trims to length 0 and gives state 4 at once.
		// requestAd does not look at state.
		if (appId == null || appId.trim().length() == 0) {
			state = 4;
		}
	}

	int getState() {
		return state;
	}

	AdCallback getCallback() {
		return callback;
	}

	void setCallback(AdCallback callback) {
		this.callback = callback;
	}

	void requestAd(boolean interstitial) {
		new InitThread(this, interstitial).start();
	}

	String getClickUrl() {
		return clickUrl;
	}

	Image getImage() {
		return image;
	}

	void setFrame(Image frame) {
		image = frame;
	}

	static void setRequestType(AdEngine engine, int type) {
		engine.requestType = type;
	}

	static void setState(AdEngine engine, int state) {
		engine.state = state;
	}

	static AdCallback callbackOf(AdEngine engine) {
		return engine.callback;
	}

	/** Runs the request on InitThread; any failure is thrown to it. */
	static void runRequest(AdEngine engine, boolean interstitial) throws Exception {
		// A missing IA-X-adServer property makes new StringBuffer(null) throw, which ends the
		// request like any other failure.
		StringBuffer url = new StringBuffer(engine.midlet.getAppProperty("IA-X-adServer"));
		url.append("?aid=").append(FilterBuilder.urlEncode(engine.appId)).append("&w=").append(engine.width)
				.append("&h=").append(engine.height).append("&t=").append(engine.requestType);
		// Meta entries follow Hashtable enumeration order, so their order in the query is not
		// fixed. For example, width 240, height 320 and type 1 give "?aid=…&w=240&h=320&t=1"
		// before them.
		if (engine.meta != null) {
			for (Enumeration e = engine.meta.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				url.append('&').append(FilterBuilder.urlEncode(key)).append('=').append(FilterBuilder.urlEncode((String) engine.meta.get(key)));
			}
		}
		String answer = new String(get(url.toString()), "UTF-8");
		String imageUrl = tag(answer, "image");
		engine.clickUrl = tag(answer, "click");
		byte[] data = get(imageUrl);
		// The image counts as a GIF by its first three bytes. Anything else goes to
		// Image.createImage, which throws on bytes it cannot decode.
		if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
			GifDecoder gif = new GifDecoder();
			if (gif.read(new DataInputStream(new ByteArrayInputStream(data))) != 0) {
				throw new IOException("bad GIF " + imageUrl);
			}
			engine.animation = gif;
			engine.image = gif.getFirstFrame();
			// Both flags become true only for more than one frame, so a single-frame GIF shows as
			// a still image.
			AdDisplay.animatedAd = AdDisplay.animating = gif.getFrameCount() > 1;
		} else {
			engine.image = Image.createImage(data, 0, data.length);
		}
		// The answer must hold a type tag even for a normal ad, because tag throws when it is
		// missing. Only the exact text "default" gives 3.
		engine.state = "default".equals(tag(answer, "type")) ? 3 : 0;
		AdDisplay.notifyLoaded();
	}

	/**
	 * Takes the first opening and the first closing tag and trims what lies between them. For
	 * example, "<type> default </type>" gives start 0, and substring(6, end) trimmed is "default".
	 */
	private static String tag(String text, String name) throws IOException {
		int start = text.indexOf("<" + name + ">");
		int end = text.indexOf("</" + name + ">");
		// The test end < start also covers a missing closing tag, where end is -1.
		if (start < 0 || end < start) {
			throw new IOException("no " + name + " in ad: " + text);
		}
		return text.substring(start + name.length() + 2, end).trim();
	}

	private static byte[] get(String url) throws IOException {
		HttpConnection c = (HttpConnection) Connector.open(url);
		try {
			if (c.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException(c.getResponseCode() + " from " + url);
			}
			InputStream in = c.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Reading stops when read returns 0 or -1.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// The connection is closed even when the status check throws. The input stream is
			// closed only on the success path.
			c.close();
		}
	}
}
