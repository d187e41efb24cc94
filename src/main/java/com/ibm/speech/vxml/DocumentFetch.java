/*
 * Fetches a VoiceXML document and turns its input stream into a parsed Document, using a Parser
 * rooted at the interpreter's session, or at the interpreter itself when there is no session. The
 * request carries the VoiceXML media types as its accept list.
 */
package com.ibm.speech.vxml;

import java.io.IOException;
import java.io.InputStream;

class DocumentFetch extends Fetch
{
    public static final String sccsid = "@(#) com/ibm/speech/vxml/DocumentFetch.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:52 extracted 02/05/31 23:09:06";
    public final static String SHORT_STRING = "(c) Copyright Northwind Voice Systems 1998, 2000, 2001.";
    
    static final String ACCEPT
		       = "text/vxml" + ", text/x-vxml"
		       + ", application/vxml" + ", application/x-vxml"
		;

    DocumentFetch(Scope parent, Parser.Attrs a)
	    throws Event
    { super(parent, a, fetchFactory, "document", ACCEPT);
      setLetter("V");
    }
	
	static Fetch.Factory fetchFactory = new Fetch.Factory() {
		public Object make(Fetch f)
		throws Event, IOException {
	    Parser parser = new Parser();
	    Interpreter interpreter = f.getScope().getInterpreter();
	    Object root = interpreter.getSession();
	    if (root == null) root = interpreter;
	    parser.setRoot(root);
	    InputStream is = f.getInputStream();
	    // A missing stream yields null rather than an event.
	    if (is == null) return null;
	    Document d = (Document)parser.parse(is, f.getInfo());
	    if (d == null)
		throw Event.parseError("no <vxml> element");
	    long exp = d.getExpiration();
	    // Zero means no usable expires date; the Long.MIN_VALUE set for content "0" is still
	    // passed on.
	    if (exp != 0)
		f.setExpiration(exp);
	    return d;
	}
	public void dispose(Fetch f, Object o) {}
	};
    };
