/*
 * Parses a link element into a Choice, added to the link list that the parent's getLinkList
 * returns, so links are handled as menu choices.
 */
package com.ibm.speech.vxml;

class Link {

	public static final String sccsid = "@(#) com/ibm/speech/vxml/Link.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:40 extracted 02/05/31 23:09:08";

	public static final String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

	static Parser.Factory factory = new Parser.Factory() {
		public Object make(Object parent, Parser.Attrs attrs) throws Event {
			LinkList linkList = ((AddLink) parent).getLinkList();
			return new Choice(linkList, attrs);
		}
	};
}
