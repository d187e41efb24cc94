/*
 * Carries one recognition result to the dialog that will process it. It holds a table from slot
 * names to value strings, the scope the result came from, start and end times, the utterance and
 * the channel. The setters fill it in before Interpreter.process passes it to getDialog's dialog.
 * toString needs both originScope and dialog to be set.
 */
package com.ibm.speech.vxml;

import java.util.Enumeration;
import java.util.Hashtable;

class Input {

	public static final String sccsid = "@(#) com/ibm/speech/vxml/Input.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:36 extracted 02/05/31 23:09:08";

	public static final String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

	private Hashtable values = new Hashtable(10);

	private Dialog dialog;

	private Scope originScope;

	private long start;

	private long end;

	private String utterance;

	private String channel;

	boolean asExpr;

	Input(Dialog dialog) {
		this.dialog = dialog;
	}

	void setSlot(String slot, String value, boolean asExpr) {
		values.put(slot, value);
		// One flag covers the whole input, so the flag from the last setSlot call is the one kept.
		this.asExpr = asExpr;
	}

	void setOriginScope(Scope originScope) {
		this.originScope = originScope;
	}

	void setStart(long start) {
		this.start = start;
	}

	void setEnd(long end) {
		this.end = end;
	}

	void setUtterance(String utterance) {
		this.utterance = utterance;
	}

	void setChannel(String channel) {
		this.channel = channel;
	}

	Dialog getDialog() {
		return dialog;
	}

	Enumeration slots() {
		// Hashtable key order is unspecified, so slots here and in toString need not follow
		// insertion order.
		return values.keys();
	}

	String getSlot(String slot) {
		return (String) values.get(slot);
	}

	Scope getOriginScope() {
		return originScope;
	}

	long getStart() {
		return start;
	}

	long getEnd() {
		return end;
	}

	String getUtterance() {
		return utterance;
	}

	String getChannel() {
		return channel;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Input[");
		sb.append(originScope.getGScope().getName());
		sb.append(";");
		sb.append(dialog.getGScope().getName());
		sb.append(";");
		Enumeration e = values.keys();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			sb.append(name);
			sb.append("=");
			sb.append(values.get(name));
			// The separator goes only between entries, e.g. a=1,b=2 with no trailing comma.
			if (e.hasMoreElements())
				sb.append(",");
		}
		sb.append("]");
		return sb.toString();
	}
}
