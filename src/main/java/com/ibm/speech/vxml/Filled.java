/*
 * Implements a filled handler: a list of actions run when input fills the items it watches. It
 * registers with its form when constructed, and the form calls selectedBy with the names each
 * input touched.
 */
package com.ibm.speech.vxml;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

class Filled extends ExecList {
	public static final String sccsid = "@(#) com/ibm/speech/vxml/Filled.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:25 extracted 02/05/31 23:09:07";
    public static final String SHORT_STRING = "(c) Copyright Examplesoft Corporation 1998, 2000, 2001.";

    private boolean modeAny;
    private String namelist;
    private Form form;

    Filled(Object parm, Parser.Attrs attrs) throws Event {
        super((Scope) parm);
        // Inside an item, the handler watches just that item in mode any. At form level the mode
        // defaults to all, and a missing namelist means all of the form's field items.
        if (parm instanceof Item) {
            Item item = (Item) parm;
            form = item.getForm(); // reach up to form level
            modeAny = true;
            namelist = item.getName(); // by definition <item> filled
                                        // when <item> itself is filled
        } else {
            form = (Form) parm;
            modeAny = attrs.getOptional("mode", "all").equals("any");
            namelist = attrs.getOptional("namelist", null);
        }
        form.addFilled(this);
    }

    static Parser.Factory factory = new Parser.Factory() {
        public Object make(Object parm, Parser.Attrs attrs) throws Event {
            return new Filled(parm, attrs);
        }
    };

    /**
     * A new enumeration is built on each call because an Enumeration can be walked only once.
     */
    private Enumeration nameListElements() {
        return (namelist != null) ? new StringTokenizer(namelist)
                : form.getFieldItems();
    }

    private boolean inNameList(String s) {
        for (Enumeration e = nameListElements(); e.hasMoreElements();) {
            if (s.equals((String) e.nextElement()))
                return true;
        }
        return false;
    }

    private boolean filledOne(Vector v) {
        for (Enumeration e = v.elements(); e.hasMoreElements();) {
            if (inNameList((String) e.nextElement()))
                return true;
        }
        return false;
    }

    private boolean allFilled() throws Event {
        for (Enumeration e = nameListElements(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            Item item = form.getItem(name);
            if (item == null) {
                throw Event.executionError("unknown item '" + name + "'");
            }
            if (!item.filled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: namelist a b, mode all, touched [a]. Since a is listed, filledOne passes, and then
     * both a and b must be filled. A listed name the form does not know throws an execution error.
     */
    boolean selectedBy(Vector v) throws Event {
        return filledOne(v) && (modeAny || allFilled());
    }
}
