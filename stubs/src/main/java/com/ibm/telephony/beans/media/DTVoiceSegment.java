// Stand-in for the voice-response host's media bean (DirectTalk beans): a voice segment with the
// bookkeeping a segment cache keeps (import pending, use count, expiry, kept on the node).
package com.ibm.telephony.beans.media;

import java.util.Locale;

public class DTVoiceSegment extends VoiceSegment implements Cloneable {
    private transient boolean importPending;
    private transient int useCount;
    private long deletePending;
    private boolean keep;

    public DTVoiceSegment(String category, String name, Locale locale) {
        super(category, name, locale);
    }

    public boolean importPending() { return importPending; }

    public void setImportPending(boolean b) { importPending = b; }

    public void bumpUseCount() { useCount++; }

    public void cutUseCount() { useCount--; }

    public int getUseCount() { return useCount; }

    public long getDeletePending() { return deletePending; }

    public void setDeletePending(long t) { deletePending = t; }

    public void setKeep() { keep = true; }

    /** A segment not kept on the node may go once nobody uses it. */
    public boolean isDeletable() { return !keep && useCount < 1; }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
