/*
 * Parser factory for a word element: it reads the required spelling and pronunciation attributes,
 * adds them to the enclosing Lexicon, and returns a fixed string in place of any Word instance.
 */
package com.ibm.speech.vxml;

class Word {
    public static final  String sccsid =
        "@(#) com/ibm/speech/vxml/Word.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:12:28 extracted 02/05/31 23:09:11";
    
    public static final String SHORT_STRING =
    "(c) Copyright IBM Corporation 1998, 2000, 2001.";
    
    static Parser.Factory factory = new Parser.Factory() {
        public Object make(Object o, Parser.Attrs atts) throws Event {
            String spelling = atts.getRequired("spelling");
            String pronunciation = atts.getRequired("pronunciation");
            ((Lexicon)o).addWord(spelling, pronunciation);
            return "word placeholder";
        }
    };
};
