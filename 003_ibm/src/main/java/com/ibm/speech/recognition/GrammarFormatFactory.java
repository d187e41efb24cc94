package com.ibm.speech.recognition;

import java.io.BufferedReader;
import java.io.IOException;

import javax.speech.recognition.GrammarException;

/**
 * Picks the grammar format by number, or by the start of the grammar text.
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

    /** XML and ABNF grammars are refused; anything else is read as JSGF, with or without header. */
    static GrammarFormat createGrammarFormat(BufferedReader br)
        throws IOException, GrammarException
    {
        char[] head = new char[5];
        br.mark(8192);
        int n = 0;
        for(int c; n < head.length && (c = br.read()) >= 0; ) {
            if(n > 0 || !Character.isWhitespace((char)c) && c != '\ufeff') {
                head[n++] = (char)c;
            }
        }
        br.reset();
        String start = new String(head, 0, n);
        if(start.startsWith("<") || start.startsWith("#ABNF")) {
            throw new GrammarException("unsupported grammar format: " + start);
        }
        return createGrammarFormat(GrammarFormat.JSGF);
    }
}
