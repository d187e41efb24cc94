/*
 * Exposes process and thread timing and thread priority through native methods; the native library
 * named CPU is loaded when the class initializes, before any call.
 */
package com.ibm.speech.vxml;

public class CPU
{
public static final String sccsid = "@(#) com/ibm/speech/vxml/CPU.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:43 extracted 02/05/31 23:09:06";
public static final String SHORT_STRING = "(c) Copyright Example Corporation 1998, 2000, 2001.";

    static {
        System.loadLibrary("CPU");
    }

    public native static int getProcessTime();
    public native static int getThreadTime();
    public native static int getProcessTime(String name);
    public native static int getThreadPriority();
}
