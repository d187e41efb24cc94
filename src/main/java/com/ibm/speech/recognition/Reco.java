/*
 * Declares the engine operations the recognizer uses: audio and microphone control, grammar and
 * vocabulary definition, result queries, file helpers and user and task queries. RecoImpl
 * implements it with native calls in the same process. Most methods declare RemoteException, so
 * the object make obtains for a configured host can stand behind the same interface. Remote here
 * is this package's own empty interface, not the RMI one.
 */
package com.ibm.speech.recognition;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.speech.recognition.GrammarException;

interface Reco extends Remote {    
    final static String sccsid = "@(#) com/ibm/speech/recognition/Reco.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:41:04 extracted 02/05/31 23:09:56";
    final static String SHORT_STRING = "(c) Copyright Example Speech Vendor 1998, 2000, 2001.";

    boolean VV98() throws RemoteException;
    void audioHost(String host) throws RemoteException;
    void audioSource(String audioSource) throws RemoteException;
    void saveAudio(boolean save) throws RemoteException;
    /**
     * In RecoImpl this returns only after the connect step finishes, and events keep reaching cb
     * on a separate thread. It can throw InterruptedException while the caller waits.
     */
    void connect(String user, String enrolleId, String task, Callbacks cb)
         throws RemoteException, InterruptedException;
    void deallocate() throws RemoteException;

    void requestFocus() throws RemoteException;
    void releaseFocus() throws RemoteException;
    void micOn() throws RemoteException;
    void micOff() throws RemoteException;
    void decoderOn() throws RemoteException;
    void decoderOff() throws RemoteException;
    void forceFinalize(boolean flush) throws RemoteException;
    void defineGrammar(String cgfFile, String vocab, boolean lm) 
	throws RemoteException, GrammarException;
    void defineVocab(String vocab, String[] words) 
	throws RemoteException, GrammarException;
    void addToVocab(String vocab, String[] words) 
	throws RemoteException;
    void removeFromVocab(String vocab, String[] words) 
	throws RemoteException;
    void newContext(String[] vocabs) 
	throws RemoteException;
    void undefine(String id) 
	throws RemoteException;
    void enable(String id) 
	throws RemoteException;
    void disable(String id) 
	throws RemoteException;

    IBMResultToken[] queryAlternates(int[] pos)
	throws RemoteException;
    void discardSpeechData(int earliestSilenceMs, int ms)
	throws RemoteException;
    void playWords(int[] wordIndices)
	throws RemoteException;
    String tempFile(String prefix)
	throws RemoteException;
    /**
     * Creates the file on the implementing side and returns a handle for writing to it.
     * RemoteOutputStream adapts that handle to an OutputStream.
     */
    RemoteOutput serverOpen(File file)
	throws RemoteException, IOException;
    int engineTimeMillis()
	throws RemoteException;
    /**
     * Unlike most methods here, VVbin and queryVocabs declare no RemoteException.
     */
    String VVbin();
    /**
     * The file name, without extension, under which compile writes the FSG of an engine grammar.
     */
    String convertFilename(int type, String name)
	throws RemoteException;
    void compile(String in, String out)
	throws RemoteException;
    void mkdir(File d)
	throws RemoteException;
    void delete(File d) 
	throws RemoteException;
    DM[] getDM()
	throws RemoteException;
    void train(String[] tokens)
	throws RemoteException;

    /**
     * This overload connects with no user, enrollment id or task and registers no event callbacks.
     */
    void connect()
	throws RemoteException;
    IBMEngineCentral.Default queryDefault()
	throws RemoteException;
    IBMEngineCentral.Task[] queryTasks()
	throws RemoteException;
    IBMEngineCentral.User[] queryUsers()
	throws RemoteException;
    IBMEngineCentral.EnrollId[] queryEnrollIds(String user)
	throws RemoteException;
    String[] queryVocabs();
}
