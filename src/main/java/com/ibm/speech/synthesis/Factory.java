package com.ibm.speech.synthesis;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The RMI service that FactoryImpl binds: it makes a synthesizer engine on the server's host.
 */
public interface Factory extends Remote {
    Synth makeSynth() throws RemoteException;
}
