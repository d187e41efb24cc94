// Stand-in for the voice-response host's locale helper (DirectTalk): "en_US" or "en-US" to a Locale.
package com.ibm.telephony.directtalk;

import java.util.Locale;
import java.util.StringTokenizer;

public class VoiceResponseLocale {
    public static Locale makeLocale(String s, boolean strict) {
        StringTokenizer st = new StringTokenizer(s, "_-");
        String language = st.hasMoreTokens() ? st.nextToken() : "";
        String country = st.hasMoreTokens() ? st.nextToken() : "";
        String variant = st.hasMoreTokens() ? st.nextToken() : "";
        if (strict && language.length() == 0) throw new IllegalArgumentException("bad locale " + s);
        return new Locale(language, country, variant);
    }
}
