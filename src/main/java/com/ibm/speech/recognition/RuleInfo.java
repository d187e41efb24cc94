/*
 * Per-rule record. Name, rule and the public flag are serialized, while the engine grammar,
 * vocabulary and enablement fields are transient and come back null or false after
 * deserialization.
 */
package com.ibm.speech.recognition;

import java.io.Serializable;

import javax.speech.recognition.Rule;

class RuleInfo implements Serializable {
    public final static String sccsid = "@(#) com/ibm/speech/recognition/RuleInfo.java, Browser, Regent, updtIY31187 SID=1.3 modified 01/09/24 15:49:15 extracted 02/05/31 23:09:56";
    public final static String SHORT_STRING = "(c) Copyright Example Speech Vendor 1998, 2000, 2001.";

    String name;
    Rule rule;

    RuleInfo(String name) {
        this.name = name;
    }

    boolean pub = false;
    transient String engineGrammar;
    transient String engineVocab;

    public String toString() {
        // A public rule named greeting with no Rule assigned yet prints as
        // RuleInfo[greeting,true,null].
        return "RuleInfo[" + name + "," + pub + "," + rule + "]";
    }

    transient boolean enabled = false;
    transient String enabledAs = null;
}
