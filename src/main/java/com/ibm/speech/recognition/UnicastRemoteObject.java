/*
 * Empty class that carries only constants; RecoImpl and RemoteOutputImpl extend this class, not
 * the java.rmi class of the same name.
 */
package com.ibm.speech.recognition;

class UnicastRemoteObject {
    public final static String sccsid = "@(#) com/ibm/speech/recognition/UnicastRemoteObject.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:41:13 extracted 02/05/31 23:09:56";
    public final static String SHORT_STRING = "(c) Copyright Example Speech Vendor 1998, 2000, 2001.";
}
