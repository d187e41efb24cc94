/*
 * Empty marker interface that carries only constants; Reco and RemoteOutput extend it.
 */
package com.ibm.speech.recognition;

interface Remote {
    final static String sccsid = "@(#) com/ibm/speech/recognition/Remote.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:41:06 extracted 02/05/31 23:09:56";
    final static String SHORT_STRING = "(c) Copyright Example Speech Vendor 1998, 2000, 2001.";
}
