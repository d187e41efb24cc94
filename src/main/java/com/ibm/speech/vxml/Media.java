/*
 * Contract for an audio endpoint that takes javax.speech synthesizer and recognizer objects and a
 * call, connects, loads and plays clips with a bargein flag, and records audio that it returns as
 * FormData.
 */
package com.ibm.speech.vxml;

import java.io.InputStream;

import javax.speech.recognition.Recognizer;
import javax.speech.synthesis.Synthesizer;

public interface Media {

    String sccsid = "@(#) com/ibm/speech/vxml/Media.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:45 extracted 02/05/31 23:09:08";

    String SHORT_STRING =
	"(c) Copyright Example Vendor 1998, 2000, 2001.";

    void setSynthesizer(Synthesizer synthesizer);
    void setRecognizer(Recognizer recognizer);

    void setCall(Object call);

    void connect() throws Exception;

    /**
     * An empty marker interface, so each implementation chooses its own clip type.
     */
    interface Clip {}

    Clip loadClip(InputStream input) throws Exception;

    void playClip(Clip clip, boolean bargein) throws Exception;

    void setMediaListener(MediaListener listener);

    boolean enableRecording();

    void startRecording();

    boolean isRecording();

    FormData stopRecording(long duration) throws Exception;
}
