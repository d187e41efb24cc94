// Stand-in for the voice-response host's bean type (DirectTalk beans): told when an action succeeds.
package com.ibm.telephony.beans;

public interface DoneListener extends java.util.EventListener {
    void done(ActionStatusEvent e);
}
