// Stand-in for the voice-response host's plug-in framework (DirectTalk): a plug-in failure with a code.
package com.ibm.telephony.directtalk;

public class PlugInException extends Exception {
    private final int type;

    public PlugInException(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getExceptionType() { return type; }
}
