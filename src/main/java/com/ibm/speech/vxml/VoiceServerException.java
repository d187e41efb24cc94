/*
 * Checked exception carrying only a message. The launcher raises it when no call token can be
 * obtained, and interpret rethrows it rather than swallowing it as it does other exceptions.
 */
package com.ibm.speech.vxml;

public class VoiceServerException
    extends Exception
{
    public static final String copyright =
    "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 "+
    "All Rights Reserved. US Government Users Restricted Rights - Use, "+
    "duplication or disclosure restricted by GSA ADP Schedule Contract "+
    "with IBM Corp.";
    
    public static final String sccsid =
        "@(#) com/ibm/speech/vxml/VoiceServerException.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:14:53 extracted 02/05/31 23:06:31";


    public VoiceServerException(String description)
    {
        super(description);
    }
}
