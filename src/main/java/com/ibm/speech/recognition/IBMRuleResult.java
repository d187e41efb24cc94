package com.ibm.speech.recognition;

import javax.speech.recognition.FinalRuleResult;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * A result of a rule grammar. The engine names the rule that matched and gives one guess; the
 * tags come from parsing the best tokens against that rule.
 */
class IBMRuleResult
    extends IBMResult
    implements FinalRuleResult
{
    String ruleName;
    float confLevel;

    public IBMRuleResult() {
    }

    public int getNumberGuesses() {
        return 1;
    }

    public ResultToken[] getAlternativeTokens(int n) {
        return n == 0 ? getBestTokens() : null;
    }

    public RuleGrammar getRuleGrammar(int n) {
        return n == 0 ? (RuleGrammar)grammar : null;
    }

    public String getRuleName(int n) {
        return n == 0 ? ruleName : null;
    }

    public String[] getTags() {
        try {
            RuleParse parse = ((RuleGrammar)grammar).parse(this, 0, ruleName);
            return parse == null ? null : parse.getTags();
        } catch(GrammarException e) {
            return null;
        }
    }
}
