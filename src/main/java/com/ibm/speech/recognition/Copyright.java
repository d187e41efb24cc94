package com.ibm.speech.recognition;

public final class Copyright
{
    public final static String  sccsid  = "@(#) com/ibm/speech/recognition/Copyright.java, Browser, Regent, updtIY31187 SID=1.3 modified 01/10/01 13:52:44 extracted 02/05/31 23:07:55";
    /**
     * The notice joins compile-time constants, so it is a compile-time constant too.
     */
    public final static String  SHORT_STRING = "Licensed Materials - Property of IBM" +
	                                " 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved." +
	                                " US Government Users Restricted Rights - Use, duplication or disclosure" +
	                                " restricted by GSA ADP Schedule Contract with IBM Corp.";
}
