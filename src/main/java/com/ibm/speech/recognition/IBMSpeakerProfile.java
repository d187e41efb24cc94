package com.ibm.speech.recognition;

import javax.speech.recognition.SpeakerProfile;

/**
 * A speaker profile for one enrollment of one engine user.
 */
class IBMSpeakerProfile extends SpeakerProfile {
    String userId;
    String enrollId;

    IBMSpeakerProfile(String name, String variant, String userId, String enrollId) {
        super(userId + "/" + enrollId, name, variant);
        this.userId = userId;
        this.enrollId = enrollId;
    }
}
