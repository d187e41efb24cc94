/*
 * Remote interface with the single call makeReco, which returns a new Reco; FactoryImpl.getFactory
 * finds an instance through the RMI registry.
 */
package com.ibm.speech.recognition;

import java.rmi.Remote;
import java.rmi.RemoteException;

interface Factory extends Remote {
    final static String sccsid = "@(#) com/ibm/speech/recognition/Factory.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:40:42 extracted 02/05/31 23:09:54";

    final static String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

    Reco makeReco()
	throws RemoteException
    ;
}
