// Stand-in for the voice-response host's audio holder (DirectTalk): the bytes of one recording.
package com.ibm.telephony.directtalk;

public class AudioData implements java.io.Serializable {
    private final byte[] data;

    public AudioData(byte[] data) { this.data = data; }

    public byte[] getData() { return data; }
}
