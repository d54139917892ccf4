/*
 * Keeps HTTP cookies in a static in-memory store and in a persisted record, attaching them to
 * outgoing requests and collecting them from responses. The store maps a key of "S" or "H" plus a
 * host to a table of path prefixes, and each prefix holds a table of cookie names to values.
 * receiveCookies parses each set-cookie header into a table and hands it to saveCookies, which
 * files it under its key and path. It then calls persistCookies, which calls loadCookies first so
 * stored entries are read in before the record is rewritten. sendCookies picks one matching table
 * and writes it as a single cookie header.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class CookieManager
{
	/**
	 * Shared by all calls and keyed by the S/H-plus-host string; each value is a Hashtable from
	 * path prefix to a Hashtable of cookie name to value.
	 */
	private static final Hashtable cookieStore = new Hashtable(0);
	/**
	 * Set once loadCookies has run, so the record is read into the store at most once, even when
	 * it was missing.
	 */
	private static boolean loaded = false;
	
	/**
	 * Tries up to four lookups and stops at the first hit. For a secure URL it tries the secure
	 * key with subdomain, then without it, then the non-secure keys in the same order; otherwise
	 * only the non-secure pair is tried. Only the one table found is sent, so entries under other
	 * keys or shorter paths are not merged in.
	 */
	public static void sendCookies(final UrlParts urlParser, final Vector array) {
		// One buffer reused by every lookup; lookupCookies clears it before building each key.
		final StringBuffer sb = new StringBuffer();
		Hashtable cookie = null;
		if (urlParser.isSecure()) {
			if ((cookie = lookupCookies(sb, true, urlParser.getSubdomain(), urlParser.getDomain(), urlParser.getPath())) == null) {
				cookie = lookupCookies(sb, true, null, urlParser.getDomain(), urlParser.getPath());
			}
		}
		if (cookie == null) {
			cookie = lookupCookies(sb, false, urlParser.getSubdomain(), urlParser.getDomain(), urlParser.getPath());
		}
		if (cookie == null) {
			cookie = lookupCookies(sb, false, null, urlParser.getDomain(), urlParser.getPath());
		}
		// With no match the header list is left untouched.
		if (cookie != null) {
			final StringBuffer sb2 = new StringBuffer();
			final Enumeration<String> keys = (Enumeration<String>)cookie.keys();
			while (keys.hasMoreElements()) {
				// Pairs are joined with ";" and no space, for example a=1;b=2.
				if (sb2.length() > 0) {
					sb2.append(";");
				}
				final String nextElement = keys.nextElement();
				String value;
				if ((value = (String)cookie.get(nextElement)) == "") {
					sb2.append(nextElement);
				}
				else {
					sb2.append(nextElement).append("=").append(value);
				}
			}
			HeaderUtil.setHeader(array, "cookie", sb2.toString(), true);
		}
	}
	
	// Store key is "S" (secure) or "H" followed by the host; the longest matching path prefix wins.
	private static Hashtable lookupCookies(final StringBuffer sb, final boolean secure, final String subdomain, final String domain, final String path) {
		Hashtable hashtable = null;
		// Clears the caller's shared buffer before building the key.
		sb.setLength(0);
		if (secure) {
			sb.append("S");
		}
		else {
			sb.append("H");
		}
		if (subdomain != null) {
			sb.append(subdomain);
		}
		sb.append(domain);
		final Hashtable paths;
		if ((paths = (Hashtable)CookieManager.cookieStore.get(sb.toString())) != null) {
			final Enumeration enumeration = paths.keys();
			String bestPath = null;
			while (enumeration.hasMoreElements()) {
				final String nextElement = (String)enumeration.nextElement();
				// A stored path matches when the request path starts with it, and the longest
				// match wins. Example: for "/a/b/c" with stored "/" and "/a/b/", "/a/b/" is
				// chosen. Stored paths end in "/", so "/a/bc" does not match "/a/b/".
				if (path.startsWith(nextElement) && (bestPath == null || bestPath.length() < nextElement.length())) {
					bestPath = nextElement;
				}
			}
			if (bestPath != null) {
				hashtable = (Hashtable)paths.get(bestPath);
			}
		}
		// Null when the key has no entry or no stored path is a prefix of the request path.
		return hashtable;
	}
	
	public static void receiveCookies(final UrlParts urlParser, final HttpConnection httpConnection) {
		int misses = 0;
		int index = 0;
		// Stops after three consecutive missing header keys.
		while (misses < 3) {
			String headerFieldKey;
			if ((headerFieldKey = httpConnection.getHeaderFieldKey(index)) == null) {
				++misses;
			}
			else {
				misses = 0;
				if (RequestUtil.equalsIgnoreCase(headerFieldKey, "set-cookie")) {
					final String headerField = httpConnection.getHeaderField(index);
					// The first part is the cookie's own name=value and keeps its case. Later
					// parts are attributes and are lowercased, so saveCookies can find domain,
					// path, secure, expires and httponly by exact key.
					final String[] parts = RequestUtil.split(headerField, ";");
					final Hashtable hashtable = new Hashtable(1);
					for (int i = 0; i < parts.length; ++i) {
						final String[] pair;
						// A part without "=" is stored with an empty value, which is how a bare
						// secure flag is recorded.
						if ((pair = RequestUtil.split(parts[i], "=")).length == 1) {
							hashtable.put(i == 0 ? pair[0].trim() : pair[0].trim().toLowerCase(), "");
						}
						else {
							hashtable.put(i == 0 ? pair[0].trim() : pair[0].trim().toLowerCase(), pair[1].trim());
						}
					}
					saveCookies(urlParser, hashtable);
				}
			}
			++index;
		}
		// Persists once after all headers are read, even when no set-cookie header was seen.
		persistCookies();
	}
	
	/**
	 * Strips the attributes so that only cookie pairs remain, drops the cookie when its domain
	 * attribute does not cover the request host, and merges the rest into the store.
	 */
	private static void saveCookies(final UrlParts urlParser, final Hashtable hashtable) {
		final String domain = (String)hashtable.remove("domain");
		final String path = (String)hashtable.remove("path");
		// Any secure part marks the cookie secure, whatever its value.
		final boolean secure = hashtable.remove("secure") != null;
		// Expiry and httponly are discarded and not kept in the store.
		hashtable.remove("expires");
		hashtable.remove("httponly");
		if (domain != null) {
			final String host = (urlParser.getSubdomain() != null) ? (urlParser.getSubdomain() + urlParser.getDomain()) : urlParser.getDomain();
			if (!domainMatches(host, domain)) {
				return;
			}
		}
		// A header made only of attributes leaves the table empty, and nothing is stored.
		if (!hashtable.isEmpty()) {
			final StringBuffer sb = new StringBuffer();
			if (secure) {
				sb.append("S");
			}
			else {
				sb.append("H");
			}
			// The key uses the domain attribute exactly as sent; without one it uses the request
			// host.
			if (domain != null) {
				sb.append(domain);
			}
			else {
				if (urlParser.getSubdomain() != null) {
					sb.append(urlParser.getSubdomain());
				}
				sb.append(urlParser.getDomain());
			}
			final String storeKey = sb.toString();
			Hashtable paths;
			if ((paths = (Hashtable)CookieManager.cookieStore.get(storeKey)) == null) {
				paths = new Hashtable(1);
				CookieManager.cookieStore.put(storeKey, paths);
			}
			sb.setLength(0);
			// Paths are normalised to end in "/": "/a" becomes "/a/", and a missing path or one
			// not starting with "/" becomes "/".
			if (path != null && path.startsWith("/")) {
				sb.append(path);
				if (!path.endsWith("/")) {
					sb.append("/");
				}
			}
			else {
				sb.append("/");
			}
			final String pathKey = sb.toString();
			final Hashtable existing;
			if ((existing = (Hashtable)paths.get(pathKey)) == null) {
				paths.put(pathKey, hashtable);
			}
			else {
				final Enumeration<Object> keys = (Enumeration<Object>)hashtable.keys();
				while (keys.hasMoreElements()) {
					final Object nextElement = keys.nextElement();
					existing.put(nextElement, hashtable.get(nextElement));
				}
			}
		}
	}
	
	private static boolean domainMatches(final String host, final String domain) {
		if (host == null) {
			return false;
		}
		final String h = host.toLowerCase();
		String d = domain.toLowerCase();
		if (d.startsWith(".")) {
			d = d.substring(1);
		}
		// A domain of "." or "" matches nothing.
		if (d.length() == 0) {
			return false;
		}
		return h.equals(d) || h.endsWith("." + d);
	}
	
	/**
	 * Reads the record through ImageRenderer's shared buffer and offset, in the layout
	 * persistCookies writes. That layout is the key count, then for each key its string and path
	 * count, then for each path its string, pair count and name/value string pairs.
	 */
	static void loadCookies() {
		if (CookieManager.loaded) {
			return;
		}
		// Marked before reading, so a missing store or record is not retried.
		CookieManager.loaded = true;
		byte[] record;
		if (ImageRenderer.store == null || (record = ImageRenderer.readRecord(-6)) == null) {
			return;
		}
		ImageRenderer.buffer = record;
		ImageRenderer.offset = 0;
		int keyCount = ImageRenderer.readInt();
		while (keyCount-- > 0) {
			final String key = ImageRenderer.readUtf();
			int pathCount = ImageRenderer.readInt();
			final Hashtable paths = new Hashtable(pathCount);
			// Loaded keys are put into the store as they are read, so a loaded key replaces an
			// in-memory entry with the same key.
			CookieManager.cookieStore.put(key, paths);
			while (pathCount-- > 0) {
				final String path = ImageRenderer.readUtf();
				int valueCount = ImageRenderer.readInt();
				final Hashtable values = new Hashtable(valueCount);
				paths.put(path, values);
				while (valueCount-- > 0) {
					values.put(ImageRenderer.readUtf(), ImageRenderer.readUtf());
				}
			}
		}
	}
	
	private static void persistCookies() {
		// Loads first, so saving before any load does not overwrite the record with only the
		// cookies held in memory.
		loadCookies();
		ImageRenderer store;
		if ((store = ImageRenderer.store) == null) {
			return;
		}
		if (CookieManager.cookieStore.isEmpty()) {
			// An empty store deletes the record instead of writing a zero count.
			store.deleteRecord(-6);
			return;
		}
		// An IOException here is ignored, and the store stays only in memory.
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final DataOutputStream out2 = new DataOutputStream(out);
			out2.writeInt(CookieManager.cookieStore.size());
			final Enumeration<Object> keys = (Enumeration<Object>)CookieManager.cookieStore.keys();
			while (keys.hasMoreElements()) {
				final String key;
				out2.writeUTF(key = (String) keys.nextElement());
				final Hashtable<Object, Object> hashtable = (Hashtable<Object, Object>)CookieManager.cookieStore.get(key);
				out2.writeInt(hashtable.size());
				final Enumeration<Object> keys2 = (Enumeration<Object>)hashtable.keys();
				while (keys2.hasMoreElements()) {
					final String path;
					out2.writeUTF(path = (String) keys2.nextElement());
					final Hashtable<Object, Object> hashtable2 = (Hashtable<Object, Object>)hashtable.get(path);
					out2.writeInt(hashtable2.size());
					final Enumeration<Object> keys3 = (Enumeration<Object>)hashtable2.keys();
					while (keys3.hasMoreElements()) {
						final String name;
						out2.writeUTF(name = (String) keys3.nextElement());
						out2.writeUTF((String)hashtable2.get(name));
					}
				}
			}
			ImageRenderer.writeRecord(-6, out.toByteArray());
		}
		catch (IOException ex) {}
	}
}
