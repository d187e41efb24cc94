package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MiniTest {

  /**
   * vxml.mini through Main.make: the mini bundle, NanoParser for the documents, the recognizer
   * from Central and MiniSynthesizer, which writes each prompt as a line, the clip as its text.
   */
  @Test
  public void testMiniRunsADocumentThroughMake() throws Exception {
    File dir = BrowserChild.folder("mini");
    Files.write(new File(dir, "mini.vxml").toPath(), LiveMediaTest.DOC.getBytes());
    Files.write(new File(dir, "chime.wav").toPath(), new byte[0]);
    Files.write(new File(dir, "said.txt").toPath(), "coffee\n".getBytes());
    BrowserChild.Run run = new BrowserChild.Run(dir, "-Dvxml.mini=true",
        "-Dcom.ibm.speech.recognition.input=said.txt",
        BrowserChild.class.getName(), new File(dir, "jh").getPath(), "-make", "file:mini.vxml");
    assertEquals("(audio clip)", run.waitFor("(audio clip)"));
    assertEquals("Welcome.", run.waitFor("Welcome."));
    assertEquals("Coffee or tea?", run.waitFor("Coffee or tea?"));
    // the turn goes on on the engine's thread, while make returns
    assertEquals("You said coffee.", run.waitFor("You said coffee."));
    assertTrue(run.lines.stream().anyMatch(l -> l.endsWith("H: coffee")));
    if (!run.lines.contains("make returned")) run.waitFor("make returned");
    run.process.destroy();
  }
}
