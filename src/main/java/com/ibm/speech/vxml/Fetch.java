package com.ibm.speech.vxml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.mozilla.javascript.Context;

/**
 * Fetch manages a URL request.
 * When a request is made, the cache may be checked and the appropriate HTTP
 * headers added to make the request conditional. Redirects are followed
 * automatically.
 */
class Fetch {
	public static final String sccsid = "@(#) com/ibm/speech/vxml/Fetch.java, Browser, Angel, Angel_L010622 SID=1.38.1.34 modified 01/06/21 18:55:35 extracted 01/06/22 09:00:41";
	public static final String copyright = "Licensed Materials - Property of IBM "
			+ "5648-A79 "
			+ "(C) Copyright IBM Corp. 1998, 2001 "
			+ "All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure "
			+ "restricted by GSA ADP Schedule Contract with IBM Corp.";

	// encoding agreed by post and get
	static final String URL_ENCODED = "application/x-www-form-urlencoded";
	static final String FORM_DATA = "multipart/form-data";
	static final String GET = "GET";
	static final String POST = "POST";
	static final String PREFETCH = "prefetch";
	static final String FAST = "fast"; // for fetchhint
	static final String SAFE = "safe"; // for caching
	static final long TIME_UNKNOWN = 0;
	static final long TIME_PAST = Long.MIN_VALUE;
	/**
	 * The property is in minutes and the result in milliseconds; the default 1440 gives 1440 * 60
	 * * 1000 = 86,400,000 ms, which is 24 hours.
	 */
	static final long TIME_FUTURE = (Long.parseLong(
			System.getProperty("vxml.default.expiration", "1440") // in minutes
	) * 1000) * 60;

	// what to use if file doesn't have an expiration time
	static final long DEFAULT_EXPIRATION = TIME_FUTURE;
	static final boolean CACHE = Boolean.valueOf(System.getProperty("vxml.cache",
			"true")).booleanValue();
	static final boolean REDIRECT = Boolean.valueOf(System.getProperty(
			"vxml.redirects", "true")).booleanValue();

	private Scope scope;
	Fetch.Factory factory; // object which creates object
	private URL fullURL, fetchURL, referrer, base;
	private int redirects;
	private Info cacheInfo, newInfo;
	private URLConnection connection;
	private InputStream inputStream;
	private InputStream cacheStream;
	private Dictionary parameters;
	private Cookies cookies;
	private Enumeration defaultNamelist;
	private String accept;
	private String letter = "F";

	// object produced by the fetch
	private Object object;

	// fetch attributes init
	private String method = GET;
	private String enctype = URL_ENCODED;
	private String namelist = null;
	private boolean returnObject = false;
	private String fetchhint;
	private String caching;
	private long fetchtimeout; // in milliseconds
	private boolean dontCache = false;

	/**
	 * make builds the fetched object, normally by reading getInputStream. dispose releases an
	 * object that a newer fetch replaces in the cache.
	 */
	interface Factory {
		Object make(Fetch fetch) throws Event, IOException;

		void dispose(Fetch fetch, Object object);
	}

	/**
	 * Metadata for one URL, shared by the memory and disk caches; available and count form a
	 * per-entry lock.
	 */
	static class Info implements Cloneable, Serializable {
		URL url;
		String contentEncoding = null;
		String contentType = null;
		long expiration = 0, lastModified = 0;
		Object object = null;
		/** The disk cache's record of the entry: whether its file holds the bytes as fetched, and
		 * the type and charset they came with. */
		boolean isRawData = true;
		String mimeType = null, charset = null;
		boolean available = true;
		boolean fetch = true;
		/**
		 * Changed only under this object's monitor, through waitForComplete and complete.
		 */
		int count; // number currently fetching this document

		Info(URL url) {
			this.url = url;
		}

		Info(URLConnection connection) {
			url = connection.getURL();
			contentEncoding = connection.getContentEncoding();
			contentType = connection.getContentType();
			expiration = connection.getExpiration();
			// A connection reports 0 when no expiration header is present, so the entry lives
			// DEFAULT_EXPIRATION from now instead.
			if (expiration == TIME_UNKNOWN) {
				expiration = System.currentTimeMillis() + DEFAULT_EXPIRATION;
			}
			if (url.getProtocol().equals("file")) {
				lastModified = new File(url.getFile()).lastModified();
			} else {
				lastModified = connection.getLastModified();
				if (lastModified == TIME_UNKNOWN) {
					lastModified = TIME_UNKNOWN;
				}
			}
		}

		synchronized void waitForComplete() {
			this.incrementCount();
			while (!available) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Claims the entry for this thread; the finally block in fetch releases it through
			// complete, and waiting threads resume one at a time.
			available = false;
		}

		synchronized void complete() {
			this.decrementCount();
			available = true;
			this.notify();
		}

		void incrementCount() {
			count++;
		}

		void decrementCount() {
			count--;
		}

		synchronized int getCount() {
			return count;
		}

		boolean expired() {
			return System.currentTimeMillis() > expiration;
		}

		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}

		/**
		 * An entry whose object is a String is treated as backed by a disk cache file.
		 */
		boolean isFileCacheInfo() {
			return object instanceof String;
		}

		String type() {
			return isFileCacheInfo() ? "file" : "object";
		}

		/**
		 * Null when no object is stored, otherwise the kind of entry.
		 */
		String isObjectNull() {
			return object == null ? null : type();
		}

		public String toString() {
			return "(object=" + isObjectNull() + "," + "encoding="
					+ contentEncoding + "," + "type=" + contentType + ","
					+ "expiration=" + DTFileCache.date(expiration) + ","
					+ "lastmodified=" + DTFileCache.date(lastModified) + ")";
		}
	}

	Fetch(Scope scope, Parser.Attrs attrs, Fetch.Factory factory, String prefix,
			String accept) throws Event {
		this.scope = scope;
		this.factory = factory;

		this.accept = accept;

		// if the scope is not valid than set base to null
		if (scope == null || scope.getDocument() == null)
			base = null;
		else
			base = scope.getDocument().getBase();

		referrer = base;

		// get fetch attributes
		if (scope != null && prefix != null) {
			PScope pScope = scope.getPScope();
			fetchhint = pScope.getProperty(prefix + "fetchhint");
			caching = pScope.getProperty("caching");
			fetchtimeout = pScope.getTime("fetchtimeout");
		}

		// Tag attributes override the values taken from properties.
		if (attrs != null) {
			fetchhint = attrs.getOptional("fetchhint", fetchhint);
			caching = attrs.getOptional("caching", caching);
			namelist = attrs.getOptional("namelist", namelist);
			enctype = attrs.getOptional("enctype", enctype);
			method = attrs.getOptional("method", method);

			String time = attrs.getOptional("fetchtimeout", null);
			if (time != null) {
				fetchtimeout = Util.parseTime(time);
			}

		}
	}

	void setDefaultNamelist(Enumeration defaultNamelist) {
		this.defaultNamelist = defaultNamelist;
	}

	void setReferrer(URL referrer) {
		this.referrer = referrer;
	}

	void setParameters(Dictionary parameters) {
		this.parameters = parameters;
	}

	void setMethod(String method) {
		this.method = method;
	}

	void setLetter(String letter) {
		this.letter = letter;
	}

	void setURL(URL url, String str) throws Event {

		Context oldContext = null;
		VScope vScope = scope.getVScope();
		if (vScope != null) {
			oldContext = vScope.enterContext();
		}

		try {
		if (str == null) {
			fullURL = url;
		} else {
			// Namelist values are evaluated as script expressions, which is why a script context
			// is entered above.
			fullURL = Util.fullURL(url, str, isGet() ? parameters() : null);
		}
		/*
		 * Cache info should point to ref less URL
		 */
		fetchURL = Util.removeRef(fullURL);
		} finally {
		if (oldContext != null) {
			Context.exit();
		}
		}
	}

	void setURL(String str) throws Event {
		setURL(base, str);
	}

	void setExpiration(long expiration) {
		// Needs a previous fetch that set newInfo; the new time is also written to the disk cache
		// entry.
		newInfo.expiration = expiration;
		if (this.cacheInfo != null) {
			this.cacheInfo.expiration = this.newInfo.expiration;
			DTFileCache.putInfo(this.cacheInfo);
		}
	}

	void setReturnObject(boolean returnObject) {
		this.returnObject = returnObject;
	}

	public String getContentType() {
		return newInfo.contentType;
	}

	URL getFullURL() {
		return fullURL;
	}

	long getExpiration() {
		return newInfo.expiration;
	}

	Scope getScope() {
		return scope;
	}

	URL getBase() {
		return base;
	}

	private boolean isGet() {
		return method.equalsIgnoreCase(GET);
	}

	private boolean isPost() {
		return method.equalsIgnoreCase(POST);
	}

	private boolean isPrefetchable() {
		return fetchhint.equalsIgnoreCase(PREFETCH);
	}

	private boolean returnObject() {
		return returnObject;
	}

	// return parameters from namelist
	private Dictionary parameters() throws Event {
		Dictionary parms = null;
		// Explicit parameters win over the namelist. The namelist splits on whitespace, and names
		// not defined in script scope are skipped. With no names at all the result is null.
		if (parameters != null) {
			parms = parameters;
			return parms;
		}

		Enumeration enumer = (namelist != null) ? new StringTokenizer(namelist)
				: defaultNamelist;

		if (enumer != null) {
			while (enumer.hasMoreElements()) {
				String name = (String) enumer.nextElement();
				if (parms == null) {
					parms = new Hashtable();
				}

				VScope vScope = scope.getVScope();
				if (vScope.definedExpr(name)) {
					Object value = vScope.eval(name);
					parms.put(name, value);
				}
			}
		}
		return parms;
	}

	Object prefetch() throws Event {
		if (isPrefetchable()) {
			return fetch();
		}
		return null;
	}

	/**
	 * A null letter turns logging off.
	 */
	private void log(String code, boolean method) {
		if (letter != null) {
			if (method) {
				code += (" " + this.method.toLowerCase());
			}
			Log.log(letter, fetchURL + " (" + code + ")");
		}
	}

	/**
	 * Clears state from any earlier fetch, including the redirect count.
	 */
	private void reset() {
		inputStream = null;
		cacheStream = null;
		newInfo = null;
		cacheInfo = null;
		connection = null;
		object = null;
		redirects = 0;
	}

	Object fetch() throws Event {
		Log.log("K", "url=" + fetchURL + " (caching=" + caching + ")");

		reset();

		// check the in-memory cache first, then the disk cache;
		// if found must look at expiration and caching params

		ObjectCache objectCache = this.scope.getInterpreter().getObjectCache();

		// urls with a "?" are most likely dynamic.
		if (fetchURL.toString().indexOf("?") != -1) {
			// Once set, dontCache stays true for later fetches through this object, since reset
			// does not clear it.
			dontCache = true;
		}

		if (!isPost() && !dontCache) {
			// check in memory cache
			this.cacheInfo = (Info) objectCache.get(fetchURL);
		}

		if (this.cacheInfo != null) {
			// Returned as stored, without checking expiration or caching.
			if (returnObject()) {
				log("cache", false);
				return this.cacheInfo.object;
			}
			// In-memory entries are discarded for safe caching or expiry only when the disk cache
			// has a node name.
			if ((DTFileCache.getNodeName() != null)
					&& (caching.equals(SAFE) || this.cacheInfo.expired())) {
				this.cacheInfo = null; // safe or expired, don't in-mem use this
			}
		}

		if ((this.cacheInfo == null) && !isPost() && CACHE && !dontCache
				&& DTFileCache.getFileCache() != null) {
			// was removed from mem - check the disk cache, if one was created
			this.cacheInfo = DTFileCache.getInfo(fetchURL);
			if (this.cacheInfo != null) {
				this.cacheInfo.waitForComplete(); // wait for any threads still
													// fetching
			}
		}

		boolean doFetch = true;

		// An entry whose fetch flag is still true has never finished a fetch (fetch clears the
		// flag only after success), so it is treated as absent.
		if (this.cacheInfo != null && !this.cacheInfo.fetch) {
			if (caching.equals(SAFE) || this.cacheInfo.expired()) {
				log("re-fetch", true);
			} else { // OK, can use the cache
				if (!this.cacheInfo.isFileCacheInfo()) { // just use in-memory
															// object
					log("cache", false);
					return this.cacheInfo.object;
				}
				if (!fullURL.getProtocol().startsWith("http")) { // can use file
																	// cache
					log("re-fetch", true);

					if (accept != null && accept.equals("audio/*")) {
						newInfo = (Info) cacheInfo.clone();
						object = new DTClip(fetchURL.toString());
						doFetch = false;
					}
				} else if (accept != null && accept.equals("audio/*")) {
					log("cache", false);
					newInfo = (Info) cacheInfo.clone();
					object = new DTClip(fetchURL.toString());
					// We don't have to fetch since we are getting the original
					// URL
					doFetch = false;

				} else {
					// Reads from the cache file: make goes through getInputStream, which returns
					// the stream already set here.
					log("cache", false);

					try {
						checkAndOpenCache();

						useCacheInfo();
					} catch (IOException e) {
						throw Event.executionError(e);
					}
				}
			}
		} else {
			log(isPrefetchable() ? "prefetch" : "fetch", true);
		}

		try {
			if (doFetch) {
				fetchObject();
			}

			// Stays null when the factory never called getInputStream and no cache entry was used;
			// nothing is cached then.
			if (newInfo != null) {
				newInfo.object = object;
				newInfo.fetch = false;
				objectCache.put(fetchURL, newInfo);
			}

			return object;
		} finally {
			// ALWAYS close as the calling program may put an event on it.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (cacheStream != null) {
					cacheStream.close();
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			// Pairs with waitForComplete on the disk-cache path so other threads waiting on the
			// same entry can proceed.
			if ((cacheInfo != null) && !isPost() && CACHE) {
				cacheInfo.complete(); // allow other threads to fetch
			}
		}
	}

	// final step of fetch
	void fetchObject() throws Event {
		make();
		// ask the cache if we have a object
		if (object == null) {
			if (!cacheInfo.isFileCacheInfo()) {
				object = cacheInfo.object;
			} else if (accept != null && accept.equals("audio/*")) {
				object = new DTClip(fetchURL.toString());
			} else {
				object = cacheInfo.object;
			}
		}
		// A String object would make isFileCacheInfo treat the cache entry as file-backed, so a
		// factory must never produce one.
		if (object instanceof String)
			throw Event.internalError("make returns String");
	}

	// create the fetch object from the input stream
	void make() throws Event {
		DTFetchThread thread = DTFetchThreadPool.getThread();
		try {
			object = thread.giveWork(this, fetchtimeout);
		} catch (Event event) {
			Log.log("E", "fetch failed. url=" + fetchURL + " ");
			// Timeouts are only logged; other failures also log the HTTP status and response
			// headers.
			if (!"timeout".equals(event.getMessage()))
				if (connection != null && connection instanceof HttpURLConnection) {
					try {
						HttpURLConnection huc = (HttpURLConnection) connection;
						int httpResponseCode = huc.getResponseCode();
						if (httpResponseCode != HttpURLConnection.HTTP_OK) {
							if (httpResponseCode != -1)
								Log.log("E", " HTTP code=" + httpResponseCode);
							String httpResponse = huc.getResponseMessage();
							if (httpResponse != null)
								Log.log("E", " HTTP message=" + httpResponse);
							// Same header scan as for cookies: start at index 1 and stop at the
							// first null key.
							for (int ix = 1;; ix++) {
								String fieldKey = connection.getHeaderFieldKey(ix);
								if (fieldKey == null)
									break;
								Log.log("E", "   " + fieldKey + "="
										+ connection.getHeaderField(ix));
							}
						}
					} catch (IOException e) {
					}
				}

			// Dropping the entry keeps a failed or partial fetch from being served from the cache
			// later.
			if (cacheInfo != null) {
				// If the fetch failed, remove it info from the cache
				// and let DTFileCache cleanup the locked file.
				DTFileCache.removeInfo(cacheInfo.url);
			}
			throw event;
		}
	}

	// check if we can use cache - call before getInputStream
	private boolean checkAndOpenCache() {
		boolean useCache = true;

		if (cacheInfo == null || cacheInfo.fetch) {
			useCache = false;
		} else if (cacheInfo != null && cacheInfo.isFileCacheInfo()) {
			try {
				String s = DTFileCache.fileNameForInfo(cacheInfo);
				File f = new File(s);
				cacheStream = new FileInputStream(f);
				f.setLastModified(System.currentTimeMillis());
			} catch (Exception e) {
				Log.log("E", "can't use file: " + e.toString());
				// Clearing lastModified keeps getInputStream from sending If-modified-since for a
				// cache file that could not be opened.
				cacheInfo.lastModified = TIME_UNKNOWN;
				useCache = false;
			}
		}
		return useCache;
	}

	// set the inputStream if there is a cache file.
	private void useCacheInfo() throws IOException {
		// Non-audio file entries read from the cache file in place of the network stream; audio
		// entries are built from the URL, so both streams are closed.
		if (cacheInfo.isFileCacheInfo()
				&& (accept == null || !accept.equals("audio/*"))) {
			if (cacheStream != null) {
				if (inputStream != null) {
					inputStream.close();
				}
				inputStream = cacheStream; // use cacheStream for HTTP Header
											// too if accept was not audio.
			}
		} else {
			if (cacheStream != null) { // was set before, close
				cacheStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			inputStream = null;
		}

		// newInfo becomes a copy of the cached metadata, so getContentType and getExpiration
		// report the cached values.
		newInfo = (Info) cacheInfo.clone();
	}

	// Make sure that we do not go through getInputStream more than once
	// so that we can set the cookies right.
	InputStream getInputStream() throws Event, IOException {
		// we should add the appropriate cookies to the cookie header
		// before we send out the request.
		// Need to parse the set-cookie: that we get to remember it for
		// later.

		if (inputStream != null) {
			Log.log("K", "url=" + fetchURL + " (inputStream=" + inputStream + ")");
			// Returning the open stream keeps a fetch to one request, so cookies are sent and
			// stored only once.
			return inputStream;
		}
		// GET parameters were already put into the URL by setURL; only POST sends them in the
		// body.
		Dictionary parms = isPost() ? parameters() : null;
		connection = fullURL.openConnection();
		if (connection instanceof HttpURLConnection) {
			((HttpURLConnection) connection).setInstanceFollowRedirects(!REDIRECT);
		}
		if (connection instanceof BuiltinURL.BuiltinURLConnection) {
			((BuiltinURL.BuiltinURLConnection) connection).resourceBundle = scope
					.getPlatform().getResourceBundle();
		}

		String boundary = "XXXXXXXX"; // to separate data for POST and multipart

		String type = null;
		if (isPost()) {

			// set connection
			if (connection instanceof HttpURLConnection) {

				((HttpURLConnection) connection).setRequestMethod(POST);

				// get Content-type
				if (enctype.equals(URL_ENCODED))
					type = URL_ENCODED;
				else if (enctype.equals(FORM_DATA))
					type = FORM_DATA + "; boundary=" + boundary;
				else {
					throw Event.badFetch("unknown enctype " + enctype);
				}

				// set output request
				connection.setRequestProperty("Content-Type", type);
				connection.setDoOutput(true);

			} // if HttpURLConnection
			else {
				// could be platform supported protocols, like jar, builtin,
				// file
				// ignore the post.
				if (letter != null) {
					Log.log(letter, "ignoring post request for non-HTTP URL");
				}
				// POST bodies are dropped for non-HTTP protocols such as jar, builtin or file.
				parms = null;
			}
		} // if isPost

		// Conditional request only when the cache file opened, its time is known and the
		// connection is HTTP. The header uses the HTTP date form, for example "Sun, 06 Nov 1994
		// 08:49:37 GMT".
		if ((checkAndOpenCache()) && cacheInfo.lastModified != TIME_UNKNOWN
				&& connection instanceof HttpURLConnection) {
			TimeZone tz = TimeZone.getTimeZone("GMT"); // set the default time
														// zone to GMT.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

			// format the time to GMT.
			formatter.setTimeZone(tz);

			String dateString = formatter
					.format(new Date(cacheInfo.lastModified));

			connection.setRequestProperty("If-modified-since", dateString);
		}

		// we want to do the common behavior for HTTP connections.
		if (connection instanceof HttpURLConnection) {
			if (accept != null)
				connection.setRequestProperty("Accept", accept);

			connection.setRequestProperty("User-Agent",
					"IBM Websphere Voice Server for DirectTalk version  1.61");

			if (referrer != null) {
				connection.setRequestProperty("Referer", referrer.toString());
				if (connection instanceof ServiceURL.ServiceURLConnection) {
					ServiceURL.ServiceURLConnection conn = (ServiceURL.ServiceURLConnection) connection;
					conn.referrer = referrer;
				}
			}

			// get the cookies from the scope
			cookies = this.scope.getInterpreter().getCookies();

			String value = cookies.getCookies(fullURL.getHost());

			// any cookies to be set?
			if (value != null && !value.equals(""))
				connection.setRequestProperty("Cookie", value);
		}

		connection.connect();

		// finally set the parameters
		if (parms != null && connection instanceof HttpURLConnection) {

			// get the output stream
			OutputStream outputStream = connection.getOutputStream();

			if (enctype.equals(URL_ENCODED)) {

				Util.postUrlEncoded(outputStream, parms);

			} else if (enctype.equals(FORM_DATA)) {

				Util.postFormData(outputStream, parms, boundary);

			}
		}

		// while there is no exception get input stream.
		inputStream = connection.getInputStream();
		newInfo = new Info(connection);
		String s = "url=" + fetchURL;

		// code looks for not modified
		if (cacheInfo != null) {
			String protocol = fullURL.getProtocol();

			// jar and builtin protocols must be exact
			if ((protocol.equals("jar") || protocol.equals("builtin"))
					&& !cacheInfo.fetch) {
				s += " not modified - using cached version";
				useCacheInfo();
				Log.log("K", s + " (inputStream=" + inputStream + ")");
				return inputStream;
			}

			// compare well-known fields for file
			else if (protocol.equals("file") && !cacheInfo.fetch) {
				if ((cacheInfo != null) && cacheInfo.expired()) {
					s += " has expired -";
					cacheInfo.expiration = newInfo.expiration;
					DTFileCache.putInfo(cacheInfo);
				}
				// For file URLs the file system modification time alone decides whether the cached
				// copy is still current.
				if (newInfo.lastModified == cacheInfo.lastModified) {
					s += " not modified - using cached version";
					useCacheInfo();
					Log.log("K", s + " (inputStream=" + inputStream + ")");
					return inputStream;
				}
				s += " has been modified -";

			}

			// or check if response==304
			if (connection instanceof HttpURLConnection && !cacheInfo.fetch) {
				if (cacheInfo.expired()) {
					s += " has expired -";
					cacheInfo.expiration = newInfo.expiration;
					DTFileCache.putInfo(cacheInfo);

				}
				if (((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
					s += " not modified - using cached version";
					useCacheInfo();
					Log.log("K", s + " (inputStream=" + inputStream + ")");
					return inputStream;
				}
				s += " has been modified -";
			}
		}

		if (cacheStream != null) {
			cacheStream.close();
		}

		// Look for and store any cookies
		if (connection instanceof HttpURLConnection) {
			// Cookies are stored before redirects are processed, so cookies set by a 302 response
			// are sent with the redirected request.
			String host = connection.getURL().getHost();

			// Header index 0 holds the status line with a null key, so the scan starts at 1 and
			// stops at the first null key.
			String key = connection.getHeaderFieldKey(1);

			int i = 1;
			while (key != null) {
				if (key.equals("Set-Cookie")) {
					cookies.setCookie(host, connection.getHeaderField(i));
				}

				key = connection.getHeaderFieldKey(++i);

			} // while there are fields
		} // if httpURLconnection

		// process the redirects
		// no need to do redirect if the connection is simply built in.
		if (connection instanceof HttpURLConnection) {
			HttpURLConnection huc = (HttpURLConnection) connection;
			int code = huc.getResponseCode();

			if ((code == HttpURLConnection.HTTP_MOVED_TEMP)
					|| (code == HttpURLConnection.HTTP_MOVED_PERM)) {
				// The counter is post-incremented and reset per fetch, so values 0 to 4 pass and
				// five redirects are followed; the sixth 301 or 302 fails with "too many
				// redirects".
				if (redirects++ < 5) {
					String loc = huc.getHeaderField("location");
					if (loc != null) {

						fullURL = new URL(fullURL, loc);

						Log.log("F", "redirecting to " + fullURL);
						// could find object in cache (not yet done)

						// Free up the current stream.
						inputStream.close();
						inputStream = null;
						return getInputStream(); // try again.
					}
					throw Event.badFetch("no location specified for redirect");
				}
				throw Event.badFetch("too many redirects");
			} // if moved_temp
		} // if HttpURLConnection

		// if URL found in cache (URL must be identical - content may have
		// changed)

		Object oldObject = null;
		if (cacheInfo != null) { // File needs to be fetched again
			// The stale cache file is deleted and the entry takes the new metadata, including a
			// URL that may differ after a redirect.
			new File(DTFileCache.fileNameForInfo(cacheInfo)).delete();

			cacheInfo.url = newInfo.url; // may have been redirected
			cacheInfo.contentEncoding = newInfo.contentEncoding;
			cacheInfo.contentType = newInfo.contentType;
			cacheInfo.expiration = newInfo.expiration;
			cacheInfo.lastModified = newInfo.lastModified;
			oldObject = cacheInfo.object;
			cacheInfo.object = newInfo.object;
		}

		// if file is cacheable, cache it even if caching=="safe"
		if (inputStream != null && !isPost() && CACHE) {
			s += " fetching new file";

			inputStream = DTInputStreamThreadPool.getThread(this).getInputStream();

		}

		// Dispose the object if it belongs to the old cacheinfo
		// Problem in disposing the object for file cacheinfo.

		if (oldObject != null && !(oldObject instanceof String)) {
			factory.dispose(this, oldObject);
		}

		Log.log("K", s + " (inputStream=" + inputStream + ")");
		return inputStream;
	}

	InputStream getRawInputStream() {
		return inputStream;
	}

	Info getInfo() {
		return newInfo;
	}

	Info getCacheInfo() {
		return cacheInfo;
	}
}
