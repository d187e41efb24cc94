/*
 * Stand-in for the bridge between JMF streams and a JTAPI call's media, which cannot be had here.
 * The audio pushed to the call (setOutputStream) is written, as it comes, to the file named by the
 * system property jtapi.audio.out ("call-out.raw" when unset); the caller's audio
 * (getInputStream) is read from the file named by jtapi.audio.in, then silence, 20 ms at a time
 * in real time, while a call is connected (the JTAPI stand-in says when). Both are 16-bit signed little-endian mono PCM at 8000 Hz, the line's rate.
 */
package com.ibm.media.telsb;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.AudioFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferStream;

public class JMFtoJTAPI {
    static final AudioFormat LINE_FORMAT = new AudioFormat(AudioFormat.LINEAR, 8000, 16, 1,
	AudioFormat.LITTLE_ENDIAN, AudioFormat.SIGNED);
    static final int FRAME_MS = 20, FRAME_BYTES = 8000 * 2 * FRAME_MS / 1000;

    /** Told of each buffer sent to the caller, as its length in 8-bit line samples. */
    public interface Monitor {
	void sending(int length);
    }

    private static volatile boolean connected;
    private Monitor monitor;
    private OutputStream out;

    /** Whether the endpoint has a call connected, so that the caller's audio flows. */
    public static void setConnected(boolean on) {
	connected = on;
    }

    public void setMonitor(Monitor monitor) {
	this.monitor = monitor;
    }

    /** Sends what the stream pushes to the caller, that is to the audio file. */
    public void setOutputStream(final PushBufferStream stream) throws IOException {
	out = new FileOutputStream(System.getProperty("jtapi.audio.out", "call-out.raw"));
	stream.setTransferHandler(new BufferTransferHandler() {
	    public void transferData(PushBufferStream s) {
		Buffer buf = new Buffer();
		try {
		    s.read(buf);
		    if (buf.getLength() > 0 && buf.getData() instanceof byte[]) {
			out.write((byte[]) buf.getData(), buf.getOffset(), buf.getLength());
			out.flush();
			if (monitor != null) {
			    monitor.sending(buf.getLength() / 2);
			}
		    }
		} catch (IOException e) {
		    System.err.println("telsb: " + e);
		}
	    }
	});
    }

    /** The caller's audio, pushed every 20 ms once a handler is set. */
    public PushBufferStream getInputStream() throws IOException {
	String in = System.getProperty("jtapi.audio.in");
	return new CallerStream((in == null) ? null : new FileInputStream(in));
    }

    static class CallerStream implements PushBufferStream {
	private final InputStream audio;
	private BufferTransferHandler handler;
	private Thread pusher;

	CallerStream(InputStream audio) {
	    this.audio = audio;
	}

	public synchronized void setTransferHandler(BufferTransferHandler transferHandler) {
	    handler = transferHandler;
	    if (pusher == null) {
		pusher = new Thread("caller audio") {
		    public void run() {
			try {
			    while (true) {
				Thread.sleep(FRAME_MS);
				BufferTransferHandler h = handler;
				if (h != null && connected) {
				    h.transferData(CallerStream.this);
				}
			    }
			} catch (InterruptedException e) {
			}
		    }
		};
		pusher.setDaemon(true);
		pusher.start();
	    }
	}

	/** The next 20 ms of the caller's audio: the file's bytes while it lasts, then silence. */
	public void read(Buffer buf) throws IOException {
	    byte[] data = new byte[FRAME_BYTES];
	    if (audio != null) {
		int off = 0, n;
		while (off < data.length && (n = audio.read(data, off, data.length - off)) > 0) {
		    off += n;
		}
	    }
	    buf.setData(data);
	    buf.setOffset(0);
	    buf.setLength(data.length);
	    buf.setFormat(LINE_FORMAT);
	}

	public Format getFormat() {
	    return LINE_FORMAT;
	}

	public ContentDescriptor getContentDescriptor() {
	    return new ContentDescriptor(ContentDescriptor.RAW);
	}

	public long getContentLength() {
	    return LENGTH_UNKNOWN;
	}

	public boolean endOfStream() {
	    return false;
	}

	public Object[] getControls() {
	    return new Object[0];
	}

	public Object getControl(String name) {
	    return null;
	}
    }
}
