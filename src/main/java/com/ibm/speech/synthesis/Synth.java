package com.ibm.speech.synthesis;

import java.rmi.RemoteException;

/**
 * This interface describes a TTS engine that provides
 * all the services we need for IBM TTS.
 * It extends java.rmi.Remote so that it can be used
 * through Java RMI as well as locally.
 */

public interface Synth extends java.rmi.Remote {
    /**
     * Every method declares RemoteException so one interface serves both local and RMI use.
     */
    String synthType() throws RemoteException;
    /**
     * Must precede nextMode; makeModes calls coInit, then nextMode repeatedly, then deallocate.
     */
    void coInit() throws RemoteException;
    void coUninit() throws RemoteException;
    /**
     * Returns null once no modes remain, which ends the loop in getModes.
     */
    MI nextMode() throws RemoteException;
    void setAudio(int freq) throws RemoteException;
    void allocate() throws RemoteException;
    /**
     * Fills the supplied Parms for the given modeID.
     */
    void info(byte[] modeID, Parms parms) throws RemoteException;
    void select(byte[] modeID) throws RemoteException;
    void events(Callbacks callbacks) throws RemoteException;
    void requestServiceQueue() throws RemoteException;
    void speak(String text) throws RemoteException;
    String phoneme(String tts) throws RemoteException;
    void audioReset() throws RemoteException;
    void audioPause() throws RemoteException;
    void audioResume() throws RemoteException;
    void deallocate() throws RemoteException;
};
