/*
 * Provides a grammar element whose matching relies on the recognizer's dictation grammar. The
 * parser builds it through the factory, and the constructor registers it with the grammar scope
 * named by its scope attribute. process accepts only input tagged with the dictation grammar's
 * name and copies the whole utterance into the enclosing item's slot.
 */
package com.ibm.speech.vxml;

import javax.speech.recognition.DictationGrammar;

//
//  <grammar> element backed by the recognizer's dictation grammar.
//

class LMGrammar implements Grammar {

    static final Parser.Factory factory = new Parser.Factory() {
                public Object make(Object parent, Parser.Attrs attrs)
                        throws Event {
                    // The parent must be a Scope, or the cast fails.
                    return new LMGrammar((Scope) parent, attrs);
                }
            };
    protected Dialog dialog;
    protected boolean enabled;
    protected String slot;
    protected DictationGrammar dictationGrammar;
    LMGrammar(Scope scope, Parser.Attrs attrs)
                throws Event {
        dialog = scope.getDialog();
        dictationGrammar = scope.getPlatform()
                    .getRecognizer().getDictationGrammar(null);
        // Without a dictation grammar the element cannot work, so construction fails with an
        // execution error.
        if (dictationGrammar == null)
            throw Event.executionError("text grammar not supported");
        Scope gScope = findScope(scope, attrs.getOptional("scope", null));
        gScope.getGScope().addGrammar(this);
        // Only a grammar inside an item fills a slot; otherwise matching input just gets the
        // dialog set.
        if (scope instanceof Item) slot = ((Item) scope).getSlot();
    }
    Scope findScope(Scope scope, String s)
                throws Event {
        Scope gScope = null;
        // A missing or "dialog" value keeps the given scope, "document" and "application" pick the
        // enclosing ones, and anything else is an execution error.
        if (s == null || s.equals("dialog")) gScope = scope;
        else if (s.equals("document")) gScope = scope.getDocument();
        else if (s.equals("application")) gScope = scope.getApplication();
        else throw Event.executionError("bad scope name " + s);
        return gScope;
    }
    public String getChannel() {
        return "voice";
    }
    public void collectRules(FSG combined)
                throws com.ibm.speech.vxml.Event {}
    public void setEnabled(boolean enabled)
                throws com.ibm.speech.vxml.Event {
        // The local flag follows the recognizer's grammar so that process can reject input while
        // disabled.
        this.enabled = enabled;
        ((javax.speech.recognition.Grammar) dictationGrammar).setEnabled(enabled);
    }
    public boolean process(Input input)
                throws com.ibm.speech.vxml.Event {
        // Input from any other grammar, or any input while disabled, returns false and is left for
        // other grammars.
        if (!enabled) return false;
        String s = input.getGrammar();
        if (s == null || !s.equals(
                    ((javax.speech.recognition.Grammar) dictationGrammar).getName()))
            return false;
        input.setDialog(dialog);
        if (slot != null) {
            String utterance = input.getUtterance();
            input.setSlot(slot, utterance, false);
        }
        return true;
    }
}
