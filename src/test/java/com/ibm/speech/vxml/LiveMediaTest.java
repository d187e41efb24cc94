package com.ibm.speech.vxml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class LiveMediaTest {

  static final String DOC = "<?xml version='1.0'?>\n<vxml version='1.0'><form>"
      + "<block><audio src='chime.wav'/>Welcome.</block>"
      + "<field name='drink'><prompt>Coffee or tea?</prompt><grammar>coffee | tea</grammar>"
      + "<filled><prompt>You said <value expr='drink'/>.</prompt></filled></field>"
      + "</form></vxml>";

  static byte[] pattern(int length, int step) {
    byte[] b = new byte[length];
    for (int i = 0; i < length; i++) b[i] = (byte) (i * step + 1);
    return b;
  }

  /**
   * Main -live with the engines from Central and the file mixer for devices: the clip's samples
   * and the prompts' audio are played, the "heard" audio reaches the recognizer's side of the
   * tap (captured with vxml.debug.audio), and the spoken line fills the field.
   */
  @Test
  public void testLiveRunPlaysPromptsAndHears() throws Exception {
    File dir = BrowserChild.folder("live");
    Files.write(new File(dir, "live.vxml").toPath(), DOC.getBytes());
    byte[] clip = pattern(8820, 7);
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(clip),
        new AudioFormat(22050, 16, 1, true, false), clip.length / 2),
        AudioFileFormat.Type.WAVE, new File(dir, "chime.wav"));
    byte[] heard = pattern(20000, 3);
    Files.write(new File(dir, "heard.raw").toPath(), heard);
    File said = new File(dir, "said.txt"), played = new File(dir, "played.raw");
    Files.write(said.toPath(), new byte[0]);

    BrowserChild.Run run = new BrowserChild.Run(dir,
        "-Dcom.ibm.speech.recognition.input=said.txt",
        "-Dfilemixer.played=played.raw", "-Dfilemixer.heard=heard.raw",
        "-Dvxml.console=AEFHTVW?!C", "-Dvxml.debug.audio=true", "-Dvxml.trace.dir=" + dir + "/",
        BrowserChild.class.getName(), new File(dir, "jh").getPath(), "-live", "file:live.vxml");
    // the caller answers once the clip and the first two prompts have been played: the stand-in
    // engine's silence, 50 ms a letter at 22050 Hz
    long prompts = clip.length + 2 * (22050 * 50 / 1000) * "Welcome.Coffeeortea?".length();
    for (int i = 0; i < 300 && played.length() < prompts; i++) Thread.sleep(100);
    Files.write(said.toPath(), "tea\n".getBytes());
    run.waitFor("H: tea");
    run.waitFor("C: You said tea.");
    assertEquals(0, run.end());

    byte[] audio = Files.readAllBytes(played.toPath());
    assertArrayEquals(clip, Arrays.copyOf(audio, clip.length));
    assertTrue(audio.length + " bytes played", audio.length >= prompts);
    byte[] received = Files.readAllBytes(new File(dir, "recv.raw").toPath());
    assertTrue(received.length > 0);
    assertArrayEquals(Arrays.copyOf(heard, received.length), received);
  }
}
