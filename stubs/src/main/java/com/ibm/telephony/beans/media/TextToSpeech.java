// Stand-in for the voice-response host's media bean (DirectTalk beans): text spoken in a locale.
package com.ibm.telephony.beans.media;

import java.util.Locale;

public class TextToSpeech implements MediaType {
    private final String text;
    private final Locale locale;
    private String style;

    public TextToSpeech(String text, Locale locale) {
        this.text = text;
        this.locale = locale;
    }

    public void setStyle(String style) { this.style = style; }

    public String getTtsString() { return text; }

    public Locale getLocale() { return locale; }

    public String toString() { return "TextToSpeech(" + text + ", " + locale + ")"; }
}
