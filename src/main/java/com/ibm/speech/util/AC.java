/*
 * Runs a background thread that copies audio from a TDL source into an SDL sink until the source
 * reports no more data.
 */
package com.ibm.speech.util;

import java.io.IOException;

public class AC extends Thread {
  public final static String sccsid = "@(#) com/ibm/speech/util/AC.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 16:06:08 extracted 02/05/31 23:09:58";
  public final static String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  final int samplesPerBuffer = 4410;
  final int bytesPerSample   = 2;
  /**
   * 4410 samples of 2 bytes each gives an 8820-byte buffer.
   */
  final int bytesPerBuffer   = samplesPerBuffer * bytesPerSample;

  TDL tdl;
  SDL sdl;

  /**
   * The fields are set before start() because run() reads them on the new thread, and that thread
   * begins as soon as the object is constructed.
   */
  public AC( TDL tdl, SDL sdl ) throws IOException {
    this.sdl = sdl;
    this.tdl = tdl;
    start();
  }

  public void run() {
    int cnt;
    byte[] buf = new byte[bytesPerBuffer];
    try {
      // The loop ends when read returns zero or less; any exception prints its trace and ends the
      // thread.
      while( (cnt = tdl.read( buf, 0, samplesPerBuffer ) ) > 0 ) {
        sdl.write( buf, 0, cnt );
        Thread.yield();
      }
    } catch( Exception e ) {
      e.printStackTrace();
      return;
    }
  }
}
