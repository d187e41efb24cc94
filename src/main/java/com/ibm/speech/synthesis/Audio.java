/*
 * Runs a small TCP audio endpoint. The constructor binds a listening socket and starts a thread
 * that accepts connections. For each client, the thread registers a buffered output stream in the
 * shared micListeners vector and starts a reader thread for the input side. When a reader's stream
 * fails or ends, the reader removes its output stream from the vector. All adds and removes lock
 * the vector itself.
 */
package com.ibm.speech.synthesis;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

class Audio {

    public int getPort() {
	return port;
    }

    static void dbg(String s) {
	IBMSynthesizer.dbg(s);
    }

    Audio() throws IOException {
	// Port 0 lets the system pick any free port; getPort reports the chosen one so clients know
	// where to connect.
	ServerSocket ss = new ServerSocket(0);
	this.port = ss.getLocalPort();
	// The thread starts itself in its constructor, so accepting begins before this constructor
	// returns.
	new ServerThread(this, ss);
    }

    private int port;
    private Vector micListeners = new Vector();

    static class ServerThread extends Thread {

	private final Audio audio;

	public void run() {
	    try {
		while (true) {
		    Socket s = serverSocket.accept();

		    OutputStream os = s.getOutputStream();
		    BufferedOutputStream bos = new BufferedOutputStream(os);
		    DataOutputStream dos = new DataOutputStream(bos);
		    // Same lock as the removal in ToSpeakerThread, so registration and unregistration
		    // cannot interleave.
		    synchronized (audio.micListeners) {
			audio.micListeners.addElement(dos);
		    }

		    InputStream is = s.getInputStream();
		    BufferedInputStream bis = new BufferedInputStream(is);
		    DataInputStream dis = new DataInputStream(bis);
		    // Each connection gets its own reader thread, and its output stream stays registered
		    // as a listener until the connection ends.
		    new ToSpeakerThread(audio, dis, dos);
		}

	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }
	    finally {
		try {
		    // The accept loop ends only through an exception, and closing here stops any further
		    // connections.
		    serverSocket.close();
		}
		catch (IOException e) {
		}
	    }
	}

	ServerSocket serverSocket;

	ServerThread(Audio audio, ServerSocket serverSocket) {
	    this.audio = audio;
	    this.serverSocket = serverSocket;

	    start();

	}

    }

    static class ToSpeakerThread extends Thread {

	private final Audio audio;

	public void run() {
	    try {
		while (true) {
		    // Each UTF string read is discarded; the loop ends only when reading throws, for
		    // example at end of stream after the peer closes.
		    dis.readUTF();
		}
	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }
	    finally {
		// dos is null when the two-argument constructor was used, in which case nothing was
		// registered.
		if (dos != null) {
		    synchronized (audio.micListeners) {
			audio.micListeners.removeElement(dos);
		    }
		}
		try {
		    dis.close();
		}
		catch (IOException e) {
		}
	    }
	}

	DataInputStream dis;

	DataOutputStream dos;

	ToSpeakerThread(Audio audio, DataInputStream dis) {
	    this.audio = audio;
	    this.dis = dis;
	    start();
	}

	private ToSpeakerThread(Audio audio, DataInputStream dis, DataOutputStream dos) {
	    this.audio = audio;
	    this.dis = dis;
	    this.dos = dos;
	    start();
	}

    }

    static class FromMicThread extends Thread {

	private final Audio audio;

	public void run() {
	    try {
		while (true) {

		    for (int j = 0; j < audio.micListeners.size(); j++) {
			synchronized (audio.micListeners) {
			    DataOutputStream dos = (DataOutputStream) audio.micListeners
				    .elementAt(j);

			}
		    }

		}
	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }
	}

	FromMicThread(Audio audio) {
	    this.audio = audio;
	    start();
	}

    };

}
