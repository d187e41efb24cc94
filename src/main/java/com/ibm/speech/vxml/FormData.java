/*
 * Describes form content that reports a type string and can write itself to an output stream;
 * write may fail with an IOException.
 */
package com.ibm.speech.vxml;

import java.io.IOException;
import java.io.OutputStream;

public interface FormData {
	public static final String sccsid = "@(#) com/ibm/speech/vxml/FormData.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:27 extracted 02/05/31 23:09:07";
    public static final String SHORT_STRING = "(c) Copyright Examplesoft Corporation 1998, 2000, 2001.";

    abstract public String getType();

    abstract public void write(OutputStream os) throws IOException;
}
