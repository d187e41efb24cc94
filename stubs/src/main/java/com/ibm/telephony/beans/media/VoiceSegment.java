// Stand-in for the voice-response host's media bean (DirectTalk beans): a named recording held by
// the node, found by category and name.
package com.ibm.telephony.beans.media;

import java.util.Locale;

public class VoiceSegment implements MediaType {
    private final String category, name;
    private final Locale locale;

    public VoiceSegment(String category, String name, Locale locale) {
        this.category = category;
        this.name = name;
        this.locale = locale;
    }

    public String getCategory() { return category; }

    public String getName() { return name; }

    public Locale getLocale() { return locale; }

    public String toString() { return category + "/" + name; }
}
