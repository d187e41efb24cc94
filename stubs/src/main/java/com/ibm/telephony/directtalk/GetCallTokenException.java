// Stand-in for the voice-response host's exception (DirectTalk): no call token for the application.
package com.ibm.telephony.directtalk;

public class GetCallTokenException extends Exception {
    public GetCallTokenException(String message) { super(message); }
}
