/*
 * Answers every Scope query by forwarding it to a parent scope, which setParent can replace later.
 * With a null parent, each query throws NullPointerException.
 */
package com.ibm.speech.vxml;

class ParentScope
    implements Scope
{

    public static final String sccsid = "@(#) com/ibm/speech/vxml/ParentScope.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:55 extracted 02/05/31 23:09:10";
    public static final String SHORT_STRING = "(c) Copyright Example Systems 1998, 2000, 2001.";
    protected Scope parent;

    ParentScope(Scope aScope)
    {
        parent = aScope;
    }

    void setParent(Scope aScope)
        throws Event
    {
        parent = aScope;
    }

    public GScope getGScope()
    {
        return parent.getGScope();
    }

    public HScope getHScope()
    {
        return parent.getHScope();
    }

    public VScope getVScope()
    {
        return parent.getVScope();
    }

    public PScope getPScope()
    {
        return parent.getPScope();
    }

    public Dialog getDialog()
    {
        return parent.getDialog();
    }

    public Enumerator getEnumerator()
    {
        return parent.getEnumerator();
    }

    public Document getDocument()
    {
        return parent.getDocument();
    }

    public Document getApplication()
    {
        return parent.getApplication();
    }

    public Interpreter getInterpreter()
    {
        return parent.getInterpreter();
    }

    public Platform getPlatform()
    {
        return parent.getPlatform();
    }

    public Media getMedia()
    {
        // Goes through the parent's platform rather than parent.getMedia(), so the media always
        // comes from the platform even if the parent answers getMedia differently.
        return parent.getPlatform().getMedia();
    }
}
