package com.ibm.speech.vxml;

import java.util.Vector;

/**
 * Renders the expr attribute as prompt output, either directly or through DTMapper when a class
 * attribute is given.
 */
class Value implements Bite {
    public static final String sccsid =
        "@(#) com/ibm/speech/vxml/Value.java, Browser, Regent, updtIY31187 SID=1.7 modified 02/01/18 13:44:32 extracted 02/05/31 23:09:11";
    public static final String SHORT_STRING =
        "(c) Copyright IBM Corporation 1998, 2000, 2001.";

    private Scope parent;
    private String expr;
    private int lineNumber;
    private String classAttr;
    Value( Object o, Parser.Attrs atts, int lineNr) throws Event {
        parent = (Scope)o;
        expr = atts.getRequired("expr");
        lineNumber = lineNr;
        classAttr = atts.getOptional("class", null);
        ((AddBite)o).addBite(this);
    }

    public static Parser.Factory factory = new Parser.Factory() {
        public Object make(Object o, Parser.Attrs atts) throws Event {
            return new Value(o, atts, atts.getLineNumber());
        }
    };

    public Object getBiteData( boolean tts ) throws Event {
        VScope vs = parent.getVScope();

        Object result;
        // When expr$ exists and defines $value.$tts, that form is spoken instead. For expr "x",
        // this evaluates "x$.$value.$tts".
        if (vs.has(expr + "$") &&
            vs.definedExpr(expr + "$.$value") &&
            vs.definedExpr(expr + "$.$value.$tts"))
        {
            // use the tts property of the external object's value when it is defined
            result = vs.eval(expr + "$.$value.$tts", lineNumber);
        }
        else {
            result = vs.eval(expr, lineNumber);
        }

        // A Double or Float result is re-evaluated as String(expr), so expr itself runs a second
        // time.
        if (result instanceof Double || result instanceof Float)
            // this is a fudge to create a wrapper around the double or float
            // to cause it to be converted to a string. 
            result = vs.eval("String("+expr+")", lineNumber);

        // if we produce an audio clip or the bitedata, just pass these through
        // without further processing
        if (result instanceof Media.Clip)
            return (Media.Clip)result;
        else if (result instanceof BiteData)
            return (BiteData)result;
        else if (!vs.definedValue(result))
            return " undefined ";

        // The mapper gets a one-element vector and the document's locale.
        if (classAttr != null) {
            Vector v = new Vector();
            v.add(result);
            return DTMapper.map(v, classAttr, tts, parent.getDocument().getLocale());
        }

        return vs.toString(result);
    }
}
