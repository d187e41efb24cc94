/*
 * Keeps a dictation grammar's word list and activation in step with one engine vocabulary named
 * engineName. addWord and removeWord record changes in cumulative and pending tables;
 * commitChanges sends only the pending ones, then enables or disables the vocabulary and delivers
 * one grammar event. Engine text arrives through unfinalized, text and finalized. These register
 * this grammar as the recognizer's current dictation grammar, fill an IBMDictationResult, and send
 * its events to this grammar's listeners and then the recognizer's. Context and training calls go
 * straight to the engine, and remote failures there are only printed.
 */
package com.ibm.speech.recognition;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.speech.recognition.DictationGrammar;
import javax.speech.recognition.Grammar;
import javax.speech.recognition.GrammarEvent;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.ResultEvent;

/**
 * Dictation grammar backed by an engine vocabulary. Results are
 * delivered through an IBMDictationResult.
 */
class IBMDictationGrammar 
    extends IBMGrammar
    implements DictationGrammar
{
    public final static String sccsid = "@(#) com/ibm/speech/recognition/IBMDictationGrammar.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:40:45 extracted 02/05/31 23:09:54";
    public final static String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

    String engineName;

    boolean enabled = false;

    /**
     * added and removed hold every change so far and are kept disjoint; the newly tables hold only
     * changes not yet committed.
     */
    Hashtable added = new Hashtable();
    Hashtable newlyAdded = new Hashtable();

    // removals are tracked as well, since the engine's vocabulary
    // contents are not known here
    Hashtable removed = new Hashtable();
    Hashtable newlyRemoved = new Hashtable();

    public void setEnabled(boolean b)
    {
	enabled = b;
    }

    public boolean isEnabled()
    {
	return enabled;
    }

    public void setActivationMode(int m)
	throws IllegalArgumentException
    {
	// Any mode other than GLOBAL is stored without checking.
	if (m == Grammar.GLOBAL) {
	    throw new IllegalArgumentException("Dictation grammars may not be global");
	}
	activationMode = m;
    }

    /**
     * The last call for a word wins: addWord("x") then removeWord("x") before a commit leaves x
     * only in newlyRemoved, so the engine sees just the removal.
     */
    public void addWord(String w)
    {
	added.put(w, w);
	newlyAdded.put(w, w);
	removed.remove(w);
	newlyRemoved.remove(w);
    }

    public void removeWord(String w)
    {
	removed.put(w, w);
	newlyRemoved.put(w, w);
	added.remove(w);
	newlyAdded.remove(w);
    }

    private String[] strings(Hashtable t)
    {
	// Keys and values are the same word, so the values give the list; the order is the Hashtable's
	// and is not sorted.
	String[] rc = new String[t.size()];
	Enumeration e = t.elements();
	int i = 0;
	while (e.hasMoreElements()) {
	    rc[i] = (String)e.nextElement();
	    i++;
	}
	return rc;
    }

    public String[] listAddedWords()
    {
	return strings(added);
    }

    public String[] listRemovedWords()
    {
	return strings(removed);
    }

    public void setContext(String precedingText, String followingText)
    {
	// Splits on whitespace and ignores followingText; "see the dog" gives three words.
	StringTokenizer tokens = new StringTokenizer(precedingText);
	int n = tokens.countTokens();
	String[] words = new String[n];
	for (int i = 0; i < n; i++) {
	    words[i] = tokens.nextToken();
	}
	setContext(words, null);
    }

    public void setContext(String[] precedingWords, String[] followingWords)
    {
	try {
	    // Only the preceding words reach the engine; followingWords is not sent.
	    recognizer.reco.newContext(precedingWords);
	}
	catch (RemoteException e) {
	    e.printStackTrace();
	}
    }

    IBMDictationGrammar(IBMRecognizer recognizer, String name, String engineName)
    {
	super(recognizer, name);
	this.engineName = engineName;
    }

    void needResult()
    {
	recognizer.currentDictationGrammar = this;
	needResult((dictationResultClass == null ? (dictationResultClass = loadClass("com.ibm.speech.recognition.IBMDictationResult")) : dictationResultClass));
    }

    void unfinalized(String cookie)
    {
	needResult();
	result.addUnfinalized(new IBMResultToken(cookie, -1));
    }

    void text()
    {
	needResult();
	ResultEvent event = result.sendRecognitionUpdateEvent();
	IBMResult.sendResultEvent(event, resultListeners);
	IBMResult.sendResultEvent(event, recognizer.resultListeners);
    }

    void finalized()
    {
	if (result != null) {
	    ResultEvent event = result.sendCompletedEvent(true);
	    IBMResult.sendResultEvent(event, resultListeners);
	    IBMResult.sendResultEvent(event, recognizer.resultListeners);
	    // Clearing result makes a second finalized call, with no new text in between, do nothing.
	    result = null;
	}
    }	

    static Class dictationResultClass;

    GrammarException exceptionOccurred = null;

    void commitChanges()
	throws GrammarException
    {
	// Each commit step stores its failure here instead of throwing, so both definition and
	// activation changes are attempted. A later failure replaces an earlier one, and it is thrown
	// only after the event is delivered.
	exceptionOccurred = null;
	commitDefinitionChanges();
	commitActivationChanges();
	if (activationChange || definitionChange) {
	    deliverGrammarEvent(GrammarEvent.GRAMMAR_CHANGES_COMMITTED, exceptionOccurred);
	    activationChange = false;
	    definitionChange = false;
	}
	if (exceptionOccurred != null) {
	    throw exceptionOccurred;
	}
    }
    
    private void commitDefinitionChanges()
    {
	try {
	    int len = newlyAdded.size();
	    if (len > 0) {
		// The flag is set before the remote call, so a failed commit still reports a change. The
		// pending table is replaced only on success, so words that failed are sent again on the
		// next commit.
		definitionChange = true;
		String addedWords[] = new String[len];
		Enumeration e = newlyAdded.keys();
		int i = 0;
		while (e.hasMoreElements()) {
		    addedWords[i] = (String)e.nextElement();
		    i++;
		}
		recognizer.reco.addToVocab(engineName, addedWords);
		newlyAdded = new Hashtable();
	    }
	}
	catch (RemoteException e) {
	    e.printStackTrace();
	    exceptionOccurred = new GrammarException(e.getMessage());
	}
	try {
	    int len = newlyRemoved.size();
	    if (len > 0) {
		definitionChange = true;
		String removedWords[] = new String[len];
		Enumeration e = newlyRemoved.keys();
		int i = 0;
		while (e.hasMoreElements()) {
		    removedWords[i] = (String)e.nextElement();
		    i++;
		}
		recognizer.reco.removeFromVocab(engineName, removedWords);
		newlyRemoved = new Hashtable();
	    }
	}
	catch (RemoteException e) {
	    e.printStackTrace();
	    exceptionOccurred = new GrammarException(e.getMessage());
	}
    }
    private void commitActivationChanges()
    {
	// Blocked when the recognizer is modal and this grammar is not recognizer-modal; the
	// vocabulary is then disabled even if enabled is true.
	boolean blocked = recognizer.modal && activationMode != Grammar.RECOGNIZER_MODAL;
	activeButForFocus = false;
	try {
	    dbg("enabled " + enabled + " " + "blocked " + blocked + " " + "engineName " + engineName);
	    if (enabled && ! blocked) {
		recognizer.reco.enable(engineName);
		// Set only after enable returns, so a remote failure leaves it false.
		activeButForFocus = true;
	    }
	    else {
		recognizer.reco.disable(engineName);
	    }
	    // Dictation mode follows enabled alone, not whether the grammar was blocked.
	    recognizer.setDictationMode(enabled);
	}
	catch (RemoteException e) {
	    e.printStackTrace();
	    exceptionOccurred = new GrammarException(e.getMessage());
	}
    }
    static void dbg(String s) { IBMRecognizer.dbg(s); }
    public void train(String s[])
    {
	try {
	    recognizer.reco.train(s);
	}
	catch (RemoteException e) {
	    e.printStackTrace();
	}
    }
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException e) {
	    // Turns a missing class into an Error, so the cached-class expression in needResult needs
	    // no try block.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
