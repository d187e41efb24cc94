// Stand-in for the voice-response host's exception (DirectTalk): no call could be bound; type 2 is
// a node shutdown, type 4 a cancelled request.
package com.ibm.telephony.directtalk;

public class BindException extends Exception {
    private final int type;

    public BindException(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getExceptionType() { return type; }
}
