/*
 * Stands in for a media layer on platforms without audio: recognizer, synthesizer, listener and
 * connect calls are accepted and ignored, clips load as a shared empty clip, playback only logs,
 * and recording reports itself unavailable. setCall is the only call that keeps state, taking the
 * log and config from a Platform argument.
 */
package com.ibm.speech.vxml;

import java.io.InputStream;

import javax.speech.recognition.Recognizer;
import javax.speech.synthesis.Synthesizer;

class NoMedia implements Media
{

    public static final String sccsid = "@(#) com/ibm/speech/vxml/NoMedia.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:49 extracted 02/05/31 23:09:09";
    public static final String SHORT_STRING = "(c) Copyright Example Systems 1998, 2000, 2001.";
    /**
     * Set after the first loadClip, so the missing-audio warning is logged once per instance.
     */
    private boolean warned;

    /** The platform this media serves, handed in by setCall, with its log and config. */
    protected Platform platform;
    protected Log log;
    protected Config config;

    public NoMedia()
    {
        warned = false;
    }

    public void setRecognizer(Recognizer aRecognizer)
    {
    }

    public void setSynthesizer(Synthesizer aSynthesizer)
    {
    }

    public void setCall(Object aCall)
    {
        // Arguments that are not a Platform are ignored, leaving the three fields as they were,
        // which is null if never set.
        if(aCall instanceof Platform)
        {
            platform = (Platform)aCall;
            log = platform.getLog();
            config = platform.getConfig();
        }
    }

    public void connect()
        throws Exception
    {
    }

    public void setMediaListener(MediaListener aListener)
    {
    }

    public Media.Clip loadClip(InputStream aStream)
        throws Exception
    {
        // Warn only once that audio is unavailable
        if(!warned)
        {
            Log.log("W", "audio not supported on this platform");
            warned = true;
        }
        // The stream is never read; every load returns the same empty clip.
        return Audio.NO_CLIP;
    }

    public void playClip(Media.Clip aClip, boolean flag)
        throws Event
    {
        Log.log("!", "play clip");
    }

    public boolean enableRecording()
    {
        return false;
    }

    public void startRecording()
    {
    }

    public FormData stopRecording(long aTimeout)
    {
        return null;
    }

    public boolean isRecording()
    {
        return false;
    }
}
