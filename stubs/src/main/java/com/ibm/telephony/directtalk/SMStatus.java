// Stand-in for the voice-response host's segment-manager status (DirectTalk): reason 0 is success.
package com.ibm.telephony.directtalk;

public class SMStatus implements java.io.Serializable {
    private final int status, reason;
    private final String text;

    public SMStatus(int status, int reason, String text) {
        this.status = status;
        this.reason = reason;
        this.text = text;
    }

    public int getStatus() { return status; }

    public int getReason() { return reason; }

    public String getReasonText() { return text; }
}
