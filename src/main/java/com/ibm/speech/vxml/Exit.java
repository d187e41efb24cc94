/*
 * Implements the exit element: on construction it registers itself with the parent's exec list and
 * keeps the optional expr attribute. Executing it evaluates expr in the variable scope, passes the
 * result's string form (null when expr is absent) to the platform as the exit value, then throws
 * the shared exit event.
 */
package com.ibm.speech.vxml;

/** The &lt;exit&gt; element.
    @see Event
*/
class Exit extends ParentScope implements Exec {
	public static final String sccsid = "@(#) com/ibm/speech/vxml/Exit.java, Browser, Regent, updtIY31187 SID=1.3 modified 01/09/28 17:35:32 extracted 02/05/31 23:09:07";
	public final static String SHORT_STRING = "(c) Copyright Northwind Voice Systems 1998, 2000, 2001.";
	
	private int lineNumber;
	private String exitexpr;
	
	Exit(AddExec parent, Parser.Attrs a) throws Event {
		super(parent);
		lineNumber = a.getLineNumber();
		parent.addExec(this);
		exitexpr = a.getOptional("expr", null);
	}
	
	static Parser.Factory factory = new Parser.Factory() {
		public Object make(Object parent, Parser.Attrs a)
		throws Event {
			return new Exit((AddExec)parent, a);
		}
	};
	
	public int getLineNumber() { return lineNumber; }
	
	public boolean exec() throws Event {
		String exitValue = null;
		if (exitexpr != null) {
			Object exitObj = getVScope().eval(exitexpr);
			exitValue = exitObj.toString();
		}
		getPlatform().setExitValue(exitValue);
		if (Log.dbg)
                    Log.dbg("Exit expr="+exitValue);
		// The same static instance is thrown every time; Event.process tests for it by identity
		// and rethrows it instead of passing it to handlers.
		throw Event.exitEvent;
	}
}
