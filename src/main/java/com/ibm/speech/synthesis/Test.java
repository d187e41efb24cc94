/*
 * Speaks one JSML sentence containing a large break through a javax.speech synthesizer obtained
 * from Central. main creates and allocates the engine and stores it in the static field that the
 * logging listener later uses to pause at markers. The file also defines listeners for event
 * logging and exit, and an audio sink that copies 16-bit samples to a file or stream.
 */
package com.ibm.speech.synthesis;

import com.ibm.speech.util.FMT;
import com.ibm.speech.util.SDL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.speech.Central;
import javax.speech.synthesis.SpeakableAdapter;
import javax.speech.synthesis.SpeakableEvent;
import javax.speech.synthesis.SpeakableListener;
import javax.speech.synthesis.Synthesizer;

public class Test
{
  static void pr(String s) {System.out.println(s);}

  /**
   * Ends the whole JVM as soon as a speakable finishes speaking.
   */
  static SpeakableListener exitWhenDone = new SpeakableAdapter () {
      public void speakableEnded(SpeakableEvent e) {
	System.out.println("exit");
	System.exit(0);
      }
    };


  /**
   * Assigned by main; markerReached reads it, so it must be set before any marker event arrives.
   */
  static Synthesizer synthesizer;

  /**
   * Prints every speakable event with its source and parameters to standard output.
   */
  static SpeakableListener listener = new SpeakableListener () {

      public void speakableStarted(SpeakableEvent e) {

	pr(e.getSource().toString() + " speakableStarted " + e.paramString());
      }

      public void speakableCancelled(SpeakableEvent e) {

	pr(e.getSource().toString() + " speakableCancelled " + e.paramString());
      }

      public void speakableEnded(SpeakableEvent e) {

	pr(e.getSource().toString() + " speakableEnded " + e.paramString());
      }

      public void markerReached(SpeakableEvent e) {

	pr(e.getSource().toString() + " markerReached " + e.paramString());
	// Pausing here stops output at each marker; nothing in this class resumes it.
	synthesizer.pause();
      }

      public void speakablePaused(SpeakableEvent e) {

	pr(e.getSource().toString() + " speakablePaused " + e.paramString());
      }

      public void speakableResumed(SpeakableEvent e) {

	pr(e.getSource().toString() + " speakableResumed " + e.paramString());
      }

      public void wordStarted(SpeakableEvent e) {

	pr(e.getSource().toString() + " wordStarted " + e.paramString());
      }

      public void topOfQueue(SpeakableEvent e) {

	pr(e.getSource().toString() + " topOfQueue " + e.paramString());
      }
    };


  private static
    class TestSDL implements SDL
  {
    OutputStream os;
    TestSDL(File f) throws Exception
    {
      os = new FileOutputStream(f);
    }
    TestSDL(OutputStream os) 
    {
      this.os = os;
    }

    /**
     * write treats length as a sample count, so 100 samples become 200 bytes.
     */
    static final int bytesPerSample = 2;

    /**
     * Writes length*2 bytes from offset and flushes at once; returns the sample count, or 0 if the
     * stream throws.
     */
    public int write(byte[] b, int offset, int length) 
    {
      try
	{
	  dbg("os.write " + (length*bytesPerSample));
	  os.write(b, offset, length*bytesPerSample);
	  os.flush();
	}
      catch (IOException e)
	{
	  e.printStackTrace();
	  return 0;
	}

      return length;
    }
    public int availableWrite() { return 0; }
    public void open() {}
    FMT fmt;
    /**
     * Only remembers the format for getFormat; the stream receives raw bytes without a header.
     */
    public void open(FMT fmt) { this.fmt = fmt; }
    public FMT getFormat() { return fmt; }
    public void flush() {}
    public void start() {}

    public void stop() {}
    /**
     * Flushes before closing so buffered samples reach the stream; errors are printed, not
     * rethrown.
     */
    public void close() 
    {
      try
	{
	  dbg("os.close() os " + os);
	  os.flush();
	  os.close();
	}
      catch (Exception e)
	{
	  e.printStackTrace();
	}
    }
  }

  public static void main(String[] args)
  {
    try
	    {
        // A null mode descriptor lets Central choose the synthesizer.
        synthesizer = Central.createSynthesizer(null);

      // The engine must be allocated before speak is called.
      synthesizer.allocate();

      // The BREAK element in this JSML text inserts a large pause between the words; no listener
      // is passed.
      synthesizer.speak("this is <BREAK SIZE=\"large\"/> a break", null);
	    }
    catch (Exception e)
	    {
	    e.printStackTrace();
	    }
  }


  static void dbg(String s) 
  {
    System.out.println(s);
  }
}
