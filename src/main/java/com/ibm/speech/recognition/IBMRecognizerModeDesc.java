package com.ibm.speech.recognition;

import javax.speech.Engine;
import javax.speech.EngineCreate;
import javax.speech.EngineException;
import javax.speech.recognition.RecognizerModeDesc;

/**
 * One engine task (one locale) with its speaker profiles; Central creates the recognizer
 * through it.
 */
class IBMRecognizerModeDesc extends RecognizerModeDesc
    implements EngineCreate
{
    String task;
    IBMSpeakerProfile defaultSpeakerProfile;
    int max_score = -1;

    IBMRecognizerModeDesc() {
        setEngineName("IBM");
    }

    void setTask(String task) {
        this.task = task;
    }

    /** Uses the default speaker profile, or the engine's default user when there is none. */
    public Engine createEngine() throws EngineException {
        IBMSpeakerProfile sp = defaultSpeakerProfile;
        try {
            IBMRecognizer r = new IBMRecognizer(sp == null ? null : sp.userId,
                                                sp == null ? null : sp.enrollId, task);
            r.setEngineModeDesc(this);
            return r;
        } catch(Exception e) {
            throw new EngineException(e.toString());
        }
    }
}
