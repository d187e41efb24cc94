/*
 * Provides text-mode media. connect hands the platform to the TextReco and TextSynth set earlier,
 * so both setters must run first. With config.textaudio set, loaded clips become the shared
 * TEXT_CLIP placeholder. Playing any clip only logs (clip) under C.
 */
package com.ibm.speech.vxml;

import com.ibm.speech.synthesis.IBMSpeakable;

import java.io.InputStream;

import javax.speech.recognition.Recognizer;
import javax.speech.synthesis.Synthesizer;

class TextMedia
    extends NoMedia {
    public static final Media.Clip TEXT_CLIP =
        new Media.Clip() {
            public IBMSpeakable getSpeakable() {
                return null;
            }
        };

    private TextReco recognizer;

    public void setRecognizer(Recognizer r) {
        // Any Recognizer other than a TextReco makes this cast throw.
        recognizer = (TextReco)r;
    }

    private TextSynth synthesizer;

    public void setSynthesizer(Synthesizer s) {
        synthesizer = (TextSynth)s;
    }

    public void connect() {
        recognizer.setPlatform(platform);
        synthesizer.setPlatform(platform);
    }

    public Media.Clip loadClip(InputStream audio)
        throws Exception {
        return config.textaudio ? TEXT_CLIP : super.loadClip(audio);
    }

    public void playClip(Media.Clip clip, boolean barge)
        throws Event {
        log.log("C", "(clip)");
    }
}
