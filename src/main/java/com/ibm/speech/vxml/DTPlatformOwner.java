/*
 * Callbacks through which the VoiceXML platform reports a finished page with its exit value, hands
 * over an exception that ends the page, and asks the owner to transfer the call.
 */
package com.ibm.speech.vxml;

public interface DTPlatformOwner
{
  public static final String sccsid = "@(#) com/ibm/speech/vxml/DTPlatformOwner.java, Browser, Regent, updtIY31187 SID=1.6 modified 01/11/07 16:42:38 extracted 02/05/31 23:08:30";
  public static final String copyright = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  void pageComplete( String exitValue );

	void setException(Exception e);
	
	/**
	 * DTPlatform treats a null return as a completed transfer and appends any other returned
	 * string to the error.transfer event name.
	 */
	String transfer(String dest, boolean bridge, boolean crosslocale);
}
