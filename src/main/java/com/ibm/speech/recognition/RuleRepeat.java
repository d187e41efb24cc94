package com.ibm.speech.recognition;

import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleCount;
import javax.speech.recognition.RuleSequence;

/**
 * A rule repeated from min to max times; max -1 has no upper bound. JSAPI 1.0 has no such rule,
 * so expand() writes it with RuleSequence and RuleCount.
 */
class RuleRepeat extends Rule {
    protected Rule rule;
    protected int min;
    protected int max;

    RuleRepeat(Rule rule, int min, int max) {
        this.rule = rule;
        this.min = min;
        this.max = max;
    }

    public Rule getRule() {
        return rule;
    }

    /** min copies, then max - min nested optional copies, or one optional repeat if unbounded. */
    public Rule expand() {
        Rule tail = null;
        if(max < 0) {
            tail = new RuleCount(rule.copy(), RuleCount.ZERO_OR_MORE);
        } else {
            for(int i = min; i < max; i++) {
                Rule r = tail == null ? rule.copy() : new RuleSequence(new Rule[] {rule.copy(), tail});
                tail = new RuleCount(r, RuleCount.OPTIONAL);
            }
        }
        RuleSequence seq = new RuleSequence(new Rule[0]);
        for(int i = 0; i < min; i++) {
            seq.append(rule.copy());
        }
        if(tail != null) {
            seq.append(tail);
        }
        return seq;
    }

    public Rule copy() {
        return new RuleRepeat(rule.copy(), min, max);
    }

    public String toString() {
        return expand().toString();
    }
}
