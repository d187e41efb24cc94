// Stand-in for the voice-response host's bean type (DirectTalk beans): a completion code's text.
package com.ibm.telephony.beans.directtalk;

public interface DTCompletionCode {
    String getCompletionCodeText();
}
