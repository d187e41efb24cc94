/*
 * A Scope that also accepts a Param together with a name through addParam.
 */
package com.ibm.speech.vxml;

interface AddParam extends Scope {
  public final static String sccsid = "@(#) com/ibm/speech/vxml/AddParam.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:24 extracted 02/05/31 23:09:05";
  public final static String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  void addParam( String name, Param param );
}
