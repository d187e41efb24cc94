// Stand-in for the voice-response host's result type (DirectTalk): a completion code with its text.
package com.ibm.telephony.directtalk;

import com.ibm.telephony.beans.CompletionCode;
import com.ibm.telephony.beans.directtalk.DTCompletionCode;

public class ReturnData implements CompletionCode, DTCompletionCode, java.io.Serializable {
    private final int code;
    private final String text;

    public ReturnData(int code) { this(code, null); }

    public ReturnData(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCompletionCode() { return code; }

    public int getErrorKey() { return code; }

    public String getErrorText(int key) {
        if (key == code && text != null) return text;
        switch (key) {
            case 0: return "completed";
            case 505: return "telephony server error";
            case 509: return "caller hung up";
            case 511: return "interrupted";
            case 513: return "timeout";
            default: return "completion code " + key;
        }
    }

    public String getCompletionCodeText() { return getErrorText(code); }

    public String toString() { return code + " " + getCompletionCodeText(); }
}
