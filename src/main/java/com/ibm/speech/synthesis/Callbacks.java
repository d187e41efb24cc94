/*
 * Declares an RMI remote interface for synthesis callbacks, covering a sync thread, bookmark ids,
 * word positions, audio buffers, queue servicing and errors; every call can throw RemoteException.
 */
package com.ibm.speech.synthesis;

interface Callbacks extends java.rmi.Remote {
	void setSyncThread(Thread t) throws java.rmi.RemoteException;
	void bookmark(int id) throws java.rmi.RemoteException;
	void wordPosition(int pos) throws java.rmi.RemoteException;
	void audioData(byte[] buf, int len) throws java.rmi.RemoteException;
	void serviceQueue() throws java.rmi.RemoteException;
	void error(Throwable t) throws java.rmi.RemoteException;
}
