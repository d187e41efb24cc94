// Stand-in for the voice-response host's plug-in framework (DirectTalk): a plug-in that plays the
// text-to-speech items of its locale. The node calls initTechnology once when it loads the plug-in,
// initSession and closeSession around each call, and closeTechnology when it shuts down.
package com.ibm.telephony.directtalk;

import com.ibm.telephony.beans.media.TextToSpeech;

public abstract class TTSPlayPlugIn extends PlugIn {
    public abstract void play(TextToSpeech tts, PlayProperties properties) throws PlugInException;

    public abstract void initTechnology(String args) throws PlugInException;

    public abstract void initSession(String args) throws PlugInException;

    public abstract void closeSession();

    public abstract void closeTechnology();
}
