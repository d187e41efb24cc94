/*
 * Combines the variable, script, bite, prompt and string adders with addExec, through which
 * elements such as Assign register themselves.
 */
package com.ibm.speech.vxml;

public interface AddExec extends AddVar, AddScript, AddBite, AddPrompt, Parser.AddString {
  public final static String sccsid = "@(#) com/ibm/speech/vxml/AddExec.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:22 extracted 02/05/31 23:09:05";
  public final static String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  void addExec( Exec exec );
}
