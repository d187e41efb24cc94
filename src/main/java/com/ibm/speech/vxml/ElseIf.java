/*
 * Starts a new branch of the enclosing If with the required cond attribute as its condition. The
 * parent must be an If, or the cast fails; the returned string only stands in for the element.
 */
package com.ibm.speech.vxml;

/* Placeholder class for noting start of new &lt;if&gt; branch */

class ElseIf {
    public static final String sccsid = "@(#) com/ibm/speech/vxml/ElseIf.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:16 extracted 02/05/31 23:09:06";
    public final static String SHORT_STRING = "(c) Copyright Northwind Voice Systems 1998, 2000, 2001.";

    static Parser.Factory factory = new Parser.Factory() {
	    public Object make(Object parent, Parser.Attrs a)
	    throws Event {
	String cond = a.getRequired("cond");
	((If) parent).startBranch(cond);
	return "elseif placeholder";
    }};
    };
