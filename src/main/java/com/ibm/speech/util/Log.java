/*
 * Static logging in which each entry is prefixed with the milliseconds elapsed since a start time,
 * zero-padded to eight digits.
 */
package com.ibm.speech.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class Log {
  public final static String sccsid = "@(#) com/ibm/speech/util/Log.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 16:06:14 extracted 02/05/31 23:09:58";
  public final static String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  static PrintWriter audWriter;
  /**
   * Stays 0 until setStartTime is called, so timestamps are then full epoch milliseconds and are
   * not padded.
   */
  static long startTime;

  static final String zeroes = "00000000";

  static {
    try {
      // audio.log opens in the working directory when the class loads. If that fails, audWriter
      // writes to standard error instead.
      FileOutputStream fos = new FileOutputStream( new File( "audio.log" ) );
      audWriter = new PrintWriter( fos, true );
    } catch( Exception e ) {
      e.printStackTrace();
      audWriter = new PrintWriter( System.err, true );
    }
  }

  public static void setStartTime( long y ) {
    startTime = y;
  }

  public static long getStartTime() {
    return startTime;
  }

  public static String tmString() {
    String y = String.valueOf( System.currentTimeMillis() - startTime );
    int i = zeroes.length();
    // For 1234 ms, y has length 4, zeroes.substring(4) is 0000, and the result is 00001234; values
    // of eight or more digits are left as they are.
    return ( y.length() < i )
      ? zeroes.substring( y.length() ) + y
      : y;
  }

  public static void aud( String x, String y ) {
    audWriter.println( tmString() + ": " + x + ": " + y );
  }

  public static void audn( String x, String y ) {
    // The writer flushes automatically only on println, so this unterminated entry is flushed
    // explicitly.
    audWriter.print( tmString() + ": " + x + ": " + y );
    audWriter.flush();
  }

  public static void naud( String x ) {
    // Writes the text alone, with no timestamp or label.
    audWriter.println( x );
  }
}
