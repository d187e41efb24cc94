package com.ibm.speech.recognition;

import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleName;

/**
 * The rule grammar methods this recognizer offers beyond JSAPI.
 */
public interface IBMRuleGrammarExt extends RuleGrammar {
    /** The rule &lt;GARBAGE&gt;, which stands for any speech. */
    RuleName GARBAGE = new RuleName("GARBAGE");

    /** Parses one rule expansion written in the given grammar format (0 is JSGF). */
    Rule ruleFor(String grammar, int grammarFormat) throws GrammarException;

    void setFSGRule(String ruleName, String fsgPath);

    String getRootName();

    String getGrammarMode();

    int getGrammarFormat();
}
