/*
 * A Scope that also accepts Script objects through addScript, which may throw Event.
 */
package com.ibm.speech.vxml;

public interface AddScript extends Scope {
  public final static String sccsid = "@(#) com/ibm/speech/vxml/AddScript.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:28 extracted 02/05/31 23:09:05";
  public final static String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  void addScript( Script script ) throws Event;
}
