// Stand-in for the voice-response host's bean type (DirectTalk beans): a result with a completion code.
package com.ibm.telephony.beans;

public interface CompletionCode {
    int getCompletionCode();
}
