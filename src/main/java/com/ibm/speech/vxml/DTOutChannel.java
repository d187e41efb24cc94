/*
 * Answers the Synthesizer interface without producing any speech, so the platform can query engine
 * state. The only state kept is a bit set: allocate and deallocate replace the allocation bit,
 * pause and resume swap the pause bits, and reads add QUEUE_EMPTY.
 */
package com.ibm.speech.vxml;

import com.ibm.telephony.directtalk.TraceListener;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.speech.AudioManager;
import javax.speech.Engine;
import javax.speech.EngineListener;
import javax.speech.EngineModeDesc;
import javax.speech.EngineProperties;
import javax.speech.VocabManager;
import javax.speech.synthesis.Speakable;
import javax.speech.synthesis.SpeakableListener;
import javax.speech.synthesis.Synthesizer;
import javax.speech.synthesis.SynthesizerProperties;

/**
 * Output channel of the DirectTalk platform. Prompts do not pass through here: DTPlatform.speak
 * queues them on the DTInChannel, which plays them on the call. This synthesizer only holds the
 * states the platform asks about; its queue is always empty.
 */
class DTOutChannel implements Synthesizer
{
  TraceListener tl1 = null;
  /**
   * Starts deallocated and resumed. Each transition clears the opposite bit, so exactly one of
   * PAUSED and RESUMED is set.
   */
  private long state = Engine.DEALLOCATED | Engine.RESUMED;

  /**
   * The mask keeps only the pause bits, so DEALLOCATED|RESUMED becomes ALLOCATED|RESUMED.
   */
  public void allocate() { state = Engine.ALLOCATED | (state & (Engine.PAUSED | Engine.RESUMED)); }
  public void deallocate() { state = Engine.DEALLOCATED | (state & (Engine.PAUSED | Engine.RESUMED)); }
  public void pause() { state = (state & ~Engine.RESUMED) | Engine.PAUSED; }
  public void resume() { state = (state & ~Engine.PAUSED) | Engine.RESUMED; }
  public long getEngineState() { return state | Synthesizer.QUEUE_EMPTY; }
  /**
   * True only when every bit of s is set, e.g. ALLOCATED|QUEUE_EMPTY after allocate.
   */
  public boolean testEngineState(long s) { return (getEngineState() & s) == s; }
  /**
   * Returns at once, even for a state that is never reached.
   */
  public void waitEngineState(long s) { }

  /**
   * Requests are dropped and listeners are neither stored nor called.
   */
  public void speak(Speakable s, SpeakableListener l) { }
  public void speak(URL u, SpeakableListener l) { }
  public void speak(String s, SpeakableListener l) { }
  public void speakPlainText(String s, SpeakableListener l) { }
  public String phoneme(String s) { return null; }
  /**
   * An empty enumeration, matching QUEUE_EMPTY.
   */
  public Enumeration enumerateQueue() { return new Vector().elements(); }
  public void cancel() { }
  public void cancel(Object o) { }
  public void cancelAll() { }

  public SynthesizerProperties getSynthesizerProperties() { return null; }
  public void addSpeakableListener(SpeakableListener l) { }
  public void removeSpeakableListener(SpeakableListener l) { }
  public AudioManager getAudioManager() { return null; }
  public VocabManager getVocabManager() { return null; }
  public EngineProperties getEngineProperties() { return null; }
  public EngineModeDesc getEngineModeDesc() { return null; }
  public void addEngineListener(EngineListener l) { }
  public void removeEngineListener(EngineListener l) { }
}
