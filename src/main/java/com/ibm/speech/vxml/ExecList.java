/*
 * Collects the executable children of an element in document order and runs them one after
 * another, within a variable scope and a property scope of its own that are chained to the
 * parent's. Loose text and bites are gathered into the current Prompt until an exec, var, script
 * or prompt child closes it, so text on either side of an executable lands in separate prompts.
 * exec stops at the first child that returns false, and an event raised by a child is tagged with
 * that child's line and given to this list's handlers.
 */
package com.ibm.speech.vxml;

import java.util.Enumeration;
import java.util.Vector;

/** Execute a list of executable elements.
    Loose text and bites are collected into prompts.
 */
class ExecList extends ParentScope implements Exec, AddExec, AddProperty {
    public final static String sccsid = "@(#) com/ibm/speech/vxml/ExecList.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:14:27 extracted 02/05/31 23:08:40";
    public final static String copyright = "Licensed Materials - Property of Northwind Voice Systems 5648-A79 (C) Copyright Northwind Voice Systems 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Voice Systems";

    private Vector list = new Vector();
    private Prompt prompt=null;
    private VScope vScope;
    private PScope pScope;

    ExecList(Scope parent)
            throws Event {
        super(parent);
        makeVScope();
        pScope = new PScope(parent.getPScope(), "execlist pscope");
    }
    
    /**
     * Only the variable scope is rebuilt here, so it chains to the new parent; the property scope
     * stays chained to the constructor's parent.
     */
    public void setParent(Scope parent)
            throws Event {
        super.setParent(parent);
        makeVScope();
    }
    
    private void makeVScope()
            throws Event {
        // The scope name embeds the parent scope's name, so nested lists read as "[execlist in
        // [execlist in ...]]".
        String id = "[execlist in " + parent.getVScope().getName() + "]";
        vScope = new VScope(parent.getVScope(), id);
    }

    public void addString(String s)
            throws Event {
        // only non-blank text starts a new prompt
        if ( (prompt==null) && (!s.trim().equals("")) )
            prompt = new Prompt(this, this);
        if (prompt!=null)
            prompt.addString(s);
    }

    public void addBite(Bite b)
            throws Event {
        // A bite always opens a prompt, even when no text came before it.
        if (prompt==null)
            prompt = new Prompt(this, this);
        prompt.addBite(b);
    }

    /**
     * Clearing the current prompt makes the next text or bite start a new Prompt after the element
     * just added.
     */
    void finishPrompt() {
        prompt=null;
    }

    public void addExec(Exec e) {
        finishPrompt();
        list.addElement(e);
    }

    public void addPrompt(Prompt n) {
        finishPrompt();
        list.addElement(n);

    }

    public void addVar(Var n) {
        finishPrompt();
        list.addElement(n);

    }

    public void addScript(Script n) {
        finishPrompt();
        list.addElement(n);
    }

    public void addProperty(Property p) {
        pScope.addProperty(p);
    }

    public VScope getVScope() {
        return vScope;
    }

    public PScope getPScope() {
        return pScope;
    }

    public int getLineNumber() {
        return 0;
    }

    /** Execute the enclosed elements in the Vector.
	@return true if they were all processed, or a raised event
	was handled; false if one of them returned false.
    */
    public boolean exec()
	    throws Event {
        if (Log.dbg) Log.dbg("ExecList.exec with vscope " + vScope.getName());

        Exec e = null;
        try {
            for (Enumeration i = list.elements(); i.hasMoreElements(); ) {
                e = (Exec) i.nextElement();

                if (Log.dbg) Log.dbg("execing " + e);
                if (!e.exec())
                    return false;
            }
            return true;
        }
        catch (Event ev) {
	    // setLineNumber keeps the first value it is given, so a line already set deeper down is
	    // not overwritten.
	    if (e != null)
		ev.setLineNumber(e.getLineNumber());
            // process rethrows when no handler takes the event; when one does, the remaining
            // children are skipped and the list still reports success.
            ev.process(this, getInterpreter());
            // if the exception was caught, continue
            return true;
        }
    }
}
