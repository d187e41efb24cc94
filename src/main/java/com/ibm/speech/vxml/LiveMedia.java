package com.ibm.speech.vxml;

import com.ibm.speech.synthesis.IBMSynthesizerExt;

import java.io.IOException;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.Time;
import javax.media.format.AudioFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Live audio through javax.sound: the synthesizer's audio, prompts and clips alike, goes to an
 * output line, and an input line's audio goes to the recognizer through BaseMedia's tap, which
 * skips the opening click and feeds recordings.
 */
class LiveMedia extends BaseMedia {

    private SourceDataLine outputLine;
    private TargetDataLine inputLine;

    /** Bytes of audio in one buffer: a tenth of a second. */
    private static int bufferSize(AudioFormat format) {
	return 2 * (int) format.getSampleRate() / 10;
    }

    /** The javax.sound form of a 16-bit signed little-endian mono format. */
    private static javax.sound.sampled.AudioFormat soundFormat(AudioFormat format) {
	return new javax.sound.sampled.AudioFormat((float) format.getSampleRate(), 16, 1, true, false);
    }

    /**
     * Opens both lines and joins them to the engines; Platform.init calls this before it allocates
     * the engines, which take their audio formats at allocation.
     */
    public void connect() throws Exception {
	outputLine = AudioSystem.getSourceDataLine(soundFormat(outputFormat));
	outputLine.open(soundFormat(outputFormat), 2 * bufferSize(outputFormat));
	outputLine.start();
	synthesizer.setMonitor(new IBMSynthesizerExt.Monitor() {
	    public void sending(int length) {
		if (log.timeAudioOut) log.time("audioOut " + length);
	    }
	    public void log(String s) {
		log.log("A", s);
	    }
	});
	PushBufferStream synthStream =
	    synthesizer.getPushBufferStream(outputFormat, bufferSize(outputFormat));
	synthStream.setTransferHandler(new BufferTransferHandler() {
	    public void transferData(PushBufferStream stream) {
		Buffer buf = new Buffer();
		try {
		    stream.read(buf);
		} catch (IOException e) {
		    log.internal(e);
		    return;
		}
		if (buf.getData() != null && buf.getLength() > 0) {
		    outputLine.write((byte[]) buf.getData(), buf.getOffset(), buf.getLength());
		}
	    }
	});

	inputLine = AudioSystem.getTargetDataLine(soundFormat(inputFormat));
	inputLine.open(soundFormat(inputFormat), 2 * bufferSize(inputFormat));
	inputDataSource = new LineDataSource();
	sourceInputStream = inputDataSource.getStreams()[0];
	recognizer.useDataSource(tapDataSource);
    }

    /** The input line as a JMF push source: a thread reads it and pushes each buffer on. */
    private class LineDataSource extends PushBufferDataSource {
	private final LineStream stream = new LineStream();

	public PushBufferStream[] getStreams() { return new PushBufferStream[] {stream}; }

	public void start() {
	    inputLine.start();
	    if (stream.thread == null) {
		stream.thread = new Thread(stream, "LiveMedia input");
		stream.thread.setDaemon(true);
		if (Main.priIn != -1) stream.thread.setPriority(Main.priIn);
		stream.thread.start();
	    }
	}

	public void stop() {
	    inputLine.stop();
	    stream.thread = null;
	}

	public String getContentType() { return ContentDescriptor.RAW; }
	public void connect() {}
	public void disconnect() {}
	public Object[] getControls() { return new Object[0]; }
	public Object getControl(String name) { return null; }
	public Time getDuration() { return DURATION_UNKNOWN; }
    }

    private class LineStream implements PushBufferStream, Runnable {
	private BufferTransferHandler handler;
	private final byte[] data = new byte[bufferSize(inputFormat)];
	private int length;
	private volatile Thread thread;

	public void run() {
	    while (thread == Thread.currentThread()) {
		length = inputLine.read(data, 0, data.length);
		if (handler != null && length > 0) {
		    try {
			handler.transferData(this);
		    } catch (RuntimeException e) {
			log.internal(e);
		    }
		}
	    }
	}

	public void read(Buffer buf) {
	    buf.setData(data);
	    buf.setOffset(0);
	    buf.setLength(length);
	    buf.setFormat(inputFormat);
	}

	public void setTransferHandler(BufferTransferHandler handler) { this.handler = handler; }
	public Format getFormat() { return inputFormat; }
	public ContentDescriptor getContentDescriptor() { return new ContentDescriptor(ContentDescriptor.RAW); }
	public long getContentLength() { return LENGTH_UNKNOWN; }
	public boolean endOfStream() { return false; }
	public Object[] getControls() { return new Object[0]; }
	public Object getControl(String name) { return null; }
    }
}
