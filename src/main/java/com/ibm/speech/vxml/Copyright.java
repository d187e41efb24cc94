/*
 * Holds two public string constants, a source identification string and a license notice, and
 * defines no methods, fields with state, or other behaviour of its own.
 */
package com.ibm.speech.vxml;

public final class Copyright
{
    public static final String sccsid 
                     = "@(#) com/ibm/speech/vxml/Copyright.java, Browser, Regent, updtIY31187 SID=1.3 modified 01/10/01 13:52:46 extracted 02/05/31 23:07:55";
    public static final String SHORT_STRING 
                     = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
}
