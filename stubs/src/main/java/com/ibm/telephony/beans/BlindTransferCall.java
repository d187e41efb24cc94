// Stand-in for the voice-response host's bean (DirectTalk beans): transfers the call without waiting.
package com.ibm.telephony.beans;

import com.ibm.telephony.beans.directtalk.DTConnectionItem;

public class BlindTransferCall extends ActionBase {
    protected int perform() {
        return ((DTConnectionItem) connection).transfer("blind transfer", destination, false);
    }
}
