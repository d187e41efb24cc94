/*
 * Callbacks that a Media implementation sends to the listener given to setMediaListener: recording
 * stops, bargein changes, speech start, available audio and timing gaps.
 */
package com.ibm.speech.vxml;

public interface MediaListener {

    String sccsid = "@(#) com/ibm/speech/vxml/MediaListener.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:46 extracted 02/05/31 23:09:08";

    String SHORT_STRING =
	"(c) Copyright Example Vendor 1998, 2000, 2001.";

    void stopRecording();

    void setBargein(boolean whether);

    void speakingStarted();

    void audioAvailable();

    void packetGap(long gap);

    void bufferGap(long gap);
}
