package com.ibm.speech.vxml;

import java.util.Hashtable;

/** Event exceptions.
 */

public class Event extends Exception
{
    public static final String sccsid = "@(#) com/ibm/speech/vxml/Event.java, Browser, Regent, updtIY31187 SID=1.5 modified 01/09/24 18:14:26 extracted 02/05/31 23:08:40";
    public final static String SHORT_STRING = "Licensed Materials - Property of Northwind Voice Systems 5648-A79 (C) Copyright Northwind Voice Systems 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Voice Systems";

	/**
	 * The event name is matched by <catch>, and the description becomes the exception message.
	 */
	private String event;
	/** Line and column number of occurrance.
		Only the first value set is kept.
	*/
	private int lineNumber = -1;
	private int columnNumber = -1;
	private String fileName = null;
	Event(String name, String descr) {
		// A null description becomes "(null)", so super.getMessage() is never null.
		super(descr == null ? "(null)" : descr);
		event = name;
	}
	/** return VoiceXML event name, for matching a
		<catch> &lt;label&gt; or &lt;help&gt; event.
	*/
	String getEvent() { return event; }
	/** convert this event to a string.
	*/
	public String toString() {
		return "Event " + event + ": " + getMessage();
	}
	/** Get message string, prefixed with the file name,
		line and column where known.
	*/
	public String getMessage() {
	    // For example, file "a.vxml", line 12, no column and description "x" give "a.vxml, line
	    // 12: x".
	    StringBuffer mesg = new StringBuffer();
	    if (fileName != null)
		mesg.append(fileName);
	    if (lineNumber >= 0) {
	    	if (mesg.length() > 0) mesg.append(", ");
		mesg.append("line "); mesg.append(lineNumber);
	    }
	    if (columnNumber >= 0) {
	    	if (mesg.length() > 0) mesg.append(", ");
		mesg.append("column "); mesg.append(columnNumber);
	    }
	    if (mesg.length() > 0) mesg.append(": ");
	    mesg.append(super.getMessage());
	    return mesg.toString();
	}
	void setLineNumber(int ln) {
		// Only the first line is kept, so the line set by the innermost handler of the failing
		// element wins.
		if (this.lineNumber < 0) this.lineNumber = ln;
	}
	void setColumnNumber(int cn) {
	    if (this.columnNumber < 0) this.columnNumber = cn;
		}
		void setFileName(String fname) {
			/* only the first file name set is kept */
			if (this.fileName == null)
			this.fileName = fname;
		}
	static String EVENT_CANCEL = "cancel";
	static String EVENT_DISCONNECT_HANGUP = "disconnect.hangup";
	static String EVENT_DISCONNECT_TRANSFER = "disconnect.transfer";
	static String EVENT_EXIT = "exit";
	static String EVENT_HELP = "help";
	static String EVENT_NOINPUT = "noinput";
	static String EVENT_NOMATCH = "nomatch";
	static String ERROR_BADFETCH = "error.badfetch";
	static String ERROR_SEMANTIC = "error.semantic";
	static String ERROR_UNSUPPORTED_MIME_TYPE = "error.unsupported.mime_type";
	/* prefix for events of the form error.unsupported.<type> */
	static String ERROR_UNSUPPORTED = "error.unsupported";
	/* Not standard */
	static String BROWSER_REPEAT = "browser.repeat";

	static Event parseError(String descr)
		{ return fromString(ERROR_BADFETCH, descr); }		
	static Event executionError(String descr)
		{ return fromString(ERROR_SEMANTIC, descr); }
	static Event internalError(String descr)
		{ return fromString(ERROR_SEMANTIC, "internal error: "+descr); }
	static Event internalError(Throwable x) {
		Log.log(x);
		return internalError(x.toString());
	}
		
	/** indicate unsupported feature of VXML */
	static Event unsupported(String subtyp, String descr) {
		// For example, unsupported("element", d) yields the event "error.unsupported.element".
		return fromString(ERROR_UNSUPPORTED + '.' + subtyp, descr);
	}
		
	/* Convert from event string */
	static Event fromString(String evn, String descr)
		{ return new Event(evn, descr); }
		
	/* Convert from exception */
	static Event parseError(Throwable x)
		{ return fromException(ERROR_BADFETCH, x); }		
	static Event executionError(Throwable x) {
		Log.log(x);
		return fromException(ERROR_SEMANTIC, x);
	}
	private static Event fromException(String n, Throwable x)
		{ return new Event(n, x.toString()); }
		
	/**
	 * This is a shared instance, and process() recognizes it by identity, so <exit> must throw
	 * this object itself.
	 */
	static Event exitEvent = new Event("_exit", "-");
	static Event disconnectEvent
		= new Event("telephone.disconnect.hangup", "-");
	static Event noMatch(String descr)
		{ return new Event(EVENT_NOMATCH, descr); }
	static Event badFetch(String descr)
		{ return new Event(ERROR_BADFETCH, descr); }
	static Event noInput(String descr)
		{ return new Event(EVENT_NOINPUT, descr); }
		
	/* Let the scope's handlers process this event; if none handles it,
		rethrow it.  An event raised by a handler is processed in turn.
	*/
	void process(Scope scope, Interpreter interpreter)
		throws Event
	{
		if (Log.dbg)
			Log.dbg("Event.process "+toString()+" "+scope);
		
		// Every error.* event is logged before handling, even if a handler catches it.
		if (event.startsWith("error.")) Log.log("E",toString());
		if (this == Event.exitEvent)
			throw this;
		if (event.equals(BROWSER_REPEAT))
			// do nothing
			return;
		Event evx = null;
		try {
			// The next prompt is suppressed before any handler runs.
			interpreter.suppressNextPrompt(true);
		
			// A null scope, or no matching handler, rethrows this event unchanged.
			if (scope == null || !scope.getHScope().process(scope, this))
				evx = this;
		}
		catch (Event x2) {
			// An event raised by a handler is processed against the same scope. If that one goes
			// unhandled it propagates and this event is dropped.
			x2.process(scope, interpreter);
		}
		if (evx != null)
			throw evx;
	}
	// old event names mapped to their new ones
	static Hashtable old = new Hashtable();
	static { old.put( "badfetch", "error.badfetch");
	old.put( "badnext", "error.badfetch"); 
	old.put( "error.badnext", "error.badfetch"); 
	old.put( "semantic", "error.semantic"); 
	old.put( "unsupported.mime_type", "error.unsupported.mime_type"); 
	old.put( "unsupported.element", "error.unsupported.element"); 
	old.put( "unsupported.object", "error.unsupported.object"); 
	old.put( "event.cancel", "cancel");
	old.put( "event.disconnect.hangup", "telephone.disconnect.hangup"); 
	old.put( "event.disconnect.transfer", "telephone.disconnect.transfer");
	old.put( "event.exit", "exit");
	old.put( "event.help", "help");
	old.put( "event.noinput", "noinput");
	old.put( "event.nomatch", "nomatch");
	};


	/**
	 * Obsolete names are rejected with error.badfetch naming the replacement. For example,
	 * "event.help" reports "use 'help'".
	 */
	static void checkForOldEventNames(String event)
		throws Event
	{
		String newname = (String)old.get(event);
		if (newname != null)
			throw Event.badFetch
				("obsolete event name '"+event+"'; use '"
				+ newname + "'");
	}
};
