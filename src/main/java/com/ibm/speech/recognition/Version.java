/*
 * Holds the Java-side version string, which loadLibraries requires to match the native library's
 * version exactly.
 */
package com.ibm.speech.recognition;

class Version {
    public final static String sccsid = "@(#) com/ibm/speech/recognition/Version.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:41:14 extracted 02/05/31 23:09:59";
    public final static String SHORT_STRING = "(c) Copyright Example Speech Vendor 1998, 2000, 2001.";

    static String version = "VS";
}
