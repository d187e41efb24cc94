/*
 * Checks the synthesizer that Central hands out once InstallTest.register has written
 * speech.properties. Each test gets a synthesizer before it runs, speaks through it, and compares
 * the Events listener's record with the expected order. The record is a list of "name:text"
 * strings, one per speakable event. speakAndWait is also used by RemoteSynthesisTest, and it
 * returns only once the queue is empty, so the record is complete when it is read. Phoneme lookup
 * and the rejection of malformed JSML are checked without a listener.
 */
package com.ibm.speech.synthesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.speech.util.InstallTest;

import java.util.ArrayList;
import java.util.List;

import javax.speech.Central;
import javax.speech.synthesis.JSMLException;
import javax.speech.synthesis.SpeakableEvent;
import javax.speech.synthesis.SpeakableListener;
import javax.speech.synthesis.Synthesizer;

import org.junit.Before;
import org.junit.Test;

public class SynthesisTest {
  /** The speakable events in order, as "name:text". */
  static class Events implements SpeakableListener {
    /**
     * The events in arrival order; the tests compare its toString, the "[a, b, c]" form, with a
     * literal.
     */
    final List<String> seen = new ArrayList<>();
    /**
     * The top-of-queue event carries the whole text given, markup included, a word event its word,
     * and started and ended give "null" in the expected strings.
     */
    void add(String name, SpeakableEvent e) { seen.add(name + ":" + e.getText()); }
    public void topOfQueue(SpeakableEvent e) { add("top", e); }
    public void speakableStarted(SpeakableEvent e) { add("started", e); }
    public void speakableEnded(SpeakableEvent e) { add("ended", e); }
    public void speakableCancelled(SpeakableEvent e) { add("cancelled", e); }
    public void speakablePaused(SpeakableEvent e) { add("paused", e); }
    public void speakableResumed(SpeakableEvent e) { add("resumed", e); }
    public void wordStarted(SpeakableEvent e) { add("word", e); }
    public void markerReached(SpeakableEvent e) { add("marker", e); }
  }

  /**
   * A fresh synthesizer for each test; the tests that do not go through Test.main allocate it
   * themselves.
   */
  Synthesizer synth;

  @Before
  public void register() throws Exception {
    // Must come before createSynthesizer, so that Central has read the file that names the
    // engines.
    InstallTest.register();
    synth = Central.createSynthesizer(null);
  }

  /**
   * plain picks speakPlainText, otherwise the text is parsed as JSML; ev listens to this one
   * speakable only, and the wait makes its list final before the caller reads it.
   */
  static void speakAndWait(Synthesizer synth, String text, boolean plain, Events ev) throws Exception {
    if (plain) synth.speakPlainText(text, ev);
    else synth.speak(text, ev);
    synth.waitEngineState(Synthesizer.QUEUE_EMPTY);
  }

  @Test
  public void testSpeaksPlainTextAndJsmlWithEventsAndMarkers() throws Exception {
    Events ev = new Events();
    // Test.main speaks without handing over a listener, so ev is put on the synthesizer itself and
    // taken off afterwards; later speakables then report only to their own Events.
    synth.addSpeakableListener(ev);
    com.ibm.speech.synthesis.Test.main(new String[0]);              // Central hands it the same synthesizer
    // Without this wait the listener could be removed before Test.main's speakable has sent all
    // its events.
    synth.waitEngineState(Synthesizer.QUEUE_EMPTY);
    synth.removeSpeakableListener(ev);
    // The BREAK element gives no word event, yet it still appears in the top-of-queue text.
    String jsml = "this is <BREAK SIZE=\"large\"/> a break";
    assertEquals("[top:" + jsml + ", started:null, word:this, word:is, word:a, word:break, ended:null]",
        ev.seen.toString());

    ev = new Events();
    speakAndWait(synth, "hello plain world", true, ev);
    assertEquals("[top:hello plain world, started:null, word:hello, word:plain, word:world, ended:null]", ev.seen.toString());

    ev = new Events();
    // The mark of EMP is reported both before and after "two", and MARKER once in its place: one,
    // m, two, m, e, three.
    jsml = "one <EMP MARK=\"m\">two</EMP> <MARKER MARK=\"e\"/>three";
    speakAndWait(synth, jsml, false, ev);
    assertEquals("[top:" + jsml + ", started:null, word:one, marker:m, word:two, marker:m, marker:e, word:three, "
        + "ended:null]", ev.seen.toString());
  }

  @Test
  public void testEmptyParagraphAndSentenceSpeakNothing() throws Exception {
    synth.allocate();
    Events ev = new Events();
    // The empty PARA and the SENT holding only a space add no word events between the three words.
    String jsml = "one <PARA></PARA> two <SENT> </SENT> three";
    speakAndWait(synth, jsml, false, ev);
    assertEquals("[top:" + jsml + ", started:null, word:one, word:two, word:three, ended:null]", ev.seen.toString());
  }

  @Test
  public void testPhonemesComeBackAsIpaThroughTheTable() throws Exception {
    synth.allocate();
    // The result keeps one group per input word, separated by a space as in the input.
    assertEquals("kæt ə", synth.phoneme("cat x"));
  }

  @Test
  public void testMalformedJsmlIsRejectedWithItsPlace() throws Exception {
    synth.allocate();
    try {
      // EMP is never closed, so speak throws instead of queueing; fail() catches the case where no
      // exception comes.
      synth.speak("one <EMP>two", null);
      fail();
    } catch (JSMLException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("line 1, char "));
    }
  }
}
