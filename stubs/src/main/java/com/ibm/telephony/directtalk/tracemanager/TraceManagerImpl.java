/*
 * Stand-in for the voice-response host's trace manager (com.ibm.telephony.directtalk.tracemanager),
 * which cannot be had here. The host's manager is a remote object through which an operator sets
 * trace levels; this one only keeps the name it would be bound under.
 */
package com.ibm.telephony.directtalk.tracemanager;

import java.rmi.RemoteException;

public class TraceManagerImpl {
    final String bindName;

    public TraceManagerImpl(String bindName) throws RemoteException {
        this.bindName = bindName;
    }
}
