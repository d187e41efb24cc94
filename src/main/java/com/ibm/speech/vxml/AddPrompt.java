/*
 * A Scope that also accepts Prompt objects through addPrompt, which declares no checked exception.
 */
package com.ibm.speech.vxml;

interface AddPrompt extends Scope {
  public final static String sccsid = "@(#) com/ibm/speech/vxml/AddPrompt.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:26 extracted 02/05/31 23:09:05";
  public final static String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  void addPrompt( Prompt prompt );
}
