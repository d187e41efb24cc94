/*
 * Implements the reprompt executable: the constructor registers itself with the enclosing AddExec,
 * and exec calls suppressNextPrompt(false) on the interpreter and returns true.
 */
package com.ibm.speech.vxml;

class Reprompt extends ParentScope implements Exec
{
    static final public String sccsid = "@(#) com/ibm/speech/vxml/Reprompt.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:14:46 extracted 02/05/31 23:08:40";
    static final public String SHORT_STRING = "(c) Copyright Example Corporation 1998, 2000, 2001." ;
    private int lineNumber;

    Reprompt(AddExec exec, Parser.Attrs attrs) throws Event {
	super(exec);
	// Kept only so getLineNumber can report where the element appeared in the document.
	lineNumber = attrs.getLineNumber();
	exec.addExec(this);
    }

    static Parser.Factory factory = new Parser.Factory(){
	    public Object make(Object parent, Parser.Attrs attrs)
		throws Event {
		return new Reprompt((AddExec) parent, attrs);
	    }
	};
    
    public int getLineNumber() {
	return lineNumber;
    }

    public boolean exec() throws Event {
	getInterpreter().suppressNextPrompt(false);
	return true;
    }
}
