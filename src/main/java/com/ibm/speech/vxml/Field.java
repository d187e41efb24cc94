/*
 * Implements a form field item. It sets up handler and grammar scopes under its form, turns
 * options into spoken and DTMF grammars, and runs its prompt list when visited. All options must
 * be added before finish(), which builds the grammar for the type attribute and completes the
 * option grammars and links. The option texts are read back through this field acting as its own
 * Enumerator. After input fills the field, postProcess rewrites date and time values for version 1
 * documents.
 */
package com.ibm.speech.vxml;

import java.util.Vector;

class Field extends Item implements Parser.Finish, Enumerator, AddPrompt, AddCatch,
        AddLink {
	public static final String sccsid = "@(#) com/ibm/speech/vxml/Field.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:23 extracted 02/05/31 23:09:07";
    public static final String SHORT_STRING = "(c) Copyright Examplesoft Corporation 1998, 2000, 2001.";

    private GScope gScope;
    private HScope hScope;
    private Grammar spokenOptionGrammar;
    private Grammar dtmfOptionGrammar;
    private Vector spokenPrompts = new Vector();
    private Vector dtmfPrompts = new Vector();
    private PromptList promptList = new PromptList();
    private LinkList linkList;

    private static int fieldno = 0;
    private String type;
    private boolean modal;

    Field(Form parentvar, Parser.Attrs attrs) throws Event {
        super(parentvar, attrs, "field", true);
        this.type = attrs.getOptional("type", null);
        this.modal = attrs.getBoolean("modal", false);

        // Both scopes take the field's name and sit under the form's scopes. When no grammar here
        // matches, grammar processing falls back to the form's scope.
        hScope = new HScope(parentvar.getHScope(), name);
        gScope = new GScope(parentvar.getGScope(), name);
        gScope.setModal(modal);
    }

    static Parser.Factory factory = new Parser.Factory() {
        public Object make(Object parm, Parser.Attrs attrs) throws Event {
            Form pp = (Form) parm;
            // Adds a scope attribute set to the document's dlg() value before the field is built
            // from these attributes.
            attrs.add("scope", pp.getDocument().dlg());
            return new Field(pp, attrs);
        }
    };

    public void addPrompt(Prompt prompt) {
        promptList.addPrompt(prompt);
    }

    public void addCatch(Catch catch1) {
        hScope.addCatch(catch1);
    }

    void addOption(String spokenText, String dtmfText, String value)
            throws Event {
        if (Log.dbg)
            Log.dbg("addOption(" + spokenText + "," + dtmfText + "," + value
                    + ")");
        // Each option appends exactly one entry to both prompt vectors, using an empty string when
        // that text is missing. This keeps index i in either vector pointing to the same option.
        if (spokenText == null || spokenText.equals("")) {
            spokenPrompts.addElement("");
        } else {
            // The spoken grammar is created on the first option that has spoken text. It uses the
            // voice channel, and its slot value is tied to this field's name. The DTMF grammar
            // below is set up the same way on the dtmf channel.
            if (spokenOptionGrammar == null) {
                spokenOptionGrammar = new Grammar(this, "dialog", null);
                spokenOptionGrammar.setChannel("voice");
                spokenOptionGrammar.setSlotValue(this.name, null);
            }
            spokenOptionGrammar.addSWYH(spokenText, value);
            spokenPrompts.addElement(spokenText);
        }
        if (dtmfText == null || dtmfText.equals("")) {
            dtmfPrompts.addElement("");
        } else {
            if (dtmfOptionGrammar == null) {
                dtmfOptionGrammar = new Grammar(this, "dialog", null);
                dtmfOptionGrammar.setChannel("dtmf");
                dtmfOptionGrammar.setSlotValue(this.name, null);
            }
            dtmfOptionGrammar.addOption(dtmfText, value);
            dtmfPrompts.addElement(dtmfText);
        }
    }

    public LinkList getLinkList() throws Event {
        if (linkList == null)
            linkList = new LinkList(this, null);
        return linkList;
    }

    public void finish() throws Event {
        // A type attribute builds a grammar for this field's slot, passing this field's grammar
        // scope.
        if (type != null) {
            Grammar.grammarForType(form.getPlatform(), this, this.slot, type,
                    gScope);
        }
        if (spokenOptionGrammar != null) {
            spokenOptionGrammar.finish();
        }
        if (dtmfOptionGrammar != null) {
            dtmfOptionGrammar.finish();
        }
        if (linkList != null) {
            linkList.finish();
        }
    }

    public GScope getGScope() {
        return gScope;
    }

    public HScope getHScope() {
        return hScope;
    }

    public Enumerator getEnumerator() {
        return this;
    }

    public java.util.Enumeration getSpokenPrompts() {
        return spokenPrompts.elements();
    }

    public java.util.Enumeration getDTMFPrompts() {
        return dtmfPrompts.elements();
    }

    void visit() throws Event {
        promptList.doPrompts();
    }

    void reset(boolean clearv) throws Event {
        super.reset(clearv);
        promptList.reset();
        hScope.reset();
    }

    void postProcess() throws Event {
        // Only version 1 documents are reformatted. In a date value the first four characters are
        // the year, the next two the month and the next two the day. A year of four question marks
        // is dropped, giving mm/dd; otherwise the result is yyyy/mm/dd.
        if (getDocument().getVersion() == 1) {
            VScope vs = getVScope();
            if ("date".equals(this.type)) {
                String value = vs.eval(this.name).toString();
                String yr = value.substring(0, 4);
                String mm = value.substring(4, 6);
                String dd = value.substring(6, 8);
                String newValue;
                if (yr.equals("????")) {
                    newValue = mm + "/" + dd;
                } else {
                    newValue = yr + "/" + mm + "/" + dd;
                }
                vs.setValue(this.name, newValue);
            } else if ("time".equals(this.type)) {
                String value = vs.eval(this.name).toString();
                String h = value.substring(0, 2);
                String m = value.substring(2, 4);
                String ap = value.substring(4, 5);
                // The hour loses a leading zero, and the fifth character picks the suffix: 0930a
                // becomes 9:30 A.M. and 1415? becomes 14:15. Any other suffix character leaves the
                // raw value as it was.
                if (h.startsWith("0"))
                    h = h.substring(1);
                if (ap.equals("?")) {
                    value = h + ":" + m;
                } else if (ap.equals("a")) {
                    value = h + ":" + m + " A.M.";
                } else if (ap.equals("p")) {
                    value = h + ":" + m + " P.M.";
                }
                vs.setValue(this.name, value);
            }
        }
    }
}
