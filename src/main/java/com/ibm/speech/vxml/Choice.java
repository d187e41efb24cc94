/*
 * Menu entry that tells the menu what to listen for and what happens when it is chosen. Its text
 * and bites go to a private BiteList. At finish the plain-text form becomes the choice's phrase in
 * the menu, and the marked-up form is added to the spoken prompt. When chosen it navigates or
 * raises an event, and may also call coNext.
 */
package com.ibm.speech.vxml;

import java.util.Vector;

class Choice extends ParentScope implements Parser.Finish, Parser.AddString, AddBite
{
public static final String sccsid = "@(#) com/ibm/speech/vxml/Choice.java, Browser, Regent, updtIY31187 SID=1.3 modified 01/09/24 18:14:00 extracted 02/05/31 23:06:31";
public static final String SHORT_STRING = "(c) Copyright Example Corporation 1998, 2000.";

    public static final String SLOT_NAME = "choice";

    private Menu menu;
    private String next;
    private String expr;
    private String conext;
    private String name;
    private Fetch fetch;
    private Fetch coFetch;
    private BiteList biteList;

    Choice(Menu menu, Parser.Attrs attrs) throws Event
    {
        super(menu);
        this.menu = menu;
        String event = attrs.getOptional("event",null);
        if (event!=null)
        {
            if (getDocument().getVersion() != 1) Event.checkForOldEventNames(event);
            // An event target is stored in next with an "event:" prefix, which choose strips off.
            this.next = "event:"+event;
        }
        else
        {
            this.expr = attrs.getOptional("expr", null);
            this.next = attrs.getOptional("next", null);
            this.conext = attrs.getOptional("conext", null);
            if (next==null && conext==null && expr==null)
                throw Event.parseError("missing required 'next', 'expr', or 'event' attribute");
        }
        // Names are "choice" plus a counter kept on the document, so each choice in a document
        // gets a distinct slot name.
        this.name = SLOT_NAME + parent.getDialog().getDocument().choiceno++;
        String dtmf = attrs.getOptional("dtmf", null);
        this.fetch = new DocumentFetch(menu, attrs);
        // Not registered as a bite, since finish passes its contents to the menu directly.
        biteList = new BiteList(this, false);
        menu.addChoice(name, this, dtmf);
    }

    static Parser.Factory factory =
        new Parser.Factory() {
            public Object make(Object o, Parser.Attrs attrs) throws Event {
                Menu menu = (Menu)o;
                return new Choice(menu, attrs);
            }
        };

    public void addString(String str) { biteList.addString(str); }

    public void addBite(Bite bite) { biteList.addBite(bite); }

    public void finish() throws Event {
        Vector gramBits = (Vector)biteList.getBiteData(true);

        if (gramBits.size() > 0) {
            // Only the first element of the plain-text data is used as the phrase.
            menu.addChoiceString((String)gramBits.elementAt(0), name);
        }

        menu.addSpokenPrompt(biteList.getBiteData(false));

        return;
    }

    String getName() { return name; }

    public Menu getMenu() { return menu; }

    void choose(Scope scope) throws Event
    {
        Interpreter interpreter = getInterpreter();
        getDocument().getBase();
        // expr takes precedence over next, and conext is acted on in either case.
        if (expr!=null)
        {
            String url = getVScope().eval(expr).toString();
            interpreter.next(fetch, url, null);
        }
        else if (next!=null)
        {
            if (next.startsWith("event:"))
            {
                // substring(6) drops the "event:" prefix, so "event:help" raises "help".
                Event event = new Event(next.substring(6), "link");
                event.process(scope, interpreter);
            }
            else
            {
                interpreter.next(fetch, next, null);
            }
        }
        if (conext!=null) interpreter.coNext(this,conext);
    }
}
