package com.ibm.speech.vxml;

import java.util.Vector;

/**
 * Represents a prompt element. It collects text and media bites, and when executed speaks or plays
 * them through the platform, then sets the platform's input timeout. Its factory reads the count,
 * timeout, cond and bargein attributes, falls back to the parent scope's properties for timeout
 * and bargein, and registers the prompt with its AddPrompt parent. PromptList uses getCount and
 * condSatisfied to choose which prompts play.
 */
class Prompt extends ParentScope implements Exec, Parser.AddString, AddBite {

    public static final String sccsid =
 "@(#) com/ibm/speech/vxml/Prompt.java, Browser, Regent, updtIY31187 SID=1.3 modified 01/09/24 18:14:42 extracted 02/05/31 23:08:40";
    public static final String SHORT_STRING =
 "(c) Copyright Sample Labs 1998, 2000, 2001.";  

    public int getLineNumber () {
	return lineNumber;
    }

    public void setLineNumber (int number) {
	lineNumber = number;
    }

    //----------------------------------------------------------------------
    // PRIVATE METHODS
    //----------------------------------------------------------------------

    // constructors

    Prompt (AddPrompt parent, int count, String cond, long timeout,
	boolean bargein)
	    throws Event
    {
	super (parent);
	this.count = count;
	this.cond = cond;
	this.timeout = timeout;
	this.bargein = bargein;
	biteList = new BiteList (this, false);
	// Registration happens in the constructor, so each built prompt is already in its parent's
	// list.
	parent.addPrompt (this);
    }

    // takes timeout and bargein from the parent's properties
    Prompt (AddPrompt parent, Scope scope)
	throws Event
    {
	super (parent);
	count = 1;
	cond = null;
	PScope p = parent.getPScope ();
        // Unlike the factory path, timeout and bargein come directly from the parent's property
        // scope, with count 1 and no condition.
        timeout = p.getTime ("timeout");
	bargein = p.getBoolean ("bargein");
	biteList = new BiteList (this, false);
	parent.addPrompt (this);
    }

    //----------------------------------------------------------------------
    // Parser.AddString INTERFACE
    //----------------------------------------------------------------------

    public void addString (String text) {
	bites.addElement (text);
	// Text goes both to bites and to biteList; exec reads only biteList.
	biteList.addString (text);
    }

    //----------------------------------------------------------------------
    // AddBite INTERFACE
    //----------------------------------------------------------------------

    public void addBite (Bite bite) {
	bites.addElement (bite);
	biteList.addBite (bite);
    }

    //----------------------------------------------------------------------
    // PACKAGE PRIVATE INTERFACE
    //----------------------------------------------------------------------

    public static Parser.Factory factory =
	new Parser.Factory () {
	    public Object make (Object parent, Parser.Attrs a)
		throws Event
	    {
		// A non-numeric count raises NumberFormatException, which startElement reports as a
		// SAXException.
		int count = Integer.parseInt (a.getOptional ("count", "1"));
		String s = a.getOptional ("timeout", null);
		// Without its own timeout attribute, the prompt uses the timeout property of the parent's
		// scope.
		if (s == null)
		    s = ((Scope) parent).getPScope ().getProperty ("timeout");
		long timeout = Util.parseTime (s);
		String cond = a.getOptional ("cond", null);
		boolean bargein =
		    a.getOptional ("bargein",
			((Scope) parent).getPScope ().getProperty ("bargein")
			).equalsIgnoreCase("true");
		Prompt prompt = new Prompt
		    ((AddPrompt) parent, count, cond, timeout, bargein);
		prompt.setLineNumber (a.getLineNumber ());
		return prompt;
	    }
	};

    int getCount () {
	return count;
    }

    public boolean condSatisfied ()
	throws Event
    {
	if (cond == null)
	    return true;
	// The condition must evaluate to a Boolean in the prompt's variable scope.
	return ((Boolean) getVScope().eval (cond)).booleanValue();
    }

    public boolean exec ()
	throws Event
    {
	return exec (true);
    }

    public boolean exec (boolean eval)
	throws Event
    {
	if (!getInterpreter().suppressPrompt ()) {
	    // PromptList passes false because it has already checked the condition; a false condition
	    // returns before the timeout is set.
	    if (eval && !condSatisfied ())
		return true;
	    Vector v = (Vector) biteList.getBiteData (false);
	    int count = v.size ();
	    for (int i = 0; i < count; i++) {
		Object data = v.elementAt (i);
		if (data instanceof String)
		    getPlatform ().speak ((String) data, bargein);
		else if (data instanceof Media.Clip) {
		    try {
			getMedia ().playClip ((Media.Clip) data, bargein);
		    } catch (Exception e) {
			throw Event.executionError (e);
		    }
		} else
		    Log.log ("!", "data "+data);
	    }
	}
	// Resolved from scope on first use and stored, so later calls reuse the same value.
	if (timeout == -1)
	    timeout = getPScope ().getTime ("timeout");
	// Runs even when prompts are suppressed, so the timeout is still applied.
	getPlatform ().setTimeout (timeout);
	return true;
    }

    //----------------------------------------------------------------------
    // PRIVATE DATA
    //----------------------------------------------------------------------

    private int lineNumber;	// line number of prompt contents
    private int count = 1;
    private String cond = null;
    private long timeout = 0;   // milliseconds; -1 = not specified
    private boolean bargein;
    private Vector bites = new Vector ();
    private BiteList biteList;

    //--------------------
    // Debug
    //--------------------

    void dbg (String s) { System.out.println (s); }

}
