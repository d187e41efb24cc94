/*
 * Parses JSGF grammar text into JSAPI Rule objects by recursive descent over a hand-written lexer.
 * start reads the whole reader into text, and advance then loads one token at a time into kind,
 * val and tokLine, which the parser methods inspect and consume. compile fills an IBMRuleGrammar
 * with its name, imports and rules, and ruleFor parses a single expansion. tokenize reads the text
 * the same way but only splits it at white space into the vector given to the two-argument
 * constructor. The lexer state (text, pos, line) is shared by all of them, so each entry point
 * calls start before any token is read.
 */
package com.ibm.speech.recognition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleCount;
import javax.speech.recognition.RuleName;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;
import javax.speech.recognition.RuleToken;

/**
 * The JSGF format: reads "#JSGF ...;" (optional), "grammar name;", "import &lt;g.r&gt;;" and
 * "[public] &lt;rule&gt; = expansion;". An expansion has alternatives "|" with optional weights
 * "/w/", sequences, groups "()", optional parts "[]", "*", "+", tags "{...}", rule references
 * &lt;r&gt; or &lt;g.r&gt;, plain and quoted tokens. Comments are // and /* *&#47;. Errors name the line.
 * It also splits a text into tokens, for RuleGrammar.parse(String, String).
 */
class JSGF extends GrammarFormat {
    private static final int EOF = 0, WORD = 1, QUOTED = 2, NAME = 3, TAG = 4, WEIGHT = 5, PUNCT = 6;
    /**
     * Each of these characters is a token by itself; '>' and '}' are here so that a stray closer
     * shows up as an unexpected PUNCT token in errors.
     */
    private static final String PUNCTS = ";=|*+()[]>}";
    /**
     * These characters end a plain word, so "a|b" lexes as WORD a, PUNCT |, WORD b, and "go<x>" as
     * WORD go, then NAME x.
     */
    private static final String SPECIALS = PUNCTS + "<{/\"";

    private Vector tokens;
    private Reader in;
    private String text;
    private int pos;
    /**
     * line counts the newlines the lexer has passed; tokLine is the line where the current token
     * began, and error messages use it.
     */
    private int line = 1;

    // the current token
    private int kind;
    private String val;
    private int tokLine;

    JSGF() {
    }

    /** For tokenize(): the tokens of the reader's text are added to the vector. */
    JSGF(Vector tokens, Reader in) {
        this.tokens = tokens;
        this.in = in;
    }

    int getGrammarFormatType() {
        return JSGF;
    }

    /** Splits at white space; a quoted string is one token. */
    void tokenize() throws GrammarException {
        start(in);
        while(true) {
            // advance is not used here, so comments are not skipped and punctuation stays inside
            // tokens: say "hello world" now gives the three tokens say, hello world and now.
            while(pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
            if(pos >= text.length()) {
                return;
            }
            if(text.charAt(pos) == '"') {
                tokens.addElement(quoted());
            } else {
                int s = pos;
                while(pos < text.length() && !Character.isWhitespace(text.charAt(pos))) {
                    pos++;
                }
                tokens.addElement(text.substring(s, pos));
            }
        }
    }

    void compile(IBMRuleGrammar g, BufferedReader br, String name)
        throws IOException, GrammarException
    {
        start(br);
        skipSpace();
        // The header is skipped up to its first ';' without lexing. If there is no ';', indexOf
        // gives -1, pos becomes 0, and that is the error case.
        if(text.startsWith("#JSGF", pos)) {
            pos = text.indexOf(';', pos) + 1;
            if(pos == 0) {
                throw error("JSGF header without ';'");
            }
        }
        // From here on, every parse method starts with its first token already loaded and leaves
        // loaded the token after what it consumed.
        advance();
        if(isWord("grammar")) {
            advance();
            if(kind != WORD) {
                throw error("expected a grammar name but found " + show());
            }
            // A name in the text overrides the name passed in, which only serves when the text has
            // no grammar line.
            name = val;
            advance();
            expect(";");
        }
        if(name == null) {
            throw error("missing 'grammar name;'");
        }
        if(g.recognizer != null && g.recognizer.getRuleGrammar(name) != null) {
            throw new GrammarException("Grammar " + name + " is already defined");
        }
        g.setName(name);
        // Imports must precede all rules. An import after a rule fails as "expected a rule
        // definition", since import is a WORD and not a NAME.
        while(isWord("import")) {
            advance();
            if(kind != NAME) {
                throw error("expected <rule name> after import but found " + show());
            }
            g.addImport(ruleName(val));
            advance();
            expect(";");
        }
        while(kind != EOF) {
            boolean pub = isWord("public");
            if(pub) {
                advance();
            }
            if(kind != NAME) {
                throw error("expected a rule definition but found " + show());
            }
            String ruleName = val;
            advance();
            expect("=");
            Rule rule = alternatives();
            expect(";");
            g.setRule(ruleName, rule, pub);
        }
    }

    Rule ruleFor(Reader r)
        throws IOException, GrammarException
    {
        start(r);
        advance();
        Rule rule = alternatives();
        expect(";");
        // Nothing may follow the ';', so "a b; c" fails at 'c'.
        if(kind != EOF) {
            throw error("unexpected " + show());
        }
        return rule;
    }

    // ----------------------- expansions -----------------------

    private Rule alternatives() throws SyntaxError {
        Vector rules = new Vector();
        Vector weights = new Vector();
        do {
            // A weight comes before its alternative: "/2/ yes | /1/ no" gets the weights {2, 1},
            // while "/2/ yes | no" throws. A lone weighted alternative such as "/5/ yes" still
            // yields a one-element RuleAlternatives instead of the bare rule.
            if(kind == WEIGHT) {
                try {
                    weights.addElement(Float.valueOf(val.trim()));
                } catch(NumberFormatException e) {
                    throw error("bad weight /" + val + "/");
                }
                advance();
            }
            rules.addElement(sequence());
        } while(punct("|"));
        if(rules.size() == 1 && weights.size() == 0) {
            return (Rule)rules.elementAt(0);
        }
        Rule[] array = new Rule[rules.size()];
        rules.copyInto(array);
        if(weights.size() == 0) {
            return new RuleAlternatives(array);
        }
        if(weights.size() != array.length) {
            throw error("weights must be given for all alternatives or none");
        }
        float[] w = new float[array.length];
        for(int i = 0; i < w.length; i++) {
            w[i] = ((Float)weights.elementAt(i)).floatValue();
        }
        try {
            return new RuleAlternatives(array, w);
        } catch(IllegalArgumentException e) {
            throw error("bad weights: " + e.getMessage());
        }
    }

    private Rule sequence() throws SyntaxError {
        Vector items = new Vector();
        // The loop runs while the token can start an item and stops at '|', ')', ']', ';' or the
        // end. A tag or '*' cannot start an item, so "a | ;" and "{x}" both fail as empty
        // expansions.
        while(kind == WORD || kind == QUOTED || kind == NAME || isPunct("(") || isPunct("[")) {
            items.addElement(item());
        }
        if(items.size() == 0) {
            throw error("expected a rule expansion but found " + show());
        }
        // A single item is returned unwrapped rather than as a one-element RuleSequence.
        if(items.size() == 1) {
            return (Rule)items.elementAt(0);
        }
        Rule[] array = new Rule[items.size()];
        items.copyInto(array);
        return new RuleSequence(array);
    }

    private Rule item() throws SyntaxError {
        Rule r;
        if(kind == WORD || kind == QUOTED) {
            r = new RuleToken(val);
            advance();
        } else if(kind == NAME) {
            r = ruleName(val);
            advance();
        } else if(punct("(")) {
            r = alternatives();
            expect(")");
        } else {
            // sequence calls item only when one of the earlier cases or '[' holds, so this branch
            // always sits on '['.
            advance(); // "["
            r = new RuleCount(alternatives(), RuleCount.OPTIONAL);
            expect("]");
        }
        // Postfix operators stack left to right: "a*{t}" gives RuleTag(RuleCount(a, ZERO_OR_MORE),
        // "t"), while "a{t}+" puts the tag inside the count.
        while(true) {
            if(punct("*")) {
                r = new RuleCount(r, RuleCount.ZERO_OR_MORE);
            } else if(punct("+")) {
                r = new RuleCount(r, RuleCount.ONCE_OR_MORE);
            } else if(kind == TAG) {
                r = new RuleTag(r, val);
                advance();
            } else {
                return r;
            }
        }
    }

    private RuleName ruleName(String name) throws SyntaxError {
        // The NAME value is already trimmed, so "< x >" gives x, while "<a b>" and "<>" are
        // rejected. Qualified names such as g.r pass through unchanged.
        if(name.length() == 0 || name.indexOf(' ') >= 0) {
            throw error("bad rule name <" + name + ">");
        }
        return new RuleName(name);
    }

    private boolean isWord(String word) {
        return kind == WORD && val.equals(word);
    }

    private boolean isPunct(String p) {
        return kind == PUNCT && val.equals(p);
    }

    private boolean punct(String p) throws SyntaxError {
        if(isPunct(p)) {
            advance();
            return true;
        }
        return false;
    }

    private void expect(String p) throws SyntaxError {
        if(!punct(p)) {
            throw error("expected '" + p + "' but found " + show());
        }
    }

    private String show() {
        return kind == EOF ? "end of grammar" : "'" + val + "'";
    }

    /**
     * The exception is returned, not thrown, so callers write throw error(...) and the compiler
     * sees that the path ends there.
     */
    private SyntaxError error(String msg) {
        return new SyntaxError("JSGF line " + tokLine + ": " + msg);
    }

    // ----------------------- lexer -----------------------

    private void start(Reader r) throws SyntaxError {
        StringBuffer sb = new StringBuffer();
        char[] buf = new char[1024];
        try {
            // Reading stops when read returns -1 (or 0). The whole text is buffered, and the
            // reader is left open.
            for(int n; (n = r.read(buf)) > 0; ) {
                sb.append(buf, 0, n);
            }
        } catch(IOException e) {
            throw new SyntaxError(e.toString());
        }
        text = sb.toString();
        pos = 0;
        line = 1;
        tokLine = 1;
    }

    private void advance() throws SyntaxError {
        skipSpace();
        // tokLine is taken after the skip, so errors point at the token's own line and not at
        // blank or comment lines before it.
        tokLine = line;
        if(pos >= text.length()) {
            kind = EOF;
            val = null;
            return;
        }
        char c = text.charAt(pos);
        if(c == '"') {
            kind = QUOTED;
            val = quoted();
        } else if(c == '<') {
            kind = NAME;
            // Names and weights must close on the same line. until leaves pos just past the
            // closer.
            val = until('>', "rule name").trim();
        } else if(c == '{') {
            kind = TAG;
            val = tag();
        } else if(c == '/') {
            kind = WEIGHT;
            val = until('/', "weight");
        } else if(PUNCTS.indexOf(c) >= 0) {
            kind = PUNCT;
            val = String.valueOf(c);
            pos++;
        } else {
            int s = pos;
            while(pos < text.length() && !Character.isWhitespace(text.charAt(pos)) &&
                  SPECIALS.indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            kind = WORD;
            val = text.substring(s, pos);
        }
    }

    /** Skips white space and comments, counting lines. */
    private void skipSpace() throws SyntaxError {
        while(pos < text.length()) {
            char c = text.charAt(pos);
            if(c == '\n') {
                line++;
                pos++;
            } else if(Character.isWhitespace(c) || c == '\ufeff') {
                pos++;
            } else if(text.startsWith("//", pos)) {
                while(pos < text.length() && text.charAt(pos) != '\n') {
                    pos++;
                }
            } else if(text.startsWith("/*", pos)) {
                // An unterminated comment is reported at the line where it opened.
                tokLine = line;
                int end = text.indexOf("*/", pos + 2);
                if(end < 0) {
                    throw error("unterminated comment");
                }
                // Newlines inside a block comment are still counted, so later error lines stay
                // right.
                countLines(pos, end);
                pos = end + 2;
            } else {
                return;
            }
        }
    }

    private void countLines(int from, int to) {
        for(int i = from; i < to; i++) {
            if(text.charAt(i) == '\n') {
                line++;
            }
        }
    }

    /** The text after the opening character up to the closing one, on one line. */
    private String until(char close, String what) throws SyntaxError {
        int end = text.indexOf(close, pos + 1);
        int nl = text.indexOf('\n', pos + 1);
        // A missing closer, or a newline before it, is an error: "<a" followed by a newline and
        // "b>" is rejected.
        if(end < 0 || nl >= 0 && nl < end) {
            throw error("unterminated " + what);
        }
        String s = text.substring(pos + 1, end);
        pos = end + 1;
        return s;
    }

    /** A quoted token; \" and \\ are escapes. */
    private String quoted() throws SyntaxError {
        StringBuffer sb = new StringBuffer();
        int startLine = line;
        for(pos++; pos < text.length(); pos++) {
            char c = text.charAt(pos);
            if(c == '"') {
                pos++;
                return sb.toString();
            }
            // A backslash takes the next character literally, so \x gives x and \n gives n. A
            // backslash as the last character of the text is kept as it is.
            if(c == '\\' && pos + 1 < text.length()) {
                c = text.charAt(++pos);
            }
            if(c == '\n') {
                line++;
            }
            sb.append(c);
        }
        // Newlines inside the quote may have advanced line, so the error names the line where the
        // quote opened.
        tokLine = startLine;
        throw error("unterminated quoted token");
    }

    /** A tag's text, trimmed; \{ \} and \\ are escapes, and nested braces are kept. */
    private String tag() throws SyntaxError {
        StringBuffer sb = new StringBuffer();
        int depth = 0;
        for(pos++; pos < text.length(); pos++) {
            char c = text.charAt(pos);
            // depth counts unescaped '{' inside the tag, and a '}' ends the tag only at depth 0:
            // "{a{b}c}" gives a{b}c. Escaped braces lose the backslash and are not counted:
            // "{x\}y}" gives x}y.
            if(c == '\\' && pos + 1 < text.length() && "{}\\".indexOf(text.charAt(pos + 1)) >= 0) {
                c = text.charAt(++pos);
            } else if(c == '{') {
                depth++;
            } else if(c == '}' && depth-- == 0) {
                pos++;
                return sb.toString().trim();
            }
            if(c == '\n') {
                line++;
            }
            sb.append(c);
        }
        throw error("unterminated tag");
    }
}
