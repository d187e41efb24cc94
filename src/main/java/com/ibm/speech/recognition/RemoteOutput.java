/*
 * Declares the OutputStream operations offered by a file handle from serverOpen, each of which can
 * fail with IOException or RemoteException. RemoteOutputImpl implements it over a local stream,
 * and RemoteOutputStream turns it back into an OutputStream.
 */
package com.ibm.speech.recognition;

import java.io.IOException;
import java.rmi.RemoteException;

interface RemoteOutput extends Remote {
    
    final static String sccsid = "@(#) com/ibm/speech/recognition/RemoteOutput.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:41:07 extracted 02/05/31 23:09:56";
    final static String SHORT_STRING = "(c) Copyright Example Speech Vendor 1998, 2000, 2001.";

    public void close() throws IOException, RemoteException;
    public void flush() throws IOException, RemoteException;
    public void write(byte b[]) throws IOException, RemoteException;
    public void write(byte b[], int off, int len) throws IOException, RemoteException;
    public void write(int b) throws IOException, RemoteException;

}
