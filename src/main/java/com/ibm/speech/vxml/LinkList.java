/*
 * A Menu named "_links" that collects link choices; Interpreter.process never makes it the current
 * dialog.
 */
package com.ibm.speech.vxml;

class LinkList extends Menu {

	public static final String sccsid = "@(#) com/ibm/speech/vxml/LinkList.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:41 extracted 02/05/31 23:09:08";

	public static final String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

	LinkList(Scope scope, String id) throws Event {

		super(scope, "_links", id, false, null, false);
	}
}
