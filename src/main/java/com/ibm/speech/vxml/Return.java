/*
 * Implements the return executable: the constructor reads the optional namelist and event
 * attributes and registers with the enclosing AddExec. exec hands the interpreter either the event
 * name or, when no event is given, an object built by the variable scope from the namelist. It
 * always returns true.
 */
package com.ibm.speech.vxml;

class Return implements Exec
{
    static final public String sccsid = "@(#) com/ibm/speech/vxml/Return.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:12:03 extracted 02/05/31 23:09:10";
    static final public String SHORT_STRING = "(c) Copyright Example Corporation 1998, 2000, 2001." ;
    
    //  private
    //{{{  fields
    private Scope parent;
    private String namelist;
    private String event;
    private int lineNumber;
    //}}}
    //  constructor
    Return(AddExec parent, Parser.Attrs attrs) throws Event {
	this.parent = parent;
	namelist = attrs.getOptional("namelist", null);
	event = attrs.getOptional("event", null);
	lineNumber = attrs.getLineNumber();
	parent.addExec(this);
    }
    //  static fields
    //{{{  factory
    static Parser.Factory factory = new Parser.Factory(){
	    public Object make(Object parent, Parser.Attrs attrs)
		throws Event {
		return new Return((AddExec) parent, attrs);
	    }
	};
    //}}}
    //  public methods
    //{{{
    public int getLineNumber() {
	return lineNumber;
    }
    //}}}
    //{{{  exec
    /**
     * execute for &lt;return&gt;.
     *
     */
    public boolean exec()
    //{{{  throws Event
	throws Event
	//}}}  
    {
	// If both attributes are present, event wins and namelist is ignored.
	if (event != null) {
	    parent.getInterpreter().returnEvent(event);
	} else {
            VScope vs = parent.getVScope();
            Object data = vs.makeObject(namelist);
	    parent.getInterpreter().returnValue(data);
	}
	return true;
    }
    //}}}
}
