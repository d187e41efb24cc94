package com.ibm.speech.recognition;

import java.io.IOException;
import java.io.Reader;

import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Recognizer;

/**
 * Rule grammar that also holds a source string.
 */
public class DTRuleGrammar
    extends IBMRuleGrammar
{
    public final static String sccsid = "@(#) com/ibm/speech/recognition/DTRuleGrammar.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:40:41 extracted 02/05/31 23:09:59";

    public final static String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

    String source;
    
    /**
     * Creates a DTRuleGrammar from the Reader and adds it
     * to the recognizer.
     */
    public DTRuleGrammar(Recognizer recognizer, Reader reader)
	throws IOException, GrammarException, SyntaxError
    {
	// The grammar is built with no source name and LoadArgs.noLoad, then registered. The
	// recognizer must be an IBMRecognizer or the cast fails.
	this(recognizer, reader, (String)null, LoadArgs.noLoad);
	((IBMRecognizer)recognizer).addRuleGrammar(this);
    }

    /*
     * @param sourceString identifies the origin of the grammar.
     */
    DTRuleGrammar(Recognizer recognizer, Reader reader, String sourceString, LoadArgs loadArgs)
        throws IOException, GrammarException, SyntaxError
    {
	super((IBMRecognizer)recognizer, reader, sourceString, loadArgs);
    }

    /**
     * Set the grammar's source. 
     */
    public void addSource(String source)
    {
	// This source is separate from the constructor's sourceString and stays null until set here.
	this.source = source;
    }
    
    /**
     * Get the grammar's source. 
     */
    public String getSource()
    {
	return source;
    }
}
