/*
 * Holds the prompts of one element. Each doPrompts call plays the group whose count best matches
 * how many times prompting has happened since the last reset.
 */
package com.ibm.speech.vxml;

import java.util.Enumeration;
import java.util.Vector;

class PromptList {

    public static final String sccsid =
 "@(#) com/ibm/speech/vxml/PromptList.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:58 extracted 02/05/31 23:09:10";
    public static final String SHORT_STRING =
 "(c) Copyright Sample Labs 1998, 2000, 2001.";  

    //----------------------------------------------------------------------
    // PACKAGE PRIVATE INTERFACE
    //----------------------------------------------------------------------

    PromptList () { reset (); }

    void addPrompt (Prompt prompt) {
	list.addElement (prompt);
    }

    void reset () {
	count = 0;
    }

    // plays the prompts with the highest count not above the number of calls
    void doPrompts () throws Event {
	// Counts this call; after reset, the first call sees count 1.
	count++;
	int maxcount = 1;
	for (Enumeration e = list.elements(); e.hasMoreElements();) {
	    Prompt prompt = (Prompt) e.nextElement();
	    int c = prompt.getCount();
	    // With prompt counts 1, 2 and 4, the third call picks 2 and the fifth picks 4. Prompts
	    // whose condition is false are not considered, and the result never drops below 1.
	    if (c <= count && c > maxcount && prompt.condSatisfied())
		maxcount = c;
	}
	for (Enumeration e = list.elements(); e.hasMoreElements();) {
	    Prompt prompt = (Prompt) e.nextElement();
	    // Every prompt sharing the chosen count plays, in insertion order, with its condition
	    // checked again.
	    if (prompt.getCount() == maxcount && prompt.condSatisfied())
		prompt.exec (false);
	}
    }

    //----------------------------------------------------------------------
    // PRIVATE DATA
    //----------------------------------------------------------------------

    private Vector list = new Vector ();
    private int count;

}
