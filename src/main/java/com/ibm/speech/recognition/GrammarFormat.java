package com.ibm.speech.recognition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Rule;

/**
 * A grammar text format: compiles a whole grammar into an IBMRuleGrammar, or one rule expansion
 * into a Rule.
 */
abstract class GrammarFormat {
    static final int JSGF = 0;

    abstract int getGrammarFormatType();

    /** Reads the grammar, setting the name, imports and rules of g; name is used if the text has none. */
    abstract void compile(IBMRuleGrammar g, BufferedReader in, String name)
        throws IOException, GrammarException;

    /** Reads one rule expansion ended by ';'. */
    abstract Rule ruleFor(Reader in)
        throws IOException, GrammarException;
}
