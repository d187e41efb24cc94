/*
 * Holds one node in a chain of grammar scopes, each linked to its enclosing scope. Lookups, rule
 * collection and enabling walk from a scope up through its parents, so inner grammars are tried
 * before outer ones. A modal scope switches its parents off when enabled.
 */
package com.ibm.speech.vxml;

import java.util.Enumeration;
import java.util.Vector;

class GScope {
	public static final String sccsid = "@(#) com/ibm/speech/vxml/GScope.java, Browser, Regent, updtIY31187 SID=1.3 modified 01/11/26 14:49:14 extracted 02/05/31 23:08:43";
    public static final String copyright = "Licensed Materials - Property of Examplesoft "
            + "5648-A79 (C) Copyright Examplesoft Corp. 1998, 2001 "
            + "All Rights Reserved. US Government Users Restricted Rights - Use, "
            + "duplication or disclosure restricted by GSA ADP Schedule "
            + "Contract with Examplesoft Corp.";

    private String name; // for tracing

    GScope parent;
    Vector grammars = new Vector();
    private boolean modal = false;
    FSG dtmfFSG;

    GScope(GScope parent1, String name) {
        parent = parent1;
        this.name = name;
    }

    void addGrammar(Grammar grammar) {
        grammars.addElement(grammar);
    }

    String getName() {
        return name;
    }

    void setModal(boolean modal) {
        this.modal = modal;
    }

    boolean hasChannel(String channel) {
        for (Enumeration e = grammars.elements(); e.hasMoreElements();) {
            if (((Grammar) e.nextElement()).getChannel().equals(channel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: enabling a modal field scope enables its own grammars but passes false upward, so
     * the form's and document's grammars are disabled. A non-modal scope passes its own value on.
     */
    void setEnabled(boolean enabled) throws Event {
        if (Log.dbg)
            Log.dbg("setEnabled(" + enabled + ") for " + name);
        for (Enumeration e = grammars.elements(); e.hasMoreElements();) {
            ((Grammar) e.nextElement()).setEnabled(enabled);
        }
        /*
         * A modal scope disables the grammars of its parents.
         */
        if (parent != null) {
            parent.setEnabled(modal ? false : enabled);
        }
    }

    /*
     * Used by field to get input. The words are offered to the grammars of
     * this scope and then of its parents; the first match is returned.
     */

    static Input process(Scope caller, String[] words, String channel)
            throws Event {
        // The search starts at the caller's scope, and a match records the caller as its origin. A
        // null result means no grammar on that channel anywhere in the chain matched.
        Input input = caller.getGScope().process(words, channel);
        if (input != null) {
            input.setOriginScope(caller);
        }
        return input;
    }

    private Input process(String[] words, String channel) throws Event {
    	for (Enumeration e = grammars.elements(); e.hasMoreElements();) {
            Grammar grammar = (Grammar) e.nextElement();
            if (grammar.getChannel().equals(channel)) {
                Input input = grammar.process(words);
                if (input != null) {
                    return input;
                }
            }
        }
        // Grammars on other channels are skipped. The first non-null Input wins, with local
        // grammars tried in order before any parent.
        return (parent != null) ? parent.process(words, channel) : null;
    }

    private void collectRules(FSG fsg, String channel) throws Event {
        for (Enumeration e = grammars.elements(); e.hasMoreElements();) {
            Grammar grammar = (Grammar) e.nextElement();
            if (grammar.getChannel().equals(channel)) {
                grammar.collectRules(fsg);
            }
        }
        if (parent != null) {
            parent.collectRules(fsg, channel);
        }
    }

    /**
     * Only dtmf is handled; any other mode returns null. The DTMF FSG is built once from the
     * chain's dtmf rules, cached, and reset on every call, so it holds the grammars present at the
     * first call.
     */
    FSG getFSG(String mode) throws Event {
        if (mode.equals("dtmf")) {
            if (dtmfFSG == null) {
                dtmfFSG = new FSG(null);
                collectRules(dtmfFSG, mode);
            }
            dtmfFSG.reset();
            return dtmfFSG;
        }
        return null;
    }
}
