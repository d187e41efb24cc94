/*
 * Holds ni, which throws a RuntimeException reading not implemented on every call, so a call to it
 * never returns normally.
 */
package com.ibm.speech.recognition;

class X {
    public final static String sccsid = "@(#) com/ibm/speech/recognition/X.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:41:15 extracted 02/05/31 23:09:56";
    public final static String SHORT_STRING = "(c) Copyright Example Speech Vendor 1998, 2000, 2001.";

    static void ni() {
	throw new RuntimeException("not implemented");
    }

}
