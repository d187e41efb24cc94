// Stand-in for the voice-response host's plug-in framework (DirectTalk): the call a plug-in plays
// into. Here it is a console line, so each voice segment is shown with its size.
package com.ibm.telephony.directtalk;

import com.ibm.telephony.beans.media.VoiceSegment;

import java.io.PrintStream;
import java.util.Vector;

public class Session {
    private final PrintStream out;

    public Session(PrintStream out) { this.out = out; }

    /** Plays voice segments that VoiceManager.mapVoiceSegment returned, in order. */
    public ReturnData play(Vector segments, PlayProperties properties) {
        for (int i = 0; i < segments.size(); i++) {
            VoiceSegment vs = (VoiceSegment) segments.elementAt(i);
            AudioData ad = ApplicationManagerImpl.segment(vs);
            if (ad == null) return new ReturnData(517, "voice segment " + vs + " not found");
            out.println("[audio " + vs + ", " + ad.getData().length + " bytes]");
        }
        return new ReturnData(0);
    }
}
