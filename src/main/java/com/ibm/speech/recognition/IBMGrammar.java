package com.ibm.speech.recognition;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.speech.recognition.Grammar;
import javax.speech.recognition.GrammarEvent;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.GrammarListener;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultListener;

/**
 * Base of the rule and dictation grammars: name, activation state, listeners and the result that
 * the engine is currently filling for this grammar.
 */
abstract class IBMGrammar
    implements Grammar
{
    IBMRecognizer recognizer;
    String name;
    int activationMode = RECOGNIZER_FOCUS;

    // enabled, committed and not blocked by a modal grammar; active also needs the focus
    boolean activeButForFocus = false;
    boolean active = false;

    // changes since the last GRAMMAR_CHANGES_COMMITTED event
    boolean activationChange = false;
    boolean definitionChange = false;

    // the result being built from the engine's callbacks, null between results
    IBMResult result;

    Vector resultListeners = new Vector();
    Vector grammarListeners = new Vector();

    IBMGrammar(IBMRecognizer recognizer, String name) {
        this.recognizer = recognizer;
        this.name = name;
    }

    abstract void commitChanges() throws GrammarException;

    /** Makes sure a result exists, creating one of the subclass's result class. */
    abstract void needResult();

    /**
     * Creates the current result if there is none: the recognizer starts processing, and the
     * listeners hear RESULT_CREATED and then GRAMMAR_FINALIZED, since the grammar is known.
     */
    void needResult(Class resultClass) {
        if(result != null) {
            return;
        }
        try {
            result = (IBMResult)resultClass.newInstance();
        } catch(Exception e) {
            throw new RuntimeException(e.toString());
        }
        result.setGrammar(this);
        recognizer.recognizing();
        sendResultEvent(new ResultEvent(result, ResultEvent.RESULT_CREATED, false, false));
        sendResultEvent(new ResultEvent(result, ResultEvent.GRAMMAR_FINALIZED, false, false));
    }

    private void sendResultEvent(ResultEvent ev) {
        IBMResult.sendResultEvent(ev, resultListeners);
        IBMResult.sendResultEvent(ev, recognizer.resultListeners);
    }

    /** A token the engine has finalized for this grammar. */
    void finalized(IBMResultToken token) {
        needResult();
        result.addFinalized(token);
    }

    void deliverGrammarEvent(int id, GrammarException exception) {
        GrammarEvent ev = new GrammarEvent(this, id, activationChange, definitionChange, exception);
        for(int i = 0; i < grammarListeners.size(); i++) {
            GrammarListener l = (GrammarListener)grammarListeners.elementAt(i);
            if(id == GrammarEvent.GRAMMAR_CHANGES_COMMITTED) {
                l.grammarChangesCommitted(ev);
            } else if(id == GrammarEvent.GRAMMAR_ACTIVATED) {
                l.grammarActivated(ev);
            } else if(id == GrammarEvent.GRAMMAR_DEACTIVATED) {
                l.grammarDeactivated(ev);
            }
        }
    }

    /** Active is activeButForFocus plus the focus, which a GLOBAL grammar does not need. */
    void computeActivation() {
        boolean now = activeButForFocus &&
            (activationMode == GLOBAL || recognizer.testEngineState(Recognizer.FOCUS_ON));
        if(now != active) {
            active = now;
            deliverGrammarEvent(now ? GrammarEvent.GRAMMAR_ACTIVATED : GrammarEvent.GRAMMAR_DEACTIVATED, null);
        }
    }

    void writeVendorGrammar(OutputStream os)
        throws IOException
    {
        X.ni();
    }

    IBMRecognizer getIBMRecognizer() {
        return recognizer;
    }

    // ----------------------- Grammar methods -----------------------

    public Recognizer getRecognizer() {
        return recognizer;
    }

    public String getName() {
        return name;
    }

    public int getActivationMode() {
        return activationMode;
    }

    public void setActivationMode(int mode) {
        activationMode = mode;
    }

    public boolean isActive() {
        return active;
    }

    public void addGrammarListener(GrammarListener l) {
        grammarListeners.addElement(l);
    }

    public void removeGrammarListener(GrammarListener l) {
        grammarListeners.removeElement(l);
    }

    public void addResultListener(ResultListener l) {
        resultListeners.addElement(l);
    }

    public void removeResultListener(ResultListener l) {
        resultListeners.removeElement(l);
    }
}
