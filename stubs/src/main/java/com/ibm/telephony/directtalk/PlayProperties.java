// Stand-in for the voice-response host's play settings (DirectTalk): whether voice or keys interrupt.
package com.ibm.telephony.directtalk;

public class PlayProperties implements java.io.Serializable {
    private boolean voice, dtmf;

    public PlayProperties(boolean voiceInterruptable, boolean dtmfInterruptable) {
        voice = voiceInterruptable;
        dtmf = dtmfInterruptable;
    }

    public boolean isVoiceInterruptable() { return voice; }

    public void setVoiceInterruptable(boolean b) { voice = b; }

    public boolean isDTMFInterruptable() { return dtmf; }

    public void setDTMFInterruptable(boolean b) { dtmf = b; }
}
