/*
 * Supplies alternatives for a span of finalized dictation tokens. Row 0 is always the best tokens
 * from start to end. When n is positive, the engine is queried with the span's tags, and each
 * further row holds one alternate token. A remote failure yields null.
 */
package com.ibm.speech.recognition;

import java.rmi.RemoteException;

import javax.speech.recognition.FinalDictationResult;
import javax.speech.recognition.ResultToken;

class IBMDictationResult 
    extends IBMResult
    implements FinalDictationResult
{
    public final static String sccsid = "@(#) com/ibm/speech/recognition/IBMDictationResult.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:40:47 extracted 02/05/31 23:09:54";

    public final static String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

    public ResultToken[][] getAlternativeTokens(ResultToken start, ResultToken end, int n)
    {
	try {
	    ResultToken[][] rc;
	    int index1 = ((IBMResultToken)start).inx;
	    int index2 = ((IBMResultToken)end).inx;
	    if (n > 0) {
		// The span is inclusive: start index 2 and end index 4 give three tags.
		int[] r = new int[index2 - index1 + 1];
		for (int i = index1, e = index2; i <= e; i++) {
		    r[i - index1] = ((IBMResultToken)finalizedTokens.elementAt(i)).tag;
		}
		IBMResultToken[] alternates = grammar.getIBMRecognizer().reco.queryAlternates(r);
		if (alternates.length + 1 < n) {
		    // Rows are capped at the number of alternates plus one: n = 5 with two alternates
		    // gives three rows, row 0 plus one per alternate.
		    n = alternates.length + 1;
		}
		rc = new ResultToken[n][];
		for (int i = 1; i < n; i++) {
		    rc[i] = new ResultToken[1];
		    IBMResultToken token = alternates[i - 1];
		    token.setTag(((IBMResultToken)start).tag);
		    token.setResult(this, index1);
		    rc[i][0] = token;
		}
	    }
	    else {
		rc = new ResultToken[1][];
	    }
	    rc[0] = new ResultToken[index2 - index1 + 1];
	    for (int i = index1, e = index2; i <= e; i++) {
		rc[0][i - index1] = getBestToken(i);
	    }
	    return rc;
	}
	catch (RemoteException e) {
	    e.printStackTrace();
	    return null;
	}
    }
}
