package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Test;

public class CobrowserTest {

  /**
   * The host example: Main.make returns after the first document's turn, the host joins with
   * setCobrowser, and its visit of a second document runs the dialogue on the console, telling
   * the host of each page to show.
   */
  @Test
  public void testHostExampleMakesJoinsAndVisits() throws Exception {
    File base = new File("").getAbsoluteFile();
    BrowserChild.Run run = new BrowserChild.Run(base,
        "examples/CobrowserHost.java", "file:examples/welcome.vxml", "examples/cakes.vxml");
    run.waitFor("C: Welcome to the cake shop. The menu is on your screen.");
    assertTrue(run.waitFor("examples/cakes.html").startsWith("host shows file:"));
    run.waitFor("C: Which cake would you like, chocolate or lemon?");
    run.say("lemon");
    run.waitFor("H: lemon");
    run.waitFor("C: One lemon cake. Goodbye.");
    run.waitFor("examples/bye.html");
    assertEquals(0, run.end());
  }

  /** Given vxml.mini, the example makes the mini browser: its prompts are plain lines. */
  @Test
  public void testHostExampleMakesTheMiniBrowser() throws Exception {
    File dir = BrowserChild.folder("host"), examples = new File("examples").getAbsoluteFile();
    String cp = System.getProperty("java.class.path");
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
        "-cp", cp, "-d", dir.getPath(), "examples/CobrowserHost.java"));
    Files.write(new File(dir, "said.txt").toPath(), "lemon\n".getBytes());
    BrowserChild.Run run = new BrowserChild.Run(dir, "-cp", cp + File.pathSeparator + dir,
        "-Dvxml.mini=true", "-Dcom.ibm.speech.recognition.input=said.txt",
        BrowserChild.class.getName(), new File(dir, "jh").getPath(), "-main", "CobrowserHost",
        new File(examples, "welcome.vxml").toURI().toString(), examples + "/cakes.vxml");
    assertEquals("Which cake would you like, chocolate or lemon?", run.waitFor("or lemon?"));
    run.waitFor("H: lemon");
    run.waitFor("examples/bye.html");
    assertEquals(0, run.end());
  }
}
