/*
 * Tests Install, which writes the two engines' central class names into speech.properties. It also
 * offers register, used by other tests, which installs once into folders under target and makes
 * javax.speech.Central read from there. install points user.home and java.home at given folders
 * around Install.main and always restores both, and load reads a properties file back.
 */
package com.ibm.speech.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import javax.speech.Central;

import org.junit.Test;

public class InstallTest {
  /**
   * The speech.properties keys that name each engine's central class.
   */
  static final String SYNTH = "com.ibm.speech.synthesis.EngineCentral";
  static final String RECO = "com.ibm.speech.recognition.EngineCentral";

  /**
   * Runs Install with user.home and java.home pointed at the given folders, so that nothing is
   * written into the JDK.
   */
  static void install(File userHome, File javaHome) {
    // Saved so the finally block can restore them even when Install.main throws, leaving later
    // code with the real homes.
    String uh = System.getProperty("user.home"), jh = System.getProperty("java.home");
    // Install writes lib/speech.properties under java.home, as the test below reads it, so lib
    // must exist first.
    new File(javaHome, "lib").mkdirs();
    System.setProperty("user.home", userHome.getPath());
    System.setProperty("java.home", javaHome.getPath());
    try {
      Install.main(new String[0]);
    } finally {
      System.setProperty("user.home", uh);
      System.setProperty("java.home", jh);
    }
  }

  static Properties load(File f) throws IOException {
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream(f)) {
      p.load(in);
    }
    return p;
  }

  /**
   * Registers both engines in target/speech-home/speech.properties with Install, and has
   * javax.speech.Central, which reads user.home's file once, read it from there.
   */
  public static synchronized void register() throws Exception {
    File home = new File("target/speech-home").getAbsoluteFile();
    File props = new File(home, "speech.properties");
    // Zero length means the file is missing or empty. The empty file is created before install,
    // because Install updates the user's file only when it exists; the JDK copy goes under
    // target/speech-jdk.
    if (props.length() == 0) {
      home.mkdirs();
      props.createNewFile();
      install(home, new File("target/speech-jdk").getAbsoluteFile());
    }
    String uh = System.getProperty("user.home");
    System.setProperty("user.home", home.getPath());
    // The read happens while user.home points at target/speech-home, and the finally block puts
    // the real home back.
    try {
      Central.availableSynthesizers(null);
    } finally {
      System.setProperty("user.home", uh);
    }
  }

  @Test
  public void registersBothEnginesKeepingOtherKeys() throws IOException {
    File dir = Files.createTempDirectory("install").toFile();
    File home = new File(dir, "home"), jdk = new File(dir, "jdk");
    home.mkdirs();
    // The user's file is only updated when it exists; the JDK's is always written.
    install(home, jdk);
    // No user file existed, so the first install left the home folder without one.
    assertFalse(new File(home, "speech.properties").exists());
    Properties p = load(new File(jdk, "lib/speech.properties"));
    assertEquals("com.ibm.speech.synthesis.IBMEngineCentral", p.get(SYNTH));
    assertEquals("com.ibm.speech.recognition.IBMEngineCentral", p.get(RECO));

    // A user file naming another synthesis central, with an unrelated key; the second install must
    // replace the one, add the recognition key and keep other.key.
    try (FileOutputStream out = new FileOutputStream(new File(home, "speech.properties"))) {
      out.write((SYNTH + "=other.Central\nother.key=1\n").getBytes());
    }
    install(home, jdk);
    p = load(new File(home, "speech.properties"));
    assertEquals("com.ibm.speech.synthesis.IBMEngineCentral", p.get(SYNTH));
    assertEquals("com.ibm.speech.recognition.IBMEngineCentral", p.get(RECO));
    assertEquals("1", p.get("other.key"));
  }
}
