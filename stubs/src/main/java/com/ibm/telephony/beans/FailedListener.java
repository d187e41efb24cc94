// Stand-in for the voice-response host's bean type (DirectTalk beans): told when an action fails.
package com.ibm.telephony.beans;

public interface FailedListener extends java.util.EventListener {
    void failed(ActionStatusEvent e);
}
