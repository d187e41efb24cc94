package com.ibm.speech.vxml;

import java.util.Dictionary;

/**
 * A var declaration: exec declares name, initialized by expr, which may be null.
 */
class Var extends ParentScope implements Exec
{
    public static final String sccsid =
        "@(#) com/ibm/speech/vxml/Var.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:12:21 extracted 02/05/31 23:09:11";
    
    public static final String SHORT_STRING =
    "(c) Copyright IBM Corporation 1998, 2000, 2001.";
    
    private String name;
    private String expr;
    private int lineNumber;
    
    Var(AddVar o, Parser.Attrs atts) throws Event 
    {
        super(o);
        name = atts.getRequired("name");
        expr = atts.getOptional("expr", null);
        lineNumber = atts.getLineNumber();
        o.addVar(this);
    }
    
    static Parser.Factory factory = new Parser.Factory() {
		public Object make(Object o, Parser.Attrs atts) throws Event 
			{
    		return new Var((AddVar)o, atts);
    	}
    };
    
    public int getLineNumber() {
        return lineNumber;
    }

    public boolean exec() throws Event {
        getVScope().varExpr(name, expr);
        return true;
   }

    // For use with a parameter dictionary built from <param> elements.
    // If there is a parameter element for a <var> element, the <var>
    // cannot be initialized by an expr attribute, and must be initialized
    // by the value of its parameter.

    void exec( Dictionary dict ) throws Event {
        // A null dictionary is treated as having no parameters.
        Param param = (dict == null) ? null : (Param)(dict.get(name)); 
        if (param != null) {
            // A parameter may set only a var without expr, and otherwise execution fails with an
            // error.
            if (expr != null)
                throw Event.executionError("<param> may only set uninitialized <var>");
            else
                getVScope().varValue(name, param.eval());
        }
        else {
            getVScope().varExpr(name, expr);
        }
    }
    
}
