/*
 * Holds one param of a parent element. The name is required, at least one of a literal value or an
 * expression must be given, and the constructor registers the param with its parent under that
 * name.
 */
package com.ibm.speech.vxml;

class Param
{

    public static final String sccsid = "@(#) com/ibm/speech/vxml/Param.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:53 extracted 02/05/31 23:09:10";
    public static final String SHORT_STRING = "(c) Copyright Example Systems 1998, 2000, 2001.";
    private String value;
    private String expr;
    private VScope vScope;

    Param(AddParam aParent, Parser.Attrs aAttrs)
        throws Event
    {
        String s = aAttrs.getRequired("name");
        value = aAttrs.getOptional("value", null);
        expr = aAttrs.getOptional("expr", null);
        // The parent's variable scope is captured now and used for expr at each eval.
        vScope = aParent.getVScope();
        if(value == null && expr == null)
        {
            throw Event.badFetch("<param> must specify 'value' or 'expr'");
        } else
        {
            aParent.addParam(s, this);
            return;
        }
    }

    Object eval()
        throws Event
    {
        if(value != null)
        {
            // When both are given, the literal value wins and expr is never evaluated.
            return value;
        }
        if(expr != null)
        {
            return vScope.eval(expr);
        } else
        {
            return null;
        }
    }

    static Parser.Factory factory = new Parser.Factory() {

        public Object make(Object object, Parser.Attrs attrs)
            throws Event
        {
            return new Param((AddParam)object, attrs);
        }

    }
;

}
