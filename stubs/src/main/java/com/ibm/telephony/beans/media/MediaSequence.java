// Stand-in for the voice-response host's media bean (DirectTalk beans): media items played in order.
package com.ibm.telephony.beans.media;

import java.util.Vector;

public class MediaSequence implements MediaType {
    private final Vector items = new Vector();

    public Vector getMediaSequence() { return items; }

    public void setNewMediaItem(MediaType m) { items.addElement(m); }

    public String toString() { return items.toString(); }
}
