/*
 * Packs a dictation entry's input and output text, three attachment flags and a case rule into
 * plain fields. The flags become bits of one int and the case rule becomes an engine
 * capitalization code. toString prints all four fields.
 */
package com.ibm.speech.recognition;

import java.io.Serializable;

class DM
    implements Serializable
{
    public final static String sccsid = "@(#) com/ibm/speech/recognition/DM.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:40:39 extracted 02/05/31 23:09:54";

    public final static String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

    String inputText;
    String outputText;
    int attachment;
    int capitalization;

    DM(String inputText, String outputText, boolean attachPrevious, boolean attachNext, boolean startSentence, int caseRule)
    {
	this.inputText  = inputText;
	this.outputText = outputText;

	// The bits combine by addition because attachment starts at zero: attachPrevious plus
	// startSentence gives 1 + 4 = 5.
	if (attachPrevious) {
	    // make attachment's least significant bit be previous
	    attachment++;
	}

	if (attachNext) {
	    // make attachment's next bit be next
	    attachment += 2;
	}

	if (startSentence) {
	    // make the next bit be startSentence
	    attachment += 4;
	}

	// map the DM_CASE constants to the engine's capitalization codes
	if (caseRule == DM_CASE_NONE) {
	    // A caseRule outside 0 to 3 leaves capitalization at 0; DM_CASE_UPPERCASE (2), for
	    // example, gives 12.
	    capitalization = 10;
	}
	else if (caseRule == DM_CASE_CAPITAL) {
	    capitalization = 11;
	}
	else if (caseRule == DM_CASE_UPPERCASE) {
	    capitalization = 12;
	}
	else if (caseRule == DM_CASE_LOWERCASE) {
	    capitalization = 13;
	}
    }	

    public String toString()
    {
	return "DM[" + inputText + "," + outputText + "," + attachment + "," + capitalization + "]";
    }
	    
    // DM_CASE constants
    static final int DM_CASE_NONE 	= 0;
    static final int DM_CASE_CAPITAL 	= 1;
    static final int DM_CASE_UPPERCASE  = 2;
    static final int DM_CASE_LOWERCASE  = 3;

    static void dbg(String s) { IBMRecognizer.dbg(s); }
}
