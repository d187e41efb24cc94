/*
 * Provides the remote factory for Reco engines. getFactory looks one up by host in the RMI
 * registry under a name equal to this class's fully qualified name. makeReco builds a fresh
 * RecoImpl on the serving side.
 */
package com.ibm.speech.recognition;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.rmi.server.UnicastRemoteObject;

final class FactoryImpl
    extends UnicastRemoteObject
    implements Factory
{
    public final static String sccsid = "@(#) com/ibm/speech/recognition/FactoryImpl.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:40:43 extracted 02/05/31 23:09:54";

    public final static String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

    static Factory getFactory(String engineHost)
	throws
	NotBoundException,
	MalformedURLException,
	UnknownHostException,
	RemoteException
    {
	// For host "localhost" the URL is //localhost/com.ibm.speech.recognition.FactoryImpl.
	String url = "//" + engineHost + "/" + key;
	dbg("looking up " + url);
	return (Factory) Naming.lookup(url);
    }

    public Reco makeReco()
	throws RemoteException
    {
	System.gc();
	System.runFinalization();
	RecoImpl r = new RecoImpl();
	System.out.println("made Reco engine " + r);
	return r;
    }

    /**
     * The UnicastRemoteObject superclass constructor exports the object, which is why this
     * constructor can throw RemoteException.
     */
    public FactoryImpl()
	throws RemoteException
    {
    }

    // name under which the factory is looked up in the registry
    static Class factoryImplClass;
    /**
     * factoryImplClass is declared first and starts null, so this loads the class once and caches
     * it.
     */
    static String key = (factoryImplClass == null ? (factoryImplClass = loadClass("com.ibm.speech.recognition.FactoryImpl")) : factoryImplClass).getName();
    static void dbg(String s) { IBMRecognizer.dbg(s); }
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException e) {
	    // An Error rather than a checked exception, so loadClass can be used in a static field
	    // initializer.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
