/*
 * A GrammarException that carries only a message, so handlers that catch GrammarException also
 * receive syntax errors.
 */
package com.ibm.speech.recognition;

import javax.speech.recognition.GrammarException;

class SyntaxError extends GrammarException {
    public final static String sccsid = "@(#) com/ibm/speech/recognition/SyntaxError.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:41:12 extracted 02/05/31 23:09:56";
    public final static String SHORT_STRING = "(c) Copyright Example Speech Vendor 1998, 2000, 2001.";

    SyntaxError(String msg) {
        super(msg);
    }
}
