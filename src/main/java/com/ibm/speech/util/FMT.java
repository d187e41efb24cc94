/*
 * Immutable pair of a sample rate and a bit depth that describes an audio format.
 */
package com.ibm.speech.util;

public class FMT {
  public final static String sccsid = "@(#) com/ibm/speech/util/FMT.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 16:06:10 extracted 02/05/31 23:09:58";
  public final static String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  private float rate;
  private int bits;
  public FMT( float rate, int bits ) {
    this.rate = rate;
    this.bits = bits;
  }
  public float getRate() {
    return rate;
  }
  public int getBits() {
    return bits;
  }
  /**
   * Overloads rather than overrides Object.equals, so it applies only where the argument's static
   * type is FMT; the rate is compared with exact float equality.
   */
  public boolean equals( FMT f ) {
    return f != null && f.rate == rate && f.bits == bits;
  }
  public String toString() {
    // For rate 8000 and bits 16 this gives [16 bit, 8.0 kHz].
    return "[" + bits + " bit, " + (rate / 1000.0) + " kHz]";
  }
}
