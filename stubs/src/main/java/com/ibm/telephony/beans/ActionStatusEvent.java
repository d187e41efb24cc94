// Stand-in for the voice-response host's bean type (DirectTalk beans): the outcome of an action.
package com.ibm.telephony.beans;

public class ActionStatusEvent extends java.util.EventObject {
    private final int completionCode;
    private final String reason;

    public ActionStatusEvent(Object source, int completionCode, String reason) {
        super(source);
        this.completionCode = completionCode;
        this.reason = reason;
    }

    public int getCompletionCode() { return completionCode; }

    public String getReason() { return reason; }
}
