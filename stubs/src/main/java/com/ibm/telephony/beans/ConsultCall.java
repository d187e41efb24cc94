// Stand-in for the voice-response host's bean (DirectTalk beans): places a second call from the
// connection's line; the resulting connection item is the far end.
package com.ibm.telephony.beans;

import com.ibm.telephony.beans.directtalk.DTConnectionItem;

public class ConsultCall extends ActionBase {
    private boolean waitForAnswer;

    public void setWaitForAnswer(boolean b) { waitForAnswer = b; }

    protected int perform() {
        DTConnectionItem ci = (DTConnectionItem) connection;
        int cc = ci.transfer(waitForAnswer ? "consult call, waiting for answer" : "consult call",
                             destination, waitForAnswer);
        if (cc == 0) resulting = ci.farEnd(destination);
        return cc;
    }
}
