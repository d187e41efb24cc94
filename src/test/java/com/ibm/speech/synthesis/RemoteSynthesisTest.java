package com.ibm.speech.synthesis;

import static org.junit.Assert.assertEquals;

import com.ibm.speech.synthesis.SynthesisTest.Events;
import com.ibm.speech.util.InstallTest;

import java.io.BufferedReader;
import java.io.File;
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
    Registry registry = null;
    try {
      registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
    } catch (ExportException e) {
      // another test of this JVM has made it already
    }
    String java = System.getProperty("java.home") + "/bin/java";
    Process server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
        "-Djava.security.policy=006_synthesis/java.policy",
        "-Djava.library.path=" + System.getProperty("java.library.path"),
        "com.ibm.speech.synthesis.FactoryImpl").redirectErrorStream(true).start();
    try {
      BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
      for (String line; !(line = out.readLine()).startsWith("bound "); ) ;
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
      if (registry != null) UnicastRemoteObject.unexportObject(registry, true);
    }
  }
}
