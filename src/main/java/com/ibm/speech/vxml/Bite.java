/*
 * Implemented by objects that supply data through getBiteData, whose boolean argument changes what
 * Audio returns.
 */
package com.ibm.speech.vxml;

interface Bite {
  public final static String sccsid = "@(#) com/ibm/speech/vxml/Bite.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:32 extracted 02/05/31 23:09:05";
  public final static String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  public Object getBiteData( boolean synthRequest ) throws Event;
}
