// Stand-in for the voice-response host's bean (DirectTalk beans): joins the caller to the consulted
// party and leaves the call.
package com.ibm.telephony.beans;

import com.ibm.telephony.beans.directtalk.DTConnectionItem;

public class TransferCall extends ActionBase {
    protected ConnectionItem associated;

    public void setAssociatedConnectionToUse(ConnectionItem c) { associated = c; }

    protected int perform() {
        return ((DTConnectionItem) associated).join(this instanceof ConferenceCall ? "conference" : "transfer",
                                                    (DTConnectionItem) connection);
    }
}
