/*
 * Adapts a RemoteOutput back into a standard OutputStream by forwarding each call unchanged, so
 * stream-writing code can target a file opened through serverOpen.
 */
package com.ibm.speech.recognition;

import java.io.IOException;
import java.io.OutputStream;

class RemoteOutputStream extends OutputStream {    
    public final static String sccsid = "@(#) com/ibm/speech/recognition/RemoteOutputStream.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:41:10 extracted 02/05/31 23:09:56";
    public final static String SHORT_STRING = "(c) Copyright Example Speech Vendor 1998, 2000, 2001.";
 
    RemoteOutput ro;

    RemoteOutputStream(RemoteOutput ro)
    {
	this.ro = ro;
    }

    public void close() 
    	throws IOException
    {
	// RemoteException is a subclass of IOException, so the RemoteOutput calls fit the throws
	// clauses of OutputStream.
	ro.close();
    }

    public void flush()
	throws IOException
    {
	ro.flush();
    }

    public void write(byte[] b)
	throws IOException
    {
	ro.write(b);
    }

    public void write(byte[] b, int off, int len)
	throws IOException
    {
	ro.write(b, off, len);
    }

    public void write(int b)
	throws IOException
    {
	ro.write(b);
    }
}
