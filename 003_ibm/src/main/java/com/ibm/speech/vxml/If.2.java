package com.ibm.speech.vxml;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the branches in order; exec runs the first whose condition is true.
 */
class If extends ParentScope implements Exec, AddExec, Parser.Finish {
  private class Branch extends ExecList {
    Branch() throws Event {
      super(If.this.parent);
    }

    String expr;
  }

  private Vector branches = new Vector(); // vector of branch

  /**
   * Closes the open branch first so branches keep document order; a null condition becomes "true",
   * an unconditional branch.
   */
  void startBranch(String expr) throws Event {
    endBranch();

    branch = new Branch();
    branch.expr = expr != null ? expr : "true";
  }

  /**
   * Does nothing when no branch is open, so finish after an explicit end is harmless.
   */
  void endBranch() {
    if (branch != null) {
      branches.addElement(branch);
      branch = null;
    }
  }

  Branch branch;

  /**
   * The add methods need an open branch; after finish, branch is null.
   */
  public void addExec(Exec exec) {
    branch.addExec(exec);
  }

  public void addVar(Var var) {
    branch.addVar(var);
  }

  public void addScript(Script script) {
    branch.addScript(script);
  }

  public void addString(String str, Parser.Attrs attrs) throws Event {
    branch.addString(str, attrs);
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

  /**
   * Conditions are evaluated in order and only the first true branch runs. When none is true, the
   * result is true. A non-Boolean condition becomes an execution error.
   */
  public boolean exec() throws Event {
    try {
      Enumeration e = branches.elements();
      while (e.hasMoreElements()) {
        Branch b = (Branch) e.nextElement();

        if (log.dbg) log.dbg("branch " + b);
        if (log.dbg) log.dbg("branch.expr " + b.expr);

        if (((Boolean) getVScope().eval(b.expr)).booleanValue()) {
          if (log.dbg) log.dbg("cond true");
          return b.exec();
        } else {
          if (log.dbg) log.dbg("cond false");
        }
      }
      return true;
    } catch (ClassCastException e) {
      throw Event.executionError("condition in <if> or <elseif> is not a boolean expression");
    }
  }

  private int lineNumber;

  /**
   * The required cond opens the first branch before this adds itself to its parent.
   */
  If(AddExec ae, Parser.Attrs attrs) throws Event {
    super(ae);
    startBranch(attrs.getRequired("cond"));
    lineNumber = attrs.getLineNumber();
    ae.addExec(this);
  }

  static final Parser.Factory factory = new Parser.Factory() {
    public Object make(Object parent, Parser.Attrs attrs) throws Event {
      return new If((AddExec) parent, attrs);
    }
  };
}
