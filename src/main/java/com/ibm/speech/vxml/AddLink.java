/*
 * Extends Parser.Finish with getLinkList, which returns a LinkList and may throw Event.
 */
package com.ibm.speech.vxml;

interface AddLink extends Parser.Finish {
  public final static String sccsid = "@(#) com/ibm/speech/vxml/AddLink.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:23 extracted 02/05/31 23:09:05";
  public final static String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  LinkList getLinkList() throws Event;
}
