/*
 * Holds the catch handlers of one level in a chain of nested handler scopes and chooses which
 * handler runs for an event. process counts how many times the event has occurred in the given
 * scope's handler scope, starting at 1. findBestCatch then searches this level and each parent in
 * turn. Among catches that handle the event, have a count no greater than the occurrence count and
 * whose condition holds, it keeps the one with the largest count. reset starts the counts afresh,
 * and counting without a reset logs a warning once.
 */
package com.ibm.speech.vxml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>Handler scope.</p>
 */
class HScope {
	public static final String sccsid =
		"@(#) com/ibm/speech/vxml/HScope.java, Browser, Regent, updtIY31187 SID=1.3 modified 01/12/03 17:04:09 extracted 02/05/31 23:08:43";

	public static final String copyright =
	    "Licensed Materials - Property of IBM 5648-A79 "+
	    "(C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. "+
	    "US Government Users Restricted Rights - Use, duplication or disclosure "+
	    "restricted by GSA ADP Schedule Contract with IBM Corp.";

	HScope parent;			// parent handler scope
	private Vector catches = new Vector();		// catches
	private Hashtable counts;		// catch counters, reset with item
	private String name;

	public String toString() {
		String s = "HScope@"+hashCode();
		s += " name="+name+" (";
		Enumeration e = catches.elements();
		while (e.hasMoreElements()) {
			s += (Catch) e.nextElement()+" ";
		}
		return s+")";
	}

	HScope(HScope parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	void addCatch(Catch ctch) {
		catches.addElement(ctch);
	}

	void reset() {
		counts = new Hashtable();
	}

	/**
	 * Returns the stored count and saves count+1, so the first "noinput" yields 1 and the second
	 * yields 2.
	 */
	private int getAndIncrementCount(String event) {
		if (counts == null) {
			Log.log("!", "handler "+name+" was never reset");
			counts = new Hashtable();	// to avoid re-reporting
		}
		Integer v = (Integer) counts.get(event);
		int count = v == null ? 1 : v.intValue();
		counts.put(event, new Integer(count+1));
		return count;
	}

	boolean process(Scope scope, Event event)
		throws Event {
		    // Counts are kept in the scope's own handler scope, which need not be this one.
		    int count = scope.getHScope().getAndIncrementCount(event.getEvent());
		    Catch ctch = findBestCatch(scope, event.getEvent(), count, null);
		    if (ctch == null) {
			if (Log.dbg) Log.dbg("can't handle event "+event.getEvent()+" in "+name);
			return false;
		    } else {
			if (Log.dbg) Log.dbg("handling event "+event.getEvent()+" in "+name+" using catch in "+ctch.getHScope().name);
			// The catch runs with the scope where the event arose as its parent.
			ctch.setParent(scope);
			ctch.exec();
			return true;
		    }
	}

	private Catch findBestCatch(Scope scope, String ename, int count, Catch ctch)
		throws Event {
		    for (int i = 0; i < catches.size(); i++) {
			Catch cand = (Catch) catches.elementAt(i);
			if (cand.handles(ename) &&
			    cand.getCount() <= count &&
			    cand.condSatisfied(scope)) {

			    // prefer the catch with the highest qualifying count
			    if (ctch == null || cand.getCount() > ctch.getCount()) {
				ctch = cand;
			    }
			}
		    }
		    if (parent !=null) {
			ctch = parent.findBestCatch(scope, ename, count, ctch);
		    }
		    return ctch;
	}
}
