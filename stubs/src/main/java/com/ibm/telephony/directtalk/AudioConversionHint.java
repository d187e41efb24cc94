// Stand-in for the voice-response host's audio format hint (DirectTalk): the MIME type of the bytes.
package com.ibm.telephony.directtalk;

public class AudioConversionHint implements java.io.Serializable {
    private final String type;

    public AudioConversionHint(String type) { this.type = type; }

    public String getType() { return type; }
}
