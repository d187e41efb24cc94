/*
 * Implemented by containers that take child Bite objects through addBite, which may throw Event.
 */
package com.ibm.speech.vxml;

interface AddBite {
  public final static String sccsid = "@(#) com/ibm/speech/vxml/AddBite.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:20 extracted 02/05/31 23:09:04";
  public final static String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  void addBite( Bite bite ) throws Event;
}
