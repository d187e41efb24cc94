package com.ibm.speech.vxml;

import com.ibm.telephony.beans.media.TextToSpeech;
import com.ibm.telephony.beans.media.VoiceSegment;
import com.ibm.telephony.directtalk.AudioConversionHint;
import com.ibm.telephony.directtalk.AudioData;
import com.ibm.telephony.directtalk.TraceListener;
import com.ibm.telephony.directtalk.TraceSupport;
import com.ibm.telephony.directtalk.VoiceImportExportEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.rmi.Naming;
import java.util.Vector;

import javax.speech.recognition.Recognizer;

/**
 * Media of the DirectTalk platform. Audio clips are imported into the node's clip cache
 * (DTClipCache, reached over RMI) and played by queueing their cache key on the DTInChannel in the
 * locale of DTPlayURLPlugIn. Recordings go into segments the clip cache hands out and are released
 * at the end of each call.
 */
class DTMedia extends NoMedia
{
  TraceListener tl1 = null;
  private DTClipCacheControl cc;
  private Recognizer recognizer;
  private VoiceSegment recording;
  private Vector recordedSegments = new Vector();

  public void setRecognizer(Recognizer r) {
    recognizer = r;
  }

  /**
   * Finds the clip cache that the node's clip plug-in published as //ip:port/<node>VXMLClipCache.
   */
  void locateClipCache(String node, String ip, String rmiPort) throws Exception {
    String name = "//" + ip + ":" + rmiPort + "/" + node + DTClipCacheControl.REGISTRATION_NAME;
    if (tl1.enabled) TraceSupport.t(3, this, "locating clip cache " + name, tl1);
    cc = (DTClipCacheControl) Naming.lookup(name);
  }

  /**
   * Reads a fetched clip and imports it into the clip cache under its URL, kept until expiration.
   */
  DTClip loadClip(URL url, String type, long expiration, InputStream input, String node)
    throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = input.read(buf)) > 0; ) bytes.write(buf, 0, n);
    DTClip clip = new DTClip(url.toString());
    clip.data = new AudioData(bytes.toByteArray());
    clip.hints = new AudioConversionHint(type);
    if (tl1.enabled) TraceSupport.t(3, this, "importing " + url + " (" + bytes.size() + " bytes)", tl1);
    cc.importClip(clip.url, clip.data, clip.hints, node, expiration);
    return clip;
  }

  public void playClip(Media.Clip clip, boolean bargein) throws Event {
    if (!(clip instanceof DTClip)) {
      super.playClip(clip, bargein);
      return;
    }
    ((DTInChannel)recognizer).queueMedia(
      new TextToSpeech(((DTClip)clip).url, DTPlayURLPlugIn.VXML_LOCALE), bargein);
  }

  /**
   * Asks the input channel to record into a new segment at its next turn.
   */
  boolean enableRecording(long maxTime, boolean dtmfterm, boolean beep) throws Event {
    try {
      recording = cc.getRecordableSegment();
    } catch (IOException e) {
      throw Event.executionError(e);
    }
    recordedSegments.addElement(recording);
    ((DTInChannel)recognizer).recordData(recording, maxTime, dtmfterm, beep);
    return true;
  }

  /**
   * The recorded audio, exported from the node, as the record item's value.
   */
  FormData stopRecording(long start, final String type) throws Exception {
    final AudioData ad =
      cc.exportSegment(new VoiceImportExportEntry(null, recording, new AudioConversionHint(type)));
    return new FormData() {
      public String getType() { return type; }
      public void write(OutputStream os) throws IOException {
        if (ad != null) os.write(ad.getData());
      }
    };
  }

  /**
   * Deletes the segments recorded in this call from the node.
   */
  void releaseRecordedSegments() throws Exception {
    if (recordedSegments.size() > 0) cc.deleteSegments(recordedSegments);
    recordedSegments = new Vector();
  }
}
