/*
 * Sets up capture and playback audio for a call, loads and plays audio clips, and taps incoming
 * microphone audio on its way to the recognizer. setCall builds 16-bit mono signed little-endian
 * input and output formats from the configured rates. Loaded clips are decoded to 16-bit PCM and
 * resampled to the output rate. The tap stream reads the source stream, drops the opening click,
 * signals that audio is available, and copies each buffer to an optional debug dump and to the
 * recording buffer. Recording needs enableRecording, then startRecording, then stopRecording,
 * which trims the buffer to the elapsed time and wraps it as a BaseRecording.
 */
package com.ibm.speech.vxml;

import com.ibm.speech.recognition.IBMRecognizerExt;
import com.ibm.speech.synthesis.IBMSpeakable;
import com.ibm.speech.synthesis.IBMSynthesizerExt;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.AudioFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.speech.recognition.Recognizer;
import javax.speech.synthesis.Synthesizer;

import org.xml.sax.Locator;

/** Shared functionality for all supported MediaAPIs. */

abstract class BaseMedia extends NoMedia {

    protected IBMSynthesizerExt synthesizer;

    /** Set the synthesizer used by this media. */
    public void setSynthesizer(Synthesizer synthesizer) {
	// The cast throws ClassCastException unless the synthesizer implements IBMSynthesizerExt.
	this.synthesizer = (IBMSynthesizerExt) synthesizer;
    }

    protected IBMRecognizerExt recognizer;

    /** Set the recognizer used by this media. */
    public void setRecognizer(Recognizer recognizer) {
	this.recognizer = (IBMRecognizerExt) recognizer;
    }

    protected AudioFormat inputFormat;
    protected AudioFormat outputFormat;

    protected PushBufferDataSource inputDataSource;
    protected PushBufferStream sourceInputStream;
    protected MediaListener mediaListener;

    /** Set the listener for interesting media events */

    public void setMediaListener(MediaListener listener) {
	mediaListener = listener;
    }

    private OutputStream recvStream;

    public void setCall(Object call) {
	super.setCall(call);

	// With audio debugging on, each call gets a fresh recv.raw dump in the log directory. The
	// field is cleared before the old stream is closed, so a failed close leaves it null rather
	// than closed.
	if (log.dbgAudio) {
	    try {
		if (recvStream != null) {
		    OutputStream old = recvStream;
		    recvStream = null;
		    old.close();
		}
		recvStream = new FileOutputStream(log.dir + "recv.raw");
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	}

	// One sample is two bytes in both formats, and the byte counts used for clicks, recording
	// limits and trimming rely on that.
	inputFormat = 
	    new AudioFormat(AudioFormat.LINEAR, // encoding
			    config.irate, 16, 1, // rate, size, channels
			    AudioFormat.LITTLE_ENDIAN, AudioFormat.SIGNED);
	outputFormat = 
	    new AudioFormat(AudioFormat.LINEAR, // encoding
			    config.orate, 16, 1, // rate, size, channels
			    AudioFormat.LITTLE_ENDIAN, AudioFormat.SIGNED);
	if (log.dbg)
	    log.dbg("input rate " + inputFormat.getSampleRate());
	if (log.dbg)
	    log.dbg("output rate " + outputFormat.getSampleRate());
    }

    //---------------------------------------------------------------------------------------------

    private static class ResampleClip extends Resample implements Media.Clip {

	private Locator locator;

	public void setLocator(Locator locator) {
	    this.locator = locator;
	}
	
	ResampleClip(InputStream in, float inRate, float outRate)
	    throws Exception {

	    super(in, inRate, outRate);
	}

	/**
	 * The locator is read on each call, so a setLocator after construction is still seen by the
	 * platform.
	 */
	private IBMSpeakable speakable = 
	    new Platform.LocatorSpeakable() {
		public Object getObject() { return ResampleClip.this; }
		public Locator getLocator() {
		    return ResampleClip.this.locator;
		}
	    };

	public IBMSpeakable getSpeakable() {
	    return speakable;
	}
    }

    private static class JMFClip extends ResampleClip {

	JMFClip(InputStream in, float inRate, float outRate)
	    throws Exception {

	    super(in, inRate, outRate);
	}
	
	public String toString() { return "(audio clip)"; }

    }

    public Media.Clip loadClip(InputStream in_)
	throws Exception {

	// With clips disabled, every load returns the shared Audio.NO_CLIP.
	if (config.noclips) return Audio.NO_CLIP;

	InputStream in = in_;

	// AudioSystem needs mark/reset support to probe the stream's file type, so streams without it
	// are buffered.
	if (!in.markSupported()) {
	    in = new BufferedInputStream(in);	
	}

	AudioInputStream ain = AudioSystem.getAudioInputStream(in);
	float sourceRate = ain.getFormat().getSampleRate();
	javax.sound.sampled.AudioFormat targetFormat =
	    new javax.sound.sampled.AudioFormat(sourceRate, 16, 1, true, false);
	// Only the sample encoding changes here, to 16-bit signed little-endian mono at the source
	// rate; rate conversion is left to the clip.
	ain = AudioSystem.getAudioInputStream(targetFormat, ain);
	if (ain == null) {
	    throw Event.executionError("unsupported audio format: " +
				       targetFormat);
	}
	// Two bytes per mono 16-bit frame, so 8000 frames need 16000 bytes. If the stream ends early,
	// the loop stops and the tail of the array stays zero.
	long flen = ain.getFrameLength();
	int blen = (int) (flen * 2L);
	byte[] bdata = new byte[blen];
	int off = 0;
	while (off < blen) {
	    int rlen = ain.read(bdata, off, blen - off);
	    if (rlen <= 0) break;
	    off += rlen;
	}

	in = new ByteArrayInputStream(bdata);

	return new JMFClip(in, sourceRate, (float) outputFormat.getSampleRate());
    }

    public void playClip(Media.Clip clip, boolean cancelable)
	throws Event {

	log.log("C", clip.toString());
	// Playback goes through the platform's speak queue using the clip's speakable, so clips not
	// built by this class fail the cast.
	platform.speak(((ResampleClip) clip).getSpeakable(), cancelable);
    }

    public void cancelClip(Media.Clip clip) throws Event {
	platform.cancel(((ResampleClip) clip).getSpeakable());
    }

    //---------------------------------------------------------------------------------------------

    /** callback for audio coming in from microphone */

    private BufferTransferHandler recoTransferHandler;

    /** passes incoming audio to the recognizer through the tap stream */

    BufferTransferHandler tapTransferHandler = new BufferTransferHandler() {
	// The pushed stream is ignored: the recognizer is always handed the tap stream, so its reads
	// pass through the tap's filtering and copying.
	public void transferData(PushBufferStream stream) {
	    recoTransferHandler.transferData(tapInputStream);
	}
    };

    static void writeBuffer(OutputStream os, Buffer buf) throws Exception {
	if (os != null) {
	    os.write((byte[]) buf.getData(), buf.getOffset(), buf.getLength());
	}
    }

    protected void setThreadPriorities() {}

    private int total = 0;
    private long startAudioIn = 0L;
    private long lastAudioInReport = 0L;

    private int skipBytes = 0;
    private boolean seenAudio = false;
    private boolean reportedAudioAvailable = false;

    PushBufferStream tapInputStream = new PushBufferStream() {
	public void read(Buffer buf) throws IOException {
	    sourceInputStream.read(buf);
	    if (!seenAudio) {
		// the first audio bytes we see is a click
		skipBytes = (config.ignoreClick * 2 * config.irate) / 1000;
		if (skipBytes > 0 && log.dbg)
		    log.dbg("skipping " + skipBytes);
		seenAudio = true;
	    }
	    // Whole buffers are emptied until the count runs out, so up to one buffer more than the
	    // count is dropped; with 1000-byte reads, a 1600-byte skip drops 2000.
	    if (skipBytes > 0) {
		skipBytes -= buf.getLength();
		buf.setLength(0);
	    }
	    // Audio availability is reported once, on the first read after skipping ends.
	    if (skipBytes <= 0 && !reportedAudioAvailable) {
		platform.audioAvailable();
		reportedAudioAvailable = true;
	    }
	    if (log.timeAudioIn) {
		long t = System.currentTimeMillis();
		if (t - lastAudioInReport > 1000L) {
		    if (startAudioIn == 0L) startAudioIn = t;
		    long elapsed = t - startAudioIn;
		    // About once a second, logs elapsed milliseconds and the lag of bytes received behind
		    // 16 bytes per millisecond, expressed in milliseconds.
		    log.time("audioIn {" + elapsed + "," + (elapsed * 16L - total) / 16L +
			     "}");
		    lastAudioInReport = t;
		}
		total += buf.getLength();
	    }
	    try {
		// Emptied buffers add nothing to either copy, and writeBuffer does nothing for a null
		// stream.
		writeBuffer(recvStream, buf);
		if (recordedData != null) {
		    writeBuffer(recordedData, buf);
		    // stop once the maximum recording length is reached
		    if (maxLength > 0L && recordedData.size() > maxLength) {
			platform.stopRecording();
		    }
		}
	    } catch (Exception ex) {
		// Failures are logged rather than thrown, so the recognizer's read still gets its audio.
		log.internal(ex, true);
	    }
	}

	public void setTransferHandler(BufferTransferHandler transferHandler) {
	    // The source pushes to the tap handler, which calls the recognizer's handler with the tap
	    // stream.
	    sourceInputStream.setTransferHandler(tapTransferHandler);
	    recoTransferHandler = transferHandler;
	}

	public Format getFormat() {
	    return sourceInputStream.getFormat();
	}

	public ContentDescriptor getContentDescriptor() {
	    return null;
	}

	public long getContentLength() { return 0L; }
	public boolean endOfStream() { return false; }
	public Object[] getControls() { return null; }
	public Object getControl(String name) { return null; }
    };

    DataSource tapDataSource = new TapDataSource(this);

    //---------------------------------------------------------------------------------------------

    public void markDTMF() {
	if (recvStream != null) {
	    // Writes a short fixed marker into the debug dump so DTMF positions can be found in
	    // recv.raw.
	    byte[] bytes = { 0, 100, 0, 100 };
	    try { recvStream.write(bytes, 0, bytes.length); }
	    catch (IOException ie) { log.internal(ie); }
	}
    }

    private boolean willRecord = false;
    private long startTime = 0L;
    private long maxLength = 0L;
    
    public boolean enableRecording(long maxTime) {
	// Converts milliseconds to bytes; for example, 5000 ms at 8000 Hz gives 80000. A maxTime of 0
	// gives 0, which disables the limit.
	maxLength = (long) (maxTime * inputFormat.getSampleRate() * 2.0 / 1000.0);
	willRecord = true;

	return true;
    }

    public void startRecording() {
	// Does nothing unless enableRecording was called since the last stop.
	if (willRecord) {
	    if (config.reSyncAudio) {
		platform.reSyncAudio();
	    }
	    log.log("A", "recording started");
	    // The tap stream starts appending to this new buffer on its next read.
	    recordedData = new RecordedData();
	    startTime = System.currentTimeMillis();
	}
    }

    protected static class RecordedData extends ByteArrayOutputStream {

	/**
	 * Only shrinks the count, so bytes that were never written are never exposed.
	 */
	void setCount(int count) {
	    if (count < this.count) this.count = count;
	}
    }

    protected static class BaseRecording
	extends ResampleClip
	implements FormData {

	protected byte[] data;
	protected String type;

	private final BaseMedia media;

	BaseRecording(BaseMedia media, byte[] data, String type)
	    throws Exception {

	    // Plays back from the capture rate to the output rate.
	    super(new ByteArrayInputStream(data),
		  (float) media.inputFormat.getSampleRate(),
		  (float) media.outputFormat.getSampleRate());

	    this.media = media;

	    this.type = type;
	    this.data = data;
	}

	public long size() {
	    return data.length;
	}

	public long duration() {
	    // Bytes / 2 gives samples, and samples / rate gives milliseconds; for example, 16000 bytes
	    // at 8000 Hz is 1000 ms.
	    return (long) (1000L * size() / 2L / inRate);
	}

	public String getType() {
	    return type;
	}
	    
	public void write(OutputStream out) throws IOException {
	    javax.sound.sampled.AudioFormat targetFormat =
		new javax.sound.sampled.AudioFormat(outRate, 16, 1, true, false);
	    // the AudioInputStream length is given in sample frames, not bytes
	    int alen = (int) ((outRate / inRate) *
			      data.length / 2);
	    // The clip itself is the sample source for the written stream, so it is reset first.
	    reset();
	    AudioInputStream ain = new AudioInputStream(this,
							targetFormat, alen);
	    // Only these two MIME types produce output; any other type writes nothing.
	    if (type.equals("audio/basic")) {
		AudioSystem.write(ain, AudioFileFormat.Type.AU, out);
	    } else if (type.equals("audio/wav")) {
		AudioSystem.write(ain, AudioFileFormat.Type.WAVE, out);
	    }
	}

	public String toString() { return "(recorded audio clip)"; }
    }

    /**
     * Copies the buffered bytes; subclasses may build a different recording type.
     */
    protected BaseRecording makeRecording(String type) throws Exception {
	return new BaseRecording(this, recordedData.toByteArray(), type);
    }

    public FormData stopRecording(long endTime, String type)
	throws Exception {

	// A stop without a running recording first tries to start one, so the result is trimmed
	// against the current time.
	if (recordedData == null) {
	    startRecording();
	}
	log.log("A", "recording stopped");
	willRecord = false;
	// An end before the start is clamped, which yields an empty recording.
	if (endTime < startTime) endTime = startTime;
	int bpms = (int) (2.0 * inputFormat.getSampleRate());
	// The buffer is trimmed to the elapsed time; for example, 1500 ms at 8000 Hz keeps 24000
	// bytes. If less audio arrived, setCount keeps all of it.
	recordedData.setCount((int) ((endTime - startTime) * bpms / 1000L));
	BaseRecording result = makeRecording(type);
	// Clearing the buffer ends the tap's appending and makes isRecording false.
	recordedData = null;

	return result;
    }

    public boolean isRecording() {
	return recordedData != null;
    }
    
    /**
     * Non-null exactly while recording; the tap stream checks it on every read.
     */
    private RecordedData recordedData = null;
}
