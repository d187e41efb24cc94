/*
 * Hosts synthesizers for remote clients over Java RMI. main installs an RMI security manager,
 * loads the native libraries that SynthImpl needs, and binds a factory in the RMI registry under
 * this class's fully qualified name. Clients call getFactory with a host name to look that binding
 * up, then call makeSynth, which creates a new SynthImpl on this server for each call.
 */
package com.ibm.speech.synthesis;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.rmi.server.UnicastRemoteObject;

public final class FactoryImpl extends UnicastRemoteObject implements Factory {

    private static String key = FactoryImpl.class.getName();

    public static void main(String[] args) {
        try {

            System.setSecurityManager(new RMISecurityManager());

            // The synthesizers it makes run on this host's engine.
            SynthImpl.loadLibraries();

            FactoryImpl factory = new FactoryImpl();

            // rebind replaces any earlier binding under the same name instead of failing.
            Naming.rebind(key, factory);
            System.out.println("bound '" + key + "'");

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Factory getFactory(String hostname)
        throws NotBoundException, MalformedURLException, UnknownHostException,
        RemoteException {
        // Builds an RMI URL of the form "//host/" followed by the class name, matching the name
        // that main binds.
        return (Factory) Naming.lookup("//" + hostname + "/" + key);
    }

    public FactoryImpl() throws RemoteException {
        super();
    }

    public Synth makeSynth() throws RemoteException {
        Synth s = new SynthImpl();
        System.out.println("made synth " + s);
        return s;
    }
}
