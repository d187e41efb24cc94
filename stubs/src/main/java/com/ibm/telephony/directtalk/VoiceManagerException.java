// Stand-in for the voice-response host's exception (DirectTalk): type 104 is a segment the node lacks.
package com.ibm.telephony.directtalk;

public class VoiceManagerException extends Exception {
    private final int type;

    public VoiceManagerException(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getExceptionType() { return type; }
}
