// Stand-in for the voice-response host's bean (DirectTalk beans): recognition settings with the
// grammars (JSGF text), their active rules and the timeouts in milliseconds.
package com.ibm.telephony.beans.directtalk;

public class RecoPropertiesPlus extends RecoProperties {
    private String[] grammars, ruleLists;
    private long maxInitialSilence, completeTimeout, incompleteTimeout;

    public void setGrammars(String[] g) { grammars = g; }

    public void setRuleLists(String[] r) { ruleLists = r; }

    public long getMaxInitialSilence() { return maxInitialSilence; }

    public void setMaxInitialSilence(long ms) { maxInitialSilence = ms; }

    public long getCompleteTimeout() { return completeTimeout; }

    public void setCompleteTimeout(long ms) { completeTimeout = ms; }

    public long getIncompleteTimeout() { return incompleteTimeout; }

    public void setIncompleteTimeout(long ms) { incompleteTimeout = ms; }
}
