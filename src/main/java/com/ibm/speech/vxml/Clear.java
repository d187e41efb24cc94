/*
 * Statement that clears dialog variables when executed; it registers itself with its parent while
 * it is being built.
 */
package com.ibm.speech.vxml;

class Clear implements Exec
{
public static final String sccsid = "@(#) com/ibm/speech/vxml/Clear.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:39 extracted 02/05/31 23:09:06";
public static final String SHORT_STRING = "(c) Copyright Example Corporation 1998, 2000, 2001.";

    private AddExec parent;
    private String namelist = null;
    private int lineNumber;

    Clear(AddExec parent, Parser.Attrs attrs) throws Event
    {
        this.parent = parent;
        // Version 1 documents give the names in "name"; version 2 rejects "name" and reads
        // "namelist". For any other version namelist stays null.
        if(parent.getDocument().getVersion() == 1)
            this.namelist=attrs.getOptional("name",namelist);
        if(parent.getDocument().getVersion() == 2)
        {
            if(attrs.getOptional("name",null)!=null)
                throw Event.badFetch("use 'namelist' instead of 'name'");
            this.namelist=attrs.getOptional("namelist",null);
        }

        this.lineNumber = attrs.getLineNumber();
        parent.addExec(this);
    }

    static Parser.Factory factory =
        new Parser.Factory() {
            public Object make(Object parent, Parser.Attrs attrs) throws Event {
                return new Clear((AddExec)parent, attrs);
            }
        };

    public int getLineNumber() { return lineNumber; }

    public boolean exec() throws Event
    {
        // Passes the namelist to the dialog's clear and always reports success.
        parent.getDialog().clear(namelist);
        return true;
    }
}
