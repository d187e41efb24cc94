// Stand-in for the voice-response host's voice manager (DirectTalk): maps a segment to the node's copy.
package com.ibm.telephony.directtalk;

import com.ibm.telephony.beans.media.VoiceSegment;

public class VoiceManager {
    private static final VoiceManager vm = new VoiceManager();

    public static VoiceManager getVoiceManager() { return vm; }

    public Object mapVoiceSegment(VoiceSegment vs) throws VoiceManagerException {
        if (ApplicationManagerImpl.segment(vs) == null)
            throw new VoiceManagerException(104, "voice segment " + vs + " not on node");
        return new VoiceSegment(vs.getCategory(), vs.getName(), vs.getLocale());
    }
}
