/*
 * Checks Resample, which wraps a stream of 16-bit samples and brings it from one rate to another.
 * Rates within one percent pass through untouched, and a real change is refused unless
 * Main.resample is on. The two resampling tests therefore switch that static flag on and put back
 * the old value in finally.
 */
package com.ibm.speech.vxml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** How a clip's audio is brought to the output rate (BaseMedia's clips and recordings). */
public class ResampleTest {

  /**
   * Builds samples little-endian 16-bit samples, all equal to value: for 1234 (0x04D2) each pair
   * is 0xD2, then 0x04.
   */
  static byte[] constant(int samples, int value) {
    byte[] b = new byte[2 * samples];
    for (int i = 0; i < b.length; i += 2) {
      b[i] = (byte) value;
      b[i + 1] = (byte) (value >> 8);
    }
    return b;
  }

  @Test
  public void testRatesWithinOnePercentPassUnchangedOthersNeedResampling() throws Exception {
    byte[] in = constant(100, 1234);
    byte[] out = new byte[in.length];
    // 8050 is 50 above 8000, or 0.625 percent, so the bytes come back exactly as they went in.
    Resample same = new Resample(new ByteArrayInputStream(in), 8050, 8000);
    assertEquals(in.length, same.read(out, 0, out.length));
    assertArrayEquals(in, out);
    try {
      new Resample(new ByteArrayInputStream(in), 8000, 16000);
      fail("resampled without vxml.resample");
    } catch (Exception e) {
      assertEquals("sampling rate is 8000.0; need 16000.0", e.getMessage());
    }
  }

  @Test
  public void testDoublingTheRateGivesTwiceTheSamplesAtTheSameLevel() throws Exception {
    boolean was = Main.resample;
    Main.resample = true;
    try {
      // 800 input samples at twice the rate give about 1600, and the bounds allow up to 20 samples
      // lost at the ends.
      Resample r = new Resample(new ByteArrayInputStream(constant(800, 1000)), 8000, 16000);
      byte[] out = new byte[4000];
      int n = 0;
      for (int k; n < out.length && (k = r.read(out, n, out.length - n)) > 0; ) n += k;
      assertTrue(n + " bytes", n >= 2 * 1580 && n <= 2 * 1600);
      // away from the ends, where the filter's window runs off the input, the level is kept
      for (int i = 100; i < 1500; i++) {
        // The low byte is masked to stay positive while the high byte keeps its sign, which
        // rebuilds a signed 16-bit sample.
        int v = (out[2 * i] & 0xFF) | (out[2 * i + 1] << 8);
        assertTrue("sample " + i + " is " + v, Math.abs(v - 1000) <= 2);
      }
    } finally {
      Main.resample = was;
    }
  }

  @Test
  public void testReadingInPiecesFillsTheBufferInOrderUntilEndOfStream() throws Exception {
    boolean was = Main.resample;
    Main.resample = true;
    try {
      Resample r = new Resample(new ByteArrayInputStream(constant(800, 1000)), 8000, 16000);
      byte[] out = new byte[4000];
      int n = 0, k = 0;
      // growing pieces, each read to where the last one ended, until the end of the stream
      for (int piece = 200; piece <= 8000; piece += 200) {
        if ((k = r.read(out, n, Math.min(piece, out.length - n))) < 0) break;
        n += k;
      }
      // Only a read returning -1 ends the loop early, so k shows that the stream reported its end.
      assertEquals(-1, k);
      assertTrue(n + " bytes", n >= 2 * 1580 && n <= 2 * 1600);
      for (int i = 100; i < 1500; i++) {
        int v = (out[2 * i] & 0xFF) | (out[2 * i + 1] << 8);
        assertTrue("sample " + i + " is " + v, Math.abs(v - 1000) <= 2);
      }
    } finally {
      Main.resample = was;
    }
  }
}
