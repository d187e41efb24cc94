/*
 * Runs the recognizer obtained from Central against an engine that takes its utterances from a
 * text file, one line each. register empties the file and names it in a system property. say
 * appends a line and waits for the listener that recognizer() installs to queue a result, so each
 * say consumes one result. Tests that use recognizer() share one instance, so they enable their
 * grammars, commit, and disable them again in finally, and each loads grammars under names no
 * other test uses.
 */
package com.ibm.speech.recognition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.speech.util.InstallTest;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.speech.Central;
import javax.speech.recognition.DictationGrammar;
import javax.speech.recognition.FinalDictationResult;
import javax.speech.recognition.FinalRuleResult;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.Result;
import javax.speech.recognition.ResultAdapter;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.RuleGrammar;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecognitionTest {
  /**
   * Absolute, so the engine finds the file whatever its working directory is.
   */
  static File input = new File("target/speech-input.txt").getAbsoluteFile();
  static BlockingQueue<Object> results = new LinkedBlockingQueue<>();
  static Recognizer recognizer;

  @BeforeClass
  public static void register() throws Exception {
    InstallTest.register();
    // Emptied at the start so lines from an earlier run are not heard again.
    input.delete();
    input.createNewFile();
    // What the stand-in engine hears, a line an utterance.
    System.setProperty("com.ibm.speech.recognition.input", input.getPath());
  }

  /** The recognizer from Central, allocated and resumed, with a listener that queues results. */
  static synchronized Recognizer recognizer() throws Exception {
    // Created on the first call and kept for the rest of the class.
    if (recognizer == null) {
      recognizer = Central.createRecognizer(null);
      recognizer.allocate();
      recognizer.resume();
      recognizer.requestFocus();
      recognizer.addResultListener(new ResultAdapter() {
        public void resultAccepted(ResultEvent e) { results.add(e.getSource()); }
        // A rejection is queued as text with the token count, so tests compare it with strings
        // such as "rejected 2".
        public void resultRejected(ResultEvent e) { results.add("rejected " + ((Result) e.getSource()).numTokens()); }
      });
    }
    return recognizer;
  }

  static Object say(String line) throws Exception {
    // Append mode keeps the earlier lines in the file.
    try (FileWriter w = new FileWriter(input, true)) {
      w.write(line + "\n");
    }
    // Waits at most ten seconds; a missing result fails the test and names the line.
    Object r = results.poll(10, TimeUnit.SECONDS);
    assertTrue("no result for " + line, r != null);
    return r;
  }

  static String words(Result r, boolean written) {
    StringBuilder sb = new StringBuilder();
    // Joins the best tokens with single spaces, using written text for dictation checks and spoken
    // text for rule checks.
    for (ResultToken t : r.getBestTokens()) sb.append(sb.length() > 0 ? " " : "").append(written ? t.getWrittenText() : t.getSpokenText());
    return sb.toString();
  }

  @Test
  public void testTestCreatesTheRecognizerThatAllocatesAndResumes() throws Exception {
    Thread main = new Thread(() -> com.ibm.speech.recognition.Test.main(new String[0]));
    main.setDaemon(true);
    main.start();
    // Polls every 50 ms, up to 200 times or ten seconds in all, for Test.main to publish its
    // recognizer.
    for (int i = 0; i < 200 && com.ibm.speech.recognition.Test.recognizer == null; i++) Thread.sleep(50);
    Recognizer r = com.ibm.speech.recognition.Test.recognizer;
    assertEquals(Locale.US, r.getEngineModeDesc().getLocale());
    // Requires the object that Test.main stored to be the one that recognizer() hands out.
    assertSame(r, recognizer());
    r.waitEngineState(Recognizer.ALLOCATED | Recognizer.RESUMED);
  }

  @Test
  public void testRuleGrammarGivesTokensAndTagsAndRejectsOffGrammarLines() throws Exception {
    Recognizer r = recognizer();
    RuleGrammar g = r.loadJSGF(new StringReader("#JSGF V1.0;\ngrammar moves;\n"
        + "public <go> = (go | walk) {move} to the (door {d} | window {w});\n"));
    g.setEnabled(true);
    r.commitChanges();
    try {
      FinalRuleResult res = (FinalRuleResult) say("walk to the window");
      assertEquals("walk to the window", words(res, false));
      assertSame(g, res.getRuleGrammar(0));
      // Tags come back in the order matched: move for walk, then w for window.
      assertArrayEquals(new String[] {"move", "w"}, res.getTags());
      // Lines off the grammar are rejected, not accepted, and the text carries the token count of
      // the rejected result.
      assertEquals("rejected 2", say("fly to the moon"));
      assertEquals("rejected 4", say("window the to walk"));
    } finally {
      g.setEnabled(false);
      r.commitChanges();
    }
  }

  /** Says a line that must come back as the rule of the grammar, with all its words and these tags. */
  static void assertRule(String line, RuleGrammar g, String rule, String... tags) throws Exception {
    Object r = say(line);
    assertTrue(line + " gave " + r, r instanceof FinalRuleResult);
    FinalRuleResult res = (FinalRuleResult) r;
    assertEquals(line, words(res, false));
    assertSame(g, res.getRuleGrammar(0));
    assertEquals(rule, res.getRuleName(0));
    assertArrayEquals(tags, res.getTags());
  }

  @Test
  public void testEachLineGoesToTheEnabledRuleItMatches() throws Exception {
    Recognizer r = recognizer();
    RuleGrammar doors = r.loadJSGF(new StringReader("#JSGF V1.0;\ngrammar doors;\n"
        + "public <open> = open the (door {od} | window {ow});\npublic <close> = close the door {cd};\n"));
    RuleGrammar phone = r.loadJSGF(new StringReader("#JSGF V1.0;\ngrammar phone;\npublic <call> = call (john {j} | mary {m});\n"));
    doors.setEnabled(true);
    phone.setEnabled(true);
    r.commitChanges();
    try {
      // whichever rule the engine tries first, two of these lines do not match it
      assertRule("open the window", doors, "open", "ow");
      assertRule("close the door", doors, "close", "cd");
      assertRule("call john", phone, "call", "j");
    } finally {
      doors.setEnabled(false);
      phone.setEnabled(false);
      r.commitChanges();
    }
  }

  @Test
  public void testRuleGrammarBesideDictationTakesLinesWithOptionalPartsLeftOut() throws Exception {
    Recognizer r = recognizer();
    RuleGrammar g = r.loadJSGF(new StringReader("#JSGF V1.0;\ngrammar pizza;\n"
        + "public <order> = [please] i want one (small {s} | large {l}) pizza;\n"));
    DictationGrammar d = r.getDictationGrammar(null);
    g.setEnabled(true);
    d.setEnabled(true);
    r.commitChanges();
    try {
      assertRule("i want one small pizza", g, "order", "s");
      // A line the pizza rule cannot match goes to dictation.
      assertTrue(say("i want two pizzas") instanceof FinalDictationResult);
    } finally {
      g.setEnabled(false);
      d.setEnabled(false);
      r.commitChanges();
    }
  }

  @Test
  public void testRuleGrammarBesideDictationTakesRulesOfOtherGrammars() throws Exception {
    Recognizer r = recognizer();
    r.loadJSGF(new StringReader("#JSGF V1.0;\ngrammar cities;\npublic <city> = boston {b} | denver {d};\n"));
    RuleGrammar g = r.loadJSGF(new StringReader("#JSGF V1.0;\ngrammar flights;\npublic <fly> = fly to <cities.city>;\n"));
    DictationGrammar d = r.getDictationGrammar(null);
    g.setEnabled(true);
    d.setEnabled(true);
    r.commitChanges();
    try {
      // The imported rule's tag d comes back on the flights rule.
      assertRule("fly to denver", g, "fly", "d");
    } finally {
      g.setEnabled(false);
      d.setEnabled(false);
      r.commitChanges();
    }
  }

  @Test
  public void testAllocateThatFailsCanBeRetried() throws Exception {
    // a recognizer of its own, not yet allocated
    Recognizer r = (Recognizer) ((IBMRecognizerModeDesc) Central.availableRecognizers(null).elementAt(0)).createEngine();
    // no engine server listens there
    System.setProperty("com.ibm.speech.recognition.host", "127.0.0.1:1");
    try {
      r.allocate();
      fail("allocated without an engine");
    } catch (RuntimeException e) {
      // A failed allocate leaves the engine DEALLOCATED, and allocate may then be called again.
      assertTrue(r.testEngineState(Recognizer.DEALLOCATED));
    } finally {
      System.clearProperty("com.ibm.speech.recognition.host");
    }
    r.allocate();
    try {
      assertTrue(r.testEngineState(Recognizer.ALLOCATED));
    } finally {
      // Deallocated so this second engine does not stay open after the test.
      r.deallocate();
    }
  }

  @Test
  public void testDictationGivesWrittenText() throws Exception {
    Recognizer r = recognizer();
    DictationGrammar d = r.getDictationGrammar(null);
    d.setEnabled(true);
    r.commitChanges();
    try {
      FinalDictationResult res = (FinalDictationResult) say("hello comma world period");
      // The spoken words "comma" and "period" come back written as punctuation.
      assertEquals("hello , world .", words(res, true));
      // Token 1 is the comma; its spacing hint must have the ATTACH_PREVIOUS bit set, and masking
      // lets other bits be set as well.
      assertEquals(ResultToken.ATTACH_PREVIOUS, res.getBestToken(1).getSpacingHint() & ResultToken.ATTACH_PREVIOUS);
      // Waits up to ten seconds for the engine to return to LISTENING after the result.
      for (int i = 0; i < 200 && !r.testEngineState(Recognizer.LISTENING); i++) Thread.sleep(50);
      assertTrue("listening again after a dictation result", r.testEngineState(Recognizer.LISTENING));
    } finally {
      d.setEnabled(false);
      r.commitChanges();
    }
  }
}
