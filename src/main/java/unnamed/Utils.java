/*
 * Static helpers: merging two Hashtables, listing string keys in ascending order without
 * duplicates, standard Base64 encoding with '=' padding, and literal substring replacement.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Utils
{
	/**
	 * The static block fills all 64 entries in order: A to Z, a to z, 0 to 9, then '+' and '/'.
	 */
	private static char[] alphabet = new char[64];

	static {
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++) {
			alphabet[i++] = c;
		}

		for (char c = 'a'; c <= 'z'; c++) {
			alphabet[i++] = c;
		}

		for (char c = '0'; c <= '9'; c++) {
			alphabet[i++] = c;
		}

		alphabet[i++] = '+';
		alphabet[i++] = '/';
	}

	public static final Hashtable mergeTables(Hashtable headers, Hashtable params)
	{
		Logger.log("in hastableMerge");
		// Returns a new table in which headers entries win and params only add keys not already
		// present, so headers {a=1} and params {a=2, b=3} give {a=1, b=3}.
		Hashtable mergedTable = new Hashtable();
		Object key = null;
		Enumeration keys = headers.keys();
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			if (headers.get(key) != null) {
				mergedTable.put(key, headers.get(key));
			}
		}
		keys = params.keys();
		key = null;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			if (!mergedTable.containsKey(key)) {
				if (params.get(key) != null) {
					mergedTable.put(key, params.get(key));
				}
			}
		}
		return mergedTable;
	}

	public static final Enumeration sortedKeys(Enumeration keys)
	{
		// Insertion sort into a Vector; every key must be a String, and a key equal to one already
		// placed is dropped, so b, a, b yields a, b.
		Vector sortedVector = new Vector();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			int i;
			for (i = 0; i < sortedVector.size(); i++) {
				int compareResult;
				if ((compareResult = key.compareTo((String) sortedVector.elementAt(i))) < 0) {
					sortedVector.insertElementAt(key, i);
					break;
				}

				if (compareResult == 0) {
					break;
				}
			}

			if (i >= sortedVector.size()) {
				sortedVector.addElement(key);
			}
		}
		return sortedVector.elements();
	}

	public static final String encodeBase64(byte[] input)
	{
		// Number of significant output chars; the rest is '=' (61) padding. For example, 1 byte
		// gives significant = 2 and "xx==", and 2 bytes give significant = 3 and one '='.
		int significant = ((input.length << 2) + 2) / 3;
		// Output length rounds up to a multiple of four: 4 input bytes give 8 chars, with
		// significant = 6 and the last two set to '='.
		char[] encodedData = new char[((input.length + 2) / 3 << 2)];

		int i = 0;
		int j = 0;
		while (i < input.length) {
			int byte0 = input[i++] & 0xff;
			// Missing trailing bytes count as zero; the characters they produce are the ones
			// replaced by padding below.
			int byte1 = i < input.length ? input[i++] & 0xff : 0;
			int byte2 = i < input.length ? input[i++] & 0xff : 0;
			int index0 = byte0 >>> 2;
			int index1 = (byte0 & 0x3) << 4 | byte1 >>> 4;
			int index2 = (byte1 & 0xf) << 2 | byte2 >>> 6;
			int index3 = byte2 & 0x3f;

			encodedData[j++] = alphabet[index0];
			encodedData[j++] = alphabet[index1];
			encodedData[j] = j < significant ? alphabet[index2] : 61;
			j++;
			encodedData[j] = j < significant ? alphabet[index3] : 61;
			j++;
		}
		return new String(encodedData);
	}

    public static String replaceAll(String in, String find, String replace)
    {
        StringBuffer sbuf = new StringBuffer();
        int startIndex = 0;
        int foundIndex = in.indexOf(find);
        int len = find.length();
        
        // Replaces non-overlapping matches scanning left to right, so replacing "aa" with "b" in
        // "aaa" gives "ba".
        while (foundIndex != -1) {
            sbuf.append(in.substring(startIndex, foundIndex)).append(replace);
            startIndex = foundIndex + len;
            foundIndex = in.indexOf(find, startIndex);
        }
        sbuf.append(in.substring(startIndex, in.length()));
        
        return sbuf.toString();
    }
}
