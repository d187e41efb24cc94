/*
 * Contract for a component that is linked to another cobrowser and told to visit a URL; visiting
 * may throw any exception.
 */
package com.ibm.speech.vxml;

import java.net.URL;

public interface Cobrowser {
public static final String sccsid = "@(#) com/ibm/speech/vxml/Cobrowser.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:41 extracted 02/05/31 23:09:06";
public static final String SHORT_STRING = "(c) Copyright Example Corporation 1998, 2000, 2001.";

    public void setCobrowser(Cobrowser cobrowser);
    public void visit(URL url) throws Exception;

}
