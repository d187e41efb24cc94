package com.ibm.speech.vxml;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The clip cache's remote handle, handed to the node's ApplicationManager with every voice import
 * and export so that the node knows which cache the segments belong to.
 */
class DTClipCachePlexManager extends UnicastRemoteObject {
   DTClipCachePlexManager() throws RemoteException {
      super();
   }
}
