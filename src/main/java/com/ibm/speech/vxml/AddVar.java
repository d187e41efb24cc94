/*
 * A Scope that also accepts Var objects through addVar, which may throw Event.
 */
package com.ibm.speech.vxml;

public interface AddVar extends Scope {
  public final static String sccsid = "@(#) com/ibm/speech/vxml/AddVar.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:29 extracted 02/05/31 23:09:05";
  public final static String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  void addVar( Var var ) throws Event;
}
