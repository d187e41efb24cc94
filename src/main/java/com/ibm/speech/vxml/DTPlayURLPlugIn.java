/*
 * Plays a text string that is really a whitespace-separated list of URLs. Each URL's prerecorded
 * voice segment is claimed from a shared clip cache and mapped through the voice manager. The
 * whole mapped list is then played on the session in one call. initTechnology sets up the static
 * cache that play and releaseSegments use, and closeTechnology shuts it down. Claimed segments go
 * back to the cache after the play, or before the exception when one is missing, and the session's
 * error key is turned into a plug-in exception code.
 */
package com.ibm.speech.vxml;

import com.ibm.telephony.beans.media.DTVoiceSegment;
import com.ibm.telephony.beans.media.TextToSpeech;
import com.ibm.telephony.directtalk.ApplicationManagerImpl;
import com.ibm.telephony.directtalk.PlayProperties;
import com.ibm.telephony.directtalk.PlugIn;
import com.ibm.telephony.directtalk.PlugInException;
import com.ibm.telephony.directtalk.ReturnData;
import com.ibm.telephony.directtalk.Session;
import com.ibm.telephony.directtalk.TTSPlayPlugIn;
import com.ibm.telephony.directtalk.VoiceManager;
import com.ibm.telephony.directtalk.VoiceManagerException;

import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class DTPlayURLPlugIn extends TTSPlayPlugIn {

  public static final String
    sccsid = "@(#) com/ibm/speech/vxml/DTPlayURLPlugIn.java, Browser, Regent, updtIY31187 SID=1.26 modified 02/02/26 18:10:27 extracted 02/05/31 23:07:59",
    copyright = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  public static final Locale VXML_LOCALE = new Locale("vo","ic","eXML");

  /**
   * Static, so it is shared by every instance; it is assigned only in initTechnology.
   */
  static DTClipCache cc;
  /**
   * Fetched on the first play and then reused by every instance.
   */
  static VoiceManager vm;

  public void play(TextToSpeech tts, PlayProperties properties)
    throws PlugInException {
    if (isTracing())
      traceEntry(0, "play");

    // The default delimiters split on spaces, tabs and line breaks, so "a.wav b.wav" gives two
    // URLs; an empty string gives none, and an empty list is played.
    StringTokenizer st = new StringTokenizer(tts.getTtsString());
    Vector urls = new Vector(2);

    while (st.hasMoreTokens())
      urls.addElement(st.nextToken());

    ReturnData returnData = null;
    // Holds the raw claimed segments so they can be released; mappedSegments holds what is
    // actually played, in the same order.
    Vector segments = new Vector(2);
    Vector mappedSegments = new Vector(2);
    DTVoiceSegment vs = null;

    try {
      if (vm == null)
        vm = VoiceManager.getVoiceManager();

      Enumeration e = urls.elements();

      while (e.hasMoreElements()) {
        String url = (String)e.nextElement();

        if (isTracing())
          traceInfo(1," url=" + url);

        // Claim the voice segment from the cache
        vs = cc.claimVS(url);

        if (isTracing())
          traceInfo(1," vs=" + vs);

        // A null claim means the URL has no cached clip, so segments already claimed for earlier
        // URLs are released before throwing.
        if (vs == null) {
          if (isTracing())
            traceInfo(0," ERROR! Requested segment not in clip cache! Please delete the contents of the cache directory!");
          releaseSegments(segments);
          throw new PlugInException(
            102,
            " ERROR! Requested segment not in clip cache! Please delete the contents of the cache directory!");
        }
        segments.addElement(vs);
        mappedSegments.addElement(vm.mapVoiceSegment(vs));
      }

      returnData = ((Session)support).play(mappedSegments, properties);

    } catch (VoiceManagerException vme) {
      // Type 104 is handled like a null claim. Any other voice manager failure is only printed,
      // which leaves returnData null so that the check below throws the generic 102.
      if (vme.getExceptionType() == 104) {
        // The segment is missing from the cache
        if (isTracing())
          traceInfo(0," ERROR! Missing voice segment! Please delete the contents of the cache directory!");
        releaseSegments(segments);
        throw new PlugInException(
          102,
          " ERROR! Missing voice segment! Please delete the contents of the cache directory!");
      }

      vme.printStackTrace();
    }

    // Release the segments back to the cache
    releaseSegments(segments);

    // Reached with null only when a voice manager exception other than 104 occurred before the
    // play returned.
    if (returnData == null) {
      if (isTracing())
        traceInfo(0," Exception occurred!");
      throw new PlugInException(
        102, " Exception occurred!");
    }

    // Key 0 returns normally, 509 becomes 104, 511 becomes 105, and 512 and 517 both become 106.
    // Any other key becomes 102, with the key prefixed to its text, so key 600 gives a message
    // starting "600-".
    switch(returnData.getErrorKey()) {
      case 0:
        if (isTracing())
          traceExit(0, "play");
        return;
      case 509:
        if (isTracing())
          traceInfo(
            0, returnData.getErrorText(
                            returnData.getErrorKey()));
        throw new PlugInException(
                    104,
                    returnData.getErrorText(returnData.getErrorKey()));
      case 511:
        if (isTracing())
          traceInfo(
            0, returnData.getErrorText(
                            returnData.getErrorKey()));
        throw new PlugInException(
                    105,
                    returnData.getErrorText(returnData.getErrorKey()));
      case 512:
      case 517:
        if (isTracing())
          traceInfo(
            0, returnData.getErrorText(
                            returnData.getErrorKey()));
        throw new PlugInException(
                    106,
                    returnData.getErrorText(returnData.getErrorKey()));
      default:
        if (isTracing())
          traceInfo(
            0, returnData.getErrorText(
                            returnData.getErrorKey()));
        System.out.println("DTPlayURLPlugIn: " + returnData.getErrorText(
                                                   returnData.getErrorKey()));
        throw new PlugInException(
                    102,
                    returnData.getErrorKey() + "-" + returnData.getErrorText(
                                                       returnData.getErrorKey()));
    }

  }

  /**
   * Returns each claimed segment to the cache; play calls it after the play and on both
   * missing-segment paths.
   */
  private void releaseSegments(Vector segments) {
    Enumeration e = segments.elements();
    while (e.hasMoreElements())
      cc.releaseVS((DTVoiceSegment)e.nextElement());
  }

  public void initTechnology(String testArgs)
    throws PlugInException {
    if (isTracing())
      traceEntry(0, "initTechnology");

    // The cache is looked up by the application manager's host name, node name and RMI port, and
    // is given the plug-in's trace listener.
    DTPlayURLPlugIn.cc = DTClipCache.getClipCache(
                           ApplicationManagerImpl.getHostName(),
                           ApplicationManagerImpl.getNodeName(),
                           ApplicationManagerImpl.getRmiPort(),
                           PlugIn.tl);

    if (isTracing())
      traceExit(0, "initTechnology");
  }

  /**
   * Nothing to set up per session, since the cache and voice manager are static; the method only
   * traces.
   */
  public void initSession(String testArgs)
    throws PlugInException {
    if (isTracing())
      traceEntry(0, "initSession");

    if (isTracing())
      traceExit(0, "initSession");
  }

  public void closeSession() {
    if (isTracing())
      traceEntry(0, "closeSession");

    if (isTracing())
      traceExit(0, "closeSession");
  }

  public void closeTechnology() {
    if (isTracing())
      traceEntry(0, "closeTechnology");

    // Shuts down the cache obtained in initTechnology.
    DTClipCache.cacheShutDown();

    if (isTracing())
      traceExit(0, "closeTechnology");
  }

}
