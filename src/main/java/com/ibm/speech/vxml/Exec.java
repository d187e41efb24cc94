/*
 * Executable element: exec returns false to stop an enclosing list early, and getLineNumber gives
 * the line that is attached to an event the element raises.
 */
package com.ibm.speech.vxml;

/** Interface for executable elements, e.g., &lt;script&gt; and &lt;var&gt;
*/
interface Exec {
    public static final String sccsid = "@(#) com/ibm/speech/vxml/Exec.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:20 extracted 02/05/31 23:09:07";
    public final static String SHORT_STRING = "(c) Copyright Northwind Voice Systems 1998, 2000, 2001.";
    boolean exec()
	throws Event;
    int getLineNumber();
};
