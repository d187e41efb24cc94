// Stand-in for the voice-response host's bean (DirectTalk beans): speech recognition settings.
package com.ibm.telephony.beans.directtalk;

public class RecoProperties implements java.io.Serializable {
    private int nbest = 1;
    private boolean bargeIn, beep;

    public void setNbest(int n) { nbest = n; }

    public void setBargeIn(boolean b) { bargeIn = b; }

    public void setBeep(boolean b) { beep = b; }
}
