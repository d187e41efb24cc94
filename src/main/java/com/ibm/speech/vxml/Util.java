/*
 * Static helpers for reading system properties as strings, ints and booleans with defaults, for
 * splitting and joining words, for parsing VoiceXML times, for building and taking apart URL
 * queries, and for writing request bodies as url-encoded or multipart form data. pwdURL is set
 * once when the class loads. The private encode is shared by fullURL and postUrlEncoded, so a
 * query string and a POST body carry the same key=value pairs.
 */
package com.ibm.speech.vxml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Helpers used by every part of the browser: system properties, URLs, times, joins and posts.
 **/

class Util
{
    /** The current directory as a file: URL ending in '/', the base of the command line's URL. */
    static URL pwdURL;

    static {
	try {
	    // The user.dir path is made absolute and turned into a URI, which ends in '/' when the
	    // directory exists, so relative specs resolve inside it rather than beside it.
	    pwdURL = new File(System.getProperty("user.dir", ".")).getAbsoluteFile().toURI().toURL();
	} catch (MalformedURLException e) {
	    // A static initializer cannot throw a checked exception, so it is rethrown unchecked and
	    // the class then fails to load.
	    throw new RuntimeException(e.toString());
	}
    }

    static String getString(String key) {
	return getString(key, null);
    }

    static String getString(String key, String dflt) {
	return System.getProperty(key, dflt);
    }

    static String getString(Dictionary d, String key, String dflt) {
	Object v = d.get(key);
	return v == null ? dflt : v.toString();
    }

    static int getInt(String key, int dflt) {
	return toInt(getString(key), dflt);
    }

    static int getInt(Dictionary d, String key, int dflt) {
	return toInt(getString(d, key, null), dflt);
    }

    private static int toInt(String s, int dflt) {
	try {
	    // Trimming lets " 42 " parse as 42, while a non-number such as "abc" falls back to dflt.
	    return s == null ? dflt : Integer.parseInt(s.trim());
	} catch (NumberFormatException e) {
	    return dflt;
	}
    }

    static boolean getBoolean(String key, boolean dflt) {
	String s = getString(key);
	// Boolean.valueOf is true only for "true" in any case, so any other value that is set gives
	// false, not dflt.
	return s == null ? dflt : Boolean.valueOf(s.trim()).booleanValue();
    }

    /** True when the property's value is the given word, e.g. vxml.duplex=half. */
    static boolean getBoolean(String key, String word) {
	// An unset property gives false, since word.equals(null) is false.
	return word.equals(getString(key));
    }

    static String join(String[] words, String sep) {
	StringBuffer sb = new StringBuffer();
	// A null array gives "" rather than an exception.
	for (int i = 0; words != null && i < words.length; i++) {
	    if (i > 0) sb.append(sep);
	    sb.append(words[i]);
	}
	return sb.toString();
    }

    /** Splits on white space. */
    static String[] split(String s) {
	StringTokenizer st = new StringTokenizer(s);
	String[] words = new String[st.countTokens()];
	for (int i = 0; i < words.length; i++) words[i] = st.nextToken();
	return words;
    }

    /**
     * A VoiceXML time: "7s" is 7000, "500ms" and a bare "500" are 500 milliseconds; null is -1.
     */
    static long parseTime(String s) throws Event {
	if (s == null) return -1;
	String t = s.trim();
	long scale = 1;
	// "ms" must be tested before "s" because "500ms" also ends in "s"; the other order would leave
	// "500m" and fail to parse. For "1.5s" the number is "1.5", the scale is 1000, and
	// Math.round(1500.0) gives 1500.
	if (t.endsWith("ms")) {
	    t = t.substring(0, t.length() - 2);
	} else if (t.endsWith("s")) {
	    t = t.substring(0, t.length() - 1);
	    scale = 1000;
	}
	try {
	    return Math.round(Double.parseDouble(t.trim()) * scale);
	} catch (NumberFormatException e) {
	    throw Event.executionError("bad time value: " + s);
	}
    }

    static URL removeRef(URL url) {
	if (url == null || url.getRef() == null) return url;
	String s = url.toString();
	try {
	    // Resolving an absolute string against url replaces the whole URL, so the result is the
	    // same URL cut at the first '#'.
	    return new URL(url, s.substring(0, s.indexOf('#')));
	} catch (MalformedURLException e) {
	    return url;
	}
    }

    /**
     * Resolves spec against base and appends the URL-encoded params, if any, to its query, before
     * any #ref.
     */
    static URL fullURL(URL base, String spec, Dictionary params) throws Event {
	try {
	    String s = new URL(base, spec).toString();
	    if (params != null && !params.isEmpty()) {
		String ref = "";
		int h = s.indexOf('#');
		if (h >= 0) {
		    ref = s.substring(h);
		    s = s.substring(0, h);
		}
		s += (s.indexOf('?') >= 0 ? "&" : "?") + encode(params) + ref;
	    }
	    return new URL(base, s);
	} catch (MalformedURLException e) {
	    throw Event.badFetch(e.getMessage());
	}
    }

    private static String encode(Dictionary params) {
	StringBuffer sb = new StringBuffer();
	// Hashtable keys come in no fixed order, so the order of the pairs may vary between calls.
	for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
	    String k = e.nextElement().toString();
	    if (sb.length() > 0) sb.append('&');
	    sb.append(URLEncoder.encode(k)).append('=')
		.append(URLEncoder.encode(String.valueOf(params.get(k))));
	}
	return sb.toString();
    }

    /** The query of s, "a=b&c=d" or "a=b;c=d" after '?', as a table; empty if there is none. */
    static Hashtable parseParameters(String s) {
	Hashtable h = new Hashtable();
	int q = s.indexOf('?');
	if (q < 0) return h;
	String query = s.substring(q + 1);
	int r = query.indexOf('#');
	if (r >= 0) query = query.substring(0, r);
	// Both '&' and ';' separate pairs, and StringTokenizer skips empty tokens, so "a=1&&b=2" gives
	// two entries.
	StringTokenizer st = new StringTokenizer(query, "&;");
	while (st.hasMoreTokens()) {
	    String p = st.nextToken();
	    int eq = p.indexOf('=');
	    // A key without '=' maps to "", and a repeated key keeps its last value.
	    if (eq < 0) h.put(decode(p), "");
	    else h.put(decode(p.substring(0, eq)), decode(p.substring(eq + 1)));
	}
	return h;
    }

    private static String decode(String s) {
	try {
	    // A malformed % escape throws here, and the raw text is kept instead.
	    return java.net.URLDecoder.decode(s);
	} catch (IllegalArgumentException e) {
	    return s;
	}
    }

    static String stripQuery(String s) {
	int q = s.indexOf('?');
	return q < 0 ? s : s.substring(0, q);
    }

    static void sleep(long ms) {
	try {
	    // The interrupt is swallowed, so the sleep may end early and the thread's interrupt status
	    // is cleared.
	    Thread.sleep(ms);
	} catch (InterruptedException e) {
	}
    }

    static void postUrlEncoded(OutputStream os, Dictionary params) throws IOException {
	// URLEncoder output is plain ASCII, so ISO-8859-1 writes it byte for byte.
	os.write(encode(params).getBytes("ISO-8859-1"));
	os.flush();
    }

    /** multipart/form-data; a FormData value (a recording) writes itself with its own type. */
    static void postFormData(OutputStream os, Dictionary params, String boundary)
	throws IOException {
	for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
	    String k = e.nextElement().toString();
	    Object v = params.get(k);
	    // Each part opens with "--" plus the boundary, then its headers, then a blank line before
	    // its data.
	    StringBuffer h = new StringBuffer("--" + boundary + "\r\n");
	    h.append("Content-Disposition: form-data; name=\"" + k + "\"");
	    if (v instanceof FormData) {
		h.append("; filename=\"" + k + "\"\r\nContent-Type: " + ((FormData) v).getType());
	    }
	    h.append("\r\n\r\n");
	    os.write(h.toString().getBytes("ISO-8859-1"));
	    if (v instanceof FormData) ((FormData) v).write(os);
	    else os.write(String.valueOf(v).getBytes("UTF-8"));
	    os.write("\r\n".getBytes("ISO-8859-1"));
	}
	// The boundary followed by "--" closes the multipart body.
	os.write(("--" + boundary + "--\r\n").getBytes("ISO-8859-1"));
	os.flush();
    }
}
