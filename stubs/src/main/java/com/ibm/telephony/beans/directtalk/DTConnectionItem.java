// Stand-in for the voice-response host's bean (DirectTalk beans): a call on a phone line. This
// line is a console: what it plays is printed, and each line typed is the caller's turn: words are
// speech, "/digits" are keys (handed out as many at a time as the DTMF properties allow), an empty
// line is silence (timeout), and the end of input is the caller hanging up. Text-to-speech in a
// locale the node has a plug-in for goes to that plug-in. Recordings keep the typed line as the
// segment's audio; "/key" at its end is the key that stopped it.
package com.ibm.telephony.beans.directtalk;

import com.ibm.telephony.beans.ConnectionItem;
import com.ibm.telephony.beans.media.MediaSequence;
import com.ibm.telephony.beans.media.TextToSpeech;
import com.ibm.telephony.beans.media.VoiceSegment;
import com.ibm.telephony.directtalk.ApplicationManagerImpl;
import com.ibm.telephony.directtalk.AudioData;
import com.ibm.telephony.directtalk.DTMFProperties;
import com.ibm.telephony.directtalk.InputReturnData;
import com.ibm.telephony.directtalk.PlayProperties;
import com.ibm.telephony.directtalk.PlugInException;
import com.ibm.telephony.directtalk.ReturnData;
import com.ibm.telephony.directtalk.Session;
import com.ibm.telephony.directtalk.TTSPlayPlugIn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Vector;

public class DTConnectionItem implements ConnectionItem {
    /** The line's address, as the host's line resource gives it. */
    public static class LineResource {
        private final String address;

        LineResource(String address) { this.address = address; }

        public String getAddress() { return address; }
    }

    private static int calls = 0;
    private final BufferedReader in;
    private final PrintStream out;
    private final String ani, dnis, key;
    private final LineResource lineResource;
    private Object applicationCallData;
    private Locale locale;
    private boolean hungUp, endOfInput, inKeys;
    private final StringBuffer keys = new StringBuffer();

    public DTConnectionItem(BufferedReader in, PrintStream out, String ani, String dnis, String address) {
        this.in = in;
        this.out = out;
        this.ani = ani;
        this.dnis = dnis;
        this.key = "call" + (++calls);
        lineResource = new LineResource(address);
    }

    public String getANI() { return ani; }

    public String getDNIS() { return dnis; }

    public String getKey() { return key; }

    public LineResource getLineResource() { return lineResource; }

    public Object getApplicationCallData() { return applicationCallData; }

    public void setApplicationCallData(Object o) { applicationCallData = o; }

    public void setLocale(Locale l) throws RemoteException { locale = l; }

    public boolean isEndOfInput() { return endOfInput; }

    public ReturnData play(MediaSequence message, PlayProperties props) {
        if (hungUp) return new ReturnData(509);
        Vector items = message.getMediaSequence();
        if (items.size() > 0) inKeys = false;
        for (int i = 0; i < items.size(); i++) {
            Object m = items.elementAt(i);
            if (m instanceof TextToSpeech) {
                TextToSpeech tts = (TextToSpeech) m;
                TTSPlayPlugIn p = ApplicationManagerImpl.ttsPlugIn(tts.getLocale());
                if (p == null) out.println(tts.getTtsString());
                else try {
                    synchronized (p) {
                        p.initSession("");
                        ApplicationManagerImpl.support(p, new Session(out));
                        p.play(tts, props);
                        p.closeSession();
                    }
                } catch (PlugInException e) {
                    return new ReturnData(537, "TTS plug-in: " + e.getMessage());
                }
            } else if (m instanceof VoiceSegment) {
                Vector v = new Vector();
                v.addElement(m);
                ReturnData rd = new Session(out).play(v, props);
                if (rd.getCompletionCode() != 0) return rd;
            } else {
                out.println(m);
            }
        }
        return new ReturnData(0);
    }

    private String readLine() {
        try {
            String s = in.readLine();
            if (s != null) return s.trim();
        } catch (IOException e) {
            out.println("(line error " + e + ")");
        }
        endOfInput = hungUp = true;
        out.println("(caller hung up)");
        return null;
    }

    private InputReturnData nextKeys(DTMFProperties dtmf) {
        int n = Math.min(keys.length(), Math.max(1, dtmf.getMaximumKeys()));
        String k = keys.substring(0, n);
        keys.delete(0, n);
        inKeys = true;
        return new InputReturnData(0, k, InputReturnData.DTMF, null, 0);
    }

    /**
     * Plays the message, then takes the caller's turn. After keys the caller stops typing, so the
     * next turn is a timeout (513) unless a prompt is played first, which the caller answers on a
     * new line; a turn with timeout 0 while nothing is waiting is a timeout too.
     */
    public ReturnData playAndGetInput(MediaSequence message, PlayProperties props, int timeout,
                                      DTMFProperties dtmf, RecoPropertiesPlus reco) {
        ReturnData rd = play(message, props);
        if (rd.getCompletionCode() != 0) return rd;
        if (keys.length() > 0) return nextKeys(dtmf);
        if (inKeys || timeout == 0) {
            inKeys = false;
            return new InputReturnData(513, "", InputReturnData.DTMF, null, 0);
        }
        String s = readLine();
        if (s == null) return new ReturnData(509);
        if (s.startsWith("/") && s.length() > 1) {
            keys.append(s.substring(1));
            return nextKeys(dtmf);
        }
        if (s.length() == 0 || reco == null)
            return new InputReturnData(513, "", InputReturnData.DTMF, null, 0);
        return new InputReturnData(0, s, InputReturnData.VOICE, null, 0);
    }

    public void clearDTMFBuffer() {
        keys.setLength(0);
        inKeys = false;
    }

    /** Records the caller's next line into the segment; maxTime is in seconds. */
    public InputReturnData record(VoiceSegment segment, int maxTime, boolean beep, boolean dtmfTerm) {
        if (hungUp) return new InputReturnData(509, null, InputReturnData.VOICE, null, 0);
        out.println("(recording" + (beep ? " after the beep" : "") + ", at most " + maxTime + " s)");
        long start = System.currentTimeMillis();
        String s = readLine();
        Character term = new Character(' ');
        int cc = 0;
        if (s == null) {
            s = "";
            cc = 509;
        } else if (dtmfTerm && s.lastIndexOf('/') >= 0 && s.lastIndexOf('/') == s.length() - 2) {
            term = new Character(s.charAt(s.length() - 1));
            s = s.substring(0, s.length() - 2).trim();
        }
        long duration = Math.min(System.currentTimeMillis() - start, maxTime * 1000L);
        ApplicationManagerImpl.store(segment, new AudioData(s.getBytes()));
        return new InputReturnData(cc, s, InputReturnData.VOICE, term, duration);
    }

    /** Call control for the transfer beans: the console shows it and the network answers. */
    public int transfer(String what, String destination, boolean waitForAnswer) {
        if (hungUp) return 509;
        out.println("(" + what + " to " + destination + ")");
        if (!waitForAnswer) hungUp = true;
        return 0;
    }

    /** The consulted party's end of a consult call. */
    public DTConnectionItem farEnd(String destination) {
        return new DTConnectionItem(in, out, dnis, destination, destination);
    }

    /** Joins this caller to another connection; a transfer leaves this line without its call. */
    public int join(String what, DTConnectionItem other) {
        if (hungUp) return 509;
        out.println("(" + what + ": caller joined to " + other.lineResource.getAddress() + ")");
        if (what.equals("transfer")) hungUp = true;
        return 0;
    }

    public void returnCall() {
        out.println("(call " + key + " returned to the node)");
    }
}
