/*
 * Holds a conditional block as an ordered list of branches, each a statement list guarded by a
 * condition expression, and runs only the first branch whose condition evaluates true. The
 * constructor opens the first branch from the required cond attribute, startBranch closes the open
 * branch and opens the next (a null expression becomes "true", so such a branch matches whenever
 * it is reached), and finish closes the last one. Child statements, variables, scripts, strings
 * and prompts go to whichever branch is open.
 */
package com.ibm.speech.vxml;

import java.util.Enumeration;
import java.util.Vector;

class If extends ParentScope implements Exec, AddExec, Parser.Finish {
	public static final String sccsid = "@(#) com/ibm/speech/vxml/If.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:33 extracted 02/05/31 23:09:07";

	public static final String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

	private Vector branches = new Vector();

	private int lineNumber;

	If(AddExec parent, Parser.Attrs attrs) throws Event {
		super(parent);
		startBranch(attrs.getRequired("cond"));
		lineNumber = attrs.getLineNumber();
		parent.addExec(this);
	}

	static Parser.Factory factory = new Parser.Factory() {
		public Object make(Object parent, Parser.Attrs attrs) throws Event {
			return new If((AddExec) parent, attrs);
		}
	};

	Branch branch;

	private static class Branch extends ExecList {
		String expr;

		private final If owner;

		Branch(If owner) throws Event {
			super(owner.parent);
			this.owner = owner;
		}
	}

	void startBranch(String expr) throws Event {
		endBranch();
		branch = new Branch(this);
		branch.expr = expr != null ? expr : "true";
	}

	void endBranch() {
		if (branch != null) {
			branches.addElement(branch);
			branch = null;
		}
	}

	public void addExec(Exec exec) {
		// Needs an open branch; after finish or endBranch the field is null.
		branch.addExec(exec);
	}

	public void addVar(Var v) {
		branch.addVar(v);
	}

	public void addScript(Script script) {
		branch.addScript(script);
	}

	public void addString(String str) throws Event {
		branch.addString(str);
	}

	public void addBite(Bite bite) throws Event {
		branch.addBite(bite);
	}

	public void addPrompt(Prompt prompt) {
		branch.addPrompt(prompt);
	}

	public void finish() {
		endBranch();
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public boolean exec() throws Event {
		try {
			Enumeration e = branches.elements();
			while (e.hasMoreElements()) {
				Branch b = (Branch) e.nextElement();
				if (Log.dbg) Log.dbg("branch " + b);
				if (Log.dbg) Log.dbg("branch.expr " + b.expr);
				// Branches are tried in the order they were closed; a condition that does not
				// yield a Boolean fails the cast and becomes the execution error below.
				if ((Boolean) getVScope().eval(b.expr)) {
					if (Log.dbg) Log.dbg("cond true");
					return b.exec();
				} else {
					if (Log.dbg) Log.dbg("cond false");
				}
			}
			// No condition held, so nothing runs and execution continues.
			return true;
		} catch (ClassCastException ex) {
			throw Event
					.executionError("condition in <if> or <elseif> is not a boolean expression");
		}
	}
}
