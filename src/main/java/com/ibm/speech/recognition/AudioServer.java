/*
 * Serves recognition audio to an engine over a socket. The constructor opens a server socket on a
 * free port and starts the thread. run accepts one connection, then reads single control bytes
 * that start or stop the sdl sink. While started, sdl writes what it is given to the connection;
 * while stopped, it drops the data but still reports it as consumed. When a tdl source is
 * supplied, its format is given to sdl, and run couples the two once connected.
 */
package com.ibm.speech.recognition;

import com.ibm.speech.util.AC;
import com.ibm.speech.util.FMT;
import com.ibm.speech.util.Log;
import com.ibm.speech.util.SDL;
import com.ibm.speech.util.TDL;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

class AudioServer
    extends Thread
{
    public final static String sccsid = "@(#) com/ibm/speech/recognition/AudioServer.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:40:36 extracted 02/05/31 23:09:54";

    public final static String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

    final int samplesPerBuffer = 4410;
    final int bytesPerSample = 2;
    /**
     * 4410 samples of 2 bytes each give 8820 bytes per buffer.
     */
    final int bytesPerBuffer = samplesPerBuffer * bytesPerSample;

    ServerSocket serverSocket;
    Socket socket;
    InputStream in;
    OutputStream out;
    TDL tdl;
    AC coupler;

    SDL getSDL()
    {
	return sdl;
    }

    int getPort()
    {
	return serverSocket.getLocalPort();
    }

    AudioServer(TDL tdl)
	throws Exception
    {
	if (Log.getStartTime() == 0) {
	    Log.setStartTime(System.currentTimeMillis());
	}
	this.tdl = tdl;
	if (tdl != null) {
	    // The sdl field initializer has already run before the constructor body, so sdl is
	    // non-null here.
	    sdl.open(tdl.getFormat());
	}
	// Port 0 lets the system pick a free port; getPort reports the port it chose.
	serverSocket = new ServerSocket(0);
	start();
    }

    SDL sdl = new SDL()
	{
		FMT fmt;
		// Volatile because run changes it on this thread while write may be called from another.
		// Starting stopped also keeps write away from out, which stays null until a connection is
		// accepted.
		volatile boolean stopped = true;		// initially stopped
		int recv = 0;
		int skip = 0;

		public int write(byte[] x, int off, int sz)
		{
		    if (! stopped) {
			try {
			    recv += sz;
			    Log.audn("R", "recv " + recv + " (" + sz + ")" + " skip " + skip + " ... ");
			    // sz counts samples, so a write of 4410 samples sends 8820 bytes.
			    out.write(x, 0, sz * bytesPerSample);
			    out.flush();
			    Log.naud("sent");
			    return sz;
			}
			catch (IOException e) {
			    e.printStackTrace();
			    return 0;
			}
		    }
		    else {
			skip += sz;
			Log.aud("R", "recv " + recv + " skip " + skip + " (" + sz + ")");
		    }
		    // Dropped samples return sz, the same as a successful write, so the caller sees no
		    // difference.
		    return sz;
		}
		public void stop() { stopped = true; }
		public void start() { stopped = false; }
		public void open(FMT format) throws Exception { Log.aud("R", "open requests engine format " + format); fmt = format; }
		public FMT getFormat() { return fmt; }
		public void close() {}
		public void flush() {}
	    };

    public void run()
    {
	try {
	    Log.aud("R", "serverSocket.accept() ... ");
	    socket = serverSocket.accept();
	    Log.aud("R", "... accepted");
	    Log.aud("R", "socket.getLocalPort() " + socket.getLocalPort());
	    Log.aud("R", "socket.getPort() " + socket.getPort());
	    in = socket.getInputStream();
	    out = socket.getOutputStream();
	    if (tdl != null) {
		tdl.start();
		coupler = new AC(tdl, sdl);
	    }
	    while (true) {
		try {
		    int c = in.read();
		    if (c < 0) {
			// end of stream
			throw new EOFException();
		    }
		    if (c == 0) {
			Log.aud("R", "got stop from engine");
			sdl.stop();
		    }
		    else if (c == 1) {
			Log.aud("R", "got start from engine");
			sdl.start();
		    }
		    else {
			Log.aud("R", "got unknown");
		    }
		}
		catch (EOFException e) {
		    Log.aud("R", "EOF on audio stream - quitting");
		    // End of stream ends the thread; the finally block then closes both sockets.
		    return;
		}
		catch (IOException e) {
		    e.printStackTrace();
		    return;
		}
		catch (Exception e) {
		    // Exceptions other than IO failures are printed and the read loop keeps running.
		    e.printStackTrace();
		}
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	finally {
	    try {
		if (socket != null) {
		    socket.close();
		}
	    }
	    catch (IOException e) {
		e.printStackTrace();
	    }
	    try {
		serverSocket.close();
	    }
	    catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }
}
