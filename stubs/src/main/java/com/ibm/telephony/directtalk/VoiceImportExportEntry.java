// Stand-in for the voice-response host's import/export request (DirectTalk): audio, the segment it
// goes in or comes from, and its format.
package com.ibm.telephony.directtalk;

import com.ibm.telephony.beans.media.VoiceSegment;

public class VoiceImportExportEntry implements java.io.Serializable {
    private final AudioData data;
    private final VoiceSegment segment;
    private final AudioConversionHint hint;

    public VoiceImportExportEntry(AudioData data, VoiceSegment segment, AudioConversionHint hint) {
        this.data = data;
        this.segment = segment;
        this.hint = hint;
    }

    public AudioData getAudioData() { return data; }

    public VoiceSegment getVoiceSegment() { return segment; }

    public AudioConversionHint getAudioConversionHint() { return hint; }
}
