package com.ibm.speech.synthesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.speech.synthesis.SynthesisTest.Events;
import com.ibm.speech.util.InstallTest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;

import javax.speech.Central;
import javax.speech.synthesis.Synthesizer;

import org.junit.Test;

public class RemoteSynthesisTest {
  /**
   * FactoryImpl serves in a JVM of its own, under its security manager and policy file, bound in a
   * registry on the default port of this machine's loopback; this JVM speaks through it.
   */
  @Test
  public void testSpeaksThroughTheFactoryOnLoopback() throws Exception {
    InstallTest.register();
    Registry registry = registry();
    String java = System.getProperty("java.home") + "/bin/java";
    Process server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
        "-Djava.security.policy=java.policy",
        "-Djava.library.path=" + System.getProperty("java.library.path"),
        "com.ibm.speech.synthesis.FactoryImpl").redirectErrorStream(true).start();
    try {
      BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
      for (String line = ""; !line.startsWith("bound "); line = out.readLine())
        assertNotNull("FactoryImpl ended before it was bound", line);
      Synthesizer synth = Central.createSynthesizer(null);
      synth.deallocate();
      System.setProperty("com.ibm.speech.synthesis.host", "localhost");
      synth.allocate();
      Events ev = new Events();
      SynthesisTest.speakAndWait(synth, "far away", true, ev);
      assertEquals("[top:far away, started:null, word:far, word:away, ended:null]", ev.seen.toString());
      assertEquals("made synth", out.readLine().substring(0, 10));
      synth.deallocate();
    } finally {
      System.clearProperty("com.ibm.speech.synthesis.host");
      server.destroy();
      server.waitFor();
      UnicastRemoteObject.unexportObject(registry, true);
    }
  }

  /**
   * FactoryImpl binds in the registry on the default port, so this JVM must hold that port: a
   * parallel run of this test is waited for, a registry of another process fails the test.
   */
  static Registry registry() throws Exception {
    for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(500)) {
      try {
        return LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
      } catch (ExportException e) {
        if (System.currentTimeMillis() > end)
          throw new AssertionError("port " + Registry.REGISTRY_PORT + " is held by another process", e);
      }
    }
  }
}
