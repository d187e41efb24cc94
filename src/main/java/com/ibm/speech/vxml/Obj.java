/*
 * Models an object item in a form, which this browser parses but cannot run. While parsing it
 * gathers prompts, params and catch handlers, and visiting it plays the prompts and then raises an
 * unsupported event.
 */
package com.ibm.speech.vxml;

import java.util.Hashtable;

class Obj extends Item
    implements AddCatch, AddProperty, AddParam, AddPrompt
{

    public static final String sccsid = "@(#) com/ibm/speech/vxml/Obj.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:51 extracted 02/05/31 23:09:09";
    public static final String SHORT_STRING = "(c) Copyright Example Systems 1998, 2000, 2001.";
    private HScope hScope;
    private static int objectno = 0;
    private PromptList promptList = new PromptList();
    private Hashtable params = new Hashtable(10);

    Obj(Form aForm, Parser.Attrs aAttrs)
        throws Event
    {
        super(aForm, aAttrs, "object", true);
        // Handlers added through addCatch go into this scope, chained to the form's scope under
        // the item name set by the superclass.
        hScope = new HScope(aForm.getHScope(), name);
    }

    public void addPrompt(Prompt aPrompt)
    {
        promptList.addPrompt(aPrompt);
    }

    public void addCatch(Catch aCatch)
    {
        hScope.addCatch(aCatch);
    }

    public void addParam(String aName, Param aParam)
    {
        // A second param with the same name replaces the first.
        params.put(aName, aParam);
    }

    public HScope getHScope()
    {
        return hScope;
    }

    public boolean collecting()
    {
        return false;
    }

    void visit()
        throws Event
    {
        promptList.doPrompts();
        // Runs after the prompts, so visit never returns normally.
        throw Event.unsupported("object", "object not supported");
    }

    void reset(boolean flag)
        throws Event
    {
        super.reset(flag);
        promptList.reset();
        hScope.reset();
    }

    static Parser.Factory factory = new Parser.Factory() {

        public Object make(Object object, Parser.Attrs attrs)
            throws Event
        {
            return new Obj((Form)object, attrs);
        }

    }
;

}
