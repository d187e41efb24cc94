/*
 * Marks the start of the final branch of the enclosing If by opening a branch whose condition is
 * the literal "true"; the returned string only stands in for the element.
 */
package com.ibm.speech.vxml;

/* Placeholder class for noting start of the final &lt;if&gt; branch */

class Else {
    public static final String sccsid = "@(#) com/ibm/speech/vxml/Else.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:14 extracted 02/05/31 23:09:06";
    public final static String SHORT_STRING = "(c) Copyright Northwind Voice Systems 1998, 2000, 2001.";

    static Parser.Factory factory = new Parser.Factory() {
	    public Object make(Object parent, Parser.Attrs a)
	    throws Event {
	((If) parent).startBranch("true");
	return "else placeholder";
    }};
    };
