package com.ibm.speech.vxml.mini;

import com.ibm.speech.vxml.FormData;
import com.ibm.speech.vxml.Media;
import com.ibm.speech.vxml.MediaListener;

import java.io.InputStream;

import javax.speech.recognition.Recognizer;
import javax.speech.synthesis.Synthesizer;

/**
 * The mini browser's media, for a device without audio of its own: the recognizer hears through
 * its own input, and audio clips are not played; a prompt's clip is shown as the text
 * "(audio clip)" by the synthesizer. Nothing is recorded.
 */
public class MiniMedia implements Media {

    private Synthesizer synthesizer;

    /** The one clip that every audio stream loads as. */
    static final Media.Clip CLIP = new Media.Clip() {
	public String toString() { return "(audio clip)"; }
    };

    public void setSynthesizer(Synthesizer synthesizer) {
	this.synthesizer = synthesizer;
    }

    public void setRecognizer(Recognizer recognizer) {
    }

    public void setCall(Object call) {
    }

    public void connect() {
    }

    /** The stream is read to its end and its audio dropped. */
    public Media.Clip loadClip(InputStream input) throws Exception {
	byte[] buffer = new byte[4096];
	while (input.read(buffer) >= 0) ;
	return CLIP;
    }

    public void playClip(Media.Clip clip, boolean bargein) throws Exception {
	synthesizer.speakPlainText(clip.toString(), null);
    }

    public void setMediaListener(MediaListener listener) {
    }

    public boolean enableRecording() {
	return false;
    }

    public void startRecording() {
    }

    public boolean isRecording() {
	return false;
    }

    public FormData stopRecording(long duration) {
	return null;
    }
}
