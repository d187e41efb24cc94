package com.ibm.speech.recognition;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Callback interface for engine events.
 */
interface Callbacks extends Remote 
{
    /**
     * Every method but connected declares RemoteException, since calls through this Remote
     * interface can fail in transport.
     */
    final static String sccsid = "@(#) com/ibm/speech/recognition/Callbacks.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:40:37 extracted 02/05/31 23:09:54";

    /** SHORT_STRING is the copyright notice. */
    final static String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

    /**********************************************************************
     * Connection established, with the audio server thread.
     */
    void connected(Thread audioServerThread);

    /**********************************************************************
     * Ping.
     * Just return.  Used to detect engine death.
     */
    void ping()
	throws RemoteException;

    /**********************************************************************
     * Focus.
     * Tell IBMRecognizer about gaining or losing focus.
     */
    void focus(boolean getting)
	throws RemoteException;

    /***********************************************************************
     * Audio server connected
     */
    void audio(boolean gotaudio)
	throws RemoteException;

    /********************************************************************
     * Volume level for graphical display.
     */
    void volume(int level)
	throws RemoteException;

    /**********************************************************************
     * Speech state - speech started vs speech stopped.
     */
    void speech(boolean started)
	throws RemoteException;

    /**********************************************************************
     * Decoder state - decoder started vs decoder stopped.
     */
    void decoder(boolean started)
	throws RemoteException;

    /**********************************************************************
     * A firm string, for decoder pumping.
     * The tokens array may be null.
     */
    void firm(String cookie, IBMResultToken tokens[])
	throws RemoteException;

    /**********************************************************************
     * Like a firm, but a cooked word, for rule grammars.
     */
    void word(String cookie, String ruleName) 
	throws RemoteException;

    /**********************************************************************
     * An infirm string, which may be partial.
     */
    void infirm(String cookie, String text)
	throws RemoteException;

   /** 
    * Dictation update - newly finalized text
    *
    **/
    void text(String text)
	throws RemoteException; 

   /** 
    * Dictation update - unfinalized text phrase
    *
    **/
    void phrase(String text, boolean start)
	throws RemoteException;

   /** 
    * Dictation command completion.
    **/
    void completed()
	throws RemoteException;

   /** 
    * Engine error.
    **/
    void error(Throwable t)
      throws RemoteException;

}
