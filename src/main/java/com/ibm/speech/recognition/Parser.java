/*
 * Matches an array of tokens against a rule grammar by listing every way each part can match. The
 * match method dispatches on the JSAPI rule type and recurses into sub-rules. matchRule wraps the
 * matches of a named rule in a RuleParse, and repeat builds the one-or-more case of a count. The
 * tokens field is set by each parse call, so match, repeat and copy all read the input of the
 * latest call. Case sensitivity is fixed when the Parser is constructed.
 */
package com.ibm.speech.recognition;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleCount;
import javax.speech.recognition.RuleName;
import javax.speech.recognition.RuleParse;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;
import javax.speech.recognition.RuleToken;

/**
 * Parses a token sequence against a rule. Every way each part of the rule can match from a
 * position is listed, in the rule's order (alternatives as written, optional and repeated parts
 * taken before left out), and the first way that uses all tokens gives the RuleParse. Rule
 * references are resolved in the grammar that holds them, and imported grammars are looked up
 * in the recognizer. The parse tree follows JSAPI: a referenced rule becomes a RuleParse, an
 * alternative a RuleAlternatives holding the one taken, a count a RuleSequence of the matches.
 */
class Parser {
    /**
     * Used to find the grammar of a rule reference that names a grammar other than the one being
     * matched.
     */
    private IBMRecognizer recognizer;
    private boolean ignoreCase;
    private String[] tokens;

    /**
     * One way a rule can match: end is the index just past the last token used, and parse is the
     * tree for those tokens. Matching "hello" at 0 against ["hello","world"] gives end 1.
     */
    private static class Match {
        int end;
        Rule parse;
        Match(int end, Rule parse) {
            this.end = end;
            this.parse = parse;
        }
    }

    Parser(IBMRecognizer recognizer) {
        this.recognizer = recognizer;
        // With a null recognizer, comparisons are case-sensitive.
        this.ignoreCase = recognizer != null && recognizer.properties.ignoreCase;
    }

    /** With a null rule name, every enabled public rule is tried. Null if nothing matches. */
    RuleParse parse(IBMRuleGrammar grammar, String[] tokens, String ruleName)
        throws GrammarException
    {
        // Rules are tried in the order listRuleNames gives, and the first public enabled rule that
        // parses all tokens wins. A GrammarException from any rule stops the search.
        if(ruleName == null) {
            String[] names = grammar.listRuleNames();
            for(int i = 0; i < names.length; i++) {
                if(grammar.isRulePublic(names[i]) && grammar.isEnabled(names[i])) {
                    RuleParse p = parse(grammar, tokens, names[i]);
                    if(p != null) {
                        return p;
                    }
                }
            }
            return null;
        }
        // Must be set before matching, because match and its helpers read the tokens from this
        // field.
        this.tokens = tokens;
        // "<greeting>" becomes "greeting", which is then qualified as, for example, "g.greeting".
        if(ruleName.startsWith("<") && ruleName.endsWith(">")) {
            ruleName = ruleName.substring(1, ruleName.length() - 1);
        }
        Vector ms = matchRule(grammar, new RuleName(grammar.getName() + "." + ruleName), 0);
        for(int i = 0; i < ms.size(); i++) {
            Match m = (Match)ms.elementAt(i);
            // A match that stops early is skipped, such as end 1 with 2 tokens, so only a parse
            // that uses every token is returned.
            if(m.end == tokens.length) {
                return (RuleParse)m.parse;
            }
        }
        return null;
    }

    private Vector match(IBMRuleGrammar g, Rule rule, int pos)
        throws GrammarException
    {
        Vector out = new Vector();
        if(rule instanceof RuleToken) {
            // a token of several words matches as many input tokens, or one token holding them all
            String text = ((RuleToken)rule).getText();
            StringTokenizer words = new StringTokenizer(text);
            int end = pos;
            boolean ok = true;
            while(ok && words.hasMoreTokens()) {
                // For text "new york" and tokens ["new","york"] at 0, both words match and end
                // becomes 2.
                ok = end < tokens.length && same(tokens[end++], words.nextToken());
            }
            // end > pos rules out a token whose text has no words.
            if(ok && end > pos) {
                out.addElement(new Match(end, new RuleToken(text)));
            } else if(pos < tokens.length && same(tokens[pos], text)) {
                out.addElement(new Match(pos + 1, new RuleToken(text)));
            }
        } else if(rule instanceof RuleName) {
            RuleName name = g.resolve((RuleName)rule);
            if(name == null) {
                throw new GrammarException("Unknown rule " + rule + " in " + g.getName());
            }
            // NULL consumes nothing. VOID adds no match, so any sequence containing it fails.
            if(name == RuleName.NULL) {
                out.addElement(new Match(pos, new RuleSequence(new Rule[0])));
            } else if(name == IBMRuleGrammarExt.GARBAGE) {
                // any number of tokens
                for(int end = pos; end <= tokens.length; end++) {
                    // At pos 1 with 3 tokens, the ends are 1, 2 and 3, taking 0, 1 and 2 tokens.
                    out.addElement(new Match(end, new RuleSequence(copy(pos, end))));
                }
            } else if(name != RuleName.VOID) {
                String gn = name.getFullGrammarName();
                // A reference into the same grammar uses g itself; any other grammar comes from
                // the recognizer.
                IBMRuleGrammar rg = gn.equals(g.getName()) ? g : (IBMRuleGrammar)recognizer.getRuleGrammar(gn);
                if(rg == null) {
                    throw new GrammarException("Unknown grammar " + gn + " for " + rule + " in " + g.getName());
                }
                out = matchRule(rg, name, pos);
            }
        } else if(rule instanceof RuleSequence) {
            Rule[] rules = ((RuleSequence)rule).getRules();
            Vector done = new Vector();
            // Starts with one empty partial match at pos. Each element extends every partial by
            // each of its own matches, and if any element has no match the list empties and the
            // sequence fails.
            done.addElement(new Match(pos, new RuleSequence(new Rule[0])));
            for(int i = 0; i < rules.length; i++) {
                Vector next = new Vector();
                for(int j = 0; j < done.size(); j++) {
                    Match d = (Match)done.elementAt(j);
                    Vector ms = match(g, rules[i], d.end);
                    for(int k = 0; k < ms.size(); k++) {
                        Match m = (Match)ms.elementAt(k);
                        // Copied because several matches extend the same partial, and appending to
                        // a shared sequence would mix their parses.
                        RuleSequence seq = (RuleSequence)d.parse.copy();
                        seq.append(m.parse);
                        next.addElement(new Match(m.end, seq));
                    }
                }
                done = next;
            }
            out = done;
        } else if(rule instanceof RuleAlternatives) {
            Rule[] rules = ((RuleAlternatives)rule).getRules();
            for(int i = 0; i < rules.length; i++) {
                Vector ms = match(g, rules[i], pos);
                for(int k = 0; k < ms.size(); k++) {
                    Match m = (Match)ms.elementAt(k);
                    // The RuleAlternatives holds only the alternative that was taken.
                    out.addElement(new Match(m.end, new RuleAlternatives(m.parse)));
                }
            }
        } else if(rule instanceof RuleTag) {
            RuleTag tag = (RuleTag)rule;
            Vector ms = match(g, tag.getRule(), pos);
            for(int k = 0; k < ms.size(); k++) {
                Match m = (Match)ms.elementAt(k);
                out.addElement(new Match(m.end, new RuleTag(m.parse, tag.getTag())));
            }
        } else if(rule instanceof RuleCount) {
            RuleCount rc = (RuleCount)rule;
            // OPTIONAL becomes a one-element sequence. The empty match is added last, so taking
            // the part comes before leaving it out.
            out = rc.getCount() == RuleCount.OPTIONAL ?
                match(g, new RuleSequence(rc.getRule()), pos) : repeat(g, rc.getRule(), pos);
            if(rc.getCount() != RuleCount.ONCE_OR_MORE) {
                out.addElement(new Match(pos, new RuleSequence(new Rule[0])));
            }
        } else if(rule instanceof RuleRepeat) {
            // The RuleRepeat is expanded into standard rules each time it is matched.
            out = match(g, ((RuleRepeat)rule).expand(), pos);
        }
        return out;
    }

    /** The rule named, which is in g, as RuleParses. */
    private Vector matchRule(IBMRuleGrammar g, RuleName name, int pos)
        throws GrammarException
    {
        // The rule is looked up by its simple name in g, so the caller must pass the grammar that
        // holds it.
        Rule rule = g.getRuleInternal(name.getSimpleRuleName());
        if(rule == null) {
            throw new GrammarException("Unknown rule " + name);
        }
        Vector ms = match(g, rule, pos);
        for(int k = 0; k < ms.size(); k++) {
            Match m = (Match)ms.elementAt(k);
            // Each match's parse is replaced in place by a RuleParse carrying a copy of the name.
            m.parse = new RuleParse((RuleName)name.copy(), m.parse);
        }
        return ms;
    }

    /** One or more matches of the rule, each taking at least one token; longest first. */
    private Vector repeat(IBMRuleGrammar g, Rule rule, int pos)
        throws GrammarException
    {
        Vector out = new Vector();
        Vector ms = match(g, rule, pos);
        for(int k = 0; k < ms.size(); k++) {
            Match m = (Match)ms.elementAt(k);
            // Matches that use no tokens are skipped; repeating them at the same position would
            // recurse without end.
            if(m.end == pos) {
                continue;
            }
            Vector more = repeat(g, rule, m.end);
            // The single-match case is added after the longer runs. For rule "a" and tokens "a a",
            // this gives end 2 (a a) before end 1 (a).
            more.addElement(new Match(m.end, new RuleSequence(new Rule[0])));
            for(int j = 0; j < more.size(); j++) {
                Match r = (Match)more.elementAt(j);
                Rule[] rest = ((RuleSequence)r.parse).getRules();
                Rule[] all = new Rule[rest.length + 1];
                all[0] = m.parse;
                System.arraycopy(rest, 0, all, 1, rest.length);
                out.addElement(new Match(r.end, new RuleSequence(all)));
            }
        }
        return out;
    }

    /**
     * Tokens from index from up to, but not including, to become RuleTokens that fill the parse of
     * a garbage match.
     */
    private Rule[] copy(int from, int to) {
        Rule[] rules = new Rule[to - from];
        for(int i = from; i < to; i++) {
            rules[i - from] = new RuleToken(tokens[i]);
        }
        return rules;
    }

    private boolean same(String token, String word) {
        return ignoreCase ? token.equalsIgnoreCase(word) : token.equals(word);
    }
}
