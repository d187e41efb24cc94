// Stand-in for the voice-response node's remote application manager (DirectTalk), reached over RMI:
// it imports, exports and deletes the node's voice segments.
package com.ibm.telephony.directtalk;

import com.ibm.telephony.beans.media.VoiceSegment;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ApplicationManager extends Remote {
    SMStatus importVoice(VoiceImportExportEntry vie, Remote plexManager) throws RemoteException;

    AudioData exportVoice(VoiceImportExportEntry vie, Remote plexManager) throws RemoteException;

    SMStatus deleteVoiceSegment(VoiceSegment vs) throws RemoteException;
}
