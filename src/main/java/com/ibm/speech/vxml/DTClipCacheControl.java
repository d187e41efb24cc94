/*
 * Remote interface through which other processes reach the clip cache over RMI. DTClipCache
 * implements it and binds itself under the RMI port and node name followed by REGISTRATION_NAME,
 * so a client looks it up by that name and then imports, lists, exports or deletes voice segments.
 */
package com.ibm.speech.vxml;

import com.ibm.telephony.beans.media.VoiceSegment;
import com.ibm.telephony.directtalk.AudioConversionHint;
import com.ibm.telephony.directtalk.AudioData;
import com.ibm.telephony.directtalk.VoiceImportExportEntry;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Direct Talk Clip Cache Control extends the remote interface.
 * 
 */

public interface DTClipCacheControl extends Remote
{
  public static final String sccsid = "@(#) com/ibm/speech/vxml/DTClipCacheControl.java, Browser, Regent, updtIY31187 SID=1.9.1.2 modified 01/09/24 18:14:06 extracted 02/05/31 23:06:29";

  public static final String copyright =

    "Licensed Materials - Property of Example Vendor 5648-A79 (C) Copyright Example Vendor 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

  /**
   * This is the name by which the DTClipCache shall be registered with RMI.
   */
  public static final String REGISTRATION_NAME = "VXMLClipCache";
  public static final String INTERFACE =
    "com.ibm.speech.vxml.DTClipCacheControl";

    /**
     * In DTClipCache the audio is stored under a newly generated segment name and cached under
     * name; Event is thrown if the import still fails after its retries.
     */
    void importClip(String name, AudioData vd, AudioConversionHint hint,
                		    String node, long sessionCacheTimeout)
                		    throws java.rmi.RemoteException, Event;
                		    
    Hashtable getAudioCache() throws java.rmi.RemoteException;

    /**
     * Each call yields a new segment in the recording category, named by a counter that starts at
     * 0.
     */
    VoiceSegment getRecordableSegment() throws java.rmi.RemoteException;

    AudioData exportSegment(VoiceImportExportEntry vie) 
    	     throws java.rmi.RemoteException;

    /**
     * A failed single delete is printed and skipped, so the remaining segments are still tried.
     */
    void deleteSegments(Vector vsv) throws java.rmi.RemoteException;

} /* DTClipCacheControl */
