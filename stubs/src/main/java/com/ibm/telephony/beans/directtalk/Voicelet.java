// Stand-in for the voice-response host's bean (DirectTalk beans): an application the host runs on
// its own thread with its application properties, and stops with voiceAppStop.
package com.ibm.telephony.beans.directtalk;

public abstract class Voicelet implements Runnable {
    private ApplicationProperties applicationProperties;

    public ApplicationProperties getApplicationProperties() { return applicationProperties; }

    public void setApplicationProperties(ApplicationProperties p) { applicationProperties = p; }

    public abstract void voiceAppStop();
}
