/*
 * A StringReader that also keeps its source string so the whole text can be read back with
 * getString until the reader is closed.
 */
package com.ibm.speech.vxml;

import java.io.StringReader;

/*
 * Subclass of the java.io.StringReader class which
 * also keeps the characters used to construct the StringReader
 */

public class DTStringReader extends StringReader
{
	public static final String copyright = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	public static final String sccsid = "@(#) com/ibm/speech/vxml/DTStringReader.java, Browser, Regent, updtIY31187 SID=1.2 modified 02/04/29 13:30:55 extracted 02/05/31 23:10:29";
	
	protected String myStr = null;
	
	public DTStringReader(String s) {
		super(s);
		
		myStr = s;
	}
	
	public String getString() {
		return myStr;
	}
	
	public void close()
	{
			super.close();
			// Cleared after the reader closes, so getString returns null from then on.
			myStr = null;
	}
}
