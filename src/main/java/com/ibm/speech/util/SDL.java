/*
 * Audio output line that is opened with an FMT and then started, stopped, flushed and closed; AC
 * feeds it through write.
 */
package com.ibm.speech.util;

public interface SDL {
  public static final String sccsid = "@(#) com/ibm/speech/util/SDL.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 16:06:15 extracted 02/05/31 23:09:58";
  public static final String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  public int write( byte[] data, int offset, int len );
  public void open( FMT fmt ) throws Exception;
  public void start();
  public void stop();
  public void flush();
  public void close();
  public FMT getFormat();
}
