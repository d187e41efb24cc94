/*
 * Audio input line with the same open, start, stop, flush and close lifecycle as SDL; AC pulls
 * data from it through read.
 */
package com.ibm.speech.util;

import java.io.IOException;

public interface TDL {
  public static final String sccsid = "@(#) com/ibm/speech/util/TDL.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 16:06:17 extracted 02/05/31 23:09:59";
  public static final String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  /**
   * Only read declares IOException, and AC treats a return of zero or less as the end of input.
   */
  public int read( byte[] data, int offset, int len ) throws IOException;
  public void open( FMT fmt ) throws Exception;
  public void start();
  public void stop();
  public void flush();
  public void close();
  public FMT getFormat();
}
