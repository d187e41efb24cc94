/*
 * Stand-in for a sound device (speaker and microphone), for machines that have none: a
 * javax.sound.sampled mixer that plays to a file and hears from a file.
 */
package filemixer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * The mixer is served through META-INF/services. Its output lines write what is played to the
 * file named by the system property filemixer.played; its input lines read what is "heard" from
 * the file named by filemixer.heard, in real time, then silence. Both files hold raw PCM in the line's format.
 * Without the property, what is played is dropped and only silence is heard.
 */
public class FileMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("File mixer", "stubs", "plays to and hears from files", "1.0") {};

    public Mixer.Info[] getMixerInfo() {
	return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
	if (info != null && info != INFO) throw new IllegalArgumentException("no mixer " + info);
	return MIXER;
    }

    static final AudioFormat ANY = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
	AudioSystem.NOT_SPECIFIED, 16, 1, 2, AudioSystem.NOT_SPECIFIED, false);
    static final DataLine.Info SOURCE = new DataLine.Info(SourceDataLine.class, ANY);
    static final DataLine.Info TARGET = new DataLine.Info(TargetDataLine.class, ANY);

    static final Mixer MIXER = new Mixer() {
	public Mixer.Info getMixerInfo() { return INFO; }
	public Line.Info[] getSourceLineInfo() { return new Line.Info[] {SOURCE}; }
	public Line.Info[] getTargetLineInfo() { return new Line.Info[] {TARGET}; }
	public Line.Info[] getSourceLineInfo(Line.Info info) {
	    return isSource(info) ? getSourceLineInfo() : new Line.Info[0];
	}
	public Line.Info[] getTargetLineInfo(Line.Info info) {
	    return isTarget(info) ? getTargetLineInfo() : new Line.Info[0];
	}
	public boolean isLineSupported(Line.Info info) { return isSource(info) || isTarget(info); }
	public Line getLine(Line.Info info) throws LineUnavailableException {
	    AudioFormat f = (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0)
		? ((DataLine.Info) info).getFormats()[0] : null;
	    if (isSource(info)) return new Played(f);
	    if (isTarget(info)) return new Heard(f);
	    throw new IllegalArgumentException("no line " + info);
	}
	public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
	// Always returns an empty array, even while lines made by getLine are open; in Java Sound a
	// mixer's getSourceLines returns the source lines currently open on it.
	public Line[] getSourceLines() { return new Line[0]; }
	public Line[] getTargetLines() { return new Line[0]; }
	public void synchronize(Line[] lines, boolean maintainSync) {
	    throw new IllegalArgumentException("no synchronization");
	}
	public void unsynchronize(Line[] lines) {}
	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
	public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
	public void open() {}
	public void close() {}
	// The mixer counts as open from the start, and open and close do nothing; a Java Sound line is
	// closed until it is opened.
	public boolean isOpen() { return true; }
	public Control[] getControls() { return new Control[0]; }
	public boolean isControlSupported(Control.Type control) { return false; }
	public Control getControl(Control.Type control) { throw new IllegalArgumentException("no control " + control); }
	// Listeners are dropped, so no OPEN, START, STOP or CLOSE events ever reach them; Java Sound
	// lines notify their listeners of such status changes.
	public void addLineListener(LineListener listener) {}
	public void removeLineListener(LineListener listener) {}
    };

    static boolean isSource(Line.Info info) { return info.getLineClass() == SourceDataLine.class; }
    static boolean isTarget(Line.Info info) { return info.getLineClass() == TargetDataLine.class; }

    /** What the two lines share: format, state and position, counted in bytes. */
    abstract static class FileLine implements DataLine {
	AudioFormat format;
	boolean open, running;
	long bytes;

	FileLine(AudioFormat format) { this.format = format; }

	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException { open(format); }
	public void open(AudioFormat format) throws LineUnavailableException {
	    this.format = format;
	    open();
	}
	public void open() throws LineUnavailableException {
	    if (format == null || format.getSampleRate() == AudioSystem.NOT_SPECIFIED)
		throw new LineUnavailableException("no format given");
	    try {
		openFile();
	    } catch (IOException e) {
		throw (LineUnavailableException) new LineUnavailableException(e.toString()).initCause(e);
	    }
	    open = true;
	}
	abstract void openFile() throws IOException;
	public boolean isOpen() { return open; }
	public void start() { running = true; }
	public void stop() { running = false; }
	public boolean isRunning() { return running; }
	public boolean isActive() { return running; }
	public void drain() {}
	public void flush() {}
	public AudioFormat getFormat() { return format; }
	public int getBufferSize() { return format.getFrameSize() * (int) format.getSampleRate(); }
	/**
	 * Always reports one full second of bytes, whatever has been written or read; in Java Sound,
	 * available is what can be read or written without blocking, but Heard.read may still sleep
	 * after this says a full buffer is ready.
	 */
	public int available() { return getBufferSize(); }
	public int getFramePosition() { return (int) getLongFramePosition(); }
	public long getLongFramePosition() { return bytes / format.getFrameSize(); }
	public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1000000L / format.getSampleRate()); }
	public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
	public Control[] getControls() { return new Control[0]; }
	public boolean isControlSupported(Control.Type control) { return false; }
	public Control getControl(Control.Type control) { throw new IllegalArgumentException("no control " + control); }
	/**
	 * A line's listeners are dropped too, so opening, starting, stopping or closing it sends no
	 * LineEvent, unlike Java Sound.
	 */
	public void addLineListener(LineListener listener) {}
	public void removeLineListener(LineListener listener) {}

	static File file(String property) {
	    String name = System.getProperty(property);
	    return (name == null) ? null : new File(name);
	}
    }

    /** The speaker: what is written goes to the file at once. */
    static class Played extends FileLine implements SourceDataLine {
	OutputStream out;

	Played(AudioFormat format) { super(format); }
	public Line.Info getLineInfo() { return SOURCE; }

	void openFile() throws IOException {
	    File f = file("filemixer.played");
	    out = (f == null) ? OutputStream.nullOutputStream() : new FileOutputStream(f);
	}

	public int write(byte[] b, int off, int len) {
	    try {
		out.write(b, off, len);
		out.flush();
	    } catch (IOException e) {
		throw new IllegalStateException(e);
	    }
	    bytes += len;
	    return len;
	}

	public void close() {
	    try {
		if (out != null) out.close();
	    } catch (IOException e) {
	    }
	    open = running = false;
	}
    }

    /** The microphone: reads give the file's bytes, then silence, no faster than the line's rate. */
    static class Heard extends FileLine implements TargetDataLine {
	InputStream in;
	long started;

	Heard(AudioFormat format) { super(format); }
	public Line.Info getLineInfo() { return TARGET; }

	void openFile() throws IOException {
	    File f = file("filemixer.heard");
	    in = (f == null) ? InputStream.nullInputStream() : new FileInputStream(f);
	}

	public void start() {
	    if (!running) started = System.currentTimeMillis() - getMicrosecondPosition() / 1000;
	    super.start();
	}

	public int read(byte[] b, int off, int len) {
	    len -= len % format.getFrameSize();
	    // wait until the audio asked for has been "spoken"
	    long due = started + (long) ((bytes + len) * 1000L / (format.getFrameSize() * format.getSampleRate()));
	    long wait = due - System.currentTimeMillis();
	    if (wait > 0) {
		try {
		    Thread.sleep(wait);
		} catch (InterruptedException e) {
		    Thread.currentThread().interrupt();
		    return 0;
		}
	    }
	    int n = 0;
	    try {
		while (n < len) {
		    int r = in.read(b, off + n, len - n);
		    if (r < 0) break;
		    n += r;
		}
	    } catch (IOException e) {
		throw new IllegalStateException(e);
	    }
	    java.util.Arrays.fill(b, off + n, off + len, (byte) 0);
	    bytes += len;
	    return len;
	}

	public void close() {
	    try {
		if (in != null) in.close();
	    } catch (IOException e) {
	    }
	    open = running = false;
	}
    }
}
