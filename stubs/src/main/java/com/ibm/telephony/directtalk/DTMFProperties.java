// Stand-in for the voice-response host's key-collection settings (DirectTalk): how many keys one
// input returns at most, and which keys end it.
package com.ibm.telephony.directtalk;

public class DTMFProperties implements java.io.Serializable {
    private final short maxKeys;
    private final String delimiters;

    public DTMFProperties(short maxKeys, String delimiters) {
        this.maxKeys = maxKeys;
        this.delimiters = delimiters;
    }

    public short getMaximumKeys() { return maxKeys; }

    public String getDelimiterKeys() { return delimiters; }
}
