/*
 * Implements RemoteOutput by passing every call straight to the wrapped OutputStream, with no
 * buffering or checks of its own. serverOpen builds it around a new FileOutputStream, so close
 * here closes that file.
 */
package com.ibm.speech.recognition;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;

class RemoteOutputImpl extends UnicastRemoteObject implements RemoteOutput {
    public final static String sccsid = "@(#) com/ibm/speech/recognition/RemoteOutputImpl.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:41:08 extracted 02/05/31 23:09:56";
    public final static String SHORT_STRING = "(c) Copyright Example Speech Vendor 1998, 2000, 2001.";

    OutputStream os;

    RemoteOutputImpl(OutputStream os) 
	throws RemoteException
    {
	// A null stream is not rejected here; it surfaces as NullPointerException on the first call.
	this.os = os;
    }

    public void close() 
	throws IOException
    {
	os.close();
    }

    public void flush()
	throws IOException
    {
	os.flush();
    }

    public void write(byte[] b)
	throws IOException
    {
	os.write(b);
    }

    public void write(byte[] b, int off, int len)
	throws IOException
    {
	os.write(b, off, len);
    }

    public void write(int b)
	throws IOException
    {
	os.write(b);
    }

}
