package com.ibm.speech.recognition;

import java.io.BufferedReader;

import javax.speech.recognition.GrammarException;

/**
 * Picks the grammar format by number, or for a grammar text.
 */
class GrammarFormatFactory {
    static GrammarFormat createGrammarFormat(int type)
        throws GrammarException
    {
        if(type == GrammarFormat.JSGF) {
            return new JSGF();
        }
        throw new GrammarException("unsupported grammar format " + type);
    }

    /** JSGF, with or without its header, is the only format there is. */
    static GrammarFormat createGrammarFormat(BufferedReader br)
        throws GrammarException
    {
        return createGrammarFormat(GrammarFormat.JSGF);
    }
}
