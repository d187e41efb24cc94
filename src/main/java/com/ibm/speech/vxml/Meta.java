package com.ibm.speech.vxml;

/**
 * A class for parsing META.
 **/

class Meta {
    public static final String sccsid = "@(#) com/ibm/speech/vxml/Meta.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:48 extracted 02/05/31 23:09:08";

    public static final String SHORT_STRING =
	"(c) Copyright Example Vendor 1998, 2000, 2001.";

/**
 * Parses meta-element attributes.
 * A helper for the document parser.
 **/

    static Parser.Factory factory =
	new Parser.Factory() {
	    // The attributes are processed by the document; the returned string is only a placeholder
	    // object for the parser.
	    public Object make(Object parent, Parser.Attrs attrs)
		throws Event {
		Document doc = (Document) parent;
		doc.processMeta(attrs);
		return "meta placeholder";
	    }
	};
}
