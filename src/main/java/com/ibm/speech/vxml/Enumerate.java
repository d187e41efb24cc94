package com.ibm.speech.vxml;

import java.util.Enumeration;
import java.util.Vector;

/** Enumerate &lt;prompt&gt;'s from a &lt;menu&gt; or &lt;field&gt; and
    output them.
*/
class Enumerate extends BiteList
{
    public static final String sccsid = "@(#) com/ibm/speech/vxml/Enumerate.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:17 extracted 02/05/31 23:09:06";
    public final static String SHORT_STRING = "(c) Copyright Northwind Voice Systems 1998, 2000, 2001.";
    
    Enumerate(Object parent, Parser.Attrs a)
	    throws Event
	{
        super(parent, true);
    }
    public static Parser.Factory factory = new Parser.Factory() {
	public Object make(Object parent, Parser.Attrs a)
		throws Event
	{ return new Enumerate(parent, a); }
    };
    
    /** build the output for each enumerated item; when this element
	has a body, it is rendered with _prompt and _dtmf set,
	otherwise the spoken prompt itself is used.
    */
    public Object getBiteData(boolean recognizing)
	    throws Event
    {
	// Only parents that supply an Enumerator allow <enumerate>. A null enumerator raises
	// error.semantic.
	Enumerator enumrtr = parent.getEnumerator();
	if (enumrtr == null)
	    throw Event.executionError("<enumerate> not allowed here");
        Enumeration e_prompt = enumrtr.getSpokenPrompts();
        Enumeration e_dtmf = enumrtr.getDTMFPrompts();
        Object prompt;
        String dtmf;
        BiteData r = new BiteData();
	VScope vscope = getVScope();
	// The loop stops at the shorter enumeration. With an empty body the DTMF enumeration is never
	// advanced, so the spoken prompts set the count as long as it has any element.
	while (e_prompt.hasMoreElements() && e_dtmf.hasMoreElements())
	{
	// Each item starts capitalized.
	r.capitalizeNext(true);
            prompt = e_prompt.nextElement();
            if (!this.empty()) {
            	dtmf   = (String)e_dtmf.nextElement();
            	// The values are set in this element's VScope just before the body is rendered, so
            	// the body sees the current item.
            	vscope.setValue("_prompt", prompt);
            	vscope.setValue("_dtmf", dtmf);
            	r.append((Vector)super.getBiteData(recognizing));
            } else r.append(prompt);
            // end each item with a "."
	    if (r.endsWithString())
	    r.append(". ");
        }
        r.finish();
        return r;
    }
    };
