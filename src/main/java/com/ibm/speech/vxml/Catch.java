/*
 * Handler for one or more named events, holding the statements to run as an ExecList. Either
 * factory builds it from the space-separated event names, a condition and a count, and it
 * registers with its parent through AddCatch. Dispatch code can then ask whether it handles an
 * event, whether its condition holds and what count it needs.
 */
package com.ibm.speech.vxml;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

class Catch extends ExecList
{
public static final String sccsid = "@(#) com/ibm/speech/vxml/Catch.java, Browser, Regent, updtIY31187 SID=1.3 modified 01/12/03 17:04:06 extracted 02/05/31 23:09:05";
public static final String SHORT_STRING = "(c) Copyright Example Corporation 1998, 2000, 2001.";

    private String cond;
    private int count;

    public String toString()
    {
        return "Catch@" + hashCode() + " cond="+cond;
    }

    private Vector events;

    Catch(Object o, String eventName, String cond, int count) throws Event
    {
        super((Scope)o);
        this.events = new Vector();
        StringTokenizer st = new StringTokenizer(eventName, " ");
        while (st.hasMoreTokens())
        {
            String name = st.nextToken();
            // Old-style event names are checked only for documents whose version is not 1.
            if (getDocument().getVersion() != 1) Event.checkForOldEventNames(name);
            events.addElement(name);
        }
        this.cond = cond;
        this.count = count;
        ((AddCatch)o).addCatch(this);
    }

    static Parser.Factory factory =
        new Parser.Factory() {
            public Object make(Object o, Parser.Attrs attrs) throws Event {
                String event = attrs.getRequired("event");
                String cond = attrs.getOptional("cond", null);
                int count = Integer.parseInt(attrs.getOptional("count", "1"));
                return new Catch(o, event, cond, count);
            }
        };

    /**
     * Used for shorthand elements whose tag is the event name; the type attribute is read but not
     * used.
     */
    static Parser.Factory abbreviation =
        new Parser.Factory() {
            public Object make(Object o, Parser.Attrs attrs) throws Event {
                attrs.getOptional("type",null);
                String event = attrs.getName();
                String cond = attrs.getOptional("cond", null);
                int count = Integer.parseInt(attrs.getOptional("count", "1"));
                return new Catch(o, event, cond, count);
            }
        };

    boolean handles(String eventName)
    {
        // Checking whether the catch handles this event is a prefix test.
        for (Enumeration eventNames = events.elements(); eventNames.hasMoreElements(); )
        {
            String thisEvent = (String)eventNames.nextElement();
            // A listed name matches any event that starts with it, so "error" handles
            // "error.badfetch".
            if (eventName.startsWith(thisEvent))
            {
                return true;
            }
        }
        return false;
    }

    int getCount() { return count; }

    boolean condSatisfied(Scope scope) throws Event
    {
        if (cond == null) return true;
        // The condition is evaluated against the given scope's variables and must yield a Boolean;
        // any other result fails the cast.
        return ((Boolean)scope.getVScope().eval(cond)).booleanValue();
    }
}
