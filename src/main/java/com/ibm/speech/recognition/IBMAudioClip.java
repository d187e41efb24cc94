package com.ibm.speech.recognition;

import java.applet.AudioClip;
import java.rmi.RemoteException;

/**
 * Encapsulates a Clip as an array of integer tags. 
 * All we can do with it is call play.
 *
 */

class IBMAudioClip
    implements AudioClip
{
    public final static String sccsid = "@(#) com/ibm/speech/recognition/IBMAudioClip.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:40:44 extracted 02/05/31 23:09:54";
    public final static String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

    IBMRecognizer recognizer;
    int[] tags;

    public void play() 
    {
	try {
	    // AudioClip.play declares no checked exceptions, so a remote failure is printed, not
	    // thrown.
	    recognizer.reco.playWords(tags);
	}
	catch (RemoteException e) {
	    e.printStackTrace();
	}
    }

    /**
     * loop and stop do nothing; only play reaches the engine.
     */
    public void loop() 
    { 
    }

    public void stop() 
    {
    }

    IBMAudioClip(IBMRecognizer recognizer, int[] tags) 
    { 
	this.recognizer = recognizer;
	this.tags = tags; 
    }
}
