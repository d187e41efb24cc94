/*
 * Drives a voice browsing session. It loads a session document from the system resource named in
 * the platform bundle, moves between documents and dialogs, collects input through the current
 * dialog and hands each Input back to its dialog. Calls share the current document, its
 * application root, the current dialog, an optional next item, a stack of pending subdialogs and
 * prompt-suppression flags. next changes document or, for a same-document "#name", only the
 * dialog. collect and process alternate. subdialog pushes a caller, and returnValue or returnEvent
 * pops it to resume that form.
 */
package com.ibm.speech.vxml;

import java.net.URL;
import java.util.Dictionary;
import java.util.Locale;
import java.util.Stack;

class Interpreter implements Scope {

	public static final String sccsid = "@(#) com/ibm/speech/vxml/Interpreter.java, Browser, Regent, updtIY31187 SID=1.9.1.10 modified 02/02/21 13:51:16 extracted 02/05/31 23:07:53";

	public static final String copyright = "Licensed Materials - Property of IBM"
			+ " 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved."
			+ " US Government Users Restricted Rights - Use, duplication or disclosure"
			+ " restricted by GSA ADP Schedule Contract with IBM Corp.";

	private Dialog currentDialog;

	private Document currentDocument;

	private Document currApp;

	private Item nextItem = null;

	private Stack dialogStack = new Stack();

	private Platform platform;

	private Cookies cookies;

	private ObjectCache objectCache;

	private Document sessionDocument;

	private Cobrowser cobrowser;

	private URL sessionURL = null; // the URL of the loaded session document

	private boolean suppressPrompt = false;

	private boolean suppressNextPrompt = false;

	private Locale locale = null;

	Document getDocument(URL url, String base, boolean document)
			throws Event {

		DocumentFetch fetch = new DocumentFetch(this, null);

		if (document) {
			fetch.setLetter(null);
		}

		// The fetch resolves url against base before fetching.
		fetch.setURL(url, base);

		return (Document) fetch.fetch();
	}

	/**
	 * The session document is the system resource named by "browser.vxml" in the platform bundle.
	 */
	Interpreter(Platform platform) throws Event {
		this.platform = platform;
		cookies = new Cookies();
		objectCache = new ObjectCache(null);

		URL url = ClassLoader.getSystemResource(platform.getResourceBundle()
				.getString("browser.vxml"));
		if (Log.dbg)
			Log.dbg("browser document at " + url);
		sessionDocument = getDocument(url, null, false);
		sessionDocument.setRole("session");
		sessionURL = url;
		sessionDocument.reset();
	}

	/**
	 * Reloads only when the locale differs by reference from the last one and the bundle now names
	 * a different resource. It returns true only when a reload happened. Because locale starts
	 * null, the first call with a non-null locale always reaches the lookup.
	 */
	boolean resetSessionDocument(Locale l) throws Event {

		if (l != locale) {

			locale = l;

			URL url = ClassLoader.getSystemResource(platform
					.getResourceBundle().getString("browser.vxml"));

			if (Log.dbg)
				Log.dbg("browser document at " + url);

			// A missing resource or an unchanged URL keeps the current session document.
			if (url != null && !url.equals(sessionURL)) {

				sessionDocument = null;
				sessionDocument = getDocument(url, null, false);
				sessionDocument.setRole("session");
				sessionURL = url;
				sessionDocument.reset();
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	Locale getLocale() {
		return locale;
	}

	Document getCurrentDocument() {
		return currentDocument;
	}

	Document getCurrApp() {
		return currApp;
	}

	/**
	 * Starts a fresh call with new cookies and cache and an empty subdialog stack. It loads the
	 * session document from Main.site, relative to the working directory, when that is set;
	 * otherwise it only resets the existing one.
	 */
	void init() throws Event {

		cookies = new Cookies();
		objectCache = new ObjectCache(null);
		dialogStack.clear();
		if (Log.dbg)
			Log.dbg("vxml.site is " + Main.site);
		if (Main.site != null) {
			sessionDocument = getDocument(Util.pwdURL, Main.site,
					false);
		}
		sessionDocument.reset();
	}

	/**
	 * As the root scope it has no grammar, handler or variable scope of its own; only the property
	 * scope falls back to the top-level one.
	 */
	public GScope getGScope() {
		return null;
	}

	public HScope getHScope() {
		return null;
	}

	public VScope getVScope() {
		return null;
	}

	public PScope getPScope() {
		return PScope.topPScope();
	}

	public Dialog getDialog() {
		return null;
	}

	public Enumerator getEnumerator() {
		return null;
	}

	public Document getDocument() {
		return null;
	}

	public Document getApplication() {
		return null;
	}

	public Interpreter getInterpreter() {
		return this;
	}

	Log getLog() {
		return platform.getLog();
	}

	public Platform getPlatform() {
		return platform;
	}

	Document getSession() {
		return sessionDocument;
	}

	ObjectCache getObjectCache() {
		return objectCache;
	}

	Cookies getCookies() {
		return cookies;
	}

	/**
	 * Null counts as loaded; otherwise the document must be the current dialog's document or
	 * application, and with no current dialog the answer is false.
	 */
	private boolean loaded(Document doc) {
		if (doc == null)
			return true;
		if (currentDialog == null)
			return false;
		if (doc == currentDialog.getDocument())
			return true;
		if (doc == currentDialog.getApplication())
			return true;
		return false;
	}

	private void nextDocument(Fetch fetch, Dictionary params)
			throws Event {

		if (Log.dbg)
			Log.dbg("Interpreter.next(" + fetch.getFullURL() + ")");
		Document oldDocument = currentDocument;
		Document oldApp = oldDocument == null ? null : oldDocument
				.getApplication();

		URL url = fetch.getFullURL();
		URL app = oldApp == null ? null : oldApp.getBase();
		if (app != null && url.sameFile(app))
			fetch.setReturnObject(true);

		currentDocument = (Document) fetch.fetch();
		currApp = currentDocument.getApplication();

		// Reset runs only when the fetch yields a different document object. The application root
		// is reset only when it is neither the old document nor the old root, so moving between
		// documents of one application does not reset the root.
		if (currentDocument != oldDocument)
			currentDocument.reset();

		if (currApp != null && currApp != oldDocument && currApp != oldApp)
			currApp.reset();

		// The URL fragment names the dialog, and anything from a '?' after its first character is
		// cut, e.g. "menu?x=1" gives "menu"; an empty fragment counts as none.
		String id = fetch.getFullURL().getRef();
		if ("".equals(id))
			id = null;
		if (id != null) {
			int q = id.indexOf('?');
			if (q > 0)
				id = id.substring(0, q);
		}
		nextDialog(id, params);
	}

	private void nextDialog(String id, Dictionary params)
			throws Event {

		Dialog dialog = currentDocument.getDialog(id);

		// With no id, finding no dialog means the document has none to start with; with an id, a
		// miss is a bad id.
		if (id == null && dialog == null)
			throw Event.badFetch("document has no dialog");

		if (dialog == null) {
			throw Event.badFetch("bad id " + id);
		}

		currentDialog = dialog;
		// Entering a dialog clears any pending item jump and any prompt suppression.
		currentDialog.reset(params);
		nextItem = null;
		suppressNextPrompt(false);
	}

	void next(URL url, String base) throws Event {

		DocumentFetch fetch = new DocumentFetch(this, null);

		fetch.setURL(url, base);

		nextDocument(fetch, (Dictionary) null);
	}

	void next(Fetch fetch, String urlspec, Dictionary params)
			throws Event {

		// Only a "#name" reference whose base equals the current document's base stays in this
		// document; anything else triggers a document fetch.
		if (!urlspec.startsWith("#")
				|| !fetch.getBase().equals(currentDocument.getBase())) {

			fetch.setURL(urlspec);
			nextDocument(fetch, params);
		} else {
			Log.log("V", urlspec);
			String dialogName = urlspec.substring(1);
			nextDialog(dialogName, params);
		}
	}

	void nextItem(String name) throws Event {

		if (Log.dbg)
			Log.dbg("Interpreter.nextItem(" + name + ")");
		nextItem = currentDialog.getItem(name);
		if (nextItem == null)
			throw Event.executionError("item with name=\"" + name
					+ "\" not found");

		suppressNextPrompt(false);
	}

	void subdialog(Subdialog subdialog) {
		dialogStack.push(subdialog);
	}

	private Subdialog pop() throws Event {
		if (dialogStack.empty())
			throw Event.executionError("<return> not in subdialog");
		return (Subdialog) dialogStack.pop();
	}

	/**
	 * Pops the calling subdialog item, makes its form and document current again and restores that
	 * document's locale, then lets the form take the value. An empty stack raises an execution
	 * error.
	 */
	void returnValue(Object value) throws Event {
		Item item = pop();
		Form form = item.getForm();
		currentDialog = form;
		currentDocument = currentDialog.getDocument();
		platform.setLocale(currentDocument.getLocale());
		form.process(item, value);
	}

	void returnEvent(String name) throws Event {
		Item item = pop();
		currentDialog = item.getForm();
		currentDocument = currentDialog.getDocument();
		platform.setLocale(currentDocument.getLocale());
		// The returned event is processed against the subdialog item, with this interpreter passed
		// along.
		new Event(name, "thrown from subdialog").process(item, this);
	}

	void setCobrowser(Cobrowser cob) {
		cobrowser = cob;
	}

	void coNext(Scope scope, String url) throws Event {
		Fetch fetch = new Fetch(scope, null, null, null, null);
		fetch.setURL(url);
		coNext(fetch);
	}

	void coNext(Fetch fetch) throws Event {
		if (Log.dbg)
			Log.dbg("coNext(" + fetch.getFullURL() + ")");
		// Without a cobrowser the request is silently dropped, and any exception from the
		// cobrowser becomes an execution error.
		if (cobrowser == null) {
			if (Log.dbg)
				Log.dbg("  no cobrowser!");
			return;
		}
		try {
			cobrowser.visit(fetch.getFullURL());
		} catch (Exception ex) {
			throw Event.executionError(ex);
		}
	}

	Scope collect() throws Event {
		if (currentDialog == null) {
			return null;
		} else {
			Scope scope = null;
			// Loops until the dialog returns a scope. Each pass consumes nextItem and copies
			// suppressNextPrompt into suppressPrompt for that pass only, so a suppression request
			// affects one collect pass and is false again afterwards.
			while (scope == null) {
				if (Log.dbg)
					Log.dbg("collect:");
				if (Log.dbg)
					Log.dbg("  currentDialog " + currentDialog.getId());
				if (Log.dbg)
					Log.dbg("  nextItem " + nextItem);
				Item item = nextItem;
				nextItem = null;

				suppressPrompt = suppressNextPrompt;
				suppressNextPrompt = false;
				scope = currentDialog.collect(item);
				suppressPrompt = false;
			}
			return scope;
		}
	}

	void process(Input input) throws Event {
		Dialog dialog = input.getDialog();
		// Input from another dialog makes that dialog current and resets it, except for link
		// lists, which process the input without becoming current.
		if (currentDialog != dialog
				&& !(dialog instanceof LinkList)) {
			currentDialog = dialog;
			currentDialog.reset((Dictionary) null);
		}
		if (Log.dbg)
			Log.dbg("process:");
		if (Log.dbg)
			Log.dbg("  currentDialog " + currentDialog.getId());
		if (Log.dbg)
			Log.dbg("  input " + input);
		dialog.process(input);
	}

	void suppressNextPrompt(boolean bool) {
		suppressNextPrompt = bool;
	}

	boolean suppressPrompt() {
		return suppressPrompt;
	}
}
