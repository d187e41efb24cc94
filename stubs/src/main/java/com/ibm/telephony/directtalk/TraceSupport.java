/*
 * Stand-in for the voice-response host's trace writer (com.ibm.telephony.directtalk), which cannot
 * be had here. Entries (t), method entries (e) and exits (x) at or below the listener's level go to
 * stderr, tagged with the listener's name and the tracing object's class.
 */
package com.ibm.telephony.directtalk;

public class TraceSupport {
    public static void t(int level, Object who, String msg, TraceListener tl) {
        write(level, who, msg, tl);
    }

    public static void e(int level, Object who, String method, TraceListener tl) {
        write(level, who, "> " + method, tl);
    }

    public static void x(int level, Object who, String method, TraceListener tl) {
        write(level, who, "< " + method, tl);
    }

    private static void write(int level, Object who, String msg, TraceListener tl) {
        if (tl == null || !tl.enabled || level > tl.level) return;
        String src = (who instanceof String) ? (String) who : who.getClass().getName();
        System.err.println("[" + tl.name + "] " + src + ": " + msg);
    }
}
