/*
 * Represents an audio clip as a serializable Media.Clip: the constructor stores a URL-encoded form
 * of the given address, while the audio data and conversion hints stay null unless set directly.
 */
package com.ibm.speech.vxml;

import com.ibm.telephony.directtalk.AudioConversionHint;
import com.ibm.telephony.directtalk.AudioData;

import java.io.Serializable;
import java.net.URLEncoder;

public class DTClip implements Media.Clip, Serializable {
   public static final String sccsid = "@(#) com/ibm/speech/vxml/DTClip.java, Browser, Regent, updtIY31187 SID=1.7 modified 01/09/24 18:14:03 extracted 02/05/31 23:07:54";
   public static final String copyright = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

   /**
    * The whole string is form-encoded, separators included, so "a b/c.wav" is stored as
    * "a+b%2Fc.wav".
    */
   public DTClip(String url) { this.url = URLEncoder.encode(url); }

  String url;
  AudioData data;
  AudioConversionHint hints;

}
