/*
 * Holds fixed recognizer property values behind the RecognizerProperties interface. Getters return
 * the field defaults. Every setter except setResultAudioProvided and setIgnoreCase throws
 * PropertyVetoException through veto, so those values never change through this API. Only the
 * result-audio flag reaches the engine: go attaches the recognizer and pushes the flag, and later
 * calls to setResultAudioProvided push it again. Listener registration and reset do nothing.
 */
package com.ibm.speech.recognition;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.rmi.RemoteException;

import javax.speech.recognition.RecognizerProperties;

public class Properties implements RecognizerProperties {
    public final static String sccsid = "@(#) com/ibm/speech/recognition/Properties.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:41:02 extracted 02/05/31 23:09:55";
    public final static String SHORT_STRING = "(c) Copyright Example Speech Vendor 1998, 2000, 2001.";

    float completeTimeout = 0.1f;
    
    public float getCompleteTimeout() {
        return completeTimeout;
    }

    float incompleteTimeout = 0.25f;

    public float getIncompleteTimeout() {
        return incompleteTimeout;
    }

    int numResultAlternatives = 10;

    public int getNumResultAlternatives() {
        return numResultAlternatives;
    }

    float confidenceLevel = 0.5f;

    public float getConfidenceLevel() {
        return confidenceLevel;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {}

    public void removePropertyChangeListener(PropertyChangeListener listener) {}

    public void reset() {}

    /**
     * No configuration component is offered, so callers must handle null.
     */
    public Component getControlComponent() {
        return null;
    }
    
    float sensitivity = 0.5f;

    public float getSensitivity() {
        return sensitivity;
    }

    float speedVsAccuracy = 0.5f;

    public float getSpeedVsAccuracy() {
        return speedVsAccuracy;
    }

    boolean resultAudioProvided = false;

    public boolean isResultAudioProvided() {
        return resultAudioProvided;
    }

    boolean trainingProvided = true;

    public boolean isTrainingProvided() {
        return trainingProvided;
    }

    IBMRecognizer recognizer;

    /**
     * Attaches the recognizer and applies the stored result-audio flag at once. A value set before
     * attachment, when updateResultAudioProvided did nothing, takes effect here.
     */
    void go(IBMRecognizer recognizer) {
	this.recognizer = recognizer;
        updateResultAudioProvided();
    }

    /**
     * Stores the flag first and then forwards it. Despite its throws clause, this setter never
     * vetoes.
     */
    public void setResultAudioProvided(boolean rap) throws PropertyVetoException {
        resultAudioProvided = rap;
        updateResultAudioProvided();
    }
    
    /**
     * Does nothing while no recognizer is attached. A RemoteException is printed and not rethrown,
     * so the field keeps the new value even if the engine did not receive it.
     */
    private void updateResultAudioProvided() {
	if (recognizer != null) {
	    try {
		recognizer.reco.saveAudio(resultAudioProvided);
	    } catch (RemoteException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Shared by the fixed-value setters. The exception carries a null PropertyChangeEvent, so
     * catchers get only the message.
     */
    private void veto() throws PropertyVetoException {
        throw new PropertyVetoException("Sorry!",null);
    }

    public void setCompleteTimeout(float to) throws PropertyVetoException {
        veto();
    }

    public void setIncompleteTimeout(float to) throws PropertyVetoException {
        veto();
    }

    public void setConfidenceLevel(float cl) throws PropertyVetoException {
        veto();
    }

    public void setNumResultAlternatives(int n) throws PropertyVetoException {
        veto();
    }

    public void setSensitivity(float s) throws PropertyVetoException {
        veto();
    }

    public void setSpeedVsAccuracy(float v) throws PropertyVetoException {
        veto();
    }

    public void setTrainingProvided(boolean t) throws PropertyVetoException {
        veto();
    }

    /**
     * Unlike the other setters, this neither vetoes nor reaches the engine; it only records the
     * value in ignoreCase.
     */
    public void setIgnoreCase(boolean b) {
        ignoreCase = b;
    }
    
    boolean ignoreCase = false;
}
