/*
 * Form item whose content is a list of executable statements, prompts, variables, scripts and
 * properties, all handed to one ExecList built on the enclosing form. Parsing callbacks feed that
 * list, finish closes any pending prompt text once the element ends, and visiting the item runs
 * the list.
 */
package com.ibm.speech.vxml;

class Block extends Item implements Parser.Finish, AddExec
{
public static final String sccsid = "@(#) com/ibm/speech/vxml/Block.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:35 extracted 02/05/31 23:09:05";
public static final String SHORT_STRING = "(c) Copyright Example Corporation 1998, 2000, 2001.";

    private ExecList execList;

    public Block(Form form, Parser.Attrs attrs) throws Event
    {
        super(form, attrs, "block", false);
        execList = new ExecList(form);
    }

    static Parser.Factory factory =
        new Parser.Factory() {
            public Object make(Object o, Parser.Attrs attrs) throws Event {
                return new Block((Form)o, attrs);
            }
        };

    public void addBite(Bite bite) throws Event
    {
        execList.addBite(bite);
    }

    public void addString(String str) throws Event
    {
        execList.addString(str);
    }

    public void finish() { execList.finishPrompt(); }

    public void addExec(Exec exec) { execList.addExec(exec); }

    public void addVar(Var var) { execList.addVar(var); }

    public void addScript(Script script)
    {
        execList.addScript(script);
    }

    public void addPrompt(Prompt prompt) { execList.addPrompt(prompt); }

    public void addProperty(Property p)
    {
        execList.addProperty(p);
    }

    public VScope getVScope()
    {
        return execList.getVScope();
    }

    public PScope getPScope()
    {
        return execList.getPScope();
    }

    /**
     * A block takes no input, so it never reports itself as collecting.
     */
    boolean collecting() { return false; }

    public void visit() throws Event
    {
        // The item's form variable is set to true before the statements run, so it stays set even
        // if execution ends early with an event.
        form.getVScope().setValue(name, Boolean.TRUE);
        execList.exec();
    }

    void reset(boolean clearNamelist) throws Event
    {
        super.reset(clearNamelist);
    }
}
